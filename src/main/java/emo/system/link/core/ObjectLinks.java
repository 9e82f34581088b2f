package emo.system.link.core;

import emo.doors.CellData;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.system.link.model.LinkBase;

/**
 * The links of a document whose source or client is an object (a shape): makes the source link of
 * a shape and pastes a link to a copied object into a sheet.
 */
public class ObjectLinks {

    private final DocumentModel document;

    public ObjectLinks(DocumentModel document) {
        this.document = document;
    }

    /** The source link of the shape objectId on the sheet at sheetIndex of this document. */
    public SourceLink obtainShapeLink(int sheetIndex, int objectId, int mode) {
        return new ShapeSourceLink(document.getAppContext(), document.getName(), sheetIndex, objectId, mode);
    }

    /**
     * Pastes a link to the copied object (link) into the sheet kept in storage: the source is
     * registered with its document's link manager and a shape client link is stored in the sheet
     * (slot 79). Returns the change, also posted under undoName; null when nothing was linked.
     */
    public Change pasteObjectLink(CellData storage, Object frame, Object view, LinkBase link, long position,
            String undoName) {
        if (!(link instanceof SourceLink) || storage == null) {
            return null;
        }
        SourceLink source = (SourceLink) link;
        DocumentModel sourceDoc = source.getDocument() != null ? source.getDocument() : document;
        LinkManager manager = sourceDoc.getLinkManager();
        if (manager == null) {
            return null;
        }
        ChangeList list = new ChangeList();
        SourceLink registered = manager.findRegistered(source);
        if (registered == null) {
            list.add(manager.addSource(source));
            registered = source;
        }
        int shapeId = source instanceof ShapeSourceLink ? ((ShapeSourceLink) source).getShapeId() : -1;
        int sheetIndex = storage.getOwner() != null ? storage.getOwner().getSheetIndex() : source.getSheetIndex();
        ShapeClientLink client = new ShapeClientLink(document.getAppContext(), registered.getBinderName(),
                document.getName(), sheetIndex, shapeId, registered.getMode(), (short) 0);
        client.setIndex(storage.addItem(0x4f, client));
        list.add(manager.addClient(registered, client));
        list.end();
        if (document.getWorkbook() != null) {
            app.ss.util.EmbedSSUtil.postUndo(list, document.getWorkbook(), undoName);
        }
        return list;
    }
}
