package com.selrerex.daijia.driver.location;

import android.content.Context;

import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;
import com.selrerex.daijia.driver.entity.OrderLocationEntity;
import com.easy.json.EasyJson;
import com.easy.json.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class YingyanSDK {
	
	public void addpoints(OrderLocationEntity entity,String ordernumber,String time){
		
	}
	
	public void uploadFile(final Context context,final String ordernumber) throws Exception{
			String res = readSDFile("/sdcard/769daijia/" + ordernumber + ".txt");
			EasyJson json = new EasyJson();
			Type type = new TypeToken<List<FinishOrderDistanceEntity>>(){}.getType();
			final List<FinishOrderDistanceEntity> list = (List<FinishOrderDistanceEntity>) json.fromJson(res, type);
			final List<OrderLocationEntity> locList = new ArrayList<OrderLocationEntity>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					OrderLocationEntity entity;
					double templat = 0;
					double templng = 0;
					int i = 1;
					for (FinishOrderDistanceEntity e : list) {
						entity = new OrderLocationEntity();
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
