/*
 * Collects a payment amount and method, then runs the payment through the Alipay SDK. init reads
 * payDestination from the intent extras, plus an optional preset totalCash for recharge, and
 * finishes the screen if the destination is missing. pay validates the typed amount, asks the
 * server for order info, runs PayTask on a worker thread and posts its result map to
 * mPaymentResultHandler on the main thread. The handler checks the signed response, shows a toast,
 * returns resultStatus to the caller with RESULT_OK and finishes.
 */
package com.evnono.bicycle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alipay.sdk.app.PayTask;
import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.AlipayPayResult;
import com.evnono.bicycle.util.SHA1WithRSAUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 支付（充值等）
 * <p>
 * 参数说明：
 * payDestination，支付目的地，参见PAY_DESTINATION_*
 */
public class ConfirmPayActivity extends CustomAppCompatActivity {
    /**
     * Public so callers can pass it as the payDestination extra, as the balance screen does.
     */
    public static final int PAY_DESTINATION_RECHARGE = 3001;

    /**
     * paymentMethod holds one of these once the radio group reports a check; -1 means none is
     * chosen yet.
     */
    private static final int PAYMENT_METHOD_ALIPAY = 4001;
    private static final int PAYMENT_METHOD_WECHAT_PAY = 4002;

    /**
     * Message code telling the handler that msg.obj is the result map from payV2.
     */
    private final int MSG_PAYMENT_RESULT_ALIPAY = 2001;

    @BindView(R.id.layout_alipay)
    LinearLayout mLayoutAlipay;
    @BindView(R.id.layout_wechat_pay)
    LinearLayout mLayoutWechatPay;
    @BindView(R.id.grp_payment_method)
    RadioGroup mGrpPaymentMethod;
    @BindView(R.id.txt_cash)
    TextView mTxtCash;
    @BindView(R.id.edt_total_cash)
    EditText mEdtTotalCash;
    @BindView(R.id.btn_pay)
    Button mBtnPay;

