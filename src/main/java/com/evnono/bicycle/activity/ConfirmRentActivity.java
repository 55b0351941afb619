/*
 * Shows a scanned bike's details for confirmation and then runs the rent sequence against the
 * server. The bike code arrives as the "code" intent extra. init closes the screen without it, and
 * initUI loads the bike through getBikeInfo, fills the labels and stores the result in bicycle,
 * which every later step reads. Tapping Rent passes a login gate, then rentBike chains three
 * requests in order: current-bike check, deposit-due check, then unlock, with a recharge detour
 * through ConfirmPayActivity when a deposit is owed. An unlock that does not end in an unlocked,
 * renting bike leads to notifyRetryUnlock, and success hands the bike to RidingActivity.
 */
package com.evnono.bicycle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.evnono.bicycle.entity.T_Bicycle;

import java.text.DecimalFormat;

public class ConfirmRentActivity extends CustomAppCompatActivity
{
    @BindView(R.id.txt_bike_number)
    TextView mTxtBikeNumber;
    @BindView(R.id.txt_rent_place)
    TextView mTxtRentPlace;
    @BindView(R.id.txt_deposit)
    TextView mTxtDeposit;
    @BindView(R.id.txt_cost)
    TextView mTxtCost;
    @BindView(R.id.chk_buy_riding_insurance)
    CheckBox mChkBuyRidingInsurance;
    @BindView(R.id.txt_riding_insurance_detail)
    TextView mTxtRidingInsuranceDetail;
    @BindView(R.id.btn_rent)
    Button mBtnRent;

    /**
     * Bike code from the launching intent. init finishes the activity when it is absent, so initUI
     * and the bike-info request only run with a non-null value.
     */
    private String code;
    /**
     * Bike returned by getBikeInfo. It stays null until that request succeeds, and while it is
     * null rentBike only shows the unknown_error toast. notifyRetryUnlock and goToRentingActivity
     * read it as well.
     */
    private T_Bicycle bicycle;
    /**
     * Server amounts are divided by 100.0 before formatting. The pattern drops trailing zeros and
     * keeps at most two decimals, so 150 shows as 1.5, 200 as 2 and 1234 as 12.34.
     */
    private DecimalFormat costFormat = new DecimalFormat("0.##");

