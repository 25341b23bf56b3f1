/*
 * Axis node of the plant tree, holding the bud that grows it and storing its birth time in the BT
 * attribute. setParam and registerBorneBudEvents recurse through scale-2 descendants to reach
 * every bud, and addLeaves hangs leaf nodes along the axis's last nodes.
 */
package jeeb.workspace.draft;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualScaleCondition;

public class DRAFtAxe extends ArchiNode implements Serializable {
		
	private DRAFtBud bud;
	private double lng = 0;

	public DRAFtAxe() {
		setType(DRAFtType.AXE);
		set("BT", 0.0);
		bud = new DRAFtBud(this, 0, null, 0, 1);
	}

	public DRAFtAxe(double d, DRAFtParam p) {
		setType(DRAFtType.AXE);
		set("BT", d);
		bud = new DRAFtBud(this, d, p, 0, 1);
	}

	public DRAFtAxe(double d, DRAFtParam p, double r) {
		setType(DRAFtType.AXE);
		set("BT", d);
		bud = new DRAFtBud(this, d, p, r, 1);
	}

	/**
	 * The bud's first event falls at birth time d plus delay r, and o is the axis order.
	 */
	public DRAFtAxe(double d, DRAFtParam p, double r, int o) {
		setType(DRAFtType.AXE);
		set("BT", d);
		bud = new DRAFtBud(this, d, p, r, o);
	}

	public DRAFtBud getBud() {
		return bud;
	}

	/**
	 * The length is kept in lng and read back by getLenght.
	 */
	@Override
	public void setLength(Double length) {
		lng = length;
	}

	public double getLenght() {
		return lng;
	}

	public void setParam(DRAFtParam p) {
		getBud().setParam(p);
		Collection <ArchiNode> l;
		try {
			l = getDescendants(new EqualScaleCondition(2));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Iterator<ArchiNode> iter = l.iterator();
		while (iter.hasNext()) {
			DRAFtAxe r = (DRAFtAxe)iter.next();
			// The self check keeps the recursion from re-entering this axis if the query returns
			// it.
			if (r == this)
				continue;
			r.setParam(p);
		}
	}

	public void registerBorneBudEvents() {
	
		getBud().registerEvents();
		Collection <ArchiNode> l;
		try {
			l = getDescendants(new EqualScaleCondition(2));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Iterator<ArchiNode> iter = l.iterator();
		while (iter.hasNext()) {
			DRAFtAxe r = (DRAFtAxe)iter.next();
			if (r == this)
				continue;
			r.registerBorneBudEvents();
		}
	}

	/**
	 * Adds up to ten leaves, starting at the last node and walking backward. Length and width are
	 * both 10 + 20*shootWidth, and the offset is the shoot length minus 10 per leaf already placed
	 * on that node, e.g. 25, 15, 5 for a 25-long shoot. The walk moves to the predecessor once
	 * shoot length minus 10*i turns negative. A last node without a predecessor gets only one
	 * leaf.
	 */
	public void addLeaves() {
		ArchiNode shoot = this.getLastComponent();
		int nb = 10;
		int j = 0;
		for (int i=0; i<nb; i++) {
			ArchiNode leaf = new ArchiNode(DRAFtType.LEAF);
			leaf.set(defaultPhyllotaxyAttribute, 95);
			leaf.set(defaultRotBearerYAttribute, 90);
			leaf.setLength(10+(shoot.getWidth()*20));
			leaf.setWidth(10+(shoot.getWidth()*20));
			leaf.set(defaultOffsetAttribute, (shoot.getLength()-j*10.0));
			shoot.addRamification(leaf);

			if (shoot.getLength()-(i*10.0) < 0 && shoot.getLinkedPredecessor() != null) {
				shoot = shoot.getLinkedPredecessor();
				j=0;
			} else if (shoot.getLinkedPredecessor() == null) {
				return;
			} else {
				j++;
			}
		}
	}
}
