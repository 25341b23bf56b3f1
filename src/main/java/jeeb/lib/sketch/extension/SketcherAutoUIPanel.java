package jeeb.lib.sketch.extension;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

/**
 * The options common to all sketchers (mute, wireframe), to be put in a sketcher's instant
 * panel.
 */
public class SketcherAutoUIPanel extends LinePanel implements ActionListener {

	private Sketcher sketcher;
	private JCheckBox mute;
	private JCheckBox wireframe;

	public SketcherAutoUIPanel(Sketcher sketcher) {
		this.sketcher = sketcher;
		mute = new JCheckBox(Translator.swap("Sketcher.mute"));
		wireframe = new JCheckBox(Translator.swap("Sketcher.wireframe"));
		mute.addActionListener(this);
		wireframe.addActionListener(this);
		add(mute);
		add(wireframe);
		addGlue();
		update();
	}

	/** Shows the current options of the sketcher. */
	public void update() {
		mute.setSelected(sketcher.isMute());
		wireframe.setSelected(sketcher.isWireframe());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mute) {
			sketcher.setMute(mute.isSelected());
		} else if (e.getSource() == wireframe) {
			sketcher.setWireframe(wireframe.isSelected());
		}
	}
}
