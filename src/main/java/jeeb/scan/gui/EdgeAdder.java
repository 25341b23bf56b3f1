/*
 * Lets the user chain edges between vertices in the 3D panel by clicking them one after another. A
 * left press saves the current GL viewport and matrices and asks the panel for a selection;
 * processSelection then takes the first Vertex among the hits, either making it the anchor or
 * joining the anchor to it through an undoable edge addition and moving the anchor forward. Mouse
 * moves then stretch a line from the anchor's projected screen position to the cursor, drawn
 * through an overlay in postRender, and a right press cancels the chain.
 */
package jeeb.scan.gui;

import com.jogamp.opengl.util.awt.Overlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.gl2.GLUgl2;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2i;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.app.Edge;
import jeeb.scan.app.ItemId;
import jeeb.scan.app.Vertex;

public class EdgeAdder implements HandlerTool, SketchController, MouseListener, MouseMotionListener
{
	public static final char MODE_PRESSED = 'p';
	public static final char MODE_DRAGGED = 'd';
	public static final char MODE_RELEASED = 'r';
	public static final char MODE_OTHER = 'o';

	private char mode;
	private int[] viewport;
	private double[] projection;
	private double[] modelview;

	private Point2i point1;
	private Point2i point2;
	private Vertex anchorVertex = null;

	private ScanToolBar toolBar;
	private GLAutoDrawable drawable;
	private Overlay overlay;
	private GLAutoDrawable overlayDrawable;

	public EdgeAdder(ScanToolBar handler)
	{
		this.toolBar = handler;
	}

	@Override
	public void init(GLAutoDrawable drawable)
	{
		// Listeners move from the old drawable to the new one only when it changes, so repeated
		// init calls with the same drawable register nothing twice.
		if (drawable != this.drawable)
		{
			setListeners(this.drawable, false);
			this.drawable = drawable;
			setListeners(this.drawable, true);
		}
	}

	@Override
	public void dispose()
	{
		setListeners(drawable, false);
	}

	
	private void setListeners(GLAutoDrawable d, boolean on)
	{
		if (on)
		{
			((Component) d).addMouseListener(this);
			((Component) d).addMouseMotionListener(this);
		}
		else
		{
			// Removal is guarded because on the first init the old drawable is still null and the
			// call would throw.
			try
			{
				((Component) d).removeMouseListener(this);
				((Component) d).removeMouseMotionListener(this);
			}
			catch (Exception e) {}
		}
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
	{
		//Do nothing
	}

	@Override
	public void preRender(GLAutoDrawable drawable)
	{
		//Do nothing
	}

	@Override
	public void postRender(GLAutoDrawable drawable)
	{
		this.drawable = drawable;
		displayCurrentEdge();
	}

	/**
	 * If the points are valid, draw a line overlay
	 */
	public void displayCurrentEdge()
	{
		if (point1 == null || point2 == null) return;

		// The overlay is bound to one drawable, so it is rebuilt whenever postRender reports a
		// different one.
		if (overlay == null || overlayDrawable != drawable)
		{
			overlay = new Overlay(drawable);
			overlayDrawable = drawable;
		}
		Graphics2D g2d = overlay.createGraphics();

		// The line of the previous frame is cleared first.
		g2d.setComposite(AlphaComposite.Clear);
		g2d.fillRect(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());

		// Composition SRC forces the alpha
		g2d.setComposite(AlphaComposite.Src);

		g2d.setPaint(ScanConstants.EDGE_COLOR);
		Stroke stroke = new BasicStroke(5f);
		g2d.setStroke(stroke);

		// Draw a line to show the action
		Shape shape = new Line2D.Double(point1.x, point1.y, point2.x, point2.y);

		g2d.draw(shape);
		g2d.dispose();
		// The whole surface is marked dirty so the cleared area of the previous line is redrawn as
		// well as the new line.
		overlay.markDirty(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());
		overlay.drawAll();
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * A right button press cancels the current edge, any other press performs a selection
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
		{
			// Right button: forget the anchor and both screen points; with point1 null,
			// displayCurrentEdge draws nothing further.
			anchorVertex = null;
			point1 = null;
			point2 = null;
			toolBar.panel3D.repaint();
			return;
		}
		mode = MODE_PRESSED;
		viewport = toolBar.getPanel3D().getViewport();
		// processSelection relies on these saved copies to project the anchor back to screen
		// coordinates.
		projection = Arrays.copyOf(toolBar.getPanel3D().getProjection(), toolBar.getPanel3D().getProjection().length);
		modelview = toolBar.getPanel3D().getModelview();
		toolBar.panel3D.select(e.getX(), e.getY(), 50, 50);
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;
		mode = MODE_RELEASED;
		toolBar.panel3D.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		mode = MODE_DRAGGED;
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// The line follows the cursor only once an anchor point exists.
		if (point1 != null)
		{
			point2 = new Point2i(e.getX(), e.getY());
			toolBar.panel3D.repaint();
		}
	}
	
	@Override
	public void processSelection(final GL2 gl, final Collection<SelectionHit> selectionHits, final Vertex3d worldPosition)
	{
		ScanModel model = (ScanModel) toolBar.panel3D.getSketcherManager().getModel();

		try
		{
			for (SelectionHit hit : selectionHits)
			{
				// A subject that is not an Item throws ClassCastException, which the catch below
				// logs.
				Item subject = (Item) hit.getSubject();
				if (subject instanceof Vertex)
				{
					Vertex v = (Vertex) subject;
					if (anchorVertex != null)
					{
						// Each attempt takes a fresh edge id, even one whose addition is then
						// refused.
						Edge edge = new Edge(ItemId.DISPENSER.getNext());
						UndoableAddEdge addItem = new UndoableAddEdge(this, model, edge, anchorVertex, v);
						
						int rc = addItem.execute();
						// A nonzero return counts as a refused connection; the message is shown
						// later on the Swing event thread and the anchor stays where it was.
						if (rc != 0)
						{
							SwingUtilities.invokeLater(() -> MessageDialog.print(this, Translator.swap("EdgeAdder.edgeConnectionFailedCycleDetected") ));
						}
						else
						{
							// On success the new vertex becomes the anchor, so clicking A, B, then
							// C creates A to B and then B to C.
							anchorVertex = v;
						}
					}
					
					else
					{
						anchorVertex = v;
					}
					double[] projectedCoords = new double[3];
					GLUgl2 glu = new GLUgl2();
					// Projects the anchor to window coordinates; GL counts y from the bottom, so
					// it is flipped with the viewport height viewport[3] for AWT: with height 600,
					// a GL y of 100 becomes 500.
					glu.gluProject(anchorVertex.getX(), anchorVertex.getY(), anchorVertex.getZ(), modelview, 0, projection, 0, viewport, 0, projectedCoords, 0);
					point1 = new Point2i((int) projectedCoords[0], (int) (viewport[3] - projectedCoords[1]));
					point2 = null;
					// Only the first Vertex among the hits is used; the rubber line restarts from
					// the anchor with no end point until the mouse moves.
					return;
				}
			}
		}
		catch (Exception e)
		{
			Log.println(Log.ERROR, "VertexAdder.processSelection ()", "Exception, wrote this notification (1) and passed...", e);
		}
	}

}
