package jeeb.lib.archimed1.mmr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;

import org.junit.jupiter.api.Test;

/**
 * The height colours of the Mir image span the scene's height range.
 */
public class MirImageTest {

	@Test
	void heightColoursSpanTheSceneHeights() throws Exception {
		// an opaque leaf at 100 on the left half, another at 110 on the right half
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(new Node(1, 1, MirInterceptionTest.square(0, 0, 1, 2, 100), new TranslucentModel(0)));
		nodes.add(new Node(1, 2, MirInterceptionTest.square(1, 0, 2, 2, 110), new TranslucentModel(0)));
		Mir mir = new Mir(0, new Scene(nodes), 20, 20, new Vector3f(0, 0, 1), 1f, false);
		mir.execute();
		BufferedImage image = mir.getImage(MirImage.ColorOptions.HEIGHT.ordinal());
		// lowest is blue, highest is red
		assertEquals(Color.BLUE, new Color(image.getRGB(5, 10)));
		assertEquals(Color.RED, new Color(image.getRGB(15, 10)));
	}
}
