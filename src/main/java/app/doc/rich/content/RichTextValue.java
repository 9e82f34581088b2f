package app.doc.rich.content;

/**
 * A cell value of rich text: the plain text and the runs of it that carry their own format
 * ({start, end, format index} each).
 */
public class RichTextValue {

    private final String text;
    private final int[][] runs;

    public RichTextValue(String text, int[][] runs) {
        this.text = text == null ? "" : text;
        this.runs = runs == null ? new int[0][] : runs;
    }

    public String getText() {
        return text;
    }

    public int[][] getRuns() {
        return runs.clone();
    }

    @Override
    public String toString() {
        return text;
    }
}
