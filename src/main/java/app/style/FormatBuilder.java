package app.style;

import app.sheet.edit.CellInfo;

/**
 * Class format builder used by the sheet program.
 */
public class FormatBuilder {
    CellInfo value;
    int index;

    public CellInfo getValue() {
        return value;
    }

    public void setValue(int n) {
    }

    public void setIndex(int formatIndex) {
        this.index = formatIndex;
    }
}
