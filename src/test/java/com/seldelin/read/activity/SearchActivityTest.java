/*
 * Robolectric test of the search screen: a blank keyword changes nothing, a real keyword lists the
 * stub server's matching novels, and tapping a result starts the novel info screen with that novel
 * as its article extra. StubServer.await waits for the asynchronous results before the list is
 * read.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.seldelin.read.R;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void searchListsMatchesAndOpensOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_input);
        final ListView results = (ListView) search.findViewById(R.id.search_list);
        View go = search.findViewById(R.id.search_go);
        // an empty keyword changes nothing
        input.setText("  ");
        go.performClick();
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_hot).getVisibility());
        // Runs a second of posted main-looper work before the real search.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        input.setText("青锋");
        go.performClick();
        // Results arrive asynchronously; the count is checked only after the list fills.
        StubServerRule.await(() -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        // Exactly one match, novel 1001.
        assertEquals("1001", ((NovelModel) results.getAdapter().getItem(0)).articleid);
        results.performItemClick(null, 0, 0);
        // The click starts NovelInfoActivity carrying the tapped NovelModel under the article key.
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(NovelInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("青锋问道", ((NovelModel) info.getSerializableExtra("article")).articlename);
    }
}
