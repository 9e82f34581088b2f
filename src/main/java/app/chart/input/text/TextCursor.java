package app.chart.input.text;

import app.text.view.DocumentView;

/**
 * Text cursor.
 */
public class TextCursor {

    private DocumentView view;

    public DocumentView getView() {
        return view;
    }

    public static long getTextStart(long l) {
        return 0L;
    }
}
