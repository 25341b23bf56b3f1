/*
 * Holds the editable profile of a revolution shape as a Swing table model, one row per height,
 * with columns X-, Y-, Height, X+ and Y+. The minus-side values are negated only when the data is
 * transformed. Rows come from a preset RevolutionShape profile or from another model, and they
 * change through setValueAt and the row operations, which replace the backing array and fire table
 * events. The closure checks look only at the first and last rows. getTransformedData applies
 * scale and position, and getMesh hands that result to SilhouettesShape. The profile count decides
 * which columns can be edited, and the chart reads those flags to fill its markers.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler.shapemodelergui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.RevolutionShape;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.ShapeModel;
import jeeb.workspace.archimedes.geometry.shapes.shapemodeler.SilhouettesShape;

import org.apache.commons.lang.mutable.MutableInt;

public class DataTableRevolutionShape extends AbstractTableModel {

	private String name = "";

	/**
	 * Indexed by column. isCellEditable and the chart's marker fills read it, and setData(String)
	 * and setNbProfiles write it.
	 */
	public boolean[] editableColumns = new boolean[5];

	public String[] columnNames = {"X-","Y-","Height","X+","Y+"};

	private Object[][] table;

	private Point3f position = new Point3f();
	private Point3f scaling = new Point3f(1,1,1);
	/**
	 * The azimuth step count handed to SilhouettesShape in getMesh. It is a MutableInt, so any
	 * holder of the same object sees changes to it.
	 */
	private MutableInt nbAzimuths = new MutableInt(12);
		
	private int nbProfiles;

	public DataTableRevolutionShape(String shapeName) {
		setData(shapeName);
	} 

	/**
	 * Builds new row arrays and new scale, position and azimuth objects, so row and transform
	 * edits in either model do not reach the other; the cell objects themselves are reused.
	 */
	public DataTableRevolutionShape(DataTableRevolutionShape tab) {
		name = new String(tab.getName());
		Object[][] tabData = tab.getTable();
		table = new Object[tabData.length][];
		for (int r = 0; r < tabData.length; r++) {
			table[r] = new Object[5]; 
			for (int c = 0; c < 5; c++)	table[r][c] = tabData[r][c];
		}
		scaling = new Point3f(tab.getScale());
		position = new Point3f(tab.getPosition());
		nbAzimuths = new MutableInt(tab.getNbAzimuths());
		nbProfiles = tab.getNbProfiles();
		editableColumns = tab.editableColumns.clone();
	}

	public DataTableRevolutionShape() {
		setData("Sphere/ellipsoid");
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return table.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		return table[row][col];
	}
	
	public void setEditableColumn(int col){
	}

	/*
	 * A cell is editable when its column is flagged as editable.
	 */
	public boolean isCellEditable(int row, int col) {

		// Depends on the column only; the row is ignored.
		return editableColumns[col];

	}

	public void setValueAt(Object value, int row, int col) {

		getTable()[row][col] = value;

		fireTableCellUpdated(row, col);
	}

	/**
	 * JTable uses this method to determine the default renderer
	 * editor for each cell.
	 */
	public Class getColumnClass(int c) {
		// Reads row 0, so the table must not be empty and that row must hold no null cell.
		return getValueAt(0, c).getClass();
	}
	
	/**
	 * Unlike newData, this shares the source's table array and its scale, position and azimuth
	 * objects, and it leaves editableColumns unchanged. Cell edits then show in both models until
	 * a row operation replaces one model's array.
	 */
	public void setData(DataTableRevolutionShape tab) {
		name = tab.getName();
		table = tab.getTable();
		scaling = tab.getScale();
		position = tab.getPosition();
		nbAzimuths = tab.getNbAzimuths();
		nbProfiles = tab.getNbProfiles();
	}
	
	/**
	 * Performs the same copy as the copy constructor, but into an existing model.
	 */
	public void newData(DataTableRevolutionShape tab) {
		name = new String(tab.getName());
		Object[][] tabData = tab.getTable().clone();
		table = new Object[tabData.length][];
		for (int r = 0; r < tabData.length; r++) {
			table[r] = new Object[5]; 
			for (int c = 0; c < 5; c++)	table[r][c] = tabData[r][c];
		}
		scaling = new Point3f(tab.getScale());
		position = new Point3f(tab.getPosition());
		nbAzimuths = new MutableInt(tab.getNbAzimuths());
		nbProfiles = tab.getNbProfiles();
		editableColumns = tab.editableColumns.clone();
	}

	/**
	 * An unrecognised name keeps the current name and takes the profile of a RevolutionShape with
	 * no preset applied. Both sides of each row start equal, and scale, position, azimuths and
	 * profile count reset to their defaults.
	 */
	public void setData(String shapeName) {
		ShapeModel shape = new RevolutionShape();
		if ("Sphere/ellipsoid".equals(shapeName)) {
			((RevolutionShape) shape).sphere();
			name = "ellipsoid";
		} else if ("Cone upward".equals(shapeName)) {
			((RevolutionShape) shape).coneUp();
			name = "cone_upward";
		} else if ("Cone downward".equals(shapeName)) {
			((RevolutionShape) shape).coneDown();
			name = "cone_downward";
		} else if ("Cylinder".equals(shapeName)) {
			((RevolutionShape) shape).cylinder();
			name = "cylinder";
		}
		ArrayList<Point3f> profile = ((RevolutionShape) shape).getProfile();
		table = new Object[profile.size()][];
		for (int n = 0; n < profile.size(); n++) {
			Point3f pt = profile.get(n);
			table[n] = new Object[5]; 

			table[n][0] = pt.x;
			table[n][1] = pt.y;
			table[n][2] = pt.z;
			table[n][3] = pt.x;
			table[n][4] = pt.y;
		}
		
		// Only Height and X+ start editable, as with a single profile.
		editableColumns[0] = false;
		editableColumns[1] = false;
		editableColumns[2] = true;
		editableColumns[3] = true;
		editableColumns[4] = false;

		scaling = new Point3f(1,1,1);
		position = new Point3f(0,0,0);
		nbAzimuths = new MutableInt(12);
		
		nbProfiles = 1;
	}
	
	

	/**
	 * At row 0, a row is added at the first row's height. Its X+ gets (-X- + X+)/2 and its X- the
	 * negation; for example, X- 1 and X+ 3 give X+ 1 and X- -1. Y is handled the same way.
	 * Otherwise the new row copies row `row` and takes a height midway between rows `row` and
	 * `row`-1, so heights 2 and 4 give 3. The table must not be empty.
	 */
	public void insertRow(int row) {
		Object[][] newData = new Object[table.length + 1][];
		if (row == 0) {
			newData[0] = new Object[table[0].length];
			// x-
			newData[0][0] = - (- Float.valueOf(((Number) table[0][0]).floatValue()) + Float.valueOf(((Number) table[0][3]).floatValue())) / 2f;
			// y-
			newData[0][1] = - (- Float.valueOf(((Number) table[0][1]).floatValue()) + Float.valueOf(((Number) table[0][4]).floatValue())) / 2f;
			// z
			newData[0][2] = ((Number) table[0][2]).floatValue();
			// x+
			newData[0][3] = (- Float.valueOf(((Number) table[0][0]).floatValue()) + Float.valueOf(((Number) table[0][3]).floatValue())) / 2f;			
			// y+
			newData[0][4] = (- Float.valueOf(((Number) table[0][1]).floatValue()) + Float.valueOf(((Number) table[0][4]).floatValue())) / 2f;
			
			for (int r = 0; r < table.length; r++)
				newData[r + 1] = table[r];
		} else {
			// nr is the output index. It runs one ahead of r once the new row has been written,
			// which shifts all later rows down by one.
			int nr = 0;
			for (int r = 0; r < table.length; r++) {

				if (r == row) {
					newData[r] = new Object[table[r].length];
					newData[r][0] = ((Number) table[r][0]).floatValue();
					newData[r][1] = ((Number) table[r][1]).floatValue();
					newData[r][2] = ((Number) table[r][2]).floatValue();

					if (r == 0)
						newData[r][2] = ((Number) table[r][2]).floatValue();
					else
						newData[r][2] = (Float.valueOf(((Number) table[r][2]).floatValue()) + Float.valueOf(((Number) table[r-1][2]).floatValue())) / 2f;

					newData[r][3] = ((Number) table[r][3]).floatValue();
					newData[r][4] = ((Number) table[r][4]).floatValue();
					nr++;
				}
				// The original row is placed right after its inserted copy.
				newData[nr] = table[r];
				nr++;
			}
		}
		table = newData;
		fireTableRowsInserted(row, row);
	}

	/**
	 * Appends a row with zero radii at the last row's height, so isClosedBottom then holds for it.
	 * The table must not be empty.
	 */
	public void addRow() {
		Object[][] newData = new Object[table.length + 1][];
		
		for (int r = 0; r < table.length; r++)
			newData[r] = table[r];

		newData[table.length] = new Object[table[0].length];
		newData[table.length][0] = 0f;
		newData[table.length][1] = 0f;
		newData[table.length][2] = table[table.length - 1][2];
		newData[table.length][3] = 0f;
		newData[table.length][4] = 0f;
		
		table = newData;
		
		fireTableRowsInserted(table.length - 1, table.length - 1);
	}

	/**
	 * Out-of-range indices are ignored, and the only row is never deleted, since the methods
	 * that read row 0 need it.
	 */
	public void deleteRow(int row) {
		
		if (row < 0 || row >= table.length || table.length == 1) return;
			Object[][] newData = new Object[table.length - 1][];
			int nr = 0;
			for (int r = 0; r < table.length; r++) {
				if (r != row) {
				newData[nr] = table[r];
				nr++;
				}
			}
			
			table = newData;
		
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Appends a row holding row 0's cell objects, which makes isClosedProfile true.
	 */
	public void closeProfile() {
		Object[][] newData = new Object[table.length + 1][];
		
		for (int r = 0; r < table.length; r++)
			newData[r] = table[r];

		newData[table.length] = new Object[table[0].length];
		newData[table.length][0] = table[0][0];
		newData[table.length][1] = table[0][1];
		newData[table.length][2] = table[0][2];
		newData[table.length][3] = table[0][3];
		newData[table.length][4] = table[0][4];
		
		table = newData;
		
		fireTableRowsInserted(table.length - 1, table.length - 1);
		
	}
	
	/**
	 * Adds a zero-radius bottom row or a midpoint top row only where that end is open.
	 */
	public void closeTopBottom() {
		if (!isClosedBottom())
			addRow();
		if (!isClosedTop())
			insertRow(0);
	}
	
	/**
	 * A last row that repeats the first counts as closed. Otherwise both ends must meet, with X+
	 * equal to -X- and Y+ equal to -Y-.
	 */
	public boolean isClosed() {
		if (isClosedProfile()) return true;
		if (!isClosedTop()) return false;
		if (!isClosedBottom()) return false;
		return true;
	}
	
public boolean isClosedProfile() {
	// The first and last rows are compared within this tolerance. The negations apply to both
	// rows, so they cancel out.
	float epsilon = 0.0001f;
	float xminTop = - ((Number) table[0][0]).floatValue();
	float xmaxTop = ((Number) table[0][3]).floatValue();
	float yminTop = - ((Number) table[0][1]).floatValue();
	float ymaxTop = ((Number) table[0][4]).floatValue();
	float zTop = - ((Number) table[0][2]).floatValue();
	int row = table.length - 1;
	float xminBottom = - ((Number) table[row][0]).floatValue();
	float xmaxBottom = ((Number) table[row][3]).floatValue();
	float yminBottom = - ((Number) table[row][1]).floatValue();
	float ymaxBottom = ((Number) table[row][4]).floatValue();
	float zBottom = - ((Number) table[row][2]).floatValue();
	
	if (Math.abs(zTop - zBottom) > epsilon) return false;
	if (Math.abs(xminTop - xminBottom) > epsilon) return false;
	if (Math.abs(yminTop - yminBottom) > epsilon) return false;
	if (Math.abs(xmaxTop - xmaxBottom) > epsilon) return false;
	if (Math.abs(ymaxTop - ymaxBottom) > epsilon) return false;
	
	return true;
}

	/**
	 * The top is closed when X+ ≈ -X- and Y+ ≈ -Y- within 0.0001. For example, stored X- -1 and X+
	 * 1, as insertRow(0) produces, give xmin 1 and xmax 1.
	 */
	public boolean isClosedTop() {
		float xmin = -((Number) table[0][0]).floatValue();
		float xmax = ((Number) table[0][3]).floatValue();
		float ymin = -((Number) table[0][1]).floatValue();
		float ymax = ((Number) table[0][4]).floatValue();
		
		if (Math.abs(xmax - xmin) > 0.0001)
			return false;
		if (Math.abs(ymin - ymax) > 0.0001)
			return false;
		return true;
	}

	public boolean isClosedBottom() {
		int row = table.length - 1;
		float xmin = -((Number) table[row][0]).floatValue();
		float xmax = ((Number) table[row][3]).floatValue();
		float ymin = -((Number) table[row][1]).floatValue();
		float ymax = ((Number) table[row][4]).floatValue();
		
		if (Math.abs(xmin - xmax) > 0.0001)
			return false;
		if (Math.abs(ymin - ymax) > 0.0001)
			return false;
		return true;
	}

	public Object[][] getTable() {
		return table;
	}
	public void setTable(Object[][] table) {
		this.table = table;
	}

	/**
	 * Casts each cell to Float, so a cell of any other type throws ClassCastException. For
	 * example, X- 1 and X+ 3 with scaling.x 2 and position.x 0.5 become -1.5 and 6.5.
	 */
	public Float[][] getTransformedData() {
		Float[][] trData = new Float[table.length][];
		for (int r = 0; r < table.length; r++) {
			trData[r] = new Float[table[r].length];
			for (int c = 0; c < table[r].length; c++) {
				trData[r][c] = (Float)table[r][c];
			}
			// scale (negating the minus columns) and translate each row
			trData[r][0] = - scaling.x * trData[r][0];
			trData[r][1] = - scaling.y * trData[r][1];
			trData[r][2] = + scaling.z * trData[r][2];
			trData[r][3] = + scaling.x * trData[r][3];
			trData[r][4] = + scaling.y * trData[r][4];
			trData[r][0] += position.x;
			trData[r][1] += position.y;
			trData[r][2] += position.z;
			trData[r][3] += position.x;			
			trData[r][4] += position.y;			
		}
		
		return trData;
	}


	public Mesh getMesh() {
		ArrayList<Float[]> profiles = new ArrayList<Float[]>();
		Float[][] data = getTransformedData();
		
		for (int r = 0; r < data.length; r++) {
			// SilhouettesShape receives each row reordered as X-, X+, Y-, Y+, height.
			Float[] rData = new Float[5];
			rData[0] = data[r][0];
			rData[1] = data[r][3];
			rData[2] = data[r][1];
			rData[3] = data[r][4];
			rData[4] = data[r][2];
			profiles.add(rData);
		}
		SilhouettesShape shape = new SilhouettesShape(profiles);
		shape.setNbAzimuths(nbAzimuths.intValue());
		// Prints the shape's description to standard output on every call.
		System.out.println(shape.toString());
		return shape.getMesh();
	}	
	
	
	public String toString() {
		return name;
	}
	public void setName(String name){
		this.name = name;
	}

	String getName() {
		return name;
	}

	public Point3f getScale() {
		return scaling;
	}
	public void setScale(Point3f scale){
		scaling = scale;
	}
	public Point3f getPosition(){
		return position;
	}
	/**
	 * Copies the components into the existing Point3f, so any model sharing it through setData
	 * sees the change; setScale replaces the reference instead.
	 */
	public void setPosition(Point3f position){
		this.position.x = position.x;
		this.position.y = position.y;
		this.position.z = position.z;
	}
	public void setNbAzimuths(MutableInt nbAzimuths){
		this.nbAzimuths = nbAzimuths;
	}
	public MutableInt getNbAzimuths(){
		return nbAzimuths;
	}

	/**
	 * One profile keeps X-, Y- and Y+ locked, and two profiles open Y+. Any other value, including
	 * zero or a negative, opens all three. Height and X+ keep their current flags.
	 */
	public void setNbProfiles(int nbProfiles) {
		this.nbProfiles = nbProfiles;
		if (nbProfiles == 1) {
			editableColumns[0] = false;
			editableColumns[1] = false;
			editableColumns[4] = false;
		}else if(nbProfiles == 2){
			editableColumns[0] = false;
			editableColumns[1] = false;
			editableColumns[4] = true;
		}else {
			editableColumns[0] = true;
			editableColumns[1] = true;
			editableColumns[4] = true;
		}
	}
	public int getNbProfiles() {
		return nbProfiles;
	}

	
	}
