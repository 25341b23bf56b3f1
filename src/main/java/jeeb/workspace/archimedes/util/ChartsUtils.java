/*
 * Opens Swing windows with JFreeChart plots: histograms, XY line plots and stepped bar plots of
 * lidar ray returns taken from a list or from a Sensor's measure. The return-based methods sort
 * the list in place and take its first and last distances as the range. They then sum intensities
 * into distance bins, optionally one row per return order, and hand the bin arrays to plotXY or
 * plotBar. plotBar turns each bin into a flat step through quantifX and quantifY before drawing.
 * Every window uses EXIT_ON_CLOSE, so closing any of them ends the application.
 */
package jeeb.workspace.archimedes.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JPanel;

import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ray.RayReturn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

public class ChartsUtils {

    /**
     * Splits the values into nBins equal bins over [min, max] and plots each bin's share of the
     * values rather than raw counts.
     */
    public static void histogram(double[] values, int nBins, double min, double max) {
        HistogramDataset dataset = new HistogramDataset();
        dataset.setType(HistogramType.RELATIVE_FREQUENCY);
        dataset.addSeries("H1", values, nBins, min, max);
        String plotTitle = "Histogram";
        String xaxis = "number";
        String yaxis = "value";
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        boolean show = false;
        boolean toolTips = false;
        boolean urls = false;
        // The legacy theme is set globally on ChartFactory, so it also applies to charts the
        // factory creates later.
        ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
        JFreeChart chart = ChartFactory.createHistogram(plotTitle, xaxis, yaxis, dataset, orientation, show, toolTips,
                urls);

        JPanel jPanel1 = new JPanel();
        jPanel1.setLayout(new BorderLayout());
        ChartPanel CP = new ChartPanel(chart);

        JFrame frame = new JFrame("histogram");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        panel.add(CP);
        frame.add(panel);
        panel.setBackground(Color.black);
        frame.getContentPane().setBackground(Color.black);
        frame.pack();
        frame.setVisible(true);
    }

    public static void plotXY(double[] x, double[] y) {
        plotXY(x, y, "graphique");
    }

    public static void plotXY(double[] x, double[] y, String title) {
        plotXY(x, y, title, "x", "y");
    }

    /**
     * Wraps the single curve as one row, so it becomes the series "data#0".
     */
    public static void plotXY(double[] x, double[] y, String title, String xlabel, String ylabel) {
        double[][] xx = new double[1][x.length];
        double[][] yy = new double[1][y.length];
        xx[0] = x;
        yy[0] = y;
        plotXY(xx, yy, title, xlabel, ylabel, "data");
    }

    /**
     * Each row i of x and y becomes the series legend#i, pairing x[i][k] with y[i][k].
     */
    public static void plotXY(double[][] x, double[][] y, String title, String xlabel, String ylabel, String legend) {

        XYSeries[] series = new XYSeries[x.length];
        for (int i = 0; i < x.length; i++) {
            series[i] = new XYSeries(legend + "#" + i);
            double[] x_ = x[i];
            double[] y_ = y[i];
            if (x.length != y.length)
                System.err.println("WARNING : x.size != y.size");
            for (int k = 0; k < x_.length; k++) {
                series[i].add(x_[k], y_[k]);
            }
        }

        XYSeriesCollection data = new XYSeriesCollection();
        for (int i = 0; i < series.length; i++) {
            data.addSeries(series[i]);
        }

        JFreeChart chart = ChartFactory.createXYLineChart(title, xlabel, ylabel, data, PlotOrientation.VERTICAL, true,
                true, false);
        DefaultXYItemRenderer render = new DefaultXYItemRenderer();
        // Every series gets a small cross marker; only the first five get fixed colours, and later
        // ones keep the renderer's default paint.
        Shape cross = ShapeUtilities.createRegularCross(1, 1);
        for (int i = 0; i < series.length; i++) {
            render.setSeriesShape(i, cross);
        }
        render.setSeriesPaint(0, Color.red);
        render.setSeriesPaint(1, Color.green);
        render.setSeriesPaint(2, Color.blue);
        render.setSeriesPaint(3, Color.orange);
        render.setSeriesPaint(4, Color.YELLOW);
        chart.getXYPlot().setRenderer(render);

        ChartPanel CP = new ChartPanel(chart);

        JFrame frame = new JFrame("histogram");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        panel.add(CP);
        frame.add(panel);
        panel.setBackground(Color.black);
        frame.getContentPane().setBackground(Color.black);
        frame.pack();
        frame.setVisible(true);
    }

