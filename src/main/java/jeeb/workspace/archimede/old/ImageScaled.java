package jeeb.workspace.archimede.old;

public class ImageScaled {
// An image with square pixels

	public int nbPixels;
	public float pixelArea;

	public int nbPixelsX;
	public float pixelSizeX;

	public int nbPixelsY;
	public float pixelSizeY;

	public ImageScaled(int nbPixels, float targetSizeX, float targetSizeY)
	{
		float area = targetSizeX * targetSizeY;	// area to be recovered by the image
		// nbPixels is only a target. For example, 100 pixels over 3 x 4 give 9 x 12 = 108 pixels
		// of 0.333 x 0.333.
		float pixWidth = (float) Math.sqrt(area/nbPixels); // aspect ratio preserving "medium" width of pixel

		nbPixelsX = (int) (targetSizeX / pixWidth + 0.5);
		nbPixelsY = (int) (targetSizeY / pixWidth + 0.5);

		this.nbPixels = nbPixelsX * nbPixelsY;
		this.pixelSizeX = targetSizeX / nbPixelsX; // small horizontal gap
		this.pixelSizeY = targetSizeY / nbPixelsY; // small vertical gap
		this.pixelArea = area / this.nbPixels; // approx
	}
}
