package app.autofill;

import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * General fill.
 */
public class GeneralFill {

    private Workbook workbook;
    private int[] ints;
    private Vector vector;
    private double d2;

    public GeneralFill(Workbook workbook, int[] ints, Vector vector, boolean flag, double d, double d2, int n) {
        this.workbook = workbook;
        this.ints = ints;
        this.vector = vector;
        this.d2 = d2;
    }

    public GeneralFill(Workbook workbook, boolean flag, double d, double d2, int n) {
        this.workbook = workbook;
        this.d2 = d2;
    }
}
