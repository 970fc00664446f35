package obrano.maisonsdumonde;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import obrano.maisonsdumonde.cache.DiskLruCache;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in content and push server (stubs/server/server.py) once for the test run, and waits for
 * the app's background work under Robolectric's paused main looper.
 */
public final class TestServer {

	public static final int PORT = 18080;
	public static final String BASE = "http://localhost:" + PORT + "/";
	private static Process process;

	private TestServer() {
	}

	public static synchronized void start() throws Exception {
		// the HTTP cache's index is static: forget the files of the tests before
		DiskLruCache.clearCache(RuntimeEnvironment.getApplication(), Appli.HTTP_CACHE_DIR);
		if (answers()) {
			return;
		}
		process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(PORT))
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 10000;
		while (!answers()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the stand-in server did not start");
			}
			Thread.sleep(50);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket("localhost", PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** the body of a GET on the stand-in server */
	public static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/** the device loses its Wi-Fi and mobile connections */
	public static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** waits for the next activity that the app starts from the screen */
	public static Intent nextStartedActivity(Activity screen) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return started[0];
	}

	/** writes a fresh config as if downloaded, so that the app uses it as it is */
	public static void plantConfig(String from, String to) throws IOException {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		String xml = new String(Files.readAllBytes(new File("src/main/assets/Config-fr.xml").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(dir, "config.xml").toPath(), xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** the alert shown, if any (not a progress dialog) */
	public static AlertDialog alert() {
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing() ? (AlertDialog) latest : null;
	}

	/** runs the main looper, letting background threads post to it, until the condition holds */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
