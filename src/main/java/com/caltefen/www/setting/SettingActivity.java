/*
 * Shows the bound device's name and saved MAC address above two tabs that switch between an alarm
 * settings fragment and a system settings fragment in one container. initObject binds the views,
 * builds the presenter, reads the saved name position and adds both fragments, showing the alarm
 * one. onStart then clicks the system tab, so each start lands on system settings. Localized
 * labels arrive through languageSuccess, which then hands the device name over to the presenter's
 * showAlarmName, and the two show...Name callbacks write it. EventBus messages reload the labels
 * or close the screen, and closing posts a message of its own.
 */
package com.caltefen.www.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caltefen.www.R;
import com.caltefen.www.base.BaseActivity;
import com.caltefen.www.base.interfaces.EventBusProvider;
import com.caltefen.www.home.HomeActivity;
import com.caltefen.www.setting.fragment.MyAlarmSettingFragment;
import com.caltefen.www.setting.fragment.systemSetting.SystemSettingFragment;
import com.caltefen.www.setting.presenter.SettingPresenter;
import com.caltefen.www.setting.view.ISettingView;
import com.caltefen.www.utils.GlobalVariable;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.eventbus.MessageType;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ISettingView, EventBusProvider {

    ImageView iv_normal_left_finish;
    TextView tv_normal_title_content;
    ImageView iv_setting_statistics;
    TextView tv_setting_device_name;
    TextView tv_setting_device_name_content;
    TextView tv_setting_device_macaddress;
    TextView tv_setting_device_macaddress_content;
    TextView tv_setting_alarm;
    TextView tv_setting_system;
    TextView setting_alarm;
    TextView setting_system;

    private SettingPresenter mSettingPresenter;
    private int position;

    @Override
    protected void initObject() {
        setContentView(R.layout.activity_setting);
        iv_normal_left_finish = findViewById(R.id.iv_normal_left_finish);
        tv_normal_title_content = findViewById(R.id.tv_normal_title_content);
        iv_setting_statistics = findViewById(R.id.iv_setting_statistics);
        tv_setting_device_name = findViewById(R.id.tv_setting_device_name);
        tv_setting_device_name_content = findViewById(R.id.tv_setting_device_name_content);
        tv_setting_device_macaddress = findViewById(R.id.tv_setting_device_macaddress);
        tv_setting_device_macaddress_content = findViewById(R.id.tv_setting_device_macaddress_content);
        tv_setting_alarm = findViewById(R.id.tv_setting_alarm);
        tv_setting_system = findViewById(R.id.tv_setting_system);
        setting_alarm = findViewById(R.id.setting_alarm);
        setting_system = findViewById(R.id.setting_system);
        // mTextviews, mIndicators and mFragments (set in initFragment) are parallel arrays: index
        // 0 is the alarm tab and 1 the system tab, and showFragment walks all three with the same
        // index.
        mTextviews = new TextView[]{tv_setting_alarm, tv_setting_system};
        mIndicators = new TextView[]{setting_alarm,setting_system};
        mSettingPresenter = new SettingPresenter(this);
        // The stored position is shifted by one for display, so a saved 0 gives the name suffix 1
        // and a saved 2 gives 3.
        position = PreferenceUtil.getIntValue(this, PreferenceSaveKey.NAMEPOSITION)+1;
        GlobalVariable.quick_click_add=0;
        // Must follow setContentView, since the fragments are added into R.id.mLlFragmentContainer
        // from that layout.
        initFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Goes through onClick to showFragment(1), replacing the alarm fragment shown by
        // initFragment each time the activity becomes visible; if no click listener is attached
        // yet, nothing switches.
        tv_setting_system.performClick();
    }

    @Override
    protected void setOnclick() {
        iv_normal_left_finish.setOnClickListener(this);
        tv_setting_alarm.setOnClickListener(this);
        tv_setting_system.setOnClickListener(this);
        iv_setting_statistics.setOnClickListener(this);
    }

    @Override
    protected void invocationMethod() {
        mSettingPresenter.language(this);
        tv_setting_device_macaddress_content.setText(PreferenceUtil.getStringValue(this, "bindBleMac"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_normal_left_finish) {//获取返回键按钮
            Intent intent = new Intent(this, HomeActivity.class);
            // REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
            // stacking a new one, and finish then removes this screen, which leads to onDestroy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startAc(intent);
            finish();
        } else if (id == R.id.tv_setting_alarm) {
            showFragment(0);
        } else if (id == R.id.tv_setting_system) {
            showFragment(1);
        }

    }
    private TextView[] mTextviews;
    private TextView[] mIndicators;
    private Fragment[] mFragments;//Fragment数组，用于存放通过切换中的Fragment
    private MyAlarmSettingFragment mAlarmSettingFragent;
    private SystemSettingFragment mSystemSettingFragment;



    private void initFragment() {
        mAlarmSettingFragent = new MyAlarmSettingFragment();
        mSystemSettingFragment = new SystemSettingFragment();
        mFragments = new Fragment[]{mAlarmSettingFragent, mSystemSettingFragment};
        // One transaction adds and hides both fragments and then shows the alarm one, so both stay
        // added and later switches only show or hide them.
        getSupportFragmentManager().beginTransaction().add(R.id.mLlFragmentContainer,mAlarmSettingFragent).hide(mAlarmSettingFragent).add(R.id.mLlFragmentContainer, mSystemSettingFragment).hide(mSystemSettingFragment).show(mAlarmSettingFragent).commit();//默认显示第1个
    }
    /**
     * 对Fragment进行管理
     */
    private void showFragment(int index) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // Adding a fragment that is already added throws IllegalStateException, so only a
        // not-yet-added one is added here.
        if (!mFragments[index].isAdded()) {
            trx.add(R.id.mLlFragmentContainer, mFragments[index]);
        }
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                trx.show(mFragments[i]);
            } else {
                trx.hide(mFragments[i]);
            }
        }
        trx.commit();
        // The chosen tab gets the orange text color and a visible indicator; the other gets the
        // dark text color and its indicator is taken out of layout with GONE.
        for (int i = 0; i < mTextviews.length; i++) {
            if (i == index) {
                mTextviews[i].setTextColor(ContextCompat.getColor(this, R.color.colorOrangeFF7E56));
                mIndicators[i].setVisibility(View.VISIBLE);
            } else {
                mTextviews[i].setTextColor(ContextCompat.getColor(this, R.color.colorBlack333333));
                mIndicators[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void languageSuccess(LanguageBean languageBean) {
        tv_setting_device_name.setText(languageBean.getDevice_name());
        tv_setting_device_macaddress.setText(languageBean.getMac_address());
        tv_setting_alarm.setText(languageBean.getAlarm_settings());
        tv_setting_system.setText(languageBean.getSystem_settings());
        tv_setting_system.setText(languageBean.getSystem_settings());
        tv_normal_title_content.setText(languageBean.getDevice_settings());

        // The device name is not part of LanguageBean; it is set afterwards through the presenter,
        // which is given this view.
        mSettingPresenter.showAlarmName(this);

    }

    @Override
    public void showChineseAlarmName() {
                tv_setting_device_name_content.setText("报警器"+position);
    }

    @Override
    public void showEnglishAlarmName() {
        // No separator is added, so position 1 shows Burglar Alarm1.
        tv_setting_device_name_content.setText("Burglar Alarm"+position);
    }


    /**
     * MAIN delivers events on the UI thread, which the text updates and finish require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void result(MessageEvent messageEvent) {
        // LANGUAGE ("14") reloads the language texts. "13", "18" and "1" close the screen. Any other message
        // is ignored.
        switch (messageEvent.getMessage()) {
            case MessageType.LANGUAGE:
                mSettingPresenter.language(this);
                break;
            case "13":
            case "18":
            case "1":
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy on every destruction, including the back button path and
        // the close messages above; result does not handle 8, so this screen ignores its own post.
        EventBus.getDefault().post(new MessageEvent("8",""));
    }
}
