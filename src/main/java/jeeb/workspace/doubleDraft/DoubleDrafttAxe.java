/*
 * Axis node of the plant tree that owns one bud and passes parameters and event registration down
 * to its sub-axes. Each constructor stores d as the BT attribute and builds the bud from d, the
 * parameters and r, which is 0 when not given. setParam and registerBorneBudEvents act on this
 * axis's bud, then recurse into each level-2 descendant other than itself, each cast to
 * DoubleDrafttAxe. addLeaves hangs leaves along an aerial axis from its tip backwards.
 */
package jeeb.workspace.doubleDraft;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualScaleCondition;

public class DoubleDrafttAxe extends ArchiNode implements Serializable {
	private DoubleDraftBud bud;
	private double lng = 0;

	public DoubleDrafttAxe() {
		super();
		setType(DoubleDraftType.AXIS);
		set("BT", 0.);
		bud = new DoubleDraftBud(this, 0., null, 0);
	}

	public DoubleDrafttAxe(final double d, final DoubleDraftParam p) {
		super();
		setType(DoubleDraftType.AXIS);
		set("BT", d);
		bud = new DoubleDraftBud(this, d, p, 0.);
	}

	public DoubleDrafttAxe(final double d, final DoubleDraftParam p, final double r) {
		super();
		setType(DoubleDraftType.AXIS);
		set("BT", d);
		bud = new DoubleDraftBud(this, d, p, r);
	}

	public DoubleDrafttAxe(final double d, final DoubleDraftParam p, final double r, final DoubleDraftType type) {
		super();
		setType(type);
		set("BT", d);
		bud = new DoubleDraftBud(this, d, p, r);
	}

	public DoubleDrafttAxe(final double d, final DoubleDraftParam p, final DoubleDraftType type) {
		super();
		setType(type);
		set("BT", d);
		bud = new DoubleDraftBud(this, d, p, 0.);
	}

	public DoubleDraftBud getBud() {
		return bud;
	}

	/**
	 * Lengths set here go to lng and are read back by getLenght; the inherited setter is not
	 * called.
	 */
	@Override
	public void setLength(final Double l) {
		lng = l;
	}

	public double getLenght() {
		return lng;
	}

	/**
	 * bud parameters
	 */
	public void setParam(final DoubleDraftParam p) {
		getBud().setParam(p);

		final EqualScaleCondition c = new EqualScaleCondition(2);
		Collection<ArchiNode> l;
		try {
			l = getDescendants(c);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final Iterator<ArchiNode> iter = l.iterator();
		while (iter.hasNext()) {
			final DoubleDrafttAxe r = (DoubleDrafttAxe) iter.next();
			if (r == this)
				continue;
			r.setParam(p);
		}
	}

	public void registerBorneBudEvents() {
		getBud().registerEvents();
		final EqualScaleCondition c = new EqualScaleCondition(2);
		Collection<ArchiNode> l;
		try {
			l = getDescendants(c);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final Iterator<ArchiNode> iter = l.iterator();
		while (iter.hasNext()) {
			final DoubleDrafttAxe r = (DoubleDrafttAxe) iter.next();
			if (r == this)
				continue;
			r.registerBorneBudEvents();
		}
	}

	public void addLeaves() {
		if (getType() == DoubleDraftType.AERIALAXE) {
			ArchiNode shoot = getLastComponent();

			// Leaves sit 10 units apart from the current shoot's tip, sized 10 + 20 × shoot width,
			// so width 0.5 gives 20. The loop moves to the linked predecessor when shoot length −
			// i × 10 turns negative. It stops after any leaf placed on a shoot with no
			// predecessor, so a single-component axis gets one leaf.
			int nb = 10;
			int j = 0;
			for (int i = 0; i < nb; i++) {
				ArchiNode leaf = new ArchiNode(DoubleDraftType.LEAF);
				leaf.set(defaultPhyllotaxyAttribute, 95);
				leaf.set(defaultRotBearerYAttribute, 90);
				leaf.setLength(10.0 + shoot.getWidth() * 20);
				leaf.setWidth(10.0 + shoot.getWidth() * 20);
				leaf.set(defaultOffsetAttribute, shoot.getLength() - j * 10.0);
				shoot.addRamification(leaf);
				if (shoot.getLength() - i * 10.0 < 0  && shoot.getLinkedPredecessor() != null) {
					shoot = shoot.getLinkedPredecessor();
					j = 0;
				} 
				else if (shoot.getLinkedPredecessor() == null) {
					break ;
				}
				else {
					j++;
				}
			}
		}
	}
}
