package app.doc.model;

import app.core.text.model.TextDocument;
import app.model.text.attr.TextAttributes;

/**
 * Content builder.
 */
public class ContentBuilder {

    public static Object createPlaceholder(TextDocument textDocument, Object value, long l, long l2) {
        return null;
    }

    public static Object createRange(TextDocument textDocument, TextAttributes textAttributes, long l, long l2) {
        return null;
    }
}
