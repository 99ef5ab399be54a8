/*
 * Builds the novel-city home tab: a list of popular novels whose header holds a looping banner
 * pager with dots, shortcut buttons and a six-item grid of competitive novels. The constructor
 * inflates the layout, finds the views, fills the adapters first from lists cached in CacheManager
 * and then from NovelApi requests, and binds listeners. These steps run in that order because each
 * one uses fields set by the one before. Responses update the shared lists, are saved back to the
 * cache and refill the adapters. Reaching the list bottom requests the next popular page,
 * pull-to-refresh forces a reload past the 30-second throttle, and the "change" control pages
 * through the competitive grid.
 */
package com.seldelin.read.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.missu.base.db.BaseOrmModel;
import com.missu.base.listener.BaseClickListener;
import com.missu.base.listener.ModelListCallback;
import com.missu.base.listener.ObjectListCallback;
import com.missu.base.manager.CacheManager;
import com.missu.base.util.NetworkUtil;
import com.missu.base.util.ThreadUtil;
import com.missu.base.util.ToastUtil;
import com.seldelin.read.R;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.activity.NovelEndActivity;
import com.seldelin.read.activity.NovelFreeActivity;
import com.seldelin.read.activity.NovelInfoActivity;
import com.seldelin.read.activity.NovelPopularityActivity;
import com.seldelin.read.activity.SearchActivity;
import com.seldelin.read.adapter.BannerPagerAdapter;
import com.seldelin.read.adapter.NovelGridAdapter;
import com.seldelin.read.adapter.NovelListAdapter;
import com.seldelin.read.data.UserInfoHolder;
import com.seldelin.read.model.BannerModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.topic.TopicListActivity;
import com.seldelin.read.util.DensityUtil;
import com.seldelin.read.util.GridLayoutHelper;
import com.seldelin.read.util.NovelApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Several paths cast context to Activity to check isFinishing, so the view must be created with an
 * Activity context.
 */
public class NovelCityView1 extends AbsRelativeLayout {

    private View headerView;
    private ProgressBar progressBar;
    private LinearLayout hotButton, recButton;
    private LinearLayout fullButton, gratButton, sortButton;
    private ImageView searchButton, changeImage;
    private LinearLayout dotLayout;
    private ViewPager bannerPager;

    private BannerPagerAdapter bannerAdapter;

    private GridView recGrid;
    private ListView hotList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * popularNovels holds every popular page loaded so far, in order, and competitiveNovels holds
     * the grid page on screen. The item click listeners index into these lists, so they must match
     * what the adapters show.
     */
    private List<NovelModel> popularNovels, competitiveNovels;
    /**
     * The list includes a wrap slot at each end, so the real banner count is size minus two. For
     * example, 5 items give 3 real banners at pager items 1 to 3.
     */
    private List<BannerModel> banners;

    private NovelGridAdapter recAdapter;
    private NovelListAdapter novelAdapter;

    private View footerView;
    private TextView changeText;
    /**
     * Set by onScroll to the first visible row plus the visible count; it equals totalItems only
     * when the last row is on screen.
     */
    private int lastVisibleItem;
    private int totalItems;

    /**
     * Static, so all instances share it; it is recomputed from banners on every page selection.
     */
    private static int realBannerCount = 3;
    /**
     * Counts the competitive pages shown since the last wrap; the next request asks for page
     * competitivePage + 1.
     */
    private int competitivePage = 0;
    /**
     * Index of the dot currently enabled.
     */
    private int currentDot = 0;
    private Animation changeAnimation;
    private Handler handler;
    /**
     * Set on each page selection so that the next idle scroll state schedules exactly one
     * auto-advance.
     */
    private boolean autoPlayPending = false;
    /**
     * Pager item of the real banner on screen; starts at 1 because item 0 is the wrap slot.
     */
    private int selectedBanner = 1;

    private ClickHandler clickListener = new ClickHandler();

    /**
     * Next popular page to request, 1-based.
     */
    private int novelPage = 1;

    @Override
    public int getLayoutId() {
        return R.layout.frag_novel_city1;
    }

