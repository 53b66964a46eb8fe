/*
 * Models a navigable menu tree in which each node keeps its children, the selected child index and
 * a scroll offset for a window of six visible rows. moveNext and movePrevious change the
 * selection, wrapping or clamping at the ends, and shift the window to keep the selection two rows
 * inside its edges.
 */
package unnamed;

public final class TreeNode {

	private TreeNode[] children;
	public TreeNode parent;
	public byte selected;
	public int index;
	private int scrollOffset; // start from 0...
	private int visibleCount = 6;

	public TreeNode(TreeNode parentNode, int currentIndex) {
		parent = parentNode;
		index = currentIndex;
	}

	/**
	 * Replaces any existing children with new nodes for the given indices and resets the selection
	 * to 1. A null array leaves the node with no children.
	 */
	public final void setChildren(int[] indices) {
		children = null;
		selected = 1;

		if (indices != null) {
			children = new TreeNode[indices.length];
			for (int i = 0; i < children.length; i++) {
				children[i] = new TreeNode(this, indices[i]);
			}
		}
	}

	public final int getChildCount() {
		return children.length;
	}

	public final TreeNode findChild(int n) {
		for (int i = 0; i < children.length; i++) {
			if (children[i].index == n) {
				return children[i];
			}
		}
		return null;
	}

	public final void setSelected(int n) {
		selected = (byte) n;
	}

	public final TreeNode getChildAt(int n) {
		return children[n];
	}

	public final TreeNode getSelectedChild() {
		return children[selected];
	}

	public final boolean hasChildren() {
		if (children == null) {
			return false;
		}
		return true;
	}

	public final boolean hasParent() {
		if (parent == null) {
			return false;
		}
		return true;
	}

	/**
	 * Scrolls once the selection passes the fourth visible row. With offset 0 and 10 children,
	 * moving from 3 to 4 gives 4 > 3, so the offset becomes 1. Past the last child, a true first
	 * wraps the selection to 0; otherwise it stays on the last child.
	 */
	public final void moveNext(boolean first) {
		selected++;
		if (selected < getChildCount()
				&& (scrollOffset + visibleCount) < getChildCount()
				&& selected > (scrollOffset + (visibleCount - 1)) - 2) {
			scrollOffset++;
		}
		if (selected >= getChildCount()) {
			if (first) {
				selected = 0;
			} else {
				selected = (byte) (getChildCount() - 1);
			}
		}
	}

	public final void movePrevious(boolean last) {
		selected--;
		if (selected >= 0 && scrollOffset > 0
				&& selected < scrollOffset + 2) {
			scrollOffset--;
		}
		if (selected < 0) {
			if (last) {
				selected = (byte) (getChildCount() - 1);
			} else {
				selected = 0;
			}
		}
	}

	public final void clear() {
		parent = null;
		for (int i = 0; i < children.length; i++) {
			children[i] = null;
		}
	}
}
