/*
 * One-method callback that the home fragment's model invokes through connectedState.
 */
package com.caltefen.www.home.fragment.homeFragment.mode.interfaces;

/**
 * Called when the stored search-complete flag is set.
 */
public interface ICallConnectedStateListener {

    void connectedState();
}
