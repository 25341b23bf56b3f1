/*
 * Collects Dot and Line items in two maps keyed by item id and exposes them one at a time, per
 * kind or all together, under the single Drawing item type.
 */
package jeeb.scan.app;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.scan.sketcher.DrawingSketcher;

public class Drawing {

  static Class preferredSketcherClass = DrawingSketcher.class;
  public static final ItemType TYPE = new ItemType("Drawing", preferredSketcherClass);
  
  private Map<Integer, Dot> dots = new HashMap<Integer, Dot>();
  private Map<Integer, Line> lines = new HashMap<Integer, Line>();

  public Collection<Dot> getDots() { return dots.values(); }
  public Collection<Line> getLines() { return lines.values(); }

  public void addDot(Dot d) {
    // A dot whose item id is already present replaces the earlier one; addLine works the same way.
    dots.put(d.getItemId(), d);
  }
  
  public void addLine(Line l) {
    lines.put(l.getItemId(), l);
  }

  public void removeDot(Dot d) {
    dots.remove(d.getItemId());
  }

  public void removeLine(Line l) {
    lines.remove(l.getItemId());
  }

  public Set<ItemType> getTypes() {
    // An empty drawing reports no item type at all.
    if (dots.isEmpty() && lines.isEmpty()) return Collections.EMPTY_SET;
    else return Collections.singleton(TYPE);
  }

  public Collection<Item> getItems() {
    Collection<Item> items = new HashSet<Item>();
    items.addAll(getDots());
    items.addAll(getLines());
    return items;
  }

  public Item getItem(int itemId) {
    Item i = dots.get(itemId);
    // Dots are looked up first, so a dot wins over a line that shares its item id.
    if (i == null) i = lines.get(itemId);
    return i;
  }

  public void clear() {
    // Fresh maps are made rather than cleared, so collections already returned by getDots or
    // getLines keep showing the old contents.
    dots = new HashMap<Integer, Dot>();
    lines = new HashMap<Integer, Line>();
  }

}
