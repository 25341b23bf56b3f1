// PlastEco script (PlastEcoScript): writes the number of nodes of each type of the scene in
// OUTPUT_BASE_FILE_NAME + "_types.txt" (one "type<TAB>count" line a type).
def counts = new TreeMap()
scene.getNodes().each {
    def t = it.getType().getName()
    counts[t] = (counts[t] ?: 0) + 1
}
new File(OUTPUT_BASE_FILE_NAME + "_types.txt").withWriter { w ->
    counts.each { k, v -> w.writeLine(k + "\t" + v) }
}
counts
