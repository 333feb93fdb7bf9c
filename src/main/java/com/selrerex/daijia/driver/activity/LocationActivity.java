/*
 * Shows a Baidu map centred on the driver's position and, once a position is known, fetches nearby
 * customers and pins a marker view for each one on the map. Positions arrive from two sources:
 * Baidu's LocationClient through MyLocationListenner, and Android's network provider through an
 * anonymous LocationListener. Both write into the shared locData, pan the map on the first fix or
 * on a requested fix, and call locationTo. locationTo sends one query per reset of isQuerySent.
 * isLocationClientStop is set in onPause and cleared in onResume, and it gates both the Baidu
 * callbacks and the re-registration of network updates.
 */
package com.selrerex.daijia.driver.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.CustomerEntity;
import com.selrerex.daijia.driver.network.GetWaitCustomerClient;
import com.selrerex.daijia.driver.util.BMapUtil;
import com.selrerex.daijia.driver.util.MyPost;
import com.selrerex.daijia.driver.util.SharedDatas;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only when this activity creates the application's manager. If EasyApplication already
	 * holds one, this stays null and the start, stop and destroy calls in this class are skipped.
	 */
	private BMapManager mBMapManager;
	/**
	 * Shared position written by both listeners and by location(). Each fix overwrites it, so the
	 * overlay and the query always use the latest writer's values.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationManager locationManager;
	LocationClient mLocClient;
	MyLocationOverlay myLocationOverlay = null;
	MapView mMapView = null;
	private MapController mMapController = null;
	RadioGroup.OnCheckedChangeListener radioButtonListener = null;
	Button requestLocButton = null;
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * True from onPause or onDestroy until the next onResume. While it is true,
	 * MyLocationListenner drops every Baidu fix.
	 */
	boolean isLocationClientStop = false;// 是否已停止定位

	private ImageButton btn_back;
	private Button btn_location;

	private Toast toast;

	private boolean isQuerySent = false;

	LocationListener myLocationlis = null;
	/**
	 * Null until the first Baidu fix. It is replaced on every fix so that only one coordinate
	 * label is drawn.
	 */
	TextOverlay textOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.location);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_location = (Button) findViewById(R.id.btn_location);
		btn_back.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		initMap();
	}

	private void initMap() {
		toast = Toast.makeText(LocationActivity.this, "正在定位当前位置...",
				Toast.LENGTH_SHORT);
		toast.show();
		EasyApplication app = (EasyApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(new EasyApplication.MyGeneralListener());
			mBMapManager = app.mBMapManager;
		}
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// 定位图层初始化
		locData = new LocationData();
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// The first Baidu fix is delivered to myListener, which draws it and triggers the customer
		// query.
		mLocClient.requestLocation();
		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mMapView.refresh();

		// The network listener is registered here, and onResume registers it again only after a
		// pause. Because isLocationClientStop is false on the first resume, it is not registered
		// twice.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Network fixes are requested at least 1000 ms apart, with no minimum distance. The
		// listener is kept in a field so onPause can unregister it even before its first fix.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0,
				myLocationlis = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
						if (location != null) {
							Map<String, Object> map = SharedDatas
									.getDatas(LocationActivity.this);
							// Coordinates saved in SharedDatas take precedence over the network
							// fix. If the map is present but either value is missing, locData
							// keeps its previous coordinates.
							if (!ValidateUtil.isNull(map)) {
								Object longitude = map.get("longitude");
								Object latitude = map.get("latitude");
								if (!ValidateUtil.isNull(latitude)
										&& !ValidateUtil.isNull(longitude)) {
									locData.latitude = Double
											.parseDouble(latitude.toString());
									locData.longitude = Double
											.parseDouble(longitude.toString());
								}
							} else {
								locData.latitude = location.getLatitude();
								locData.longitude = location.getLongitude();
							}
							locData.accuracy = 0;
							// 如果不显示定位精度圈，将accuracy赋值为0即可
							myLocationOverlay.setData(locData);
							try {
								if (mMapView != null) {
									mMapView.refresh();
								}
								// 是手动触发请求或首次定位时，移动到定位点
								if (isRequest || isFirstLoc) {
									// 移动地图到定位点
									mMapController
											.animateTo(new GeoPoint(
													(int) (locData.latitude * 1e6),
													(int) (locData.longitude * 1e6)));
									isRequest = false;
								}
								// 首次定位完成
								isFirstLoc = false;
								// The doubles are passed as strings, so 39.915 is sent as
								// "39.915".
								locationTo(locData.latitude + "",
										locData.longitude + "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Used on every resume, including the first. It pans to stored coordinates, if any, before a
	 * fresh fix arrives. When the map holds no values for latitude and longitude, the map still
	 * pans to whatever locData already holds.
	 */
	private void location() {
		Map<String, Object> map = SharedDatas.getDatas(this);
		if (!ValidateUtil.isNull(map)) {
			Object longitude = map.get("longitude");
			Object latitude = map.get("latitude");
			if (!ValidateUtil.isNull(latitude)
					&& !ValidateUtil.isNull(longitude)) {
				locData.latitude = Double.parseDouble(latitude.toString());
				locData.longitude = Double.parseDouble(longitude.toString());
			}
			locData.accuracy = 0;
			myLocationOverlay.setData(locData);// 设置定位数据
			if (mMapView != null) {
				mMapView.refresh(); // 修改定位数据后刷新图层生效
			}
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), // 移动地图到定位点
					(int) (locData.longitude * 1e6)));
			isRequest = false;
		}
	}

	public void locationTo(String latitude, String longitude) {
		// The query runs only once per isQuerySent reset: the first fix sends it, later fixes skip
		// it until the location button clears the flag. A response or an error never clears it, so
		// a failed query is not retried automatically.
		if (!isQuerySent) {
			isQuerySent = true;
			// Note the argument order: longitude comes before latitude, and the last argument is
			// an empty string.
			GetWaitCustomerClient client = new GetWaitCustomerClient(
					getDriverId(), longitude, latitude, "");
			new Sender().send(client,
					new RequestListener<CustomerEntity>() {
						@Override
						public void onReceived(
								final BaseResultEntity<CustomerEntity> result,
								IRequest<?> message) {
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									if (toast != null) {
										toast.cancel();
									}
									// A null or empty result only cancels the toast and leaves the
									// existing markers on the map.
									if (!ValidateUtil.isNull(result
											.getRespResult())
											&& result.getRespResult().size() > 0) {
										toast = Toast.makeText(
												LocationActivity.this,
												"正在获取信息...",
												Toast.LENGTH_SHORT);
										toast.show();
										// Markers from the previous response are removed first so
										// they do not pile up. viewList tracks only the views
										// added here.
										if (viewList != null
												&& viewList.size() > 0) {
											for (View view : viewList) {
												mMapView.removeView(view);
											}
											viewList.clear();
										}
										for (int i = 0; i < result
												.getRespResult().size(); i++) {
											CustomerEntity driverEntity = result
													.getRespResult().get(i);
											// The coordinate strings must parse as doubles. They
											// are converted to microdegrees in the same way as the
											// driver's own position.
											GeoPoint point = new GeoPoint(
													(int) (Double.parseDouble(driverEntity
															.getLatitude()) * 1e6),
													(int) (Double.parseDouble(driverEntity
															.getLongitude()) * 1e6));
											View view = LayoutInflater.from(
													LocationActivity.this)
													.inflate(
															R.layout.pop_view,
															null);
											TextView driver_number = (TextView) view
													.findViewById(R.id.driver_number);
											TextView driver_distance = (TextView) view
													.findViewById(R.id.driver_distance);
											LinearLayout star_layout = (LinearLayout) view
													.findViewById(R.id.star_layout);

											// The user name label is shown only for entries where
											// isDriver() is false.
											if (!driverEntity.isDriver()) {
												driver_number
														.setVisibility(View.VISIBLE);
											} else {
												driver_number
														.setVisibility(View.GONE);
											}
											if (!ValidateUtil
													.isNull(driverEntity
															.getDistance())) {
												driver_distance
														.setText(driverEntity
																.getDistance()
																+ "km");
											}
											driver_number
													.setText(driverEntity
															.getUserName());
											// A crown icon is added ahead of the stars when
											// getIsCrown() equals "是".
											if (!ValidateUtil.isNull(driverEntity
													.getIsCrown())) {
												if (driverEntity.getIsCrown()
														.equals("是")) {
													ImageView imgIscrown = new ImageView(
															LocationActivity.this);
													imgIscrown
															.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
													imgIscrown
															.setImageResource(R.drawable.map_huangu);
													star_layout
															.addView(imgIscrown);
												}

											}

											String star = driverEntity
													.getStar();
											// A missing or non-integer rating falls back to "1".
											if (ValidateUtil.isNull(star)
													|| !ValidateUtil
															.isInt(star)) {
												star = "1";
											} else {
												star = driverEntity.getStar();
											}

											// Status "2" selects the bg_mang background. Any other
											// status, including a missing one, selects bg_xian.
											if (!ValidateUtil
													.isNull(driverEntity
															.getStatus())
													&& driverEntity
															.getStatus()
															.equals("2")) {
												view.setBackgroundResource(R.drawable.bg_mang);
											} else {
												view.setBackgroundResource(R.drawable.bg_xian);
											}

											// Five star images are always added, and the first
											// star of them are filled. For example, star "3" gives
											// s_02 for j=1..3 and s_01 for j=4..5, while "7" fills
											// all five.
											for (int j = 1; j <= 5; j++) {
												ImageView imgStar = new ImageView(
														LocationActivity.this);
												imgStar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
												if (j <= Integer
														.parseInt(star)) {
													imgStar.setImageResource(R.drawable.s_02);
												} else {
													imgStar.setImageResource(R.drawable.s_01);
												}

												star_layout.addView(imgStar);
											}
											// The view id is the entry's index in the response
											// list.
											view.setId(i);
											viewList.add(view);
											// BOTTOM_CENTER anchors the bottom-centre of the
											// marker view at the customer's point.
											mMapView.addView(view,
													new MapView.LayoutParams(
															MapView.LayoutParams.WRAP_CONTENT,
															MapView.LayoutParams.WRAP_CONTENT,
															point,
															MapView.LayoutParams.BOTTOM_CENTER));
										}
										mMapView.refresh();
									}
								}
							});
						}

						@Override
						public void onError(Exception error,
								IRequest<?> message) {
							// Only a toast is shown. isQuerySent stays true, so no further query
							// is sent until the location button is pressed.
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LocationActivity.this,
											"没有查询到相关信息.", Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					});
		}
	}

	/**
	 * Undoes onPause: it re-registers network updates, clears the stop flag, resumes the map view
	 * and repositions from stored coordinates. It also restarts the Baidu client if it is not
	 * running and restarts the manager this activity owns.
	 */
	protected void onResume() {
		super.onResume();
		// After a pause, the network updates that onPause removed start again.
		if (isLocationClientStop && myLocationlis != null) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0, myLocationlis);
		}
		// Cleared after the re-registration check, because that check depends on the value onPause
		// left behind.
		isLocationClientStop = false;
		if (mMapView != null) {
			mMapView.onResume();
		}
		location();
		if (mLocClient != null && !mLocClient.isStarted()) {
			// 恢复定位
			mLocClient.start();
			mLocClient.requestLocation();
		}
		if (mBMapManager != null) {
			mBMapManager.start();
		}
	}

	/**
	 * Stops the Baidu client and sets the stop flag so late callbacks are ignored. It then
	 * destroys the map view, and destroys the map manager only if this activity created it.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		isLocationClientStop = true;
		// 销毁地图视图
		mMapView.destroy();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Set first so that Baidu fixes arriving while paused are dropped. The Baidu client itself
		// keeps running during a pause.
		isLocationClientStop = true;
		if (mMapView != null) {
			mMapView.onPause();
		}
		if (myLocationlis != null) {
			// The network listener is removed using the stored field, so onResume can later add
			// the same instance back.
			locationManager.removeUpdates(myLocationlis);
		}
		if (toast != null) {
			toast.cancel();
		}
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view persist its own state alongside the activity's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// btn_location clears isQuerySent before requesting a fix, so the next fix sends a fresh
		// customer query. btn_back finishes the activity.
		switch (v.getId()) {
		case R.id.btn_location:
			isQuerySent = false;
			locationToCurrentLocal();
			break;
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	/**
	 * Sets isRequest so that the next Baidu fix pans the map. The network listener also honours
	 * this flag, and whichever fix arrives first clears it.
	 */
	public void locationToCurrentLocal() {
		MyPost.post(new Runnable() {
			@Override
			public void run() {
				toast = Toast.makeText(LocationActivity.this, "正在刷新位置...",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		isRequest = true;
		mLocClient.requestLocation();
	}

	/**
	 * Handles Baidu fixes. Unlike the network path, it ignores stored coordinates and uses the
	 * fix's own accuracy radius and direction, so the accuracy circle is shown.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops fixes while the activity is paused or destroyed.
			if (location == null || isLocationClientStop)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 定位数据
			myLocationOverlay.setData(locData);
			// 绘制标题: the previous fix's text overlay is replaced, not kept.
			mMapView.getOverlays().remove(textOverlay);
			textOverlay = new TextOverlay(mMapView);
			mMapView.getOverlays().add(textOverlay);
			// 添加文字
			textOverlay.addText(BMapUtil.drawText(locData.latitude,
					locData.longitude));
			// 更新图层数据，这是将之前的定位图层数据更新刷新
			mMapView.refresh();
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc) {
				// 移动地图到定位点
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
			}
			// 首次定位完成
			isFirstLoc = false;
			// Has no effect on the query unless isQuerySent was cleared by the location button, or
			// this is the first fix.
			locationTo(locData.latitude + "", locData.longitude + "");
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Initialised when the activity is constructed, so it is never null by the time a response
	 * arrives.
	 */
	private List<View> viewList = new ArrayList<View>();
}
