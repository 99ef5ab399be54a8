/*
 * Builds the mine tab from its layout and keeps its header, balance line and logout row in step
 * with LoginManager. Every change of login state ends in showUser, which reads the stored user and
 * redraws: after construction, after refreshUser's server call, after a confirmed logout and after
 * a successful login result. Login runs as a separate activity started for a result, so the host
 * activity must pass its results to onActivityResult. A first login may then raise a one-time
 * dialog leading to the welfare screen or to tab 1.
 */
package com.seldelin.read.tabview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.missu.base.listener.SingleClickListener;
import com.missu.base.manager.SettingsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.activity.ActionActivity;
import com.seldelin.read.activity.ActionVipActivity;
import com.seldelin.read.activity.LoginActivity;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.welfare.WelfActivity;

/**
 * The mine tab: the user (a guest until a phone login), the welfare, recharge and VIP screens,
 * and logout.
 */
public class NovelMineView extends AbsRelativeLayout {

    /**
     * Request code for the login activity; onActivityResult reacts only to results carrying it.
     */
    public static final int loginRequestCode = 10071;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView infoText;
    private View logoutRow;

    public NovelMineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        avatarImage = (ImageView) findViewById(R.id.mine_avatar);
        nameText = (TextView) findViewById(R.id.mine_name);
        infoText = (TextView) findViewById(R.id.mine_info);
        logoutRow = findViewById(R.id.mine_logout);
        SingleClickListener clickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Branch order matters: logout is checked first, then a guest is sent to login
                // from any other row, header included; only a logged-in user reaches the welfare,
                // recharge and VIP screens, and for that user a header click does nothing.
                int id = v.getId();
                if (id == R.id.mine_logout) {
                    confirmLogout();
                } else if (!LoginManager.isLoggedIn()) {
                    startLogin();
                } else if (id == R.id.mine_welfare) {
                    NovelMineView.this.context.startActivity(new Intent(NovelMineView.this.context, WelfActivity.class));
                } else if (id == R.id.mine_recharge) {
                    NovelMineView.this.context.startActivity(new Intent(NovelMineView.this.context, ActionActivity.class));
                } else if (id == R.id.mine_vip) {
                    NovelMineView.this.context.startActivity(new Intent(NovelMineView.this.context, ActionVipActivity.class));
                }
            }
        };
        findViewById(R.id.mine_header).setOnClickListener(clickListener);
        findViewById(R.id.mine_welfare).setOnClickListener(clickListener);
        findViewById(R.id.mine_recharge).setOnClickListener(clickListener);
        findViewById(R.id.mine_vip).setOnClickListener(clickListener);
        logoutRow.setOnClickListener(clickListener);
        // Draws the stored state once so the tab is correct before any refresh.
        showUser();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_novel_mine;
    }

    /** Shows the stored user, then, for a phone user, the server's fresh copy (balances, VIP). */
    public void refreshUser() {
        showUser();
        if (LoginManager.isLoggedIn()) {
            // The result code is ignored: the view is redrawn from whatever LoginManager holds
            // when the callback fires, success or not.
            LoginManager.login(new LoginManager.LoginCallback() {
                @Override
                public void onLoginResult(String loginType, int code) {
                    showUser();
                }
            });
        }
    }

    private void showUser() {
        MissUser user = LoginManager.getUser();
        // The avatar is loaded for guests and users alike; ImageLoader fills the view
        // asynchronously.
        ImageLoader.getInstance().displayImage(LoginManager.getAvatarUrl(), avatarImage);
        if (LoginManager.isLoggedIn()) {
            // An empty nickname falls back to the user name.
            nameText.setText(TextUtils.isEmpty(user.nickName) ? user.userName : user.nickName);
            // Empty ticket or coin values print as 0, and the VIP suffix is added only when isVip
            // is exactly the string 1, so null or any other value shows none.
            infoText.setText(context.getString(R.string.scr_mine_balance, count(user.tickets), count(user.coins))
                    + ("1".equals(user.isVip) ? context.getString(R.string.scr_mine_vip_on) : ""));
            logoutRow.setVisibility(VISIBLE);
        } else {
            nameText.setText(R.string.scr_mine_login);
            infoText.setText(R.string.scr_mine_guest);
            logoutRow.setVisibility(GONE);
        }
    }

    /**
     * Turns null or empty into 0, e.g. count(null) gives 0 and count("25") gives 25.
     */
    private static String count(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    /**
     * Casts the context to Activity, so the view must be built with an Activity context; the
     * result goes to that activity, not to this view.
     */
    private void startLogin() {
        ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), loginRequestCode);
    }

    private void confirmLogout() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.scr_mine_logout_ask)
                .setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginManager.logout();
                        // Redraws at once so the tab shows the guest state and hides the logout
                        // row.
                        showUser();
                    }
                })
                .setNegativeButton(R.string.base_cancel, null)
                .show();
    }

    /** The host activity hands on its results here while this tab is shown. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed logins and other request codes leave the view unchanged.
        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            showUser();
            // The first-login dialog needs all three: a non-empty check_info setting, the
            // firstlogin flag still true and a live MainActivity whose tabView it can switch.
            if (!TextUtils.isEmpty(SettingsManager.getInstance().getString("check_info"))
                    && SettingsManager.getInstance().getBoolean("firstlogin", false)
                    && MainActivity.instance != null) {
                onFirstLogin(MainActivity.instance.tabView, context);
            }
        }
    }

    /** Once, after a new user's first login: tells of the new-user gifts and where to get them. */
    public static void onFirstLogin(final TabView tabView, final Context context) {
        // The flag is cleared before the dialog shows, so it appears at most once even if the user
        // dismisses it without choosing.
        SettingsManager.getInstance().putBoolean("firstlogin", false);
        new AlertDialog.Builder(context)
                .setTitle(R.string.scr_first_login_title)
                .setMessage(R.string.scr_first_login_text)
                .setPositiveButton(R.string.scr_first_login_welfare, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, WelfActivity.class));
                    }
                })
                .setNegativeButton(R.string.scr_first_login_read, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switches the bottom bar to tab index 1 through selectTab.
                        tabView.setIndex(1);
                    }
                })
                .show();
    }
}
