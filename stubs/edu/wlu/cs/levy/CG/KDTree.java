/*
 * Small replacement, written for this project, of the KD-tree library of package edu.wlu.cs.levy.CG
 * (not served by any registry): only the members the project calls.
 */
package edu.wlu.cs.levy.CG;

import java.util.ArrayList;
import java.util.List;

/**
 * A k-dimensional tree of keys (double[k]) with values, and a search of the nearest keys
 * (Euclidean distance). Nodes split on the coordinates in turn, as they come (no balancing).
 */
public class KDTree<T> {

	private static class Node<T> {
		double[] key;
		T value;
		Node<T> left, right;

		Node(double[] key, T value) {
			this.key = key;
			this.value = value;
		}
	}

	private int k;
	private Node<T> root;

	public KDTree(int k) {
		this.k = k;
	}

	public void insert(double[] key, T value) throws KeySizeException {
		if (key.length != k) throw new KeySizeException();
		Node<T> n = new Node<T>(key.clone(), value);
		if (root == null) {
			root = n;
			return;
		}
		Node<T> c = root;
		for (int d = 0;; d = (d + 1) % k) {
			if (key[d] < c.key[d]) {
				if (c.left == null) {
					c.left = n;
					return;
				}
				c = c.left;
			} else {
				if (c.right == null) {
					c.right = n;
					return;
				}
				c = c.right;
			}
		}
	}

	/**
	 * The values of the n nearest keys, nearest first.
	 */
	public List<T> nearest(double[] key, int n) throws KeySizeException {
		if (key.length != k) throw new KeySizeException();
		if (n < 0) throw new IllegalArgumentException("Number of neighbors must be positive");
		List<Node<T>> best = new ArrayList<Node<T>>();
		List<Double> dist = new ArrayList<Double>();
		search(root, key, 0, n, best, dist);
		List<T> values = new ArrayList<T>();
		for (Node<T> b : best) values.add(b.value);
		return values;
	}

	private void search(Node<T> node, double[] key, int d, int n, List<Node<T>> best, List<Double> dist) {
		if (node == null || n == 0) return;
		double s = 0;
		for (int i = 0; i < k; i++) s += (key[i] - node.key[i]) * (key[i] - node.key[i]);
		// sorted insertion, keeping n entries
		int pos = 0;
		while (pos < dist.size() && dist.get(pos) <= s) pos++;
		if (pos < n) {
			best.add(pos, node);
			dist.add(pos, s);
			if (best.size() > n) {
				best.remove(n);
				dist.remove(n);
			}
		}
		double diff = key[d] - node.key[d];
		Node<T> near = diff < 0 ? node.left : node.right;
		Node<T> far = diff < 0 ? node.right : node.left;
		int nd = (d + 1) % k;
		search(near, key, nd, n, best, dist);
		if (best.size() < n || diff * diff <= dist.get(dist.size() - 1)) {
			search(far, key, nd, n, best, dist);
		}
	}
}
