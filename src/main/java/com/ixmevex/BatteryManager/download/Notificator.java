/*
 * Posts status bar notifications for an APK download under an id the caller gives. An ongoing
 * progress entry shows while bytes arrive, then a failed, cancelled or complete entry replaces it.
 * The three final entries share one layout with title, status text and time, and clear themselves
 * when tapped. Only the complete entry carries an intent with a target: it opens the downloaded
 * file as an Android package.
 */
package com.ixmevex.BatteryManager.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.util.Constants;

import java.io.File;

public class Notificator implements Constants {
	private final Context mContext;
	private final NotificationManager mNotificationMgr;

	public Notificator(Context context) {
		mContext = context;
		mNotificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void remove(int newId) {
		mNotificationMgr.cancel(newId);
	}

	/**
	 * Called after progress has stopped, so no later progress tick covers this entry.
	 */
	public void failed(int id, String title) {

		Notification notification = new Notification();

		notification.icon = R.drawable.stat_sys_install_complete;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews expandedView = new RemoteViews(
				"com.ixmevex.BatteryManager",
				R.layout.status_bar_latest_event_content);
		expandedView.setTextViewText(R.id.status_title, title);
		expandedView.setTextViewText(R.id.status_text, mContext
				.getText(R.string.notification_failed));

		expandedView.setTextViewText(R.id.status_time,
				DateFormat.format("kk:mm", notification.when).toString());
		notification.contentView = expandedView;
		Intent intent = new Intent();
		// The intent has no action or target.
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		mNotificationMgr.notify(id, notification);

	}

	public void cancelDownload(int id, String title) {

		Notification notification = new Notification();

		notification.icon = R.drawable.stat_sys_install_complete;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews expandedView = new RemoteViews(
				"com.ixmevex.BatteryManager",
				R.layout.status_bar_latest_event_content);
		expandedView.setTextViewText(R.id.status_title, title);
		expandedView.setTextViewText(R.id.status_text, mContext
				.getText(R.string.cancel_download));

		expandedView.setTextViewText(R.id.status_time,
				DateFormat.format("kk:mm", notification.when).toString());
		notification.contentView = expandedView;
		Intent intent = new Intent();
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		mNotificationMgr.notify(id, notification);

	}

	public void downloadComplete(int id, String title, File file) {

		Notification notification = new Notification();
		notification.icon = R.drawable.stat_sys_install_complete;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews expandedView = new RemoteViews(
				"com.ixmevex.BatteryManager",
				R.layout.status_bar_latest_event_content);
		expandedView.setTextViewText(R.id.status_title, title);
		expandedView.setTextViewText(R.id.status_text, mContext
				.getText(R.string.notification_complete));

		expandedView.setTextViewText(R.id.status_time,
				DateFormat.format("kk:mm", notification.when).toString());
		notification.contentView = expandedView;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The install screen opens at once, not only on tap; the same intent then backs the
		// notification, so tapping opens it again.
		mContext.startActivity(intent);
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		mNotificationMgr.notify(id, notification);
	}

	public void downloading(int id, String title, long progress, long total) {

		Notification notification = new Notification();
		notification.icon = R.drawable.stat_download;
		// The ongoing flag keeps the entry from being swiped away while the download runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = "";

		// 指定时间为0
		notification.when = 0;

		RemoteViews expandedView = new RemoteViews(
				"com.ixmevex.BatteryManager",
				R.layout.status_bar_ongoing_event_progress_bar);
		// Below, a total of 0 or less makes the bar indeterminate and the text empty; progress and
		// total are cast to int for RemoteViews.
		expandedView.setTextViewText(R.id.title, title);
		// 显示进度条
		expandedView.setProgressBar(R.id.progress_bar, (int) total,
				(int) progress, total <= 0);
		// 设置文字显示进度
		expandedView.setTextViewText(R.id.progress_text,
				getDownloadingText(total, progress));
		notification.contentView = expandedView;
		// Each timer tick builds a fresh notification under the same id, which updates the
		// existing entry in place.
		Intent intent = new Intent("android.intent.action.NOTIFICATION_CLICK");
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);

		mNotificationMgr.notify(id, notification);
	}

	private String getDownloadingText(long totalBytes, long progress) {
		// The percentage uses integer division: 512 of 2048 bytes gives 51200 / 2048 = 25, shown
		// as "25%".
		if (totalBytes <= 0) {
			return "";
		}
		return progress * 100 / totalBytes + "%";
	}
}
