/*
 * Shows one recommended list of novels for a single type. The constructor inflates the layout and
 * restyles the toolbar. setupAdapter then shows the cached list at once through getLocal and calls
 * loadRecommendations. That call either reads the cache again or asks for 60 "competitive" novels,
 * then stores them along with a fresh time stamp. novels is the list that item clicks read, and
 * both the cache path and the network path refill the adapter from it. Pull-to-refresh zeroes the
 * time stamp, so the load that follows always goes to the network.
 */
package com.seldelin.read.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.missu.base.db.BaseOrmModel;
import com.missu.base.listener.ModelListCallback;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.DisplayUtil;
import com.missu.base.util.NetworkUtil;
import com.seldelin.read.R;
import com.seldelin.read.activity.NovelInfoActivity;
import com.seldelin.read.adapter.NovelAdapter;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.service.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended-novels tab. It shows the cached "last_novel1" list first and goes to the network at
 * most once per 30 s, tracked by "last_request_time1" (both keys end with the type).
 */
public class ItemListView extends AbsRelativeLayout {
    private ListView listView;
    /**
     * Starts as the list handed to the adapter, but getLocal may rebind it to the cached list.
     */
    private List<NovelModel> novels;
    private NovelAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Also ends both storage keys, so each type keeps its own cache and its own time stamp.
     */
    private int type; // the gender of the request: a channel (0, 1), or both when negative


    /**
     * initViews must run first, because setupAdapter uses listView and starts loading at once.
     */
    public ItemListView(Context context, int type) {
        super(context);
        this.type = type;
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initViews();
        setupAdapter();
        bindListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_novel_popularity;
    }

    public void initViews() {
        // The cast assumes the toolbar sits inside a RelativeLayout.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams();
        // A 65dp toolbar with 25dp of top padding leaves 40dp for its content.
        params.height = DisplayUtil.dpToPx(65.0F);
        findViewById(R.id.toolbar).setLayoutParams(params);
        findViewById(R.id.toolbar).setPadding(0, DisplayUtil.dpToPx(25.0F), 0, 0);
        ((TextView) findViewById(R.id.tvTitNovel)).setText("精品推荐");
        ((TextView) findViewById(R.id.tvTitNovel)).setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.too_blue));
        listView = (ListView) findViewById(R.id.novel_popularity_listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    public void setupAdapter() {
        novels = new ArrayList<>();
        adapter = new NovelAdapter(context, novels, R.layout.view_novel_normal_item);
        adapter.setListMode(true);
        listView.setAdapter(adapter);
        // The cache is shown first, so the list is filled before any network reply arrives.
        getLocal();
        loadRecommendations();
    }

    public void bindListeners() {
        findViewById(R.id.imgBack).setVisibility(GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions inside novels open the detail page, which gets the novel as the
                // "article" extra.
                if (position < novels.size()) {
                    final NovelModel novel = novels.get(position);
                    Intent intent = new Intent(context, NovelInfoActivity.class);
                    intent.putExtra("article", novel);
                    context.startActivity(intent);
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image requests are paused while the list moves and resumed once it is idle, so
                // covers load only for rows that come to rest on screen.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(context).resumeRequests();
                } else {
                    Glide.with(context).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Zeroing the stamp forces the network path. The spinner stops at once instead of
                // waiting for the result.
                SettingsManager.getInstance().putLong("last_request_time1" + type, 0L);
                loadRecommendations();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void getLocal() {
        List<NovelModel> localNovels = SettingsManager.getInstance().getObject("last_novel1" + type, List.class);
        if (localNovels != null && localNovels.size() > 0) {
            // Rebinds novels to the cached list, so later clear/addAll calls and item clicks use
            // that list. The adapter is refilled separately through clearItems/addItems.
            novels = localNovels;
            // The cast means context must be an Activity. When that activity is finishing, novels
            // is still rebound but the adapter is left as it was.
            if (!((Activity) context).isFinishing()) {
                adapter.clearItems();
                adapter.addItems(novels);
            }
        }
    }

    private void loadRecommendations() {
        // Without a connection nothing changes, and whatever getLocal showed stays.
        if (NetworkUtil.isConnected()) {
            final long now = System.currentTimeMillis();
            // For example, a stamp written 10 s ago gives 10,000 < 30,000, so the cache is reused.
            // A zero stamp gives the whole clock value and always goes to the network.
            if ((now - SettingsManager.getInstance().getLong("last_request_time1" + type)) < 30 * 1000) { // ms
                getLocal();
            } else {
                // The stamp and cache are written only for a non-empty result, so an empty reply
                // leaves the 30 s window open and the next call retries. now is taken before the
                // request is sent.
                ApiClient.loadNovelList("competitive", type < 0 ? "" : "" + type, 1, 60, "", "", new ModelListCallback() {
                    @Override
                    public void onModelListLoaded(List<? extends BaseOrmModel> result) {
                        if (result.size() > 0) {
                            // novels is cleared and refilled in place. When getLocal has rebound
                            // it, this same list object is what gets stored under last_novel1
                            // below.
                            novels.clear();
                            novels.addAll((List<NovelModel>) result);
                            if (!((Activity) context).isFinishing()) {
                                adapter.clearItems();
                                adapter.addItems(novels);
                            }
                            SettingsManager.getInstance().putLong("last_request_time1" + type, now);
                            // Stored as an object under the type's key. getLocal reads it back on
                            // the next construction or inside the 30 s window.
                            SettingsManager.getInstance().putObject("last_novel1" + type, novels);
                        }
                    }
                });

            }
        }

    }

}
