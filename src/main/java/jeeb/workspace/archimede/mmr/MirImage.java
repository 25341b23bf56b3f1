package jeeb.workspace.archimede.mmr;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import jeeb.lib.archimed1.util.Colouring;
import jeeb.workspace.archimede.scene.Plot;

/**
 * The view of a MirNew projection: each pixel takes the rainbow colour of the height of its top
 * hit between the plot bottom and top (blue low, red high), white if nothing is hit. The origin of
 * the plot is the lower left corner of the image.
 */
public class MirImage {

	public static BufferedImage getImage(MirNew mir) {
		PixelTable table = mir.table;
		Plot plot = mir.mirCfg.getScene().getPlot();
		float zMin = plot.getMin().z;
		float deltaZ = plot.getMax().z - zMin;
		BufferedImage img = new BufferedImage(table.imgSizeX, table.imgSizeY, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < table.imgSizeX; i++) {
			for (int j = 0; j < table.imgSizeY; j++) {
				ArrayList<PixelTable.PixelInfo> stack = table.pixTable[i][j].stack;
				float val = -1;
				if (!stack.isEmpty()) val = deltaZ > 0 ? (stack.get(0).height - zMin) / deltaZ : 0;
				img.setRGB(i, table.imgSizeY - j - 1, Colouring.rainbow(val).getRGB());
			}
		}
		return img;
	}

}
