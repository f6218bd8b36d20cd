/*
 * Holds one kind tree as a JSONArray, filled from the saved file by init or from the server by
 * setKinds, and builds VodKind lists from it on every read. A parent is found by its "name" text.
 * Its "children" array, the "options" of each entry of "groups", and its comma-separated "area"
 * text give the other lists. All instance methods synchronize on the one shared instance, so
 * swapping the tree never interleaves with a read. Every swap clears the area cache, so it never
 * serves names from an older tree.
 */
package com.vod.helpers;

import android.content.Context;

import com.vod.db.datas.VodKind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue's kinds as the server sent them: the first-level (parent) kinds, the child kinds
 * and filter groups of each, and each parent's areas (the second-level list, filtering on
 * AREA_FIELD). The tree can be kept in the app's files dir for the next run. Every call returns
 * new, mutable lists of new kinds, so callers may change them freely.
 */
public final class KindHelper {
    public static final String FILE_NAME = "vod_kinds.json";
    public static final String AREA_FIELD = "vod_area";

    /**
     * volatile lets the double-checked locking in Ins hand out a fully built instance without
     * taking the lock once it is set.
     */
    private static volatile KindHelper ins;

    /** the parent kinds, each with its "children" and "groups" */
    private JSONArray kinds;
    /** area names by parent kind name */
    private final Map<String, List<String>> areaCache = new HashMap<>();

    public KindHelper() {
    }

    public static KindHelper Ins() {
        if (ins == null) {
            synchronized (KindHelper.class) {
                if (ins == null) {
                    ins = new KindHelper();
                }
            }
        }
        return ins;
    }

    /**
     * Loads the kinds kept from an earlier run, unless kinds are held already.
     */
    public synchronized void init(Context context) {
        // A tree already held, from an earlier init or from setKinds, wins over the file, so a
        // tree taken from the server is not replaced by the saved copy.
        if (kinds != null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole file is gathered as bytes before decoding, so a UTF-8 character split
            // between two 4096-byte reads still decodes correctly.
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            kinds = new JSONArray(new String(text.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // An unreadable or malformed file leaves no tree, so every list is empty until
            // setKinds.
            kinds = null;
        }
        areaCache.clear();
    }

    /**
     * Takes the kind tree the server sent; save also writes it to the files dir.
     */
    public synchronized void setKinds(Context context, JSONArray tree, boolean save) throws IOException {
        // The tree is held as given, before the write. If writing throws IOException, memory
        // already has the new tree and only the file keeps the old one.
        kinds = tree;
        areaCache.clear();
        if (save) {
            try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
                out.write(tree.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public synchronized List<VodKind> getPKinds() {
        List<VodKind> list = new ArrayList<>();
        for (int i = 0; kinds != null && i < kinds.length(); i++) {
            list.add(VodKind.fromJson(kinds.optJSONObject(i)));
        }
        return list;
    }

    /**
     * The child kinds of the parent kind named parentName (empty for an unknown name).
     */
    public synchronized List<VodKind> getCKinds(String parentName) {
        List<VodKind> list = new ArrayList<>();
        JSONObject parent = parent(parentName);
        JSONArray children = parent == null ? null : parent.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            list.add(VodKind.fromJson(children.optJSONObject(i)));
        }
        return list;
    }

    /**
     * The filter groups of the parent kind named parentName: each a list of its options, the
     * first of which ("all") filters nothing.
     */
    public synchronized List<List<VodKind>> getGroups(String parentName) {
        List<List<VodKind>> list = new ArrayList<>();
        JSONObject parent = parent(parentName);
        JSONArray groups = parent == null ? null : parent.optJSONArray("groups");
        for (int g = 0; groups != null && g < groups.length(); g++) {
            JSONArray options = groups.optJSONObject(g).optJSONArray("options");
            List<VodKind> group = new ArrayList<>();
            for (int i = 0; options != null && i < options.length(); i++) {
                group.add(VodKind.fromJson(options.optJSONObject(i)));
            }
            list.add(group);
        }
        return list;
    }

    /**
     * One kind per area of the parent kind named parentName, filtering AREA_FIELD on the area.
     */
    public synchronized List<VodKind> getAreaCache(String parentName) {
        // Area names are parsed once per parent name and kept until the tree changes; an unknown
        // name is cached as an empty list too.
        List<String> areas = areaCache.get(parentName);
        if (areas == null) {
            areas = new ArrayList<>();
            JSONObject parent = parent(parentName);
            String area = parent == null ? "" : parent.optString("area");
            // Pieces are trimmed and empty ones dropped: " HK, ,TW" gives "HK" and "TW", and an
            // empty area gives no kinds.
            for (String name : area.split(",")) {
                if (!name.trim().isEmpty()) {
                    areas.add(name.trim());
                }
            }
            areaCache.put(parentName, areas);
        }
        // New kinds are built on every call from the cached names, so status changes a caller
        // makes never reach the cache.
        List<VodKind> list = new ArrayList<>();
        for (String name : areas) {
            VodKind kind = new VodKind();
            kind.setName(name);
            kind.setUiName(name);
            kind.setJsonFieldName(AREA_FIELD);
            kind.setJsonFieldValue(name);
            kind.setStatus(2);
            list.add(kind);
        }
        return list;
    }

    /**
     * True when kind is one of the parent kinds the server sent.
     */
    public synchronized boolean kindFromSer(VodKind kind) {
        // Matches through VodKind.equals, so name, typeId and the json field pair must agree,
        // while status, uiName and presenter are ignored.
        return getPKinds().contains(kind);
    }

    private JSONObject parent(String name) {
        for (int i = 0; kinds != null && i < kinds.length(); i++) {
            JSONObject kind = kinds.optJSONObject(i);
            // optString gives "" for a parent without a name, so a null name never matches, while
            // "" matches the first unnamed parent.
            if (kind != null && kind.optString("name").equals(name)) {
                return kind;
            }
        }
        return null;
    }
}
