/*
 * Shows the user's stored bookshelf. refresh is the central step. It reloads the ad and the banner
 * text, queries every NovLibModel from the database in the chosen order, and puts the first one
 * into the header row with its reading progress. It then appends a placeholder and hands the list
 * to BookshelfAdapter together with a map of per-book update flags. Within 30 s of the last
 * request those flags come from the cache; otherwise they come from loadNovelsByIds, whose
 * callback compares chapter numbers and redraws the grid. The popup menu switches between one and
 * three columns and runs refresh again, and the scroll listener slides the title bar in.
 */
package com.seldelin.read.tabview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.missu.base.listener.ResultListener;
import com.missu.base.listener.SortListCallback;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.DialogUtil;
import com.missu.base.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.activity.ActionVipActivity;
import com.seldelin.read.activity.LibUpdaActivity;
import com.seldelin.read.activity.LoginActivity;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.activity.ReadActivity;
import com.seldelin.read.activity.SearchActivity;
import com.seldelin.read.adapter.BookshelfAdapter;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.util.GridLayoutHelper;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.view.AdWebView;
import com.seldelin.read.view.CustomPopupWindow;
import com.seldelin.read.view.MyScrollView;
import com.seldelin.read.welfare.WelfActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bookshelf tab. The first book in the current sort order fills the header row, and the rest go to
 * libGrid. The loaded list always gets an empty NovLibModel appended, and the column style is kept
 * under "layoutStyle".
 */
public class NovelLibView extends AbsRelativeLayout {
    private TextView titleView;
    private ImageView backButton;
    private Button addNovelButton;
    private TextView emptyText;
    private LinearLayout broadLayout;
    private ImageView searchButton;
    private ImageView moreButton;
    /**
     * The header area shown together with the grid; setupLayout gives it its background.
     */
    private View gridHead;
    private RelativeLayout readFirstLayout;
    private ImageView bookIcon;
    private TextView bookName;
    private TextView readProgress;
    private GridView libGrid;
    private MyScrollView scrollView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private BookshelfAdapter libAdapter;
    /**
     * Replaced as a whole by each refresh query. After a non-empty query it holds the stored books
     * in sort order plus a trailing placeholder, and index 0 is the header book.
     */
    private List<NovLibModel> libList = new ArrayList<>();
    private ClickListener clickListener = new ClickListener();
    /**
     * true maps to three columns and card mode, false to one column. It is loaded from and saved
     * under "layoutStyle".
     */
    private boolean isListStyle;
    private AdWebView adWebView;
    private TextView exitAdText;
    /**
     * Maps articleid to 1 when a newer chapter exists and to 0 otherwise. refresh may replace it
     * with the cached map.
     */
    private Map<String, Integer> topUpsMap = new HashMap<>();
    /**
     * Read from "libOreder" at the start of each refresh, and used only by that run.
     */
    private boolean sortByLastTime;
    /**
     * Holds the most recently built popup, so the menu handlers can dismiss it.
     */
    private CustomPopupWindow popupWindow;
    private RelativeLayout menuMoreLayout;
    private LinearLayout libViewLayout;
    private ImageView moreViewIcon;
    private TextView moreViewText;
    private LinearLayout libUpdateLayout;
    /**
     * 70dp in pixels, set in setupLayout (210 at density 3). It is 0 until then.
     */
    private int scrollThreshold = 0;

