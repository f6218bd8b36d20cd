/*
 * Checks that Cloner.copy returns a separate VodMovie with the same id and remarks, and that
 * changing the copy leaves the original untouched.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.vod.db.datas.VodMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClonerTest {
    @Test
    public void copyIsEqualButIndependent() {
        VodMovie m = new VodMovie();
        m.setVodId(4);
        m.setTitle("t");
        m.addReMark("电影");
        VodMovie c = (VodMovie) Cloner.copy(m);
        assertNotSame(m, c);
        assertEquals(4, c.getVodId());
        assertEquals("电影", c.getReMarks());
        // Changing the copy must leave the original's title as it was.
        c.setTitle("changed");
        assertEquals("t", m.getTitle());
    }
}
