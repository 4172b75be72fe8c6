/*
 * Drives the app's update check from three places against a local MarketServer that is started
 * before each test and stopped after it. The status screen checks on start, the main screen checks
 * from its menu, and the recommend screen checks from its menu. Each path waits for the update
 * dialog, presses OK, and takes the DownloadService intent from the application's started-service
 * queue. download() then runs that service and polls until DownloadUtil.apkMap no longer holds the
 * file name, after which the notification and the install activity are checked. Other tests cover
 * an up-to-date version, a server that is down, a second start of a running download, and failing
 * downloads.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.ixmevex.BatteryManager.download.ApkDownloadTask;
import com.ixmevex.BatteryManager.download.DownloadService;
import com.ixmevex.BatteryManager.recommend.BatteryRecommendActivity;
import com.ixmevex.BatteryManager.util.DownloadUtil;
import com.ixmevex.market.MarketServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Update check from the screen menu, the main menu and the status screen, and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Expected dialog message; acceptUpdate compares it with the text of the update element that
	 * the market returns for this app.
	 */
	static final String NOTES = "新版本1.1：修正了智能模式的切换，定时模式更省电。";
	/**
	 * MarketServer builds download links as EOE_HOST_V + "/apps/download/" + id + ".apk", so this
	 * is the link for catalogue entry 1001.
	 */
	static final String APK = WebDefine.EOE_HOST_V + "/apps/download/1001.apk";
	MarketServer market;

	@Before
	public void setUp() throws Exception {
		market = MarketServer.start();
		// Cleared so the status screen does not check on start unless a test sets the flag itself.
		BatteryManagerActivity.checkUpdate = false;
		// Downloads need mounted external storage; downloadFailsWithoutStorageOrApk removes it for
		// one case and restores it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Null when serverDownToastsFromMenusOnly has already stopped the server, so it is not
		// stopped a second time.
		if (market != null)
			market.stop();
	}


	/**
	 * Polls up to 500 times with a 20 ms sleep (about 10 s), idling the main looper each round so
	 * that results posted from background threads run; the final assert fails the test on timeout.
	 * If the condition holds on the third check, the loop has slept twice.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the update dialog, checks its notes and presses OK. */
	static void acceptUpdate() throws InterruptedException {
		// The dialog appears only after the network reply is posted back to the main thread, so it
		// has to be waited for.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(NOTES, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the click, which includes starting the download service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drains the started-service queue until it finds a DownloadService intent; intents for other
	 * services are consumed on the way, and null comes back when none is queued.
	 */
	static Intent nextDownload() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadService.class.getName()))
				return i;
		return null;
	}

	/** Starts DownloadService as the system would and waits until its task has ended. */
	static void download(Intent intent) throws InterruptedException {
		// The fileName extra is the key of the running task in DownloadUtil.apkMap; the wait ends
		// when that key is removed, whether the download succeeded or failed.
		String name = intent.getStringExtra("fileName");
		// Flags 0 and start id 1, as a first start delivered by the system would have.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		waitFor(() -> !DownloadUtil.apkMap.containsKey(name));
	}

	/** Text of view id in the notification titled title, null without one. */
	static String notified(String title, int id) {
		// Inflates each active notification's RemoteViews so its text can be read; the title sits
		// in status_title or in title, depending on the layout.
		Context app = RuntimeEnvironment.getApplication();
		String text = null;
		for (StatusBarNotification sbn : shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			Notification n = sbn.getNotification();
			View v = n.contentView.apply(app, null);
			TextView t = (TextView) v.findViewById(R.id.status_title);
			if (t == null)
				t = (TextView) v.findViewById(R.id.title);
			// Later matching notifications overwrite earlier ones, so the last match with that
			// title wins.
			if (title.equals(t.getText().toString()) && v.findViewById(id) != null)
				text = ((TextView) v.findViewById(id)).getText().toString();
		}
		return text;
	}

	@Test
	public void screenMenuUpdateDownloadsApk() throws Exception {
		// The recommend screen's menu leads through the dialog to a download that notifies
		// completion under the app title and opens the installer.
		Activity screen = Robolectric.buildActivity(BatteryRecommendActivity.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.main_menu_update);
		acceptUpdate();
		Intent intent = nextDownload();
		assertEquals(APK, intent.getStringExtra("uri"));
		download(intent);
		assertEquals("下载完成", notified("省电专家", R.id.status_text));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is saved as battery/<fileName>.apk, with the file name coming from the intent's
		// fileName extra.
		assertEquals("battery/省电专家.apk", apk.getParentFile().getName() + "/" + apk.getName());
		assertEquals(24576, apk.length());
	}

	@Test
	public void mainMenuOffersUpdate() throws Exception {
		Activity main = Robolectric.buildActivity(BatteryManagerMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.download_update_application);
		acceptUpdate();
		assertEquals(APK, nextDownload().getStringExtra("uri"));
	}

	@Test
	public void statusScreenChecksOnStart() throws Exception {
		// With the flag set, the status screen checks on start; the test expects the check to
		// clear the flag afterwards.
		BatteryManagerActivity.checkUpdate = true;
		Robolectric.buildActivity(BatteryManagerActivity.class).setup();
		acceptUpdate();
		assertEquals(APK, nextDownload().getStringExtra("uri"));
		assertFalse(BatteryManagerActivity.checkUpdate);
	}

	@Test
	public void sameVersionShowsNewest() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Makes the installed version code 11, so the market's check finds no catalogue entry with
		// a higher code and returns an empty result.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(11);
		BatteryManagerActivity.checkUpdate = true;
		Activity status = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		// The start check ends with the flag cleared but shows no toast; only the menu checks
		// report an up-to-date version.
		waitFor(() -> !BatteryManagerActivity.checkUpdate);
		assertEquals(0, ShadowToast.shownToastCount());
		shadowOf(status).clickMenuItem(R.id.main_menu_update);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		Activity main = Robolectric.buildActivity(BatteryManagerMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.download_update_application);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverDownToastsFromMenusOnly() throws Exception {
		// Nulling the field keeps tearDown from stopping the server again; every request after
		// this fails to connect.
		market.stop();
		market = null;
		BatteryManagerActivity.checkUpdate = true;
		Activity status = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		shadowOf(status).clickMenuItem(R.id.main_menu_update);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		Activity main = Robolectric.buildActivity(BatteryManagerMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.download_update_application);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("连接服务器失败，请检查网络", ShadowToast.getTextOfLatestToast());
		Activity recommend = Robolectric.buildActivity(BatteryRecommendActivity.class).setup().get();
		// Waits for the recommend screen to show its fetch-failure view, so any toast from its own
		// load is counted before `shown` is taken.
		waitFor(() -> recommend.findViewById(R.id.cache_fetch_fail_root).getVisibility() == View.VISIBLE);
		int shown = ShadowToast.shownToastCount();
		shadowOf(recommend).clickMenuItem(R.id.main_menu_update);
		waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
		assertEquals("连接服务器失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A failed check on start leaves the flag set.
		assertTrue(BatteryManagerActivity.checkUpdate);
	}

	@Test
	public void downloadStartedAgainReplacesTheRunningOne() throws Exception {
		// One latch per request in arrival order: the nth request waits on answer[n], so the test
		// decides when each response is sent.
		CountDownLatch[] answer = { new CountDownLatch(1), new CountDownLatch(1) };
		AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// HttpServer's default executor handles exchanges on its single dispatcher thread, so a
		// blocked first request would hold up the second one; the cached pool serves both at once.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			try {
				// Answers anyway after 10 s, so a stuck test cannot hang the server.
				answer[asked.getAndIncrement()].await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, 4096);
			ex.getResponseBody().write(new byte[4096]);
			ex.close();
		});
		server.start();
		try {
			Intent intent = new Intent().putExtra("uri", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk")
					.putExtra("fileName", "again");
			Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
			// The task registered by the first start, kept so the test can wait for it to end.
			ApkDownloadTask first = DownloadUtil.apkMap.get("again");
			waitFor(() -> asked.get() == 1);
			// Start id 2 on a new service instance with the same fileName, which is expected to
			// put a new task under the same key.
			Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 2);
			ApkDownloadTask second = DownloadUtil.apkMap.get("again");
			waitFor(() -> asked.get() == 2);
			answer[0].countDown(); // the first one ends while the second still runs
			first.join(10000);
			// When the first task ends, the map entry must still point to the second task, not be
			// removed.
			assertEquals(second, DownloadUtil.apkMap.get("again"));
			answer[1].countDown();
			waitFor(() -> !DownloadUtil.apkMap.containsKey("again"));
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The installed file holds the full 4096 bytes of the second response.
			assertEquals(4096, new File(install.getData().getPath()).length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadFailsWithoutStorageOrApk() throws Exception {
		// With storage removed, the download is expected to fail; the notification is titled with
		// the fileName, here "a".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download(new Intent().putExtra("uri", APK).putExtra("fileName", "a"));
		assertEquals("下载失败", notified("a", R.id.status_text));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Id 9 is not in the catalogue, so the market answers 404 and the download is expected to
		// fail.
		download(new Intent().putExtra("uri", WebDefine.EOE_HOST_V + "/apps/download/9.apk").putExtra("fileName", "b"));
		assertEquals("下载失败", notified("b", R.id.status_text));
	}
}
