/*
 * Labelled integer interval whose ordering, equality and hash use only start and end, never the
 * label. length() counts both ends.
 */
package textindex;

import ranges.Range;

public final class IntRange implements Range {
  public int start;
  public int end;
  public final String label;

  public IntRange(int start, int end, String label) {
    this.start = start;
    this.end = end;
    this.label = label;
  }
  /**
   * Orders by start, then by end. This one always sorts before anything that is not a Range.
   */
  public int compareTo(Object o) {
    if (!(o instanceof Range)) return -1;

    Range range = (Range)o;
    // Start difference decides first: start 2 against 5 gives -3, so this sorts earlier; equal
    // starts fall back to the end difference.
    int comparedStarts = start - range.getStart();
    return (comparedStarts == 0) ? end - range.getEnd() : comparedStarts;
  }
  public boolean equals(Object o) {
    return (o instanceof Range)
        ? start == ((Range)o).getStart() && end == ((Range)o).getEnd()
        : false;
  }
  public String toString() {
    return this.start + ":" + this.end + "=" + label;
  }
  public int length() {
    // Both bounds count: start 3, end 5 gives 3.
    return  this.end - this.start + 1;
  }
  @Override
  public int getEnd() {
    return this.end;
  }
  @Override
  public int hashCode() {
    // Start 105 and end 7 give 5 + 7 = 12; ranges equal by bounds get the same value.
    return this.start % 100 + this.end % 100;
  }
  @Override
  public int getStart() {
    return this.start;
  }
}
