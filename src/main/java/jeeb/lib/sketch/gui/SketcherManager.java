package jeeb.lib.sketch.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchExtensionManager;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * Chooses a sketcher for each item type of the model of a Panel3D and shows, for the type chosen
 * by the user, the sketchers that can draw it and the options panel of the current one. The
 * candidates of a type are its preferred sketcher (ItemType, ArchiType) then the Sketcher
 * extensions whose matchWith () accepts the items of the type; the first one is used.
 */
public class SketcherManager extends JPanel implements SketchListener, ActionListener {

	protected Panel3D panel3D;
	protected SketchModel model;

	/** The current sketcher of each type. */
	protected Map<Type, Sketcher> sketchers;

	/** The class names of the sketchers able to draw each type. */
	protected Map<Type, List<String>> candidates;

	/** The types not drawn nor listed. */
	protected Set<Type> hiddenTypes;

	private JComboBox<Type> typeCombo;
	private JComboBox<String> sketcherCombo;
	private JPanel optionsPanel;
	private boolean updatingUI;

	public SketcherManager(Panel3D panel3D) {
		super(new BorderLayout());
		this.panel3D = panel3D;
		this.model = panel3D.getModel();
		sketchers = new LinkedHashMap<Type, Sketcher>();
		candidates = Collections.synchronizedMap(new LinkedHashMap<Type, List<String>>());
		hiddenTypes = new HashSet<Type>();
		panel3D.setSketcherManager(this);
		model.addSketchListener(this);
		createUI();
		updateSketchers();
	}

	@Override
	public String getName() {
		return Translator.swap("SketcherManager");
	}

	public SketchModel getModel() {
		return model;
	}

	/** Hides a type: its items are not drawn (nor picked), it is not listed. */
	public void setVisibleType(Type type, boolean visible) {
		if (visible) {
			hiddenTypes.remove(type);
		} else {
			hiddenTypes.add(type);
		}
		Sketcher s = getSketcher(type);
		if (s != null) {
			s.setMute(!visible);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateTypeCombo();
			}
		});
	}

	public List<Sketcher> getSketchers() {
		synchronized (sketchers) {
			return new ArrayList<Sketcher>(sketchers.values());
		}
	}

	public Sketcher getSketcher(Type type) {
		synchronized (sketchers) {
			return sketchers.get(type);
		}
	}

	/** The class names of the sketchers able to draw the type, empty if none. */
	public List<String> getSketcherClassNames(Type type) {
		List<String> names = candidates.get(type);
		return names == null ? new ArrayList<String>() : names;
	}

	/** Makes sketchers for the types of the model that have none yet. */
	public void updateSketchers() {
		for (Type type : new ArrayList<Type>(model.getTypes())) {
			if (getSketcher(type) != null) {
				continue;
			}
			Collection<Item> items = model.getItems(type);
			List<String> names = findSketcherClassNames(type, items);
			candidates.put(type, names);
			for (String name : names) {
				if (setSketcher(type, name) != null) {
					break;
				}
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateTypeCombo();
			}
		});
	}

	/** The preferred sketcher of the type, then the matching Sketcher extensions. */
	protected List<String> findSketcherClassNames(Type type, Collection<Item> items) {
		List<String> names = new ArrayList<String>();
		String preferred = null;
		if (type instanceof ItemType && ((ItemType) type).getSketcherClass() != null) {
			preferred = ((ItemType) type).getSketcherClass().getName();
		} else if (type instanceof ArchiType) {
			preferred = ((ArchiType) type).getPreferredSketcherClassName();
		}
		if (preferred != null) {
			names.add(preferred);
		}
		ExtensionManager em = SketchExtensionManager.getExtensionManager();
		if (em != null && items != null && !items.isEmpty()) {
			for (String name : em.getExtensionClassNames(SketchExtensionManager.SKETCHER, items)) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	/** Makes the sketcher of the given class for the type, returns null if it could not. */
	public Sketcher setSketcher(Type type, String className) {
		try {
			Collection<Item> items = new ArrayList<Item>(model.getItems(type));
			// with no items yet, the sketcher learns its type from the type itself
			Sketcher s = (Sketcher) Class.forName(className).getConstructor(Object.class)
					.newInstance(items.isEmpty() ? (Object) type : items);
			Sketcher old;
			synchronized (sketchers) {
				old = sketchers.put(type, s);
			}
			if (old != null) {
				model.removeSketchListener(old);
			}
			s.setPanel3D(panel3D);
			s.activate();
			if (hiddenTypes.contains(type)) {
				s.setMute(true);
			}
			panel3D.repaint();
			return s;
		} catch (Throwable t) {
			Log.println(Log.ERROR, "SketcherManager.setSketcher ()", "Could not create sketcher " + className
					+ " for type " + type, t);
			return null;
		}
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		String t = e.getType();
		if (t.equals("model.initialized") || t.equals("items.added")) {
			updateSketchers();
		}
	}

	// -- user interface

	private void createUI() {
		typeCombo = new JComboBox<Type>();
		sketcherCombo = new JComboBox<String>();
		typeCombo.addActionListener(this);
		sketcherCombo.addActionListener(this);
		LinePanel top = new LinePanel();
		top.add(typeCombo);
		top.add(sketcherCombo);
		top.addGlue();
		optionsPanel = new JPanel(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(optionsPanel), BorderLayout.CENTER);
	}

	private void updateTypeCombo() {
		updatingUI = true;
		Object selected = typeCombo.getSelectedItem();
		typeCombo.removeAllItems();
		List<Type> types;
		synchronized (candidates) {
			types = new ArrayList<Type>(candidates.keySet());
		}
		for (Type type : types) {
			if (hiddenTypes.contains(type)) {
				continue;
			}
			typeCombo.addItem(type);
		}
		if (selected != null && candidates.containsKey(selected)) {
			typeCombo.setSelectedItem(selected);
		}
		updatingUI = false;
		showType((Type) typeCombo.getSelectedItem());
	}

	private void showType(Type type) {
		updatingUI = true;
		sketcherCombo.removeAllItems();
		optionsPanel.removeAll();
		if (type != null) {
			Sketcher current = getSketcher(type);
			for (String name : getSketcherClassNames(type)) {
				sketcherCombo.addItem(name);
			}
			if (current != null) {
				sketcherCombo.setSelectedItem(current.getClass().getName());
				InstantPanel p = current.getInstantPanel();
				if (p != null) {
					optionsPanel.add(p, BorderLayout.NORTH);
				}
			}
		}
		updatingUI = false;
		optionsPanel.revalidate();
		optionsPanel.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updatingUI) {
			return;
		}
		Type type = (Type) typeCombo.getSelectedItem();
		if (e.getSource() == sketcherCombo && type != null) {
			String name = (String) sketcherCombo.getSelectedItem();
			Sketcher current = getSketcher(type);
			if (name != null && (current == null || !current.getClass().getName().equals(name))) {
				setSketcher(type, name);
			}
		}
		showType(type);
	}

}
