/*
 * Model contract for the Bluetooth search screen: languageData loads its texts and hands them to
 * the listener.
 */
package com.caltefen.www.search.mode.interfaces;

import android.content.Context;

import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Model of the Bluetooth search screen.
 */
public interface UserSearch {

    void languageData(Context context, ICallLanguageListener callLanguageListener);
}
