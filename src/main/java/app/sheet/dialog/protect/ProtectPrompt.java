package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * What the protection dialogs share: the password prompt, and the passwords of the workbooks'
 * structure and sharing protection (a sheet keeps its own password).
 */
public final class ProtectPrompt {

    /** The kinds of workbook password. */
    public static final int STRUCTURE = 0;
    public static final int SHARING = 1;

    private static final Map<Workbook, String[]> PASSWORDS = new WeakHashMap<Workbook, String[]>();

    /** The answer of the next prompts, for runs with no one at the screen (tests); null asks. */
    public static java.util.Deque<String> answers;

    private ProtectPrompt() {
    }

    /** Asks for a password; null when cancelled. */
    public static String askPassword(Object parent, String title) {
        if (answers != null) {
            return answers.poll();
        }
        JPasswordField field = new JPasswordField(16);
        JOptionPane pane = new JOptionPane(new Object[] {"Password (optional):", field}, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION) {
            @Override
            public void selectInitialValue() {
                // OK stays the default button (Enter), the typing goes into the password field
                super.selectInitialValue();
                field.requestFocusInWindow();
            }
        };
        javax.swing.JDialog dialog = pane.createDialog(parent instanceof Component ? (Component) parent : null, title);
        dialog.setVisible(true);
        dialog.dispose();
        return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? new String(field.getPassword()) : null;
    }

    /** Tells the user something (a wrong password, say). */
    public static void tell(Object parent, String message) {
        if (answers == null) {
            JOptionPane.showMessageDialog(parent instanceof Component ? (Component) parent : null, message);
        }
    }

    public static synchronized void setPassword(Workbook book, int kind, String password) {
        String[] p = PASSWORDS.computeIfAbsent(book, k -> new String[2]);
        p[kind] = password;
    }

    /** True when password opens the protection of that kind (no password set opens it too). */
    public static synchronized boolean checkPassword(Workbook book, int kind, String password) {
        String[] p = PASSWORDS.get(book);
        String set = p == null ? null : p[kind];
        return set == null || set.isEmpty() || set.equals(password);
    }

    public static synchronized boolean hasPassword(Workbook book, int kind) {
        String[] p = PASSWORDS.get(book);
        return p != null && p[kind] != null && !p[kind].isEmpty();
    }
    /** 683 on a protected sheet whose empty password fails: asks the password and unprotects. */
    public static void unprotectDialog(Object parent, Workbook book, boolean sheet) {
        if (sheet) {
            String password = askPassword(parent, "Unprotect Sheet");
            if (password != null && !book.getActiveSheet().unprotect(password)) {
                tell(parent, "The password is not correct.");
            }
        } else {
            // 694: the sharing protection has a password
            String password = askPassword(parent, "Unprotect Sharing");
            if (password != null) {
                if (checkPassword(book, SHARING, password)) {
                    book.setProperty(0, 1, 11, null);
                    setPassword(book, SHARING, null);
                } else {
                    tell(parent, "The password is not correct.");
                }
            }
        }
    }

    /** 746 with a password: asks it and ends the sharing (property 15). */
    public static void unshareDialog(Object parent, Workbook book, String title) {
        String password = askPassword(parent, title);
        if (password != null) {
            if (checkPassword(book, SHARING, password)) {
                book.setProperty(0, 1, 15, null);
                setPassword(book, SHARING, null);
            } else {
                tell(parent, "The password is not correct.");
            }
        }
    }

    /** 683 on an unprotected sheet: protects it with the password typed (empty for none). */
    public static void protectSheetDialog(Object parent, Workbook book) {
        String password = askPassword(parent, "Protect Sheet");
        if (password != null) {
            book.getActiveSheet().protect(password, 0);
        }
    }

    /** 683 on an unprotected sheet locked by sharing. */
    public static void sharedSheetDialog(Object parent, Workbook book) {
        tell(parent, "The sheet is shared and locked: its protection can't be changed now.");
    }

    /** 684: protects the workbook's structure, or takes that protection off when it is on. */
    public static void protectWorkbookDialog(Object parent, Workbook book) {
        if (book.isProtected()) {
            String password = askPassword(parent, "Unprotect Workbook");
            if (password != null) {
                if (checkPassword(book, STRUCTURE, password)) {
                    book.setProtected(false);
                    setPassword(book, STRUCTURE, null);
                } else {
                    tell(parent, "The password is not correct.");
                }
            }
        } else {
            String password = askPassword(parent, "Protect Workbook");
            if (password != null) {
                setPassword(book, STRUCTURE, password);
                book.setProtected(true);
            }
        }
    }

    /** 694 with no sharing protection: turns it on ({on, has password}). */
    public static void protectSharingDialog(Object parent, Workbook book) {
        String password = askPassword(parent, "Protect Sharing");
        if (password != null) {
            setPassword(book, SHARING, password);
            book.setProperty(0, 1, 11, new int[] {1, password.isEmpty() ? 0 : 1});
        }
    }
}
