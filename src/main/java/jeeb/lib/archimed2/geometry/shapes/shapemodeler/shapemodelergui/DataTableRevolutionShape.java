/*
 * Holds a revolution shape's profile as a Swing table model. Each row is one profile level with
 * the columns X-, Y-, Height, X+ and Y+, and X- and Y- are stored as positive distances that
 * getTransformedData negates. Rows start from a RevolutionShape preset chosen by name and can then
 * be inserted, appended, deleted or closed; each of these edits fires the matching table event so
 * views refresh. Scale and position are applied only on read-out, in getTransformedData, which
 * feeds getMesh and gives the same points the chart draws. The number of profiles decides which
 * side columns are editable, and the chart reads editableColumns directly to fill its markers.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler.shapemodelergui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.vecmath.Point3f;

import jeeb.lib.archimed2.geometry.shapes.shapemodeler.RevolutionShape;
import jeeb.lib.archimed2.geometry.shapes.shapemodeler.ShapeModel;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.SilhouettesShape;
import jeeb.lib.structure.geometry.mesh.Mesh;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * table model for revolutionShape data
 *
 */
public class DataTableRevolutionShape extends AbstractTableModel {
  private String name = "" ;
  /**
   * One flag per column, indexed like columnNames. setData and setNbProfiles rewrite it, and
   * isCellEditable answers from it for every row alike.
   */
  public boolean[] editableColumns = new boolean[5] ;
  public String[] columnNames = {
      "X-",
      "Y-",
      "Height",
      "X+",
      "Y+",
  };
  private Object[][] table;
  private Point3f position = new Point3f () ;
  private Point3f scaling = new Point3f (1, 1, 1) ;
  /**
   * Kept as a mutable box that getNbAzimuths returns as is, so a change made through the returned
   * object shows here.
   */
  private MutableInt  nbAzimuths = new MutableInt (12) ;
  private int nbProfiles ;



  public DataTableRevolutionShape (String shapeName) {
    setData (shapeName) ;
  }

  /**
   * Copies the rows into new arrays, so adding or removing rows in either table does not reach the
   * other; the immutable cell values are shared. Scale, position and azimuth count get new
   * objects.
   */
  public DataTableRevolutionShape (DataTableRevolutionShape tab) {
    System.arraycopy (tab.editableColumns, 0, editableColumns, 0, editableColumns.length) ;
    name = new String (tab.getName ()) ;
    Object[][] tabData = tab.getTable () ;
    table = new Object [tabData.length] [] ;
    for (int r = 0; r < tabData.length ; r ++) {
      table [r] = new Object [5] ;
      for (int c = 0 ; c< 5 ; c ++) {
        table [r][c] = tabData [r][c] ;
      }
    }
    scaling = new Point3f (tab.getScale ()) ;
    position = new Point3f (tab.getPosition ()) ;
    nbAzimuths = new MutableInt (tab.getNbAzimuths ()) ;
    nbProfiles = tab.getNbProfiles()  ;
  }

