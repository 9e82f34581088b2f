/*
 * A tree UI that draws its own expand knob: an 8-by-8 square with a minus sign, plus a vertical
 * stroke when the node is collapsed, which turns the sign into a plus.
 */
package app.datasource;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import app.ss.util.IntKeys;

class ExpandControlTreeUI2 extends BasicTreeUI{
	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds,
			Insets insets, Rectangle bounds, TreePath path, int row,
			boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {

		// A node that is not a leaf but has no children gets no knob.
		if (!isLeaf && treeModel.getChildCount(path.getLastPathComponent()) > 0) {
			
			// The knob centre sits one right-child indent left of the row bounds and halfway down
			// the row.
			int middleXOfKnob = bounds.x - getRightChildIndent();
			int middleYOfKnob = bounds.y + (bounds.height >> 1);
			
			g.setColor(IntKeys.toColor(153,153,204));
			g.drawRect(middleXOfKnob - 4, middleYOfKnob - 4,
					8, 8);

			g.setColor(IntKeys.toColor(102,102,153));
			
			g.drawLine(middleXOfKnob - 2,middleYOfKnob,
					middleXOfKnob + 2,middleYOfKnob);

			if (!isExpanded) {
				g.drawLine(middleXOfKnob,middleYOfKnob - 2,
						middleXOfKnob,middleYOfKnob + 2);
			}
		}
	}
}
