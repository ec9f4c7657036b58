/*
 * Model contract for the home fragment. It loads the language texts, starts and cancels an
 * animation on an ImageView, and checks a stored state before calling back through
 * ICallConnectedStateListener.
 */
package com.caltefen.www.home.fragment.homeFragment.mode.interfaces;

import android.content.Context;
import android.widget.ImageView;

import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Model of the home fragment.
 */
public interface UserHomeFragment {

    void languageData(Context context, ICallLanguageListener callLanguageListener);

    void startObjectAnimator(Context context, ImageView imageView);

    void cancelObjectAnimator(Context context, ImageView imageView);

    void connectedState(Context context, ICallConnectedStateListener iCallConnectedStateListener);
}
