package jeeb.xplo.extension.sketcher.grid_xyz_sketcher;

import java.util.Collection;
import java.util.Iterator;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridType;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZMessages;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZSketcherPanel;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.CENTERING_MODE;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.Grid;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.GridXYZ;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.InterfaceGridXYZ;

/**
 * Sketcher that draws the XY, XZ and YZ grids of each GridXYZ item. Its InterfaceGridXYZ methods
 * forward to the GridXYZ held by its instant panel, so calling any of them builds that panel.
 */
public class GridXYZSketcher extends Sketcher implements InterfaceGridXYZ
{

  // ****************************************************************************//
  // CONSTANTS ----------------------------------------------------------------//
  // ****************************************************************************//

  public static final String VERSION = "0.1.9";

  // ****************************************************************************//
  // ATTRIBUTS ----------------------------------------------------------------//
  // ****************************************************************************//

  private static GridXYZMessages messages = GridXYZMessages.getInstance();

  /**
   * Created lazily by getInstantPanel and kept for the life of the sketcher.
   */
  private InstantPanel instantPanel = null;

  /**
   * False by default, and only changed through setSelectable.
   */
  private boolean isSelectable = false;

  // ****************************************************************************//
  // CONSTRUCTOR METHODS ------------------------------------------------------//
  // ****************************************************************************//

  /** Empty constructor. */
  public GridXYZSketcher()
  {
    super();
  }

  /**
   * Construct a grid sketcher associated to these items.
   * 
   * @param referent The items to associate.
   */
  public GridXYZSketcher(final Object referent)
  {
    super(referent);

    // restaure puis reinitialise le sketcher.
    this.restore();
    this.reset();

    // on l'initialise en mode non mute
    this.setMute(false);

  }

  /**
   * Specify what is matching ...
   * 
   * @param referent .
   * @return boolean
   */
  public boolean matchWith(final Object referent)
  {
    try
    {
      // Only a non-empty collection can match. Any other referent, or any exception, gives false,
      // so the sketcher is simply not offered.
      if (!(referent instanceof Collection<?>))
      {
        return false;
      }
      final Collection<?> c = (Collection<?>) referent;
      if (c.isEmpty())
      {
        return false;
      }
      // Only the representatives of the collection are checked, not each of its elements.
      final Collection<?> reps = AmapTools.getRepresentatives(c);
      Iterator<?> i = reps.iterator();
      while (i.hasNext())
      {
        if (!(i.next() instanceof GridXYZ))
        {
          return false;
        }
      }
      return true;
    }
    catch (Exception e)
    {
      Log.println(Log.ERROR, "GridSketcher.matchWith ()",
          "Error in matchWith () (returned false)", e);
      return false;
    }
  }

  // ****************************************************************************//
  // DATA PERSISTENCE METHODS -------------------------------------------------//
  // ****************************************************************************//

  /**
   * Restore method. Nothing to do (void).
   * 
   * @see jeeb.lib.sketch.extension.Sketcher#restore()
   */
  public void restore()
  {
  }

  /**
   * Store method. Nothing to do (void).
   * 
   * @see jeeb.lib.sketch.extension.Sketcher#store()
   */
  public void store()
  {
  }

  // ****************************************************************************//
  // COMMENT METHODS ----------------------------------------------------------//
  // ****************************************************************************//

  /**
   * Return the name of this sketcher.
   * 
   * @see jeeb.lib.sketch.extension.Sketcher#getName()
   * @return String
   */
  public String getName()
  {
    return messages.getName();
  }

  /**
   * Return the version number of this sketcher.
   * 
   * @see jeeb.lib.sketch.extension.Sketcher#getVersion()
   * @return String
   */
  public String getVersion()
  {
    return VERSION;
  }

  /**
   * Return the author of this sketcher.
   * 
   * @see jeeb.lib.sketch.extension.Sketcher#getAuthor()
   * @return String
   */
  public String getAuthor()
  {
    return "";
  }

  /**
   * Return the description of this sketcher.
   * 
   * @see jeeb.lib.sketch.extension.Sketcher#getDescription()
   * @return String
   */
  public String getDescription()
  {
    return messages.getDescription();
  }

  // ****************************************************************************//
  // DISPLAY METHODS ----------------------------------------------------------//
  // ****************************************************************************//

