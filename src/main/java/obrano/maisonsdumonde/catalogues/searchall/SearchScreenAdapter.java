/*
 * Renders each SearchItemAll as a row showing its word, with '#' displayed as ',', and its
 * offset-adjusted page list. Each row inflates summary_item_with_page afresh, whatever layout id
 * was given and whatever convertView holds.
 */
package obrano.maisonsdumonde.catalogues.searchall;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import obrano.maisonsdumonde.R;

public class SearchScreenAdapter extends ArrayAdapter<SearchItemAll>
{
	private final Context mContext;
	private final List<SearchItemAll> mList;
	LayoutInflater inflater;
	public SearchScreenAdapter(Context context, int textViewResourceId, List<SearchItemAll> objects)
	{
		super(context, textViewResourceId, objects);
		this.mContext	= context;
		this.mList		= objects;
		this.inflater = ((Activity) mContext).getLayoutInflater();
	}

	@Override
	public View getView(final int rowNumber, View convertView, ViewGroup parent)
	{
		View row						= convertView;
		try
		{
			// mList is the same list handed to the superclass, so positions match getCount.
			SearchItemAll listItem	= mList.get(rowNumber);
			// A null item, or any exception below, returns convertView unchanged, which may be
			// null.
			if (listItem != null)
			{
				row	= inflater.inflate(R.layout.summary_item_with_page, parent, false);

				TextView listTitle	= (TextView)row.findViewById(R.id.summary_page_title);
				TextView pageNumber	= (TextView)row.findViewById(R.id.summary_page_number);

				listTitle.setText(listItem.word_utf8.replace("#", ","));
				pageNumber.setText(mContext.getResources().getString(R.string.page_number) + " " + listItem.paggesWithOffset);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return row;
	}
}
