/*
 * Builds the category tab and fills it from the server or from a cache less than a day old. The
 * constructor inflates the layout, then runs initViews, initAdapters and initListeners in that
 * order. initAdapters starts loadSorts, which either reads the cached list or asks ApiClient, and
 * both paths end in distributeSorts. That method splits sortList into the three group lists in
 * place. The grid's adapter always points at one of those lists, and a click on the left list
 * swaps which one it shows and moves the highlight.
 */
package com.seldelin.read.tabview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.missu.base.listener.SortListCallback;
import com.missu.base.manager.SettingsManager;
import com.seldelin.read.R;
import com.seldelin.read.adapter.CategoryAdapter;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Category tab: the left list holds three fixed top-level groups, and the grid shows the
 * categories of the selected group.
 */
public class CateView extends AbsRelativeLayout {
    public CateView(Context context) {
        super(context);
        // Inflating into this view must come first, because initViews looks up its children with
        // findViewById.
        LayoutInflater.from(context).inflate(getLayoutId(),this);
        initViews();
        // initAdapters uses superList and cateGrid, and initListeners uses the adapter, so this
        // order must stay.
        initAdapters();
        initListeners();
    }

    private ListView superList;
    public GridView cateGrid;
    /**
     * Order must match onItemClick and selectedSuper: position 0 is ancientList, 1 is modernList,
     * and anything else is otherList.
     */
    private String[] superNames = new String[]{"古装", "现代", "其他"};
    /**
     * Index into superNames of the highlighted group; getView compares each row against it.
     */
    private int selectedSuper = 0;

    public CategoryAdapter cateAdapter;


    /**
     * The adapter holds a reference to one of the three group lists, so distributeSorts refills
     * them in place instead of replacing them.
     */
    private List<SortModel> sortList = new ArrayList<>();
    private List<SortModel> ancientList = new ArrayList<>();
    private List<SortModel> modernList = new ArrayList<>();
    private List<SortModel> otherList = new ArrayList<>();

    /**
     * Both paths end in distributeSorts; on the network path, the lists stay as they were until
     * the callback runs.
     */
    private void loadSorts() {
        // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
        long curTime = System.currentTimeMillis();
        // the sort list is requested at most once a day, otherwise the cached one is used
        if (curTime - SettingsManager.getInstance().getLong("last_request_sort_time") < 24 * 60 * 60 * 1000) {
            sortList.clear();
            // Refilled in place; a stamp stored without a cached copy leaves it empty.
            List<SortModel> cached = SettingsManager.getInstance().getObject("last_sortList", List.class);
            if (cached != null) {
                sortList.addAll(cached);
            }
            // This runs even when the cache was missing; sortList is then empty, so
            // distributeSorts leaves the groups unchanged.
            distributeSorts();
        } else {
            // The timestamp is stored only with the cached copy, so a failed or empty reply is
            // requested again next time.
            ApiClient.loadSortList(new SortListCallback() {
                @Override
                public void onResult(List objects) {
                    // An empty reply leaves the current lists and the cached copy unchanged.
                    if (objects.size() > 0) {
                        // The stamp is the time the request started, captured in curTime, not the
                        // time the reply arrived.
                        SettingsManager.getInstance().putLong("last_request_sort_time", curTime);
                        sortList.clear();
                        for (int i = 0; i < objects.size(); i++) {
                            // Each entry is cast to SortModel, so the callback expects only that
                            // type in the list.
                            SortModel sort = (SortModel) objects.get(i);
                            sortList.add(sort);
                        }

                        // The cached copy keeps every category, including those with count "0";
                        // filtering happens only in distributeSorts.
                        SettingsManager.getInstance().putObject("last_sortList", sortList);
                        distributeSorts();
                    }
                }
            });
        }
    }

    /** Loads the categories again (the cached copy within a day). */
    public void refresh() {
        loadSorts();
    }

    private void distributeSorts() {
        // A null or empty list leaves the previous groups as they are.
        if (sortList != null && sortList.size() > 0) {
            // All three lists are cleared together, so a category that moved to another group does
            // not stay in its old list.
            modernList.clear();
            ancientList.clear();
            otherList.clear();
            for (int i = 0; i < sortList.size(); i++) {
                SortModel sortModel = sortList.get(i);
                // sortCount is compared as a string, so only the exact text "0" is skipped.
                if ("0".equals(sortModel.sortCount)) {
                    continue;
                }
                // Any group name other than these two, including null, falls into otherList.
                if ("现代".equals(sortModel.superSortName)) {
                    modernList.add(sortModel);
                } else if ("古装".equals(sortModel.superSortName)) {
                    ancientList.add(sortModel);
                } else {
                    otherList.add(sortModel);
                }
            }

            // Only the grid needs notifying, because the left list's three names never change
            // here.
            cateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_category_1;
    }

    public void initViews() {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        superList = (ListView)findViewById(R.id.list_super);
        cateGrid = (GridView)findViewById(R.id.grid_cate);
    }

    public void initAdapters() {
        cateAdapter = new CategoryAdapter(context);
        // This starts with ancientList because selectedSuper starts at 0.
        cateAdapter.setData(ancientList);
        cateGrid.setAdapter(cateAdapter);

        // This must run after cateAdapter is created, because the cached path calls
        // cateAdapter.notifyDataSetChanged synchronously.
        loadSorts();

        // The left list's adapter reads only superNames and selectedSuper, both owned by this
        // view.
        superList.setAdapter(new BaseAdapter() {


            @Override
            public int getCount() {
                // Fixed to the length of superNames.
                return 3;
            }

            @Override
            public Object getItem(int position) {
                // Positions come only from the fixed count of 3, so the index always stays within
                // superNames.
                return superNames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.cate_super_item, null);
                TextView txtName = (TextView) view.findViewById(R.id.txt_cate_img);
                txtName.setText(superNames[position]);
                // The selected group is drawn in the main colour, and the others in the normal
                // text colour.
                if (position == selectedSuper) {
                    txtName.setTextColor(ContextCompat.getColor(context, R.color.too_main_color));
                } else {
                    txtName.setTextColor(ContextCompat.getColor(context, R.color.text_font));
                }
                return view;
            }
        });
    }

    public void initListeners() {
         findViewById(R.id.imgBack).setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
             }
        });

        superList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching groups hands the adapter a different list object; distributeSorts
                // later refills whichever list is showing, so the grid keeps up without another
                // setData call.
                if (position == 0) {
                    cateAdapter.setData(ancientList);
                } else if (position == 1) {
                    cateAdapter.setData(modernList);
                } else {
                    cateAdapter.setData(otherList);
                }

                // Set before the notify below so getView redraws the highlight on the new row.
                selectedSuper = position;

                ((BaseAdapter) superList.getAdapter()).notifyDataSetChanged();
                // The grid then redraws from the newly chosen list.
                cateAdapter.notifyDataSetChanged();
            }
        });
    }
}
