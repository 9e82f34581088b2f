package emo.system;

import emo.doors.DocumentModel;

/**
 * Tells whether a document is protected: its attribute "protect" (kind 0 the whole document,
 * other kinds a part of it) is true, or the document is read-only.
 */
public class DocProtector {

    public boolean isProtected(DocumentModel doc, int kind) {
        if (doc == null) {
            return false;
        }
        Object v = doc.getAttribute(kind == 0 ? "protect" : "protect:" + kind);
        return Boolean.TRUE.equals(v) || doc.isReadOnly();
    }
}
