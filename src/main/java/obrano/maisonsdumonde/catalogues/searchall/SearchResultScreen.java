/*
 * Lists the pages found for one search word, received as the serialized SearchItemAll extra
 * "pages". It ends with RESULT_OK, giving the chosen row's page number and task id as ints.
 */
package obrano.maisonsdumonde.catalogues.searchall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;

/**
 * The pages of one word of the global search; a tap returns that page ("nr_page") and its catalogue's task
 * tag ("task_tag") to SearchAll.
 */
public class SearchResultScreen extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as window features can't be requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result_list);
		// Reads config before the adapter is built, since the adapter is given config.
		parseConfig();

		final SearchItemAll item = (SearchItemAll) getIntent().getExtras().getSerializable("pages");
		ListView list = (ListView) findViewById(R.id.listResults);
		list.setAdapter(new SearchResultAdapter(this, R.layout.summary_item_with_page, item, config));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The row position indexes pages_WithOffset and pages_TaskIds directly, so both
				// lists must line up with the rows; each entry must be a decimal string, "12"
				// giving 12, or parseInt throws.
				data.putExtra("nr_page", Integer.parseInt(item.pages_WithOffset.get(position)));
				data.putExtra("task_tag", Integer.parseInt(item.pages_TaskIds.get(position)));
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
}
