/*
 * Lets an activity supply the layout resource id that BaseActivity sets as its content.
 */
package com.caltefen.www.base.interfaces;

public interface LayoutProvider {
    int thisLayoutId();
}