    public static void intensityProfile(ArrayList<RayReturn> retours, int N) {
        intensityProfile(retours, N, false);
    }

    /**
     * Sorts retours in place, so the caller's list order changes. The range then runs from the
     * first element's distance to the last's, so the list must not be empty.
     */
    public static void intensityProfile(ArrayList<RayReturn> retours, int N, boolean autoZoom) {
        Collections.sort(retours);
        int n = retours.size();
        double min = retours.get(0).distance;
        double max = retours.get(n - 1).distance;
        if (autoZoom) { // keep the range between the 5% and 95% of the cumulated intensity, plus a margin
            double lowMargin = 0.05;
            double hiMargin = 0.95;
            double margin = 500;
            double totalIntensity = 0;
            for (int i = 0; i < retours.size(); i++) {
                totalIntensity += retours.get(i).intensity;
            }
            double integral = 0;
            boolean lowFlag = false;
            // Example with 20 returns of intensity 1 at distances 0 to 19: the fraction first
            // exceeds 0.05 at index 1, giving min -499, and exceeds 0.95 only at index 19, giving
            // max 519.
            for (int i = 0; i < retours.size(); i++) {
                integral = integral + retours.get(i).intensity;
                if (integral / totalIntensity > lowMargin & !lowFlag) {
                    lowFlag = true;
                    min = retours.get(i).distance - margin;
                }
                if (integral / totalIntensity > hiMargin) {
                    max = retours.get(i).distance + margin;
                    break;
                }
            }
        }
        intensityProfile(retours, N, min, max);
    }

    /**
     * Splits [min, max) into N equal half-open bins and plots each bin's summed intensity at the
     * bin's centre. For min 0, max 10 and N 5, the first bin is [0, 2), plotted at x 1, and a
     * return exactly at max lands in no bin.
     */
    public static void intensityProfile(ArrayList<RayReturn> retours, int N, double min, double max) {

        double[] intensityMoy = new double[N];
        double[] distanceMoy = new double[N];

        double width = max - min;
        double step = width / N;
        for (int c = 0; c < N; c++) {
            double s = 0;
            int n = 0;
            final double inf = c * step + min;
            final double sup = (c + 1) * step + min;
            for (int k = 0; k < retours.size(); k++) {
                double d = retours.get(k).distance;
                if (inf <= d & d < sup) {
                    s += retours.get(k).intensity;
                    n++;
                }
            }
            intensityMoy[c] = s;
            distanceMoy[c] = 0.5 * (sup + inf);
        }

        ChartsUtils.plotXY(distanceMoy, intensityMoy, "profil", "distance", "intensitÃ©");
    }

    /**
     * Takes the range from the sorted returns, so the list the measure returns is reordered in
     * place and must not be empty.
     */
    public static void multipleReturnsIntensityProfile(Sensor sensor, int N) {
        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        Collections.sort(retours);
        int n = retours.size();
        double min = retours.get(0).distance;
        double max = retours.get(n - 1).distance;

        multipleReturnsIntensityProfile(retours, N, min, max);
    }

    /**
     * Uses the given range and leaves the returns unsorted.
     */
    public static void multipleReturnsIntensityProfile(Sensor sensor, int N, double min,
            double max) {
        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        multipleReturnsIntensityProfile(retours, N, min, max);
    }

    private static void multipleReturnsIntensityProfile(ArrayList<RayReturn> retours, int N,
            double min, double max) {
        // on compte le nombre de retours par rayon.
        int nRetours = 0;
        // Return orders are treated as 0-based indices: a largest order of 2 gives three series,
        // one per order.
        for (RayReturn r : retours)
            if (r.getReturnOrder() > nRetours)
                nRetours = r.getReturnOrder();
        nRetours += 1;

        double[][] intensityMoy = new double[nRetours][N];
        double[][] distanceMoy = new double[nRetours][N];

        double width = max - min;
        double step = width / N;
        // For each order and bin, every return is scanned again, so the work grows with orders
        // times bins times returns.
        for (int retour = 0; retour < nRetours; retour++)
            for (int c = 0; c < N; c++) {
                double s = 0;
                int n = 0;
                final double inf = c * step + min;
                final double sup = (c + 1) * step + min;
                for (int k = 0; k < retours.size(); k++) {
                    if (retours.get(k).getReturnOrder() == retour) {
                        double d = retours.get(k).distance;
                        if (inf <= d & d < sup) {
                            s += retours.get(k).intensity;
                            n++;
                        }
                    }
                }
                // Same binning as intensityProfile, but only returns of the current order count,
                // and the series are named retour#order.
                intensityMoy[retour][c] = s;
                distanceMoy[retour][c] = 0.5 * (sup + inf);
            }

        ChartsUtils.plotXY(distanceMoy, intensityMoy, "profil", "distance", "intensitÃ©", "retour");

    }

