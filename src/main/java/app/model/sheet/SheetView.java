package app.model.sheet;

/**
 * The SheetView of the spreadsheet model.
 */
public class SheetView {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The key of a value: its name and the arguments that locate it. */
    protected static String vkey(String name, Object... at) {
        StringBuilder sb = new StringBuilder(name);
        for (Object o : at) {
            sb.append(':').append(o);
        }
        return sb.toString();
    }

    protected static Object vget(java.util.Map<String, Object> m, String k) {
        return m.get(k);
    }

    protected static double vnum(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof Number ? ((Number) o).doubleValue() : o instanceof Character ? (Character) o : 0;
    }

    protected static boolean vflag(java.util.Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    @SuppressWarnings("unchecked")
    protected static java.util.Vector<Object> vvec(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        if (!(o instanceof java.util.Vector)) {
            o = new java.util.Vector<Object>();
            m.put(k, o);
        }
        return (java.util.Vector<Object>) o;
    }

    public int getCell(int a0, int a1) {
        return (int) vnum(values, vkey("Cell", a0, a1));
    }

    public int getStyleId() {
        return (int) vnum(values, vkey("StyleId"));
    }

    public app.model.sheet.RangeDirtyRegion[] getDirtyRegions() {
        Object v = vget(values, vkey("DirtyRegions"));
        return v instanceof app.model.sheet.RangeDirtyRegion[] ? (app.model.sheet.RangeDirtyRegion[]) v : new app.model.sheet.RangeDirtyRegion[0];
    }

    public int addRegion(app.doors.obj.FillCellBinding a0) {
        java.util.Vector<Object> list = vvec(values, "addRegion");
        list.add(a0);
        return (int) (list.size() - 1);
    }

    public void setCell(int a0, int a1, app.model.sheet.Formula a2, int a3) {
        values.put(vkey("Cell", a0, a1), a2);
    }

    public int getCurrentRow() {
        return (int) vnum(values, vkey("CurrentRow"));
    }

    public int getCurrentColumn() {
        return (int) vnum(values, vkey("CurrentColumn"));
    }

    public app.model.sheet.SheetModel getWorkbook() {
        Object v = vget(values, vkey("Workbook"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public void setRegion(int a0, app.model.sheet.RangeDirtyRegion a1) {
        values.put(vkey("Region", a0), a1);
    }
}
