/*
 * Carries one catalogue entry through three forms: fromJson reads server or stored JSON, toJson
 * writes it back for the local store, and the Parcelable methods pass it between Android
 * components. The JSON forms go through the null-to-empty getters, so a round trip turns null text
 * into "" and an empty resolution into "-1". The parcel writes the raw fields and keeps nulls.
 * Watch state (playPos, playProgress), the query key and the remarks ride along with the catalogue
 * fields, so a stored copy can reopen the movie where it was left.
 */
package com.vod.db.datas;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One movie (or series) of the catalogue, as listed by the server and as kept in the local store
 * (favourites, history, cached lists). Text fields are never returned as null.
 */
public class VodMovie implements Parcelable {
    public int vodId;
    public String title;
    public String srcTitle;
    public String typeId;
    public String vClass;
    public String vVersion;
    public String lang;
    public String area;
    public String year;
    public String img;
    public String bgImg;
    public String hfImg;
    public String director;
    public String actor;
    public String score;
    public String desc;
    public String videoNum;
    public int videoTotal;
    /** multiple audio tracks */
    public boolean audio;
    public boolean subtitle;
    public boolean dolby;
    /** "-1" when the movie has no resolution tag */
    public String resolution = "-1";
    /** the query this movie was listed or stored under */
    public String queryKey;
    /** 0-based episode index */
    public int playPos;
    /** position in ms inside the episode */
    public int playProgress;
    public String exDesc;
    public long insertTs;
    /** kind names the movie was opened from, separated by "," */
    public String reMarks;

