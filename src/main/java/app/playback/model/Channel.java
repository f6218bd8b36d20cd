/*
 * Plain holder for one channel, built from JSON by fromJson. A field is read only when it is
 * present and not JSON null, because optString would turn a JSON null into the text "null";
 * missing fields stay empty.
 */
package app.playback.model;

import org.json.JSONObject;

/**
 * A channel of the catch-up page. order is shown as text; a logo that does not start with "http"
 * is relative to the data host.
 */
public class Channel {
    public String id = "";
    public String order = "";
    public String name = "";
    public String logo = "";

    public Channel() {
    }

    public static Channel fromJson(JSONObject o) {
        Channel c = new Channel();
        c.id = o.isNull("id") ? "" : o.optString("id");
        c.order = o.isNull("order") ? "" : o.optString("order");
        c.name = o.isNull("name") ? "" : o.optString("name");
        c.logo = o.isNull("logo") ? "" : o.optString("logo");
        return c;
    }
}
