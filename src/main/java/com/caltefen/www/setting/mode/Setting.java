/*
 * Supplies the main settings screen's localized labels and chooses which alarm-name variant to
 * show, both from the saved language preference. languageData saves "chinese" when the preference
 * is empty, parses "lang/<language>/setting.json" and fills a LanguageBean with the device, MAC
 * address, alarm, alert and system settings labels. showAlarmName picks the Chinese or English
 * callback by comparing the same preference.
 */
package com.caltefen.www.setting.mode;

import android.content.Context;

import com.caltefen.www.setting.mode.interfaces.ICallShowAlarmNameListener;
import com.caltefen.www.setting.mode.interfaces.UserSetting;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting implements UserSetting {

    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {
        try {
            // Only the stored preference is defaulted here; the bean's selected language is not
            // set.
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("")){
                PreferenceUtil.setStringValue(context, PreferenceSaveKey.LANGUAGE,"chinese");
            }
            // Read after the default is saved, so an empty preference yields
            // "lang/chinese/setting.json".
            JSONObject jsonObject = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext()).getJson("lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/setting.json"));
            JSONObject text = jsonObject.optJSONObject("text");
            // Created only after parsing succeeds; missing keys under "text" become "".
            LanguageBean languageBean = new LanguageBean();
            languageBean.setDevice_settings(text.optString("device_settings"));
            languageBean.setDevice_name(text.optString("device_name"));
            languageBean.setMac_address(text.optString("mac_address"));
            languageBean.setAlarm_settings(text.optString("alarm_settings"));
            languageBean.setAlert_settings(text.optString("alert_settings"));
            languageBean.setSystem_settings(text.optString("system_settings"));
            // No callback fires when the JSON fails to parse.
            callLanguageListener.languageSuccess(languageBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAlarmName(Context context, ICallShowAlarmNameListener callShowAlarmNameListener) {
            // Only the exact string "chinese" selects the Chinese name; any other value, including
            // an empty preference before languageData has run, selects English.
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("chinese")){
                callShowAlarmNameListener.showChineseAlarmName();
            }else {
                callShowAlarmNameListener.showEnglishAlarmName();
            }
    }
}
