/*
 * Keeps an ordered list of revolution shape tables in a Swing panel, with a rename field, a remove
 * button and move up/down buttons, beside a 450 by 150 pixel preview that draws every shape in
 * three views. Selection changes and button actions call createImage, which reads each table's
 * transformed data and redraws the shared icon, drawing the selected shape opaque and the others
 * translucent. The public currentEdited index marks one row, which the cell renderer paints red,
 * and deletes and swaps shift it so it keeps pointing at the same entry. exportOPF turns the same
 * list into an architecture tree of mesh nodes and writes it as an OPF file.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler.shapemodelergui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.vecmath.Point3f;

import jeeb.lib.archimed2.geometry.utils.Inside;
import jeeb.lib.archimed2.util.ColorPalette;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.TicketDispenser;

/**
 * Listens to its own list's selection so that button states, the rename field and the preview
 * follow the selected row.
 */
public class ShapeListUI extends JPanel implements ListSelectionListener {
	
	private JList jList;
	/**
	 * Every element is cast to DataTableRevolutionShape when read, so only such tables may be
	 * added here.
	 */
	private DefaultListModel listModel;
	/**
	 * Index of the entry being edited, or -1 for none; the renderer paints that row red, and
	 * delete and swap update it so it stays on the same entry.
	 */
	public int currentEdited=-1;
	
	JLabel imgPanel;		// the image
	/**
	 * One icon object whose image createImage replaces, so the label can keep showing the same
	 * icon after each redraw.
	 */
	ImageIcon imgIcon= new ImageIcon();
	
	private static final String deleteString = "Remove";
	private static final String upString = "Move up";
	private static final String downString = "Move down";
	
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;
	
	private JTextField nameField;
	
	private JTextArea log;
	private static String newline = "\n";
	
	
	/**
	 * Writes each model change to the log area as the kind of change plus its first and last
	 * index, then moves the caret to the end so the newest line is shown.
	 */
	class MyListDataListener implements ListDataListener {

		public MyListDataListener() {

		}
		
