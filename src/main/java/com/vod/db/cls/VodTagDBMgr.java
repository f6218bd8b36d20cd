/*
 * SQLite store for the VOD pages, with one process-wide instance reached through Ins() or init().
 * Favourites and history are keyed by vod id, episode positions by vod id and url, and cached
 * lists by an autoincrement id with an index on query_key. Movies travel as VodMovie JSON in the
 * data column: movieValues writes them and readMovies parses them back, closing every cursor it is
 * given.
 */
package com.vod.db.cls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.utils.AppMain;
import com.vod.db.datas.VODPlayUrl;
import com.vod.db.datas.VodMovie;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store: favourites, watch history (with the episode and position), the saved position
 * of each episode (play url) and movie lists cached under their query key. Movies are kept whole
 * as JSON next to the columns that are queried.
 */
public final class VodTagDBMgr extends SQLiteOpenHelper {
    public static final String DB_NAME = "vod_tag.db";
    /**
     * Raising this runs onUpgrade, which drops every table with its data.
     */
    public static final int DB_VERSION = 1;

    public static final String T_FAV = "fav_movies";
    public static final String T_HISTORY = "history_movies";
    public static final String T_PLAY_URL = "cache_play_urls";
    public static final String T_MOVIES = "cache_movies";

    private static VodTagDBMgr instance;

    /**
     * Always an application context, which init compares by identity.
     */
    public final Context context;

