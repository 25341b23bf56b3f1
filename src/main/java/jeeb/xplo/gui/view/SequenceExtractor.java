package jeeb.xplo.gui.view;

import javax.swing.JPanel;

/**
 * The view of the main frame that extracts sequences of nodes. The main frame keeps a field of
 * this type that it never fills: the view has no content.
 */
public class SequenceExtractor extends JPanel {

}
