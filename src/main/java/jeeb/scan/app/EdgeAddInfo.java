/*
 * Records added edges: each add appends a Memo holding the edge with its begin and end vertices,
 * and also appends the edge to a second list. Memo i and item i name the same edge as long as only
 * add changes the lists. getItems and getMemoList hand out the internal lists themselves.
 */
package jeeb.scan.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.AddInfo;

public class EdgeAddInfo implements AddInfo {

  public static class Memo {
    public Edge edge;
    public Vertex begin;
    public Vertex end;
    public Memo(Edge edge, Vertex begin, Vertex end) {
      this.edge = edge;
      this.begin = begin;
      this.end = end;
    }
  }

  private List<Memo> memoList = new ArrayList<Memo>();
  private List<Item> edges = new ArrayList<Item>();

  public void add(Edge edge, Vertex begin, Vertex end) {
    memoList.add(new Memo(edge, begin, end));
    edges.add(edge);
  }

  public List<Memo> getMemoList() { return memoList; }
  
  public Collection<Item> getItems() { return edges; }

  public boolean isEmpty() { return edges.isEmpty(); }

}
