/*
 * Every request goes through post, which appends a path to the host from the app core's settings,
 * sends the body, and unwraps the "data" object of a code/msg/data reply. Nothing is sent until an
 * observable is subscribed, and each new subscription sends the request again. Results go three
 * ways: the kind tree to KindHelper, movie pages and saved play positions to and from the local
 * store through VodTagDBMgr, and paging counts into the caller's KeyBuilder, which scanMovies both
 * reads and writes on the IO thread. scanVODTagDetail and scanPlayUrl share one detail request and
 * differ only in the flags sent.
 */
package com.vod.utils;

import android.content.Context;
import android.text.TextUtils;

import com.linklib.utils.OKHttpUtils;
import com.utils.AppMain;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VODDetail;
import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.vod.key.KeyBuilder;
import appcore.AppCore;
import auth.AuthManager;
import core.ApiException;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The catalogue as the pages read it: kinds, pages of movies (by kind, filters or search text), a
 * movie's detail with its episodes, and the play url of the episode a movie is at. Each is a JSON
 * request to the server the app core's settings name, made with the request's account headers;
 * each observable does its work on the IO scheduler when subscribed.
 */
public class VodTagHelper {
    public static final String PATH_KINDS = "/vod/kinds";
    public static final String PATH_LIST = "/vod/list";
    public static final String PATH_DETAIL = "/vod/detail";

    public VodTagHelper() {
    }

