/*
 * Shows a category browsing tab: a list of novels under a header with three single-choice grids
 * (category, serial status, channel) whose picks become filter strings for paged searches of 20
 * novels each. Category names come from a copy saved in settings if it is under a day old,
 * otherwise from the API. pageIndex counts pages loaded since the last reset; 0 means the next
 * reply replaces the list. Further pages load when the list is scrolled to its end, and after each
 * full page up to three native ads are fetched and spliced in at fixed positions.
 */
package com.seldelin.read.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jy.NativeAdItem;
import com.missu.base.listener.ModelListCallback;
import com.missu.base.listener.SortListCallback;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.db.BaseOrmModel;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.DisplayUtil;
import com.missu.base.util.ImageUtils;
import com.missu.base.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.adapter.NovelAdAdapter;
import com.seldelin.read.adapter.SingleChoiceAdapter;
import com.seldelin.read.activity.SearchActivity;
import com.seldelin.read.adam.AdManager;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.model.SortModel;
import com.seldelin.read.util.GridLayoutHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A view that builds itself in its constructor, so it needs only a Context, which must be an
 * Activity for the ad request.
 */
public class CatelineView extends AbsRelativeLayout {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private GridView sortGrid, endGrid, sexGrid;
    //载入进度条
    private ProgressBar progressBar;

    /**
     * Set false when a scroll-triggered load starts, so a second one cannot start while a request
     * is in flight; a reply with items sets it again.
     */
    private boolean hasNextPage = true;
    /**
     * 1 after a full page of 20, 0 after a shorter page; at 0 the scroll handler shows a "no more"
     * toast instead of loading.
     */
    private int loadFlag = 1;
    /**
     * Pages requested ask for pageIndex + 1, so 0 fetches page 1.
     */
    private int pageIndex = 0;

    //头部文件
    private View headerView = null;

    /**
     * The same list object is given to the adapter and holds novels plus inserted ad entries.
     */
    private List<NovelModel> novels;
    private NovelAdAdapter novelAdapter;
    /**
     * Entry i backs sort grid position i + 1, because position 0 of sortNames is always "全部".
     */
    private List<SortModel> sortList;
    private List<String> sortNames, endNames, sexNames;
    private SingleChoiceAdapter sortAdapter, endAdapter, sexAdapter;

    /**
     * Each is "" when its grid is on "全部", which sends no filter.
     */
    private String sortId, endFilter, sexFilter;

    //是否展开更多分类信息
    private TextView moreText;
    /**
     * 0 while the sort grid is collapsed, 1 while expanded.
     */
    private int moreState = 0;

