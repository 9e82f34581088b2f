package examples;

import app.mailmerge.ui.EnvelopeOptionsDialog;
import emo.file.print.PrintController;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * What the word processor's envelope printing does with the envelope feed options of mail merge:
 * it opens app.mailmerge.ui.EnvelopeOptionsDialog on its print settings; a user picks the fourth
 * feed, face down, and presses OK; the print settings then hold the choice.
 */
public class EnvelopeOptions {

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> run(Main.start()));
        System.exit(0);
    }

    static void run(AppContext app) {
        PrintController settings = new PrintController();
        System.out.println("printer: " + PrintController.getCurrentPrinterName());
        System.out.println("before: feed " + Arrays.toString(settings.getEnvelopeFeed(PrintController.getCurrentPrinterName()))
                + ", A4 feed " + settings.getSetup(1).getFeedOrientations());
        EnvelopeOptionsDialog dialog = new EnvelopeOptionsDialog(app.getFrame(), false, settings);
        List<AbstractButton> buttons = new ArrayList<>();
        collect(dialog.getContentPane(), buttons);
        click(buttons, "\u6b63\u9762\u5411\u4e0b(D)");      // face down
        buttons.get(3).doClick();                             // the fourth feed picture
        click(buttons, "\u6a2a\u5411\u9001\u7eb8(L)");      // A4 fed landscape
        click(buttons, "\u786e\u5b9a");                      // OK
        System.out.println("dialog shown after OK: " + dialog.isShowing());
        System.out.println("after: feed " + Arrays.toString(settings.getEnvelopeFeed(PrintController.getCurrentPrinterName()))
                + " (feed, face down, counter-clockwise), A4 feed " + settings.getSetup(1).getFeedOrientations()
                + " (0 portrait, 1 landscape)");
    }

    static void collect(Container c, List<AbstractButton> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton) {
                out.add((AbstractButton) k);
            }
            if (k instanceof Container) {
                collect((Container) k, out);
            }
        }
    }

    static void click(List<AbstractButton> buttons, String text) {
        for (AbstractButton b : buttons) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new IllegalStateException("no button " + text);
    }
}