  public DataTableRevolutionShape () {
    setData ("Sphere/ellipsoid") ;
  }


  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return table.length;
  }

  @Override
  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Object getValueAt(int row, int col) {
    return table[row][col];
  }

  public void setEditableColumn (int col) {
  }

  public boolean isCellEditable(int row, int col) {
    return editableColumns [col];
  }


  public void setValueAt(Object value, int row, int col) {
    getTable()[row][col] = value;
    fireTableCellUpdated(row, col);
  }

  /*
   * The class of a column is the class of its value in the first row.
   */
  public Class getColumnClass(int c) {
    // Reads row 0, so an empty table throws here. For the Float cells that setData writes, the
    // result is Float.
    return getValueAt(0, c).getClass();
  }

  /**
   * Unlike the copy constructor and newData, this takes tab's table, scale, position and azimuth
   * box by reference, so later edits to either model show in both. The editable flags are not
   * taken.
   */
  public void setData (DataTableRevolutionShape tab) {
    name = tab.getName () ;
    table = tab.getTable () ;
    scaling = tab.getScale () ;
    position = tab.getPosition () ;
    nbAzimuths = tab.getNbAzimuths () ;
    nbProfiles = tab.getNbProfiles () ;
  }

  /**
   * Copies tab's rows and values into this same instance. No table event is fired.
   */
  public void newData (DataTableRevolutionShape tab) {
    System.arraycopy (tab.editableColumns, 0, editableColumns, 0, editableColumns.length) ;
    name = new String (tab.getName ()) ;
    Object[][] tabData = tab.getTable ().clone () ;
    table = new Object [tabData.length] [] ;
    for (int r = 0; r < tabData.length ; r ++) {
      table [r] = new Object [5] ;
      for (int c = 0 ; c< 5 ; c ++) {
        table [r][c] = tabData [r][c] ;
      }
    }
    scaling = new Point3f (tab.getScale ()) ;
    position = new Point3f (tab.getPosition ()) ;
    nbAzimuths = new MutableInt (tab.getNbAzimuths ()) ;
    nbProfiles = tab.getNbProfiles()  ;
  }

  /**
   * A name that matches no preset leaves the RevolutionShape as built and keeps the previous name.
   * Each profile point fills both sides alike, X- and X+ from x and Y- and Y+ from y, so every
   * preset starts symmetric. Afterwards only Height and X+ are editable, as for one profile.
   */
  public void setData (String shapeName) {
    ShapeModel shape = new RevolutionShape() ;
    if ("Sphere/ellipsoid".equals (shapeName)) {
      ((RevolutionShape)shape) .sphere() ;
      name = "ellipsoid" ;
    } else if ("Cone upward".equals (shapeName)) {
      ((RevolutionShape)shape) .coneUp() ;
      name = "cone_upward" ;
    } else if ("Cone downward".equals (shapeName)) {
      ((RevolutionShape)shape) .coneDown() ;
      name = "cone_downward" ;
    } else if ("Cylinder".equals (shapeName)) {
      ((RevolutionShape)shape) .cylinder() ;
      name = "cylinder" ;
    }
    ArrayList<Point3f> profile = ((RevolutionShape)shape).getProfile() ;
    table = new Object [profile.size()] [] ;
    for (int n = 0; n < profile.size() ; n ++) {
      Point3f pt = profile.get (n) ;
      table [n] = new Object[5];
      table [n][0] =  pt.x ;
      table [n][1] = pt.y ;
      table [n][2] = pt.z ;
      table [n][3] = pt.x ;
      table [n][4] = pt.y ;
    }
    editableColumns [0] = false ;
    editableColumns [1] = false ;
    editableColumns [2] = true ;
    editableColumns [3] = true ;
    editableColumns [4] = false ;
    scaling = new Point3f (1, 1, 1) ;
    position = new Point3f (0, 0, 0) ;
    nbAzimuths = new MutableInt (12) ;
    nbProfiles = 1  ;
  }


  /**
   * Inserts one row at the given index and fires an insert event for it. Row 0 builds a new top
   * row instead of copying an existing one.
   */
  public void insertRow (int row) {
    Object[][] newData = new Object[table.length+1][]  ;
    // The new top row keeps row 0's height. X+ and Y+ get (X+ - X-)/2 and (Y+ - Y-)/2, and X- and
    // Y- store their negation; for a symmetric row with X- = X+ = 2 this gives 0, so the top
    // closes on the axis.
    if (row == 0) {
      newData [0] = new Object [table[0].length]  ;
      newData[0][0] = (Float.valueOf (((Number)table[0][0]).floatValue())
      - Float.valueOf (((Number)table[0][3]).floatValue())) / 2f ;
      newData[0][1] = (Float.valueOf (((Number)table[0][1]).floatValue())
      - Float.valueOf (((Number)table[0][4]).floatValue())) / 2f ;
      newData[0][2] = ((Number)table[0][2]).floatValue() ;

      newData[0][3] = (- Float.valueOf (((Number)table[0][0]).floatValue())
      + Float.valueOf (((Number)table[0][3]).floatValue())) / 2f ;
      newData[0][4] = (- Float.valueOf (((Number)table[0][1]).floatValue())
      + Float.valueOf (((Number)table[0][4]).floatValue())) / 2f ;
      for (int r = 0; r < table.length; r++) {
        newData [r+1] = table [r] ;
      }
    } else {
      // nr runs one ahead of r once the copy has been placed, so every later row shifts down by
      // one.
      int nr = 0 ;
      for (int r = 0; r < table.length; r++) {
        // The copy keeps row r's radii and takes a height halfway to the row above. For example,
        // with heights 1 and 3 at rows 1 and 2, inserting at row 2 gives a new row 2 at height 2,
        // and the old row 2 moves to index 3.
        if (r == row) {
          newData [r] = new Object [table[r].length]  ;
          newData [r][0] = ((Number)table[r][0]).floatValue() ;
          newData [r][1] = ((Number)table[r][1]).floatValue() ;
          newData [r][2] = ((Number)table[r][2]).floatValue() ;
          if (r == 0) newData [r][2] = ((Number)table[r][2]).floatValue() ;
          else {
            newData [r][2] = (Float.valueOf (((Number)table[r][2]).floatValue())
            +  Float.valueOf (((Number)table[r-1][2]).floatValue())) / 2f ;
          }
          newData [r][3] = ((Number)table[r][3]).floatValue() ;
          newData [r][4] = ((Number)table[r][4]).floatValue() ;
          nr ++ ;
        }
        newData[nr] = table[r] ;
        nr++ ;
      }
    }
    table = newData ;
    fireTableRowsInserted(row, row);
  }

  public void addRow () {
    Object[][] newData = new Object[table.length+1][]  ;
    for (int r = 0; r < table.length; r++) {
      newData [r] = table [r] ;
    }
    // The appended row has zero radii at the last row's height, so the profile ends on the axis
    // and isClosedBottom holds afterwards.
    newData [table.length] = new Object[table[0].length]  ;
    newData [table.length][0] = 0f ;
    newData [table.length][1] = 0f ;
    newData [table.length][2] = table[table.length-1][2] ;
    newData [table.length][3] = 0f ;
    newData [table.length][4] = 0f ;
    table = newData ;
    fireTableRowsInserted(table.length - 1,  table.length - 1);
  }


  public void deleteRow (int row) {
    // Indices out of range are ignored. The last remaining row is never deleted.
    if (row < 0 || row >= table.length) return ;
    if (table.length <= 1) return ;
    Object[][] newData = new Object[table.length-1][]  ;
    int nr = 0 ;
    for (int r = 0; r < table.length; r++) {
      if (r == row) continue ;
      newData [nr] = table [r] ;
      nr++ ;
    }
    table = newData ;
    fireTableRowsDeleted(row,  row);
  }

  /**
   * Appends a row holding row 0's values, so the first and last rows match and isClosedProfile
   * holds.
   */
  public void closeProfile () {
    Object[][] newData = new Object[table.length+1][]  ;
    for (int r = 0; r < table.length; r++) {
      newData [r] = table [r] ;
    }
    newData [table.length] = new Object[table[0].length]  ;
    newData [table.length][0] = table[0][0] ;
    newData [table.length][1] = table[0][1] ;
    newData [table.length][2] = table[0][2] ;
    newData [table.length][3] = table[0][3] ;
    newData [table.length][4] = table[0][4] ;
    table = newData ;
    fireTableRowsInserted(table.length - 1,  table.length - 1);
  }

  /**
   * After both steps, isClosedBottom and isClosedTop hold. addRow appends a zero-radius row, and
   * insertRow(0) writes a top row whose -X- and X+ are both (X+ - X-)/2.
   */
  public void closeTopBottom () {
    if (! isClosedBottom ()) addRow () ;
    if (! isClosedTop ()) insertRow (0) ;
  }

  /**
   * The profile counts as closed when the last row repeats the first, or when both the top row and
   * the bottom row close on themselves.
   */
  public boolean isClosed () {
    if (isClosedProfile ()) return true ;
    if (! isClosedTop ()) return false ;
    if (! isClosedBottom ()) return false ;
    return true ;
  }
  /**
   * Compares the first and last rows in all five columns within 0.0001. The negations apply to
   * both rows, so they do not change the outcome.
   */
  public boolean isClosedProfile () {
    float epsilon = 0.0001f ;
    float xminTop = -((Number)table [0][0]).floatValue() ;
    float xmaxTop = ((Number)table [0][3]).floatValue() ;
    float yminTop = -((Number)table [0][1]).floatValue() ;
    float ymaxTop = ((Number)table [0][4]).floatValue() ;
    float zTop = -((Number)table [0][2]).floatValue() ;
    int row = table.length - 1 ;
    float xminBottom = -((Number)table [row][0]).floatValue() ;
    float xmaxBottom = ((Number)table [row][3]).floatValue() ;
    float yminBottom = -((Number)table [row][1]).floatValue() ;
    float ymaxBottom = ((Number)table [row][4]).floatValue() ;
    float zBottom = -((Number)table [row][2]).floatValue() ;
    if (Math.abs (zTop - zBottom) > epsilon) return false ;
    if (Math.abs (xminTop-xminBottom) > epsilon) return false ;
    if (Math.abs (yminTop-yminBottom) > epsilon) return false ;
    if (Math.abs (xmaxTop-xmaxBottom) > epsilon) return false ;
    if (Math.abs (ymaxTop-ymaxBottom) > epsilon) return false ;
    return true ;
  }
  /**
   * A row closes when the mirrored negative side meets the positive side: -X- = X+ and -Y- = Y+,
   * within 0.0001. With symmetric storage this means a radius of 0; for example, X- = X+ = 2 gives
   * -2 against 2, so the row is open.
   */
  public boolean isClosedTop () {
    float xmin = -((Number)table [0][0]).floatValue() ;
    float xmax = ((Number)table [0][3]).floatValue() ;
    float ymin = -((Number)table [0][1]).floatValue() ;
    float ymax = ((Number)table [0][4]).floatValue() ;
    if (Math.abs (xmax-xmin) > 0.0001) return false ;
    if (Math.abs (ymin-ymax) > 0.0001) return false ;
    return true ;
  }
  public boolean isClosedBottom () {
    int row = table.length -1 ;
    float xmin = -((Number)table [row][0]).floatValue() ;
    float xmax = ((Number)table [row][3]).floatValue() ;
    float ymin = -((Number)table [row][1]).floatValue() ;
    float ymax = ((Number)table [row][4]).floatValue() ;
    if (Math.abs (xmin-xmax) > 0.0001) return false ;
    if (Math.abs (ymin-ymax) > 0.0001) return false ;
    return true ;
  }

  public Object[][] getTable () {
    return table ;
  }

  public void setTable (Object[][] tab) {
    table = tab ;
  }

  /**
   * Builds new Float arrays and leaves the table unchanged. Each cell is cast to Float, so a cell
   * of another Number type fails here. X- and Y- are negated while scaled, as in the chart: X- 2
   * with scale.x 1.5 and position.x 1 gives -2, and X+ 2 gives 4.
   */
  public Float[][] getTransformedData () {
    Float[][] trData = new Float [table.length][] ;
    for (int r = 0; r < table.length ; r ++) {
      trData [r] = new Float[table[r].length] ;
      for (int c = 0 ; c < table [r].length ; c++) {
        trData[r][c] = (Float) table[r][c] ;
      }
      trData[r][0] *= - scaling.x;
      trData[r][1] *= - scaling.y;
      trData[r][2] *= scaling.z;
      trData[r][3] *= scaling.x;
      trData[r][4] *= scaling.y;
      trData[r][0] += position.x;
      trData[r][1] += position.y;
      trData[r][2] += position.z;
      trData[r][3] += position.x;
      trData[r][4] += position.y;
    }
    return trData ;
  }

  public Mesh getMesh () {
    ArrayList<Float[]> profiles = new ArrayList<Float[]> () ;
    Object[][] data = getTransformedData () ;
    // Reorders each transformed row to X-, X+, Y-, Y+, Height before the list is passed to
    // SilhouettesShape.
    for (int r = 0; r < data.length ; r ++) {
      Float[] rData = new Float[5] ;
      rData[0] = (Float) data [r][0]  ;
      rData[1] = (Float) data [r][3]  ;
      rData[2] = (Float) data [r][1]  ;
      rData[3] = (Float) data [r][4]  ;
      rData[4] = (Float) data [r][2]  ;
      profiles.add (rData) ;
    }

    SilhouettesShape shape = new SilhouettesShape (profiles) ;
    System.out.println (shape.toString()) ;
    return shape.getMesh () ;
  }

  public String toString () {
    return name ;
  }
  public void setName (String name) {
    this.name = name;
  }
  String getName () {
    return name;
  }
  public Point3f getScale () {
    return scaling ;
  }
  public void setScale (Point3f scale) {
    this.scaling = scale ;
  }
  public Point3f getPosition () {
    return position ;
  }
  /**
   * Copies into the existing point rather than replacing it, so a Point3f obtained from
   * getPosition sees the new values. setScale, by contrast, stores the object it is given.
   */
  public void setPosition (Point3f position) {
    this.position.x = position.x ;
    this.position.y = position.y ;
    this.position.z = position.z ;
  }
  public void setNbAzimuths (MutableInt  nbAzimuths) {
    this.nbAzimuths = nbAzimuths ;
  }
  public MutableInt getNbAzimuths () {
    return nbAzimuths ;
  }
  /**
   * Height and X+ are not touched here. One profile leaves only those two editable, two profiles
   * add Y+, and any other count, including 0 or a negative one, also opens X- and Y-.
   */
  public void setNbProfiles (int nbProfiles) {
    this.nbProfiles = nbProfiles ;
    if (nbProfiles == 1) {
      editableColumns [0] = false ;
      editableColumns [1] = false ;
      editableColumns [4] = false ;
    } else if (nbProfiles == 2) {
      editableColumns [0] = false ;
      editableColumns [1] = false ;
      editableColumns [4] = true ;
    } else {
      editableColumns [0] = true ;
      editableColumns [1] = true  ;
      editableColumns [4] = true  ;
    }
  }
  public int getNbProfiles () {
    return nbProfiles ;
  }
}
