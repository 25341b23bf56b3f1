package jeeb.lib.formats;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.DatedArchiNode;
import jeeb.lib.structure.DatedArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.util.BlankRemover;
import jeeb.lib.util.CSVFile;
import jeeb.lib.util.Log;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.StatusDispatcher;

/**
 * MTG file loader
 */
public class MTGLoader implements ArchiTreeFileLoader {
  /** Files reading state */
  private static enum ReadState {
    NONE, CLASSES, DESCRIPTION, FEATURES, MTG
  }

  /** Features type */
  private static enum FeatureType {
    INT, ALPHA, REAL, DATE, BOOLEAN
  }

  /** The in file MTG filename */
  private String mtgFilename;

  private ReadState currentState;

  /** number of columns in the MTG file */
  private int colCount;

  /** number of rows in the MTG file */
  private int rowCount;

  /** CVS file */
  private CSVFile cvsFile;

  /** Hash table linking MTG symbols with scales */
  private HashMap<String, Integer> symbolScaleMap;

  /** Hash table linking Features names with types */
  private HashMap<String, FeatureType> featuresTypeMap;

  /** Hash table linking Features names with column index */
  private HashMap<String, Integer> featuresIndexMap;

  /** HashTable to store Types ArchiTree from MTG column name */
  private HashMap<ArchiType, ArchiType> typeBDD;

  /** MTG representation */
  private ArchiTree mtgTree = null;

  /** the current vertex index */
  private int currentIdVtx;

  /**
   * Vector which store nodes id references for each column of the lastly created
   * line. Accessing this vector with a column index yields a Vector which
   * represent all the existing nodes from the MTG root to the column index.
   * This vector is cleared by encountering a node at plant scale.
   */
  private Vector<Vector<ArchiNode>> vectorVtxIDReferenceByColumn;

  /** Current date for dated measures */
  private Date currentDate = null;

  private TreeSet<Date> dates = null;

  /** Is the MTG dynamic */
  private boolean dynamic = false;

  public MTGLoader(String filename) {
    mtgFilename = filename;
    this.currentState = ReadState.NONE;
    this.featuresTypeMap = new HashMap<>();
    this.featuresIndexMap = new HashMap<>();
    this.typeBDD = new HashMap<>();
    this.currentIdVtx = 1;
    this.vectorVtxIDReferenceByColumn = new Vector<>();
    this.symbolScaleMap = new HashMap<>();
  }

  /*
   * (non-Javadoc)
   * 
   * @see jeeb.lib.structure.ArchiTreeFileLoader#getArchiTree()
   */
  @Override
  /**
   * Return the MTG ArchiTree
   * @return the MTG ArchiTree
   */
  public ArchiTree getArchiTree() {
    return mtgTree;
  }

