/*
 * Screen that lists nearby Bluetooth devices found by a scan and reports the one the user taps.
 * initObject wires the views, starts discovery through the shared BluetoothOperation and registers
 * SearchBlueToothReceiver. The receiver pushes each updated device list into bluetoothDevice,
 * which hands it to the adapter. A tap stops discovery and posts the device MAC on the default
 * EventBus. The title text comes from SearchPresenter, which calls back into languageSuccess.
 */
package com.caltefen.www.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.R;
import com.caltefen.www.base.BaseActivity;
import com.caltefen.www.base.interfaces.EventBusProvider;
import com.caltefen.www.base.interfaces.LayoutProvider;
import com.caltefen.www.bluetoothOperation.BluetoothOperation;
import com.caltefen.www.bluetoothOperation.broadcastReceiver.SearchBlueToothReceiver;
import com.caltefen.www.bluetoothOperation.interfaces.ICallSerachBlueToothResult;
import com.caltefen.www.search.adaper.SearchBlueToothAdapter;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;
import com.caltefen.www.search.presenter.SearchPresenter;
import com.caltefen.www.search.view.ISearchView;
import com.caltefen.www.utils.IntentFilters;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBlueToothActivity extends BaseActivity implements LayoutProvider, SearchBlueToothAdapter.OnItemClickLitener, View.OnClickListener, ICallSerachBlueToothResult, ISearchView, EventBusProvider {

    TextView tv_title_content;
    ImageView iv_left_finish, iv_title_code;
    private ArrayList<SearchBlueToothBean> mDeviceList;
    RecyclerView rv_search_blue_tooth;
    private SearchBlueToothAdapter mSearchBlueToothAdapter;
    private BluetoothOperation mBluetoothOperation;
    private SearchBlueToothReceiver mSearchBlueToothReceiver;
    private SearchPresenter mSearchPresenter;

    @Override
    protected void initObject() {
        tv_title_content = findViewById(R.id.tv_title_content);
        iv_left_finish = findViewById(R.id.iv_left_finish);
        iv_title_code = findViewById(R.id.iv_title_code);
        rv_search_blue_tooth = findViewById(R.id.rv_search_blue_tooth);
        // Starts empty so the adapter has a list to count before any scan result arrives.
        mDeviceList = new ArrayList<>();
        mSearchBlueToothAdapter = new SearchBlueToothAdapter(SearchBlueToothActivity.this, mDeviceList);
        mBluetoothOperation = BluetoothOperation.getInstance(getApplicationContext());
        mBluetoothOperation.searchBlueTooth();
        mSearchBlueToothReceiver = new SearchBlueToothReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or unregistering throws.
        registerReceiver(mSearchBlueToothReceiver, IntentFilters.searchBlueToohtIntentFilter());
        // The presenter keeps this activity as its ISearchView and calls languageSuccess on it.
        mSearchPresenter = new SearchPresenter(SearchBlueToothActivity.this);
    }

    @Override
    protected void setOnclick() {
        mSearchBlueToothAdapter.setOnItemClickListener(this);
        iv_left_finish.setOnClickListener(this);
        // From here on, scan results arrive in bluetoothDevice and searchBlueToothEnd.
        mSearchBlueToothReceiver.setOnCallResult(this);
    }

    @Override
    protected void invocationMethod() {
        iv_title_code.setVisibility(View.GONE);
        setLinearLayoutManager(rv_search_blue_tooth, LinearLayoutManager.VERTICAL);
        rv_search_blue_tooth.setAdapter(mSearchBlueToothAdapter);
        // Runs the asset lookup synchronously, so the title is set before this method returns
        // unless the JSON fails to parse.
        mSearchPresenter.language(this);
    }

    @Override
    public int thisLayoutId() {
        return R.layout.activity_search_blue_tooth;
    }

    @Override
    public void onItemClick(int position) {
        // Stops the scan before the selection is posted, so discovery does not keep running once a
        // device is chosen.
        mBluetoothOperation.cancelDiscovery();
        // position indexes mDeviceList, which bluetoothDevice keeps as the same list the adapter
        // shows, so the tapped row and the posted MAC match.
        EventBus.getDefault().post(new MessageEvent("5", mDeviceList.get(position).getBlueToothMac()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_finish:
                finish();
                break;

        }
    }

    @Override
    public void bluetoothDevice(ArrayList<SearchBlueToothBean> deviceList) {
        // Keeps the activity's reference on the same list the adapter renders, which onItemClick
        // depends on.
        mDeviceList = deviceList;
        mSearchBlueToothAdapter.notifyDataSetChangeds(deviceList);
    }

    @Override
    public void searchBlueToothEnd() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and undoes the registration made in initObject.
        unregisterReceiver(mSearchBlueToothReceiver);
    }

    @Override
    public void languageSuccess(LanguageBean languageBean) {
        // The title shows the localized burglar_alarm string loaded by Search.
        tv_title_content.setText(languageBean.getBurglar_alarm());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void result(MessageEvent messageEvent) {
        // Only checks that the event carries a message; a null message throws NullPointerException
        // on the main thread.
        Objects.requireNonNull(messageEvent.getMessage());
    }
}
