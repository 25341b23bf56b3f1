/*
 * Shows soil irradiance from a scene as a colored block map in a Swing panel, and exports per-node
 * soil values to a tab-separated report. A call to update scans the trees for nodes named soil
 * that carry an irradiance_MJ_m2 value and a mesh geometry. It fills parallel coordinate and
 * irradiance lists, derives the block size from the coordinate spacing, then rebuilds the
 * JFreeChart panel. The chart's dataset reads those lists directly, and the palette builders and
 * the legend share the minValue and maxValue fields set during the scan. The static export path
 * scans the same kind of nodes on its own and writes mesh centers with their irradiance.
 */
package jeeb.workspace.sunrapp.gui.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.GrayPaintScale;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYZDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class SoilViewer extends JPanel implements ActionListener {

    private String title = "";
    private ArrayList<Float> xvalues;
    private ArrayList<Float> yvalues;
    private ArrayList<Float> zvalues;
    private ArrayList<Float> irvalues;
    /**
     * Lower and upper bounds of the color scale and the legend axis, written by getData; the chart
     * must be built only after a scan has set them.
     */
    float minValue = Float.MAX_VALUE;
    float maxValue = -Float.MIN_NORMAL;
    /**
     * Block width and height in plot units, taken by updateXYSize as the smallest positive spacing
     * between consecutive points.
     */
    float deltaX;
    float deltaY;
    private ChartPanel chartPanel;
    private JComboBox<String> colorSelection;

    public SoilViewer() {
        super();
        xvalues = new ArrayList<Float>();
        yvalues = new ArrayList<Float>();
        zvalues = new ArrayList<Float>();
        irvalues = new ArrayList<Float>();
        this.title = "Soil viewer";
        createUI();
    }

    /**
     * Only the south control panel is built here; the chart is added to the center later by
     * createChartPanel, once data exists.
     */
    private void createUI() {
        removeAll();
        setLayout(new BorderLayout());

        ColumnPanel panSouth = new ColumnPanel("Variation");
        LinePanel l1 = new LinePanel();
        l1.add(new JLabel("Color : "));
        colorSelection = new JComboBox<String>();
        colorSelection.addItem("Rainbow-Gradient");
        colorSelection.addItem("Rainbow");
        colorSelection.addItem("Grey Scale");
        colorSelection.addItem("Scientific");
        // Index 3 is Scientific. The listener is added after this call, so choosing the default
        // fires no rebuild while the panel has no data.
        colorSelection.setSelectedIndex(3);
        colorSelection.addActionListener(this);
        l1.add(colorSelection);
        l1.addStrut0();
        panSouth.add(l1);
        add(panSouth, BorderLayout.SOUTH);
    }

    private void updateXYSize() {
        float delta = Float.MAX_VALUE;
        // x is compared as the current value minus the next one, so only decreasing steps count.
        // Corners at x 10 then 0 give a step of 10. If no step is positive, deltaX stays
        // Float.MAX_VALUE.
        for (int i = 0; i < xvalues.size() - 1; i++) {
            if ((xvalues.get(i) - xvalues.get(i + 1)) < delta && (xvalues.get(i) - xvalues.get(i + 1)) > 0) {
                delta = xvalues.get(i) - xvalues.get(i + 1);
            }
        }
        deltaX = delta;
        delta = Float.MAX_VALUE;
        // y uses the opposite sign, next minus current, so only increasing steps count. Corners at
        // y 0 then 10 give deltaY 10.
        for (int i = 0; i < yvalues.size() - 1; i++) {
            if ((yvalues.get(i + 1) - yvalues.get(i)) < delta && (yvalues.get(i + 1) - yvalues.get(i)) > 0) {
                delta = yvalues.get(i + 1) - yvalues.get(i);
            }
        }
        deltaY = delta;
    }

    private void createChartPanel() {
        // The old panel is removed first so that the center slot holds one chart. revalidate then
        // lays the panel out again.
        if (chartPanel != null) {
            this.remove(chartPanel);
        }
        chartPanel = createChart();
        this.add(chartPanel, BorderLayout.CENTER);
        revalidate();
    }

    /**
     * The block size and chart are rebuilt only when the scan found soil values. Otherwise the
     * lists have already been cleared, and any chart left on screen reads them through its
     * dataset.
     */
    public void update(ArrayList<ArchiTree> objectAddInTheScene, float irGlobal) {
        if (getData(objectAddInTheScene, irGlobal)) {
            updateXYSize();
            createChartPanel();
        }
    }

    /**
     * Creates a chart.
     *
     * @return A chart.
     */
    private ChartPanel createChart() {
        XYZDataset dataset = createDataset();

        NumberAxis xAxis = new NumberAxis("x (cm)");
        xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        xAxis.setLowerMargin(0.0);
        xAxis.setUpperMargin(0.0);
        NumberAxis yAxis = new NumberAxis("y (cm)");
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        yAxis.setLowerMargin(0.0);
        yAxis.setUpperMargin(0.0);

        XYBlockRenderer renderer = new XYBlockRenderer();
        renderer.setBlockHeight(deltaY);
        renderer.setBlockWidth(deltaX);

        // This placeholder scale is replaced in every branch. Case 2 sets a GrayPaintScale over
        // the same minValue to maxValue range instead.
        LookupPaintScale ps = new LookupPaintScale(0, 101, Color.lightGray);
        int colorOption = colorSelection.getSelectedIndex();
        switch (colorOption) {
            case 0:
                ps = rainbowGradientColor();
                renderer.setPaintScale(ps);
                break;
            case 1:
                ps = rainbowColor();
                renderer.setPaintScale(ps);
                break;
            case 2:
                PaintScale scale = new GrayPaintScale(this.minValue, this.maxValue);
                renderer.setPaintScale(scale);
                break;
            case 3:
                ps = scientificColor();
                renderer.setPaintScale(ps);
                break;
            default:
                ps = rainbowGradientColor();
                renderer.setPaintScale(ps);
                break;
        }

        // The panel starts empty and receives the chart below. The second panel, created without
        // buffering, only supplies the chart object.
        ChartPanel chartPanel = new ChartPanel(null);
        chartPanel.setPreferredSize(new java.awt.Dimension(200, 200));
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(Color.lightGray);
        JFreeChart chart = new JFreeChart(this.title, plot);
        chart.removeLegend();
        //create our own legend
        NumberAxis scaleAxis = new NumberAxis("Irradiance (MJ.m-2)");
        // The legend takes the renderer's paint scale, whichever branch set it, so the legend
        // strip and the blocks use the same colors.
        PaintScaleLegend legend = new PaintScaleLegend(renderer.getPaintScale(), scaleAxis);
        scaleAxis.setAxisLinePaint(Color.black);
        scaleAxis.setTickMarkPaint(Color.black);
        scaleAxis.setTickLabelFont(new Font("Dialog", Font.PLAIN, 12));
        // Pinning the legend axis to minValue..maxValue keeps its ticks aligned with the range the
        // palettes were built on.
        scaleAxis.setRange(minValue, maxValue);
        legend.setAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        legend.setAxisOffset(5.0);
        legend.setMargin(new RectangleInsets(5, 5, 5, 5));
        legend.setFrame(new BlockBorder(Color.lightGray));
        legend.setPadding(new RectangleInsets(10, 10, 10, 10));
        legend.setStripWidth(10);
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setBackgroundPaint(Color.white);
        chart.addSubtitle(legend);
        chart.setBackgroundPaint(Color.lightGray);
        ChartPanel panel = new ChartPanel(chart, false);
        chartPanel.setChart(panel.getChart());

        return chartPanel;
    }

    /**
     * Builds 500 steps over minValue to maxValue. With min 0 and max 20 the step is 0.04, giving
     * keys 0, 0.04, ..., 19.96. Values outside 0 to maxValue + 1 get light grey.
     */
    private LookupPaintScale scientificColor() {
        Color[] colors = {new Color(0, 0, 134),
            new Color(0, 34, 255),
            new Color(0, 206, 253),
            new Color(125, 255, 130),
            new Color(255, 212, 1),
            new Color(254, 43, 1),
            new Color(121, 6, 4)};
        // The seven anchor colors, dark blue through red to dark red, are spread over
        // minValue..maxValue in 500 interpolated shades that the keys below sample.
        ColorGradient colorGradient = new ColorGradient(minValue, maxValue);
        colorGradient.setGradientColor(colorGradient.createMultiGradient(colors, 500));
        LookupPaintScale ps = new LookupPaintScale(0, maxValue + 1, Color.lightGray);
        float stepColor = (maxValue - minValue) / 500;
        for (int i = 0; i < 500; i++) {
            ps.add(minValue + i * stepColor, colorGradient.getColor(minValue + i * stepColor));
        }
        return ps;
    }

    private LookupPaintScale rainbowGradientColor() {
        Color[] colors = {new Color(181, 32, 255),
            Color.blue,
            Color.green,
            Color.yellow,
            Color.orange,
            Color.red};
        // Same sampling as the scientific palette, but with six anchors from violet to red. With
        // min 10 and max 60 the step is 0.1 and the keys run 10, 10.1, ..., 59.9.
        ColorGradient colorGradient = new ColorGradient(minValue, maxValue);
        colorGradient.setGradientColor(colorGradient.createMultiGradient(colors, 500));
        LookupPaintScale ps = new LookupPaintScale(0, maxValue + 1, Color.lightGray);
        float stepColor = (maxValue - minValue) / 500;
        for (int i = 0; i < 500; i++) {
            ps.add(minValue + i * stepColor, colorGradient.getColor(minValue + i * stepColor));
        }

        return ps;
    }

    private LookupPaintScale rainbowColor() {
        //Creation of the Color Map
        Color[] colors = {new Color(181, 32, 255),
            Color.blue,
            Color.green,
            Color.yellow,
            Color.orange,
            Color.red};
        LookupPaintScale ps = new LookupPaintScale(0, maxValue + 1, Color.lightGray);
        // Six flat bands with no interpolation. With min 0 and max 60 the step is 10, so violet
        // starts at 0, blue at 10, and so on up to red at 50, which covers values up to the
        // scale's upper bound of 61.
        float stepColor = (maxValue - minValue) / colors.length;
        for (int i = 0; i < colors.length; i++) {
            ps.add(minValue + i * stepColor, colors[i]);
        }
        return ps;
    }
    
    private XYZDataset createDataset() {

            // A live view over the field lists as one series, not a copy. Item i pairs xvalues,
            // yvalues and irvalues at the same index, so the three lists must stay the same
            // length.
            return new XYZDataset() {
            @Override
            public int getSeriesCount() {
                return 1;
            }

            @Override
            public int getItemCount(int series) {
                return xvalues.size();
            }

            @Override
            public Number getX(int series, int item) {
                // Each call boxes the stored Float as a Double, and the primitive getters unbox it
                // again.
                return new Double(xvalues.get(item));
            }

            @Override
            public double getXValue(int series, int item) {
                return new Double(xvalues.get(item));
            }

            @Override
            public Number getY(int series, int item) {
                return new Double(yvalues.get(item));
            }

            @Override
            public double getYValue(int series, int item) {
                return new Double(yvalues.get(item));
            }

            @Override
            public Number getZ(int series, int item) {
                return new Double(irvalues.get(item));
            }

            @Override
            public double getZValue(int series, int item) {
                return new Double(irvalues.get(item));
            }

            // Listeners are ignored, so the chart is never told when the lists change; new data
            // shows only when createChartPanel builds a new chart.
            @Override
            public void addChangeListener(DatasetChangeListener dcl) {
            }

            @Override
            public void removeChangeListener(DatasetChangeListener dcl) {
            }

            @Override
            public DatasetGroup getGroup() {
                return null;
            }

            @Override
            public void setGroup(DatasetGroup dg) {
            }

            // With a single series, the key, the index lookup and the group are fixed stubs the
            // plot does not rely on.
            @Override
            public Comparable getSeriesKey(int i) {
                return "";
            }

            @Override
            public int indexOf(Comparable cmprbl) {
                return 0;
            }

            @Override
            public DomainOrder getDomainOrder() {
                // NONE tells JFreeChart not to assume x is sorted; getData appends corners in mesh
                // order.
                return DomainOrder.NONE;
            }
        };
    }

    /**
     * method to export soil data TSV
     *
     * @param scene : A list of ArchiTree object
     * @param directory : the output directory
     *
     * @throws IOException
     */
    public static void outputTSVsoilFile(List<ArchiTree> scene, String directory) throws IOException {
        // These local bounds are separate from the panel fields, which fits a static method that
        // has no panel.
        float minValue = Float.MAX_VALUE;
        float maxValue = -Float.MIN_NORMAL;

        ArrayList<Point3f> position = new ArrayList<Point3f>();
        ArrayList<Float> irvalues = new ArrayList<Float>();

        for (int j = 0; j < scene.size(); j++) {
            for (ArchiNode nd : scene.get(j).getNodes()) {
                if (nd.getName().compareTo("soil") == 0) {
                    SimpleGeometry sg = nd.getGeometry();
                    if (nd.get("irradiance_MJ_m2") != null && sg != null && sg instanceof MeshGeometry) {
                        MeshGeometry meshGeom = (MeshGeometry) sg;
                        Mesh mesh = meshGeom.getTransformedMesh();
                        SimpleMesh sm = new SimpleMesh(mesh.getPoints());
                        Point3f[] points = sm.getPoints();
                        // The center is the mean of all mesh points. Each coordinate is divided by
                        // the count before it is added, so the corners (0,0), (10,0), (10,10) and
                        // (0,10) give (5,5).
                        Point3f center = new Point3f(0, 0, 0);
                        for (int i = 0; i < points.length; i++) {
                            if (Float.valueOf(nd.get("irradiance_MJ_m2").toString()) > maxValue) {
                                maxValue = Float.valueOf(nd.get("irradiance_MJ_m2").toString());
                            }
                            if (Float.valueOf(nd.get("irradiance_MJ_m2").toString()) < minValue) {
                                minValue = Float.valueOf(nd.get("irradiance_MJ_m2").toString());
                            }
                            center.x += points[i].x / points.length;
                            center.y += points[i].y / points.length;
                            center.z += points[i].z / points.length;
                        }
                        position.add(center);
                        irvalues.add(Float.valueOf(nd.get("irradiance_MJ_m2").toString()));
                    }
                }
            }
        }
        // No file or directory is created when no soil node qualified.
        if (position.isEmpty() || irvalues.isEmpty()) {
            return;
        } else {
            write(directory, position, irvalues);
        }
    }

    public static void write(String directory, ArrayList<Point3f> position, ArrayList<Float> irvalues) throws IOException {
        // A null directory ends the export silently rather than writing to the working directory.
        if (directory == null) {
            return;
        }
        new File(directory).mkdirs();
        // The report name is fixed, so each export replaces the previous soilData.report in that
        // directory.
        File outPut = new File(directory + "/soilData.report");
        BufferedWriter report = new BufferedWriter(new FileWriter(outPut));
        try {
            // The header holds three tab-separated columns. Each row gives the center's x and y,
            // with z dropped, then the node's irradiance. position and irvalues must align index
            // by index.
            report.write("x \t y \t irradiance(MJ/m2) \n");
            for (int i = 0; i < position.size(); i++) {
                report.write(position.get(i).x + "\t" + position.get(i).y + "\t" + irvalues.get(i).floatValue());
                report.newLine();
            }
        } finally {
            // Closing in finally releases the file even when a write throws, and the IOException
            // still reaches the caller.
            report.close();
        }
    }

    /**
     * Rebuilds the lists from scratch. Each qualifying soil node adds its first four mesh points,
     * each with the node's irradiance, so every mesh must have at least four points. The attribute
     * is parsed from its string form, and a non-numeric value throws NumberFormatException.
     */
    private boolean getData(ArrayList<ArchiTree> objectAddInTheScene, float irGlobal) {
        xvalues.clear();
        yvalues.clear();
        zvalues.clear();
        irvalues.clear();
        float min = Float.MAX_VALUE;
        // The running maximum starts at the global irradiance, so the scan can raise it but never
        // lower it below irGlobal.
        float max = irGlobal;
        for (int j = 0; j < objectAddInTheScene.size(); j++) {
            ArchiTree tree = objectAddInTheScene.get(j);
            for (ArchiNode nd : tree.getNodes()) {
                if (nd.getName().compareTo("soil") == 0) {
                    SimpleGeometry sg = nd.getGeometry();
                    if (nd.get("irradiance_MJ_m2") != null && sg != null && sg instanceof MeshGeometry) {
                        MeshGeometry meshGeom = (MeshGeometry) sg;
                        Mesh mesh = meshGeom.getTransformedMesh();
                        SimpleMesh sm = new SimpleMesh(mesh.getPoints());
                        Point3f[] points = sm.getPoints();
                        if (Float.valueOf(nd.get("irradiance_MJ_m2").toString()) > max) {
                            max = Float.valueOf(nd.get("irradiance_MJ_m2").toString());
                        }
                        if (Float.valueOf(nd.get("irradiance_MJ_m2").toString()) < min) {
                            min = Float.valueOf(nd.get("irradiance_MJ_m2").toString());
                        }
                        // Four entries per node match quad soil cells. The repeated value makes
                        // each corner carry the same color.
                        for (int i = 0; i < 4; i++) {
                            xvalues.add(points[i].x);
                            yvalues.add(points[i].y);
                            zvalues.add(points[i].z);
                            irvalues.add(Float.valueOf(nd.get("irradiance_MJ_m2").toString()));
                        }
                    }
                }
            }
        }
        minValue = min;
        // The upper bound is always irGlobal, which keeps colors comparable with the global
        // irradiance.
        maxValue = irGlobal;
        // When the lowest soil value equals irGlobal the range would be empty. Dropping the
        // minimum to 0 keeps the step positive: with both at 20, the scale then runs 0 to 20 with
        // a step of 0.04.
        if (minValue == maxValue) {
            minValue = 0;
        }
        // false tells update not to rebuild, because the block size and scales need at least one
        // value.
        if (irvalues.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the overload above, this one appends to the lists without clearing them and rescales
     * every stored value to a percentage of the highest soil value found.
     */
    private boolean getData(ArrayList<ArchiTree> objectAddInTheScene) {
        float min = Float.MAX_VALUE;
        float max = -Float.MIN_NORMAL;
        for (int j = 0; j < objectAddInTheScene.size(); j++) {
            ArchiTree tree = objectAddInTheScene.get(j);
            for (ArchiNode nd : tree.getNodes()) {
                if (nd.getName().compareTo("soil") == 0) {
                    SimpleGeometry sg = nd.getGeometry();
                    if (nd.get("irradiance_MJ_m2") != null && sg != null && sg instanceof MeshGeometry) {
                        MeshGeometry meshGeom = (MeshGeometry) sg;
                        Mesh mesh = meshGeom.getTransformedMesh();
                        SimpleMesh sm = new SimpleMesh(mesh.getPoints());
                        Point3f[] points = sm.getPoints();
                        if (Float.valueOf(nd.get("irradiance_MJ_m2").toString()) > max) {
                            max = Float.valueOf(nd.get("irradiance_MJ_m2").toString());
                        }
                        if (Float.valueOf(nd.get("irradiance_MJ_m2").toString()) < min) {
                            min = Float.valueOf(nd.get("irradiance_MJ_m2").toString());
                        }
                        for (int i = 0; i < 4; i++) {
                            xvalues.add(points[i].x);
                            yvalues.add(points[i].y);
                            zvalues.add(points[i].z);
                            irvalues.add(Float.valueOf(nd.get("irradiance_MJ_m2").toString()));
                        }
                    }
                }
            }
        }
        minValue = min;
        maxValue = max;
        //normalize
        for (int i = 0; i < irvalues.size(); i++) {
            // Values 5 and 20 with a maximum of 20 become 25 and 100, so minValue becomes 25 and
            // maxValue 100.
            irvalues.set(i, (irvalues.get(i) / maxValue) * 100);
        }
        minValue = (minValue / maxValue) * 100;
        maxValue = 100;

        if (irvalues.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The chart is rebuilt only when values are held, since the palettes and block sizes come
        // from the last scan.
        if (e.getSource().equals(colorSelection) && !irvalues.isEmpty()) {
            createChartPanel();
        }
    }

}
