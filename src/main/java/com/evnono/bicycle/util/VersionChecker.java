/*
 * Compares the installed app's versionCode with the latest version reported by the server and
 * reports through a callback. gotNewVersion fires only when the server's vernum is strictly
 * higher; a non-OK response, null data or an exception while starting the check leads to
 * noNewVersion.
 */
package com.evnono.bicycle.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.entity.T_Version;

public class VersionChecker {
    public interface VersionCheckerCallback{
        void gotNewVersion(T_Version newVersion);
        void noNewVersion();
    }
    public static void checkNewVersion(final Context context, final VersionCheckerCallback callback){
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Final so the anonymous callback can capture it.
            final int currentVersionCode = info.versionCode;
            NetworkControl.getInstance().checkNewVersion(new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                @Override
                public void doNext(int resultCode, String errMsg, Object data) {
                    if(resultCode == Constants.HTTP_RESPONSE_STATUS_OK){
                        T_Version latestVersionInfo = (T_Version)data;
                        // Equal versions, for example 12 against 12, count as no new version.
                        if(data != null && latestVersionInfo.getVernum() > currentVersionCode){
                            callback.gotNewVersion(latestVersionInfo);
                        }else{
                            callback.noNewVersion();
                        }
                    }else{
                        callback.noNewVersion();
                    }
                }
            });
        } catch (Exception e) {
            // Here noNewVersion is called synchronously, before checkNewVersion returns.
            e.printStackTrace();
            callback.noNewVersion();
        }
    }
}
