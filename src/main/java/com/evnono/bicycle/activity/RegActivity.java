/*
 * Registration page that collects a phone number, an SMS code and a password, and registers
 * through NetworkControl. The code button checks the phone length and asks for a code; on an OK
 * status it sends START to resendCountdownHandler. That handler disables the button and runs a
 * worker thread that posts a COUNT message each second until the count falls below zero, which
 * re-enables the button. The register button validates the three inputs locally, shows a blocking
 * progress dialog during the request, and on success returns RESULT_OK. onDestroy sends STOP,
 * which interrupts the worker thread.
 */
package com.evnono.bicycle.activity;

import android.app.ProgressDialog;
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

/**
 * 注册页面
 */
public class RegActivity extends CustomAppCompatActivity {
    @BindView(R.id.edt_reg_phone)
    EditText mEdtRegPhone;
    @BindView(R.id.edt_reg_validate_code)
    EditText mEdtRegValidateCode;
    @BindView(R.id.btn_get_validate_code)
    Button mBtnGetValidateCode;
    @BindView(R.id.edt_reg_password)
    EditText mEdtRegPassword;

    // 用于重复提交短信验证码的倒计时handler
    private final int COUNTDOWN_MSG_START = 0;
    private final int COUNTDOWN_MSG_COUNT = 1;
    private final int COUNTDOWN_MSG_STOP = 2;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the button, while the countdown thread only posts messages.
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
                                // The loop reads the count that the handler decrements, so it
                                // stops by itself once the handler has taken it below zero.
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
                    // With resendCount at 90 the label reads "(90)" and then counts down once per
                    // second. The message that finds 0 re-enables the button and drops the number.
                    // The following decrement to -1 ends the thread loop, about 91 seconds after
                    // START.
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
                    // Interrupting wakes the thread from sleep into the catch, so no more COUNT
                    // messages are posted.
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
        setContentView(R.layout.activity_reg);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop goes through the message queue, so the thread is interrupted shortly after
        // destruction rather than during this call.
        resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_STOP);
    }

    /**
     * 初始化
     */
    private void init() {
        initUI();
    }

    /**
     * 初始化View
     */
    private void initUI() {
        setTitle(getString(R.string.reg));
    }

    @OnClick({R.id.btn_get_validate_code, R.id.btn_reg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reg:
                reg(mEdtRegPhone.getText().toString(),
                        mEdtRegPassword.getText().toString(),
                        mEdtRegValidateCode.getText().toString());
                break;
            case R.id.btn_get_validate_code:
                // Only the trimmed length is checked, so any 11 characters pass, digits or not.
                if (mEdtRegPhone.getText().toString().trim().length() != 11) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.input_correct_phone_number)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .show();
                } else {
                    NetworkControl.getInstance().sendRegSMSCode(mEdtRegPhone.getText().toString(),
                            new NetworkControl.OnNoPendingLoginNetworkRequestCallback<Void>() {
                                @Override
                                public void doNext(int resultCode, String errMsg, Void data) {
                                    // The toast shows errMsg when it is non-empty and the timeout
                                    // text otherwise, whatever resultCode is.
                                    if (errMsg != null && !errMsg.equals("")) {
                                        Toast.makeText(RegActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(RegActivity.this, R.string.request_timeout, Toast.LENGTH_SHORT).show();
                                    }
                                    // Only an OK status starts the 90-second lockout of the
                                    // button.
                                    if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                        resendCountdownHandler.sendEmptyMessage(COUNTDOWN_MSG_START);
                                    }
                                }
                            });
                }
                break;
        }
    }

    /**
     * 注册
     * @param phoneNum            手机号
     * @param password            密码
     * @param regValidateCode     短信验证码
     */
    private void reg(String phoneNum, String password, String regValidateCode) {
        // One dialog serves all three checks; each failing branch sets its message before showing
        // it.
        AlertDialog errMsgDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        // Checks run in order and only the first failure is shown. The phone needs 11 trimmed
        // characters, the password 6 to 16 untrimmed characters (a 5-character password fails),
        // and the code must be non-empty.
        if (phoneNum.trim().length() != 11) {
            errMsgDialog.setMessage(getString(R.string.input_correct_phone_number));
            errMsgDialog.show();
        } else if (password.length() < 6 || password.length() > 16) {
            errMsgDialog.setMessage(getString(R.string.input_password_hint));
            errMsgDialog.show();
        } else if (regValidateCode.length() <= 0) {
            errMsgDialog.setMessage(getString(R.string.input_correct_validate_code));
            errMsgDialog.show();
        } else {
            // Not cancelable, so the user cannot back out while the request is pending; the
            // callback dismisses it before acting on the result.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.registering));
            progressDialog.setCancelable(false);
            progressDialog.show();

            NetworkControl.getInstance().reg(phoneNum, password, regValidateCode, new NetworkControl.OnNoPendingLoginNetworkRequestCallback<String>() {
                @Override
                public void doNext(int resultCode, String errMsg, String data) {
                    progressDialog.dismiss();
                    // OK returns RESULT_OK to the caller and closes the page. The error status
                    // shows the server message, and any other code is reported as a network error.
                    if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                        Toast.makeText(RegActivity.this, R.string.reg_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else if (resultCode == Constants.HTTP_RESPONSE_STATUS_ERROR) {
                        Toast.makeText(RegActivity.this, "注册失败，" + errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
