/*
 * Runs the home screen as a TabView holding four pages in fixed order (NovelLibView,
 * NovelCityView, CatelineView, NovelMineView), so positions 0 to 3 in every callback refer to
 * them. Tab selection, reselection, resume and activity results each refresh or scroll the page at
 * the current index. On start it checks for a newer version and may show an upgrade dialog. Back
 * presses first return to tab 0 and then need a second press within one second to exit. The static
 * instance lets other code reach the running activity.
 */
package com.seldelin.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.githang.statusbar.StatusBarCompat;
import com.missu.base.listener.ResultCallback;
import com.missu.base.manager.SettingsManager;
import com.missu.base.share.ShareManager;
import com.missu.base.slideview.SlideListener;
import com.missu.base.util.AppConfig;
import com.missu.base.util.ToastUtil;
import com.missu.base.util.WindowUtil;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.net.VersionApi;
import com.seldelin.read.model.VersionModel;
import com.seldelin.read.tabview.CatelineView;
import com.seldelin.read.tabview.NovelCityView;
import com.seldelin.read.tabview.NovelLibView;
import com.seldelin.read.tabview.NovelMineView;
import com.seldelin.read.tabview.TabView;

public class MainActivity extends Activity implements SlideListener{
	/**
	 * Set by the first back press on tab 0; exitHandler clears it one second later.
	 */
	private boolean exitPending;
	private final int exitMessage = 10071;
	private Context context;
	public TabView tabView;
	private NovelLibView libView;
	private NovelCityView cityView;
	private CatelineView catelineView;
	private NovelMineView mineView;
	/**
	 * Assigned in onCreate and never cleared here.
	 */
	public static MainActivity instance;
	
	@Override
	public void onSlide(float percent) {
	}

	public void setTabIndex(int position) {
		tabView.setIndex(position);
	}

	public int bottomHeight;

	public void setBottomHeight(int height) {
		bottomHeight = height;
	}
	
	protected void initData() {
		checkVersion();
	}
	
	protected void initListener() {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Leaving the city tab, whichever tab is chosen, pauses it; onStop does the same.
		if(position!=1) {
			cityView.pause();
		}
		if(position == 0) {
			if(libView!=null) {
				libView.refresh();
			}
		}else if(position == 1) {
			if(cityView!=null) {
				cityView.refresh();
			}
		}else if(position==2) {
		}else if(position==3) {
			if(mineView!=null)
				mineView.refreshUser();
		}
	}

	@Override
	public void onPageReselected(int position) {
		// Reselecting tabs 0 and 1 scrolls them to the top, while tab 2 refreshes; tab 3 does
		// nothing.
		if(position == 0) {
			if(libView!=null) {
				libView.scrollToTop();
			}
		}else if(position == 1) {
			if(cityView!=null) {
				cityView.scrollToTop();
			}
		}else if(position == 2) {
			if(catelineView!=null) {
				catelineView.refresh();
			}
		}
	}
	
