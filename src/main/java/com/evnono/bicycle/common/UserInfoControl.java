/*
 * Holds the app-wide login state in static fields: a cached token read from the local Realm
 * database, a loginStatus flag, and a list of listeners told about user changes. Refreshing with a
 * non-empty token fetches the user from the server and replaces the single stored user row. On
 * success it marks the user logged in and notifies listeners. An empty token marks the user logged
 * out and notifies listeners with null. pendingLogin lets screens gate actions on loginStatus and
 * open the login screen otherwise.
 */
package com.evnono.bicycle.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.LoginActivity;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.entity.UserToken;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息控制
 *
 */

public class UserInfoControl {

    /**
     * Greater than 0 means logged in and 0 means not logged in; pendingLogin treats -1 as an
     * expired login. refreshUserInfo sets only 1 or 0.
     */
    public static int loginStatus = 0;
    private static String token = null;

    public interface OnUserInfoUpdateListener {
        void onUserInfoUpdate(T_User user);
    }

    private static List<OnUserInfoUpdateListener> userInfoUpdateListeners = new ArrayList<>();

    public static void init() {
        getUserToken();
        // Uses the field filled by getUserToken, which stays null when no token row exists, so
        // refreshUserInfo takes its logged-out branch.
        refreshUserInfo(token);
    }

    public static boolean pendingLogin(Activity activity, int loginRequestCodeIfNotLogin) {
        return pendingLogin(activity, loginRequestCodeIfNotLogin, null);
    }

    public static boolean pendingLogin(Activity activity, int loginRequestCodeIfNotLogin, Bundle extra) {
        boolean loggedIn = false;

        if (loginStatus > 0) {
            //已登录
            loggedIn = true;
        } else {

            if (activity != null) {
                // Only 0 and -1 get a toast; any other non-positive value opens the login screen
                // silently. With a null activity, nothing is shown and false is returned.
                if (loginStatus == 0) {
                    Toast.makeText(activity, R.string.require_login, Toast.LENGTH_SHORT).show();
                } else if (loginStatus == -1) {
                    Toast.makeText(activity, R.string.login_expired, Toast.LENGTH_SHORT).show();
                }
                Intent intentToLogin = new Intent(activity, LoginActivity.class);
                if (extra != null) {
                    intentToLogin.putExtras(extra);
                }
                activity.startActivityForResult(intentToLogin, loginRequestCodeIfNotLogin);
            }
        }

        return loggedIn;
    }

    /**
     * 获取用户身份标识
     */
    public static String getUserToken() {
        //token已有值则直接返回，否则从数据库查找
        if (token == null) {
            Realm realm = Realm.getDefaultInstance();
            UserToken userTokenEntity = realm.where(UserToken.class).findFirst();
            // With no stored row the field stays null, so each later call queries the database
            // again. Callers get "" instead of null.
            if (userTokenEntity != null) {
                token = userTokenEntity.getToken();
            }
            realm.close();
        }

        return token != null ? token : "";
    }

    /**
     * 获取本地的用户信息
     */
    public static T_User getUserInfo() {
        Realm realm = Realm.getDefaultInstance();
        T_User userEntity = realm.where(T_User.class).findFirst();
        return userEntity;
    }

    static void updateToken(String t) {
        token = t;
        // Passing null or "" here logs the user out and notifies listeners with null.
        refreshUserInfo(token);
    }

    public static void refreshUserInfo(final String token) {
        if (token != null && !token.equals("")) {
            NetworkControl.getInstance().getUserInfo(token, new NetworkControl.OnNetworkRequestCallback<T_User>(null, -1) {
                @Override
                public void doPending(int status, String info, T_User data) {
                    doNext(status, info, data);
                }

                @Override
                public void doNext(int status, String info, T_User data) {
                    // Runs before the status check, so returned user data is stored even when the
                    // status is not 200.
                    updateUserData(data);
                    switch (status) {
                        case Constants.HTTP_RESPONSE_STATUS_OK:
                            if (data != null) {
                                loginStatus = 1;
                                UserInfoControl.notifyUserInfoUpdated(data);
                            } else {
                                loginStatus = 0;
                            }
                            break;
                        // Any status other than 200, including the token-expired code 301, resets
                        // loginStatus without notifying listeners, so they keep the last user they
                        // were given.
                        default:
                            loginStatus = 0;
                            break;
                    }
                }

                private void updateUserData(final T_User data) {
                    Realm realm = Realm.getDefaultInstance();
                    if (data != null) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Deletes the old row before copying, so at most one user is
                                // stored; the transaction applies both steps together.
                                T_User user = realm.where(T_User.class).findFirst();
                                if (user != null) {
                                    user.deleteFromRealm();
                                }

                                realm.copyToRealm(data);
                            }
                        });
                    }
                    realm.close();
                }
            });
        } else {
            loginStatus = 0;
            notifyUserInfoUpdated(null);
        }
    }

    public static void registerUserInfoUpdateListener(OnUserInfoUpdateListener listener, boolean immediateCallback) {
        // A listener added twice is notified twice, and each unregister call removes one copy.
        userInfoUpdateListeners.add(listener);
        if (immediateCallback) {
            // The immediate call receives the locally stored user, which is null when none has
            // been stored yet.
            listener.onUserInfoUpdate(getUserInfo());
        }
    }

    public static void unregisterUserInfoUpdateListener(OnUserInfoUpdateListener listener) {
        userInfoUpdateListeners.remove(listener);
    }

    public static void notifyUserInfoUpdated(T_User newUserInfo) {
        OnUserInfoUpdateListener listener;
        for (int i = 0; i < userInfoUpdateListeners.size(); i++) {
            listener = userInfoUpdateListeners.get(i);
            if (listener != null) {
                listener.onUserInfoUpdate(newUserInfo);
            } else {
                userInfoUpdateListeners.remove(i);
            }
        }
    }
}
