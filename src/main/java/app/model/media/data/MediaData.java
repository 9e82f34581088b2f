package app.model.media.data;

import static emo.system.Values.*;

/**
 * The MediaData of the spreadsheet model.
 */
public class MediaData {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public app.binding.expr.Expression getExpression() {
        Object v = vget(values, vkey("Expression"));
        return v instanceof app.binding.expr.Expression ? (app.binding.expr.Expression) v : null;
    }

    public app.model.sheet.SheetModel getSource() {
        Object v = vget(values, vkey("Source"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    /** The data source the media is bound to, or null. */
    public app.model.binding.DataSource getDataSource() {
        Object v = values.get("DataSource");
        return v instanceof app.model.binding.DataSource ? (app.model.binding.DataSource) v : null;
    }

    public void setDataSource(app.model.binding.DataSource source) {
        values.put("DataSource", source);
    }
}