    public VodMovie() {
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public int getVodId() { return vodId; }
    public void setVodId(int vodId) { this.vodId = vodId; }
    public String getTitle() { return nz(title); }
    public void setTitle(String title) { this.title = title; }
    public String getSrcTitle() { return nz(srcTitle); }
    public void setSrcTitle(String srcTitle) { this.srcTitle = srcTitle; }
    public String getTypeId() { return nz(typeId); }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getVClass() { return nz(vClass); }
    public void setVClass(String vClass) { this.vClass = vClass; }
    public String getVVersion() { return nz(vVersion); }
    public void setVVersion(String vVersion) { this.vVersion = vVersion; }
    public String getLang() { return nz(lang); }
    public void setLang(String lang) { this.lang = lang; }
    public String getArea() { return nz(area); }
    public void setArea(String area) { this.area = area; }
    public String getYear() { return nz(year); }
    public void setYear(String year) { this.year = year; }
    public String getImg() { return nz(img); }
    public void setImg(String img) { this.img = img; }
    public String getBgImg() { return nz(bgImg); }
    public void setBgImg(String bgImg) { this.bgImg = bgImg; }
    public String getHfImg() { return nz(hfImg); }
    public void setHfImg(String hfImg) { this.hfImg = hfImg; }
    public String getDirector() { return nz(director); }
    public void setDirector(String director) { this.director = director; }
    public String getActor() { return nz(actor); }
    public void setActor(String actor) { this.actor = actor; }
    public String getScore() { return nz(score); }
    public void setScore(String score) { this.score = score; }
    public String getDesc() { return nz(desc); }
    public void setDesc(String desc) { this.desc = desc; }
    public String getVideoNum() { return nz(videoNum); }
    public void setVideoNum(String videoNum) { this.videoNum = videoNum; }
    public int getVideoTotal() { return videoTotal; }
    public void setVideoTotal(int videoTotal) { this.videoTotal = videoTotal; }
    public boolean haveAudio() { return audio; }
    public boolean haveSubtitle() { return subtitle; }
    public boolean haveDolby() { return dolby; }
    public String resolution() { return resolution == null || resolution.isEmpty() ? "-1" : resolution; }
    public String getQueryKey() { return nz(queryKey); }
    public void setQueryKey(String queryKey) { this.queryKey = queryKey; }
    public int getPlayPos() { return playPos; }
    public void setPlayPos(int playPos) { this.playPos = playPos; }
    public int getPlayProgress() { return playProgress; }
    public void setPlayProgress(int playProgress) { this.playProgress = playProgress; }
    public String getExDesc() { return nz(exDesc); }
    public void setExDesc(String exDesc) { this.exDesc = exDesc; }
    public long getInsertTs() { return insertTs; }
    public void setInsertTs(long insertTs) { this.insertTs = insertTs; }
    public String getReMarks() { return nz(reMarks); }
    public void setReMarks(String reMarks) { this.reMarks = reMarks; }

    /** Adds a kind name to the remarks once; the same name is not added twice. */
    public void addReMark(String name) {
        // Null and empty names are ignored, so this method never adds an empty piece to the list.
        if (name == null || name.isEmpty() || hasReMark(name)) {
            return;
        }
        // reMarks is read raw for the join because the empty case is handled first. Starting from
        // null, adding "Movies" gives "Movies", then "Drama" gives "Movies,Drama", and adding
        // "Movies" again changes nothing.
        reMarks = getReMarks().isEmpty() ? name : reMarks + "," + name;
    }

    public boolean hasReMark(String name) {
        // Whole pieces are compared, so in "Movies,Drama" the name "Drama" is found but "Dra" is
        // not. Empty remarks split into a single empty piece, so hasReMark("") is true there;
        // addReMark never reaches this check with an empty name.
        for (String s : getReMarks().split(",")) {
            if (s.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing key or a JSON null gives def; other values become text through optString.
     */
    private static String str(JSONObject o, String key, String def) {
        return o.isNull(key) ? def : o.optString(key, def);
    }

    public static VodMovie fromJson(JSONObject o) {
        VodMovie m = new VodMovie();
        m.vodId = o.optInt("vodId");
        m.title = str(o, "title", "");
        // title is read first so it can be srcTitle's fallback: a movie without "srcTitle" gets
        // its title there.
        m.srcTitle = str(o, "srcTitle", m.title);
        m.typeId = str(o, "typeId", "");
        m.vClass = str(o, "vClass", "");
        m.vVersion = str(o, "vVersion", "");
        m.lang = str(o, "lang", "");
        m.area = str(o, "area", "");
        m.year = str(o, "year", "");
        m.img = str(o, "img", "");
        m.bgImg = str(o, "bgImg", "");
        m.hfImg = str(o, "hfImg", "");
        m.director = str(o, "director", "");
        m.actor = str(o, "actor", "");
        m.score = str(o, "score", "");
        m.desc = str(o, "desc", "");
        m.videoNum = str(o, "videoNum", "");
        m.videoTotal = o.optInt("videoTotal");
        m.audio = o.optBoolean("audio");
        m.subtitle = o.optBoolean("subtitle");
        m.dolby = o.optBoolean("dolby");
        // A missing resolution keeps the "-1" tag, but a present empty string is stored as "";
        // only resolution() maps that to "-1".
        m.resolution = str(o, "resolution", "-1");
        m.queryKey = str(o, "queryKey", "");
        m.playPos = o.optInt("playPos");
        m.playProgress = o.optInt("playProgress");
        m.exDesc = str(o, "exDesc", "");
        // Absent numbers read as 0 and absent flags as false, so an entry with no saved state has
        // playPos 0, playProgress 0 and insertTs 0.
        m.insertTs = o.optLong("insertTs");
        m.reMarks = str(o, "reMarks", "");
        return m;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            // Each put returns the same object, so the chain fills one JSONObject. The keys match
            // those fromJson reads, and resolution is written through resolution(), so an empty
            // tag is stored as "-1".
            o.put("vodId", vodId).put("title", getTitle()).put("srcTitle", getSrcTitle())
                    .put("typeId", getTypeId()).put("vClass", getVClass()).put("vVersion", getVVersion())
                    .put("lang", getLang()).put("area", getArea()).put("year", getYear())
                    .put("img", getImg()).put("bgImg", getBgImg()).put("hfImg", getHfImg())
                    .put("director", getDirector()).put("actor", getActor()).put("score", getScore())
                    .put("desc", getDesc()).put("videoNum", getVideoNum()).put("videoTotal", videoTotal)
                    .put("audio", audio).put("subtitle", subtitle).put("dolby", dolby)
                    .put("resolution", resolution()).put("queryKey", getQueryKey()).put("playPos", playPos)
                    .put("playProgress", playProgress).put("exDesc", getExDesc()).put("insertTs", insertTs)
                    .put("reMarks", getReMarks());
        } catch (JSONException e) {
            // put declares JSONException; it is rethrown unchecked so callers of toJson need no
            // try block.
            throw new IllegalStateException(e);
        }
        return o;
    }

    protected VodMovie(Parcel in) {
        // Reads fields in exactly the order writeToParcel wrote them. A parcel carries no names,
        // so adding or moving a field in one method but not the other shifts every later read.
        vodId = in.readInt();
        title = in.readString();
        srcTitle = in.readString();
        typeId = in.readString();
        vClass = in.readString();
        vVersion = in.readString();
        lang = in.readString();
        area = in.readString();
        year = in.readString();
        img = in.readString();
        bgImg = in.readString();
        hfImg = in.readString();
        director = in.readString();
        actor = in.readString();
        score = in.readString();
        desc = in.readString();
        videoNum = in.readString();
        videoTotal = in.readInt();
        // Booleans travel as ints: writeToParcel writes 1 or 0, and any non-zero value reads back
        // as true.
        audio = in.readInt() != 0;
        subtitle = in.readInt() != 0;
        dolby = in.readInt() != 0;
        resolution = in.readString();
        queryKey = in.readString();
        playPos = in.readInt();
        playProgress = in.readInt();
        exDesc = in.readString();
        insertTs = in.readLong();
        reMarks = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vodId);
        dest.writeString(title);
        dest.writeString(srcTitle);
        dest.writeString(typeId);
        dest.writeString(vClass);
        dest.writeString(vVersion);
        dest.writeString(lang);
        dest.writeString(area);
        dest.writeString(year);
        dest.writeString(img);
        dest.writeString(bgImg);
        dest.writeString(hfImg);
        dest.writeString(director);
        dest.writeString(actor);
        dest.writeString(score);
        dest.writeString(desc);
        dest.writeString(videoNum);
        dest.writeInt(videoTotal);
        dest.writeInt(audio ? 1 : 0);
        dest.writeInt(subtitle ? 1 : 0);
        dest.writeInt(dolby ? 1 : 0);
        dest.writeString(resolution);
        dest.writeString(queryKey);
        dest.writeInt(playPos);
        dest.writeInt(playProgress);
        dest.writeString(exDesc);
        dest.writeLong(insertTs);
        dest.writeString(reMarks);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special content such as file descriptors.
        return 0;
    }

    /**
     * Android rebuilds parcelled objects through this static field, which the Parcelable contract
     * requires to be named CREATOR.
     */
    public static final Creator<VodMovie> CREATOR = new Creator<VodMovie>() {
        @Override
        public VodMovie createFromParcel(Parcel in) {
            return new VodMovie(in);
        }

        @Override
        public VodMovie[] newArray(int size) {
            return new VodMovie[size];
        }
    };

    @Override
    public String toString() {
        return "VodMovie{" + vodId + ", " + title + "}";
    }
}
