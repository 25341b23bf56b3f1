package jeeb.scan.app;

import jeeb.lib.util.TicketDispenser;

/**
 * Hands out the item ids of Scan's vertices, edges, dots and lines, so that they never share an
 * id in a ScanModel.
 */
public class ItemId {

	public static final TicketDispenser DISPENSER = new TicketDispenser();

}
