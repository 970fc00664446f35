package obrano.maisonsdumonde.utils;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;

/**
 * Shows the web page given in the extra "link_site", under the app's action bar
 */
public class OpenWebpage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_content);
		initActionBar();

		WebView webView = (WebView) findViewById(R.id.map_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open inside the page, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getExtras().getString("link_site"));
	}
}
