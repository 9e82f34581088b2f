package examples;

import app.api.text.Bookmark;
import app.api.text.TabStop;
import app.doc.core.CellDocument;
import app.doc.core.LayoutInfo;
import app.doc.extras.BookmarkManager;
import app.doc.extras.DocumentStatistics;
import app.doc.extras.FillTask;
import app.doc.extras.RangeFormatter;
import app.doc.extras.TocSettings;
import app.doc.extras.WatermarkSettings;
import app.format.tabs.DefaultTabStop;
import app.text.view.DocumentView;
import emo.doors.CellData;
import emo.system.AppContext;
import emo.system.Main;

import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * What the word processor's API does with the text-document facades (app.doc.extras): on its
 * document (the stand-in document view and model) it adds a bookmark, adds, modifies and removes
 * it in the active cell of a table in the text, builds a table-of-contents field, sets a
 * watermark, counts, and sets a tab stop (which the word processor's stand-in receives).
 */
public class TextDocument {

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> run(Main.start()));
        System.exit(0);
    }

    static void run(AppContext app) {
        // The word processor's document is a CellDocument without a cell (removeFromCell takes it as one).
        DocumentView document = new DocumentView(app, new CellDocument(null), "Envelopes and labels\nMail merge prints one letter per record.\n");

        BookmarkManager bookmarks = new BookmarkManager(document);
        Bookmark mark = bookmarks.create();
        mark.setName("Intro");
        mark.setType(1);
        bookmarks.add(mark);
        Bookmark back = bookmarks.get("Intro");
        System.out.println("BookmarkManager.add(Intro) -> names " + Arrays.toString(bookmarks.getNames())
                + ", get: " + back.getName() + " type " + back.getType());

        // The cell bookmarks work on the active cell (a cell of a table in the text); modifyInCell
        // finds the cell's style by the bookmark's old name in the cell's own styles.
        CellData cell = new CellData("Subtotal", 0);
        app.getFilterContext().setActiveCell(cell);
        LayoutInfo cellStyles = new CellDocument(cell).getLayout();
        System.out.println("the cell's bookmarks before: " + Arrays.toString(cellStyles.getStyleNames()));
        mark.setFont("Arial 10");
        bookmarks.addToCell(mark);
        System.out.println("BookmarkManager.addToCell(Intro, font Arial 10) -> the cell's bookmarks " + Arrays.toString(cellStyles.getStyleNames())
                + ", attributes " + Arrays.toString(cellStyles.getStyleAttributes("Intro")) + " type " + cellStyles.getStyleType(cellStyles.getStyleIndex("Intro")));
        mark.setFont("Arial 12");
        bookmarks.modifyInCell("Intro", mark);
        System.out.println("BookmarkManager.modifyInCell(Intro, font Arial 12) -> attributes " + Arrays.toString(cellStyles.getStyleAttributes("Intro")));
        bookmarks.removeFromCell("Intro", 0);
        System.out.println("BookmarkManager.removeFromCell(Intro, 0) -> the cell's bookmarks " + Arrays.toString(cellStyles.getStyleNames())
                + ", the document's " + Arrays.toString(bookmarks.getNames()));

        TocSettings toc = new TocSettings();
        toc.setUseHeadings(true);
        toc.setShowPageNumbers(true);
        toc.setMaxLevel(2);
        System.out.println("TocSettings field code -> " + toc.buildFieldCode());

        WatermarkSettings watermark = new WatermarkSettings();
        watermark.setText("DRAFT");
        watermark.setAngle(45);
        watermark.setVisible(true);
        System.out.println("WatermarkSettings -> " + watermark.getText() + " at " + watermark.getAngle() + " degrees, visible " + watermark.isVisible());

        DocumentStatistics stats = new DocumentStatistics(document, false);
        System.out.println("DocumentStatistics -> characters " + stats.getCharCount() + ", words " + stats.getWordCount(true)
                + ", paragraphs " + stats.getParagraphCount() + ", pages " + stats.getPageCount());

        RangeFormatter tabs = new RangeFormatter(new FillTask(document, new long[] {0, 12}, 24));
        TabStop tab = new DefaultTabStop();
        tab.setPosition(720);
        tabs.setTabStop(0, tab);
        Object[] sent = document.getActionHandler().getApplied().get(0);
        System.out.println("RangeFormatter.setTabStop(paragraph 0, 720) -> the word processor applies "
                + sent[0] + " " + ((java.util.Hashtable) ((java.util.Vector) sent[2]).get(0)).keySet() + " to " + Arrays.toString((long[]) sent[3]));
    }
}
