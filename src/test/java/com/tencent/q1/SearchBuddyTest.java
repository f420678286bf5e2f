/*
 * Starts its own IM test server through StartChainTest, logs in, and follows both paths by which
 * the search framework reaches SearchBuddyActivity. The suggestion path queries
 * SearchContentProvider with the typed text and turns the row's intent data into a VIEW intent.
 * The search path sends ACTION_SEARCH with a query and clicks the first result row. Each path must
 * open the chat with buddy 10002.
 */
package com.tencent.q1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import imserver.ImServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buddy search as the search framework drives it: a suggestion opens the buddy, and so does a row of the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchBuddyTest {
    private ImServer server;

    @Before
    public void host() throws IOException {
        server = StartChainTest.startHost();
    }

    @After
    public void stop() throws IOException {
        // Teardown order is newProcess first, then the server, then StartChainTest.front, which
        // this class closes although its setup never opened it.
        StartChainTest.newProcess();
        server.close();
        StartChainTest.front.close();
    }

    @Test
    public void aSuggestionAndAResultRowOpenTheChatWithTheBuddy() throws Exception {
        StartChainTest.mainScreen(StartChainTest.login(StartChainTest.loginScreen(), "10001", "alice123"));
        // the search dialog asks for suggestions with the typed text at the end of the path
        Uri suggest = Uri.withAppendedPath(SearchContentProvider.CONTENT_URI, SearchManager.SUGGEST_URI_PATH_QUERY + "/bo");
        // A one-slot array lets the lambda keep the cursor it queried, since a lambda cannot
        // assign a local variable.
        Cursor[] found = new Cursor[1];
        // Each poll runs the query again and overwrites the slot, stopping once the latest cursor
        // has exactly one row.
        StartChainTest.await(() -> (found[0] = RuntimeEnvironment.getApplication().getContentResolver()
                .query(suggest, null, null, null, null)).getCount() == 1);
        found[0].moveToFirst();
        assertEquals("Bob (10002)", found[0].getString(found[0].getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(found[0].getString(found[0].getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                .setClass(RuntimeEnvironment.getApplication(), SearchBuddyActivity.class);
        // The activity built with the VIEW intent is expected to start the chat at once. The chat
        // carries the buddy number in its id extra.
        ChatWindowsActivity chat = (ChatWindowsActivity) StartChainTest.next(Robolectric.buildActivity(SearchBuddyActivity.class, view).setup().get());
        assertEquals(10002L, chat.getIntent().getLongExtra("id", 0));

        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Bob")
                .setClass(RuntimeEnvironment.getApplication(), SearchBuddyActivity.class);
        SearchBuddyActivity results = Robolectric.buildActivity(SearchBuddyActivity.class, search).setup().get();
        ListView list = (ListView) results.findViewById(R.id.searchlist);
        // Lets the results list lay out, so getChildAt(0) returns a row instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob (10002)", ((TextView) list.getChildAt(0).findViewById(R.id.showbuddy)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(10002L, StartChainTest.next(results).getIntent().getLongExtra("id", 0));
    }
}
