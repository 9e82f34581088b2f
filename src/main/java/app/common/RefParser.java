package app.common;

import app.ref.CellRef;

/**
 * Reads the book part of an external reference ("[Book.xls]Sheet1" or "'C:\dir\[Book.xls]Sheet1'").
 */
public class RefParser {

    /**
     * True when {@code text} names a book in brackets; {@code original} is the text as typed. The
     * reference is not changed here.
     */
    public static boolean parseBookName(String text, String original, CellRef ref) {
        if (text == null) {
            return false;
        }
        String t = text.startsWith("'") ? text.substring(1) : text;
        int open = t.indexOf('[');
        int close = t.indexOf(']');
        return open >= 0 && close > open + 1;
    }
}
