package app.doors.obj;

import app.model.sheet.Workbook;
import emo.doors.CellData;

/**
 * The conditional-format rules of one region, in priority order as stored. They are saved in the
 * sheet's cell data as one record per rule ({@link FormatCondition#toAttributes()}); the region
 * keeps the record ids.
 */
public class FormatConditions implements Cloneable {

    private FormatCondition[] conditions;

    public FormatConditions(FormatCondition[] conditions) {
        this.conditions = conditions != null ? conditions : new FormatCondition[0];
    }

    /** Reads the rules stored in the data under the given record ids. */
    public FormatConditions(CellData data, int[] ids) {
        this(ids == null ? null : RuleFactory.createRules(data, ids));
    }

    public FormatCondition[] getConditions() {
        return conditions;
    }

    public void setConditions(FormatCondition[] conditions) {
        this.conditions = conditions != null ? conditions : new FormatCondition[0];
    }

    public FormatCondition[] getRules() {
        return conditions;
    }

    public void setRules(FormatCondition[] rules) {
        setConditions(rules);
    }

    public FormatCondition[] getFormats() {
        return conditions;
    }

    public FormatCondition[] getItems() {
        return conditions;
    }

    public int size() {
        return conditions.length;
    }

    /** Stores every rule as a record of the data and gives the record ids. */
    public int[] save(CellData data) {
        int[] ids = new int[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            ids[i] = data.addRecord(conditions[i].toAttributes());
            conditions[i].setId(ids[i]);
        }
        return ids;
    }

    /** Removes the rules' records from the data. */
    public void release(CellData data) {
        for (FormatCondition c : conditions) {
            if (c.getId() >= 0) {
                data.removeRecord(c.getId());
                c.setId(-1);
            }
        }
    }

    /** Moves the rules from one book to another; the style ids are kept (same table). */
    public void remap(Workbook from, Workbook to, int fromId, int toId) {
        for (FormatCondition c : conditions) {
            c.setId(-1);
        }
    }

    @Override
    public Object clone() {
        try {
            FormatConditions copy = (FormatConditions) super.clone();
            copy.conditions = new FormatCondition[conditions.length];
            for (int i = 0; i < conditions.length; i++) {
                copy.conditions[i] = (FormatCondition) conditions[i].clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
