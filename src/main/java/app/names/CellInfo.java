/*
 * Lets code outside StyleCell fill in its fields. Each setter stores its argument unchanged, with
 * no check or conversion: five include flags (pattern, border, font, alignment, number), then the
 * style, name, border, pattern and format value.
 */
package app.names;

import app.style.CellStyle;
import emo.interfaces.ss.ma.StyleCell;

/**
 * Class cell info used by the sheet program.
 */
public class CellInfo extends StyleCell {
    public void setIncludePattern(boolean flag) {
        this.includePattern = flag;
    }

    public void setIncludeBorder(boolean flag) {
        this.includeBorder = flag;
    }

    public void setIncludeFont(boolean flag) {
        this.includeFont = flag;
    }

    public void setIncludeAlignment(boolean flag) {
        this.includeAlignment = flag;
    }

    public void setIncludeNumber(boolean flag) {
        this.includeNumber = flag;
    }

    /**
     * The style is held by reference, and null is accepted.
     */
    public void setStyle(CellStyle cellStyle) {
        this.style = cellStyle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBorder(Object border) {
        this.border = border;
    }

    public void setPattern(Object pattern) {
        this.pattern = pattern;
    }

    /**
     * Any object is stored as it is, with no type check.
     */
    public void setFormatValue(Object objectValue) {
        this.formatValue = objectValue;
    }
}
