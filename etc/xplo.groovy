// Functions shared by the Groovy scripts of Xplo, evaluated in their shell before them.

// The nodes of a tree that have a geometry.
nodesWithGeometry = { tree -> tree.getNodes().findAll { it.getGeometry() != null } }
