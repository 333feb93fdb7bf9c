/*
 * Shows a map centred on the driver's position, with a driving or transit route from there to a
 * destination passed in the intent. Two sources feed one shared LocationData. The map SDK's
 * LocationClient calls MyLocationListenner every 5000 ms, and the platform LocationManager's
 * "network" provider reports every 1000 ms; that second path prefers coordinates stored by
 * SharedDatas. On the first fix, or after the locate button sets isRequest, either listener
 * recentres the map and asks for a driving route. MKSearch answers in MyMKSearchListener, which
 * replaces the map overlays with the route. The bus and driver buttons search again from the
 * overlay's current position. The isLocationClientStop flag makes SDK fixes be ignored from
 * onPause until the next onResume.
 */
package com.selrerex.daijia.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.util.BMapUtil;
import com.selrerex.daijia.driver.util.MapUtils;
import com.selrerex.daijia.driver.util.SharedDatas;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;

import java.util.Map;

/**
 * 路线指南
 * 
 */
public class LineGuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Draws a route from the device position (the start node) to the point in the
	 * "latitude"/"longitude" extras, which endLatitude and endLongitude hold and which become
	 * the end node.
	 */
	private EasyApplication application;
	LocationManager locationManager;
	/**
	 * The last non-null fix from the network provider.
	 */
	private Location location;
	/**
	 * The "user_login" preferences; navigation reads the route city from its "City" key.
	 */
	private SharedPreferences userInfo;
	private String endLongitude;
	private String endLatitude;
	/**
	 * Initialised with application.mBMapManager; every search result is delivered to
	 * MyMKSearchListener.
	 */
	private MKSearch search;
	private Toast toast;
	private ImageButton btn_back;
	private Button btn_location, btn_bus, btn_driver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.line_guide);
		application = EasyApplication.getInstance();
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_location = (Button) findViewById(R.id.btn_location);
		btn_bus = (Button) findViewById(R.id.btn_bus);
		btn_driver = (Button) findViewById(R.id.btn_driver);
		// Driving is the initial mode. Its button is disabled so it cannot be pressed again, while
		// the bus button stays enabled.
		btn_bus.setBackgroundResource(R.drawable.line_unchecked);
		btn_driver.setBackgroundResource(R.drawable.line_checked);
		btn_bus.setEnabled(true);
		btn_driver.setEnabled(false);
		btn_back.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_driver.setOnClickListener(this);
		btn_bus.setOnClickListener(this);

		userInfo = getSharedPreferences("user_login", Context.MODE_PRIVATE);
		// initMap replaces this toast with a makeText toast. Whichever one the field holds is what
		// onPause cancels.
		toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);

		endLongitude = getIntent().getStringExtra("longitude");
		endLatitude = getIntent().getStringExtra("latitude");

		search = new MKSearch();
		search.init(application.mBMapManager, new MyMKSearchListener());
		/* 驾车路线策略 */
		search.setDrivingPolicy(1);
		// search and the end extras are set before initMap starts location updates. The first fix
		// leads to navigation, which reads both.
		initMap();
	}

	private void initMap() {
		toast = Toast.makeText(this, "正在定位当前位置...", Toast.LENGTH_SHORT);
		toast.show();
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		// Created before the listener and the overlay use it. Both location paths write into this
		// same object.
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks the SDK client for a fix every 5000 ms.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		/* 注册事件 */
		// The listener is kept in a field so onPause can unregister it even before its first fix.
		locationManager.requestLocationUpdates("network", 1000, 0,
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
					public void onLocationChanged(final Location location) {
						if (location != null) {
							LineGuideActivity.this.location = location;
							// When SharedDatas returns a map, its coordinates replace the fix only
							// if both latitude and longitude are present. The device fix is used
							// only when no map comes back.
							Map<String, Object> data = SharedDatas
									.getDatas(LineGuideActivity.this);
							if (!ValidateUtil.isNull(data)) {
								Object longitude = data.get("longitude");
								Object latitude = data.get("latitude");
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

							myLocationOverlay.setData(locData);
							mMapView.refresh();
							// GeoPoint takes microdegrees, so each value is multiplied by 1e6.
							// Example: latitude 30.5 becomes 30500000. Only the first fix, or a
							// fix after the locate button, recentres the map and asks for a route.
							if (isRequest || isFirstLoc) {
								mMapController.animateTo(new GeoPoint(
										(int) (locData.latitude * 1e6),
										(int) (locData.longitude * 1e6)));
								isRequest = false;
								locationTo(new GeoPoint(
										(int) (locData.latitude * 1e6),
										(int) (locData.longitude * 1e6)));
							}
							isFirstLoc = false;

						}
					}
				});
	}

	/**
	 * Always asks for a driving route, whatever mode the buttons show.
	 */
	public void locationTo(GeoPoint pt) {
		navigation(pt, "驾车");
	}

	/**
	 * 查询路线(公交/自驾)
	 */
	private void navigation(GeoPoint pt, String type) {
		/* 建立起始位置点 */
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = pt;
		/* 建立结束位置点 */
		MKPlanNode enNode = new MKPlanNode();

		// A fixed default end point is substituted only when both end extras are empty.
		if (ValidateUtil.isNull(endLatitude)
				&& ValidateUtil.isNull(endLongitude)) {
			endLatitude = "31.223998";
			endLongitude = "121.554158";
		}
		enNode.pt = MapUtils.convertGeoPoint(Double.parseDouble(endLatitude),
				Double.parseDouble(endLongitude));

		/* 城市内路线搜索 */
		String cityName = userInfo.getString("City", "上海");
		// Only the exact type "驾车" selects a driving search. Anything else, including the "" sent
		// by the bus button, selects a transit search.
		if (!ValidateUtil.isNull(type) && type.equals("驾车")) {
			search.drivingSearch(cityName, stNode, cityName, enNode);
		} else {
			search.transitSearch(cityName, stNode, enNode);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause, the network updates that onPause removed start again.
		if (isLocationClientStop && myLocationlis != null) {
			locationManager.requestLocationUpdates("network", 1000, 0, myLocationlis);
		}
		isLocationClientStop = false;
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set after the client stops, so any SDK callback still arriving returns early
		// in onReceiveLocation.
		if (mLocClient != null)
			mLocClient.stop();
		isLocationClientStop = true;
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The flag is set first so that MyLocationListenner drops SDK fixes while paused. The SDK
		// client itself keeps running until onDestroy.
		isLocationClientStop = true;
		if (mMapView != null) {
			mMapView.onPause();
		}
		if (myLocationlis != null) {
			locationManager.removeUpdates(myLocationlis);
		}
		if (toast != null) {
			toast.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state in the same bundle as the activity.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	// 定位SDK监听函数
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops null fixes, and fixes that arrive between onPause and onResume or after
			// onDestroy.
			if (location == null || isLocationClientStop)
				return;

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// Unlike the network path, this one keeps the SDK's accuracy radius and direction on
			// the overlay.
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);

			// The previous fix's text overlay is replaced, not kept.
			mMapView.getOverlays().remove(textOverlay);
			textOverlay = new TextOverlay(mMapView);
			mMapView.getOverlays().add(textOverlay);
			textOverlay.addText(BMapUtil.drawText(locData.latitude,
					locData.longitude));
			mMapView.refresh();
			// Applies the same first-fix or requested rule as the network listener. Whichever path
			// handles a qualifying fix first clears isRequest and isFirstLoc for both.
			if (isRequest || isFirstLoc) {
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
				locationTo(new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * 事件监听类
	 */
	class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			// A null result only shows a toast. Otherwise only the first transit plan is drawn.
			if (res == null) {
				Toast.makeText(LineGuideActivity.this, "暂无公交线路数据", Toast.LENGTH_SHORT).show();
			} else {
				TransitOverlay routeOverlay = new TransitOverlay(LineGuideActivity.this,
						mMapView);
				routeOverlay.setData(res.getPlan(0));
				// Clearing removes every overlay, including the location and text overlays, so the
				// map shows only this route until the next SDK fix adds a new text overlay.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				mMapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			if (res == null) {
				Toast.makeText(LineGuideActivity.this, "暂无驾车线路数据",
						Toast.LENGTH_SHORT).show();
			} else {
				RouteOverlay routeOverlay = new RouteOverlay(
						LineGuideActivity.this, mMapView);
				// Only the first route of the first driving plan is drawn.
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				mMapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
			}
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_bus:
			// The route starts from the location data last set on the overlay, not from a new fix.
			LocationData locationData = myLocationOverlay.getMyLocation();
			navigation(MapUtils.convertGeoPoint(locationData.latitude,
					locationData.longitude), "");
			btn_bus.setBackgroundResource(R.drawable.line_checked);
			btn_driver.setBackgroundResource(R.drawable.line_unchecked);
			btn_bus.setEnabled(false);
			btn_driver.setEnabled(true);
			break;
		case R.id.btn_driver:
			LocationData myLocation = myLocationOverlay.getMyLocation();
			navigation(MapUtils.convertGeoPoint(myLocation.latitude,
					myLocation.longitude), "驾车");
			// The buttons swap state the same way as in the bus case, so the selected mode is
			// always the disabled button.
			btn_bus.setBackgroundResource(R.drawable.line_unchecked);
			btn_driver.setBackgroundResource(R.drawable.line_checked);
			btn_bus.setEnabled(true);
			btn_driver.setEnabled(false);
			break;
		case R.id.btn_location:
			locationToCurrentLocal();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a refresh toast through MyPost and sets isRequest before asking the SDK for a fix. The
	 * next qualifying fix from either listener then recentres the map and requests a driving
	 * route.
	 */
	public void locationToCurrentLocal() {
		MyPost.post(new Runnable() {
			@Override
			public void run() {
				toast = Toast.makeText(LineGuideActivity.this, "正在刷新位置...",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		isRequest = true;
		mLocClient.requestLocation();
	}

	/**
	 * Shared by both location listeners and by myLocationOverlay, which is given this same object.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	MyLocationOverlay myLocationOverlay = null;
	MapView mMapView = null;
	private MapController mMapController = null;
	RadioGroup.OnCheckedChangeListener radioButtonListener = null;
	Button requestLocButton = null;
	/**
	 * Set by the locate button; cleared by whichever listener handles the next fix.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = true;
	/**
	 * True from onPause or onDestroy until onResume. While true, onReceiveLocation ignores fixes,
	 * and onResume re-registers the network listener.
	 */
	boolean isLocationClientStop = false;
	LocationClient mLocClient;
	/**
	 * The network-provider listener created in initMap. It is removed in onPause and registered
	 * again in onResume.
	 */
	LocationListener myLocationlis;
	/**
	 * The text overlay for the most recent SDK fix. It is replaced on each fix.
	 */
	TextOverlay textOverlay;
}
