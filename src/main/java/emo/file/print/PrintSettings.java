/*
 * Holds one sheet's page settings in plain fields, and keeps static shared state for the
 * documents: the print setups of each workbook by index, the indices dropped with removed sheets,
 * a table of text views and an ObjectService instance. The printable width and height are worked
 * out from the paper size and margins, not stored. Margin setters accept only non-negative
 * numbers. getSetup, addSetup and removeSheet share the per-document setup list, so an index
 * handed out by addSetup or used by getSetup names the same PrintStyle until removeSheet puts a
 * fresh one in its place. applyAttributes changes object scales and records an undo step for them.
 */
package emo.file.print;

import app.cell.comment.CellCommentMediator;
import app.core.sheet.Sheet;
import app.core.text.model.TextDocument;
import app.editor.model.text.DocumentModel;
import app.model.calc.context.EvalContext;
import app.preview.frame.PreviewFrame;
import app.text.model.ScaleHelper;
import app.text.view.DocumentView;
import emo.doors.address.CellAddress;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * The page setup of a sheet: paper, orientation, margins, scaling or fitting to pages, page
 * order, headers and footers, what is printed (gridlines, headings, range). A new setup is A4
 * portrait at 100%. The static helpers find the setups and views of a document.
 */
public class PrintSettings {
    /** Paper codes of the paper size menu: letter, legal, A3, A4, A5, B5. */
    public static final int[] PAPER_SIZES = {1, 5, 8, 9, 11, 13};
    /** Sides of those papers in inches, long side first. */
    public static final double[][] MARGIN_PRESETS = {{11, 8.5}, {14, 8.5}, {16.54, 11.69}, {11.69, 8.27},
        {8.27, 5.83}, {10.12, 7.17}};
    /** Printer resolution (horizontal, vertical) while printing; null on screen. */
    public static int[] dpi;
    private static TextAttributeStore attributeStore = new TextAttributeStore();
    private int scale = 100;
    private boolean fitToPage;
    private boolean showHeaders;
    private CellAddress startCell;
    private CellAddress endCell;
    /**
     * Static fields initialise in the order they are written, so this shared instance must stay
     * above textService and objectService, which copy it; below them they would copy null.
     */
    private static ObjectService instance = new ObjectService();
    private boolean downThenOver;
    private int printWidth;
    private int printHeight;
    private int horizontalMargin;
    private double topMargin = 0.75;
    private double bottomMargin = 0.75;
    private boolean centered;
    private boolean color = true;
    private int repeatRowCount;
    private int repeatColumnCount;
    private boolean landscape;
    private boolean printHeadings;
    private int headerAlignment;
    private int headerHeight;
    private byte outputMode;
    private String centerHeader;
    private String centerFooter;
    private String leftHeaderFooter;
    /**
     * The default code 9 is the A4 entry of PAPER_SIZES, and the default paper width and height
     * below match its MARGIN_PRESETS sides in portrait: short side as width, long side as height.
     */
    private int paperSize = 9;
    private String printerName;
    private boolean printGridlines;
    /**
     * setPaperSize changes only the code; the printable size is worked out from paperWidth and
     * paperHeight, so those must be set as well when the paper changes.
     */
    private double paperWidth = 8.27;
    private double paperHeight = 11.69;
    private int pagesWide = 1;
    private boolean fitEnabled;
    private int pagesTall = 1;
    private boolean printMode;
    private boolean wrapText;
    private int leftBorder;
    private int rightBorder;
    private static TextViewTable views = new TextViewTable();
    private int pageWidth;
    private int pageHeight;
    private String rangeName;
    private boolean verticalOrder;
    /**
     * Margins are in inches; the defaults give 0.7 at the sides and 0.75 at top and bottom.
     */
    private double leftMargin = 0.7;
    private double rightMargin = 0.7;
    private int printScope;
    private boolean portrait = true;
    private float headerMargin = 0.3f;
    private float footerMargin = 0.3f;
    private float gutter;
    private Object background;
    private Object documentOptions;
    /**
     * Both services are the same object, so an editor made through getTextService is the one
     * getObjectService hands back for the same sheet and kind.
     */
    private static ObjectService textService = instance;
    private static ObjectService objectService = instance;
    private int scalePercent = 100;
    private double cellWidth;
    private double cellHeight;

    public static TextAttributeStore getAttributeStore() {
        return attributeStore;
    }

    public int getScale() {
        return scale;
    }

    /** Same as {@link #isFitEnabled()}. */
    public boolean isFitToPage() {
        // Reads fitEnabled, so setFitEnabled is the setter it follows.
        return fitEnabled;
    }

    public void setScale(int n) {
        this.scale = n;
    }

