// DBH script (DBHScript): the diameter at breast height of the tree in "scene", i.e. the width
// of the element crossing 130 units (cm in .lig files) above the base of the tree; 0 if none.
def run() {
    def elements = nodesWithGeometry(scene)
    if (elements.isEmpty()) {
        return 0
    }
    def base = elements.collect { it.getGeometry().getPosition().z }.min()
    def h = base + 130
    def dbh = 0
    elements.each {
        def g = it.getGeometry()
        def z0 = g.getPosition().z
        def z1 = g.getTopPosition().z
        if (Math.min(z0, z1) <= h && h <= Math.max(z0, z1)) {
            dbh = Math.max(dbh, g.getAverageWidth())
        }
    }
    return dbh
}
