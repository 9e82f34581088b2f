package app.autofill;

import app.model.sheet.Workbook;

/**
 * A series fill towards the top or the left: the same series as {@link SequenceFill}, stepping
 * down from the start value.
 */
public class ReverseFill extends SequenceFill {

    public ReverseFill(Workbook book, boolean asRow, double step, double stop) {
        super(book, asRow, -Math.abs(step), stop);
    }
}
