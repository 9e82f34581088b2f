/*
 * Lays out the vertical bar of the popup's scroll pane with square arrow buttons, each as tall as
 * the bar is wide, at the top and bottom. layoutVScrollbar sizes the thumb by extent over range
 * and places it along the track. setThumbBounds then keeps the thumb between the two buttons.
 */
package app.sheet.validation;

import emo.ebeans.EScrollBarUI;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;

class PopupScrollBarUI extends EScrollBarUI {

	final PopupScrollPane owner;

	PopupScrollBarUI(PopupScrollPane owner) {
		this.owner = owner;
	}

	void addButtonListeners(MouseListener listener) {
		decrButton.addMouseListener(listener);
		incrButton.addMouseListener(listener);
	}

	protected void layoutVScrollbar(JScrollBar bar) {
		Dimension size = bar.getSize();
		Insets insets = bar.getInsets();
		int innerWidth = size.width - (insets.left + insets.right);
		int left = insets.left;

		int decrHeight = size.width;
		int top = insets.top;

		int incrHeight = size.width;
		int trackBottom = size.height - (insets.bottom + incrHeight);

		int reserved = insets.top + insets.bottom;

		reserved += size.width + size.width;

		float trackHeight = size.height - reserved;

		float minimum = bar.getMinimum();
		float extent = bar.getVisibleAmount();
		float range = bar.getMaximum() - minimum;

		float value = bar.getValue();

		// Thumb height is track height times extent over range, clamped to the minimum and maximum
		// thumb sizes. On a 10 by 100 bar without insets the track is 80, so extent 20 over range
		// 100 gives 16.
		int thumbHeight = 0;
		if (range <= 0.0F)
			thumbHeight = getMaximumThumbSize().height;
		else
			thumbHeight = (int) (trackHeight * (extent / range));
		thumbHeight = Math.min(Math.max(thumbHeight, getMinimumThumbSize().height), getMaximumThumbSize().height);

		// The thumb starts at the track bottom and moves only while value is below maximum minus
		// extent: value 40 gives ratio 40/80, so y = 10 + 64 × 0.5 = 42.
		int thumbY = trackBottom - thumbHeight;

		if (bar.getValue() < bar.getMaximum() - bar.getVisibleAmount()) {
			float freeSpace = trackHeight - thumbHeight;
			float ratio = (value - minimum) / (range - extent);
			thumbY = top + decrHeight + (int) (0.5F + freeSpace * ratio);
		}
		int available = size.height - (insets.top + insets.bottom);
		if (available < decrHeight + decrHeight) {
			decrHeight = available / 2;
			trackBottom = size.height - (insets.bottom + decrHeight);
		}
		int barWidth = bar.getWidth();
		int barHeight = bar.getHeight();
		decrButton.setBounds(0, 0, barWidth, barWidth);
		incrButton.setBounds(0, barHeight - barWidth, barWidth, barWidth);
		trackRect.setBounds(left, top + decrHeight, innerWidth, trackBottom - (top + decrHeight));

		// A thumb as tall as the track is hidden with empty bounds.
		if (thumbHeight >= (int) trackHeight) {
			setThumbBounds(0, 0, 0, 0);
		} else {
			if (thumbY + thumbHeight > trackBottom)
				thumbY = trackBottom - thumbHeight;
			if (thumbY < top + decrHeight)
				thumbY = top + decrHeight + 1;
			setThumbBounds(left, thumbY, innerWidth, thumbHeight);
		}
	}

	/**
	 * Keeps y no less than the bar width and no greater than the top of the bottom button minus
	 * the thumb height.
	 */
	protected void setThumbBounds(int x, int y, int width, int height) {
		int w, h;
		w = scrollbar.getWidth();
		h = scrollbar.getHeight();
		if (y < w) {
			y = w;
		}
		if (y > h - w - height) {
			y = h - w - height;
		}
		super.setThumbBounds(x, y, width, height);
	}

}
