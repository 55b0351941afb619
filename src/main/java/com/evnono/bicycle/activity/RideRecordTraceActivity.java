/*
 * Shows the route of one rental on a Baidu map. init reads the rental id from the intent and
 * closes the screen when the id is missing or not positive. Otherwise it fetches the rental's
 * trace points, marks the start and end, draws a line through the points and fits the map to them.
 * An expired token starts a login that carries the same extras. When the login returns,
 * onActivityResult runs init again on success or closes the screen. The map view is told of pause,
 * resume and destroy so it follows the activity's lifecycle.
 */
package com.evnono.bicycle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_Trace;

import java.util.ArrayList;
import java.util.List;

public class RideRecordTraceActivity extends CustomAppCompatActivity {

	@BindView(R.id.map_view) MapView mMapView;

	/**
	 * A login started from the request callback reports back under this code.
	 */
	private final int REQUEST_CODE_LOGIN = 1000;

	private Long rentalId;
	private BaiduMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_record_trace);

		ButterKnife.bind(this);

		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				if (resultCode == Activity.RESULT_OK){
					init();
				} else {
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void init() {
		// Starts as illegal, so missing extras also count as an illegal call. A missing key reads
		// as -1 and fails the check too.
		boolean illegalCalling = true;
		Bundle args = getIntent().getExtras();
		if (args != null) {
			rentalId = args.getLong("rentalId",-1);
			if (rentalId <= 0) {
				illegalCalling = true;
			} else {
				illegalCalling = false;
			}
		}

		if (illegalCalling) {
			Toast.makeText(this, R.string.illegal_calling, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mMap = mMapView.getMap();

			NetworkControl.getInstance().getRentalHistoryTracePointList(
					rentalId,
					UserInfoControl.getUserToken(),
					new NetworkControl.OnNetworkRequestCallback<List<T_Trace>>(this, REQUEST_CODE_LOGIN) {

						@Override
						public void doPending(int resultCode, String errMsg, List<T_Trace> data) {
							// An expired token marks the user as logged out and starts a login
							// with this intent's extras, so the rental id is still there when init
							// reads it again. Every other code goes straight to doNext.
							if (resultCode == Constants.HTTP_RESPONSE_STATUS_TOKEN_EXPIRED) {
								// 发起登录请求
								UserInfoControl.loginStatus = -1;
								UserInfoControl.pendingLogin(activity, loginRequestCode, getIntent().getExtras());
							} else {
								doNext(resultCode, errMsg, data);
							}
						}

						@Override
						public void doNext(int resultCode, String errMsg, List<T_Trace> data) {
							if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
								// An empty or absent trace counts as a failure and closes the
								// screen.
								if (data == null || data.size() <= 0) {
									Toast.makeText(activity, R.string.get_mat_trace_failed, Toast.LENGTH_SHORT).show();
									finish();
								} else {
									List<LatLng> points = new ArrayList<>();
									LatLngBounds.Builder mapBoundsBuilder = new LatLngBounds.Builder();
									for (int i = 0; i < data.size(); i++) {
										LatLng point = new LatLng(data.get(i).getLatitude(), data.get(i).getLongitude());
										points.add(point);
										mapBoundsBuilder.include(point);

										// The first point gets the start marker and the last gets
										// the end marker. A single point gets only the start
										// marker, because index 0 never reaches the else branch.
										// Markers use zIndex 2 to sit above the line at 1.
										if (i == 0) {
											mMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_trace_start)).zIndex(2));
										} else if (i == data.size() - 1) {
											mMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_trace_end)).zIndex(2));
										}
									}
									LatLngBounds mapBounds = mapBoundsBuilder.build();
									// Moves the camera so every trace point is in view.
									mMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(mapBounds));

									// The map takes a line of two points or more only.
									if (points.size() > 1) {
										mMap.addOverlay(new PolylineOptions().points(points).color(getResources().getColor(R.color.colorPrimary)).zIndex(1));
									}
								}
							}else {
								Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});

			// Runs right after the request is sent, without waiting for its reply.
			initUI();
		}
	}

	private void initUI(){
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
	}

	/**
	 * The back image closes this screen.
	 */
	@OnClick(R.id.img_back)
	public void onClick() {
		this.finish();
	}
}
