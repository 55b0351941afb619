/*
 * Receives JPush broadcasts, reads the title, alert, notification id, content type and JSON extras
 * from the intent, and parses the extras into JPushExtraInfo with fastjson. Only two actions are
 * acted on: a received notification goes to onNotificationReceived, and an opened one goes to
 * handleOpenNotification, which picks a screen from the extras. Any other action is ignored.
 */
package com.evnono.bicycle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.evnono.bicycle.activity.BalanceManageActivity;
import com.evnono.bicycle.activity.MainActivity;
import com.evnono.bicycle.activity.MyCreditActivity;
import com.evnono.bicycle.entity.JPushExtraInfo;

public class JPushNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle pushInfo = intent.getExtras();
        String title = pushInfo.getString(JPushInterface.EXTRA_TITLE);
        String content = pushInfo.getString(JPushInterface.EXTRA_ALERT);
        int notificationId = pushInfo.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        String contentType = pushInfo.getString(JPushInterface.EXTRA_CONTENT_TYPE);
        String extrasJson = pushInfo.getString(JPushInterface.EXTRA_EXTRA);
        // Parsing happens for every action, before the action is checked; a null result is handled
        // in handleOpenNotification.
        JPushExtraInfo extraInfo = JSON.parseObject(extrasJson,JPushExtraInfo.class);
        switch (intent.getAction()){
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
                onNotificationReceived(title, content, extraInfo, notificationId, contentType, context);
                break;
            case JPushInterface.ACTION_NOTIFICATION_OPENED:
                handleOpenNotification(title, content, extraInfo, notificationId, contentType, context);
                break;
        }
    }

    private void onNotificationReceived(String title, String content, JPushExtraInfo extraInfo, int notificationId, String contentType, Context context){

    }

    private void handleOpenNotification(String title, String content, JPushExtraInfo extraInfo, int notificationId, String contentType, Context context){
        // A push without extras has nothing to open
        if (extraInfo == null){
            return;
        }
        // 1: home page, 2: balance management, 3: my credit
        switch (extraInfo.getOperationWhenNotificationClicked()){
            // Values other than 1, 2 and 3 match no case, so the tap opens nothing.
            case 1:
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                // activity.
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 2:
                context.startActivity(new Intent(context, BalanceManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 3:
                context.startActivity(new Intent(context, MyCreditActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
