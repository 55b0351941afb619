/*
 * Settings screen that shows the combined size of two cache directories and lets the user clear
 * them on a background thread, log out, open three other screens, and check for and install an app
 * update. Clicks on six buttons go through one onClick switch, and clearing the cache and logging
 * out each wait for a confirmation dialog. The update path is a chain of callbacks. VersionChecker
 * reports a new version and the user confirms. A package left by an earlier download is reused if
 * its MD5 matches, and otherwise a fresh download runs behind a progress dialog. A file that
 * passes the same check goes to the system installer. The logout button's visibility follows a
 * user-info listener registered at startup.
 */
package com.evnono.bicycle.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.entity.T_Version;
import com.evnono.bicycle.util.FileUtil;
import com.evnono.bicycle.util.VersionChecker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.Call;

public class SettingsActivity extends CustomAppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.txt_cache_size)
    TextView mTxtCacheSize;
    @BindView(R.id.btn_logout)
    TextView mBtnLogout;

    /**
     * The same two directories are measured for the size label and emptied by clearing, so the
     * label reflects what a clear removes.
     */
    private final String[] cacheDirs = new String[] {Constants.DIR_IMAGE_CACHE_STORAGE, Constants.DIR_DOWNLOAD_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must follow setContentView, because binding looks the annotated views up in the layout
        // that has just been inflated.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        setTitle(R.string.settings);

        // Example: 5,505,024 bytes gives 5.25 and the label "5.25M". An empty cache formats as
        // ".00", which parses to 0.0 and shows "0.0M". Trailing zeros are lost, so 1.50 shows as
        // "1.5M".
        mTxtCacheSize.setText(calcCacheDirSizeMegabytes()+"M");

        registerUserInfoUpdateListener(new UserInfoControl.OnUserInfoUpdateListener() {
            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                // The button is shown only when loginStatus is positive and the new user info is
                // non-null; otherwise it is GONE, so it also takes up no layout space.
                mBtnLogout.setVisibility(UserInfoControl.loginStatus > 0 && newUserInfo != null ? View.VISIBLE : View.GONE);
            }
        }, true);
    }

    /**
     * Only these six ids are routed here, and the switch dispatches on the clicked view's id. The
     * clear-cache and logout cases act only when the user picks Yes in their dialogs.
     */
    @OnClick({R.id.btn_clear_cache, R.id.btn_check_update, R.id.btn_about, R.id.btn_feedback, R.id.btn_reset_password, R.id.btn_logout})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_reset_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.btn_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.btn_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_clear_cache:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.confirm_clear_cache)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clearCacheAsync();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btn_check_update:
                checkUpdate();
                break;
            case R.id.btn_logout:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.confirm_logout)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The token is read when Yes is pressed, not when the dialog was
                                // built.
                                NetworkControl.getInstance().logout(UserInfoControl.getUserToken(), null);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Adds up the byte sizes of every cache directory. A directory whose measurement throws is
     * logged and skipped, so it counts as zero and the others are still totalled. The total is
     * then rounded to two decimals in megabytes.
     */
    private double calcCacheDirSizeMegabytes() {
        double totalSizeBytes = 0;

        for(int i=0;i<cacheDirs.length;i++) {
            try {
                totalSizeBytes += FileUtil.getFolderSizeBytes(new File(cacheDirs[i]));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Formatted with a decimal point whatever the device's locale, so that it parses back.
        return Double.valueOf(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(totalSizeBytes / (1024 * 1024)));
    }

    private void clearCacheAsync() {
        // Emptying the directories runs off the UI thread, so deleting many files does not freeze
        // the screen.
        Thread clearCacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cacheDirs.length; i++) {
                    FileUtil.emptyDir(new File(cacheDirs[i]));
                }

                // The toast and the label update touch views, so they are posted back to the UI
                // thread; the size is measured again there after the delete.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SettingsActivity.this, R.string.clear_complete, Toast.LENGTH_SHORT).show();
                        mTxtCacheSize.setText(calcCacheDirSizeMegabytes()+"M");
                    }
                });
            }
        });
        clearCacheThread.start();
    }

    private void checkUpdate() {
        // A spinner stays up until VersionChecker calls one of its two callbacks, and each
        // callback dismisses it first.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.checking_update));
        progressDialog.show();
        VersionChecker.checkNewVersion(this, new VersionChecker.VersionCheckerCallback() {
            @Override
            public void gotNewVersion(final T_Version newVersionInfo) {
                progressDialog.dismiss();
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(getString(R.string.found_new_version) + newVersionInfo.getVerstr())
                        .setMessage(getString(R.string.changelog) + newVersionInfo.getRemark() +
                                    getString(R.string.confirm_update))
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The same directory and file name that the download below writes
                                // to, so a package left by an earlier finished download is found
                                // here.
                                File downloadedApkFile = new File(Constants.DIR_DOWNLOAD_STORAGE, Constants.FILENAME_UPDATE_APK_DOWNLOAD);
                                // Reuse a previously downloaded package if its checksum matches the new version
                                if(downloadedApkFile.exists()) {
                                    String downloadedApkFileMd5 = FileUtil.calcMD5(downloadedApkFile);
                                    // Hex digests are compared without regard to case. A null
                                    // digest never matches, so the old file is deleted and
                                    // downloaded again.
                                    if(downloadedApkFileMd5 != null && downloadedApkFileMd5.equalsIgnoreCase(newVersionInfo.getMd5())) {
                                        installApk(downloadedApkFile);
                                        return;
                                    } else {
                                        downloadedApkFile.delete();
                                    }
                                }
                                // Not cancelable by back or an outside tap. It closes only through
                                // the Cancel button or the download callbacks.
                                final ProgressDialog downloadProgressDialog = new ProgressDialog(SettingsActivity.this);
                                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downloadProgressDialog.setMessage(getString(R.string.downloading));
                                downloadProgressDialog.setCancelable(false);
                                final RequestCall downloadRequest = OkHttpUtils.get()
                                        .url(Constants.WEB_URL_CHECK_NEW_VERSION)
                                        .addParams("type", "0")
                                        .build();
                                downloadRequest.execute(new FileCallBack(Constants.DIR_DOWNLOAD_STORAGE, Constants.FILENAME_UPDATE_APK_DOWNLOAD) {
                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                        // Progress arrives as a fraction from 0 to 1 and is scaled
                                        // to the dialog's default maximum of 100; for example 0.37
                                        // becomes 37.
                                        downloadProgressDialog.setProgress((int) (progress * 100));
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        downloadProgressDialog.dismiss();
                                        // Pressing Cancel also ends in onError, with a cancelled
                                        // call; in that case the dialog is only dismissed and no
                                        // error is shown.
                                        if(!call.isCanceled()) {
                                            new AlertDialog.Builder(SettingsActivity.this)
                                                    .setTitle(R.string.error)
                                                    .setMessage(R.string.failed_downloading)
                                                    .show();
                                        }
                                    }

                                    @Override
                                    public void onResponse(File response, int id) {
                                        downloadProgressDialog.dismiss();
                                        String responseMd5 = FileUtil.calcMD5(response);
                                        // The download is installed only if its MD5 matches the
                                        // advertised one. A mismatched file is deleted so that a
                                        // later attempt does not pick it up through the reuse
                                        // check above.
                                        if(responseMd5 != null && responseMd5.equalsIgnoreCase(newVersionInfo.getMd5())) {
                                            installApk(response);
                                        } else {
                                            response.delete();
                                            new AlertDialog.Builder(SettingsActivity.this)
                                                    .setTitle(R.string.error)
                                                    .setMessage(R.string.failed_downloading)
                                                    .show();
                                        }
                                    }
                                });
                                // The negative button cancels the request; the outcome then
                                // arrives in onError with isCanceled true.
                                downloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        downloadRequest.cancel();
                                    }
                                });
                                downloadProgressDialog.show();
                            }

                            // From API 24, file URIs passed to another app are rejected, so a
                            // content URI from FileProvider is used, with a read grant so the
                            // installer can open it. Older versions get a file URI typed as an
                            // Android package archive.
                            private void installApk(File apkFile) {
                                if(Build.VERSION.SDK_INT >= 24) {
                                    // FileProvider resolves the file only if this authority
                                    // matches a provider declared in the manifest and the file
                                    // lies under one of its configured paths.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(SettingsActivity.this, "com.evnono.bicycle", apkFile));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                } else {
                                    Uri uri = Uri.fromFile(new File(Constants.DIR_DOWNLOAD_STORAGE, Constants.FILENAME_UPDATE_APK_DOWNLOAD));
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }
                        )
                        .setCancelable(true)
                        .show();
            }

            @Override
            public void noNewVersion() {
                // Dismisses the spinner, then shows an informational dialog that the user closes
                // with OK or by cancelling it.
                progressDialog.dismiss();
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("检查新版本")
                        .setMessage("该版本已经是最新版本。")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }
                        )
                        .setCancelable(true)
                        .show();
            }
        });
    }
}
