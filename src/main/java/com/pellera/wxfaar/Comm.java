/*
 * Broadcast action names for commands sent between demo and lmt.
 */
package com.pellera.wxfaar;

//通用接口
public interface Comm {

    String action_demo2lmt = "com.pellera.demo2lmt";

    //lmt -> demo
    String action_lmt2demo = "com.pellera.lmt2demo";
}
