/*
 * Shows one of two histories for the logged-in user in a list: task reward records or payment
 * records, chosen by the boolean intent extra "isTask". initData relies on initView having set
 * listView. It binds an anonymous adapter that reads whichever list field the flag selects, then
 * requests records by the user's name through UserApi and notifies the adapter when the callback
 * fills that list. The back image closes the screen.
 */
package com.seldelin.read.acthis;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.missu.base.listener.SortListCallback;
import com.missu.base.activity.BaseNoSwipActivity;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.service.UserApi;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.welfare.WelfareTask;

import java.util.ArrayList;
import java.util.List;

public class ActHistoryActivity extends BaseNoSwipActivity {

	private ListView listView;
	/**
	 * Read once from the intent in initData; it picks which list the adapter reads and which
	 * request is made.
	 */
	private Boolean isTask;
	/**
	 * Both stay null until initData creates the selected one; the other list stays null for the
	 * life of the screen.
	 */
	private List<WelfareTask> taskRecords;
	private List<WelfareTask> chargeRecords;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_novel_popularity;
	}

	@Override
	protected void initView() {
		listView = (ListView) this.findViewById(R.id.novel_popularity_listview);
	}

	@Override
	protected void initData() {
		// A missing extra counts as false, so the screen then shows payment records.
		isTask = getIntent().getBooleanExtra("isTask",false);
		MissUser user = LoginManager.getUser();
		listView.setAdapter(new BaseAdapter(){

			@Override
			public int getCount() {
					// Returns zero while the selected list has not been created, so the ListView
					// can be bound before any data exists; later fills show once the adapter is
					// notified.
					List<WelfareTask> tasks = null;
					if(isTask){
						if(taskRecords == null) return 0;
						tasks = taskRecords;
					}else {
						if(chargeRecords ==null) return 0;
						tasks = chargeRecords;
					}
					return tasks.size();
			}

			@Override
			public Object getItem(int position) {
				List<WelfareTask> tasks = isTask ? taskRecords : chargeRecords;
				return tasks.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TaskHolder holder;
				View v;
				// A row is inflated only when no recycled view is offered; recycled rows carry the
				// TaskHolder stored in their tag here.
				if(convertView == null){
					holder = new TaskHolder();
					v = LayoutInflater.from(context).inflate(R.layout.his_task_item,null);
					holder.taskName = (TextView)v.findViewById(R.id.task_name);
					holder.taskDesc = (TextView)v.findViewById(R.id.task_des);
					holder.ticketsText = (TextView)v.findViewById(R.id.get_tickets);
					v.setTag(holder);
				}else {
					v = convertView;
					holder = (TaskHolder) v.getTag();
				}
				SpannableString amountText;
				ForegroundColorSpan span;
				if(isTask){
					holder.taskName.setText(taskRecords.get(position).taskName);
					holder.taskDesc.setText(taskRecords.get(position).taskDes);
					amountText = new SpannableString("+"+taskRecords.get(position).amount+"书券");
					span = new ForegroundColorSpan(Color.parseColor("#e56157"));
					// The colour span stops before the two-character suffix: an amount of 30 gives
					// "+30" plus the suffix, length 5, so the span covers indices 0 to 3, the
					// "+30" part.
					amountText.setSpan(span,0,amountText.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else {
					holder.taskName.setText(chargeRecords.get(position).taskName);
					holder.taskDesc.setText(chargeRecords.get(position).taskDes);
					amountText = new SpannableString("+"+chargeRecords.get(position).amount+"元");
					span = new ForegroundColorSpan(Color.parseColor("#e56157"));
					// Same as above but with a one-character suffix, so only that last character
					// stays uncoloured.
					amountText.setSpan(span,0,amountText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.ticketsText.setText(amountText);
				return v;
			}

			class TaskHolder{
				TextView taskName;
				TextView taskDesc;
				TextView ticketsText;
			}
		});
		if(isTask){

			((TextView)findViewById(R.id.tvTitNovel)).setText("书券记录");
			// Created before the request so the adapter sees an empty list rather than null while
			// the call is pending.
			taskRecords = new ArrayList<>();
			UserApi.getUserTasks(user.userName, new SortListCallback() {
				@Override
				public void onResult(List data) {
					// An empty result leaves the current rows in place; a non-empty one replaces
					// them entirely, each element cast to WelfareTask.
					if(data.size() > 0) {
						if(null != taskRecords) {taskRecords.clear();}
						for(int i = 0; i < data.size(); i++) {
							WelfareTask task = (WelfareTask) data.get(i);
							taskRecords.add(task);
						}
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					}
				}
			});

		}else {
			((TextView)findViewById(R.id.tvTitNovel)).setText("充值记录");
			chargeRecords = new ArrayList<>();
			UserApi.getPayRecords(user.userName, new SortListCallback() {
				@Override
				public void onResult(List data) {
					if(data.size() > 0) {
						if(null != chargeRecords) chargeRecords.clear();
						for(int i = 0; i < data.size(); i++) {
							WelfareTask task = (WelfareTask) data.get(i);
							chargeRecords.add(task);
						}
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					}
				}
			});
		}

	}

	@Override
	protected void initListener() {
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
			}
		});
	}
}
