/*
 * Exercises HomeActivity's tabs against the rule's server. The two list tabs load channel novels.
 * The category tab groups categories by superSortName, and a chosen category opens
 * NovelCategoryDetailActivity. Other tests cover three more paths: a category list cached in
 * settings with its request time, a failed category load retried on the next start, and the
 * non-cancelable update dialog for a newer server version.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.missu.base.manager.SettingsManager;
import com.missu.base.util.AppConfig;
import com.missu.base.util.BackgroundTasks;
import com.seldelin.read.R;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.model.SortModel;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Reads each item's articleid in adapter order, so tests compare the exact list order.
     */
    private static List<String> ids(ListAdapter adapter) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((NovelModel) adapter.getItem(i)).articleid);
        }
        return ids;
    }

    /** The list of the visible page (tab 1 and 2 are ItemListViews). */
    private static ListView shownList(View view) {
        if (view.getId() == R.id.novel_popularity_listview && view.isShown()) {
            return (ListView) view;
        }
        // The loop condition also stops at leaf views, which have no children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchAndTheCategoryGridOpensACategorysNovels() {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // the two list tabs: the female channel's competitive novels, then both channels'
        home.tabView.findViewById(R.id.layout2).performClick();
        final ListView female = shownList(home.tabView);
        StubServerRule.await(() -> female.getAdapter().getCount() > 0);
        // The female channel gives only its two novels, "2004" before "2001".
        assertEquals(Arrays.asList("2004", "2001"), ids(female.getAdapter()));
        home.tabView.findViewById(R.id.layout3).performClick();
        final ListView both = shownList(home.tabView);
        // Both channels together give four novels.
        StubServerRule.await(() -> both.getAdapter().getCount() == 4);

        // the category tab opens on its first group, the data file's three 古装 categories
        home.tabView.findViewById(R.id.layout4).performClick();
        final GridView grid = (GridView) home.findViewById(R.id.grid_cate);
        // Waits for the grid's child views, not just its adapter, because the click below needs a
        // laid-out cell.
        StubServerRule.await(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NovelCategoryDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first cell passes category "1" as the Serializable extra named sort.
        assertEquals("1", ((SortModel) next.getSerializableExtra("sort")).sortId);
        NovelCategoryDetailActivity detail = Robolectric.buildActivity(NovelCategoryDetailActivity.class, next).setup().get();
        final ListView novels = (ListView) detail.findViewById(R.id.category_list);
        StubServerRule.await(() -> novels.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("1001", "1002"), ids(novels.getAdapter()));
    }

    /**
     * Builds a category named "s" plus its id. The count is the book count as text, and the group
     * is the name used for grouping.
     */
    private static SortModel sort(String id, String count, String group) {
        SortModel sort = new SortModel();
        sort.sortId = id;
        sort.sortName = "s" + id;
        sort.sortCount = count;
        sort.superSortName = group;
        return sort;
    }

    @Test
    public void theFirstGroupShowsItsCachedCategoriesWithBooks() {
        // A request time of now, together with a cached list, makes the activity use the cache
        // instead of asking the server.
        SettingsManager.getInstance().putLong("last_request_sort_time", System.currentTimeMillis());
        SettingsManager.getInstance().putObject("last_sortList", new ArrayList<SortModel>(Arrays.asList(
                sort("7", "3", "古装"), sort("8", "0", "古装"), sort("9", "2", "现代"))));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tabView.findViewById(R.id.layout4).performClick();
        GridView grid = (GridView) home.findViewById(R.id.grid_cate);
        // Of the two 古装 categories only "7" has books (count "3"). "8" has count "0" and is left
        // out, and "9" belongs to another group.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("7", ((SortModel) grid.getAdapter().getItem(0)).sortId);
    }

    @Test
    public void categoriesThatFailedToLoadLoadOnTheNextStart() throws Exception {
        // With the server stopped, the first start's category request fails.
        rule.server.stop();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // the pool's four threads all free at once: the failed request is over
        final CountDownLatch free = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            // Each task counts down and then waits for the others. The latch opens only when four
            // tasks run at the same time, which needs every pool thread to be free.
            BackgroundTasks.execute(() -> {
                free.countDown();
                try {
                    free.await();
                } catch (InterruptedException e) {
                }
            });
        }
        free.await();
        // The server comes back before the second start. That start must ask for the categories
        // again, since the failed load cached none.
        rule.server.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tabView.findViewById(R.id.layout4).performClick();
        final GridView grid = (GridView) home.findViewById(R.id.grid_cate);
        StubServerRule.await(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void aNewerVersionMarkedForUpdateForcesTheDialogOnThisChannel() {
        // the data file's forceUpdates is empty, so the app's channel is not among them
        rule.server.setVersion(AppConfig.versionCode + 1, 1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }
}
