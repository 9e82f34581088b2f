package app.api.cond.rules;

/**
 * A conditional-format rule of a sheet range as the format API hands it out. The sheet's rule
 * implementations extend it; it can stand for any rule kind.
 */
public class FormatRule implements CellRule, ShapeRule, PictureRule, ButtonRule, ChartRule, RowHeaderRule {

    private boolean enabled = true;
    private int priority;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
