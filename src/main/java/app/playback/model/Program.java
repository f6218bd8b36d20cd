/*
 * Plain holder for one past programme, read from JSON by fromJson. A missing or JSON-null field
 * stays empty instead of becoming the text "null". Two programmes are equal when all four fields
 * match, and hashCode uses the same fields, so a Program can serve as a map key or a set member.
 */
package app.playback.model;

import org.json.JSONObject;

import java.util.Objects;

/**
 * A past programme of a channel on one day, shown as "start-end title"; url plays it.
 */
public class Program {
    public String startTime = "";
    public String endTime = "";
    public String title = "";
    public String url = "";

    public Program() {
    }

    public static Program fromJson(JSONObject o) {
        Program p = new Program();
        p.startTime = o.isNull("startTime") ? "" : o.optString("startTime");
        p.endTime = o.isNull("endTime") ? "" : o.optString("endTime");
        p.title = o.isNull("title") ? "" : o.optString("title");
        p.url = o.isNull("url") ? "" : o.optString("url");
        return p;
    }

    /** The same programme: same times, title and url (marks the playing row of the guide). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Program)) return false;
        Program p = (Program) o;
        return Objects.equals(startTime, p.startTime) && Objects.equals(endTime, p.endTime)
                && Objects.equals(title, p.title) && Objects.equals(url, p.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime, title, url);
    }
}