    /**
     * Passed both to the login gate and to every rent-step callback. A RESULT_OK coming back under
     * this code re-runs rentBike from the start.
     */
    private final int REQUEST_CODE_LOGIN_THEN_RENT_BIKE = 1001;
    /**
     * Used for the deposit recharge started from rentBike. Its result resumes the rent only when
     * the pay screen reports the paid status.
     */
    private final int REQUEST_CODE_RECHARGE_THEN_RENT_BIKE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_rent);
        // Views must be bound before init, since initUI touches the checkbox and the bike-info
        // callback writes to the bound text views.
        ButterKnife.bind(this);
        init();
    }

    @OnClick(R.id.btn_rent)
    public void onClick()
    {
        // When pendingLogin returns true the rent starts now. Otherwise nothing more happens here,
        // and the rent depends on onActivityResult receiving RESULT_OK for
        // REQUEST_CODE_LOGIN_THEN_RENT_BIKE.
        if(UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN_THEN_RENT_BIKE))
            rentBike();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Non-OK results are ignored for every request code. Only OK results with codes other than
        // the two below are passed on to the superclass.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN_THEN_RENT_BIKE:
                    // Login succeeded, so the whole rent sequence restarts, including the
                    // current-bike and deposit checks.
                    rentBike();
                    break;
                case REQUEST_CODE_RECHARGE_THEN_RENT_BIKE:
                    // The pay screen returns OK for every outcome; only a paid deposit resumes the rent.
                    if ("9000".equals(data.getStringExtra("resultStatus")))
                        rentBike();
                    break;
                default:super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void init()
    {
        // Starts as illegal so that a missing extras bundle and a missing code extra both end in
        // the same toast-and-finish path.
        boolean illegalCalling = true;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            code = bundle.getString("code", null);
            if (code != null) {
                illegalCalling = false;
            }
        }
        if(illegalCalling) {
            Toast.makeText(this, R.string.illegal_calling, Toast.LENGTH_SHORT).show();
            // Skipping initUI here keeps the bike-info request from being sent for a screen that
            // is closing.
            finish();
        } else {
            initUI();
        }
    }

    private void initUI()
    {
        setTitle(R.string.confirm_rent);
        // Non-cancelable, so the user cannot leave the spinner before bike info arrives. The
        // bike-info callback dismisses it first, on every outcome.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Riding insurance is mandatory: the box cannot be unchecked
        mChkBuyRidingInsurance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                if(!checked)
                    compoundButton.setChecked(true);
            }
        });
        // Fetches the bike by its code without a user token, through the callback variant that
        // takes no activity or request code.
        NetworkControl.getInstance().getBikeInfo(code, new NetworkControl.OnNoPendingLoginNetworkRequestCallback<T_Bicycle>()
        {
            @Override
            public void doNext(int resultCode, String errMsg, T_Bicycle data)
            {
                progressDialog.dismiss();
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                    mTxtBikeNumber.setText(data.getName());
                    mTxtRentPlace.setText(data.getArea());
                    // The cost template carries a !cost! placeholder, which is replaced by the
                    // per-hour price in currency units. For example, a per-hour value of 150 puts
                    // 1.5 in the text.
                    mTxtCost.setText(getString(R.string.rent_bike_cost_per_hour).replace("!cost!", costFormat.format(data.getPerHour().longValue() / 100.0)));
                    // The deposit is formatted the same way and followed by the currency unit
                    // string, so 29900 shows as 299 followed by the unit.
                    mTxtDeposit.setText(costFormat.format(data.getDeposit().longValue() / 100.0) + getString(R.string.yuan));
                    // Stored only after the labels are filled. From here on rentBike can run the
                    // chain.
                    bicycle = data;
                } else {
                    // This exact server message is treated as a missing bike and shown as
                    // bike_not_exist. Any other failure is reported as a network error. Both
                    // dialogs close the activity when dismissed, by OK or otherwise.
                    if(resultCode == Constants.HTTP_RESPONSE_STATUS_ERROR && errMsg.equals("自行车不错存在!")) {
                        new AlertDialog.Builder(ConfirmRentActivity.this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.bike_not_exist)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        ConfirmRentActivity.this.finish();
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(ConfirmRentActivity.this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.network_error)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        ConfirmRentActivity.this.finish();
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    /**
     * Runs the rent chain as nested callbacks: getUserCurrentBike, then getDepositToPay, then
     * unlockBike. One non-cancelable progress dialog spans the whole chain, and each doNext branch
     * that ends the chain dismisses it before showing its outcome.
     */
    private void rentBike()
    {
        if(bicycle != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.renting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Each callback in the chain is built with this activity and
            // REQUEST_CODE_LOGIN_THEN_RENT_BIKE, the code that onActivityResult maps back to
            // rentBike.
            NetworkControl.getInstance().getUserCurrentBike(UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(this, REQUEST_CODE_LOGIN_THEN_RENT_BIKE)
            {
                @Override
                public void doNext(int resultCode, String errMsg, T_Bicycle data)
                {
                    // Any non-null current bike means the user already has a rental, whatever the
                    // resultCode, and the dialog closes the activity on dismiss. A null bike lets
                    // the chain continue to the deposit check.
                    if (data != null) {
                        progressDialog.dismiss();
                        new AlertDialog.Builder(ConfirmRentActivity.this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.error_already_rent)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        ConfirmRentActivity.this.finish();
                                    }
                                })
                                .show();
                    } else {
                        NetworkControl.getInstance().getDepositToPay(UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<Long>(ConfirmRentActivity.this, REQUEST_CODE_LOGIN_THEN_RENT_BIKE)
                        {
                            @Override
                            public void doNext(int resultCode, String errMsg, final Long depositToPay)
                            {
                                // A failed request or a null amount ends the chain with a network
                                // error toast. A zero or negative amount means nothing is owed,
                                // and the unlock follows.
                                if(resultCode == Constants.HTTP_RESPONSE_STATUS_OK && depositToPay != null) {
                                    if(depositToPay > 0) {
                                        progressDialog.dismiss();
                                        // The spinner is already dismissed, so the chain pauses on
                                        // the user's answer. No only closes the dialog and leaves
                                        // the screen open for another tap on Rent.
                                        new AlertDialog.Builder(ConfirmRentActivity.this)
                                                .setTitle(R.string.need_recharge_deposit)
                                                .setMessage(getString(R.string.need_recharge_deposit_msg).replace("!depositToPay!", costFormat.format(depositToPay / 100.0)))
                                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                    {
                                                        Intent intentToConfirmPay = new Intent(ConfirmRentActivity.this, ConfirmPayActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("payDestination", ConfirmPayActivity.PAY_DESTINATION_RECHARGE);
                                                        // The amount goes to the pay screen in currency
                                                        // units, so 29900 becomes 299.0. The result arrives
                                                        // under REQUEST_CODE_RECHARGE_THEN_RENT_BIKE.
                                                        bundle.putDouble("totalCash", depositToPay / 100.0);
                                                        intentToConfirmPay.putExtras(bundle);
                                                        startActivityForResult(intentToConfirmPay, REQUEST_CODE_RECHARGE_THEN_RENT_BIKE);
                                                    }
                                                })
                                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                    {
                                                        dialogInterface.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // Unlocks by the stored bike's id. bicycle is non-null
                                        // here because rentBike checked it before starting the
                                        // chain.
                                        NetworkControl.getInstance().unlockBike(bicycle.getId(), UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(ConfirmRentActivity.this, REQUEST_CODE_LOGIN_THEN_RENT_BIKE)
                                        {
                                            @Override
                                            public void doNext(int resultCode, String errMsg, T_Bicycle data)
                                            {
                                                progressDialog.dismiss();
                                                if(resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                                    // An OK response alone is not taken as success. The
                                                    // returned bike must report both the unlocked lock
                                                    // state and the renting status; otherwise the user
                                                    // is offered a retry.
                                                    if (data.getLock() == Constants.LOCK_TYPE_UNLOCKED && data.getStatus() == Constants.BIKE_STATUS_RENTING) {
                                                        Toast.makeText(activity, R.string.rent_success, Toast.LENGTH_SHORT).show();
                                                        goToRentingActivity();
                                                    } else {
                                                        notifyRetryUnlock();
                                                    }
                                                } else if(resultCode == Constants.HTTP_RESPONSE_STATUS_ERROR) {
                                                    // Known server messages are matched verbatim. A
                                                    // missing bike or a command-send failure closes the
                                                    // screen with a toast. An existing rental shows a
                                                    // dialog that closes the screen on dismiss. The
                                                    // fourth message shows rent_span_too_short_tip and
                                                    // keeps the screen open. Any other message only
                                                    // toasts a network error.
                                                    if(errMsg.equals("自行车不错存在!")) {
                                                        Toast.makeText(activity, R.string.bike_not_exist, Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    } else if (errMsg.equals("命令发送错误!")) {
                                                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    } else if (errMsg.equals("请先还已租借的自行车 !")){
                                                        new AlertDialog.Builder(ConfirmRentActivity.this)
                                                                .setTitle(R.string.error)
                                                                .setMessage(R.string.error_already_rent)
                                                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                                    {
                                                                        dialogInterface.dismiss();
                                                                    }
                                                                })
                                                                .setOnDismissListener(new DialogInterface.OnDismissListener()
                                                                {
                                                                    @Override
                                                                    public void onDismiss(DialogInterface dialogInterface)
                                                                    {
                                                                        ConfirmRentActivity.this.finish();
                                                                    }
                                                                }).show();
                                                    } else if (errMsg.equals("自行车还车中!请稍等...")) {
                                                        new AlertDialog.Builder(ConfirmRentActivity.this)
                                                                .setTitle(R.string.error)
                                                                .setMessage(R.string.rent_span_too_short_tip)
                                                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                                    {
                                                                        dialogInterface.dismiss();
                                                                    }
                                                                }).show();
                                                    } else {
                                                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else if (resultCode == -1) {
                                                    notifyRetryUnlock();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Reached whenever bike info has not loaded successfully, since the chain needs the
            // bike's id.
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog has only a Retry button and setCancelable(false), so the only way out is to
     * retry. Each retry calls resumeBike rather than unlockBike. An unconfirmed result reopens
     * this same dialog, so the loop lasts until the bike reports unlocked and renting or the
     * server returns one of the two messages that close the screen.
     */
    private void notifyRetryUnlock()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.unlock_unknown_error)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        final ProgressDialog progressDialog = new ProgressDialog(ConfirmRentActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.unlocking));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        NetworkControl.getInstance().resumeBike(bicycle.getId(), UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(ConfirmRentActivity.this, -1)
                        {
                            @Override
                            public void doPending(int resultCode, String errMsg, T_Bicycle data)
                            {
                                // Dismisses the spinner before handing over to the base doPending
                                // handling.
                                progressDialog.dismiss();
                                super.doPending(resultCode, errMsg, data);
                            }

                            @Override
                            public void doNext(int resultCode, String errMsg, T_Bicycle data)
                            {
                                // Uses the same success test as after unlockBike: an OK result
                                // plus the unlocked lock state and renting status on the returned
                                // bike.
                                if(resultCode == Constants.HTTP_RESPONSE_STATUS_OK && data.getLock() == Constants.LOCK_TYPE_UNLOCKED && data.getStatus() == Constants.BIKE_STATUS_RENTING) {
                                    goToRentingActivity();
                                } else if (errMsg.equals("租车记录不存在!") || errMsg.equals("这不是你的车!")) {
                                    Toast.makeText(activity, R.string.illegal_rental, Toast.LENGTH_SHORT).show();
                                    ConfirmRentActivity.this.finish();
                                } else {
                                    notifyRetryUnlock();
                                }
                            }
                        });
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Passes the stored bike as a Serializable extra under "bicycle". It then finishes this
     * screen, so Back from the riding screen does not return to rent confirmation.
     */
    private void goToRentingActivity()
    {
        Intent intentToRiding = new Intent(this, RidingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bicycle", bicycle);
        intentToRiding.putExtras(bundle);
        startActivity(intentToRiding);
        finish();
    }
}