    /**
     * Uses bars of fixed width step from the nearest to the farthest return, and the bar count is
     * floor(width / step) + 1. For min 0, max 10 and step 3 this gives four bars starting at 0, 3,
     * 6 and 9, and the return at 10 falls in bar 3.
     */
    public static void barIntensityProfile(Sensor sensor, double step) {
        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        Collections.sort(retours);

        // scan for max and min
        int n = retours.size();
        // With no returns, the four-argument plotBar sees zero rows and only prints "No data.".
        if (n == 0) {
            plotBar(new double[0][0], new double[0][0], 0, 0);
            return;
        }
        double min = retours.get(0).distance;
        double max = retours.get(n - 1).distance;

        double width = max - min;
        int N = (int) Math.floor(width / step) + 1;
        double[] intensityMoy = new double[N];
        double[] distanceMoy = new double[N];

        for (int i = 0; i < n; i++) {
            RayReturn ret = retours.get(i);
            // Bar i starts at min + i * step, so the farthest return lands in the last bar. If
            // all distances are equal, the offset is 0 and gives bar 0.
            double dblIdx = (ret.distance - min) / step;
            int idx = (int) Math.floor(dblIdx);
            intensityMoy[idx] += ret.intensity;
        }

        // Each x value is the start of its bar; plotBar later draws the bar from step/2 before
        // that value to step/2 after it.
        for (int i = 0; i < N; i++) {
            distanceMoy[i] = min + i * step;
        }
        plotBar(distanceMoy, intensityMoy, step, min, max);
    }

    /**
     * Same bars as barIntensityProfile, but sums each return order separately and plots running
     * totals over orders. Row r holds orders 0 to r, so the last row is the total.
     */
    public static void barMultipleCumulReturnsIntensityProfile(Sensor sensor, double step) {

        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        Collections.sort(retours);

        // scan for max and min
        int n = retours.size();
        if (n == 0) {
            plotBar(new double[0][0], new double[0][0], 0, 0);
            return;
        }
        double min = retours.get(0).distance;
        double max = retours.get(n - 1).distance;

        double width = max - min;
        int N = (int) Math.floor(width / step) + 1;
        // on compte le nombre de retours par rayon et on en sort la valeur de
        // retour maximale.
        int nRetours = 0;
        for (RayReturn r : retours)
            if (r.getReturnOrder() > nRetours)
                nRetours = r.getReturnOrder();
        nRetours += 1;
        System.out.println(nRetours + " returns." + "nearest = " + min + " farest = " + max);

        double[][] intensityMoy = new double[nRetours][N];
        double[][] intensityMoyCumul = new double[nRetours][N];
        double[][] distanceMoy = new double[nRetours][N];

        for (int i = 0; i < n; i++) {
            RayReturn ret = retours.get(i);
            double dblIdx = (ret.distance - min) / step;
            int idx = (int) Math.floor(dblIdx);
            intensityMoy[ret.getReturnOrder()][idx] += ret.intensity;
        }

        // Example for one bar: order 0 sums 2 and order 1 sums 3, so the cumulative rows hold 2
        // and 5.
        for (int i = 0; i < N; i++) {
            for (int retour = 0; retour < nRetours; retour++) {

                distanceMoy[retour][i] = min + i * step;
                for (int k = 0; k <= retour; k++) {
                    intensityMoyCumul[retour][i] += intensityMoy[k][i];
                }
            }
        }

        // Prints the row counts, then the bar counts, of the distance and cumulative arrays, each
        // followed by the range.
        System.out.println(distanceMoy.length + "\t" + intensityMoyCumul.length + "\t" + min + "\t"
                + max);
        System.out.println(distanceMoy[0].length + "\t" + intensityMoyCumul[0].length + "\t" + min
                + "\t" + max);
        // Nothing is drawn when every return has order 0, since there is then only one row.
        if (nRetours > 1)
            plotBar(distanceMoy, intensityMoyCumul, step, min, max);
    }

    /**
     * Repeats each value twice, so [a, b] becomes [a, a, b, b]; paired with quantifX, this gives
     * each bar a flat top.
     */
    public static double[] quantifY(double[] x) {
        double[] y = new double[2 * x.length];
        for (int i = 0; i < x.length; i++) {
            y[i * 2] = x[i];
            y[i * 2 + 1] = x[i];
        }
        return y;
    }

