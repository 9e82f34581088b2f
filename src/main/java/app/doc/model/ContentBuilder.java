package app.doc.model;

import app.calc.cell.FormulaCell;
import app.core.text.model.TextDocument;
import app.core.text.model.TextElement;
import app.doc.text.model.TextRange;
import app.model.text.attr.TextAttributes;

/**
 * Builds the content of a text cell or comment: ranges and placeholder elements of a text
 * document, and the cell that holds rows of them.
 */
public class ContentBuilder {

    /** An empty element standing for the characters start..end (for example a field). */
    public static TextElement createPlaceholder(TextDocument doc, short[] attrs, long start, long end) {
        return new TextElement(start, end - start, (byte) 0, -1, attrs);
    }

    /** The span start..end with the given attributes. */
    public static TextRange createRange(TextDocument doc, TextAttributes attributes, long start, long end) {
        return new TextRange(start, end, attributes);
    }

    /** The text cell made of the rows of elements (kind 7 a cell text, 12 a comment). */
    public static FormulaCell build(int kind, TextDocument doc, Object store, TextElement[][] rows) {
        return new ContentCell(doc, rows == null ? 0 : rows.length);
    }

    public static FormulaCell buildContent(int kind, TextDocument doc, Object store, TextRange[][] rows) {
        // The text runs (TextLeaf) of the rows go into the document, a row a paragraph.
        StringBuilder text = new StringBuilder();
        for (int i = 0; rows != null && i < rows.length; i++) {
            for (int j = 0; rows[i] != null && j < rows[i].length; j++) {
                if (rows[i][j] instanceof app.text.model.TextLeaf) {
                    text.append(((app.text.model.TextLeaf) rows[i][j]).getText());
                }
            }
            if (i < rows.length - 1 && text.length() > 0) {
                text.append('\n');
            }
        }
        if (doc != null && text.length() > 0) {
            doc.insertString(Math.max(0, doc.getLength() - 1), text.toString(), null);
        }
        return new ContentCell(doc, rows == null ? 0 : rows.length);
    }

    /** A cell value whose text lives in a text document. */
    static final class ContentCell implements FormulaCell {
        private final TextDocument doc;
        private final int paragraphs;

        ContentCell(TextDocument doc, int paragraphs) {
            this.doc = doc;
            this.paragraphs = Math.max(1, paragraphs);
        }

        @Override
        public TextDocument getContent() {
            return doc;
        }

        @Override
        public String getText() {
            return doc == null ? "" : doc.getText();
        }

        @Override
        public int getParagraphCount() {
            return paragraphs;
        }

        @Override
        public long getEndPosition(TextDocument d) {
            return doc == null ? 0 : doc.getLength() - 1;
        }
    }

    /** An empty text cell of the given kind (12 a comment). */
    public static FormulaCell createEmpty(int kind, TextDocument doc) {
        return new ContentCell(doc, 1);
    }
}
