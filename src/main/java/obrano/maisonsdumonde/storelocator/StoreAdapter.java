/*
 * Fills each row of the store list from a Store, reusing a recycled row when the list passes one
 * in.
 */
package obrano.maisonsdumonde.storelocator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import obrano.maisonsdumonde.R;

/**
 * Rows of the store list: name, distance and address of each store
 */
public class StoreAdapter extends ArrayAdapter<Store> {

	private final int layoutResourceId;

	public StoreAdapter(Context context, int layoutResourceId, List<Store> stores) {
		super(context, layoutResourceId, stores);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// attachToRoot is false, so the parent's layout params are applied while the list
			// itself adds the row.
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		// Distance shows with one decimal and a French comma, so 12.34 becomes "12,3 km"; a null
		// address part is printed as the text "null" by string concatenation.
		Store store = getItem(position);
		((TextView) row.findViewById(R.id.StoreName)).setText(store.title2);
		((TextView) row.findViewById(R.id.StoreDistance)).setText(String.format(Locale.FRANCE, "%.1f km", store.distance));
		((TextView) row.findViewById(R.id.StoreAddress)).setText(store.address1 + "\n" + store.address2);
		return row;
	}
}
