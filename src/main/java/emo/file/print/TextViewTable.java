package emo.file.print;

import app.model.sheet.Workbook;
import app.text.view.DocumentView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** The text views of the workbooks, one per workbook and kind (7 for cell text), made on first use. */
public class TextViewTable {
    private final Map<Workbook, Map<Integer, DocumentView>> views = new WeakHashMap<>();

    public synchronized DocumentView getView(Workbook book, int kind) {
        return views.computeIfAbsent(book, b -> new HashMap<>()).computeIfAbsent(kind, k -> new DocumentView());
    }
}
