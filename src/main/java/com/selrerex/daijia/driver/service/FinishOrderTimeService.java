/*
 * Tracks an order's waiting time with a one-second timer and broadcasts it, saving the state so
 * that a later start can resume it. Each start command reads the order number, the order start
 * date and the isPause, isFirstLoad, isDistance and isRestoreInstance flags. On a restore it
 * rebuilds waitTime, waitTimeToTime and waitStartTime from the record that
 * FinishOrderWaitTimeDBService returns for the order. On each tick, loadWaitTime picks a case from
 * isFirstLoad and isPause, updates the total wait or the mid-way wait, and calls sentBroadcast.
 * That sends a "time_receiver" intent, may insert the state into the database and, while paused,
 * writes it as JSON to a private file. Start times are epoch milliseconds cast to int, and
 * durations are int milliseconds.
 */
package com.selrerex.daijia.driver.service;

import android.app.Service;
import android.content.Context;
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

/**
 * 服务时间计算服务
 * 
 */
public class FinishOrderTimeService extends Service
{

	/**
	 * Created once by initTimer and cancelled in onDestroy; each tick runs loadWaitTime on the
	 * timer's own thread.
	 */
	private Timer timer;
	private TimerTask timerTask;
	// 等待时间
	private int waitTime = 0;

	/**
	 * The moment the current wait counts from; it is moved back by a saved mid-way wait so that
	 * one subtraction from now gives the running total.
	 */
	private int waitStartTime = 0;

	/**
	 * Mid-way wait in ms, recomputed on each paused tick and broadcast as waitTimeTo.
	 */
	private int waitTimeToTime = 0;

	private int tempWaitTimeToTime = 0;

	// 临时等待时间
	private int tempWaitTime = 0;

	/**
	 * Keys both the database record and the name of the saved file.
	 */
	private String orderNumber;

	private FinishOrderWaitTimeDBService dbService;

	/**
	 * Order start as text in yyyy-MM-dd HH:mm; no wait is counted until it is reached.
	 */
	private String orderFinishEntityStartDate;

	/**
	 * Together with isFirstLoad, this chooses which case loadWaitTime runs on each tick.
	 */
	private boolean isPause;

	private boolean isFirstLoad;

	private boolean isDistance = false;

	private boolean isRestoreInstance = false;

