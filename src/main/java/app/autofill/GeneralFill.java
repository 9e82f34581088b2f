package app.autofill;

import app.model.sheet.Workbook;

import java.util.Vector;

/**
 * The series fill from the Series dialog's general choice: a linear series by the step, up to the
 * stop value, using the preset (custom list) chosen in the dialog when the start value is one of
 * its entries.
 */
public class GeneralFill extends SequenceFill {

    private final int presetIndex;

    public GeneralFill(Workbook book, boolean asRow, double step, double stop, int presetIndex) {
        super(book, asRow, step, stop);
        this.presetIndex = presetIndex;
    }

    public GeneralFill(Workbook book, int[] anchor, Vector ranges, boolean asRow, double step, double stop,
            int presetIndex) {
        super(book, anchor, ranges, asRow, step, stop);
        this.presetIndex = presetIndex;
    }

    public int getPresetIndex() {
        return presetIndex;
    }
}
