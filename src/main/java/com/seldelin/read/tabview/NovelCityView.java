/*
 * Builds a two-page novel browser: a tab strip over a pager whose page 0 is a GenGetView created
 * with "1" and page 1 one created with "0". The constructor inflates the layout, then wires the
 * views, then opens the saved page, then adds listeners. selectedSex is the shared state: "1" maps
 * to page 0 and any other value to page 1, and every page switch goes through that mapping. The
 * shown page gets initLoad or onShow while the hidden one gets reload. setIndicator uses
 * reflection to give each tab equal width and fixed margins.
 */
package com.seldelin.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.missu.base.listener.ViewClickListener;
import com.missu.base.manager.SettingsManager;
import com.seldelin.read.R;
import com.seldelin.read.activity.SearchActivity;
import com.seldelin.read.view.CustomViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NovelCityView extends AbsRelativeLayout {
    public NovelCityView(Context context) {
        super(context);
        // Inflating into this view has to happen before initViews, because each findViewById call
        // there looks among these inflated children.
        LayoutInflater.from(context).inflate(getLayoutId(),this);
        initViews();
        applySavedSex();
        initListeners();
    }

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ImageView searchButton;

    private List<View> pageViews;
    /**
     * Indexed by pager position, so the order must match pageViews: male first, female second.
     */
    private String[] pageTitles = {"男频", "女频"};
    /**
     * The initial "1" is replaced in initViews by the saved setting before applySavedSex reads it.
     */
    private String selectedSex = "1";

    private GenGetView maleView;
    private GenGetView femaleView;

    @Override
    public int getLayoutId() {
        return R.layout.frag_novel_city1;
    }

    public void initViews() {
        tabLayout=  (TabLayout)findViewById(R.id.channelTabs);
        // Posting defers the margin change until after setupWithViewPager below has created the
        // tabs, so the strip already has children to adjust.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 10, 10);
            }
        });

        viewPager = (CustomViewPager)findViewById(R.id.view_pager_cust);
        viewPager.setScanScroll(true);

        searchButton = (ImageView) findViewById(R.id.lay_search);


        pageViews = new ArrayList<>();
        // The add order fixes the positions: maleView ("1") is page 0 and femaleView ("0") is page
        // 1, which is what the "1"/other checks elsewhere assume.
        maleView = new GenGetView(context, "1");
        femaleView = new GenGetView(context, "0");
        pageViews.add(maleView);
        pageViews.add(femaleView);

        // The adapter never builds views. It attaches and detaches the two prebuilt pages, so a
        // page keeps its state when it leaves and re-enters the container.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }
        });

        // Creates one tab per adapter page, with text taken from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        
        // With nothing saved the default "0" applies, which opens page 1, so femaleView.initLoad
        // runs and maleView.reload runs.
        selectedSex = SettingsManager.getInstance().getString("SELECT_SEX", "0");
    }

    /**
     * 将保存的页面设置为当前页
     */
    public void applySavedSex() {
        if ("1".equals(selectedSex)) {
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(1, false);
        }

        if (viewPager.getCurrentItem() == 0) {
            maleView.initLoad();
            femaleView.reload();
        }  else {
            femaleView.initLoad();
            maleView.reload();
        }
    }

    public void initListeners() {
        searchButton.setOnClickListener(new ViewClickListener() {
            @Override public void onViewClick(View view) {
                context.startActivity(new Intent(context, SearchActivity.class));
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Turns the position back into the sex code, keeping selectedSex consistent with
                // the pager for the next refreshPages.
                if (position == 0) {
                    selectedSex = "1";
                } else {
                    selectedSex = "0";
                }
                refreshPages();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    public void refreshPages() {
        if ("1".equals(selectedSex)) {
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(1, false);
        }
        // Branches on the pager's actual position rather than on selectedSex. The shown page gets
        // onShow and the hidden one is reloaded.
        if (viewPager.getCurrentItem() == 0) {
            maleView.onShow();
            femaleView.reload();
        }  else {
            femaleView.onShow();
            maleView.reload();
        }

    }

    /**
     * Unlike refreshPages, this asks only the shown page to load and leaves the hidden one
     * untouched.
     */
    public void loadCurrentPage() {
        if (viewPager.getCurrentItem() == 0) {
            maleView.loadData();
        } else {
            femaleView.loadData();
        }
    }

    /** The tab shown again: the shown page loads if it has nothing yet, the other reloads. */
    public void refresh() {
        refreshPages();
    }

    public void scrollToTop() {
        (viewPager.getCurrentItem() == 0 ? maleView : femaleView).scrollToTop();
    }

    /** The tab left or the app stopped: the pages' pull-to-refresh spinners stop. */
    public void pause() {
        maleView.pause();
        femaleView.pause();
    }

    /**
     * Reloads both pages whichever one is shown.
     */
    public void reloadBothPages() {
        maleView.reload();
        femaleView.reload();
    }

    /***
     * 反射出TabLayout的指示器方法
     *
     * @param tabs the tab layout whose tabs get the margins
     * @param leftDip left margin of each tab in dp
     * @param rightDip right margin of each tab in dp
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // getDeclaredField searches only the runtime class. If that class does not declare
        // mTabStrip, the method returns early and the tabs keep their layout.
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip != null) {
            tabStrip.setAccessible(true);
        } else {
            return;
        }
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Uses system display metrics and truncates the result. For example, 10dp at density 2.0
        // gives 20px, and the 3dp bottom margin gives 6px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip's width evenly, so each of the two tabs gets
            // half of it minus its margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
