/*
 * Builds the password-screen labels in the current language. It reads the saved language,
 * defaulting to "chinese" and storing that value when none is set. It then loads
 * lang/<language>/login.json from the app's assets, copies four fields from its "text" object into
 * a LanguageBean, and passes the bean to the listener.
 */
package com.caltefen.www.home.dialog.parssword.mode;

import android.content.Context;

import com.caltefen.www.home.dialog.parssword.mode.interfaces.UserParssword;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码界面的语言数据
 */
public class Parssword implements UserParssword {
    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {
        LanguageBean languageBean = new LanguageBean();
        try {
            // An empty setting is replaced by "chinese" and saved, so later reads of the
            // preference find a language set.
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("")) {
                languageBean.setSelected_language("chinese");
                PreferenceUtil.setStringValue(context,PreferenceSaveKey.LANGUAGE,"chinese");
            }else {
                languageBean.setSelected_language(PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE));
            }

            JSONObject jsonObject = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext()).getJson("lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/login.json"));
            // optString returns an empty string for a missing key, so an absent label comes
            // through as empty text.
            JSONObject text = jsonObject.optJSONObject("text");
            languageBean.setEnter_password(text.optString("enter_password"));
            languageBean.setPassword(text.optString("password"));
            languageBean.setCancel(text.optString("cancel"));
            languageBean.setCheck(text.optString("check"));
            callLanguageListener.languageSuccess(languageBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
