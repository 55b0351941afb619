/*
 * Shows the logged-in user's balance and two paged lists of account records, income and expense,
 * each in a tab of a ViewPager. Parallel arrays hold per-tab state, indexed by tab position. init
 * builds that state and the list views, then builds the screen only once pendingLogin returns
 * true. onResume resets both tabs to page 1 and calls doGetBalanceRecords, whose callback replaces
 * or appends rows; on an expired token it starts login and reloads the same tab in
 * onActivityResult. The balance label is updated through a user-info listener rather than by a
 * direct fetch.
 */
package com.evnono.bicycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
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
import com.evnono.bicycle.entity.T_AccountLog;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.util.Pagination;
import com.evnono.bicycle.view.AutoLoadListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户余额管理界面
 * <p>
 * 前置条件：登陆
 * <p>
 * 参数说明：
 * 无需参数
 */
public class BalanceManageActivity extends CustomAppCompatActivity {
    @BindView(R.id.txt_credit)
    TextView mTxtBalance;
    @BindView(R.id.tab_credit_records)
    TabLayout mTabBalanceRecords;
    @BindView(R.id.pager_credit_records)
    ViewPager mPagerBalanceRecords;

    /**
     * Each array has one slot per tab, index 0 for income and 1 for expense;
     * RecordsListPagerAdapter's two tabs and the status filter set in init depend on that length
     * and order.
     */
    Pagination<T_AccountLog>[] paginations = new Pagination[2];
    T_AccountLog[] searchFilters = new T_AccountLog[2];
    List<Map<String, Object>>[] records = new List[2];
    SimpleAdapter[] adapters = new SimpleAdapter[2];
    AutoLoadListView[] listViews = new AutoLoadListView[2];

    /**
     * Amounts arrive in hundredths, so with this pattern 1234 shows as 12.34 and 5 as 0.05.
     */
    DecimalFormat balanceFormat = new DecimalFormat("0.00");