	public void checkVersion() {
		VersionApi.requestVersion(new ResultCallback() {
			@Override
			public void onResult(Object data) {
				try {
					String value = data.toString();
					// Any parse failure or missing field lands in the catch below and is only
					// printed, so the check never interrupts the user.
					VersionModel vm = JSON.parseObject(value, VersionModel.class);
					if (vm.versionCode > AppConfig.versionCode) {
						// isupdate == 1 marks a forced upgrade: the dialog cannot be dismissed,
						// and pressing cancel backs out of the activity.
						final boolean isUpdate = vm.isupdate == 1;
						// The dialog is built inside postToMain so that it is created on the main
						// thread.
						RhythmApp.postToMain(new Runnable() {  
							@Override
							public void run() {
								AlertDialog.Builder build = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								build.setTitle(vm.appname+ "升级");
								build.setMessage("更新内容" + "\n" + vm.description);
								build.setPositiveButton("升级", new DialogInterface.OnClickListener() {			
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A non-empty loadUrl downloads directly; otherwise the
										// store page is opened by package name and this activity
										// finishes.
										if (!TextUtils.isEmpty(vm.loadUrl)) {
											VersionApi.download(vm.loadUrl);
										} else {
											try {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(Uri.parse("market://details?id="+AppConfig.packageName));
												startActivity(intent);
												finish();
											} catch (Exception e) {
												ToastUtil.show("您的手机上没有安装Android应用市场");
												e.printStackTrace();
											}
										}
									}
								});
								build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (isUpdate) {
											MainActivity.this.onBackPressed();
										}
									}
								});
								if (isUpdate) {
									build.setCancelable(false);
								}
								build.create();
								build.show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exitPending = false;
		}
	};
	
	public void onTabChanged(int position) {
	}
	
	/**
	 * Returns 1 when the press was consumed (switching to tab 0 or arming the exit) and 2 when the
	 * activity is finishing. For example, a first press on tab 0 shows the toast and returns 1,
	 * and a second press within 1000 ms returns 2.
	 */
	public int handleBack() {
		int index = tabView.getSlideIndex();
		if (index != 0) {
			tabView.setIndex(0);
			return 1;
		}
		if (!this.exitPending) {
			this.exitPending = true;
			ToastUtil.show(this.context.getString(R.string.gohome),1000);
			this.exitHandler.sendEmptyMessageDelayed(0, 1000L);
			return 1;
		}
		MobclickAgent.onKillProcess(this);
		finish();
		return 2;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with request codes 10103 and 10104 go to ShareManager; every result then
		// refreshes the library tab, or is passed on to the mine tab, depending on the visible
		// index.
		if(requestCode== 10103 || requestCode==10104) {
			ShareManager.handleResult(data);
		}
		int index = tabView.getSlideIndex();
		if (index == 0 ) {
			if(libView!=null)
				libView.refresh();
		}else if(index == 3) {
			if(mineView!=null)
				mineView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		tabView = new TabView(this);
		libView = new NovelLibView(this);
		tabView.addTab(libView);
		cityView = new NovelCityView(this);
		tabView.addTab(cityView);
		catelineView = new CatelineView(this);
		tabView.addTab(catelineView);
		mineView = new NovelMineView(this);
		tabView.addTab(mineView);
		// Both name arrays follow the tab order added above, giving the normal and clicked icons
		// for positions 0 to 3.
		tabView.setParameters(new String[]{"tab_book_normal","tab_novelcity_normal","tab_reco_normal","tab_mine_normal"}, 
				new String[]{"tab_book_click","tab_novelcity_click","tab_reco_click","tab_mine_click"},
				"bottomNormal", "bottomClick");
		tabView.setSlideListener(this);
		setContentView(tabView);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.too_main_color), true);
		WindowUtil.initWindow(getWindow());
		
		// initData runs checkVersion, so the version request starts only after the tabs exist.
		initViews();
		initData();
		initListener();
		
		String check_info = SettingsManager.getInstance().getString("check_info");
		TextUtils.isEmpty(check_info);
		// Always opens on the library tab.
		tabView.setIndex(0);
	}
	
	protected void initViews() {
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Short-circuiting runs handleBack only for the back key, and reaches super.onKeyDown only
		// when handleBack returned 2.
		return keyCode == KeyEvent.KEYCODE_BACK && handleBack() == 2 && super.onKeyDown(keyCode, event);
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
		// Refreshes only the visible tab on return, matching the per-tab work in onPageSelected.
		int index = tabView.getSlideIndex();
		if (index == 0) {
			if(libView!=null)
				libView.refresh();
		}else if (index == 1) {
			if(cityView!=null)
				cityView.refresh();
		}else if(index == 2) {
			
		}else if(index == 3) {
			if(mineView!=null)
				mineView.refreshUser();
		}
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
    	if(cityView!=null)
    		cityView.pause();
    }
	
}
