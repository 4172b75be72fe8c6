/*
 * Shows and edits the settings of one power mode: the intent extra "mode" either paints a fixed
 * preset ("0", "1" or "2") with no listeners, or, for any other value, reads the live Wi-Fi,
 * mobile data, GPS, sync, Bluetooth, brightness, rotation and timeout states and lets the user
 * toggle them. Most toggles only change in-memory flags and button images until the save button
 * writes them to SharedPreferences through saveFlag. The brightness switch and slider act on the
 * system at once. Choices from the two popup lists travel through handler messages 1 and 2. The
 * open-mode button registers a battery receiver whose broadcast opens the introduction dialog
 * through message 105.
 */
package com.ixmevex.BatteryManager.settings;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;

/**
 * Implements the click and seek-bar listeners itself, so one onClick switch serves every button;
 * the full* and increaseRate* values used by initInfoDialog come from Constants.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		Constants {
	GestureDetector mGestureDetector;

	/** 用一个数组装屏幕超时时间的选项 */
	String[] arr;
	/** 用一个数组装选择电量用Wifi的条件 */
	String[] powerArr;
	TextView otimeTv;
	TextView powerTv;
	Button openModelBtn;
	Button setModelBtn;
	Button bootBtn;
	Button wifiBtn;
	Button gprsBtn;
	Button gpsBtn;
	Button synBtn;
	Button screnBtn;
	Button bluBtn;
	Button iconBtn;

	Button otimeBtn;
	Button lightBtn;

	// 自定义dialog关联的view,电量
	View powerView;
	// 自定义dialog
	Dialog powerDialog;
	WifiManager wifiManager;
	APNUtil apn;
	APNUtil apnUtil;
	SeekBar seekBar;
	RelativeLayout blutoothLayout;
	// 背光条件layout
	LinearLayout seekLayout;
	// 用户模式按钮
	LinearLayout userButtonLayout;
	Button saveButton;
	Button cancelButton;

	// wifi开关按钮开关状态
	boolean wifiFlag;
	// GPRS开关按钮开关状态
	boolean gprsFlag;
	// GPS开关按钮开关状态
	boolean gpsFlag;
	// 同步开关状态
	boolean synFlag;
	// 蓝牙开关按钮开关状态
	boolean bluetoothFlag;

	/**
	 * Mirrors the "running" preference and only sets iconBtn's image; a click on iconBtn falls to
	 * the default case in onClick.
	 */
	boolean showFlag;



	// 屏幕超时
	PopAdapter adapter;
	// 电量
	PowerAdapter padapter;
	// 用户模式名称
	TextView titleTextView;
	ConnectivityManager conManager;
	/**
	 * Battery-level condition read once in initStatus. PowerAdapter checks the row whose text
	 * equals it, and picking a row through message 2 does not update it.
	 */
	String currentCondition;

	SharedPreferences pre;
	/**
	 * Pending screen timeout in milliseconds, written as "current_screentime" by saveFlag. It
	 * starts as the clamped system timeout and becomes values[position] when a timeout row is
	 * picked.
	 */
	int screenTime;
	LayoutInflater flater;
	/**
	 * ACTION_BATTERY_CHANGED is added at the end of initView, before any click can register
	 * receiver with this filter.
	 */
	IntentFilter filter = new IntentFilter();
	int[] timeScreen;
	int currentOffTimeout;
	/**
	 * Timeout choices in milliseconds, from 15 s up to 30 min, kept in step with arr: row p of the
	 * timeout list maps to values[p], so arr must hold no more than these six entries.
	 */
	int[] values = new int[] { 15000, 30000, 60000, 120000, 600000, 1800000 };
	/** 自动背光开关状态 */
	boolean lightAutoFlag;

	/** 自动旋转开关状态，true表示可以旋转，否则不能旋转 */
	boolean autoScreenFlag;
	/** 背光值 */
	int lightNumber;

	/**
	 * Built lazily on the first timeout click and then reused, so it always wraps timeView and its
	 * single PopAdapter.
	 */
	Dialog timeDialog;

	View timeView;

	/**
	 * Created once, on the first message 105; later messages only show it again, so its texts keep
	 * the rate from the broadcast that built it.
	 */
	Dialog introduceDialog;

	/**
	 * Each number pairs an "_o" view with an "_n" view; showInfoDialog binds them and
	 * initInfoDialog fills them.
	 */
	TextView tv2_o;
	TextView tv2_n;
	TextView tv3_o;
	TextView tv3_n;
	TextView tv4_o;
	TextView tv4_n;
	TextView tv5_o;
	TextView tv5_n;
	TextView tv6_o;
	TextView tv6_n;
	TextView tv7_o;
	TextView tv7_n;
	TextView tv8_o;
	TextView tv8_n;
	TextView tv9_o;
	TextView tv9_n;
	Button btnSure;
	Button btnCancel;
	/**
	 * Battery percentage computed by receiver from level and scale; it stays 0 until the first
	 * broadcast arrives.
	 */
	int rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		conManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		initView();

	}

	public void initView() {
		arr = getResources().getStringArray(R.array.time);
		apnUtil = new APNUtil();
		pre = BatteryUtil.createPreference(this);
		openModelBtn = (Button) findViewById(R.id.btn_epenModel);
		setModelBtn = (Button) findViewById(R.id.btn_setPower);
		bootBtn = (Button) findViewById(R.id.btn_autoStart);
		wifiBtn = (Button) findViewById(R.id.btn_wifi);
		gprsBtn = (Button) findViewById(R.id.btn_gprs);
		gpsBtn = (Button) findViewById(R.id.btn_gps);
		synBtn = (Button) findViewById(R.id.btn_syn);
		bluBtn = (Button) findViewById(R.id.btn_bluetooth);
		screnBtn = (Button) findViewById(R.id.btn_autorotation);
		iconBtn = (Button) findViewById(R.id.btn_showicon);
		lightBtn = (Button) findViewById(R.id.btn_gamma);
		otimeBtn = (Button) findViewById(R.id.btn_overtime);
		otimeTv = (TextView) findViewById(R.id.tv_overtime);
		powerTv = (TextView) findViewById(R.id.tv_powerModel);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		blutoothLayout = (RelativeLayout) findViewById(R.id.linearLayout5);
		seekLayout = (LinearLayout) findViewById(R.id.seekLayout);

		userButtonLayout = (LinearLayout) findViewById(R.id.layout_userButton);

		saveButton = (Button) findViewById(R.id.saveButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);


		// Null, or any value other than "0", "1" or "2", falls through to the editable user branch
		// below.
		String mode = getIntent().getStringExtra("mode");


		titleTextView = (TextView) findViewById(R.id.apllicationName);

		otimeTv.setTextColor(Color.BLACK);

		// Preset modes show fixed images and attach no listeners, so their buttons and slider
		// change nothing. initStatus is not run, which leaves powerArr and both adapters null.
		if ("0".equals(mode)) {

			setModelBtn.setBackgroundResource(R.drawable.btn_close);
			bootBtn.setBackgroundResource(R.drawable.btn_close);
			wifiBtn.setBackgroundResource(R.drawable.btn_close);
			gprsBtn.setBackgroundResource(R.drawable.btn_close);
			gpsBtn.setBackgroundResource(R.drawable.btn_close);
			synBtn.setBackgroundResource(R.drawable.btn_close);
			bluBtn.setBackgroundResource(R.drawable.btn_close);
			otimeBtn.setBackgroundResource(R.drawable.btn_click);
			screnBtn.setBackgroundResource(R.drawable.btn_close);
			iconBtn.setBackgroundResource(R.drawable.btn_close);
			lightBtn.setBackgroundResource(R.drawable.btn_close);

			userButtonLayout.setVisibility(View.GONE);

			otimeTv.setText(arr[0]);

			// Progress 5 is the floor that the seek-bar callbacks ignore, since they act only
			// above 5; the bar is then disabled.
			seekBar.setProgress(5);
			seekBar.setEnabled(false);
			titleTextView.setText(getResources().getString(R.string.ultra_powersave_mode_name));
		} else if ("1".equals(mode)) {
			setModelBtn.setBackgroundResource(R.drawable.btn_close);
			bootBtn.setBackgroundResource(R.drawable.btn_close);
			wifiBtn.setBackgroundResource(R.drawable.btn_close);
			gprsBtn.setBackgroundResource(R.drawable.btn_close);
			gpsBtn.setBackgroundResource(R.drawable.btn_close);
			synBtn.setBackgroundResource(R.drawable.btn_close);
			bluBtn.setBackgroundResource(R.drawable.btn_close);
			otimeBtn.setBackgroundResource(R.drawable.btn_click);
			screnBtn.setBackgroundResource(R.drawable.btn_close);
			iconBtn.setBackgroundResource(R.drawable.btn_close);
			lightBtn.setBackgroundResource(R.drawable.btn_close);

			userButtonLayout.setVisibility(View.GONE);
			otimeTv.setText(arr[0]);
			seekBar.setProgress(5);
			seekBar.setEnabled(false);
			titleTextView.setText(getResources().getString(R.string.strong));

		} else if ("2".equals(mode)) {
			setModelBtn.setBackgroundResource(R.drawable.btn_close);
			bootBtn.setBackgroundResource(R.drawable.btn_close);
			wifiBtn.setBackgroundResource(R.drawable.btn_open);
			gprsBtn.setBackgroundResource(R.drawable.btn_open);
			gpsBtn.setBackgroundResource(R.drawable.btn_close);
			synBtn.setBackgroundResource(R.drawable.btn_close);
			bluBtn.setBackgroundResource(R.drawable.btn_close);
			otimeBtn.setBackgroundResource(R.drawable.btn_click);
			screnBtn.setBackgroundResource(R.drawable.btn_close);
			iconBtn.setBackgroundResource(R.drawable.btn_close);
			lightBtn.setBackgroundResource(R.drawable.btn_open);

			seekLayout.setVisibility(View.GONE);
			userButtonLayout.setVisibility(View.GONE);
			otimeTv.setText(arr[1]);
			titleTextView.setText(getResources().getString(R.string.common));

		} else {
			// Listeners are attached before initStatus sets the slider, so its setProgress call
			// there also reaches onProgressChanged when the value changes.
			openModelBtn.setOnClickListener(this);
			setModelBtn.setOnClickListener(this);
			bootBtn.setOnClickListener(this);
			wifiBtn.setOnClickListener(this);
			gprsBtn.setOnClickListener(this);
			gpsBtn.setOnClickListener(this);
			synBtn.setOnClickListener(this);
			bluBtn.setOnClickListener(this);
			otimeBtn.setOnClickListener(this);
			screnBtn.setOnClickListener(this);
			iconBtn.setOnClickListener(this);
			lightBtn.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(this);
			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			titleTextView.setText(getResources().getString(R.string.user));
			initStatus();
		}
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// Runs after initStatus. When the key is missing on first launch, initStatus has already
		// read "-1" and left powerTv unset; the "30" default is only seen on a later start.
		if (TextUtils.isEmpty(pre.getString("condition", ""))) {
			pre.edit().putString("condition", "30").commit();
		}

	}

	private void initStatus() {
		// 是否开机启动
		boolean boot = pre.getBoolean("powerboot", false);
		pre.getBoolean("isopen", false);

		powerArr = getResources().getStringArray(R.array.criteria);
		// 读取用能是否充电监听条件保存的设置
		currentCondition = pre.getString("condition", "-1");

		// "-1" is the default for a missing key and means there is nothing to show; otherwise the
		// label reads like "< 30".
		if (!"-1".equals(currentCondition)) {
			powerTv.setText("< " + currentCondition);
		}


		if (boot) {
			bootBtn.setBackgroundResource(R.drawable.btn_open);
		} else {
			bootBtn.setBackgroundResource(R.drawable.btn_close);
		}

		// 是否打开wifi
		if (BatteryUtil.isWifiEnabled(this)) {
			wifiBtn.setBackgroundResource(R.drawable.btn_open);
			wifiFlag = true;
		} else {
			wifiBtn.setBackgroundResource(R.drawable.btn_close);
			wifiFlag = false;
		}

		// Like the Wi-Fi check above, each toggle here takes its image and flag from the live
		// system state, so a session starts from what the device is doing, not from saved flags.
		if (apnUtil.isGPRSOpen(this)) {
			gprsBtn.setBackgroundResource(R.drawable.btn_open);
			gprsFlag = true;
		} else {
			gprsBtn.setBackgroundResource(R.drawable.btn_close);
			gprsFlag = false;
		}

		if (BatteryUtil.isGpsEnabled(this)) {
			gpsBtn.setBackgroundResource(R.drawable.btn_open);
			gpsFlag = true;
		} else {
			gpsBtn.setBackgroundResource(R.drawable.btn_close);
			gpsFlag = false;
		}

		if (BatteryUtil.isSyncAutomatically()) {
			synBtn.setBackgroundResource(R.drawable.btn_open);
			synFlag = true;
		} else {
			synBtn.setBackgroundResource(R.drawable.btn_close);
			synFlag = false;
		}


		BluetoothAdapter bluetooth = BatteryUtil.isBluetoothExit();
		// Without an adapter the whole Bluetooth row is hidden and bluetoothFlag stays false, and
		// saveFlag still writes that false.
		if (bluetooth != null) {
			if (BatteryUtil.isBluetoothEnabled(bluetooth)) {
				bluBtn.setBackgroundResource(R.drawable.btn_open);
				bluetoothFlag = true;
			} else {
				bluBtn.setBackgroundResource(R.drawable.btn_close);
				bluetoothFlag = false;
			}
		} else {
			blutoothLayout.setVisibility(View.GONE);
		}

		otimeBtn.setBackgroundResource(R.drawable.btn_click);

		timeScreen = getResources().getIntArray(R.array.timeScreen);
		currentOffTimeout = ScreenUtil.getScreenOffTimeout(getContentResolver());
		// Values at or below 15000 ms are raised to 15000, so the label, screenTime and the first
		// PopAdapter row all match the smallest choice. For example, 10000 becomes 15000 and
		// decodeTime(15) shows 15 plus the seconds text.
		if (currentOffTimeout <= 15000) {
			currentOffTimeout = 15000;
		}
		otimeTv.setText(decodeTime(currentOffTimeout / 1000));
		screenTime = currentOffTimeout;
		flater = getLayoutInflater();

		// 充电，省电的监听条件自定义dialog
		powerView = flater.inflate(R.layout.popupwindow, null);
		ListView powerlv = (ListView) powerView.findViewById(R.id.pop_listview);

		// Both dialogs use the popupwindow layout. Their views and adapters are built here once,
		// but the Dialogs that wrap them are created only on the first click in onClick.
		padapter = new PowerAdapter();
		powerlv.setAdapter(padapter);


		// 屏幕超时dialog
		timeView = flater.inflate(R.layout.popupwindow, null);
		ListView timelv = (ListView) timeView.findViewById(R.id.pop_listview);
		timelv.setDivider(getResources().getDrawable(R.drawable.list_seperator));
		adapter = new PopAdapter();
		timelv.setAdapter(adapter);

		// 是否有自动亮度
		if (ScreenUtil.isAutoBrightness(getContentResolver())) {
			lightBtn.setBackgroundResource(R.drawable.btn_open);
			seekBar.setEnabled(false);
			lightAutoFlag = true;
		} else {
			// 设置自动背光开关为关闭状态
			lightBtn.setBackgroundResource(R.drawable.btn_close);
			// 自动背光关闭之后获取系统当前的背光值
			int sbrightness = ScreenUtil.getScreenBrightness(this);

			// 并设置到seekbar中去
			seekBar.setProgress(sbrightness);
			// 自动背光开关状态为关
			lightAutoFlag = false;
			// 记录当前背光值
			lightNumber = sbrightness;

		}

		// An autorotation setting of 1 means on; any other value shows the switch as off.
		if (ScreenUtil.getScreenAutorotation(getContentResolver()) == 1) {
			// 自动旋转为开启状态
			screnBtn.setBackgroundResource(R.drawable.btn_open);
			autoScreenFlag = true;
		} else {
			screnBtn.setBackgroundResource(R.drawable.btn_close);
			autoScreenFlag = false;
		}

		// 是否设置了保留后台
		showFlag = pre.getBoolean("running", false);
		if (showFlag) {
			iconBtn.setBackgroundResource(R.drawable.btn_open);
		} else {
			iconBtn.setBackgroundResource(R.drawable.btn_close);
		}

	}

	/**
	 * Dispatches every click by view id. The plain toggles only flip a flag and its image, and
	 * nothing reaches preferences until saveButton calls saveFlag. The exceptions are the
	 * brightness switch, the introduction dialog buttons and the condition list.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		pre = BatteryUtil.createPreference(this);
		switch (id) {
		case R.id.sure:// 确定
			// Reached only from the introduction dialog built for message 105, so introduceDialog
			// is set here.
			introduceDialog.dismiss();

			pre.edit().putBoolean("isopen", true).commit();
			// Setting the package limits the intent to this app's own service.
			startService(new Intent("com.deandroid.BatteryManager.POWERBOOT").setPackage(getPackageName())); // 同时开启省电模式服务
			openModelBtn.setBackgroundResource(R.drawable.btn_open);
			setModelBtn.setBackgroundResource(R.drawable.btn_click);
			setModelBtn.setEnabled(true);
			setModelBtn.setClickable(true);
	
			// Stops the receiver registered by the open-mode click. Without this it would keep
			// posting 105 and showing the dialog again on each battery change.
			unregisterReceiver(receiver);
			break;
		case R.id.cancel:// 取消
			// Unregisters only while the dialog is showing; a cancel while it is hidden leaves the
			// receiver registered.
			if (introduceDialog.isShowing()) {
				introduceDialog.dismiss();
				unregisterReceiver(receiver);
			}
			break;

		case R.id.btn_wifi:// wifi开关
			// The wifiManager check only matters for switching off: with a null manager every
			// click shows the switch as on.
			if (wifiManager != null && wifiFlag) {
				// 设置按钮为关闭状态
				wifiBtn.setBackgroundResource(R.drawable.btn_close);
				wifiFlag = false;
			} else {
				wifiBtn.setBackgroundResource(R.drawable.btn_open);
				wifiFlag = true;
			}

			break;
		case R.id.btn_gprs:// Gprs开关
			if (gprsFlag) {
				gprsBtn.setBackgroundResource(R.drawable.btn_close);

				gprsFlag = false;
			} else {
				gprsBtn.setBackgroundResource(R.drawable.btn_open);

				gprsFlag = true;
			}

			break;

		case R.id.btn_gps:// gps开关
			if (gpsFlag) {
				gpsBtn.setBackgroundResource(R.drawable.btn_close);
				// 点击之后，如果本来的状态是开着的，设置为关，并记录为关的状态
				gpsFlag = false;
			} else {
				gpsBtn.setBackgroundResource(R.drawable.btn_open);
				// 点击之后，如果本来的状态是关掉的，设置为开，并记录为开的状态
				gpsFlag = true;
			}

			break;
		case R.id.btn_syn:// 同步开关
			if (synFlag) {
				synBtn.setBackgroundResource(R.drawable.btn_close);

				synFlag = false;
			} else {
				synBtn.setBackgroundResource(R.drawable.btn_open);

				synFlag = true;
			}

			break;
		case R.id.btn_bluetooth:// 蓝牙开关，需要权限

			// Looks up the adapter again instead of relying on initStatus, and only toggles the
			// flag when an adapter exists.
			BluetoothAdapter bluetooth = BatteryUtil.isBluetoothExit();

			if (bluetooth != null) {
				// 手机有蓝牙模块，可以开关蓝牙
				if (bluetoothFlag) {
					bluBtn.setBackgroundResource(R.drawable.btn_close);
					bluetoothFlag = false;
				} else {

					bluBtn.setBackgroundResource(R.drawable.btn_open);
					bluetoothFlag = true;
				}
			} else {
				// 没有蓝牙模块，提示
				Toast.makeText(this, R.string.no_blutooth, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_overtime:// 屏幕超时
			// Re-read without the 15000 clamp from initStatus, so PopAdapter checks the row that
			// matches the raw system timeout; if no entry of values matches, no row is checked.
			currentOffTimeout = ScreenUtil.getScreenOffTimeout(getContentResolver());
			if (timeDialog == null) {
				timeDialog = new Dialog(this);
				timeDialog.setTitle(R.string.offTimeoutStr);
				timeDialog.setContentView(timeView);
			}

			timeDialog.show();
			break;

		case R.id.btn_setPower:// 电量条件
			if (powerDialog == null) {
				powerDialog = new Dialog(this);
				powerDialog.setTitle(R.string.mode_set);
				powerDialog.setContentView(powerView);
			}

			powerDialog.show();
			break;

		case R.id.btn_epenModel:// 开启省电模式，先显示介绍
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last
			// battery state at once, and the receiver posts 105 to open the introduction dialog.
			registerReceiver(receiver, filter);
			break;

		case R.id.btn_autorotation:// 自动旋转开关
			if (autoScreenFlag) {
				screnBtn.setBackgroundResource(R.drawable.btn_close);

				autoScreenFlag = false;
			} else {

				screnBtn.setBackgroundResource(R.drawable.btn_open);

				autoScreenFlag = true;
			}

			break;

		case R.id.btn_gamma:// 自动背光开关
			// Unlike the other toggles, this one applies at once. Turning auto off reads the
			// current brightness, stops auto mode and writes that value back; turning it on
			// restarts auto mode. cancelButton does not undo either change.
			if (lightAutoFlag) {
				// 设置背光开关为关闭状态
				lightBtn.setBackgroundResource(R.drawable.btn_close);
				// 设置seekbar为开启
				seekBar.setEnabled(true);
				// 获取当前的背光值，并设置为seekbar的值
				int sbrightness = ScreenUtil.getScreenBrightness(this);
				// 设置seekbar的值为当前背光值
				seekBar.setProgress(sbrightness);
				// 停止自动背光模式
				ScreenUtil.stopAutoBrightness(getContentResolver());

				ScreenUtil.setBrightness(this, sbrightness);
				lightAutoFlag = false;
				// lightNumber is updated only here and in initStatus, not while the slider is
				// dragged, so this is the value saveFlag stores as "Light".
				lightNumber = sbrightness;

			} else {

				// 设置背光开关为开启状态
				lightBtn.setBackgroundResource(R.drawable.btn_open);
				// 设置seekbar为不可拖动状态
				seekBar.setEnabled(false);
				/** 开启自动背光模式,并关闭seekbar */
				ScreenUtil.startAutoBrightness(getContentResolver());

				lightAutoFlag = true;

			}

			break;

		case R.id.saveButton:
			// Save writes the flags first and then closes. cancelButton closes without writing,
			// but leaves in place whatever the brightness switch, the slider and the condition
			// list have already applied.
			saveFlag();
			finish();
			break;

		case R.id.cancelButton:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Writes each pending choice under its own key with a separate commit. The battery-level
	 * condition is not written here because message 2 has already stored it.
	 */
	private void saveFlag() {

		pre.edit().putBoolean("wifi_flag", wifiFlag).commit();
		pre.edit().putBoolean("gprs_flag", gprsFlag).commit();
		pre.edit().putBoolean("gps_flag", gpsFlag).commit();
		pre.edit().putBoolean("syn_flag", synFlag).commit();
		pre.edit().putBoolean("bluetooth_flag", bluetoothFlag).commit();

		pre.edit().putBoolean("Autorotation_flag", autoScreenFlag).commit();
		pre.edit().putBoolean("AutoBrightness_flag", lightAutoFlag).commit();
		pre.edit().putInt("Light", lightNumber).commit();
		pre.edit().putInt("current_screentime", screenTime).commit();
	}

	/**
	 * Binds the fields of the inflated introduction layout and routes its sure and cancel buttons
	 * to onClick. It must run before initInfoDialog, which writes into these fields.
	 */
	private void showInfoDialog(View v) {
		tv2_o = (TextView) v.findViewById(R.id.text2_o);
		tv2_n = (TextView) v.findViewById(R.id.text2_n);

		tv3_o = (TextView) v.findViewById(R.id.text3_o);
		tv3_n = (TextView) v.findViewById(R.id.text3_n);
		tv4_o = (TextView) v.findViewById(R.id.text4_o);
		tv4_n = (TextView) v.findViewById(R.id.text4_n);

		tv5_o = (TextView) v.findViewById(R.id.text5_o);
		tv5_n = (TextView) v.findViewById(R.id.text5_n);

		tv6_o = (TextView) v.findViewById(R.id.text6_o);
		tv6_n = (TextView) v.findViewById(R.id.text6_n);

		tv7_o = (TextView) v.findViewById(R.id.text7_o);
		tv7_n = (TextView) v.findViewById(R.id.text7_n);

		tv8_o = (TextView) v.findViewById(R.id.text8_o);
		tv8_n = (TextView) v.findViewById(R.id.text8_n);

		tv9_o = (TextView) v.findViewById(R.id.text9_o);
		tv9_n = (TextView) v.findViewById(R.id.text9_n);

		btnSure = (Button) v.findViewById(R.id.sure);
		btnCancel = (Button) v.findViewById(R.id.cancel);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Applies list choices and shows the introduction dialog; msg.obj carries the row position
	 * that the adapters stored as the radio tag.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				// Message 1: the position indexes arr for the label and values for the pending
				// screenTime. currentOffTimeout is left as it is, so the checked radio keeps
				// following the system setting.
				int position = (Integer) msg.obj;
				otimeTv.setText(arr[position]);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				screenTime = values[position];

			} else if (msg.what == 2) {

				// Message 2 saves the choice at once under "condition" instead of waiting for
				// saveFlag. It leaves currentCondition unchanged, so the list keeps checking the
				// row read at start.
				int position = (Integer) msg.obj;
				powerTv.setText("< " + powerArr[position]);
				if (padapter != null) {
					padapter.notifyDataSetChanged();
				}
				if (pre == null) {
					pre = BatteryUtil.createPreference(SettingsActivity.this);
				}
				// 设置监听电量条件然后保存
				pre.edit().putString("condition", powerArr[position]).commit();

			} else if (msg.what == 105) {// 开启界面广播
				// The layout is inflated, bound and filled only the first time, using the rate
				// from the broadcast that triggered it; showInfoDialog must precede
				// initInfoDialog.
				if (introduceDialog == null) {
					View v = flater.inflate(R.layout.battery_introduce, null);
					showInfoDialog(v);
					initInfoDialog();
					introduceDialog = new Dialog(SettingsActivity.this);
					introduceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					introduceDialog.setContentView(v);
				}

				introduceDialog.show();
			}
		}
	};
	/**
	 * Registered only from the open-mode click and unregistered by the dialog's buttons; every
	 * broadcast it receives, battery or not, posts message 105.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int current = intent.getIntExtra("level", 0);// 获得当前电量
				int total = intent.getIntExtra("scale", 100);// 获得手机总电量
				// Integer percentage: level 45 with scale 50 gives 45 * 100 / 50 = 90. Missing
				// extras default to 0 and 100, which gives 0.
				rate = current * 100 / total;

			}
			handler.sendEmptyMessage(105);
		}
	};

	/**
	 * Needs rate set and the fields bound by showInfoDialog. The "_o" row uses addRate 1.0, which
	 * gives the full-charge time scaled by the current percentage.
	 */
	private void initInfoDialog() {

		tv2_o.setText(getTimeString(full2GCallTime, rate, 1.0));
		tv3_o.setText(getTimeString(full3GCallTime, rate, 1.0));
		tv4_o.setText(getTimeString(fullVideoTime, rate, 1.0));
		tv5_o.setText(getTimeString(fullMusicTime, rate, 1.0));
		tv6_o.setText(getTimeString(fullNetTime, rate, 1.0));
		tv7_o.setText(getTimeString(fullReadTime, rate, 1.0));
		tv8_o.setText(getTimeString(fullGameTime, rate, 1.0));
		tv9_o.setText(getTimeString(fullStandbyTime, rate, 1.0));

		// The "_n" row shows what each rate adds to its base time (the rate less 1), in brackets
		// next to the "_o" row.
		tv2_n.setText("(+" + getTimeString(full2GCallTime, rate, increaseRate2G - 1) + ")");
		tv3_n.setText("(+" + getTimeString(full3GCallTime, rate, increaseRate3G - 1) + ")");
		tv4_n.setText("(+" + getTimeString(fullVideoTime, rate, increaseRateVideo - 1) + ")");
		tv5_n.setText("(+" + getTimeString(fullMusicTime, rate, increaseRateMusic - 1) + ")");
		tv6_n.setText("(+" + getTimeString(fullNetTime, rate, increaseRateNet - 1) + ")");
		tv7_n.setText("(+" + getTimeString(fullReadTime, rate, increaseRateRead - 1) + ")");
		tv8_n.setText("(+" + getTimeString(fullGameTime, rate, increaseRateGame - 1) + ")");
		tv9_n.setText("(+" + getTimeString(fullStandbyTime, rate, increaseRateStandby - 1) + ")");

	}

	private boolean isGprsEnabled() {
		if (conManager != null)
			return conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
		return false;
	}


	private String decodeTime(int time) {
		// 秒数换算成分钟或秒的文本
		int tempTime = time / 60;
		// Whole minutes take priority and the remainder is dropped: 90 gives 1 plus the minute
		// text, while 45 gives 45 plus the second text.
		if (tempTime > 0) {
			return tempTime + getText(R.string.minute).toString();
		} else {
			return time + getText(R.string.second).toString();
		}
	}

	/**
	 * Scales a full-charge time in minutes by the rate percentage and a factor, truncates the
	 * result to whole minutes, then splits it into hours and minutes.
	 */
	private String getTimeString(int timeMin, int rate, double addRate) {

		String returnString;

		// For example, timeMin 600, rate 50 and addRate 1.0 give 600 * 50 * 1.0 / 100 = 300
		// minutes, so h is 5 and m is 0. With addRate 0.2 the same inputs give 60, so h is 1 and m
		// is 0. A zero result shows as 0 plus the minute text.
		int h = (int) ((timeMin * rate * addRate) / 100) / 60;
		int m = ((int) ((timeMin * rate * addRate) / 100)) % 60;
		if (h > 0) {
			returnString = h + getString(R.string.hour) + m + getString(R.string.minute);
		} else {
			returnString = m + getString(R.string.minute);

		}
		return returnString;
	}

	/**
	 * Lists arr as radio rows in the timeout dialog; only a click on the radio itself is handled.
	 */
	class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arr.length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pop_list_item, null);
			}
			TextView value = (TextView) convertView.findViewById(R.id.pop_list_item_time);

			final RadioButton radio = (RadioButton) convertView.findViewById(R.id.pop_list_item_radio);

			radio.setChecked(false);

			// Checks the row whose values entry equals currentOffTimeout; this relies on arr and
			// values lining up by position.
			if (currentOffTimeout == values[position]) {
				radio.setChecked(true);
			} else {
				radio.setChecked(false);
			}

			value.setText(arr[position]);

			// The tag carries the position to the click handler below, which closes timeDialog and
			// passes the position on as message 1.
			radio.setTag(position);

			radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					timeDialog.dismiss();
					Message msg = handler.obtainMessage(1, radio.getTag());
					handler.sendMessage(msg);

				}
			});
			return convertView;
		}
	}

	/**
	 * 电量条件列表的适配器
	 */
	class PowerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// powerArr is loaded in initStatus, so this adapter only exists in the user branch.
			return powerArr.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pop_list_item, null);
			}

			TextView value = (TextView) convertView.findViewById(R.id.pop_list_item_time);

			final RadioButton radio = (RadioButton) convertView.findViewById(R.id.pop_list_item_radio);

			radio.setChecked(false);

			// 当Wifi监听电量初始化的时候设置为30
			if (powerArr[position].equals(30)) {
				radio.setChecked(true);
			}

			// Checks the row whose text equals the condition read in initStatus; when that is
			// "-1", no row is checked.
			if (currentCondition.equals(powerArr[position])) {
				radio.setChecked(true);
			} else {
				radio.setChecked(false);

			}

			// Row text is powerLess, then the entry, then i_text10, while powerTv shows "< "
			// followed by the same entry.
			value.setText(getText(R.string.powerLess) + powerArr[position] + getText(R.string.i_text10));
			radio.setTag(position);

			radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					powerDialog.dismiss();
					// Closes the dialog before posting, so message 2 updates powerTv after the
					// list is gone.
					Message msg = handler.obtainMessage(2, radio.getTag());
					handler.sendMessage(msg);

				}
			});
			return convertView;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 to 5 is ignored, so the slider never sets brightness below 6. fromUser is not
		// checked, so programmatic setProgress calls are applied as well.
		if (progress > 5) {

			ScreenUtil.setBrightness(this, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stores the value under "current_brightness" when a drag starts, and onStopTrackingTouch
		// stores it again when the drag ends, each only above 5. This key is separate from
		// "Light", which saveFlag writes.
		int seekBarValue = seekBar.getProgress();

		if (seekBarValue > 5) {
			pre.edit().putInt("current_brightness", seekBarValue).commit();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int seekBarValue = seekBar.getProgress();

		if (seekBarValue > 5) {
			pre.edit().putInt("current_brightness", seekBarValue).commit();
		}
	}

}
