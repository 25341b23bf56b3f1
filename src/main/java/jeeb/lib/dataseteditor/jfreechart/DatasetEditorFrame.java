/*
 * A window hosting a DatasetEditorPanel for an XY or time series collection, with a Series menu
 * that generates new collections and an Edit menu holding an Editable check box. Menu actions pass
 * the frame itself to DatasetEditorFrameEvents. Replacing data goes through setSeries, which
 * purges the content pane through DatasetEditorFrameUtils, builds a new panel into the panel
 * field, and then has DatasetEditorFrameUtils initialize the content pane. Components are created
 * lazily by their getters, so code should call the getters rather than read the fields.
 */
package jeeb.lib.dataseteditor.jfreechart;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jeeb.lib.dataseteditor.jfreechart.datasetEditor.DatasetEditorPanel;
import jeeb.lib.dataseteditor.jfreechart.datasetEditor.DatasetEditorPanelBaseUtils;

import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeriesCollection;

public class DatasetEditorFrame extends JFrame {

	private static final long				serialVersionUID					= 1L;
	private JPanel							jContentPane						= null;
	private JMenuBar						jMenuBarSeriesGenerator				= null;
	private JMenu							jMenuSeriesGen						= null;
	private JMenuItem						jMenuItemGenerateNewSeriesCollection	= null;
	private JMenuItem						jMenuItemGenerateNewTimeSeriesCollection	= null;
	private JMenu							jMenuEdition						= null;
	private JCheckBoxMenuItem				jCheckBoxMenuItemEditable			= null;
	/**
	 * Current editor panel, replaced on every setSeries call and cleared by finalize.
	 */
	DatasetEditorPanel						panel								= null;

	DatasetEditorFrame() {

		super();
		initialize();
		XYSeriesCollection series = DatasetEditorPanelBaseUtils.generateRandomXYSeriesCollection(5, 30);
		setSeries(series, "title", "Domain", "range", "range 2");
		// doClick runs the menu action synchronously, so the generation handler runs inside the
		// constructor, after a random collection is already shown.
		getJMenuItemGenerateNewSeriesCollection().doClick();

	}

