package app.formula;

import emo.doors.DocumentModel;
import app.ss.util.ValueUtil;
import emo.doors.value.ErrorValue;
import java.util.ArrayList;
import java.util.Vector;
import app.core.model.PivotItem;
import app.sheet.grid.pivot.table.PivotTables;
import app.sheet.pivot.layout.CellStyleFactory;

/**
 * The database functions, codes 630 to 659 (ValueUtil's table): D...(database, field, criteria)
 * aggregate the field of the database's records (the rows under its headings) that meet the
 * criteria (headings over rows of conditions: the conditions of one row all, any of the rows).
 */
public class LogicalFunctions {
    CallContext ctx;

    public LogicalFunctions() {
    }

    public LogicalFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
        String name = ValueUtil.getFunctionName(id);
        ctx.setResult("GETPIVOTDATA".equals(name) ? pivotData(ctx.arguments()) : compute(name, ctx.arguments()));
    }

    /**
     * GETPIVOTDATA(data field, a cell of the table, field1, item1, ...): the value the pivot table
     * at that cell shows for the data field at those items (its total with none), as the table's
     * evaluateValuePairs reads it; #REF! for a cell outside any table.
     */
    private Object pivotData(CallContext.Args a) {
        CallContext.AreaValues at = TextFunctions.area(a, 1);
        int[] box = TextFunctions.box(at);
        PivotItem table = PivotTables.find(CallContext.sheetOf(ctx.getSheet(), at.token), box[0], box[1]);
        if (!(table instanceof CellStyleFactory)) {
            return ErrorValue.of(13);
        }
        Vector pairs = new Vector();
        for (int i = 0; i < a.size(); i++) {
            pairs.add(i == 1 ? null : i % 2 == 0 ? a.str(i) : a.value(i));
        }
        return ((CellStyleFactory) table).evaluateValuePairs(pairs);
    }

    private static Object compute(String name, CallContext.Args a) {
        CallContext.AreaValues db = a.area(0);
        CallContext.AreaValues criteria = a.area(2);
        int field = column(db, a.value(1));
        java.util.List<Double> numbers = new java.util.ArrayList<>();
        java.util.List<Object> values = new java.util.ArrayList<>();
        for (int r = 1; r < db.rows; r++) {
            if (meets(db, r, criteria)) {
                Object v = field < 0 ? null : db.at(r, field);
                values.add(v);
                if (v instanceof Double) {
                    numbers.add((Double) v);
                }
            }
        }
        switch (name) {
            case "DCOUNT":
                return (double) (field < 0 ? values.size() : numbers.size());
            case "DCOUNTA": {
                int n = 0;
                for (Object v : values) {
                    n += v != null && !"".equals(v) ? 1 : 0;
                }
                return (double) (field < 0 ? values.size() : n);
            }
            case "DGET":
                return values.size() == 1 ? CallContext.nullToZero(values.get(0)) : ErrorValue.of(values.isEmpty() ? 7 : 12);
            default:
                break;
        }
        if (field < 0) {
            return ErrorValue.of(7);
        }
        // the consolidation's aggregates: 0 sum, 2 average, 3 max, 4 min, 5 product, 7 stdev,
        // 8 stdevp, 9 var, 10 varp
        int index = "DSUM".equals(name) ? 0 : "DAVERAGE".equals(name) ? 2 : "DMAX".equals(name) ? 3 : "DMIN".equals(name) ? 4
                : "DPRODUCT".equals(name) ? 5 : "DSTDEV".equals(name) ? 7 : "DSTDEVP".equals(name) ? 8 : "DVAR".equals(name) ? 9
                : "DVARP".equals(name) ? 10 : -1;
        if (index < 0) {
            return ErrorValue.of(11);
        }
        Object r = SheetFunctions.aggregate(index, numbers, values.size());
        return r != null ? r : index == 0 || index == 3 || index == 4 ? (Object) 0.0 : (Object) ErrorValue.of(8);
    }

    /** The column of a field given by its heading or its number (1 the first); -1 for none given. */
    private static int column(CallContext.AreaValues db, Object field) {
        if (field == null) {
            return -1;
        }
        if (field instanceof Double) {
            int c = ((Double) field).intValue() - 1;
            if (c < 0 || c >= db.cols) {
                throw new CallContext.Fail(7);
            }
            return c;
        }
        for (int c = 0; c < db.cols; c++) {
            if (db.at(0, c) != null && CallContext.text(db.at(0, c)).equalsIgnoreCase(CallContext.text(field))) {
                return c;
            }
        }
        throw new CallContext.Fail(7);
    }

    /** Whether record r of the database meets one of the criteria's rows. */
    private static boolean meets(CallContext.AreaValues db, int r, CallContext.AreaValues criteria) {
        for (int k = 1; k < criteria.rows; k++) {
            boolean all = true;
            for (int c = 0; c < criteria.cols && all; c++) {
                Object condition = criteria.at(k, c);
                if (condition == null || "".equals(condition)) {
                    continue;
                }
                int col = column(db, criteria.at(0, c));
                all = SheetFunctions.matches(db.at(r, col), condition);
            }
            if (all) {
                return true;
            }
        }
        return criteria.rows < 2;
    }
}
