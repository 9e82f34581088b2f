package app.model.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbook's view of its model: the active cell editor and the pending sheet repaints.
 */
public class ModelView {

    private ActiveEditor activeEditor;
    private final List<Object[]> repaints = new ArrayList<>();

    public ActiveEditor getActiveEditor() {
        return activeEditor;
    }

    public void setActiveEditor(ActiveEditor editor) {
        this.activeEditor = editor;
    }

    /** Asks for a repaint of the given sheet; the request is kept until the view takes it. */
    public void repaint(SheetModel sheet, int kind) {
        repaints.add(new Object[] {sheet, kind});
    }

    public List<Object[]> takeRepaints() {
        List<Object[]> out = new ArrayList<>(repaints);
        repaints.clear();
        return out;
    }
}