	private void initialize() {

		this.setSize(1024, 768);
		this.setJMenuBar(getJMenuBarSeriesGenerator());
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		this.setTitle("Dataset Editor");
		// The frame becomes visible inside initialize, before any series is set; main later packs
		// it and resizes it.
		this.setVisible(true);
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {

				// An empty content pane means no panel was installed, so there is nothing for
				// finalize to release.
				if (getJContentPane().getComponents().length == 0) {
					return;
				}

				try {
					DatasetEditorFrame.this.finalize();
				}
				catch (Throwable e1) {
					e1.printStackTrace();
				}
			}

		});
	}


	JPanel getJContentPane() {

		if (jContentPane == null) {
			jContentPane = new JPanel();
			// A 1x1 grid makes the single child component fill the whole pane.
			jContentPane.setLayout(new GridLayout(1, 1));
		}
		return jContentPane;
	}

	private JMenuBar getJMenuBarSeriesGenerator() {

		if (jMenuBarSeriesGenerator == null) {
			jMenuBarSeriesGenerator = new JMenuBar();
			jMenuBarSeriesGenerator.add(getJMenuSeriesGen());
			jMenuBarSeriesGenerator.add(getJMenuEdition());
		}
		return jMenuBarSeriesGenerator;
	}

	private JMenu getJMenuSeriesGen() {

		if (jMenuSeriesGen == null) {
			jMenuSeriesGen = new JMenu();
			jMenuSeriesGen.setText("Series");
			jMenuSeriesGen.add(getJMenuItemGenerateNewSeriesCollection());
			jMenuSeriesGen.addSeparator();
			jMenuSeriesGen.add(getJMenuItemGenerateNewTimeSeriesCollection());
		}
		return jMenuSeriesGen;
	}

	private JMenuItem getJMenuItemGenerateNewSeriesCollection() {

		if (jMenuItemGenerateNewSeriesCollection == null) {
			jMenuItemGenerateNewSeriesCollection = new JMenuItem();
			jMenuItemGenerateNewSeriesCollection.setText("New Series Collection");
			jMenuItemGenerateNewSeriesCollection.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					DatasetEditorFrameEvents.manageJMenuItemGenerateNewSeriesCollectionActionPerformed(DatasetEditorFrame.this);

				}
			});
		}
		return jMenuItemGenerateNewSeriesCollection;
	}

	private JMenuItem getJMenuItemGenerateNewTimeSeriesCollection() {

		if (jMenuItemGenerateNewTimeSeriesCollection == null) {
			jMenuItemGenerateNewTimeSeriesCollection = new JMenuItem();
			jMenuItemGenerateNewTimeSeriesCollection.setText("New Time Series Collection");
			jMenuItemGenerateNewTimeSeriesCollection.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					DatasetEditorFrameEvents.manageJMenuItemGenerateNewTimeSeriesCollectionActionPerformed(DatasetEditorFrame.this);

				}
			});
		}
		return jMenuItemGenerateNewTimeSeriesCollection;
	}

	public void setSeriesSafe(XYSeriesCollection s, String title, String xLbl, String yLbl, String yLbl2) {

		confirmNewDataEdition();
		// The null check runs before anything is replaced, so a null collection leaves the current
		// panel in place.
		if (s == null) {
			throw new NullPointerException();
		}
		setSeriesUnsafe(s, title, xLbl, yLbl, yLbl2);
	}

	private void confirmNewDataEdition() {

		int length = getJContentPane().getComponents().length;
		
	}

	public void setSeries(XYSeriesCollection s, String title, String xLbl, String yLbl, String yLbl2) {

		try {
			// Purge failures are printed and ignored, so a new panel is still installed, and the
			// null check runs only after the purge.
			DatasetEditorFrameUtils.purgeJContentPane(this);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		if (s == null) {
			throw new NullPointerException();
		}
		setSeriesUnsafe(s, title, xLbl, yLbl, yLbl2);
	}

	private void setSeriesUnsafe(XYSeriesCollection s, String title, String xLbl, String yLbl, String yLbl2) {

		// The panel must be assigned before initializeJContentPane runs, because that call
		// receives the frame holding the new panel.
		panel = new DatasetEditorPanel(s, title, xLbl, yLbl, yLbl2, true);
		DatasetEditorFrameUtils.initializeJContentPane(this);

	}

	public void setSeries(TimeSeriesCollection s, String title, String xLbl, String yLbl, String yLbl2) {

		try {
			DatasetEditorFrameUtils.purgeJContentPane(this);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		// This overload passes the collection straight to the panel constructor without its own
		// null check.
		panel = new DatasetEditorPanel(s, title, xLbl, yLbl, yLbl2, true);
		DatasetEditorFrameUtils.initializeJContentPane(this);

	}

	private JMenu getJMenuEdition() {

		if (jMenuEdition == null) {
			jMenuEdition = new JMenu();
			jMenuEdition.setText("Edit");
			jMenuEdition.add(getJCheckBoxMenuItemEditable());
		}
		return jMenuEdition;
	}

	JCheckBoxMenuItem getJCheckBoxMenuItemEditable() {

		if (jCheckBoxMenuItemEditable == null) {
			jCheckBoxMenuItemEditable = new JCheckBoxMenuItem();
			jCheckBoxMenuItemEditable.setText("Editable");
			// The box starts selected, and each toggle hands the whole frame to the events class.
			jCheckBoxMenuItemEditable.setSelected(true);
			jCheckBoxMenuItemEditable.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					DatasetEditorFrameEvents.manageJCheckBoxMenuItemEditableActionPerformed(DatasetEditorFrame.this);

				}
			});
		}
		return jCheckBoxMenuItemEditable;
	}

	@Override
	protected void finalize() throws Throwable {

		// A non-null panel is required here, and the panel is released before the component
		// references are dropped.
		panel.finalize();
		panel = null;
		jContentPane = null;
		jMenuBarSeriesGenerator = null;
		jMenuSeriesGen = null;
		jMenuItemGenerateNewSeriesCollection = null;
		jMenuItemGenerateNewTimeSeriesCollection = null;
		jMenuEdition = null;
		jCheckBoxMenuItemEditable = null;

	}

	public static void main(String[] args) {

		// The frame is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				DatasetEditorFrame frame = new DatasetEditorFrame();
				frame.pack();
				// setSize overrides the size computed by pack, so the window opens at 1024x700.
				frame.setSize(1024, 700);
				frame.setVisible(true);
			}
		});

	}

}
