/*
 * Drives the recommended-apps list, the app detail screen, the image cache and the download
 * service against a local MarketServer that is started before each test and stopped after it.
 * openList builds the list screen and waits until its adapter holds the first page and the footer.
 * tap clicks a row and returns the detail intent it started, which other tests pass to
 * InfoDetailActivity. waitFor, nextDownload and notified come from UpdateCheckTest: they poll a
 * condition, take the next download-service intent, and read a view from a download notification.
 * Two tests run their own loopback servers, one feeding a truncated image and one a download that
 * stalls halfway.
 */
package com.ixmevex.BatteryManager;

import static com.ixmevex.BatteryManager.UpdateCheckTest.nextDownload;
import static com.ixmevex.BatteryManager.UpdateCheckTest.notified;
import static com.ixmevex.BatteryManager.UpdateCheckTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmevex.BatteryManager.cache.CacheManager;
import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.OnCacheHandler;
import com.ixmevex.BatteryManager.cache.ResType;
import com.ixmevex.BatteryManager.data.XMLError;
import com.ixmevex.BatteryManager.download.DownloadService;
import com.ixmevex.BatteryManager.recommend.BatteryRecommendActivity;
import com.ixmevex.BatteryManager.recommend.InfoDetailActivity;
import com.ixmevex.BatteryManager.util.DownloadUtil;
import com.ixmevex.market.MarketServer;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Recommended apps and app detail against the market stand-in. LEGACY graphics: NATIVE's
 * BitmapFactory.decodeFile needs --add-opens java.base/java.io on this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RecommendTest {
	/**
	 * The titles the market serves, in list order; the list shows them followed by one footer row,
	 * hence counts of NAMES.length + 1.
	 */
	static final String[] NAMES = { "电池管家", "随手记事本", "天气预报", "手电筒", "万年历" };
	MarketServer market;

	@Before
	public void setUp() throws Exception {
		market = MarketServer.start();
		// Reports external storage as mounted by default; detailShowsAppAndDownloads removes it
		// for a while to check the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// market is null when a test stopped it and failed before starting a new one.
		if (market != null)
			market.stop();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The recommended apps once the first page (3 rows and the footer) is listed. */
	static ListView openList() throws InterruptedException {
		Activity screen = Robolectric.buildActivity(BatteryRecommendActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.battery_rem_list);
		// Four entries means three app rows plus the footer of the first page.
		waitFor(() -> list.getAdapter().getCount() >= 4);
		return list;
	}

	/** Taps row index; returns the intent it starts. */
	static Intent tap(ListView list, int index) {
		// The index serves as both the position and the id.
		list.performItemClick(list.getChildAt(index), index, index);
		// The intent is read from the application shadow, so the caller need not keep the list's
		// activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void recommendedAppsPageByPage() throws Exception {
		ListView list = openList();
		View row = list.getChildAt(0);
		assertEquals(NAMES[0], text(row, R.id.item_app_title));
		assertEquals("ixmevex", text(row, R.id.item_app_author));
		// The size is shown in KB and the rating as a float, both for the first app.
		assertEquals("24KB", text(row, R.id.item_app_size));
		assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.item_app_rating)).getRating(), 0);
		// LEGACY graphics: the icon bitmap tells the file it was decoded from
		waitFor(() -> shadowOf(((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.item_app_icon))
				.getDrawable()).getBitmap()).getCreatedFromPath() != null);
		// Scrolling one list height reaches the footer and loads the next page, giving five apps
		// plus the footer. The second scroll at the end must not add any more rows.
		list.scrollListBy(list.getHeight());
		waitFor(() -> list.getAdapter().getCount() == NAMES.length + 1);
		list.scrollListBy(list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NAMES.length + 1, list.getAdapter().getCount());
		for (int i = 0; i < NAMES.length; i++)
			assertEquals(NAMES[i], text(list.getAdapter().getView(i, null, list), R.id.item_app_title));
		// Scrolls far back to the top so that child 1 is the second app. The detail intent carries
		// that row's map under item.
		list.scrollListBy(-10 * list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NAMES[1], ((HashMap<?, ?>) tap(list, 1).getSerializableExtra("item")).get("title"));
	}

	@Test
	public void failViewAndRetry() throws Exception {
		// With the market stopped, the first fetch fails, which must show the fail view and hide
		// the list.
		market.stop();
		market = null;
		Activity screen = Robolectric.buildActivity(BatteryRecommendActivity.class).setup().get();
		View fail = screen.findViewById(R.id.cache_fetch_fail_root);
		ListView list = (ListView) screen.findViewById(R.id.battery_rem_list);
		waitFor(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		screen.findViewById(R.id.cache_fetch_fail_setting).performClick();
		// The settings button on the fail view opens wireless settings.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
		// The market is restarted before the retry, and the retry must hide the fail view and fill
		// the list again.
		market = MarketServer.start();
		screen.findViewById(R.id.cache_fetch_fail_retry).performClick();
		waitFor(() -> list.getAdapter().getCount() >= 4);
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void detailShowsAppAndDownloads() throws Exception {
		Activity detail = Robolectric.buildActivity(InfoDetailActivity.class, tap(openList(), 1)).setup().get();
		View root = detail.getWindow().getDecorView();
		// The detail fields arrive through a later fetch, so the test waits for the description
		// before reading the rest.
		waitFor(() -> text(root, R.id.app_detail_describe).equals("简单好用的记事本，支持分类和提醒。"));
		assertEquals(NAMES[1], text(root, R.id.app_detail_title));
		assertEquals("示例工作室", text(root, R.id.app_detail_author));
		assertEquals("16KB", text(root, R.id.app_detail_size));
		assertEquals("价格：免费", text(root, R.id.app_detail_price));
		assertEquals("版本：2.3", text(root, R.id.app_detail_versionName));
		assertEquals("下载次数：5320", text(root, R.id.app_detail_download_count));
		assertEquals(4.0f, ((RatingBar) root.findViewById(R.id.app_detail_rating)).getRating(), 0);
		// Without external storage, the tap only shows a toast and the screen stays open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		root.findViewById(R.id.download).performClick();
		assertEquals("未检测到SD卡，无法下载", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root.findViewById(R.id.download).performClick();
		// With storage back, the tap starts the download service with the market's apk path under
		// the app's name and closes the detail screen.
		Intent intent = nextDownload();
		assertEquals(WebDefine.EOE_HOST_V + "/apps/download/1002.apk", intent.getStringExtra("uri"));
		assertEquals(NAMES[1], intent.getStringExtra("fileName"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void iconCutShortIsNoIcon() throws Exception {
		// Listens on loopback with a backlog of 1. The thread serves a single request, announcing
		// 2048 bytes but sending 1024 before closing.
		ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = cut.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Reads the request headers up to the blank line before answering.
				while (!request.readLine().isEmpty()) {
				}
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes());
				s.getOutputStream().write(new byte[1024]);
			} catch (IOException e) {
			}
		}).start();
		List<String> answers = new ArrayList<String>();
		// A body shorter than its Content-Length must end in onCacheFailed rather than
		// onCacheFetched.
		CacheManager.getInstance(RuntimeEnvironment.getApplication()).register(1, new LoadingInfo(ResType.image,
				"http://127.0.0.1:" + cut.getLocalPort() + "/cut.png", 0, null, null), new OnCacheHandler() {
			public void onCacheFetched(int id, LoadingInfo info, Object result) {
				answers.add("fetched");
			}

			public void onCacheFailed(int id, LoadingInfo info, XMLError error) {
				answers.add("failed");
			}
		});
		waitFor(() -> !answers.isEmpty());
		// When the first answer arrives, the list holds only the failure.
		assertEquals("[failed]", answers.toString());
		cut.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cancelRunningDownload() throws Exception {
		// The gate holds back the second half of the body, so the download stays at 1024 of 2048
		// bytes until the test releases it.
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2048);
			ex.getResponseBody().write(new byte[1024]);
			ex.getResponseBody().flush();
			try {
				gate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(new byte[1024]);
			ex.close();
		});
		slow.start();
		try {
			Intent open = tap(openList(), 1);
			HashMap<String, String> item = (HashMap<String, String>) open.getSerializableExtra("item");
			// Points this app's download at the slow server before opening the detail screen.
			item.put("download_uri", "http://127.0.0.1:" + slow.getAddress().getPort() + "/a.apk");
			open.putExtra("item", item);
			Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get().findViewById(R.id.download).performClick();
			// The service is built and started by hand from the intent the detail screen sent.
			Robolectric.buildService(DownloadService.class, nextDownload()).create().startCommand(0, 1);
			// Half the bytes shows as 50% in this app's notification progress text.
			waitFor(() -> "50%".equals(notified(NAMES[1], R.id.progress_text)));
			// A second detail screen for the same app hides the download button while the download
			// runs, and its cancel button closes the screen.
			Activity again = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
			assertEquals(View.GONE, again.findViewById(R.id.download).getVisibility());
			again.findViewById(R.id.cancelDownload).performClick();
			assertTrue(again.isFinishing());
			// Releasing the gate lets the response finish; the test then waits for the app to
			// leave apkMap and checks the cancelled status text.
			gate.countDown();
			waitFor(() -> !DownloadUtil.apkMap.containsKey(NAMES[1]));
			assertEquals("下载已取消", notified(NAMES[1], R.id.status_text));
		} finally {
			// Frees the handler even when the test failed earlier; a second countDown on the latch
			// has no effect.
			gate.countDown();
			slow.stop(0);
		}
	}
}
