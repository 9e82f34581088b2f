package app.doc.core;

import app.common.data.ReferenceParser;
import app.editor.model.text.DocumentModel;
import emo.doors.CellData;

/**
 * The text document of one cell (for example a cell of a table in a text), with its own style
 * sheet; edits to it are grouped between {@link #beginEdit()} and {@link #endEdit()}.
 */
public class CellDocument extends DocumentModel {

    private final CellData cell;
    private final LayoutInfo layout = new LayoutInfo();
    private int editDepth;

    public CellDocument(CellData cell) {
        this.cell = cell;
    }

    public CellData getCell() {
        return cell;
    }

    @Override
    public LayoutInfo getLayout() {
        return layout;
    }

    public void beginEdit() {
        editDepth++;
    }

    public void endEdit() {
        if (editDepth > 0) {
            editDepth--;
        }
        if (editDepth == 0) {
            layout.refresh();
        }
    }

    public boolean isEditing() {
        return editDepth > 0;
    }

    /** Adds a style with the given attributes, name and type. */
    public int addStyle(ReferenceParser attrs, String name, int type) {
        return layout.addStyle(attrs == null ? null : attrs.getData(null), name, type);
    }

    public void removeStyle(String name) {
        layout.removeStyle(name);
    }
}
