package emo.system;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Shows a modal message by key and returns the button chosen: 0 for the first button (OK or
 * Yes), 1 for the second (No), 2 for the third (Cancel), -1 when closed. The message texts are in
 * a resource that this project does not hold, so the dialog shows the key and the caller's
 * arguments. The buttons follow the key's first letter: "c" and "q" ask yes, no and cancel; the
 * other keys show OK (showConfirm always asks the three). A box whose caller names its icon and buttons shows those
 * ({@link #showMessage(String, int, int, String)}).
 *
 * <p>A test can answer without a person: set {@link #answerer}; it gets the key, the arguments
 * and the button count, and its answer is returned. While the box is silenced (setSuppressed,
 * setSilent, setQuiet) nothing is shown and 0 is returned. The last key shown is kept in
 * {@link #lastKey}.
 */
public final class MessageBox {

    /** Answers a message box in place of a person. */
    public interface Answerer {
        int answer(String key, Object[] args, int buttons);
    }

    /** When set, answers every message box instead of showing it. */
    public static volatile Answerer answerer;
    /** The key of the last message asked for, and its arguments. */
    public static volatile String lastKey;
    public static volatile Object[] lastArgs;

    private static boolean suppressed;
    private static boolean silent;
    private static boolean quiet;

    private MessageBox() {
    }

    /** The core: shows key with args over parent (a component, or null) and returns the choice. */
    public static int ask(Object owner, String key, Object... args) {
        return ask(owner, key, key != null && (key.startsWith("c") || key.startsWith("q")) ? 3 : 1, args);
    }

    /** Asks with the count of buttons given: 3 asks yes, no and cancel, 1 shows OK. */
    private static int ask(Object owner, String key, int buttons, Object[] args) {
        Component parent = owner instanceof Component ? (Component) owner : null;
        lastKey = key;
        lastArgs = args;
        Answerer a = answerer;
        if (a != null) {
            return a.answer(key, args, buttons);
        }
        if (suppressed || silent || quiet || AppContext.headless) {
            return 0;
        }
        StringBuilder text = new StringBuilder(String.valueOf(key));
        for (Object o : args) {
            if (o != null && !"".equals(o)) {
                text.append('\n').append(o);
            }
        }
        if (parent == null && AppContext.defaultContext != null) {
            parent = AppContext.defaultContext.getFrame();
        }
        if (buttons == 3) {
            int r = JOptionPane.showConfirmDialog(parent, text.toString(), key, JOptionPane.YES_NO_CANCEL_OPTION);
            return r == JOptionPane.CLOSED_OPTION ? -1 : r;
        }
        int type = key != null && key.startsWith("e") ? JOptionPane.ERROR_MESSAGE
                : key != null && key.startsWith("w") ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
        JOptionPane.showMessageDialog(parent, text.toString(), key, type);
        return 0;
    }

    // silencing

    public static void setSuppressed(boolean b) {
        suppressed = b;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static void setSilent(boolean b) {
        silent = b;
    }

    public static boolean isSilent() {
        return silent;
    }

    public static void setQuiet(boolean b) {
        quiet = b;
    }

    public static boolean isQuiet() {
        return quiet;
    }

    // the forms the callers use

    public static int show(String key) {
        return ask(null, key);
    }

    public static int show(Component parent, String key) {
        return ask(parent, key);
    }

    public static int show(String key, Object... args) {
        return ask(null, key, args);
    }

    public static int show(Component parent, String key, Object... args) {
        return ask(parent, key, args);
    }

    public static int showMessage(String key) {
        return ask(null, key);
    }

    public static int showMessage(Component parent, String key) {
        return ask(parent, key);
    }

    public static int showMessage(String key, Object... args) {
        return ask(null, key, args);
    }

    public static int showMessage(Component parent, String key, Object... args) {
        return ask(parent, key, args);
    }

    public static int showMessageWithFlags(String key, int icon, int buttons, String text, int flags) {
        return showMessage(key, icon, buttons, text);
    }

    public static int show(String key, int icon, int buttons, String text) {
        return showMessage(key, icon, buttons, text);
    }

    /**
     * A box titled key showing the text, with the icon (-1 stop, -2 warning, -3 information) and
     * the buttons (-1 OK, -2 OK and Cancel, -4 Retry and Cancel, -6 Yes, No and Cancel) that the
     * caller names. Gives back the button pressed: 0 OK or Yes, 1 Cancel (also when the box is
     * closed), 2 No or Retry.
     */
    public static int showMessage(String key, int icon, int buttons, String text) {
        String ok = UIManager.getString("OptionPane.okButtonText");
        String cancel = UIManager.getString("OptionPane.cancelButtonText");
        String[] labels = {ok};
        int[] codes = {0};
        if (buttons == -2) {
            labels = new String[] {ok, cancel};
            codes = new int[] {0, 1};
        } else if (buttons == -4) {
            labels = new String[] {"Retry", cancel};
            codes = new int[] {2, 1};
        } else if (buttons == -6) {
            labels = new String[] {UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText"), cancel};
            codes = new int[] {0, 2, 1};
        }
        lastKey = key;
        lastArgs = new Object[] {text};
        Answerer a = answerer;
        if (a != null) {
            return a.answer(key, lastArgs, labels.length);
        }
        if (suppressed || silent || quiet || AppContext.headless) {
            return 0;
        }
        int type = icon == -1 ? JOptionPane.ERROR_MESSAGE : icon == -2 ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
        Component parent = AppContext.defaultContext == null ? null : AppContext.defaultContext.getFrame();
        int r = JOptionPane.showOptionDialog(parent, text, key, JOptionPane.DEFAULT_OPTION, type, null, labels, labels[0]);
        return codes[r < 0 ? codes.length - 1 : r];
    }

    public static int showMessageOn(Component parent, String key) {
        return ask(parent, key);
    }

    public static int showOwnedMessage(Component parent, String key) {
        return ask(parent, key);
    }

    public static int showMessageArgs(String key, Object... args) {
        return ask(null, key, args);
    }

    public static int showFormattedMessage(String key, Object... args) {
        return ask(null, key, args);
    }

    public static int showIn(Frame parent, String key) {
        return ask(parent, key);
    }

    public static int showFor(Component parent, String key) {
        return ask(parent, key);
    }

    public static int showDialog(String key) {
        return ask(null, key);
    }

    public static int warn(String key) {
        return ask(null, key);
    }

    public static int showWarning(String key) {
        return ask(null, key);
    }

    public static int showWarning(Object parent, String key, Object... args) {
        return ask(parent, key, args);
    }

    public static int showError(String key) {
        return ask(null, key);
    }

    public static int showError(Component parent, String key, Object... args) {
        return ask(parent, key, args);
    }

    public static int showInfo(Object parent, String key, Object... args) {
        return ask(parent, key, args);
    }

    public static int showNotice(String key) {
        return ask(null, key);
    }

    public static int showAlert(String key) {
        return ask(null, key);
    }

    public static int showRetry(Object parent, String key) {
        return ask(parent, key);
    }

    public static int askChoice(Object parent, String key) {
        return ask(parent, key);
    }

    public static int showWithArgument(Component parent, String key, Object... args) {
        return ask(parent, key, args);
    }

    public static int showWithArgs(String key, Object... args) {
        return ask(null, key, args);
    }

    public static int showFormatted(String key, Object... args) {
        return ask(null, key, args);
    }

    public static int showFormatted(Component parent, String key, Object... args) {
        return ask(parent, key, args);
    }

    public static int showDetail(String key, Object... args) {
        return ask(null, key, args);
    }

    public static int confirm(String key) {
        return ask(null, key);
    }

    public static int confirm(String key, Object... args) {
        return ask(null, key, args);
    }

    // a confirmation asks yes, no and cancel whatever its key (w50015: keep a wrong formula as
    // text, or go back to it)
    public static int showConfirm(String key) {
        return ask(null, key, 3, new Object[0]);
    }

    public static int showConfirm(String key, Object... args) {
        return ask(null, key, 3, args);
    }

    public static int showConfirm(Component parent, String key, Object... args) {
        return ask(parent, key, 3, args);
    }

    public static int check(String key, Object... args) {
        return ask(null, key, args);
    }
}
