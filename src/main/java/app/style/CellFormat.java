/*
 * Holds a cell's formatting as int codes and a number format string, read and written through
 * plain getters and setters that do no checks and have no side effects. CellStyle.buildFormat
 * fills a new instance from a style's bold, italic, font size, underline and horizontal alignment,
 * and leaves every other field at 0 or null. clone gives a field-by-field copy that can be kept to
 * compare against later edits. setIndex and getIndex work on numberFormatId, the same field that
 * setNumberFormatId and getNumberFormatId use.
 */
package app.style;

import emo.system.AppContext;

/**
 * Class cell format used by the sheet program.
 */
public class CellFormat implements Cloneable {
    int numberFormatId;
    String numberFormat;
    int underlineType;
    int direction;
    /**
     * When buildFormat fills them, bold and italic hold 1 for on and 0 for off.
     */
    int italic;
    int wrapText;
    int fontSize;
    int bold;
    int distributed;
    int alignment;
    int indent;
    int merge;
    boolean colorChanged;
    boolean backgroundChanged;
    int colorState;
    int backgroundState;
    AppContext context;
    boolean enabled;
    int type;

    /**
     * Leaves every int at 0 and both the strings and the context null; buildFormat starts from
     * this state.
     */
    public CellFormat() {
    }

    public CellFormat(AppContext context) {
        this.context = context;
    }

    public int getNumberFormatId() {
        return numberFormatId;
    }

    /** The number format code ("General", "0.00", ...). */
    public String getNumberFormat() {
        return numberFormat;
    }

    /** A copy of this format (the dialog keeps one to see what changed). */
    @Override
    public CellFormat clone() {
        // super.clone copies each field as it is, so the copy shares the AppContext and the
        // numberFormat string, but a later setter call on one object does not change the other;
        // the exception cannot arise because the class implements Cloneable.
        try {
            return (CellFormat) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getUnderlineType() {
        return underlineType;
    }

    public int getDirection() {
        return direction;
    }

    public int getItalic() {
        return italic;
    }

    public int getWrapText() {
        return wrapText;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getBold() {
        return bold;
    }

    public int getDistributed() {
        return distributed;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getIndent() {
        return indent;
    }

    public int getMerge() {
        return merge;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    public boolean isBackgroundChanged() {
        return backgroundChanged;
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public void setMerge(int n) {
        this.merge = n;
    }

    public void setAlignment(int n) {
        this.alignment = n;
    }

    public void setIndent(int n) {
        this.indent = n;
    }

    public void setUnderlineType(int n) {
        this.underlineType = n;
    }

    public void setBold(int n) {
        this.bold = n;
    }

    public void setItalic(int n) {
        this.italic = n;
    }

    public void setWrapText(int n) {
        this.wrapText = n;
    }

    public void setFontSize(int n) {
        this.fontSize = n;
    }

    public void setNumberFormatId(int n) {
        this.numberFormatId = n;
    }

    /**
     * A non-String argument throws ClassCastException here; null is stored and later returned as
     * null.
     */
    public void setNumberFormat(Object objectValue) {
        this.numberFormat = (String) objectValue;
    }

    public void setColorState(int n) {
        this.colorState = n;
    }

    public void setBackgroundState(int n) {
        this.backgroundState = n;
    }

    public void setDirection(int n) {
        this.direction = n;
    }

    public void setDistributed(int n) {
        this.distributed = n;
    }

    public int getColorState() {
        return colorState;
    }

    public int getBackgroundState() {
        return backgroundState;
    }

    public void setType(int n) {
        this.type = n;
    }

    public void setIndex(int formatIndex) {
        this.numberFormatId = formatIndex;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return numberFormatId;
    }
}
