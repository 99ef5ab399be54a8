/*
 * Keeps one open chapter as state (chapter, text, pages, pageIndex) and changes it only through
 * open, turn and relayout, each of which lays out again as needed, saves the position to ReadCache
 * and redraws. A chapter whose text is not downloaded has no pages: retryLoad polls every second
 * until the text appears, and a turn into such a chapter asks the listener for it and waits for
 * its later open. onDraw shows the plain page, or hands both pages to the subclass's drawTurn
 * while a running animation keeps turnFrom set.
 */
package com.seldelin.read.view.readview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.missu.base.manager.ReadSettingManager;
import com.missu.base.manager.SettingsManager;
import com.missu.base.manager.ThemeManager;
import com.missu.base.util.BookUtil;
import com.missu.base.util.ToastUtil;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.service.ReadCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The page renderer of the reader. It lays a chapter's text (BookUtil.getChapterContent) out in
 * pages with the set font size, draws the current page in the theme's colours, turns pages on taps
 * (left third back, right third forward, a swipe by its direction) and by nextPage/prevPage, walks
 * into the next or previous chapter at a chapter's end, keeps the read position in ReadCache and
 * reports to its ReadViewListener. Subclasses only draw a page turn (drawTurn).
 */
public abstract class BaseReadView extends View {

	/** Set by the reader when it was opened at a chosen chapter instead of the last position. */
	public boolean startFromChapter = false;

	protected final String articleId;
	protected final String bookName;
	/** The reader's own list (chapterorder n at n - 1), filled by the reader as it loads. */
	protected final List<ChapterModel> chapters;
	protected final ReadViewListener listener;

