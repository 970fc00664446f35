/*
 * Shows a centred, dialog-sized window that loads the search index in a background task,
 * downloading it first when needed, and lists every word. As the user types, the list is filtered.
 * Tapping a word opens SearchResultScreen with that item. When that screen returns RESULT_OK with
 * a page and a task tag, gotoPage finds the matching catalogue task and starts LoadCatalogue at
 * that page. liste holds the full index, and SelectionList holds the subset on screen, which the
 * click handler indexes into. A tap outside the window closes it.
 */
package obrano.maisonsdumonde.catalogues.searchall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalogues.LoadCatalogue;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.config.ConfigTaskgrp;

public class SearchAll extends BaseActivity
{
	Context		mContext;
	ListView	lv;
	int			offset;
	File		folder;
	String		url_index;
	List<ConfigTask> tasks;
	List<SearchItemAll> liste			= new ArrayList<SearchItemAll>();   // to hold full list
	List<SearchItemAll> SelectionList	= new ArrayList<SearchItemAll>();   // to hold list subset
	SearchScreenAdapter sa				= null;
	/**
	 * The task is created and started only when none exists for this instance.
	 */
	downloadAndParseXml task;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screen_width   = dm.widthPixels;
		int screen_height  = dm.heightPixels;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_screen);
		this.mContext = this;

		// In portrait the window is half the screen each way. In landscape it is a third of the
		// width, and its height is the screen minus two action bar heights: 1920x1080 with a 100px
		// bar gives 640x880.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			getWindow().setLayout(screen_width / 2, screen_height / 2);
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getWindow().setLayout(screen_width / 3, (int) (screen_height - (2 * (getResources().getDimension(R.dimen.actionbar_height)))));
		}
		getWindow().setGravity(Gravity.CENTER);

		if (config == null)
		{
			parseConfig();
		}

		// French in a country other than France selects the index URL with the "-be" suffix, for
		// example country "be" with lang "fr".
		if (!country.equalsIgnoreCase("fr") && lang.equalsIgnoreCase("fr"))
		{
			url_index = config.getIndexUrl() + mContext.getResources().getString(R.string.search_all_xml) + "-be";
		}
		else
		{
			url_index = config.getIndexUrl() + mContext.getResources().getString(R.string.search_all_xml);
		}
		Log.e("url_index is", url_index);

		folder = new File("" + getExternalFilesDir(null));
		folder.mkdirs();

		if (task == null)
		{
			task = new downloadAndParseXml();
			task.execute(mContext);
		}

		// Only tasks from groups tagged 1, 4 or 5 are collected.
		tasks = new Vector<ConfigTask>();

		if (config == null)
		{
			parseConfig();
		}

		for (ConfigTaskgrp grp : config.getTaskList())
		{
			if (grp.getGrptag() == 1 || grp.getGrptag() == 4 || grp.getGrptag() == 5)
			{
				for (ConfigTask task : grp.getList())
				{
					tasks.add(task);
				}
			}
		}
	}

	class downloadAndParseXml extends AsyncTask<Context, Integer, Void>
	{
		/**
		 * The status stays at success when a local file exists, even with no connection.
		 */
		int download_status = DOWNLOAD_SUCCES;

		@Override
		protected Void doInBackground(Context... params)
		{
			// This is called first, before offset and lang are read below.
			getSharedValues();

			ManageIndexFileAll obj = new ManageIndexFileAll(params[0], offset, lang);
			// With no local file and no connection there is nothing to load.
			if (!obj.indexFileExists() && !connectionAvailable())
			{
				download_status = NOCONNECTION_ERROR;
			}
			else
			{
				// The file is downloaded when missing or stale. If it is stale but offline, the
				// old file is loaded as it is.
				if (!obj.indexFileExists() || obj.indexFileHasTobeDownloaded())
				{
					if (connectionAvailable())
					{
						Boolean down_is_done = obj.downloadIndexFile(url_index);
						if (!down_is_done)
						{
							download_status = DOWNLOAD_ERROR;
							return null;
						}
					}
				}

				if (obj.indexFileExists())
				{
					liste = obj.loadIndexFile(lang);
					
					// Items whose page list is empty are removed because no page fell into a
					// configured range. The i-- keeps the next item from being skipped after a
					// removal.
					for (int i = 0; i < liste.size(); i++)
					{
						SearchItemAll item = liste.get(i);
						if (item.pages.size() == 0)
						{
							liste.remove(i);
							i--;
						}
					}

					// Both fields point to the same list until the first keystroke replaces
					// SelectionList.
					SelectionList = liste;
					if (liste == null)
					{
						download_status = DOWNLOAD_ERROR;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			// This runs on the UI thread, and only one of the three status branches applies.
			if (download_status == DOWNLOAD_ERROR && !isFinishing())
			{
				Appli.showAlertAndFinish(mContext.getString(R.string.no_server), SearchAll.this.mContext);
			}
			if (download_status == NOCONNECTION_ERROR && !isFinishing())
			{
				Appli.showAlertAndFinish(mContext.getString(R.string.no_connexion), SearchAll.this.mContext);
			}
			if (download_status == DOWNLOAD_SUCCES && !isFinishing())
			{
				lv = (ListView) findViewById(R.id.listsearch);
				if (lv != null)
				{
					lv.requestFocus();
	
					sa = new SearchScreenAdapter(mContext, R.layout.summary_item_with_page, SelectionList);
					lv.setAdapter(sa);
					lv.setTextFilterEnabled(true);
	
					final EditText searchBox = (EditText) findViewById(R.id.searchBox);
					final TextView mSearchHint = (TextView) findViewById(R.id.tv_listHeader2);
	
					// add a listener to the search box
					searchBox.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void afterTextChanged(Editable s){}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	
						// use string entered to compare against ours
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
							mSearchHint.setVisibility(View.GONE);
							// Each keystroke builds a fresh subset from the untouched liste, so
							// deleting characters widens the results again. Matching is a
							// substring test on the already lower-cased word, and empty text
							// matches every item.
							SearchAll.this.SelectionList = new ArrayList<SearchItemAll>();
							String textInSearchBox = searchBox.getText().toString().toLowerCase(Locale.US);
							if (liste != null)
							{
								for (SearchItemAll item : liste)
								{
									try
									{
										if (item.word_utf8 != null
											&&
											item.word_utf8.contains(textInSearchBox))
										{
											SelectionList.add(item);
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
	
							// The resource id passed here is not used for rows, because
							// SearchScreenAdapter always inflates its own layout.
							SearchScreenAdapter searchAdapter = new SearchScreenAdapter(mContext, android.R.layout.simple_list_item_1, SearchAll.this.SelectionList);
							lv.setAdapter(searchAdapter);
							// The hint reappears only when nothing matches.
							if (SelectionList.size() == 0)
							{
								mSearchHint.setVisibility(View.VISIBLE);
								mSearchHint.setText(getString(R.string.searchNoResult));
							}
						}
					});
					// A touch on the list hides the keyboard. Returning false lets the list still
					// scroll and handle clicks.
					lv.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1)
						{
							arg0.requestFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
							return false;
						}
					});
	
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							Intent intent = new Intent(SearchAll.this, SearchResultScreen.class);
							Bundle bundle = new Bundle();
							// The position indexes SelectionList, which stays aligned with the
							// adapter on screen because both are replaced together in
							// onTextChanged.
							bundle.putSerializable("pages", SelectionList.get(position));
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SearchAll.this.startActivityForResult(intent, 0);
						}
					});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A missing nr_page or task_tag extra defaults to 0, which gotoPage then ignores.
		if (resultCode == Activity.RESULT_OK)
		{
			int page	= data.getIntExtra("nr_page", 0);
			int tag	= data.getIntExtra("task_tag", 0);
			gotoPage(page, tag);
		}
	}

	public void gotoPage(int page, int tag)
	{
		ConfigTask ct	= new ConfigTask();
		int gotocatalog_grptag	= 0;

		if (config == null)
		{
			parseConfig();
		}
		// All groups are scanned, not only those tagged 1, 4 or 5. If several tasks share the tag,
		// the last match wins.
		for (ConfigTaskgrp grp : config.getTaskList())
		for (ConfigTask ctg : grp.getList())
		{
			if (Integer.parseInt(ctg.getTag()) == tag)
			{
				ct	= ctg;
				gotocatalog_grptag	= grp.getGrptag();
			}
		}
		Log.e("ALERT!!!", "GONE TO GO PAGE!");
		// A zero in any of the three means no task matched or an extra was missing, so nothing is
		// opened.
		if (gotocatalog_grptag != 0 && tag != 0 && page != 0)
		{
			Log.e("ALERT!!!", "SUCCESS!!!");
			LoadCatalogue task = new LoadCatalogue(mContext, config, gotocatalog_grptag, page, false, country, lang);
			task.execute(ct);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The window is resized with the same rules as in onCreate, so rotation keeps the dialog
		// proportions.
		super.onConfigurationChanged(newConfig);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screen_width = dm.widthPixels;
		int screen_height = dm.heightPixels;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			getWindow().setLayout(screen_width / 2, screen_height / 2);
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getWindow().setLayout(screen_width / 3, (int) (screen_height - (2 * (getResources().getDimension(R.dimen.actionbar_height)))));
		}
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Releasing a touch outside the window's hit rectangle finishes the activity.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Rect r = new Rect(0, 0, 0, 0);
			getWindow().getDecorView().getHitRect(r);
			if (!(r.contains((int) event.getX(), (int) event.getY())))
			{
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy()
	{
		this.mContext	= null;
		this.liste		= null;
		super.onDestroy();
	}
}
