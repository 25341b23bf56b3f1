package jeeb.lib.dataseteditor.jfreechart.datasetEditor;

import java.util.Random;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

import org.jfree.data.time.Day;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Makes sample datasets for the dataset editor: random walks.
 */
public class DatasetEditorPanelBaseUtils {

	private DatasetEditorPanelBaseUtils() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/** seriesCount series of itemCount points at x = 0, 1, 2..., each a random walk from 0. */
	public static XYSeriesCollection generateRandomXYSeriesCollection(int seriesCount, int itemCount) {
		Random random = new Random();
		XYSeriesCollection collection = new XYSeriesCollection();
		for (int s = 0; s < seriesCount; s++) {
			XYSeries series = new XYSeries("Series " + (s + 1));
			double y = 0;
			for (int i = 0; i < itemCount; i++) {
				y += random.nextGaussian();
				series.add(i, y);
			}
			collection.addSeries(series);
		}
		return collection;
	}

	/** seriesCount series of itemCount consecutive days from today, each a random walk from 0. */
	public static TimeSeriesCollection generateRandomTimeSeriesCollection(int seriesCount, int itemCount) {
		Random random = new Random();
		TimeSeriesCollection collection = new TimeSeriesCollection();
		for (int s = 0; s < seriesCount; s++) {
			TimeSeries series = new TimeSeries("Series " + (s + 1));
			RegularTimePeriod day = new Day();
			double y = 0;
			for (int i = 0; i < itemCount; i++) {
				y += random.nextGaussian();
				series.add(day, y);
				day = day.next();
			}
			collection.addSeries(series);
		}
		return collection;
	}

}
