package emo.chart.control;

import app.layout.ChartHolder;
import app.text.view.DocumentView;
import emo.doors.CellData;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import javax.swing.JComponent;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart control class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartControl extends JComponent {

    /** Takes a key that the sheet's input handler passes on to the chart (Shift+F10, Escape). */
    @Override
    public void processKeyEvent(java.awt.event.KeyEvent e) {
        super.processKeyEvent(e);
    }
    public CellData cellData;
    /** The view buttons (normal and page view) of the window. */
    private final emo.system.ViewBar viewBar = new emo.system.ViewBar();

    public emo.system.ViewBar getViewBar() {
        return viewBar;
    }

    public int dataPointer;
    public Object chartPane;
    private AppContext appContext;
    private int selectedIndex;
    private IShapeMediator mediator;
    private DocumentView textView;
    private int selectionCode;
    private boolean textEditing;
    private int chartType;
    private int width;
    private int height;
    private boolean disposed;
    private DocumentView textEditor;
    private int selectionLevel;
    private int editState;
    private int mainType;
    private DocumentView titleEditor;
    private final base.chart.shape.ChartShapeModel shapeModel = new base.chart.shape.ChartShapeModel();
    private int mode;
    private int selectionType;
    private boolean titleEditing;
    private ChartLayout chartLayout = new ChartLayout();
    private int selectedPart;
    private int x;
    private int y;
    private boolean active;
    private DocumentView editorView;
    private int subType;
    private Container parent;
    private ChartHolder holder;
    private int chartWidth;
    private int chartHeight;
    private Object editView;
    private JComponent editorComponent;
    /** The data table of the chart while it is open for editing. */
    private javax.swing.JTable tableEditor;
    private Object attributeRegistry;
    private int maxWidth;
    private int maxHeight;
    private Object undoFactory;
    private java.awt.Component canvas;
    private int selectState;
    private Object painter;
    private boolean dirty;
    private boolean plotInRange;
    private Rectangle plotBounds;
    private float scaleX;
    private float scaleY;
    private boolean canvasMoved;
    private boolean needsRepaint;
    private boolean dataChanged;
    private boolean layoutChanged;
    private int styleIndex;
    private boolean previewMode;
    private int activeElement;
    private boolean keepPlotBounds;
    private float zoom;
    private boolean editing;
    private boolean sheetMode;
    private boolean embedded;
    private int selectedElement;
    private int activeState;
    private int selectionIndex;
    private Object chartSheet;
    private int chartId;

    public ChartControl(Object chartSheet, int chartId) {
        this.chartSheet = chartSheet;
        this.chartId = chartId;
    }

    private Object displayOption;
    private boolean initialized;

    /** How the chart is shown (the wizard's display option); kept as set. */
    public void setDisplayOption(Object option) {
        this.displayOption = option;
    }

    public Object getDisplayOption() {
        return displayOption;
    }

    public void setInitialized(boolean flag) {
        this.initialized = flag;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Brings the chart up to date with its data and layout. */
    public void update() {
        updateLayout();
    }

    /** Lays the chart out again: the stand-in has only its frame, so this repaints it where it stands. */
    public void updateLayout() {
        layoutChanged = false;
        repaint();
        AppContext app = getAppContext();
        if (app != null && app.getActiveView() != null) {
            app.getActiveView().repaint();
        }
    }


    /** The program the chart belongs to: the one set, else that of the workbook of its sheet. */
    public AppContext getAppContext() {
        if (appContext == null && chartSheet instanceof app.model.sheet.SheetModel
                && ((app.model.sheet.SheetModel) chartSheet).getWorkbook() != null) {
            return ((app.model.sheet.SheetModel) chartSheet).getWorkbook().getApplication();
        }
        if (appContext == null && chartSheet instanceof app.input.SheetView) {
            return ((app.input.SheetView) chartSheet).getAppContext(); // the control of a sheet view
        }
        return appContext;
    }

    /*
     * What the chart commands set on the chart (the stand-in keeps them as set): the axis titles
     * and the category axis shown, the series names (legend) and the data table shown, whether the
     * series come from rows or columns, the layout and orientation codes, the display and
     * secondary-axis toggles, the automatic format, the position code and the number format
     * settings of each chart part (title, axis titles, tick labels, data labels).
     */
    private final boolean[] axisTitles = new boolean[2];
    private boolean categoryAxisShown = true;
    private boolean seriesNamesShown = true;
    private boolean dataTableShown;
    private String seriesSource;
    private int layoutCode = -1;
    private int orientation = -1;
    private boolean displayed = true;
    private boolean secondary;
    private boolean autoFormatted;
    private int position = -1;
    private int selectedAxis = -1;
    private final java.util.Map<Integer, app.chart.dialog.FillTask> partSettings = new java.util.HashMap<>();

    public boolean isAxisTitleShown(int axis) {
        return axisTitles[axis];
    }

    /** Shows or hides the title of axis 0 (horizontal) or 1 (vertical). */
    public void setAxisTitleShown(int axis, boolean shown) {
        axisTitles[axis] = shown;
        dirty = true;
    }

    public boolean isCategoryAxisShown() {
        return categoryAxisShown;
    }

    public void setCategoryAxisShown(boolean shown) {
        categoryAxisShown = shown;
        dirty = true;
    }

    public boolean isSeriesNamesShown() {
        return seriesNamesShown;
    }

    public void setSeriesNamesShown(boolean shown) {
        seriesNamesShown = shown;
        dirty = true;
    }

    public boolean isDataTableShown() {
        return dataTableShown;
    }

    public void setDataTableShown(boolean shown) {
        dataTableShown = shown;
        dirty = true;
    }

    /** The series source as the toolbar names it (rows or columns); null until chosen. */
    public String getSeriesSource() {
        return seriesSource;
    }

    public void setSeriesSource(String source) {
        seriesSource = source;
        dataChanged = true;
    }

    public int getLayoutCode() {
        return layoutCode;
    }

    public void setLayoutCode(int code) {
        layoutCode = code;
        layoutChanged = true;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int code) {
        orientation = code;
        layoutChanged = true;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean flag) {
        displayed = flag;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean flag) {
        secondary = flag;
    }

    public boolean isAutoFormatted() {
        return autoFormatted;
    }

    public void setAutoFormatted(boolean flag) {
        autoFormatted = flag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public int getSelectedAxis() {
        return selectedAxis;
    }

    public void setSelectedAxis(int axis) {
        selectedAxis = axis;
    }

    /** The format settings of chart part n: pattern, alignment and number (made on first use). */
    public app.chart.dialog.FillTask getPartSettings(int part) {
        return partSettings.computeIfAbsent(part, k -> new app.chart.dialog.FillTask(k));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The objects drawn over the chart: those of the view it is shown in, unless one was set. */
    public IShapeMediator getMediator() {
        return mediator != null || getAppContext() == null ? mediator : getAppContext().getShapeMediator();
    }

    public DocumentView getTextView() {
        return textView;
    }

    public int getSelectionCode() {
        return selectionCode;
    }

    public boolean isTextEditing() {
        return textEditing;
    }

    public int getChartType() {
        return chartType;
    }

    public void setDirty(boolean flag) {
        this.dirty = flag;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public DocumentView getTextEditor() {
        return textEditor;
    }

    public int getSelectionLevel() {
        return selectionLevel;
    }

    public int getEditState() {
        return editState;
    }

    public int getMainType() {
        return mainType;
    }

    public DocumentView getTitleEditor() {
        return titleEditor;
    }

    public base.chart.shape.ChartShapeModel getShapeModel() {
        return shapeModel;
    }

    public void rebuild() {
    }

    public void setSelectedPart(int n, boolean flag) {
    }

    public void setPlotInRange(boolean flag) {
        this.plotInRange = flag;
    }

    public void setPlotBounds(Rectangle rectangle) {
        this.plotBounds = rectangle;
    }

    public int getMode() {
        return mode;
    }

    public void stopEditing() {
    }

    public int getSelectionType() {
        return selectionType;
    }

    public boolean isTitleEditing() {
        return titleEditing;
    }

    public ChartLayout getChartLayout() {
        return chartLayout;
    }

    public void setCellData(CellData cellData) {
        this.cellData = cellData;
    }

    public void setScaleX(float f) {
        this.scaleX = f;
    }

    public void setScaleY(float f) {
        this.scaleY = f;
    }

    public void setCanvasMoved(boolean flag) {
        this.canvasMoved = flag;
    }

    public void setNeedsRepaint(boolean flag) {
        this.needsRepaint = flag;
    }

    public int getSelectedPart() {
        return selectedPart;
    }

    public void setSelectedPart(int n) {
        this.selectedPart = n;
    }

    public void setMode(int n) {
        this.mode = n;
    }

    public boolean isActive() {
        return active;
    }

    public DocumentView getEditorView() {
        return editorView;
    }

    public void setDataChanged(boolean flag) {
        this.dataChanged = flag;
    }

    public void setLayoutChanged(boolean flag) {
        this.layoutChanged = flag;
    }

    public int getSubType() {
        return subType;
    }

    /** Sets the chart's type: its main type and subtype; the chart is laid out again. */
    public void setChartType(int mainType, int subType) {
        this.chartType = mainType;
        this.mainType = mainType;
        this.subType = subType;
        this.dirty = true;
        updateLayout();
    }

    public void setStyleIndex(int n) {
        this.styleIndex = n;
    }

    public void commitEdit() {
    }

    public void setPreviewMode(boolean flag) {
        this.previewMode = flag;
    }

    public ChartHolder getHolder() {
        return holder;
    }

    /** The holder that places this chart on a sheet or in a cell. */
    public void setHolder(ChartHolder holder) {
        this.holder = holder;
    }

    private String dataRange;

    /** The cells the chart shows, as written (for example $A$1:$C$5); kept as set. */
    public String getDataRange() {
        return dataRange;
    }

    public void setDataRange(String range) {
        this.dataRange = range;
    }

    public void setActiveElement(int n) {
        this.activeElement = n;
    }

    public int getChartWidth() {
        return chartWidth;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    public void setKeepPlotBounds(boolean flag) {
        this.keepPlotBounds = flag;
    }

    public Object getEditView() {
        return editView;
    }

    public void setZoom(float f) {
        this.zoom = f;
    }

    public void clearSelection() {
    }

    public void setEditing(boolean flag) {
        this.editing = flag;
    }

    public void setSheetMode(boolean flag) {
        this.sheetMode = flag;
    }

    public void setEmbedded(boolean flag) {
        this.embedded = flag;
    }

    public void layoutChart() {
    }

    public void setSelectedIndex(int n) {
        this.selectedIndex = n;
    }

    public JComponent getEditorComponent() {
        return editorComponent;
    }

    public javax.swing.JTable getTableEditor() {
        return tableEditor;
    }

    public void setSelectedElement(int n) {
        this.selectedElement = n;
    }

    public AppContext.Controllers getAttributeRegistry() {
        return attributeRegistry instanceof AppContext.Controllers ? (AppContext.Controllers) attributeRegistry
                : getAppContext() == null ? null : getAppContext().getAttributeRegistry();
    }

    public void setActiveState(int n) {
        this.activeState = n;
    }

    public void setSelectionIndex(int n) {
        this.selectionIndex = n;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Object getUndoFactory() {
        return undoFactory;
    }

    /** The component the chart is drawn on: its canvas, else its editor or the container it is in. */
    public java.awt.Component getCanvas() {
        return canvas != null ? canvas : editorComponent != null ? editorComponent : parent;
    }

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(int n) {
        this.selectState = n;
    }

    public void setMediator(IShapeMediator iShapeMediator) {
        this.mediator = iShapeMediator;
    }

    public Object getPainter() {
        return painter;
    }

    /** The names of the main chart types, by type number (as the wizard lists them). */
    private static final String[] TYPE_NAMES = {"柱形图", "条形图", "折线图", "饼图", "XY 散点图", "面积图", "圆环图", "雷达图",
            "曲面图", "气泡图", "股价图", "圆柱图", "圆锥图", "棱锥图"};

    /** Draws the plain stand-in: a frame around the chart area, the chart's title and its type. */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        paintChart(g, getWidth(), getHeight());
    }

    /** Paints the chart into the rectangle of g (where it stands: a cell, the drawing layer, a chart sheet). */
    public void paintAt(Graphics g, Rectangle r) {
        Graphics c = g.create(r.x, r.y, r.width, r.height);
        try {
            paintChart(c, r.width, r.height);
        } finally {
            c.dispose();
        }
    }

    private void paintChart(Graphics g, int w, int h) {
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(java.awt.Color.GRAY);
        g.drawRect(0, 0, Math.max(0, w - 1), Math.max(0, h - 1));
        g.setColor(java.awt.Color.BLACK);
        java.awt.FontMetrics fm = g.getFontMetrics();
        String title = "图表";
        g.drawString(title, (w - fm.stringWidth(title)) / 2, 4 + fm.getAscent());
        String type = chartType >= 0 && chartType < TYPE_NAMES.length ? TYPE_NAMES[chartType] : String.valueOf(chartType);
        g.drawString(type, (w - fm.stringWidth(type)) / 2, (h + fm.getAscent()) / 2);
    }
}
