/*
 * Carries a shape's text and drawing attributes as mutable fields behind StyleAttributes. It also
 * answers whether a name is registered in a node table's entry registry. Fill is held either as a
 * direct color or as an index, never both at once, because each fill setter clears the other form.
 */
package app.style;

import app.common.spec.EntryTable;
import app.common.spec.NodeTable;
import app.common.spec.StyleAttributes;

import java.awt.Color;

public class ShapeStyle implements StyleAttributes {
    private String text;
	private int textIndex;
	
	private Color fillColor;
	/**
	 * -1 means no indexed fill. The field stays -1 until setFillIndex is called and returns to -1
	 * whenever setFillColor runs.
	 */
	private int fillIndex = -1;
	private Color lineColor;
	
	/**
	 * Line width starts at -1, while the gap and padding fields start at 0.
	 */
	private int lineWidth = -1;
	private int gapX;
	private int gapY;
	private int padding;

	private boolean visible;
	private boolean filled;
	private boolean outlined;
	private boolean locked;

	public int getTextIndex() {
		return textIndex;
	}

	public Color getFillColor() {
		return fillColor;
	}
	
	public int getFillIndex() {
		return fillIndex;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public int getGapX() {
		return gapX;
	}

	public int getGapY() {
		return gapY;
	}

	public int getPadding() {
		return padding;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isFilled() {
		return filled;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setTextIndex(int textIndex) {
		this.textIndex = textIndex;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * After setFillIndex(3) then setFillColor(c), getFillIndex returns -1 and getFillColor returns
	 * c.
	 */
	public void setFillColor(Color color){
		this.fillColor =color;
		fillIndex = -1;
	}
	
	/**
	 * setFillIndex(-1) leaves both fill forms unset.
	 */
	public void setFillIndex(int index){
		this.fillIndex = index;
		fillColor =null;
	}

	public void setLineColor(Color color){
		this.lineColor= color;
	}
	
	public void setLineWidth(int width){
		this.lineWidth = width;
	}
	
	public void setGapX(int gap){
		this.gapX= gap;
	}
	
	public void setFilled(boolean filled){
		this.filled = filled;
	}
	
	public void setGapY(int gap){
		this.gapY = gap;
	}
	
	public void setPadding(int padding){
		this.padding = padding;
	}
	
	public void setOutlined(boolean outlined){
		this.outlined = outlined;
	}
	
	public void setLocked(boolean locked){
		this.locked = locked;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * Stores any text, null included, and always returns true.
	 */
	public boolean setText(String text) {
		this.text=text;
		return true;
	}
	
	/**
	 * Returns false when the registry has no entry table. Otherwise it returns true only when
	 * lookup yields a non-null value for name.
	 */
	public boolean hasEntry(NodeTable nodeTable, String name){
		EntryTable entries= nodeTable.getRegistry().getEntries();
		if(entries != null)
			return entries.lookup(name) != null;
		return false;
	}
	
}
