/*
 * Turns lidar ray returns into JFreeChart views: line profiles of summed intensity per distance
 * bin, one curve per return order, and stepped bar waveforms stacked by order. Entry points take a
 * list or read one from a Sensor's measure, often sort it, take the first and last distances as
 * the range, sum intensity into bins, then pass arrays to plotXY, which opens its own window, or
 * to plotBar, which only builds a panel for the caller to place. Bar drawing relies on quantifX
 * and quantifY to turn each bin into two points forming a flat top.
 */
package jeeb.lib.archimed2.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JLabel;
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
     * Pairs a waveform panel with the table behind it: row 0 holds the start of each non-empty
     * bin, row 1 + k the summed intensity of return order k in that bin.
     */
    public static class Histogram {
        private JPanel panel;
        private double[][] data;

        /**
         * Return a simple histogram
         * @param panel
         * @param data data[0] contains x while data[i] contains the ith return
         */
        public Histogram(JPanel panel, double[][]data) {
            this.panel = panel;
            this.data = data;
        }

        public double[][] getData() { return data; }
        public JPanel getPanel() { return panel; }
    }

    /**
     * Opens a window with a relative-frequency histogram of values over nBins equal bins between
     * min and max; closing that window exits the application.
     */
    public static void histogram(
            final double[] values, final int nBins,final double min,final double max) {
        HistogramDataset dataset = new HistogramDataset();
        dataset.setType(HistogramType.RELATIVE_FREQUENCY);
        dataset.addSeries("H1", values, nBins,min, max);
        String plotTitle = "Histogram";
        String xaxis = "number";
        String yaxis = "value";
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        // show is passed as the legend flag, so the histogram has no legend.
        boolean show = false;
        boolean toolTips = false;
        boolean urls = false;
        // The theme is set on ChartFactory globally, so every chart it creates afterwards also
        // gets the legacy theme.
        ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
        JFreeChart chart = ChartFactory.createHistogram( plotTitle, xaxis, yaxis,
                dataset, orientation, show, toolTips, urls);
        JPanel jPanel1 = new JPanel();
        jPanel1.setLayout(new BorderLayout());
        ChartPanel CP = new ChartPanel(chart);
        JFrame frame = new JFrame("histogram");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel =new JPanel();
        panel.setLayout(new java.awt.FlowLayout());
        panel.add(CP);
        frame.add(panel);

        panel.setBackground(Color.black);
        frame.getContentPane().setBackground(Color.black);
        frame.pack();
        frame.setVisible(true);
    }




    public static void plotXY( final double[] x, final double[] y){
        plotXY(x,y,"graphique");
    }

    public static void plotXY( final double[] x, final double[] y,String title){
        plotXY(x,y,title,"x","y");
    }

    /**
     * Wraps the single series as one-row arrays so it goes through the multi-series overload,
     * shown in the legend as "data#0".
     */
    public static void plotXY( final double[] x, final double[] y,String title,String xlabel,String ylabel){
        double[][] xx=new double[1][x.length];
        double[][] yy=new double[1][y.length];
        xx[0]=x;
        yy[0]=y;
        plotXY(xx,yy,title,xlabel,ylabel,"data");
    }

    /**
     * Show function y(x)
     * @param x x[i] contient les x respectifs pour la ie mesure
     * @param y
     * @param title
     * @param xlabel
     * @param ylabel
     */
    public static void plotXY( final double[][] x, final double[][] y
            , String title,String xlabel,String ylabel,String legend)
    {



        // Row i of x pairs with row i of y by index and becomes series legend#i.
        XYSeries[] series=new XYSeries[x.length];
        for (int i = 0; i < x.length; i++) {
            series[i] = new XYSeries(legend + "#" + i);

            double[]x_ = x[i];
            double[]y_ = y[i];

            if ( x.length != y.length  )
                System.err.println( "WARNING : x.size != y.size" );
            // k runs over x_, so each y row needs at least as many values as its x row.
            for (int k = 0; k < x_.length; k++) {
                series[i].add(x_[k], y_[k]);
            }

        }

        XYSeriesCollection data = new XYSeriesCollection();
        for (int i = 0; i < series.length; i++) {
            data.addSeries(series[i]);
        }

        JFreeChart chart = ChartFactory.createXYLineChart(title, xlabel, ylabel, data,
                PlotOrientation.VERTICAL, true, true, false);
        DefaultXYItemRenderer render = new DefaultXYItemRenderer();
        Shape cross;
        // Every series gets the same small cross marker; only the first five series get fixed
        // colours, later ones keep the renderer's defaults.
        cross = ShapeUtilities.createRegularCross(1F,1F);
        for (int i = 0; i < series.length; i++) {
            render.setSeriesShape(i,cross);
        }

        render.setSeriesPaint(0, Color.red);
        render.setSeriesPaint(1, Color.green);
        render.setSeriesPaint(2, Color.blue);
        render.setSeriesPaint(3, Color.orange);
        render.setSeriesPaint(4, Color.YELLOW);



        chart.getXYPlot().setRenderer(render);

        ChartPanel CP = new ChartPanel(chart);
        JFrame frame = new JFrame("histogram");
        // EXIT_ON_CLOSE: closing this window ends the whole application, not just the chart.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel =new JPanel();
        panel.setLayout(new java.awt.FlowLayout());

        panel.add(CP);
        frame.add(panel);

        panel.setBackground(Color.black);
        frame.getContentPane().setBackground(Color.black);

        frame.pack();

        frame.setVisible(true);
    }

    /**
     * Affiche le profil d'intensite, le bin s'adapte automatiquement en distance
     * @param retours
     * @param N nb of distance bin
     */
    public static void intensityProfile(ArrayList<RayReturn> retours, int N) {
        intensityProfile(retours, N, false);
    }
    /**
     * Sorts the caller's list in place and takes its first and last distances as the range; an
     * empty list throws on get(0).
     */
    public static void intensityProfile(ArrayList<RayReturn> retours, int N, boolean autoZoom) {
        Collections.sort(retours);
        int n=retours.size();
        double min = retours.get(0).distance;
        double max = retours.get(n-1).distance;


        //Auto zoom on range
        if (autoZoom) {
            // Narrows the range to where cumulative intensity passes 5% and 95% of the total,
            // widened by 500 on each side. E.g. intensities 1, 1, 8 at distances 10, 20, 30: after
            // the first return the fraction is 0.1 > 0.05, so min becomes 10 - 500 = -490; after
            // the third it is 1.0 > 0.95, so max becomes 530.
            double lowMargin = 0.05, hiMargin = 0.95, margin = 500;
            double totalIntensity = 0.0;
            for (int i = 0; i < retours.size(); i++) {
                totalIntensity += retours.get(i).intensity;
            }
            double integral = 0.0;
            boolean lowFlag = false;
            for (int i = 0; i < retours.size(); i++) {
                integral += (double) retours.get(i).intensity;
                // lowFlag keeps min at the first crossing only; if total intensity is zero every
                // ratio is NaN, both tests fail, and min and max stay at the sorted extremes.
                if (integral / totalIntensity > lowMargin && !lowFlag) {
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
     * Affiche le profil d'intensite, sur une plage de distance de min a max en N bins
     * @param retours
     * @param N
     * @param min
     * @param max
     */
    public static void intensityProfile(ArrayList<RayReturn> retours, int N, double min, double max) {
        // Splits [min, max) into N equal bins and sums, not averages, the intensity of the returns
        // in each, placing the point at the bin centre. E.g. min 0, max 10, N 4: step 2.5, bin 1
        // covers [2.5, 5) and is plotted at 3.75. A return exactly at max or outside the range
        // lands in no bin. The list needs no sorting here, since every bin scans all returns.
        double[] intensityMoy = new double[N];
        double[] distanceMoy = new double[N];
        double width = max - min;
        double step = width / N;
        for (int c = 0; c < N; c++) {
            double s = 0;
            int n = 0;
            double inf = c * step + min;
            double sup = (c + 1) * step + min;
            for (int k = 0; k < retours.size(); k++) {
                double d = retours.get(k).distance;
                if (inf <= d && d < sup) {
                    s += retours.get(k).intensity;
                    n++;
                }
            }
            intensityMoy[c] = s;
            distanceMoy[c] = .5 * (sup + inf);
        }
        // Opens a window through plotXY with a single curve.
        plotXY(distanceMoy, intensityMoy, "profil", "distance", "intensitÃ©");
    }

    /**
     * Range runs from the first to the last return after sorting the list from getRayReturns in
     * place; an empty list throws on get(0).
     */
    public static void multipleReturnsIntensityProfile(Sensor sensor, int N) {
        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        Collections.sort(retours);
        int n=retours.size();
        double min = retours.get(0).distance;
        double max = retours.get(n-1).distance;
        multipleReturnsIntensityProfile(retours, N, min, max);
    }

    /**
     * Takes the range from the caller and does not sort, since binning scans every return.
     */
    public static void multipleReturnsIntensityProfile(Sensor sensor, int N, double min, double max) {
        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        multipleReturnsIntensityProfile(retours, N, min, max);
    }

    /**
     * Affiche plusieurs courbes d'intensite, une par ordre de retour.
     * @param retours
     * @param N
     * @param min
     * @param max
     */
    private static void multipleReturnsIntensityProfile(ArrayList<RayReturn> retours, int N, double min, double max) {
        // Curve count is the highest return order plus one, so an order with no returns still gets
        // a flat zero curve and an empty list gives one zero curve.
        int nRetours = 0;
        for (RayReturn r : retours)
            if (r.getReturnOrder() > nRetours)
                nRetours = r.getReturnOrder();
        // return orders start at 0
        nRetours++;
        double[][] intensityMoy = new double[nRetours][N];
        double[][] distanceMoy = new double[nRetours][N];
        double width = max - min;
        double step = width / N;
        // Same half-open binning and summing as the single-curve profile, repeated per order with
        // each scan filtered to that order; the matrices go to plotXY as one series per order.
        for (int retour = 0; retour<nRetours; retour++) {
            for (int c = 0; c < N; c++) {
                double s = 0;
                int n = 0;
                double inf = c * step + min;
                double sup = (c + 1) * step + min;
                for (int k = 0; k < retours.size(); k++) {
                    if (retours.get(k).getReturnOrder() == retour) {
                        double d = retours.get(k).distance;
                        if (inf <= d && d < sup) {
                            s += retours.get(k).intensity;
                            n++;
                        }
                    }
                }
                intensityMoy[retour][c] = s;
                distanceMoy[retour][c] = .5 * (sup + inf);
            }
        }
        plotXY(distanceMoy, intensityMoy, "profil", "distance", "intensitÃ©","retour");
    }

    /**
     * Affiche le profil d'intensite par bins de distance
     * @param sensor
     * @param step
     */
    public static void barIntensityProfile(Sensor sensor, double step) {
        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        Collections.sort(retours);
        int n=retours.size();
        // No returns: the empty arrays reach the matrix plotBar, which builds a panel holding a
        // no-signal message instead of a chart.
        if (n == 0) {
            plotBar(new double[0], new double[0], 0, 0);
            return;
        }
        double min = retours.get(0).distance;
        double max = retours.get(n-1).distance;
        double width = max - min;
        // Bar i starts at min + i * step. E.g. min 0, max 10, step 3: N is 4, a return at 5
        // gives floor(1.67)=1, one at 10 gives 3. If all distances are equal, the index is 0.
        int N = (int) Math.floor(width / step) + 1;
        double[] intensityMoy = new double[N];
        double[] distanceMoy = new double[N];
        for (int i = 0; i <n; i++) {
            RayReturn ret = retours.get(i);
            double dblIdx = (ret.distance - min) / step;
            int idx = (int) Math.floor(dblIdx);
            // Intensities are summed per bar, so several returns in one bar add up rather than
            // average.
            intensityMoy[idx] += ret.intensity;
        }
        // Bar i is labelled with its start, min + i * step, not its centre.
        for (int i = 0; i < N; i++) distanceMoy[i] = min + i * step;
        plotBar(distanceMoy, intensityMoy, step, min, max);
    }

    /**
     * Stacks return orders per bar: curve k shows the summed intensity of orders 0 to k, so later
     * orders sit on top of earlier ones, and the returned Histogram also carries the raw per-order
     * sums of the non-empty bars.
     */
    public static Histogram barMultipleCumulReturnsIntensityProfile(Sensor sensor, double step) {
        ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
        Collections.sort(retours);
        int n=retours.size();
        // No returns: a no-signal panel plus a two-row table with no columns.
        if (n == 0) {
            return new Histogram(plotBar(new double[0][0], new double[0][0], 0, 0), new double[2][0]);
        }
        double min = retours.get(0).distance;
        double max = retours.get(n-1).distance;
        double width = max - min;
        // Same indexing as barIntensityProfile: bar i starts at min + i * step and a return's bar
        // is floor((distance - min) / step).
        int N = (int) Math.floor(width / step) + 1;
        int nRetours = 0;
        for (RayReturn r : retours)
            if (r.getReturnOrder() > nRetours)
                nRetours = r.getReturnOrder();
        nRetours++;

        System.out.println(""+nRetours+" returns. nearest = "+min+" farest = "+max);

        double[][] intensityMoy = new double[nRetours][N];
        double[][] intensityMoyCumul = new double[nRetours][N];
        double[][] distanceMoy = new double[nRetours][N];
        //Determine si y'a quelque chose
        boolean []thereIsData = new boolean[N];

        // Each return adds to the cell of its own order and bar; thereIsData marks a bar hit by
        // any return, even one of zero intensity.
        for (int i = 0; i <n; i++) {
            RayReturn ret = retours.get(i);
            double dblIdx = (ret.distance - min) / step;
            int idx = (int) Math.floor(dblIdx);
            intensityMoy[ret.getReturnOrder()][idx] += ret.intensity;
            thereIsData[idx]=true;
        }

        // Cumulative sum over orders 0 to retour; e.g. per-order sums 2, 3, 1 in one bar give
        // cumulative values 2, 5, 6.
        for (int i = 0; i < N; i++) {
            for (int retour = 0; retour<nRetours; retour++) {
                distanceMoy[retour][i] = min + i * step;
                for (int k = 0; k <= retour; k++ )
                    intensityMoyCumul[retour][i] += intensityMoy[k][i];
            }
        }

        //Extrait les donnees interessantes
        //On compte le nombre de bin non vide
        int count=0;
        // Counting first sizes the table exactly, with one column per marked bar.
        for (int i=0;i<N;i++)
            if (thereIsData[i])
                count++;

        double [][]data=new double[nRetours+1][count];
        int currentData=0;
        // Columns follow bar order; rows after the first hold per-order sums, not the cumulative
        // ones drawn in the chart.
        for (int i=0;i<N;i++)
            if (thereIsData[i])
            {
                data[0][currentData]=distanceMoy[0][i];
                for (int retour = 0; retour<nRetours; retour++)
                    data[1+retour][currentData]=intensityMoy[retour][i];
                currentData++;
            }



        // The chart is drawn from the cumulative matrix while the table keeps the per-order
        // values.
        JPanel plot = plotBar(distanceMoy, intensityMoyCumul, step, min, max);

        //data contains X then all data Y
        Histogram hist=new Histogram(plot,data);

        return hist;
    }

    /**
     * Cree une liste ou chaque element est doublon :
     * [a,b,c] -> [a,a,b,b,c,c]
     * @param x
     * @return
     */
    public static double[] quantifY(double[] x) {
        // Repeats each value so it lines up with the two edges quantifX makes for the same bin.
        double[] y = new double[2*x.length];
        for (int i = 0; i < x.length; i++) {
            y[i * 2] = x[i];
            y[i * 2 + 1] = x[i];
        }
        return y;
    }

    /**
     * Cree une liste ou chaque element est doublon :
     * [a,b,c] -> [a-h,a+h,b-h,b+h,c-h,c+h] avec h=step/2
     * @param x
     * @param step
     * @return
     */
    public static double[] quantifX(double[] x, double step) {
        double[] y = new double[2*x.length];
        // Halved once so each value becomes the two edges of a bar of full width step; e.g. 5 with
        // step 2 gives 4 and 6.
        step /= 2;
        for(int i = 0; i < x.length; i++) {
            y[i*2] = x[i] - step;
            y[i*2+1] = x[i] + step;
        }
        return y;
    }



    /**
     * No step is given, so the matrix overload infers it from the first two x values.
     */
    public static void plotBar( final double[] x, final double[] y, final double min ,final double max){

        double[][] xx=new double[1][x.length];
        double[][] yy=new double[1][y.length];
        xx[0]=x;
        yy[0]=y;
        plotBar(xx,yy,min,max);
    }

    /**
     * Wraps one series as one-row matrices and keeps the given step.
     */
    public static void plotBar( final double[] x, final double[] y, final double step, final double min ,final double max){

        double[][] xx=new double[1][x.length];
        double[][] yy=new double[1][y.length];
        xx[0]=x;
        yy[0]=y;

        plotBar(xx,yy,step,min,max);
    }




    public static JPanel plotBar( final double[][] x, final double[][] y, final double min ,final double max){

        //Sanity check
        if (x.length==0 || x[0].length==0) {
            JPanel p = new JPanel(new BorderLayout());
            JLabel msg = new JLabel("Lidar sensor did not receive any signal");
            p.add(msg, BorderLayout.CENTER);
            return p;
        }

        //Determines le pas de x en faisant la diff sur les 2 premier x
        double step = x[0][1]-x[0][0];


        return plotBar(x,y,step,min,max);
    }


    /**
     *  Affiche un graph en barre. A utiliser pour l'onde retournee
     *
     * @param x
     * @param y
     * @param step
     * @param min
     * @param max
     * @return un JPanel
     */
    public static JPanel plotBar( final double[][] x, final double[][] y, final double step, final double min ,final double max){

        // Each row of x and y becomes its own dataset with its own renderer on one shared XYPlot,
        // so rows are layered, with row 0 drawn in blue; the chart is returned in a panel and no
        // window is opened.
        String title = "Lidar Waveform";
        String legend = "legend";
        String xlabel = "distance";
        String ylabel = "intensity";

        DefaultXYDataset[] set=new DefaultXYDataset[x.length];
        for (int i =0; i < x.length; i++) {

            //you need to quantifie both x and data second entry
            //for each n, there are 2n corresponding x (x +/- step/2.)
            //then you need to create twice each data (the [x-step/2;x+step/2]] data is
            //y[x])
            double[][] data = new double [2][x[0].length];

            // Each point becomes two, at x - step/2 and x + step/2 with the same y, so joining
            // them draws a flat bar top; e.g. x 5, y 3, step 2 gives (4, 3) and (6, 3).
            data[0]= quantifX(x[i],step);
            data[1]= quantifY(y[i]);

            set[i]=new DefaultXYDataset();

            set[i].addSeries("retour#"+i, data);

        }


        ValueAxis timeAxis = new NumberAxis(xlabel);

        NumberAxis valueAxis = new NumberAxis(ylabel);
        XYPlot lPlot = new XYPlot(null, timeAxis, valueAxis, null);

        // Dataset and renderer share index i, so row i takes colour coul(i) for positive fill with
        // black for negative fill; rows past index 7 are black.
        for (int i=0;i< set.length;i++) {

            lPlot.setDataset(i, set[i]);
            XYDifferenceRenderer dr=new XYDifferenceRenderer(coul(i), Color.black, false);
            lPlot.setRenderer(i, dr );
            dr.setSeriesPaint(0,coul(i));
            dr.setSeriesPaint(1, Color.black);

        }


        JFreeChart freeChart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, lPlot, true);

        // Setting the range fixes the x axis to [min, max] and turns auto-range off, so anything
        // beyond those bounds is off the chart.
        lPlot.getDomainAxis().setRange(min,max);





        ChartPanel chartPanel_Ctrl = new ChartPanel(freeChart);




        JPanel panel=new JPanel (new BorderLayout());

        panel.add(chartPanel_Ctrl, BorderLayout.CENTER);

        return panel;

    }
    /**
     * Fixed colours for indices 0 to 7; any other index, including a negative one, maps to black.
     */
    private static Color coul(int i) {
        switch(i){
            case 0:
                return Color.blue;
            case 1:  return Color.cyan;
            case 2:  return Color.red;
            case 3:  return Color.green;
            case 4:  return Color.magenta;
            case 5: return Color.lightGray;
            case 6: return Color.orange;
            case 7: return Color.gray;
            default:
                return Color.black;


        }

    }




    /**
     * Acts only on category charts drawn by a BarRenderer; null and other charts are left as they
     * are. Besides the shadow flag, it sets the maximum bar width to 1, the whole available space,
     * and removes the margin between items so bars touch.
     */
    public static final void setShadowVisible(JFreeChart chart, boolean state) {
        if (chart == null) {
            return;
        }
        Plot p = chart.getPlot();
        if (p instanceof CategoryPlot) {
            CategoryPlot cp = (CategoryPlot) p;
            CategoryItemRenderer cir = cp.getRenderer();
            if (cir instanceof BarRenderer) {
                BarRenderer br = (BarRenderer) cir;
                br.setShadowVisible(state);
                br.setMaximumBarWidth(1);
                br.setItemMargin(0);
            }
        }
    }
}
