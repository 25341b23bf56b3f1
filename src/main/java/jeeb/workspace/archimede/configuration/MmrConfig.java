/*
 * Collects the settings for a rendering pass over a scene: toricity, image resolution, colour
 * coding, incident light and file suffixes. Plot location and plant placement are delegated to the
 * held Scene. config() must run after the plot box and either the image size or the pixel count
 * are set; it derives the image dimensions and the pixel size from the plot extent. Methods that
 * reach the plot or the stand throw NullPointerException if the scene is null.
 */
package jeeb.workspace.archimede.configuration;

import javax.vecmath.Point2d;
import javax.vecmath.Point2i;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.archimede.light.IncidentLight;
import jeeb.workspace.archimede.scene.Scene;

public class MmrConfig {

	private Scene sc;
	public boolean toricity = false;
	/**
	 * Requested pixel count; config() replaces it with the actual count, width times height.
	 */
	private int nbPixels; // spatial resolution
	private boolean imageView = false;
	public int colourIndex;
	public IncidentLight incidentLight;
	private String outputSuffix = "";
	private String attributeSuffix = "";
	public Point2d pixelSize;
	private Point3d plotSize;
	public Point2i imgSize;

	/**
	 * Starts with a new Scene and a 1000-pixel target.
	 */
	public MmrConfig() {
		setScene(new Scene());
		setNbPixels(1000);
	}

	public MmrConfig(boolean toricity, int nbPixels, boolean imageView, int imageCoding, Scene sc) {
		setToricity(toricity);
		setNbPixels(nbPixels);
		setImageView(imageView);
		colourIndex = imageCoding;
		setScene(sc);
	}
	public void setConfig(boolean toricity, int nbPixels, boolean imageView, int imageCoding, Scene sc){
		setToricity(toricity);
		setNbPixels(nbPixels);
		setImageView(imageView);
		colourIndex = imageCoding;
		setScene(sc);

	}
	
	/**
	 * Copies the settings but shares the same Scene object, so plot or plant changes through
	 * either config affect both; light, suffixes and sizes are not copied.
	 */
	public void setConfig(MmrConfig config){
		setToricity(config.isToricity());
		setNbPixels(config.getNbPixels());
		setImageView(config.isImageView());
		colourIndex = config.colourIndex;
		setScene(config.getScene());
	}
	
	public void setLightConfig(IncidentLight incidentLight) {
		this.incidentLight = incidentLight;
	}

	public void setImagePixels(int n) {
		setNbPixels(n);
	}

	/**
	 * Once an image size is fixed, config() keeps it and ignores any later pixel count.
	 */
	public void setImageSize(int i, int j) {
		setImgSize(new Point2i(i,j));
		setNbPixels(i*j);
	}

	public void setImageView(boolean view) {
		imageView = view;
	}

	public void setColourCoding (int i) {
		colourIndex = i;
	}

	public void setToricity(boolean toricity) {
		this.toricity = toricity;
	}

	public void setPlotBox(Point3d min, Point3d max) {
		getScene().setPlotBox(min, max);
	}

	public void setPlotSplitting (int i, int j, int k) {
		getScene().setPlotSplitting(i,j,k);
	}

	public void setPlotSplitting (Point3i splitting) {
		getScene().setPlotSplitting(splitting);
	}

	public void setLatitude(float latitude) {
		getScene().getPlot().setLatitude(latitude);
	}

	public float getLatitude() {
		return getScene().getPlot().getLatitude();
	}

	public void setLongitude(float longitude) {
		getScene().getPlot().setLongitude(longitude);
	}

	public float getLongitude() {
		return getScene().getPlot().getLongitude();
	}

	public void setAltitude(float altitude) {
		getScene().getPlot().setAltitude(altitude);
	}

	public float getAltitude() {
		return getScene().getPlot().getAltitude();
	}

	public int getPixelNumber() {
		return getNbPixels();
	}

	public int getColourIndex() {
		return colourIndex;
	}

	/**
	 * Returns the same value as getColourIndex.
	 */
	public int getColourOption() {
		return colourIndex;
	}

