package emo.system;

/** Shows a message by key: the same message box as {@link MessageBox#show(String)}. */
public final class Messages {

    private Messages() {
    }

    public static int show(String key) {
        return MessageBox.show(key);
    }
}
