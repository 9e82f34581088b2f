package emo.ss.dialog.pivot;

/**
 * The pivot data field dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotDataFieldDialog {
    private boolean visible;
    private Object frame;
    private app.pivot.field.PivotField field;
    private app.pivot.field.CellSet def;
    private app.core.model.PivotItem ds;

    public PivotDataFieldDialog(Object frame, app.pivot.field.PivotField field, app.pivot.field.CellSet def,
            app.core.model.PivotItem ds) {
        this.frame = frame;
        this.field = field;
        this.def = def;
        this.ds = ds;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
        if (!flag || field == null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        String[] names = app.sheet.pivot.layout.CellStyleFactory.aggregateNames;
        Object choice = javax.swing.JOptionPane.showInputDialog(frame instanceof java.awt.Component
                ? (java.awt.Component) frame : null, null, field.getDisplayName(),
                javax.swing.JOptionPane.PLAIN_MESSAGE, null, names, names[0]);
        if (choice != null) {
            apply(choice.toString());
        }
    }

    /** Sets the summary function of the data field and lays the pivot table out again. */
    public boolean apply(String function) {
        field.setFunction(function);
        return ds instanceof app.sheet.pivot.layout.CellStyleFactory
                && ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
    }
}
