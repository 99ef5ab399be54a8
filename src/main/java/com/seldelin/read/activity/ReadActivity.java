/*
 * Shows one book for reading. It takes a book model and an optional chapter id from the launching
 * Intent, and gets the chapter list from ReadCache or pages it from the server. Chapter text is
 * downloaded when needed and drawn by one of three read views, picked by a stored flip style. The
 * read view reports taps, page turns and chapter changes to ReadViewCallback, which records
 * progress, prefetches nearby chapters, loads more of the catalogue and runs checkChapterPayment.
 * Two timers track daily reading time and rest reminders; they are stopped on pause, finish,
 * destroy and exit. initData uses views that initView looks up, so it relies on initView running
 * first.
 */
package com.seldelin.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.jy.JImage;
import com.android.jy.NativeAdItem;
import com.androidquery.AQuery;
import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.db.BaseOrmModel;
import com.missu.base.listener.ModelListCallback;
import com.missu.base.listener.ResultCallback;
import com.missu.base.listener.ResultListener;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.manager.SettingsManager;
import com.missu.base.manager.ReadSettingManager;
import com.missu.base.manager.ThemeManager;
import com.missu.base.manager.support.BookMark;
import com.missu.base.manager.support.LogUtil;
import com.missu.base.manager.support.ReadTheme;
import com.missu.base.tencent.TencentHelper;
import com.missu.base.util.BookUtil;
import com.missu.base.util.DisplayUtil;
import com.missu.base.util.ThreadUtil;
import com.missu.base.util.ToastUtil;
import com.missu.base.util.WindowUtil;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.adam.AdManager;
import com.seldelin.read.adam.ReadChapAdView;
import com.seldelin.read.adapter.BookMarkAdapter;
import com.seldelin.read.adapter.ChapterListAdapter;
import com.seldelin.read.adapter.ThemeAdapter;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.net.ChapterDownloader;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.service.BrightnessUtil;
import com.seldelin.read.service.ReadCache;
import com.seldelin.read.service.TimeFormatter;
import com.seldelin.read.service.UserApi;
import com.seldelin.read.service.ViewUtil;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.model.OrderModel;
import com.seldelin.read.view.ConfirmDialog;
import com.seldelin.read.view.RemindRelaxDialog;
import com.seldelin.read.view.readview.BaseReadView;
import com.seldelin.read.view.readview.NoAimWidget;
import com.seldelin.read.view.readview.OverlappedWidget;
import com.seldelin.read.view.readview.PageWidget;
import com.seldelin.read.view.readview.ReadViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadActivity extends BaseNoSwipActivity
{
	private GridView themeGrid;
	private TextView modeToggleView;
	private TextView fontMinusView;
	private TextView fontPlusView;
	private ImageView brightnessMinusIcon;
	private ImageView brightnessPlusIcon;
	private TextView tocView;
	private TextView downloadView;
	private TextView tocTitleView;
	private TextView infoText;
	private LinearLayout fontSetPanel;
	private LinearLayout markPanel;
	private FrameLayout readWidgetContainer;
	private List<ReadTheme> themes;
	private ThemeAdapter themeAdapter;
	private TextView addMarkView;
	private TextView clearMarksView;
	private ListView markList;
	private List<BookMark> bookMarks;
	private BookMarkAdapter markAdapter;
	/**
	 * Set by the chapter popup's scroll listener: the index just past the last visible row,
	 * compared with totalItems to detect that the list was scrolled to its end.
	 */
	private int lastVisibleIndex;
	private int totalItems;
	/**
	 * Milliseconds of reading counted for the day in firstReadDate, persisted under "norm_read";
	 * the live total is now - readStartTime + readDuration.
	 */
	private Long readDuration;
	/**
	 * Day (yyyyMMdd) on which the stored reading duration started counting; a different day resets
	 * the duration to 0 in startReadTimer.
	 */
	private String firstReadDate;
	/**
	 * Wall-clock time when the current timing session began, reset each time startReadTimer
	 * schedules the timer.
	 */
	private Long readStartTime;
	/**
	 * Polls every minute to see whether 30 minutes of reading have been reached; it is nulled
	 * whenever cancelled so later stop paths skip adding time twice.
	 */
	private Timer readTimer;
	/**
	 * Fires the rest reminder; cancelled and nulled in onPause, finish, onDestroy and exitReader,
	 * and rebuilt by scheduleRemindRelax.
	 */
	private Timer remindTimer;
	private RemindRelaxDialog remindDialog;
	/**
	 * Logged-in user taken from LoginManager in initData and refreshed on any RESULT_OK in
	 * onActivityResult; its coins and tickets are decimal strings parsed for price comparisons.
	 */
	private MissUser user;
	/**
	 * Either a NovLibModel or a NovelModel, as passed by startReader; initData branches on the
	 * type.
	 */
	private BaseOrmModel readModel;
	private String articleId;
	/**
	 * Shelf record for this book; built from a NovelModel's fields when launched with one, and
	 * replaced by the database copy in exitReader when the book is already on the shelf.
	 */
	private NovLibModel novLib = new NovLibModel();
	/**
	 * Chapter last examined by checkChapterPayment; the purchase callbacks and bindPayButtons read
	 * its id and saleprice.
	 */
	private ChapterModel currentChapter;
	/**
	 * Id of the chapter being read; when empty, the first loaded chapter becomes current in
	 * loadChapters and initData.
	 */
	private String chapterId;
	//当前书籍所有章节列表
	private List<ChapterModel> chapters = new ArrayList<ChapterModel>();
	//章节序号
	private int chapterOrder = 0;
	private String chapterName = "";
	private ListPopupWindow chapterPopup;
	private ChapterListAdapter chapterAdapter;
	/**
	 * True while the top and bottom menus are shown; flipped by showBottomMenu and hideMenus so a
	 * center tap toggles them.
	 */
	private boolean menuShown = false;
	/**
	 * 0 selects the default menu color for the status view, -1 skips creating one, any other value
	 * is used as the color.
	 */
	private int bgColor = 0;
	private View background = null;
	private LinearLayout topMenu;
	private LinearLayout bottomMenu;
	private SeekBar lightnessBar;
	private SeekBar fontSizeBar;
	private CheckBox volumeCheck;
	private CheckBox autoBrightnessCheck;
	private BaseReadView readView;
	/**
	 * Stays -1 until initData reads the stored theme; applyTheme also treats a negative index as
	 * "use the stored theme".
	 */
	private int themeIndex = -1;
	private RelativeLayout adLayout;
	/**
	 * Guard for showChapter: once a chapter is shown, further showChapter calls return early until
	 * the chapter list click or a pending payment in onPageChanged resets it to false.
	 */
	private boolean loadingChapter = false;
	private int startPage = 1;
	private SimpleDateFormat readModeFormat = new SimpleDateFormat("HH:mm");
	private int loadCount = 0;
	/**
	 * True when the last catalogue page came back full, or when the catalogue came from the cache
	 * and may be incomplete; loadChapters clears it before each request, so no second page request
	 * starts while one is in flight.
	 */
	private boolean hasMoreChapters = false;
	/**
	 * Chapters per catalogue request; a reply of this many or more means another page may exist.
	 */
	private final int pageSize = 100;
	/**
	 * Highest chapterorder loaded so far; onChapterChanged requests the next page when the reader
	 * gets within 5 chapters of it.
	 */
	private int maxChapterOrder = 0;
	private ReadChapAdView chapterAd;
	private FrameLayout contentContainer;
	/**
	 * VIP flag of the book, defaulting to "1" until initData or loadVipStatus sets it; passed to
	 * ChapterListAdapter.
	 */
	private String isVip = "1";
	private LinearLayout payPanel;
	/**
	 * True while the pay panel is up for an unpaid chapter; hidePayPanel leaves the reader through
	 * onBackPressed when it is still set, so successful paths clear it first.
	 */
	private Boolean payPending = false;
	private OrderModel currentOrder;
	/**
	 * Page number last reported by onPageChanged; page 3 is where the native ad is requested.
	 */
	private int pageFlag = 0;
	private AQuery imageQuery;
	/**
	 * 1 while the rest dialog is showing, -1 after it is dismissed, 0 before any is shown; the
	 * reminder task skips showing another while it is 1.
	 */
	private int remindState = 0;
	/**
	 * When set, onResume rechecks payment for chapterOrder once and clears it.
	 */
	private boolean resumeLoad = false;

	/**
	 * Reports a chapter as read to the server, once per user, book and chapter, and only on its
	 * first page, for a non-zero chapter order, while logged in. Keys already reported are kept in
	 * a SharedPreferences string set, and the work runs on a background thread.
	 */
	private void recordReadRecord(final int chapterOrder, int pageIndex) {
		if (pageIndex == 1	&& chapterOrder !=0	&& LoginManager.isLoggedIn()) {
			ThreadUtil.execute(new Runnable() {
				@Override
				public void run() {
					// chapterOrder is 1-based, so the chapter sits at index chapterOrder - 1; the
					// key joins user name, book id and chapter id with "&".
					String recordKey = user.userName + "&" + articleId + "&" + chapters.get(chapterOrder - 1).chapterId;
					SharedPreferences preferences = context.getSharedPreferences("ReadRecord_preference", Context.MODE_MULTI_PROCESS);
					Set<String> readRecordSet = preferences.getStringSet("record", null);
					SharedPreferences.Editor editor = preferences.edit();
					// A missing set starts empty; an existing one is copied, because the set
					// returned by getStringSet must not be modified in place.
					if (readRecordSet == null) {
						readRecordSet = new HashSet<>();
					} else {
						readRecordSet = new HashSet<>(readRecordSet);
					}
					// Keys already in the set are skipped, so the server call and the write happen
					// only the first time a chapter is opened.
					if (!readRecordSet.contains(recordKey)) {
						UserApi.saveReadingRecord(user.userName, articleId, chapters.get(chapterOrder - 1).chapterId);
						readRecordSet.add(recordKey);
						editor.putStringSet("record", readRecordSet );
						editor.apply();
					}
				}
			});
		}
	}

	/**
	 * 加载并展示指定章节，未缓存时先下载
	 * @param chapterIndex 章节索引
	 * @param chapterId 章节ID
	 */
	private void fetchChapter(final int chapterIndex, String chapterId) {
		// Finds the chapter by its chapterorder, not by position in the list; if none matches,
		// nothing is shown or downloaded.
		for (ChapterModel model : chapters) {
			if (model.chapterorder == chapterIndex) {
				// Cached text is shown at once; otherwise the text is downloaded, and a result of
				// "-1" is treated as failure and shows nothing.
				if (BookUtil.getChapterContent(model.articleid, chapterIndex)	!= null) {
					// 展示该章节
					showChapter(chapterIndex);
				} else {
					ChapterDownloader.downloadText(model, chapterIndex, new ResultListener() {
						@Override
						public void onResult(Object result) {
							if (!"-1".equals(result.toString())) {
								// Showing touches views, so it is posted to the main thread; the
								// chapter shown is read from the chapterOrder field at run time.
								RhythmApp.postToMain(new Runnable() {
									@Override
									public void run() {
										// 展示该章节
										showChapter(chapterOrder);
									}
								});
							}

						}
					});
				}
				// Stops at the first chapter whose order matches.
				break;
			}
		}
	}

	/**
	 * @param model NovLibModel 或者 NovelModel
	 */
	public static void startReader(Context ctx, BaseOrmModel model, String chapterId){
		// The model travels as a Serializable extra under "baseorm_model" and is read back with
		// getSerializableExtra in initData; an empty ChapterId makes the reader reopen the last
		// read position.
		Intent it = new Intent(ctx, ReadActivity.class);
		it.putExtra("baseorm_model", model);
		it.putExtra("ChapterId", chapterId);
		// ctx is cast to Activity for the transition animation, so callers must pass an Activity.
		ctx.startActivity(it);
		((Activity)ctx).overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
	}

	/**
	 * Lays a native ad card over the read view. The card is added only when the container holds
	 * just the read view, so any second child, such as the guide view from initReadWidget,
	 * prevents it. Tapping the card removes it after 500 ms, and the dislike button removes it at
	 * once; both remove only while the container has more than one child.
	 */
	private void showNativeAd( final NativeAdItem mNativeAdItem) {

		final View adView = LayoutInflater.from(this).inflate(R.layout.view_inter,
				null);
		// The card takes the current reading theme, so it matches the page colors behind it.
		ThemeManager.applyTheme(
				ReadSettingManager.getInstance().getTheme(), adView);

		if (readWidgetContainer.getChildCount() == 1) {
			readWidgetContainer.addView(adView);
		}
		adView.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				adView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (readWidgetContainer.getChildCount()>1){
							readWidgetContainer.removeView(adView);
						}
					}
				},500);

			}
		});

		imageQuery = new AQuery(this);
		TextView titleText = (TextView) adView.findViewById(R.id.tv_native_ad_title);
		titleText.setText(mNativeAdItem.getTitle());

		TextView desText = (TextView) adView.findViewById(R.id.tv_native_ad_desc);
		desText.setText(mNativeAdItem.getDescription());

		Button dislike = (Button) adView.findViewById(R.id.img_native_dislike);

		dislike.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (readWidgetContainer.getChildCount() > 1) {
					readWidgetContainer.removeView(adView);
				}
			}

		});

		// Only the first image is used, and only when the list is non-empty and that entry is
		// non-null and valid; AQuery loads it from its URL into the image view.
		if (mNativeAdItem.getImageList() !=	null &&!mNativeAdItem.getImageList().isEmpty())
		{
			JImage jImage = mNativeAdItem.getImageList().get(0);
			if (jImage != null && jImage.isValid()) {
				imageQuery.id(adView.findViewById(R.id.iv_native_image)).image(jImage.getUrl());
			}

		}

		ImageView logo = (ImageView) adView.findViewById(R.id.logo);
		Bitmap bitmap = mNativeAdItem.getAdLogo();
		// The ad logo is shown when the ad supplies a bitmap and hidden otherwise, so no empty
		// space is left.
		if (bitmap != null) {
			logo.setVisibility(View.VISIBLE);
			logo.setImageBitmap(bitmap);
		} else {
			logo.setVisibility(View.GONE);
		}

		RelativeLayout interactionLayout = (RelativeLayout) adView.findViewById(R.id.layoutAd);
		// Registers the ad's layout so the ad item can track taps on it.
		mNativeAdItem.registerViewForInteraction(interactionLayout);

	}

	/**
	 * Replaces the list's contents in place instead of assigning a new list, because the read view
	 * and the chapter adapter were built with this same list object. It then loads or shows the
	 * chapter at chapterOrder.
	 */
	private void setChapters(List<ChapterModel> cs){
		chapters.clear();
		chapters.addAll(cs);
		// 更新章节信息
		fetchChapter(chapterOrder, this.chapterId);
	}

	/**
	 * Requests the next catalogue page and merges it with the chapters already loaded. With
	 * isAppend true, the merged list goes through setChapters, which also shows the current
	 * chapter. With false, as from the chapter popup's scroll, only the list and adapter are
	 * refreshed, so the reading position is not reloaded. An empty reply changes nothing and
	 * leaves hasMoreChapters false.
	 */
	private void loadChapters(final boolean isAppend) {

		hasMoreChapters = false;
		int upper = 0;
		// The next page starts after the last loaded chapterorder, or at 0 when nothing is loaded.
		// Each request asks for pageSize (100) chapters; a full page means more may follow. The
		// page is appended to the loaded chapters.
		if (this.chapters.size() > 0) {
			// Example: with chapters 1..100 loaded, upper is 100; a reply of 100 chapters keeps
			// hasMoreChapters true, while a reply of 37 ends paging.
			upper = this.chapters.get(this.chapters.size() - 1).chapterorder;
		}
		ApiClient.loadChapters(articleId, upper, pageSize,
				new ModelListCallback() {
					@Override
					public void onModelListLoaded(List<? extends BaseOrmModel> ms) {
						// cs holds the old chapters followed by the new page, so searching it
						// finds the current chapter in either part.
						List<ChapterModel> cs = new ArrayList<ChapterModel>();
						hasMoreChapters = ms.size() >= pageSize;
						if (ms.size() > 0) {
							cs.addAll(chapters);
							cs.addAll((Collection<? extends ChapterModel>) ms);
							
							for (int i = 0; i < cs.size(); i++) {
								// With no chapter id yet, the first chapter becomes current, and
								// the equals check just after it then sets chapterOrder from that
								// chapter.
								if (i == 0 && TextUtils.isEmpty(chapterId)) {
									chapterId = cs.get(i).chapterId;
									chapterName = cs.get(i).chapterName;
								}
								if (chapterId.equals(cs.get(i).chapterId)) {
									chapterOrder = cs.get(i).chapterorder;
								}
							}
							// Raising maxChapterOrder moves the point at which onChapterChanged
							// asks for the following page.
							if (cs.get(cs.size() - 1).chapterorder > maxChapterOrder) {
								maxChapterOrder = cs.get(cs.size() - 1).chapterorder;
							}

							// 合并章节显示
							if (isAppend) {
								setChapters(cs);
							} else {
								chapters.clear();
								chapters.addAll(cs);
								if(chapterAdapter!=null) {
									chapterAdapter.setChapters(chapters);
									chapterAdapter.notifyDataSetChanged();
								}
							}

							// The merged list is cached, so the next opening of this book can skip
							// the network through the cache path in initData.
							ReadCache.getInstance().saveChapters(articleId, chapters);
						}
					}
				});
	}

	/**
	 * Stores the night flag and applies a theme to the read view and the root layout. A negative
	 * index keeps the stored theme, as the mode toggle passes -1. In night mode the read view gets
	 * ThemeManager.NIGHT and the night text colors. The toggle's label and icon show the mode a
	 * tap would switch to.
	 */
	private void applyTheme(boolean isNight, int index) {
    	SettingsManager.getInstance().putBoolean("isNight", isNight);
		themeIndex = index < 0 ? ReadSettingManager.getInstance().getTheme() : index;
		themeAdapter.setSelected(themeIndex);
    	readView.setTheme(isNight ? ThemeManager.NIGHT : themeIndex);
    	readView.setTextColor(ContextCompat.getColor(this, isNight ? R.color.chapter_content_night : R.color.chapter_content_day), ContextCompat.getColor(this, isNight ? R.color.chapter_title_night : R.color.chapter_title_day));
		modeToggleView.setText(getString(isNight ? R.string.book_read_mode_day_manual_setting : R.string.book_read_mode_night_manual_setting));
		Drawable drawable = ContextCompat.getDrawable(this, isNight ? R.drawable.ic_menu_mode_day_manual : R.drawable.ic_menu_mode_night_manual);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		modeToggleView.setCompoundDrawables(null, drawable, null, null);
		ThemeManager.applyTheme(themeIndex, findViewById(R.id.rlBookReadRoot));
	}

	/**
	 * Opens a chapter in the read view, unless a chapter is already being shown. Without a
	 * starting chapter, the last read position is opened and its chapter from ReadCache replaces
	 * both chapterIndex and chapterOrder before the payment check. It also closes the progress
	 * shown by initData.
	 */
	public void showChapter(int chapterIndex){
		dismissProgress();
    	// 正在加载章节的话，不再显示更多的章节
    	if (loadingChapter){
    		return ;
    	}
		loadingChapter = true;

		// startFromChapter is set in initData only when the Intent carried a ChapterId.
		if (!readView.startFromChapter) {
			readView.openLastRead(themeIndex);
			int[] chapterPosition = ReadCache.getInstance().getReadPos(articleId);
			chapterOrder = chapterPosition[0];
			chapterIndex = chapterPosition[0];
		} else {
			readView.openChapter(chapterIndex, themeIndex);
		}
		checkChapterPayment(chapterIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    /**
     * Looks up and sets up the views, restores saved settings into the controls, starts the
     * reading timer and counts one more opened book under "alreadyReadNovel".
     */
    @Override
    protected void initView() {
		WindowUtil.setImmersive(getWindow());
		// bgColor 0 uses the default menu color, -1 skips the status view, and any other value is
		// used as given.
		if (bgColor == 0) {
			int color = ContextCompat.getColor(this, R.color.reader_menu_bg_color);
			background = ViewUtil.createStatusView(this, color);
		} else if (bgColor != -1) {
			background = ViewUtil.createStatusView(this, bgColor);
		}

		// 设置全屏显示
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		themeGrid = (GridView) findViewById(R.id.gvTheme);
		modeToggleView = (TextView) findViewById(R.id.tvBookReadMode);
		fontMinusView = (TextView) findViewById(R.id.tvFontsizeMinus);
		fontPlusView = (TextView) findViewById(R.id.tvFontsizePlus);
		brightnessMinusIcon = (ImageView) findViewById(R.id.ivBrightnessMinus);
		brightnessPlusIcon = (ImageView) findViewById(R.id.ivBrightnessPlus);
		tocView = (TextView) findViewById(R.id.tvBookReadToc);
		downloadView = (TextView) findViewById(R.id.tvBookReadDownload);
		downloadView.setVisibility(View.GONE);
		tocTitleView = (TextView) findViewById(R.id.tvBookReadTocTitle);
		infoText = (TextView) findViewById(R.id.tvInfo);
		fontSetPanel = (LinearLayout) findViewById(R.id.rlReadAaSet);
		markPanel = (LinearLayout) findViewById(R.id.rlReadMark);
		readWidgetContainer = (FrameLayout) findViewById(R.id.flReadWidget);

		//菜单条
		topMenu = (LinearLayout) findViewById(R.id.llBookReadTop);
		bottomMenu = (LinearLayout) findViewById(R.id.llBookReadBottom);

		//音量开关
		volumeCheck = (CheckBox) findViewById(R.id.cbVolume);
		volumeCheck.setChecked(ReadSettingManager.getInstance().isVolumeFlip());
		volumeCheck.setOnCheckedChangeListener(new CheckChangeListener());
		//自动亮度
		autoBrightnessCheck = (CheckBox) findViewById(R.id.cbAutoBrightness);
		autoBrightnessCheck.setChecked(ReadSettingManager.getInstance().isAutoBrightness());
		autoBrightnessCheck.setOnCheckedChangeListener(new CheckChangeListener());
		//亮度
		lightnessBar = (SeekBar) findViewById(R.id.seekbarLightness);
		//字体
		fontSizeBar = (SeekBar) findViewById(R.id.seekbarFontSize);

		fontSizeBar.setMax(10);
		// Inverse of setFontSize's size = 12 + 1.7 * progress, so the bar shows the stored size as
		// a step from 0 to 10. Example: a size of 12 maps to 0 and 29 maps to 10.
		fontSizeBar.setProgress((int)((BrightnessUtil.pxToFontSize(ReadSettingManager.getInstance().getFontSize()) - 12) / 1.7f));
		fontSizeBar.setOnSeekBarChangeListener(new SeekChangeListener());

		lightnessBar.setMax(100);
		lightnessBar.setOnSeekBarChangeListener(new SeekChangeListener());
		// The bar's range is 0..100, the same scale SeekChangeListener passes to
		// BrightnessUtil.setBrightness.
		lightnessBar.setProgress(BrightnessUtil.getBrightness());

		addMarkView = (TextView) findViewById(R.id.tvAddMark);
		clearMarksView = (TextView) findViewById(R.id.tvClear);

		// The themes list is kept in a field because the grid click treats its last entry as night
		// mode.
		themeAdapter = new ThemeAdapter(this, themes = ThemeManager.getThemes(themeIndex), themeIndex);
		themeGrid.setAdapter(themeAdapter);

		markList = (ListView) findViewById(R.id.lvMark);
        // Menus start hidden so the first center tap shows them.
        hideMenus();
		startReadTimer();
		// The rest reminder is scheduled only when the user turned it on; onResume also schedules
		// it.
		if (SettingsManager.getInstance().getBoolean("isRemindRelax", false)) {
			scheduleRemindRelax();
		}
		int alreadyReadNovel = SettingsManager.getInstance().getInt("alreadyReadNovel", 0);
		alreadyReadNovel++;
		SettingsManager.getInstance().putInt("alreadyReadNovel", alreadyReadNovel);
		chapterAd = new ReadChapAdView(context);

		contentContainer = (FrameLayout) findViewById(R.id.layoutContainer);
		// Passing null still makes the container clickable, so it takes touches that would
		// otherwise go to views beneath it.
		contentContainer.setOnClickListener(null);
		adLayout = (RelativeLayout) findViewById(R.id.layoutreadAd);

		// 夜间模式初始状态设置
		boolean isManualReadMode;
		// Only the toggle's label and icon are set here; the read view's colors come from the same
		// "isNight" flag in initReadWidget.
		if (SettingsManager.getInstance().getBoolean("isNight")) {
			isManualReadMode = true;
		} else {
			isManualReadMode = false;
		}
		modeToggleView.setText(getString(isManualReadMode ? R.string.book_read_mode_day_manual_setting : R.string.book_read_mode_night_manual_setting));
		Drawable drawable = ContextCompat.getDrawable(this, isManualReadMode ? R.drawable.ic_menu_mode_day_manual : R.drawable.ic_menu_mode_night_manual);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		modeToggleView.setCompoundDrawables(null, drawable, null, null);

		payPanel = (LinearLayout) findViewById(R.id.chappaypop);
		// The pay panel stays hidden until checkChapterPayment decides a chapter needs buying.
		payPanel.setVisibility(View.GONE);
	}

	/**
	 * Decides whether the chapter at a 1-based index may be read, and may buy it automatically.
	 * Indexes above the list size are clamped to the last chapter. When "check_info" is empty, no
	 * payment is asked, and a praise dialog may show for priced chapters. Otherwise chapters
	 * priced other than "0" past position 25 need a local order, a server confirmation or a
	 * purchase.
	 */
	public void checkChapterPayment(final int chapterIndex) {
		int chapterPosition = chapterIndex;
		if (chapterPosition > chapters.size()){
			chapterPosition = chapters.size();
		}
		currentChapter = chapters.get(chapterPosition - 1);

		final String isLogin = SettingsManager.getInstance().getString("check_info");
		String appPraise = SettingsManager.getInstance().getString("app_praise");

		// With check_info empty the panel is hidden, and for a priced chapter the praise dialog
		// shows unless "app_praise" is "true".
		if (TextUtils.isEmpty(isLogin)) {
			hidePayPanel();
			if (!"0".equals(currentChapter.saleprice) && !"true".equals(appPraise)) {
				BookUtil.showPraiseDialog(context);
			}

		}else {
			// Example: chapter 26 priced "20" goes through the payment path, while chapter 25 or
			// any chapter priced "0" is hidden and cleared.
			if (!"0".equals(currentChapter.saleprice) && chapterPosition > 25) {

				// The panel's texts and button are bound first, so whichever branch shows it later
				// displays current balances.
				bindPayButtons();
				if (!LoginManager.isLoggedIn()) {
                    showPayPanel();
				} else {
					// A saved OrderModel keyed "userName_chapterId" means the chapter was bought
					// before, so no server request is made.
					Map<String, Object> map = new HashMap<>();
					map.put("orderID", user.userName + "_" + currentChapter.chapterId);
					List<OrderModel> orderModels = DbHelper.query(map, OrderModel.class);
					if (orderModels == null || orderModels.size() <= 0) {
						// The server reply's code decides: "0" saves a local order and hides the
						// panel; "1" tries an automatic purchase; any other code leaves the panel
						// as it is.
						UserApi.checkChapter(
								user.userName,
								currentChapter.chapterId,
								currentChapter.articleid,
								new ResultCallback() {
									public void onResult(Object result) {
										try {
											JSONObject itemPrice = new JSONObject(result.toString());
											String code = itemPrice.getString("code");
											if (code.equals("0")) {
												payPending = false;
												hidePayPanel();
												Map<String, Object> map = new HashMap<String, Object>();

												currentOrder = new OrderModel();
												currentOrder.orderID = user.userName
														+ "_"
														+ currentChapter.chapterId;
												currentOrder.userName = user.userName;
												currentOrder.articleId = novLib.articleId;
												currentOrder.chapterId = currentChapter.chapterId;
												map.put("orderID",
														currentOrder.orderID);
												DbHelper
														.save(currentOrder,
																map);

											} else if (code
													.equals("1")) {
												// Automatic purchase is on unless "isBuyNextChapter"
												// was set false. Tickets are tried before coins, and
												// the panel shows when neither balance covers the
												// price or the setting is off.
												if (SettingsManager.getInstance().getBoolean(
														"isBuyNextChapter", true)) {
													final boolean coinEnabled = (Integer
															.parseInt(user.coins) >= Integer
															.parseInt(currentChapter.saleprice));
													final boolean ticketEnabled = (Integer
															.parseInt(user.tickets) >= Integer
															.parseInt(currentChapter.saleprice));
													if (ticketEnabled) {
														UserApi
																.minusTickets(
																		user.userName,
																		currentChapter.saleprice,
																		currentChapter.chapterId,
																		novLib.articleName
																				+ currentChapter.chapterName,
																		new ResultCallback() {
																			public void onResult(
																					Object result) {

																				try {
																					JSONObject chapterPriceKickback = new JSONObject(
																							result.toString());
																					String code = chapterPriceKickback
																							.getString("code");
																					if (code.equals("0")) {
																						Map<String, Object> map = new HashMap<String, Object>();

																						currentOrder = new OrderModel();
																						currentOrder.orderID = user.userName
																								+ "_"
																								+ currentChapter.chapterId;
																						currentOrder.userName = user.userName;
																						currentOrder.articleId = novLib.articleId;
																						currentOrder.chapterId = currentChapter.chapterId;

																						map.put(
																								"orderID",
																								currentOrder.orderID);
																						DbHelper
																								.save(currentOrder,
																										map);

																						// The balance is lowered locally and saved, so later
																						// checks use it without a refetch. Example: tickets
																						// "50" and price "20" leave "30".
																						user.tickets = ""
																								+ (Integer
																										.parseInt(user.tickets) - Integer
																										.parseInt(currentChapter.saleprice));
                                                                                        LoginManager.saveUser(user);

																						// payPending is cleared before hidePayPanel so
																						// hiding the panel does not leave the reader.
																						payPending = false;
																						hidePayPanel();
																					} else {
																						// A failed purchase shows the panel and sets
																						// payPending, leaving the choice to the user.
																						showPayPanel();
																						ToastUtil.show( "购买失败！");
																					}

																				} catch (JSONException e) {
																					e.printStackTrace();
																					showPayPanel();
																					ToastUtil.show("购买失败！");
																				}
																			}
																		});
													} else if (coinEnabled) {
														UserApi
																.minusCoins(
																		user.userName,
																		currentChapter.saleprice,
																		currentChapter.chapterId,
																		novLib.articleName
																				+ currentChapter.chapterName,
																		new ResultCallback() {
																			public void onResult(
																					Object result) {

																				try {
																					JSONObject chapterpay = new JSONObject(
																							result.toString());
																					String payResult = chapterpay
																							.getString("code");
																					if (payResult
																							.equals("0")) {
																						Map<String, Object> map = new HashMap<String, Object>();

																						currentOrder = new OrderModel();
																						currentOrder.orderID = user.userName
																								+ "_"
																								+ currentChapter.chapterId;
																						currentOrder.userName = user.userName;
																						currentOrder.articleId = novLib.articleId;
																						currentOrder.chapterId = currentChapter.chapterId;

																						map.put(
																								"orderID",
																								currentOrder.orderID);
																						DbHelper
																								.save(currentOrder,
																										map);

																						user.coins = ""
																								+ (Integer
																										.parseInt(user.coins) - Integer
																										.parseInt(currentChapter.saleprice));
                                                                                        LoginManager.saveUser(user);
																						payPending = false;
																						hidePayPanel();
																					} else {
																						showPayPanel();
                                                                                        ToastUtil.show("购买失败！");
																					}
																				} catch (JSONException e) {
																					e
																							.printStackTrace();
																					showPayPanel();
																					ToastUtil.show("购买失败！");

																				}
																			}
																		});
													} else {
														showPayPanel();
													}

												} else {
													showPayPanel();
												}

											}
										} catch (JSONException e) {
											// An unreadable server reply shows the panel instead
											// of letting the chapter through.
											e.printStackTrace();
											showPayPanel();
										}
									}
								});
					} else {
						// A locally saved order or a free chapter clears any pending state and
						// hides the panel.
						payPending = false;
						hidePayPanel();
					}
				}
			} else {
				payPending = false;
				hidePayPanel();
			}

		}
	}

	/**
	 * Fills the pay panel for currentChapter and sets what its button does. When logged in, the
	 * button reads buy if either balance covers the price, otherwise recharge-and-buy. On click it
	 * spends tickets first, then coins, and otherwise opens ActionActivity. When logged out, it
	 * opens LoginActivity and leaves the reader.
	 */
	private void bindPayButtons() {
		final TextView payChap = (TextView) findViewById(R.id.chap_num_tickets);
		final TextView tickets = (TextView) findViewById(R.id.tcikets_quan_num);
		final TextView coins = (TextView) findViewById(R.id.tickets_dian_num);
		final TextView btnPay = (TextView) findViewById(R.id.btn_pay_chap);
		
		payChap.setText("本章节需要" + currentChapter.saleprice + "书券/书点");
		if (LoginManager.isLoggedIn()) {
			tickets.setText("书券余额：" + user.tickets);
			coins.setText("书点余额：" + user.coins);
			// coinEnabled is captured when the panel is bound; the click handler re-reads the
			// ticket balance but uses this captured coin result.
			final boolean coinEnabled = (Integer.parseInt(user.coins) >= Integer
					.parseInt(currentChapter.saleprice));
			final boolean ticketEnabled = (Integer.parseInt(user.tickets) >= Integer
					.parseInt(currentChapter.saleprice));
			if (ticketEnabled || coinEnabled) {
				btnPay.setText("购买");
			} else {
				btnPay.setText("充值并购买");
			}
			btnPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(user.tickets) >= Integer.parseInt(currentChapter.saleprice)) {
						UserApi
								.minusTickets(
										user.userName,
										currentChapter.saleprice,
										currentChapter.chapterId,
										novLib.articleName
												+ currentChapter.chapterName,
										new ResultCallback() {
											public void onResult(Object result) {

												try {
													JSONObject chapterPriceKickback = new JSONObject(
															result.toString());
													String code = chapterPriceKickback
															.getString("code");
													// Code "0" saves the order locally, lowers the
													// balance and clears payPending before hiding;
													// failures here only show a toast and leave the
													// panel up.
													if (code.equals("0")) {
														Map<String, Object> map = new HashMap<String, Object>();

														currentOrder = new OrderModel();
														currentOrder.orderID = user.userName
																+ "_"
																+ currentChapter.chapterId;
														currentOrder.userName = user.userName;
														currentOrder.articleId = novLib.articleId;
														currentOrder.chapterId = currentChapter.chapterId;

														map.put(
																"orderID",
																currentOrder.orderID);
														DbHelper
																.save(currentOrder,
																		map);

														user.tickets = ""
																+ (Integer
																		.parseInt(user.tickets) - Integer
																		.parseInt(currentChapter.saleprice));
                                                        LoginManager.saveUser(user);

														payPending = false;
														hidePayPanel();
													} else {
														ToastUtil.show("购买失败！");
													}

												} catch (JSONException e) {
													e.printStackTrace();
													ToastUtil.show("购买失败！");
												}
											}
										});
					} else if (coinEnabled) {
						UserApi
								.minusCoins(
										user.userName,
										currentChapter.saleprice,
										currentChapter.chapterId,
										novLib.articleName
												+ currentChapter.chapterName,
										new ResultCallback() {
											public void onResult(Object result) {

												try {
													JSONObject chapterpay = new JSONObject(
															result.toString());
													String payResult = chapterpay
															.getString("code");
													if (payResult.equals("0")) {
														Map<String, Object> map = new HashMap<String, Object>();

														currentOrder = new OrderModel();
														currentOrder.orderID = user.userName
																+ "_"
																+ currentChapter.chapterId;
														currentOrder.userName = user.userName;
														currentOrder.articleId = novLib.articleId;
														currentOrder.chapterId = currentChapter.chapterId;

														map.put(
																"orderID",
																currentOrder.orderID);
														DbHelper
																.save(currentOrder,
																		map);

														user.coins = ""
																+ (Integer
																		.parseInt(user.coins) - Integer
																		.parseInt(currentChapter.saleprice));
                                                        LoginManager.saveUser(user);
														payPending = false;
														hidePayPanel();
													} else {
														ToastUtil.show( "购买失败！");
													}
												} catch (JSONException e) {
													e.printStackTrace();
													ToastUtil.show("购买失败！");

												}
											}
										});
					} else {// 充值(即支付页)
						Intent intent = new Intent(context, ActionActivity.class);
						startActivity(intent);
					}
				}
			});
		} else {
			tickets.setText("你还没有登录或注册,不能继续阅读");
			coins.setText("");
			btnPay.setText("登录/注册");
			btnPay.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					// Leaving the reader after starting login means the chapter is checked again
					// when the book is reopened.
					onBackPressed();
				}
			});
		}
	}

	/**
	 * Setting payPending makes the next hidePayPanel leave the reader unless a caller clears it
	 * first.
	 */
	private void showPayPanel() {
		payPending = true;
		payPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the panel and, while payPending is still true, backs out of the reader.
	 */
	private void hidePayPanel() {
		payPanel.setVisibility(View.GONE);
		if (payPending) {
			onBackPressed();
		}
	}

	/**
	 * Looks the book up by id and copies the first result's isvip flag; an empty result leaves
	 * isVip unchanged.
	 */
	private void loadVipStatus() {
		ApiClient.loadNovels("search", 1, 5, "", articleId,
				new ModelListCallback() {
					@Override
					public void onModelListLoaded(List<? extends BaseOrmModel> ms) {
						if (ms.size() > 0) {
							List<NovelModel> as = new ArrayList<NovelModel>();
							as.addAll((Collection<? extends NovelModel>) ms);
							isVip = as.get(0).isvip;
						}
					}
				});
	}

	/**
	 * Reads the book and starting chapter from the Intent, builds the read view, then gets the
	 * catalogue from the cache or the server, which leads to the first chapter being shown. It
	 * also records a hit for the book and starts the banner ad.
	 */
	@Override
    protected void initData() {
		user = LoginManager.getUser();

		themeIndex = ReadSettingManager.getInstance().getTheme();
		ThemeManager.applyTheme(themeIndex, this.readWidgetContainer);
		chapterId = getIntent().getStringExtra("ChapterId");
		readModel = (BaseOrmModel)getIntent().getSerializableExtra("baseorm_model");
		// A NovelModel's fields are copied into novLib, so the rest of the class reads the book's
		// name and shelf data from novLib in both cases.
		if (readModel instanceof NovLibModel) {
			novLib = (NovLibModel) readModel;
			articleId = novLib.articleId;

			if(TextUtils.isEmpty(novLib.isvip)) {
				loadVipStatus();
			}else {
				isVip = novLib.isvip;
			}
		}else{
			articleId = ((NovelModel) readModel).articleid;
			novLib.articleId = articleId;
			novLib.cover = ((NovelModel) readModel).cover;
			novLib.articleName = ((NovelModel) readModel).articlename;
			// The word count is stored as text in field1.
			novLib.field1 = (((NovelModel) readModel).wordCount) + "";
			novLib.field2 = ((NovelModel) readModel).field2;
			novLib.field3 = ((NovelModel) readModel).field3;
			novLib.field4 = ((NovelModel) readModel).field4;
			novLib.field5 = ((NovelModel) readModel).field5;
			isVip = ((NovelModel) readModel).isvip;
		}
		tocTitleView.setText(novLib.articleName);
		// The read view must exist before the battery level and startFromChapter are set on it.
		initReadWidget();
		int currentBattery = 0;
		BatteryManager mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
		// The capacity property exists from API 21; on older devices the read view gets 0.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			currentBattery = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		}
		readView.setBattery(currentBattery);


		// A chapter id from the Intent makes showChapter open that chapter instead of the last
		// read position.
		if (!TextUtils.isEmpty(chapterId)){
			readView.startFromChapter = true;
		}

		// The progress is closed by showChapter once a chapter is shown.
		showProgress(  "正在加载章节，请稍等...");
		List<ChapterModel> catalogChaps = ReadCache.getInstance().getChapters(articleId);
		// Cache path: finds the current chapter's order and name, and assumes more chapters may
		// exist because the cached list may be shorter than the book; setChapters then shows the
		// chapter.
		if (catalogChaps != null && catalogChaps.size() > 0) {
			for (int i = 0; i < catalogChaps.size(); i++) {
				ChapterModel model = catalogChaps.get(i);
				if (i == 0 && TextUtils.isEmpty(chapterId)) {
					chapterId = model.chapterId;
				}
				if (chapterId.equals(model.chapterId)) {
                    chapterOrder = model.chapterorder;
					chapterName = model.chapterName;
				}
			}
			hasMoreChapters = true;
			if (catalogChaps.get(catalogChaps.size() - 1).chapterorder > maxChapterOrder) {
				maxChapterOrder = catalogChaps.get(catalogChaps.size() - 1).chapterorder;
			}
			setChapters(catalogChaps);
		} else {
			loadChapters(true);
		}
		UserApi.recordHit(articleId);

		// The banner listener sizes the read area. A video watched within the last 5 minutes
		// (300000 ms) under "video_Data" hides the banner and gives the reader full height; a
		// shown banner takes 60 dp. Example: a video 2 minutes ago gives 120000 ms, under the
		// limit, so the banner stays hidden.
		AdManager.getInstance().showBanner(adLayout, new AdManager.RewardVideoListener() {
			@Override
			public void onRewardResult(String type, String info, int value) {
				String time = SettingsManager.getInstance().getString("video_Data");
				if (!TextUtils.isEmpty(time)) {
					long timeStamp = Long.parseLong(time);
					if (System.currentTimeMillis() - timeStamp < 300000 && System.currentTimeMillis() - timeStamp > 0) {
						adLayout.setVisibility(View.GONE);
						if (readView != null) {
							readView.setReadHeight(BrightnessUtil.getScreenHeight());
						}
						return;
					}
				}


				if ("onADShow".equals(info)) {
					adLayout.setVisibility(View.VISIBLE);
					if (readView == null) {
						return;
					}
					readView.setReadHeight(BrightnessUtil.getScreenHeight() - DisplayUtil.dpToPx(60f));

				} else if ("onAdDismissed".equals(info)) {
					adLayout.setVisibility(View.GONE);
					if (readView == null) {
						return;
					}
					readView.setReadHeight(BrightnessUtil.getScreenHeight());
				}
			}
		});
    }

    /**
     * Wires the menu controls; the settings and bookmark buttons act only while the bottom menu is
     * visible.
     */
    @Override
    protected void initListener() {
		//返回按钮，退出
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitReader();
			}
		});
		//信息按钮
		infoText.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// For shelf books the info page opens with request code 1001, and onActivityResult
				// finishes the reader when it returns RESULT_OK; for other models the reader just
				// closes.
				if (readModel instanceof NovLibModel){
					ApiClient.loadNovels("search", 1, 5, "" , articleId,
							new ModelListCallback() {
								@Override
								public void onModelListLoaded(List<? extends BaseOrmModel> ms) {
									if (ms.size()>0) {
										List<NovelModel> as = new ArrayList<NovelModel>();
										as.addAll((Collection<? extends NovelModel>) ms);

										Intent intent = new Intent(context,NovelInfoActivity.class);
										intent.putExtra("article", as.get(0));
										intent.putExtra("type", "SHELF");
										startActivityForResult(intent, 1001);
									}
								}
							});
				}else{
					ReadActivity.this.finish();
				}
    		}
		});

		//设置按钮
        findViewById(R.id.tvBookReadSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(isVisible(bottomMenu)){
					// 请求设置权限
					requestWriteSettings();
					if (canWriteSettings()) {
						setLightnessEnabled(1);
					} else {
						setLightnessEnabled(0);
					}
					// Font and bookmark panels share space, so opening one hides the other.
					if(isVisible(fontSetPanel)) {
						hideViews(fontSetPanel);
					}else {
						showViews(fontSetPanel);
						hideViews(markPanel);
					}
            	}
            }
        });

        findViewById(R.id.tvBookMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(isVisible(bottomMenu)){
            		if(isVisible(markPanel)){
            			hideViews(markPanel);
            		}else{
            			hideViews(fontSetPanel);
						refreshBookmarks();
						showViews(markPanel);
            		}
            	}
            }
        });

		//目录按钮
        tocView.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view)
            {
				// The popup is built on first use and then reused.
				if (chapterPopup == null) {
					initChapterList();
				}
				chapterPopup.show();
				// Selection keeps the current chapter in view: orders under 10 scroll to the top,
				// orders in the last 10 scroll to the end, and others select order - 6. Example:
				// order 50 of 200 selects row 44.
				if (chapterOrder < 10) {
					chapterPopup.setSelection(0);
				} else if(chapterOrder > chapters.size()-10) {
					chapterPopup.setSelection(chapters.size()-1);
				}else {
					chapterPopup.setSelection(chapterOrder - 6);
				}
				chapterPopup.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
					{
						lastVisibleIndex = firstVisibleItem + visibleItemCount;
						totalItems = totalItemCount;
					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						// Reaching the end of the list while idle loads the next page without
						// reopening the current chapter.
						if (lastVisibleIndex == totalItems
								&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						{
							if (hasMoreChapters) {
								loadChapters(false);
							}
						}
					}
				});
            }
        });
    	
        brightnessMinusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	// Lowers brightness in steps of 2 while manual brightness is on, and only above 5.
            	// Example: 6 becomes 4, while 5 stays.
            	int lightness = ReadSettingManager.getInstance().getBrightness();
            	if(lightness > 5 && !ReadSettingManager.getInstance().isAutoBrightness()) {
            		lightnessBar.setProgress(lightness - 2);
        			BrightnessUtil.setBrightness(lightness - 2, ReadActivity.this);
	            }
            }
        });
        
        brightnessPlusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	int lightness = ReadSettingManager.getInstance().getBrightness();
            	// Raises brightness by 2 while manual brightness is on.
            	if(!ReadSettingManager.getInstance().isAutoBrightness()) {
            		lightnessBar.setProgress(lightness + 2);
        			BrightnessUtil.setBrightness(lightness + 2 , ReadActivity.this);
	            }
            }
        });
        
        fontMinusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// setFontSize ignores steps outside 0..10, so the buttons stop at either end.
				setFontSize(fontSizeBar.getProgress() - 1);
            }
        });
        fontPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				setFontSize(fontSizeBar.getProgress() + 1);
            }
        });
        
		modeToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	hideViews(fontSetPanel,markPanel);
				// Flips the stored night flag; -1 keeps the current day theme for when night mode
				// is turned off.
				boolean isNight = !SettingsManager.getInstance().getBoolean("isNight", false);
				applyTheme(isNight, -1);
            }
        });

		//缓存按钮
		downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
            }
        });
		//皮肤选择
		themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int themeSize = themes.size();
				boolean isNight = false;
				// The last grid entry is night mode; every other position is a day theme at that
				// index.
				if (position < themeSize - 1) {
					isNight = false;
				} else {
					isNight = true;
				}
				applyTheme(isNight, position);
			}
		});
		//清空书签
		clearMarksView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ConfirmDialog confirmDialog = new ConfirmDialog();
				Bundle args = new Bundle();
            	args.putString("info", "您确定要删除全部书签吗？");
            	confirmDialog.setArguments(args);
				confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener(){

					@Override
					public void onConfirm() {
						// The bookmarks are cleared only after the user confirms, then the list is
						// rebuilt from the cache.
						ReadCache.getInstance().clearBookMarks(articleId);
			        	refreshBookmarks();
					}
					@Override
					public void onCancel() {
					}
				});
				confirmDialog.show(getFragmentManager(), "ConfirmDialog");
			}
		});
		//添加新书签
		addMarkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getReadPos gives chapter, start and end offsets; the title is filled only when
				// the chapter number is within 1..size.
				int[] pos = readView.getReadPos();

				BookMark bookMark = new BookMark();
				bookMark.chapter = pos[0];
				bookMark.startPos = pos[1];
				bookMark.endPos = pos[2];
				if (bookMark.chapter >= 1 && bookMark.chapter <= chapters.size()) {
					bookMark.title = chapters.get(bookMark.chapter - 1).chapterName;
				}
	        	bookMark.desc = readView.getHeadLine();

	        	// addBookMark returns false for a bookmark that already exists, which gives the
	        	// "already exists" toast instead of a duplicate.
	        	if(ReadCache.getInstance().addBookMark(articleId, bookMark)) {
					ToastUtil.show("添加书签成功");
					refreshBookmarks();
	        	}else {
					ToastUtil.show("书签已存在");
	        	}
			}
		});	
    }

	/**
	 * Reloads the bookmark list with the newest first by reversing the cached order. The adapter
	 * and its listeners are created once. A long press removes the mark at the displayed position,
	 * reverses back to stored order and saves. Example: stored [A,B,C] shows [C,B,A];
	 * long-pressing row 0 removes C and saves [A,B].
	 */
	private void refreshBookmarks(){
		if (markAdapter == null)
		{
			markAdapter = new BookMarkAdapter(this, new ArrayList<>());
			markList.setAdapter(markAdapter);
			markList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BookMark bookMark = markAdapter.getBookMark(position);
					if (bookMark != null) {
						readView.setPosition(new int[]{bookMark.chapter, bookMark.startPos, bookMark.endPos});
						hideMenus();
					} else {
						ToastUtil.show("书签无效");
					}
				}
			});
			markList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					bookMarks.remove(position);
					Collections.reverse(bookMarks);
					ReadCache.getInstance().saveBookMarks(articleId, bookMarks);
					refreshBookmarks();
					return true;
				}
			});
		}
		markAdapter.clearItems();
		this.bookMarks = ReadCache.getInstance().getBookMarks(articleId);
		if (bookMarks != null && bookMarks.size() > 0)
		{
			Collections.reverse(bookMarks);
			markAdapter.addItems(bookMarks);
		}
	}
	
	/**
	 * DbHelper query and save both use this map, keyed by the book id under "articleid".
	 */
	private Map<String, Object> buildQueryMap() {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("articleid", articleId);
		return queryMap;
	}

	/**
	 * Leaves the reader. If the book is on the shelf, its last chapter, position and time are
	 * saved, and a server lookup later saves the latest update chapter as well. Otherwise a dialog
	 * asks whether to add the book: yes saves it and reports the first shelf add once, no clears
	 * the cached book. The timer cleanup at the end runs at once, before any dialog choice.
	 */
	private void exitReader() {
    	final Map<String, Object> queryMap = buildQueryMap();
    	List<NovLibModel> novLibModels = DbHelper.query(queryMap, NovLibModel.class);
		if (novLibModels != null && novLibModels.size() > 0) {
			novLib = novLibModels.get(0);

			if (!TextUtils.isEmpty(chapterId)) {
				int[] chapterPosition = ReadCache.getInstance().getReadPos(articleId);
				novLib.lastReadChapterId = chapterId;
				novLib.lastReadChapter = chapterName;
				// bookMarks holds the chapter number from the saved read position.
				novLib.bookMarks = chapterPosition[0];
				novLib.lastTime = System.currentTimeMillis();

				ApiClient.loadNovels("search", 1, 2, "", articleId, new ModelListCallback() {
					@Override
					public void onModelListLoaded(List<? extends BaseOrmModel> ms) {
						if (ms != null && ms.size() > 0) {
							NovelModel model = (NovelModel) ms.get(0);
							novLib.lastupadtechap = model.lastupdateChapter;
							DbHelper.save(novLib, queryMap);
						}
					}
				});
				// "last_request_time2" is reset to 0 whenever the shelf record is saved here, both
				// for shelf books and for newly added ones.
				SettingsManager.getInstance().putLong("last_request_time2", 0L);
				DbHelper.save(novLib, queryMap);
			}

			finish();
			overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle("添书");
			builder.setMessage("是否将本书加入书架");
			builder.setPositiveButton("加入书架",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							int[] chapterPosition = ReadCache.getInstance().getReadPos(articleId);
							novLib.lastTime = System.currentTimeMillis();
							novLib.articleId = articleId;
							novLib.bookMarks = chapterPosition[0];
							novLib.lastReadChapter = chapterName;
							novLib.lastReadChapterId = chapterId;
							// The first-shelf report is sent while logged in and "first_add_lib"
							// is empty; a "success!" reply sets it so the report is not sent
							// again.
							if (LoginManager.isLoggedIn()&&TextUtils.isEmpty(SettingsManager.getInstance().getString("first_add_lib"))) {
								UserApi.reportFirstBookshelf(LoginManager.getUser().userName, new ResultCallback() {
									@Override
									public void onResult(Object result) {
										if(result.toString().equals("success!")) {
											SettingsManager.getInstance().putString("first_add_lib", "0");
										}
									}
								});
							}
							SettingsManager.getInstance().putLong("last_request_time2", 0L);
							DbHelper.save(novLib, queryMap);
							ApiClient.addSubNum(LoginManager.getUser().userId, articleId);

							finish();

							overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
						}
					});
			builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ReadCache.getInstance().clearBook(articleId);

					finish();

					overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
				}
			});
			// The dialog cannot be cancelled, so the user must pick add or decline before the
			// reader closes.
			builder.setCancelable(false);
			builder.create().show();
		}
		if (remindTimer != null) {
			remindTimer.cancel();
			if (remindDialog != null) {
				remindDialog.dismiss();
				remindDialog = null;
			}
			remindTimer = null;
		}
		if (readTimer != null) {
			// Elapsed time is added to readDuration and saved before the timer is dropped; nulling
			// it stops finish and onDestroy from adding the same time again.
			readDuration = System.currentTimeMillis() - readStartTime + readDuration;
			SettingsManager.getInstance().putLong("norm_read", readDuration);
			readTimer.cancel();
			readTimer = null;
		}
    }
	
	private void showBottomMenu(){
		showViews(topMenu, bottomMenu);
		menuShown = true;
	}
	
	/**
	 * Hides both menus and both settings panels together, so no panel stays open without its menu.
	 */
	private void hideMenus(){
		hideViews(bottomMenu, topMenu, fontSetPanel, markPanel);
		menuShown = false;
	}
	
	/**
	 * Builds the chapter popup over the shared chapters list. Its height is the screen height
	 * minus the bottom edge of the top menu, so it fills the space below that menu. A row click
	 * sets chapterOrder to position + 1 and clears loadingChapter so showChapter is not blocked.
	 * It then fetches that chapter.
	 */
	private void initChapterList(){
		chapterAdapter = new ChapterListAdapter(this, this.chapters, this.articleId, this.chapterOrder, this.isVip);
		chapterPopup = new ListPopupWindow(this);
		chapterPopup.setAdapter(chapterAdapter);
		chapterPopup.setWidth(ListPopupWindow.MATCH_PARENT);
		chapterPopup.setHeight(ListPopupWindow.MATCH_PARENT);
		chapterPopup.setAnchorView(this.topMenu);
		// 顶部离布局高度
		Rect rect = new Rect();
		this.topMenu.getGlobalVisibleRect(rect);
		// getGlobalVisibleRect gives screen coordinates, so rect.bottom is the distance from the
		// top of the screen to the menu's lower edge.
		int topMenuHeight = rect.bottom;
		chapterPopup.setHeight(this.topMenu.getResources().getDisplayMetrics().heightPixels - topMenuHeight);
		chapterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				chapterPopup.dismiss();
				ReadActivity.this.chapterOrder = position + 1;
				ReadActivity.this.chapterAdapter.setCurrentChapter(chapterOrder);
				loadingChapter = false;
				fetchChapter(chapterOrder, chapters.get(chapterOrder - 1).chapterId);
				chapterAdapter.notifyDataSetChanged();
				LogUtil.logEvent("点击目录item");
				hideMenus();
			}
		});
		chapterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	/**
	 * Handles the volume-flip and auto-brightness check boxes, told apart by view id.
	 */
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The stored volume-flip flag decides whether onKeyDown and onKeyUp turn pages with
			// the volume keys.
			if(buttonView.getId()==volumeCheck.getId()){
				ReadSettingManager.getInstance().setVolumeFlip(isChecked);
			}else if(buttonView.getId()==autoBrightnessCheck.getId()){
				// Checking the box turns auto brightness on through enableAutoBrightness and
				// disables the bar. Unchecking turns it off and saves the current system
				// brightness.
				if(isChecked){//自动
					enableAutoBrightness();
				}else{
					disableAutoBrightness();
					BrightnessUtil.saveBrightness(BrightnessUtil.getSystemBrightness(), RhythmApp.instance);
				}
			}
		}
	}
	
	/**
	 * Applies the font and brightness bars. Only changes made by the user take effect, so calls to
	 * setProgress in code, such as from setFontSize or disableAutoBrightness, do not feed back
	 * into a setting.
	 */
	private class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if(seekBar.getId() == fontSizeBar.getId()){
				if(fromUser) {
					setFontSize(progress);
				}
			}else if(seekBar.getId() == lightnessBar.getId()){
				if(fromUser && !ReadSettingManager.getInstance().isAutoBrightness()){
					// Manual brightness is applied to the window and also stored, so the
					// brightness buttons start from the new value.
					BrightnessUtil.setBrightness(progress, ReadActivity.this);
					ReadSettingManager.getInstance().setBrightness(progress);
				}
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
		
	}
	/**
	 * Applies a font step from 0 to 10 and ignores steps outside it. The size is 12 + 1.7 * step,
	 * converted with fontSizeToPx. Example: step 5 gives 20.5.
	 */
	private void setFontSize(int fontSize) {
		if(fontSize >= 0 && fontSize <= 10) {
		  	fontSizeBar.setProgress(fontSize);
		  	float size = 12+(1.7f)*fontSize;
		  	readView.setFontSize(BrightnessUtil.fontSizeToPx( size));
	  	}
	}
    /**
     * 1 makes the brightness bar, buttons and auto check box respond; any other value makes them
     * unclickable. In both cases the bar is reset to 50.
     */
    private void setLightnessEnabled(int enabled) {
        if (enabled == 1) {
            lightnessBar.setClickable(true);
            lightnessBar.setEnabled(true);
        } else {
            lightnessBar.setClickable(false);
        }
        lightnessBar.setSelected(enabled == 1);
        lightnessBar.setFocusable(enabled == 1);
        
        lightnessBar.setProgress(50);
        
        brightnessPlusIcon.setClickable(enabled==1);
        brightnessMinusIcon.setClickable(enabled==1);
        autoBrightnessCheck.setClickable(enabled==1);
    }
    /**
     * Counts reading time toward a daily 30-minute reward for logged-in users. The stored duration
     * carries over when the stored date is today and resets otherwise. Below 30 minutes a task
     * runs after 1 minute and then every minute. Once the total passes 30 minutes it claims
     * tickets, and on "success!" it saves the time and stops the timer. Example: 25 minutes
     * stored, the claim comes about 6 minutes in.
     */
    private void startReadTimer() {
		if(LoginManager.isLoggedIn()) {
			firstReadDate = SettingsManager.getInstance().getString("norm_first_read", "0");

			if (!firstReadDate.equals("0") && TimeFormatter.diffDays(firstReadDate, 0) == 0) {
				readDuration = SettingsManager.getInstance().getLong("norm_read", 0L);
			} else {
				firstReadDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
				SettingsManager.getInstance().putString("norm_first_read", firstReadDate);
				readDuration = 0L;
				SettingsManager.getInstance().putLong("norm_read", readDuration);
			}

			if (readDuration < 30 * 60 * 1000) {
				readStartTime = System.currentTimeMillis();
				// An existing timer is reused, so a second call adds another task to it and
				// restarts readStartTime.
				if (readTimer == null) {
					readTimer = new Timer();
				}
				readTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if ((System.currentTimeMillis() - readStartTime + readDuration) > 30 * 60 * 1000) {
							UserApi.claimReadingTickets(user.userName, new ResultCallback() {
								@Override
								public void onResult(Object result) {
									if (result.toString().equals("success!")) {
										readDuration = System.currentTimeMillis() - readStartTime + readDuration;
										SettingsManager.getInstance().putLong("norm_read", readDuration);
										if (readTimer != null) {
											readTimer.cancel();
											readTimer = null;
										}
									}
								}
							});

						}

					}

				}, 1 * 60 * 1000, 60 * 1000);
			}
		}

    }

    /**
     * Builds the read view for the stored flip style, 0, 1 or 2, with 2 as the default. It gets
     * the shared chapters list and a ReadViewCallback. removeAllViews leaves the read view as the
     * container's first child; showNativeAd and onPageChanged treat any child at index 1 as an
     * overlay. The guide view is added until it is tapped, which stores "FIRST_READ".
     */
    private void initReadWidget(){
		int flipStyle = SettingsManager.getInstance().getInt("flipStyle", 2);

		switch (flipStyle) {
			case 0:
				readView = new OverlappedWidget(this, articleId, novLib.articleName, chapters, new ReadViewCallback());
				break;
			case 1:
				readView = new PageWidget(this, articleId, novLib.articleName, chapters, new ReadViewCallback());
				break;
			case 2:
				readView = new NoAimWidget(this, articleId, novLib.articleName, chapters, new ReadViewCallback());
				break;
		}

		boolean isNight = SettingsManager.getInstance().getBoolean("isNight", false);
		readView.setTextColor(ContextCompat.getColor(this, isNight ? R.color.chapter_content_night : R.color.chapter_content_day), ContextCompat.getColor(this, isNight ? R.color.chapter_title_night : R.color.chapter_title_day));
		readWidgetContainer.removeAllViews();
		readWidgetContainer.addView(readView);

		// 新手引导
		final View guideView = LayoutInflater.from(context).inflate(R.layout.view_novel_guide, null);
		String isComplete = SettingsManager.getInstance().getString("FIRST_READ");
		if (TextUtils.isEmpty(isComplete)) {
			readWidgetContainer.addView(guideView);
			guideView.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					SettingsManager.getInstance().putString("FIRST_READ", "1");
					hideViews(guideView);
				}
			});
		}

	}
    /**
     * Receives the read view's events: center taps toggle the menus, and chapter and page changes
     * drive prefetching, paging, payment checks and ads.
     */
    private class ReadViewCallback implements ReadViewListener{

		@Override
		public void onCenterTap() {
			if(menuShown){
				hideMenus();
			}else{
				showBottomMenu();
			}
		}

		/**
		 * Opens the next chapter at once if its text is cached; otherwise it shows loading and
		 * opens it after 2000 ms, counting on the prefetch in onChapterChanged to have stored it
		 * by then.
		 */
		@Override
		public void onChapterRequested(final int chapter) {
			// 下一章已缓存则直接打开，否则显示加载后延时打开
			if (BookUtil.getChapterContent(articleId, chapter + 1) != null) {
				readView.openChapter(chapter + 1, themeIndex);
			} else {
                showLoading();
				RhythmApp.postToMainDelayed(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						readView.openChapter(chapter + 1, themeIndex);
					}
				}, 2000);

			}
		}

		@Override
		public void onChapterChanged(final int chapterIndex) {
			LogUtil.log("onChapterChanged:" + chapterIndex);
			// Fetch the current chapter, one back and three ahead, within 1..size. Example: at
			// chapter 10, chapters 9 to 13 are fetched if not cached.
			for (int i = chapterIndex - 1; i <= chapterIndex + 3; i++) {
				if (i <= chapters.size() && i > 0) {
					if (BookUtil.getChapterContent(articleId, i) == null) {
						fetchChapter(i, chapters.get(i - 1).chapterId);
					}
				}
			}

			// Example: with maxChapterOrder 100, reaching chapter 95 requests the next page, if
			// one may exist.
			if (chapterIndex >= maxChapterOrder - 5) {
				if (hasMoreChapters) {
					loadChapters(true);
				}
			}

			// Ads run only when "ad_channel" is set and the user is not VIP. A native ad is
			// preloaded, and the banner comes back unless a video was watched in the last 5
			// minutes.
			if (!TextUtils.isEmpty(SettingsManager.getInstance().getString("ad_channel")) && !"1".equals(user.isVip)) {
				AdManager.getInstance().preloadNativeAd(ReadActivity.this, "YOUR_AD_SLOT_ID", new AdManager.NativeAdLoadListener() {
					@Override
					public void onNativeAdsLoaded(List<NativeAdItem> ads) {
						showNativeAd(ads.get(0));
					}
				});
				String time = SettingsManager.getInstance().getString("video_Data");
				if (!TextUtils.isEmpty(time)) {
					long timeStamp = Long.parseLong(time);
					if (System.currentTimeMillis() - timeStamp < 300000 && System.currentTimeMillis() - timeStamp > 0) {
						return;
					}
				}
				// The banner is reloaded only if it was hidden, and the read height shrinks by 60
				// dp to make room for it.
				if (adLayout.getVisibility() == View.GONE) {
					adLayout.setVisibility(View.VISIBLE);
					if (readView != null) {
						readView.setReadHeight(BrightnessUtil.getScreenHeight() - DisplayUtil.dpToPx(60f));
					}
					AdManager.getInstance().reloadBanner();
				}
			}

		}

		/**
		 * Called on each page turn. It records the read, runs payment checks, places or removes
		 * the native ad and updates the current chapter fields. When "PAGE_ACTION" is "-1" the
		 * reported chapter is checked at once. While payment is pending the reader is sent on: to
		 * the next chapter, or kept on the last one with a toast. Page 1 of a chapter always
		 * triggers a payment check.
		 */
		@Override
		public void onPageChanged(int chapter, int page) {
			recordReadRecord(chapter, page);
			pageFlag = page;
			int nextPage = page;
			String action = SettingsManager.getInstance().getString("PAGE_ACTION");
			if ("-1".equals(action)) {
				checkChapterPayment(chapter);
				nextPage = payPending ? 1 : nextPage;
			}

			if (payPending) {
				// Clearing the guard lets the showChapter call just below open a chapter while one
				// is already showing.
				loadingChapter = false;
				if (chapter >= chapters.size()) {
					ToastUtil.showLong("已经是最后一章了！");
					nextPage = 1;
				} else {
					if (!"-1".equals(action)) {
						chapter = chapter + 1;
					}
				}
				showChapter(chapter);
			}
			// 翻到章节首页时检查购买状态
			if (nextPage == 1){
				checkChapterPayment(chapter);
			}

			final String channel = SettingsManager.getInstance().getString("ad_channel");
			String time = SettingsManager.getInstance().getString("video_Data");
			boolean isPlayAd = false;      //广告播放周期
			if (!TextUtils.isEmpty(time)) {
				long timeStamp = Long.parseLong(time);
				if (System.currentTimeMillis() - timeStamp < 300000 && System.currentTimeMillis() - timeStamp > 0) {
					isPlayAd = true;
				}
			}

			String coinPrice = chapters.get(chapter-1).saleprice;
			// The native ad loads on page 3 of free chapters when a channel is set, the user is
			// not VIP and no video was watched in the last 5 minutes; otherwise any overlay at
			// index 1 is removed.
			if (!TextUtils.isEmpty(channel) && !"1".equals(LoginManager.getUser().isVip) && pageFlag == 3 && !isPlayAd && "0".equals(coinPrice)) {
				AdManager.getInstance().loadNativeAd(1);
			} else {
				if (readWidgetContainer.getChildCount() > 1) {
					readWidgetContainer.removeViewAt(1);
				}
			}
			// The current chapter fields follow the page, so exitReader saves the chapter actually
			// reached; maxChapterOrder is re-read from the last loaded entry.
			chapterOrder=chapter;
			chapterName = chapters.get(chapterOrder - 1).chapterName;
			chapterId = chapters.get(chapterOrder - 1).chapterId;
			maxChapterOrder = chapters.get(chapters.size() - 1).chapterorder;
			LogUtil.log("onPageChanged:" + chapter + "-" + nextPage);
		}

		@Override
		public void onMenuHide() {
			hideMenus();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	        // The menu key is consumed so it does nothing in the reader.
	        case KeyEvent.KEYCODE_MENU:
	            return true;
	        case KeyEvent.KEYCODE_BACK:
				// Back closes the chapter popup first, then any open menu or panel, and only then
				// exits; after exitReader the event still reaches super.onKeyDown.
				if(chapterPopup != null && chapterPopup.isShowing()) {
                    chapterPopup.dismiss();
		            return true;
				}else if(isVisible(topMenu) || isVisible(bottomMenu) || isVisible(fontSetPanel) || isVisible(markPanel)) {
	            	hideViews(topMenu,bottomMenu,fontSetPanel, markPanel);
	                return true;
				} else {
					exitReader();
				}
				break;
		        case KeyEvent.KEYCODE_VOLUME_UP: {
		        	// Volume key presses are consumed while volume flip is on, so the system
		        	// volume does not change; the page turn happens on key up.
		        	if(ReadSettingManager.getInstance().isVolumeFlip()) {
		        		return true;
		        	}
		        	break;
		        }
		        case KeyEvent.KEYCODE_VOLUME_DOWN: {
		        	if(ReadSettingManager.getInstance().isVolumeFlip()) {
		        		return true;
		        	}
		        	break;
		        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode){
	        case KeyEvent.KEYCODE_VOLUME_DOWN: {
	            if (ReadSettingManager.getInstance().isVolumeFlip()) {
            		// Volume down turns forward and volume up turns back.
            		readView.nextPage();
	                return true;
                }
	            break;
	        }
	        case KeyEvent.KEYCODE_VOLUME_UP: {
	        	if (ReadSettingManager.getInstance().isVolumeFlip()) {
            		readView.prevPage();
	                return true;
                }
	            break;
	        }
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Stops both timers and saves reading time on every way of closing, not only exitReader; a
	 * timer already nulled by an earlier path is skipped.
	 */
	@Override
	public void finish() {
		super.finish();
		if (remindTimer != null) {
			remindTimer.cancel();
			if (remindDialog != null) {
				remindDialog.dismiss();
				remindDialog = null;
			}
			remindTimer = null;
		}
		if (readTimer != null) {
			readDuration = System.currentTimeMillis() - readStartTime + readDuration;
			SettingsManager.getInstance().putLong("norm_read", readDuration);
			readTimer.cancel();
			readTimer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request 1001 is the info page; RESULT_OK from it closes the reader as well.
			case 1001:
				if(resultCode == RESULT_OK){
					finish();
				}
				break;
			// Results for request codes 10103 and 10104 are passed to TencentHelper.handleResult.
			case 10103:
			case 10104:
				TencentHelper.handleResult(data);
				break;
		}
		// Any OK result reloads the user, so balances and login state from login or recharge
		// screens are seen by the next payment check.
		if(resultCode==RESULT_OK){
			user = LoginManager.getUser();
		}
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (remindTimer != null) {
			remindTimer.cancel();
			if (remindDialog != null) {
				remindDialog.dismiss();
				remindDialog = null;
			}
			remindTimer = null;
		}
    	if (readTimer != null) {
    		readDuration = System.currentTimeMillis() - readStartTime + readDuration;
			SettingsManager.getInstance().putLong("norm_read", readDuration);
			readTimer.cancel();
			readTimer = null;
		}
    	
    	// 清除视频广告时间记录
    	SettingsManager.getInstance().putString("video_Data", "");
    }
	
	/**
	 * Stops both timers while the screen is not in front, so time away is not counted, and saves
	 * the reading time so far; it also pauses the analytics session.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (remindTimer != null) {
			remindTimer.cancel();
			if (remindDialog != null) {
				remindDialog.dismiss();
				remindDialog = null;
			}
			remindTimer = null;
		}
		if (readTimer != null) {
			readDuration = System.currentTimeMillis() - readStartTime + readDuration;
			SettingsManager.getInstance().putLong("norm_read", readDuration);
			readTimer.cancel();
			readTimer = null;
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * Restarts the reading timer and resumes the analytics session. The rest reminder is
	 * rescheduled after 200 ms, and only if the activity is not finishing by then.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
        startReadTimer();
		if (resumeLoad) {
			checkChapterPayment(chapterOrder);
			resumeLoad = false;
		}
		if (SettingsManager.getInstance().getBoolean("isRemindRelax", false)) {
			RhythmApp.postToMainDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						scheduleRemindRelax();
					}
				}
			}, 200);
		}
	}

	/**
	 * Replaces any previous reminder timer. The first check comes after 20 minutes, then once a
	 * minute. A check shows the rest dialog when more than 20 minutes have passed since the time
	 * stored under "dialog_notice" and no dialog is currently up.
	 */
	private void scheduleRemindRelax() {
		if (remindTimer != null) {
			remindTimer.cancel();
		}
		remindTimer = new Timer();
		remindTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				long lastDialogTime = SettingsManager.getInstance().getLong("dialog_notice", 0L);
				if (System.currentTimeMillis() - lastDialogTime > 60 * 20 * 1000 && context != null&& !isFinishing()&&remindState!=1) {
					remindDialog =	new RemindRelaxDialog();
					remindDialog.show(getSupportFragmentManager(), RemindRelaxDialog.TAG);
					remindDialog.setDismissListener(new RemindRelaxDialog.RemindDismissListener() {
						@Override
						public void onDismissed() {
							remindState= -1;
						}
					});
					// Marking the dialog as showing stops the next minute's check from stacking
					// another one; its dismiss listener sets the state to -1.
					remindState = 1;
				}
			}
		}, 60 * 20 * 1000, 60 * 1000);
	}

	/**
	 * Turns on automatic brightness and disables the bar so manual values cannot be set alongside
	 * it.
	 */
	private void enableAutoBrightness() {
		ReadSettingManager.getInstance().setAutoBrightness(true);
		BrightnessUtil.startAutoBrightness(this);
		lightnessBar.setEnabled(false);
	}
	
	private void disableAutoBrightness() {
		ReadSettingManager.getInstance().setAutoBrightness(false);
		BrightnessUtil.stopAutoBrightness(this);
		// System brightness runs 0..255 and the bar 0..100. Example: 128 gives (int)(128 / 255 *
		// 100) = 50.
		lightnessBar.setProgress((int) (BrightnessUtil.getSystemBrightness() / 255.0f *100));
		lightnessBar.setEnabled(true);
	}

	/**
	 * From API 23 the app cannot change system brightness without this permission, so a dialog
	 * offers the settings screen. One manufacturer gets its own security screen, others the
	 * standard write-settings page. Cancelling closes the font panel.
	 */
	private void requestWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setMessage("请求获取修改系统权限：");
				builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if (Build.MANUFACTURER.equals("Meizu")) {
                            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("packageName", getPackageName());
                            startActivity(intent);
                        }else {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent permissionIntent = new Intent(
                                    Settings.ACTION_MANAGE_WRITE_SETTINGS, packageURI);
                            startActivity(permissionIntent);
                        }
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideViews(fontSetPanel);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}

	/**
	 * Below API 23 the permission needs no runtime grant, so the check passes there.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
	}
}
