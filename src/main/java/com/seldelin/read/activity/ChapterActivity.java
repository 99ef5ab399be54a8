/*
 * Lists the chapters of the novel passed as "novelChap" and opens the reader at the chosen one.
 * Chapters load from ApiClient in pages of 100. Each page is keyed by the chapterorder of the last
 * chapter already loaded, and the growing list is saved to ReadCache after each page. The cached
 * list is used only when its last chapterId equals the first "|"-separated part of
 * novel.lastupdateChapter. Otherwise loading starts from order 0. Scrolling to rest on the last
 * row, or a swipe refresh, fetches the next page.
 */
package com.seldelin.read.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.db.BaseOrmModel;
import com.missu.base.listener.ModelListCallback;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.adapter.ChapterAdapter;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.service.ReadCache;
import com.missu.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterActivity extends BaseNoSwipActivity {

    private ImageView backButton;
    private NovelModel novel;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private String articleId;
    private List<ChapterModel> chapters = new ArrayList<>();
    private ChapterAdapter adapter;
    private int offset = 0;
    private int pageSize = 100;
    /**
     * Cleared at the start of each load, so reaching the bottom mid-request shows a toast instead
     * of sending a second request.
     */
    private boolean hasMore = false;
    private int lastVisibleIndex;// 当前可见区域的最后一条的索引
    private int totalCount;// 所有条目总数量
    /**
     * Paging cursor: chapterorder of the last chapter held, with 0 meaning from the beginning.
     */
    private int lastChapterOrder = 0;
    private void loadChapters() {
        hasMore = false;
        showLoading();
        ApiClient.loadChapters(articleId, lastChapterOrder, pageSize, new ModelListCallback() {
            @Override
            public void onModelListLoaded(List<? extends BaseOrmModel> list) {
                hideLoading();
                // A full page means more may exist: 100 rows gives true, 37 gives false, and 0
                // gives false and changes nothing.
                hasMore = list.size() >= pageSize;
                if (list.size() > 0) {
                    List<ChapterModel> loaded = new ArrayList<>();
                    loaded.addAll((List<ChapterModel>) list);
                    // New rows are appended rather than replacing the list, so a refresh adds the
                    // next page instead of reloading.
                    chapters.addAll(loaded);
                    lastChapterOrder = loaded.get(loaded.size() - 1).chapterorder;
                    // The whole accumulated list is saved each time, not just the new page.
                    ReadCache.getInstance().saveChapters(articleId, chapters);
                    adapter.setData(chapters);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) this.findViewById(R.id.imgBack);
        listView = (ListView) this.findViewById(R.id.list_chapter);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initData() {
        novel = (NovelModel) getIntent().getSerializableExtra("novelChap");
        articleId = novel.articleid;
        adapter = new ChapterAdapter(this, novel.isvip);
        listView.setAdapter(adapter);

        List<ChapterModel> cached = ReadCache.getInstance().getChapters(articleId);
        // Example: lastupdateChapter "123|Title" splits to "123", which must equal the last cached
        // chapterId; on a mismatch or an empty cache, loading starts afresh.
        if (cached != null && cached.size() > 0 && novel.lastupdateChapter.split("\\|")[0].equals(cached.get(cached.size() - 1).chapterId)) {
            // On the cached path hasMore stays false, so the scroll end shows "暂无更多". A swipe
            // refresh still calls loadChapters from this cursor.
            lastChapterOrder = cached.get(cached.size() - 1).chapterorder;
            chapters = cached;
            adapter.setData(chapters);
            adapter.notifyDataSetChanged();
        } else {
            loadChapters();
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterActivity.this.finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list is saved again before the reader opens; the chosen chapter is passed by
                // chapterId.
                ReadCache.getInstance().saveChapters(articleId, chapters);
                ChapterModel chapter = chapters.get(i);
                ReadActivity.startReader(ChapterActivity.this, novel, chapter.chapterId);
                setResult(RESULT_OK);
                ChapterActivity.this.finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // This sum equals totalItemCount only when the last row is on screen.
                ChapterActivity.this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
                ChapterActivity.this.totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading triggers only once scrolling has stopped with the last row visible.
                if (ChapterActivity.this.lastVisibleIndex == ChapterActivity.this.totalCount && scrollState == SCROLL_STATE_IDLE) {
                    if (ChapterActivity.this.hasMore) {
                        ChapterActivity.this.loadChapters();
                    } else {
                        ToastUtil.show("暂无更多");
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChapterActivity.this.loadChapters();
                // The spinner stops at once; showLoading inside loadChapters shows the actual
                // progress.
                refreshLayout.setRefreshing(false);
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
