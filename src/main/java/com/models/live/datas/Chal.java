/*
 * Holds one live channel's id, name, stream url, logo and group. fromJson builds a channel from a
 * server JSON object, and the Parcel constructor and writeToParcel carry it between components.
 * Equality and hashing use only id and name, so the same channel listed under two groups counts as
 * one in sets and maps.
 */
package com.models.live.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Objects;

/**
 * A live TV channel. It travels in intents (the live page's channel list), so it is Parcelable.
 */
public class Chal implements Parcelable {
    public String id;
    public String name;
    public String url;
    public String logo;
    /** the group (category) the channel belongs to */
    public String group;

    public Chal() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }

    public static Chal fromJson(JSONObject o) {
        Chal c = new Chal();
        // A missing or JSON-null field becomes an empty string rather than null or the text
        // "null", so a channel built here has no null fields.
        c.id = o.isNull("id") ? "" : o.optString("id");
        c.name = o.isNull("name") ? "" : o.optString("name");
        c.url = o.isNull("url") ? "" : o.optString("url");
        c.logo = o.isNull("logo") ? "" : o.optString("logo");
        c.group = o.isNull("group") ? "" : o.optString("group");
        return c;
    }

    /** The same channel: same id and name, whatever group list holds it. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chal)) return false;
        Chal c = (Chal) o;
        // url, logo and group are left out, so two entries with different streams but the same id
        // and name are equal.
        return Objects.equals(id, c.id) && Objects.equals(name, c.name);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps equal channels hashing alike.
        return Objects.hash(id, name);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field has to be added
     * to both in the same place.
     */
    protected Chal(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        logo = in.readString();
        group = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(logo);
        dest.writeString(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild channels read back from a Parcel, such as an
     * intent's extras.
     */
    public static final Creator<Chal> CREATOR = new Creator<Chal>() {
        @Override
        public Chal createFromParcel(Parcel in) {
            return new Chal(in);
        }

        @Override
        public Chal[] newArray(int size) {
            return new Chal[size];
        }
    };

    @Override
    public String toString() {
        return "Chal{" + id + ", " + name + "}";
    }
}
