package app.slides.clipboard;

import app.input.ViewLink;

/**
 * Class paste handler used by the sheet program.
 */
public class PasteHandler {
    static ViewLink instance;

    public static ViewLink getInstance() {
        return instance;
    }
}
