/*
 * Scans for nearby BLE devices whose name contains "ZHY", lists the unbonded ones, and binds and
 * connects to one through the shared BleHelper singleton, keeping the bound address in the
 * "bindBleMac" preference. initView finds views, starts BleHelper, subscribes to its status
 * callbacks and to EventBus; initObject and initData rely on those views, so it must run first.
 * Each scan stops after 10 seconds through a Handler timeout and restarts on every resume. With an
 * address bound, seeing that device triggers a reconnect; with none, the first device stronger
 * than MIN_RSSI is bound automatically. Each BleHelper status change redraws the bound-device row
 * through setMyBle.
 */
package com.caltefen.www.home.fragment.homeFragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.R;
import com.caltefen.www.base.BaseFragment;
import com.caltefen.www.base.interfaces.EventBusProvider;
import com.caltefen.www.home.dialog.HintDialog;
import com.caltefen.www.home.fragment.homeFragment.adaper.SearchBlueToothAdapter;
import com.caltefen.www.home.fragment.homeFragment.presenter.HomeFragmentPresenter;
import com.caltefen.www.home.fragment.homeFragment.view.IHomeFragmentView;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;
import com.caltefen.www.sensor.BleConnectStatus;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.utils.GlobalVariable;
import com.caltefen.www.utils.LogUtil;
import com.caltefen.www.utils.MyToast;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.eventbus.MessageType;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.preference.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements ValueCallback<BleConnectStatus>, View.OnClickListener, IHomeFragmentView, SearchBlueToothAdapter.OnItemClickLitener, EventBusProvider {

	private RelativeLayout rl_home_search;
	private TextView tv_home_click_search;
	private TextView tv_home_connectable_device;
	private TextView tv_my_title;
	private ImageView iv_home_add_bluetooth;
	private RecyclerView rv_home_search_blue_tooth;
	private SearchBlueToothAdapter mSearchBlueToothAdapter;
	/**
	 * Passed to the adapter at construction; onItemClick indexes it by the adapter's position, so
	 * both must hold the same entries in the same order.
	 */
	private List<SearchBlueToothBean> mDeviceList = new ArrayList<>();
	private BluetoothManager mBluetoothManager;
	private HomeFragmentPresenter mHomeFragmentPresenter;
	private BluetoothAdapter mBluetoothAdapter;
	private HintDialog mHintDialog;
	private TextView tv_my_mac;
	private TextView tv_my_status;
	private LinearLayout ll_my;
	/**
	 * Holds the pending 10-second scan stop; replaced on every scanBle and emptied in onDestroy.
	 */
	private Handler bleConnectTimeoutHandler;

	//Language
	private String clickSearch = "";
	/**
	 * Empty until languageSuccess fills them, so labels set earlier by searchBle, searchBleEnd or
	 * setMyBle show blank text.
	 */
	private String searching = "";
	private String please_remove_the_currently_connected_device = "";
	private String ok = "";
	private String the_device_is_currently_connected = "";
	private String showHint = "";
	private String search_operation_is_currently_under_way = "";
	private String current_bluetooth_no_signal = "";
	private String unconnected = "";
	private String connecting = "";
	private String connected = "";
	private String burglar_alarm = "";
	private String currently_connecting_please_wait = "";

	private int showText = 0;

	/**
	 * The comparison is strict: with -30, a reading of -25 binds but -30 or -45 does not. initView
	 * and onResume reload it from the "rssi" preference.
	 */
	private int MIN_RSSI = -30; // 未绑定时 自动绑定蓝牙设备所需的信号强度下限

	/**
	 * 扫描蓝牙连接
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			try {
				// On Android 12 and later, reading the device name needs BLUETOOTH_CONNECT;
				// without it every scan result is dropped.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					Log.e("HomeFragment", "checkSelfPermission error");
					return;
				}
				// Only named devices not bonded by the system, whose upper-cased name contains
				// "ZHY", are listed; for example "zhy-01" matches.
				if (device.getName() != null && device.getBondState() != BluetoothDevice.BOND_BONDED && device.getName().toUpperCase().contains("ZHY")) {
					mSearchBlueToothAdapter.addDevice(device.getAddress(), device.getName(), rssi);
					// A non-empty bound address turns auto-binding off. Only that address can then
					// start a connection, and only from a failed, not-connected or closed state,
					// so a running attempt is not restarted.
					if (BleHelper.getInstance().getBindAddress() != null && !"".equals(BleHelper.getInstance().getBindAddress())) {
						// 已绑定的设备
						if (device.getAddress().equals(BleHelper.getInstance().getBindAddress())) {
							final BleConnectStatus curStatus = BleHelper.getInstance().getBleConnectStatus();
							// 连接报警器
							if (curStatus == BleConnectStatus.CONNECT_FAILURE || curStatus == BleConnectStatus.NOT_CONNECTED || curStatus == BleConnectStatus.CLOSE) {
								LogUtil.getInstance().writeBleLog("-Home- 已绑定报警器 - 连接报警器");
								BleHelper.getInstance().scanConnectBle();
							}
						}
					} else if ((rssi > MIN_RSSI)) { // 未绑定时 判断信号强度
						// 未绑定的设备
						BleHelper.getInstance().setBindAddress(device.getAddress());
						// Persisting the address lets initObject restore it next time and makes
						// setMyBle show the row.
						PreferenceUtil.setStringValue(requireActivity(), "bindBleMac", device.getAddress());
						LogUtil.getInstance().writeBleLog("-Home- 未绑定报警器 - 连接报警器");
						BleHelper.getInstance().scanConnectBle();
						setMyBle();
					}
				}
			} catch (Exception e) {
				// Any exception, such as requireActivity() throwing once the fragment is detached,
				// is only printed, so later scan results are still handled.
				e.printStackTrace();
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initView() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Registering lets BleHelper call onReceiveValue on status changes; onDestroyView removes
		// it.
		BleHelper.getInstance().initBle(activity);
		BleHelper.getInstance().addBleConnectStatusValueCallback(this);
		MIN_RSSI = PreferenceUtil.getIntValue(getActivity(), "rssi", -30);
		// Views are looked up in the activity's view tree, so the fragment layout must already be
		// attached there when this runs.
		rl_home_search = activity.findViewById(R.id.rl_home_search);
		tv_home_click_search = activity.findViewById(R.id.tv_home_click_search);
		tv_my_title = activity.findViewById(R.id.tv_my_title);
		tv_home_connectable_device = activity.findViewById(R.id.tv_home_connectable_device);
		iv_home_add_bluetooth = activity.findViewById(R.id.iv_home_add_bluetooth);
		rv_home_search_blue_tooth = activity.findViewById(R.id.rv_home_search_blue_tooth);
		tv_my_mac = activity.findViewById(R.id.tv_my_mac);
		tv_my_status = activity.findViewById(R.id.tv_my_status);
		ll_my = activity.findViewById(R.id.ll_my);
		// One full turn every 2000 ms, linear and repeating forever; searchBle starts it and
		// searchBleEnd cancels it.
		animator = ObjectAnimator.ofFloat(iv_home_add_bluetooth, "rotation", 0, 360).setDuration(2000);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		tv_my_status.setOnClickListener(this);
		// EventBus rejects a second registration of the same subscriber, so initView must not run
		// again before onDestroyView unregisters.
		EventBus.getDefault().register(this);
		rv_home_search_blue_tooth.setFocusable(false);
		mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter() returns null on hardware without Bluetooth; scanBle then returns at once.
		mBluetoothAdapter = mBluetoothManager.getAdapter();

	}

	@Override
	protected void initObject() {
		mSearchBlueToothAdapter = new SearchBlueToothAdapter(getActivity(), mDeviceList);
		mSearchBlueToothAdapter.setOnItemClickListener(this);
		mHintDialog = new HintDialog(getActivity());
		setMyBle();
		// Restores the saved address into BleHelper. It is null when nothing was ever bound, which
		// the scan callback treats as permission to auto-bind.
		String bindBleMac = PreferenceUtil.getStringValue(getActivity(), "bindBleMac", null);
		Log.e("绑定的蓝牙", bindBleMac == null ? "null" : bindBleMac);
		BleHelper.getInstance().setBindAddress(bindBleMac);
		// Scans on creation only when BleHelper is idle.
		if (BleHelper.getInstance().getBleConnectStatus() == BleConnectStatus.NOT_CONNECTED) {
			scanBle();
		}
	}

	/**
	 * Redraws the bound-device row from the saved preference and BleHelper's current status.
	 * Posting through runOnUiThread lets callers on any thread use it.
	 */
	private void setMyBle() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(() -> {
				String bindBleMac = PreferenceUtil.getStringValue(getActivity(), "bindBleMac", null);
				if (bindBleMac == null) {
					ll_my.setVisibility(View.GONE);
				} else {
					ll_my.setVisibility(View.VISIBLE);
					tv_my_mac.setText(bindBleMac);
					BleConnectStatus connectStatus = BleHelper.getInstance().getBleConnectStatus();
					// A live connection also ends the search animation and re-enables the search
					// button.
					if (BleConnectStatus.CONNECTED == connectStatus) {
						searchBleEnd();
					}
					// CONNECTING, CONNECTED and SCANNING show the status's own description in
					// orange; every other status shows the localized "unconnected" text in dark
					// gray.
					if (connectStatus == BleConnectStatus.CONNECTING || connectStatus == BleConnectStatus.CONNECTED || connectStatus == BleConnectStatus.SCANNING) {
						tv_my_status.setText(connectStatus.getDesc());
						tv_my_status.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorOrangeFF7E56));
					} else {
						tv_my_status.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack4C5463));
						tv_my_status.setText(unconnected);
					}
				}
			});
		}

	}

	/**
	 * Starts a fresh scan lasting at most 10 seconds.
	 */
	private void scanBle() {
		if (mBluetoothAdapter == null) {
			return;
		}
		searchBle();
		mDeviceList.clear();
		mSearchBlueToothAdapter.notifyDataSetChanged();
		// an earlier scan's timeout would stop this one early
		if (bleConnectTimeoutHandler != null) {
			// An earlier timeout still pending would cut this scan short, so it is dropped first.
			bleConnectTimeoutHandler.removeCallbacksAndMessages(null);
		}
		// new Handler() uses the current thread's Looper, so scanBle must run on a thread that has
		// one, such as the main thread.
		bleConnectTimeoutHandler = new Handler();
		Runnable mConnTimeOutRunnable = () -> {
			mBluetoothAdapter.stopLeScan(scanCallback);
			searchBleEnd();
		};
		bleConnectTimeoutHandler.postDelayed(mConnTimeOutRunnable, 10_000);
		// Stopping first clears any scan already using this callback before a new one starts.
		mBluetoothAdapter.stopLeScan(scanCallback);
		// If startLeScan returns false, the UI resets at once; the pending timeout later repeats
		// the same stop and reset.
		if (!mBluetoothAdapter.startLeScan(scanCallback)) {
			mBluetoothAdapter.stopLeScan(scanCallback);
			searchBleEnd();
		}
	}

	private boolean isAddedMac(String mac) {
		for (SearchBlueToothBean searchBlueToothBean : mDeviceList) {
			if (searchBlueToothBean.getBlueToothMac().equals(mac)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void initData() {
		setLinearLayoutManager(rv_home_search_blue_tooth, LinearLayoutManager.VERTICAL);
		rv_home_search_blue_tooth.setAdapter(mSearchBlueToothAdapter);
		mHomeFragmentPresenter = new HomeFragmentPresenter(this);
		// The result arrives through languageSuccess, which fills the text fields and labels.
		mHomeFragmentPresenter.language(getActivity());
	}

	@Override
	protected void setonclick() {
		rl_home_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_home_search:
				mDeviceList.clear();
				mSearchBlueToothAdapter.notifyDataSetChanged();
				scanBle();
				break;
			// Manual reconnect uses the address shown in the row, and only from NOT_CONNECTED,
			// CONNECT_FAILURE or CLOSE; in other states the tap does nothing.
			case R.id.tv_my_status:
				BleConnectStatus connectStatus = BleHelper.getInstance().getBleConnectStatus();
				// 连接报警器
				if (connectStatus == BleConnectStatus.NOT_CONNECTED
						|| connectStatus == BleConnectStatus.CONNECT_FAILURE
						|| connectStatus == BleConnectStatus.CLOSE) {
					String mac = tv_my_mac.getText().toString();
					BleHelper.getInstance().setBindAddress(mac);
					LogUtil.getInstance().writeBleLog("-Home- 已绑定报警器时 手动连接报警器");
					BleHelper.getInstance().scanConnectBle();
				}
				break;
		}
	}

	@Override
	public void languageSuccess(LanguageBean languageBean) {
		clickSearch = languageBean.getClick_search();
		searching = languageBean.getSearching();
		// While showText is 0 the label reads "searching". Message LANGUAGE ("14") sets it to 1.
		if (showText == 0) {
			tv_home_click_search.setText(searching);
		} else {
			tv_home_click_search.setText(clickSearch);
		}
		// When GlobalVariable.quick_click_add is 2 or below, the "searching" label wins regardless
		// of showText.
		if (GlobalVariable.quick_click_add <= 2) {
			tv_home_click_search.setText(searching);
		}
		please_remove_the_currently_connected_device = languageBean.getPlease_remove_the_currently_connected_device();
		the_device_is_currently_connected = languageBean.getThe_device_is_currently_connected();
		ok = languageBean.getOk();
		tv_home_connectable_device.setText(languageBean.getConnectable_device());
		search_operation_is_currently_under_way = languageBean.getSearch_operation_is_currently_under_way();
		tv_my_title.setText(languageBean.getMy_equipment());
		current_bluetooth_no_signal = languageBean.getCurrent_bluetooth_no_signal();
		unconnected = languageBean.getUnconnected();
		connecting = languageBean.getConnecting();
		connected = languageBean.getConnected();
		burglar_alarm = languageBean.getBurglar_alarm();
		currently_connecting_please_wait = languageBean.getCurrently_connecting_please_wait();
		// Every listed device is renamed to the localized alarm name before the adapter receives
		// the whole list.
		for (int i = 0; i < mDeviceList.size(); i++) {
			mDeviceList.get(i).setBlueToothName(burglar_alarm);
		}
		mSearchBlueToothAdapter.notifyDataSetChangeds(mDeviceList);
	}

	@Override
	public void onItemClick(int position) {


		LogUtil.getInstance().writeBleLog("-Home- 未绑定报警器 - 长按报警器");
		// With no saved address, any existing BleHelper connection is closed before the status is
		// checked.
		String bindBleMac = PreferenceUtil.getStringValue(getActivity(), "bindBleMac", null);
		if (bindBleMac == null) {
			LogUtil.getInstance().writeBleLog("-Home- 未绑定报警器 - 绑定过报警器" + bindBleMac);
			BleHelper.getInstance().closeConnect();
		}
		BleConnectStatus connectStatus = BleHelper.getInstance().getBleConnectStatus();
		// Binding happens only from CLOSE or NOT_CONNECTED. Any other status shows a toast with
		// its description and changes nothing.
		if (connectStatus == BleConnectStatus.CLOSE || connectStatus == BleConnectStatus.NOT_CONNECTED) {
			String mac = mDeviceList.get(position).getBlueToothMac();
			PreferenceUtil.setStringValue(requireActivity(), "bindBleMac", mac);
			BleHelper.getInstance().setBindAddress(mac);
			BleHelper.getInstance().scanConnectBle();
			setMyBle();
		} else {
			MyToast.showShort(getActivity(), "报警器" + connectStatus.getDesc());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops EventBus delivery, scanning and status callbacks, so nothing reaches this fragment
		// once its views are gone.
		EventBus.getDefault().unregister(this);
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(scanCallback);
		}
		BleHelper.getInstance().removeBleConnectStatusValueCallback(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void result(MessageEvent messageEvent) {
		// Only MessageType.LANGUAGE acts: it switches showText and reloads the strings. "6" and
		// any other message do nothing.
		switch (messageEvent.getMessage()) {
			case MessageType.LANGUAGE:
				showText = 1;
				mHomeFragmentPresenter.language(getActivity());
				break;
			case "6":
				break;
		}
	}

	/**
	 * Disables the search button for the duration of the scan; searchBleEnd reverses each step.
	 */
	public void searchBle() {
		rl_home_search.setEnabled(false);
		tv_home_click_search.setText(searching);
		animator.start();
	}

	public void searchBleEnd() {
		rl_home_search.setEnabled(true);
		tv_home_click_search.setText(clickSearch);
		animator.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout so it cannot stop a scan or touch views after destruction.
		if (bleConnectTimeoutHandler != null) {
			bleConnectTimeoutHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onReceiveValue(BleConnectStatus connectState) {
		// The reported status is ignored; setMyBle reads BleHelper's current status itself.
		setMyBle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the RSSI threshold, redraws the row and starts a new 10-second scan.
		MIN_RSSI = PreferenceUtil.getIntValue(getActivity(), "rssi", -30);
		setMyBle();
		scanBle();
	}

	/**
	 * Created in initView; searchBle and searchBleEnd use it without a null check, so they require
	 * initView to have run.
	 */
	private ObjectAnimator animator = null;
}
