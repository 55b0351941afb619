/*
 * Shows the user's credit total and two tabs of credit records that load more pages as the user
 * scrolls. Five parallel arrays hold each tab's state, indexed by tab position 0 or 1: pagination,
 * search filter, row maps, adapter and list view. init rebuilds all of them and asks the server
 * for each tab's current page, then initUI fills in the credit and the pager. When the server
 * reports an expired token, the tab index travels through the login request. onActivityResult then
 * reloads just that tab. If the first login is cancelled, the screen closes.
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

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_AmountLog;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.util.Pagination;
import com.evnono.bicycle.view.AutoLoadListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCreditActivity extends CustomAppCompatActivity {

    @BindView(R.id.txt_credit)
    TextView mTxtCredit;
    @BindView(R.id.tab_credit_records)
    TabLayout mTabCreditRecords;
    @BindView(R.id.pager_credit_records)
    ViewPager mPagerCreditRecords;

    /**
     * records.length drives the loop in init, while the pager's page count comes from its two tab
     * titles. These sizes must stay equal.
     */
    SimpleAdapter adapters[] = new SimpleAdapter[2];
    List<Map<String, Object>> records[] = new List[2];
    Pagination<T_AmountLog> paginations[] = new Pagination[2];
    T_AmountLog searchFilters[] = new T_AmountLog[2];
    AutoLoadListView listViews[] = new AutoLoadListView[2];

    private final int REQUEST_CODE_LOGIN = 1000;
    /**
     * Used as the login request code inside the network callback. It tells onActivityResult to
     * retry one tab rather than rerun init.
     */
    private final int REQUEST_CODE_LOGIN_THEN_GET_CREDIT_RECORDS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_credit);

        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    // After a successful login, init builds new lists and adapters and requests
                    // both tabs again.
                    init();
                    break;
                case REQUEST_CODE_LOGIN_THEN_GET_CREDIT_RECORDS:
                    Bundle args = data.getExtras();
                    // The tab index is only present when the login was triggered by a
                    // token-expired response in doGetCreditRecords.
                    if (args != null && args.containsKey("currentInitializingPosition")) {
                        doGetCreditRecords(args.getInt("currentInitializingPosition"));
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Only a failed or cancelled first login closes the screen. A cancelled retry login
            // for a tab leaves it open.
            if (requestCode == REQUEST_CODE_LOGIN) // 登录被取消，直接退出页面
                finish();
        }
    }

    private void init() {
        // init search filters and lists and adapters and list views
        for (int i = 0; i < records.length; i++) {
            paginations[i] = new Pagination<>();
            searchFilters[i] = new T_AmountLog();
            // The filter type equals the tab index, so tab 0 requests type 0 and tab 1 requests
            // type 1.
            searchFilters[i].setType(i);
            records[i] = new ArrayList<>();
            // The adapter keeps records[i] as its backing list. doNext adds rows into that same
            // list and then notifies the adapter.
            adapters[i] = new SimpleAdapter(this, records[i], R.layout.list_item_credit_record,
                    new String[]{"cause", "date", "gotValue"}, new int[]{R.id.txt_record_type, R.id.txt_record_time, R.id.txt_changes});

            listViews[i] = new AutoLoadListView(this);

            SimpleAdapter listAdapter = adapters[i];
            listViews[i].setAdapter(listAdapter);
            // A final copy of i lets the listener and the request callback refer to the right tab.
            final int position = i;
            listViews[i].setOnLoadmoreListener(new AutoLoadListView.IonLoadMore() {
                @Override
                public void onLoadMore() {
                    // The page number goes up only while it is below the total. For example, page
                    // 2 of 3 asks for page 3, while page 3 of 3 just clears the loading flag.
                    if (paginations[position].getPageNum() < paginations[position].getTotalPage()) {
                        paginations[position].setPageNum(paginations[position].getPageNum() + 1);
                        doGetCreditRecords(position);
                    } else {
                        listViews[position].setLoading(false);
                    }
                }
            }, this);
            listViews[i].setLoading(false);

            // The first request for each tab is sent before the login check below runs.
            doGetCreditRecords(i);
        }

        // When pendingLogin returns false, initUI is skipped. A successful REQUEST_CODE_LOGIN
        // result later reruns init.
        if (!UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN)) {
            return;
        }

        initUI();
    }

    private void initUI() {
        setTitle(getString(R.string.my_credits));

        // set credit
        T_User userInfo = UserInfoControl.getUserInfo();
        if (userInfo != null) {
            // The credit shown is the user's grade value.
            mTxtCredit.setText(String.valueOf(userInfo.getGrade()));
        }

        // init paged list view
        mPagerCreditRecords.setAdapter(new RecordsListPagerAdapter());
        mTabCreditRecords.setupWithViewPager(mPagerCreditRecords);
    }

    private void doGetCreditRecords(final int position) {
        // The callback gets this activity and the retry request code. doPending reads them back as
        // activity and loginRequestCode.
        NetworkControl.getInstance().getCreditRecords(paginations[position], searchFilters[position], UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<Pagination<T_AmountLog>>(MyCreditActivity.this, REQUEST_CODE_LOGIN_THEN_GET_CREDIT_RECORDS) {
            @Override
            public void doPending(int resultCode, String errMsg, Pagination<T_AmountLog> data) {
                // 301：需要登陆
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_TOKEN_EXPIRED) {
                    // The tab index goes into the login extras so onActivityResult can call
                    // doGetCreditRecords for this tab only.
                    UserInfoControl.loginStatus = -1;//标记为强制登陆失败
                    Bundle args = new Bundle();
                    args.putInt("currentInitializingPosition", position);
                    UserInfoControl.pendingLogin(activity, loginRequestCode, args);
                } else {
                    // Every code except token-expired is handled as a normal result.
                    doNext(resultCode, errMsg, data);
                }
            }

            @Override
            public void doNext(int resultCode, String errMsg, Pagination<T_AmountLog> data) {
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                    listViews[position].setLoading(false);
                    // The returned pagination replaces the stored one. Later checks of pageNum
                    // against totalPage therefore use the server's values. The page's rows are
                    // added after the existing ones.
                    paginations[position] = data;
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

    private List<Map<String, Object>> convertToAdapterListData(List<T_AmountLog> source, int adapterPosition) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (T_AmountLog entity: source) {
            // The sign depends on the tab. For example, a count of 5 shows as "+5" in tab 0 and
            // "-5" in tab 1.
            long value = (adapterPosition == 0 ? 1 : -1) * (entity.getCount());
            dataList.add(generateCreditRecordData(entity.getRemark(), entity.getCreatetime().getTime(), value));
        }
        return dataList;
    }

    private Map<String, Object> generateCreditRecordData(String cause, long date, long gotValue) {
        Map<String, Object> data = new HashMap<>();
        data.put("cause", cause);
        // A new formatter is made for each row, using the device's default locale and time zone.
        data.put("date", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date));
        // Zero and positive values get a "+" prefix, so 0 shows as "+0". Negative values already
        // carry their minus sign.
        data.put("gotValue", (gotValue >= 0 ? "+" : "") + gotValue);
        return data;
    }

    /**
     * Shows the list views built in init rather than creating new ones. Page titles and the page
     * count come from tabs.
     */
    private class RecordsListPagerAdapter extends PagerAdapter {
        private String tabs[] = new String[]{"收入", "支出"};

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each list view is added when its page is shown and removed in destroyItem, so it has
            // only one parent at a time.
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
            // The page object is the view itself, so a plain reference comparison is enough.
            return view == object;
        }

    }

}
