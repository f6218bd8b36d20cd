/*
 * Describes one episode in two halves. fromJson fills the identity (movie id, index, name and url)
 * from the server. The watch state (playProgress, playTotalProgress, playOver) stays 0 or false
 * until set through the setters, as VodTagHelper does from a saved position.
 */
package com.vod.db.datas;

import org.json.JSONObject;

/**
 * One episode of a movie: its relative play url and, once watched, the saved position.
 */
public class VODPlayUrl {
    public int vodId;
    /** 0-based episode index */
    public int urlIndex;
    public String name;
    /** relative to the vod host */
    public String url;
    /** saved position in ms */
    public int playProgress;
    /** episode length in ms */
    public int playTotalProgress;
    public boolean playOver;

    public VODPlayUrl() {
    }

    public int getVodId() { return vodId; }
    public void setVodId(int vodId) { this.vodId = vodId; }
    public int getUrlIndex() { return urlIndex; }
    public void setUrlIndex(int urlIndex) { this.urlIndex = urlIndex; }
    /**
     * A null name or url, as setName or setUrl may leave them, reads as "".
     */
    public String getName() { return name == null ? "" : name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url == null ? "" : url; }
    public void setUrl(String url) { this.url = url; }
    public int getPlayProgress() { return playProgress; }
    public void setPlayProgress(int playProgress) { this.playProgress = playProgress; }
    public int getPlayTotalProgress() { return playTotalProgress; }
    public void setPlayTotalProgress(int playTotalProgress) { this.playTotalProgress = playTotalProgress; }
    public boolean isPlayOver() { return playOver; }
    public void setPlayOver(boolean playOver) { this.playOver = playOver; }

    /**
     * The movie id comes from the caller, not from o, because the episode object sits inside a
     * detail that holds it. An absent urlIndex reads as 0, and an absent or JSON-null name or url
     * reads as "".
     */
    public static VODPlayUrl fromJson(int vodId, JSONObject o) {
        VODPlayUrl u = new VODPlayUrl();
        u.vodId = vodId;
        u.urlIndex = o.optInt("urlIndex");
        u.name = o.isNull("name") ? "" : o.optString("name");
        u.url = o.isNull("url") ? "" : o.optString("url");
        return u;
    }

    @Override
    public String toString() {
        return "VODPlayUrl{" + vodId + ", " + urlIndex + ", " + url + ", " + playProgress + "/" + playTotalProgress + "}";
    }
}
