/*
 * Runs three README example programs, each on a freshly started program, and checks that their
 * printed reports contain the expected lines. run swaps System.out for a buffer and runs
 * Main.start and the example together on the event thread. It then restores the stream and
 * disposes the program's frame, so each example starts with no state from the one before.
 */
package examples;

import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The README's examples run their host's part on a started program and print what came back. */
@Timeout(120)
class ExamplesTest {

    private static String run(Consumer<AppContext> example) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        AppContext[] app = new AppContext[1];
        // The capturing stream autoflushes and uses UTF-8, the same charset used to decode the
        // buffer on return. The original stream is restored in finally even if the example throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // The app is stored in the array so the finally block can dispose its frame.
            SwingUtilities.invokeAndWait(() -> example.accept(app[0] = Main.start()));
        } finally {
            System.setOut(out);
            // app[0] stays null if Main.start threw, and then there is no frame to dispose.
            if (app[0] != null) {
                SwingUtilities.invokeAndWait(() -> app[0].getFrame().dispose());
            }
        }
        return printed.toString("UTF-8");
    }

    @Test
    void examplesPrintWhatTheApisDid() throws Exception {
        // Each run starts its own program, so the three examples share no workbook or settings.
        String script = run(ScriptModel::run);
        assertTrue(script.contains("SheetOps.evaluate(Price > 3) -> [3, 4], row 2 hidden true"), script);
        assertTrue(script.contains("paste at E1 -> E3 Pad, F3 4"), script);
        assertTrue(script.contains("pasteAll at H1 -> H2 Ink, I4 null"), script);
        assertTrue(script.contains("on the drawing layer: true, 300x200") && script.contains("on chart sheet true, [Chart1, Data"), script);
        assertTrue(script.contains("the object of cell A7: true"), script);
        assertTrue(script.contains("applyCell(Total) -> 7 named styles [常规, 百分比, 货币, 货币[0], 千位分隔, 千位分隔[0], Total], the cell's style Total bold true fill java.awt.Color[r=255,g=255,b=0]"), script);
        assertTrue(script.contains("CellFormat(A1).setBold, setItalic -> the text view's run 0 of A1 has style 3, getAttributes() a pattern of style 3"), script);
        assertTrue(script.contains("is now a PatternInfo of style 3 (the underline added), getAttributes() still of style 3"), script);
        String text = run(TextDocument::run);
        assertTrue(text.contains("names [Intro], get: Intro type 1"), text);
        assertTrue(text.contains("-> the cell's bookmarks [Intro], attributes [1001, 0] type 0") && text.contains("modifyInCell(Intro, font Arial 12) -> attributes [1001, 1]")
                && text.contains("removeFromCell(Intro, 0) -> the cell's bookmarks [], the document's []"), text);
        String envelope = run(EnvelopeOptions::run);
        assertTrue(envelope.contains("after: feed [5, 1, 0]") && envelope.contains("=1} (0 portrait"), envelope);
    }
}
