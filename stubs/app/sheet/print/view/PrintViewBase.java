package app.sheet.print.view;

import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;
import emo.file.print.PrintSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The pages of a sheet as they print, drawn one under the other: the paper of the sheet's print
 * settings, its margins, and the sheet's print area (else its cells from A1 to the last used one),
 * split into pages by the page size and the sheet's manual page breaks.
 * <p>
 * The full print preview lays the pages out through a text renderer (the program's
 * text documents), a host this project lacks: this view is its plain stand-in, drawing the cells'
 * text and the gridlines the settings ask for.
 */
public class PrintViewBase extends JComponent implements java.awt.print.Printable {

    private static final long serialVersionUID = 1L;
    /** The gap around the pages, in pixels at 100%. */
    private static final int GAP = 16;

    private FormatRange formatRange;
    private SheetModel sheetModel;

    public PrintViewBase(SheetModel sheetModel, FormatRange formatRange) {
        this.sheetModel = sheetModel;
        this.formatRange = formatRange;
        setOpaque(true);
        setBackground(Color.GRAY);
    }

    public PrintViewBase() {
    }

    /** The zoom of the view, as a factor (1 is 100%): a zoomable view's is that of its settings. */
    protected float zoomFactor() {
        return this instanceof app.ui.view.zoom.ZoomControl ? Math.max(10, ZoomSettings.getInstance().getZoom()) / 100f : 1f;
    }

    private PrintSettings settings() {
        PrintSettings ps = sheetModel == null ? null : sheetModel.getPrintSettings();
        return ps != null ? ps : new PrintSettings();
    }

    /**
     * The paper {width, height} in pixels at 100% (72 to the inch), as the settings hold it: the
     * orientation commands and Page Setup store the sides already turned for landscape.
     */
    int[] paperSize() {
        PrintSettings ps = settings();
        return new int[] {(int) Math.round(ps.getPaperWidth() * 72), (int) Math.round(ps.getPaperHeight() * 72)};
    }

    /** The print scale of the settings as a factor (1 is 100%); fitting to pages, the layout's scale for them (CellLayout.computeScale). */
    float printScale() {
        PrintSettings ps = settings();
        return ps.isFitToPage() && sheetModel != null ? new app.print.layout.CellLayout().computeScale(ps, sheetModel)
                : Math.max(10, ps.getScale()) / 100f;
    }

    /** The margins {left, top, right, bottom} in pixels at 100%. */
    int[] margins() {
        PrintSettings ps = settings();
        return new int[] {(int) Math.round(ps.getLeftMargin() * 72), (int) Math.round(ps.getTopMargin() * 72),
            (int) Math.round(ps.getRightMargin() * 72), (int) Math.round(ps.getBottomMargin() * 72)};
    }

    /**
     * The first line of each band of pages along rows (rows true) or columns, with one past the
     * last line at the end: a band ends where the next line no longer fits or at a manual break.
     */
    List<Integer> bands(boolean rows) {
        List<Integer> starts = new ArrayList<>();
        if (sheetModel == null) {
            starts.add(0);
            starts.add(1);
            return starts;
        }
        // the print area (Set Print Area) when the sheet has one, else from A1 to the last used cell;
        // an area of whole columns (rows) down to the last used row (across to the last used column)
        emo.doors.address.CellAddress area = sheetModel.getBook() == null ? null
                : app.overlay.PrintRangeManager.getPrintAreaRange(sheetModel.getBook(), sheetModel);
        int first = area == null ? 0 : rows ? area.getStartRow() : area.getStartCol();
        int last = area == null || (rows ? area.getEndRow() == 1048575 : area.getEndCol() == 16383)
                ? Math.max(first, rows ? sheetModel.getLastRow() : sheetModel.getLastColumn())
                : rows ? area.getEndRow() : area.getEndCol();
        starts.add(first);
        int[] paper = paperSize();
        int[] m = margins();
        int room = Math.max(20, Math.round((rows ? paper[1] - m[1] - m[3] : paper[0] - m[0] - m[2]) / printScale()));
        Vector breaks = rows ? sheetModel.getRowBreaks() : sheetModel.getColumnBreaks();
        int used = 0;
        for (int i = first; i <= last; i++) {
            int size = rows ? sheetModel.getRowHeight(i) : sheetModel.getColumnWidth(i);
            boolean manual = breaks != null && breaks.contains(Integer.valueOf(i));
            if (i > starts.get(starts.size() - 1) && (manual || used + size > room)) {
                starts.add(i);
                used = 0;
            }
            used += size;
        }
        starts.add(last + 1);
        return starts;
    }

