/*
 * Loads the localized strings for the search screen from a JSON asset chosen by the stored
 * language preference. It passes the result to the listener synchronously on the caller's thread.
 */
package com.caltefen.www.search.mode.service;

import android.content.Context;

import com.caltefen.www.search.mode.interfaces.UserSearch;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Search implements UserSearch {
    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {
        try {
            // An empty stored language becomes "chinese", which is then saved for later reads.
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("")) {
                PreferenceUtil.setStringValue(context, PreferenceSaveKey.LANGUAGE, "chinese");
            }
            // With the stored language "chinese", the asset read is "lang/chinese/home.json".
            JSONObject languageJsonObject = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext()).getJson("lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/home.json"));
            // The asset must contain a "text" object; optJSONObject returns null when it is
            // absent.
            JSONObject text = languageJsonObject.optJSONObject("text");
            LanguageBean languageBean = new LanguageBean();
            languageBean.setBurglar_alarm(text.optString("burglar_alarm"));
            // The callback runs before this method returns.
            callLanguageListener.languageSuccess(languageBean);
        } catch (JSONException e) {
            // On a parse failure, only the stack trace is printed and the listener is never
            // called.
            e.printStackTrace();
        }
    }
}
