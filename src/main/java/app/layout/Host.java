package app.layout;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import emo.system.AppContext;
import java.util.Vector;

/**
 * Class host used by the sheet program.
 */
public class Host extends Change {
    public Object frame;
    int[] ints;
    Vector vector;
    AppContext appContext;
    String stringValue;
    Workbook workbook;

    public Host() {
    }

    public Host(Object objectValue, Object objectValue2, int[] ints, Vector vector, boolean flag, boolean flag2, boolean flag3) {
        this.frame = objectValue;
        this.ints = ints;
        this.vector = vector;
    }

    public Host(AppContext appContext, String stringValue, int[] ints) {
        this.appContext = appContext;
        this.stringValue = stringValue;
        this.ints = ints;
    }

    public Host(Workbook workbook, String stringValue, int[] ints, Vector vector, boolean flag, boolean flag2, boolean flag3) {
        this.workbook = workbook;
        this.stringValue = stringValue;
        this.ints = ints;
        this.vector = vector;
    }

    public Host(Object objectValue, String stringValue, int[] ints, Vector vector, boolean flag, boolean flag2, boolean flag3) {
        this.frame = objectValue;
        this.stringValue = stringValue;
        this.ints = ints;
        this.vector = vector;
    }

    public void run() {
    }
}
