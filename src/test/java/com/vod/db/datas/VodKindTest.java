/*
 * Checks VodKind equality as List.indexOf uses it: a kind whose status differs is still found, but
 * one whose field value differs is not.
 */
package com.vod.db.datas;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class VodKindTest {
    private static VodKind kind(String name, String value) {
        VodKind k = new VodKind();
        k.setName(name);
        k.setJsonFieldName("type_class");
        k.setJsonFieldValue(value);
        return k;
    }

    @Test
    public void sameFilterIsFoundWhateverItsStatus() {
        List<VodKind> kinds = Arrays.asList(kind("动作", "动作"), kind("喜剧", "喜剧"));
        VodKind chosen = kind("喜剧", "喜剧");
        chosen.setStatus(0);
        assertEquals(1, kinds.indexOf(chosen));
        assertEquals(-1, kinds.indexOf(kind("喜剧", "爱情")));
    }
}
