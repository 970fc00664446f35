/*
 * Renders each Country as one TextView row, with a flag drawable looked up from the lowercased
 * country code. Row 0 is styled as a header: white text on semi-transparent black, with a down
 * arrow when more entries follow or a white up arrow otherwise. The other rows show the name
 * followed by the language in brackets, in black on semi-transparent white. A holder stored in the
 * row's tag lets recycled rows skip the view lookup.
 */
package obrano.maisonsdumonde.start;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import obrano.maisonsdumonde.R;

/**
 * Adapter de la liste des pays
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    public static String URL;

    // Resource layout
    int layoutResourceId;
    // Liste des pays
    List<Country> countries = null;
    /**
     * Reassigned on every getView call; it is never shared between rows.
     */
    CountryHolder holder = null;
    Context context;
    String lang;


    public CountryAdapter(Context context, int layoutResourceId, List<Country> countries, String lang) {
        super(context, layoutResourceId, countries);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.countries = countries;
        this.lang = lang;
    }

    /**
     * Obtention du texte à afficher dans la liste
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        holder = null;
        Country country = countries.get(position);

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing parent with false applies the parent's layout parameters without attaching
            // the row to the parent.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new CountryHolder();
            holder.cElement = (TextView) row.findViewById(R.id.cElement);
            row.setTag(holder);

        } else {
            holder = (CountryHolder) row.getTag();
        }
        // Rows are recycled between positions, so both branches set the text, colour, drawables
        // and background to overwrite any earlier styling.
        if (position == 0) {
            holder.cElement.setText(country.getCountryName());
            holder.cElement.setTextColor(Color.parseColor("#FFFFFF"));

            // For a list of 3 entries the header shows the down arrow; for a list of 1 it shows
            // the white up arrow.
            if (countries.size() > 1) {
                // Requires a drawable named after the lowercased code, for example "FR" to "fr".
                holder.cElement.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(context.getResources().getIdentifier(country.getCountryCode().toLowerCase(Locale.US), "drawable", context.getPackageName())), null, context.getResources().getDrawable(R.drawable.arrow_down), null);
            } else {
                holder.cElement.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(context.getResources().getIdentifier(country.getCountryCode().toLowerCase(Locale.US), "drawable", context.getPackageName())), null, context.getResources().getDrawable(R.drawable.arrow_up_white), null);
            }
            holder.cElement.setBackgroundColor(context.getResources().getColor(R.color.semitransparent_black));
        } else {
            // For lang "fr" and the name "France", the row reads "France (FR)"; lang must be
            // non-null.
            holder.cElement.setText(country.getCountryName() + " (" + lang.toUpperCase(Locale.US) + ")");
            holder.cElement.setTextColor(Color.parseColor("#000000"));
            holder.cElement.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(context.getResources().getIdentifier(country.getCountryCode().toLowerCase(Locale.US), "drawable", context.getPackageName())), null, null, null);
            holder.cElement.setBackgroundColor(context.getResources().getColor(R.color.semitransparent_white));
        }

        return row;

    }


    /**
     * Caches the row's TextView so a recycled row does not need findViewById again.
     */
    static class CountryHolder {
        TextView cElement;
    }

}
