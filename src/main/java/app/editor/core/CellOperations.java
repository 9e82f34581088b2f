/*
 * Static operations that take a document model with a cell block, node references or offsets; none
 * of them reads its arguments or changes any state, so the order they are called in has no effect
 * and each returns at once.
 */
package app.editor.core;

import app.clip.paste.CellBlock;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;

/**
 * Class cell operations used by the sheet program.
 */
public class CellOperations {
    public static void registerShapes(NodeRef[] nodeRefs, DocumentModel model) {
    }

    public static void begin(DocumentModel model, CellBlock cellBlock) {
    }

    public static void apply(DocumentModel model, long l, NodeRef[] refs, CellBlock cellBlock) {
    }

    public static void finish(DocumentModel model, long startOffset, long endOffset, CellBlock cellBlock) {
    }

    public static void restore(DocumentModel model, long offset, int count, CellBlock cellBlock) {
    }
}
