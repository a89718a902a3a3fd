/*
 * Records one screen-capture video session on the IntentService worker thread. After a one-second
 * pause it resets the shared playback event array, stores the start time and builds the output
 * name from the formatted time plus a hash. While SjkConstants.isPaused holds and the current
 * context is an Activity, it starts one capture thread per second. Each thread screenshots the
 * activity, optionally blacks out edit fields, downsizes the frame and encodes it into the shared
 * Mp4VideoWriter. Afterwards it waits for every capture thread, finishes the temporary file and,
 * if the file is non-empty, posts the record and uploads the renamed file.
 */
package com.bratador.analysis;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.bratador.analysis.util.TrackEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VideoPlaybackService extends IntentService {
	public VideoPlaybackService() {
		super("VideoPlaybackService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//非UI线程执行
		final List<WriteStatusHolder> holders = new ArrayList<WriteStatusHolder>();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Logger.logError(VideoPlaybackService.class, "InterruptedException  = " + e.toString());
		}
		Logger.logInfo(VideoPlaybackService.class, "VideoPlaybackService start");
		long duration = 0;
		try {
			int i = 0;
			Logger.logDebug(VideoPlaybackService.class, "loop start = " + i + "   -----------------------");
			long startTime = System.currentTimeMillis();
			//重置
			PlaybackEventPoster.playbackEvents = new JSONArray();
			Preferences.getInstance().setLong(Preferences.PrefKey.PLAYBACK_VIDEO_START_TIME, startTime);
			String secondTime;
			secondTime = DeviceInfo.formatTimestamp(startTime);
			Logger.logDebug(VideoPlaybackService.class, "secondTime = " + secondTime);
			// Frames go to a ".temp" file named from the formatted time, "_" and the hash; it is
			// renamed to the name without the suffix only after a successful finish.
			secondTime = secondTime + "_" + DeviceInfo.buildHash(VideoPlaybackService.this, secondTime);
			File oldFile = new File(SessionTracker.getExternalCachePath(VideoPlaybackService.this), secondTime + ".temp");
			final File file = new File(SessionTracker.getExternalCachePath(VideoPlaybackService.this), secondTime);
			final Mp4VideoWriter videoWriter = new Mp4VideoWriter(oldFile);
			// Each pass starts one capture thread and then sleeps 1 s, giving about one frame per
			// second. The loop ends when the flag clears, when the context is no longer an
			// Activity, or when the elapsed time exceeds the configured duration. With a
			// configured 10000 ms, the check after the tenth pass sees a little over 10000 ms and
			// stops, for about ten frames.
			while (SjkConstants.isPaused) {
				i++;
				Logger.logDebug(VideoPlaybackService.class, "loop = " + i + "    SjkConstants.isStartVideoPlaybackService = " + SjkConstants.isPaused);
				if (!(SjkAgent.contextRef.get() instanceof Activity)) {
					break;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The holder is registered as Writing before any work, and every outcome
						// moves it to Completed or Failed, which the final wait loop relies on.
						WriteStatusHolder writeStatusHolder = new WriteStatusHolder();
						writeStatusHolder.setStatus(WriteStatusHolder.WriteStatus.Writing);
						holders.add(writeStatusHolder);
						try {
						final long startTime = System.currentTimeMillis();
						Bitmap bitmapFirst = null;
						final List<Rect> rectList = new ArrayList<Rect>();
						Activity activity = (Activity) SjkAgent.contextRef.get();
						bitmapFirst = ScreenshotUtils.takeScreenshot(activity);
						if (bitmapFirst != null) {
							Logger.logDebug(VideoPlaybackService.class, "System.currentTimeMillis() 0= " + System.currentTimeMillis());
							// When hiding input is enabled, each edit view's rectangle found from
							// the decor view is filled black on the full-size screenshot before it
							// is compressed.
							if (Preferences.getInstance().getBoolean(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_IS_HIDE_INPUT)) {
								View decorView = activity.getWindow().getDecorView();
								//遮挡的视图付背景色
								rectList.clear();
								ClickTracker.collectEditRects(decorView, rectList);
								Logger.logDebug(VideoPlaybackService.class, "viewList.size()  = " + rectList.size());
								for (int j = 0; j < rectList.size(); j++) {
									Rect rect = rectList.get(j);
									if (rect != null) {
										Canvas canvas = new Canvas(bitmapFirst);
										Paint paint = new Paint();
										paint.setColor(Color.BLACK);
										paint.setStyle(Paint.Style.FILL);
										canvas.drawRect(rect, paint);
										Logger.logDebug(VideoPlaybackService.class, "rect.height() = " + rect.height() + "      rect.width()  = " + rect.width());
									}
								}
							}
							Logger.logDebug(VideoPlaybackService.class, "System.currentTimeMillis() 1= " + System.currentTimeMillis());
							// Levels 1 to 3 scale toward 240x320, 320x480 and 720x1280 with the
							// given third argument; any other level keeps the full-size bitmap.
							switch (Preferences.getInstance().getInt(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_LEVEL)) {
								case 1:
									bitmapFirst = BitmapUtils.compressBitmap(bitmapFirst, 240f, 320f, 10);
									break;
								case 2:
									bitmapFirst = BitmapUtils.compressBitmap(bitmapFirst, 320f, 480f, 4);
									break;
								case 3:
									bitmapFirst = BitmapUtils.compressBitmap(bitmapFirst, 720f, 1280f, 2);
									break;
							}
						} else {
							// With no screenshot, a black frame of screen size stands in, so that
							// second still adds a frame to the video.
							bitmapFirst = Bitmap.createBitmap(DeviceInfo.getScreenWidth(VideoPlaybackService.this), DeviceInfo.getScreenHeight(VideoPlaybackService.this), Bitmap.Config.ARGB_4444);
							Canvas canvas = new Canvas(bitmapFirst);
							canvas.drawColor(Color.BLACK);
							switch (Preferences.getInstance().getInt(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_LEVEL)) {
								case 1:
									bitmapFirst = BitmapUtils.compressBitmap(bitmapFirst, 240f, 320f, 10);
									break;
								case 2:
									bitmapFirst = BitmapUtils.compressBitmap(bitmapFirst, 320f, 480f, 4);
									break;
								case 3:
									bitmapFirst = BitmapUtils.compressBitmap(bitmapFirst, 720f, 1280f, 2);
									break;
							}
						}

						// In landscape the frame is turned 90 degrees before encoding.
						if (DeviceInfo.isLandscape(VideoPlaybackService.this)) {
							bitmapFirst = BitmapUtils.rotateBitmap(bitmapFirst, 90f);
						}

						try {
							Logger.logDebug(VideoPlaybackService.class, "System.currentTimeMillis() 3= " + System.currentTimeMillis());
							// 各截图线程共用同一个写入器，写入需串行
							synchronized (videoWriter) {
								// Completed is set inside the lock right after the encode
								// succeeds; an exception during encoding sets Failed instead, and
								// the thread carries on to its cleanup.
								videoWriter.encodeFrame(TrackEvent.encode(bitmapFirst));
								writeStatusHolder.setStatus(WriteStatusHolder.WriteStatus.Completed);
								if (bitmapFirst != null) {
									bitmapFirst.recycle();
								}
							}
							Logger.logDebug(VideoPlaybackService.class, "System.currentTimeMillis() 4= " + System.currentTimeMillis());
						} catch (Exception e) {
							writeStatusHolder.setStatus(WriteStatusHolder.WriteStatus.Failed);
							Logger.logError(VideoPlaybackService.class, "InterruptedException  = " + e.toString());
						}
						Logger.logDebug(VideoPlaybackService.class, "duration  thread time = " + (System.currentTimeMillis() - startTime));
						if (bitmapFirst != null) {
							bitmapFirst.recycle();
						}
						} catch (RuntimeException e) {
							writeStatusHolder.setStatus(WriteStatusHolder.WriteStatus.Failed);
							Logger.logError(VideoPlaybackService.class, "RuntimeException  = " + e.toString());
						}
					}
				}).start();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Logger.logError(VideoPlaybackService.class, "InterruptedException  = " + e.toString());
				}
				duration = System.currentTimeMillis() - startTime;
				Logger.logDebug(VideoPlaybackService.class, "duration  = " + duration + "   ------------1-----------");
				if (duration > Preferences.getInstance().getLong(Preferences.PrefKey.PLAYBACK_VIDEO_CONFIG_DURATION_TIME)) {
					break;
				}
			}
			long checkVideoLength = 0;
			// Duration stays 0 only when no loop pass finished, because the flag was false or the
			// context was not an Activity at the first check; the empty temporary file is then
			// deleted.
			if (duration != 0) {//录制完成
				String playbackInfo = PlaybackEventPoster.playbackEvents.toString();
				Logger.logDebug(VideoPlaybackService.class, "loop end = " + i + "     playbackInfo = " + playbackInfo);
				boolean isAllFinished = false;
				// Every 20 ms the holders are scanned in order, stopping at the first one still
				// Writing, so the flag turns true only when a scan finds none Writing.
				while (!isAllFinished) {
					for (WriteStatusHolder statusHolder : holders) {
						isAllFinished = statusHolder.getStatus() != WriteStatusHolder.WriteStatus.Writing; //是否全部写入结束
						if (!isAllFinished) {
							break;
						}
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						Logger.logError(VideoPlaybackService.class, "waiting work thread finish InterruptedException  = " + e.toString());
					}
					Logger.logDebug(VideoPlaybackService.class, "isAllFinished  = " + isAllFinished);
				}
				Logger.logDebug(VideoPlaybackService.class, "duration  = " + duration + "   ------------3-----------");
				// The writer is finished only after all capture threads are done, and the file
				// length is read after finishing so the size is final.
				videoWriter.finish();
				checkVideoLength = oldFile.length();
				if (checkVideoLength > 0) {
					PlaybackRecord playbackRecord = new PlaybackRecord();
					playbackRecord.setType("playback");
					playbackRecord.setPlaybackInfo(playbackInfo);
					// The recorded name is the base name, "_" and the byte length, so a 52000-byte
					// file is named "<base>_52000".
					playbackRecord.setFileName(secondTime + "_" + checkVideoLength);
					playbackRecord.setDuration(String.valueOf(duration));
					// The record is posted before the temporary file is renamed and uploaded; the
					// rename result is only logged.
					SjkAgent.postPlaybackInfo(playbackRecord);
					boolean success = oldFile.renameTo(file);
					Logger.logDebug(VideoPlaybackService.class, "playback file rename  = " + success);
					SjkAgent.postPlaybackVideos(new File[]{file});
				}
				Logger.logDebug(VideoPlaybackService.class, "VideoPlaybackService end  oldFile.length() = " + checkVideoLength);
			} else {//未录制任何帧
				boolean deleted = oldFile.delete();
				Logger.logDebug(VideoPlaybackService.class, " oldFile.delete()  = " + deleted);
			}
			Logger.logDebug(VideoPlaybackService.class, "duration  = " + duration + "   ------------2-----------");
		} catch (IOException e) {
			Logger.logError(VideoPlaybackService.class, "IOException  = " + e.toString());
		}
	}
}
