package obrano.maisonsdumonde.catalogues.searchall;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.config.Config;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.config.ConfigTaskgrp;

/**
 * Shows one row per page of a single word, with a thumbnail. It reads the item's parallel page and
 * task-id lists.
 */
public class SearchResultAdapter extends ArrayAdapter<String>
{
	Config config;
	private final Context mContext;
	LayoutInflater inflater;
	List<ConfigTask> tasks;
	File folder;
	SearchItemAll object;
	public SearchResultAdapter(Context context, int textViewResourceId, SearchItemAll object, Config config)
	{
		// Backed by pages_WithOffset; getCount counts the same list.
		super(context, textViewResourceId, object.pages_WithOffset);
		this.mContext	= context;
		this.config		= config;
		this.object		= object;

		folder = new File("" + mContext.getExternalFilesDir(null));
		folder.mkdirs();

		this.inflater	= ((Activity) mContext).getLayoutInflater();
		this.tasks		= new Vector<ConfigTask>();
		// Uses the same group 1, 4 and 5 filter as SearchAll. A page whose task is in another
		// group gets no image base url.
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

	@Override
	public int getCount()
	{
		return object.pages_WithOffset.size();
	}

	/**
	 * Get a View that displays the data at the specified position in the data set.
	 *
	 * @param  rowNumber        The position of the item within the adapter's data set whose view we want.
	 * @param  convertView      The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using.
	 *                          If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param  parent           The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(final int rowNumber, View convertView, ViewGroup parent)
	{
		String url_image					= "";
		View row							= convertView;
		try
		{
			String page							= object.pages_WithOffset.get(rowNumber);

			if (page != null)
			{
				// A fresh row is inflated on every call. convertView is returned only if page is
				// null or inflation throws.
				row	= inflater.inflate(R.layout.summary_item_with_page, parent, false);

				// pages_TaskIds runs parallel to pages_WithOffset, so the same index applies.
				int  page_task	= Integer.parseInt(object.pages_TaskIds.get(rowNumber));
				int  page_number	= Integer.parseInt(page);

				TextView listTitle	= (TextView)row.findViewById(R.id.summary_page_title);
				TextView pageNumber	= (TextView)row.findViewById(R.id.summary_page_number);
				ImageView image		= (ImageView) row.findViewById(R.id.summary_page_icon);

				listTitle.setText(object.word_utf8.replace("#", ","));

				for (int i = 0; i < tasks.size(); i++)
				{
					if (page_task == Integer.parseInt(tasks.get(i).getTag()))
					{
						url_image	= config.getFrlink() + tasks.get(i).getUrl();
						break;
					}
				}

				pageNumber.setText(mContext.getResources().getString(R.string.page_number) + page_number);

				// The thumbnail name is the page number padded to four digits: page 12 gives
				// <base>data/0012v.jpg, the task url ending with '/'.
				String formatedi = String.format(Locale.US, "%04d", page_number);
				String link		= url_image + "data/" + formatedi + "v.jpg";
				// Images are skipped while no image worker is set.
				if (!"".equals(url_image) && Appli.image_worker != null)
				{
					Appli.image_worker.loadImage(link, image);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return row;
	}
}
