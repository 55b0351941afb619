/*
 * Collects a bike fault report and uploads it in one request. The report holds the bike identifier
 * from a QR scan, one of four fault categories and an optional free-text description.
 * onActivityResult stores the scan's "code" extra in bikeImei, and the radio-group listener sets
 * bikeFaultCause whenever a category is checked. Submitting checks both fields in order, builds
 * one text string and sends it with the user token, closing the screen on success.
 */
package com.evnono.bicycle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;

public class FaultReportActivity extends CustomAppCompatActivity
{
    @BindView(R.id.txt_get_bike_info_tip)
    TextView mTxtGetBikeInfoTip;
    @BindView(R.id.grp_fault)
    RadioGroup mGrpFault;
    @BindView(R.id.edt_fault_describe)
    EditText mEdtFaultDescribe;

    /**
     * Set only from a successful scan result. Null means no bike yet, which blocks submission.
     */
    private String bikeImei;
    /**
     * Holds a fixed label prefix plus the localized category name. It stays null until a category
     * is checked.
     */
    private String bikeFaultCause;

    private final int REQUEST_CODE_QR_SCAN = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_report);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Each category has a row layout and a radio button. Both ids check the same radio button, so
     * tapping anywhere on a row selects it and the group listener updates bikeFaultCause.
     */
    @OnClick({R.id.layout_cannot_unlock, R.id.layout_cannot_lock, R.id.layout_brake_failure, R.id.layout_other, R.id.btn_qr_scan, R.id.btn_submit,
            R.id.rdo_cannot_unlock, R.id.rdo_cannot_lock, R.id.rdo_brake_failure, R.id.rdo_other})
    public void onClick(View view)
    {
        switch(view.getId()) {
            case R.id.btn_qr_scan:
                Intent intentToQRScan = new Intent(this, QRScanActivity.class);
                startActivityForResult(intentToQRScan, REQUEST_CODE_QR_SCAN);
                break;
            case R.id.layout_cannot_unlock:
            case R.id.rdo_cannot_unlock:
                mGrpFault.check(R.id.rdo_cannot_unlock);
                break;
            case R.id.layout_cannot_lock:
            case R.id.rdo_cannot_lock:
                mGrpFault.check(R.id.rdo_cannot_lock);
                break;
            case R.id.layout_brake_failure:
            case R.id.rdo_brake_failure:
                mGrpFault.check(R.id.rdo_brake_failure);
                break;
            case R.id.layout_other:
            case R.id.rdo_other:
                mGrpFault.check(R.id.rdo_other);
                break;
            case R.id.btn_submit:
                // Missing bike info is reported before a missing category, so a user who has done
                // neither sees only the scan prompt.
                if(bikeImei == null) {
                    Toast.makeText(this, R.string.please_scan_to_get_bike_info, Toast.LENGTH_SHORT).show();
                } else if (bikeFaultCause == null) {
                    Toast.makeText(this, R.string.please_choose_fault_cause, Toast.LENGTH_SHORT).show();
                } else {
                    String faultDetail = bikeFaultCause;
                    // The description is appended after a fixed separator label only when
                    // non-empty. The uploaded text is therefore either the category alone or the
                    // category followed by the description.
                    if(mEdtFaultDescribe.getText().length() > 0)
                        faultDetail += " 补充描述：" + mEdtFaultDescribe.getText().toString();
                    NetworkControl.getInstance().uploadFault(bikeImei, faultDetail, UserInfoControl.getUserToken(), new NetworkControl.OnNoPendingLoginNetworkRequestCallback<Void>()
                    {
                        @Override
                        public void doNext(int resultCode, String errMsg, Void data)
                        {
                            // On failure the screen stays open with its inputs, so submit can be
                            // tapped again.
                            if(resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                Toast.makeText(FaultReportActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(FaultReportActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_QR_SCAN:
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        // A result without extras or without a code leaves any earlier bikeImei
                        // and the tip text as they were.
                        String code = bundle.getString("code", null);
                        if (code != null) {
                            bikeImei = code;
                            mTxtGetBikeInfoTip.setText(R.string.got_bike_info);
                        }
                    }
                    break;
            }
        }
    }

    private void init()
    {
        initUI();
        // The listener fires only on checked-state changes, so bikeFaultCause stays null until the
        // first selection.
        mGrpFault.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                switch (checkedId) {
                    case R.id.rdo_cannot_unlock: bikeFaultCause = "故障类别：" + getString(R.string.cannot_unlock); break;
                    case R.id.rdo_cannot_lock: bikeFaultCause = "故障类别：" + getString(R.string.cannot_lock); break;
                    case R.id.rdo_brake_failure: bikeFaultCause = "故障类别：" + getString(R.string.brake_failure); break;
                    case R.id.rdo_other: bikeFaultCause = "故障类别：" + getString(R.string.other); break;
                }
            }
        });
    }

    private void initUI()
    {
        setTitle(R.string.fault_report);
    }
}
