/*
 * Links an IUnBindView to the UnBind model. language(context) asks the model for localized text
 * and relays the resulting LanguageBean to the view's languageSuccess.
 */
package com.caltefen.www.setting.fragment.dialog.unBind.presenter;

import android.content.Context;

import com.caltefen.www.setting.fragment.dialog.unBind.mode.UnBind;
import com.caltefen.www.setting.fragment.dialog.unBind.mode.interfaces.UserUnBind;
import com.caltefen.www.setting.fragment.dialog.unBind.view.IUnBindView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

public class UnBindPresenter {

    private IUnBindView unBindView;
    private UserUnBind userUnBind;

    public UnBindPresenter(IUnBindView unBindView) {
        this.unBindView = unBindView;
        // The model is always UnBind, created here, and nothing replaces it later.
        this.userUnBind = new UnBind();
    }



    public void language(Context context) {
        // The anonymous listener only forwards the result. It runs on the caller's thread because
        // UnBind invokes it before languageData returns.
        userUnBind.languageData(context, new ICallLanguageListener() {
            @Override
            public void languageSuccess(LanguageBean languageBean) {
                unBindView.languageSuccess(languageBean);
            }
        });
    }
}
