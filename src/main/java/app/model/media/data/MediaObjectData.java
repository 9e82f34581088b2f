package app.model.media.data;

import static emo.system.Values.*;

/**
 * The MediaObjectData of the spreadsheet model.
 */
public class MediaObjectData {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public app.text.view.DocumentView getDocumentView() {
        Object v = vget(values, vkey("DocumentView"));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    public app.calc.cell.FormulaCell getFormulaCell() {
        Object v = vget(values, vkey("FormulaCell"));
        return v instanceof app.calc.cell.FormulaCell ? (app.calc.cell.FormulaCell) v : null;
    }

    public app.formula.FormulaCalculator getContainer() {
        Object v = vget(values, vkey("Container"));
        return v instanceof app.formula.FormulaCalculator ? (app.formula.FormulaCalculator) v : null;
    }

    public app.text.view.DocumentView getEditor() {
        Object v = vget(values, vkey("Editor"));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    private final MediaAttrList attrList = new MediaAttrList();

    public MediaAttrList getAttrList() {
        return attrList;
    }

    /** The media document of the object: its editor and undo history (made when first asked for). */
    public MediaDocument getMediaData() {
        Object v = vget(values, vkey("MediaData"));
        if (!(v instanceof MediaDocument)) {
            v = new MediaDocument();
            values.put(vkey("MediaData"), v);
        }
        return (MediaDocument) v;
    }

    /** The document inside a media object: the mediator that edits it and its undo history. */
    public static class MediaDocument {
        private final app.draw.mediator.MediaAttributes editor = new app.draw.mediator.MediaAttributes();
        private final app.base.edit.HistoryManager history = new app.base.edit.HistoryManager();

        public app.draw.mediator.MediaAttributes getEditor() {
            return editor;
        }

        public app.base.edit.HistoryManager getHistory() {
            return history;
        }
    }

    public void refresh() {
        values.put("refresh", new Object[] {});
    }

    public app.calc.cell.FormulaCell getCell() {
        Object v = vget(values, vkey("Cell"));
        return v instanceof app.calc.cell.FormulaCell ? (app.calc.cell.FormulaCell) v : null;
    }

    public app.model.tree.node.NodeRef getNodeRef() {
        Object v = vget(values, vkey("NodeRef"));
        return v instanceof app.model.tree.node.NodeRef ? (app.model.tree.node.NodeRef) v : null;
    }

    public int getPayload() {
        return (int) vnum(values, vkey("Payload"));
    }

    public String getText() {
        Object v = vget(values, vkey("Text"));
        return v == null ? null : String.valueOf(v);
    }

    public int getOffset() {
        return (int) vnum(values, vkey("Offset"));
    }

    /**
     * Inserts the text run into the object's text at the offset and keeps the run (x and y are
     * the cell's position in the view, scale its zoom).
     */
    public void insertRun(app.text.model.TextRun run, int x, int y, double scale) {
        vvec(values, vkey("Runs")).add(run);
        String text = getText() == null ? "" : getText();
        int at = Math.max(0, Math.min(getOffset(), text.length()));
        String insert = run.getText() == null ? "" : run.getText();
        values.put(vkey("Text"), text.substring(0, at) + insert + text.substring(at));
        values.put(vkey("Offset"), at + insert.length());
    }

    public Content getContent() {
        Object c = vget(values, vkey("Content"));
        if (!(c instanceof Content)) {
            c = new Content();
            values.put(vkey("Content"), c);
        }
        return (Content) c;
    }

    /** The object's content as the clipboard sees it: marked when it is cut or copied. */
    public static class Content {
        private boolean copyMarked;

        public void markCopy() {
            copyMarked = true;
        }

        public void clearCopyMark() {
            copyMarked = false;
        }

        public boolean isCopyMarked() {
            return copyMarked;
        }
    }

    /** The document of the object's text, with the formula fields in it (made when first asked for). */
    public FieldDocument getDocument() {
        Object v = vget(values, vkey("Document"));
        if (!(v instanceof FieldDocument)) {
            v = new FieldDocument();
            values.put(vkey("Document"), v);
        }
        return (FieldDocument) v;
    }

    /** The document of an object's text: its formula fields. */
    public static class FieldDocument {
        private final FieldManager fieldManager = new FieldManager();

        public FieldManager getFieldManager() {
            return fieldManager;
        }
    }

    /**
     * The formula fields of an object's text. A paste copies each field into the target document;
     * the copy answers queries on it (type 0: the copied formula cell, 1: the target document).
     */
    public static class FieldManager {
        public app.model.assist.AssistantInterface copyField(emo.doors.DocumentModel binder, app.calc.cell.FormulaCell cell) {
            if (cell == null) {
                return null;
            }
            final app.calc.cell.FormulaCell copy = (app.calc.cell.FormulaCell) cell.clone(null, 0, binder, 0, 0);
            final emo.doors.DocumentModel target = binder;
            return new app.model.assist.AssistantInterface() {
                @Override
                public Object query(int type, Object... params) {
                    return type == 0 ? copy : type == 1 ? target : null;
                }
            };
        }
    }
}