    /**
     * Login started from init: cancelling it closes this screen, and success runs init again.
     */
    private final int REQUEST_CODE_LOGIN = 1000;
    /**
     * Login started after a token-expired response; on success the tab position carried in the
     * result extras is loaded again.
     */
    private final int REQUEST_CODE_LOGIN_THEN_GET_BALANCE_RECORDS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_manage);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a logged-in user triggers the refresh; each resume reloads both tabs from page 1.
        if (UserInfoControl.loginStatus > 0) {
            UserInfoControl.refreshUserInfo(UserInfoControl.getUserToken());
            for (int i = 0; i < records.length; i++) {
                paginations[i].setPageNum(1);
                doGetBalanceRecords(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reaches the switch; any other result is dropped, except a cancelled first
        // login, which finishes the activity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    // Running init again rebuilds every per-tab array and adapter before the UI is
                    // set up.
                    init();
                    break;
                case REQUEST_CODE_LOGIN_THEN_GET_BALANCE_RECORDS:
                    Bundle args = data.getExtras();
                    // Without extras or the position key, no tab is reloaded.
                    if (args != null && args.containsKey("currentInitializingPosition")) {
                        doGetBalanceRecords(args.getInt("currentInitializingPosition"));
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }else if (requestCode == REQUEST_CODE_LOGIN) {
            finish();
        }
    }

    /**
     * Rebuilds every per-tab slot from scratch, so a second call discards loaded rows and page
     * positions.
     */
    private void init() {
        for (int i = 0; i < records.length; i++) {
            paginations[i] = new Pagination<>();
            searchFilters[i] = new T_AccountLog();
            // The status filter equals the tab index: 0 for the income tab, 1 for the expense tab.
            searchFilters[i].setStatus(i);
            records[i] = new ArrayList<>();
            // The adapter wraps records[i] itself, so later clear and addAll on that list,
            // followed by notifyDataSetChanged, refresh the rows; the three keys map in order onto
            // the three text views.
            adapters[i] = new SimpleAdapter(this, records[i], R.layout.list_item_balance_record, new String[]{
                    "cause",
                    "date",
                    "gotValue"
            }, new int[]{
                    R.id.txt_record_type,
                    R.id.txt_record_time,
                    R.id.txt_changes
            });
            listViews[i] = new AutoLoadListView(this);
            SimpleAdapter listAdapter = adapters[i];
            listViews[i].setAdapter(listAdapter);
            // Copies the loop index into a final local so the anonymous listener can capture it.
            final int position = i;
            listViews[i].setOnLoadmoreListener(new AutoLoadListView.IonLoadMore() {
                @Override
                public void onLoadMore() {
                    // Fetches the next page only while pages remain; for example, pageNum 3 of
                    // totalPage 3 just turns the loading indicator off.
                    if (paginations[position].getPageNum() < paginations[position].getTotalPage()) {
                        paginations[position].setPageNum(paginations[position].getPageNum() + 1);
                        doGetBalanceRecords(position);
                    } else {
                        listViews[position].setLoading(false);
                    }
                }
            }, BalanceManageActivity.this);

            listViews[i].setLoading(false);
        }
        // UI setup waits until pendingLogin returns true; otherwise a later REQUEST_CODE_LOGIN
        // result calls init again.
        if (UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN)) {
            initUI();
        }
    }

    private void initUI() {
        setTitle(R.string.balance_manage);
        // Balance values are in hundredths, so 1500 shows as 15.00; a null update leaves the label
        // as it was.
        registerUserInfoUpdateListener(new UserInfoControl.OnUserInfoUpdateListener() {
            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                if (newUserInfo != null) {
                    mTxtBalance.setText(balanceFormat.format(newUserInfo.getBalance().longValue() / 100.0));
                }
            }
        }, false);
        // The pager's pages are the list views built in init, so init's loop must run before this.
        mPagerBalanceRecords.setAdapter(new RecordsListPagerAdapter());
        mTabBalanceRecords.setupWithViewPager(mPagerBalanceRecords);
    }

    /**
     * Requests the page currently set in paginations[position] with that tab's filter and the
     * stored token; the callback is given this activity and the request code used when the token
     * has expired.
     */
    private void doGetBalanceRecords(final int position) {
        NetworkControl.getInstance().getBalanceRecords(paginations[position], searchFilters[position], UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<Pagination<T_AccountLog>>(BalanceManageActivity.this, REQUEST_CODE_LOGIN_THEN_GET_BALANCE_RECORDS) {
            @Override
            public void doPending(int resultCode, String errMsg, Pagination<T_AccountLog> data) {
                // 301：需要登陆
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_TOKEN_EXPIRED) {
                    UserInfoControl.loginStatus = -1;//标记为强制登陆失败
                    // The position travels in the login extras under the key that onActivityResult
                    // reads back, so only this tab is reloaded after login.
                    Bundle args = new Bundle();
                    args.putInt("currentInitializingPosition", position);
                    UserInfoControl.pendingLogin(activity, loginRequestCode, args);
                } else {
                    doNext(resultCode, errMsg, data);
                }
            }

            @Override
            public void doNext(int resultCode, String errMsg, Pagination<T_AccountLog> data) {
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                    listViews[position].setLoading(false);
                    // Keeps the server's pagination object, so the pageNum and totalPage checked
                    // by load-more come from the response.
                    paginations[position] = data;
                    // Page 1 replaces the tab's rows; later pages are appended.
                    if (data.getPageNum() == 1) records[position].clear();
                    records[position].addAll(convertToAdapterListData(paginations[position].getData(), position));
                    adapters[position].notifyDataSetChanged();
                } else {
                    // A failed load-more asks for the same page next time.
                    if (paginations[position].getPageNum() > 1) {
                        paginations[position].setPageNum(paginations[position].getPageNum() - 1);
                    }
                    listViews[position].setLoading(false);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick({
            R.id.btn_recharge,
            R.id.txt_return_deposit
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recharge:
                // No totalCash extra is passed, so ConfirmPayActivity shows its amount box for the
                // user to type into.
                Intent intentToConfirmPay = new Intent(this, ConfirmPayActivity.class);
                Bundle args = new Bundle();
                args.putInt("payDestination", ConfirmPayActivity.PAY_DESTINATION_RECHARGE);
                intentToConfirmPay.putExtras(args);
                startActivity(intentToConfirmPay);
                break;
        }
    }

    private List<Map<String, Object>> convertToAdapterListData(List<T_AccountLog> source, int adapterPosition) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (T_AccountLog entity : source) {
            // Tab 0 keeps the count positive and tab 1 negates it; a count of 500 becomes +5.00
            // under income and -5.00 under expense.
            long value = (adapterPosition == 0 ? 1 : -1) * entity.getCount();
            dataList.add(
                    generateBalanceRecordData(
                            entity.getDetails(),
                            entity.getCreatetime().getTime(),
                            value
                    )
            );
        }
        return dataList;
    }

    private Map<String, Object> generateBalanceRecordData(String cause, long date, long gotValue) {
        Map<String, Object> data = new HashMap<>();
        data.put("cause", cause);
        // A new formatter is built for each row and turns epoch milliseconds into this pattern in
        // the device's default time zone.
        data.put("date", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date));
        // Zero and positive values get an explicit plus, while negatives already carry their
        // minus: -250 shows -2.50 and 0 shows +0.00.
        data.put("gotValue", (gotValue >= 0 ? "+" : "") + balanceFormat.format(gotValue / 100.0));
        return data;
    }

    /**
     * Serves the prebuilt list views as pages instead of inflating new ones; tab order matches the
     * array index.
     */
    private class RecordsListPagerAdapter extends PagerAdapter {
        private String[] tabs = {
                "收入",
                "支出"
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added each time its page is created; destroyItem removes
            // it so it can be added again later.
            container.addView(listViews[position]);
            return listViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so an identity check is enough.
            return view == object;
        }
    }
}