	/**
	 * Two ideographic spaces put before each paragraph's first line; their width is taken off that
	 * line's room.
	 */
	private static final String INDENT = "\u3000\u3000";

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The width of each character at the current text size, measured once; applyFontSize clears it
	 * because the widths change with the size.
	 */
	private final Map<Character, Float> charWidths = new HashMap<Character, Float>();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Half-transparent black fading to clear, drawn by drawShadow.
	 */
	private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[]{0x55000000, 0x00000000});

	private int fontSize;
	/**
	 * 0 leaves the whole view height for pages.
	 */
	private int readHeight;
	private int battery;
	/** The open chapter, 0 before any. */
	private int chapter;
	/** Its text, null while it is not downloaded. */
	private String text;
	private List<Page> pages = new ArrayList<Page>();
	private int pageIndex;
	/** Where to open the chapter once its text arrives. */
	private int pendingOffset;
	/** The chapter a turn asked the reader for (onChapterRequested), 0 when none is awaited. */
	private int requestedChapter;

	private ValueAnimator animator;
	private Page turnFrom;
	private boolean turnForward;
	private float turnProgress;
	private float downX;

	/**
	 * Polls for the open chapter's text every second until it is there, then lays it out at
	 * pendingOffset and finishes any awaited turn. It reads the chapter field when it runs, so a
	 * poll always loads the chapter open at that time.
	 */
	private final Runnable retryLoad = new Runnable() {
		@Override
		public void run() {
			if (chapter > 0 && text == null) {
				text = BookUtil.getChapterContent(articleId, chapter);
				if (text == null) {
					postDelayed(this, 1000);
				} else {
					layoutPages(pendingOffset);
					savePosition();
					invalidate();
					reportRequestedPage();
				}
			}
		}
	};

	/** One laid-out page: its character range in the chapter and its lines. */
	protected static class Page {
		int chapter;
		int index;
		/**
		 * The number of pages in the chapter; index is this page's place among them, from 0.
		 */
		int count;
		/**
		 * start and end are character offsets in the chapter text, with end exclusive; a page's
		 * end equals the next page's start.
		 */
		int start;
		int end;
		/** The chapter's title, on its first page only. */
		String title;
		final List<String> lines = new ArrayList<String>();
		/**
		 * The y of each line's baseline, in the same order as lines.
		 */
		final List<Float> baselines = new ArrayList<Float>();
	}

	public BaseReadView(Context context, String articleId, String bookName, List<ChapterModel> chapters, ReadViewListener listener) {
		super(context);
		this.articleId = articleId;
		this.bookName = bookName;
		this.chapters = chapters;
		this.listener = listener;
		infoPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		applyFontSize(ReadSettingManager.getInstance().getFontSize());
		setTextColor(Color.BLACK, Color.DKGRAY);
	}

	/** How long a page turn is drawn for; 0 for none. */
	protected long turnDuration() {
		return 300;
	}

	/**
	 * Draws the turn from one page to another; progress runs from 0 (from shows) to 1 (to shows).
	 * forward: to follows from.
	 */
	protected abstract void drawTurn(Canvas canvas, Page from, Page to, boolean forward, float progress);

	/** Opens the chapter at its first page. */
	public void openChapter(int chapter, int theme) {
		applyOpenTheme(theme);
		open(chapter, 0);
	}

	/** Opens the book where it was last read (ReadCache). */
	public void openLastRead(int theme) {
		applyOpenTheme(theme);
		// pos[0] is the chapter and pos[1] the first character of the page last saved.
		int[] pos = ReadCache.getInstance().getReadPos(articleId);
		// Once the book is open, the reader's later opens (table of contents) go to their chapter.
		startFromChapter = true;
		open(pos[0], pos[1]);
	}

	/** Goes to {chapter, start, end}, the page holding start. */
	public void setPosition(int[] pos) {
		open(pos[0], pos[1]);
	}

	/** {chapter, first character, character after the last} of the page shown. */
	public int[] getReadPos() {
		Page page = currentPage();
		if (page == null) {
			// There are no pages while the text loads, so this reports where the page will open,
			// with chapter 1 when none is open yet, e.g. {1, 0, 0} before the first open.
			return new int[]{Math.max(chapter, 1), pendingOffset, pendingOffset};
		}
		return new int[]{chapter, page.start, page.end};
	}

	/** The first line of the page shown (its chapter title when it has no text). */
	public String getHeadLine() {
		Page page = currentPage();
		if (page == null) {
			return "";
		}
		if (page.lines.isEmpty()) {
			return page.title == null ? "" : page.title;
		}
		return page.lines.get(0).trim();
	}

	public void nextPage() {
		turn(true);
	}

	public void prevPage() {
		turn(false);
	}

	/** Text size in pixels; kept in the reading settings, the page shown stays in view. */
	public void setFontSize(int px) {
		ReadSettingManager.getInstance().setFontSize(px);
		applyFontSize(px);
		relayout();
	}

	public void setTextColor(int textColor, int titleColor) {
		textPaint.setColor(textColor);
		titlePaint.setColor(titleColor);
		infoPaint.setColor(titleColor);
		invalidate();
	}

	/** Paints the page with the theme; a day theme is kept as the reading theme. */
	public void setTheme(int theme) {
		ThemeManager.applyTheme(theme, this);
		// The night theme is not stored; applyOpenTheme takes it from the "isNight" setting
		// instead.
		if (theme != ThemeManager.NIGHT) {
			ReadSettingManager.getInstance().setTheme(theme);
		}
		invalidate();
	}

	/** The height the pages are laid out in (the screen less a banner under it). */
	public void setReadHeight(int height) {
		readHeight = height;
		relayout();
	}

	/** Battery level in percent, shown under the page. */
	public void setBattery(int battery) {
		this.battery = battery;
		invalidate();
	}

	private void applyOpenTheme(int theme) {
		ThemeManager.applyTheme(SettingsManager.getInstance().getBoolean("isNight", false) ? ThemeManager.NIGHT : theme, this);
	}

	private void applyFontSize(int px) {
		fontSize = px > 0 ? px : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		textPaint.setTextSize(fontSize);
		titlePaint.setTextSize(fontSize * 1.3f);
		titlePaint.setFakeBoldText(true);
		charWidths.clear();
	}

	private void open(int chapterNo, int offset) {
		if (!chapters.isEmpty()) {
			// Clamps into 1..chapters.size(), or only to at least 1 while the list is still empty,
			// e.g. 50 with 40 chapters gives 40, and 0 gives 1.
			chapterNo = Math.min(chapterNo, chapters.size());
		}
		chapterNo = Math.max(chapterNo, 1);
		boolean changed = chapterNo != chapter;
		// A turn still drawing would show a page from the old layout.
		endTurn();
		// Drops a poll left by an earlier open, so only one poll chain runs.
		removeCallbacks(retryLoad);
		chapter = chapterNo;
		pendingOffset = Math.max(offset, 0);
		text = BookUtil.getChapterContent(articleId, chapter);
		// With no text this empties pages, so the loading notice is drawn until retryLoad
		// succeeds.
		layoutPages(pendingOffset);
		if (text == null) {
			postDelayed(retryLoad, 1000);
		}
		savePosition();
		invalidate();
		if (changed) {
			listener.onChapterChanged(chapter);
		}
		// Opening the chapter that a turn asked for completes that turn's page report.
		reportRequestedPage();
	}

	/** Ends a turn that waited for its chapter: the chapter's first page is reported once it shows. */
	private void reportRequestedPage() {
		if (text != null && chapter == requestedChapter) {
			requestedChapter = 0;
			listener.onPageChanged(chapter, pageIndex + 1);
		}
	}

	private void turn(boolean forward) {
		if (chapter == 0) {
			return;
		}
		// Instead of turning, this tries the load at once; retryLoad reposts itself if the text is
		// still missing.
		if (text == null) {
			removeCallbacks(retryLoad);
			retryLoad.run();
			return;
		}
		Page from = currentPage();
		SettingsManager.getInstance().putString("PAGE_ACTION", forward ? "1" : "-1");
		// Stays in the chapter while a page is left in that direction; otherwise it crosses into
		// the neighbouring chapter.
		if (forward ? pageIndex < pages.size() - 1 : pageIndex > 0) {
			pageIndex += forward ? 1 : -1;
		} else {
			int target = chapter + (forward ? 1 : -1);
			// With an empty chapter list, every crossing stops here.
			if (target < 1 || target > chapters.size()) {
				ToastUtil.show(forward ? "已经是最后一章了" : "已经是第一章了");
				return;
			}
			String content = BookUtil.getChapterContent(articleId, target);
			if (content == null) {
				// Nothing moves and nothing is saved; the turn ends when the reader opens that
				// chapter and open calls reportRequestedPage.
				requestedChapter = target;
				// The screen opens chapter + 1 of what it is told.
				listener.onChapterRequested(forward ? chapter : target - 1);
				return;
			}
			chapter = target;
			text = content;
			layoutPages(0);
			pageIndex = forward ? 0 : pages.size() - 1;
			listener.onChapterChanged(chapter);
		}
		savePosition();
		// from still holds the page of the chapter left, so the turn animates across chapters.
		startTurn(from, forward);
		listener.onPageChanged(chapter, pageIndex + 1);
	}

	private void savePosition() {
		int[] pos = getReadPos();
		ReadCache.getInstance().saveReadPos(articleId, pos[0], pos[1], pos[2]);
	}

	private Page currentPage() {
		return pages.isEmpty() ? null : pages.get(pageIndex);
	}

	/** Lays the pages out again (new size or font), keeping the page shown in view. */
	private void relayout() {
		// Taken before layoutPages replaces the list; its start keeps the same text in view, e.g.
		// a page starting at 830 stays on whichever new page holds 830.
		Page page = currentPage();
		// Without text there is nothing to lay out; pendingOffset is kept for the load.
		if (text != null) {
			endTurn();
			layoutPages(page == null ? pendingOffset : page.start);
			savePosition();
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		relayout();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the poll and the animation so neither runs on a detached view.
		removeCallbacks(retryLoad);
		endTurn();
	}

	private int pageWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int pageHeight() {
		int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		return readHeight > 0 ? Math.min(readHeight, h) : h;
	}

	private int margin() {
		return (int) (getResources().getDisplayMetrics().density * 16);
	}

	private float infoHeight() {
		return infoPaint.getTextSize() * 2.5f;
	}

	private String chapterTitle(int chapterNo) {
		if (chapterNo >= 1 && chapterNo <= chapters.size() && chapters.get(chapterNo - 1).chapterName != null) {
			return chapters.get(chapterNo - 1).chapterName;
		}
		// An order beyond the list, or a null name, falls back to the book name.
		return bookName == null ? "" : bookName;
	}

	/** Splits the open chapter's text into pages and goes to the one holding offset. */
	private void layoutPages(int offset) {
		pages = new ArrayList<Page>();
		pageIndex = 0;
		if (text == null) {
			return;
		}
		// The text area lies between the margins and between the header and footer bands.
		float maxWidth = pageWidth() - 2 * margin();
		float top = infoHeight();
		float bottom = pageHeight() - infoHeight();
		float lineHeight = fontSize * 1.5f;
		float indentWidth = charWidth(INDENT.charAt(0)) * INDENT.length();
		Page page = newPage(0);
		page.title = chapterTitle(chapter);
		// The first page starts its text below the title; later pages start at top.
		float y = top + titlePaint.getTextSize() * 2.2f;
		int n = text.length();
		int i = 0;
		while (i < n) {
			int paragraphEnd = text.indexOf('\n', i);
			if (paragraphEnd < 0) {
				paragraphEnd = n;
			}
			int s = i;
			int e = paragraphEnd;
			// Blank characters at both ends are dropped; a paragraph left empty adds no line and
			// no gap.
			while (s < e && isBlank(text.charAt(s))) {
				s++;
			}
			while (e > s && isBlank(text.charAt(e - 1))) {
				e--;
			}
			boolean first = true;
			while (s < e) {
				int cut = fit(s, e, first ? maxWidth - indentWidth : maxWidth);
				// A page breaks only once it holds a line, so every page gets at least one line
				// and the layout always moves on.
				if (y + lineHeight > bottom && !page.lines.isEmpty()) {
					// The new page starts where the old one ends, so no character is lost between
					// pages.
					page.end = s;
					pages.add(page);
					page = newPage(s);
					y = top;
				}
				page.lines.add((first ? INDENT : "") + text.substring(s, cut));
				page.baselines.add(y + fontSize);
				y += lineHeight;
				s = cut;
				first = false;
			}
			if (!first) {
				y += fontSize * 0.5f;
			}
			i = paragraphEnd + 1;
		}
		// Trailing text, or an empty chapter, still gives a last page; for an empty chapter that
		// page holds only its title.
		page.end = n;
		pages.add(page);
		for (int k = 0; k < pages.size(); k++) {
			Page p = pages.get(k);
			p.index = k;
			p.count = pages.size();
			// Picks the last page that starts at or before offset, e.g. starts 0, 412 and 830 with
			// offset 500 give page 1; an offset past the end gives the last page.
			if (p.start <= offset) {
				pageIndex = k;
			}
		}
	}

	private Page newPage(int start) {
		Page page = new Page();
		page.chapter = chapter;
		page.start = start;
		return page;
	}

	private static boolean isBlank(char c) {
		return c == ' ' || c == '\u3000' || c == '\t' || c == '\r' || c == '\u00a0';
	}

	/** The end of the longest run from start that fits the width (at least one character). */
	private int fit(int start, int end, float maxWidth) {
		float width = 0;
		int i = start;
		while (i < end) {
			float w = charWidth(text.charAt(i));
			// The first character is always taken, even if it is wider than the room, so the
			// layout moves on. E.g. with widths of 40 and room of 100, two characters fit, because
			// a third would make 120.
			if (width + w > maxWidth && i > start) {
				break;
			}
			width += w;
			i++;
		}
		return i;
	}

	private float charWidth(char c) {
		Float w = charWidths.get(c);
		if (w == null) {
			w = textPaint.measureText(String.valueOf(c));
			charWidths.put(c, w);
		}
		return w;
	}

	private void startTurn(Page from, boolean forward) {
		// A turn started during another one cancels it.
		endTurn();
		long duration = turnDuration();
		// There is no animation when there is no duration, no page to turn from (the previous
		// chapter had none) or no measured width; the new page is just drawn.
		if (duration <= 0 || from == null || getWidth() == 0) {
			invalidate();
			return;
		}
		turnFrom = from;
		turnForward = forward;
		turnProgress = 0;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				turnProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// This also runs on cancel, since ValueAnimator calls onAnimationEnd then too;
				// onDraw then shows the plain page.
				turnFrom = null;
				invalidate();
			}
		});
		animator.start();
	}

	private void endTurn() {
		if (animator != null) {
			ValueAnimator a = animator;
			animator = null;
			a.cancel();
		}
		turnFrom = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Claiming the down event keeps the rest of the gesture coming to this view.
				downX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				int width = pageWidth();
				// A move wider than twice the touch slop is a swipe, and a leftward one (dx < 0)
				// goes forward.
				if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2) {
					listener.onMenuHide();
					turn(dx < 0);
				} else if (event.getX() < width / 3f) {
					listener.onMenuHide();
					turn(false);
				} else if (event.getX() > width * 2 / 3f) {
					listener.onMenuHide();
					turn(true);
				} else {
					listener.onCenterTap();
				}
				return true;
			default:
				return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Page page = currentPage();
		if (turnFrom != null && page != null) {
			drawTurn(canvas, turnFrom, page, turnForward, turnProgress);
		} else {
			drawPage(canvas, page);
		}
	}

	/** Draws a page on the view's own background (null: the chapter's text is being loaded). */
	protected void drawPage(Canvas canvas, Page page) {
		int margin = margin();
		int height = pageHeight();
		// The header baseline sits at 0.6 of the band; the footer's sits 0.4 of it above the page
		// bottom.
		float infoBaseline = infoHeight() * 0.6f;
		canvas.drawText(chapterTitle(page == null ? chapter : page.chapter), margin, infoBaseline, infoPaint);
		if (page == null) {
			// The loading notice is drawn only once a chapter is open.
			if (chapter > 0) {
				canvas.drawText("正在加载章节…", margin, height / 2f, textPaint);
			}
			return;
		}
		if (page.title != null) {
			canvas.drawText(page.title, margin, infoHeight() + titlePaint.getTextSize() * 1.4f, titlePaint);
		}
		for (int i = 0; i < page.lines.size(); i++) {
			canvas.drawText(page.lines.get(i), margin, page.baselines.get(i), textPaint);
		}
		float footer = height - infoHeight() * 0.4f;
		canvas.drawText("电量 " + battery + "%  " + timeFormat.format(new Date()), margin, footer, infoPaint);
		String progress = (page.index + 1) + "/" + page.count;
		canvas.drawText(progress, pageWidth() - margin - infoPaint.measureText(progress), footer, infoPaint);
	}

	/** Draws a page on an opaque sheet of the theme's background, for a turn's moving layers. */
	protected void drawSheet(Canvas canvas, Page page) {
		drawBlankSheet(canvas);
		drawPage(canvas, page);
	}

	/** Fills the canvas with the theme's background. */
	protected void drawBlankSheet(Canvas canvas) {
		Drawable background = getBackground();
		if (background != null) {
			// The bounds are set each time so the background fills the whole view.
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
	}

	/** Draws the part [left, right) of a page sheet. */
	protected void drawSheet(Canvas canvas, Page page, float left, float right) {
		canvas.save();
		canvas.clipRect(left, 0, right, getHeight());
		drawSheet(canvas, page);
		canvas.restore();
	}

	/** A shadow falling to the right of x. */
	protected void drawShadow(Canvas canvas, float x) {
		int width = (int) (getResources().getDisplayMetrics().density * 16);
		shadow.setBounds((int) x, 0, (int) x + width, getHeight());
		shadow.draw(canvas);
	}
}
