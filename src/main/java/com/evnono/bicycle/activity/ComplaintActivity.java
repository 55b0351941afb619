/*
 * Shows the complaint screen: onCreate runs the base activity's setup first and then inflates
 * activity_complaint, with no other logic here.
 */
package com.evnono.bicycle.activity;

import android.os.Bundle;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;

/**
 * 投诉
 */
public class ComplaintActivity extends CustomAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
    }
}
