package app.editor.core;

import app.clip.paste.CellBlock;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;

/**
 * Class cell operations used by the sheet program.
 */
public class CellOperations {
    public static void registerShapes(NodeRef[] nodeRefs, DocumentModel documentModel) {
    }

    public static void begin(DocumentModel documentModel, CellBlock cellBlock) {
    }
}
