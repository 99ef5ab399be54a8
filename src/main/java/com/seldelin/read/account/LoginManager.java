/*
 * Tracks the reader's account as a login type and a MissUser, both stored through SettingsManager,
 * with the user also cached in a static field. login and autoLogin re-authenticate through
 * UserApi, as a phone account when the stored type marks a logged-in user and otherwise as a
 * device-based guest, always recording the type before saving the returned user. logout clears
 * both stored values and starts a guest login straight away.
 */
package com.seldelin.read.account;

import android.text.TextUtils;

import com.missu.base.manager.SettingsManager;
import com.missu.base.util.AppConfig;
import com.seldelin.read.R;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.service.DeviceUtil;
import com.seldelin.read.service.UserApi;

public class LoginManager {

    /**
     * Lazily loaded copy of the stored user; it is null until getUser loads it, and again after
     * logout, and getAvatarUrl reads it without loading.
     */
    private static MissUser currentUser;

    /**
     * callback may be null; it gets "phone" or "yk" with code 1 for a usable server user or 0
     * otherwise, and is not called when the returned user has a null userName.
     */
    public static void login(final LoginCallback callback) {
        if (isLoggedIn()) {
            if (getUser() == null) {
                logout();
                return;
            }
            // Re-authenticates the saved userName; on failure the stored user and status stay as
            // they were.
            UserApi.login(getUser().userName, AppConfig.channel, "mobile", new com.missu.base.listener.ResultListener() {
                @Override
                public void onResult(Object obj) {
                    try {
                        // A null result throws at user.userName and a non-MissUser result throws
                        // at the cast, so both end in the catch block.
                        MissUser user = (MissUser) obj;
                        if (user.userName != null) {
                            setLoginType("phone");
                            saveUser(user);
                            if (callback != null) {
                                callback.onLoginResult("phone", 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginResult("phone", 0);
                        }
                    }
                }
            });
        } else {
            // For example, device id abc gives the guest name yk_abc.
            final String guestName = "yk_" + DeviceUtil.getDeviceId();
            UserApi.login(guestName, AppConfig.channel, "yk", new com.missu.base.listener.ResultListener() {
                @Override
                public void onResult(Object object) {
                    try {
                        MissUser user = (MissUser) object;
                        if (user.userName != null) {
                            setLoginType("yk");
                            saveUser(user);
                            if (callback != null) {
                                callback.onLoginResult("yk", 1);
                            }
                        }
                    } catch (Exception ignored) {
                        // An unusable guest result still saves a local guest, with sex "1" and
                        // isexp false, and reports code 0.
                        MissUser user = new MissUser();
                        user.userName = guestName;
                        user.sex = "1";
                        user.isexp = false;
                        setLoginType("yk");
                        saveUser(user);
                        if (callback != null) {
                            callback.onLoginResult("yk", 0);
                        }
                    }
                }
            });
        }
    }

    public static void saveUser(MissUser user) {
        currentUser = user;
        SettingsManager.getInstance().putObject("LOGIN_USER_TWO", user);
    }

    public static void setLoginType(String type) {
        SettingsManager.getInstance().putString("LOGIN_STATUS_TWO", type);
    }

    /**
     * Only a non-empty status other than "yk" counts: "phone" gives true, while "yk", "" and a
     * missing value give false.
     */
    public static boolean isLoggedIn() {
        String loginStatus = SettingsManager.getInstance().getString("LOGIN_STATUS_TWO");
        if (loginStatus != null
                && !loginStatus.equals("")) {
            return !loginStatus.equals("yk");
        } else {
            return false;
        }
    }

    public static boolean hasSelectedSex() {
        // A logged-in user's sex comes from the account; guests, including a saved yk user, use
        // the separate SELECT_SEX setting.
        String sex = isLoggedIn() ? getUser().sex : SettingsManager.getInstance().getString("SELECT_SEX");
        return !TextUtils.isEmpty(sex);
    }

    /**
     * Falls back to the stored object and then to an empty MissUser, so it does not return null;
     * the empty user is cached but not persisted.
     */
    public static MissUser getUser() {
        if (currentUser == null) {
            currentUser = SettingsManager.getInstance().getObject("LOGIN_USER_TWO", MissUser.class);
            if (currentUser == null) {
                currentUser = new MissUser();
            }
        }
        return currentUser;
    }

    public static String getAvatarUrl() {
        // Reads the cache directly, so before any getUser or saveUser call it gives the default
        // drawable URI even if a user is stored.
        if (currentUser == null) {
            return "drawable://" + R.drawable.default_avatar;
        }
        String photo = currentUser.photo;
        if (!TextUtils.isEmpty(photo)) {
            return photo;
        } else {
            return "drawable://" + R.drawable.default_avatar;
        }
    }

    public static void logout() {
        // Clearing the status first makes isLoggedIn false, so the autoLogin call below takes the
        // guest branch.
        SettingsManager.getInstance().putString("LOGIN_STATUS_TWO", "");
        SettingsManager.getInstance().remove("LOGIN_USER_TWO");
        currentUser = null;
        autoLogin();
    }

    public static void autoLogin() {
        if (isLoggedIn()) {
            if (getUser() == null) {
                logout();
                return;
            }
            UserApi.login(getUser().userName, AppConfig.channel, "mobile", new com.missu.base.listener.ResultListener() {
                @Override
                public void onResult(Object obj) {
                    try {
                        MissUser user = (MissUser) obj;
                        if (user.userName != null) {
                            setLoginType("phone");
                            saveUser(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            final String guestName = "yk_" + DeviceUtil.getDeviceId();
            UserApi.login(guestName, AppConfig.channel, "yk", new com.missu.base.listener.ResultListener() {
                @Override
                public void onResult(Object object) {
                    try {
                        MissUser user = (MissUser) object;
                        if (user.userName != null) {
                            setLoginType("yk");
                            saveUser(user);
                        }
                    } catch (Exception ignored) {
                        MissUser user = new MissUser();
                        user.userName = guestName;
                        user.sex = "1";
                        user.isexp = false;
                        setLoginType("yk");
                        saveUser(user);
                    }
                }
            });
        }
    }

    /*登录回调*/
    public interface LoginCallback {
        void onLoginResult(String loginType, int code);
    }
}
