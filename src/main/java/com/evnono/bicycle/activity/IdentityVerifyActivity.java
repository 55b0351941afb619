/*
 * Checks a name and an identity number entered on screen and reports success locally.
 */
package com.evnono.bicycle.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;

public class IdentityVerifyActivity extends CustomAppCompatActivity
{
    @BindView(R.id.edt_name)
    EditText mEdtName;
    @BindView(R.id.edt_identity_number)
    EditText mEdtIdentityNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_verify);
        ButterKnife.bind(this);
        init();
    }

    @OnClick(R.id.btn_submit)
    public void onClick()
    {
        // Requires the number to be exactly 18 characters and the name to be non-empty. On a match
        // nothing is sent anywhere: the success toast shows and the screen closes. Any other input
        // shows input_required_info and keeps the screen open.
        if(mEdtIdentityNumber.getText().length() == 18 &&
                mEdtName.getText().length() > 0) {
            Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.input_required_info, Toast.LENGTH_SHORT).show();
        }
    }

    private void init()
    {
        initUI();
    }

    private void initUI()
    {
        setTitle(getString(R.string.identity_verify));
    }
}