  private ArchiTree getArchiTreeForDate(Date date) {
    if (dynamic) {
      try {
        return ((DatedArchiTree) mtgTree).getTreeForDate(date);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    } else
      return null;
  }

  public TreeMap<Date, ArchiTree> getScenario() {
    if (dynamic) {
      TreeMap<Date, ArchiTree> scenario = new TreeMap<Date, ArchiTree>();
      // One tree per distinct row date, in ascending order. A single failing date makes the whole
      // result null.
      for (Date d : dates) {
        try {
          scenario.put(d, ((DatedArchiTree) mtgTree).getTreeForDate(d));
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
      return scenario;
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see jeeb.lib.structure.ArchiTreeFileLoader#load()
   */
  @Override
  public ArchiTree load() throws Exception {

    int currentRow = 0;
    // For log handling
    String errors = "";

    try {
      StatusDispatcher.print("Parsing");
      cvsFile = new CSVFile(mtgFilename);
      this.colCount = cvsFile.getColsCount();
      this.rowCount = cvsFile.getRowsCount();

      ProgressDispatcher.setMinMax(0, rowCount);
      while (currentRow < rowCount) {
        // If the row is not empty
        if (!isEmptyRow(currentRow)) {

          // If state changed
          if (!stateChanged(currentRow)) {
            try {
              switch (this.currentState) {
                case NONE:
                  break;
                case CLASSES:
                  readClassesRow(currentRow);
                  break;
                case DESCRIPTION:
                  readDescriptionRow(currentRow);
                  break;
                case FEATURES:
                  readFeaturesTypesRow(currentRow);
                  break;
                case MTG:
                  readMTGRow(currentRow);
                  break;
              }
            } catch (Exception e) {
              // Every row is parsed before failing, so one exception lists all bad lines. mtgTree
              // keeps the nodes from good rows.
              errors += "Parse error at line : " + (currentRow + 1) + "\n"
                  + e.toString() + "\n";
            }
          }
        }// Fin if row not empty
        currentRow++;
        ProgressDispatcher.setValue(currentRow);
      }// Fin while parse restant
    } catch (FileNotFoundException e) {
      Log.println(Log.MISSING, "MTGLoader.loadFile()", "MTG file not found : "
          + mtgFilename);
      throw new Exception("MTG file not found : " + mtgFilename);
    }

    if (!errors.isEmpty())
      throw new Exception("Found parsing errors : \n" + errors);

    if (dynamic) {
      // A dynamic load returns the tree at the earliest date. getScenario gives the full series.
      return getArchiTreeForDate(dates.first());
    }
    return mtgTree;
  }

  /**
   * Reads a row for a MTG context. CSV file is suppose to be conform to the
   * given file Format the current row index in the MTG file
   * 
   * @throws Exception
   */
  private void readMTGRow(int currentRow) throws Exception {

    // For log handling
    String errors = "";

    // Reset per row so neither header rows nor static trees carry over the previous row's date.
    currentDate = null;

    if (mtgTree == null) {
      // Whether the tree is dated depends on a "Date" entry in the FEATURES section, so that
      // section must come before MTG. The scene root is stamped with the epoch, which comes before
      // any row date.
      if (featuresTypeMap.get("Date") != null) {
        mtgTree = new DatedArchiTree();
        mtgTree.setRoot(new DatedArchiNode(new Date(0), ArchiType.SCENE));
        dates = new TreeSet<Date>();
        this.dynamic = true;
      } else {
        mtgTree = new ArchiTree();
        mtgTree.setRoot(new ArchiNode(ArchiType.SCENE));
      }
    }

    // the current MTG Node
    String currentMTGNode = cvsFile.getData(currentRow, 0);

    // If current row is not a check comment row or the last row of the column
    // headers
    if (!currentMTGNode.startsWith("ENTITY") && !currentMTGNode.startsWith("TOPO")) {
      int currentCol = 0;
      int charPos = 0;

      if (dynamic) {
        this.currentDate = readDate(currentRow);
        dates.add(currentDate);
      }

      ArchiNode currentNode = null;
      ArchiNode previousNode = null;

      // While there is still some columns to parse
      while (currentCol < colCount) {
        try {
          // the current mtg token separated with tabs
          currentMTGNode = cvsFile.getData(currentRow, currentCol);
          currentMTGNode = currentMTGNode.trim();
          boolean linkFound = false;

          // If empty Mtg Node
          if (currentMTGNode.length() == 0) {
            // continue
            currentCol++;
            continue;
          }

          // If dynamic mtg and temporal link
          if (this.dynamic && currentMTGNode.startsWith("*")) {
            // reuse the last node of the column
            currentNode = findPreviousNodeOnColumn(currentCol, -1, "*", false);
            linkFound = true;
          }

          // If not a date link
          if (!linkFound) {
            // String pattern to match
            // ([\\/\\+\\<\\<<]+)([a-zA-Z]+)([0-9]+)?
            Pattern pattern = Pattern.compile("([\\/\\+\\<\\<<]+)([a-zA-Z]+)([0-9]+)?");
            Matcher matcher = pattern.matcher(currentMTGNode);
            // While there is still matching token
            while (matcher.find()) {
              int index;
              String relationType;
              String classeNode;

              // Read the link & node type
              classeNode = matcher.group(2);
              // With no explicit digits, the running vertex counter becomes the Index. That
              // counter goes up once per token, not once per node created by "<<".
              String indexNode = String.valueOf(currentIdVtx);
              // Read the index feature if there is one
              if (matcher.group(3) != null)
                indexNode = matcher.group(3);

              // the current node scale in the MTG hierarchy
              if (symbolScaleMap.get(classeNode) != null && symbolScaleMap.get(classeNode).intValue() >= 0) {

                relationType = matcher.group(1);
                short currentScale = symbolScaleMap.get(classeNode).shortValue();
                // A plant-scale token always hangs from the scene root. The per-column history is
                // cleared so later tokens cannot link to nodes of the previous plant.
                if (currentScale == ArchiType.PLANT.getScale()) {
                  previousNode = mtgTree.getRoot();
                  // clear the vector of node ids
                  for (Vector<ArchiNode> idVector : vectorVtxIDReferenceByColumn)
                    idVector.clear();
                }

                // If before the token there is any node
                // *******************************************************
                // FIXME : Should check previous token and not the next
                // one
                // *******************************************************
                if (previousNode == null) {
                  // if ^ before symbol
                  if (currentMTGNode.charAt(charPos) == '^') {
                    previousNode = findPreviousNodeOnColumn(currentCol, currentScale, relationType,
                        true);
                  } else if (currentCol > 0) {
                    previousNode = findPreviousNodeOnColumn(currentCol - 1, currentScale, relationType,
                        false);
                  }
                }

                if (previousNode != null) {
                  index = Integer.parseInt(indexNode);

                  ArchiType currentType = new ArchiType(matcher.group(2), currentScale);
                  if (typeBDD.get(currentType) != null) {
                    currentType = typeBDD.get(currentType);
                  } else {
                    typeBDD.put(currentType, currentType);
                  }

                  if (relationType.equals("<<")) {
                    // A "<<" token fills the gap with a chain of nodes: if the previous node's
                    // Index is 3, "<<I6" creates I4, I5 and I6, each the successor of the one
                    // before. If the target index is not above the previous one, nothing is
                    // created. The previous node must hold an Integer "Index".
                    int prevIndex = ((Integer) previousNode.get("Index")).intValue();
                    prevIndex++;
                    for (int i = prevIndex; i <= index; i++) {
                      currentNode = createNode(classeNode, i, currentType);
                      previousNode.addSuccessor(currentNode);
                      previousNode = currentNode;
                    }
                  } else {
                    if (relationType.equals("<")) {
                      currentNode = createNode(classeNode, index, currentType);
                      previousNode.addSuccessor(currentNode);

                    } else if (relationType.equals("/")) {

                      currentNode = createNode(classeNode, index, currentType);
                      if (previousNode.hasLinkedComponents())
                        previousNode.addComponent(currentNode, false);
                      else
                        previousNode.addComponent(currentNode);

                    } else if (relationType.equals("+")) {
                      currentNode = createNode(classeNode, index, currentType);
                      // A "+" token whose cell starts with '^' is flagged as a relay and linked as
                      // a successor instead of a ramification.
                      if (currentMTGNode.charAt(0) != '^')
                        previousNode.addRamification(currentNode);
                      else {
                        currentNode.set(ArchiNode.defaultRelayAttribute, true);
                        previousNode.addSuccessor(currentNode);
                      }
                    } else {
                      throw new Exception("Bad link format : " + relationType);
                    }
                  }

                  // Only the last node a token creates is recorded, so later rows can find it as
                  // their anchor.
                  vectorVtxIDReferenceByColumn.get(currentCol).add(currentNode);
                  previousNode = currentNode;
                  currentIdVtx++;

                } else {
                  throw new Exception("Can't match a previous node for " + currentMTGNode);
                }
              }// Fin si symbole mtg dans la base de hachage
            }// Fin while correspondance regex
          }// Fin if link found
          if (currentNode != null)
            readFeatures(currentNode, currentRow);
        } catch (Exception e) {
          // A column that fails is recorded and parsing moves to the next column. The first column
          // that parses ends the row, but any error collected before it still makes the whole row
          // fail below, after its nodes are already linked.
          currentCol++;
          errors += e.getMessage() + "\n";
          continue;
        }
        // Token successfully parsed, the rest of the row is not read as topology
        break;
      }
      if (!errors.isEmpty())
        throw new Exception(errors);
    }// If Header row
    else {
      // The ENTITY/TOPO row must come before any node row. Until it is read, the per-column
      // vectors don't exist and every topology column fails.
      readMTGColumnHeader(currentRow);
      if (dynamic && !featuresIndexMap.containsKey("Date"))
        throw new Exception("Dynamic MTG should have a Date feature");
    }
  }

  protected ArchiNode createNode(String classeNode, int index,
      ArchiType currentType) {
    ArchiNode currentNode;
    // Dynamic nodes are stamped with the date of the row that creates them.
    if (this.dynamic)
      currentNode = new DatedArchiNode(currentDate, currentType);
    else
      currentNode = new ArchiNode(currentType);
    currentNode.setType(currentType);
    currentNode.setName(classeNode);
    currentNode.set("Index", index);
    return currentNode;
  }

  /**
   * Fill the ArchiNode's features from the MTG ArchiTree file
   * 
   * @param ArchiNode
   *          - the node to fill
   * @param int - the line which contains the feature values
   */
  @SuppressWarnings("null")
  private void readFeatures(ArchiNode currentNode, int currentRow)
      throws Exception {
    try {
      Float xx = null;
      Float yy = null;
      Float zz = null;

      DecimalFormat df = new DecimalFormat();
      DecimalFormatSymbols dfs = new DecimalFormatSymbols();
      dfs.setDecimalSeparator('.');
      df.setDecimalFormatSymbols(dfs);

      // For each feature
      for (Map.Entry<String, Integer> e : this.featuresIndexMap.entrySet()) {
        String attr = cvsFile.getData(currentRow, e.getValue().intValue());
        // Remove any blanks

        attr = attr.trim();
        attr = attr.replaceAll("\"", "");

        // Blank values and values starting with '#' leave the feature unset on this node.
        if (attr.startsWith("#") || attr == null || attr.length() == 0)
          continue;

        if (e.getKey().equals("XX")) {
          // A node gets geometry only when all three of XX, YY and ZZ are present, and w = 1 marks
          // it as a point.
          xx = Float.valueOf(attr);
        }
        if (e.getKey().equals("YY")) {
          yy = Float.valueOf(attr);
        }
        if (e.getKey().equals("ZZ")) {
          zz = Float.valueOf(attr);
        }
        String data = attr;
        // Whitespace becomes '_' so the name matches the keys stored by readFeaturesTypesRow.
        String key = e.getKey().replaceAll("\\s+", "_");
        try {
          if (featuresTypeMap.get(key) == FeatureType.INT) {
            if (dynamic && currentDate != null) {
              ((DatedArchiNode) currentNode).set(currentDate, key, Integer.valueOf(data));
            } else {
              currentNode.set(key, Integer.valueOf(data));
            }
          } else if (featuresTypeMap.get(key) == FeatureType.REAL) {
            double value = 0D;
            if (data.contains(".")) {
              // DecimalFormat.parse reads as far as it can and ignores trailing text, so "2.5cm"
              // gives 2.5 rather than an error.
              value = df.parse(data).doubleValue();
            } else if (data.contains(",")) {
              // FIXME: the coma separator bugg the parse value
              data = data.replace(',', '.');
              value = df.parse(data).doubleValue();
            } else {
              value = df.parse(data).doubleValue();
            }
            if (dynamic && currentDate != null) {
              ((DatedArchiNode) currentNode).set(currentDate, key, Double.valueOf(value));
            } else {
              currentNode.set(key, value);
            }
          } else if (featuresTypeMap.get(key) == FeatureType.BOOLEAN) {
            // Booleans are always stored undated, even in a dynamic MTG.
            currentNode.set(key, Boolean.valueOf(data));
          } else {
            if (dynamic && currentDate != null) {
              ((DatedArchiNode) currentNode).set(currentDate, key, data);
            } else {
              currentNode.set(key, data);
            }
          }
        } catch (Exception exp) {
          throw new Exception("Wrong " + featuresTypeMap.get(key).name()
              + " format : " + exp.getMessage() + " in column \"" + e.getKey()
              + "\"");
        }
      }
      if (xx != null && yy != null && zz != null) {
        MeshGeometry geomAttribute = new MeshGeometry();
        geomAttribute.setPosition(new Vector4f(xx.floatValue(),
            yy.floatValue(), zz.floatValue(), 1f));
        currentNode.setGeometry(geomAttribute);
      }
    } catch (Exception e) {
      System.out.println("Error : " + e.getMessage());
      throw e;
    }

  }

  /**
   * Read the date for dated ArchiTree
   * 
   * @throws Exception
   */
  private Date readDate(int currentRow) throws Exception {
    try {
      int indexDate = featuresIndexMap.get("Date").intValue();
      String dateString = cvsFile.getData(currentRow, indexDate);
      if (dateString == null)
        return null;
      // Day/month/two-digit year. SimpleDateFormat places a two-digit year within 80 years before
      // and 20 after the time the formatter is created.
      SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
      return formatter.parse(dateString);
    } catch (Exception e) {
      System.out.println("Erro at line " + currentRow + " : " + e.getMessage());
      throw e;
    }
  }

  /**
   * Find the good previous node on the column 'col'
   * 
   * @param int - the column to search on
   * @param int - the scale of the current Node
   * @param String
   *          - the relation between the current Node and the previous
   * @param boolean
   *          - indicate if we search on the same column
   * @return ArchiNode - the previous node on the column
   */
  private ArchiNode findPreviousNodeOnColumn(int col, int scale,
      String relationType, boolean sameColumn) {
    ArchiNode previousNode = null;
    Vector<ArchiNode> vtxIdCollection = vectorVtxIDReferenceByColumn.get(col);
    // look for a previous token
    for (int i = vtxIdCollection.size() - 1; i >= 0; i--) {
      // The scan runs from the newest node back to the oldest. If nothing matches, the loop ends
      // on index 0, so the oldest node in the column is returned, not null. Null comes back only
      // for an empty column.
      previousNode = vtxIdCollection.get(i);
      // With scale -1 (temporal link) the newest node matches at once. "/" needs a strictly
      // coarser (smaller) scale. "<" needs the same scale. "+" takes the newest node from another
      // column, and on its own column only a node of the same scale.
      if (
      // Case temporal link
      (scale == -1)
          // Case previous scale is up
          || ((relationType.equals("/") && previousNode != null && previousNode.getScale() < scale))
          // Case < on the same scale
          || ((relationType.equals("<") && previousNode != null && previousNode.getScale() == scale))
          // Case + with bounded column
          || (relationType.equals("+") && (!sameColumn || (previousNode != null && previousNode.getScale() == scale)))) {
        break;
      }
    }
    return previousNode;
  }

  /**
   * Read the column headers list which is placed just after the MTG line.
   * 
   * @param the
   *          row which contains MTG column headers
   */
  private void readMTGColumnHeader(int currentRow) {
    // Column 0 holds the topology, so feature headers are read from column 1. Headers starting
    // with '#' are left out.
    for (int currentCol = 1; currentCol < colCount; currentCol++) {
      String currentHeader = cvsFile.getData(currentRow, currentCol);
      if (currentHeader.length() != 0 && !currentHeader.startsWith("#")) {
        featuresIndexMap.put(currentHeader, Integer.valueOf(currentCol));
      }
    }

    // Columns without a feature header are counted as topology columns. One node history is kept
    // for each.
    int nbMTGTopologyColumn = colCount - featuresIndexMap.size();
    for (int i = 0; i < nbMTGTopologyColumn; i++)
      this.vectorVtxIDReferenceByColumn.add(new Vector<ArchiNode>());
  }

  /**
   * Read a row for FEATURES context. CSV file is suppose to be conform to the
   * given file Format
   * 
   * @param the
   *          current row index in the MTG file
   */
  private void readFeaturesTypesRow(int currentRow) {
    String currentFeatureName = cvsFile.getData(currentRow, 0);
    currentFeatureName = currentFeatureName.replaceAll("\\s+", "_");
    String currentFeatureType = cvsFile.getData(currentRow, 1);
    FeatureType currentType = null;
    if (currentFeatureType.equals("INT")) {
      currentType = FeatureType.INT;
    } else if (currentFeatureType.equals("ALPHA")) {
      currentType = FeatureType.ALPHA;
    } else if (currentFeatureType.equals("REAL")) {
      currentType = FeatureType.REAL;
    } else if (currentFeatureType.startsWith("DD/MM/YY")) {
      currentType = FeatureType.DATE;
    } else if (currentFeatureType.equals("BOOLEAN")) {
      currentType = FeatureType.BOOLEAN;
    }
    featuresTypeMap.put(currentFeatureName, currentType);
  }

  /**
   * Read a row for DESCRIPTION context. CSV file is suppose to be conform to the
   * given file Format
   * 
   * @param the
   *          current row index in the MTG file
   */
  private void readDescriptionRow(int currentRow) {
  }

  private void readClassesRow(int currentRow) {
    String currentSymbol = cvsFile.getData(currentRow, 0);
    currentSymbol = BlankRemover.trim(currentSymbol);
    String currentScale = cvsFile.getData(currentRow, 1);
    // Craft method to remove blanks at the beginning of the string
    currentScale = BlankRemover.trim(currentScale);

    // A scale that is not an integer throws, and load records it as an error for this row.
    // Negative scales make readMTGRow skip the symbol.
    int scale = Integer.valueOf(currentScale).intValue();
    symbolScaleMap.put(currentSymbol, Integer.valueOf(scale));
  }

  /**
   * Check if the given line row of the MTG file is empty
   * 
   * @param the
   *          current row index in the MTG file
   * @return true if the given line row of the MTG file is empty
   */
  private boolean isEmptyRow(int currentRow) {
    for (int c = 0; c < colCount; c++) {
      String currentCell = cvsFile.getData(currentRow, c);
      // If the cell is not empty or a comment
      if (currentCell.length() != 0
          && !currentCell.startsWith("#"))
        return false;
    }
    return true;
  }

  /**
   * Check if the given line row is the beginning of a new state in files
   * 
   * @param the
   *          current row index in the MTG file
   * @return true if the given line row is the beginning of a new state in files
   */
  private boolean stateChanged(int currentRow) {
    String checkState = cvsFile.getData(currentRow, 0);

    // CODE rows return false without a state change, so they fall through as data in the current
    // state. SYMBOL, LEFT and NAME are column-title rows and are skipped.
    if (checkState.startsWith("CODE")) {
      return false;
    } else if (checkState.startsWith("CLASSES")) {
      currentState = ReadState.CLASSES;
      return true;
    } else if (checkState.startsWith("DESCRIPTION")) {
      currentState = ReadState.DESCRIPTION;
      return true;
    } else if (checkState.startsWith("FEATURES")) {
      currentState = ReadState.FEATURES;
      return true;
    } else if (checkState.startsWith("MTG")) {
      currentState = ReadState.MTG;
      return true;
    } else if (checkState.startsWith("SYMBOL") || checkState.startsWith("LEFT") || checkState.startsWith("NAME")) {
      return true;
    }

    return false;
  }

  public static void main(String[] args) {
    MTGLoader mtgLoader = new MTGLoader("./Parcelle2001_Togo.txt");
    try {
      mtgLoader.load().toString();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    ArchiTree tree = mtgLoader.getArchiTree();
    try {
      System.out.println(mtgLoader.getArchiTree().printNodes(tree.getRoot(), ""));
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public boolean isDynamic() {
    return this.dynamic;
  }

  @Override
  public HashMap<Integer, Integer> getNbNodesByScale() {
    return null;
  }
}
