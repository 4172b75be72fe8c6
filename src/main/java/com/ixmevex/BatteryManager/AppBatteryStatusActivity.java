/*
 * Shows installed apps ranked by the battery cost that PackageUtil reports, each with its share of
 * the total, a run-state label and a selection checkbox, and lets the user force-stop, uninstall
 * or refresh the selected ones. initdata starts a worker thread that builds the list and hands it,
 * with its total, to the UI thread, where it is sorted from highest to lowest cost and the adapter
 * is notified. The buttons open confirmation dialogs whose OK sends a message to mHandler. Kill
 * and uninstall run at once and then dispatch a refresh that reloads the list. Selection lives in
 * each AppInfoItem's selected flag, which item clicks and checkboxes set and which the kill and
 * uninstall loops read.
 */
package com.ixmevex.BatteryManager;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevex.BatteryManager.item.AppInfoItem;
import com.ixmevex.BatteryManager.util.PackageUtil;
import com.ixmevex.BatteryManager.util.ToastUtil;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppBatteryStatusActivity extends BatteryManagerBaseActivity
		implements View.OnClickListener {

	/**
	 * Handler message codes; these form a separate id space from the dialog ids FORCE_CLOSE and
	 * UNINSTALL below, so equal values do not collide.
	 */
	private static final int REFRESHNEWS = 0;
	private static final int KILLPROCESS = 1;
	private static final int UNINSTALLBYSELF = 2;
	private ListAdapter adapter;

	/**
	 * Replaced wholesale by addItmes on each load; the adapter reads this field on every call, so
	 * swapping the reference is enough for it to see the new list.
	 */
	private List<AppInfoItem> allAppList = new ArrayList<AppInfoItem>();
	private LayoutInflater mInflater = null;
	String appStatus_running ;
	String appStatus_servicing ;
	String appStatus_nostart;
	private Context mContext;
	TextView titleTextView;
	private ListView listView;
	/**
	 * Sum of battery cost for the current load, the denominator of each row's percentage.
	 */
	double cpuAll;
	IPackageManager iPackageManager;
	IPackageDeleteObserver iPackageDeleteObserver;
	private PackageUtil  packageUtil;
	GestureDetector mGestureDetector;
	Method method;
	PackageManager pm;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int FORCE_CLOSE = 1;
	private static final int UNINSTALL = 2;
	private Button btnForceStop;
	private Button btnRefresh;
	private Button btnUnistall;
	private View loadingbar;
	private AppInfoItem appInfoItem;
	private static final int DATALOADING = 3;
	private static final int CANCELDATALOADING = 4;
	private static final int SETADAPTER = 5;
	LinearLayout  statusLayout;
	LinearLayout  setLayout;
	LinearLayout  listLayout;
	LinearLayout  recommandLayout;
	LinearLayout  maintenanceLayout;
	
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	
	private static final String SCHEME = "package";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		packageUtil = new PackageUtil(this);
		setContentView(R.layout.battery_view);
		initView();
		initMenuButton();
	}

	private void initView(){
		menuNo = 3;
		listView = (ListView) findViewById(R.id.all_app);
		btnForceStop = (Button) findViewById(R.id.force_stop);
		btnRefresh = (Button) findViewById(R.id.refresh);
		btnUnistall = (Button) findViewById(R.id.uninstall);
		btnForceStop.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnUnistall.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);
		loadingbar = findViewById(R.id.full_screen_loading_indicator);
		initDataFromResource();
		// The adapter is created before initdata because addItmes calls notifyDataSetChanged on
		// it.
		setAdapter();
		initdata(); 
		mContext = this;
		iPackageManager = ActivityThread.getPackageManager();
		iPackageDeleteObserver = new IPackageDeleteObserver.Stub() {
			@Override
			public void packageDeleted(String packageName, int returnCode) throws RemoteException {
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			AppInfoItem item = null;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the model flag is toggled; the row's checkbox shows the new state the next
				// time getView binds it.
				item = AppBatteryStatusActivity.this.allAppList
				.get(position);
				item.setSelected(!item.isSelected());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			AppInfoItem item = null;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				item = AppBatteryStatusActivity.this.allAppList
				.get(position);
				showInstalledAppDetails(mContext, item.getPackageName());
				// Returning true consumes the long press so it is not also delivered as a normal
				// click.
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The base activity gets every click first, including the menu tabs wired in
		// initMenuButton; the switch below handles only this screen's buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.force_stop:
			showDialog(FORCE_CLOSE);
			break;
		case R.id.refresh:
			refreshList();
			break;
		case R.id.uninstall:
			showDialog(UNINSTALL);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog alertdialog = null;
		Builder builderapk;

		// Android builds each managed dialog once per id and reuses it, so these listeners are
		// attached a single time.
		switch (i) {
		case FORCE_CLOSE:
			builderapk = new Builder(this);
			builderapk.setIcon(android.R.drawable.ic_dialog_alert);
			builderapk.setTitle(R.string.force_stop);
			builderapk.setMessage(R.string.force_stop_message);
			// A null listener just dismisses the dialog and nothing is sent.
			builderapk.setNegativeButton(android.R.string.cancel, null);
			builderapk.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendKillProcessMsg();
						}
					});
			alertdialog = builderapk.create();
			break;
		case UNINSTALL:
			builderapk = new Builder(this);
			builderapk.setIcon(android.R.drawable.ic_dialog_alert);
			builderapk.setTitle(R.string.uninstall);
			builderapk.setMessage(R.string.uninstall_message);
			builderapk.setNegativeButton(android.R.string.cancel, null);
			builderapk.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendUninstallMsg();
						}
					});
			alertdialog = builderapk.create();
			break;
		default:
			alertdialog = super.onCreateDialog(i);
			break;
		}
		return alertdialog;
	}

	private void initMenuButton() {
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		setLayout = (LinearLayout) findViewById(R.id.set_layout);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		recommandLayout = (LinearLayout) findViewById(R.id.recommand_layout);
		maintenanceLayout=(LinearLayout) findViewById(R.id.maintenance_layout);

		statusLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.status_button_unclick));
		setLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.set_button_unclick));
		// Only the list tab gets the clicked drawable, marking this screen as the active tab.
		listLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rank_button_clicked));
		recommandLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.recommend_button_unclick));
		maintenanceLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.book_button_unclick));

		statusLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		listLayout.setOnClickListener(this);
		recommandLayout.setOnClickListener(this);
		maintenanceLayout.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.apllicationName);

		titleTextView.setText(R.string.menu_list);

	}

	private void refreshList(){
		// Removing the pending message first makes repeated taps within 500 ms collapse into a
		// single reload.
		mHandler.removeMessages(REFRESHNEWS);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESHNEWS), 500);
	}

	private void sendKillProcessMsg(){
		mHandler.removeMessages(KILLPROCESS);
		// dispatchMessage runs handleMessage directly on the calling thread, here the UI thread
		// from the dialog button, instead of queueing the message.
		mHandler.dispatchMessage(mHandler.obtainMessage(KILLPROCESS));
	}

	private void killSelApp() {
		for (AppInfoItem appInfoItem : allAppList) {
			if (appInfoItem.isSelected()) {
				Log.e("appdebug====", "PackageNameb"
						+ appInfoItem.getPackageName());
				// Every package string of the item is passed, so each process of that app is
				// targeted.
				killProcess(appInfoItem.getmPackageString());
			}
		}
	}

	ActivityManager am;

	private void killProcess(String[] mPackageString) {
		if (am == null)
			am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (int i = 0; i < mPackageString.length; i++) {
			// The SDK string is parsed to pick the call: level 8 and above use
			// killBackgroundProcesses, older levels restartPackage.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				// Each package is tried separately; a failure is logged and the loop moves on to
				// the next one.
				try {
					am.killBackgroundProcesses(mPackageString[i]);
				} catch (Exception e) {
					Log.e("ActivityManager", "kill process error");
				}
			} else {
				try {
					am.restartPackage(mPackageString[i]);
				} catch (Exception e) {
					Log.e("ActivityManager", "kill process error");
				}
			}
		}
	}

	private int uninstallBySelf() {
		int number = 0;
		try {
			// Throws SecurityException when the permission is not held, which sends control to the
			// catch block's fallback.
			this.mContext.enforceCallingOrSelfPermission(
					"android.permission.DELETE_PACKAGES", null);
			for (AppInfoItem appInfoItem : allAppList) {
				if (appInfoItem.isSelected()) {
					// Counts selected items whether or not the delete call succeeds; a count above
					// zero makes the handler refresh.
					number++;
					try {
						Log.e("appdebug====", appInfoItem.getPackageName());
						iPackageManager.deletePackageAsUser(appInfoItem
								.getPackageName().trim(), PackageManager.VERSION_CODE_HIGHEST,
								iPackageDeleteObserver, UserHandle.myUserId(), 0);
					} catch (RemoteException e) {
						Log.e("appdebug====", "uninstall error");
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			// no permission to delete silently: ask the system uninstaller instead
			for (AppInfoItem appInfoItem : allAppList) {
				if (appInfoItem.isSelected()) {
					number++;
					try {
						// Each selected app opens the system uninstall screen; the user confirms
						// each one there.
						Uri packageURi = Uri.parse("package:"+appInfoItem.getPackageName()); 
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURi); 
						startActivity(uninstallIntent);
					} catch (SecurityException e1) {
						e1.printStackTrace(); 
						ToastUtil.toastLong(mContext, getResources().getString(R.string.label_uninstall_fail),true);
					}
				}
			} 
		}
		// Zero when nothing is selected, so the handler skips the refresh.
		return number;
	}

	private void sendUninstallMsg() {
		mHandler.removeMessages(UNINSTALLBYSELF);
		mHandler.dispatchMessage(mHandler.obtainMessage(UNINSTALLBYSELF));
	}
	
	/**
	 * Runs on the main thread, so every case may touch the list and adapter directly.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHNEWS:
				if(null != adapter){
					// Emptying the shown list and notifying makes the rows disappear until the
					// worker's addItmes swaps in the new list.
					allAppList.clear();
					initdata();
					adapter.notifyDataSetChanged();
				}
				break;
			case KILLPROCESS:
				killSelApp();
				mHandler.removeMessages(REFRESHNEWS);
				// Dispatched synchronously, so the reload starts right after the kills are
				// requested.
				mHandler.dispatchMessage(mHandler.obtainMessage(REFRESHNEWS));
				break;
			case UNINSTALLBYSELF:
				if (uninstallBySelf() > 0) {
					mHandler.removeMessages(REFRESHNEWS);
					mHandler.dispatchMessage(mHandler
							.obtainMessage(REFRESHNEWS));
				}
				break;
			case SETADAPTER:
				setAdapter();
				break;
			default:
				break;
			}
		}
	};
	
	private void dealLoadingView(View view ,boolean show){
		if(show){  
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	private void setAdapter(){
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return allAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A fresh row is inflated on every call and convertView is not reused, so each holder
			// always matches its own view.
			View view = mInflater.inflate(R.layout.battery_item2, null);
			ViewHolder holder;
			holder = new ViewHolder();
			
			holder.app_icon = (ImageView) view.findViewById(R.id.icon);
			holder.appName = (TextView) view.findViewById(R.id.appnames);
			holder.isSel = (CheckBox) view.findViewById(R.id.sel);
			holder.cupInfo = (TextView) view.findViewById(R.id.cpuinfo);
			holder.appStatus = (TextView) view.findViewById(R.id.appstatus);
			view.setTag(holder);

			// The position tag lets the shared checkbox listener find the item to update.
			holder.isSel.setTag(position);
			// The listener is attached before setChecked below, so that call fires it and writes
			// the same value back into the item.
			holder.isSel.setOnCheckedChangeListener(listener);        
			if(allAppList != null && allAppList.size() > 0){
				appInfoItem = allAppList.get(position);
			}
			if(null != appInfoItem){
				holder.appName.setText(appInfoItem.getApp_name());
				holder.cupInfo.setText(appInfoItem.getCpuInfo());
				// Cost is parsed as a whole number and shown as a share of cpuAll; for example,
				// 150 out of 600 gives 25.00%, which replaces the CPU text set just above.
				double appCost=Long.parseLong(appInfoItem.getBatteryInfo());
				DecimalFormat   df   =   new   DecimalFormat("0.00"); 
				double  percent = (appCost/cpuAll)*100;
				String percentText=df.format(percent);
				percentText =percentText +"%";
				holder.cupInfo.setText(percentText);
				// Run status 1 shows as running in green, 2 as a service in orange, and any other
				// value as not started in grey.
				if (appInfoItem.getRunstatus() == 1) {
					holder.appStatus.setText(appStatus_running);
					holder.appStatus.setTextColor(Color.rgb(00, 201, 87));
				} else if (appInfoItem.getRunstatus() == 2) {
					holder.appStatus.setText(appStatus_servicing);
					holder.appStatus.setTextColor(Color.rgb(255, 153, 18));
				} else {
					holder.appStatus.setText(appStatus_nostart);
					holder.appStatus.setTextColor(Color.GRAY);
				}
				// Above 30% the whole row turns red, overriding the status colour chosen above.
				if(percent >30){
					holder.appName.setTextColor(Color.RED);
					holder.cupInfo.setTextColor(Color.RED);
					holder.appStatus.setTextColor(Color.RED);
				}
			}
			if (appInfoItem.isSelected())
				holder.isSel.setChecked(true);
			else
				holder.isSel.setChecked(false);
			holder.app_icon.setBackgroundDrawable(appInfoItem.getApp_icon());  
			return view;
		}
		
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton w, boolean arg1) {
				// The tag was set in getView, so pos is the row's current position in allAppList.
				int pos = (Integer) w.getTag();
				AppInfoItem appInfoItem = allAppList.get(pos);
				if (arg1)
					appInfoItem.setSelected(true);
				else
					appInfoItem.setSelected(false);
			}
		};
	}
	
	/**
	 * The holder is stored as the row's tag, but getView still looks up every view directly.
	 */
	static class ViewHolder {
		ImageView app_icon;
		TextView appName;
		TextView cupInfo;
		TextView power_consumption;
		TextView memInfo;
		TextView appStatus;
		CheckBox isSel;
	}	
		
	/**
	 * Requires the adapter to exist already, because addItmes notifies it. The total is cleared
	 * before the list is built, and addItmes hands it to the UI with that list, so cpuAll matches
	 * this load.
	 */
	private void initdata(){
		new Thread(){
			public void run() {
				runOnUiThread(new Runnable() {  
		            public void run() {
		            	dealLoadingView(loadingbar, true);
					}  
		        });
				// A new PackageUtil for each load, so the list and total start from that
				// instance's state.
				packageUtil = new PackageUtil(AppBatteryStatusActivity.this);
				packageUtil.clearcPuAll();
				addItmes(); 
				runOnUiThread(new Runnable() {  
		            public void run() {
		            	dealLoadingView(loadingbar, false);
					}  
		        });
			}
		}.start();
	};
	
	private void initDataFromResource() {
		appStatus_running = getResources().getString(R.string.appstatus_running);
		appStatus_servicing = getResources().getString(R.string.appstatus_servicing);
		appStatus_nostart = getResources().getString(R.string.appstatus_unstart);
	}
	

	public  void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final   int   apiLevel   =  Build.VERSION.SDK_INT;
		// From API 9 the public details-settings action takes a package: URI; older levels open
		// the Settings component by class name with a package extra.
		if  (apiLevel >=  9) {  
			intent.setAction(Settings. ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri  uri = Uri. fromParts( SCHEME, packageName, null);
			intent.setData(uri);
		}  else   {
			// API 8 reads the extra named pkg, and earlier levels read the longer key.
			final   String appPkgName = (apiLevel  == 8  ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Builds the list on the worker thread. The list reference and its total are replaced on the
	 * UI thread, together with the sort and the notify, so the adapter never sees a list that
	 * changes behind it; any exception there is swallowed.
	 */
	public void addItmes() {
		// Both values are read on the worker thread before posting, so the UI thread only assigns
		// results that are already computed.
		final List<AppInfoItem> costList = packageUtil.getCostList();
		final double costAll = packageUtil.getcPuAll();
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					allAppList = costList;
					cpuAll = costAll;
					Collections.sort(allAppList, new Mycomparator());
					adapter.notifyDataSetChanged(); 
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * process comparator,resort,max--->min
	 */
	class Mycomparator implements Comparator<AppInfoItem> {
		public int compare(AppInfoItem object1, AppInfoItem object2) {
			long a = Long.parseLong(object1.getBatteryInfo());
			long b = Long.parseLong(object2.getBatteryInfo());
			// Descending order: costs 300 and 100 give -1, so 300 sorts first; equal costs keep
			// their relative order, since Collections.sort is stable.
			return (a < b) ? 1 : ((a > b) ? -1 : 0);
		}
	}
}
