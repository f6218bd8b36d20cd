/*
 * Checks IntRange ordering (by start, then end), equality and hash that ignore the label, a length
 * that counts both ends, and the start:end=label string.
 */
package textindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;

public class IntRangeTest {
  @Test public void ordersByStartThenEnd() {
    IntRange a = new IntRange(1, 4, "a");
    IntRange b = new IntRange(1, 2, "b");
    IntRange c = new IntRange(0, 9, "c");
    List<IntRange> sorted = Arrays.asList(c, b, a);
    // The TreeSet sorts by compareTo: c starts at 0 and comes first, then b (1..2) before a (1..4)
    // on the smaller end.
    assertEquals(sorted, Arrays.asList(new TreeSet<>(Arrays.asList(a, b, c)).toArray()));
    // Comparing with an object that is not an IntRange gives a negative result instead of
    // throwing.
    assertTrue(a.compareTo("not a range") < 0);
  }

  @Test public void equalityAndHashIgnoreTheLabel() {
    IntRange a = new IntRange(105, 7, "x");
    assertEquals(a, new IntRange(105, 7, "y"));
    // The expected hash for start 105 and end 7 is 12, the same whatever the label.
    assertEquals(12, a.hashCode());
    assertNotEquals(a, new IntRange(105, 8, "x"));
    assertNotEquals(a, "105:7=x");
  }

  @Test public void lengthCountsBothEnds() {
    // 3 to 5 inclusive holds 3, 4 and 5, so the length is 3.
    assertEquals(3, new IntRange(3, 5, "kw").length());
  }

  @Test public void toStringShowsBoundsAndLabel() {
    assertEquals("3:5=kw", new IntRange(3, 5, "kw").toString());
  }
}
