package app.autofill;

import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * Growth fill.
 */
public class GrowthFill {

    private Workbook workbook;
    private int[] ints;
    private Vector vector;
    private double d2;

    public GrowthFill(Workbook workbook, int[] ints, Vector vector, boolean flag, double d, double d2) {
        this.workbook = workbook;
        this.ints = ints;
        this.vector = vector;
        this.d2 = d2;
    }

    public GrowthFill(Workbook workbook, boolean flag, double d, double d2) {
        this.workbook = workbook;
        this.d2 = d2;
    }
}
