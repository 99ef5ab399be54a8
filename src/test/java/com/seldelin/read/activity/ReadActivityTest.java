/*
 * Robolectric tests that drive the reader, the novel info screen and the chapter catalogue against
 * the StubServerRule's HTTP stub, covering paging, shelving, contents jumps, fonts, themes,
 * bookmarks, catalogue paging, temp files and the rest timer. Each test builds its screen with
 * Robolectric, waits for asynchronous loads with StubServerRule.await, and idles the main looper
 * after each simulated touch. Positions come from BaseReadView.getReadPos as {chapter, start, end}
 * of the shown page. The static helpers are also used by ReadPaymentTest, so changing their
 * signatures affects both classes.
 */
package com.seldelin.read.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ListPopupWindow;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.missu.base.db.BaseOrmModel;
import com.missu.base.manager.ReadSettingManager;
import com.missu.base.manager.SettingsManager;
import com.missu.base.manager.support.BookMark;
import com.missu.base.util.BookUtil;
import com.missu.base.util.GlobalData;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.service.ReadCache;
import com.seldelin.read.testutil.StubServerRule;
import com.seldelin.read.testutil.StubServerRule.Reply;
import com.seldelin.read.view.readview.BaseReadView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {

    /**
     * A new rule per test; its server field is read later to count requests by action name.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Before
    public void asGuest() {
        // Every test starts as a guest: an empty login type and a fresh MissUser are saved before
        // the screen opens.
        LoginManager.setLoginType("");
        LoginManager.saveUser(new MissUser());
    }

    /**
     * Looks the novel up through the search call and takes the first hit; Reply keeps what the
     * callback received, and get(0) on an empty list throws, so an unknown id fails here.
     */
    static NovelModel novel(String id) {
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        ApiClient.loadNovels("search", 1, 5, "", id, reply::set);
        return (NovelModel) reply.get().get(0);
    }

    /** The intent ReadActivity.startReader sends. */
    static Intent intent(BaseOrmModel model, String chapterId) {
        // Tests pass an empty chapterId to open at the default or saved position, or a chapter's
        // id to open that chapter.
        return new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra("baseorm_model", model).putExtra("ChapterId", chapterId);
    }

    /** Starts the reader and waits until a page of text shows. */
    static ReadActivity open(Intent intent) {
        // setup runs create, start and resume, but the text arrives later, so an empty head line
        // means the page is still loading.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        StubServerRule.await(() -> !page(reader).getHeadLine().isEmpty());
        return reader;
    }

    static BaseReadView page(ReadActivity reader) {
        // The page view is the first child of flReadWidget.
        return (BaseReadView) ((FrameLayout) reader.findViewById(R.id.flReadWidget)).getChildAt(0);
    }

    static void tap(BaseReadView view, float x) {
        // x is a fraction of the width: 0.9 lands on the right side and turns forward, 0.5 lands
        // in the middle and is used before clicking menu buttons.
        float px = view.getWidth() * x;
        // Down and up only 50 ms apart make a tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, px, 100, 0));
        // Idling runs the page work the touch posted, so callers can assert right after.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the right side until the page is the first of the chapter. */
    private static void turnInto(BaseReadView view, int chapter) {
        // The target chapter's file must exist first, otherwise a forward tap at a chapter end has
        // nothing to show.
        StubServerRule.await(() -> BookUtil.getChapterContent("1001", chapter) != null);
        // At most 30 taps, so a stuck reader fails in showsStartOf instead of looping forever.
        for (int i = 0; i < 30 && view.getReadPos()[0] < chapter; i++) {
            tap(view, 0.9f);
        }
        showsStartOf(view, chapter);
    }

    /** The page is the first of the chapter and shows that chapter's own text. */
    static void showsStartOf(BaseReadView view, int chapter) {
        assertEquals(chapter, view.getReadPos()[0]);
        assertEquals(0, view.getReadPos()[1]);
        // Ideographic spaces (U+3000) are removed from both sides because indentation in the file
        // and on the page may differ; only the first six characters are compared, and the head
        // line is the failure message.
        String text = BookUtil.getChapterContent("1001", chapter).replace("\u3000", "");
        assertTrue(view.getHeadLine(), view.getHeadLine().replace("\u3000", "").startsWith(text.substring(0, 6)));
    }

    @Test
    public void readsTheFirstChapterInPagesAndTurnsIntoTheNext() {
        // Starting from the info screen's read button checks the intent the app itself sends.
        Intent info = new Intent(RuntimeEnvironment.getApplication(), NovelInfoActivity.class).putExtra("article", novel("1001"));
        NovelInfoActivity infoScreen = Robolectric.buildActivity(NovelInfoActivity.class, info).setup().get();
        infoScreen.findViewById(R.id.info_read).performClick();
        ReadActivity reader = open(shadowOf(infoScreen).getNextStartedActivity());
        BaseReadView view = page(reader);
        showsStartOf(view, 1);
        // The first page must end before chapter 1 does, so one forward tap stays in chapter 1 and
        // the next page starts exactly at that end offset.
        int firstEnd = view.getReadPos()[2];
        assertTrue(firstEnd < BookUtil.getChapterContent("1001", 1).length());
        tap(view, 0.9f);
        assertEquals(firstEnd, view.getReadPos()[1]);
        turnInto(view, 2);
    }

    @Test
    public void leavingAsksToShelveTheBookAndReopeningReturnsToThePage() {
        ReadActivity reader = open(intent(novel("1001"), ""));
        BaseReadView view = page(reader);
        // One forward tap gives a position other than the chapter start, so a restore to the
        // default would be caught.
        tap(view, 0.9f);
        int[] pos = view.getReadPos();
        // Back shows the shelf question; the positive button stores a NovLibModel row for 1001 and
        // finishes the reader.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        List<NovLibModel> shelf = DbHelper.query(Collections.<String, Object>singletonMap("articleid", "1001"), NovLibModel.class);
        assertEquals(1, shelf.size());
        // Reopening from the stored row must restore all three parts of the position.
        ReadActivity again = open(intent(shelf.get(0), ""));
        assertArrayEquals(pos, page(again).getReadPos());
    }

    @Test
    public void theTableOfContentsJumpsToAChapter() {
        ReadActivity reader = open(intent(novel("1001"), ""));
        BaseReadView view = page(reader);
        tap(view, 0.5f);
        reader.findViewById(R.id.tvBookReadToc).performClick();
        ListPopupWindow toc = ReflectionHelpers.getField(reader, "chapterPopup");
        // The book has 30 chapters; item 4 is zero-based, so chapter 5 should open.
        assertEquals(30, toc.getListView().getAdapter().getCount());
        toc.performItemClick(4);
        StubServerRule.await(() -> view.getReadPos()[0] == 5 && !view.getHeadLine().isEmpty());
        showsStartOf(view, 5);
    }

    @Test
    public void theCatalogueOpensTheReaderAtTheChosenChapterAndTheLastChapterLoads() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("novelChap", novel("1001"));
        ChapterActivity catalogue = Robolectric.buildActivity(ChapterActivity.class, it).setup().get();
        ListView list = catalogue.findViewById(R.id.list_chapter);
        StubServerRule.await(() -> list.getAdapter().getCount() == 30);
        // Row 28 is zero-based, i.e. chapter 29; choosing it finishes the catalogue and starts the
        // reader.
        list.performItemClick(null, 28, 28);
        assertTrue(catalogue.isFinishing());
        BaseReadView view = page(open(shadowOf(catalogue).getNextStartedActivity()));
        showsStartOf(view, 29);
        // Chapter 30 is the last one, so this checks that the final chapter loads too.
        turnInto(view, 30);
    }

    @Test
    public void aLargerFontPutsLessTextOnAPage() {
        ReadActivity reader = open(intent(novel("1001"), ""));
        BaseReadView view = page(reader);
        // End offset of the first page at the current font size, taken before enlarging.
        int end = view.getReadPos()[2];
        int size = ReadSettingManager.getInstance().getFontSize();
        for (int i = 0; i < 3; i++) {
            reader.findViewById(R.id.tvFontsizePlus).performClick();
        }
        assertTrue(ReadSettingManager.getInstance().getFontSize() > size);
        // Bigger glyphs on the same screen must end the same page earlier.
        assertTrue(view.getReadPos()[2] < end);
    }

    @Test
    public void aThemeAndNightModeRepaintThePage() {
        ReadActivity reader = open(intent(novel("1001"), ""));
        BaseReadView view = page(reader);
        ((GridView) reader.findViewById(R.id.gvTheme)).performItemClick(null, 2, 2);
        // Grid position 2 saves theme 2 and repaints the page with base_read_theme_2.
        assertEquals(2, ReadSettingManager.getInstance().getTheme());
        assertEquals(ContextCompat.getColor(reader, R.color.base_read_theme_2), ((ColorDrawable) view.getBackground()).getColor());
        TextView mode = reader.findViewById(R.id.tvBookReadMode);
        // Night mode overrides the theme colour and flips the mode button to its day-setting
        // label.
        mode.performClick();
        assertTrue(SettingsManager.getInstance().getBoolean("isNight"));
        assertEquals(ContextCompat.getColor(reader, R.color.base_read_theme_night), ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(reader.getString(R.string.book_read_mode_day_manual_setting), mode.getText().toString());
    }

    @Test
    public void bookmarksAreAddedJumpedToDeletedAndCleared() {
        ReadActivity reader = open(intent(novel("1001"), ""));
        BaseReadView view = page(reader);
        // Chapter 2 must be downloaded, because nextPage below may cross the end of chapter 1.
        StubServerRule.await(() -> BookUtil.getChapterContent("1001", 2) != null);
        tap(view, 0.5f);
        reader.findViewById(R.id.tvBookMark).performClick();
        ListView marks = reader.findViewById(R.id.lvMark);
        int[][] placed = new int[3][];
        // Three marks one page apart, each position recorded before its mark is added.
        for (int i = 0; i < 3; i++) {
            placed[i] = view.getReadPos();
            reader.findViewById(R.id.tvAddMark).performClick();
            view.nextPage();
        }
        // Back on the third mark's page, adding again hits the duplicate check: the toast text
        // below is shown and the count stays at three.
        view.prevPage();
        reader.findViewById(R.id.tvAddMark).performClick();
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(3, marks.getAdapter().getCount());
        // newest first: the last row is the first mark
        marks.performItemClick(null, 2, 2);
        // The jump restores the oldest mark's exact start and end.
        assertArrayEquals(placed[0], view.getReadPos());
        // a long press deletes the newest, jumps nowhere, and the others keep their order
        tap(view, 0.5f);
        reader.findViewById(R.id.tvBookMark).performClick();
        shadowOf(getMainLooper()).idle();
        View row = marks.getChildAt(0);
        // The long press is a DOWN on the first row held for the platform long-press timeout plus
        // 200 ms of looper time, then an UP.
        marks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        marks.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
        shadowOf(getMainLooper()).idle();
        // The position is unchanged, so the long press did not jump.
        assertArrayEquals(placed[0], view.getReadPos());
        assertEquals(2, ReadCache.getInstance().getBookMarks("1001").size());
        BookMark top = (BookMark) marks.getAdapter().getItem(0);
        // The new top row is the second mark placed, showing the remaining marks kept their order.
        assertArrayEquals(placed[1], new int[]{top.chapter, top.startPos, top.endPos});
        reader.findViewById(R.id.tvClear).performClick();
        // Clear opens its confirmation through the fragment manager, so pending transactions must
        // run before the dialog can be clicked.
        reader.getFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, marks.getAdapter().getCount());
        // Clearing empties both the list and ReadCache.
        assertTrue(ReadCache.getInstance().getBookMarks("1001").isEmpty());
    }

    /** Caches the first 10 of the book's 30 chapters as its catalogue. */
    @SuppressWarnings("unchecked")
    private static void cacheTenChapters() {
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        // Ten chapters after order 0, i.e. chapters 1 to 10, saved as the cached catalogue so the
        // reader starts with a partial list.
        ApiClient.loadChapters("1001", 0, 10, reply::set);
        ReadCache.getInstance().saveChapters("1001", (List<ChapterModel>) reply.get());
    }

    @Test
    public void theCatalogueLoadsFurtherPagesOnRefreshAndAtTheEnd() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("novelChap", novel("1001"));
        ActivityController<ChapterActivity> controller = Robolectric.buildActivity(ChapterActivity.class, it);
        // pageSize is set before setup so the first load in onCreate asks for 10 rows.
        ReflectionHelpers.setField(controller.get(), "pageSize", 10);
        ChapterActivity catalogue = controller.setup().get();
        ListView list = catalogue.findViewById(R.id.list_chapter);
        StubServerRule.await(() -> list.getAdapter().getCount() == 10);
        // The refresh and scroll listeners are private fields of the platform views, read by
        // reflection to fire them without real gestures.
        SwipeRefreshLayout refresh = catalogue.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        StubServerRule.await(() -> list.getAdapter().getCount() == 20);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First 10, visible 10, total 20 puts the last row on screen; the idle state change then
        // loads the third page.
        scroll.onScroll(list, 10, 10, 20);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubServerRule.await(() -> list.getAdapter().getCount() == 30);
        // The first row is still chapter 1, so new pages were added after the existing ones.
        assertEquals(1, ((ChapterModel) list.getAdapter().getItem(0)).chapterorder);
    }

    @Test
    public void theContentsAppendTheNextPageToTheCachedChapters() {
        cacheTenChapters();
        ReadActivity reader = open(intent(novel("1001"), ""));
        tap(page(reader), 0.5f);
        reader.findViewById(R.id.tvBookReadToc).performClick();
        ListPopupWindow toc = ReflectionHelpers.getField(reader, "chapterPopup");
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(toc.getListView(), "mOnScrollListener");
        // Rows 0 to 9 visible out of 10 is the end of the cached list, which makes the contents
        // fetch the remaining chapters.
        scroll.onScroll(toc.getListView(), 0, 10, 10);
        scroll.onScrollStateChanged(toc.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubServerRule.await(() -> ReadCache.getInstance().getChapters("1001").size() == 30);
        assertEquals(30, toc.getListView().getAdapter().getCount());
        // Item 14 is chapter 15, which was not among the first ten cached chapters.
        toc.performItemClick(14);
        StubServerRule.await(() -> page(reader).getReadPos()[0] == 15 && !page(reader).getHeadLine().isEmpty());
        showsStartOf(page(reader), 15);
    }

    @Test
    public void turningAPageFarFromTheLastKnownChapterFetchesNoCataloguePage() {
        cacheTenChapters();
        BaseReadView view = page(open(intent(novel("1001"), "")));
        turnInto(view, 2);
        // Reading into chapter 2 also downloads ahead; waiting for chapter 5 and another 500 ms
        // gives any late catalogue fetch time to happen.
        StubServerRule.await(() -> BookUtil.getChapterContent("1001", 5) != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The count must stay at one: pages near chapter 2 are far from chapter 10, the last one
        // cached.
        assertEquals(1, rule.server.requests("getAllChapters.action").size());
    }

    @Test
    public void aTempFileLeftByAnInterruptedDownloadIsWrittenOver() throws IOException {
        File folder = new File(GlobalData.contentPath + "1001");
        folder.mkdirs();
        // An empty 1_temp.txt in the book's folder must not stop chapter 1 from downloading and
        // showing.
        assertTrue(new File(folder, "1_temp.txt").createNewFile());
        showsStartOf(page(open(intent(novel("1001"), ""))), 1);
    }

    @Test
    public void theRestReminderLeavesNoTimerRunningOncePaused() {
        SettingsManager.getInstance().putBoolean("isRemindRelax", true);
        // create alone builds the reminder Timer, so it can be read before start and resume.
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent(novel("1001"), "")).create();
        Timer first = ReflectionHelpers.getField(controller.get(), "remindTimer");
        controller.start().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // Pause must cancel that timer; scheduling on a cancelled Timer throws
        // IllegalStateException, so a successful schedule means it still runs.
        controller.pause();
        try {
            first.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("the first rest timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no task
        }
    }
}
