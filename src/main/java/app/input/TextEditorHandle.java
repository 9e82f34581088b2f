package app.input;

import java.awt.Component;

/**
 * The text editor of a workbook's active view: the component that edits the cell text (the
 * in-place editor while a cell is edited, else the view's component) and the cell editor cursor.
 */
public class TextEditorHandle {
    private final SheetView view;

    public TextEditorHandle(SheetView view) {
        this.view = view;
    }

    public SheetView getView() {
        return view;
    }

    public Component getComponent() {
        Object editing = view.getEditingComponent();
        return editing instanceof Component ? (Component) editing : view.getComponent();
    }

    public app.sheet.text.edit.TextCursor getCursor() {
        return view.getCellEditor();
    }
}
