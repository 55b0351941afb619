/*
 * Shows the feedback screen: onCreate runs the base activity's setup and then inflates
 * activity_feedback, with no other logic here.
 */
package com.evnono.bicycle.activity;

import android.os.Bundle;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;

/**
 * 意见反馈
 */
public class FeedbackActivity extends CustomAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }
}
