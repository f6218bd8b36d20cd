/*
 * Parses the server's detail JSON for one movie into public fields. It builds the episode list by
 * passing each element of the "playUrls" array to VODPlayUrl.fromJson along with the detail's
 * vodId. Text read from JSON is never null, since a missing key or a JSON null becomes "". The
 * getters turn null into "" again for fields set later. The episode and page title lists are
 * returned as the very list objects held here, so adding to or sorting what a getter returns
 * changes the detail itself.
 */
package com.vod.db.datas;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one movie: its description and its episodes (play urls).
 */
public class VODDetail {
    public int vodId;
    public String title;
    public String typeId;
    public String content;
    public String imgUrl;
    public String bgImgUrl;
    public String hfImg;
    public String vClass;
    public String vVserion;
    public String language;
    public String area;
    public String director;
    public String actor;
    public String year;
    public String score;
    public String vDesc;
    public String videoNum;
    public int videoTotal;
    public boolean haveSub;
    /**
     * Starts empty and is only appended to, so with no "playUrls" array getPlayUrlNum is 0 and
     * isMultiPlayUrls is false.
     */
    public List<VODPlayUrl> playUrls = new ArrayList<>();
    public List<String> pageTitles = new ArrayList<>();

    public VODDetail() {
    }

    /**
     * Fields can still hold null after a setter such as setTitle(null); every text getter passes
     * through here so callers get "" instead.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public int getVodId() { return vodId; }
    public String getTitle() { return nz(title); }
    public void setTitle(String title) { this.title = title; }
    public String getTypeId() { return nz(typeId); }
    public String getContent() { return nz(content); }
    public String getImgUrl() { return nz(imgUrl); }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getBgImgUrl() { return nz(bgImgUrl); }
    public void setBgImgUrl(String bgImgUrl) { this.bgImgUrl = bgImgUrl; }
    public String getHfImg() { return nz(hfImg); }
    public String getvClass() { return nz(vClass); }
    public String getvVserion() { return nz(vVserion); }
    public String getLanguage() { return nz(language); }
    public String getArea() { return nz(area); }
    public String getDirector() { return nz(director); }
    public String getActor() { return nz(actor); }
    public String getYear() { return nz(year); }
    public String getScore() { return nz(score); }
    public String getvDesc() { return nz(vDesc); }
    public String getVideoNum() { return nz(videoNum); }
    public int getVideoTotal() { return videoTotal; }
    public boolean isHaveSub() { return haveSub; }
    public List<VODPlayUrl> getPlayUrls() { return playUrls; }
    public List<String> getPageTitles() { return pageTitles; }
    public void setPageTitles(List<String> pageTitles) { this.pageTitles = pageTitles; }

    /** The number of episodes. */
    public int getPlayUrlNum() {
        return playUrls.size();
    }

    /** More than one episode: the episode paging row is shown. */
    public boolean isMultiPlayUrls() {
        return getPlayUrlNum() > 1;
    }

    /**
     * isNull is true both for an absent key and for a JSON null, so either yields "". Any other
     * value is turned into text by optString, so a score of 8.5 becomes "8.5".
     */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    /**
     * Absent numbers read as 0 and an absent haveSub as false. pageTitles is not read from JSON
     * and stays empty until setPageTitles.
     */
    public static VODDetail fromJson(JSONObject o) {
        VODDetail d = new VODDetail();
        d.vodId = o.optInt("vodId");
        d.title = str(o, "title");
        d.typeId = str(o, "typeId");
        d.content = str(o, "content");
        d.imgUrl = str(o, "imgUrl");
        d.bgImgUrl = str(o, "bgImgUrl");
        d.hfImg = str(o, "hfImg");
        d.vClass = str(o, "vClass");
        d.vVserion = str(o, "vVserion");
        d.language = str(o, "language");
        d.area = str(o, "area");
        d.director = str(o, "director");
        d.actor = str(o, "actor");
        d.year = str(o, "year");
        d.score = str(o, "score");
        d.vDesc = str(o, "vDesc");
        d.videoNum = str(o, "videoNum");
        d.videoTotal = o.optInt("videoTotal");
        d.haveSub = o.optBoolean("haveSub");
        JSONArray urls = o.optJSONArray("playUrls");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                VODPlayUrl u = VODPlayUrl.fromJson(d.vodId, urls.optJSONObject(i));
                // Without an explicit "urlIndex", VODPlayUrl.fromJson would leave 0 for every
                // episode, so the array position is used instead. Three elements without it get 0,
                // 1 and 2, while one that carries "urlIndex": 5 keeps 5.
                if (!urls.optJSONObject(i).has("urlIndex")) {
                    u.urlIndex = i;
                }
                d.playUrls.add(u);
            }
        }
        return d;
    }

    @Override
    public String toString() {
        return "VODDetail{" + vodId + ", " + title + ", " + playUrls.size() + " urls}";
    }
}
