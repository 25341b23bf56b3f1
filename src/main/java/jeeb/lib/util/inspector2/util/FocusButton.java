/*
 * Icon-only button placed in the zoom column of property and array tables. Clicking it asks the
 * inspector panel to make the stored object the new subject.
 */
package jeeb.lib.util.inspector2.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.lib.util.inspector2.AmapInspectorPanel;

/**
 * Button included the column "zoom" of properties and array table.
 */
public class FocusButton extends JButton implements ActionListener {
	
	private AmapInspectorPanel inspectorPanel;
	private Object newSubject;
	
	public FocusButton(AmapInspectorPanel inspectorPanel, Object newSubject) {
		
		ImageIcon icon = IconLoader.getIcon("zoom-in-16.png");
		setIcon(icon);
		
		setBorder(null);
		setToolTipText(Translator.swap("FocusButton.focus"));
		
		this.inspectorPanel = inspectorPanel;
		this.newSubject = newSubject;
		addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// A null target makes the click do nothing.
			if(newSubject == null) return;
			// Any exception thrown by setSubject is caught, and the click then has no visible
			// effect.
			inspectorPanel.setSubject(newSubject, true);
		} catch(Exception ex) {
		}
	}
}
