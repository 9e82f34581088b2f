package emo.sheet;

import app.clip.paste.CellRange;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import emo.doors.undo.ChangeList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The spread book of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SpreadBook {
    private final Map<Object, Boolean> pasteByKey = new HashMap<>();

    public void notifyPaste(SheetModel[] sheetModels1, emo.doors.CellRange[] cellRanges, SheetModel[] sheetModels2, emo.doors.CellRange[] n1, int n2, boolean flag, ChangeList changeList) {
    }

    public boolean canPaste(SheetModel[] sheetModels, emo.doors.CellRange[] n1, Assistant assistant, int n2, int n3) {
        Boolean found = pasteByKey.get(Arrays.asList(sheetModels, n1, assistant, n2, n3));
        return found == null ? false : found;
    }

    /** Records the answer {@link #canPaste} gives for these arguments. */
    public void putPaste(SheetModel[] sheetModels, emo.doors.CellRange[] n1, Assistant assistant, int n2, int n3, boolean flag) {
        pasteByKey.put(Arrays.asList(sheetModels, n1, assistant, n2, n3), flag);
    }
}
