/*
 * A catalogue kind is built from a JSON object by fromJson, or field by field through the setters.
 * Its filter identity is name, typeId and the jsonFieldName/jsonFieldValue pair, which equals and
 * hashCode compare, so kinds are found in lists and maps regardless of status or presenter. Extra
 * request parameters sit in groupParams and are copied into a KeyBuilder by
 * restoreGroupParamsToCfg. The class is Serializable, but the presenter is transient and is
 * dropped when a kind is serialized.
 */
package com.vod.db.datas;

import androidx.leanback.widget.Presenter;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.vod.key.KeyBuilder;

/**
 * A kind of the catalogue: a first-level kind (movies, drama ...), one of its child kinds, or one
 * value of a filter group. A kind filters the movie list with jsonFieldName = jsonFieldValue, plus
 * the extra parameters of its group.
 */
public class VodKind implements Serializable {
    public String name;
    public String uiName;
    public String typeId;
    /** 0 chosen / highlighted, 1 initial, 2 normal */
    public int status = 1;
    public int sort;
    /** home page layout: -1 nothing, 1 generic, 2 movies, 3 variety, 4 live */
    public int contentLayoutType;
    public String jsonFieldName;
    public String jsonFieldValue;
    /** area names of a first-level kind, separated by "," (empty: no second-level list) */
    public String area;
    /** the kind adds no filter of its own when it is a group choice */
    public boolean noWithChild;
    /** extra request parameters that come with this kind */
    public final Map<String, String> groupParams = new LinkedHashMap<>();
    /** the presenter showing this kind in a list (not part of the kind's identity) */
    public transient Presenter presenter;

    public VodKind() {
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public String getName() { return nz(name); }
    public void setName(String name) { this.name = name; }
    public String getUiName() { return nz(uiName); }
    public void setUiName(String uiName) { this.uiName = uiName; }
    public String getTypeId() { return nz(typeId); }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public int getContentLayoutType() { return contentLayoutType; }
    public void setContentLayoutType(int contentLayoutType) { this.contentLayoutType = contentLayoutType; }
    public String getJsonFieldName() { return nz(jsonFieldName); }
    public void setJsonFieldName(String jsonFieldName) { this.jsonFieldName = jsonFieldName; }
    public String getJsonFieldValue() { return nz(jsonFieldValue); }
    public void setJsonFieldValue(String jsonFieldValue) { this.jsonFieldValue = jsonFieldValue; }
    public String getArea() { return nz(area); }
    public void setArea(String area) { this.area = area; }
    public boolean isNoWithChild() { return noWithChild; }
    public void setNoWithChild(boolean noWithChild) { this.noWithChild = noWithChild; }
    public Presenter getPresenter() { return presenter; }
    public void setPresenter(Presenter presenter) { this.presenter = presenter; }

    /** Puts this kind's group parameters into the request parameters. */
    public void restoreGroupParamsToCfg(KeyBuilder cfg) {
        // An empty map makes no call on cfg at all.
        for (Map.Entry<String, String> e : groupParams.entrySet()) {
            cfg.put(e.getKey(), e.getValue());
        }
    }

    private static String str(JSONObject o, String key, String def) {
        return o.isNull(key) ? def : o.optString(key, def);
    }

    public static VodKind fromJson(JSONObject o) {
        VodKind k = new VodKind();
        k.name = str(o, "name", "");
        // name is read first so it can serve as the fallback: {"name":"Movies"} with no uiName
        // gives uiName "Movies".
        k.uiName = str(o, "uiName", k.name);
        k.typeId = str(o, "typeId", "");
        k.sort = o.optInt("sort");
        k.contentLayoutType = o.optInt("contentLayoutType");
        k.jsonFieldName = str(o, "jsonFieldName", "");
        k.jsonFieldValue = str(o, "jsonFieldValue", "");
        k.area = str(o, "area", "");
        k.noWithChild = o.optBoolean("noWithChild");
        JSONObject params = o.optJSONObject("groupParams");
        if (params != null) {
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                // Every value is stored as text, so a number 10 in the JSON becomes "10".
                k.groupParams.put(key, params.optString(key));
            }
        }
        return k;
    }

    /** Two kinds are the same when they filter the same way; status and presenter do not count. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VodKind)) return false;
        VodKind k = (VodKind) o;
        // Compared through the getters, so a null field and "" count as equal. hashCode hashes the
        // same four getters; both must change together, or kinds stop being found in hash maps and
        // sets.
        return getName().equals(k.getName()) && getTypeId().equals(k.getTypeId())
                && getJsonFieldName().equals(k.getJsonFieldName())
                && getJsonFieldValue().equals(k.getJsonFieldValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), getTypeId(), getJsonFieldName(), getJsonFieldValue());
    }

    @Override
    public String toString() {
        return "VodKind{" + getName() + ", " + getTypeId() + "}";
    }
}
