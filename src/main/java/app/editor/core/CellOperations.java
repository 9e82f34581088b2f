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

    public static void apply(DocumentModel documentModel, long l, NodeRef[] nodeRefs, CellBlock cellBlock) {
    }

    public static void finish(DocumentModel documentModel, long l, long l2, CellBlock cellBlock) {
    }

    public static void restore(DocumentModel documentModel, int n, int n2, CellBlock cellBlock) {
    }
}
