package app.autofill;

import app.model.sheet.Workbook;

import java.util.Vector;

/**
 * The growth series fill: each value is the one before times the step (2, 4, 8 ... for step 2),
 * up to the stop value when there is one.
 */
public class GrowthFill extends SequenceFill {

    public GrowthFill(Workbook book, boolean asRow, double step, double stop) {
        super(book, asRow, step, stop);
        this.isIntegerStep = false;
    }

    public GrowthFill(Workbook book, int[] anchor, Vector ranges, boolean asRow, double step, double stop) {
        super(book, anchor, ranges, asRow, step, stop);
        this.isIntegerStep = false;
    }

    @Override
    protected boolean advance() {
        if (!useDouble) {
            useDouble = true;
            doubleValue = longValue;
        }
        doubleValue *= step;
        if (Double.isInfinite(doubleValue)) {
            return !hasLimit;
        }
        return isWithinLimit(doubleValue);
    }

    @Override
    protected void resetMode() {
        useDouble = true;
    }
}
