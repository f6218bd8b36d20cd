/*
 * Integer interval contract: start and end bounds, comparable with other objects.
 */
package ranges;

public interface Range extends Comparable {

  public int getStart();
  public int getEnd();
}
