/*
 * Reports a device's GCM registration id to the push server, or withdraws it, through form-encoded
 * HTTP POSTs, and records the outcome in the default shared preferences under "registration_id"
 * and "push_accepted". register gathers device, app and locale details, then makes up to five
 * attempts with exponential backoff. If every attempt fails, it sets "push_accepted" to false.
 * unregister makes a single attempt and always clears the local state. isRegisteredOnServer only
 * reads the stored id, and both network methods build their URL from "PUSH_URL" in the
 * "PUSH_PREFERENCES" store, with a built-in fallback.
 */
package obrano.maisonsdumonde.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the push server.
 */
public final class ServerUtilities {

    /**
     * Total number of POST attempts register makes before it gives up.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay before the first retry; register adds up to 999 ms of random jitter to it.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    private static final String TAG = "ServerUtilities GCM";
    /**
     * The same string is the POST parameter name and the preference key for the stored id.
     */
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Whether the screen layout is at least xlarge.
     */
    static boolean isTablet(Context context) {
        // 1 << 2 is 4, the xlarge screen-size value. Masking screenLayout with 4 gives 4 for
        // xlarge, but 0 for large (3), normal (2) and small (1).
        int xlargeBit = (1 << 2);
        Configuration config = context.getResources().getConfiguration();
        return (config.screenLayout & xlargeBit) == xlargeBit;
    }

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(Context context, String regId) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences localisation = context.getSharedPreferences("Localisation", Context.MODE_PRIVATE);
        // Both language and country fall back to "FR" when they have not been saved yet.
        String lang = localisation.getString("lang", "FR");
        String country = localisation.getString("country", "FR");

        // The URL ends in "?task=register&", so post can append the encoded parameters straight
        // after it.
        String serverUrl = sharedpreferences.getString("PUSH_URL", "http://push-server.example/apple_push/android_pns.php") + "?task=register&";
        String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceType;
        if (isTablet(context))
            deviceType = "Tablet";
        else
            deviceType = "Phone";
        String packageName = context.getApplicationContext().getPackageName();
        // "0" is kept when the package lookup throws.
        String app_version = "0";
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            app_version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Iteration order in a HashMap is unspecified, so the order of parameters in the request
        // varies.
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put(PROPERTY_REG_ID, regId);
        params.put("device_id", deviceId);
        params.put("device_type", deviceType);
        params.put("app_package", packageName);
        params.put("app_version", app_version);
        params.put("android_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device_language", Locale.getDefault().getDisplayLanguage());
        params.put("app_language", lang);
        params.put("app_country", country);
        params.put("is_test", String.valueOf(false));


        // The delay starts between 2000 and 2999 ms and doubles after each failed attempt that is
        // retried. With a start of 2500, the sleeps after attempts 1 to 4 are 2500, 5000, 10000
        // and 20000 ms, about 37.5 s in total. The fifth failure breaks out of the loop without
        // sleeping.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Once GCM returns a registration id, we need to register on our server
        // As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                post(serverUrl, params);
                // Reached only when post returns without throwing, which requires an HTTP 200
                // response.
                setRegisteredOnServer(context, true, regId);
                return true;
            } catch (IOException e) {
                // Retry on any error.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    // Blocks the calling thread for the whole backoff period.
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Thread.currentThread().interrupt();
                    // The interrupt flag is restored first, so the caller can still see it.
                    // Returning here skips the "push_accepted" reset below.
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        // si impossible, désactive les push
        SharedPreferences mesPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs only after all five attempts have failed. A previously stored registration id is
        // left in place.
        SharedPreferences.Editor editorSimu = mesPrefs.edit();
        editorSimu.putBoolean("push_accepted", false);
        editorSimu.commit();

        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
        String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serverUrl = sharedpreferences.getString("PUSH_URL", "http://push-server.example/apple_push/android_pns.php") + "?task=unregister&";
        Map<String, String> params = new HashMap<String, String>();
        params.put("registration_id", regId);
        params.put("device_id", deviceId);
        params.put("app_package", context.getApplicationContext().getPackageName());
        try {
            // A single attempt with no retry.
            post(serverUrl, params);

            setRegisteredOnServer(context, false, regId);
        } catch (IOException e) {
            // Ignored: the local registration is cleared below anyway.

        } finally {
            // Runs whether post succeeded or threw. The stored id and "push_accepted" are always
            // cleared, and an unchecked exception still propagates after this block.
            setRegisteredOnServer(context, false, null);
        }
    }

    /**
     * Set registration flag to Shared Pref
     *
     * @param context
     * @param flag
     */
    private static void setRegisteredOnServer(Context context, boolean flag, String regId) {
        // These are the default preferences, a different store from "PUSH_PREFERENCES", which
        // holds the server URL.
        SharedPreferences mesPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editorSimu = mesPrefs.edit();

        // A true flag stores the id and enables push; a false flag removes the id, whatever regId
        // is.
        if (flag) {
            editorSimu.putString(PROPERTY_REG_ID, regId);
            editorSimu.putBoolean("push_accepted", true);
        } else {
            editorSimu.remove(PROPERTY_REG_ID);
            editorSimu.putBoolean("push_accepted", false);
        }

        // commit writes to disk synchronously, before the method returns.
        editorSimu.commit();
    }

    /**
     * Check if current device is already registered on your server
     *
     * @param context
     * @return
     */
    public static boolean isRegisteredOnServer(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as the empty default, which gives false.
        String regTS = prefs.getString(PROPERTY_REG_ID, "");
        return (!"".equals(regTS));
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params   request parameters.
     * @throws java.io.IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint becomes an unchecked exception, so register's IOException retry
            // loop does not catch it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys are added unencoded and values are UTF-8 URL-encoded; String.valueOf turns a
            // null value into the text "null".
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        // The encoded parameters are appended to the endpoint, which already ends in '&', and are
        // also written as the request body.
        URL u = new URL(endpoint + body);
        // URLEncoder output and the constant keys are ASCII, so the byte count matches
        // body.length() used for Content-Length.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) u.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // A chunk length of 0 selects the default chunk size, so the body is streamed in
            // chunks.
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Content-Length", Integer.toString(body.length()));
            // post the request

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // For error statuses getInputStream throws an IOException, so those responses fail
            // here. The check below also rejects any other code that is not 200.
            Log.v("ServerUtilities GCM", "Post mess: " + conn.getResponseMessage() + conn.getInputStream());
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                // The connection is released on both success and failure.
                conn.disconnect();
            }
        }
    }
}
