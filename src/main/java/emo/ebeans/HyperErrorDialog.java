package emo.ebeans;

import emo.system.MessageBox;

/**
 * An error message with a link to the web site where the missing part can be had. The text is
 * the caller's; it is shown through the message box.
 */
public final class HyperErrorDialog {

    private HyperErrorDialog() {
    }

    public static int showHyperErrorDialog(String text) {
        return MessageBox.ask(null, text);
    }
}