    /**
     * The pages of the sheet: {first row, first column, last row, last column} each, in the settings'
     * page order: down then over when isDownThenOver, else over then down, as Page Break Preview
     * numbers them (PageNumberPainter.drawCellNumbers).
     */
    public List<int[]> getPages() {
        List<Integer> rowBands = bands(true);
        List<Integer> columnBands = bands(false);
        List<int[]> pages = new ArrayList<>();
        int rows = rowBands.size() - 1, columns = columnBands.size() - 1;
        boolean down = settings().isDownThenOver();
        for (int i = 0; i < rows * columns; i++) {
            int r = down ? i % rows : i / columns, c = down ? i / rows : i % columns;
            pages.add(new int[] {rowBands.get(r), columnBands.get(c), rowBands.get(r + 1) - 1, columnBands.get(c + 1) - 1});
        }
        return pages;
    }

    public int getPageCount() {
        return getPages().size();
    }

    @Override
    public Dimension getPreferredSize() {
        float z = zoomFactor();
        int[] paper = paperSize();
        int n = getPageCount();
        return new Dimension(Math.round((paper[0] + 2 * GAP) * z), Math.round((n * (paper[1] + GAP) + GAP) * z));
    }

    @Override
    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        try {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            float z = zoomFactor();
            g.scale(z, z);
            int[] paper = paperSize();
            int y0 = GAP;
            for (int[] page : getPages()) {
                g.setColor(Color.DARK_GRAY);
                g.fillRect(GAP + 3, y0 + 3, paper[0], paper[1]);
                g.setColor(Color.WHITE);
                g.fillRect(GAP, y0, paper[0], paper[1]);
                Graphics2D sheet = (Graphics2D) g.create(GAP, y0, paper[0], paper[1]);
                paintPage(sheet, page);
                sheet.dispose();
                y0 += paper[1] + GAP;
            }
        } finally {
            g.dispose();
        }
    }

    /** One page on its paper (origin at the paper's corner): its cells within the margins, at the print scale. */
    void paintPage(Graphics2D g, int[] page) {
        int[] paper = paperSize();
        int[] m = margins();
        boolean grid = settings().isPrintGridlines();
        Graphics2D cells = (Graphics2D) g.create(m[0], m[1], paper[0] - m[0] - m[2], paper[1] - m[1] - m[3]);
        cells.scale(printScale(), printScale());
        cells.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        FontMetrics fm = cells.getFontMetrics();
        int y = 0;
        for (int r = page[0]; r <= page[2]; r++) {
            int h = sheetModel.getRowHeight(r);
            int x = 0;
            for (int c = page[1]; c <= page[3]; c++) {
                int w = sheetModel.getColumnWidth(c);
                if (grid) {
                    cells.setColor(Color.LIGHT_GRAY);
                    cells.drawRect(x, y, w, h);
                }
                String text = app.input.SheetView.cellText(sheetModel, r, c);
                if (text != null && !text.isEmpty()) {
                    cells.setColor(Color.BLACK);
                    Graphics2D clip = (Graphics2D) cells.create(x, y, w, h);
                    clip.drawString(text, 2, (h + fm.getAscent() - fm.getDescent()) / 2);
                    clip.dispose();
                }
                x += w;
            }
            y += h;
        }
        cells.dispose();
    }

    /** The printer's page: the paper of the settings, all of it imageable, turned for landscape. */
    public java.awt.print.PageFormat pageFormat(java.awt.print.PrinterJob job) {
        int[] size = paperSize();
        boolean across = settings().isLandscape();
        java.awt.print.PageFormat format = job.defaultPage();
        java.awt.print.Paper paper = new java.awt.print.Paper();
        double w = across ? size[1] : size[0];
        double h = across ? size[0] : size[1];
        paper.setSize(w, h);
        paper.setImageableArea(0, 0, w, h);
        format.setPaper(paper);
        format.setOrientation(across ? java.awt.print.PageFormat.LANDSCAPE : java.awt.print.PageFormat.PORTRAIT);
        return format;
    }

    /** Prints page index of the pages the preview shows. */
    @Override
    public int print(Graphics g, java.awt.print.PageFormat format, int index) {
        List<int[]> pages = getPages();
        if (index >= pages.size()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(format.getImageableX(), format.getImageableY());
        paintPage(g2, pages.get(index));
        g2.dispose();
        return PAGE_EXISTS;
    }

    public SheetModel getSheetModel() {
        return sheetModel;
    }
}
