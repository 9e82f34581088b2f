package app.overlay;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Class fill task used by the sheet program.
 */
public class FillTask extends Change {
    SheetModel sheet;

    public FillTask() {
    }

    public FillTask(SheetModel sheet) {
        this.sheet = sheet;
    }
}