    public CatelineView(Context context) {
        super(context);
        // The order matters: initViews finds the views initData fills, and bindListeners uses the
        // adapters initData creates.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Here index is the 1-based number of the page just loaded, because pageIndex is already
     * incremented when this is called. Ads that arrive after a refresh, a filter change or a later
     * page (pageIndex no longer index) are not placed.
     */
    private void loadAdNovels(final int size, final int index) {
        // Up to three ads are requested per page, matching the three slots in the formula below.
        AdManager.getInstance().loadNativeAds((Activity) context, "YOUR_AD_SLOT_ID", 3, new AdManager.NativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(List<NativeAdItem> nativeAdVideos) {
                if (nativeAdVideos != null) {
                    // 添加广告数据到数据集合中
                    for (int i = 0; i < nativeAdVideos.size(); i++) {
                        String adTitle = nativeAdVideos.get(i).getTitle();
                        String adContent = nativeAdVideos.get(i).getDescription();
                        String adInteractionType = String.valueOf(nativeAdVideos.get(i).getInteractionType());
                        String adIconUrl = "";
                        if (nativeAdVideos.get(i).getIcon() != null) {
                            adIconUrl = nativeAdVideos.get(i).getIcon().getUrl();
                        }
                        Bitmap adLogo = nativeAdVideos.get(i).getAdLogo();
                        String adCoverImgUrl = "";
                        if (nativeAdVideos.get(i).getImageList().size() > 0) {
                            adCoverImgUrl = nativeAdVideos.get(i).getImageList().get(0).getUrl();
                        }
                        NovelModel adNovel = new NovelModel();
                        // Every ad entry gets this same articleid.
                        adNovel.articleid = "-10000";
                        adNovel.articlename = adTitle;
                        adNovel.info = adContent;
                        adNovel.cover = adCoverImgUrl;
                        if (adLogo != null) {
                            // The logo is stored as Base64 text because the model has no bitmap
                            // field.
                            adNovel.field2 = ImageUtils.toBase64(adLogo);
                        }

                        // Example: page 1 (index 1) puts ads at 2, 9 and 16; page 2 starts at 23
                        // because page 1 added 20 novels and 3 ads, giving 25, 32 and 39. Each
                        // slot is counted after the earlier inserts of the same loop.
                        if (size >= 20 && index == pageIndex) {
                            // The same index goes to the list, the adapter's ad map and its item
                            // list so the three stay aligned.
                            novels.add((index - 1) * 23 + 2 + 7 * i, adNovel);
                            novelAdapter.putAd((index - 1) * 23 + 2 + 7 * i, nativeAdVideos.get(i));
                            novelAdapter.insertItem(23 * (index - 1) + 2 + 7 * i, adNovel);
                        }
                    }
                    novelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //加载书类资料
    private void loadSortList() {
        // Taken before the request so that the stored stamp is the time of asking.
        long time = System.currentTimeMillis();
        // The cached list is used if it was stored less than 24 hours (86,400,000 ms) ago.
        if (time - SettingsManager.getInstance().getLong("last_request_sort_time") < 24 * 60 * 60 * 1000) {
            sortList.clear();
            sortNames.clear();
            sortNames.add("全部");
            List<SortModel> cached = SettingsManager.getInstance().getObject("last_sortList", List.class);
            if (cached != null) {
                sortList.addAll(cached);
                for (int i = 0; i < sortList.size(); i++) {
                    sortNames.add(sortList.get(i).sortName);
                    // Only this cached path fills StringCache with id-to-name pairs.
                    StringCache.values.put(sortList.get(i).sortId, sortList.get(i).sortName);
                }
            }
            sortAdapter.notifyDataSetChanged();

            // After 200 ms the sort grid is expanded to show every category, with moreText
            // switched to the up label.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreText.setText(R.string.more_up);
                    moreState = 1;
                    new GridLayoutHelper().adjustHeight(sortGrid, 36);
                }
            }, 200);
            // Skips the network request.
            return;
        }
        // The stamp is written only with a stored list, so a failed or empty reply is fetched
        // again next time.
        ApiClient.loadSortList(new SortListCallback() {
            @Override
            public void onResult(List data) {
                // An empty reply changes nothing, keeping the current names.
                if (data.size() > 0) {
                    SettingsManager.getInstance().putLong("last_request_sort_time", time);
                    sortList.clear();
                    sortNames.clear();
                    sortNames.add("全部");
                    for (int i = 0; i < data.size(); i++) {
                        sortList.add((SortModel)data.get(i));

                        sortNames.add(((SortModel)data.get(i)).sortName);
                    }
                    sortAdapter.notifyDataSetChanged();

                    RhythmApp.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreText.setText(R.string.more_up);
                            moreState = 1;
                            new GridLayoutHelper().adjustHeight(sortGrid, 36);
                        }
                    }, 200);

                    // Saved so the cached path can rebuild the list within the next day.
                    SettingsManager.getInstance().putObject("last_sortList", sortList);
                }
            }
        });
    }

    //收起Grid
    private void collapseGrid() {
        moreText.setText(R.string.more_down);
        moreState = 0;
        // Collapsing shrinks the grid to the height of one cell, which shows one row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)sortGrid.getLayoutParams();
        // Safe to build cell 0 because sortNames always holds at least "全部".
        View convertView =  sortGrid.getAdapter().getView(0, null, sortGrid);
        if(convertView instanceof LinearLayout) {
            try {
                // measure(0, 0) passes UNSPECIFIED for both sides, so the cell reports its natural
                // height.
                convertView.measure(0, 0); //重新测量
                params.height = convertView.getMeasuredHeight();
            }catch (NullPointerException e) {
                // Falls back to 36 dp; if the cell is not a LinearLayout, the height is left
                // unchanged.
                params.height = DisplayUtil.dpToPx(36.0F);
            }
        }
        sortGrid.setLayoutParams(params);
    }

    //加载列表数据
    private void loadNovelPage() {
        // Ad positions from earlier pages no longer apply once the list starts again.
        if (pageIndex == 0) {
            novelAdapter.clearAds();
        }
        // Position p > 0 maps to sortList entry p - 1, e.g. position 3 sends the id of the third
        // category.
        sortId = sortAdapter.getSelected() == 0 ? "" :
                sortList.get(sortAdapter.getSelected() - 1).sortId;
        // Position 1 (连载) sends "0" and position 2 (完结) sends "1".
        endFilter = endAdapter.getSelected() == 0 ? "" :
                (endAdapter.getSelected() == 1 ? "0" : "1");
        // Position 1 (男频) sends "1" and position 2 (女频) sends "0".
        sexFilter = sexAdapter.getSelected() == 0 ? "" :
                (sexAdapter.getSelected() == 1 ? "1" : "0");
        ApiClient.searchNovels(pageIndex + 1, 20, new ModelListCallback() {
            @Override
            public void onModelListLoaded(List<? extends BaseOrmModel> data) {
                // An empty later page leaves the list untouched; an empty first page empties it.
                // Either way the spinner hides.
                if (data.size() > 0) {
                    List<NovelModel> items = new ArrayList<>();
                    // The old rows are cleared only when the reply arrives, so they stay visible
                    // while the request runs.
                    if (pageIndex == 0) {
                        //在首页的时候自动清空当前数据
                        novels.clear();
                    }
                    items.addAll((Collection<? extends NovelModel>) data);
                    // Raised only for a page with items, so an empty reply leaves the next request
                    // on the same page.
                    pageIndex++;

                    //列表不足时，防止多次加载下一页
                    if (items.size() < 20) {
                        hasNextPage = false;
                        loadFlag = 0;
                    }else{
                        hasNextPage = true;
                        loadFlag = 1;
                    }
                    novels.addAll(items);
                    if (novels != null && novels.size() != 0) {
                        novelAdapter.clearItems();
                        novelAdapter.setNovels(novels);
                        // The new pageIndex lets the ad callback drop ads that arrive after
                        // another page or a reset.
                        loadAdNovels(data.size(), pageIndex);
                    }
                } else if (pageIndex == 0) {
                    novels.clear();
                    novelAdapter.clearItems();
                }
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        }, sortId, endFilter, "", sexFilter, "", "");
    }

    public void initViews() {
        ((TextView)findViewById(R.id.title_tV)).setText("分类");
        findViewById(R.id.lay_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SearchActivity.class));
            }
        });

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.list_city_hot);
        progressBar = findViewById(R.id.progressBar);

        // Inflated without a parent because ListView takes ownership of it as a header that
        // scrolls with the rows.
        headerView = LayoutInflater.from(context).inflate(R.layout.activity_cate_line_head, null);
        sortGrid = headerView.findViewById(R.id.grid_sort);
        // The icon font from assets renders the arrow text in moreText.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "dfont/iconfont.ttf");
        moreText = headerView.findViewById(R.id.more_change);
        moreText.setTypeface(typeface);
        endGrid = headerView.findViewById(R.id.grid_end);
        sexGrid = headerView.findViewById(R.id.grid_sex);

        // Added here, before initData sets the adapter, an order that older Android versions
        // require.
        listView.addHeaderView(headerView);
    }

    public void initData() {
        novels = new ArrayList<>();
        novelAdapter = new NovelAdAdapter(context, novels, R.layout.view_novel_normal_item);

        listView.setAdapter(novelAdapter);

        //初始分类设置
        refreshLayout.setRefreshing(true);

        // Positions in these lists match the filter values chosen in loadNovelPage.
        endNames = Arrays.asList("全部", "连载", "完结");
        sexNames = Arrays.asList("全部", "男频", "女频");

        sortList = new ArrayList<>();
        sortNames = new ArrayList<>();
        sortNames.add("全部");
        // The adapter holds sortNames itself, so loadSortList refills it in place and only needs
        // to notify.
        sortAdapter = new SingleChoiceAdapter(context, sortNames);
        sortGrid.setAdapter(sortAdapter);

        endAdapter = new SingleChoiceAdapter(context, endNames);
        endGrid.setAdapter(endAdapter);
        sexAdapter = new SingleChoiceAdapter(context, sexNames);
        sexGrid.setAdapter(sexAdapter);
        // The sort list and first page load at the same time.
        loadSortList();

        // UI 入口，载入第一页数据
        loadNovelPage();
    }

    public void bindListeners() {
        //展开或收起分类
        moreText.setOnClickListener(new SingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                // Expands the grid to show every category; the else branch collapses it to one
                // row.
                if (moreState == 0) {
                    moreText.setText(R.string.more_up);
                    moreState = 1;
                    new GridLayoutHelper().adjustHeight(sortGrid, 36);
                }else {
                   collapseGrid();
                }
            }
        });

        //刷新列表
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Zeroing the stamp makes loadSortList skip the cache and ask the API.
                SettingsManager.getInstance().putLong("last_request_sort_time", 0L);
                pageIndex = 0;
                loadSortList();
                loadNovelPage();
                // The spinner is hidden at once; the page reply hides it again.
                refreshLayout.setRefreshing(false);
            }
        });

        sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any filter change restarts paging from page 1.
                sortAdapter.setSelected(position);
                pageIndex = 0;
                loadNovelPage();
            }
        });

        endGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                endAdapter.setSelected(position);
                pageIndex = 0;
                loadNovelPage();
            }
        });

        sexGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sexAdapter.setSelected(position);
                pageIndex = 0;
                loadNovelPage();
            }
        });

        // 加载监听
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleView, int visibleItemCount, int totalItemCount) {
                // Both counts include the header view, so they compare on the same basis.
                scrollEnd = firstVisibleView + visibleItemCount;
                totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the last row visible.
                if (scrollEnd == totalCount && scrollState == SCROLL_STATE_IDLE) {
                    if (loadFlag == 1) {
                        if(hasNextPage) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadNovelPage();
                            // Reset after the call so the reply, which arrives later, can set it
                            // back to true.
                            hasNextPage = false;
                        }
                    }else {
                        ToastUtil.show("暂无更多");
                    }
                }
            }

            // Kept on the listener so onScrollStateChanged can read the last onScroll values.
            private int scrollEnd;
            private int totalCount;
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_novel_line2;
    }

    /** Tapped again in the tab bar: the list loads again from its first page with the chosen filters. */
    public void refresh() {
        // Unlike a swipe refresh, this keeps the cached category list.
        pageIndex = 0;
        loadNovelPage();
    }

    public void scrollToTop() {
        // Guards against the list not being set.
        if (listView != null) {
            listView.smoothScrollToPositionFromTop(0, 0);
        }
    }
}
