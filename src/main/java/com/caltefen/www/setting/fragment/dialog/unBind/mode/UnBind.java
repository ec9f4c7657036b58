/*
 * Builds the localized unlink-dialog text. It reads the saved language preference and, if that is
 * empty, saves "chinese" as the default. It then parses lang/<language>/setting.json from assets
 * and copies three strings from its "text" object into a LanguageBean. The bean is handed to the
 * listener synchronously. If parsing fails, the listener is never called.
 */
package com.caltefen.www.setting.fragment.dialog.unBind.mode;

import android.content.Context;

import com.caltefen.www.setting.fragment.dialog.unBind.mode.interfaces.UserUnBind;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBind implements UserUnBind {

    /**
     * 加载多语言数据
     */
    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {
        LanguageBean languageBean = new LanguageBean();
        try {
            // An empty preference is written back as "chinese" so that the path built below
            // re-reads it, giving lang/chinese/setting.json.
            if(PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("")){
                languageBean.setSelected_language("chinese");
                PreferenceUtil.setStringValue(context,PreferenceSaveKey.LANGUAGE,"chinese");
            }else{
                languageBean.setSelected_language(PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE));
            }
            JSONObject jsonObject = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext()).getJson("lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/setting.json"));
            JSONObject dataObject = jsonObject.optJSONObject("text");
            // optString yields "" for a missing key, so an absent entry becomes an empty label
            // rather than an error.
            languageBean.setYou_are_preparing_to_unlink_the_device(dataObject.optString("you_are_preparing_to_unlink_the_device"));
            languageBean.setCancel(dataObject.optString("cancel"));
            languageBean.setCheck(dataObject.optString("check"));
            callLanguageListener.languageSuccess(languageBean);
        } catch (JSONException e) {
            // On a JSONException only the stack trace is printed, so the dialog keeps whatever
            // text its layout already shows.
            e.printStackTrace();
        }
    }
}
