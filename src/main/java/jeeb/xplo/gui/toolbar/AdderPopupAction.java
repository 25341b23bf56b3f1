package jeeb.xplo.gui.toolbar;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.TypePanel;
import jeeb.xplo.gui.selectiveEditor.DynamEditorClass;
import jeeb.xplo.gui.selectiveEditor.SelectiveEditorsRegistry;

/**
 * Shows the topology adder (a TypePanel) in a popup, to add typed nodes to the selection. From
 * the tool bar, the popup opens under the button; from a view, at the mouse (showPopup). When the
 * current model's settings have a selective editor, the popup also edits the selected node's.
 */
public class AdderPopupAction extends AbstractAction implements ActionCommand {

	private ArchiModel model;
	private boolean inToolBar;
	private JPopupMenu popup;
	private JMenuItem editItem;

	public AdderPopupAction(String text, ImageIcon icon, String desc, Integer mnemonic, ArchiModel model,
			boolean inToolBar) {
		super(text, icon);
		putValue(SHORT_DESCRIPTION, desc);
		putValue(MNEMONIC_KEY, mnemonic);
		this.model = model;
		this.inToolBar = inToolBar;
	}

	public AdderPopupAction(ArchiModel model, boolean inToolBar) {
		this.model = model;
		this.inToolBar = inToolBar;
	}

	private JPopupMenu getPopup() {
		if (popup == null) {
			popup = new JPopupMenu();
			TypePanel panel = new TypePanel(model);
			panel.update(); // the selection made before the first opening
			popup.add(panel);
			editItem = popup.add(Translator.swap("AdderPopupAction.editParameters"));
			editItem.addActionListener(e -> getEditor().run());
		}
		editItem.setVisible(getEditor() != null);
		return popup;
	}

	/**
	 * The selective editor of the current model's settings for the selected node, null if there
	 * is none (no selected node, settings not registered).
	 */
	private DynamEditorClass getEditor() {
		try {
			Step step = Current.getInstance().getStep();
			if (step == null || model.getSelection().isEmpty()) {
				return null;
			}
			return SelectiveEditorsRegistry.getInstance().getEditor((ArchiNode) model.getSelection().iterator().next(),
					step.getProject().getModel().getSettings());
		} catch (Exception e) {
			Log.println(Log.ERROR, "AdderPopupAction.getEditor ()", "Could not get the selective editor", e);
			return null;
		}
	}

	/** Shows the popup at the mouse event. */
	public void showPopup(MouseEvent evt) {
		getPopup().show(evt.getComponent(), evt.getX(), evt.getY());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (inToolBar && e != null && e.getSource() instanceof Component) {
			Component c = (Component) e.getSource();
			getPopup().show(c, 0, c.getHeight());
		} else {
			execute();
		}
	}

	@Override
	public int execute() {
		getPopup().setVisible(true);
		return 0;
	}

}
