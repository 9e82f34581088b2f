/*
 * Replaces the standard tree expand handle with a small square box in two blue-grey tones, showing
 * a minus sign when the node is expanded and a plus when it is collapsed.
 */
package app.datasource;

import app.ss.util.IntKeys;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * 自绘展开控件的树 UI。
 */
class ExpandControlTreeUI extends BasicTreeUI {
	@Override
	protected void paintExpandControl(Graphics g,
			Rectangle clipBounds, Insets insets, Rectangle bounds,
			TreePath path, int row, boolean isExpanded,
			boolean hasBeenExpanded, boolean isLeaf) {
		// Leaves and nodes with no children get no handle.
		if(isLeaf) {
			return;
		}
		if(treeModel.getChildCount(path.getLastPathComponent()) > 0) {
			// The 9-by-9 box is centred one right-child indent left of the row bounds, at the
			// row's vertical middle.
			int x = bounds.x - getRightChildIndent();
			int y = bounds.y + (bounds.height >> 1);
			g.setColor(IntKeys.getColor(0x99, 0x99, 0xcc));
			g.drawRect(x - 4, y - 4, 8, 8);
			g.setColor(IntKeys.getColor(0x66, 0x66, 0x99));
			g.drawLine(x - 2, y, x + 2, y);
			if(!isExpanded) {
				g.drawLine(x, y -2, x, y + 2);
			}
		}
	}
}
