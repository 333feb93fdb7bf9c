/*
 * Replays a finished order's recorded track to the trace service one point at a time. uploadFile
 * reads the order's saved JSON file through readSDFile and parses it with Gson into distance
 * records. It then starts one background thread that turns each record into an OrderLocationEntity
 * and posts it with addpoints, which form-encodes the point and logs the reply read by readAll.
 * Points go out in file order, and a failed point is printed and skipped, so the caller never
 * learns the outcome.
 */
package com.selrerex.daijia.driver.location;

import android.content.Context;
import android.util.Log;

import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.entity.OrderLocationEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class YingyanSDK {
	
	/** 轨迹服务添加轨迹点的地址, 系统属性 driver.trace.url 可以另指 */
	private static final String TRACE_URL = "http://api.map.baidu.com/trace/v2/track/addpoint";

	/** 把一个轨迹点加到订单的轨迹 (在上传线程调用), seq 为点的序号 */
	public void addpoints(OrderLocationEntity entity,String ordernumber,String seq){
		HttpURLConnection conn = null;
		try {
			// entity_name is the order number, so each order is its own trace entity; latitude,
			// longitude and coord_type go in unencoded, the rest URL-encoded as UTF-8.
			String form = "entity_name=" + URLEncoder.encode(ordernumber, "UTF-8")
					+ "&latitude=" + entity.getLatitude() + "&longitude=" + entity.getLongitude()
					+ "&loc_time=" + URLEncoder.encode(String.valueOf(entity.getLoc_time()), "UTF-8")
					+ "&coord_type=" + entity.getCoord_type()
					+ "&dispatch_state=" + URLEncoder.encode(String.valueOf(entity.getDispatch_state()), "UTF-8")
					+ "&seq=" + URLEncoder.encode(seq, "UTF-8");
			// A new connection is opened for every point; the system property, when set, replaces
			// the default endpoint.
			conn = (HttpURLConnection) new URL(System.getProperty("driver.trace.url", TRACE_URL)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// For an HTTP error status, getInputStream throws an IOException, so the catch prints
			// it and nothing is logged.
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			// The reply is only logged, not parsed, so a rejected point looks the same to the
			// caller as an accepted one.
			Log.d("YingyanSDK", ordernumber + " 轨迹点" + seq + ": " + EncodingUtils.getString(readAll(in), "UTF-8"));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Drains the stream in 1024-byte chunks until read returns -1; an empty stream gives an empty
	 * array, and the caller still closes the stream.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
	
	public void uploadFile(final Context context,final String ordernumber) throws Exception{
			// Runs on the calling thread, so a missing file surfaces as an exception from
			// uploadFile before any thread starts.
			String res = readSDFile("/sdcard/769daijia/" + ordernumber + ".txt");
			Gson json = new Gson();
			Type type = new TypeToken<List<FinishOrderDistanceEntity>>(){}.getType();
			final List<FinishOrderDistanceEntity> list = json.fromJson(res, type);
			final List<OrderLocationEntity> locList = new ArrayList<OrderLocationEntity>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					OrderLocationEntity entity;
					// templat and templng hold the last point sent; 0,0 also means none yet, so
					// the point after one at exactly 0,0 is always sent.
					double templat = 0;
					double templng = 0;
					// i counts only posted points: for A, A, B the posts are A with seq 1 and B
					// with seq 2.
					int i = 1;
					for (FinishOrderDistanceEntity e : list) {
						entity = new OrderLocationEntity();
						// An unparsable lat or lon throws NumberFormatException, ending the thread
						// with later points unsent.
						entity.setLatitude(Double.parseDouble(e.getLat()));
						entity.setLongitude(Double.parseDouble(e.getLon()));
						entity.setLoc_time(e.getCreateTime());
						entity.setCoord_type(3);
						entity.setDispatch_state("not");
						// 跳过与上一个点坐标相同的点
						if (templat == 0 && templng == 0) {
							templat = Double.parseDouble(e.getLat());
							templng = Double.parseDouble(e.getLon());
						}else {
							double llat = Double.parseDouble(e.getLat());
							double llng = Double.parseDouble(e.getLon());
							// Only a point exactly equal to the last one sent is dropped;
							// non-adjacent repeats are still posted.
							if (templat == llat && templng == llng) {
								continue;
							}else {
								templat = Double.parseDouble(e.getLat());
								templng = Double.parseDouble(e.getLon());
							}
						}
						addpoints(entity, ordernumber,i +"");
						i++;
					}
				}
			}).start();
	}
	
	//读取sdcard数据
	public String readSDFile(String fileName) throws IOException{   
		// Sizes the buffer from available(), fills it with one read call and decodes it as UTF-8.
		File file = new File(fileName);   
		FileInputStream fis = new FileInputStream(file);     
		int length = fis.available(); 
		byte [] buffer = new byte[length];   
		fis.read(buffer); 
		String res = EncodingUtils.getString(buffer, "UTF-8");  
		fis.close();
		return res;    
	}  

}
