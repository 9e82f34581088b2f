package app.doc.util;

import app.core.text.model.TextDocument;
import app.core.text.model.TextElement;
import app.doc.edit.TextEditor;
import java.util.ArrayList;

/**
 * Date format util.
 */
public class DateFormatUtil {

    public static short[] extractData(short[] shorts) {
        return null;
    }

    public static void addUnique(ArrayList arrayList, int i) {
    }

    public static void registerDataDef(TextDocument textDocument, int i) {
    }

    public static Object getChildren(TextElement textElement, TextDocument textDocument) {
        return null;
    }

    public static Object copyAttrs(short[] shorts) {
        return null;
    }

    public static long getCaretPosition(TextEditor textEditor) {
        return 0L;
    }

    public static void deleteParagraph(TextEditor textEditor) {
    }

    public static String format(double d, String text) {
        return null;
    }
}
