package app.slides.clipboard;

import app.slides.view.SlideDocument;

/**
 * Stand-in for the slides program, which this project does not hold: the copier of a slides
 * document's selection keeps what was copied last (the mode and the document).
 */
public class ClipboardCopier {
    private static final ClipboardCopier instance = new ClipboardCopier();

    private int mode = -1;
    private SlideDocument source;

    public static ClipboardCopier getInstance() {
        return instance;
    }

    /** Copies the selection of doc; mode 1 is a cut. */
    public void copy(int mode, SlideDocument doc) {
        this.mode = mode;
        this.source = doc;
    }

    public int getMode() {
        return mode;
    }

    public SlideDocument getSource() {
        return source;
    }
}
