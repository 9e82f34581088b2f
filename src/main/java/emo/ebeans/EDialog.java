package emo.ebeans;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Base of the program's dialogs: a modal JDialog over a frame or dialog. The subclass lays its
 * widgets out on {@link #panel} by position, assigns {@link #ok} and {@link #cancel}, then calls
 * {@link #init} with the dialog's size and {@link #show}. Cancel, Escape and the title bar's close
 * button close the dialog; OK goes to the subclass's listener, which calls {@link #close}.
 * {@link #getResult} tells whether the dialog was closed through OK.
 */
public class EDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /** The result codes. */
    public static final int OK = 0;
    public static final int CANCEL = 1;

    /** The content panel; widgets are placed on it by position. */
    protected EPanel panel;
    public EButton ok;
    public EButton cancel;
    protected int result = CANCEL;
    /** Kind flags a dialog sets for itself (the validity dialog sets 8). */
    protected int dialogFlag;
    private Component defaultFocus;
    /** The component that takes the focus first; a dialog drops it once shown. */
    protected Component first;
    private static Rectangle lastBounds;

    public EDialog(Frame owner, boolean modal) {
        super(owner, modal);
        setup();
    }

    public EDialog(Frame owner, boolean modal, Object data) {
        this(owner, modal);
    }

    public EDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        setup();
    }

    public EDialog(Frame owner, String title, boolean modal) {
        this(owner, modal);
        setTitle(title);
    }

    private void setup() {
        panel = new EPanel();
        panel.setLayout(null);
        setContentPane(panel);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The title bar's close button cancels, as Cancel does (a dialog kept on close is left).
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                if (getDefaultCloseOperation() == DISPOSE_ON_CLOSE) {
                    cancel();
                }
            }
        });
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkEscAndCR(KeyEvent.VK_ESCAPE);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /** The dialog's key handling: Escape (27) cancels, Enter (10) presses OK. Subclasses take keys first. */
    public void checkEscAndCR(int key) {
        if (key == KeyEvent.VK_ESCAPE) {
            cancel();
        } else if (key == KeyEvent.VK_ENTER && ok != null) {
            ok.doClick();
        }
    }

    /**
     * Sizes the dialog to the content width and height (plus the frame's insets), centres it on
     * its owner, hooks up the Cancel button and the OK default button, and returns state, the
     * caller's saved state.
     */
    public int init(int state, int width, int height) {
        panel.setPreferredSize(new java.awt.Dimension(width + 16, height + 16));
        pack();
        setLocationRelativeTo(getOwner());
        if (cancel != null) {
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            });
        }
        if (ok != null) {
            getRootPane().setDefaultButton(ok);
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    result = OK;
                }
            });
        }
        return state;
    }

    /** Sets the button that Enter presses and the one that cancels (null keeps the cancel button). */
    public void setButton(EButton okButton, EButton cancelButton) {
        this.ok = okButton;
        if (cancelButton != null) {
            this.cancel = cancelButton;
        }
        getRootPane().setDefaultButton(okButton);
    }

    /** Alt+{@code key} anywhere in the dialog moves the focus to {@code c} and presses it if it is a button. */
    public void addKey(final JComponent c, char key) {
        String name = "mnemonic-" + key;
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(Character.toUpperCase(key), java.awt.event.InputEvent.ALT_DOWN_MASK), name);
        getRootPane().getActionMap().put(name, new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                c.requestFocusInWindow();
                if (c instanceof javax.swing.AbstractButton) {
                    ((javax.swing.AbstractButton) c).doClick();
                }
            }
        });
    }

    /** The component that gets the focus when the dialog opens. */
    public void setDefaultFocus(Component c) {
        defaultFocus = c;
    }

    /** Shows the dialog; a modal dialog returns when it is closed. */
    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        if (defaultFocus != null) {
            final Component c = defaultFocus;
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    c.requestFocusInWindow();
                }
            });
        }
        super.show();
    }

    /** Closes the dialog through Cancel or Escape. */
    public void cancel() {
        result = CANCEL;
        close();
    }

    /**
     * Closes the dialog and remembers where it was. The dialog's clean-up (extraAction) runs once
     * the event being handled is done, as the window-closed event comes: the code that called
     * close() (an OK handler) still reads the dialog's fields after it.
     */
    public void close() {
        saveLocation();
        setVisible(false);
        dispose();
        javax.swing.SwingUtilities.invokeLater(this::extraAction);
    }

    /** The text put before the dialog's title (the program part it belongs to); null for none. */
    protected String getPrefix(Object context) {
        return null;
    }

    /**
     * Checks the controls of comp (a tab being left) before another tab is shown; false keeps
     * the tab. Everything passes by default.
     */
    protected boolean autoCheck(java.awt.Component comp) {
        return true;
    }

    /** Run once the dialog is closed: subclasses drop what they hold here. */
    protected void extraAction() {
    }

    /** Remembers the dialog's place for the next dialog opened. */
    public void saveLocation() {
        lastBounds = getBounds();
    }

    public static Rectangle getLastBounds() {
        return lastBounds;
    }

    /** OK or CANCEL: how the dialog was closed. */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public EPanel getPanel() {
        return panel;
    }
}
