/*
 * Holds app-wide int flags as mutable static fields, all starting at 0.
 */
package com.caltefen.www.utils;

public class GlobalVariable {

    public static int isUnBind =0 ;// 是否解绑

    public static int quick_click_add = 0 ;

    public static int isConneted = 0 ;

    public static int isClose = 0 ;
}
