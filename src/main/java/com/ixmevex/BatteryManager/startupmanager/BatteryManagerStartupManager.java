/*
 * Lists boot-completed receivers of apps not installed under /system and lets the user disable
 * them with the pm shell command. loadAppList fills appListAdapter in two passes. The first adds
 * the receivers from the default query as enabled and records each as a package/receiver key in
 * enabledPackages. The second, queried with flags 600, adds any key not yet seen as disabled, then
 * posts message 1 to uiHandler. refreshList runs RefreshUiRunnable on the UI thread afterwards,
 * and taps and dialog answers go to helper listener and thread classes that receive this activity.
 */
package com.ixmevex.BatteryManager.startupmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.util.RootUtils;

import java.util.List;
import java.util.Vector;

/**
 * 开机启动管理
 */
public class BatteryManagerStartupManager extends Activity {
	public ListView appListView;
	public StartupAppAdapter appListAdapter;
	/**
	 * Keys of the form package/receiver seen in the first pass, used only to keep the second pass
	 * from listing them twice.
	 */
	public Vector enabledPackages = new Vector<>();
	public ActivityManager activityManager;

	public PackageManager packageManager;
	public Button refreshButton;
	public Button clearButton;
	ProgressDialog progressDialog;

	protected final void loadAppList() {
		// Both collections are cleared first, so each call rebuilds the list from scratch and a
		// refresh never duplicates entries.
		enabledPackages.clear();
		appListAdapter.clear();
		String preIntallUrl = "/system";
		PackageManager pm = packageManager;

		Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);

		for (int i = 0; i < list.size(); i++) {
			ResolveInfo rInfo = list.get(i);
			// Skips receivers whose APK path starts with /system, then this app itself and one
			// more named package.
			if (!rInfo.activityInfo.applicationInfo.sourceDir.startsWith(preIntallUrl)) {
				if (!"com.ixmevex.BatteryManager".equals(rInfo.activityInfo.packageName)) {

					String pkg = rInfo.activityInfo.packageName;

					if (!pkg.equals("com.android.vending")) {
						StartupApp appInfo = new StartupApp(this, true, pkg, rInfo.activityInfo.name);
						appInfo.statusText = "<font color=#00FF00>启用</font>";
						appListAdapter.add(appInfo);

						enabledPackages.add(pkg + "/" + rInfo.activityInfo.name);
					}

				}
			}
		}

		// Second pass also returns disabled receivers; list those not seen above
		List<ResolveInfo> allReceivers = pm.queryBroadcastReceivers(intent, 600);
		for (int i = 0; i < allReceivers.size(); i++) {
			ResolveInfo rInfo = allReceivers.get(i);
			if (!rInfo.activityInfo.applicationInfo.sourceDir.startsWith(preIntallUrl)) {
				if (!"com.ixmevex.BatteryManager".equals(rInfo.activityInfo.packageName)) {
					String pkg = rInfo.activityInfo.packageName;
					if (!pkg.equals("com.android.vending")) {
						// The check is by receiver, so a package's disabled receivers are listed
						// beside its enabled ones.
						if (!enabledPackages.contains(pkg + "/" + rInfo.activityInfo.name)) {
							StartupApp appInfo = new StartupApp(this, false, pkg, rInfo.activityInfo.name);

							appInfo.statusText = "<font color=#FF0000>禁用</font>";
							appListAdapter.add(appInfo);
						}
					}
				}
			}
		}

		uiHandler.sendEmptyMessage(1);

	}

	/**
	 * Created by the field initializer, so it already exists when onCreate calls refreshList and
	 * loadAppList posts to it.
	 */
	public Handler uiHandler = new StartupHandler(this);

	public final void refreshList() {
		loadAppList();
		runOnUiThread(new RefreshUiRunnable(this));

	}

	public final void disableApp(StartupApp app) {

		progressDialog = ProgressDialog.show(this, null, "正在恢复,请稍等...");
		new EnableAppThread(this, app).start();
	}

	public final void enableApp(StartupApp app) {

		progressDialog = ProgressDialog.show(this, null, "正在禁止，请稍等...");
		new DisableAppThread(this, app).start();
	}

	/**
	 * 禁用所有已启用的开机启动项
	 */
	public final void disableEnabledApps(List launchApps) {
		for (int i = 0; i < launchApps.size(); i++) {
			StartupApp app = (StartupApp) launchApps.get(i);
			if (app.enabled) {

				// The receiver name is joined to the package with a slash, the component form pm
				// disable accepts; entries whose enabled is false are left alone.
				String cmdstr = "pm disable " + ShellCommand.quote(app.packageName + "/" + app.receiverName);
				ShellCommand.execute(cmdstr);
			}

		}
		// After the commands, a reload lets the list show each receiver's current state.
		loadAppList();
	}

	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.refreshButton:

			progressDialog = ProgressDialog.show(this, null, "正在刷新列表，请稍等...");

			new RefreshThread(this).start();
			break;
		case R.id.clearButton:

			List<StartupApp> apps = appListAdapter.getItems();

			// Count only enabled apps

			int appCount = 0;
			// Example: three entries of which two are enabled give appCount 2 and lead to the
			// confirmation; with none enabled the tap does nothing.
			for (StartupApp app : apps) {
				if (app.enabled) {
					appCount++;
				}
			}
			if (appCount > 0) {

				// Disabling runs shell commands that need root, so without it only a toast is
				// shown.
				if (RootUtils.hasRootAccess()) {

					new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要禁止所有开机启动项吗?").setNegativeButton("取消", new CancelDialogListener(this))
							.setPositiveButton(R.string.dialog_ok, new DisableAllDialogListener(this)).show();

				} else {

					Toast.makeText(this, "手机当前无root权限,请先获取root权限", Toast.LENGTH_LONG).show();
				}

			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		packageManager = this.getPackageManager();

		this.setContentView(R.layout.batterymanager_startup_manager);
		// The adapter and packageManager must exist before refreshList, which clears and fills the
		// adapter through packageManager.
		appListAdapter = new StartupAppAdapter(this.getLayoutInflater());

		progressDialog = ProgressDialog.show(this, null, "正在加载列表，请稍等...");

		clearButton = (Button) findViewById(R.id.clearButton);
		refreshButton = (Button) findViewById(R.id.refreshButton);

		appListView = (ListView) findViewById(R.id.appListView);
		appListView.setOnItemClickListener(new AppItemClickListener(this));

		refreshList();

	}
}
