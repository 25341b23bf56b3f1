/*
 * An empty Swing panel that adds nothing to JPanel.
 */
package jeeb.workspace.sunrapp.gui.editor.electricaldesign;

import javax.swing.JPanel;

public class ElectricalFrame extends JPanel {
}
