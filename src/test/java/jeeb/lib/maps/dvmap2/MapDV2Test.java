/*
 * Checks the Voronoi cell areas and Delaunay neighbour lists of MapDV2 in the plane, and of
 * MapTDV2 on a torus, where each point's area comes as a list of parts. Results are keyed by the
 * integer third argument of Point2, not by list position. A cell without bounds has area -1, and
 * fewer than three points throw.
 */
package jeeb.lib.maps.dvmap2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.tdvmap2.MapTDV2;

/**
 * Voronoi areas and Delaunay neighbours of a few points, in the plane and on a torus.
 */
public class MapDV2Test {

	@Test
	public void aPointInsideARegularHexagonHasAHexagonalCell() throws Exception {
		List<Point2> points = new ArrayList<Point2>();
		points.add(new Point2(0, 0, 100));
		for (int i = 0; i < 6; i++) {
			double a = Math.PI / 3 * i + 0.1;
			// Each outer point lies at distance 1 from the centre, so the centre's cell is bounded
			// by bisectors at 0.5, giving an area of 2√3 · 0.5² ≈ 0.866.
			points.add(new Point2(Math.cos(a), Math.sin(a), i + 1));
		}
		MapDV2 map = new MapDV2(points);
		Map<Integer, Double> areas = map.getVoronoiAreas();
		// a hexagon of apothem 0.5
		assertEquals(2 * Math.sqrt(3) * 0.25, areas.get(100), 1e-9);
		// the cells of the points on the hull are unbounded
		for (int i = 1; i <= 6; i++) {
			assertEquals(-1, areas.get(i), 0);
		}
		Map<Integer, List<Integer>> neighbours = map.getDelaunayNeighbourhoods();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), neighbours.get(100));
		// Point 1 touches its two hull neighbours, 2 and 6, and the centre 100, and the list comes
		// in ascending order here.
		assertEquals(Arrays.asList(2, 6, 100), neighbours.get(1));
	}

	@Test
	public void fewerThanThreePointsMakeNoMap() {
		List<Point2> points = Arrays.asList(new Point2(0, 0, 1), new Point2(1, 0, 2));
		assertThrows(Exception.class, () -> new MapDV2(points));
	}

	@Test
	public void theToricCellsCoverTheWholePlot() throws Exception {
		Random r = new Random(7);
		List<Point2> points = new ArrayList<Point2>();
		for (int i = 0; i < 20; i++) {
			points.add(new Point2(10 + 30 * r.nextDouble(), 5 + 20 * r.nextDouble(), i));
		}
		// The plot starts at (10, 5) and is 30 by 20, so the parts of all cells must add up to
		// 600.
		Map<Integer, List<Double>> parts = new MapTDV2(points, 10, 5, 30, 20).getVoronoiAreas();
		double total = 0;
		for (int i = 0; i < 20; i++) {
			double cell = 0;
			for (double p : parts.get(i)) {
				cell += p;
			}
			assertEquals(true, cell > 0);
			total += cell;
		}
		assertEquals(30 * 20, total, 1e-6);

		// a regular grid on the torus: every cell is one grid square
		List<Point2> grid = new ArrayList<Point2>();
		for (int i = 0; i < 4; i++) {
			// The points are (0.5, 0.5), (1.5, 0.5), (0.5, 1.5) and (1.5, 1.5) on a 2 by 2 torus.
			grid.add(new Point2(0.5 + (i % 2), 0.5 + (i / 2), i));
		}
		Map<Integer, List<Double>> g = new MapTDV2(grid, 0, 0, 2, 2).getVoronoiAreas();
		for (int i = 0; i < 4; i++) {
			double cell = 0;
			for (double p : g.get(i)) {
				cell += p;
			}
			assertEquals(1, cell, 1e-9);
		}
	}

}
