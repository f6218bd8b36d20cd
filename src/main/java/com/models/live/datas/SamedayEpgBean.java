/*
 * Holds one guide entry, built by fromJson, which turns missing or JSON-null fields into empty
 * strings. SamedayEpgAdapter parses the start and end strings into minutes to place the entry
 * within the day.
 */
package com.models.live.datas;

import org.json.JSONObject;

/**
 * One programme of today's guide of a live channel. Times are "HH:mm".
 */
public class SamedayEpgBean {
    public String startTime;
    public String endTime;
    public String title;

    public SamedayEpgBean() {
    }

    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public String getTitle() { return title; }

    public static SamedayEpgBean fromJson(JSONObject o) {
        SamedayEpgBean b = new SamedayEpgBean();
        b.startTime = o.isNull("startTime") ? "" : o.optString("startTime");
        b.endTime = o.isNull("endTime") ? "" : o.optString("endTime");
        b.title = o.isNull("title") ? "" : o.optString("title");
        return b;
    }
}
