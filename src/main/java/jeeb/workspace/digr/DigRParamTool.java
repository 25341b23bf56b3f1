package jeeb.workspace.digr;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tool class for retrieving DigR parameter values, usable when input paramaters
 * are variable over time or position.
 *
 */
public class DigRParamTool {
	
	
	/**
	 * Get a linearly interpolated value from a non calibrated list of couple 
	 * (position, parameter value).
	 * 
	 * @param pos current root length, bud age, ...
	 * @param values list of (position, value) couples
	 * @param interpolation if set to true, returned value is linearly interpolated
	 * @return interpolated or discrete value
	 */
	public static <T> double value( double pos, ArrayList<T> values, boolean interpolation ){

		// The subtype is chosen from the first element only. An empty list throws on get(0), and
		// an unknown type gives 0. Integer-indexed variants truncate pos, so 2.9 becomes 2.
		Object o = values.get(0) ;
		if( o instanceof DigRParam.MyCoupleDoubleDouble )
			return valueDD( pos, values, interpolation ) ;
		else if( o instanceof DigRParam.MyCoupleIntegerDouble ) 
			return valueID( (int)pos, values, interpolation ) ;
		else if( o instanceof DigRParam.MyCoupleIntegerInteger ) 
			return valueII( (int)pos, values, interpolation ) ;
		else if( o instanceof DigRParam.MyCoupleDoubleInteger ) 
			return valueDI( pos, values, interpolation ) ;
		else
			return 0 ;
		
	}
	
	/**
	 * Get a linearly interpolated value from a non calibrated list of couple 
	 * (position, parameter value).
	 * 
	 * @param pos current root length, bud age, ...
	 * @param values list of (position, value) couples
	 * @param interpolation if set to true, returned value is linearly interpolated
	 * @return interpolated or discrete value
	 */
	public static <T> double valueDD( double pos, ArrayList<T> values, boolean interpolation ){
		
		double val = 0 ;
		Iterator<T> iter = values.iterator() ;
		DigRParam.MyCoupleDoubleDouble m = null ;
		DigRParam.MyCoupleDoubleDouble prec = null;

		// find the 2 closest elements to pos
		while( iter.hasNext() ){
			m = (DigRParam.MyCoupleDoubleDouble)iter.next() ;
			if( m.position >= pos ){
				break ;
			}
			prec = m ;
		}
		if( m != null ){
			// Interpolates only when pos lies strictly between two couples. An exact match, or a
			// pos before the first couple, returns m.val. Example: with (0,1) and (10,3) at pos 5,
			// the result is 1 + 5/10*2 = 2.
			if( interpolation && m.position > pos && prec != null )
				val = prec.val + (pos - prec.position)/(m.position - prec.position)*(m.val - prec.val) ;
			else
				val = m.val ;
		}
		return val ;
	}

	/**
	 * Get a linearly interpolated value from a non calibrated list of couple (position, parameter value).
	 * 
	 * @param pos current root length, bud age, ...
	 * @param values list of (position, value) couples
	 * @param interpolation if set to true, returned value is linearly interpolated
	 * @return interpolated or discrete value
	 */
	public static <T> double valueID( int pos, ArrayList<T> values, boolean interpolation ){
		
		double val = 0 ;
		Iterator<T> iter = values.iterator() ;
		DigRParam.MyCoupleIntegerDouble m = null ;
		DigRParam.MyCoupleIntegerDouble prec = null;

		// find the 2 closest elements to pos
		while( iter.hasNext() ){
			m = (DigRParam.MyCoupleIntegerDouble) iter.next() ;
			if( m.index >= pos ){
				break ;
			}
			prec = m ;
		}
		if( m != null ){
			if( interpolation && m.index > pos && prec != null ){
				// Indices are widened to double so the ratio is not integer division.
				double p1 = m.index ;
				double p2 = prec.index;
				val = prec.val + (pos - p2)/(p1 - p2)*(m.val - prec.val) ;
			} else
				val = m.val ;
		}
		return val ;	
		
	}
	/**
	 * Get a integer value linearly interpolated from a non calibrated list of couple (position, parameter value).
	 * 
	 * @param pos current root length, bud age ...
	 * @param values list of (position, value) couples
	 * @param interpolation if set to true, returned value is linearly interpolated
	 * @return interpolated or discrete value
	 */
	public static <T> int valueDI( double pos, ArrayList<T> values, boolean interpolation ){
		
		int val = 0 ;
		Iterator<T> iter = values.iterator() ;
		DigRParam.MyCoupleDoubleInteger m = null ;
		DigRParam.MyCoupleDoubleInteger prec = null;

		// find the 2 closest elements to pos
		while( iter.hasNext() ){
			m = (DigRParam.MyCoupleDoubleInteger)iter.next() ;
			if( m.position >= pos ){
				break ;
			}
			prec = m ;
		}
		if( m != null ){
			if( interpolation && m.position > pos && prec != null ){
				// Only the increment is truncated toward zero. Example: with (0,1) and (10,4) at
				// pos 5, the result is 1 + (int)1.5 = 2.
				val = prec.val + (int)((pos - prec.position)/(m.position - prec.position)*(m.val - prec.val)) ;
			} else
				val = m.val ;
		}
		return val ;
	}
	/**
	 * Get an integer value linearly interpolated from a non calibrated list of couple (position, parameter value).
	 * 
	 * @param pos current root length, bud age ...
	 * @param values list of (position, value) couples
	 * @param interpolation if set to true, returned value is linearly interpolated
	 * @return interpolated or discrete value
	 */
	public static <T> int valueII( int pos, ArrayList<T> values, boolean interpolation ){

		int val = 0 ;
		Iterator<T> iter = values.iterator() ;
		DigRParam.MyCoupleIntegerInteger m = null ;
		DigRParam.MyCoupleIntegerInteger prec = null;

		// find the 2 closest elements to pos
		while( iter.hasNext() ){
			m = (DigRParam.MyCoupleIntegerInteger)iter.next() ;
			if( m.index >= pos ){
				break ;
			}
			prec = m ;
		}
		if( m != null ){
			if( interpolation && m.index > pos && prec != null ){
				double p1 = m.index ;
				double p2 = prec.index ;
				// Same truncation as valueDI, applied to integer positions.
				val = prec.val + (int)((pos - p2)/(p1 - p2)*(m.val - prec.val)) ;
			} else
				val = m.val ;
		}
		return val ;	
		
	}


	/**
	 * Get a parameter value, which can be variable over time.
	 * The coordinates of the (time, value) couple have to be calibrated.
	 * 
	 * @param simple optionnaly variable input parameter
	 * @return parameter value
	 */
	public static double value( DigRParam.MySimpleDouble simple ){
		return simple.Val() ;
	}
	

	/**
	 * Get a parameter value, which can be variable over time.
	 * The coordinates of the (time, value) couple have to be calibrated.
	 * 
	 * @param simple optionnaly variable input parameter
	 * @return parameter value
	 */
	public static int value( DigRParam.MySimpleInteger simple ){
		return simple.Val() ;
	
	}

}