    /**
     * Wires a freshly inflated popup layout. It runs on every tap of the more button, so its
     * listeners belong to that popup's views only.
     */
    private void bindMenuViews(View view) {
        menuMoreLayout = (RelativeLayout) view.findViewById(R.id.lay_menu_more);
        libViewLayout = (LinearLayout) view.findViewById(R.id.lay_lib_view);
        moreViewIcon = (ImageView) view.findViewById(R.id.img_lib_more_view);
        moreViewText = (TextView) view.findViewById(R.id.txt_lib_more_view);
        libUpdateLayout = (LinearLayout) view.findViewById(R.id.lay_lib_update);
        // The icon shows the style in force when the popup is built; it is not updated while the
        // popup stays open.
        if (!isListStyle) {
            moreViewIcon.setImageResource(R.drawable.ic_more_coverview);
        } else {
            moreViewIcon.setImageResource(R.drawable.ic_more_listview);
        }
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.lay_lib_view) {
                    // isListStyle true means 3 columns and false means 1, the same mapping
                    // refresh applies. refresh re-queries the shelf, then the choice is
                    // stored so initViews restores it.
                    if (isListStyle) {
                        isListStyle = false;
                        libGrid.setNumColumns(1);
                    } else {
                        isListStyle = true;
                        libGrid.setNumColumns(3);
                    }
                    refresh();
                    SettingsManager.getInstance().putBoolean("layoutStyle", isListStyle);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (v.getId() == R.id.lay_lib_update) {
                    // The size includes the appended placeholder, so more than 1 means at least
                    // one stored book. An empty shelf gets no placeholder and has size 0.
                    if (libList != null && libList.size() > 1) {
                        // The current style goes along with the intent as "isList".
                        context.startActivity(new Intent(context, LibUpdaActivity.class)
                                .putExtra("isList", isListStyle));
                    } else {
                        // The dialog uses the light device theme. Its negative button has no
                        // action, so it only closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle("提示");
                        builder.setMessage("书架里还没有书籍哦！");
                        builder.setPositiveButton("去添加书籍", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Switches to tab 1 only when the main activity and its tab bar
                                // exist; otherwise the dialog just closes.
                                if (MainActivity.instance != null && MainActivity.instance.tabView != null) {
                                    MainActivity.instance.tabView.setIndex(1);
                                }

                            }
                        });
                        builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        // Back or a tap outside also closes the dialog, without any action.
                        builder.setCancelable(true);
                        builder.create().show();
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (v.getId() == R.id.lay_menu_more) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        };
        menuMoreLayout.setOnClickListener(menuClickListener);
        libViewLayout.setOnClickListener(menuClickListener);
        libUpdateLayout.setOnClickListener(menuClickListener);
    }

    /**
     * The ad shows only when "hb_channel" is non-empty, isexp is false and isVip is not "1";
     * otherwise both ad views are hidden. This runs on every refresh, so the page reloads each
     * time.
     */
    private void loadAd() {
        if (!TextUtils.isEmpty(SettingsManager.getInstance().getString("hb_channel"))
                && !LoginManager.getUser().isexp
                && !"1".equals(LoginManager.getUser().isVip)) {
            // The same 70dp, converted to pixels, is sent as both width and height, for example
            // 210 at density 3.
            int adSize = DisplayUtil.dpToPx(70.0F);
            // The ad view is shown before the page loads, while the close text stays hidden until
            // the progress handler below reveals it.
            adWebView.setVisibility(VISIBLE);
            hideViews(exitAdText);
            adWebView.loadUrl("http://ads.example/channel1.html?w=" + adSize + "&h=" + adSize);
            // A new client is installed on every refresh, so only the latest one receives progress
            // events.
            adWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The close text stays hidden until the page reports 100 and isAdLoaded is
                    // set, so it never shows over a page without an ad.
                    if (newProgress == 100 && adWebView.isAdLoaded) {
                        exitAdText.setVisibility(VISIBLE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Each refresh installs a new listener, replacing the previous one.
            exitAdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback does not look at result; it acts as soon as showConfirm calls
                    // it.
                    DialogUtil.showConfirm(NovelLibView.this.context, new ResultListener() {
                        @Override
                        public void onResult(Object result) {
                            // After confirmation both ad views go away, then the user is sent to
                            // the VIP page if logged in, or to login otherwise.
                            adWebView.setVisibility(GONE);
                            exitAdText.setVisibility(GONE);
                            if (LoginManager.isLoggedIn()) {
                                Intent intent = new Intent(context, ActionVipActivity.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });

                }
            });
        } else {
            // Both ad views are hidden as soon as any one of the three conditions fails.
            hideViews(adWebView, exitAdText);
        }
    }

    /**
     * Inflate must come before initViews because findViewById needs the layout. setupLayout calls
     * refresh, which needs the views and libAdapter that initViews creates.
     */
    public NovelLibView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initViews();
        setupLayout();
        bindListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_nov_lib_crad;
    }

    public void initViews() {
        // Defaults to true when nothing is stored, so a first launch uses 3 columns.
        isListStyle = SettingsManager.getInstance().getBoolean("layoutStyle", true);
        titleView = (TextView) findViewById(R.id.toobar_tit);
        backButton = (ImageView) findViewById(R.id.img_lib_back);
        emptyText = (TextView) findViewById(R.id.text_none_lib);
        addNovelButton = (Button) findViewById(R.id.btn_add_novel);
        broadLayout = (LinearLayout) findViewById(R.id.lay_broad);
        searchButton = (ImageView) findViewById(R.id.search_bar_lib);
        moreButton = (ImageView) findViewById(R.id.menu_more);
        gridHead = findViewById(R.id.lay_grid_head);
        readFirstLayout = (RelativeLayout) findViewById(R.id.rel_read_first);
        bookIcon = (ImageView) findViewById(R.id.imgBookIcon);
        bookName = (TextView) findViewById(R.id.tvName);
        readProgress = (TextView) findViewById(R.id.tv_read);
        libGrid = (GridView) findViewById(R.id.lib_table);
        scrollView = (MyScrollView) findViewById(R.id.scroll);
        // The adapter takes the stored style here, and refresh later applies any change through
        // setCardMode.
        libAdapter = new BookshelfAdapter(context, isListStyle);
        // Cover options: the default cover stands in while an image loads, for an empty URL and on
        // failure, and images are cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default)
                .showImageForEmptyUri(R.drawable.cover_default)
                .showImageOnFail(R.drawable.cover_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
        libGrid.setFocusable(false);
        // The search and more buttons are raised above the title from the start, in the same order
        // the scroll listener keeps.
        searchButton.bringToFront();
        moreButton.bringToFront();
        adWebView = (AdWebView) findViewById(R.id.adWeb);
        exitAdText = (TextView) findViewById(R.id.tvExitAd);
    }

    public void setupLayout() {
        // Pixel threshold read by the scroll listener; it is set before refresh so the
        // empty-shelf branch can rely on the views being ready.
        scrollThreshold = DisplayUtil.dpToPx(70.0F);
        // The header background is set once here, before the first refresh decides whether the
        // header is shown.
        gridHead.setBackgroundResource(R.drawable.bag_3);
        refresh();
    }

    public void bindListeners() {
        // All four views share one ClickListener, which tells them apart by identity.
        addNovelButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        readFirstLayout.setOnClickListener(clickListener);
        findViewById(R.id.lay_broad).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Logged-in users open the welfare page. Others are moved to tab 3, but only when
                // hosted by MainActivity.
                if (LoginManager.isLoggedIn()) {
                    Intent intent = new Intent(context, WelfActivity.class);
                    context.startActivity(intent);
                } else {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).setTabIndex(3);
                    }
                }
            }
        });
        // Of the three callbacks, only onScrollChanged does anything; the reports of reaching the
        // top and the bottom are ignored.
        scrollView.setScanScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrollChanged(int scrollY, boolean isTop) {
                // With T = scrollThreshold: scrollY ≥ 2T shows the title fully, T..2T slides it in
                // from -T to 0, and scrollY ≤ 0 hides it at -T. For example, T = 210 and scrollY =
                // 315 give -105. Values between 0 and T keep the last translation.
                if (scrollY - scrollThreshold >= scrollThreshold) {
                    titleView.setTranslationY(0);
                    titleView.bringToFront();
                } else if (scrollY - scrollThreshold >= 0 && scrollY - scrollThreshold < scrollThreshold) {
                    titleView.setTranslationY(scrollY - scrollThreshold - scrollThreshold);
                    titleView.bringToFront();
                } else if (scrollY <= 0) {
                    titleView.setTranslationY(-scrollThreshold);
                }
                // Raised after the title so both buttons stay drawn above it.
                searchButton.bringToFront();
                moreButton.bringToFront();
            }

            @Override
            public void onScrolledToBottom() {

            }
        });
        readFirstLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Always passes isList true, unlike the grid long press, which passes the current
                // style. The cast requires context to be an Activity.
                context.startActivity(new Intent(context, LibUpdaActivity.class)
                        .putExtra("isList", true));
                ((Activity) context).overridePendingTransition(0, 0);
                return true;
            }
        });
        libGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position p opens libList[p + 1] because index 0 is the header book. Since
                // the placeholder is appended, positions from size-2 on switch to tab 1 instead.
                if (position < libList.size() - 2) {
                    ReadActivity.startReader(context, libList.get(position + 1), "");
                } else {
                    // For example, three stored books give size 4: positions 0 and 1 open
                    // libList[1] and libList[2], and position 2 and above land here.
                    if (MainActivity.instance != null && MainActivity.instance.tabView != null) {
                        MainActivity.instance.tabView.setIndex(1);
                    }
                }
            }
        });
        libGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // overridePendingTransition(0, 0) right after the start turns off the transition
                // animation, and the cast needs an Activity context.
                context.startActivity(new Intent(context, LibUpdaActivity.class)
                        .putExtra("isList", isListStyle));
                ((Activity) context).overridePendingTransition(0, 0);
                return true;
            }
        });
    }

    /**
     * Runs from setupLayout and after every column switch. Each run queries the whole shelf again,
     * so it picks up books added or removed since the last run.
     */
    public void refresh() {
        loadAd();
        // The banner text depends only on login state and is set again on every run.
        if (!LoginManager.isLoggedIn()) {
            ((TextView) findViewById(R.id.txt_broad)).setText("新用户注册送5天畅读,全场免费无广告");
        } else {
            ((TextView) findViewById(R.id.txt_broad)).setText("每日签到送福利");
        }
        // The "libOreder" key defaults to true, which sorts by lastTime descending; otherwise the
        // sort is by articleName descending. A failed query is only logged, and libList keeps its
        // earlier contents.
        sortByLastTime = SettingsManager.getInstance().getBoolean("libOreder", true);
        try {
            if (sortByLastTime) {
                // orderBy with false asks for descending order, so the book with the latest
                // lastTime comes first.
                libList = DbHelper.queryBuilder(NovLibModel.class).orderBy("lastTime", false).query();
            } else {
                libList = DbHelper.queryBuilder(NovLibModel.class).orderBy("articleName", false).query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // libAdapter is set in initViews before refresh first runs, so the branch turns on whether
        // the query returned any rows.
        if (libList != null && libAdapter != null && libList.size() > 0) {
            showViews(scrollView, gridHead, libGrid, bookIcon, bookName, readProgress);
            hideViews(backButton, addNovelButton, emptyText);
            // Read before the placeholder is appended, so this is the first stored book in sort
            // order.
            NovLibModel recentModel = libList.get(0);
            // A fixed query suffix is added to the cover URL, and the default cover shows until
            // the image arrives.
            Glide.with(context).load(recentModel.cover + "?imageMogr2/format/jpg/quality/40").placeholder(R.drawable.cover_default).into(bookIcon);
            bookName.setText(recentModel.articleName);
            // A null lastReadChapterId marks the header book as unread. Otherwise progress
            // compares bookMarks with the chapter number in lastupadtechap.
            if (recentModel.lastReadChapterId != null) {
                // lastupadtechap must have exactly three '|' fields, the middle one a number, which
                // is parsed as an int.
                if (recentModel.lastupadtechap != null && recentModel.lastupadtechap.matches("[^|]*\\|\\d+\\|[^|]*")) {
                    // The pattern match above guarantees that split returns the number as index 1.
                    int updateChapter = Integer.parseInt(recentModel.lastupadtechap.split("\\|")[1]);
                    // The > 0 check guards the division. For example, "a|200|b" with bookMarks 50
                    // shows 读到25.00%, and bookMarks ≥ 200 shows 100%. Other cases leave the
                    // earlier text in place.
                    if (updateChapter > 0 && updateChapter > recentModel.bookMarks) {
                        float progress = recentModel.bookMarks * 100f / updateChapter;
                        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                        readProgress.setText("读到" + decimalFormat.format(progress) + "%");
                    } else if (updateChapter <= recentModel.bookMarks) {
                        readProgress.setText("读到100%");
                    }
                }
            } else {
                readProgress.setText("未读");
            }
            // Appended after the header is read and before the adapter gets the list. The grid
            // click mapping and the size > 1 check both depend on it.
            libList.add(new NovLibModel());
            // Same mapping as the popup menu: true gives three columns.
            if (isListStyle) {
                libGrid.setNumColumns(3);
            } else {
                libGrid.setNumColumns(1);
            }
            // The adapter's mode and cache are reset before the new list is handed to it.
            libAdapter.setCardMode(isListStyle);
            libAdapter.clearCache();
            // currentTime serves both as the 30 s test and as the new stamp.
            long currentTime = System.currentTimeMillis();
            // Within 30 s of the last request, the cached "isTopUpsSp1" flags are reused; that
            // value can be null if never stored.
            if (currentTime - SettingsManager.getInstance().getLong("last_request_time2") < 30 * 1000) { // ms
                topUpsMap = SettingsManager.getInstance().getObject("isTopUpsSp1", Map.class);
                libAdapter.setData(libList, topUpsMap);
                libGrid.setAdapter(libAdapter);
                // adjustHeight(libGrid, 134) runs again each time the adapter is set, in all three
                // places the grid is drawn.
                new GridLayoutHelper().adjustHeight(libGrid, 134);
            } else {
                // The time is stamped before the request, so calls in the next 30 s skip the
                // network even when this request returns nothing.
                SettingsManager.getInstance().putLong("last_request_time2", currentTime);
                // The whole list is passed, placeholder included. The reply's items are cast to
                // NovelModel below.
                ApiClient.loadNovelsByIds(libList, new SortListCallback() {
                    @Override
                    public void onResult(final List result) {
                        // Each returned novel is matched to its local row by articleid. It is
                        // flagged 1 when the remote middle field is a higher chapter number than
                        // the stored one, else 0. Novels with no local row get no entry, and
                        // strings without a number as their second '|' field count as no update.
                        if (result.size() > 0) {
                            // The map is null here when the cache path found nothing stored, so a
                            // fresh one is made for the flags.
                            if (topUpsMap == null) {
                                topUpsMap = new HashMap<>();
                            }
                            for (int i = 0; i < result.size(); i++) {
                                NovelModel updateInfo = (NovelModel) result.get(i);
                                Map<String, Object> map = new HashMap<>();
                                map.put("articleid", updateInfo.articleid);
                                // One database query per returned novel, matched on articleid.
                                // Only the first matching row is compared.
                                List<NovLibModel> libModels = DbHelper.queryForFields(map, NovLibModel.class);
                                if (libModels != null && libModels.size() > 0) {
                                    NovLibModel libModel = libModels.get(0);
                                    // This check is looser than the header's, because the third
                                    // field may be missing. For example, remote "a|120|b" against
                                    // local "a|118" gives 120 > 118, so the flag is 1; an equal or
                                    // lower number gives 0.
                                    if (updateInfo.lastupdateChapter != null && updateInfo.lastupdateChapter.matches("[^|]*\\|\\d+(\\|.*)?")
                                            && libModel.lastupadtechap != null && libModel.lastupadtechap.matches("[^|]*\\|\\d+(\\|.*)?")) {
                                        if (Integer.parseInt(updateInfo.lastupdateChapter.split("\\|")[1])
                                                > Integer.parseInt(libModel.lastupadtechap.split("\\|")[1])) {
                                            topUpsMap.put(updateInfo.articleid, 1);
                                        } else {
                                            topUpsMap.put(updateInfo.articleid, 0);
                                        }
                                    } else {
                                        topUpsMap.put(updateInfo.articleid, 0);
                                    }
                                }
                            }
                            // The callback can arrive after the activity starts finishing; nothing
                            // is stored or drawn then.
                            if (!((Activity) context).isFinishing()) {
                                // The flags are cached for any refresh that comes within the next
                                // 30 s.
                                SettingsManager.getInstance().putObject("isTopUpsSp1", topUpsMap);
                                libAdapter.setData(libList, topUpsMap);
                                libGrid.setAdapter(libAdapter);
                                new GridLayoutHelper().adjustHeight(libGrid, 134);
                            }

                        }
                    }
                });
                // Draws right away with the current flags; the callback redraws once the new ones
                // arrive.
                if (!((Activity) context).isFinishing()) {
                    libAdapter.setData(libList, topUpsMap);
                    libGrid.setAdapter(libAdapter);
                    new GridLayoutHelper().adjustHeight(libGrid, 134);
                }
            }
        } else {
            // Empty shelf, or the adapter is missing.
            hideViews(scrollView, gridHead, libGrid, bookIcon, bookName, readProgress);
            // The add button and the empty text take the shelf's place, and the back button is
            // shown as well.
            showViews(backButton, addNovelButton, emptyText);
            // The scroll view is hidden here, so the title is placed fully visible rather than
            // left to the scroll listener.
            if (titleView != null) {
                titleView.setTranslationY(0);
                titleView.bringToFront();
                searchButton.bringToFront();
                moreButton.bringToFront();
            }
        }
    }


    /**
     * Handles the four views bound in bindListeners by comparing v with each field; any other view
     * does nothing.
     */
    private class ClickListener extends SingleClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v == moreButton) {
                // A new popup is built on every tap. The field keeps the latest one so the menu
                // handlers can dismiss it.
                View dialogLayout = LayoutInflater.from(context).inflate(R.layout.popwindow, null);
                bindMenuViews(dialogLayout);
                // The popup is sized to fill the screen and centred on the scroll view; the
                // builder chain returns the popup that is stored in the field.
                popupWindow = new CustomPopupWindow.Builder(context)
                        .setView(dialogLayout)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .create()
                        .showAtLocation(scrollView, Gravity.CENTER, 0, 0);
            } else if (v == searchButton) {
                context.startActivity(new Intent(context, SearchActivity.class));
            } else if (v == addNovelButton) {
                // The same tab switch that the trailing grid positions and the empty-shelf dialog
                // use.
                if (MainActivity.instance != null && MainActivity.instance.tabView != null) {
                    MainActivity.instance.tabView.setIndex(1);
                }
            } else if (v == readFirstLayout) {
                // Opens the header book, index 0 in the current sort.
                ReadActivity.startReader(context, libList.get(0), "");
            }
        }
    }

    public void scrollToTop() {
        if (scrollView != null) {
            // Animates back to the top rather than jumping there.
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