		public void contentsChanged(ListDataEvent e){
			  log.append("contentsChanged: " + e.getIndex0() + ", " + e.getIndex1() + newline);
		      log.setCaretPosition(log.getDocument().getLength());
		      
		      DataTableRevolutionShape tab = (DataTableRevolutionShape)listModel.firstElement();

		      String s = "----";
		      log.append(s);
			}
			public void intervalAdded(ListDataEvent e){
			  log.append("intervalAdded: " + e.getIndex0() + ", " + e.getIndex1() + newline);
			      log.setCaretPosition(log.getDocument().getLength());
			       
			}
			public void intervalRemoved(ListDataEvent e){
			  log.append("intervalRemoved: " + e.getIndex0() + ", " + e.getIndex1() + newline);
			      log.setCaretPosition(log.getDocument().getLength());
			}
	
	}
	
	
	public ShapeListUI(ShapeModelerDialog dial) {
		
		
		super(new BorderLayout());
		
		listModel = new DefaultListModel();
		// The log area is created later in this constructor; that is fine because the model stays
		// empty, and fires no events, until then.
		listModel.addListDataListener(new MyListDataListener());
		
		jList = new JList(listModel);
		jList.setCellRenderer(new ListCellRenderer());
	
		
		// Single-interval mode keeps any selection contiguous, which lets the delete listener
		// remove it as one min..max range.
		jList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// JList ignores an index not below the model size, so on this empty model nothing gets
		// selected and the name field below starts empty.
		jList.setSelectedIndex(0);
		jList.addListSelectionListener(this);
		// The owning dialog receives the same selection events as this panel.
		jList.addListSelectionListener(dial);
		JScrollPane listScrollPane = new JScrollPane(jList);
		
		deleteButton = new JButton(deleteString);
		deleteButton.setActionCommand(deleteString);
		deleteButton.addActionListener(new DeleteButtonListener());
		
		ImageIcon icon = new ImageIcon("D:/Mes Donnees/Simuls/icons/arrow_large_up.png");
		
	        // An ImageIcon built from a missing file reports a width of -1, so the button falls
	        // back to its text label.
	        if (icon.getIconWidth() > 0) {
	        	upButton = new JButton(icon);
	        	upButton.setMargin(new Insets(0,0,0,0));
		} else { //no image found
			upButton = new JButton(upString);
		}

	        upButton.setToolTipText("Move the currently selected list item higher.");
		// The command is set in both branches so UpDownListener can tell up from down even when
		// the button shows only an icon.
		upButton.setActionCommand(upString);
		upButton.addActionListener(new UpDownListener());
		
		icon = new ImageIcon("D:/Mes Donnees/Simuls/icons/arrow_large_down.png");
	        if (icon.getIconWidth() > 0) {
	        	downButton = new JButton(icon);
	        	downButton.setMargin(new Insets(0,0,0,0));
		} else { //no image found
			downButton = new JButton(downString);
		}
	        downButton.setToolTipText("Move the currently selected list item lower.");
		downButton.setActionCommand(downString);
		downButton.addActionListener(new UpDownListener());
		
		
		//Create a panel holding the up and down buttons.
	        JPanel upDownPanel = new JPanel(new GridLayout(2,1));
		upDownPanel.add(upButton);
		upDownPanel.add(downButton);
		
		//Create the text field used to rename the selected item.
		nameField = new JTextField();
		// A text field fires its action on Enter, so pressing Enter renames the selected entry.
		nameField.addActionListener(new AddButtonListener());

		int selected = jList.getSelectedIndex();
        String name = "";
        if(selected >=0) {
        	name = listModel.getElementAt(selected).toString();
        }
		nameField.setText(name);
        
		LinePanel buttonPane = new LinePanel();
		buttonPane.add(new JLabel("rename"));
		nameField.setMaximumSize(new Dimension(150,25));
		nameField.setPreferredSize(new Dimension(150,25));
		buttonPane.add(nameField);
		
		buttonPane.addGlue();
		buttonPane.add(deleteButton);
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();
		buttonPane.addGlue();

		//Create a log area.
        log = new JTextArea(10, 20);
        
        // Runs before the label is built so imgIcon already holds an image; with no shapes yet,
        // only the background fill is drawn.
        createImage();

		imgPanel = new JLabel(imgIcon);
		imgPanel.setVisible(true);
		JScrollPane logScrollPane = new JScrollPane(imgPanel);
        
        
		//Create a split pane with the two scroll panes in it.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					      listScrollPane,
					      logScrollPane);
		// A weight of 0.5 gives the list and the preview equal shares of any extra width.
		splitPane.setResizeWeight(0.5);
		
		
		//Add the components.
		this.add(buttonPane, BorderLayout.PAGE_START);
		this.add(splitPane, BorderLayout.CENTER);
		
