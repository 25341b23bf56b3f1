package jeeb.lib.dataseteditor.jfreechart.plot_utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;

/**
 * Creates charts by reflection, calling the ChartFactory method named "create" followed by the
 * plot type name.
 */
public class PlotBuilder {

	// can't be instantiated
	private PlotBuilder() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/** @return new chart instance
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws IllegalArgumentException is thrown when the arguments don't match the chosen method
	**/
	public static JFreeChart create(PlotTypes plotType, Object[]  objects) throws SecurityException, NoSuchMethodException, IllegalArgumentException {
		// Uses runtime classes, which must equal the declared parameter types exactly. A
		// DefaultXYDataset argument does not match an XYDataset parameter, and Boolean does not
		// match boolean. In those cases use the overload that takes the classes explicitly.
		Class[]	classes = getClasses(objects);
		// get the choosen function
		Method method = getJFreeChartFactoryMethod(plotType, classes);
		// get the chart
		return getChart(method, objects);
	}

	/**
	 * The classes must be the declared parameter types of the factory method, in order, and as
	 * many as there are objects.
	 */
	public static JFreeChart create(PlotTypes plotType, Class<?>[] classes, Object[]  objects) throws SecurityException, NoSuchMethodException, IllegalArgumentException {
		// get the choosen function
		Method method = getJFreeChartFactoryMethod(plotType, classes);
		// get the chart
		return getChart(method, objects);
	}

	private static JFreeChart getChart(Method method, Object[] param) throws IllegalArgumentException {
		try {
			// The factory methods are static, so the receiver is null. An exception thrown inside
			// the factory method arrives wrapped in InvocationTargetException.
			return (JFreeChart) method.invoke(null, param);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new IllegalArgumentException(cause);
		}
		throw new UnknownError("The code should never go here !");
	}

	/** @return the method instance
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	**/
	private static Method getJFreeChartFactoryMethod(PlotTypes plotType, Class<?>[] classes) throws SecurityException, NoSuchMethodException {
		// For example, PlotTypes.XYLineChart looks up createXYLineChart. getMethod only sees
		// public methods whose parameter types match exactly.
		return ChartFactory.class.getMethod("create"+plotType.toString(), classes);
	}

	/** @return the classList (usually used to get the method to call )
	**/
	private static Class<?>[] getClasses(Object[] objects) {
		// get the classes of each arg
		int length = objects.length;
		Class[]	classes = new Class[length];
		// A null element throws NullPointerException here, since its class cannot be taken.
		for (int i = 0; i < length; i ++)
			classes[i] = objects[i].getClass();
		return classes;
	}
}
