/*
 * Checks HeightMap's surfaces by sampling getZ at corners and midpoints: a tilted plane built from
 * an origin, a direction, a slope and an extent; a grey image stretched between a low and a high
 * z; and a flat map.
 */
package jeeb.lib.util.heightmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import jeeb.lib.util.Vertex3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeightMapTest {

	@Test
	void aSlopeMovedByItsLowestCornerStartsAtZero() {
		// rises 45 degrees toward -x: the x = 10 side is 10 lower than the origin
		HeightMap hm = new HeightMap(new Vertex3d(0, 0, 0), 180, 45, 10, 20);
		// The slope of 45 degrees drops z by 1 for each unit of x, and y has no effect: x = 10
		// gives -10 and x = 5 gives -5, whatever y is.
		assertEquals(0, hm.getZ(0, 0), 1e-9);
		assertEquals(-10, hm.getZ(10, 20), 1e-9);
		assertEquals(-5, hm.getZ(5, 7), 1e-9);
		// Raising by 10 adds 10 to every height, so the low side x = 10 reads 0 and the origin
		// side reads 10.
		hm.move(0, 0, 10);
		assertEquals(0, hm.getZ(10, 0), 1e-9);
		assertEquals(10, hm.getZ(0, 20), 1e-9);
	}

	@Test
	void anImageGivesZFromBlackToWhiteWithItsTopAtTheFarSide(@TempDir Path dir) throws Exception {
		BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, Color.WHITE.getRGB()); // top left: x0, y0 + ySize
		img.setRGB(1, 0, Color.WHITE.getRGB());
		img.setRGB(0, 1, Color.BLACK.getRGB()); // bottom left: the origin
		img.setRGB(1, 1, Color.BLACK.getRGB());
		File f = dir.resolve("dem.png").toFile();
		ImageIO.write(img, "png", f);

		// The 2 by 2 image is spread over 50 by 40 from (100, 200), with black mapped to z 5 and
		// white to z 15.
		HeightMap hm = new HeightMap(new Vertex3d(100, 200, 0), 5, 15, f.getPath(), 50, 40);
		assertEquals(5, hm.getZ(100, 200), 1e-9);
		assertEquals(15, hm.getZ(150, 240), 1e-9);
		// The centre lies halfway between the black and white rows, so it gets the mean height 10.
		assertEquals(10, hm.getZ(125, 220), 1e-9);
		assertEquals(15, hm.getZ(1000, 1000), 1e-9); // outside: the nearest border
		// The third constructor gives 7 at (3, 3) when both its origin z and its first number are
		// 7.
		assertEquals(7, new HeightMap(new Vertex3d(0, 0, 7), 7, 10, 10).getZ(3, 3), 1e-9);
	}
}
