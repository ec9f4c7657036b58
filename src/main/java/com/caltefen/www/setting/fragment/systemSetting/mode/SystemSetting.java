/*
 * Loads the system-settings screen's localized labels from a per-language JSON asset and reports
 * the app's version name, handing each result to a listener callback. languageData reads the saved
 * language preference, saving "chinese" when it is empty, then parses
 * "lang/<language>/setting.json" and copies strings from its "text" object into a LanguageBean.
 * getAppVersionName asks the PackageManager for this package's version name and reports it with a
 * "v" prefix, or reports failure when it is null or empty. Both methods call their listener before
 * returning.
 */
package com.caltefen.www.setting.fragment.systemSetting.mode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.caltefen.www.setting.fragment.systemSetting.mode.interfaces.UserSystemSetting;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.languageUtils.intertaces.ICallVersionNameListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSetting implements UserSystemSetting {
    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {
        try {
            LanguageBean languageBean = new LanguageBean();
            // An empty preference is replaced by "chinese" and saved, so the asset path built
            // below never has an empty language segment.
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("")){
                languageBean.setSelected_language("chinese");
                PreferenceUtil.setStringValue(context, PreferenceSaveKey.LANGUAGE,"chinese");
            }else {
                languageBean.setSelected_language(PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE));
            }
            // The preference is read again here, after any default was saved; with "chinese" the
            // asset read is "lang/chinese/setting.json".
            JSONObject jsonObject = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext()).getJson("lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/setting.json"));
            JSONObject text = jsonObject.optJSONObject("text");
            // optString returns "" for a key missing from "text", so absent labels become empty
            // strings rather than errors.
            languageBean.setUnlink(text.optString("unlink"));
            languageBean.setLanguage(text.optString("language"));
            languageBean.setCalling_test(text.optString("calling_test"));
            languageBean.setSave_settings(text.optString("save_settings"));
            languageBean.setStop_calling(text.optString("stop_calling"));
            languageBean.setCurrent_version(text.optString("current_version"));
            languageBean.setSaveSuccess(text.optString("save_success"));
            // The listener is reached only when the JSON parses; on JSONException the trace is
            // printed and no callback fires.
            callLanguageListener.languageSuccess(languageBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getAppVersionName(Context context, ICallVersionNameListener iCallVersionNameListener) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
            // A null or empty name reports failure and returns early, so the success path below is
            // skipped.
            if (versionName == null || versionName.length() <= 0) {
                iCallVersionNameListener.versionNameFail("");
                return;
            }
        } catch (Exception e) {
            // After an exception the method falls through to success with whatever versionName
            // holds, which is "" if the lookup itself threw.
            Log.e("VersionInfo", "Exception", e);
        }
        // For example, a version name of "1.2" is reported as "v1.2".
        iCallVersionNameListener.versionNameSuccess("v" + versionName);
    }
}
