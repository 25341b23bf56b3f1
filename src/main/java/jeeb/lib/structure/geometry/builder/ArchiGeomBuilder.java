package jeeb.lib.structure.geometry.builder;

import jeeb.lib.structure.ArchiTree;

/**
 * Computes the geometry (placement and sizes) of the nodes of a tree.
 */
public interface ArchiGeomBuilder {

	public void computeGeometry(ArchiTree tree);

}
