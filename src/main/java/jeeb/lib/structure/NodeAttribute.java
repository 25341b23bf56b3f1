package jeeb.lib.structure;

import java.awt.Color;
import java.io.Serializable;

/**
 * A key and its value on an ArchiNode, with the type of the value.
 */
public class NodeAttribute<T> implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** A type whose values convert to the base unit by a ratio. */
	public interface AttributeTypeConvertable {

		public double getRatio();

		public void setRatio(double ratio);

	}

	/** The types of attribute values; the length types convert to centimetres. */
	public enum AttributeType implements AttributeTypeConvertable {
		STRING(String.class, 1), INTEGER(Integer.class, 1), DOUBLE(Double.class, 1), BOOLEAN(Boolean.class, 1),
		COLOR(Color.class, 1), IMAGE(String.class, 1),
		MILLIMETER(Double.class, 0.1), CENTIMETER(Double.class, 1), DECIMETER(Double.class, 10),
		METER(Double.class, 100), CUSTOM_LENGTH(Double.class, 1);

		private Class<?> valueClass;
		private double ratio;

		private AttributeType(Class<?> valueClass, double ratio) {
			this.valueClass = valueClass;
			this.ratio = ratio;
		}

		public Class<?> getValueClass() {
			return valueClass;
		}

		@Override
		public double getRatio() {
			return ratio;
		}

		@Override
		public void setRatio(double ratio) {
			this.ratio = ratio;
		}
	}

	public static final AttributeType[] simpleTypeList = { AttributeType.STRING, AttributeType.INTEGER,
			AttributeType.DOUBLE, AttributeType.BOOLEAN };
	public static final AttributeType[] lengthTypeList = { AttributeType.MILLIMETER, AttributeType.CENTIMETER,
			AttributeType.DECIMETER, AttributeType.METER, AttributeType.CUSTOM_LENGTH };
	public static final AttributeType[] otherTypeList = { AttributeType.COLOR, AttributeType.IMAGE };

	private String key;
	private T value;
	private AttributeType type;

	public NodeAttribute(String key, T value) {
		this(key, value, null);
	}

	public NodeAttribute(String key, T value, AttributeType type) {
		this.key = key;
		this.value = value;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public AttributeType getType() {
		return type;
	}

	public void setType(AttributeType type) {
		this.type = type;
	}

	public boolean isNumber() {
		return value instanceof Number;
	}

	/** The value as a double: a number, a boolean (1 or 0) or a parsable string; NaN else. */
	public double getDoubleValue() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		try {
			return Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** The value in the base unit of its type (the value times the type ratio for a number). */
	public String getValueBaseUnit() {
		if (value instanceof Number && type != null) {
			return String.valueOf(((Number) value).doubleValue() * type.getRatio());
		}
		return String.valueOf(value);
	}

	/**
	 * The value written in the string: an Integer, a Double, a Boolean or else the string itself.
	 */
	public static Object valueFromString(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		try {
			return Integer.valueOf(t);
		} catch (NumberFormatException e) {
		}
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException e) {
		}
		if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
			return Boolean.valueOf(t);
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	@Override
	public NodeAttribute<T> clone() {
		try {
			return (NodeAttribute<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
