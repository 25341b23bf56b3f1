package jeeb.lib.util;

import java.io.Serializable;

/**
 * Hands out ids: 1, 2, 3... getCurrentValue () returns the last id handed out.
 */
public class TicketDispenser implements Serializable {

	private int currentValue;

	public TicketDispenser() {
		currentValue = 0;
	}

	/**
	 * Returns the next id.
	 */
	public synchronized int getNext() {
		return ++currentValue;
	}

	/**
	 * Same as getNext ().
	 */
	public int next() {
		return getNext();
	}

	public synchronized int getCurrentValue() {
		return currentValue;
	}

	/**
	 * The next id handed out will be value + 1.
	 */
	public synchronized void setCurrentValue(int value) {
		currentValue = value;
	}

}
