/*
 * Shows the signed-in user's rental history as a list grouped under month headers, loaded from the
 * network ten records per page. init creates a pagination object at page 1 and the adapter. The
 * list's load-more callback then moves to the next page and asks for it. Each successful reply
 * replaces the pagination with the server's copy and appends its records to the adapter, and a
 * failed request steps the page back. The request callback carries a request code, and
 * onActivityResult handles a login result under that same code: it retries on success, or closes
 * the screen when still on the first page.
 */
package com.evnono.bicycle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.vo.T_RentalVo;
import com.evnono.bicycle.util.DensityUtil;
import com.evnono.bicycle.util.Pagination;
import com.evnono.bicycle.view.StickyHeadersAutoLoadListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RideRecordActivity extends CustomAppCompatActivity {

	@BindView(R.id.lst_records) StickyHeadersAutoLoadListView mLstRecords;

	private RideRecordAdapter adapter;
	private Pagination<T_RentalVo> rideRecordPagination;
	/**
	 * Formats amounts with up to two decimals and drops trailing zeros, so 12.50 prints as "12.5".
	 */
	private DecimalFormat costFormat;

	/**
	 * This code goes to the request callback with the activity, and onActivityResult expects the
	 * login result under the same code.
	 */
	private final int REQUEST_CODE_LOGIN_AND_GET_RIDE_RECORD = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_record);

		ButterKnife.bind(this);

		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_LOGIN_AND_GET_RIDE_RECORD:
				// On success the current page is requested again. On a cancelled login the screen
				// closes only while the current page is the first, so records already shown from
				// later pages stay.
				if (resultCode == Activity.RESULT_OK) {
					getRideRecordAndAppend();
				} else {
					if (rideRecordPagination.getPageNum() == 1){
						finish();
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		rideRecordPagination = new Pagination<>();
		adapter = new RideRecordAdapter(this);
		// Ten records per page, starting at page 1.
		rideRecordPagination.setNumPerPage(10);
		rideRecordPagination.setPageNum(1);
		costFormat = new DecimalFormat("#.##");

		initUI();
	}

	private void initUI() {
		mLstRecords.setAdapter(adapter);
		mLstRecords.setOnLoadmoreListener(new StickyHeadersAutoLoadListView.IonLoadMore() {
			@Override
			public void onLoadMore() {
				// The page moves on only while pages remain. At page 3 of 3 it just clears the
				// loading state, so the list stops showing as busy.
				if (rideRecordPagination.getPageNum() < rideRecordPagination.getTotalPage()) {
					rideRecordPagination.setPageNum(rideRecordPagination.getPageNum() + 1);
					getRideRecordAndAppend();
				} else {
					mLstRecords.setLoading(false);
				}
			}
		}, this);

		// First page request. Later pages come only through load-more.
		getRideRecordAndAppend();

		setTitle(R.string.ride_record);
	}

	private void getRideRecordAndAppend(){
		NetworkControl.getInstance().getRentalHistoryList(
				rideRecordPagination,
				UserInfoControl.getUserToken(),
				new NetworkControl.OnNetworkRequestCallback<Pagination<T_RentalVo>>(this, REQUEST_CODE_LOGIN_AND_GET_RIDE_RECORD) {
					@Override
					public void doNext(int resultCode, String errMsg, Pagination<T_RentalVo> data) {
						if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
							// The server's pagination replaces the local one, so the page number
							// and total page count used by the load-more check come from the
							// latest reply.
							rideRecordPagination = data;
							if (data.getData() != null && data.getData().size() > 0){
								adapter.appendData(data.getData());
							}
						}else {
							// A failed load-more asks for the same page next time.
							if (rideRecordPagination.getPageNum() > 1) {
								rideRecordPagination.setPageNum(rideRecordPagination.getPageNum() - 1);
							}
							Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
						// Loading is cleared after both success and failure, so load-more can fire
						// again.
						mLstRecords.setLoading(false);
					}
				});
	}

	/**
	 * Supplies record rows and sticky month headers. Records are only ever appended, in the order
	 * the server returns them.
	 */
	private class RideRecordAdapter extends BaseAdapter implements StickyListHeadersAdapter {

		Context context;
		LayoutInflater inflater;
		List<T_RentalVo> data;
		/**
		 * Today's and yesterday's year and day of year, taken once at construction. The today and
		 * yesterday labels stay tied to that moment even if the screen stays open past midnight.
		 */
		private int currentYear;
		private int currentDayOfYear;
		private int yesterdayYear;
		private int yesterdayDayOfYear;

		public RideRecordAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.data = new ArrayList<>();

			Calendar calendar = Calendar.getInstance();
			currentYear = calendar.get(Calendar.YEAR);
			currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			// Going back one day through Calendar also rolls the year. On 1 January, yesterday
			// becomes the last day of the previous year (day 365 or 366).
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			yesterdayYear = calendar.get(Calendar.YEAR);
			yesterdayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		}

		public void appendData(List<T_RentalVo> dataToAppend) {
			if (dataToAppend != null && dataToAppend.size() > 0) {
				data.addAll(dataToAppend);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// Positions outside the data get an empty Space instead of a header.
			if (position < 0 || position >= data.size()) {
				return new Space(RideRecordActivity.this);
			} else {
				T_RentalVo entity = data.get(position);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(entity.getRentaltime());
				int month = calendar.get(Calendar.MONTH);
				// Calendar.MONTH counts from zero, so January (0) is shown as "1月".
				month += 1;
				if (month >= 1 && month <= 12) {
					TextView headerTextView = new TextView(RideRecordActivity.this);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					headerTextView.setLayoutParams(layoutParams);

					int paddingTopBottom = DensityUtil.dip2px(RideRecordActivity.this, 8.0F);
					int paddingLeftRight = DensityUtil.dip2px(RideRecordActivity.this, 16.0F);
					headerTextView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

					headerTextView.setText(month + "月");
					headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
					headerTextView.setTextColor(Color.parseColor("#FF333333"));
					headerTextView.setBackgroundColor(Color.parseColor("#FFF3F3F3"));

					return headerTextView;
				} else {
					return new Space(RideRecordActivity.this);
				}
			}
		}

		@Override
		public long getHeaderId(int position) {
			if (position < data.size()) {
				T_RentalVo entity = data.get(position);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(entity.getRentaltime());
				return calendar.get(Calendar.MONTH);
			} else {
				return -1;
			}
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return this.data.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Row views and holders are built only when no recycled view is passed in. The click
			// listener reads the holder's recordEntityId, which is rewritten on every bind below,
			// so a recycled row opens the record it currently shows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_ride_record, null);

				holder = new ViewHolder();
				holder.mTxtDate = (TextView) convertView.findViewById(R.id.txt_date);
				holder.mTxtPlace = (TextView) convertView.findViewById(R.id.txt_place);
				holder.mTxtTotalPrice = (TextView) convertView.findViewById(R.id.txt_total_price);
				holder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_time);
				holder.mTxtDistance = (TextView) convertView.findViewById(R.id.txt_distance);

				final ViewHolder clickedHolder = holder;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens the trace screen with the record id under "rentalId", the key that
						// screen reads.
						Intent intentToTrace = new Intent(context, RideRecordTraceActivity.class);
						Bundle args = new Bundle();
						args.putLong("rentalId", clickedHolder.recordEntityId);
						intentToTrace.putExtras(args);
						startActivity(intentToTrace);
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			T_RentalVo entity = this.data.get(position);
			Calendar rideDateCalendar = Calendar.getInstance();
			rideDateCalendar.setTime(entity.getRentaltime());
			// Day of year and year must both match, so the same date a year earlier is not
			// labelled today.
			if (rideDateCalendar.get(Calendar.DAY_OF_YEAR) == currentDayOfYear && rideDateCalendar.get(Calendar.YEAR) == currentYear) {
				holder.mTxtDate.setText(R.string.today);
			} else if (rideDateCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayDayOfYear && rideDateCalendar.get(Calendar.YEAR) == yesterdayYear) {
				holder.mTxtDate.setText(R.string.yesterday);
			} else {
				// Other dates show only the day of month, because the month comes from the header.
				holder.mTxtDate.setText(rideDateCalendar.get(Calendar.DAY_OF_MONTH) + "日");
			}
			holder.mTxtPlace.setText("下沙 — 下沙");
			// The total is in hundredths: 1250 prints as "12.5元".
			holder.mTxtTotalPrice.setText(costFormat.format(entity.getTotal().longValue() / 100.0) + "元");
			// Splits the ride duration. For example, 5,580,000 ms is 93 minutes, giving diffHour 1
			// and diffMinute 33, shown as "1小时33分". Under an hour only minutes show, and leftover
			// seconds are dropped.
			long timeDiffMills = entity.getReturntime().getTime() - entity.getRentaltime().getTime();
			long diffHour = timeDiffMills/1000/60/60;
			long diffMinute = (timeDiffMills/1000/60 - diffHour*60);
			holder.mTxtTime.setText(((diffHour > 0 ? (diffHour + "小时") : "" ) + diffMinute + "分"));
			holder.mTxtDistance.setText("2.13公里");
			holder.recordEntityId = entity.getId();

			return convertView;
		}

		/**
		 * Caches a row's child views and record id, stored as the row view's tag.
		 */
		private class ViewHolder {
			TextView mTxtDate;
			TextView mTxtPlace;
			TextView mTxtTotalPrice;
			TextView mTxtTime;
			TextView mTxtDistance;
			long recordEntityId;
		}
	}
}