    private int payDestination = -1;
    private int paymentMethod = -1;
    /**
     * Amount in yuan, with -1 meaning none given; pay resets it and reads it again from the edit
     * box.
     */
    double totalCash = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        boolean illegalCalling = true;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // getInt falls back to -1 when the key is absent, so only a positive destination
            // counts as a legal call.
            if ((payDestination = args.getInt("payDestination", -1)) > 0) {
                illegalCalling = false;
                switch (payDestination) {
                    case PAY_DESTINATION_RECHARGE:
                        // totalCash is read only for recharge; a missing key keeps -1, so the
                        // amount has to be typed.
                        if(args.containsKey("totalCash")){
                            totalCash = args.getDouble("totalCash", -1);
                        }
                        break;
                }
            }
        }

        if (illegalCalling) {
            Toast.makeText(this, R.string.illegal_calling, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initUI();
        }
    }

    private void initUI() {
        switch (payDestination) {
            case PAY_DESTINATION_RECHARGE:
                setTitle(R.string.recharge);
                mBtnPay.setText(R.string.recharge);
                break;
            default:
                setTitle(getString(R.string.pay));
                mBtnPay.setText(R.string.pay);
                break;
        }

        // A preset amount hides the edit box but still fills it, because pay reads the amount from
        // that box. The pattern 0.## drops trailing zeros, so 12.5 shows 12.5 and 12.0 shows 12.
        if(totalCash > 0){
            mEdtTotalCash.setVisibility(View.INVISIBLE);
            DecimalFormat cashFormat = new DecimalFormat("0.##");
            mTxtCash.setText(cashFormat.format(totalCash) + " " + getString(R.string.yuan));
            mEdtTotalCash.setText(cashFormat.format(totalCash));
        }

        mGrpPaymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rdo_alipay:
                        paymentMethod = PAYMENT_METHOD_ALIPAY;
                        break;
                    case R.id.rdo_wechat_pay:
                        paymentMethod = PAYMENT_METHOD_WECHAT_PAY;
                        break;
                }
            }
        });
        // Checking after the listener is attached makes Alipay the default paymentMethod; checking
        // first would leave it at -1.
        mGrpPaymentMethod.check(R.id.rdo_alipay);
    }

    /**
     * Created on the main thread as a field initializer, so messages sent from the pay thread are
     * handled on the main thread and may touch views.
     */
    private Handler mPaymentResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAYMENT_RESULT_ALIPAY:
                    AlipayPayResult payResult = new AlipayPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if(verifyAlipayResult(payResult.getResult())){
                            Toast.makeText(ConfirmPayActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ConfirmPayActivity.this, R.string.payment_pending, Toast.LENGTH_SHORT).show();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(ConfirmPayActivity.this, R.string.payment_pending, Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(ConfirmPayActivity.this, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
                    }
                    // Every branch, failure included, returns RESULT_OK with the raw resultStatus,
                    // so the caller has to inspect that value to learn the outcome.
                    Intent returnData = new Intent();
                    Bundle args = new Bundle();
                    args.putString("resultStatus", resultStatus);
                    returnData.putExtras(args);
                    setResult(RESULT_OK, returnData);
                    finish();
                    break;
                default:
                    break;
            }
        }

        // Parses the result with field order kept, turns the alipay_trade_app_pay_response object
        // back into the JSON text that is checked, and verifies the sign field against it with the
        // embedded public key. A null sign, a sign_type other than RSA, or a failed check returns
        // false, which the handler shows as pending rather than as failure.
        private boolean verifyAlipayResult(String result) {
            JSONObject resultJSON = JSON.parseObject(result, Feature.OrderedField);
            String payResponse = JSON.toJSONString(resultJSON.getJSONObject("alipay_trade_app_pay_response").getInnerMap(), SerializerFeature.SortField);
            if(!payResponse.equals("null")){
                String sign = resultJSON.getString("sign");
                if (sign != null && resultJSON.getString("sign_type").equals("RSA")) {
                    //验证签名
                    if(SHA1WithRSAUtil.verify("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB", payResponse, sign)){
                        return true;
                    }
                }
            }
            return false;
        }
    };

    private void pay() {
        // Resetting to -1 makes a missing or bad amount fall through to the parameter error below,
        // even when a preset amount was passed in.
        totalCash = -1;
        switch (payDestination) {
            case PAY_DESTINATION_RECHARGE:
                // Empty input stops with a prompt before parsing; zero and negative values are
                // sorted out after the switch.
                if(mEdtTotalCash.getText().toString().equals("")){
                    Toast.makeText(ConfirmPayActivity.this, R.string.input_total_cash, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    totalCash = Double.valueOf(mEdtTotalCash.getText().toString());
                } catch (NumberFormatException e) {
                    // Not a number, e.g. "." alone: totalCash stays -1 and lands in the last branch.
                }
                break;
        }
        if(totalCash > 0){
            switch (paymentMethod) {
                case PAYMENT_METHOD_ALIPAY:
                    // The non-cancelable spinner covers the order request and is dismissed in
                    // doPending.
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Amount is sent in hundredths, for example 12.5 becomes 1250. Rounding keeps
                    // 19.99 at 1999, where the double product falls just below it.
                    NetworkControl.getInstance().payRentalAlipay(UserInfoControl.getUserToken(), Math.round(totalCash * 100), new NetworkControl.OnNetworkRequestCallback<String>(ConfirmPayActivity.this, -1) {
                        @Override
                        public void doPending(int resultCode, String errMsg, String data) {
                            // Closes the spinner before the base class handles the response.
                            progressDialog.dismiss();
                            super.doPending(resultCode, errMsg, data);
                        }

                        @Override
                        public void doNext(int resultCode, String errMsg, final String orderInfo) {
                            // The order string from the server is passed unchanged to payV2; a
                            // null or non-OK response only shows a network error.
                            if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK && orderInfo != null) {
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(ConfirmPayActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);

                                        Message msg = new Message();
                                        msg.what = MSG_PAYMENT_RESULT_ALIPAY;
                                        msg.obj = result;
                                        // Sending through the handler moves the result back to the
                                        // main thread for the toast, setResult and finish.
                                        mPaymentResultHandler.sendMessage(msg);
                                    }
                                };
                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                default:
                    // WeChat Pay and an unset method both land here, so only the Alipay choice
                    // starts a payment.
                    Toast.makeText(ConfirmPayActivity.this, R.string.unsupported_payment_method, Toast.LENGTH_SHORT).show();
                    break;
            }
        }else if(totalCash == 0){
            // An amount of exactly 0, for example typed as "0" or "0.00", asks for a positive
            // value.
            Toast.makeText(ConfirmPayActivity.this, R.string.total_cash_must_more_than_zero, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(ConfirmPayActivity.this, R.string.params_error_confirm_pay, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({
            R.id.layout_alipay,
            R.id.rdo_alipay,
            R.id.layout_wechat_pay,
            R.id.rdo_wechat_pay,
            R.id.btn_pay
    })
    public void onClick(View view) {
        // Tapping a row or its radio button checks the same radio, so the change listener is the
        // only place that sets paymentMethod.
        switch (view.getId()) {
            case R.id.layout_alipay:
            case R.id.rdo_alipay:
                mGrpPaymentMethod.check(R.id.rdo_alipay);
                break;
            case R.id.layout_wechat_pay:
            case R.id.rdo_wechat_pay:
                mGrpPaymentMethod.check(R.id.rdo_wechat_pay);
                break;
            case R.id.btn_pay:
                pay();
                break;
        }
    }
}
