/*
 * Lists phone movement states, each with a unique integer code and a Chinese description, with
 * reverse lookup from code to constant and a helper that counts one state in a list.
 */
package com.caltefen.www.tfLite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MobileStatus {

    STOP(0, "静止"),
    STAND_PLAY(1, "站着玩"),
    STAN_TURNAROUND(2, "站着转"),
    WALK(3, "走"),
    IN_POCKET(4, "放兜里走");

    private final int status;
    private final String desc;

    /**
     * Sized to the number of constants and filled once in the static block; codes 0 to 4 are
     * distinct, so no entry overwrites another.
     */
    private static final Map<Integer, MobileStatus> mapping = new HashMap<Integer, MobileStatus>(MobileStatus.values().length);

    static {
        for (MobileStatus status : MobileStatus.values()) {
            mapping.put(status.status, status);
        }
    }

    /**
     * Returns null for a code outside 0 to 4 or for a null argument.
     */
    public static MobileStatus parseType(Integer status) {
        return mapping.get(status);
    }

    public int getStatus() {
        return status;
    }


    public String getDesc() {
        return desc;
    }

    MobileStatus(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * Compares by identity; for example, [WALK, STOP, WALK] with WALK gives 2, and an empty list
     * gives 0.
     */
    public static int count(List<MobileStatus> list, MobileStatus mobileStatus) {

        int count = 0;
        for (MobileStatus status : list) {
            if (status == mobileStatus) {
                count++;
            }
        }
        return count;
    }

}
