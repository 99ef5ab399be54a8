/*
 * Shows one book's details from the NovelModel passed as "article" and offers reading, adding to
 * the local shelf and opening the chapter catalogue. Shelf membership is looked up in the database
 * by articleid each time it is needed, so the add button and the read path follow the current
 * table. fromReader marks the case where this screen was opened over the book's reader. Reading
 * then simply returns to that reader, and a chapter picked in the catalogue closes this screen and
 * reports RESULT_OK.
 */
package com.seldelin.read.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.listener.ResultCallback;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.manager.SettingsManager;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.service.UserApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**书籍详情: 阅读, 加入书架, 目录. 从阅读页打开时("type"="SHELF")该书的阅读页就在下面*/
public class NovelInfoActivity extends BaseNoSwipActivity {

    /**
     * Request code for the catalogue; onActivityResult matches it before closing.
     */
    private final int catalogRequest = 1002;
    private ImageView backButton;
    private ImageView coverImage;
    private TextView nameText;
    private TextView authorText;
    private TextView metaText;
    private TextView introText;
    private TextView latestText;
    private View catalogLayout;
    private Button addButton;
    private Button readButton;
    private NovelModel novel;
    private boolean fromReader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_novel_info;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        coverImage = (ImageView) findViewById(R.id.info_cover);
        nameText = (TextView) findViewById(R.id.info_name);
        authorText = (TextView) findViewById(R.id.info_author);
        metaText = (TextView) findViewById(R.id.info_meta);
        introText = (TextView) findViewById(R.id.info_intro);
        latestText = (TextView) findViewById(R.id.info_latest);
        catalogLayout = findViewById(R.id.info_catalog);
        addButton = (Button) findViewById(R.id.info_add);
        readButton = (Button) findViewById(R.id.info_read);
    }

    @Override
    protected void initData() {
        novel = (NovelModel) getIntent().getSerializableExtra("article");
        fromReader = "SHELF".equals(getIntent().getStringExtra("type"));
        // The quality suffix is appended to the cover address as is, and the default cover shows
        // until the image loads.
        Glide.with(this).load(novel.cover + "?imageMogr2/format/jpg/quality/40")
                .placeholder(R.drawable.cover_default).into(coverImage);
        nameText.setText(novel.articlename);
        authorText.setText(getString(R.string.scr_info_author, novel.author));
        // Meta line example: word count "120k", a known sort name and fullflag "1" give "120k |
        // sort | finished". An unknown sort is skipped, and a null word count makes the line start
        // with the separator.
        String meta = novel.wordCountStr == null ? "" : novel.wordCountStr;
        String sortName = StringCache.values.get(novel.Sortid);
        if (!TextUtils.isEmpty(sortName)) {
            meta += " | " + sortName;
        }
        // Any fullflag other than "1", including null, shows the serial label.
        meta += " | " + getString("1".equals(novel.fullflag) ? R.string.scr_info_finished : R.string.scr_info_serial);
        metaText.setText(meta);
        introText.setText(novel.info);
        // The third '|'-separated part of lastupdateChapter is shown as the latest chapter:
        // "a|b|c" shows c. With fewer than three parts, or null, the label keeps its layout text.
        if (novel.lastupdateChapter != null && novel.lastupdateChapter.split("\\|").length > 2) {
            latestText.setText(getString(R.string.scr_info_latest, novel.lastupdateChapter.split("\\|")[2]));
        }
        showShelfState();
    }

    /**
     * Keyed by articleid; the query in findOnShelf and DbHelper.save in addToShelf use this same
     * map.
     */
    private Map<String, Object> shelfKey() {
        Map<String, Object> map = new HashMap<>();
        map.put("articleid", novel.articleid);
        return map;
    }

    /** The book's shelf row, or null when it is not on the shelf. */
    private NovLibModel findOnShelf() {
        List<NovLibModel> models = DbHelper.query(shelfKey(), NovLibModel.class);
        // If several rows match, the first one is used.
        return models.isEmpty() ? null : models.get(0);
    }

    private void showShelfState() {
        boolean onShelf = findOnShelf() != null;
        addButton.setText(onShelf ? R.string.scr_info_added : R.string.scr_info_add);
        // Disabled once the book is on the shelf, so this screen does not reach addToShelf again
        // for the same book.
        addButton.setEnabled(!onShelf);
    }

    private void addToShelf() {
        NovLibModel lib = new NovLibModel();
        lib.articleId = novel.articleid;
        lib.articleName = novel.articlename;
        lib.cover = novel.cover;
        lib.isvip = novel.isvip;
        // field1 keeps the word count as text, and field2 to field5 are copied unchanged.
        lib.field1 = novel.wordCount + "";
        lib.field2 = novel.field2;
        lib.field3 = novel.field3;
        lib.field4 = novel.field4;
        lib.field5 = novel.field5;
        lib.lastupadtechap = novel.lastupdateChapter;
        // lastTime is set to now; it is the column the shelf sorts on when "libOreder" is on.
        lib.lastTime = System.currentTimeMillis();
        // The first-shelf report runs only for a logged-in user while "first_add_lib" is empty.
        // The flag is set only when the server answers exactly "success!", so a failed report is
        // tried again on a later add.
        if (LoginManager.isLoggedIn() && TextUtils.isEmpty(SettingsManager.getInstance().getString("first_add_lib"))) {
            UserApi.reportFirstBookshelf(LoginManager.getUser().userName, new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    if ("success!".equals(result)) {
                        SettingsManager.getInstance().putString("first_add_lib", "0");
                    }
                }
            });
        }
        // Zeroed on every shelf change, as in LibUpdaActivity.deleteSelected.
        SettingsManager.getInstance().putLong("last_request_time2", 0L);
        // The row is saved under the articleid key.
        DbHelper.save(lib, shelfKey());
        ApiClient.addSubNum(LoginManager.getUser().userId, novel.articleid);
        // Re-reading the shelf switches the button to its added, disabled state.
        showShelfState();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                addToShelf();
            }
        });
        readButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (fromReader) {
                    // the reader of this book is open under this screen: back to it
                    finish();
                    return;
                }
                // When the book is on the shelf, its stored row is passed to the reader; otherwise
                // the reader gets the plain NovelModel.
                NovLibModel lib = findOnShelf();
                if (lib != null) {
                    ReadActivity.startReader(NovelInfoActivity.this, lib, "");
                } else {
                    ReadActivity.startReader(NovelInfoActivity.this, novel, "");
                }
            }
        });
        catalogLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, ChapterActivity.class);
                intent.putExtra("novelChap", novel);
                startActivityForResult(intent, catalogRequest);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chapter chosen in the catalogue opened a new reader: the reader below closes (RESULT_OK).
        if (requestCode == catalogRequest && resultCode == RESULT_OK && fromReader) {
            // The result is set before finish so that it reaches the reader that opened this
            // screen.
            setResult(RESULT_OK);
            finish();
        }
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
