package app.style;

import app.sheet.edit.CellInfo;

/**
 * Class format builder used by the sheet program.
 */
public class FormatBuilder {
    CellInfo value;

    public CellInfo getValue() {
        return value;
    }
}
