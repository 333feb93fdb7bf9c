/*
 * Plays the new-order alert through one static MediaPlayer guarded by the class lock. play builds
 * a list of user-chosen sounds, prepares the first that works, falls back to a bundled raw sound,
 * and keeps the player only after start succeeds. The player releases itself on completion, and
 * stop releases it at once.
 */
package com.selrerex.daijia.driver.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.eays.cn.ui.Alarm;
import com.eays.cn.ui.Alarms;
import com.selrerex.daijia.driver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新订单提示音: 优先播放用户设置的铃声, 否则播放默认提示音.
 */
public class Utils {
	private static MediaPlayer player;

	/**
	 * 播放提示音 (正在播放时不重新开始)
	 */
	public static synchronized void play(Context context) {
		// A call while the alert is still playing is ignored; a finished or broken player is
		// released first so a new one can replace it.
		if (player != null) {
			try {
				if (player.isPlaying()) {
					return;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			release();
		}
		List<Uri> uris = getAlarmUris(context);
		// Null means alarm 1 exists with no sound and no account ringtone is saved, so nothing
		// plays, not even the bundled sound.
		if (uris == null) {
			return;
		}
		Context app = context.getApplicationContext();
		MediaPlayer mp = null;
		for (Uri uri : uris) {
			mp = new MediaPlayer();
			try {
				mp.setDataSource(app, uri);
				mp.prepare();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				mp.release();
				mp = null;
			}
		}
		if (mp == null) {
			try {
				mp = MediaPlayer.create(app, R.raw.anyi_new_order);
			} catch (Exception e) {
				e.printStackTrace();
				mp = null;
			}
		}
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				synchronized (Utils.class) {
					// Only the current player is released, so a completion event from a player
					// that was already replaced does nothing.
					if (player == mediaPlayer) {
						release();
					}
				}
			}
		});
		try {
			mp.start();
			player = mp;
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
		}
	}

	/**
	 * 停止提示音
	 */
	public static synchronized void stop(Context context) {
		release();
	}

	private static void release() {
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

	/**
	 * 用户设置的铃声: 账户设置里选的铃声 ("aralm"), 其次是闹铃设置里保存的闹铃1
	 * @return 要依次尝试的铃声; 只设置了静音的闹铃1时返回null
	 */
	private static List<Uri> getAlarmUris(Context context) {
		List<Uri> uris = new ArrayList<Uri>();
		String saved = context.getSharedPreferences("user_login", Context.MODE_PRIVATE)
				.getString("aralm", null);
		if (saved != null && saved.trim().length() > 0) {
			Uri uri = Uri.parse(saved);
			if (uri.getScheme() == null) {
				// 只保存了路径: 本地文件, 或者媒体库铃声的路径
				File file = new File(saved);
				uri = file.exists() ? Uri.fromFile(file) : Uri.parse("content://media" + saved);
			}
			uris.add(uri);
		}
		try {
			Alarm alarm = Alarms.getAlarm(context.getContentResolver(), 1);
			if (alarm != null) {
				if (alarm.alert != null) {
					uris.add(alarm.alert);
				} else if (uris.isEmpty()) {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uris;
	}
}
