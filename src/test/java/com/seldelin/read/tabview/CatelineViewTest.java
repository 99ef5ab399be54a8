/*
 * Exercises MainActivity's category tab (opened through layout3) against the server's eight
 * novels, ids 1001–1004 and 2001–2004. Picks in the category, status and channel grids combine to
 * narrow the list, and after each pick the test waits for the list to settle on the expected
 * sorted ids, because the filtered list loads asynchronously. The other two tests cover the
 * category list when SettingsManager already holds today's stamp: a pull must still fetch it if no
 * list was stored, and a second start must restore the stored list.
 */
package com.seldelin.read.tabview;

import static com.seldelin.read.tabview.NovelCityViewTest.ids;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.account.StringCache;

import com.seldelin.read.R;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.activity.MainActivityTest;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatelineViewTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Clicks a grid item with no view, passing the position as both position and id, so the grid's
     * click listener sees the chosen index.
     */
    private static void pick(GridView grid, int position) {
        grid.performItemClick(null, position, position);
    }

    /**
     * Waits until the list's sorted article ids equal the expected ones; passed no ids, it waits
     * for an empty list.
     */
    private static void awaitIds(final ListView list, String... expected) {
        final List<String> want = Arrays.asList(expected);
        StubServerRule.await(() -> ids(list).equals(want));
    }

    @Test
    public void categoriesTabFiltersByCategoryStatusAndChannel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout3).performClick();
        ListView list = (ListView) main.findViewById(R.id.list_city_hot);
        final GridView sorts = (GridView) main.findViewById(R.id.grid_sort);
        GridView ends = (GridView) main.findViewById(R.id.grid_end);
        GridView sexes = (GridView) main.findViewById(R.id.grid_sex);
        awaitIds(list, "1001", "1002", "1003", "1004", "2001", "2002", "2003", "2004");
        // "全部" and the server's six categories
        StubServerRule.await(() -> sorts.getAdapter().getCount() == 7);
        // Position 0 is 全部, so position 1 is the server's first category, which holds 1001 and
        // 1002.
        pick(sorts, 1);
        awaitIds(list, "1001", "1002");
        // Status position 2 keeps 1002 of those two, and resetting the category below keeps that
        // status filter in place.
        pick(ends, 2);
        awaitIds(list, "1002");
        pick(sorts, 0);
        awaitIds(list, "1002", "1004", "2002", "2004");
        // Channel position 2 drops the 100x novels, leaving 2002 and 2004.
        pick(sexes, 2);
        awaitIds(list, "2002", "2004");
        // 玄幻 has no 女频 novels: the list empties
        pick(sorts, 1);
        awaitIds(list);
    }

    @Test
    public void aPullFetchesTheCategoriesWhenTodaysStampHasNoListStored() {
        // an earlier start stamped the day, but its reply was empty and stored no list
        SettingsManager.getInstance().putLong("last_request_sort_time", System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout3).performClick();
        // MainActivityTest.shown gives the tab that is on screen; its SwipeRefreshLayout's
        // listener is fetched by reflection and called, as a pull gesture would.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) MainActivityTest.shown(main).findViewById(R.id.swipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        final GridView sorts = (GridView) main.findViewById(R.id.grid_sort);
        // Seven entries show that the categories were fetched despite today's stamp.
        StubServerRule.await(() -> sorts.getAdapter().getCount() == 7);
    }

    @Test
    public void categoryNamesShowAfterASecondStartOnTheSameDay() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.layout3).performClick();
        // The first start stores its categories under last_sortList; waiting for that ensures the
        // second start has a stored list to read.
        StubServerRule.await(() -> SettingsManager.getInstance().getObject("last_sortList", List.class) != null);
        // a new process starts with an empty map, and the day-old list comes from the store
        StringCache.values.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout3).performClick();
        ListView list = (ListView) main.findViewById(R.id.list_city_hot);
        awaitIds(list, "1001", "1002", "1003", "1004", "2001", "2002", "2003", "2004");
        // The first row after the headers is built directly; its tv_nov_num text must not end in
        // "null", the sign of a category name that could not be found.
        TextView meta = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_nov_num);
        assertFalse(meta.getText().toString().endsWith("null"));
    }
}
