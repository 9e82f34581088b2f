/*
 * Checks the three ways MessageBox answers. A static answerer hook receives the key, the arguments
 * and the button count, and its return is the result. Suppression shows nothing and answers 0.
 * With neither, a real option-pane dialog shows and a click on No returns 1. The hook is cleared
 * after each test.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** MessageBox returns the choice made: by the test hook, and by a click on the real dialog. */
class MessageBoxTest {

    @AfterEach
    void tearDown() {
        MessageBox.answerer = null;
    }

    @Test
    void theAnswererGetsTheKeyArgumentsAndButtonsAndItsChoiceIsReturned() {
        List<Object> seen = new ArrayList<>();
        MessageBox.answerer = (key, args, buttons) -> {
            seen.add(key);
            seen.add(List.of(args));
            seen.add(buttons);
            return 2;
        };
        // The answerer returns 2, so showConfirm returns 2; it saw key "q10020", arguments [Book1]
        // and 3 buttons.
        assertEquals(2, MessageBox.showConfirm("q10020", "Book1"));
        assertEquals(List.of("q10020", List.of("Book1"), 3), seen);
        assertEquals("q10020", MessageBox.lastKey);

        seen.clear();
        // showMessage passes no arguments and 1 button.
        MessageBox.showMessage("w10061");
        assertEquals(List.of("w10061", List.of(), 1), seen);
    }

    @Test
    void aSilencedBoxShowsNothingAndAnswersTheFirstButton() {
        // The finally block turns suppression off even if an assertion fails, so later boxes still
        // show.
        MessageBox.setSuppressed(true);
        try {
            assertEquals(0, MessageBox.showConfirm("c10001"));
            assertEquals("c10001", MessageBox.lastKey);
        } finally {
            MessageBox.setSuppressed(false);
        }
    }

    /**
     * Depth first, by exact button text; null when none matches.
     */
    private static JButton findButton(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton) k).getText())) {
                return (JButton) k;
            }
            if (k instanceof Container) {
                JButton b = findButton((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    void aClickOnNoInTheRealDialogReturnsOne() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        CompletableFuture<Integer> choice = new CompletableFuture<>();
        // showConfirm blocks its event-thread task until the dialog closes, so it runs later and
        // hands its return to the future.
        SwingUtilities.invokeLater(() -> choice.complete(MessageBox.showConfirm("q10020", "Book1")));
        JDialog shown = null;
        JButton no = null;
        // Polls at most 100 times 50 ms apart, about 5 s, for a showing dialog titled with the key
        // that holds the look and feel's No button.
        for (int i = 0; i < 100 && no == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "q10020".equals(((JDialog) w).getTitle())) {
                    shown = (JDialog) w;
                    no = findButton(shown.getContentPane(), javax.swing.UIManager.getString("OptionPane.noButtonText"));
                }
            }
        }
        try {
            assertNotNull(no, "the message box with a No button did not show");
            javax.swing.JOptionPane pane = (javax.swing.JOptionPane) SwingUtilities.getAncestorOfClass(javax.swing.JOptionPane.class, no);
            assertEquals("q10020\nBook1", pane.getMessage()); // no text for a key: the key and the arguments
            final JButton button = no;
            // The click runs on the event thread; the result then must arrive within 5 s and the
            // dialog must be gone.
            SwingUtilities.invokeAndWait(button::doClick);
            assertEquals(1, choice.get(5, TimeUnit.SECONDS));
            assertFalse(shown.isShowing());
        } finally {
            // Disposed here too, so a failed assertion does not leave the dialog open.
            if (shown != null) {
                shown.dispose();
            }
        }
    }
}
