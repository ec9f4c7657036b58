/*
 * Model contract for the password dialog: languageData loads the texts for a context and passes
 * them to the given listener.
 */
package com.caltefen.www.home.dialog.parssword.mode.interfaces;

import android.content.Context;

import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Model of the password dialog.
 */
public interface UserParssword {

    void languageData(Context context, ICallLanguageListener callLanguageListener);
}
