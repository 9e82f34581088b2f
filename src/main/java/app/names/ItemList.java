/*
 * Holds up to three condition specs and turns them into a FormatConditions. setItems cleans and
 * trims the array it is given, and buildLayout builds one FormatCondition per kept item, so
 * setItems must have stored items first.
 */
package app.names;

import app.model.sheet.SheetModel;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import emo.interfaces.ss.ma.ConditionList;
import emo.interfaces.ss.ma.ConditionSpec;

public class ItemList implements ConditionList {
    private ConditionSpec[] items = null;

    public ConditionSpec[] getItems() {
        return this.items;
    }

    public void setItems(ConditionSpec[] conditions) {
        int valid = 0;
        int count = conditions.length;

        // Works on the caller's array: a spec with only an alternate formula has it promoted, a
        // spec with neither is removed by shifting the rest left and rechecking the same index,
        // and nulls are skipped; [A, null, B (alternate only), C (neither), D, E] ends as [A, B,
        // D].
        for(int index = 0; index < count; ++index) {
            if (conditions[index] != null) {
                if (conditions[index].getFormula() == null) {
                    if (conditions[index].getAltFormula() != null) {
                        conditions[index].setFormula(conditions[index].getAltFormula());
                        conditions[index].setAltFormula((String)null);
                    } else {
                        // drop a condition that has no formula at all
                        System.arraycopy(conditions, index + 1, conditions, index, count - index - 1);
                        --index;
                        --count;
                        continue;
                    }
                }

                ++valid;
            }
        }

        // at most three conditions are kept
        int kept;
        // If nothing valid remains, items keeps whatever it held before.
        if ((kept = valid > 3 ? 3 : valid) > 0) {
            if (kept != conditions.length) {
                ConditionSpec[] trimmed = new ConditionSpec[kept];
                int filled = 0;
                for (int from = 0; filled < kept; ++from) {
                    if (conditions[from] != null) {
                        trimmed[filled++] = conditions[from];
                    }
                }
                this.items = trimmed;
            } else {
                this.items = conditions;
            }
        }

    }

    public FormatConditions buildLayout(SheetModel model, int baseRow, int baseColumn) {
        int index = this.items.length;
        FormatCondition[] built = new FormatCondition[index];

        while(index-- > 0) {
            // Each item must be an ItemSpec for the cast to succeed.
            built[index] = ((ItemSpec)this.items[index]).buildCell(model, baseRow, baseColumn);
        }

        return new FormatConditions(built);
    }
}
