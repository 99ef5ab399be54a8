/*
 * Shows one channel's popular novels as a list that pages forward as it is scrolled. loadData asks
 * for page nextPage of 20 rows. Its callback merges the reply into novels and then refills the
 * adapter from that list. The scroll listener calls loadData once the last row is on screen, and
 * pull-to-refresh calls reload, which rewinds to page 1. The listeners and the callback share
 * loading, hasMore and nextPage, and requestId marks each request so only the newest reply is
 * applied. The constructor sends nothing; the first request comes from initLoad or onShow.
 */
package com.seldelin.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.missu.base.db.BaseOrmModel;
import com.missu.base.listener.ModelListCallback;
import com.seldelin.read.R;
import com.seldelin.read.activity.NovelInfoActivity;
import com.seldelin.read.adapter.NovelAdapter;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.service.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of the city tab: the channel's popular novels ("1" male, "0" female), a page at a
 * time as the list is scrolled to its end.
 */
public class GenGetView extends AbsRelativeLayout {

    /**
     * A reply with fewer than this many rows is taken as the channel's last page.
     */
    private static final int pageSize = 20;
    private String sex;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private NovelAdapter adapter;
    /**
     * Everything loaded so far, in page order. The adapter is rebuilt from it after each reply,
     * and item clicks index into it.
     */
    private List<NovelModel> novels = new ArrayList<>();
    /**
     * The 1-based page to ask for next. It moves forward only when a reply brings at least one
     * novel, so an empty reply asks for the same page again.
     */
    private int nextPage = 1;
    private boolean hasMore = true;
    /**
     * Set while a request is out, so the scroll listener does not send a second request for the
     * same page.
     */
    private boolean loading = false;
    /**
     * Counts the requests sent. Each callback compares its own number with it and is dropped if a
     * newer request has started since.
     */
    private int requestId = 0;

    public GenGetView(Context context, String sex) {
        super(context);
        this.sex = sex;
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.gen_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.gen_empty);
        // The adapter gets a list of its own, not novels. Rows reach it only through clearItems
        // and addItems in the load callback.
        adapter = new NovelAdapter(context, new ArrayList<NovelModel>(), R.layout.view_novel_normal_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < novels.size()) {
                    Intent intent = new Intent(GenGetView.this.context, NovelInfoActivity.class);
                    intent.putExtra("article", novels.get(position));
                    GenGetView.this.context.startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible. For example, first 15, visible 5 and total
                // 20 give 20 >= 20. total > 0 keeps an empty list from loading here, and hasMore
                // and loading stop repeats after the last page or while a page is in flight.
                if (total > 0 && first + visible >= total && hasMore && !loading) {
                    loadData();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_gen_get;
    }

    /** The first showing: loads the first page, with the spinner, unless novels are shown. */
    public void initLoad() {
        if (novels.isEmpty()) {
            showViews(progressBar);
            loadData();
        }
    }

    /** Starts over from the first page; the shown list stays until the new one arrives. */
    public void reload() {
        // A request that is already out keeps running, but its reply is ignored because the
        // loadData call below bumps requestId.
        nextPage = 1;
        hasMore = true;
        loading = false;
        loadData();
    }

    /** Shown again after the other channel: loads only if nothing has come yet. */
    public void onShow() {
        // Unlike initLoad, it also skips while a request is out, so coming back to the channel
        // quickly does not send a duplicate first-page request.
        if (novels.isEmpty() && !loading) {
            initLoad();
        }
    }

    public void scrollToTop() {
        // Jumps straight to the first row, without animation.
        listView.setSelection(0);
    }

    /** Left unseen: a pull-to-refresh in progress stops showing (the load still ends it). */
    public void pause() {
        refreshLayout.setRefreshing(false);
    }

    /** Loads the next page of the channel's novels. */
    public void loadData() {
        loading = true;
        // The page and the request number are captured now, because nextPage and requestId can
        // change before the reply arrives.
        final int request = ++requestId;
        final int page = nextPage;
        ApiClient.loadNovelList("popularity", sex, page, pageSize, "", "", new ModelListCallback() {
            @Override
            public void onModelListLoaded(List<? extends BaseOrmModel> list) {
                // A stale reply leaves every field alone, including loading, which the newer
                // request's reply will clear.
                if (request != requestId) {
                    return;
                }
                loading = false;
                hideViews(progressBar);
                refreshLayout.setRefreshing(false);
                // Clearing here rather than in reload keeps the old rows on screen until page 1
                // has come back.
                if (page == 1) {
                    novels.clear();
                }
                for (BaseOrmModel model : list) {
                    novels.add((NovelModel) model);
                }
                // For example, 20 rows leave hasMore true, and 7 rows set it false, so scrolling
                // stops asking.
                hasMore = list.size() >= pageSize;
                if (list.size() > 0) {
                    nextPage = page + 1;
                }
                // The adapter is given the whole merged list again, not just the new rows.
                adapter.clearItems();
                adapter.addItems(novels);
                emptyText.setVisibility(novels.isEmpty() ? VISIBLE : GONE);
            }
        });
    }
}
