package app.model.sheet;

/** The calculation settings of a workbook: whether formulas recalculate on each change. */
public class Calculation {
    private boolean autoCalculate = true;

    public boolean isAutoCalculate() {
        return autoCalculate;
    }

    public void setAutoCalculate(boolean autoCalculate) {
        this.autoCalculate = autoCalculate;
    }
}
