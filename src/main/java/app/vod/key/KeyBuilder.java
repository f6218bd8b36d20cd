/*
 * A mutable request holder. Fields are set, filters are added with put, and toJson turns them into
 * a body whose string doubles as the store key of one page. The topic keys (favourites, history,
 * toSql) are smaller JSON objects built by topicKey. reset and resetPaging bring the builder back
 * to its starting state, so one instance can be reused.
 */
package app.vod.key;

import android.content.Context;
import android.text.TextUtils;

import com.vod.cfgs.VodVoiceCfg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one catalogue request (a page of movies, a search, a kind list, a detail) and
 * the query keys the local store files movies under. After each page the helper that made the
 * request writes the counts of the answer back (pageCount, count, loadedCount).
 */
public class KeyBuilder {
    /**
     * Used as both the topic id and the topic name of the favourites key; the history key does the
     * same with TOPIC_HISTORY.
     */
    public static final String TOPIC_FAVORITE = "收藏";
    public static final String TOPIC_HISTORY = "历史";

    /** the request's code, e.g. "1-1-33" */
    public String pageCode;
    /** who asks: the page ("SearchPage", "MoviesPage" ...) or the loader */
    public String pageName;
    /** the movies of the answer are stored under buildQueryKey() */
    public boolean cacheable;
    /** 2 search, 3 movies of a kind */
    public int requestMode;
    /** where a search comes from: 1 keyboard, 2 voice */
    public int type;
    /** false asks for the whole result as one page */
    public boolean paged;
    /** the query changed: the counts of the last answer no longer apply */
    public boolean changed;
    public int pageSize;
    public int offset;
    /** the page to ask for, from 1 */
    public int page;
    public int pageCount;
    /** the number of matching movies */
    public int count;
    /** the number of movies of the pages up to page */
    public int loadedCount;
    public String keyword;
    /** 1 Chinese text, 2 pinyin letters */
    public int keywordType;
    public String language;
    public VodVoiceCfg voiceCfg;
    public boolean detailEnabled;
    public boolean urlsEnabled;
    /** the topic of a stored list: kind name and topic name */
    public String kindName;
    public String sort;
    /** filters: field name to the values, any of which may match */
    public final Map<String, List<String>> params = new LinkedHashMap<>();

    public KeyBuilder() {
        // A new builder starts in the same state that reset leaves: page 1 and no counts.
        reset();
    }

    public void reset() {
        pageCode = null;
        pageName = null;
        cacheable = false;
        requestMode = 0;
        type = 0;
        paged = false;
        changed = false;
        pageSize = 0;
        offset = 0;
        keyword = null;
        keywordType = 0;
        language = null;
        voiceCfg = null;
        detailEnabled = false;
        urlsEnabled = false;
        kindName = null;
        sort = null;
        params.clear();
        // Paging is cleared through resetPaging, so a full reset also starts over at page 1.
        resetPaging();
    }

    /** Back to the first page, with no counts. */
    public void resetPaging() {
        page = 1;
        pageCount = 0;
        count = 0;
        loadedCount = 0;
    }

    /** Adds a filter value; an empty field or value (an "all" choice) adds nothing. */
    public void put(String key, String value) {
        // isEmpty covers null too, so a missing field or value adds nothing.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        // A value already listed is skipped: put("area", "A") twice leaves ["A"], while a second
        // value makes ["A","B"], either of which may match.
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /** The key the favourites are stored under. */
    public String buildKey(Context context) {
        // The context is not read; with both topic fields fixed, the key varies only with
        // pageCode.
        return topicKey(TOPIC_FAVORITE, TOPIC_FAVORITE);
    }

    public String favoriteKey(Context context) {
        return buildKey(context);
    }

    /** The key the watch history is stored under. */
    public String buildHistoryKey(Context context) {
        return topicKey(TOPIC_HISTORY, TOPIC_HISTORY);
    }

    public String historyKey(Context context) {
        return buildHistoryKey(context);
    }

    /** The key of the stored topic list kindName / sort, e.g. {"topicId":"电影","method":"1-1-33","topicName":"推荐"}. */
    public String toSql() {
        return topicKey(kindName, sort);
    }

    private String topicKey(String topicId, String topicName) {
        try {
            JSONObject key = new JSONObject();
            key.put("topicId", topicId);
            // putOpt leaves method out when pageCode is null, so such a key has only topicId and
            // topicName.
            key.putOpt("method", pageCode);
            key.put("topicName", topicName);
            return key.toString();
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers of the key methods need no try.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The body of a movie-list request: everything that decides the answer.
     */
    public JSONObject toJson() throws JSONException {
        // Only fields that can change the answer go in. cacheable, changed, detailEnabled,
        // urlsEnabled, kindName, sort and the counts are left out, so they do not alter
        // buildQueryKey.
        JSONObject json = new JSONObject();
        json.putOpt("method", pageCode);
        json.putOpt("pageName", pageName);
        json.put("scanType", requestMode);
        json.put("type", type);
        JSONObject filters = new JSONObject();
        // Each field's values go in as a JSON array in the order they were put, so the same values
        // put in another order give a different body and a different key.
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            filters.put(e.getKey(), new JSONArray(e.getValue()));
        }
        json.put("params", filters);
        json.putOpt("keyword", keyword);
        json.put("keywordType", keywordType);
        json.putOpt("language", language);
        // The voice settings are nested only when voiceCfg is set.
        if (voiceCfg != null) {
            json.put("voice", voiceCfg.toJson());
        }
        json.put("paged", paged);
        // page is part of the body, so every page of one query gets its own store key.
        json.put("page", page);
        json.put("pageSize", pageSize);
        json.put("offset", offset);
        return json;
    }

    /** The key a page of movies of this request is stored under (it names the page). */
    public String buildQueryKey() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
