/*
 * Reacts to a tap on a catalog page by finding the map or hotspot under the touch point and
 * opening a popup menu of that element's references. If the catalog is in search mode, the tap
 * instead queues the "goBackFromSearch" actions. Picking a menu entry can open a web page in a
 * side dialog, jump to a page through a "goToPage" queue, load another catalogue module, or play a
 * video. PDF links followed inside the web dialog are downloaded by the inner DwnPdf task and then
 * opened. startAction must run first: it sets the page, the scale, the offsets, the display size
 * and the static popup that every handler later dismisses.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.ShowVideo;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.MapObject;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.RefObject;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.catalogues.LoadCatalogue;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.config.ConfigTaskgrp;
import obrano.maisonsdumonde.utils.ActionItemMulti;
import obrano.maisonsdumonde.utils.QuickActionMulti;

/**
 * The lint warning is suppressed because urlAction turns on JavaScript in its WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ManageMapsAndHotspotsAction extends AbstractAction
{
	private static final String TAG = "ManageMapsAndHAction";
	Catalog target;

	/**
	 * Zoom factor of the current page; startAction uses it to convert element coordinates to
	 * screen pixels.
	 */
	float scale;
	/**
	 * On-screen bounds of the page bitmap; its left and top are copied into the next two fields as
	 * offsets.
	 */
	RectF rect;
	float left;
	float top;
	float startPointX;
	float startPointY;
	/**
	 * Child index of the tapped map or hotspot. Zero means nothing was hit, because hit testing
	 * starts at index 3.
	 */
	int posForChildPressed;
	/**
	 * Static, so the handlers and any other code see the most recent popup; each handler dismisses
	 * it before acting.
	 */
	public static QuickActionMulti qa = null;
	Page currentPage;
	WebView mWebView;
	public static Dialog alertDialog;
	TextView loading;

	/**
	 * Set only on the non-search path of startAction, which must run before urlAction sizes its
	 * dialog.
	 */
	int display_width;
	int display_height;
	/**
	 * Replaced with a timestamp-based id before each PDF notification is posted.
	 */
	int HELLO_ID = 1;
	File pdfFile;
	Intent intent1;
	AlertDialog.Builder builderW;


	public ManageMapsAndHotspotsAction(AbstractContainer caller, AbstractContainer initiator, Object target,
			Boolean confirmation, Map<String, String> params)
	{
		super(caller, initiator, target, confirmation, params);
	}

	@Override
	public void startAction()
	{	

		// Touch coordinates arrive as strings in the params map; a missing key or a non-numeric
		// value makes parseFloat throw.
		startPointX = Float.parseFloat(paramsObject.get("startPointX"));
		startPointY = Float.parseFloat(paramsObject.get("startPointY"));

		target = (Catalog) getTargetObject();
		currentPage = target.getCurrentPageObj();

		if (target.getIsInSearch()) 
		{

			// create a new queue for this event
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> actions;
			// Every returned action goes into a fresh queue, so they run in the order getAction
			// returns them.
			actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, this.paramsObject);
			for (AbstractAction abstractAction : actions) 
			{
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		}
		else 
		{

			/* Get number of objects on the kta page including the Hmap or HHotspot object */
			int count = currentPage.getChildCount();

			// A visible child 0 marks an image page. Its hit test compares unscaled element
			// positions against the tap, while the other branch multiplies them by the scale.
			if (currentPage.getChildAt(0).getVisibility() == View.VISIBLE) // if image pages
			{
				scale = currentPage.getCurrentScaleFactor();
				rect = getBitmapRect();
				left = rect.left;
				top = rect.top;

				// Children 0 to 2 are the page's own views; elements start at index 3. If elements
				// overlap, the last one containing the tap wins.
				for (int i = 3; i < count; i++) 
				{
					AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);

					if ((startPointX > (child.getXPos() + left) && startPointX < (child.getXPos() + left + (child.getObjectWidth()))
							&& startPointY > (child.getYPos() + top) && startPointY < (child.getYPos() + top + (child.getObjectHeight())))) 
					{
						posForChildPressed = i;
					}

				}

			}
			else 
			{
				scale = currentPage.getCurrentScaleFactor();
				rect = getBitmapRect();
				left = rect.left;
				top = rect.top;

				for (int i = 3; i < count; i++)
				{
					AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);

					// Example: xPos 100, width 50, scale 2, left 10 gives a hit band from x 210 to
					// 310.
					if ((startPointX > ((child.getXPos() * scale) + left) && startPointX < ((child.getXPos()  * scale) + left + ((child.getObjectWidth())  * scale))
							&& startPointY > ((child.getYPos() * scale) + top) && startPointY < ((child.getYPos() * scale) + top + (((child.getObjectHeight()) *  scale))))) 
					{	
						posForChildPressed = i;
					}

				}

			}

			Display display  = ( (Activity) target.getContext() ).getWindowManager().getDefaultDisplay();
			display_width = display.getWidth();
			display_height = display.getHeight();

			// API 11 or 12
			if (12 == Build.VERSION.SDK_INT || 11 == Build.VERSION.SDK_INT)
			{
				// On API 11 and 12 the height loses 48dp, e.g. 96 pixels at density 2, to leave
				// room for the system bar.
				display_height = (int) (display_height - Math.ceil(((Activity) target.getContext()).getResources().getDisplayMetrics().density * 48.0F));
			}

			if (posForChildPressed != 0)
			{	
				int actionbar_top_height = (int) ScopingManager.getInstance().getObjectById("actionbar_top").getObjectHeight();

				if((currentPage.getChildAt(posForChildPressed)) instanceof MapObject)
				{

					// The popup is placed 20 pixels right of the element's scaled position. It
					// sits 50 pixels lower, plus the height of the top action bar. Example: xPos
					// 100, scale 2, left 10 gives x = 230.
					int x = (int) (((MapObject) currentPage.getChildAt(posForChildPressed)).getXPos() * scale + left + 20);
					int y = (int) (((MapObject) currentPage.getChildAt(posForChildPressed)).getYPos() * scale + top + actionbar_top_height + 50);
					qa = new QuickActionMulti(60, 60, x, y, target.getContext(), target);

					createShowActionOrCreateMultiList(((MapObject) currentPage.getChildAt(posForChildPressed)).getListRefMap());
				}
				// The class is matched by name, so any class whose name contains "HotspotObject"
				// takes this branch.
				if((("" + currentPage.getChildAt(posForChildPressed).getClass())).contains("HotspotObject"))
				{	
					int x = (int) (((HotspotObject) currentPage.getChildAt(posForChildPressed)).getXPos() * scale + left + 20);
					int y = (int) (((HotspotObject) currentPage.getChildAt(posForChildPressed)).getYPos() * scale + top + actionbar_top_height + 50);
					qa = new QuickActionMulti(60, 60, x, y, target.getContext(), target);

					createShowActionOrCreateMultiList(((HotspotObject) currentPage.getChildAt(posForChildPressed)).getListRefHotspot());
				}
			}

		}


	}


	/**
	 * Maps the drawable's intrinsic bounds through the ImageView's matrix to get where the bitmap
	 * is drawn after zoom and pan. This assumes child 1 is a ZoomPage whose first child is the
	 * ImageView.
	 */
	protected RectF getBitmapRect() 
	{
		ImageView iv = (ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);
		final Matrix m = iv.getImageMatrix();
		final RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(),
				iv.getDrawable().getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}

	/**
	 * Requires qa to be created already; an empty list shows no popup at all.
	 */
	void createShowActionOrCreateMultiList(List<RefObject> list)
	{
		if (list.size() != 0){

			for (final RefObject obj :list) {

				// Three items are built for every reference, but each is added to the popup only
				// if its type matches below.
				final ActionItemMulti url_action = new ActionItemMulti();
				final ActionItemMulti goto_action = new ActionItemMulti();
				final ActionItemMulti task_action = new ActionItemMulti();

				url_action.setText(obj.getInfos());
				goto_action.setText(obj.getInfos());
				task_action.setText(obj.getInfos());


				url_action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());
						easyTracker.send(MapBuilder
								.createEvent("obrano.maisondumonde.catalog.CatalogActivity", "click",
										"Products Details viewed", (long) 17)
										.build()
								);

						// A value containing "http" is used as is; otherwise it is treated as a
						// product code, e.g. "123" becomes productURL + "1-123.htm".
						if(obj.getUrl().contains("http")){
							urlAction( obj.getUrl());
						} else{
							urlAction(target.getCatalogInfo().getProductURL()+"1-" +obj.getUrl()+ ".htm");
						}
					}

				});

				goto_action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For "goto" references the url holds a page number; a non-numeric value
						// makes parseInt throw.
						gotoAction(Integer.parseInt(obj.getUrl()));
					}
				});		

				task_action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						taskAction(obj.getUrl());
					}
				});		

				// All four url variants open the same web dialog.
				if ("url".equals(obj.getType()) || "xurl".equals(obj.getType()) || "yurl".equals(obj.getType()) || "zurl".equals(obj.getType())) 
				{
					qa.addActionItem(url_action);
				}

				if ("goto".equals(obj.getType())) 
				{
					qa.addActionItem(goto_action);
				}

				if ("task".equals(obj.getType())) 
				{
					qa.addActionItem(task_action);
				}

				// A reference with a video link also gets an item that plays it.
				if (obj.getVideo() != null && !"".equals(obj.getVideo()))
				{
					final ActionItemMulti movie_action = new ActionItemMulti();
					movie_action.setText(obj.getInfos());
					movie_action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							movieAction(obj.getVideo());
						}
					});
					qa.addActionItem(movie_action);
				}

			}
			// A reference can add several items, e.g. a url entry and a video entry, all shown in
			// one popup.
			qa.show();
		}
	}

	void gotoAction(int gotoposition)
	{
		qa.dismiss();

		EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());
		easyTracker.send(MapBuilder
				.createEvent("obrano.maisondumonde.catalog.CatalogActivity", "click",
						"Number of Pages Viewed", (long) 14)
						.build()
				);

		// Landscape taps send the same page-view event a second time.
		if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) 
		{
			easyTracker.send(MapBuilder
					.createEvent("obrano.maisondumonde.catalog.CatalogActivity", "click",
							"Number of Pages Viewed", (long) 14)
							.build()
					);
		}

		// create a new queue for this event
		QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
		List<AbstractAction> actions;
		int posInKta = gotoposition;

		// The target page travels to the "goToPage" action in the shared params map under "text".
		this.paramsObject.put("text",""+posInKta); 

		actions = ActionManager.getInstance().getAction(
				"goToPage", null, (AbstractContainer) currentPage.getChildAt(posForChildPressed), target.getInternalId(),
				"goToPage", false, this.paramsObject);
		for (AbstractAction abstractAction : actions) 
		{
			mainQue.addItemToQueue(abstractAction);
		}
		// start the queue
		mainQue.startQueue();
	}

	/**
	 * The url has the form "tag|page", e.g. "abc|5" gives tag "abc" and start page 5. The pipe is
	 * escaped because split takes a regex, and a value without a pipe makes the index 1 lookup
	 * throw.
	 */
	void taskAction(String url)
	{
		qa.dismiss();

		String tag = url.split("\\|")[0];
		int grpTag = 0;
		int startWithPage = Integer.parseInt(url.split("\\|")[1]);

		// The config is parsed lazily on first use.
		if (config == null) parseConfig(target.getContext());

		ConfigTask current_task = new ConfigTask();

		for (ConfigTaskgrp grp : config.getTaskList()) {

			for (ConfigTask task : grp.getList()) {

				if(task.getTag().equals(tag)) {
					current_task = task;
					grpTag = grp.getGrptag();
					// break leaves only the inner loop, so a matching tag in a later group
					// overrides an earlier one. With no match, an empty ConfigTask and group 0 are
					// passed on.
					break;
				}
			}
		}

		loadModuleForPosition(current_task, grpTag, startWithPage);
	}

	/**
	 * Clears the running catalog's state before LoadCatalogue starts the new module on a
	 * background task.
	 */
	public void loadModuleForPosition(ConfigTask configTask, int grptag, int startWithPage)
	{
		Catalog currentCatalogId = (Catalog) ScopingManager.getInstance().getObjectById("catalog");

		//clear view
		if(currentCatalogId != null)
		{
			CatalogActivity.clearVariablesAndStopTasks();
		}
		// Refreshes the inherited shared values; lang and country are then passed to
		// LoadCatalogue.
		getSharedValues(target.getContext());

		Log.e("", lang + "!!!!!!!!!!!!!!!!!");
		Log.e("", country + "!!!!!!!!!!!!!!!");

		LoadCatalogue task = new LoadCatalogue(target.getContext(), config, grptag, startWithPage, true, country, lang);
		task.execute(configTask);
	}


	@SuppressWarnings("deprecation")
	void urlAction(String url)
	{	
		qa.dismiss();

		// Initialize a new Dialog instance
		alertDialog = new Dialog(target.getContext());
		// Hide Title
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		// Define a new layout for the loading label
		RelativeLayout rl = new RelativeLayout(target.getContext());
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(p);

		// The webview
		mWebView = new WebView(target.getContext());
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rl.addView(mWebView);

		// The loading label
		loading = new TextView(target.getContext());
		LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loading.setLayoutParams(p1);
		loading.setText(target.getContext().getResources().getString(R.string.loading));
		loading.setTextColor(target.getContext().getResources().getColor(R.color.semitransparent_gray2));
		loading.setTextSize(20);
		p1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(loading, p1);


		// set the custom dialog content and size
		alertDialog.setContentView(rl);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		// Width is the display width minus 70dp, e.g. 1280 - 140 = 1140 at density 2. Together
		// with right gravity this leaves a strip of the catalog visible.
		alertDialog.getWindow().setLayout(display_width - ((int)(70 * target.getContext().getResources().getDisplayMetrics().density)), display_height);
		alertDialog.getWindow().setGravity(Gravity.RIGHT);

		// Get Android API Level
		int build_sdk = target.getApiLevel();
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Plugin state is set only above API 8.
		if (build_sdk > 8) mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// Narrow screens, 600 pixels or less, start the page at 75% scale.
		if (display_width <= 600) mWebView.setInitialScale(75);

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every link is loaded into the same view and false is returned, so navigation
				// stays inside the dialog.
				view.loadUrl(url);

				// A URL containing ".pdf" closes the dialog and starts the download and
				// notification flow.
				if (url.contains(".pdf")) 
				{
					alertDialog.cancel();
					pdfAction(url);
				}
				return false;
			}

			public void onPageFinished(WebView view, String url)
			{
				loading.setVisibility(View.GONE);
			}
		});


		String newUrl;
		// The section parameter and URL_TYPE are appended with "&" when a query string already
		// exists, otherwise with "?".
		if (url.contains("?")) newUrl = url + "&" + target.getContext().getResources().getString(R.string.url_section) + URL_TYPE;
		else newUrl = url + "?" + target.getContext().getResources().getString(R.string.url_section) + URL_TYPE;
		mWebView.loadUrl(newUrl);


		alertDialog.show();

	}

	/**
	 * Hands the link to ShowVideo through the "movie_link" extra.
	 */
	void movieAction(String movie_link)
	{
		qa.dismiss();

		Intent intent = new Intent(target.getContext(), ShowVideo.class);

		Bundle bundle = new Bundle();
		bundle.putString("movie_link", movie_link);
		intent.putExtras(bundle);
		// Launch video display activity
		target.getContext().startActivity(intent);
	}

	/**
	 * Opens the system chooser for an HTML mail with the catalog subject and body. A recipient is
	 * added only when sendTo is non-null.
	 */
	void mailtoAction(String sendTo)
	{
		String email_subject = target.getContext().getResources().getString(R.string.catalog_email_subject);
		String email_content = target.getContext().getResources().getString(R.string.catalog_email_content);
		String email_chooser = target.getContext().getResources().getString(R.string.catalog_email_chooser);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email_subject); 
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, email_content);
		if (sendTo != null)	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ sendTo});
		target.getContext().startActivity(Intent.createChooser(emailIntent, email_chooser));
	}

	void pdfAction(String url)
	{
		qa.dismiss();

		// The file name is the last segment after "/", e.g. "a/b/c.pdf" gives "c.pdf"; it becomes
		// the local path in the external download folder.
		String name = url.toString().split("/")[url.toString().split("/").length-1]; //filename
		pdfFile = new File(Environment.getExternalStorageDirectory() + "/download/" + name);
		intent1 = new Intent(Intent.ACTION_VIEW);
		// The view intent points at the local file, so DwnPdf and the notification can both open
		// it once the file exists.
		try { intent1.setDataAndType(Uri.parse(pdfFile.toURL().toString()), "application/pdf"); } 
		catch (MalformedURLException e) { e.printStackTrace(); }

		// The notification is posted only when the file is not yet on disk. Tapping it opens the
		// same PDF intent, and FLAG_AUTO_CANCEL removes it after the tap.
		if(!pdfFile.exists())
		{
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = target.getContext().getString(R.string.notif_tele_pdf_thicker);
			long when = System.currentTimeMillis();
			Context context = target.getContext().getApplicationContext();
			CharSequence contentTitle = name;
			CharSequence contentText = target.getContext().getString(R.string.notif_tele_pdf_contenttext);


			PendingIntent contentIntent = PendingIntent.getActivity(target.getContext(), 0, intent1, 0);

			@SuppressWarnings("deprecation")
			Notification notification = new Notification(icon, tickerText, when);
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) target.getContext().getSystemService(ns);

			// A timestamp cast to int gives each notification its own id, so successive downloads
			// do not replace one another.
			HELLO_ID = (int) System.currentTimeMillis();
			mNotificationManager.notify(HELLO_ID, notification);
		}

		String[] params = {url};

		DwnPdf dwnPdf = new DwnPdf();

		// From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is used
		// to download alongside other AsyncTasks.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			dwnPdf.execute(params);
		} 
		else 
		{
			dwnPdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}


	/**
	 * Reads pdfFile and intent1 from the enclosing action, so pdfAction must set them before this
	 * task runs.
	 */
	public class DwnPdf extends AsyncTask<String,  Integer, Void> 
	{

		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected Void doInBackground(String...params) 
		{	
			// Downloads only when the file is missing or empty and its URL is not already listed
			// in the target's in-progress set.
			if ((!pdfFile.isFile() || pdfFile.length() <= 0) && !target.getInProgress().contains(params[0]))
			{
				CatalogActivity.downloadFile(pdfFile, Environment.getExternalStorageDirectory() + "/download/", target, params[0], pdfFile.getAbsolutePath());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		}

		@Override
		protected void onCancelled() 
		{
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// The PDF intent is started even when the download was skipped. If starting it throws,
			// for example because no app can show PDFs, a toast reports it.
			try 
			{
				target.getContext().startActivity(intent1);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast.makeText(target.getContext(), target.getContext().getString(R.string.no_pdf_appli), Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void endAction() {
	}


}
