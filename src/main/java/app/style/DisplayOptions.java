/*
 * Holds a set of display settings as plain mutable fields behind DisplaySettings: several flags, a
 * width, an index range with a step, a title and a level. Each setter stores its value unchanged
 * and each getter returns it without validation. Numbers therefore start at 0, flags at false and
 * the title at null.
 */
package app.style;

import app.common.spec.DisplaySettings;

public class DisplayOptions implements DisplaySettings{
    private boolean visible;
	private int width;
	private boolean highlighted;
	private boolean active;
	/**
	 * Start, end and step are stored independently. Nothing checks that start comes before end or
	 * that step is positive.
	 */
	private int startIndex;
	private int endIndex;
	private int step;
	private String title;
	private int level;
	
	public void setVisible(boolean visible) {
		this.visible=visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setWidth(int width) {
		this.width=width;
	}

	public int getWidth() {
		return width;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted= highlighted;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setActive(boolean active) {
		this.active=active;
	}

	public boolean isActive() {
		return active;
	}

	public void setStartIndex(int index) {
		this.startIndex=index;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setEndIndex(int index) {
		this.endIndex=index;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setStep(int step) {
		this.step=step;
	}

	public int getStep() {
		return step;
	}

	public void setTitle(String title) {
		this.title=title;
	}

	public String getTitle() {
		return title;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

}
