package app.names;

import java.util.Vector;

/**
 * Class sheet binding used by the sheet program.
 */
public class SheetBinding {
    public SheetBinding() {
    }

    public SheetBinding(WorksheetWrapper worksheetWrapper, Vector vector) {
    }
}
