package app.doc.core;

import app.common.data.ReferenceParser;
import app.editor.model.text.DocumentModel;
import app.text.model.ModelData;
import emo.doors.CellData;

/**
 * The text document of one cell (for example a cell of a table in a text), with its own style
 * sheet; edits to it are grouped between {@link #beginEdit()} and {@link #endEdit()}. It works on
 * the cell's own text document (style sheet and attribute data), so what one CellDocument of the
 * cell changes, the next one made for it finds. Made without a cell (null), it is a text document
 * of its own: the word processor's main document, whose styles removeFromCell removes as well.
 */
public class CellDocument extends DocumentModel {

    private final CellData cell;
    private int editDepth;

    public CellDocument(CellData cell) {
        this.cell = cell;
    }

    public CellData getCell() {
        return cell;
    }

    @Override
    public LayoutInfo getLayout() {
        return cell == null ? super.getLayout() : cell.getTextDocument().getLayout();
    }

    @Override
    public ModelData getModelData() {
        return cell == null ? super.getModelData() : cell.getTextDocument().getModelData();
    }

    public void beginEdit() {
        editDepth++;
    }

    public void endEdit() {
        if (editDepth > 0) {
            editDepth--;
        }
        if (editDepth == 0) {
            getLayout().refresh();
        }
    }

    public boolean isEditing() {
        return editDepth > 0;
    }

    /** Adds a style with the given attributes, name and type. */
    public int addStyle(ReferenceParser attrs, String name, int type) {
        return getLayout().addStyle(attrs == null ? null : attrs.getData(null), name, type);
    }

    public void removeStyle(String name) {
        getLayout().removeStyle(name);
    }
}
