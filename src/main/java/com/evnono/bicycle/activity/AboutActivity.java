/*
 * Shows the about screen and fills its version label with the installed package's versionName,
 * prefixed with "V"; for example, versionName 1.2 reads "V1.2".
 */
package com.evnono.bicycle.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;

/**
 * 关于
 */
public class AboutActivity extends CustomAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        PackageManager packageManager;
        PackageInfo info;
        try {
            packageManager = this.getPackageManager();
            // Flag 0 asks for no extra package details because only versionName is read; a lookup
            // failure just logs the exception and leaves the label unset.
            info = packageManager.getPackageInfo(this.getPackageName(), 0);
            TextView mTxtVersion = (TextView) this.findViewById(R.id.txt_version);
            mTxtVersion.setText("V" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
