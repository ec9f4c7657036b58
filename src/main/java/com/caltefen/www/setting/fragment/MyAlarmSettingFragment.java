/*
 * Edits alarm thresholds with nine seek bars, two switches and two number fields, then stores them
 * and hands them to the alarm and connection code. initView loads each saved value, falling back
 * to the model defaults from SystemUtil.getParamByModel, into fields and widgets; seek bar moves
 * and switch toggles then rewrite the fields and refresh the readouts. Save checks that
 * warnDistance is below alertDistance, writes the values to preferences and passes them to
 * AlarmService and BleHelper, while reset only restores defaults on screen. A CLOSE connection
 * status finishes the host activity.
 */
package com.caltefen.www.setting.fragment;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.caltefen.www.R;
import com.caltefen.www.base.BaseFragment;
import com.caltefen.www.sensor.AlarmService;
import com.caltefen.www.sensor.BleConnectStatus;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.utils.MyToast;
import com.caltefen.www.utils.SystemUtil;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAlarmSettingFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, ValueCallback<BleConnectStatus>, CompoundButton.OnCheckedChangeListener {


    SeekBar sb_warn_distance;
    TextView tv_warning_setting_save;
    TextView warn_right;
    TextView alert_right;
    SeekBar sb_alert_distance;
    SeekBar sb_face_a;
    SeekBar sb_face_n;
    SeekBar sb_static_a;
    SeekBar sb_static_n;
    SeekBar sb_back_a;
    SeekBar sb_back_n;
    TextView static_a_right;
    TextView static_n_right;
    TextView face_a_right;
    TextView face_n_right;
    TextView back_a_right;
    TextView back_n_right;
    TextView tv_reset;

    Switch sw_more;
    LinearLayout ll_more;
    SeekBar sb_alarm_level;
    TextView sb_alarm_level_left;
    TextView sb_alarm_level_right;
    Switch sw_warn;
    Switch sw_silence;

    EditText et_light;
    EditText et_auto_connect_rssi;

    /**
     * Raw seek bar progress values; the distances and the N values are shown in tenths, the A
     * values as plain integers.
     */
    private int warnDistance = 0;
    private int alertDistance = 0;
    private int staticA = 0;
    private int staticN = 0;
    private int faceA = 0;
    private int faceN = 0;
    private int backA = 0;
    private int backN = 0;
    /**
     * light and rssi only carry the loaded or reset values into the text fields; saveParam parses
     * the fields instead of reading these.
     */
    private int light = 0;
    private int rssi = 0;

    /**
     * Placeholder until initParams overwrites it with the saved or default level.
     */
    int alarmLevel = 53;
    private boolean showWarn;
    private boolean silence;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView() {
        FragmentActivity activity = getActivity();

        // Removed again in onDestroyView; onReceiveValue is the callback this registers.
        BleHelper.getInstance().addBleConnectStatusValueCallback(this);
        // Views are looked up through the host activity, not the fragment's own view, so this
        // fragment's layout must already be in the activity's view hierarchy.
        sb_warn_distance = activity.findViewById(R.id.sb_warn_distance);
        sb_alert_distance = activity.findViewById(R.id.sb_alert_distance);
        sb_face_a = activity.findViewById(R.id.sb_face_a);
        sb_face_n = activity.findViewById(R.id.sb_face_n);
        sb_back_a = activity.findViewById(R.id.sb_back_a);
        sb_back_n = activity.findViewById(R.id.sb_back_n);
        sb_static_a = activity.findViewById(R.id.sb_static_a);
        sb_static_n = activity.findViewById(R.id.sb_static_n);
        tv_warning_setting_save = activity.findViewById(R.id.tv_warning_setting_save);
        warn_right = activity.findViewById(R.id.warn_right);
        alert_right = activity.findViewById(R.id.alert_right);
        static_a_right = activity.findViewById(R.id.static_a_right);
        static_n_right = activity.findViewById(R.id.static_n_right);
        face_a_right = activity.findViewById(R.id.face_a_right);
        face_n_right = activity.findViewById(R.id.face_n_right);
        back_a_right = activity.findViewById(R.id.back_a_right);
        back_n_right = activity.findViewById(R.id.back_n_right);
        tv_reset = activity.findViewById(R.id.tv_reset);
        sw_more = activity.findViewById(R.id.sw_more);
        ll_more = activity.findViewById(R.id.ll_more);
        et_light = activity.findViewById(R.id.et_light);
        et_auto_connect_rssi = activity.findViewById(R.id.et_auto_connect_rssi);
        sb_alarm_level = activity.findViewById(R.id.sb_alarm_level);
        sb_alarm_level_left = activity.findViewById(R.id.sb_alarm_level_left);
        sb_alarm_level_right = activity.findViewById(R.id.sb_alarm_level_right);

        sw_silence = getActivity().findViewById(R.id.sw_silence);
        sw_warn = getActivity().findViewById(R.id.sw_warn);
        // Listeners are attached before initParams, so its setChecked calls pass through
        // onCheckedChanged, which stores the same values again.
        sw_silence.setOnCheckedChangeListener(this);
        sw_warn.setOnCheckedChangeListener(this);
        initParams();
        // Called explicitly because setProgress fires no listener when a bar already holds that
        // value, which would leave those readouts stale.
        setRightValue();
    }

    @Override
    protected void initObject() {
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setonclick() {
        tv_warning_setting_save.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        sb_warn_distance.setOnSeekBarChangeListener(this);
        sb_alert_distance.setOnSeekBarChangeListener(this);
        sb_face_a.setOnSeekBarChangeListener(this);
        sb_face_n.setOnSeekBarChangeListener(this);
        sb_back_a.setOnSeekBarChangeListener(this);
        sb_back_n.setOnSeekBarChangeListener(this);
        sb_static_a.setOnSeekBarChangeListener(this);
        sb_static_n.setOnSeekBarChangeListener(this);
        sb_alarm_level.setOnSeekBarChangeListener(this);
        // Only toggles the extra section's visibility; the switch state is not saved.
        sw_more.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ll_more.setVisibility(isChecked?View.VISIBLE:View.GONE);
        });


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //断开广播
        EventBus.getDefault().unregister(this);
        BleHelper.getInstance().removeBleConnectStatusValueCallback(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribe(MessageEvent messageEvent) {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic setProgress calls in initParams and resetView
        // update the fields too.
        int id = seekBar.getId();
        if (id == R.id.sb_alert_distance) {
            alertDistance = sb_alert_distance.getProgress();
        } else if (id == R.id.sb_warn_distance) {
            warnDistance = sb_warn_distance.getProgress();
        } else if (id == R.id.sb_static_a) {
            staticA = sb_static_a.getProgress();
        } else if (id == R.id.sb_static_n) {
            staticN = sb_static_n.getProgress();
        } else if (id == R.id.sb_face_a) {
            faceA = sb_face_a.getProgress();
        } else if (id == R.id.sb_face_n) {
            faceN = sb_face_n.getProgress();
        } else if (id == R.id.sb_back_a) {
            backA = sb_back_a.getProgress();
        } else if (id == R.id.sb_back_n) {
            backN = sb_back_n.getProgress();
        } else if (id == R.id.sb_alarm_level) {
            alarmLevel = sb_alarm_level.getProgress();
        }
        setRightValue();
    }

    private void setRightValue() {
        // Tenths of a unit: progress 25 shows 2.5. String.format uses the default locale, so some
        // locales show 2,5.
        alert_right.setText(String.format("%.1f", alertDistance / 10F));
        warn_right.setText(String.format("%.1f", warnDistance / 10F));
        static_a_right.setText("" + staticA);
        static_n_right.setText(String.format("%.1f", staticN / 10F));
        face_a_right.setText("" + faceA);
        face_n_right.setText(String.format("%.1f", faceN / 10F));
        back_a_right.setText("" + backA);
        back_n_right.setText(String.format("%.1f", backN / 10F));
        sb_alarm_level_right.setText("" + alarmLevel);
    }

    private void initParams() {
        // The array must hold at least 11 entries, in order warn, alert, staticA, staticN, faceA,
        // faceN, backA, backN, light, rssi, alarmLevel.
        int[] param = SystemUtil.getParamByModel();
        // Each default from the model array is passed as the fallback for its saved key.
        warnDistance = PreferenceUtil.getIntValue(getContext(), "warnDistance", param[0]);
        alertDistance = PreferenceUtil.getIntValue(getContext(), "alertDistance", param[1]);
        staticA = PreferenceUtil.getIntValue(getContext(), "staticA", param[2]);
        staticN = PreferenceUtil.getIntValue(getContext(), "staticN", param[3]);
        faceA = PreferenceUtil.getIntValue(getContext(), "faceA", param[4]);
        faceN = PreferenceUtil.getIntValue(getContext(), "faceN", param[5]);
        backA = PreferenceUtil.getIntValue(getContext(), "backA", param[6]);
        backN = PreferenceUtil.getIntValue(getContext(), "backN", param[7]);
        light = PreferenceUtil.getIntValue(getContext(), "light", param[8]);
        rssi = PreferenceUtil.getIntValue(getContext(), "rssi", param[9]);
        alarmLevel = PreferenceUtil.getIntValue(getContext(), "alarmLevel", param[10]);
        // hasSilence falls back to true and showWarn to false; neither has a model default.
        silence = PreferenceUtil.getBooleanValue(getContext(), "hasSilence", true);
        showWarn = PreferenceUtil.getBooleanValue(getContext(), "showWarn", false);
        sw_warn.setChecked(showWarn);
        sw_silence.setChecked(silence);
        et_light.setText("" + light);
        et_auto_connect_rssi.setText("" + rssi);
        setProgress();
    }

    private void setProgress() {
        // SeekBar clamps values outside its range, and once listeners are set a change of progress
        // fires onProgressChanged, which copies the clamped value back into the field.
        sb_alert_distance.setProgress(alertDistance);
        sb_warn_distance.setProgress(warnDistance);
        sb_static_a.setProgress(staticA);
        sb_static_n.setProgress(staticN);
        sb_face_a.setProgress(faceA);
        sb_face_n.setProgress(faceN);
        sb_back_a.setProgress(backA);
        sb_back_n.setProgress(backN);
        sb_alarm_level.setProgress(alarmLevel);
    }

    /**
     * Restores model defaults into the fields, bars and text fields but writes nothing to
     * preferences and leaves both switches alone; nothing persists until save.
     */
    private void resetView() {
        int[] param = SystemUtil.getParamByModel();
        warnDistance = param[0];
        alertDistance = param[1];
        staticA = param[2];
        staticN = param[3];
        faceA = param[4];
        faceN = param[5];
        backA = param[6];
        backN = param[7];
        light = param[8];
        rssi = param[9];
        alarmLevel = param[10];
        et_light.setText("" + light);
        et_auto_connect_rssi.setText("" + rssi);
        alarmLevel = param[10];
        setProgress();
    }

    private void saveParam() {
        // warnDistance must be strictly smaller: 30 and 30 is rejected with a toast and nothing is
        // saved or sent.
        if (warnDistance >= alertDistance) {
            MyToast.showShort(getContext(), "报警强度必须大于预警强度！");
            return;
        }
        // These locals shadow the fields. Both parses share one try block: if light fails, both
        // keep 50 and -30. If only rssi fails, light keeps its parsed value and rssi stays -30.
        int light = 50;
        int rssi = -30;
        try {
            light = Integer.parseInt(et_light.getText().toString());
            rssi = Integer.parseInt(et_auto_connect_rssi.getText().toString());
        } catch (Exception e) {
        }

        // Values go to preferences under the same keys initParams reads, so the next load shows
        // them.
        PreferenceUtil.setIntValue(getContext(), "warnDistance", warnDistance);
        PreferenceUtil.setIntValue(getContext(), "alertDistance", alertDistance);
        PreferenceUtil.setIntValue(getContext(), "staticA", staticA);
        PreferenceUtil.setIntValue(getContext(), "staticN", staticN);
        PreferenceUtil.setIntValue(getContext(), "faceA", faceA);
        PreferenceUtil.setIntValue(getContext(), "faceN", faceN);
        PreferenceUtil.setIntValue(getContext(), "backA", backA);
        PreferenceUtil.setIntValue(getContext(), "backN", backN);
        PreferenceUtil.setIntValue(getContext(), "light", light);
        PreferenceUtil.setIntValue(getContext(), "rssi", rssi);
        PreferenceUtil.setIntValue(getContext(), "alarmLevel", alarmLevel);
        PreferenceUtil.setBooleanValue(getContext(), "hasSilence", silence);
        PreferenceUtil.setBooleanValue(getContext(), "showWarn", showWarn);
        // AlarmService gets both distances, the parsed light and the two switch flags; rssi is not
        // passed here.
        AlarmService.initAlarmParam(warnDistance, alertDistance, light, showWarn, silence);
        // BleHelper receives alarmLevel in the first, third and fifth positions, each followed by
        // staticN, faceN or backN; the A values are stored but not passed.
        BleHelper.getInstance().initAlarmParam(alarmLevel, staticN, alarmLevel, faceN, alarmLevel, backN);

        // Reached only when the distance check passed; parse failures still end here, using the
        // fallbacks.
        MyToast.showShortLong(getContext(), "保存成功");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_warning_setting_save) {
            saveParam();
        } else if (v.getId() == R.id.tv_reset) {
            resetView();
        }
    }

    @Override
    public void onReceiveValue(BleConnectStatus value) {
        // The status callback can arrive after the fragment is detached, and requireActivity
        // throws IllegalStateException then, so isAdded guards it.
        if (value == BleConnectStatus.CLOSE && isAdded()) {
            requireActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switch states stay in memory until saveParam writes them.
        if (buttonView.getId() == R.id.sw_silence) {
            silence = isChecked;
        } else if (buttonView.getId() == R.id.sw_warn) {
            showWarn = isChecked;
        }

    }
}
