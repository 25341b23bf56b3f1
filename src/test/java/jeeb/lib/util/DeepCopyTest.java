/*
 * Checks that DeepCopy.copy of a list gives a graph of new objects. Changing the copy leaves the
 * original unchanged, and an object listed twice in the original becomes one shared object in the
 * copy.
 */
package jeeb.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DeepCopyTest {

	@Test
	void theCopySharesNoObjectWithTheOriginal() {
		Vertex3d shared = new Vertex3d(1, 2, 3);
		List<Vertex3d> original = new ArrayList<Vertex3d>();
		original.add(shared);
		// The same vertex is added twice so that the copy's handling of shared references can be
		// checked at the end.
		original.add(shared);

		@SuppressWarnings("unchecked")
		List<Vertex3d> copy = (List<Vertex3d>) DeepCopy.copy(original);
		// Changing a vertex and the length of the copy; the asserts then show that neither change
		// reached the original.
		copy.get(0).x = 10;
		copy.add(new Vertex3d(0, 0, 0));

		assertEquals(1, shared.x);
		assertEquals(2, original.size());
		assertNotSame(shared, copy.get(0));
		// An object referenced twice in the original is one object in the copy.
		assertSame(copy.get(0), copy.get(1));
	}

}
