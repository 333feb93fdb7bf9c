/*
 * Tracks an order's waiting time on a one-second timer and pushes the counters to the rest of the
 * app by broadcast. It rebuilds them from a saved database row when the service is restarted.
 * onStartCommand reads flags and a start time from the intent, may restore waitTime and
 * tempWaitTimeToTime through FinishOrderWaitTimeDBService, and starts the timer on the first start
 * only. Each tick, loadWaitTime compares the order's start date with now and, based on isFirstLoad
 * and isPause, recomputes waitTime or waitTimeToTime from waitStartTime. sentBroadcast then sends
 * a "time_receiver" intent, may store a row, and writes a JSON copy while paused. The timer thread
 * and later start commands read and write the same fields.
 */
package com.selrerex.daijia.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selrerex.daijia.driver.entity.FinishOrderWaitTimeEntity;
import com.selrerex.daijia.driver.sqlite.FinishOrderWaitTimeDBService;
import com.selrerex.daijia.driver.util.DateUtil;
import com.google.gson.Gson;
import com.infinite.network.sender.ValidateUtil;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CopyOfFinishOrderTimeService extends Service {

	private FinishOrderWaitTimeDBService dbService;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Waiting time in milliseconds, used on first load; it is recomputed each paused tick or
	 * restored from the saved row.
	 */
	private int waitTime = 0;
	/**
	 * Point the wait is counted from, in epoch milliseconds cut to int. It comes from the intent
	 * and is later pinned to the order time or shifted back by waitTimeToTime.
	 */
	private int waitStartTime = 0;
	/**
	 * Waiting time in milliseconds for a paused order that is not on first load, recomputed on
	 * every such tick.
	 */
	private int waitTimeToTime = 0;
	private boolean isPause;
	private boolean isFirstLoad;
	
	private String orderNumber;
	private String orderFinishEntityStartDate;
	/**
	 * Offset added to waitTimeToTime on each tick, restored from the saved row's tempWaitTimeTo.
	 */
	private int tempWaitTimeToTime = 0;
	private int tempWaitTime = 0;
	private boolean isDistance = false;
	private boolean isRestoreInstance = false;
	/**
	 * Store flag handed over from the previous sentBroadcast call. It starts false, so the first
	 * tick after a service start never stores a row.
	 */
	private boolean isInsertDB = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int onStartCommand = 0;
		// A null intent only reaches super, so no field is touched and any running timer keeps its
		// values.
		if (null == intent) {
			onStartCommand = super.onStartCommand(intent, flags, startId);
		} else {
			// initTimer does nothing once a timer exists, so later starts only refresh the fields
			// the running task reads.
			initTimer();
			orderNumber = intent.getStringExtra("orderNumber");
			dbService = new FinishOrderWaitTimeDBService(this);
			orderFinishEntityStartDate = intent.getStringExtra("orderFinishEntityStartDate");

			isPause = intent.getBooleanExtra("isPause", false);
			isFirstLoad = intent.getBooleanExtra("isFirstLoad", false);
			isDistance = intent.getBooleanExtra("isDistance", false);

			waitStartTime = intent.getIntExtra("waitStartTime", 0);
			// These fields keep their values across start commands; only negative leftovers are
			// cut to zero.
			if (waitTimeToTime <= 0) {
				waitTimeToTime = 0;
			}

			if (tempWaitTime <= 0) {
				tempWaitTime = 0;
			}

			if (waitTime <= 0) {
				waitTime = 0;
			}

			if (tempWaitTime <= 0) {
				tempWaitTime = 0;
			}

			isRestoreInstance = intent.getBooleanExtra(
					"isRestoreInstance", false);

			// Restore picks which saved values to trust from the row's isWait and isPause strings,
			// with the current intent's isPause as a fallback.
			if (isRestoreInstance) {// 恢复已保存的等待时间
				FinishOrderWaitTimeEntity waitTimeEntity = dbService
						.getWaitTimeByOrderNumber(orderNumber);
				if (null != waitTimeEntity) {
					if (!isDistance) {
						if (!ValidateUtil.isNull(waitTimeEntity.getIsWait())
								&& waitTimeEntity.getIsWait()
										.equalsIgnoreCase(
												"true")) {  // 中途等待时间计算
							// The saved state was paused, so both the wait total and its offset
							// are taken as stored.
							if (!ValidateUtil.isNull(waitTimeEntity
									.getIsPause())
									&& waitTimeEntity.getIsPause()
											.equalsIgnoreCase(
													"true")) {// 已保存的状态为暂停

								waitTime = !ValidateUtil
										.isNull(waitTimeEntity
												.getWaitTime()) ? Integer
										.parseInt(waitTimeEntity
												.getWaitTime()) : 0;
								
								String fTime = DateUtil.getFormatTime(waitTime);
								Log.d("FinishOrderTimeService", "中途等待时间计算 case 1 waitTime "+fTime);
								tempWaitTimeToTime = !ValidateUtil
										.isNull(waitTimeEntity
												.getTempWaitTimeTo()) ? Integer
										.parseInt(waitTimeEntity
												.getTempWaitTimeTo()) : 0;
								
								String ftempWaitTimeTo = DateUtil.getFormatTime(tempWaitTimeToTime);
								Log.d("FinishOrderTimeService", "中途等待时间计算 case 1 tempWaitTimeTo "+ftempWaitTimeTo);
							} else if (isPause) {
								// Paused now but not when saved: only the wait total is reloaded,
								// and the offset keeps its current value.
								waitTime = !ValidateUtil
										.isNull(waitTimeEntity
												.getWaitTime()) ? Integer
										.parseInt(waitTimeEntity
												.getWaitTime()) : 0;
								
								String fTime = DateUtil.getFormatTime(waitTime);
								Log.d("FinishOrderTimeService", "case 2  waitTime "+fTime);
							} else {
								// Neither paused: the wait is rebuilt from the saved start. With
								// no saved start, the fallback is now, so the result is about
								// zero.
								int startTime = !ValidateUtil
										.isNull(waitTimeEntity
												.getWaitStartTime()) ? Integer
										.parseInt(waitTimeEntity
												.getWaitStartTime())
										: (int) System.currentTimeMillis();
								waitTime = (int) (System.currentTimeMillis() - startTime);
								
								String fTime = DateUtil.getFormatTime(waitTime);
								Log.d("FinishOrderTimeService", "case 3  waitTime "+fTime);
							}
						} else {
							

							// Saved row was not waiting, so both stored values are reloaded
							// unchanged.
							waitTime = !ValidateUtil.isNull(waitTimeEntity
									.getWaitTime()) ? Integer
									.parseInt(waitTimeEntity.getWaitTime())
									: 0;
							String fTime = DateUtil.getFormatTime(waitTime);
							Log.d("FinishOrderTimeService", "case 4  waitTime "+fTime);
							
							tempWaitTimeToTime = !ValidateUtil
									.isNull(waitTimeEntity.getTempWaitTimeTo()) ? Integer
									.parseInt(waitTimeEntity
											.getTempWaitTimeTo()) : 0;
							
							String ftempWaitTimeTo = DateUtil.getFormatTime(tempWaitTimeToTime);
							Log.d("FinishOrderTimeService", "case 4 tempWaitTimeTo "+ftempWaitTimeTo);
						}
					}

					else {
						// Distance-driven starts take both stored values whatever isWait says.
						waitTime = !ValidateUtil.isNull(waitTimeEntity
								.getWaitTime()) ? Integer
								.parseInt(waitTimeEntity.getWaitTime()) : 0;
								
								String fTime = DateUtil.getFormatTime(waitTime);
								Log.d("FinishOrderTimeService", "case 5  waitTime "+fTime);
						tempWaitTimeToTime = !ValidateUtil
								.isNull(waitTimeEntity.getTempWaitTimeTo()) ? Integer
								.parseInt(waitTimeEntity.getTempWaitTimeTo())
								: 0;
						
						String ftempWaitTimeTo = DateUtil.getFormatTime(tempWaitTimeToTime);
						Log.d("FinishOrderTimeService", "case 5 tempWaitTimeTo "+ftempWaitTimeTo);
					}
				}

			}

			if (!isFirstLoad && isPause && !isRestoreInstance) {
				// Moves the start back by the time already counted so the next tick continues the
				// total. Example: waitTimeToTime 30000 and start 100000 give a start of 70000, and
				// a tick at 100000 yields 30000 plus the offset.
				waitStartTime -= waitTimeToTime;
			}
			
			String ftempWaitTimeTo = DateUtil.getFormatTime(waitStartTime);
			Log.d("FinishOrderTimeService", "case 6 waitStartTime "+ftempWaitTimeTo);
			
			String fwaitTimeTo = DateUtil.getFormatTime(waitTimeToTime);
			Log.d("FinishOrderTimeService", "case 6 waitTimeTo "+fwaitTimeTo);
			
			onStartCommand = super.onStartCommand(intent, flags, startId);
		}
		return onStartCommand;
	}
	
	private void initTimer() {
		// Needs both fields null, so repeated start commands never add a second timer. schedule
		// runs the task after one second, then one second after each run, on the timer's own
		// thread.
		if (timer == null && timerTask == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					loadWaitTime();
				}
			};
			timer.schedule(timerTask, 1000, 1000);
		}
	}
	
	private void loadWaitTime() {
		// The order date must be "yyyy-MM-dd HH:mm". A parse failure or null string leaves
		// orderDate at now, so counting proceeds as if the order had started.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date orderDate = new Date();
		try {
			orderDate = sdf.parse(orderFinishEntityStartDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long orderTime = orderDate.getTime();
		long currentTime = System.currentTimeMillis();
		// Before the order's start date nothing is broadcast.
		if (orderTime <= currentTime) {
			if(this.isFirstLoad && this.isPause) {
				// Example: start pinned at T and a tick at T+90000 give waitTime 90000 plus
				// tempWaitTime.
				waitTime = (int) System.currentTimeMillis() - waitStartTime + tempWaitTime;
				sentBroadcast(true);
			} else if (!this.isFirstLoad && this.isPause) {
				// Same now-minus-start formula, with the restored offset added.
				waitTimeToTime = (int) System.currentTimeMillis() - waitStartTime + tempWaitTimeToTime;
				
				String fwaitStartTime = DateUtil.getFormatTime(waitStartTime);
				Log.d("FinishOrderTimeService", "loadWaitTime  case 2 waitStartTime "+fwaitStartTime);
				
				String ftempWaitTime = DateUtil.getFormatTime(tempWaitTimeToTime);
				Log.d("FinishOrderTimeService", "loadWaitTime  case 2 tempWaitTimeTo "+ftempWaitTime);
				
				String fTime = DateUtil.getFormatTime(waitTimeToTime);
				Log.d("FinishOrderTimeService", "loadWaitTime  case 2 waitTimeTo "+fTime);
				sentBroadcast(true);
			} else if (!this.isFirstLoad && !this.isPause) {
				// Running, not paused: counters stay put and the store flag is cleared. A
				// first-load, unpaused order broadcasts nothing.
				sentBroadcast(false);
			}
		} else {
			// On first load the start is pinned to the scheduled time, so waiting counts from the
			// order time and not from when the service started.
			if(isFirstLoad)
				waitStartTime = (int) orderTime;
		}
	}
	
	private void sentBroadcast(boolean isInsertDB) {
		Intent intent = new Intent("time_receiver");
		intent.putExtra("waitTime", waitTime);
		intent.putExtra("waitTimeTo", waitTimeToTime);
		intent.putExtra("isPause", isPause);
		FinishOrderWaitTimeEntity entity = createFinishOrderWaitTime();
		// the flag from the previous tick decides whether this tick is stored
		if (this.isInsertDB) {
			dbService.insert(entity);
		}
		
		// Same as assigning the argument, so storing resumes only on the second consecutive paused
		// tick.
		if(!isInsertDB)
			this.isInsertDB = false;
		else
			this.isInsertDB = true;
		// While paused, the per-order file is overwritten each tick with this single entity.
		if (isPause) {
			saveToDevice(entity);
		}
		sendBroadcast(intent);

	}
	
	/**
	 * A zero start and times of 0 or less are left unset on the entity; the start is epoch ms cut
	 * to int and may be negative. isWait is "true" whenever the order is on first load or paused.
	 */
	private FinishOrderWaitTimeEntity createFinishOrderWaitTime() {
		// In pause, a positive waitTimeToTime is saved as tempWaitTimeTo, which the restore path
		// reads back into tempWaitTimeToTime.
		FinishOrderWaitTimeEntity entity = new FinishOrderWaitTimeEntity();
		entity.setOrderNumber(orderNumber);
		entity.setCreateTime(System.currentTimeMillis() + "");
		if(waitStartTime != 0)
			entity.setWaitStartTime(waitStartTime + "");
		entity.setIsWait(isFirstLoad ? "true" : isPause ? "true" : "false");
		entity.setIsPause(isPause ? "true" : "false");
		if (waitTime > 0)
			entity.setWaitTime(waitTime + "");
		if (isPause) {
			if (waitTimeToTime > 0) {
				entity.setTempWaitTimeTo(waitTimeToTime + "");
			} else if (waitTimeToTime > 0) {
				entity.setWaitTimeTo(waitTimeToTime + "");
			}
		}
		return entity;
	}
	
	private void saveToDevice(FinishOrderWaitTimeEntity entity) {
		FileOutputStream out;
		try {
			// MODE_PRIVATE replaces the file's contents, and any I/O error is only printed.
			out = openFileOutput("file_time_" + orderNumber, MODE_PRIVATE);
			out.write(fileContent(entity).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String fileContent(FinishOrderWaitTimeEntity entity) {
		Gson json = new Gson();
		// Gson leaves out fields that were never set, so unset times are absent from the JSON.
		return json.toJson(entity);
	}
}
