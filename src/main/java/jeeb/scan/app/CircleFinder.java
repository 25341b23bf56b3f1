/*
 * Estimates a circle's diameter from a point cloud. setPoints replaces the points and rebuilds the
 * pairwise Couples, which a TreeSet orders from longest to shortest. getBestDiameter then reads
 * the longest pair after skipping a given number of them. For 100 or more points, short pairs are
 * dropped while building, and the set is capped at one million pairs; statistics go to standard
 * output, and main exercises all this on a synthetic noisy circle.
 */
package jeeb.scan.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class CircleFinder {

  private List<Point> points = new ArrayList<Point>();
  /**
   * Ordered by Couple.compareTo, so iteration starts with the longest pair.
   */
  private Set<Couple> couples = new TreeSet<Couple>();

  public void setPoints(List<Point> points) {
    this.points = points;
    updateCouples();
  }

  /**
   * Returns the (nToBeSkipped+1)-th longest pair, or the last (shortest) kept pair when fewer
   * exist: 0 gives the longest, 5 the sixth longest, and 1000000 on a smaller set falls back to
   * the last one.
   */
  public Couple getBestDiameter(int nToBeSkipped) {
    Couple bestDiameter = null;
    int k = 0;
    Couple c = null;
    Iterator<Couple> i = couples.iterator();
    while (i.hasNext()) {
      k++;
      c = i.next();
      if (k > nToBeSkipped) {
        bestDiameter = c;
        break;
      }
    }
    if (bestDiameter == null) bestDiameter = c;
    System.out.println(new StringBuilder("[CircleFinder getBestDiameter] best diameter (ignoring ").append(nToBeSkipped).append("): ").append(bestDiameter.distance).append(" ").append(c).toString());
    return bestDiameter;
  }

  private void updateCouples() {
    couples.clear();
    final int n = points.size();
    int distanceSum1 = 0;
    float minDistance1 = Float.MAX_VALUE;
    float maxDistance1 = -Float.MAX_VALUE;
    int distanceSum2 = 0;
    float minDistance2 = Float.MAX_VALUE;
    float maxDistance2 = -Float.MAX_VALUE;
    float maxDistance = -1f;
    int id = 1;
    int k = 0;
    boolean breakRequested = false;
    l1:
    for (int i = 0 ; i < n ; i++) {
      Point a = points.get(i);
      for (int j = i+1 ; j < n ; j++) {
        Point b = points.get(j);
        Couple c = new Couple(id++, a, b);
        distanceSum2 += c.distance;
        k++;
        minDistance2 = Math.min(minDistance2, c.distance);
        maxDistance2 = Math.max(maxDistance2, c.distance);
        maxDistance = Math.max(maxDistance, c.distance);
        final float skipRatio = 0.8f;
        // maxDistance is a running maximum over every pair seen so far, kept or not, so the
        // cut-off rises during the scan: once a pair of length 50 has been met, later pairs under
        // 40 are dropped, while shorter pairs added earlier stay in the set.
        if (n >= 100 && c.distance < maxDistance*skipRatio) continue;
        couples.add(c);
        distanceSum1 += c.distance;
        minDistance1 = Math.min(minDistance1, c.distance);
        maxDistance1 = Math.max(maxDistance1, c.distance);
        // Reaching one million pairs ends both loops, so later points are never paired.
        if (couples.size() >= 1000000) {
          System.out.println("CircleFinder: broke to 1000000 couples");
          breakRequested = true;
          break;
        }
      }
      if (breakRequested) break l1;
    }
    System.out.println(new StringBuilder("[CircleFinder searchBestDiameter] #couple: ").append(couples.size()).toString());
    // distanceSum1 and distanceSum2 are ints, so each += truncates the distance, and these
    // averages are whole-number quotients before widening to float.
    float averageDistance1 = distanceSum1 / couples.size();
    System.out.println(new StringBuilder("[CircleFinder searchBestDiameter] average distance1 (ignoring skipped couples): ").append(averageDistance1).toString());
    System.out.println(new StringBuilder("[CircleFinder searchBestDiameter] min distance1: ").append(minDistance1).toString());
    System.out.println(new StringBuilder("[CircleFinder searchBestDiameter] max distance1: ").append(maxDistance1).toString());
    float averageDistance2 = distanceSum2 / k;
    System.out.println(new StringBuilder("[CircleFinder searchBestDiameter] average distance2 (all possible couples):     ").append(averageDistance2).toString());
    System.out.println(new StringBuilder("[CircleFinder searchBestDiameter] min distance2: ").append(minDistance2).toString());
    System.out.println(new StringBuilder("[CircleFinder searchBestDiameter] max distance2: ").append(maxDistance2).toString());
    // Prints the first eleven pairs, longest first: k starts at 1 and is tested after printing, so
    // the break comes once k reaches 11.
    k = 1;
    Iterator<Couple> i = couples.iterator();
    while (i.hasNext()) {
      Couple c = i.next();
      System.out.println(new StringBuilder("[CircleFinder updateCouples] couple: ").append(c.distance()).toString());
      if (k++ > 10) break;
    }
  }

  /**
   * Builds n points in the z = 0 plane at random angles, each at a radius drawn uniformly within
   * uncertainty/2 of approxRadius; for approxDiameter 50 the uncertainty is 5, radii fall in
   * [22.5, 27.5) and diameters in [45, 55).
   */
  private List<Point> generateRandomPoints(float approxDiameter, int n) {
    List<Point> points = new ArrayList<Point>();
    final float approxRadius = approxDiameter/2;
    Random r = new Random();
    final float uncertainty = approxDiameter*10f/100; // +/-10%
    float minDiameter = Float.MAX_VALUE;
    float maxDiameter = -Float.MAX_VALUE;
    for (int i = 0 ; i < n ; i++) {
      final float azimut = r.nextFloat()*2*(float)Math.PI;
      final float shift = r.nextFloat()*uncertainty;
      final float radius = approxRadius-uncertainty/2+shift;
      float d = radius*2;
      minDiameter = Math.min(minDiameter, d);
      maxDiameter = Math.max(maxDiameter, d);
      final float x = (float) Math.cos(azimut)*radius;
      final float y = (float) Math.sin(azimut)*radius;
      final float z = 0;
      int id = 0;
      Scan scan = null;
      // Generated points carry id 0 and no Scan; only their coordinates are used for pairing.
      Point p = new Point(x, y, z, id, scan);
      points.add(p);
    }
    System.out.println(new StringBuilder("[CircleFinder generateRandomPoints] approxDiameter: ").append(approxDiameter).toString());
    System.out.println(new StringBuilder("[CircleFinder generateRandomPoints] n:              ").append(n).toString());
    System.out.println(new StringBuilder("[CircleFinder generateRandomPoints] min diameter:           ").append(minDiameter).toString());
    System.out.println(new StringBuilder("[CircleFinder generateRandomPoints] max diameter:           ").append(maxDiameter).toString());
    return points;
  }

  /**
   * Runs the finder on 1000 noisy points around a circle about 50 wide and queries with skips of
   * 0, 1, 5 and 1000000; the last exceeds the pair count and so returns the shortest kept pair.
   */
  public static void main(String[] args) {
    CircleFinder f = new CircleFinder();
    final float approxDiameter = 50;
    final int n = 1000;
    float d;
    f.setPoints(f.generateRandomPoints(approxDiameter, n));
    int nToBeSkipped = 0;
    d = f.getBestDiameter(nToBeSkipped).distance;
    nToBeSkipped = 1;
    d = f.getBestDiameter(nToBeSkipped).distance;
    nToBeSkipped = 5;
    d = f.getBestDiameter(nToBeSkipped).distance;
    nToBeSkipped = 1000000;
    d = f.getBestDiameter(nToBeSkipped).distance;
  }

  /**
   * A pair of points with their Euclidean distance, computed once at construction and stored in
   * distance.
   */
  public static class Couple implements Comparable {

    public int id;
    public Point a;
    public Point b;
    public float distance;

    public Couple(int id, Point a, Point b) {
      this.id = id;
      this.a = a;
      this.b = b;

      this.distance = distance();
    }

    private float distance() {
      return (float) Math.sqrt((b.x-a.x)*(b.x-a.x)+(b.y-a.y)*(b.y-a.y)+(b.z-a.z)*(b.z-a.z));
    }

    /**
     * Sorts by descending distance, then by descending id for equal lengths, so the TreeSet keeps
     * equally long pairs as separate entries instead of merging them.
     */
    public int compareTo(Object o) {
      Couple other = (Couple) o;
      if (distance() > other.distance()) return -1;
      else if (distance() < other.distance()) return +1;
      else return other.id - this.id;
    }

    public String toString() {
      return new StringBuilder("Couple ").append(id).append(" a: ").append(a).append(" b: ").append(b).append(" distance: ").append(distance).toString();
    }

  }

}
