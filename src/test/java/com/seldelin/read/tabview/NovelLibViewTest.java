/*
 * Checks the bookshelf tab that MainActivity opens on: the empty state, how stored books fill the
 * head slot and the grid, the update badge, the switch between cards and list rows, and the long
 * press that opens LibUpdaActivity. store writes NovLibModel rows into DbHelper keyed by
 * articleid, so each test builds its shelf before the activity starts. The badge depends on a
 * check against the server that ends by storing the isTopUpsSp1 map in SettingsManager, so tests
 * wait for that map before reading rows.
 */
package com.seldelin.read.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.R;
import com.seldelin.read.activity.LibUpdaActivity;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NovelLibViewTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** A shelf row as the book info screen stores it. */
    public static void store(String id, String name, String lastupadtechap, long lastTime) {
        // lastTime orders the shelf: of the two books stored below, 1001 with 2000 heads it over
        // 2001 with 1000.
        NovLibModel book = new NovLibModel();
        book.articleId = id;
        book.articleName = name;
        book.lastupadtechap = lastupadtechap;
        book.lastTime = lastTime;
        DbHelper.save(book, Collections.<String, Object>singletonMap("articleid", id));
    }

    @Test
    public void emptyShelfAddButtonLeadsToTheCityTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View add = main.findViewById(R.id.btn_add_novel);
        // With no books the add button shows and the grid is hidden.
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lib_table).getVisibility());
        add.performClick();
        // Slide index 1 is the city tab that the add button switches to.
        assertEquals(1, main.tabView.getSlideIndex());
    }

    /**
     * Advances the main looper by a second so delayed main-thread work has run, then opens the
     * more menu's popup and taps its layout item; each call flips the shelf between cards and list
     * rows.
     */
    private static void toggleLayout(MainActivity main) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.menu_more).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay_lib_view).performClick();
    }

    @Test
    public void shelfShowsStoredBooksAndFlagsNewChapters() {
        store("2001", "锦书难寄", "2001_1|1|第1章", 1000L);
        store("1001", "青锋问道", "1001_30|30|第30章", 2000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the last read book heads the shelf, the rest and the "add" tile fill the grid
        assertEquals("青锋问道", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.lib_table);
        // The head book sits outside the grid, so two stored books give one book tile plus the add
        // tile.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2001", ((NovLibModel) grid.getAdapter().getItem(0)).articleId);
        // the server has more chapters of 2001 than the shelf knows: its update badge shows
        StubServerRule.await(() -> SettingsManager.getInstance().getObject("isTopUpsSp1", java.util.Map.class) != null);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivTopLabel).getVisibility());
        assertEquals("添加书籍", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvNovelName)).getText().toString());
        // more > 切换显示 turns the grid into list rows, and again back into cards
        toggleLayout(main);
        // List rows carry a tvTime view that cards lack, so its presence tells which layout is
        // shown.
        assertNotNull(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvTime));
        toggleLayout(main);
        assertNull(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvTime));
        // a long press on the head book opens the shelf edit
        main.findViewById(R.id.rel_read_first).performLongClick();
        // Robolectric records the started intent instead of opening the screen, so the target
        // class is read from it.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(LibUpdaActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void aStoredChapterTextWithoutItsCountLeavesTheShelfStanding() {
        // A chapter text without its id and count parts must not stop the update check; reaching
        // the stored map is the pass condition.
        store("2001", "锦书难寄", "第1章", 1000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        StubServerRule.await(() -> SettingsManager.getInstance().getObject("isTopUpsSp1", java.util.Map.class) != null);
    }

    @Test
    public void aListRowOfAReadBookWithoutChapterCountShowsTheChaptersRead() {
        store("1001", "青锋问道", "1001_30|30|第30章", 2000L);
        store("2001", "锦书难寄", null, 1000L);
        NovLibModel read = DbHelper.queryForFields(Collections.<String, Object>singletonMap("articleid", "2001"), NovLibModel.class).get(0);
        read.lastReadChapterId = "2001001";
        read.bookMarks = 1;
        DbHelper.save(read, Collections.<String, Object>singletonMap("articleid", "2001"));
        // false selects list rows, whose tvRecommendShort holds the reading progress.
        SettingsManager.getInstance().putBoolean("layoutStyle", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.lib_table);
        // Position 0 is 2001, since 1001 heads the shelf outside the grid; with no chapter record
        // stored the row still reads 读到1章.
        assertEquals("读到1章", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvRecommendShort)).getText().toString());
    }
}
