package emo.system;

/** A window of a workbook as the frame list gives it: what the window shows. */
public class WindowEntry {

    private final Object content;

    public WindowEntry(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
