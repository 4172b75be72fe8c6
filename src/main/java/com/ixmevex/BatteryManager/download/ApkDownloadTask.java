/*
 * Background thread that downloads one APK over HTTP into the battery folder on external storage
 * and reports through Notificator. run drives doInBackground, and a Timer posts a progress
 * notification every second from bytesSoFar and totalByte. cancel may be called from another
 * thread to stop the read loop. Every notification uses the same id, so each final one replaces
 * the progress entry.
 */
package com.ixmevex.BatteryManager.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.FileUtils;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.ixmevex.BatteryManager.cache.APN;
import com.ixmevex.BatteryManager.cache.NetworkHelpers;
import com.ixmevex.BatteryManager.util.DownloadUtil;
import com.ixmevex.BatteryManager.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ApkDownloadTask extends Thread {
	private static final String LOG_TAG = "ApkDownloadTask";

	/**
	 * 超时
	 */
	private static final int TIME_OUT = 30000;

	private static final int TIMER_DELAY = 1000;
	private static final String sExternalDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/battery";

	/**
	 * 程序上下文
	 */
	private final Context mContext;
	/**
	 * 通知管理
	 */
	private Notificator mNotifier;
	private final Timer mTimer;
	/**
	 * 是否已取消
	 */
	private volatile boolean mCanceled;
	/**
	 * 下载的字节数
	 */
	private long bytesSoFar = 0;
	private String urls;
	private String fileName;
	private long totalByte = 0;
	/**
	 * Used as the notification id, cast to int in every Notificator call; it is taken from the
	 * creation time.
	 */
	private long id = System.currentTimeMillis();
	File result = null;

	private boolean mStopped;
	private final TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			synchronized (mTimer) {
				if (!mStopped)
					mNotifier.downloading((int) id, fileName, bytesSoFar, totalByte);
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param fileName
	 * @param url
	 */
	public ApkDownloadTask(Context context, String fileName, String url) {
		mContext = context;
		mTimer = new Timer();
		mCanceled = false;
		urls = url;
		this.fileName = fileName;
		mNotifier = new Notificator(context);
	}

	@Override
	public void run() {
		File result = null;
		try {
			result = doInBackground();
		} finally {
			stopProgress();
			mTimer.cancel();
			// result is null after a failure, an HTTP error or a cancel, and each of these has
			// already posted its own notification.
			if (result != null)
				mNotifier.downloadComplete((int) id, fileName, result);
			// a newer download of the same file keeps its entry
			if (DownloadUtil.apkMap.get(fileName) == this)
				DownloadUtil.apkMap.remove(fileName);
		}
	}

	protected File doInBackground() {

		HttpURLConnection connection = null;
		InputStream in = null;
		RandomAccessFile out = null;

		try {
			// On a network other than Wi-Fi, the preferred APN's HTTP proxy is used when it has a
			// host and an all-digit port; otherwise the direct connection stays.
			boolean useWifi = NetworkHelpers
					.queryPreferedNetworkType(mContext) == ConnectivityManager.TYPE_WIFI;
			URL url = new URL(urls);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);

			if (!useWifi) {
				APN apn = NetworkHelpers.queryPreferedApn(mContext);
				if (!TextUtils.isEmpty(apn.getProxy())
						&& !TextUtils.isEmpty(apn.getPort())
						&& apn.getPort().matches("[0-9]*")) {
					java.net.Proxy proxy = new java.net.Proxy(
							java.net.Proxy.Type.HTTP, new InetSocketAddress(
									apn.getProxy(), Integer.parseInt(apn
											.getPort())));
					connection = (HttpURLConnection) url
							.openConnection(proxy);
				}
			}

			// This is -1 when the server sends no length, and Notificator then shows an
			// indeterminate bar with no percentage.
			totalByte = connection.getContentLength();
			mTimer.schedule(mTask, 0, TIMER_DELAY);

			String outputPath = sExternalDir;
			File file = null;
			if (Utility.checkSD()) {
				File exitFile = new File(outputPath);
				if (!exitFile.exists()) {
					exitFile.mkdirs();
				}
				file = new File(outputPath, fileName + ".apk");
				// Rejects names that leave the folder after canonicalization, such as "../x"; the
				// IOException lands in the catch below and posts a failure.
				if (!isInsideDir(exitFile, file)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				if (file.exists()) {
					file.delete();
				}
			}

			int resCode = connection.getResponseCode();
			if (resCode >= 300) {
				Log.w(LOG_TAG, "HTTP Response Code : " + resCode);
				stopProgress();
				mNotifier.failed((int) id, fileName);
				return null;
			}

			in = connection.getInputStream();
			out = new RandomAccessFile(file, "rw");

			byte[] buf = new byte[1024];
			// bytesSoFar grows only after a chunk is written; the volatile mCanceled flag is
			// checked before each 1 KB read.
			for (int bytesRead; !mCanceled; bytesSoFar += bytesRead) {
				bytesRead = in.read(buf);
				if (bytesRead <= 0)
					break;

				out.write(buf, 0, bytesRead);
			}
			// A canceled download returns null even if all of its bytes arrived.
			if (!mCanceled) {
				if (!file.getAbsolutePath().startsWith(sExternalDir))
					FileUtils.setPermissions(file.getAbsolutePath(), 0644, -1,
							-1);
				result = file;
			}
		} catch (Exception e) {
			stopProgress();
			mNotifier.failed((int) id, fileName);
			Log.e(LOG_TAG,
					"Meet some error when downloading" + e.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
			try {
				in.close();
			} catch (Exception ex) {
			}
			try {
				out.close();
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * 取消后台任务
	 */
	public void cancel() {
		try {
			// Set first so the read loop exits; the finally block then deletes the partial file
			// and posts the cancelled notification.
			mCanceled = true;
			interrupt();
		} catch (Throwable e) {
		} finally {
			onCancelled();
			stopProgress();
			mNotifier.cancelDownload((int) id, fileName);
		}
	}

	// after this no progress notification is posted, so none can cover the final one
	private void stopProgress() {
		synchronized (mTimer) {
			mStopped = true;
			mTask.cancel();
		}
	}

	protected void onCancelled() {

		mTimer.cancel();
		if (sExternalDir != null) {
			File file = new File(sExternalDir + "/" + fileName + ".apk");
			try {
				if (isInsideDir(new File(sExternalDir), file))
					file.delete();
			} catch (IOException e) {
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling such as /sd/battery2/a from matching /sd/battery.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 计算存储空间余量
	 * 
	 * @param str
	 * @return
	 */
	public long calStoreageRemain(String str) {
		// Returns the free bytes for "out" (external storage) or "in" (data directory); any other
		// string logs a message and returns 0.
		long sdCardSize = 0;
		if (str.equals("out")) {
			StatFs dirdataFs = new StatFs(Environment
					.getExternalStorageDirectory().toString());// 获取外部存储路径
			// The cast comes before the multiply to avoid int overflow: 4096-byte blocks times
			// 1,000,000 free blocks is 4,096,000,000, which is above Integer.MAX_VALUE.
			sdCardSize = (long) dirdataFs.getBlockSize()
					* dirdataFs.getAvailableBlocks();
		} else if (str.equals("in")) {
			StatFs dataFs = new StatFs(Environment.getDataDirectory()
					.toString());// 获取默认数据存储路径
			sdCardSize = (long) dataFs.getBlockSize() * dataFs.getAvailableBlocks();
		} else
			Log.i("", "calStoreageRemain param error");
		return sdCardSize;
	}
}
