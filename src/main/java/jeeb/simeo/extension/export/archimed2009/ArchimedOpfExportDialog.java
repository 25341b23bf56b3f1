/*
 * Shows a modal Swing dialog that collects the settings for exporting a scene's opf plants to
 * Archimed, then copies them into the given ArchimedOpfExport. On construction it scans the scene
 * for opf file elements, records their combined top height and file names, builds the form with
 * values last saved in Settings, and blocks until the user closes it. OK validates each field in a
 * fixed order and saves each accepted value to Settings as it goes. It then prepares the input and
 * output directories. Only after both steps succeed are values written to the export and the
 * dialog marked valid.
 */
package jeeb.simeo.extension.export.archimed2009;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * This class is used to get information about the archimed output format. This
 * serve in particular to specify the pixels size in the image.
 */

@SuppressWarnings("unchecked")
public class ArchimedOpfExportDialog extends AmapDialog
    implements ActionListener {

  /**
   * Export that receives the user's choices as public fields in okAction; its scene is also read
   * once in createPlantList.
   */
  private ArchimedOpfExport export;

  /**
   * Largest bounding-box top z over the scene's opf elements, never below 0 because it starts at
   * 0; it is the initial text of forcedZMax.
   */
  private double maxPlantHeight; // This one insures that the terrain height is
  // larger than the plants heights.

  private JTextField sceneName;
  /**
   * Text is checked as an int and rejected if negative, so 0 is accepted.
   */
  private JTextField numberOfPixels; // in the basis of the image
  private JCheckBox toricityEnabled;
  private JCheckBox withImages;
  private JCheckBox forcedZMaxEnabled;
  /**
   * Only read and copied to the export while forcedZMaxEnabled is selected; synchro disables it
   * otherwise.
   */
  private JTextField forcedZMax; // defaults to the height of the tallest plant
  // in the scene.
  private JTextField azimuth; // azimuth of the sun
  private JTextField altitude; // altitude of the sun
  private JTextField latitude; // Latitude of the site
  private JTextField longitude; // Longitude of the site
  /**
   * The three splitting fields must each hold a non-negative int; they are copied to the export
   * with Check.intValue.
   */
  private JTextField iSplitting; // Splitting in X direction
  private JTextField jSplitting; // Splitting in Y direction
  private JTextField kSplitting; // Splitting in Z direction
  /**
   * Gates the four edge fields below: when unchecked they are neither validated, saved nor copied
   * to the export.
   */
  private JCheckBox edgeEnabled;
  private JTextField edgeLeft;
  private JTextField edgeRight;
  private JTextField edgeUp;
  private JTextField edgeDown;
  /**
   * Every opf element found in the scene, in scan order and including several from the same file;
   * handed to the export on OK.
   */
  private Collection<SketchSceneElement> elements;
  private Set ligFileNames;
  /**
   * Shows one entry per distinct opf file name, for display only; nothing reads a selection from
   * it.
   */
  private JList plantList; // lists the opf files of the scene
  /**
   * Base directory; the output directory is this path plus archimedOutputSubDir.
   */
  private JTextField archimedInputDir;
  private JButton archimedInputDirBrowse;
  /**
   * When selected and the input directory holds files, that whole directory is deleted before
   * being recreated.
   */
  private JCheckBox cleanArchimedDirectories;
  private JTextField archimedOutputSubDir;

  private JButton ok;
  private JButton cancel;
  private JButton help;

  /**
   * Both constructors differ only in the owner type; each calls init, which shows the modal
   * dialog, so the constructor returns only after the dialog is hidden.
   */
  public ArchimedOpfExportDialog(JFrame owner, ArchimedOpfExport export) {
    super(owner);
    this.init(export);
  }

  public ArchimedOpfExportDialog(JDialog owner, ArchimedOpfExport export) {
    super(owner);
    this.init(export);
  }

  /**
   * The order matters: createPlantList must run before createUI, which reads maxPlantHeight and
   * plantList, and synchro after it, because it reads the widgets. A modal JDialog's
   * setVisible(true) blocks the calling thread until the dialog is hidden.
   */
  private void init(ArchimedOpfExport export) {
    this.export = export;
    setTitle(ArchimedOpfExport.NAME);
    createPlantList();
    createUI();
    synchro();
    setModal(true);
    pack();
    setVisible(true);
  }

  /**
   * Computes a plantList and its associated fileNames.
   */
  private void createPlantList() {
    // A LinkedHashSet drops repeated file names but keeps the order in which they were first seen.
    Set fileNames = new LinkedHashSet();

    // Reset so a fresh scan never mixes with an earlier value.
    maxPlantHeight = 0;

    // The terrain Z must be larger than the plant heights.
    Collection<FileElement> opfs =
        SketchSceneElements.getFileElements(this.export.scene, ".opf");

    this.elements = new ArrayList();

    // Example: elements from a.opf, b.opf and a.opf again with box tops at z 8, 12.5 and 3 give
    // three elements, a list showing a.opf and b.opf, and a maxPlantHeight of 12.5.
    for (FileElement fe : opfs) {
      // computes the bbox height of this element.
      SketchSceneElement e = (SketchSceneElement) fe;
      this.elements.add(e);
      // The absolute bounding box is read as a two-vertex array whose second vertex supplies the
      // top z used here.
      Vertex3d[] bbox = SketchSceneElements.getAbsoluteBBox(e);
      Vertex3d max = bbox[1];
      this.maxPlantHeight = Math.max(this.maxPlantHeight, max.z);

      String fileName = fe.getFile(".opf");

      fileNames.add(fileName);
    }
    this.ligFileNames = fileNames;
    // The list is built from a snapshot of the names, so later changes to the set do not show in
    // it.
    this.plantList = new JList(new Vector(fileNames));
  }

  /**
   * The chooser opens at the current field text and accepts only directories. A chosen path also
   * goes into the JVM-wide system property archimed.input.dir; it is saved in Settings only later,
   * when OK passes checkExportDirectories.
   */
  private void archimedInputDirBrowseAction() {
    JFileChooser chooser = new JFileChooser(this.archimedInputDir.getText());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String selectedPath = chooser.getSelectedFile().toString();
      System.setProperty("archimed.input.dir", selectedPath);
      this.archimedInputDir.setText(selectedPath);
    }
  }

  /**
   * Validation comes first, so nothing reaches the export or the directories when a field is
   * wrong. Directory checks come second, so a failing mkdir still leaves the export untouched.
   */
  private void okAction() {
    // check the inputs
    if (!this.checkParameters()) {
      return;
    }

    // check and create both directories as needed.
    if (!this.checkExportDirectories()) {
      return;
    }

    // From here on every parse is of text already accepted by checkParameters.
    this.export.sceneName = this.sceneName.getText().trim();
    this.export.numberOfPixels =
        Check.intValue(this.numberOfPixels.getText().trim());
    this.export.toriticyEnabled = this.toricityEnabled.isSelected();
    this.export.withImages = this.withImages.isSelected();
    this.export.forcedZMaxEnabled = this.forcedZMaxEnabled.isSelected();
    // When the option is off, the export keeps whatever forcedZMax it already had.
    if (this.forcedZMaxEnabled.isSelected()) {
      this.export.forcedZMax =
          Check.doubleValue(this.forcedZMax.getText().trim());
    }
    this.export.azimuth = Check.doubleValue(this.azimuth.getText().trim());
    this.export.altitude = Check.doubleValue(this.altitude.getText().trim());
    this.export.latitude = Check.doubleValue(this.latitude.getText().trim());
    this.export.longitude = Check.doubleValue(this.longitude.getText().trim());
    this.export.iSplitting =
        Check.intValue(this.iSplitting.getText().trim());
    this.export.jSplitting =
        Check.intValue(this.jSplitting.getText().trim());
    this.export.kSplitting =
        Check.intValue(this.kSplitting.getText().trim());
    // Same rule for the edges: unchecked means the export's previous edge values stay as they
    // were.
    if (this.edgeEnabled.isSelected()) {
      this.export.edgeLeft =
          Check.doubleValue(this.edgeLeft.getText().trim());
      this.export.edgeRight =
          Check.doubleValue(this.edgeRight.getText().trim());
      this.export.edgeUp = Check.doubleValue(this.edgeUp.getText().trim());
      this.export.edgeDown =
          Check.doubleValue(this.edgeDown.getText().trim());
    }
    // The list is handed over as is, not copied.
    this.export.elements = this.elements;

    // Both paths are rebuilt from the fields and end with a file separator; see
    // getArchimedOutputDir.
    this.export.archimedInputDir = this.getArchimedInputDir();
    this.export.archimedOutputDir = this.getArchimedOutputDir();

    System.out
        .println("ArchimedOpfExportDialog ok archimedInputDir "
            + this.getArchimedInputDir());
    System.out
        .println("ArchimedOpfExportDialog ok archimedOutputDir "
            + this.getArchimedOutputDir());

    // Marks the dialog as accepted; this is the only place that sets it to true.
    this.setValidDialog(true);
  }

  /**
   * Dispatches on the event source. Both checkboxes only refresh field enablement, and OK and
   * cancel set the dialog's validity.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource().equals(this.forcedZMaxEnabled)) {
      this.synchro();
    } else if (evt.getSource().equals(this.archimedInputDirBrowse)) {
      this.archimedInputDirBrowseAction();
    } else if (evt.getSource().equals(this.edgeEnabled)) {
      this.synchro();
    } else if (evt.getSource().equals(this.ok)) {
      this.okAction();
    } else if (evt.getSource().equals(this.cancel)) {
      this.setValidDialog(false);
    } else if (evt.getSource().equals(this.help)) {
      // the help button has no action
    }
  }

  /**
   * Keeps the text fields' enabled state in step with their checkboxes. It runs once at start and
   * again on each toggle.
   */
  private void synchro() {
    this.forcedZMax.setEnabled(this.forcedZMaxEnabled.isSelected());
    this.edgeLeft.setEnabled(this.edgeEnabled.isSelected());
    this.edgeRight.setEnabled(this.edgeEnabled.isSelected());
    this.edgeUp.setEnabled(this.edgeEnabled.isSelected());
    this.edgeDown.setEnabled(this.edgeEnabled.isSelected());
  }

  /**
   * Checks each field, stores the valid values in the settings and stops at
   * the first invalid one.
   */
  private boolean checkParameters() {
    // Fields are checked in on-screen order. Each valid value is saved to Settings right away, so
    // a failure further down keeps the earlier ones. For example, a good scene name and a bad
    // azimuth saves the name but shows the azimuth message and returns false.
    if (Check.isEmpty(this.sceneName.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.sceneNameMustNotBeEmpty"));
      return false;
    }
    Settings.setProperty("archimed.export.scene.name", this.sceneName
        .getText().trim());

    // isInt rejects text such as "12.5" or "abc" first. The sign is tested afterwards, on the
    // parsed value.
    if (!Check.isInt(this.numberOfPixels.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.numberOfPixelsMustBeAPositiveInteger"));
      return false;
    }
    double pixelsValue = Check.doubleValue(this.numberOfPixels.getText().trim());
    if (pixelsValue < 0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.numberOfPixelsMustBeAPositiveInteger"));
      return false;
    }
    Settings.setProperty("archimed.export.number.of.pixels",
        this.numberOfPixels.getText().trim());

    // Checkbox states are saved as booleans and need no validation.
    Settings.setProperty("archimed.export.toricity.enabled",
        this.toricityEnabled.isSelected());
    
    Settings.setProperty("archimed.export.with.images",
        this.withImages.isSelected());

    // forcedZMax must be strictly positive, unlike the other numeric fields, which accept 0. If
    // the scene has no opf plants, the default text is 0.0, and that is rejected while the option
    // stays checked.
    if (this.forcedZMaxEnabled.isSelected()) {
      if (!Check.isDouble(this.forcedZMax.getText().trim())) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.forcedZMaxMustBeAPositiveDouble"));
        return false;
      }
      double forcedZMaxValue = Check.doubleValue(this.forcedZMax.getText().trim());
      if (forcedZMaxValue <= 0) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.forcedZMaxMustBeAPositiveDouble"));
        return false;
      }
      Settings.setProperty("archimed.export.forcedZMax",
          this.forcedZMax.getText().trim());
    }

    if (!Check.isDouble(this.azimuth.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.azimuthMustBeADoubleWithin0-360"));
      return false;
    }
    double azimuthValue = Check.doubleValue(this.azimuth.getText().trim());
    // Both bounds are inclusive, so 0 and 360 are accepted. Longitude below uses the same 0 to
    // 360 range.
    if (azimuthValue < 0.0 || azimuthValue > 360.0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.azimuthMustBeADoubleWithin0-360"));
      return false;
    }
    Settings.setProperty("archimed.export.azimuth",
        this.azimuth.getText().trim());

    // Altitude has only a lower bound: any non-negative double passes.
    if (!Check.isDouble(this.altitude.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.altitudeMustBeAPositiveDouble"));
      return false;
    }
    double altitudeValue = Check.doubleValue(this.altitude.getText().trim());
    if (altitudeValue < 0.0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.altitudeMustBeAPositiveDouble"));
      return false;
    }
    Settings.setProperty("archimed.export.altitude",
        this.altitude.getText().trim());

    if (!Check.isDouble(this.latitude.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.latitudeMustBeADoubleWithin0-360"));
      return false;
    }
    double latitudeValue = Check.doubleValue(this.latitude.getText().trim());
    // Latitude is accepted within -90 to 90 inclusive.
    if (latitudeValue < -90.0 || latitudeValue > 90.0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.latitudeMustBeADoubleWithin0-360"));
      return false;
    }
    Settings.setProperty("archimed.export.latitude",
        this.latitude.getText().trim());

    if (!Check.isDouble(this.longitude.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.longitudeMustBeADoubleWithin0-360"));
      return false;
    }
    double longitudeValue = Check.doubleValue(this.longitude.getText().trim());
    if (longitudeValue < 0.0 || longitudeValue > 360.0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.longitudeMustBeADoubleWithin0-360"));
      return false;
    }
    Settings.setProperty("archimed.export.longitude", this.longitude
        .getText().trim());

    // The splitting checks follow one pattern: it must be an int, it must not be negative, and
    // then it is saved under its own Settings key.
    if (!Check.isInt(this.iSplitting.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.iSplittingMustBeAPositiveInteger"));
      return false;
    }
    int iSplittingValue = Check.intValue(this.iSplitting.getText().trim());
    if (iSplittingValue < 0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.iSplittingMustBeAPositiveInteger"));
      return false;
    }
    Settings.setProperty("archimed.export.iSplitting", this.iSplitting
        .getText().trim());

    if (!Check.isInt(this.jSplitting.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.jSplittingMustBeAPositiveInteger"));
      return false;
    }
    int jSplittingValue = Check.intValue(this.jSplitting.getText().trim());
    if (jSplittingValue < 0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.jSplittingMustBeAPositiveInteger"));
      return false;
    }
    Settings.setProperty("archimed.export.jSplitting", this.jSplitting
        .getText().trim());

    if (!Check.isInt(this.kSplitting.getText().trim())) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.kSplittingMustBeAPositiveInteger"));
      return false;
    }
    int kSplittingValue = Check.intValue(this.kSplitting.getText().trim());
    if (kSplittingValue < 0) {
      MessageDialog.print(this, Translator
          .swap("ArchimedOpfExportDialog.kSplittingMustBeAPositiveInteger"));
      return false;
    }
    Settings.setProperty("archimed.export.kSplitting", this.kSplitting
        .getText().trim());

    // The edge flag is saved whether or not the edge values are checked, so an unchecked state is
    // remembered too.
    Settings.setProperty("archimed.export.edge.enabled",
        this.edgeEnabled.isSelected());

    // Each edge value must be a non-negative double, for example 0 or 2.5; -1 is rejected.
    if (this.edgeEnabled.isSelected()) {
      if (!Check.isDouble(this.edgeLeft.getText().trim())) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeLeftMustBeAPositiveDouble"));
        return false;
      }
      double edgeLeftValue = Check.doubleValue(this.edgeLeft.getText().trim());
      if (edgeLeftValue < 0.0) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeLeftMustBeAPositiveDouble"));
        return false;
      }
      Settings.setProperty("archimed.export.edge.left", this.edgeLeft
          .getText().trim());

      if (!Check.isDouble(this.edgeRight.getText().trim())) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeRightMustBeAPositiveDouble"));
        return false;
      }
      double edgeRightValue = Check.doubleValue(this.edgeRight.getText().trim());
      if (edgeRightValue < 0.0) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeRightMustBeAPositiveDouble"));
        return false;
      }
      Settings.setProperty("archimed.export.edge.right",
          this.edgeRight.getText().trim());

      if (!Check.isDouble(this.edgeUp.getText().trim())) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeUpMustBeAPositiveDouble"));
        return false;
      }
      double edgeUpValue = Check.doubleValue(this.edgeUp.getText().trim());
      if (edgeUpValue < 0.0) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeUpMustBeAPositiveDouble"));
        return false;
      }
      Settings.setProperty("archimed.export.edge.up", this.edgeUp
          .getText().trim());

      if (!Check.isDouble(this.edgeDown.getText().trim())) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeDownMustBeAPositiveDouble"));
        return false;
      }
      double edgeDownValue = Check.doubleValue(this.edgeDown.getText().trim());
      if (edgeDownValue < 0.0) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.edgeDownMustBeAPositiveDouble"));
        return false;
      }
      Settings.setProperty("archimed.export.edge.down", this.edgeDown
          .getText().trim());
    }

    return true;
  }

  /**
   * Prepares the input directory and its output subdirectory, then returns false with a message if
   * either cannot be made. Cleaning runs before anything else, so a wiped input directory is then
   * recreated by the mkdir below.
   */
  private boolean checkExportDirectories() {
    // clean the archimed directories if asked to
    File inDir = new File(this.archimedInputDir.getText().trim());
    // An empty or missing directory is never deleted, whatever the checkbox says.
    if (inDir.exists()) {
      // list() gives null if the path is not a readable directory, hence the null test.
      String[] files = inDir.list();
      // deleteDirectory only make sense if there are files in the dir
      if (files != null && files.length > 0) {
        if (this.cleanArchimedDirectories.isSelected()) {
          AmapTools.deleteDirectory(inDir);
        }
      }
    }
    
    // Saved even when nothing was cleaned, so the checkbox reopens in the same state.
    Settings.setProperty("archimed.clean.directories",
        this.cleanArchimedDirectories.isSelected());

    // mkdir creates only the last path element. If the parent of the input directory is missing,
    // creation fails and the error message is shown.
    if (!Check.isDirectory(this.archimedInputDir.getText().trim())) {
      boolean success = (new File(this.archimedInputDir.getText().trim())).mkdir();
      if (!success) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.wrongArchimedInputDir"));
        return false;
      }
    }
    // Saved only once the directory is known to exist or was created.
    Settings.setProperty("archimed.input.dir",
        this.archimedInputDir.getText().trim());

    // The output directory lives inside the input directory, so it can only be created after the
    // input directory exists. A subdirectory text such as "a/b" fails here when "a" is missing,
    // because mkdir does not create parents.
    if (!Check.isDirectory(this.getArchimedOutputDir())) {
      boolean success = (new File(this.getArchimedOutputDir())).mkdir();
      if (!success) {
        MessageDialog.print(this, Translator
            .swap("ArchimedOpfExportDialog.wrongArchimedOutputSubDir"));
        return false;
      }
    }
    // Only the relative subdirectory text is saved, not the full output path.
    Settings.setProperty("archimed.output.sub.dir",
        this.archimedOutputSubDir.getText().trim());

    return true;
  }

  /**
   * Builds the form. Most fields are filled from Settings under the same keys that checkParameters
   * and checkExportDirectories write, so values accepted last time reappear. Fixed-width labels of
   * 150 keep the rows aligned.
   */
  private void createUI() {
    JPanel main = new JPanel(new BorderLayout());

    ColumnPanel top = new ColumnPanel();
    main.add(top, BorderLayout.NORTH);

    LinePanel l1 = new LinePanel();
    l1.add(new JWidthLabel(
        Translator.swap("ArchimedOpfExportDialog.sceneName") + " : ", 150));
    this.sceneName = new JTextField(10);
    // scene1 is the fallback name when nothing was saved.
    this.sceneName.setText(
        Settings.getProperty("archimed.export.scene.name", "scene1"));
    l1.add(this.sceneName);
    l1.addStrut0();
    top.add(l1);

    LinePanel l2 = new LinePanel();
    l2.add(new JWidthLabel(
        Translator.swap("ArchimedOpfExportDialog.numberOfPixels") + " : ", 150));
    this.numberOfPixels = new JTextField(10);
    this.numberOfPixels.setText(Settings
        .getProperty("archimed.export.number.of.pixels", "10000"));
    l2.add(this.numberOfPixels);
    l2.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.numberOfPixelsComment")));
    l2.addStrut0();
    top.add(l2);

    LinePanel l3 = new LinePanel();
    // Both checkboxes default to checked when no value is saved.
    boolean b =
        Settings.getProperty("archimed.export.toricity.enabled", true);
    this.toricityEnabled =
        new JCheckBox(Translator
            .swap("ArchimedOpfExportDialog.toriticyEnabled"),
            b);
    l3.add(this.toricityEnabled);

    b =
        Settings.getProperty("archimed.export.with.images",
            true);
    this.withImages =
        new JCheckBox(Translator
            .swap("ArchimedOpfExportDialog.withImages"),
            b);
    l3.add(this.withImages);

    l3.addStrut0();
    top.add(l3);

    LinePanel l25 = new LinePanel();
    // Starts checked on each opening, since no saved value is read for it. Its listener is needed
    // so synchro can enable or disable the field.
    this.forcedZMaxEnabled =
        new JCheckBox(Translator
            .swap("ArchimedOpfExportDialog.forcedZMaxEnabled"),
            true);
    this.forcedZMaxEnabled.addActionListener(this);
    l25.add(this.forcedZMaxEnabled);
    this.forcedZMax = new JTextField(10);
    // Starts from the scanned plant height rather than a saved value; for example, a tallest top
    // at z 12.5 shows as "12.5".
    this.forcedZMax.setText(this.maxPlantHeight + "");
    l25.add(this.forcedZMax);
    l25.addStrut0();
    top.add(l25);

    LinePanel l4 = new LinePanel();
    l4.add(new JWidthLabel(
        Translator.swap("ArchimedOpfExportDialog.azimuth") + " : ", 150));
    this.azimuth = new JTextField(10);
    this.azimuth
        .setText(Settings.getProperty("archimed.export.azimuth", "0"));
    l4.add(this.azimuth);
    l4.add(new JWidthLabel(
        Translator.swap("ArchimedOpfExportDialog.altitude") + " : ", 150));
    this.altitude = new JTextField(10);
    this.altitude.setText(
        Settings.getProperty("archimed.export.altitude", "0"));
    l4.add(this.altitude);
    l4.addStrut0();
    top.add(l4);

    LinePanel l5 = new LinePanel();
    l5.add(new JWidthLabel(
        Translator.swap("ArchimedOpfExportDialog.latitude") + " : ", 150));
    this.latitude = new JTextField(10);
    this.latitude.setText(
        Settings.getProperty("archimed.export.latitude", "45"));
    l5.add(this.latitude);
    l5.add(new JWidthLabel(
        Translator.swap("ArchimedOpfExportDialog.longitude") + " : ", 150));
    this.longitude = new JTextField(10);
    this.longitude.setText(
        Settings.getProperty("archimed.export.longitude", "0"));
    l5.add(this.longitude);
    l5.addStrut0();
    top.add(l5);

    LinePanel l6 = new LinePanel();
    l6.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.iSplitting") + " : "));
    this.iSplitting = new JTextField(10);
    this.iSplitting.setText(
        Settings.getProperty("archimed.export.iSplitting", "10"));
    l6.add(this.iSplitting);
    l6.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.jSplitting") + " : "));
    this.jSplitting = new JTextField(10);
    this.jSplitting.setText(
        Settings.getProperty("archimed.export.jSplitting", "10"));
    l6.add(this.jSplitting);
    l6.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.kSplitting") + " : "));
    this.kSplitting = new JTextField(10);
    this.kSplitting.setText(
        Settings.getProperty("archimed.export.kSplitting", "10"));
    l6.add(this.kSplitting);
    l6.addStrut0();
    top.add(l6);

    ColumnPanel c4 =
        new ColumnPanel(Translator.swap("ArchimedOpfExportDialog.edge"));
    top.add(c4);

    // Unlike forcedZMaxEnabled, the edge checkbox restores its saved state, defaulting to
    // unchecked.
    LinePanel l10 = new LinePanel();
    b =
        Settings.getProperty("archimed.export.edge.enabled",
            false);
    this.edgeEnabled =
        new JCheckBox(
            Translator.swap("ArchimedOpfExportDialog.edgeEnabled"), b);
    this.edgeEnabled.addActionListener(this);
    l10.add(this.edgeEnabled);
    l10.addGlue();
    c4.add(l10);

    LinePanel l11 = new LinePanel();
    l11.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.edgeLeft") + " : "));
    // The edge fields get no column count, so their width comes from the layout.
    this.edgeLeft = new JTextField();
    this.edgeLeft.setText(
        Settings.getProperty("archimed.export.edge.left", "0"));
    l11.add(this.edgeLeft);
    l11.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.edgeRight") + " : "));
    this.edgeRight = new JTextField();
    this.edgeRight.setText(
        Settings.getProperty("archimed.export.edge.right", "0"));
    l11.add(this.edgeRight);
    l11.addStrut0();
    c4.add(l11);

    LinePanel l12 = new LinePanel();
    l12.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.edgeUp") + " : "));
    this.edgeUp = new JTextField();
    this.edgeUp
        .setText(Settings.getProperty("archimed.export.edge.up", "0"));
    l12.add(this.edgeUp);
    l12.add(new JLabel(Translator
        .swap("ArchimedOpfExportDialog.edgeDown") + " : "));
    this.edgeDown = new JTextField();
    this.edgeDown.setText(
        Settings.getProperty("archimed.export.edge.down", "0"));
    l12.add(this.edgeDown);
    l12.addStrut0();
    c4.add(l12);

    // Shows the distinct opf file names collected by createPlantList in a scroll pane about four
    // rows high.
    ColumnPanel c3 =
        new ColumnPanel(Translator
            .swap("ArchimedOpfExportDialog.plantsInTheScene"));
    c3.add(new JScrollPane(this.plantList));
    this.plantList.setVisibleRowCount(4);
    c3.addStrut0();
    top.add(c3);

    top.addStrut0();

    ColumnPanel bottom =
        new ColumnPanel(
            Translator
                .swap("ArchimedOpfExportDialog.archimedDirectories"));
    main.add(bottom, BorderLayout.SOUTH);

    LinePanel l20 = new LinePanel();
    l20.add(new JWidthLabel(Translator
        .swap("ArchimedOpfExportDialog.archimedInputDir")
        + " : ", 150));
    // The input directory text has an empty default; the Browse button can fill it.
    this.archimedInputDir = new JTextField(10);
    this.archimedInputDir.setText(Settings
        .getProperty("archimed.input.dir", ""));
    l20.add(this.archimedInputDir);
    this.archimedInputDirBrowse =
        new JButton(
            Translator
                .swap("ArchimedOpfExportDialog.archimedInputDirBrowse"));
    this.archimedInputDirBrowse.addActionListener(this);
    l20.add(this.archimedInputDirBrowse);
    l20.addStrut0();
    bottom.add(l20);

    LinePanel l27 = new LinePanel();
    l27.add(new JWidthLabel(Translator
        .swap("ArchimedOpfExportDialog.archimedOutputSubDir")
        + " : ", 150));
    this.archimedOutputSubDir = new JTextField(10);
    this.archimedOutputSubDir.setText(Settings
        .getProperty("archimed.output.sub.dir", ""));
    l27.add(this.archimedOutputSubDir);
    l27.addStrut0();
    bottom.add(l27);

    LinePanel l28 = new LinePanel();
    // Cleaning defaults to on when no value has been saved.
    boolean yep =
        Settings.getProperty(
            "archimed.clean.directories",
            true);
    this.cleanArchimedDirectories =
        new JCheckBox(
            Translator
                .swap("ArchimedOpfExportDialog.cleanArchimedDirectories"),
            yep);
    l28.add(this.cleanArchimedDirectories);
    l28.addGlue();
    bottom.add(l28);

    // OK, Cancel and Help all report to this dialog's actionPerformed.
    LinePanel controlPanel = new LinePanel();

    this.ok = new JButton(Translator.swap("Shared.ok"));
    this.cancel = new JButton(Translator.swap("Shared.cancel"));
    this.help = new JButton(Translator.swap("Shared.help"));
    this.ok.addActionListener(this);
    this.cancel.addActionListener(this);
    this.help.addActionListener(this);

    controlPanel.addGlue();
    controlPanel.add(this.ok);
    controlPanel.add(this.cancel);
    controlPanel.add(this.help);
    controlPanel.addStrut0();

    // main holds the form and controlPanel sits at the bottom, below the directory panel already
    // at main's south.
    this.setLayout(new BorderLayout());
    this.add(main, BorderLayout.CENTER);
    this.add(controlPanel, BorderLayout.SOUTH);
  }

  /**
   * Trims the field and appends a separator if it is missing.
   */
  private String getArchimedInputDir() {
    return this.ensureFileSeparatorAtTheEnd(this.archimedInputDir.getText()
        .trim());
  }

  /**
   * Joins the normalised input directory and the trimmed subdirectory text. For example,
   * "/data/arch" and "out" give "/data/arch/out/". An empty subdirectory gives "/data/arch/", the
   * input directory itself.
   */
  private String getArchimedOutputDir() {
    return this.ensureFileSeparatorAtTheEnd(this.getArchimedInputDir()
        + this.archimedOutputSubDir.getText().trim());
  }

  /**
   * For example, "/data/arch" becomes "/data/arch/", while "/data/arch/" is returned unchanged.
   */
  private String ensureFileSeparatorAtTheEnd(String dir) {
    if (dir.endsWith(File.separator)) {
      return dir;
    }
    return dir + File.separator;
  }

  /**
   * Standalone check of path building. It joins the simeo.bin system property, two separators and
   * a fixed file name, then prints the raw string, the File and its getPath. If the property is
   * unset, the string starts with "null". java.io.File normalises the path, so the doubled
   * separator may not appear in the last two lines.
   */
  public static void main(String[] args) {

    String fileName =
        System.getProperty("simeo.bin")
            + File.separator
            + File.separator
            + "tagada.tsoin";

    System.out.println("fileName       =" + fileName);

    File file = new File(fileName);

    System.out.println("file           =" + file);

    System.out.println("file.getPath ()=" + file.getPath());

  }
}
