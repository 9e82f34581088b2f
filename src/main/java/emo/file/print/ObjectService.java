package emo.file.print;

import app.editor.model.text.DocumentModel;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The service that paste and print use for the drawing objects and text editors of sheets:
 * carrying the settings of copied objects over to their copies, and giving the text editor
 * (with its document) of a sheet.
 */
public class ObjectService {

    /** The text editor of one sheet and kind: holds the document its text is edited in. */
    public static class Editor {
        private final DocumentModel document = new DocumentModel();

        public DocumentModel getDocument() {
            return document;
        }

        public DocumentModel getDocumentModel() {
            return document;
        }
    }

    private final Map<SheetModel, Map<Integer, Editor>> editors = new WeakHashMap<>();

    /** The editor of the sheet for the kind (7 for cell text), made on first use. */
    public synchronized Editor getEditor(SheetModel sheet, int kind) {
        return editors.computeIfAbsent(sheet, s -> new java.util.HashMap<>())
                .computeIfAbsent(kind, k -> new Editor());
    }

    /** Gives each target the name, visibility and text size of the source at its index. */
    public void copySettings(ISolidObject[] sources, ISolidObject[] targets) {
        if (sources == null || targets == null) {
            return;
        }
        for (int i = 0; i < Math.min(sources.length, targets.length); i++) {
            ISolidObject s = sources[i], t = targets[i];
            if (s == null || t == null || s == t) {
                continue;
            }
            t.setName(s.getName());
            t.setIsDefaultName(s.getIsDefaultName());
            t.setHide(s.getHide());
            t.setCommentVisible(s.getCommentVisible());
        }
    }

    /** After a copy: the copies take the settings of their sources. */
    public void copyObjects(ISolidObject[] sources, ISolidObject[] copies) {
        copySettings(sources, copies);
    }

    /** The objects received by a shared workbook take the settings of those sent. */
    public void syncObjects(ISolidObject[] received, ISolidObject[] sent) {
        copySettings(sent, received);
    }

    /** The targets take the properties of the sources at the same index. */
    public void copyProperties(ISolidObject[] targets, ISolidObject[] sources) {
        copySettings(sources, targets);
    }

    /** The text layout of a data store of the given kind: this service lays text out itself. */
    public ObjectService getLayout(emo.doors.DataStore store, int kind) {
        return this;
    }

    /** A new context to lay out and measure text in. */
    public app.model.text.content.TextLayoutContext createContext() {
        return new app.model.text.content.TextLayoutContext();
    }
}
