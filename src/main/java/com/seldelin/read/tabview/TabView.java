/*
 * Lays out a bottom bar of tabs over a container of pages and keeps page visibility, tab icons and
 * text colours in step. The caller adds pages with addTab in tab order, then calls setParameters,
 * which loads normal and selected drawables and colours through SkinManager, sizes the bar and
 * paints the current tab; a tab change must not come before that, since selectTab reads the
 * drawable arrays. Taps, clicks and setIndex all go through selectTab, which tells the
 * SlideListener of each real change, while a double tap also reports a reselect.
 */
package com.seldelin.read.tabview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.missu.base.listener.TabTouchListener;
import com.missu.base.slideview.SlideListener;
import com.missu.base.util.DisplayUtil;
import com.seldelin.read.R;
import com.seldelin.read.activity.MainActivity;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar over a stack of pages. Only one page is visible at a time, and each page is
 * matched to its tab by index.
 */
public class TabView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Pages in tab order; page i belongs to tab i.
	 */
	private List<View> pageViews;
	private RelativeLayout containerView;//放置pageviews的
	private LinearLayout bottomLayout;//tab所在layout的parent
	private RelativeLayout[] tabLayouts;
	private ImageView[] tabImages;
	private TextView[] tabTexts;
	
	private Drawable[] selectedDrawables;
	private Drawable[] normalDrawables;
	private int selectedTextColor,normalTextColor;
	
	/**
	 * Index of the shown tab; setParameters briefly sets it to -1 to force a repaint.
	 */
	private int currentIndex=0;
	
	private SlideListener slideListener;
	/**
	 * Bar height in pixels, shared statically and set by setParameters; 0 until then.
	 */
	public static int barHeight;
	public TabView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.main_tab1_view,
				this);
		
		pageViews = new ArrayList<View>();
		containerView = (RelativeLayout) findViewById(R.id.containerview);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		// Each child of the bottom bar is one tab. Its views must use the ids layout1/img1/text1,
		// layout2/img2/text2 and so on. A missing id leaves a null here and throws at setTag.
		int childCount = bottomLayout.getChildCount();
		
		tabLayouts = new RelativeLayout[childCount];
		tabImages = new ImageView[childCount];
		tabTexts = new TextView[childCount];
		for(int i=0;i<childCount;i++){
			tabLayouts[i] = (RelativeLayout) findViewById(getResources().getIdentifier("layout"+(i+1), "id", getContext().getPackageName()));
			tabImages[i] = (ImageView) findViewById(getResources().getIdentifier("img"+(i+1), "id", getContext().getPackageName()));
			tabTexts[i] = (TextView) findViewById(getResources().getIdentifier("text"+(i+1), "id", getContext().getPackageName()));
			// The tag carries the tab index back to onClick.
			tabLayouts[i].setTag(i);
			tabLayouts[i].setOnClickListener(this);
			// Copied into its own variable so the anonymous callback can capture it.
			int index = i;
			// A double tap selects the tab and then reports onPageReselected for it, so the
			// listener can act on the page now open; a single tap only selects.
			tabLayouts[i].setOnTouchListener(new TabTouchListener(new TabTouchListener.TouchCallback() {
				
				@Override
				public void onDoubleTap() {
					selectTab(index);
					notifyTabClicked(index);
				}

				@Override
				public void onSingleTap() {
					selectTab(index);
				}
			}, index));
			
		}
	}
	
	
	public void selectTab(int i){
		// Reselecting the current tab does nothing, so the slide listener only fires on a real
		// change.
		if(currentIndex == i)
			return;
		//页面显示
		for(int j=0;j<pageViews.size();j++)
			pageViews.get(j).setVisibility(View.GONE);
		// There must be at least i+1 pages added, otherwise this throws IndexOutOfBoundsException.
		pageViews.get(i).setVisibility(View.VISIBLE);
		// The listener hears of the new index before currentIndex and the tab looks are updated.
		if(slideListener!=null)
			slideListener.onPageSelected(i);
		//更新currentIndex
		currentIndex = i;
		//image和text改变
		for(int j=0;j<normalDrawables.length;j++){
			if(j == i){
				tabImages[j].setImageDrawable(selectedDrawables[j]);
				tabTexts[j].setTextColor(selectedTextColor);
			}else{
				tabImages[j].setImageDrawable(normalDrawables[j]);
				tabTexts[j].setTextColor(normalTextColor);
			}
		}
	}
	
	public void addTab(View v){
		pageViews.add(v);
		// The page joins the container, where pages overlap and only visibility decides which is
		// seen.
		containerView.addView(v);
		// Pages start hidden. Because currentIndex starts at 0, the first page only appears when
		// setParameters reselects the current tab.
		v.setVisibility(View.GONE);
	}
	
	/**
	 * Forwards a reselect of the given tab to the slide listener; nothing happens without one.
	 */
	public void notifyTabClicked(int position){
		if(slideListener != null)
			slideListener.onPageReselected(position);
	}
	
	public int getSlideIndex(){
		return currentIndex;
	}


	@Override
	public void onClick(View v) {
		// The tag set in the constructor holds the index; a view without an Integer tag would
		// throw here.
		int index = (Integer)v.getTag();
		selectTab(index);
	}
	
	public void setIndex(int index){
		selectTab(index);
	}

	/**
	 * 
	 * @param normalIds 正常状态下图片的资源名
	 * @param selectedIds 点击状态下图片的资源名
	 * @param normalTextColorId 正常状态下文本的颜色资源名
	 * @param selectedTextColorId 点击状态下文本的颜色资源名
	 */
	public void setParameters(String[] normalIds, String[] selectedIds,
			String normalTextColorId, String selectedTextColorId) {
		
		normalDrawables = new Drawable[normalIds.length];
		for(int i=0;i<selectedIds.length;i++){
			normalDrawables[i] = SkinManager.getInstance().getResourceManager()
					.getDrawableByName(normalIds[i]);
		}
		selectedDrawables = new Drawable[selectedIds.length];
		for(int i=0;i<selectedIds.length;i++){
			selectedDrawables[i] = SkinManager.getInstance().getResourceManager()
					.getDrawableByName(selectedIds[i]);
		}
		normalTextColor = SkinManager.getInstance().getResourceManager()
				.getColor(normalTextColorId);
		selectedTextColor = SkinManager.getInstance().getResourceManager()
				.getColor(selectedTextColorId);
		// 50dp, e.g. 100px at density 2.0. The value is also kept in the static barHeight.
		int height = DisplayUtil.dpToPx(50.0F);
		bottomLayout.getLayoutParams().height = height;
		barHeight = bottomLayout.getLayoutParams().height;
		//通知activity修改底部height
		if (getContext() instanceof MainActivity) ((MainActivity) getContext()).setBottomHeight(barHeight);
 		// Changing the layout params in place does not relayout by itself, so a new layout pass is
 		// requested.
 		this.requestLayout();
		if(currentIndex == -1)
			selectTab(0);
		else{
			// Setting the index to -1 gets past the early return in selectTab, so the current tab
			// is repainted with the new drawables and colours.
			int i = currentIndex;
			currentIndex = -1;
			selectTab(i);
		}
	}


	/**
	 * May be null; selectTab and notifyTabClicked then skip their callbacks.
	 */
	public void setSlideListener(SlideListener listener) {
		this.slideListener = listener;
	}

}
