/*
 * Builds photovoltaic panel geometry as GeometryWithAttribute node sets and writes a row of panels
 * to a GWA file. createPanelMesh must run before createGwaRowPanel, which adds one translated copy
 * of the panel mesh per panel. createCellMesh must run before createCellsNodesOnPanel, which fills
 * a separate cell set. Sizes are scaled by 100 into the meshes, and the inherited rotation can
 * replace the row set before outGWA writes it.
 */
package jeeb.workspace.archimedes.pv;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;

public class GWAPanel extends RotatingShape{
	private GeometryWithAttribute gwaRowPanel;
	private GeometryWithAttribute gwaCells;
	private SimpleMesh cellMesh;
	private SimpleMesh pvMesh;
	private float panelLength;
	private float panelWidth;
	private float panelDepth;
	private float cellLength;
	private float cellWidth;
	private int cellNbrX;
	private int cellNbrY;
	private float cellDimensionX;
	private float cellDimensionY;
	/**
	 * cellId is incremented before use, so cells are numbered from 2. panelId is used before
	 * incrementing, so panels are numbered from 1.
	 */
	private int cellId=1;
	private int panelId=1;
	
	public GWAPanel(float panelLength, float panelWidth, float panelDepth) {
		this.panelDepth = panelDepth;
		this.panelLength = panelLength;
		this.panelWidth = panelWidth;
		this.gwaRowPanel = new GeometryWithAttribute();
		this.gwaCells = new GeometryWithAttribute();
	}
	
	public void createCellsNodesOnPanel(){
		Point3f translation = new Point3f(0.0f, 0.0f, 0.0f);
		for (int i = 0; i<cellNbrX;i++){
			for (int j = 0; j<cellNbrY;j++){
				// Index i steps by cellDimensionY along x and j by cellDimensionX along y, times
				// 100 to match the scaled cell mesh.
				translation = new Point3f(i*cellDimensionY*100, j*cellDimensionX*100,0) ;
				SimpleMesh newPvMesh = cellMesh.getTranslatedCopy(translation);
				cellId++;
				gwaCells.addNode(cellId, "cell", newPvMesh);
				gwaCells.setAttribute(cellId, "cellPosition x", i);
				gwaCells.setAttribute(cellId, "cellPosition y", j);
			}
		}
	}
	
	public void createCellMesh(){
		Point3f translation= new Point3f(0.0f,0.0f,0.1f);
		cellMesh = SimpleMeshFactory.makePlane(cellDimensionX, cellDimensionY);
		// Scaling before translating leaves the 0.1 lift in z at 0.1.
		cellMesh.scale(100);
		cellMesh.translate(translation);
	}

	public void createPanelMesh(){
		Point3f translation= new Point3f(0.0f,0.0f,0.1f);
		pvMesh = SimpleMeshFactory.makeRichParallelepiped(panelLength, panelWidth, panelDepth);
		// Translating before scaling turns the 0.1 lift into 10, unlike createCellMesh.
		pvMesh.translate(translation);
		pvMesh.scale(100);
	}
	
	public void createGwaRowPanel(int nbrY){
		SimpleMesh newPvMesh = new SimpleMesh();
		for (int i=0;i<nbrY;i++){
			// Panels shift back half a length in x and step by one width in y; for example, nbrY =
			// 20 puts panel i at y = (i − 10) × width × 100.
			Point3f translate = new Point3f(-panelLength*0.5f*100,i*panelWidth*100-nbrY*panelWidth*0.5f*100,0);
			newPvMesh = pvMesh.getTranslatedCopy(translate);
			gwaRowPanel.addNode(panelId,"PV",newPvMesh,3);
			panelId++;
		}
	}
	
	/**
	 * Writes only the row set, to row.gwa inside directory. Nothing is printed when save reports
	 * failure, and writer exceptions propagate.
	 */
	public void outGWA(String directory) throws Exception{
	      ArchiTree gwaTree = gwaRowPanel.getArchiTree();
	      GWAWriter gwaWriter = new GWAWriter(directory+"/"+"row.gwa");
	      if (gwaWriter.save(gwaTree)){
	             System.out.println(directory+"/"+"row.gwa created.");
	      }
	}
	
	public GeometryWithAttribute getGwaRowPanel() {
        return gwaRowPanel;
    }
	
	public void setGwaRowPanel(GeometryWithAttribute gwaRowPanel) {
        this.gwaRowPanel = gwaRowPanel;
    }
	
	
	public static void main(String[] args) {
		float length = 1.983f;
		float width = 1.001f;
		float depth = 0.042f;
		
		GWAPanel PV = new GWAPanel(length,width, depth);
		PV.createPanelMesh();
		PV.createGwaRowPanel(20);
		// The rotated copy replaces the row. It turns 45 degrees about the y axis, the default set
		// by the no-argument RotatingShape constructor that GWAPanel's constructor relies on.
		PV.setGwaRowPanel(PV.getRotatedMesh(PV.getGwaRowPanel(),45.0f));
		
		try {
			PV.outGWA("./data/xpalm/PaveTest.opf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