		add(buttonPane, BorderLayout.PAGE_START);
        add(splitPane, BorderLayout.CENTER);
        
	}
	
	/**
	 * Removes the whole selected range, then reselects the entry now at the first removed
	 * position, or the new last entry if the range ran to the end.
	 */
	class DeleteButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ListSelectionModel lsm = jList.getSelectionModel();
			int firstSelected = lsm.getMinSelectionIndex();
			int lastSelected = lsm.getMaxSelectionIndex();
			// A negative minimum means nothing is selected.
			if (firstSelected < 0) return;
			
			// removeRange removes both end indices, so a selection of 1..2 takes out two entries.
			listModel.removeRange(firstSelected, lastSelected);
			// The entry being edited keeps its mark when entries above it go, and loses it when it
			// goes itself.
			if (currentEdited > lastSelected)
				currentEdited -= lastSelected - firstSelected + 1;
			else if (currentEdited >= firstSelected)
				currentEdited = -1;

			int size = listModel.size();
			if (size == 0) { // nothing to select
				deleteButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else { // adjust selection
				// With 5 entries and 3..4 removed, 3 entries remain and firstSelected 3 equals the
				// size, so it drops to 2, the new last entry.
				if (firstSelected == listModel.getSize()) {
					// Removed item in last position
					firstSelected--;
				}
				jList.setSelectedIndex(firstSelected);
			}
			
			// The preview is rebuilt from the shorter list; otherwise the removed shapes would
			// stay drawn.
			createImage();
			imgPanel.repaint();
		}
	}

	
	/**
	 * Despite its name, it renames the selected table to the text of the name field; it adds
	 * nothing.
	 */
	class AddButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

		// An empty name is refused with a beep and leaves the entry unchanged.
		if (nameField.getText().equals("")) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			
			int index = jList.getSelectedIndex();
			int size = listModel.getSize();

			if (index >= 0 && index < size) {
				
				DataTableRevolutionShape dataTab = (DataTableRevolutionShape)listModel.get(index);
				dataTab.setName(nameField.getText());
				
				// updateUI reinstalls the list's look and feel, which makes it measure and paint
				// the renamed cell again.
				jList.updateUI();
			}
		}
	}

	
	/**
	 * One instance serves each arrow button; the action command, not the source, picks the
	 * direction.
	 */
	class UpDownListener implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
			  int moveMe = jList.getSelectedIndex();
			  // With no selection there is nothing to move.
			  if (moveMe < 0) return;
			  if(e.getActionCommand().equals(upString)) { //user clicked "move up"
			      if (moveMe != 0) { //not already at top
				swap(moveMe, moveMe-1);
				// Reselecting the moved entry keeps the selection on it, and the selection event
				// redraws the preview with it highlighted.
				jList.setSelectedIndex(moveMe-1);
				jList.ensureIndexIsVisible(moveMe-1);
			      }
			  }
			  else { //user clicked "move down"
			      // The bottom check compares with the last index, size - 1.
			      if (moveMe != listModel.getSize()-1) { //not already at bottom
				swap(moveMe, moveMe+1);
				jList.setSelectedIndex(moveMe+1);
				jList.ensureIndexIsVisible(moveMe+1);
			      }
			  }
		}
	}
      //This method swaps the items in indexA and indexB.
	private void swap(int indexA, int indexB) {
		// Each set call makes the model fire a contentsChanged event, so one swap logs two lines.
		Object aObject = listModel.getElementAt(indexA);
		Object bObject = listModel.getElementAt(indexB);
		listModel.set(indexA, bObject);
		listModel.set(indexB, aObject);
		// The mark of the entry being edited moves with it.
		if (currentEdited == indexA)
			currentEdited = indexB;
		else if (currentEdited == indexB)
			currentEdited = indexA;
	}

	
	/**
	 * Redraws the preview on every selection event, then updates the controls only once the
	 * selection has settled, that is, when it is no longer adjusting.
	 */
	public void valueChanged(ListSelectionEvent e) {
			System.out.println("value changed");
			updateIcon();
			if (e.getValueIsAdjusting() == false) {
			if (jList.getSelectedIndex() == -1) {
			    //No selection, disable the buttons.
				deleteButton.setEnabled(false);
				upButton.setEnabled(false);
			    	downButton.setEnabled(false);
				nameField.setText("");
			} else {
			    //Selection, enable the buttons.
			    if(jList.getSelectedIndices().length> 1) {
			    	deleteButton.setEnabled(true);
			    	upButton.setEnabled(false);
			    	downButton.setEnabled(false);
			    }
			    else{
				    deleteButton.setEnabled(true);
				    upButton.setEnabled(true);
				    downButton.setEnabled(true);
				    nameField.setText(jList.getSelectedValue().toString());
			    }
			}
		    }
	}
	
	
	/**
	 * Appends the table at the end of the list and redraws the preview; the selection stays as it
	 * is.
	 */
	public void addToTree(DataTableRevolutionShape table) {
		listModel.addElement(table);
		updateIcon();
	}
	
	
	/**
	 * Reports emptiness from the model's size; the printed component count is only a console
	 * trace.
	 */
	public boolean isEmpty() {
		System.out.println("ComponentCount: " + jList.getComponentCount());
		if(jList.getModel().getSize() == 0) return true;
		else return false;
	}
	
	
	public void updateIcon() {
		createImage();
		imgPanel.setIcon(imgIcon);
		imgPanel.repaint();
	}
	
	
	public int getSelectedIndex() {
		return jList.getSelectedIndex();
	}
	
	
	/**
	 * Returns null when no row is selected, as JList.getSelectedValue does.
	 */
	public DataTableRevolutionShape getSelectedItem() {
		return (DataTableRevolutionShape)jList.getSelectedValue();
	}
	
	
	/** Returns an ImageIcon, or null if the path was invalid. */
	protected static ImageIcon createImageIcon(String imageName) {
		// Looks the name up as a class-loader resource under a fixed directory; on no match it
		// prints the path and returns null.
		String imgLocation = "D:/Mes Donnees/Simuls/icons/"+imageName;
	    java.net.URL imageURL = ListDataEvent.class.getResource(imgLocation);

	    if (imageURL != null) {
			return new ImageIcon(imageURL);
	    } else {
			System.err.println("Resource not found: " + imgLocation);
			return null;
	    }
	}
	
	
	
	
	/** Create an image. */
	private void createImage(){
		
		// Each view is a 150 by 150 square, and the image is three squares wide: XZ, YZ and a top
		// view.
		int nbPixels = 150;
		//Create a buffered image in which to draw
		BufferedImage bimg = new BufferedImage(3 * nbPixels,nbPixels,BufferedImage.TYPE_INT_RGB);
		
		// Create a graphics contents on the buffered image
		Graphics2D g2d = bimg.createGraphics();
		
		//Draw graphics
		g2d.fillRect(0,0,3*nbPixels, nbPixels);
		
		
		int nbShapes = listModel.getSize();
		
		// The palette spans 0 to nbShapes in nbShapes colours, so each shape index picks its own
		// colour, the same one exportOPF uses.
		ColorPalette palette = new ColorPalette(0.f,nbShapes,nbShapes);
		
		// Get min, max
		double xMin = Double.MAX_VALUE;
		// Each data row is a horizontal section at height column 2, spanning x from column 0 to 3
		// and y from column 1 to 4; the bounds cover every row of every shape.
		double xMax = -Double.MAX_VALUE;
		double yMin = Double.MAX_VALUE;
		double yMax = -Double.MAX_VALUE;
		double zMin = Double.MAX_VALUE;
		double zMax = -Double.MAX_VALUE;
		
		
		for(int s=0;s<nbShapes;s++) {
			
			DataTableRevolutionShape tab = (DataTableRevolutionShape)listModel.get(s);
			Float[][] trData = tab.getTransformedData();
			
			for(int n=0;n<trData.length;n++) {
				xMin = Math.min(xMin, trData[n][0]);
				xMax = Math.max(xMax, trData[n][3]);
				yMin = Math.min(yMin, trData[n][1]);
				yMax = Math.max(yMax, trData[n][4]);
				zMin = Math.min(zMin, trData[n][2]);
				zMax = Math.max(zMax, trData[n][2]);
			}
			
		}
		
		// One scale serves all three views so they stay comparable. With an x range of 2, a y
		// range of 1 and a z range of 3, factor = 150 / 3 = 50 pixels per unit.
		double factor = Math.max(xMax-xMin, yMax - yMin);
		// When the list is empty the ranges are infinite and negative, but every drawing loop
		// below then runs zero times.
		factor = Math.max(factor, zMax - zMin);
		factor = nbPixels/factor;
		
		// Selected shapes are filled at alpha 255 and all others at 100, so overlapping
		// translucent shapes stay visible.
		int alpha = 100;
		
		// XZ view in the left square: each shape's outline in red, filled in its palette colour
		// only when the table is closed.
		for(int s=0;s<nbShapes;s++) {
			
			if(jList.getSelectedIndex() == s) alpha = 255;
			else alpha = 100;
			
			DataTableRevolutionShape tab = (DataTableRevolutionShape)listModel.get(s);
			boolean isClosed = tab.isClosed();
			Float[][] trData = tab.getTransformedData();
			
			int[] xPoints = new int[trData.length];		// all X values are new
			int[] zPoints = new int[trData.length];		// all Z values are recycled
			
			
			for(int n=0;n<trData.length;n++) {
				
				double x = trData[n][3];
				double z = trData[n][2];
				
				// x is shifted by xMin so the smallest x of all shapes lands at pixel column 0.
				xPoints[n] = (int)((-xMin + x)*factor);
				zPoints[n] = (int)(-zMin * factor);
				zPoints[n] = (int) (zPoints[n] + z*factor);
				// Image rows grow downward, so z is flipped: with zMin 1, zMax 4 and factor 50, z
				// = 1 gives row 150 - 0 = 150 and z = 4 gives row 150 - 150 = 0.
				zPoints[n] = nbPixels - zPoints[n];
			}
			Color color = palette.rainbow(s + 0.0001f);
			
			color = new Color(color.getRed(),color.getGreen(), color.getBlue(), alpha);
			
			// The outline is red whatever the shape's colour; only the fill uses the palette
			// colour with the chosen alpha.
			g2d.setColor(Color.RED);
			g2d.drawPolyline(xPoints, zPoints, xPoints.length);
			
			if(isClosed) {
				g2d.setColor(color);
				g2d.fillPolygon(xPoints, zPoints, xPoints.length);
			}
	
			g2d.setColor(Color.black);
			g2d.drawString("XZ", 10, 10);
			
			
			// Second pass traces the min-x side from column 0 against the same z rows, so the two
			// polylines together give the left and right profiles.
			for(int n=0;n<trData.length;n++) {
				double x = trData[n][0];
				xPoints[n] = (int)((-xMin + x)*factor);
			}	
			g2d.setColor(Color.RED);
			g2d.drawPolyline(xPoints, zPoints, xPoints.length);
			
			if(isClosed) {
				g2d.setColor(color);
				g2d.fillPolygon(xPoints, zPoints, xPoints.length);
			}
		}
		
		// YZ view, drawn the same way in blue but shifted right by one square, from column 4 then
		// column 1.
		for(int s=0;s<nbShapes;s++) {
			
			if(jList.getSelectedIndex() == s) alpha = 255;
			else alpha = 100;
			
			DataTableRevolutionShape tab = (DataTableRevolutionShape)listModel.get(s);
			boolean isClosed = tab.isClosed();
			Float[][] trData = tab.getTransformedData();
			
			int[] yPoints = new int[trData.length];		// all Y values are new
			int[] zPoints = new int[trData.length];		// all Z values are recycled
			
			
			for(int n=0;n<trData.length;n++) {
				
				double y = trData[n][4];
				double z = trData[n][2];
				
				yPoints[n] = (int)((-yMin + y)*factor);
				// Adding nbPixels places this view in the middle square, pixels 150 to 300.
				yPoints[n] += nbPixels;
				
				zPoints[n] = (int)(-zMin * factor);
				zPoints[n] = (int) (zPoints[n] + z*factor);
				zPoints[n] = nbPixels - zPoints[n];
			}
			Color color = palette.rainbow(s + 0.0001f);
			
			color = new Color(color.getRed(),color.getGreen(), color.getBlue(), alpha);

			g2d.setColor(Color.BLUE);
			g2d.drawPolyline(yPoints, zPoints, yPoints.length);
			
			if(isClosed) {
				g2d.setColor(color);
				g2d.fillPolygon(yPoints, zPoints, yPoints.length);
			}
			
			g2d.setColor(Color.black);
			g2d.drawString("YZ", 10 + nbPixels, 10);
			
			
			for(int n=0;n<trData.length;n++) {
				double y = trData[n][1];
				yPoints[n] = (int)((-yMin + y)*factor);
				yPoints[n] +=nbPixels;
			}	
			
			g2d.setColor(Color.BLUE);
			g2d.drawPolyline(yPoints, zPoints, yPoints.length);
			
			if(isClosed) {
				g2d.setColor(color);
				g2d.fillPolygon(yPoints, zPoints, yPoints.length);
			}
		}
		
		// Top view in the right square: each row's x and y extents make an ellipse, and the outer
		// and inner envelope of all ellipses is filled as a ring.
		for(int s=0;s<nbShapes;s++) {
			
			if(jList.getSelectedIndex() == s) alpha = 255;
			else alpha = 100;
			
			DataTableRevolutionShape tab = (DataTableRevolutionShape)listModel.get(s);
			Float[][] trData = tab.getTransformedData();
			int nbAzimuths = tab.getNbAzimuths().intValue();
			// The circle is split into nbAzimuths equal angles; for example, 36 azimuths give
			// steps of 10 degrees.
			double azimuthStep = 2 * Math.PI / nbAzimuths;
			
			// First we build the extern and intern set of points
			Point3f[] externPoints = new Point3f[nbAzimuths];
			Point3f[] internPoints = new Point3f[nbAzimuths];
			
			// The first row needs at least one row of data; it seeds the envelope with its
			// ellipse, centred between its x and y extents.
			Point3f center = new Point3f();
			center.x = (trData[0][0]+trData[0][3])/2.f;
			center.y = (trData[0][1]+trData[0][4])/2.f;
			center.z = 0.f;
			float radiusX = (trData[0][3]-trData[0][0])/2.f;
			float radiusY = (trData[0][4]-trData[0][1])/2.f;
			
			for(int az=0;az<nbAzimuths;az++) {
				double azimuth = azimuthStep * az;
				float x = (float) (radiusX * Math.cos(azimuth));
				float y = (float) (radiusY * Math.sin(azimuth));
				Point3f pt = new Point3f(x, y, 0.f);
				pt.add(center);
				externPoints[az] = pt;
				// Inner and outer points start equal; later rows replace array entries with new
				// points and never change these objects, so the sharing is harmless.
				internPoints[az] = pt;		// init intern Points at same position than extern points
			}
			
			// Each later ellipse point that lies outside the current outer polygon moves the outer
			// envelope out at that azimuth; otherwise it becomes the inner point there.
			for(int n=1;n<trData.length;n++) {
				
				center = new Point3f();
				center.x = (trData[n][0]+trData[n][3])/2.f;
				center.y = (trData[n][1]+trData[n][4])/2.f;
				center.z = 0.f;
				radiusX = (trData[n][3]-trData[n][0])/2.f;
				radiusY = (trData[n][4]-trData[n][1])/2.f;
				
				for(int az=0;az<nbAzimuths;az++) {
					double azimuth = azimuthStep * az;
					float x = (float) (radiusX * Math.cos(azimuth));
					x += center.x;
					float y = (float) (radiusY * Math.sin(azimuth));
					y += center.y;
					Point3f pt = new Point3f(x, y, 0.f);
					if(!Inside.isPointInsidePolygon(pt, externPoints)) {
						externPoints[az] = new Point3f(pt);
					}
					else {
						internPoints[az] = new Point3f(pt);
					}
				}
				
			}
			
			// Construct extern polygon
			int[] xPtsExtern = new int[nbAzimuths+1];
			int[] yPtsExtern = new int[nbAzimuths+1];
			
			for(int az=0;az<nbAzimuths;az++) {
				xPtsExtern[az] = (int)(externPoints[az].x * factor);
				// Unlike the side views, x is not shifted by xMin, so the plane origin sits at the
				// centre of the right square, pixel (375, 75).
				xPtsExtern[az] = (int) (xPtsExtern[az] + 2.5 * nbPixels);
				yPtsExtern[az] = (int)(externPoints[az].y * factor);
				yPtsExtern[az] += nbPixels/2;
			}
			// Repeating the first point at index nbAzimuths closes the polyline, and the ring loop
			// below uses it for the segment from the last azimuth back to the first.
			xPtsExtern[nbAzimuths] = xPtsExtern[0];
			yPtsExtern[nbAzimuths] = yPtsExtern[0];
			
			Color color = palette.rainbow(s + 0.0001f);
			
			color = new Color(color.getRed(),color.getGreen(), color.getBlue(), alpha);

			g2d.setColor(Color.BLACK);
			g2d.drawPolyline(xPtsExtern, yPtsExtern, nbAzimuths+1);
			
			// Construct intern polygon
			int[] xPtsIntern = new int[nbAzimuths+1];
			int[] yPtsIntern = new int[nbAzimuths+1];
			
			for(int az=0;az<nbAzimuths;az++) {
				xPtsIntern[az] = (int)(internPoints[az].x * factor);
				xPtsIntern[az] = (int) (xPtsIntern[az] + 2.5 * nbPixels);
				yPtsIntern[az] = (int)(internPoints[az].y * factor);
				yPtsIntern[az] += nbPixels/2;
			}
			xPtsIntern[nbAzimuths] = xPtsIntern[0];
			yPtsIntern[nbAzimuths] = yPtsIntern[0];
			
			color = palette.rainbow(s + 0.0001f);
			
			color = new Color(color.getRed(),color.getGreen(), color.getBlue(), alpha);

			g2d.setColor(Color.BLACK);
			g2d.drawPolyline(xPtsIntern, yPtsIntern, nbAzimuths+1);
			
			// For each azimuth draw a Polygons between extern & intern
			// polygons
			g2d.setColor(color);

			int[] xPts = new int[4];
			int[] yPts = new int[4];

			// Each azimuth fills a quad joining two neighbouring outer points with the matching
			// inner points, which together fill the area between the two polygons.
			for(int az=0;az<nbAzimuths;az++) {
				xPts[0] = xPtsExtern[0+az];
				yPts[0] = yPtsExtern[0+az];
				xPts[1] = xPtsExtern[1+az];
				yPts[1] = yPtsExtern[1+az];
				xPts[2] = xPtsIntern[1+az];
				yPts[2] = yPtsIntern[1+az];
				xPts[3] = xPtsIntern[0+az];
				yPts[3] = yPtsIntern[0+az];
				g2d.fillPolygon(xPts, yPts, 4);
			}
		}
		
		//Associate the image with the icon
		imgIcon.setImage(bimg);
	}
	
	
	
	/**
	 * export OPF file from shape data
	 */
	public void exportOPF() {
		
		// Create archi 'tree' from shapes	
		String treeName = "test";
		// Builds a tree named "test" whose plant root has one child node per shape, in list order,
		// and writes it to a fixed file path.
		ArchiTree tree = new ArchiTree();
		
		tree.setName(treeName);
		// The dispenser supplies the root's identifier; child nodes are built without one here.
		TicketDispenser uniqueIdDispenser = new TicketDispenser();

		// Create 'plant' node
		ArchiNode plant = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.PLANT);
		tree.setRoot(plant);
		plant.setName(treeName);
		
		int nbShapes = listModel.getSize();
		ColorPalette palette = new ColorPalette(0.f,nbShapes,nbShapes);
		
		// For each shape
		for(int s=0;s<nbShapes;s++) {
			
			// Get the shape mesh

			DataTableRevolutionShape tab = (DataTableRevolutionShape)listModel.get(s);
			// Each shape's mesh becomes the node's geometry through a MeshGeometry wrapper.
			Mesh mesh = tab.getMesh();
			
			MeshGeometry sg = new MeshGeometry();
			sg.setMesh(mesh);
			
			// create subnode 'entity'
			ArchiType ENTITY = new ArchiType(tab.getName(),2);
			
			ArchiNode node = new ArchiNode(ENTITY);
			node.setName(tab.getName());
			node.setGeometry(sg);
			
			// set color
			node.set("Color", palette.rainbow(s + 0.0001f));

			// The node carries the shape's name and the same palette colour as in the preview,
			// under the key "Color".
			tree.addComponent(tree.getRoot(), node);        
		}
		
		
		
		// Write the tree
		System.out.println("Writing D:/Mes Donnees/Simuls/archiShapes/" + treeName + ".opf");
		// The writer is given the full .opf path, and save writes the whole tree from its root.
		OPFWriterV2 writer = new OPFWriterV2("D:/Mes Donnees/Simuls/archiShapes/" + treeName + ".opf");
		writer.save(tree);
	}
	
	
	
	/**
	 * Paints the row at currentEdited red and leaves all other rows at their default look.
	 */
	public class ListCellRenderer extends DefaultListCellRenderer  {

		@Override
		public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
			
			// The parent call resets the foreground for each cell, so the red does not spill onto
			// rows painted afterwards.
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (index == currentEdited) {
				c.setForeground(Color.RED);
			}
			return c;
		}

	}
	
	/**
	 * Returns the live model; elements changed through it are logged, but the preview is redrawn
	 * only by updateIcon or by the panel's own actions.
	 */
	public DefaultListModel getListModel(){
		return listModel;
	}
	
	
	}
