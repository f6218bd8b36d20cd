/*
 * Unit tests of KeyBuilder. put keeps the values for a key in order, skips repeats and ignores
 * empty ones, the favourites and history keys name their lists, and toSql and buildQueryKey write
 * the kind, page code, sort and request mode as JSON.
 */
package app.vod.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KeyBuilderTest {
    @Test
    public void putSkipsEmptyChoicesAndRepeatedValues() {
        KeyBuilder kb = new KeyBuilder();
        kb.put("type_class", "动作");
        kb.put("type_class", "动作");
        kb.put("type_class", "喜剧");
        // An empty value adds nothing, not even an empty list, which is why params has only one
        // key.
        kb.put("vod_area", "");
        assertEquals(List.of("动作", "喜剧"), kb.params.get("type_class"));
        assertEquals(1, kb.params.size());
    }

    @Test
    public void storeKeysNameTheirList() {
        KeyBuilder kb = new KeyBuilder();
        // Both keys can be built with a null context.
        assertTrue(kb.buildKey(null).contains(KeyBuilder.TOPIC_FAVORITE));
        assertTrue(kb.historyKey(null).contains(KeyBuilder.TOPIC_HISTORY));
        kb.pageCode = "1-1-33";
        kb.kindName = "电影";
        kb.sort = "推荐";
        // kindName is written as topicId, pageCode as method and sort as topicName, in that order.
        assertEquals("{\"topicId\":\"电影\",\"method\":\"1-1-33\",\"topicName\":\"推荐\"}", kb.toSql());
        kb.requestMode = 2;
        // requestMode is written into the query key as scanType.
        assertTrue(kb.buildQueryKey().contains("\"scanType\":2"));
    }
}