    public NovelCityView1(Context context) {
        super(context);

        // Inflates into this layout before initViews, which looks up views inside it.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 初始化布局
     */
    public void initViews() {
        // Inflated without a parent and attached as the list header below, so it scrolls with the
        // list and shifts every list position by one.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_novel_city_header, null);
        searchButton = (ImageView) findViewById(R.id.lay_search);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        hotList = (ListView) findViewById(R.id.list_city_hot);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        bannerPager = (ViewPager) headerView.findViewById(R.id.view_banner);
        dotLayout = (LinearLayout) headerView.findViewById(R.id.ban_btn_lay);
        hotButton = (LinearLayout) headerView.findViewById(R.id.btn_city_hot);
        recButton = (LinearLayout) headerView.findViewById(R.id.btn_city_rec);
        fullButton = (LinearLayout) headerView.findViewById(R.id.btn_city_full);
        gratButton = (LinearLayout) headerView.findViewById(R.id.btn_city_grat);
        sortButton = (LinearLayout) headerView.findViewById(R.id.btn_city_sort);
        changeText = (TextView) headerView.findViewById(R.id.txt_city_rec_chang);
        changeImage = (ImageView) headerView.findViewById(R.id.img_chang);

        recGrid = (GridView) headerView.findViewById(R.id.lay_city_rec_grid);
        // Added here, before initData sets the adapter on hotList.
        hotList.addHeaderView(headerView);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_footer, null);

        recGrid.setFocusable(false);
        hotList.setFocusable(false);

        // All banner auto-advance runnables go through this handler, so dragging can cancel them
        // all at once.
        handler = new Handler();
        // Only the first advance is posted here; later ones are posted by the page-change
        // listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
            }
        }, 2000);
    }

    /**
     * Cleared while a popular-novel request is in flight and after a short (last) page, set on the
     * other responses. It gates scroll-triggered paging so only one page request is in flight at
     * a time.
     */
    private boolean loadComplete = true;

    /**
     * 获取历史数据
     */
    private void getLocal() {
        // A non-empty cached list replaces the field itself, so later clicks index into cached
        // data until a response arrives. setCurrentItem(1, false) shows the first real banner
        // without animation.
        List<BannerModel> last_banner = CacheManager.getInstance().readObject("last_banner", List.class);
        if (last_banner != null && last_banner.size() > 0) {
            banners = last_banner;
            bannerAdapter.setData(last_banner);
            bannerAdapter.notifyDataSetChanged();
            bannerPager.setCurrentItem(1, false);
            updateDots();
        }

        // Each cached list is applied only when the Activity is not finishing.
        List<NovelModel> last_jpnov = CacheManager.getInstance().readObject("last_jpnov", List.class);
        if (last_jpnov != null && last_jpnov.size() > 0) {
            competitiveNovels = last_jpnov;
            if (!((Activity) context).isFinishing()) {
                recAdapter.clearData();
                recAdapter.addData(competitiveNovels);
                new GridLayoutHelper().adjustHeight(recGrid, 134);
            }
        }

        List<NovelModel> last_novel = CacheManager.getInstance().readObject("last_novel", List.class);
        if (last_novel != null && last_novel.size() > 0) {
            popularNovels = last_novel;
            if (!((Activity) context).isFinishing()) {
                novelAdapter.clearData();
                novelAdapter.addData(popularNovels);
            }
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The lists are created before the adapters so that the adapters start on the same lists.
        // getLocal then needs the adapters to exist, and refreshData runs after it.
        popularNovels = new ArrayList<>();
        banners = new ArrayList<>();
        competitiveNovels = new ArrayList<>();

        refreshLayout.setRefreshing(true);
        recAdapter = new NovelGridAdapter(context, competitiveNovels, R.layout.view_grid_nov_city_item);
        recGrid.setAdapter(recAdapter);

        bannerAdapter = new BannerPagerAdapter(context);
        bannerAdapter.setData(banners);
        bannerPager.setAdapter(bannerAdapter);

        novelAdapter = new NovelListAdapter(context, popularNovels, R.layout.view_city_list_item);
        hotList.setAdapter(novelAdapter);

        // Cached data is applied before any request is made, so the screen shows something before
        // the network responds.
        getLocal();
        refreshData();
        refreshLayout.setRefreshing(false);
    }

    public void refreshData() {
        // The channel label text depends on the user's isexp flag.
        if (UserInfoHolder.getInstance().isexp) {
            ((TextView) headerView.findViewById(R.id.text_free_chan)).setText("精品");
        } else {
            ((TextView) headerView.findViewById(R.id.text_free_chan)).setText("免费");
        }
        if (NetworkUtil.isConnected()) {
            long requestTime = System.currentTimeMillis();
            // Example: a last request at 100000 ms and now 120000 ms gives a gap of 20000 ms,
            // under 30000, so nothing is fetched. The time is saved before the requests start, so
            // any call within the next 30 seconds does nothing, whatever the responses are.
            if (requestTime - CacheManager.getInstance().readLong("last_request_time") >= 30*1000) {
                // The list restarts from page 1, and clearing loadComplete stops scroll paging
                // until the popular response arrives.
                novelPage = 1;
                loadComplete = false;
                CacheManager.getInstance().saveLong("last_request_time", requestTime);
                getbanData();
                loadCompetitiveNovels();
                loadPopularNovels(novelPage);
            }
        }
    }

    /**
     * 绑定控件事件侦听器
     */
    public void bindListeners() {
        hotButton.setOnClickListener(clickListener);
        recButton.setOnClickListener(clickListener);
        fullButton.setOnClickListener(clickListener);
        gratButton.setOnClickListener(clickListener);
        sortButton.setOnClickListener(clickListener);
        changeImage.setOnClickListener(clickListener);
        changeText.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Zeroing the saved time makes the gap always exceed 30 seconds, so a pull always
                // refetches when online.
                CacheManager.getInstance().saveLong("last_request_time", 0L);
                refreshData();
                refreshLayout.setRefreshing(false);
            }
        });

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Example with 5 items: real count 3. Item 4 jumps to 1 and item 0 jumps to 3,
                // both without animation, so the loop looks endless.
                realBannerCount = banners.size() - 2;
                autoPlayPending = true;
                if (position > realBannerCount) {
                    selectedBanner = 1;
                    bannerPager.setCurrentItem(selectedBanner, false);
                } else if (position < 1) {
                    selectedBanner = realBannerCount;
                    bannerPager.setCurrentItem(selectedBanner, false);
                } else {
                    selectedBanner = position;
                }
                setCurrentDot(selectedBanner);
                // Two seconds later the selected item is set again without animation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerPager.setCurrentItem(selectedBanner, false);
                    }
                }, 2000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Dragging removes every pending runnable, pausing auto-advance while the finger
                // is down.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacksAndMessages(null);
                }


                // After a selection, the idle state posts one advance of one item. Example with 5
                // items: item 3 goes to 4, and onPageSelected maps that to 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && autoPlayPending) {
                    autoPlayPending = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The empty check avoids a modulo by zero before banners load.
                            if (banners.size() > 0) {
                                bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % banners.size());
                            }
                        }
                    }, 2000);
                }

            }

        });

        bannerPager.setOnTouchListener(new OnTouchListener() {

            // Touch-down coordinates persist in this listener until the matching ACTION_UP.
            private int downX;
            private int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:

                        int upX = (int) event.getX();
                        int upY = (int) event.getY();

                        // The pager item indexes banners directly, because the wrap slots are part
                        // of the list.
                        final int current = bannerPager.getCurrentItem();

                        // A tap (not a swipe) opens the novel behind the banner
                        if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                            // Searches by the banner's novelId (page 1, up to 5 results) and opens
                            // the first result. An empty result opens nothing.
                            NovelApi.getNovels("search", 1, 5, "", banners.get(current).novelId, new ModelListCallback() {
                                @Override
                                public void onModelsLoaded(List<? extends BaseOrmModel> models) {
                                    if (models.size() > 0) {
                                        List<Object> list = new ArrayList<Object>();
                                        list.addAll(models);
                                        NovelModel novel = (NovelModel) list.get(0);
                                        Intent infoIntent = new Intent(context, NovelInfoActivity.class);
                                        infoIntent.putExtra("article", novel);
                                        context.startActivity(infoIntent);
                                    }
                                }
                            });
                        }
                        break;
                }
                // Returning false leaves the event to the pager, so swiping still works.
                return false;

            }
        });
        recGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The bounds check skips positions that lie outside the current list.
                if (position < competitiveNovels.size()) {
                    NovelModel novel = competitiveNovels.get(position);
                    Intent infoIntent = new Intent(context, NovelInfoActivity.class);
                    infoIntent.putExtra("article", novel);
                    context.startActivity(infoIntent);
                }
            }
        });
        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the header view
                if (position > 0 && position < popularNovels.size() + 1) {
                    // Example: list position 1 maps to popularNovels index 0.
                    NovelModel novel = popularNovels.get(position - 1);
                    Intent infoIntent = new Intent(context, NovelInfoActivity.class);
                    infoIntent.putExtra("article", novel);
                    context.startActivity(infoIntent);
                }
            }
        });
        searchButton.setOnClickListener(clickListener);
        hotList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Glide requests are paused while the list moves and resumed when it stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!((Activity) context).isFinishing()) {
                        Glide.with(context).resumeRequests();
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        Glide.with(context).pauseRequests();
                    }
                }
                // Example: with 50 novels plus the header, a first visible row of 45 and 6 visible
                // rows gives 51 = 51, so the bottom is reached.
                if (lastVisibleItem == totalItems && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // loadComplete stops a second request while one is in flight and stops paging
                    // after a short page. The progress bar stays visible until a non-empty
                    // response hides it.
                    if (NetworkUtil.isConnected() && loadComplete) {
                        progressBar.setVisibility(VISIBLE);
                        loadComplete = false;
                        loadPopularNovels(novelPage);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int fVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = fVisibleItem + visibleItemCount;
                totalItems = totalItemCount;
            }
        });

    }

    /**
     * 获取banner数据
     */
    private void getbanData() {
        NovelApi.getBanners(new ObjectListCallback() {
            @Override
            public void onObjectsLoaded(List<Object> objects) {
                // An empty response keeps the current banners.
                if (objects.size() > 0) {
                    banners.clear();
                    for (int i = 0; i < objects.size(); i++) {
                        banners.add((BannerModel) objects.get(i));
                    }
                    // The dots are rebuilt for the new banner count before the pager moves to item
                    // 1.
                    updateDots();
                    CacheManager.getInstance().saveObject("last_banner", banners);
                    bannerAdapter.setData(banners);
                    bannerAdapter.notifyDataSetChanged();
                    bannerPager.setCurrentItem(1, false);
                }
            }
        });
    }

    private void loadCompetitiveNovels() {
        // Requests six items with a 1-based page number, one above the count of pages already
        // shown.
        NovelApi.getNovels("competitive", competitivePage + 1, 6, "", "", new ModelListCallback() {
            @Override
            public void onModelsLoaded(List<? extends BaseOrmModel> models) {
                // An empty first page leaves the grid unchanged without advancing the page.
                if (models.size() > 0 || competitivePage > 0) {
                    // A short or empty page after the first means the end was reached, so paging
                    // restarts from the first page and the partial page is never shown. A short
                    // first page is shown.
                    if (models.size() < 6 && competitivePage > 0) {
                        // Not a full page left: start over from the first page
                        competitivePage = 0;
                        // Returns at once, so the spin animation is stopped by the callback of the
                        // repeated request instead.
                        loadCompetitiveNovels();
                        return;
                    } else {
                        competitiveNovels.clear();
                        competitiveNovels.addAll((List) models);
                        CacheManager.getInstance().saveObject("last_jpnov", competitiveNovels);
                        if (!((Activity) context).isFinishing()) {
                            recAdapter.clearData();
                            recAdapter.addData(competitiveNovels);
                            new GridLayoutHelper().adjustHeight(recGrid, 134);
                        }
                        // Advanced only after a shown page, so the next "change" asks for the
                        // following page.
                        competitivePage++;
                    }
                }
                // The "change" spin stops when a response arrives.
                if (changeAnimation != null) {
                    changeImage.clearAnimation();
                }
            }
        });
    }

    private void loadPopularNovels(final int page) {
        NovelApi.getNovels("popularity", page, 50, "", "", new ModelListCallback() {
            @Override
            public void onModelsLoaded(List<? extends BaseOrmModel> models) {
                // The in-flight flag is restored first; a short page clears it again below, and an
                // empty response leaves it set, so reaching the bottom tries again.
                loadComplete = true;
                if (models.size() > 0) {
                    // Page 1 replaces the list, and later pages append to it.
                    if (page == 1) {
                        popularNovels.clear();
                    }
                    popularNovels.addAll((List) models);
                    // Only the first page is cached, which keeps the cached list to at most one
                    // page.
                    if (novelPage == 1) {
                        CacheManager.getInstance().saveObject("last_novel", popularNovels);
                    }
                    if (!((Activity) context).isFinishing()) {
                        progressBar.setVisibility(GONE);
                        // The adapter is refilled with the whole list, not just the new page.
                        novelAdapter.clearData();
                        novelAdapter.addData(popularNovels);
                    }
                    // A page of 50 means more may exist. A shorter page leaves novelPage unchanged,
                    // tells the user there is no more and stops paging until the next refresh.
                    if (models.size() >= 50) {
                        novelPage++;
                    } else {
                        loadComplete = false;
                        ToastUtil.show("没有更多了");
                    }
                }
            }
        });
    }

    private void updateDots() {
        if (banners != null && banners.size() > 0 && context != null) {
            dotLayout.removeAllViews();
            // One dot per real banner, excluding the two wrap slots; a list of two or fewer items
            // makes no dots.
            for (int i = 0; i < banners.size() - 2; i++) {
                final ImageView dot = new ImageView(context);

                // Each dot is a 5 dp square with a 10-pixel right margin.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dp2px(5.0F), DensityUtil.dp2px(5.0F));
                lp.rightMargin = 10;
                dot.setLayoutParams(lp);
                dot.setBackgroundResource(R.drawable.dot_bg_selector);
                // Only the first dot starts enabled, matching pager item 1.
                if (i == 0) {
                    dot.setEnabled(true);
                } else {
                    dot.setEnabled(false);
                }
                dot.setClickable(true);
                // The tag carries the dot's index into its click handler.
                dot.setTag(i);
                dot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) dot.getTag();
                        // Dot i stands for item i + 1; item 0 is the wrap slot.
                        bannerPager.setCurrentItem(position + 1);
                    }
                });
                dotLayout.addView(dot);
            }
        }
    }

    /**
     * position is a pager item, and its dot is position - 1. The bounds checks skip positions that
     * have no dot, such as the wrap slot 0.
     */
    private void setCurrentDot(int position) {
        if (context != null && dotLayout != null && dotLayout.getChildCount() > position - 1 && position - 1 >= 0 && position - 1 <= banners.size() - 1) {
            if (selectedBanner != position - 1 && currentDot != position - 1) {
                // Example: item 2 enables dot 1, disables the dot in currentDot, and records 1.
                dotLayout.getChildAt(position - 1).setEnabled(true);
                dotLayout.getChildAt(currentDot).setEnabled(false);
                currentDot = position - 1;
            }
        }
    }

    public void scrollToTop() {
        if (hotList != null) {
            // Position 0 is the header, so this scrolls back to the banner.
            hotList.smoothScrollToPositionFromTop(0, 0);
        }
    }

    private class ClickHandler extends BaseClickListener {
        @Override
        public void onViewClick(View view) {
            // Routes each bound view by its id to its screen or action.
            switch (view.getId()) {
                case R.id.lay_search:
                    context.startActivity(new Intent(context, SearchActivity.class));
                    break;
                case R.id.btn_city_hot:
                    context.startActivity(new Intent(context, NovelPopularityActivity.class));
                    break;
                case R.id.btn_city_full:
                    context.startActivity(new Intent(context, NovelEndActivity.class));
                    break;
                case R.id.btn_city_rec:
                    context.startActivity(new Intent(context, NovelFreeActivity.class));
                    break;
                case R.id.btn_city_grat:
                    context.startActivity(new Intent(context, TopicListActivity.class));
                    break;
                case R.id.btn_city_sort:
                    // Switches tabs only when hosted in MainActivity; otherwise the click does
                    // nothing.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).switchTab(2);
                    }
                    break;
                case R.id.txt_city_rec_chang:
                case R.id.img_chang:
                    // Starts a linear spin on the change icon and requests the next grid page
                    // through ThreadUtil. The response handler in loadCompetitiveNovels stops the
                    // spin.
                    changeAnimation = AnimationUtils.loadAnimation(context, R.anim
                            .anim_round_roate);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    changeAnimation.setInterpolator(interpolator);
                    if (changeAnimation != null) {
                        changeImage.startAnimation(changeAnimation);
                    }
                    ThreadUtil.run(new Runnable() {
                        @Override
                        public void run() {
                            loadCompetitiveNovels();
                        }
                    });
                    break;
            }
        }
    }
}