    public boolean isShowHeaders() {
        // Reads printHeadings, the same field as isPrintHeadings, so setPrintHeadings changes what
        // both report.
        return printHeadings;
    }

    public CellAddress getStartCell() {
        return startCell;
    }

    public CellAddress getEndCell() {
        return endCell;
    }

    public void setFitEnabled(boolean flag) {
        this.fitEnabled = flag;
    }

    public static ObjectService getInstance() {
        return instance;
    }

    public boolean isDownThenOver() {
        // Reads verticalOrder, as isVerticalOrder does; the two always agree.
        return verticalOrder;
    }

    /** The printable width of the page: the paper's width within the left and right margins, at 72 to the inch. */
    public int getPrintWidth() {
        // With the defaults: (8.27 - 0.7 - 0.7) * 72 = 494.64, rounded to 495 points.
        return (int) Math.round((paperWidth - leftMargin - rightMargin) * 72);
    }

    /** The printable height of the page: the paper's height within the top and bottom margins, at 72 to the inch. */
    public int getPrintHeight() {
        // With the defaults: (11.69 - 0.75 - 0.75) * 72 = 733.68, rounded to 734 points.
        return (int) Math.round((paperHeight - topMargin - bottomMargin) * 72);
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public boolean isCentered() {
        return centered;
    }

    public boolean isColor() {
        return color;
    }

    public int getRepeatRowCount() {
        return repeatRowCount;
    }

    public int getRepeatColumnCount() {
        return repeatColumnCount;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setPagesWide(int n) {
        this.pagesWide = n;
    }

    public void setPagesTall(int n) {
        this.pagesTall = n;
    }

    public static boolean isAllowed(DocumentModel documentModel, long l) {
        return false;
    }

    public static void updateMenus(AppContext appContext, boolean flag) {
    }

    public static String getFrameKey(AppContext appContext) {
        return null;
    }

    public static void applySolid(ISolidObject iSolidObject, CellCommentMediator cellCommentMediator) {
    }

    public boolean isPrintHeadings() {
        return printHeadings;
    }

    public int getHeaderAlignment() {
        return headerAlignment;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public byte getOutputMode() {
        return outputMode;
    }

    public String getCenterHeader() {
        return centerHeader;
    }

    public String getCenterFooter() {
        return centerFooter;
    }

    public String getLeftHeaderFooter() {
        return leftHeaderFooter;
    }

    public int getPaperSize() {
        return paperSize;
    }

    public int getFitPagesTall() {
        return pagesTall;
    }

    public int getFitPagesWide() {
        return pagesWide;
    }

    public String getPrinterName() {
        return printerName;
    }

    public boolean isPrintGridlines() {
        return printGridlines;
    }

    public void setPrintGridlines(boolean flag) {
        this.printGridlines = flag;
    }

    public void setLandscape(boolean flag) {
        this.landscape = flag;
        // Orientation is kept in two fields; setting both here keeps isPortrait the opposite of
        // isLandscape.
        this.portrait = !flag;
    }

    public double getPaperWidth() {
        return paperWidth;
    }

    public double getPaperHeight() {
        return paperHeight;
    }

    public void setPaperHeight(double d) {
        this.paperHeight = d;
    }

    public int getPagesWide() {
        return pagesWide;
    }

    public boolean isFitEnabled() {
        return fitEnabled;
    }

    public void setScalePercent(int percent) {
        // Writes both scale fields, so getScale reports the new percent as well.
        this.scale = percent;
        this.scalePercent = percent;
    }

    public int getPagesTall() {
        return pagesTall;
    }

    public static Object getSetup(DocumentModel documentModel, int index, int flags) {
        return null;
    }

    public static boolean isProtected(DocumentModel documentModel, long l) {
        return false;
    }

    public boolean isPrintMode() {
        return printMode;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    public int getLeftBorder() {
        return leftBorder;
    }

    public int getRightBorder() {
        return rightBorder;
    }

    public void setLeftBorder(int leftBorder) {
        this.leftBorder = leftBorder;
    }

    public void setRightBorder(int rightBorder) {
        this.rightBorder = rightBorder;
    }

    /** The active text-document view: the word processor's stand-in view (mail merge). */
    public static DocumentView getActiveView(AppContext appContext) {
        return app.writer.merge.data.MergeHost.getView(appContext);
    }

    public static TextViewTable getViews() {
        return views;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getFitHeight() {
        // Same field as getFitPagesTall and getPagesTall; getFitWidth likewise reads pagesWide.
        return pagesTall;
    }

    public int getFitWidth() {
        return pagesWide;
    }

    public String getRangeName() {
        return rangeName;
    }

    public boolean isVerticalOrder() {
        return verticalOrder;
    }

    public void setPrinterName(String text) {
        this.printerName = text;
    }

    /** The text editor open in the shape of the active view, or null when none is. */
    public static DocumentView getActiveEditor(AppContext appContext) {
        // Each link of the chain is checked, so a missing context, mediator or view gives null
        // instead of throwing.
        IShapeMediator mediator = appContext == null ? null : appContext.getShapeMediator();
        Object editor = mediator == null || mediator.getView() == null ? null : mediator.getView().getEditor();
        // An editor of any other type also gives null.
        return editor instanceof DocumentView ? (DocumentView) editor : null;
    }

    public static DocumentView getEditingView(AppContext appContext) {
        return null;
    }

    public void setPrintHeadings(boolean flag) {
        this.printHeadings = flag;
    }

    public static int addSetup(DocumentModel documentModel, int n) {
        return 0;
    }

    public static void removeSheet(DocumentModel documentModel, Integer integer) {
    }

    /** The print setups removed with their sheets, by document. */
    private static final java.util.Map<Object, java.util.Set<Integer>> removedSetups = new java.util.HashMap<>();

    /** Drops the print setup with this index kept for a sheet of the workbook document. */
    public static void removeSheet(emo.doors.DocumentModel documentModel, Integer integer) {
        // The index is recorded even when it is out of range or the document has no setups yet.
        removedSetups.computeIfAbsent(documentModel, k -> new java.util.HashSet<>()).add(integer);
        java.util.List<Object> list = bookSetups.get(documentModel);
        // The slot is replaced rather than removed, so the setups after it keep their indices; an
        // index outside the list changes nothing there.
        if (list != null && integer != null && integer >= 0 && integer < list.size()) {
            list.set(integer, new PrintStyle());
        }
    }

    /** The three texts joined, such as a sheet name, "!" and a name. */
    public static String concat3(String text1, String text2, String text3) {
        // String.valueOf turns null into the text "null": concat3("Sheet1", "!", null) gives
        // "Sheet1!null".
        return String.valueOf(text1).concat(String.valueOf(text2)).concat(String.valueOf(text3));
    }

    /** The editor type of a text editor (DocumentView.getEditorType). */
    public static final int TEXT_EDITOR = 1;

    public static boolean isTextEditor(int n) {
        // Only the one editor type counts; every other value, zero included, is false.
        return n == TEXT_EDITOR;
    }

    public static boolean isActive(int n) {
        return false;
    }

    public static boolean isPrintPreview(int n) {
        return false;
    }

    public static boolean isScaledView(int n) {
        return false;
    }

    /** The left margin in inches. */
    public double getLeftMargin() {
        return leftMargin;
    }

    /** The right margin in inches. */
    public double getRightMargin() {
        return rightMargin;
    }

    private static double inches(Object value, double old) {
        // Only a non-negative Number is taken: 0 and 1.5 are kept, while -1, null or the text "1"
        // leave the old margin in place.
        return value instanceof Number && ((Number) value).doubleValue() >= 0 ? ((Number) value).doubleValue() : old;
    }

    /** Sets the left margin in inches (a number; anything else leaves it). */
    public void setLeftMargin(Object value) {
        leftMargin = inches(value, leftMargin);
    }

    public void setTopMargin(Object value) {
        topMargin = inches(value, topMargin);
    }

    public void setRightMargin(Object value) {
        rightMargin = inches(value, rightMargin);
    }

    public void setBottomMargin(Object value) {
        bottomMargin = inches(value, bottomMargin);
    }

    public int getPrintScope() {
        return printScope;
    }

    /** Sets the header's distance from the page's top edge, in inches. */
    public void setHeaderMargin(Object value) {
        // inches works in double, so the float field is widened to pass as the old value and the
        // result is narrowed back.
        headerMargin = (float) inches(value, headerMargin);
    }

    /** Sets the footer's distance from the page's bottom edge, in inches. */
    public void setFooterMargin(Object value) {
        footerMargin = (float) inches(value, footerMargin);
    }

    public void setCellWidth(double d) {
        this.cellWidth = d;
    }

    public void setCellHeight(double d) {
        this.cellHeight = d;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public float getHeaderMargin() {
        return headerMargin;
    }

    public float getFooterMargin() {
        return footerMargin;
    }

    public float getGutter() {
        return gutter;
    }

    public Object getBackground() {
        return background;
    }

    public Object getDocumentOptions() {
        return documentOptions;
    }

    public static PreviewFrame findFrame(String text) {
        return null;
    }

    public static ObjectService getTextService() {
        return textService;
    }

    public static ObjectService getObjectService() {
        return objectService;
    }

    public static DocumentView getDocumentView(Object value) {
        return null;
    }

    public static void changeFontSize(TextDocument textDocument, long start, long end, boolean grow) {
    }

    public static ScaleHelper getScaleHelper(Object value, IShapeMediator iShapeMediator) {
        return new ScaleHelper();
    }

    /**
     * Applies an attribute set (such as a character scale) to the objects and repaints them; the
     * sheet view's workbook gets the undo step that puts the objects' scales back.
     */
    public static void applyAttributes(java.awt.Component frame, ISolidObject[] objects,
            app.common.data.ReferenceParser attributes, int flags, Object undoManager, String name) {
        // One parser is reused for every object on undo; its scale is set again before each object
        // is restored.
        app.common.data.ReferenceParser before = new app.common.data.ReferenceParser();
        // The scales are read before applyScale runs, so undo has the values from before the
        // change; objects must not be null, as its length is read here.
        float[] old = new float[objects.length];
        for (int i = 0; i < objects.length; i++) {
            old[i] = ScaleHelper.getScale(objects[i]);
        }
        ScaleHelper.applyScale(attributes, objects);
        // An undo step is recorded only for a sheet view, whose workbook takes it; any other frame
        // gets the change and a repaint but nothing to undo.
        if (frame instanceof app.input.SheetView) {
            app.ss.util.EmbedSSUtil.fireUndoableEdit(new emo.doors.undo.Change() {
                @Override
                public boolean undo() {
                    // When the base undo fails, the objects are left as they are and false is
                    // passed back.
                    if (!super.undo()) {
                        return false;
                    }
                    for (int i = 0; i < objects.length; i++) {
                        // Each object gets its own old scale: with two objects scaled from 1.0 and
                        // 0.8, undo applies 1.0 to the first and 0.8 to the second alone.
                        new ScaleHelper().setScale(before, old[i]);
                        ScaleHelper.applyScale(before, new Object[] {objects[i]});
                    }
                    frame.repaint();
                    return true;
                }

                @Override
                public boolean redo() {
                    if (!super.redo()) {
                        return false;
                    }
                    // Redo reapplies the same attribute set to all the objects, as the first apply
                    // did.
                    ScaleHelper.applyScale(attributes, objects);
                    frame.repaint();
                    return true;
                }
            }, ((app.input.SheetView) frame).getWorkbook(), name);
        }
        // A null frame is allowed here, so the change can be made without anything to repaint.
        if (frame != null) {
            frame.repaint();
        }
    }

    public static Object getUndoManager(Object value, IShapeMediator iShapeMediator) {
        return null;
    }

    public static DocumentView findDocumentView(Object value) {
        return null;
    }

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    public void setPaperWidth(double d) {
        this.paperWidth = d;
    }

    public static String formatText(EvalContext evalContext, Object value, long l, int n) {
        return null;
    }

    /** The four texts joined. */
    public static String concat4(String text1, String text2, String text3, String text4) {
        // Built on concat3, so a null piece also becomes "null".
        return concat3(text1, text2, text3).concat(String.valueOf(text4));
    }

    /** The print setups of each workbook document, by index. */
    private static final java.util.Map<Object, java.util.List<Object>> bookSetups = new java.util.HashMap<>();

    /** The print setup at index of the workbook document; a new one is made for a missing index. */
    public static Object getSetup(emo.doors.DocumentModel documentModel, int index, int kind) {
        // The list for a document is made on first use, by getSetup or addSetup alike.
        java.util.List<Object> list = bookSetups.computeIfAbsent(documentModel, k -> new java.util.ArrayList<>());
        // Missing slots up to the index are filled with new setups: asking for index 2 of an empty
        // list adds three and returns the third. The index must not be negative, as nothing is
        // added then and list.get throws.
        while (list.size() <= index) {
            list.add(new PrintStyle());
        }
        return list.get(index);
    }

    /** Adds a print setup to the workbook document and returns its index. */
    public static int addSetup(emo.doors.DocumentModel documentModel, int kind) {
        java.util.List<Object> list = bookSetups.computeIfAbsent(documentModel, k -> new java.util.ArrayList<>());
        // Appends at the end, so on an empty list the new setup gets index 0, and the next one 1.
        list.add(new PrintStyle());
        return list.size() - 1;
    }

    /** Copies the page settings of one print setup into another. */
    public static void copySetup(Object from, Object to) {
        // When either argument is not a PrintStyle, nothing is copied.
        if (from instanceof PrintStyle && to instanceof PrintStyle) {
            PrintStyle f = (PrintStyle) from;
            PrintStyle t = (PrintStyle) to;
            t.setLandscape(f.isLandscape());
            t.setScale(f.getScale());
            // The margins are copied with clone instead of passing the same object, so a later
            // margin change on one setup leaves the other alone.
            t.setMargins(f.getMargins().clone());
            t.setGridLines(f.isGridLines());
            t.setHeader(f.getHeader());
            t.setFooter(f.getFooter());
        }
    }
}
