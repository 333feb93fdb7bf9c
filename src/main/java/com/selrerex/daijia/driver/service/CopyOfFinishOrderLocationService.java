/*
 * Measures the distance driven for an order by summing straight-line steps between successive
 * location fixes. A normal start seeds the total from the intent (kilometres turned into metres),
 * sets a start point and registers the listener. A wait-time start only resets the total and start
 * point and broadcasts. A 5-second timer stores a database row, rewrites a JSON file of the
 * order's rows and broadcasts whenever the last step added more than 10 metres. onDestroy
 * broadcasts the final total, stores one more row and uploads the file; the file and rows are
 * deleted once the server replies.
 */
package com.selrerex.daijia.driver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.network.UploadOrderPositionClient;
import com.selrerex.daijia.driver.sqlite.FinishOrderDistanceDBService;
import com.google.gson.Gson;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.result.entity.IResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.uitls.MyPost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

/**
 * 完成订单 获取距离
 *
 */
public class CopyOfFinishOrderLocationService extends Service {
	private LocationManager locationManager;
	/**
	 * Length in metres of the latest step between two fixes.
	 */
	private double distance=0;// 当前距离
	private double totaldistance=0;// 总距离
	/**
	 * Total as it stood before the latest step was added; the timer compares the current total
	 * against it, and only a new fix updates it.
	 */
	private double tempTotaldistance=0;
	/**
	 * When null, the next fix only becomes the start point and adds no distance.
	 */
	private Location lastLocation;// 上次记录到的点，用于计算距离
	/**
	 * Updated on every fix, even while paused, and replaced in onDestroy by the network provider's
	 * last known point.
	 */
	private Location currentLocation;// 当前的所在位置的经纬度
	private Timer timer;
	private TimerTask timerTask;
	private String orderNumber;
	private FinishOrderDistanceDBService dbService;
	/**
	 * While true, fixes update currentLocation but add nothing to the total.
	 */
	private boolean isPause=false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all setup, so no timer, listener or database service is created for
		// this start.
		if (intent==null) {
			return super.onStartCommand(intent, flags, startId);
		}
		orderNumber=intent.getStringExtra("orderNumber");
		boolean isWaitTime=intent.getBooleanExtra("isWaitTime", false);
		// A false isWaitTime runs the full tracking setup; a true one only reseeds the total and
		// start point and broadcasts them.
		if (!isWaitTime) {
			// initTimer creates the timer only when none exists, so repeated starts do not add
			// timers.
			this.initTimer();
			dbService=new FinishOrderDistanceDBService(this);
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// 获取setCriteria中最接近条件的 provicer
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			totaldistance=intent.getDoubleExtra("totaldistance", 0);
			if (totaldistance>0) {
				// For example, 2.5 becomes 2500 metres; the saved prior total is set to match, so
				// the timer waits for more than 10 further metres before saving.
				totaldistance=totaldistance*1000;
				tempTotaldistance=totaldistance;
			}
			
			double intentLat=intent.getDoubleExtra("latitude",0);
			double intentLon=intent.getDoubleExtra("longitude",0);
			// Only a positive latitude and longitude are taken as a start point; otherwise the
			// first fix becomes the start point.
			if (intentLat>0&&intentLon>0) {
				lastLocation=new Location("gps");
				lastLocation.setLatitude(intentLat);
				lastLocation.setLongitude(intentLon);
			}else {
				lastLocation=null;
			}
			// With enabledOnly set to true, only a provider that is currently enabled can be
			// returned.
			String locationProvider = locationManager
					.getBestProvider(criteria, true);
			// With location off there is no provider yet, and so no fixes.
			if (locationProvider!=null) locationManager.requestLocationUpdates(locationProvider, 0, 0,locationListener);
			
			
			isPause=intent.getBooleanExtra("isPause", false);
			// A paused start drops the start point, so the stretch up to the first fix after
			// resuming is not counted.
			if (isPause) {
				lastLocation=null;
			}
		}else {
			
			double intentLat=intent.getDoubleExtra("latitude",0);
			double intentLon=intent.getDoubleExtra("longitude",0);
			// In this branch the intent total is used as given, without the ×1000 scaling of the
			// tracking branch.
			totaldistance=intent.getDoubleExtra("totaldistance", 0);
			if (intentLat>0&&intentLon>0) {
				lastLocation=new Location("gps");
				lastLocation.setLatitude(intentLat);
				lastLocation.setLongitude(intentLon);
			}else {
				lastLocation=null;
			}
			
			Intent bintent=new Intent("location_receiver");
			bintent.putExtra("totaldistance", totaldistance);
			sendBroadcast(bintent);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// The final total adds the straight line from the last fix to the network provider's last
		// known point. If either point is missing, the total so far is sent.
		currentLocation=getCurrentGPSLocation("network");
		// This final broadcast uses the action "locationreceiver", while the timer and wait-time
		// broadcasts use "location_receiver".
		Intent intent=new Intent("locationreceiver");
		if (lastLocation==null||currentLocation==null) {
			intent.putExtra("totaldistance", totaldistance);
		}else {
			// For example, a total of 3000 m with the network point 150 m from the last fix gives
			// 3150.
			double lastDistance = totaldistance+ currentLocation.distanceTo(lastLocation);
			intent.putExtra("totaldistance", lastDistance);
		}
		if (currentLocation!=null) {
			intent.putExtra("lon", currentLocation.getLongitude());
			intent.putExtra("lat", currentLocation.getLatitude());
		}
		if (timer != null) timer.cancel(); // no more points once stopped
		// getCurrentGPSLocation just above has reassigned locationManager, so it is set here even
		// after a wait-time-only start.
		locationManager.removeUpdates(locationListener); // nor fixes
		// dbService exists only if a tracking start ran; the final row is stored before the file
		// is read for upload.
		if (dbService != null) dbService.insert(createFinishOrderDistanceEntity());
		sendBroadcast(intent);
		
		try {
			// This path matches the file saveToDevice writes through openFileOutput; if that file
			// was never written, opening it throws and the exception is caught here.
			uploadFile(getFilesDir()+"/file_distance_"+orderNumber,"file_distance_"+orderNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	/**
	 * 根据provider获取设备最后定位记录
	 * @param provider
	 * @return
	 */
	private Location getCurrentGPSLocation(String provider) {
		// Both lookup helpers reassign the shared locationManager field on each call.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location currentLocation = locationManager.getLastKnownLocation(provider);

		if (currentLocation == null) {
			currentLocation = null;
		}
		return currentLocation;
	}
	
	/**
	 * 获取最后GPS 记录
	 * @return
	 */
	private Location getCurrentGPSLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (currentLocation == null) {
			currentLocation = null;
		}
		return currentLocation;
	}
	
	/**
	 * 坐标监听回调函数
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The fix is recorded before the pause check, so onDestroy and new rows still get the
			// latest position while paused.
			currentLocation = location;
			if (isPause) {
				return;
			}
			if (location == null) {
				Toast.makeText(CopyOfFinishOrderLocationService.this, "未获取到位置", Toast.LENGTH_SHORT).show();
			} else { 
				if (lastLocation!=null) {
					// distanceTo gives the approximate straight-line distance in metres.
					distance = location.distanceTo(lastLocation);
					tempTotaldistance=totaldistance;
					totaldistance=totaldistance+distance;
				}
				lastLocation=location;
			}
		}
		public void onProviderDisabled(String provider) {
		}
		// 当provider在用户可用和不可用间切换时，会调用该方法
		public void onProviderEnabled(String provider) {
			
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * 初始化定时器  每过5秒检查一次，距离有变化时存储到数据库
	 */
	private void initTimer(){
		if (timer==null&&timerTask==null) {
			timer=new Timer();
			timerTask=new TimerTask() {
				
				@Override
				public void run() {
					sentBroadcast();
				}
			};
			// The timer first runs after 1 second and then every 5 seconds, on the Timer's own
			// background thread.
			timer.schedule(timerTask, 1000, 5000);
		}
	}
	
	private void sentBroadcast(){
		// For example, a prior total of 500 and a total of 512 gives 12, which is over 10, so a
		// row is saved; the gap stays the same until the next fix, so each tick until then saves
		// again.
		if (totaldistance-tempTotaldistance>10) {
			Intent intent=new Intent("location_receiver");
			// The last known GPS fix is looked up once for the check and again for each
			// coordinate.
			if (this.getCurrentGPSLocation()!=null) {
				intent.putExtra("lon", this.getCurrentGPSLocation().getLongitude());
				intent.putExtra("lat", this.getCurrentGPSLocation().getLatitude());
			}
			intent.putExtra("totaldistance", totaldistance);
			FinishOrderDistanceEntity entity=createFinishOrderDistanceEntity();
			// The row is inserted before the file is rewritten, so the file includes this newest
			// row.
			dbService.insert(entity);
			saveToDevice(entity);
			this.sendBroadcast(intent);
		}
	}
	
	/**
	 * 创建 FinishOrderDistanceEntity
	 * @return
	 */
	private FinishOrderDistanceEntity createFinishOrderDistanceEntity(){
		FinishOrderDistanceEntity entity=new FinishOrderDistanceEntity();
		entity.setOrderNumber(orderNumber);
		entity.setCreateTime(System.currentTimeMillis()+"");
		entity.setDistance(totaldistance+"");
		if (currentLocation!=null) {
			entity.setLat(currentLocation.getLatitude()+"");
			entity.setLon(currentLocation.getLongitude()+"");
		}
		return entity;
	}
	
	/**
	 * 保存信息到文件
	 * @param entity
	 */
	private void saveToDevice(FinishOrderDistanceEntity entity){
		FileOutputStream out;
		try {

			// MODE_PRIVATE replaces the file each time, so it always holds the full current list
			// rather than appended entries.
			out = this.openFileOutput("file_distance_"+orderNumber, Context.MODE_PRIVATE);
			out.write(fileContent(entity).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}
	
	private String fileContent(FinishOrderDistanceEntity entity) {
		// The file content is every stored row for this order as one JSON array, built from the
		// database rather than from the passed entity.
		List<FinishOrderDistanceEntity> list=dbService.getAllByOrderNumber(orderNumber);
		Gson json=new Gson();
		return json.toJson(list);
	}
	
	/**
	 * 文件上传到服务器
	 * @param file 文件路径
	 * @param fileName 文件名
	 * @throws Exception
	 */
	private void uploadFile(String file,final String fileName) throws Exception {
        final File distanceFile = new File(file);
       @SuppressWarnings("resource")
       FileInputStream fis = new FileInputStream(distanceFile);
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count = 0;
          // read returns -1 at end of stream, which ends the loop once the whole file is in
          // memory.
          while ((count = fis.read(buffer)) >= 0) {
                 baos.write(buffer, 0, count);
             }
         // The whole file is sent as a single Base64 string together with its name and the order
         // number.
         String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
        final UploadOrderPositionClient request =new UploadOrderPositionClient(uploadBuffer, fileName,orderNumber);
        fis.close();
        Sender sender = new Sender();
        sender.send(request, new RequestListener<IResultEntity>() {

             @Override
            public void onReceived(BaseResultEntity<IResultEntity> result, IRequest<?> message) {
            	MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						// The file and rows are removed only once a server response arrives. On
						// error both are kept; a start only for the wait has no table to clear.
						distanceFile.delete();//删除文件
						if (dbService != null) dbService.deleteAll();//删除数据库数据
					}
				});
             }

            @Override
            public void onError(Exception e, IRequest<?> message) {
             }
         });
     }
}
