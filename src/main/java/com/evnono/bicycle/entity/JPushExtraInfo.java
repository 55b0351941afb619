/*
 * Holds the int that chooses what to open when a push notification is tapped.
 */
package com.evnono.bicycle.entity;

/**
 * 推送附加信息，即JPushInterface.EXTRA_EXTRA中的JSON
 */
public class JPushExtraInfo {
    /**
     * Defaults to 0 until set, which is none of the three listed values.
     */
    private int operationWhenNotificationClicked; // 点击通知后：1 首页，2 余额管理，3 我的积分

    public int getOperationWhenNotificationClicked() {
        return operationWhenNotificationClicked;
    }

    public void setOperationWhenNotificationClicked(int operationWhenNotificationClicked) {
        this.operationWhenNotificationClicked = operationWhenNotificationClicked;
    }
}
