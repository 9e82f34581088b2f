package emo.ss1.undo;

import app.core.sheet.Sheet;
import emo.doors.undo.Change;
import java.util.Vector;

/**
 * Undo record for the data ranges of a sheet. It is made before they change and keeps them;
 * undo keeps the ranges as they are then and puts the old ones back, redo puts the kept ones
 * back.
 */
public class DataRangeEdit extends Change {
    private Sheet sheet;
    private Vector kept;

    public DataRangeEdit(Sheet sheet, Vector dataRanges) {
        this.sheet = sheet;
        this.kept = dataRanges == null ? null : new Vector(dataRanges);
    }

    private void swap() {
        Vector now = sheet.getDataRanges();
        sheet.setDataRanges(kept);
        kept = now;
    }

    @Override
    public boolean undo() {
        if (!super.undo() || sheet == null) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || sheet == null) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
        kept = null;
    }
}
