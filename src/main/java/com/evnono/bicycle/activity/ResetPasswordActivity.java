/*
 * Password reset page: the user requests an SMS code for a phone number, then submits phone, code
 * and new password through NetworkControl. The code request checks the phone length and, on an OK
 * status, starts the same 90-second resend countdown as registration. That countdown is driven by
 * a worker thread that posts COUNT messages to resendCountdownHandler on the main thread. A
 * successful reset deletes the stored token and user from the default Realm, clears the in-memory
 * login state, sends a logout request and returns RESULT_OK. onDestroy sends STOP to interrupt the
 * countdown thread.
 */
package com.evnono.bicycle.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.evnono.bicycle.entity.UserToken;

import io.realm.Realm;

/**
 * 重置密码页面
 */
public class ResetPasswordActivity extends CustomAppCompatActivity {
    @BindView(R.id.txt_reg_phone)
    EditText mTxtRegPhone;
    @BindView(R.id.txt_reg_validate_code)
    EditText mTxtRegValidateCode;
    @BindView(R.id.btn_get_validate_code)
    Button mBtnGetValidateCode;
    @BindView(R.id.txt_new_password)
    EditText mTxtNewPassword;

    // 用于重复提交短信验证码的倒计时 handler
    private final int COUNTDOWN_MSG_START = 0;
    private final int COUNTDOWN_MSG_COUNT = 1;
    private final int COUNTDOWN_MSG_STOP = 2;
    /**
     * Bound to the main thread where the activity is built, so handleMessage may update the
     * button; the worker thread only posts messages.
     */
    private Handler resendCountdownHandler = new Handler() {
        private int resendCount;
        private Thread countDownThread;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_MSG_START:
                    mBtnGetValidateCode.setEnabled(false);
                    resendCount = 90;
                    // A second start replaces the running countdown.
                    if (countDownThread != null) {
                        countDownThread.interrupt();
                    }
                    countDownThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Stops by itself once the handler has decremented the count below
                                // zero.
                                while (resendCount >= 0) {
                                    resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_COUNT);
                                    Thread.sleep(1000);
                                }
                            } catch (InterruptedException e) {
                                // 倒计时被中断，停止计数
                            }
                        }
                    });
                    countDownThread.start();
                    break;
                case COUNTDOWN_MSG_COUNT:
                    // Starting at 90, the label reads "(90)", "(89)" and so on, one step per
                    // second. The message that finds 0 re-enables the button and shows the plain
                    // text. The decrement to -1 then ends the thread loop.
                    if (resendCount > 0) {
                        mBtnGetValidateCode.setText(getString(R.string.resend_validate_code)
                                + "(" + resendCount + ")");
                    } else {
                        mBtnGetValidateCode.setEnabled(true);
                        mBtnGetValidateCode.setText(R.string.resend_validate_code);
                    }
                    resendCount--;
                    break;
                case COUNTDOWN_MSG_STOP:
                    // Interrupting wakes the thread from sleep into the catch, ending the posts.
                    if (countDownThread != null && !countDownThread.isInterrupted()) {
                        countDownThread.interrupt();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent through the queue, so the countdown thread is interrupted after this returns and
        // then stops posting to a destroyed page.
        resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_STOP);
    }

    /**
     * 初始化
     */
    private void init() {
        initUI();
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        setTitle(R.string.reset_password);
    }

    @OnClick({R.id.btn_get_validate_code, R.id.btn_reset_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset_password:
                // The three fields go to the server as typed, with no local checks, unlike the
                // code request. The callback is raw, so data arrives as Object.
                NetworkControl.getInstance().resetPassword(mTxtRegPhone.getText().toString(),
                        mTxtRegValidateCode.getText().toString(),
                        mTxtNewPassword.getText().toString(),
                        new NetworkControl.OnNoPendingLoginNetworkRequestCallback() {
                            @Override
                            public void doNext(int resultCode, String errMsg, Object data) {
                                if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                    Toast.makeText(ResetPasswordActivity.this, "重置成功，请使用新密码登录", Toast.LENGTH_SHORT).show();
                                    // 删除本地保存的用户信息
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            // Only the first stored token and the first user are
                                            // removed; missing ones are skipped by the null
                                            // checks.
                                            UserToken tokenEntity = realm.where(UserToken.class).findFirst();
                                            if (tokenEntity != null) {
                                                tokenEntity.deleteFromRealm();
                                            }

                                            T_User userEntity = realm.where(T_User.class).findFirst();
                                            if (userEntity != null) {
                                                userEntity.deleteFromRealm();
                                            }
                                        }
                                    });
                                    realm.close();

                                    // In-memory state is reset after the stored records are gone,
                                    // passing null as the updated user.
                                    UserInfoControl.loginStatus = 0;
                                    UserInfoControl.notifyUserInfoUpdated(null);

                                    // 发送登出请求
                                    NetworkControl.getInstance().logout(UserInfoControl.getUserToken(), null);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // Any status other than OK counts as failure and shows the
                                    // server message.
                                    Toast.makeText(ResetPasswordActivity.this, "重置失败，" + errMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            case R.id.btn_get_validate_code:
                getSMSCode(mTxtRegPhone.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信验证码
     * @param phoneNum     手机号
     */
    private void getSMSCode(String phoneNum) {
        // Only the trimmed length is checked, so any 11 characters pass.
        if (phoneNum.trim().length() != 11) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(getString(R.string.input_correct_phone_number))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            NetworkControl.getInstance().sendRepassSMSCode(phoneNum,
                    new NetworkControl.OnNoPendingLoginNetworkRequestCallback<Void>() {
                        @Override
                        public void doNext(int resultCode, String errMsg, Void data) {
                            // errMsg is shown when non-empty and the timeout text otherwise,
                            // regardless of resultCode; only OK starts the countdown.
                            if (errMsg != null && !errMsg.equals("")) {
                                Toast.makeText(ResetPasswordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ResetPasswordActivity.this, R.string.request_timeout, Toast.LENGTH_SHORT).show();
                            }
                            if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_START);
                            }
                        }
                    });
        }
    }
}
