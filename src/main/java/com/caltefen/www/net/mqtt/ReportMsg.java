/*
 * Plain data holder for alarm report timing, with a list of hold times plus start and clear alarm
 * timestamps, each exposed through a getter and setter.
 */
package com.caltefen.www.net.mqtt;

import java.util.ArrayList;
import java.util.List;

public class ReportMsg {

    /**
     * Starts as an empty list, so getHoldTime is non-null until setHoldTime replaces the list,
     * possibly with null.
     */
    private List<Long> holdTime = new ArrayList<>();

    /**
     * 启动报警时间
     */
    private Long alarmTime;//启动报警时间

    /**
     * 解除报警时间
     */
    private Long lastAlarmTime;//解除报警时间

    public List<Long> getHoldTime() {
        return holdTime;
    }

    public void setHoldTime(List<Long> holdTime) {
        this.holdTime = holdTime;
    }

    public Long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(Long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public Long getLastAlarmTime() {
        return lastAlarmTime;
    }

    public void setLastAlarmTime(Long lastAlarmTime) {
        this.lastAlarmTime = lastAlarmTime;
    }
}
