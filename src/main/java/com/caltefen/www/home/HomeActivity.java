/*
 * Hosts the home screen. It adds the home fragment, checks Bluetooth and location permissions,
 * registers a home-key receiver, and asks a presenter to start Bluetooth and load localized text.
 * The settings icon opens a password dialog, and the activity handles that dialog's cancel and
 * confirm callbacks; after a one-second progress delay, a matching entry opens the settings
 * screen. EventBus messages reload the language, end the process, or hide and show the settings
 * icon. The receiver registered during setup is unregistered in onDestroy.
 */
package com.caltefen.www.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.caltefen.www.R;
import com.caltefen.www.base.BaseActivity;
import com.caltefen.www.base.interfaces.EventBusProvider;
import com.caltefen.www.broadcastReceiver.HomeWatcherReceiver;
import com.caltefen.www.home.dialog.ParsswordDialog;
import com.caltefen.www.home.fragment.homeFragment.HomeFragment;
import com.caltefen.www.home.presenter.HomePresenter;
import com.caltefen.www.home.view.IHomeView;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;
import com.caltefen.www.setting.SettingActivity;
import com.caltefen.www.tfLite.Permissions;
import com.caltefen.www.utils.IntentFilters;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.eventbus.MessageType;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements IHomeView, View.OnClickListener, EventBusProvider,ParsswordDialog.callOnclick {

    private HomePresenter mHomePresenter;
    private ImageView iv_home_setting;
    private ParsswordDialog mParsswordDialog;
    private HomeFragment mHomeFragment; //首页Fragment
    private HomeWatcherReceiver mHomeKeyReceiver;  //监听是否是按住home按键

    /**
     * These localized toast texts stay empty strings until languageSuccess fills them.
     */
    private String correct_password="";
    private String password_error="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initObject() {
        iv_home_setting = findViewById(R.id.iv_home_setting);
        mParsswordDialog = new ParsswordDialog(this, this);
        Permissions.checkPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION});
        initFragment();
        mHomePresenter = new HomePresenter(this);
        registerReceivers();
        iv_home_setting.setVisibility(View.VISIBLE);
    }

    /**
     * 注册监听home按键的广播接收者
     */
    private void registerReceivers() {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        registerReceiver(mHomeKeyReceiver, IntentFilters.homeIntentFilter()); //注册，用于预防点击home键
    }

    @Override
    protected void setOnclick() {
        iv_home_setting.setOnClickListener(this);
    }

    @Override
    protected void invocationMethod() {
        mHomePresenter.initBlueTooch(this);
        mHomePresenter.language(this);
    }

    @Override
    public void blueToothInitSuccess() {
    }

    @Override
    public void blueToothInitFail() {
        // If Bluetooth setup fails, the home screen closes itself.
        finish();
    }

    @Override
    public void languageSuccess(LanguageBean languageBean) {
        correct_password = languageBean.getCorrect_password();
        password_error = languageBean.getPassword_error();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_home_setting) {
            // Only the settings icon is wired to this listener; any other id does nothing.
            mParsswordDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceivers. unregisterReceiver throws for a receiver that is not
        // registered, so registration and removal must stay one-to-one.
        unregisterReceiver(mHomeKeyReceiver);
    }

    @Override
    public void bluetoothDevice(ArrayList<SearchBlueToothBean> list) {

    }

    @Override
    public void searchBlueToothEnd() {

    }

    /**
     * 将Fragment添加至Activity中
     */
    private void initFragment() {
        mHomeFragment = new HomeFragment();
        FragmentManager fm = getSupportFragmentManager();
        // show undoes hide, so the fragment ends up visible.
        // commitAllowingStateLoss still commits after state has been saved, but the change can be
        // lost on restore.
        fm.beginTransaction()
                .add(R.id.ll_home_fragment_container, mHomeFragment)
                .hide(mHomeFragment)
                .show(mHomeFragment)
                .commitAllowingStateLoss();
    }


    /**
     * A handler bound to the UI thread's looper, used only to delay the password check.
     */
    Handler handler = new Handler();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void result(MessageEvent messageEvent){
        // Messages are compared as strings, and codes without a case are ignored.
        switch (messageEvent.getMessage()){
            case MessageType.LANGUAGE: //修改语言
                    mHomePresenter.language(this);
                break;
            case "1": //点击home键
                // Ends the whole process at once, rather than just finishing this activity.
                System.exit(0);
                break;
            case "13": //隐藏设置按键
                iv_home_setting.setVisibility(View.GONE);
                break;
            case MessageType.SHOWSETTINGICON: //显示设置按键
                iv_home_setting.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void cancel() {
        // The dialog only reports the tap; closing it is left to this activity.
        mParsswordDialog.dismiss();
    }

    @Override
    public void confirm(final String password) {
        // The base class's progress dialog stays up for a fixed one second before the entry is
        // checked.
        mProgressBarDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressBarDialog.dismiss();
                // The entry must equal this fixed string exactly. On a match, the settings screen
                // opens and the dialog closes. Otherwise only the error toast appears, and the
                // dialog stays open for another try.
                if (password.equals("654321")) {
                    Toast.makeText(HomeActivity.this, correct_password, Toast.LENGTH_SHORT).show();
                    startAc(new Intent(HomeActivity.this, SettingActivity.class));
                    mParsswordDialog.dismiss();
                } else {
                    Toast.makeText(HomeActivity.this, password_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);
    }
}
