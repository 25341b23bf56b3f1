/*
 * Builds a modal dialog that shows an object's fields in a scroll pane through the filtering
 * panel, with OK and Cancel buttons. When extra is set, it also adds Help, Import and Export
 * buttons. The constructor stores the editor before calling init because init builds the panel
 * with it. Every button is registered with this dialog as its action listener, and the title is
 * taken from the panel.
 */
package jeeb.xplo.gui.selectiveEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.SimpleAutoDialog;

public class SimpleAutoDialoForEditorWithTestFunctions<DataType> extends SimpleAutoDialog<DataType> {
	DynamEditorClassWithTestFunctions editor;
	
	public SimpleAutoDialoForEditorWithTestFunctions(DataType obj,
			boolean withExtra, DynamEditorClassWithTestFunctions editor) throws Exception {
		super();
		// This must precede init, which passes the editor to the panel's constructor.
		this.editor=editor;
		init(obj,withExtra);
	}
	
	public void init (DataType obj, boolean extra) throws Exception{
		object = obj;
		
		// create panel
		panel = new AutoPanelForEditorWithTestFunctions<DataType>( obj, editor);
		panel.reset();
		
		
		// create buttons
		JPanel pControl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Ok Button
		ok = new JButton(Translator.swap("Shared.ok"));
		ImageIcon icon = IconLoader.getIcon("gtk/ok.png");
		ok.setIcon(icon);

		// Cancel button
		icon = IconLoader.getIcon("gtk/cancel.png");
		cancel = new JButton(Translator.swap("Shared.cancel"));
		cancel.setIcon(icon);
		pControl.add(ok);
		pControl.add(cancel);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		ok.setDefaultCapable(true);	
		// Makes Enter activate OK anywhere in the dialog.
		getRootPane().setDefaultButton(ok);
		
		JPanel pButton = new JPanel (new BorderLayout());
		pButton.add(pControl, BorderLayout.EAST);
		
		if (extra){
			// Help button
			help = new JButton(Translator.swap("Shared.help"));
			icon = IconLoader.getIcon("gtk/help.png");
			help.setIcon(icon);
			pControl.add(help);
			help.addActionListener(this);
			
			JPanel pexport = new JPanel(new FlowLayout(FlowLayout.LEFT));
			importBut = new JButton(Translator.swap("Shared.import"));
			icon=IconLoader.getIcon("gtk/open.png");
			importBut.setIcon(icon);
			exportBut = new JButton (Translator.swap("Shared.export"));
			icon=IconLoader.getIcon("gtk/export.png");
			exportBut.setIcon(icon);
			
			pexport.add(importBut);
			pexport.add(exportBut);
			importBut.addActionListener(this);
			exportBut.addActionListener(this);
			
			
			// Import and Export sit on the left of the button row, and the control buttons sit on
			// the right.
			pButton.add(pexport, BorderLayout.WEST);
		}
		
		

		// add all
		BorderLayout l = new BorderLayout();
		JScrollPane scroll = new JScrollPane(panel);
		scroll.setBorder(null);
		getContentPane().setLayout(l);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(pButton, BorderLayout.SOUTH);
		setModal(true);
		setTitle(panel.getTitle());

		pack();
		// ensure that the panel is not too small
		Dimension d = getSize();
		// pack sizes the dialog to its content. If either dimension is under 60 pixels, for
		// example a packed size of 300 by 40, a 400 by 400 minimum is set.
		if (d.height < 60 || d.width < 60) {
			setMinimumSize(new Dimension(400, 400));
		}
	}
	
	
	


}
