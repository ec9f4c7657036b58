/*
 * Model contract for the unbind dialog: languageData loads its texts and hands them to the
 * listener.
 */
package com.caltefen.www.setting.fragment.dialog.unBind.mode.interfaces;

import android.content.Context;

import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Model of the unbind dialog.
 */
public interface UserUnBind {

    void languageData(Context context, ICallLanguageListener callLanguageListener);
}
