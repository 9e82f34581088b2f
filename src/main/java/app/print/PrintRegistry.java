package app.print;

import app.input.ViewLink;

/**
 * Class print registry used by the sheet program.
 */
public class PrintRegistry {
    static ViewLink instance;

    public static ViewLink getInstance() {
        return instance;
    }
}
