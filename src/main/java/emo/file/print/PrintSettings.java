package emo.file.print;

import app.cell.comment.CellCommentMediator;
import app.core.sheet.Sheet;
import app.editor.model.text.DocumentModel;
import app.text.view.DocumentView;
import emo.doors.address.CellAddress;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * The class type of PrintSettings.
 */
public class PrintSettings {
    public static Object[] MARGIN_PRESETS;
    public static int[] dpi;
    public static Object[] PAPER_SIZES;
    private static Object attributeStore;
    private int scale;
    private boolean fitToPage;
    private boolean showHeaders;
    private CellAddress startCell;
    private CellAddress endCell;
    private static Object instance;
    private boolean downThenOver;
    private int printWidth;
    private int printHeight;
    private int horizontalMargin;
    private double topMargin;
    private double bottomMargin;
    private boolean centered;
    private boolean color;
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
    private int paperSize;
    private int fitPagesTall;
    private int fitPagesWide;
    private String printerName;
    private boolean printGridlines;
    private double paperWidth;
    private double paperHeight;
    private int pagesWide;
    private boolean fitEnabled;
    private int pagesTall;
    private boolean printMode;
    private boolean wrapText;
    private int leftBorder;
    private int rightBorder;
    private static Object views;
    private int pageWidth;
    private int pageHeight;
    private int fitHeight;
    private int fitWidth;
    private String rangeName;
    private boolean verticalOrder;
    private int scalePercent;

    public static Object getAttributeStore() {
        return attributeStore;
    }

    public int getScale() {
        return scale;
    }

    public boolean isFitToPage() {
        return fitToPage;
    }

    public void setScale(int n) {
        this.scale = n;
    }

    public boolean isShowHeaders() {
        return showHeaders;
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

    public static Object getInstance() {
        return instance;
    }

    public boolean isDownThenOver() {
        return downThenOver;
    }

    public int getPrintWidth() {
        return printWidth;
    }

    public int getPrintHeight() {
        return printHeight;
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
        return fitPagesTall;
    }

    public int getFitPagesWide() {
        return fitPagesWide;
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

    public void setScalePercent(int n) {
        this.scalePercent = n;
    }

    public int getPagesTall() {
        return pagesTall;
    }

    public static Object getSetup(DocumentModel documentModel, int n1, int n2) {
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

    public static DocumentView getActiveView(AppContext appContext) {
        return null;
    }

    public static Object getViews() {
        return views;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getFitHeight() {
        return fitHeight;
    }

    public int getFitWidth() {
        return fitWidth;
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

    public static Sheet getActiveEditor(AppContext appContext) {
        return null;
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
}
