/*
 * Lets the user pick books from the local shelf table and delete them. loadShelf reads the rows
 * into novels and resets selectedMap, which holds one chosen flag per list position. showSelection
 * then passes both to the adapter and updates the title count, the select-all label and the delete
 * button. The click handlers only flip flags in selectedMap and call showSelection. Deletion goes
 * through a confirm dialog to deleteSelected, which removes the rows, reloads, and closes the
 * screen once the shelf is empty.
 */
package com.seldelin.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.manager.SettingsManager;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.adapter.NovelLibAdapter;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.NovLibModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**书架编辑: 选择书籍, 从书架移除*/
public class LibUpdaActivity extends BaseNoSwipActivity {

    private TextView cancelText;
    private TextView titleText;
    private TextView selectAllText;
    private GridView libGrid;
    private Button deleteButton;
    private NovelLibAdapter adapter;
    /**
     * Shelf rows in display order; index i here is the same i used as a key in selectedMap and as
     * the grid position.
     */
    private List<NovLibModel> novels = new ArrayList<>();
    /**
     * Keyed by list position, not by book id, so it is rebuilt on every reload. Every position
     * from 0 to novels.size()-1 must have an entry, because selectedCount and deleteSelected unbox
     * get(i) directly.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lib_upda;
    }

    @Override
    protected void initView() {
        cancelText = (TextView) findViewById(R.id.lib_cancel);
        titleText = (TextView) findViewById(R.id.lib_title);
        selectAllText = (TextView) findViewById(R.id.lib_select_all);
        libGrid = (GridView) findViewById(R.id.lib_grid);
        deleteButton = (Button) findViewById(R.id.lib_delete);
    }

    @Override
    protected void initData() {
        // "isList" true is the shelf's cover grid (three columns), false its one-column list
        boolean isList = getIntent().getBooleanExtra("isList", true);
        // The column count must match the adapter's mode, which the next line sets from the same
        // flag.
        libGrid.setNumColumns(isList ? 3 : 1);
        adapter = new NovelLibAdapter(this, isList);
        libGrid.setAdapter(adapter);
        loadShelf();
    }

    /** The shelf in the shelf tab's order ("libOreder": last read first, else by name), none chosen. */
    private void loadShelf() {
        // Cleared first, so a failed query below leaves an empty list rather than stale rows.
        novels.clear();
        try {
            String order = SettingsManager.getInstance().getBoolean("libOreder", true) ? "lastTime" : "articleName";
            novels.addAll(DbHelper.queryBuilder(NovLibModel.class).orderBy(order, false).query());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every position is reset to unchosen, so an old selection never carries over to a
        // reloaded list whose positions may now hold different books.
        selectedMap.clear();
        for (int i = 0; i < novels.size(); i++) {
            selectedMap.put(i, false);
        }
        showSelection();
    }

    /**
     * Counts the true flags over the current list range; for example, flags {false, true, true}
     * give 2.
     */
    private int selectedCount() {
        int count = 0;
        for (int i = 0; i < novels.size(); i++) {
            if (selectedMap.get(i)) count++;
        }
        return count;
    }

    private void showSelection() {
        int count = selectedCount();
        titleText.setText(getString(R.string.scr_lib_selected, count));
        // count > 0 keeps an empty shelf from showing the select-none label, since 0 == 0 would
        // otherwise count as all chosen.
        boolean all = count > 0 && count == novels.size();
        selectAllText.setText(all ? R.string.scr_lib_select_none : R.string.scr_lib_select_all);
        // Delete stays disabled while nothing is chosen, so the confirm dialog and deleteSelected
        // are reached only with at least one row marked.
        deleteButton.setEnabled(count > 0);
        // The adapter gets the same list and map objects each time and is then told to redraw.
        adapter.setData(novels, selectedMap);
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        // Each chosen row is deleted by its articleid. novels is not changed inside the loop, so
        // positions stay aligned with selectedMap until the reload.
        for (int i = 0; i < novels.size(); i++) {
            if (selectedMap.get(i)) {
                Map<String, Object> key = new HashMap<>();
                key.put("articleid", novels.get(i).articleId);
                DbHelper.delete(key, NovLibModel.class);
            }
        }
        // The same stored time is zeroed in NovelInfoActivity.addToShelf, so every shelf change
        // resets it.
        SettingsManager.getInstance().putLong("last_request_time2", 0L);
        // Reloading re-reads the table and clears the selection, so deleted rows drop out of both
        // the grid and the map.
        loadShelf();
        if (novels.isEmpty()) {
            finish();
        }
    }

    @Override
    protected void initListener() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any row is unchosen this selects all; when all are already chosen it clears
                // them. On an empty shelf 0 < 0 is false and the loop does nothing.
                boolean select = selectedCount() < novels.size();
                for (int i = 0; i < novels.size(); i++) {
                    selectedMap.put(i, select);
                }
                showSelection();
            }
        });
        libGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped position; grid positions match novels indices because the
                // adapter is given novels.
                selectedMap.put(position, !selectedMap.get(position));
                showSelection();
            }
        });
        deleteButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The question shows the current count. Only the positive button deletes, and
                // cancel just closes the dialog.
                new AlertDialog.Builder(context)
                        .setMessage(getString(R.string.scr_lib_delete_ask, selectedCount()))
                        .setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                            }
                        })
                        .setNegativeButton(R.string.base_cancel, null)
                        .show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
