/*
 * Shows a splash screen and makes sure five runtime permissions are held. Once they are, it
 * prepares storage directories and user info on a background thread and, after a two-second pause,
 * reports the end of the splash to a listener. The permission check loops: each result from the
 * system re-runs it, and a non-cancelable dialog asks again until nothing is missing, so init runs
 * only after all five are granted. The end of the splash can come from the init thread or from the
 * skip button, and doAfterSplashFinished lets only the first one through and hands it to the UI
 * thread.
 */
package com.evnono.bicycle.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.bicycle.R;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.UserInfoControl;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SplashFragment extends Fragment{

    /**
     * Filled by SplashFragment_ViewBinding when ButterKnife.bind runs in onCreateView; null before
     * that and after unbind.
     */
    @BindView(R.id.img_splash) ImageView mImgSplash;
    @BindView(R.id.img_ad) ImageView mImgAd;
    @BindView(R.id.btn_ad_skip) Button mBtnAdSkip;
    @BindView(R.id.layout_ad) FrameLayout mLayoutAd;

    /**
     * Tags the permission request so that onRequestPermissionsResult re-checks only for this
     * fragment's own request.
     */
    final private int PERMISSIONS_REQUEST_CODE = 1100;

    private OnSplashTimesUpCallback callback;
    private Thread adCountdownThread;
    /**
     * Set once the end of the splash has been reported, and read and written only under the
     * fragment's lock in doAfterSplashFinished.
     */
    private boolean splashFinished = false;

    public interface OnSplashTimesUpCallback{
        public void doAfterTimesUp(Fragment fragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout attributes on the root of fragment_splash are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_splash,null);
        ButterKnife.bind(this, view);
        requestPermissionsAndInit();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSIONS_REQUEST_CODE){
            // The grant results are not read; the whole check is repeated instead, so a partial
            // grant leads back to the dialog for the still-missing permissions only.
            requestPermissionsAndInit();
        }
    }

    private void requestPermissionsAndInit(){
        // Collects only the permissions not yet granted, so a repeat pass asks for fewer. For
        // example, with camera and both location permissions granted, only WRITE_EXTERNAL_STORAGE
        // and READ_PHONE_STATE are requested.
        final List<String> permissionsToRequest = new LinkedList<>();
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(permissionsToRequest.size() > 0){
            // The dialog cannot be cancelled, so the user can leave it only through OK, which
            // starts the system request.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.request_permissions)
                    .setMessage(R.string.request_permissions_detail)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the fragment's own requestPermissions, so the answer comes back
                            // to this fragment's onRequestPermissionsResult.
                            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else {
            // All five permissions are already held, so setup starts with no dialog.
            init();
        }
    }

    private void init(){
        // Directory creation and UserInfoControl.init run off the UI thread, and the splash stays
        // up for those steps plus two seconds.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mkdirIfNotExists(Constants.DIR_DATA_STORAGE);
                mkdirIfNotExists(Constants.DIR_IMAGE_CACHE_STORAGE);
                mkdirIfNotExists(Constants.DIR_DOWNLOAD_STORAGE);
                UserInfoControl.init();
                try {
                    // Minimum splash time of 2000 ms, counted after setup has finished.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted sleep ends the splash early, and the call after the catch
                    // then does nothing once the first call has reported.
                    doAfterSplashFinished();
                }
                doAfterSplashFinished();
            }
        });
        thread.start();
    }

    /**
     * May be called from the background thread, so the callback is posted to the UI thread. With
     * no callback set, the end of the splash is silently dropped. It is reported once only: skip
     * and the init thread both get here. Once the fragment has left its activity, nothing is
     * reported.
     */
    private synchronized void doAfterSplashFinished(){
        Activity activity = getActivity();
        // Checking and setting splashFinished under the lock means the skip click and the init
        // thread cannot both pass. If the callback or the activity is missing, the flag stays
        // false, so a later call can still report.
        if (null != callback && !splashFinished && activity != null){
            splashFinished = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.doAfterTimesUp(SplashFragment.this);
                }
            });

        }
    }

    /**
     * Uses mkdir, so only the last path segment is created and its parent must already exist.
     */
    private void mkdirIfNotExists(String dirName){
        File fileOfDir = new File(dirName);
        if (!fileOfDir.exists()){
            fileOfDir.mkdir();
        }else if(!fileOfDir.isDirectory()){
            fileOfDir.delete();
            fileOfDir.mkdir();
        }
    }

    @OnClick(R.id.btn_ad_skip)
    public void onClick() {
        if (adCountdownThread != null && !adCountdownThread.isInterrupted()){
            adCountdownThread.interrupt();
        }
        // Skip ends the splash at once, even while the init thread is still sleeping, and that
        // thread's later call is then ignored.
        doAfterSplashFinished();
    }

    /**
     * The callback is read from both the UI thread and the init thread in doAfterSplashFinished.
     */
    public void setOnSplashTimesUpCallback(OnSplashTimesUpCallback callback) {
        this.callback = callback;
    }
}