	public void addPlant(String file, Point3f pos, float tw, float incl, float scl) {
            // Names the plant after the number of plants already in the stand, for example "0" for
            // an empty stand.
            String name = String.valueOf(getScene().getStand().size());
            getScene().addPlant(name, file, pos, tw, incl, scl);
        }
        
        public void addPlant(ArchiTree tree, Point3f pos, float tw, float incl, float scl) {
            String name = String.valueOf(getScene().getStand().size());
            getScene().addPlant(name, tree, pos, tw, incl, scl);
        }

	public void addPlant(String name, String file, Point3f pos, float tw, float incl, float scl) {
            getScene().addPlant(name, file, pos, tw, incl, scl);
        }
        
        public void addPlant(String name, ArchiTree tree, Point3f pos, float tw, float incl, float scl) {
            getScene().addPlant(name, tree, pos, tw, incl, scl);
        }        

	public int getImagePixels() {
		return getNbPixels();
	}

	public boolean config() {
		getScene();
		// Plot extent as max minus min; new points are built so that sub does not change the
		// plot's own points.
		plotSize = new Point3d(getScene().getPlot().getMax());
		plotSize.sub(new Point3d(getScene().getPlot().getMin()));
		// An explicit image size wins and the pixel count becomes its area. Without one, a
		// non-positive pixel count cannot be turned into a grid, so config reports failure.
		if (getImgSize() != null) {
			setNbPixels(getImgSize().x * getImgSize().y);
		} else if (getNbPixels() <= 0)
				return false;
		else {
			// derive a square pixel size from the plot area and the requested pixel count
			float plotArea = (float) (plotSize.x * plotSize.y);
			// Example: a 10 by 20 plot with 1000 pixels gives an area of 0.2 per pixel and a side
			// of about 0.447, so 22 by 44 pixels and 968 in total. Math.max keeps each side at
			// least 1 when the plot is narrower than a pixel.
			float pixArea = plotArea/getNbPixels();	
			float pixSize = (float) Math.sqrt(pixArea);
			setImgSize(new Point2i(Math.max(1, (int)(plotSize.x/pixSize)), Math.max(1, (int)(plotSize.y/pixSize))));
			setNbPixels(getImgSize().x * getImgSize().y);
		}
		// In that example the pixel size is 10/22 by 20/44, about 0.4545 each way.
		setPixelSize(new Point2d(plotSize.x/getImgSize().x, plotSize.y/getImgSize().y));
		return true;
	}

	public String toString() {
		String string = "\nMir configuration";
		string = string.concat ("\nToricity\t" + isToricity());
		string = string.concat ("\nPixels  \t" + getNbPixels());
		string = string.concat ("\nImage view\t" + isImageView());
		string = string.concat ("\n...colors\t" + colourIndex);
		string = string.concat (getScene().toString());
		return string;
	}

	public Scene getScene() {
		return sc;
	}
	public IncidentLight getIncidentLight() {
		return incidentLight;
	}
	public void setIncidentLight(IncidentLight incLight) {
		 this.incidentLight = incLight;
	}
	public void setImgSize(Point2i imgSize) {
		this.imgSize = imgSize;
	}
	public Point2i getImgSize() {
		return imgSize;
	}
	public boolean isToricity() {
		return toricity;
	}
	public void setPixelSize(Point2d pixelSize) {
		this.pixelSize = pixelSize;
	}
	public Point2d getPixelSize() {
		return pixelSize;
	}
	public void setNbPixels(int nbPixels) {
		this.nbPixels = nbPixels;
	}
	public int getNbPixels() {
		return nbPixels;
	}
	public void setScene(Scene sc) {
		this.sc = sc;
	}
	public boolean isImageView() {
		return imageView;
	}

	/**
	 * Both suffixes default to empty strings, not null.
	 */
	public void setOutputSuffix(String outputSuffix) {
		this.outputSuffix = outputSuffix;
	}

	public String getOutputSuffix() {
		return outputSuffix;
	}

	public void setAttributeSuffix(String attributeSuffix) {
		this.attributeSuffix = attributeSuffix;
	}

	public String getAttributeSuffix() {
		return attributeSuffix;
	}
}