    /**
     * Replaces each centre with its left and right edges: for x [0, 3] and step 3 the result is
     * [-1.5, 1.5, 1.5, 4.5].
     */
    public static double[] quantifX(double[] x, double step) {
        double[] y = new double[2 * x.length];
        step /= 2;
        for (int i = 0; i < x.length; i++) {
            y[i * 2] = x[i] - step;
            y[i * 2 + 1] = x[i] + step;
        }
        return y;
    }

    /**
     * Wraps one row and lets the four-argument overload infer the step.
     */
    public static void plotBar(double[] x, double[] y, double min, double max) {
        double[][] xx = new double[1][x.length];
        double[][] yy = new double[1][y.length];
        xx[0] = x;
        yy[0] = y;
        plotBar(xx, yy, min, max);
    }

    public static void plotBar(double[] x, double[] y, double step, double min, double max) {
        double[][] xx = new double[1][x.length];
        double[][] yy = new double[1][y.length];
        xx[0] = x;
        yy[0] = y;
        plotBar(xx, yy, step, min, max);
    }

    /**
     * Infers the step from the gap between the first two x values of row 0, so a non-empty row 0
     * needs at least two values. An empty row 0 draws nothing and prints nothing.
     */
    public static void plotBar(double[][] x, double[][] y, double min, double max) {
        if (x.length != 0) {
            if (x[0].length != 0)
                plotBar(x, y, x[0][1] - x[0][0], min, max);
        } else
            System.out.println("No data.");
    }

    /**
     * Draws each row as its own dataset with its own XYDifferenceRenderer, painted with coul(i) as
     * the positive colour and black as the negative one, and fixes the x axis to [min, max].
     */
    public static void plotBar(double[][] x, double[][] y, double step, double min, double max) {
        String title = "Lidar Waveform";
        String legend = "legend";
        String xlabel = "distance";
        String ylabel = "intensity";

        DefaultXYDataset[] set = new DefaultXYDataset[x.length];

        for (int i = 0; i < x.length; i++) {
            double[][] data = new double[2][x[0].length];
            data[0] = ChartsUtils.quantifX(x[i], step);
            data[1] = ChartsUtils.quantifY(y[i]);
            set[i] = new DefaultXYDataset();
            set[i].addSeries("retour#" + i, data);
        }
        ValueAxis timeAxis = new NumberAxis(xlabel);
        NumberAxis valueAxis = new NumberAxis(ylabel);
        XYPlot m_lPlot = new XYPlot(null, timeAxis, valueAxis, null);

        for (int i = 0; i < set.length; i++) {
            m_lPlot.setDataset(i, set[i]);
            XYDifferenceRenderer dr = new XYDifferenceRenderer(coul(i), Color.black, false);
            m_lPlot.setRenderer(i, dr);
            dr.setSeriesPaint(0, coul(i));
            dr.setSeriesPaint(1, Color.black);
        }

        JFreeChart freeChart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, m_lPlot, true);
        m_lPlot.getDomainAxis().setRange(min, max);
        final ChartPanel chartPanel_Ctrl = new ChartPanel(freeChart);
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(chartPanel_Ctrl);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Colours for rows 0 to 7; row 8 and any higher row, and so the ninth and any later return
     * order, are drawn in black.
     */
    private static Color coul(int i) {
        switch (i) {
        case 0:
            return (Color.blue);
        case 1:
            return (Color.cyan);
        case 2:
            return (Color.red);
        case 3:
            return (Color.green);
        case 4:
            return (Color.magenta);
        case 5:
            return (Color.lightGray);
        case 6:
            return (Color.orange);
        case 7:
            return (Color.gray);
        default:
            return (Color.black);
        }
    }

    /**
     * Acts only on a category plot with a bar renderer. It sets the shadow, lets bars take up to
     * the full axis width and removes the gaps between items so bars touch; a null chart or any
     * other plot is left unchanged.
     */
    public static final void setShadowVisible(JFreeChart chart, boolean state) {
        if (chart != null) {
            Plot p = chart.getPlot();
            if (p instanceof CategoryPlot) {
                CategoryPlot cp = (CategoryPlot) p;
                CategoryItemRenderer cir = cp.getRenderer();
                if (cir instanceof BarRenderer) {
                    BarRenderer br = (BarRenderer) cir;
                    br.setShadowVisible(state);
                    br.setMaximumBarWidth(1.0);
                    br.setItemMargin(0.0);

                }
            }
        }
    }

}
