package app.slides.clipboard;

import app.input.ViewLink;

/**
 * Class clipboard copier used by the sheet program.
 */
public class ClipboardCopier {
    static ViewLink instance;

    public static ViewLink getInstance() {
        return instance;
    }
}
