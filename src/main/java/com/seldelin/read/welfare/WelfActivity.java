/*
 * Runs the welfare screen: initData takes the logged-in user, shows the ticket balance from it,
 * and starts loading the signed days and the task list, each filling its own views when UserApi
 * answers. Signing in and claiming a task go to UserApi, and a success is followed by a fresh
 * login so showTickets reads the new balance; signing also reloads the days and the tasks. Every
 * request uses the user field, so it must be set before any listener fires.
 */
package com.seldelin.read.welfare;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.listener.ResultCallback;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.listener.SortListCallback;
import com.missu.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.service.UserApi;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**福利中心: 每日签到, 新手任务和日常任务, 领取任务的书券*/
public class WelfActivity extends BaseNoSwipActivity {

    private ImageView backButton;
    private TextView ticketsText;
    private TextView daysText;
    private Button signButton;
    private ListView taskList;
    /**
     * New-user tasks followed by normal ones; the adapter reads this list directly and is told
     * after each change.
     */
    private List<WelfareTask> tasks = new ArrayList<>();
    private TaskAdapter adapter = new TaskAdapter();
    /**
     * Replaced by showTickets on each refresh; its userName keys every request.
     */
    private MissUser user;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welf;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        ticketsText = (TextView) findViewById(R.id.welf_tickets);
        daysText = (TextView) findViewById(R.id.welf_days);
        signButton = (Button) findViewById(R.id.welf_sign);
        taskList = (ListView) findViewById(R.id.welf_tasks);
    }

    @Override
    protected void initData() {
        user = LoginManager.getUser();
        taskList.setAdapter(adapter);
        showTickets();
        loadSignDays();
        loadTasks();
    }

    private void showTickets() {
        user = LoginManager.getUser();
        // An empty or null balance shows as 0.
        ticketsText.setText(getString(R.string.scr_welf_tickets, TextUtils.isEmpty(user.tickets) ? "0" : user.tickets));
    }

    /** The balance changed on the server: log in again for the fresh user. */
    private void refreshUser() {
        LoginManager.login(new LoginManager.LoginCallback() {
            @Override
            public void onLoginResult(String loginType, int code) {
                // The login result is not checked: the screen shows whatever user LoginManager
                // holds afterwards, and touches nothing once it is finishing.
                if (!isFinishing()) showTickets();
            }
        });
    }

    /** The days signed (dates, any separators); today among them disables the sign-in. */
    private void loadSignDays() {
        UserApi.getSignInDays(user.userName, new SortListCallback<String>() {
            @Override
            public void onResult(List<String> days) {
                // Today as eight digits, with Locale.US keeping the digits ASCII. Each returned
                // day is cut to its digits, so a day written with dashes or slashes still matches.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                boolean signed = false;
                for (String day : days) {
                    if (today.equals(day.replaceAll("[^0-9]", ""))) signed = true;
                }
                daysText.setText(getString(R.string.scr_welf_sign_days, days.size()));
                signButton.setEnabled(!signed);
                signButton.setText(signed ? R.string.scr_welf_signed : R.string.scr_welf_sign);
            }
        });
    }

    /** New-user tasks first, then the daily ones. */
    private void loadTasks() {
        // The second request starts only after the first answers, and the list is swapped in one
        // step once both have arrived, so the screen never shows the new-user tasks alone and a
        // reload drops the old entries.
        UserApi.getNewUserTasks(user.userName, new SortListCallback<WelfareTask>() {
            @Override
            public void onResult(final List<WelfareTask> newTasks) {
                UserApi.getNormalTasks(user.userName, new SortListCallback<WelfareTask>() {
                    @Override
                    public void onResult(List<WelfareTask> normalTasks) {
                        tasks.clear();
                        tasks.addAll(newTasks);
                        tasks.addAll(normalTasks);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private static boolean isSuccess(String reply) {
        try {
            // optString gives a number as its text, so both "0" and 0 count as success; a reply
            // that is not JSON is a failure.
            return "0".equals(new JSONObject(reply).optString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks for the task's tickets by its userTaskId; getView lets only rows with that id set call
     * this.
     */
    private void claim(final WelfareTask task) {
        showProgress(getString(R.string.scr_welf_claim));
        // The progress indicator stays until the reply arrives, whatever the reply says.
        UserApi.getTicketsByTask(task.userTaskId, new ResultCallback<String>() {
            @Override
            public void onResult(String reply) {
                dismissProgress();
                if (isSuccess(reply)) {
                    // Marked locally so the row turns to claimed at once, without reloading the
                    // tasks.
                    task.isReceived = "1";
                    adapter.notifyDataSetChanged();
                    ToastUtil.show(getString(R.string.scr_welf_claim_ok));
                    refreshUser();
                } else {
                    ToastUtil.show(getString(R.string.scr_welf_claim_fail));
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
        signButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Disabled before the request so a second tap cannot sign twice; loadSignDays
                // afterwards sets it from the server's days, and enables it again if today is not
                // among them.
                signButton.setEnabled(false);
                UserApi.signIn(user.userName, new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        // "0" signed now; otherwise the reason ("今天已签到", "签到失败!")
                        ToastUtil.show("0".equals(result) ? getString(R.string.scr_welf_sign_ok) : result);
                        // Only a "0" reply changes the balance; the days and the tasks are
                        // reloaded after any reply.
                        if ("0".equals(result)) refreshUser();
                        loadSignDays();
                        loadTasks();
                    }
                });
            }
        });
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, and every field and the click listener are set again
            // below, so it never keeps another task's state.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_welf_task, parent, false);
            }
            final WelfareTask task = tasks.get(position);
            ((TextView) view.findViewById(R.id.welf_task_name)).setText(task.taskName);
            ((TextView) view.findViewById(R.id.welf_task_desc)).setText(task.taskDes);
            ((TextView) view.findViewById(R.id.welf_task_reward)).setText(getString(R.string.scr_welf_reward, task.amount));
            Button claimButton = (Button) view.findViewById(R.id.welf_task_claim);
            // taken ("1"), done and not taken (a user task id), or not done yet
            boolean received = "1".equals(task.isReceived);
            boolean done = !TextUtils.isEmpty(task.userTaskId);
            claimButton.setText(received ? R.string.scr_welf_claimed : done ? R.string.scr_welf_claim : R.string.scr_welf_todo);
            // Clickable only for a finished task whose tickets were not taken.
            claimButton.setEnabled(!received && done);
            // The listener is replaced on every bind so that it claims this position's task.
            claimButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    claim(task);
                }
            });
            return view;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics session follows the screen's pause and resume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