	/**
	 * Set by one sentBroadcast call and read by the next, so a database insert lags its request by
	 * one tick.
	 */
	private boolean isInsertDB = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		int res = 0;
		// A null intent leaves every field as it was and only returns the default result.
		if (intent == null)
		{
			res = super.onStartCommand(intent, flags, startId);
		}
		else
		{
			// Started before the fields are read; the first tick comes one second later.
			initTimer();
			orderNumber = intent.getStringExtra("orderNumber");

			dbService = new FinishOrderWaitTimeDBService(this);

			orderFinishEntityStartDate = intent.getStringExtra("orderFinishEntityStartDate");
			isPause = intent.getBooleanExtra("isPause", false);
			isFirstLoad = intent.getBooleanExtra("isFirstLoad", false);
			isDistance = intent.getBooleanExtra("isDistance", false);
			// Defaults to the current time cast to int.
			waitStartTime = intent.getIntExtra("waitStartTime", (int) new Date().getTime());
			isRestoreInstance = intent.getBooleanExtra("isRestoreInstance", false);

			// A restore picks from the saved record which totals to reload; with no record, the
			// values from the intent stay.
			if (isRestoreInstance)
			{
				FinishOrderWaitTimeEntity waitTimeEntity = dbService.getWaitTimeByOrderNumber(orderNumber);
				if (waitTimeEntity != null)
				{
					if (!isDistance)
					{
						// 恢复中途等待 如果isWait是否等待为空 或者 isWait 为false 只恢复原来等待时间
						if (ValidateUtil.isNull(waitTimeEntity.getIsWait())
								|| !waitTimeEntity.getIsWait().equalsIgnoreCase("true"))
						{
							// 原来等待的时间
							waitTime = ValidateUtil.isNull(waitTimeEntity.getWaitTime()) ? 0
									: Integer.parseInt(waitTimeEntity.getWaitTime());
							String fTime = DateUtil.getFormatTime(waitTime);
							Log.d("FinishOrderTimeService", "case 4  waitTime " + fTime);
							// 临时中途等待时间: this new mid-way wait continues from the saved total
							waitTimeToTime = ValidateUtil.isNull(waitTimeEntity.getTempWaitTimeTo()) ? 0
									: Integer.parseInt(waitTimeEntity.getTempWaitTimeTo());
							// Example: with a saved mid-way wait of 60000 and waitStartTime at
							// now, the start moves 60000 ms earlier, so now minus the start begins
							// near 60000.
							waitStartTime = waitStartTime - waitTimeToTime;
							String ftempWaitTimeTo = DateUtil.getFormatTime(waitTimeToTime);
							Log.d("FinishOrderTimeService", "case 4 tempWaitTimeTo " + ftempWaitTimeTo);
						}
						else
						{
							// 如果是暂停中 。那么只需要恢复 WaitTime 和 tempWaitTimeTo
							if (!ValidateUtil.isNull(waitTimeEntity.getIsPause())
									&& waitTimeEntity.getIsPause().equalsIgnoreCase("true"))
							{
								// 原来等待的时间
								waitTime = ValidateUtil.isNull(waitTimeEntity.getWaitTime()) ? 0 : Integer
										.parseInt(waitTimeEntity.getWaitTime());

								String fTime = DateUtil.getFormatTime(waitTime);
								Log.d("FinishOrderTimeService", "中途等待时间计算 case 1 waitTime " + fTime);
								// 临时中途等待时间
								waitTimeToTime = ValidateUtil.isNull(waitTimeEntity.getTempWaitTimeTo()) ? 0
										: Integer.parseInt(waitTimeEntity.getTempWaitTimeTo());
								String ftempWaitTimeTo = DateUtil.getFormatTime(waitTimeToTime);

								Log.d("FinishOrderTimeService", "中途等待时间计算 case 1 tempWaitTimeTo " + ftempWaitTimeTo);
							}
							else if (isPause)
							{
								// 当前为暂停中，只恢复原来等待的时间
								waitTime = ValidateUtil.isNull(waitTimeEntity.getWaitTime()) ? 0 : Integer
										.parseInt(waitTimeEntity.getWaitTime());

								String fTime = DateUtil.getFormatTime(waitTime);
								Log.d("FinishOrderTimeService", "case 2  waitTime " + fTime);
							}
							else
							{
								// 如果是等待中，按保存的开始等待时间重新计算等待时间
								int startTime = (ValidateUtil.isNull(waitTimeEntity.getWaitStartTime())) ? (int) new Date()
										.getTime() : Integer.parseInt(waitTimeEntity.getWaitStartTime());
								// Example: a saved start 300000 ms ago gives a waitTime of 300000;
								// a missing start gives now minus now, about 0.
								waitTime = (int) (new Date().getTime() - startTime);

								String fTime = DateUtil.getFormatTime(waitTime);
								Log.d("FinishOrderTimeService", "case 3  waitTime " + fTime);
							}
						}
					}
					else
					{
						// With isDistance set, both saved totals are reloaded unchanged, whatever
						// isWait says.
						waitTime = ValidateUtil.isNull(waitTimeEntity.getWaitTime()) ? 0 : Integer
								.parseInt(waitTimeEntity.getWaitTime());
						String fTime = DateUtil.getFormatTime(waitTime);
						Log.d("FinishOrderTimeService", "case 5  waitTime " + fTime);
						waitTimeToTime = ValidateUtil.isNull(waitTimeEntity.getTempWaitTimeTo()) ? 0
								: Integer.parseInt(waitTimeEntity.getTempWaitTimeTo());
						String ftempWaitTimeTo = DateUtil.getFormatTime(waitTimeToTime);
						Log.d("FinishOrderTimeService", "case 5 tempWaitTimeTo " + ftempWaitTimeTo);
					}

				}
			}
			// 如果在暂停中
			if (!isFirstLoad && isPause)
			{
				// 如果不是重新恢复数据
				if (!isRestoreInstance)
				{
					// 开始等待的时间 = 开始等待的时间 - 中途等待时间
					waitStartTime = waitStartTime - waitTimeToTime;
				}
			}
			String ftempWaitTimeTo = DateUtil.getFormatTime(waitStartTime);
			Log.d("FinishOrderTimeService", "case 6 waitStartTime " + ftempWaitTimeTo);
			String fwaitTimeTo = DateUtil.getFormatTime(waitTimeToTime);
			Log.d("FinishOrderTimeService", "case 6 waitTimeTo " + fwaitTimeTo);

			res = super.onStartCommand(intent, flags, startId);
		}
		return res;
	}

	private void initTimer()
	{
		// Both must be null, so a repeated start command keeps the running timer instead of adding
		// another.
		if (timer == null && timerTask == null)
		{
			timer = new Timer();
			timerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					loadWaitTime();
				}
			};

			// The first run comes after 1 s, then one every 1 s.
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 取消计时时间
		if (timer != null)
		{
			// Cancelling stops any new tick from starting after the service is destroyed.
			timer.cancel();
			timer = null;
		}
	}

	private void loadWaitTime()
	{
		boolean isStart = false;
		// A parse failure leaves orderDate at the current time, so the order counts as started.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 格式化
		Date orderDate = new Date();
		try
		{
			orderDate = sdf.parse(orderFinishEntityStartDate);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Long orderTime = orderDate.getTime();
		Long currentTime = new Date().getTime();
		if (orderTime <= currentTime)
		{
			isStart = true;
		}

		// With isFirstLoad set and isPause clear after the start, no branch matches and nothing is
		// sent.
		if (isStart)
		{
			if (isFirstLoad && isPause)
			{
				// Total wait is the time since waitStartTime plus tempWaitTime; int subtraction
				// wraps, so the difference still equals the real elapsed ms while it fits in an
				// int.
				waitTime = (int) new Date().getTime() - waitStartTime + tempWaitTime;
				sentBroadcast(true);
			}
			else if (!isFirstLoad && isPause)
			{
				// Now minus the shifted start, so the mid-way wait grows from the restored total
				// rather than from zero.
				waitTimeToTime = (int) new Date().getTime() - waitStartTime;
				String fwaitStartTime = DateUtil.getFormatTime(waitStartTime);
				Log.d("FinishOrderTimeService", "loadWaitTime  case 2 waitStartTime " + fwaitStartTime);
				String ftempWaitTime = DateUtil.getFormatTime(tempWaitTimeToTime);
				Log.d("FinishOrderTimeService", "loadWaitTime  case 2 tempWaitTimeTo " + ftempWaitTime);
				String fTime = DateUtil.getFormatTime(waitTimeToTime);
				Log.d("FinishOrderTimeService", "loadWaitTime  case 2 waitTimeTo " + fTime);
				sentBroadcast(true);
			}
			else if (!isFirstLoad && !isPause)
			{
				// The values are broadcast unchanged, and passing false stops the next call from
				// inserting.
				sentBroadcast(false);
			}
		}
		else
		{
			// 订单尚未开始且第一次加载时，以订单开始时间作为开始等待时间
			if (isFirstLoad)
			{
				// Until the order starts, each tick resets the wait start to the order's start
				// time, so counting later begins from it.
				waitStartTime = (int) orderTime.longValue();
				sentBroadcast(true);
			}
		}
	}

	/**
	 * 广播发送等待时间数据
	 * 
	 * @param isInsertDB 下一次发送时是否写入数据库
	 */
	private void sentBroadcast(boolean isInsertDB)
	{
		final Intent intent = new Intent("time_receiver");
		intent.putExtra("waitTime", waitTime);
		intent.putExtra("waitTimeTo", waitTimeToTime);
		intent.putExtra("isPause", isPause);
		// 保存到本地
		FinishOrderWaitTimeEntity entity = createFinishOrderWaitTime();
		// This uses the flag left by the previous call, not the parameter: after two calls with
		// true, inserts happen from the second call on.
		if (this.isInsertDB)
		{
			dbService.insert(entity);
		}
		if (!isInsertDB)
		{
			this.isInsertDB = false;
		}
		else
		{
			this.isInsertDB = true;
		}
		// Only a paused state is also written to the private file.
		if (isPause)
		{
			saveToDevice(entity);

		}
		sendBroadcast(intent);
	}

	private FinishOrderWaitTimeEntity createFinishOrderWaitTime()
	{
		// A snapshot of the current fields; numbers are stored as decimal strings, which
		// onStartCommand parses back.
		FinishOrderWaitTimeEntity entity = new FinishOrderWaitTimeEntity();
		entity.setOrderNumber(orderNumber);
		entity.setCreateTime(System.currentTimeMillis() + "");
		// A zero start or a wait time of 0 or less is left unset, so a restore reads it back as 0.
		// The start is epoch ms cut to int and may be negative.
		if (waitStartTime != 0)
		{
			entity.setWaitStartTime(waitStartTime + "");
		}
		// isWait is true on a first load or while paused.
		entity.setIsWait(isFirstLoad ? "true" : isPause ? "true" : "false");
		entity.setIsPause(isPause ? "true" : "false");
		if (waitTime > 0)
		{
			entity.setWaitTime(waitTime + "");
		}
		// 中途等待的时候 记录中途等待临时时间
		if (isPause)
		{
			// Only a positive mid-way wait is stored; otherwise the field stays unset.
			if (waitTimeToTime > 0)
			{
				entity.setTempWaitTimeTo(waitTimeToTime + "");
			}
			else
			{
				if (waitTimeToTime > 0)
				{
					entity.setWaitTimeTo(waitTimeToTime + "");
				}
			}
		}
		return entity;
	}

	/**
	 * 状态保存到本地
	 * 
	 * @param entity
	 */
	private void saveToDevice(FinishOrderWaitTimeEntity entity)
	{
		try
		{
			// Without an append mode, this replaces the file, so it holds only the latest
			// snapshot; any error is printed and the write is dropped.
			FileOutputStream outputStream = openFileOutput("file_time_" + orderNumber, Context.MODE_PRIVATE);
			outputStream.write(fileContent(entity).getBytes("UTF-8"));
			outputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private String fileContent(FinishOrderWaitTimeEntity entity)
	{
		Gson json = new Gson();
		// Gson's default settings leave out null fields, so fields left unset in
		// createFinishOrderWaitTime are absent from the file.
		return json.toJson(entity);
	}
}
