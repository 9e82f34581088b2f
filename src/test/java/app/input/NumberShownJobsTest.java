/*
 * Checks how the view paints numbers against the width of their cell: General results rounded to
 * the digits that fit, a long integer in scientific form, and a fixed format too wide for its cell
 * painted as hashes. painted repaints the whole view through Recorder, a Graphics2D that forwards
 * every call to a real image graphics and records each String it draws with its view position,
 * width and colour. painted then returns the text whose right end and baseline lie in the cell
 * asked for. NumberFormatShownJobsTest uses the same Recorder.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A number typed into a cell is painted to fit the cell: General rounded to the decimals that fit
 * (a large number in scientific form), a fixed number format that does not fit as ####.
 */
@Timeout(60)
class NumberShownJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the test is skipped, as the view must really paint.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Cleared because the answerer is static and would outlive this test.
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** The text the view paints ending in the cell, checked to start in it too. */
    private String painted(int row, int col) throws Exception {
        // Filled by the Recorder while paint runs on the event thread, then read after
        // invokeAndWait returns.
        List<Object[]> drawn = new ArrayList<>();
        Rectangle[] cell = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            cell[0] = view.getCellBounds(row, col);
            // A scratch image of the view's size supplies a real Graphics2D for the Recorder to
            // forward to.
            BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // paint, not repaint, so the whole view draws now, synchronously, into the Recorder.
            view.paint(new Recorder(g, drawn));
            g.dispose();
        });
        // Only the first record that ends in the cell counts.
        for (Object[] d : drawn) {
            // Each record is {text, x, y, width, colour}, so end is the text's right edge.
            int end = (Integer) d[1] + (Integer) d[3];
            int y = (Integer) d[2];
            // The right end must fall in (x, x + width] and the baseline in (y, y + height]: for a
            // cell at x 100 with width 80, a text at x 120 of width 50 ends at 170 and matches.
            if (end > cell[0].x && end <= cell[0].x + cell[0].width && y > cell[0].y && y <= cell[0].y + cell[0].height) {
                // A text that ends in the cell but starts left of it has spilled past the cell's
                // left edge, and that fails the test instead of being returned.
                assertTrue((Integer) d[1] >= cell[0].x, d[0] + " fits the cell");
                return (String) d[0];
            }
        }
        // null when no text ends in the cell, for instance an empty one.
        return null;
    }

    @Test
    void generalNumbersAreRoundedToTheCell() throws Exception {
        // A1 gets a result with endless decimals, and A2 a twelve-digit integer that is expected
        // in scientific form.
        ProgramDriver.edit(app, "=1/3", 0, 0);
        ProgramDriver.edit(app, "123456789012", 1, 0);
        // Waits for A1's result to be the double 1/3, so painting does not catch the cell before
        // it is computed.
        ProgramDriver.until(() -> "result", () -> Double.valueOf(1 / 3.0).equals(ProgramDriver.shown(app, 0, 0)));
        String third = painted(0, 0);
        // 0. followed by at least four 3s, however many the width allows.
        assertTrue(third.matches("0\\.3333+"), third);
        // 123456789012 is 1.23456789012 times 10 to the 11, so the shown form starts 1.2 and ends
        // E+11, with whatever digits fit between.
        assertTrue(painted(1, 0).matches("1\\.2\\d*E\\+11"), painted(1, 0));
    }

    @Test
    void aNumberInANarrowColumnIsRounded() throws Exception {
        // Column index 1, which is B, is narrowed to 30 pixels so 3.14159 cannot show in full.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setColumnPixels(1, 30));
        ProgramDriver.edit(app, "3.14159", 0, 1);
        String shown = painted(0, 1);
        // Accepts 3.1 with at most one more digit, or plain 3, since how many digits fit depends
        // on the font.
        assertTrue(shown.matches("3\\.1\\d?") || shown.equals("3"), shown);
    }

    @Test
    void aFixedFormatWiderThanTheCellShowsHashes() throws Exception {
        ProgramDriver.edit(app, "123456789", 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 0)));
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The code list is found by its component name codes, and 0.00 is picked in it.
            for (JComboBox<?> c : ProgramDriver.all(d.getContentPane(), JComboBox.class)) {
                if ("codes".equals(c.getName())) {
                    c.setSelectedItem("0.00");
                }
            }
        });
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        // The formatted text has twelve characters; the paint check below expects them not to fit.
        assertEquals("123456789.00", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
        // Hashes only, however many the cell holds.
        assertTrue(painted(0, 0).matches("#+"), painted(0, 0));
    }

    /** Draws on g and notes each text drawn: the text, its x and y on the view, its width, its colour. */
    static final class Recorder extends Graphics2D {
        /**
         * The real graphics that each call is passed to, so the image is painted as usual.
         */
        private final Graphics2D g;
        /**
         * Shared with every Recorder that create makes, so texts drawn through child graphics land
         * in the one list that painted reads.
         */
        private final List<Object[]> out;

        Recorder(Graphics2D g, List<Object[]> out) {
            this.g = g;
            this.out = out;
        }

        /**
         * Swing paints each child component through a graphics made by create, so wrapping the
         * copy keeps those children's texts in the record.
         */
        @Override public java.awt.Graphics create() { return new Recorder((Graphics2D) g.create(), out); }
        /**
         * The int form goes through the float form, so each text is recorded once.
         */
        @Override public void drawString(String s, int x, int y) { drawString(s, (float) x, (float) y); }
        @Override public void drawString(String s, float x, float y) {
            // Adding the transform's translation turns the local x and y into view coordinates: a
            // text at x 5, drawn while the graphics is translated by 100, records x 105. The width
            // comes from the current font's metrics and the colour from the current colour.
            out.add(new Object[] {s, (int) (x + g.getTransform().getTranslateX()), (int) (y + g.getTransform().getTranslateY()),
                    g.getFontMetrics().stringWidth(s), g.getColor()});
            // Recorded first, then drawn, so the image still receives the text.
            g.drawString(s, x, y);
        }
        /**
         * This and the remaining overrides pass each call unchanged to g, so font, colour, clip
         * and transform live in the one wrapped graphics that drawString reads.
         */
        @Override public void scale(double a0, double a1) { g.scale(a0, a1); }
        @Override public void fill(java.awt.Shape a0) { g.fill(a0); }
        @Override public void transform(java.awt.geom.AffineTransform a0) { g.transform(a0); }
        @Override public void rotate(double a0, double a1, double a2) { g.rotate(a0, a1, a2); }
        @Override public void rotate(double a0) { g.rotate(a0); }
        @Override public boolean hit(java.awt.Rectangle a0, java.awt.Shape a1, boolean a2) { return g.hit(a0, a1, a2); }
        @Override public java.awt.Paint getPaint() { return g.getPaint(); }
        @Override public void setPaint(java.awt.Paint a0) { g.setPaint(a0); }
        @Override public void draw(java.awt.Shape a0) { g.draw(a0); }
        @Override public boolean drawImage(java.awt.Image a0, java.awt.geom.AffineTransform a1, java.awt.image.ImageObserver a2) { return g.drawImage(a0, a1, a2); }
        @Override public void drawImage(java.awt.image.BufferedImage a0, java.awt.image.BufferedImageOp a1, int a2, int a3) { g.drawImage(a0, a1, a2, a3); }
        @Override public void drawRenderedImage(java.awt.image.RenderedImage a0, java.awt.geom.AffineTransform a1) { g.drawRenderedImage(a0, a1); }
        @Override public void drawRenderableImage(java.awt.image.renderable.RenderableImage a0, java.awt.geom.AffineTransform a1) { g.drawRenderableImage(a0, a1); }
        /**
         * Attributed text and glyph vectors are forwarded without a record; only plain String
         * texts reach the list.
         */
        @Override public void drawString(java.text.AttributedCharacterIterator a0, float a1, float a2) { g.drawString(a0, a1, a2); }
        @Override public void drawString(java.text.AttributedCharacterIterator a0, int a1, int a2) { g.drawString(a0, a1, a2); }
        @Override public void drawGlyphVector(java.awt.font.GlyphVector a0, float a1, float a2) { g.drawGlyphVector(a0, a1, a2); }
        @Override public java.awt.GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
        @Override public void setComposite(java.awt.Composite a0) { g.setComposite(a0); }
        @Override public void setStroke(java.awt.Stroke a0) { g.setStroke(a0); }
        @Override public void setRenderingHint(java.awt.RenderingHints.Key a0, java.lang.Object a1) { g.setRenderingHint(a0, a1); }
        @Override public java.lang.Object getRenderingHint(java.awt.RenderingHints.Key a0) { return g.getRenderingHint(a0); }
        @Override public void setRenderingHints(java.util.Map a0) { g.setRenderingHints(a0); }
        @Override public void addRenderingHints(java.util.Map a0) { g.addRenderingHints(a0); }
        @Override public java.awt.RenderingHints getRenderingHints() { return g.getRenderingHints(); }
        /**
         * Translations land in g, where drawString adds them to each text's position.
         */
        @Override public void translate(double a0, double a1) { g.translate(a0, a1); }
        @Override public void translate(int a0, int a1) { g.translate(a0, a1); }
        @Override public void shear(double a0, double a1) { g.shear(a0, a1); }
        @Override public void setTransform(java.awt.geom.AffineTransform a0) { g.setTransform(a0); }
        @Override public java.awt.geom.AffineTransform getTransform() { return g.getTransform(); }
        @Override public java.awt.Composite getComposite() { return g.getComposite(); }
        @Override public void setBackground(java.awt.Color a0) { g.setBackground(a0); }
        @Override public java.awt.Color getBackground() { return g.getBackground(); }
        @Override public java.awt.Stroke getStroke() { return g.getStroke(); }
        /**
         * Clipping only limits what reaches the image; drawString records a text even where the
         * clip hides it.
         */
        @Override public void clip(java.awt.Shape a0) { g.clip(a0); }
        @Override public java.awt.font.FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
        /**
         * The colour recorded with a text is the one last set here.
         */
        @Override public void setColor(java.awt.Color a0) { g.setColor(a0); }
        /**
         * Disposes the wrapped g; a Recorder made by create wraps its own copy of g.
         */
        @Override public void dispose() { g.dispose(); }
        @Override public java.awt.Color getColor() { return g.getColor(); }
        @Override public void fillRect(int a0, int a1, int a2, int a3) { g.fillRect(a0, a1, a2, a3); }
        @Override public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, java.awt.image.ImageObserver a9) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
        @Override public boolean drawImage(java.awt.Image a0, int a1, int a2, java.awt.image.ImageObserver a3) { return g.drawImage(a0, a1, a2, a3); }
        @Override public boolean drawImage(java.awt.Image a0, int a1, int a2, java.awt.Color a3, java.awt.image.ImageObserver a4) { return g.drawImage(a0, a1, a2, a3, a4); }
        @Override public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, java.awt.image.ImageObserver a5) { return g.drawImage(a0, a1, a2, a3, a4, a5); }
        @Override public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, java.awt.Color a9, java.awt.image.ImageObserver a10) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10); }
        @Override public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, java.awt.Color a5, java.awt.image.ImageObserver a6) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6); }
        @Override public void clipRect(int a0, int a1, int a2, int a3) { g.clipRect(a0, a1, a2, a3); }
        @Override public java.awt.Font getFont() { return g.getFont(); }
        @Override public java.awt.FontMetrics getFontMetrics(java.awt.Font a0) { return g.getFontMetrics(a0); }
        @Override public void drawLine(int a0, int a1, int a2, int a3) { g.drawLine(a0, a1, a2, a3); }
        @Override public void drawPolygon(int[] a0, int[] a1, int a2) { g.drawPolygon(a0, a1, a2); }
        @Override public void fillPolygon(int[] a0, int[] a1, int a2) { g.fillPolygon(a0, a1, a2); }
        @Override public java.awt.Rectangle getClipBounds() { return g.getClipBounds(); }
        @Override public void setPaintMode() { g.setPaintMode(); }
        @Override public void setXORMode(java.awt.Color a0) { g.setXORMode(a0); }
        /**
         * stringWidth in drawString measures with the font set here.
         */
        @Override public void setFont(java.awt.Font a0) { g.setFont(a0); }
        @Override public void setClip(int a0, int a1, int a2, int a3) { g.setClip(a0, a1, a2, a3); }
        @Override public void setClip(java.awt.Shape a0) { g.setClip(a0); }
        @Override public java.awt.Shape getClip() { return g.getClip(); }
        @Override public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) { g.copyArea(a0, a1, a2, a3, a4, a5); }
        @Override public void clearRect(int a0, int a1, int a2, int a3) { g.clearRect(a0, a1, a2, a3); }
        @Override public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawRoundRect(a0, a1, a2, a3, a4, a5); }
        @Override public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillRoundRect(a0, a1, a2, a3, a4, a5); }
        @Override public void drawOval(int a0, int a1, int a2, int a3) { g.drawOval(a0, a1, a2, a3); }
        @Override public void fillOval(int a0, int a1, int a2, int a3) { g.fillOval(a0, a1, a2, a3); }
        @Override public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawArc(a0, a1, a2, a3, a4, a5); }
        @Override public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillArc(a0, a1, a2, a3, a4, a5); }
        @Override public void drawPolyline(int[] a0, int[] a1, int a2) { g.drawPolyline(a0, a1, a2); }
    }
}