  @Override
  protected int createSceneDisplayList(GLAutoDrawable drawable)
  {
    // All grids of all items are compiled into one display list, whose id is handed back to the
    // caller.
    GL2 gl = drawable.getGL().getGL2();
    // creation d'un display list.
    int dpl = gl.glGenLists(1);
    gl.glNewList(dpl, GL2.GL_COMPILE);
    gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

    // rendu des grilles.
    GridXYZ grids = null;
    CENTERING_MODE mode = null;
    for (Item item : super.getItems())
    {
      // This cast relies on the items being GridXYZ, which matchWith checks on their
      // representatives.
      grids = (GridXYZ) item;
      // The centering mode is read for each item, so each item's grids use that item's own mode.
      mode = grids.getCentringMODE();
      // x-y grid.
      displayGrid(GridType.XY, grids.getXY(), gl, mode);
      // x-z grid.
      displayGrid(GridType.XZ, grids.getXZ(), gl, mode);
      // y-z grid.
      displayGrid(GridType.YZ, grids.getYZ(), gl, mode);
    }

    gl.glPopAttrib();
    gl.glEndList();

    return dpl;
  }

  private void displayGrid(GridType t, Grid g, GL2 gl, CENTERING_MODE m)
  {
    // grid visibility.
    if (!g.isVisible())
    {
      return;
    }

    // initializeGLState and finalizeGLState stay paired around drawGrid, so one grid's state does
    // not carry over to the next.
    this.initializeGLState(t, g, gl);

    // grid.
    GridXYZSketcherUtils.drawGrid(t, g, gl, m);

    // grille ( !importante! ), necessite d'effectuer un popAttrib.
    GridXYZSketcherUtils.finalizeGLState(gl);
  }

  private void initializeGLState(GridType gridType, Grid grid, GL2 gl)
  {
    // The base GL state is set first, and the color and polygon mode are then applied on top of
    // it.
    GridXYZSketcherUtils.initGlState(gl);

    // color.
    GridXYZSketcherUtils.setGL_Color(grid, gl, panel3D
        .getSelectionColor(), getSelection());

    // GL polygon mode, line width.
    GridXYZSketcherUtils.setPolygonMode(gl, super.getGLMode(gl), super
        .getOffset());
  }

  // ****************************************************************************//
  // USER INTERFACE METHODS ---------------------------------------------------//
  // ****************************************************************************//

  /**
   * Create the instant panel for the grid sketcher.
   * 
   * @see jeeb.lib.sketch.extension.Sketcher#getInstantPanel()
   * @see jeeb.xplo.extension.sketcher.grid_xyz_sketcher.gui.GridXYZSketcherPanel
   * @return InstantPanel
   */
  public InstantPanel getInstantPanel()
  {
    // Built once and reused, since the grid getters all go through this panel.
    if (instantPanel == null)
    {
      instantPanel = new GridXYZSketcherPanel(this);
    }
    return instantPanel;
  }

  // ****************************************************************************//
  // IMPLEMENTATION OF InterfaceGridXYZ ---------------------------------------//
  // ****************************************************************************//

  // getters
  public GridXYZ getGridXYZ()
  {
    // In this class, getInstantPanel only ever creates a GridXYZSketcherPanel, so the cast holds.
    return ((GridXYZSketcherPanel) this.getInstantPanel())
        .getGridXYZ();
  }

  public Grid getXY()
  {
    return this.getGridXYZ().getXY();
  }

  public Grid getXZ()
  {
    return this.getGridXYZ().getXZ();
  }

  public Grid getYZ()
  {
    return this.getGridXYZ().getYZ();
  }

  public void setCentringMode(CENTERING_MODE mode) throws NullPointerException
  {
    this.getGridXYZ().setCentringMode(mode);
  }

  // ****************************************************************************//
  // IMPLEMENTATION OF SketchListener -----------------------------------------//
  // ****************************************************************************//

  /**
   * Only centers the grids on the selection if the centering mode is set to
   * SELECTION. If not set to selection, does nothing. After having centered
   * the grids, resets this sketcher and reloads the GridXYZSketcherPanel.
   * Does nothing if the event is not "selection.changed".
   * 
   * @param e the SketchEvent.
   */
  public void sketchHappening(final SketchEvent e)
  {
    // Both conditions must hold: the event must be a selection change, and the centering mode must
    // be SELECTION.
    if (e.getType().equals("selection.changed")
        && this.getGridXYZ().getCentringMODE() == CENTERING_MODE.SELECTION)
    {
      final SketchModel model = e.getModel();
      // The sketcher is reset and the panel reloaded only when centerOnSelection returns true.
      if (GridXYZSketcherUtils.centerOnSelection(model, this.getGridXYZ()))
      {
        this.reset();
        ((GridXYZSketcherPanel) this.getInstantPanel()).reload();
      }
    }
  }

  // ****************************************************************************//
  // GETTERS / SETTERS --------------------------------------------------------//
  // ****************************************************************************//

  public boolean isSelectable()
  {
    return this.isSelectable;
  }

  public void setSelectable(boolean selectable)
  {
    // Only stored here, and read back through isSelectable.
    this.isSelectable = selectable;
  }

}
