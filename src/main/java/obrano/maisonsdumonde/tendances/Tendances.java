/*
 * Shows the trend names in a ListView, loaded off the UI thread by LoadTendances. It downloads the
 * XML into folder when config gives TendanceURL, hasToBeDownloaded holds and a connection is
 * available, deleting the file after any failure. It then parses the local file, and if that is
 * absent or unreadable, the copy in res/raw; as a last resort it uses an empty list. parse gathers
 * the trimmed text of each tendance in order.
 */
package obrano.maisonsdumonde.tendances;

import android.os.AsyncTask;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;

/**
 * The trends screen: the list of the season's trends, read from the config's TendanceURL + tendances_xml
 * (kept as tendances_file_name), or from the copy shipped in res/raw when it can't be had:
 * &lt;tendances&gt;&lt;tendance&gt;Name&lt;/tendance&gt;...&lt;/tendances&gt;
 */
public class Tendances extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since window features can't be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tendances_lists);
		initActionBar();
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.activity_tendances_title));
		// config must be read before LoadTendances starts, because doInBackground reads it.
		parseConfig();
		new LoadTendances().execute();
	}

	static List<String> parse(InputStream is) throws Exception {
		final List<String> names = new ArrayList<String>();
		RootElement root = new RootElement("tendances");
		Element tendance = root.getChild("tendance");
		tendance.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				names.add(body.trim());
			}
		});
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} finally {
			is.close();
		}
		return names;
	}

	class LoadTendances extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			File file = new File(folder, getString(R.string.tendances_file_name));
			if (config != null && config.getTendanceURL() != null && hasToBeDownloaded(file) && connectionAvailable()) {
				try {
					if (download(config.getTendanceURL() + getString(R.string.tendances_xml), file) != DOWNLOAD_SUCCES) {
						// A failed download leaves no file, so the code below falls back to the
						// shipped copy and does not parse partial data.
						file.delete();
					}
				} catch (Exception e) {
					file.delete();
				}
			}
			try {
				if (file.isFile()) {
					return parse(new FileInputStream(file));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Reached when the file is missing or fails to parse; a malformed download, for
				// example, still shows the shipped list.
				return parse(getResources().openRawResource(R.raw.tendances));
			} catch (Exception e) {
				e.printStackTrace();
				// An empty list and not null, so onPostExecute can always build its adapter.
				return new ArrayList<String>();
			}
		}

		@Override
		protected void onPostExecute(List<String> names) {
			ListView list = (ListView) findViewById(R.id.list_tendances);
			// Runs on the UI thread; each name fills the listSelect TextView of a tendances_row.
			list.setAdapter(new ArrayAdapter<String>(Tendances.this, R.layout.tendances_row, R.id.listSelect, names));
		}
	}
}
