package app.autofill;

import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * Date fill.
 */
public class DateFill {

    private Workbook workbook;
    private int[] ints;
    private Vector vector;
    private boolean flag2;

    public DateFill(Workbook workbook, int[] ints, Vector vector, boolean flag, boolean flag2) {
        this.workbook = workbook;
        this.ints = ints;
        this.vector = vector;
        this.flag2 = flag2;
    }

    public DateFill(Workbook workbook, boolean flag, boolean flag2) {
        this.workbook = workbook;
        this.flag2 = flag2;
    }
}
