// DBH script (DBHScript): the diameter at breast height of the tree in "scene", i.e. the width
// (bottom width) of the element crossing 130 units (cm in .lig files) above the base of the
// tree; 0 if none.
// The value of the script is its last expression.
def elements = nodesWithGeometry(scene)
def dbh = 0
if (!elements.isEmpty()) {
    def base = elements.collect { it.getGeometry().getPosition().z }.min()
    def h = base + 130
    elements.each {
        def g = it.getGeometry()
        def z0 = g.getPosition().z
        def z1 = g.getTopPosition().z
        if (Math.min(z0, z1) <= h && h <= Math.max(z0, z1)) {
            dbh = Math.max(dbh, g.getBottomWidth())
        }
    }
}
dbh
