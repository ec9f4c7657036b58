/*
 * Implements the alarm-setting model. It loads the list of selectable devices from a remote
 * endpoint, turns a chosen sensitivity level into numeric thresholds saved in preferences, loads
 * localized label text from asset JSON, and reports saved distances. Results go back only through
 * the listener objects passed into each method, so callers never receive return values. The shared
 * state is the preference store: getAllPhone reads the saved alarm or warning position, and
 * getPhoneInfo writes the thresholds and conditions.
 */
package com.caltefen.www.setting.fragment.alarmSetting.mode;

import android.content.Context;
import android.util.Log;

import com.caltefen.www.setting.fragment.alarmSetting.mode.dao.AlarmBean;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallAlarmListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallOpenWarningListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallPhoneInfoListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallProgressListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.UserAlarm;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.http.HttpConnect;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import java.util.ArrayList;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call is independent; the persistent values every method reads or writes live in
 * PreferenceUtil under PreferenceSaveKey constants.
 */
public class Alarm implements UserAlarm {

    String progresss;

    /**
     * Fetches the device list asynchronously. Type 0 applies the saved alarm position to choose
     * the selected entry, and any other type applies the saved warning position. The listener gets
     * getAllPhoneSuccess with the list, or getAllPhoneFail when the code is not "200" or parsing
     * throws.
     */
    @Override
    public void getAllPhone(final int type, Context context, final ICallAlarmListener callAlarmListener) {
        HttpConnect
                .getInstance()
                .get(context, "http://api.vendor.example/prod-api/get_all_phone", new HttpConnect.CallbackResult() {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            ArrayList<AlarmBean> list = new ArrayList<>();
                            // The body string is read once and parsed into a single JSONObject
                            // here; a null body or malformed JSON lands in the catch below.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // optString turns a numeric 200 into "200" too, so both string and
                            // number codes match; a missing code gives "" and takes the failure
                            // branch.
                            if (jsonObject.optString("code").equals("200")) {
                                Log.e("object", jsonObject + "url=http://api.vendor.example/prod-api/get_all_phone");
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject phone = jsonArray.optJSONObject(i);
                                    AlarmBean mAlarmBean = new AlarmBean();
                                    // Starts with index 0 selected because selected() leaves the
                                    // list untouched when the saved position is 0.
                                    if (i == 0) {
                                        mAlarmBean.setIs_selected(1);
                                    } else {
                                        mAlarmBean.setIs_selected(0);
                                    }
                                    mAlarmBean.setId(phone.optString("id"));
                                    mAlarmBean.setPhone_name(phone.optString("phone_name"));
                                    mAlarmBean.setIs_del(phone.optString("is_del"));
                                    list.add(mAlarmBean);
                                }
                                // Example: with three devices, type 1 and a saved warning position
                                // of 2, index 2 ends up selected and indexes 0 and 1 are cleared.
                                if (type == 0) {
                                    selected(PreferenceUtil.getIntValue(context, PreferenceSaveKey.ALARMPOSITION), list);
                                } else {
                                    selected(PreferenceUtil.getIntValue(context, PreferenceSaveKey.WARNINGPOSITION), list);
                                }
                                callAlarmListener.getAllPhoneSuccess(list);
                            } else {
                                callAlarmListener.getAllPhoneFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any thrown exception, including a missing data array that makes
                            // jsonArray null, is reported as a plain failure.
                            callAlarmListener.getAllPhoneFail();
                        }
                    }

                    @Override
                    public void onNotNetwork() {

                    }

                    @Override
                    public void onFailure(String e) {

                    }
                });
    }

    /**
     * Maps a sensitivity level string from "1" to "6" to thresholds and saves them. Type 1 saves
     * alarm values and type 2 saves a warning value, and each is followed by its own listener's
     * success callback. Any other type saves nothing and calls no listener.
     */
    @Override
    public void getPhoneInfo(Context context, String progress, String id, int warningPosition, int warningDistance, int type, ICallPhoneInfoListener iCallPhoneInfoListener, ICallOpenWarningListener iCallOpenWarningListener) {
        // Per-level presets: strength, medium, accuracy
        String[] level1 = {"49", "2.6", "4"};
        String[] level2 = {"54", "2.6", "4"};
        String[] level3 = {"58", "2.6", "4"};
        String[] level4 = {"62", "2.6", "5"};
        String[] level5 = {"64", "2.6", "5"};
        String[] level6 = {"69", "2.6", "6"};
        // Fallback values used when progress is not "1" to "6"; the fallback strength of 70 is
        // higher than every preset.
        double strength = 70;
        double medium = 2.6;
        double accuracy = 4;
        Log.e("报警条件", "progress:" + progress);
        // Example: progress "4" selects level4, giving strength 62, medium 2.6 and accuracy 5.
        if ("1".equals(progress)) {
            strength = Double.valueOf(level1[0]);
            medium = Double.valueOf(level1[1]);
            accuracy = Double.valueOf(level1[2]);
        } else if ("2".equals(progress)) {
            strength = Double.valueOf(level2[0]);
            medium = Double.valueOf(level2[1]);
            accuracy = Double.valueOf(level2[2]);
        } else if ("3".equals(progress)) {
            strength = Double.valueOf(level3[0]);
            medium = Double.valueOf(level3[1]);
            accuracy = Double.valueOf(level3[2]);
        } else if ("4".equals(progress)) {
            strength = Double.valueOf(level4[0]);
            medium = Double.valueOf(level4[1]);
            accuracy = Double.valueOf(level4[2]);
        } else if ("5".equals(progress)) {
            strength = Double.valueOf(level5[0]);
            medium = Double.valueOf(level5[1]);
            accuracy = Double.valueOf(level5[2]);
        } else if ("6".equals(progress)) {
            strength = Double.valueOf(level6[0]);
            medium = Double.valueOf(level6[1]);
            accuracy = Double.valueOf(level6[2]);
        }
        if (type == 1) {
            // Double.valueOf parses the level itself, so "4" is stored as 4.0; a non-numeric
            // progress throws here, before any value is saved.
            PreferenceUtil.setDoubleValue(context, PreferenceSaveKey.ALARMCONDITION, Double.valueOf(progress));
            PreferenceUtil.setDoubleValue(context, PreferenceSaveKey.STRENGTH, strength);
            PreferenceUtil.setDoubleValue(context, PreferenceSaveKey.MEDIUM, medium);
            PreferenceUtil.setDoubleValue(context, PreferenceSaveKey.ACCURACY, accuracy);
            iCallPhoneInfoListener.getPhoneInfoSuccess(type);
            // Event code "43" is posted only after all four values are saved and the listener has
            // been told.
            EventBus.getDefault().post(new MessageEvent("43", ""));
        } else if (type == 2) {
            // Warning levels use their own scale, separate from the presets above: "1" gives 4,
            // "3" gives 5.5, "6" gives 6.2, and anything else gives 2.5.
            double m = 2.5;
            if ("1".equals(progress)) {
                m = 4;
            } else if ("2".equals(progress)) {
                m = 4.5;
            } else if ("3".equals(progress)) {
                m = 5.5;
            } else if ("4".equals(progress)) {
                m = 5.8;
            } else if ("5".equals(progress)) {
                m = 6.0;
            } else if ("6".equals(progress)) {
                m = 6.2;
            }
            PreferenceUtil.setDoubleValue(context, PreferenceSaveKey.WARNINGCONDITION, m);
            iCallOpenWarningListener.openWarningSuccess();
        }
    }

    /**
     * Loads labels from the asset file lang/<language>/setting.json and passes them to the
     * listener. If no language is stored yet, it stores "chinese" first.
     */
    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {
        try {
            // Writing the default back means the path built below, and later reads, see "chinese"
            // rather than an empty string.
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("")) {
                PreferenceUtil.setStringValue(context, PreferenceSaveKey.LANGUAGE, "chinese");
            }
            LanguageBean languageBean = new LanguageBean();
            JSONObject text = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext())
                    .getJson("lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/setting.json"))
                    .optJSONObject("text");
            languageBean.setSelect_alarm_strength(text.optString("select_alarm_strength"));
            languageBean.setSelect_warning_strength(text.optString("select_warning_strength"));
            languageBean.setLevel_1_as_the_maximum_search_completed(text.optString("level_1_as_the_maximum_search_completed"));
            languageBean.setSelect_distance(text.optString("select_distance"));
            languageBean.setPreset(text.optString("preset"));
            languageBean.setMeter(text.optString("meter"));
            languageBean.setSave_settings(text.optString("save_settings"));
            languageBean.setSaveSuccess(text.optString("save_success"));
            languageBean.setThe_warning_distance_cannot_be_greater_than_the_alarm(text.optString("the_warning_distance_cannot_be_greater_than_the_alarm"));
            // Unlike the optString calls above, getString throws when this key is absent, so the
            // JSONException path skips languageSuccess and the listener hears nothing.
            languageBean.setLogin_failed_please_check_if_network_is_normal(text.getString("login_failed_please_check_if_network_is_normal"));
            callLanguageListener.languageSuccess(languageBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 reports the saved alarm distance and any other type the saved warning distance. A
     * stored 0 counts as no saved distance and goes to zeroProgress.
     */
    @Override
    public void showProgress(Context context, int type, ICallProgressListener iCallProgressListener) {
        if (type == 0) {
            if (PreferenceUtil.getIntValue(context, PreferenceSaveKey.ALARMDISTANCE) == 0) {
                iCallProgressListener.zeroProgress();
            } else iCallProgressListener.haveProgress(PreferenceUtil.getIntValue(context, PreferenceSaveKey.ALARMDISTANCE));
        } else {
            if (PreferenceUtil.getIntValue(context, PreferenceSaveKey.WARNINGDISTANCE) == 0) {
                iCallProgressListener.zeroProgress();
            } else iCallProgressListener.haveProgress(PreferenceUtil.getIntValue(context, PreferenceSaveKey.WARNINGDISTANCE));
        }
    }

    /**
     * Marks only the entry at position as selected and clears all the others. Position 0 is
     * skipped, which keeps the default from getAllPhone; a position at or past the list size
     * clears every entry.
     */
    private void selected(int position, ArrayList<AlarmBean> list) {
        if (position != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == position) {
                    list.get(i).setIs_selected(1);
                } else {
                    list.get(i).setIs_selected(0);
                }
            }
        }
    }


}
