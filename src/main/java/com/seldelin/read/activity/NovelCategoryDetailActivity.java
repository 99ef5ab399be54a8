/*
 * Lists the books of one category, loaded page by page from the server. loadPage sends a search
 * for the category's sortId. Its callback replaces the list on page 1 or appends to it otherwise,
 * then rebuilds the adapter from novels. Pull-to-refresh reloads page 1, and the scroll listener
 * asks for nextPage when the last row comes into view, guarded by hasMore and loading. requestId
 * lets only the newest request's reply count, so a refresh during a page load drops the older
 * reply.
 */
package com.seldelin.read.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.db.BaseOrmModel;
import com.missu.base.listener.ModelListCallback;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.adapter.NovelAdapter;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.model.SortModel;
import com.seldelin.read.service.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**分类详情: 一个分类("sort")的书籍, 滑到底部加载下一页*/
public class NovelCategoryDetailActivity extends BaseNoSwipActivity {

    /**
     * A reply shorter than this means the last page has arrived.
     */
    private final int pageSize = 20;
    private ImageView backButton;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private NovelAdapter adapter;
    private List<NovelModel> novels = new ArrayList<>();
    private SortModel sort;
    /**
     * Moves past a page only when that page returned at least one book.
     */
    private int nextPage = 1;
    private boolean hasMore = true;
    /**
     * Set while a request is out, so the scroll listener, which fires repeatedly while scrolling,
     * does not start the same page twice.
     */
    private boolean loading = false;
    /**
     * Increased for each request; a reply whose captured number no longer matches is ignored.
     */
    private int requestId = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_category_detail;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.category_title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.category_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.category_empty);
    }

    @Override
    protected void initData() {
        sort = (SortModel) getIntent().getSerializableExtra("sort");
        String name = sort.sortName;
        if (TextUtils.isEmpty(name)) {
            // When the model has no name, the title falls back to the cached name looked up by
            // sortId.
            name = StringCache.values.get(sort.sortId);
        }
        titleText.setText(name);
        adapter = new NovelAdapter(this, new ArrayList<NovelModel>(), R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        // The spinner covers only the first load; the callback hides it.
        showViews(progressBar);
        loadPage(1);
    }

    private void loadPage(final int page) {
        loading = true;
        final int request = ++requestId;
        ApiClient.searchNovels(page, pageSize, new ModelListCallback() {
            @Override
            public void onModelListLoaded(List<? extends BaseOrmModel> list) {
                // Stale replies and replies after close are dropped without touching any view.
                // loading is then left for the newer request to clear.
                if (request != requestId || isFinishing()) {
                    return;
                }
                loading = false;
                hideViews(progressBar);
                refreshLayout.setRefreshing(false);
                // Page 1 replaces the list, which is how a refresh removes old rows.
                if (page == 1) {
                    novels.clear();
                }
                for (BaseOrmModel model : list) {
                    novels.add((NovelModel) model);
                }
                // Example: 20 rows with pageSize 20 keep hasMore true, while 7 rows set it false,
                // so reaching the end no longer requests.
                hasMore = list.size() >= pageSize;
                if (list.size() > 0) {
                    nextPage = page + 1;
                }
                // The adapter is refilled from the whole list rather than appended to, so it
                // always mirrors novels and positions match.
                adapter.clearItems();
                adapter.addItems(novels);
                emptyText.setVisibility(novels.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, sort.sortId, "", "", "", "", "");
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // total > 0 keeps an empty list from triggering a load, and first + visible >=
                // total means the last row is on screen. Example: first 13, visible 7 and total 20
                // give 20 >= 20, so nextPage loads.
                if (total > 0 && first + visible >= total && hasMore && !loading) {
                    loadPage(nextPage);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NovelInfoActivity.class);
                // position indexes novels directly, since the adapter holds the same rows in the
                // same order.
                intent.putExtra("article", novels.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
