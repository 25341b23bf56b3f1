package jeeb.workspace.archimede.coffee;

import jeeb.lib.structure.ArchiType;

/**
 * A coffee metamer: the node with its leaf positions (see MetamerTest).
 */
public class Metamer extends MetamerTest {

    public Metamer(int itemId, ArchiType type, short nb_pos) {
        super(itemId, type, nb_pos);
    }

}
