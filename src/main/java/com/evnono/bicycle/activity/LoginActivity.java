/*
 * Login screen. It pre-fills the phone number from the stored user, checks the phone and password
 * locally, then sends them through NetworkControl while a spinner blocks the screen. On success it
 * returns RESULT_OK and closes. Registration is started for a result, so a successful registration
 * also closes this screen. The forget-password button opens ResetPasswordActivity without waiting
 * for a result.
 */
package com.evnono.bicycle.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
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

public class LoginActivity extends CustomAppCompatActivity {
    @BindView(R.id.edt_phone_number)
    EditText mEdtPhoneNumber;
    @BindView(R.id.edt_password)
    EditText mEdtPassword;

    /**
     * Lets onActivityResult tell the registration result apart from other results.
     */
    private final int REQUEST_CODE_REG = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Binding must come before init, because initUI writes into mEdtPhoneNumber.
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REG:
                // This closes the screen without calling setResult here. Any other result code
                // from registration leaves the login form open.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        // When no user is stored, the phone field stays empty.
        T_User lastUserInfo = UserInfoControl.getUserInfo();
        if (lastUserInfo != null) {
            mEdtPhoneNumber.setText(lastUserInfo.getUsername());
        }
    }

    @OnClick({R.id.btn_login, R.id.btn_forget_password, R.id.btn_reg})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.btn_login:
                login(mEdtPhoneNumber.getText().toString(), mEdtPassword.getText().toString());
                break;
            case R.id.btn_reg:
                startActivityForResult(new Intent(this, RegActivity.class), REQUEST_CODE_REG);
                break;
        }
    }

    private void login(String phoneNum, String password) {
        // One dialog is built up front. Whichever validation step fails sets the message and shows
        // it.
        AlertDialog errMsgDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        // Only this check trims the phone number. phoneNum is still passed to login as typed, so "
        // 13800000000 " passes the check and is sent with its spaces.
        if (phoneNum.trim().length() != 11) {
            errMsgDialog.setMessage(getString(R.string.input_correct_phone_number));
            errMsgDialog.show();
            return;
        }
        // The length must be between 6 and 16 inclusive. For example, 5 characters are rejected
        // and 16 are accepted.
        if (password.length() < 6 || password.length() > 16) {
            errMsgDialog.setMessage(getString(R.string.input_password_hint));
            errMsgDialog.show();
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.logging_in));
        // The spinner cannot be cancelled, so it stays until the callback below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        NetworkControl.getInstance().login(phoneNum, password, new NetworkControl.OnNoPendingLoginNetworkRequestCallback<String>() {
            @Override
            public void doNext(int resultCode, String errMsg, String data) {

                // The spinner is dismissed first, for every result code.
                progressDialog.dismiss();

                if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) { // 登录成功
                    Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells an activity that started this one for a result that login
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == Constants.HTTP_RESPONSE_STATUS_ERROR) { // 登录失败
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
