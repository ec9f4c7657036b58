/*
 * Defines three position levels, each with a string key and description, and looks up a constant
 * from its key.
 */
package com.caltefen.www.tfLite;

import java.util.HashMap;
import java.util.Map;

public enum PositionStatus {

    NORMAL("normal", "正常"),
    WARN("warn", "warn"),
    ALERT("alert", "alert");

    private final String status;
    private final String desc;

    private static final Map<String, PositionStatus> mapping = new HashMap<String, PositionStatus>(PositionStatus.values().length);

    static {
        for (PositionStatus status : PositionStatus.values()) {
            mapping.put(status.status, status);
        }
    }

    /**
     * Lookup is exact and case-sensitive: "warn" gives WARN, "Warn" or an unknown key gives null.
     */
    public static PositionStatus parseType(String status) {
        return mapping.get(status);
    }

    public String getStatus() {
        return status;
    }


    public String getDesc() {
        return desc;
    }

    PositionStatus(String status, String desc) {
        this.status = status;
        this.desc = desc;
    }

}
