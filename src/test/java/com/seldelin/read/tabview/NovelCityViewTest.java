/*
 * Checks that the novel city tab (layout2) shows one ViewPager page per channel, each listing that
 * channel's novels. ids reads the novels a ListView shows, skipping headers and footers, and
 * CatelineViewTest reuses it. page lays the whole window out at 480×800 so the pager's children
 * get positions, then picks the child at the asked-for page offset.
 */
package com.seldelin.read.tabview;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.seldelin.read.R;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovelCityViewTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The article ids a list shows, sorted. */
    public static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Only the rows between headers and footers are NovelModel items; sorting makes the result
        // independent of the server's order.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((NovelModel) list.getAdapter().getItem(i)).articleid);
        }
        Collections.sort(ids);
        return ids;
    }

    /** The list of the pager's page at a position (laid out side by side, the shown one at the scroll position). */
    private static ListView page(ViewPager pager, int position) {
        View root = pager.getRootView();
        // Lays the window out so each page child has a left edge and the pager has a width to
        // compare against.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page's left edge is the scroll position plus its offset from the current item
            // times the page width: with width 480 and item 1 current, page 0 sits 480 left of
            // getScrollX().
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() + (position - pager.getCurrentItem()) * pager.getWidth()) {
                return (ListView) pager.getChildAt(i).findViewById(R.id.gen_list);
            }
        }
        // null when no child sits at that offset.
        return null;
    }

    @Test
    public void eachChannelPageListsThatChannelsNovels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout2).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_cust);
        // no channel chosen yet: the female channel shows first
        assertEquals(1, pager.getCurrentItem());
        final ListView female = page(pager, 1);
        StubServerRule.await(() -> ids(female).equals(Arrays.asList("2001", "2002", "2003", "2004")));
        // Switching without animation makes page 0 current at once, so page(pager, 0) measures
        // from the new scroll position.
        pager.setCurrentItem(0, false);
        final ListView male = page(pager, 0);
        StubServerRule.await(() -> ids(male).equals(Arrays.asList("1001", "1002", "1003", "1004")));
    }
}
