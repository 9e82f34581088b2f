package app.doc.tools;

import app.text.view.DocumentView;

/**
 * Counts the parts of the text of a document view: characters (with or without spaces), words,
 * lines, paragraphs; pages, tables and pictures of the word processor's layout.
 * <p>
 * Stand-in for the word processor's layout: pages, tables and pictures are counted from the text
 * alone (one page, none of the others).
 */
public class DocumentCounter {

    private static String textOf(DocumentView view) {
        String t = view == null ? null : view.getText();
        return t == null ? "" : t;
    }

    public static int countCharacters(DocumentView view, int document, int flags) {
        return textOf(view).replace("\n", "").replace("\r", "").length();
    }

    /** Words (runs of non-space characters); {@code asian} counts each East Asian character as a word. */
    public static int countWords(DocumentView view, int document, int flags, boolean asian, boolean notes) {
        String t = textOf(view);
        int words = 0;
        boolean inWord = false;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (asian && c > 0x2e80) {
                words++;
                inWord = false;
            } else if (Character.isWhitespace(c)) {
                inWord = false;
            } else if (!inWord) {
                words++;
                inWord = true;
            }
        }
        return words;
    }

    public static int countLines(DocumentView view, int document, int flags) {
        String t = textOf(view);
        return t.isEmpty() ? 0 : t.split("\n", -1).length;
    }

    public static int countParagraphs(DocumentView view, int document, int flags) {
        int n = 0;
        for (String p : textOf(view).split("\n")) {
            if (!p.trim().isEmpty()) {
                n++;
            }
        }
        return n;
    }

    public static int countPages(DocumentView view, int document, int flags) {
        return 1;
    }

    public static int countTables(DocumentView view, int document, int flags) {
        return 0;
    }

    public static int countImages(DocumentView view, int document, int flags) {
        return 0;
    }
}
