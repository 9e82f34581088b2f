package app.model.doc.view;

import static emo.system.Values.*;

/**
 * The PreviewPane of the spreadsheet model.
 */
public class PreviewPane {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public app.text.view.DocumentView getView() {
        Object v = vget(values, vkey("View"));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    public app.model.doc.view.PreviewLayout getLayout() {
        Object v = vget(values, vkey("Layout"));
        return v instanceof app.model.doc.view.PreviewLayout ? (app.model.doc.view.PreviewLayout) v : null;
    }

    public app.model.sheet.SheetModel getSource() {
        Object v = vget(values, vkey("Source"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }
}
