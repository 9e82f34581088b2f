package app.sheet.validation;

import app.font.FontInfo;
import app.input.SheetView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The input-message popup of data validation: a small window near the cell with the title in bold
 * and the message below it. CellValidator keeps one per sheet view.
 */
public class ValidationPopup extends JWindow {

    private static final long serialVersionUID = 1L;

    private final SheetView view;
    private final JLabel titleLabel = new JLabel();
    private final JTextArea messageArea = new JTextArea();

    public ValidationPopup(SheetView view) {
        super(view == null ? null : SwingUtilities.getWindowAncestor(view));
        this.view = view;
        JPanel panel = new JPanel(new BorderLayout(0, 2));
        panel.setBackground(new Color(255, 255, 225));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(3, 4, 3, 4)));
        titleLabel.setFont(FontInfo.defaultFont.deriveFont(java.awt.Font.BOLD));
        messageArea.setFont(FontInfo.defaultFont);
        messageArea.setEditable(false);
        messageArea.setOpaque(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        panel.add(titleLabel, BorderLayout.NORTH);
        panel.add(messageArea, BorderLayout.CENTER);
        setContentPane(panel);
        setFocusableWindowState(false);
    }

    /** The sheet view the popup belongs to. */
    public SheetView getView() {
        return view;
    }

    /**
     * Sets the title and message. Style 1 is the input message of the active cell, 4 a message
     * for another cell (a circled entry); both are shown the same way here.
     */
    public void setContent(SheetView view, String title, String message, int style) {
        titleLabel.setText(title == null ? "" : title);
        titleLabel.setVisible(title != null && title.length() > 0);
        messageArea.setText(message == null ? "" : message);
        // The message wraps at about 30 characters, as the input message box does.
        messageArea.setColumns(Math.min(30, Math.max(1, message == null ? 1 : message.length())));
        pack();
    }

    /** Shows the popup with its top left at (x, y) on the screen; area is the visible sheet area. */
    public void showAt(int x, int y, Rectangle area) {
        setLocation(x, y);
        setVisible(true);
    }

    /** Hides the popup; with dispose set its window is also released. */
    public void hidePopup(boolean dispose) {
        setVisible(false);
        if (dispose) {
            dispose();
        }
    }

    /** The window that owns the popup, or null. */
    public Window getOwnerWindow() {
        return getOwner();
    }
}
