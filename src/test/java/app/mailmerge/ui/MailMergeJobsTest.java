/*
 * Drives the mail-merge flow of the running application through its real Swing windows, and checks
 * the envelope options dialog. start() launches the application and, on the event thread, writes a
 * three-row sheet: a header of Name and Email, then two people. It then makes every message box
 * answer 0. close() clears that answerer and disposes every showing window before the frame. The
 * merge test opens the menu item with invokeLater, polls with await for each dialog in turn, and
 * reads the result from the word-processor view once the event queue drains. The envelope test
 * reopens the dialog for each printer against one shared PrintController.
 */
package app.mailmerge.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.SheetModel;
import app.text.view.DocumentView;
import app.writer.merge.data.MergeController;
import app.writer.merge.data.MergeHost;
import app.controls.image.ImageToggleButton;
import emo.ebeans.ERange;
import emo.file.print.PrintController;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tools > Mail Merge...: the data range of the sheet (field names on its first row) goes to the
 * word processor's stand-in, the recipients are listed and the ticked ones taken for the merge.
 */
@Timeout(60)
class MailMergeJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            SheetModel sheet = app.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
            sheet.setCellValue(0, 0, "Name");
            sheet.setCellValue(0, 1, "Email");
            sheet.setCellValue(1, 0, "Ann");
            sheet.setCellValue(1, 1, "ann@example.org");
            sheet.setCellValue(2, 0, "Bob");
            sheet.setCellValue(2, 1, "bob@example.org");
        });
        // Installed after startup returns, so only prompts raised later by the test bodies are
        // answered automatically.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    // Dialogs left open by a failed step are disposed first, so the next test does
                    // not start beside stray windows.
                    if (w != app.getFrame() && w.isShowing()) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    /**
     * Depth-first search in child order that returns the first component of the type, or null when
     * none matches. A matching container is returned before its own children are searched.
     */
    private static <T extends Component> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Polls all windows every 50 ms for up to 200 rounds, about 10 seconds, and returns the first
     * showing window of the type. It runs off the event thread, so the dialog it waits for can
     * open and be handled meanwhile.
     */
    private static <T extends Window> T await(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    void tickedRecipientsOfTheRangeAreTakenForTheMerge() throws Exception {
        // Queued with invokeLater rather than run with invokeAndWait, because the click leads to a
        // dialog and this thread must stay free to find it with await. The inner return stops at
        // the first item with the label.
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && "Mail Merge...".equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
        });
        MailMergeRangeDialog range = await(MailMergeRangeDialog.class);
        // A1:B3 covers the header row plus both data rows. It is typed into the first ERange found
        // in the dialog.
        SwingUtilities.invokeAndWait(() -> find(range, ERange.class).setText("A1:B3"));
        // OK is queued for the same reason as the menu click: it leads straight to the next
        // dialog.
        SwingUtilities.invokeLater(() -> range.ok.doClick());
        MailMergeRecipientDialog recipients = await(MailMergeRecipientDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(recipients, JTable.class);
            // The header row yields the column names rather than a recipient, so two rows remain.
            // Names sit in column 2 and emails in column 3, while column 1 takes the Boolean tick.
            assertEquals(2, table.getRowCount());
            assertEquals("Ann", table.getValueAt(0, 2));
            assertEquals("bob@example.org", table.getValueAt(1, 3));
            assertEquals("Email", table.getColumnName(3));
            // Unticks Ann, which leaves Bob as the only ticked recipient.
            table.setValueAt(Boolean.FALSE, 0, 1);
            recipients.ok.doClick();
        });
        // An empty task run with invokeAndWait returns only after the events queued by the OK
        // click have been handled.
        SwingUtilities.invokeAndWait(() -> { });
        DocumentView writer = MergeHost.getView(app);
        assertEquals(1, writer.getMergeHandler().getCheckedCount());
        assertEquals(2, ((MergeController) writer.getModules().getModule(7)).getCurrentRecord());
    }

    /** The envelope options (of the word processor's envelope printing) for a printer: the print file, no printer being installed. */
    private EnvelopeOptionsDialog envelopeOptions(PrintController settings, String printer) throws Exception {
        // Set before the dialog is built, so the dialog is tied to the printer named here.
        System.setProperty("emo.print.file", printer);
        // A one-element array lets the lambda hand the dialog back from the event thread.
        EnvelopeOptionsDialog[] d = new EnvelopeOptionsDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new EnvelopeOptionsDialog(app.getFrame(), false, settings));
        return d[0];
    }

    @Test
    void envelopeFeedIsKeptPerPrinter() throws Exception {
        // Runs only where no default print service exists, because printers are then told apart by
        // the emo.print.file property.
        Assumptions.assumeTrue(javax.print.PrintServiceLookup.lookupDefaultPrintService() == null, "printers named by their print file");
        PrintController settings = new PrintController();
        try {
            EnvelopeOptionsDialog a = envelopeOptions(settings, "a.ps");
            SwingUtilities.invokeAndWait(() -> {
                // On a.ps, selects the button with this label and the fourth ImageToggleButton,
                // then confirms so the choices are stored in settings.
                ProgramDriver.button(a, "正面向下(D)").doClick();
                ProgramDriver.all(a, ImageToggleButton.class).get(3).doClick();
                a.ok.doClick();
            });
            // b.ps comes first. A printer never set must show neither choice, and a.ps must still
            // show both afterwards, so the choices are kept per printer. These dialogs are
            // disposed without OK.
            for (String printer : new String[] {"b.ps", "a.ps"}) {
                EnvelopeOptionsDialog d = envelopeOptions(settings, printer);
                SwingUtilities.invokeAndWait(() -> {
                    // The expected selected state is true only for a.ps. The printer name is the
                    // failure message.
                    assertEquals(printer.equals("a.ps"), ProgramDriver.button(d, "正面向下(D)").isSelected(), printer);
                    assertEquals(printer.equals("a.ps"), ProgramDriver.all(d, ImageToggleButton.class).get(3).isSelected(), printer);
                    d.dispose();
                });
            }
        } finally {
            // Cleared in finally, so a failed assertion does not leave the property set for later
            // tests.
            System.clearProperty("emo.print.file");
        }
    }
}