    private VodTagDBMgr(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** The store of the application's context. */
    public static VodTagDBMgr Ins() {
        synchronized (VodTagDBMgr.class) {
            if (instance == null) {
                // Needs AppMain.onCreate to have run; before that ctx() is null and this throws
                // NullPointerException.
                instance = new VodTagDBMgr(AppMain.ctx().getApplicationContext());
            }
            return instance;
        }
    }

    /** Opens the store on the application of context; a store of another application is closed. */
    public static VodTagDBMgr init(Context context) {
        Context app = context.getApplicationContext();
        synchronized (VodTagDBMgr.class) {
            // Identity check: the same application context keeps the open store, any other closes
            // it and opens a new one on the same file.
            if (instance == null || instance.context != app) {
                if (instance != null) {
                    instance.close();
                }
                instance = new VodTagDBMgr(app);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_FAV + " (vod_id INTEGER PRIMARY KEY, query_key TEXT, insert_ts INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + T_HISTORY + " (vod_id INTEGER PRIMARY KEY, query_key TEXT, insert_ts INTEGER, re_marks TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + T_PLAY_URL + " (vod_id INTEGER, url TEXT, url_index INTEGER, play_progress INTEGER,"
                + " play_total_progress INTEGER, PRIMARY KEY (vod_id, url))");
        db.execSQL("CREATE TABLE " + T_MOVIES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, query_key TEXT, vod_id INTEGER, data TEXT)");
        db.execSQL("CREATE INDEX cache_movies_key ON " + T_MOVIES + " (query_key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: all favourites, history, positions and cached lists are lost on an
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + T_FAV);
        db.execSQL("DROP TABLE IF EXISTS " + T_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + T_PLAY_URL);
        db.execSQL("DROP TABLE IF EXISTS " + T_MOVIES);
        onCreate(db);
    }

    private static ContentValues movieValues(VodMovie movie) {
        ContentValues cv = new ContentValues();
        // vod_id is the primary key of both movie tables, so CONFLICT_REPLACE in the inserters
        // overwrites by id.
        cv.put("vod_id", movie.getVodId());
        cv.put("query_key", movie.getQueryKey());
        cv.put("insert_ts", movie.getInsertTs());
        // The whole movie goes into data; the other columns only serve lookups and ordering.
        cv.put("data", movie.toJson().toString());
        return cv;
    }

    private List<VodMovie> readMovies(Cursor c) {
        List<VodMovie> list = new ArrayList<>();
        try {
            // getColumnIndexOrThrow fails early if a query left data out of its projection.
            int col = c.getColumnIndexOrThrow("data");
            while (c.moveToNext()) {
                list.add(VodMovie.fromJson(new JSONObject(c.getString(col))));
            }
        } catch (JSONException e) {
            // A corrupt data row fails the whole read as an unchecked exception rather than being
            // skipped.
            throw new IllegalStateException(e);
        } finally {
            // Closes the cursor on every path, so callers pass a fresh query and never close it
            // themselves.
            c.close();
        }
        return list;
    }

    private VodMovie firstMovie(Cursor c) {
        List<VodMovie> list = readMovies(c);
        // Only the first row is used; an empty cursor gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- favourites ----

    /** Adds the movie to the favourites, or replaces the one with the same vod id. */
    public void insertFavMovie(VodMovie movie) {
        // insert_ts is written from the movie, so re-adding one with a newer timestamp moves it
        // forward in queryFavMovies.
        getWritableDatabase().insertWithOnConflict(T_FAV, null, movieValues(movie), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavMovie(int vodId) {
        // Deleting an id that is not a favourite changes no rows.
        getWritableDatabase().delete(T_FAV, "vod_id = ?", new String[]{String.valueOf(vodId)});
    }

    /** Rewrites a favourite that is stored; a movie that is not a favourite stays out. */
    public void updateFavMovies(VodMovie movie) {
        ContentValues cv = movieValues(movie);
        // Dropping vod_id keeps the key out of the SET list; the WHERE clause matches it instead,
        // and no row matches for a non-favourite.
        cv.remove("vod_id");
        getWritableDatabase().update(T_FAV, cv, "vod_id = ?", new String[]{String.valueOf(movie.getVodId())});
    }

    /** The favourite stored under key for vodId, or null. */
    public VodMovie queryFavMovie(String key, int vodId) {
        // Both query_key and vod_id must match, so a favourite saved under another key is not
        // found.
        return firstMovie(getReadableDatabase().query(T_FAV, new String[]{"data"}, "query_key = ? AND vod_id = ?",
                new String[]{key, String.valueOf(vodId)}, null, null, null));
    }

    /** All favourites, the newest first. */
    public List<VodMovie> queryFavMovies() {
        return readMovies(getReadableDatabase().query(T_FAV, new String[]{"data"}, null, null, null, null,
                "insert_ts DESC"));
    }

    // ---- history ----

    /** Writes the movie's history entry (episode, position, remarks), replacing an earlier one. */
    public void insertHistoryMovie(VodMovie movie) {
        ContentValues cv = movieValues(movie);
        // re_marks is written as its own column, but queryHistoryMoviesReMarks filters the parsed
        // movies, not this column.
        cv.put("re_marks", movie.getReMarks());
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so the entry takes the new
        // insert_ts and with it its new place in the order.
        getWritableDatabase().insertWithOnConflict(T_HISTORY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The history entry stored under key for vodId, or null. */
    public VodMovie queryHistoryMovie(String key, int vodId) {
        return firstMovie(getReadableDatabase().query(T_HISTORY, new String[]{"data"}, "query_key = ? AND vod_id = ?",
                new String[]{key, String.valueOf(vodId)}, null, null, null));
    }

    /** The whole history, the most recently watched first. */
    public List<VodMovie> queryHistoryMovies() {
        return readMovies(getReadableDatabase().query(T_HISTORY, new String[]{"data"}, null, null, null, null,
                "insert_ts DESC"));
    }

    /** At most limit history entries opened from the kind kindName, the most recent first. */
    public List<VodMovie> queryHistoryMoviesReMarks(String kindName, int limit) {
        List<VodMovie> result = new ArrayList<>();
        // Filters in memory after reading and parsing the whole history, newest first.
        for (VodMovie movie : queryHistoryMovies()) {
            // The size check comes before matching, so a limit of 0 or less returns an empty list;
            // example: limit 3 with five matches keeps the three newest.
            if (result.size() >= limit) {
                break;
            }
            if (movie.hasReMark(kindName)) {
                result.add(movie);
            }
        }
        return result;
    }

    /** Removes the movie from the history together with the saved positions of its episodes. */
    public void deleteHistorySubs(int vodId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(vodId)};
        // One transaction, so the history row and the episode positions are removed together or
        // not at all.
        db.beginTransaction();
        try {
            db.delete(T_HISTORY, "vod_id = ?", args);
            db.delete(T_PLAY_URL, "vod_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- episode positions ----

    /** Saves the position of one episode, replacing the saved one. */
    public void insertCachePlayUrl(VODPlayUrl playUrl) {
        ContentValues cv = new ContentValues();
        cv.put("vod_id", playUrl.getVodId());
        cv.put("url", playUrl.getUrl());
        cv.put("url_index", playUrl.getUrlIndex());
        cv.put("play_progress", playUrl.getPlayProgress());
        cv.put("play_total_progress", playUrl.getPlayTotalProgress());
        // The key is (vod_id, url), so each episode of a movie keeps one position and a new save
        // overwrites it.
        getWritableDatabase().insertWithOnConflict(T_PLAY_URL, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteCachePlayUrl(int vodId, String url) {
        getWritableDatabase().delete(T_PLAY_URL, "vod_id = ? AND url = ?", new String[]{String.valueOf(vodId), url});
    }

    /** The saved position of one episode, or null when none is saved. */
    public VODPlayUrl queryCachePlayUrl(int vodId, String url) {
        Cursor c = getReadableDatabase().query(T_PLAY_URL, new String[]{"url_index", "play_progress", "play_total_progress"},
                "vod_id = ? AND url = ?", new String[]{String.valueOf(vodId), url}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            VODPlayUrl playUrl = new VODPlayUrl();
            playUrl.setVodId(vodId);
            playUrl.setUrl(url);
            // Column indexes follow the projection above: 0 url_index, 1 play_progress, 2
            // play_total_progress.
            playUrl.setUrlIndex(c.getInt(0));
            playUrl.setPlayProgress(c.getInt(1));
            playUrl.setPlayTotalProgress(c.getInt(2));
            return playUrl;
        } finally {
            c.close();
        }
    }

    // ---- cached movie lists ----

    /**
     * Stores movies as the list cached under queryKey, in their order, replacing the list stored
     * before. Each movie gets queryKey as its own query key.
     */
    public void insertMovies(String queryKey, List<VodMovie> movies) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete and inserts share one transaction, so a failure partway leaves the old list
            // in place; an empty movies list just clears the key.
            db.delete(T_MOVIES, "query_key = ?", new String[]{queryKey});
            for (VodMovie movie : movies) {
                // Mutates the caller's movies, so their query key matches the cache they were
                // stored under.
                movie.setQueryKey(queryKey);
                ContentValues cv = new ContentValues();
                cv.put("query_key", queryKey);
                cv.put("vod_id", movie.getVodId());
                cv.put("data", movie.toJson().toString());
                // Autoincrement _id grows in loop order, which is the order queryMovies sorts by.
                db.insert(T_MOVIES, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The list cached under queryKey, in stored order (empty when none). */
    public List<VodMovie> queryMovies(String queryKey) {
        return readMovies(getReadableDatabase().query(T_MOVIES, new String[]{"data"}, "query_key = ?",
                new String[]{queryKey}, null, null, "_id"));
    }

    /** At most limit movies of the list cached under queryKey; random 1 picks them in random order. */
    public List<VodMovie> queryMovies(String queryKey, int random, int limit) {
        return readMovies(getReadableDatabase().query(T_MOVIES, new String[]{"data"}, "query_key = ?",
                new String[]{queryKey}, null, null, random == 1 ? "RANDOM()" : "_id", String.valueOf(limit)));
    }

    /** True when some movie list is cached. */
    public boolean hasCachedMovies() {
        // Counts rows across all query keys, so any one cached list is enough.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), T_MOVIES) > 0;
    }
}
