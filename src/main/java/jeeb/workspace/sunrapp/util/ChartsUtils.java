/*
 * Turns numeric arrays and lidar ray returns into JFreeChart plots, each shown in its own Swing
 * window whose close button exits the JVM. Raw arrays go straight to the histogram and XY line
 * helpers. Lists of RayReturn are binned by distance into summed intensities per bin, optionally
 * split by return order, and then passed to plotXY for line profiles or to plotBar for stepped
 * waveform bars. The one-dimensional overloads wrap their arrays into single-row matrices, so the
 * two-dimensional versions do the drawing, one series per row.
 */
package jeeb.workspace.sunrapp.util;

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
	
	/*
	 *  HISTOGRAM
	 */
	
	public static void histogram(double[] values, int nBins, double min, double max) {
		// Relative frequency makes each bar the fraction of the values that fall in that bin
		// rather than a raw count. The series is cut into nBins equal bins between min and max.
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
		
		// Set before createHistogram because the factory applies its current theme to the chart it
		// builds.
		ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
		JFreeChart chart = ChartFactory.createHistogram(plotTitle, xaxis, yaxis, dataset, orientation, show, toolTips, urls);
		
		JPanel jPanel1 = new JPanel();
		jPanel1.setLayout(new BorderLayout());
		ChartPanel CP = new ChartPanel(chart);
		JFrame frame = new JFrame("histogram");
		
		// Set de la Fenetre. EXIT_ON_CLOSE pour fermer le programme
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(CP);
		frame.add(panel);
		panel.setBackground(Color.black);
		frame.getContentPane().setBackground(Color.black);
		// pack sizes the window to the chart panel's preferred size before it is shown.
		frame.pack();
		frame.setVisible(true);
	}

	/*
	 *  XY PLOTS
	 */
	
	public static void plotXY(double x[], double y[]) {
		plotXY(x, y, "graphique");
	}
	
	public static void plotXY(double x[], double y[], String title) {
		plotXY(x, y, title, "x", "y");
	}
	
	public static void plotXY(double x[], double y[], String title, String xlabel, String ylabel) {
		// Wraps the single series as row 0 of one-row matrices, so the plot has one series named
		// data#0.
		double xx[][] = new double[1][x.length];
		double yy[][] = new double[1][y.length];
		xx[0] = x;
		yy[0] = y;
		plotXY(xx, yy, title, xlabel, ylabel, "data");
	}

	/**
	 * Row i of x and y becomes series i, named legend plus #i. Points are read for each index of
	 * x[i], so y[i] must be at least as long as x[i].
	 */
	public static void plotXY(double x[][], double y[][], String title, String xlabel, String ylabel, String legend) {
		// creating the series
		XYSeries[] series = new XYSeries[x.length];
		for (int i = 0; i < series.length; i++) {
			series[i] = new XYSeries(legend + "#" + i);
			
			double[] x_ = x[i];
			double[] y_ = y[i];
			if (x.length != y.length) {
				System.err.println("WARNING : x.size != y.size");
			}
			for (int k = 0; k < x_.length; k++) {
				series[i].add(x_[k], y_[k]);
			}
		}

		// putting the data
		XYSeriesCollection data = new XYSeriesCollection();
		
		for (int i = 0; i < series.length; i++) {
			data.addSeries(series[i]);
		}

		// building the chart
		JFreeChart chart = ChartFactory.createXYLineChart(title, xlabel, ylabel, 
				data, PlotOrientation.VERTICAL, true, true, false);
		
		// the line series
		DefaultXYItemRenderer render = new DefaultXYItemRenderer();
		
		// adding crosses
		Shape cross = ShapeUtilities.createRegularCross(1, 1);
		// Every series gets the same small cross marker so that individual samples stay visible
		// along the lines.
		for (int i = 0; i < series.length; i++) {
			render.setSeriesShape(i, cross);
		}
		
		// Only the first five series get fixed colours; later ones keep the renderer's default
		// paints.
		render.setSeriesPaint(0, Color.red);
		render.setSeriesPaint(1, Color.green);
		render.setSeriesPaint(2, Color.blue);
		render.setSeriesPaint(3, Color.orange);
		render.setSeriesPaint(4, Color.YELLOW);

		// Replacing the renderer that the factory built is what applies the crosses and colours
		// above.
		chart.getXYPlot().setRenderer(render);
		ChartPanel CP = new ChartPanel(chart);
		JFrame frame = new JFrame("histogram");

		// Set de la Fenetre. EXIT_ON_CLOSE pour fermer le programme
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
	
	/*
	 *  LIDAR PROFILES
	 */

	public static void intensityProfile(ArrayList<RayReturn> retours, int N) {
		intensityProfile(retours, N, false);
	}

	public static void intensityProfile(ArrayList<RayReturn> retours, int N, boolean autoZoom) {
		// Sorts the caller's list in place by RayReturn's natural order. The first and last
		// entries then give the default distance range, so the list must not be empty.
		Collections.sort(retours);
		int n = retours.size();
		double min = retours.get(0).distance;
		double max = retours.get(n - 1).distance;

		// auto zoom if needed
		if (autoZoom) {
			// Zoom keeps the span between the returns at which cumulative intensity first exceeds
			// 5% and 95% of the total. That span is then widened by 500 distance units on each
			// side.
			double lowMargin = 0.05;
			double hiMargin = 0.95;
			double margin = 500;
			
			// integrale totale du profil pour normalisation
			double totalIntensity = 0.0;
			for (int i = 0; i < retours.size(); i++) {
				totalIntensity += retours.get(i).intensity;
			}
			
			// zoom
			double integral = 0.0;
			boolean lowFlag = false;
			// Example: four returns at 100, 200, 300 and 400 with intensity 1 each give a total of
			// 4. The fraction 0.25 at 100 sets min to -400, and 1.0 at 400 is the first to pass
			// 0.95, so max becomes 900 and the loop stops.
			for (int i = 0; i < retours.size(); i++) {
				integral += retours.get(i).intensity;
				// The flag makes only the first crossing of the low threshold set min.
				if (integral / totalIntensity > lowMargin & ! lowFlag) {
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
	 * Splits [min, max) into N equal half-open bins and plots the sum of intensities inside each
	 * bin at its midpoint. Example: min 0, max 10 and N 5 give step 2, and bin 4 covers [8, 10),
	 * so a return exactly at 10 is left out.
	 */
	public static void intensityProfile(ArrayList<RayReturn> retours, int N, double min, double max) {
		double[] intensityMoy = new double[N];
		double[] distanceMoy = new double[N];
		double width = max - min;
		double step = width / N;

		for (int c = 0; c < N; c++) {
			double s = 0;
			int n = 0;
			double inf = c * step + min;
			double sup = (c + 1) * step + min;
			// Every bin scans the whole list, so the cost is N times the number of returns.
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

		ChartsUtils.plotXY(distanceMoy, intensityMoy, "profil", "distance", "intensit\u00c3\u00a9");
	}
	
	/* profils de sensor avec respecters des retours.
	 *  retours 0  reçoivent 1ers retours etc...
	 */
	public static void multipleReturnsIntensityProfile(Sensor sensor, int N) {
		// Like intensityProfile but split by return order. The sensor's returns are sorted, and
		// their first and last distances set the range, which needs at least one return.
		ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
		Collections.sort(retours);
		int n = retours.size();
		double min = retours.get(0).distance;
		double max = retours.get(n - 1).distance;
		
		multipleReturnsIntensityProfile(retours, N, min, max);
	}
	
	public static void multipleReturnsIntensityProfile(Sensor sensor, int N, double min, double max) {
		// Uses the given range unchanged and does not sort, because only membership in a bin
		// matters here.
		ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
		
		multipleReturnsIntensityProfile(retours, N, min, max);
	}
	
	private static void multipleReturnsIntensityProfile(ArrayList<RayReturn> retours, int N, double min, double max) {
		// Rows run from order 0 to the highest order seen, so each order in that range gets a
		// series even if it has no returns. Returns with a negative order land in no row.
		int nRetours = 0;
		for (RayReturn r : retours) {
			if (r.getReturnOrder() > nRetours) nRetours = r.getReturnOrder();
		}
		nRetours++;
		
		double[][] intensityMoy = new double[nRetours][N];
		double[][] distanceMoy = new double[nRetours][N];
		double width = max - min;
		double step = width / N;

		for (int retour = 0; retour < nRetours; retour++) {
			for (int c = 0; c < N; c++) {
				double s = 0;
				int n = 0;
				double inf = c * step + min;
				double sup = (c + 1) * step + min;
				for (int k = 0; k < retours.size(); k++) {
					// Only returns of the current order feed this row, so each series is the
					// profile of one return order over the same bins.
					if (retours.get(k).getReturnOrder() == retour) {
						double d = retours.get(k).distance;
						if (inf <= d & d < sup) {
							s += retours.get(k).intensity;
							n++;
						}
					}
				}
				intensityMoy[retour][c] = s;
				distanceMoy[retour][c] = 0.5 * (sup + inf);
			}
		}
		ChartsUtils.plotXY(distanceMoy, intensityMoy, "profil", "distance", "intensit\u00c3\u00a9", "retour");
	}
	
	/* PLOT LIDAR WAVEFORM (BARRES)
	 * 
	 * simple bars without returns order
	 */
	
	public static void barIntensityProfile(Sensor sensor, double step) {
		ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
		Collections.sort(retours);
		int n = retours.size();
		// An empty sensor goes to the matrix overload of plotBar with zero rows, which prints No
		// data. and opens no window.
		if (n == 0) {
			plotBar(new double[0][0], new double[0][0], 0, 0);
			return;
		}
		double min = retours.get(0).distance;
		double max = retours.get(n - 1).distance;
		
		double width = max - min;
		// Makes one bin more than the whole steps in the span, so the farthest return, at index
		// floor(width/step), still fits. step must be positive. Example: min 0, max 10 and step 3
		// give N 4, and the return at 10 falls in bin 3.
		int N = ((int) Math.floor(width / step)) + 1;
		double[] intensityMoy = new double[N];
		double[] distanceMoy = new double[N];
		
		// boucle sur les retours pour remplir les bins
		for (int i = 0; i < n; i++) {
			RayReturn ret = retours.get(i);
			// Bins of one step each from min, so the nearest return lands in bin 0 and the farthest
			// in bin N-1. Example: min 0, step 3 puts a return at distance 5 in bin 1.
			double dblIdx = (ret.distance - min) / step;
			int idx = (int) Math.floor(dblIdx);
			intensityMoy[idx] += ret.intensity;
		}
		
		for (int i = 0; i < N; i++) {
			// Each bin is labelled by its left edge, min + i*step, and quantifX later centres a
			// bar of width step on that value.
			distanceMoy[i] = min + i * step;
		}
		
		// The domain axis is fixed to the nearest and farthest return distances.
		plotBar(distanceMoy, intensityMoy, step, min, max);
	}
	
	/*
	 * PLOT WITH RETURN ORDER
	 */

	public static void barMultipleCumulReturnsIntensityProfile(Sensor sensor, double step) {
		ArrayList<RayReturn> retours = sensor.getMeasure().getRayReturns();
		Collections.sort(retours);
		int n = retours.size();
		if (n == 0) {
			plotBar(new double[0][0], new double[0][0], 0, 0);
			return;
		}
		double min = retours.get(0).distance;
		double max = retours.get(n - 1).distance;
		
		double width = max - min;
		// Uses the same bin count rule as barIntensityProfile.
		int N = ((int) Math.floor(width / step)) + 1;
		
		int nRetours = 0;
		// ordre de retour maximal
		for (RayReturn r : retours) {
			if (r.getReturnOrder() > nRetours)
				nRetours = r.getReturnOrder();
		}
	
		// Makes one row per return order from 0 to the highest. getReturnOrder is used directly as
		// a row index below, so every order must be non-negative.
		nRetours++;
		System.out.println(nRetours + " returns. nearest = " + min + " farest = " + max);
		double[][] intensityMoy = new double[nRetours][N];
		double[][] intensityMoyCumul = new double[nRetours][N];
		double[][] distanceMoy = new double[nRetours][N];
		
		// boucle sur les retours pour remplir les bins
		for (int i = 0; i < n; i++) {
			RayReturn ret = retours.get(i);
			double dblIdx = (ret.distance - min) / step;
			int idx = (int) Math.floor(dblIdx);
			intensityMoy[ret.getReturnOrder()][idx] += ret.intensity;
		}
		
		// cumul des intensites des retours d'ordre inferieur ou egal
		for (int i = 0; i < N; i++) {
			for (int retour = 0; retour < nRetours; retour++) {
				// Every row shares the same left-edge distances.
				distanceMoy[retour][i] = min + i * step;
				for (int k = 0; k <= retour; k++) {
					intensityMoyCumul[retour][i] += intensityMoy[k][i];
				}
			}
		}
		
		plotBar(distanceMoy, intensityMoyCumul, step, min, max);
	}
	
	/*
	 * STEP QUANTIFICATION (each value doubled to draw bars)
	 */
	
	public static double[] quantifY(double[] x) {
		// Repeats each value twice so that it spans both edges made by quantifX, turning [a, b]
		// into [a, a, b, b].
		double[] y = new double[2 * x.length];
		for (int i = 0; i < x.length; i++) {
			y[2 * i] = x[i];
			y[2 * i + 1] = x[i];
		}
		return y;
	}

	/**
	 * Turns each centre into the left and right edges of a bar of width step, so [10, 20] with
	 * step 4 gives [8, 12, 18, 22]. Paired with quantifY, this draws a stepped outline with a flat
	 * top per bin.
	 */
	public static double[] quantifX(double[] x, double step) {
		double[] y = new double[2 * x.length];
		step /= 2.0;
		for (int i = 0; i < x.length; i++) {
			y[2 * i] = x[i] - step;
			y[2 * i + 1] = x[i] + step; 
		}
		return y;
	}
	
	/* plot a simple barchart of 1 y value for each x
	 */
	public static void plotBar(double[] x, double[] y, double min, double max) {
		// Wraps the vectors as a single row; the bar width is then taken from the spacing of the
		// first two x values.
		double[][] xx = new double[1][x.length];
		double[][] yy = new double[1][y.length];
		xx[0] = x;
		yy[0] = y;
		plotBar(xx, yy, min, max);
	}
	
	public static void plotBar(double[] x, double[] y, double step, double min, double max) {
		// Does the same wrapping, but with an explicit bar width.
		double[][] xx = new double[1][x.length];
		double[][] yy = new double[1][y.length];
		xx[0] = x;
		yy[0] = y;
		plotBar(xx, yy, step, min, max);
	}
	
	public static void plotBar(double[][] x, double[][] y, double min, double max) {
		// Zero rows prints No data., and an empty first row returns silently. Otherwise the width
		// is x[0][1] - x[0][0], so the first row needs at least two points.
		if (x.length == 0) {
			System.out.println("No data.");
			return;
		}
		
		if (x[0].length == 0) {
			return;
		}
		
		plotBar(x, y, x[0][1] - x[0][0], min, max);
	}
	
	/* plot a barchart for 2-dim x and y matrix
	 * each lign will be a serie of the same color
	 */
	public static void plotBar(double[][] x, double[][] y, double step, double min, double max) {
		String title = "Lidar Waveform";
		String legend = "legend";
		String xlabel = "distance";
		String ylabel = "intensity";
		
		// Each row becomes its own dataset and renderer, so rows are drawn as separate layers
		// coloured by coul(i), all with the width step.
		DefaultXYDataset[] set = new DefaultXYDataset[x.length];
		for (int i = 0; i < x.length; i++) {
			double[][] data = new double[2][x[0].length];
			
			data[0] = quantifX(x[i], step);
			data[1] = quantifY(y[i]);
			set[i] = new DefaultXYDataset();
			set[i].addSeries("retour#" + i, data);
		}

		ValueAxis timeAxis = new NumberAxis(xlabel);
		NumberAxis valueAxis = new NumberAxis(ylabel);

		// The plot starts with no dataset or renderer; both are set per index in the loop below.
		XYPlot lPlot = new XYPlot(null, timeAxis, valueAxis, null);
		
		for (int i = 0; i < set.length; i++) {
			lPlot.setDataset(i, set[i]);
			// The positive paint is the row colour and the negative paint is black; false turns
			// off the shape markers.
			XYDifferenceRenderer dr = new XYDifferenceRenderer(coul(i), Color.black, false);
			lPlot.setRenderer(i, dr);
			dr.setSeriesPaint(0, coul(i));
			dr.setSeriesPaint(1, Color.black);
		}

		JFreeChart freeChart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, lPlot, true);
		
		// Ajustement des axes
		lPlot.getDomainAxis().setRange(min, max);
		
		// Adding Panel
		ChartPanel chartPanel_Ctrl = new ChartPanel(freeChart);
		
		// Affichage de la fenetre
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(chartPanel_Ctrl);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Gives fixed colours to the first eight rows; any later row is black, the same as the
	 * negative paint.
	 */
	private static Color coul(int i) {
		switch(i) {
		case 0 : return Color.blue;
		case 1 : return Color.cyan;
		case 2 : return Color.red;
		case 3 : return Color.green;
		case 4 : return Color.magenta;
		case 5 : return Color.lightGray;
		case 6 : return Color.orange;
		case 7 : return Color.gray;
		default : return Color.black;
		}
	}
	
	
	/* règle l'ombre des barres et les colle les unes aux autres
	*/
	public static final void setShadowVisible(JFreeChart chart, boolean state) {
	    // Does nothing unless the chart has a CategoryPlot with a BarRenderer. In that case it
	    // also sets the maximum bar width to 1, a fraction of the axis length, and the item margin
	    // to 0, so bars in a category touch.
	    if (chart != null) {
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
	
}
