/*
 * Searches books by keyword. initData loads hot search words into a grid, which hides itself if
 * the list comes back empty. The search button, the keyboard's search action and a tapped hot word
 * all end in search, which hides the hot words and replaces the result list with the server's
 * matches. requestId lets only the latest search's reply land, so fast repeated searches never
 * show older results. Tapping a result reports the title with the keyword and opens the detail
 * screen.
 */
package com.seldelin.read.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.db.BaseOrmModel;
import com.missu.base.listener.ModelListCallback;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.listener.SortListCallback;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.adapter.NovelAdapter;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.service.UserApi;

import java.util.ArrayList;
import java.util.List;

/**搜索页面: 热门搜索词, 关键字的搜索结果*/
public class SearchActivity extends BaseNoSwipActivity {

    private ImageView backButton;
    private EditText keywordInput;
    private TextView searchButton;
    private TextView hotTitle;
    private GridView hotGrid;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ListView resultList;
    /**
     * Backs hotAdapter directly, so the grid shows changes to this list after
     * notifyDataSetChanged.
     */
    private List<String> hotWords = new ArrayList<>();
    private ArrayAdapter<String> hotAdapter;
    private List<NovelModel> novels = new ArrayList<>();
    private NovelAdapter novelAdapter;
    /**
     * Trimmed text of the last search started; it is sent with the chosen title when a result is
     * tapped.
     */
    private String keyword = "";
    /**
     * Increased by each search; replies carrying an older number are dropped.
     */
    private int requestId = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        keywordInput = (EditText) findViewById(R.id.search_input);
        searchButton = (TextView) findViewById(R.id.search_go);
        hotTitle = (TextView) findViewById(R.id.search_hot_title);
        hotGrid = (GridView) findViewById(R.id.search_hot);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.search_empty);
        resultList = (ListView) findViewById(R.id.search_list);
    }

    @Override
    protected void initData() {
        hotAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, hotWords);
        hotGrid.setAdapter(hotAdapter);
        novelAdapter = new NovelAdapter(this, new ArrayList<NovelModel>(), R.layout.view_novel_normal_item);
        resultList.setAdapter(novelAdapter);
        UserApi.getHotWords(new SortListCallback<String>() {
            @Override
            public void onResult(List<String> list) {
                hotWords.clear();
                hotWords.addAll(list);
                hotAdapter.notifyDataSetChanged();
                // The hot words are hidden here only when empty; otherwise they stay visible until
                // a search hides them.
                if (hotWords.isEmpty()) {
                    hideViews(hotTitle, hotGrid);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                search(keywordInput.getText().toString());
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning true consumes it,
                // and other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keywordInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The input shows the tapped word, so pressing the search button later repeats it.
                keywordInput.setText(hotWords.get(position));
                search(hotWords.get(position));
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NovelModel novel = novels.get(position);
                // Reports the tapped title together with the current keyword before opening the
                // detail screen.
                UserApi.saveHotWord(novel.articlename, keyword);
                Intent intent = new Intent(context, NovelInfoActivity.class);
                intent.putExtra("article", novel);
                startActivity(intent);
            }
        });
    }

    /** An empty keyword changes nothing; otherwise the matches replace the shown list. */
    public void search(String text) {
        // Trimming first makes blank input count as empty: "  " returns here, and " abc " searches
        // "abc".
        final String word = text.trim();
        if (word.length() == 0) {
            return;
        }
        keyword = word;
        final int request = ++requestId;
        // The hot words and the empty message are hidden while the spinner shows. The hot words do
        // not come back for the rest of this screen.
        hideViews(hotTitle, hotGrid, emptyText);
        showViews(progressBar);
        // Asks for page 1 with up to 50 rows. The word goes in the fifth string argument, where
        // the category screen passes its sortId in the first.
        ApiClient.searchNovels(1, 50, new ModelListCallback() {
            @Override
            public void onModelListLoaded(List<? extends BaseOrmModel> list) {
                // The isFinishing check keeps a late reply from touching views after the screen
                // closes.
                if (request != requestId || isFinishing()) {
                    return;
                }
                hideViews(progressBar);
                novels.clear();
                for (BaseOrmModel model : list) {
                    novels.add((NovelModel) model);
                }
                novelAdapter.clearItems();
                novelAdapter.addItems(novels);
                // The empty message appears only when nothing matched; otherwise it stays hidden
                // from the start of this search.
                if (novels.isEmpty()) {
                    showViews(emptyText);
                }
            }
        }, "", "", "", "", word, "");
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
