package com.tencent.q1;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SearchBuddyActivity extends QqActivity {
	private ListView listView;
	private TextView textView;
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isSetBg = false;
		super.onCreate(savedInstanceState);
		if (!checkRestart(savedInstanceState)) {

			setContentView(R.layout.search_buddy);

			listView = (ListView) findViewById(R.id.searchlist);
			textView = (TextView) findViewById(R.id.no_result);
			textView.setVisibility(View.GONE);

			mIntent = getIntent();

			if (Intent.ACTION_SEARCH.equals(mIntent.getAction())) {
				String query = mIntent.getStringExtra(SearchManager.QUERY);
				showResults(query);
			} else {
				String uri = mIntent.getData().toString();
				long Uin = Long
						.parseLong(uri
								.substring(SearchContentProvider.CONTENT_URI
										.toString().length() + 1));
				emitChatter(Uin);
				finish();
			}
		}
	}

	private void emitChatter(Long Uin) {
		Intent i = new Intent(this, ChatWindowsActivity.class);
		i.putExtra("id", Uin);
		i.putExtra("type", 0);
		startActivity(i);
		finish();
	}

	private void showResults(String query) {
		Cursor cursor = managedQuery(SearchContentProvider.CONTENT_URI, null,
				null, new String[] { query }, null);

		if (cursor != null && cursor.getCount() != 0) {
			textView.setVisibility(View.GONE);
			// Specify the columns we want to display in the result
			String[] from = new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1, };

			// Specify the corresponding layout elements where we want the
			// columns to go
			int[] to = new int[] { R.id.showbuddy, };

			// Create a simple cursor adapter for the found buddies and apply them
			// to the ListView
			SimpleCursorAdapter buddyAdapter = new SimpleCursorAdapter(this,
					R.layout.search_result, cursor, from, to);
			listView.setAdapter(buddyAdapter);

			// Define the on-click listener for the list items
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cursor.moveToFirst();
					cursor.move(position);
					if (cursor != null) {
						Long Uin = Long
								.parseLong(cursor
										.getString(cursor
												.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
						emitChatter(Uin);
					}
				}
			});
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}
}