    /**
     * Opens the local store and loads the kinds kept from an earlier run; emits true when done.
     */
    public Observable<Boolean> init() {
        // Runs on the IO scheduler because opening the store and reading the saved kind file are
        // disk work.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Context context = AppMain.ctx();
                VodTagDBMgr.init(context);
                KindHelper.Ins().init(context);
                return Boolean.TRUE;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Closes the local store; it opens again on its next use.
     */
    public void release() {
        // Runs at once on the caller's thread, not through the scheduler.
        VodTagDBMgr.Ins().close();
    }

    /**
     * Asks for the kind tree and hands it to KindHelper (save: also kept for the next run). Emits
     * whether the server named any kind.
     */
    public Observable<Boolean> scanKinds(final AuthManager request, final Context context, final KeyBuilder keyBuilder,
                                         final boolean save) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject body = new JSONObject();
                // putOpt skips a null value, so a null pageCode or pageName leaves its key out of
                // the body.
                body.putOpt("method", keyBuilder.pageCode);
                body.putOpt("pageName", keyBuilder.pageName);
                JSONArray kinds = post(request, context, PATH_KINDS, body).optJSONArray("kinds");
                // A reply without a "kinds" array is taken as an empty tree. That tree still
                // replaces the held one, overwrites the saved file when save is set, and makes the
                // observable emit false.
                if (kinds == null) {
                    kinds = new JSONArray();
                }
                KindHelper.Ins().setKinds(context, kinds, save);
                return kinds.length() > 0;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Asks for the page keyBuilder.page of the movies the request describes and writes the counts
     * of the answer back into keyBuilder. Each movie carries the request's query key; a cacheable
     * page is stored under that key, replacing what was stored before.
     */
    public Observable<List<VodMovie>> scanMovies(final AuthManager request, final Context context, final KeyBuilder keyBuilder) {
        return Observable.fromCallable(new Callable<List<VodMovie>>() {
            @Override
            public List<VodMovie> call() throws Exception {
                // changed is cleared only after a reply is parsed, so when the request fails the
                // counts stay reset and the next scan resets them again.
                if (keyBuilder.changed) {
                    keyBuilder.pageCount = 0;
                    keyBuilder.count = 0;
                    keyBuilder.loadedCount = 0;
                }
                String key = keyBuilder.buildQueryKey();
                JSONObject data = post(request, context, PATH_LIST, keyBuilder.toJson());
                JSONArray list = data.optJSONArray("list");
                List<VodMovie> movies = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    // getJSONObject throws on an element that is not an object, which fails the
                    // whole page rather than skipping the item.
                    VodMovie movie = VodMovie.fromJson(list.getJSONObject(i));
                    movie.setQueryKey(key);
                    movies.add(movie);
                }
                keyBuilder.pageCount = data.optInt("pageCount");
                keyBuilder.count = data.optInt("count");
                // start is the number of items before this page. With offset 0, page 3 and
                // pageSize 20, start is 40, so a full page of 20 makes loadedCount min(count, 60),
                // and a last page of 5 with count 45 makes 45. Without pageSize in the reply,
                // start is just offset.
                int start = keyBuilder.offset + (keyBuilder.page - 1) * data.optInt("pageSize");
                keyBuilder.loadedCount = Math.min(keyBuilder.count, start + movies.size());
                keyBuilder.changed = false;
                if (keyBuilder.cacheable) {
                    VodTagDBMgr.init(context).insertMovies(key, movies);
                }
                return movies;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Asks for the movie's detail; its episodes come with it when keyBuilder.urlsEnabled.
     */
    public Observable<VODDetail> scanVODTagDetail(final AuthManager request, final Context context, final VodMovie movie,
                                                  final KeyBuilder keyBuilder) {
        return Observable.fromCallable(new Callable<VODDetail>() {
            @Override
            public VODDetail call() throws Exception {
                // Only the movie's vodId is sent. The keyBuilder supplies the page code and name
                // and the two flags that choose what the reply holds.
                return detail(request, context, movie.getVodId(), keyBuilder.pageCode, keyBuilder.pageName,
                        keyBuilder.detailEnabled, keyBuilder.urlsEnabled);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The episode the movie is at (playPos), with the position saved for it in the local store.
     * A playPos outside the episodes is an IOException.
     */
    public Observable<VODPlayUrl> scanPlayUrl(final VodMovie movie) {
        return Observable.fromCallable(new Callable<VODPlayUrl>() {
            @Override
            public VODPlayUrl call() throws Exception {
                Context context = AppMain.ctx();
                // Sent with the shared AuthManager and no method or pageName, which putOpt leaves
                // out. It asks for no description and only the episodes.
                List<VODPlayUrl> urls = detail(AuthManager.getInstance(), context, movie.getVodId(), null, null,
                        false, true).getPlayUrls();
                int pos = movie.getPlayPos();
                if (pos < 0 || pos >= urls.size()) {
                    throw new IOException("movie " + movie.getVodId() + " has no episode " + pos);
                }
                VODPlayUrl playUrl = urls.get(pos);
                // The saved position is looked up by movie id and the episode's url, not by index.
                // Only progress and total are copied; playOver stays false.
                VODPlayUrl saved = VodTagDBMgr.init(context).queryCachePlayUrl(playUrl.getVodId(), playUrl.getUrl());
                if (saved != null) {
                    playUrl.setPlayProgress(saved.getPlayProgress());
                    playUrl.setPlayTotalProgress(saved.getPlayTotalProgress());
                }
                return playUrl;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * url on host: an empty or absolute (http/https) url as it is, else joined to host with one '/'.
     */
    public String makeAbsUrl(String host, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        boolean slashHost = host.endsWith("/");
        boolean slashUrl = url.startsWith("/");
        if (slashHost && slashUrl) {
            return host + url.substring(1);
        }
        return slashHost || slashUrl ? host + url : host + "/" + url;
    }

    private static VODDetail detail(AuthManager request, Context context, int vodId, String method, String pageName,
                                    boolean detail, boolean urls) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("vodId", vodId);
        body.putOpt("method", method);
        body.putOpt("pageName", pageName);
        body.put("detail", detail);
        body.put("urls", urls);
        JSONObject data = post(request, context, PATH_DETAIL, body);
        JSONObject json = data.optJSONObject("detail");
        // A reply without a detail object fails with IOException, so subscribers get onError
        // rather than an empty detail.
        if (json == null) {
            throw new IOException("no detail for movie " + vodId);
        }
        return VODDetail.fromJson(json);
    }

    /**
     * POSTs body to the server's path with the request's headers and returns the reply's data. A
     * reply whose code is not 0 is an ApiException.
     */
    private static JSONObject post(AuthManager request, Context context, String path, JSONObject body) throws IOException {
        String url = AppCore.getInstance().settings.getHost(context) + path;
        JSONObject reply = OKHttpUtils.getIns().postJson(url, request.getHeaders(context, true), body);
        // optInt defaults to -1, so a reply with no code at all is also raised as ApiException,
        // carrying its msg and data.
        int code = reply.optInt("code", -1);
        if (code != 0) {
            throw new ApiException(code, reply.optString("msg"), reply.optJSONObject("data"));
        }
        JSONObject data = reply.optJSONObject("data");
        // A missing data object becomes an empty one, so callers' opt lookups read defaults
        // instead of meeting null.
        return data == null ? new JSONObject() : data;
    }
}
