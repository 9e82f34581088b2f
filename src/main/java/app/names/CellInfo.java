package app.names;

import app.style.CellStyle;
import emo.interfaces.ss.ma.StyleCell;

/**
 * Class cell info used by the sheet program.
 */
public class CellInfo extends StyleCell {
    boolean includePattern;
    boolean includeBorder;
    boolean includeFont;
    boolean includeAlignment;
    boolean includeNumber;
    CellStyle style;
    String name;
    int border;
    int pattern;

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

    public void setStyle(CellStyle cellStyle) {
        this.style = cellStyle;
    }

    public void setName(String stringValue) {
        this.name = stringValue;
    }

    public void setBorder(int n) {
        this.border = n;
    }

    public void setPattern(int n) {
        this.pattern = n;
    }
}
