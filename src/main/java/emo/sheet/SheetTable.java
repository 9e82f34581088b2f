package emo.sheet;

import app.attr.NumberUtil;
import app.autofill.AbstractFill;
import app.book.ClipState;
import app.book.data.ClipItemHolder;
import app.border.PrintPreview;
import app.calc.cell.FormulaCell;
import app.cell.IndexedRange;
import app.cell.comment.DocFlags;
import app.chart.formula.link.FormulaLinks;
import app.clip.paste.CellBlock;
import app.clip.paste.PasteHandler;
import app.clip.paste.RangeFill;
import app.command.BorderCommand;
import app.commands.RefreshHelper;
import app.common.UndoSupport;
import app.conditional.ConditionalFormatting;
import app.conditional.SheetCache;
import app.data.SheetInfo;
import app.datasource.CellFilters;
import app.doors.obj.DocObject;
import app.doors.obj.FormatCondition;
import app.draw.layer.ShapeLayers;
import app.draw.security.RangePasswordCache;
import app.format.FormatUtil;
import app.formula.FormulaRefUtil;
import app.formula.FunctionDispatcher;
import app.formula.ui.FormulaBar;
import app.hyperlink.LinkFactory;
import app.hyperlink.LinkUtil;
import app.input.AttributeController;
import app.input.SheetView;
import app.layout.ChartHolder;
import app.layout.Host;
import app.media.insert.MediaItem;
import app.model.assist.AssistantInterface;
import app.model.binding.DataSource;
import app.model.node.tree.NodeTree;
import app.model.object.ObjectValue;
import app.model.sheet.ActiveEditor;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Document2;
import app.model.sheet.Formula;
import app.model.sheet.HighlightHandler;
import app.model.sheet.ModelView;
import app.model.sheet.PasteTarget;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleSet;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.model.tree.node.NodeRef;
import app.office.doc.action.NameRestoreAction;
import app.office.doc.view.ViewArea;
import app.overlay.PrintRangeManager;
import app.overlay.RangeHighlighter;
import app.persist.CellStore;
import app.persist.ShareMessages;
import app.print.action.BorderRangeAction;
import app.range.RangeRegistry;
import app.shape.ShapeList;
import app.shape.anchor.AnchorDragCache;
import app.shape.mediator.BasicMediator;
import app.sheet.data.cond.range.FormatRange;
import app.sheet.edit.DoorCache;
import app.sheet.edit.DoorManager;
import app.sheet.edit.FillPlanner;
import app.sheet.edit.RefShifter;
import app.sheet.edit.ReferenceUtil;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.SheetRanges;
import app.sheet.edit.cache.ImportCache;
import app.sheet.edit.outline.OutlineButtons;
import app.sheet.edit.view.SheetData;
import app.sheet.feature.style.StyleLookup;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.layout.TextOps;
import app.sheet.model.LockState;
import app.sheet.model.PrintTemplate;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.range.RangeEditHelper;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.MediaLocator;
import app.ss.util.ObjectCellPool;
import app.ss.util.SheetDrawable;
import app.ss.util.ValueUtil;
import app.ss.util.cache.SharedCache;
import app.ss.util.listener.SheetListeners;
import app.style.CellStyle;
import app.style.IndexList;
import app.ui.pagenav.OutlineHelper;
import app.ui.panel.PanelManager;
import app.view.sheet.notify.ColumnChangeNotifier;
import app.view.sheet.notify.RowChangeNotifier;
import app.view.sheet.update.RowRefresher;
import app.view.sheet.update.TabRefresher;
import b.a0.c.a2;
import b.model.sheet.LinkListener;
import b.model.sheet.ViewState;
import b.ui.callback.CloseCallback;
import base.resource.text.labels.Labels;
import base.share.edit.actions.CollabSession;
import core.app.data.protect.SheetFlags;
import core.app.layout.comment.CommentHolder;
import core.app.view.area.ClipPasteHelper;
import core.calc.dialog.widget.ErrorLabel;
import core.cell.CellFormula;
import core.common.attr.SheetAttributeSet;
import core.doc.engine.record.ActionRecorder;
import core.doc.engine.record.DocumentSettings;
import core.graphics.GraphicsContext;
import core.macro.record.actions.ColumnHelper;
import core.macro.record.actions.RowHelper;
import core.macro.record.actions.SelectionNotifier;
import core.macro.record.log.CellInputLog;
import core.macro.record.log.MacroLog;
import core.model.attr.SheetAttributes;
import core.model.sheet.CellEditor;
import core.model.sheet.NameTable;
import core.office.basic.cell.MergeTracker;
import core.office.sheet.SheetEdits;
import core.office.sheet.data.DataHandler;
import core.office.sheet.model.ReferenceInfo;
import core.office.sheet.ref.ReferenceResolver;
import core.office.sheet.refresh.SheetRefresher;
import core.rich.edit.InlineEditor;
import core.shape.data.ShapeData;
import core.sheet.objects.SheetObject;
import core.ui.bar.state.MergeStateNotifier;
import core.ui.bar.state.TabColorNotifier;
import core.util.error.InputException;
import core.util.format.TypeParser;
import emo.doors.CellAttribute;
import emo.doors.CellData;
import emo.doors.CellMap;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.FontConstants;
import emo.doors.Formats;
import emo.doors.FrameContext;
import emo.doors.NumberCodec;
import emo.doors.address.CellAddress;
import emo.doors.error.ErrorReporter;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.undo.UndoableChange;
import emo.doors.value.CellValue;
import emo.file.print.PrintSettings;
import emo.file.print.PrintSetup;
import emo.file.print.PrintStyle;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.EditorContextAccess;
import emo.sheet.layout.RowHeightKit;
import emo.ss1.edit.CellRangeEdit;
import emo.ss1.shape.ShapeStateEdit;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.WorkState;
import emo.system.link.ClipItem;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import sheet.customview.CustomViewDialog;

/**
 * Workbook holding the sheet list, the shared style table and the named number formats; selection
 * edits go through the paste helper of the active view.
 *
 * Sheet-level workbook view that commits typed input to the selected sheets and shifts, deletes or
 * restyles selected ranges, recording each edit for undo and sending it through ShareMessages.
 */
public class SheetTable extends SheetBase implements Disposable, Workbook {
    private DocumentModel document;
    public StyleTable calcEngine;
    private CellData controller;
    private CellMap cellMap;
    private Vector auxShapes;
    private SheetModel activeCell;
    public CellStyle cursor;
    private int[] columnIndices;
    private int[] savedIndices;
    private LinkListener listener;
    private CellStore formatter;
    private Vector attributes;
    // Name/value pairs: even slots hold the format name, odd slots its encoded value.
    private Vector formats;
    private Vector options;
    private short modeFlags;
    private int optionValue;
    private int activeIndex2;
    private int activeIndex3;
    private boolean frozen;
    private byte onceFlags;
    private a2 calculator;
    private String title;
    private SheetCache sheetCache;
    private Hashtable plugins;
    private Vector cellGroups;
    private boolean editable;
    private ClipState cellEditor;
    private ViewState viewState;

    public SheetTable(DocumentModel doc) {
        this(doc, 0);
    }

    public SheetTable(DocumentModel doc, int scale) {
        this(doc, scale, false);
    }

    public SheetTable(DocumentModel doc, int scale, boolean readOnly) {
        this.columns = new Vector(0, 1);
        this.cellGroups = null;
        this.column = -1;
        this.alignedWidth = -1;
        this.activeIndex = -1;
        this.dirtyMark = -1;
        this.initModel(doc);
        if (readOnly) {
            this.setPrintPage(1);
        } else {
            this.initDefaultStyle();
            this.initFormats();
            this.initDataHandler();
        }

        this.setFlagBitOne(true);
        this.setFlagBitTwo(true);
        this.setCount(scale);
    }

    public SheetTable(DocumentModel doc, int[] ids) {
        this.columns = new Vector(0, 1);
        this.cellGroups = null;
        this.column = -1;
        this.alignedWidth = -1;
        this.activeIndex = -1;
        this.dirtyMark = -1;
        this.initModel(doc);

        for(int i = 0; i < ids.length; ++i) {
            byte type = ValueUtil.getSheetKind(ids[i]);
            PivotContainer handler = new PivotContainer(this, "工作表" + ids[i], ids[i], this.getModel().allocateCellData(100000 + ids[i], -1, -1), true, true, type);
            if (type == 0) {
                if (this.columns == null) {
                    this.columns = new Vector();
                }

                this.columns.add(handler);
            } else if (type == 20) {
                if (this.cellMap == null) {
                    this.cellMap = new CellMap();
                }

                this.cellMap.put(ids[i], handler);
            } else if (type == 10) {
                if (this.auxShapes == null) {
                    this.auxShapes = new Vector();
                }

                this.auxShapes.add(handler);
            }
        }

        b.doc.link.LinkUtil.registerSheets(this.document, this.columns);
    }

    private void initModel(DocumentModel doc) {
        this.document = doc;
        this.document.setWorkbook(this);
        this.formatter = this.document.getCellStore();
        this.controller = this.document.getCellData(0);
        this.calcEngine = new StyleTableImpl(this, this.controller);
        // The style table is known under two names in this class; both are the one table.
        this.styleTable = this.calcEngine;
        FormulaRefUtil.setLargeFlag(doc);
    }

    public void setCount(int scale) {
        if (this.isProtected2()) {
            MessageBox.show("w11414");
        } else {
            if (this.columns == null || this.columns.size() == 0) {
                this.columns = new Vector(scale);
            }

            this.columnIndices = new int[scale + 1];
            this.columnIndices[0] = scale;

            for(int i = 0; i < scale; ++i) {
                this.columns.add(new PivotContainer(this, this.columnIndices[i + 1] = i + 1));
            }

            b.doc.link.LinkUtil.registerSheets(this.document, this.columns);
            this.formatter.logAction(1, "S0e\u0000" + (char)scale, (Object)null);
            if (!this.isDocumentOpen() && !this.hasPrintPage()) {
                RangeOps.collectCellData(this, false, false);
                RangeOps.refreshSheetItems(this.document.getControl());
            }
        }
    }

    public SheetModel appendCell() {
        int id = this.nextAuxId();
        SheetModel cell = this.createCell(id);
        this.formatter.logEdit("S0e\u0001" + CodecUtil.encode(id), (Object)null);
        return cell;
    }

    public SheetModel createCell(int id) {
        if (this.isDocumentReady()) {
            SheetModel cell = this.getItem(id);
            if (cell != null) {
                return cell;
            }
        }

        SheetModel cell = new PivotContainer(this, id);
        cell.setKind((byte)10);
        CellStyle format = new CellStyle(this);
        format.fontNameSet = true;
        format.fontSizeSet = true;
        format.fontStyleSet = true;
        if (this.cursor != null) {
            format.fontName = this.cursor.fontName;
            format.fontSize = this.cursor.fontSize;
            format.fontStyle = this.cursor.fontStyle;
        }

        int formatIndex = this.calcEngine.addStyle(format);
        cell.setStyleIndex(formatIndex);
        int width = this.column;
        int height = this.alignedWidth;
        if (formatIndex != this.activeIndex) {
            width = RowHeightKit.getColumnWidth(format);
            height = this.alignToEightPixels(width * FontConstants.SCALE);
        }

        cell.setDefaultWidth(width);
        cell.setDefaultHeight(height);
        if (this.auxShapes == null) {
            this.auxShapes = new Vector();
        }

        this.auxShapes.add(cell);
        return cell;
    }

    public SheetModel copyCell(SheetModel source, int id) {
        if (source == null && this.isDocumentReady()) {
            return this.createCell(id);
        } else {
            int targetId = this.isDocumentReady() ? id : this.nextAuxId();
            this.formatter.logEdit("S0e\u000b" + CodecUtil.encode(source.getId()) + CodecUtil.encode(targetId), (Object)null);
            SheetModel copy = source.copyTo(this, targetId);
            copy.setName("工作表" + targetId);
            if (this.auxShapes == null) {
                this.auxShapes = new Vector();
            }

            if (this != source.getBook()) {
                copy.getShapeLayer().attachTo(this, true, copy, this.getSheetIndex());
            }

            this.auxShapes.add(copy);
            if (!this.document.isLoading()) {
                RecalcEngine.recalcLocalCell(this, copy);
                DoorLayoutUtil.updateReferencesFromSheet(source, copy);
                copy.refreshAll();
            }

            return copy;
        }
    }

    public SheetModel createEmptyCell() {
        return this.createCellAt(-1, -1);
    }

    public SheetModel createCellAt(int row, int col) {
        int id = this.nextRangeId();
        SheetModel cell = this.createStyledCell(id, row, col);
        this.formatter.logEdit("S0e\u0002" + CodecUtil.encode(id), (Object)null);
        return cell;
    }

    public SheetModel createBlock(int type) {
        return this.createStyledCell(type, -1, -1);
    }

    public SheetModel createStyledCell(int id, int row, int col) {
        if (this.isDocumentReady()) {
            SheetModel cell = this.getItem(id);
            if (cell != null) {
                return cell;
            }
        }

        SheetModel cell = new PivotContainer(this, id, row, col, (byte)20);
        cell.setKind((byte)20);
        if (this.cellMap == null) {
            this.cellMap = new CellMap();
        }

        this.cellMap.put(id, cell);
        return cell;
    }

    public SheetModel cloneCell(SheetModel source) {
        int id = this.nextRangeId();
        SheetModel cloned = source.copyTo(this, id);
        cloned.setName("工作表" + id);
        if (this.cellMap == null) {
            this.cellMap = new CellMap();
        }

        this.cellMap.put(id, cloned);
        return cloned;
    }

    public DocumentModel getModel() {
        return this.document;
    }

    public int getCount() {
        return this.document.getSheetCount();
    }

    public Formats getPool() {
        return this.document.getFormats();
    }

    public a2 getCalculator() {
        if (this.calculator == null) {
            Object[] args = new Object[]{null, 0};
            this.calculator = (a2)ClassLoaderUtil.newInstance("b.a0.c.a2", args);
            this.calculator.setFormats(this.document.getFormats());
        }

        return this.calculator;
    }

    public LinkListener getListener() {
        if (this.listener == null) {
            this.listener = new LinkFactory(this);
        }

        return this.listener;
    }

    public void save() {
        this.saveWithPrompt(false);
    }

    public boolean saveWithPrompt(boolean prompt) {
        if (prompt) {
            int size = this.columns != null ? this.columns.size() : 0;

            for(int i = 0; i < size; ++i) {
                SheetModel cell = (SheetModel)this.columns.get(i);
                if (cell.getAttribute(212) != null) {
                    if (MessageBox.confirm("q51400", this.getName(), "") == 0) {
                        this.setPropertyArray(cell.getId(), 212, null);
                        break;
                    }

                    return false;
                }
            }
        }

        this.loadSettings();
        this.flushAll();
        this.close();
        this.flushPlugins();
        return true;
    }

    public void close() {
        this.closeWithCallback((CloseCallback)null);
    }

    public void closeWithCallback(CloseCallback callback) {
        if (this.columns != null && this.columns.size() != 0 && (this.onceFlags & 2) == 0) {
            this.loadSettings();
            this.invalidateAll(this.columns);
            this.refreshNames(this.columns);
            this.finishUpdate();
            if (this.sheetCache != null) {
                this.sheetCache.setActive(false);
            }

            CellStyleFactory.refreshPivots(this);
            this.onceFlags = (byte)(this.onceFlags | 2);
            if (this.dirtyMark != -1) {
                if (callback != null) {
                    callback.onClose();
                }

                if (!this.isDocumentOpen()) {
                    this.setPrintPage(-1);
                }
            }
        } else {
            this.finishPendingCells();
        }
    }

    private void finishPendingCells() {
        if (this.auxShapes != null && this.auxShapes.size() != 0) {
            this.finishUpdate();
            if (this.sheetCache != null) {
                this.sheetCache.setActive(false);
            }
        }

    }

    public void flushAll() {
        if ((this.onceFlags & 4) == 0) {
            this.loadSettings();
            this.invalidateAll(this.getExtras());
            this.invalidateAll(this.auxShapes);
            this.onceFlags = (byte)(this.onceFlags | 4);
        }
    }

    private void loadSettings() {
        if ((this.onceFlags & 1) == 0) {
            this.loadActiveStyle();
            this.loadOptions();
            this.initDataHandler();
            Object activeValue = this.getProperty(0, 1, 8);
            if (activeValue instanceof Integer) {
                this.activeIndex3 = (Integer)activeValue;
            } else if (activeValue != null) {
                this.setProperty(0, 1, 8, (Object)null);
            }

            Object frozenValue = this.getProperty(0, 1, 10);
            if (frozenValue instanceof Boolean) {
                this.frozen = (Boolean)frozenValue;
            } else if (frozenValue != null) {
                this.setProperty(0, 1, 10, (Object)null);
            }

            this.editable = this.getProperty(600001, 10, 2) == Boolean.TRUE;
            this.loadExtras();
            this.loadRanges();
            this.calcEngine.initialize();
            this.onceFlags = (byte)(this.onceFlags | 1);
        }
    }

    public void release() {
        this.loadActiveStyle();
        if (this.sheetCache == null) {
            this.initDimensions();
        }

        this.loadExtras();
        this.loadRanges();
        this.releaseAll(this.columns);
        this.releaseAll(this.auxShapes);
        this.releaseAll(this.getExtras());
        RangeOps.updateSheetState(this);
        RecalcEngine.openNatural(this, false);
    }

    private void loadOptions() {
        if (this.attributes == null) {
            this.attributes = new Vector();
            Object[] formatInfos = this.getPropertyArray(0, 18);
            int size = formatInfos != null ? formatInfos.length : 0;

            for(int i = 0; i < size; ++i) {
                Object info = formatInfos[i];
                if (info instanceof String[]) {
                    String[] array = (String[])info;
                    switch (array[0].charAt(0)) {
                        case '0':
                            info = "百分比";
                            break;
                        case '1':
                            info = "常规";
                            break;
                        case '2':
                            info = "货币";
                            break;
                        case '3':
                            info = "货币[0]";
                            break;
                        case '4':
                            info = "千位分隔";
                            break;
                        case '5':
                            info = "千位分隔[0]";
                    }
                }

                if (info != null) {
                    this.attributes.add(info);
                }
            }

        }
    }

    private void loadActiveStyle() {
        Object styleValue = this.getProperty(0, 1, 2);
        if (styleValue instanceof Integer) {
            this.activeIndex = (Integer)styleValue;
            this.cursor = this.calcEngine.getStyle(this.activeIndex);
        }

        if (this.cursor == null) {
            this.initDefaultStyle();
        } else if (!this.cursor.registered) {
            this.cursor = (CellStyle)this.cursor.clone();
            this.cursor.isDefault = true;
            this.cursor.registered = true;
            this.activeIndex = this.calcEngine.addStyle(this.cursor);
            this.setIntProperty(0, 1, 2, this.activeIndex);
        }

    }

    private void loadExtras() {
        Object extrasValue = this.getPropertyArray(0, 21);
        if (extrasValue != null) {
            new PrintRangeManager(this, true);
        }

    }

    private void loadRanges() {
        Object rangeValue = this.getProperty(0, 11, 1);
        if (rangeValue instanceof int[]) {
            int invalid = 0;
            int[] ids = (int[])rangeValue;
            int count = ids.length;
            this.cellHandlers = new ViewArea[count];

            int logIndex;
            for(logIndex = 0; logIndex < count; ++logIndex) {
                this.cellHandlers[logIndex] = new ViewArea(this);
                this.cellHandlers[logIndex].load(ids[logIndex]);
                this.cellHandlers[logIndex].init();
                if (this.getItem(this.cellHandlers[logIndex].getSheetId()) == null) {
                    this.cellHandlers[logIndex] = null;
                    ++invalid;
                } else {
                    int[] logIds = this.cellHandlers[logIndex].getIndices();

                    for(int col = 0; col < logIds.length; ++col) {
                        if (logIds[col] < 0) {
                            logIds[col] = 0;
                        }
                    }
                }
            }

            if (invalid > 0) {
                ViewArea[] valid = new ViewArea[count - invalid];
                logIndex = 0;

                int logIndex0;
                for(logIndex0 = 0; logIndex0 < count; ++logIndex0) {
                    if (this.cellHandlers[logIndex0] != null) {
                        valid[logIndex++] = this.cellHandlers[logIndex0];
                    }
                }

                this.cellHandlers = valid;
                count = this.cellHandlers.length;
            }

            for(logIndex = 0; logIndex < count; ++logIndex) {
                byte type = ValueUtil.getSheetKind(this.cellHandlers[logIndex].getOwnerId());
                if (type != ValueUtil.getSheetKind(this.cellHandlers[logIndex].getSheetId())) {
                    SheetModel cell;
                    if (type == 0) {
                        cell = this.getItemOf(type, 0);
                        if (cell != null) {
                            this.cellHandlers[logIndex].setSheetId(cell.getId());
                        }
                    } else if (type == 10) {
                        this.cellHandlers[logIndex].setSheetId(this.cellHandlers[logIndex].getOwnerId());
                    }
                }

                if (type == 10) {
                    int itemId = this.indexOfId(this.cellHandlers[logIndex].getSheetId());
                    int[] logIds = this.cellHandlers[logIndex].getIndices();
                    if (logIds != null && logIds.length == 1) {
                        logIds[0] = itemId;
                    } else {
                        logIds = new int[]{itemId};
                    }

                    this.cellHandlers[logIndex].setIndices(logIds);
                }

                if (this.activeCell == null && this.cellHandlers[logIndex].getOwnerId() == this.activeIndex3) {
                    this.activeCell = this.getItem(this.cellHandlers[logIndex].getSheetId());
                    if (logIndex + 1 < count) {
                        this.activeIndex2 = this.cellHandlers[logIndex + 1].getOwnerId();
                    } else if (logIndex - 1 >= 0) {
                        this.activeIndex2 = this.cellHandlers[logIndex - 1].getOwnerId();
                    } else {
                        this.activeIndex2 = this.cellHandlers[0].getOwnerId();
                    }
                }
            }
        } else if (rangeValue != null) {
            this.setProperty(0, 11, 1, (Object)null);
        }

    }

    private void invalidateAll(Vector cells) {
        if (cells != null) {
            int size = cells.size();

            for(int i = 0; i < size; ++i) {
                ((SheetModel)cells.get(i)).invalidate();
            }

        }
    }

    private void releaseAll(Vector cells) {
        if (cells != null) {
            int size = cells.size();

            for(int i = 0; i < size; ++i) {
                ((PivotContainer)cells.get(i)).detach();
            }

        }
    }

    private void finishUpdate() {
        this.initDimensions();
        if (!this.isDocumentOpen()) {
            if (this.sheetCache != null) {
                this.sheetCache.setActive(true);
            }

            RangeOps.updateSheetState(this);
            RangeOps.notifyOthers(this, true);
            this.refreshSheetViews();
            if (!b.doc.link.LinkUtil.isLinked(this.document)) {
                this.commitState();
            }
        }
    }

    public void commitState() {
        int scale = this.getViewScale();
        if (this.hasPrintPage()) {
            if (this.isNaturalMode()) {
                RecalcEngine.openNatural(this, true);
            } else {
                RecalcEngine.openMinimal(this);
            }

        } else {
            CellStore formatPool = this.formatter;
            if (formatPool.getState() >= 3 && !formatPool.isSuspended()) {
                if (this.getViewScale() != 1) {
                    if (this.isNaturalMode()) {
                        RecalcEngine.openNatural(this, false);
                    } else if (scale == 1) {
                        RecalcEngine.openMinimal(this);
                    } else {
                        RecalcEngine.openMinimal(this);
                    }
                } else {
                    RecalcEngine.openMinimal(this);
                }
            } else {
                RecalcEngine.openNatural(this, false);
            }

        }
    }

    public void setTitle(String val) {
        this.title = val;
    }

    public String getTitle() {
        return this.title;
    }

    public CellStyle getEffectiveStyle(SheetModel cell, int row, int col, boolean linked) {
        CellStyle finalStyle = null;
        boolean cloned = false;
        ShapeList devices = (ShapeList)cell.getBook().getService("LIST");
        CellStyle tempStyle = devices != null ? devices.getInfoAt(cell, row, col) : null;
        if (tempStyle != null) {
            finalStyle = (CellStyle)this.cursor.clone();
            finalStyle.merge(tempStyle);
        }

        if (finalStyle != null) {
            finalStyle.merge(this.calcEngine.getStyle(cell.getStyleIndexAt(row, col)));
        } else {
            finalStyle = this.calcEngine.getSharedStyle(cell.getStyleIndexAt(row, col));
            cloned = true;
        }

        Vector formatList = ConditionalFormatting.collectMatchingRules(cell, row, col, 0);
        if (formatList == null) {
            return finalStyle;
        } else {
            int count = formatList.size();

            for(int i = 0; i < count; ++i) {
                FormatRange formatRange = (FormatRange)formatList.get(i);
                FormatCondition rule = formatRange.getCondition();
                int ruleIndex = rule.getStyleIndex();
                if (ruleIndex >= 1) {
                    if (cloned) {
                        finalStyle = (CellStyle)finalStyle.clone();
                    }

                    finalStyle.merge(this.getNameManager().getStyle(ruleIndex));
                } else if (rule.getType() == 0 || rule.getType() == 1) {
                    Color ruleColor = ConditionalFormatting.getRuleColor(cell, row, col, formatRange);
                    if (ruleColor != null) {
                        if (cloned) {
                            finalStyle = (CellStyle)finalStyle.clone();
                        }

                        finalStyle.applyColor(this, ruleColor);
                    }
                }
            }

            return finalStyle;
        }
    }

    public void applyCellRange(int row, int col, String data) {
        SheetModel cell = this.getCurrent();
        int rowCount = cell.getActiveRow();
        int colCount = cell.getActiveColumn();
        if (AbstractFill.findFillTarget(cell, rowCount, colCount, 16) != null) {
            Vector currList = this.getCurrentList();
            if (currList != null) {
                CellRange[] cells = new CellRange[currList.size()];
                currList.toArray(cells);
                if (this.canProcess(this.getSelectedCells(), cells, 22, 0)) {
                    IndexedRange range = new IndexedRange(row, col);
                    Object oldData = cell.getCellValue(rowCount, colCount);
                    this.activeCell.setCellValue(rowCount, colCount, range, 1);
                    this.getModel().getControl().getEditLog().record(this.document, cell.getId(), rowCount, colCount, range, data);
                    RecalcEngine.applyCellChange(cell, rowCount, colCount, false);
                    cell.invalidateRows(rowCount, rowCount);
                    cell.markDirty(2L);
                    PasteHandler.finishPaste(this.getModel().getControl());
                    this.startUpdate();
                    RefreshHelper.refreshRow(this, row);
                }
            }
        }
    }

    public SheetModel getOrCreateSheet(int id, CellData values) {
        SheetModel cell = this.getItem(id);
        if (cell == null) {
            byte type = ValueUtil.getSheetKind(id);
            cell = new PivotContainer(this, id, values, type);
            if (type == 0) {
                if (this.columns == null) {
                    this.columns = new Vector();
                }

                this.columns.add(cell);
            } else if (type == 20) {
                if (this.cellMap == null) {
                    this.cellMap = new CellMap();
                }

                this.cellMap.put(id, cell);
            } else if (type == 10) {
                if (this.auxShapes == null) {
                    this.auxShapes = new Vector();
                }

                this.auxShapes.add(cell);
            }
        }

        return cell;
    }

    public void updateFilePaths(String oldPath, String newPath) {
        if (oldPath != null && newPath != null) {
            int index = Math.max(oldPath.lastIndexOf("/"), oldPath.lastIndexOf(File.separator));
            String oldDir = index < 0 ? "" : oldPath.substring(0, index + 1);
            String oldName = oldPath.substring(index + 1, oldPath.length());
            String newDir = this.document.getDirectory();
            String newName = this.document.getFileName();
            Vector apps = AppContext.instances;
            int all = apps.size();

            while (all-- > 0) {
                AppContext ioContext = (AppContext)apps.get(all);
                if (ioContext != null) {
                    Vector docs = ioContext.getDocumentManager().getDocuments();

                    for(int i = docs.size() - 1; i >= 0; --i) {
                        DocumentModel doc = (DocumentModel)docs.get(i);
                        Workbook book = doc != null ? doc.getWorkbook() : null;
                        if (book != null) {
                            SheetCache overlayBean = book.getSheetCache();
                            if (overlayBean != null) {
                                overlayBean.updatePaths(oldDir, oldName, newDir, newName);
                            }

                            if (book == this) {
                                int osize = this.columns != null ? this.columns.size() : 0;
                                if (osize > 0) {
                                    SheetModel[] cells = new SheetModel[osize];
                                    this.columns.toArray(cells);
                                    RangeOps.updateCellObjects(this, false, cells, this.activeIndex3);
                                }

                                int cmSize = this.auxShapes != null ? this.auxShapes.size() : 0;
                                if (cmSize > 0) {
                                    SheetModel[] cells = new SheetModel[cmSize];
                                    this.auxShapes.toArray(cells);
                                    RangeOps.updateCellObjects(this, false, cells, this.activeIndex3);
                                }
                            }

                            if (this.hasShapes()) {
                                DoorLayoutUtil.renameReferences(book.getMainObjects(), oldPath, newPath);
                                DoorLayoutUtil.renameReferences(book.getAuxObjects(), oldPath, newPath);
                            }
                        }
                    }
                }
            }

            MediaLocator oldManager = EmbedSSUtil.getUndoManager(this.getModel().getControl());
            if (oldManager != null) {
                oldManager.replacePath(oldPath, newPath);
            }

            MediaLocator newManager = (MediaLocator)this.getModel().getControl().getClientProperty("EmbedSSUndoManager");
            if (newManager != null) {
                newManager.replacePath(oldPath, newPath);
            }

        }
    }

    public void applyGroups(int[] ids, int[] groups) {
        if (ids != null && groups != null) {
            for(int i = 1; i < ids.length; i += 2) {
                this.getItem(ids[i]).setGroups(groups);
            }

        }
    }

	/**
	 * Capacity grows by exactly one element each time it fills.
	 */
	private Vector columns = new Vector<>(0, 1);
	public int activeIndex = -1;
	private int[] logIds;
	private CollabSession collabSession;

	public SheetModel addLogSheet()
	{
		if (isBusy())
		{
			return null;
		}

		addSheetInternal(null);

		SheetModel lastSheet = (SheetModel) columns.lastElement();

		if (lastSheet != null)
		{
			SheetModel sheet;
			int nameIndex = 2;
			int size = columns.size();
			for (int i = 0; i < size; i++)
			{
				sheet = (SheetModel) columns.get(i);
				if (sheet.getName().equals("\u65e5\u5fd7"))
				{
					applyRename(sheet, "\u65e5\u5fd7" + nameIndex++);
				}
			}
			applyRename(lastSheet, "\u65e5\u5fd7");
		}

		setBusy(true);

		return (SheetModel) columns.lastElement();
	}

	public void removeLogSheet()
	{
		if (!isBusy())
		{
			return;
		}

		SheetModel sheet = null;

		int focusIndex = 0;
		int[] nextActiveIndex = new int[1];

		int size = columns.size();

		for (int i = 0; i < size; i++)
		{
			sheet = (SheetModel) columns.get(i);
			if (sheet.getName().equals("\u65e5\u5fd7"))
			{
				doRemove(new SheetModel[]
				{ sheet });

				int curColId = getCurrent().getId();
				if (ValueUtil.getIdType(curColId) == 0)
				{
					focusIndex = getFocusedIndex();
					if (i == focusIndex)
					{
						nextActiveIndex[0] = 0;
					}
					else
					{
						nextActiveIndex[0] = i < focusIndex ? focusIndex - 1 : focusIndex;
					}
					focusItem(getSheetIndex(), nextActiveIndex[0]);

					int[] ids = new int[]
					{ sheet.getId() };
					applyLayoutTo(ids, getFocusedColumnId());
					applyFlags(nextActiveIndex);
				}
				else
				{
					int[] ids = new int[]
					{ sheet.getId() };
					applyLayoutTo(ids, ((SheetModel) columns.get(0)).getId());
				}

				fireSheetChanged(4, getSheetIndex());

				sheet.dispose();

				document.getContext().getUI().refreshTabs(getModel(), null);
				setBusy(false);
				return;
			}
		}
	}

	public boolean isMergeable()
	{
		return DoorLayoutUtil.hasDoorOverlaps(getCurrentList());
	}

	public boolean validateDirections()
	{
		boolean isToLimit = true;

		for (int i = 0; i < 4; i++)
		{
			if (!DoorLayoutUtil.canFitRowsAndColumns(this, getCurrent().getCorner((i & 1) == 0, (i & 2) == 0)))
			{
				isToLimit = false;
				break;
			}
		}

		if (!isToLimit)
		{
			MessageBox.show("w10004");
			return false;
		}

		return true;
	}

	public boolean containsSheetId(int cur)
	{
		int[] containsIds = getSelectedIndices();
		boolean contain = false;
		for (int j = 0; j < containsIds.length; j++)
		{
			if (cur == containsIds[j])
			{
				contain = true;
				break;
			}
		}

		return contain;
	}

	private boolean allSheetsReady()
	{
		SheetModel sheetItem = null;
		Vector sheetList = columns;

		int len = sheetList.size();
		for (int i = 0; i < len; i++)
		{
			sheetItem = (SheetModel) sheetList.get(i);
			if (!sheetItem.isHidden() && !containsSheetId(i))
			{
				return false;
			}
		}

		return true;
	}

	public boolean isFeatureEnabled()
	{
		Object val = getProperty(600010, 1, 1);
		if (val instanceof Boolean && (Boolean) val && !EmbedSSUtil.isLocked())
		{
			return true;
		}

		return false;
	}

	public CellStyle getCellInfo(int sheetID, int row, int col)
	{
		SheetModel sheetModel = getItem(sheetID);

		if (sheetModel != null)
		{
			CellStyle cursor = sheetModel.getCellStyle(row, col);
			if (cursor != null && cursor.valid)
			{

				CellStyle cellInfo = new CellStyle(document);
				cellInfo.valid = true;
				cellInfo.first = cursor.first;
				cellInfo.second = cursor.second;
				return cellInfo;
			}
		}

		return null;
	}

	public String getNextName()
	{
		int[] allIds = nextNumbers(logIds);
		return Labels.texts[5] + allIds[0];
	}

	private void assignName(SheetModel sheetItem)
	{
		if (sheetItem.usesLabelPrefix())
		{
			logIds = nextNumbers(logIds);
			sheetItem.setName(Labels.texts[5] + logIds[0]);
		}
		else
		{
			columnIndices = nextNumbers(columnIndices);
			sheetItem.setName("\u5de5\u4f5c\u8868" + columnIndices[0]);
		}
	}

	// Element 0 holds the number just taken, the rest are the used numbers in ascending order.
	private int[] nextNumbers(int[] startIds)
	{
		if (startIds == null)
		{
			return new int[]
			{ 1, 1 };
		}

		int prev = 0;
		int newId = startIds[0] + 1;
		int len = startIds.length;
		int[] trimIds = null;

		for (int i = 1; i < len; i++)
		{
			prev = startIds[i];
			if (prev == newId)
			{
				newId++;
			}
			else if (prev > newId)
			{
				trimIds = new int[len + 1];
				System.arraycopy(startIds, 1, trimIds, 1, i - 1);
				trimIds[i] = newId;
				trimIds[0] = newId;
				System.arraycopy(startIds, i, trimIds, i + 1, len - i);

				return trimIds;
			}
		}

		trimIds = new int[len + 1];
		System.arraycopy(startIds, 1, trimIds, 1, len - 1);
		trimIds[len] = newId;
		trimIds[0] = newId;

		return trimIds;
	}

	public boolean renameSheet(SheetModel model, String sheetName)
	{
		if (model == null || sheetName == null)
		{
			return false;
		}

		if (!ValueUtil.isValidSheetName(sheetName))
		{
			return false;
		}

		SheetModel sheetData = null;

		String name = null;

		int length = this.columns.size();

		for (int index = 0; index < length; index++)
		{
			sheetData = (SheetModel) columns.get(index);

			if (model == sheetData)
			{
				continue;
			}

			name = sheetData.getName();

			if (ValueUtil.namesEqual(sheetName, name))
			{
				return false;
			}
		}
		if (applyRename(model, sheetName))
		{
			document.getContext().getUI().refreshTabs(document, null);
			return true;
		}

		return false;
	}

	private boolean applyRename(SheetModel model, String sheetName)
	{
		try
		{
			FormulaLinks.renameSheet(document.getContext(), model.getName(), sheetName);
		}
		catch (Exception e)
		{
		}

		if (!sheetName.equals(model.getName()))
		{
			RangeOps.setCellProperty(this, model.getName(), sheetName);
			model.setName(sheetName);

			registerName(model);
		}

		startUpdate();

		try
		{
			b.doc.link.LinkUtil.sheetRenamed(document, model);
		}
		catch (Exception e)
		{
		}

		fireSheetChanged(2, getSheetIndex());

		return true;
	}

	private void refreshNames(Vector list)
	{
		if (list == null)
		{
			return;
		}

		int len = list.size() - 1;
		for (int i = len; i >= 0; i--)
		{
			registerName((SheetModel) list.get(i));
		}
	}

	private void registerName(SheetModel model)
	{
		String sheetName = model.getName();
		if (sheetName == null)
		{
			return;
		}

		sheetName = ValueUtil.normalize(sheetName).toLowerCase();
		boolean isLog = false;

		if (sheetName.startsWith(Labels.texts[5].toLowerCase()))
		{
			try
			{
				int idx = Labels.texts[5].length();
				if (NumberUtil.parseInteger(sheetName.substring(idx)) != null)
				{
					isLog = true;
				}
			}
			catch (Exception e)
			{
			}
		}

		if (isLog)
		{
			logIds = addNumber(Labels.texts[5].toLowerCase(), sheetName, logIds);
		}
		else
		{
			columnIndices = addNumber(("\u5de5\u4f5c\u8868").toLowerCase(),
					sheetName, columnIndices);
		}
	}

	// Inserts the number following the prefix into the ascending list, keeping element 0.
	private int[] addNumber(String field, String name, int[] startIds)
	{
		int idx = field.length();

		try
		{
			Integer integer;
			if (name.startsWith(field) && (integer = NumberUtil.parseInteger(name.substring(idx))) != null)
			{
				int value = integer.intValue();
				if (value <= 0)
				{
					return startIds;
				}
				if (startIds == null)
				{
					startIds = new int[] { 0, value };
					return startIds;
				}
				int len = startIds.length;
				int trimCount = 0;

				for (int i = 1; i < len; i++)
				{
					trimCount = startIds[i];

					if (value == trimCount)
					{
						return startIds;
					}
					if (value < trimCount)
					{
						int[] ids = new int[len + 1];
						System.arraycopy(startIds, 0, ids, 0, i);
						ids[i] = value;
						System.arraycopy(startIds, i, ids, i + 1, len - i);

						return ids;
					}
				}

				int[] ids = new int[len + 1];
				System.arraycopy(startIds, 0, ids, 0, len);
				ids[len] = value;

				return ids;
			}
		}
		catch (Exception e)
		{
		}

		return startIds;
	}

	private void refreshSheetViews()
	{
		if (columns == null && auxShapes == null)
		{
			return;
		}

		boolean refresh = false;

		if (hasPrintPage())
		{
			if (isPainting())
			{
				refresh = true;
			}
		}
		else if (this.collabSession == null || this.collabSession.getMode() < 3 || this.collabSession.isSuspended())
		{
			refresh = true;
		}
		else if (getViewScale() != 1 && isPainting())
		{
			refresh = true;
		}

		Vector list = new Vector();

		if (columns != null)
		{
			list.addAll(columns);
		}

		if (auxShapes != null)
		{
			list.addAll(auxShapes);
		}

		SheetModel[] sBooks = (SheetModel[]) list.toArray(new SheetModel[list.size()]);

		RecalcEngine.prepareRecalc(this, sBooks, true);

		if (refresh)
		{
			RangeTracker.refreshAll(this, list);
		}
		else
		{
			RangeTracker.refresh(this, list, false, true);
		}
	}

	private void removeViews(Vector viewList, boolean dispose)
	{
		if (viewList == null)
		{
			return;
		}

		RangeTracker.detachViews(this, viewList, dispose);
	}

	public boolean markCellDirty(SheetModel sBook, int row, int col)
	{
		if (setRangeBorder(sBook, row, col, 1, 1, true))
		{
			return false;
		}

		DoorLayoutUtil.handleCellObject(this, sBook, row, col, sBook.getCell(row, col), 1);

		RecalcEngine.recalcRange(this, sBook, row, col, row, col);

		sBook.addChangeFlags(16777218L);

		return true;
	}

	public String getSheetName(int col)
	{
		int sheetId = col;
		SheetModel sBook = getItem(sheetId);
		return sBook != null ? sBook.getName() : null;
	}

	// Each line holds a sheet id as its first char followed by the sheet's name.
	public void setSheetNames(Object value)
	{
		String text = "";
		if (value instanceof String)
		{
			text = (String) value;
			if (text.length() <= 0)
			{
				return;
			}

			String sheetName = null;
			SheetModel sBook = null;
			char index;
			int idx = 0;

			while (text.length() > 0)
			{
				idx = text.indexOf("\n");
				if (idx > 0)
				{
					sheetName = text.substring(0, idx);
					index = sheetName.charAt(0);
					sBook = getItem(index);
					if (sBook != null)
					{
						sBook.setName(sheetName.substring(1, idx));
					}
					text = text.substring(idx + 1, text.length());
				}
				else
				{
					break;
				}
			}
		}
	}

	public SheetModel getSelectedCopy()
	{
		if (!DoorLayoutUtil.isSheetWithinLimit(this))
		{
			MessageBox.show("w10714");
			return null;
		}
		if (activeCell == null)
		{
			return null;
		}

		int curId = activeCell.getId();
		int[] indeices = getSelectedIndices();
		return insertSheets(curId, indeices);
	}

	public void addSheet(SheetModel insertSheet)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return;
		}

		int count = columns.size();

		if (count > 65536)
		{
			MessageBox.show("w10714");
			return;
		}

		addSheetInternal(insertSheet);
	}

	private void addSheetInternal(SheetModel sheetModel)
	{
		int id = -1;
		if (sheetModel != null)
		{
			id = indexOfId(sheetModel.getId());
		}

		int[] positions = new int[] { id };
		insertSheets(sheetModel == null ? -1 : sheetModel.getId(), positions);
	}

	public SheetModel insertSheets(int beginPos, int[] positons)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return null;
		}

		SheetModel addedSheet = null;
		SheetModel sBook = null;

		int right = 0;
		String actionPrefix = String.valueOf('2');
		String action = actionPrefix + '\0'
				+ CodecUtil.encodeInt(beginPos);
		boolean isImport = isDocumentReady();
		int posId = nextShapeId();
		AppContext uiContext = document.getContext();

		if (beginPos == -1)
		{
			sBook = createSheet(beginPos, isImport ? positons[0] : posId, (byte) 0);
			addedSheet = sBook;

			RangeOps.collectCellData(this, false, false);

			RangeOps.refreshSheetItems(uiContext);
			moveFocus(getSheetIndex(), sBook);

			markDirty(this, 0x200000L);

			fireSheetChanged(3, getSheetIndex());

			uiContext.getUI().sheetAdded(document, sBook);
			uiContext.getUI().refreshTabs(document, null);

			try
			{
				b.doc.link.LinkUtil.sheetsAdded(document, new SheetModel[]
				{ sBook });
			}
			catch (Exception e)
			{
			}

			startUpdate();

			ShareMessages.sendCellMessage(this, action + String.valueOf(posId - 1),
					null);

			int[] ids = getIds();
			Vector list = getCurrentList();

			ShareMessages.sendIntMessage(this, action + String.valueOf(posId - 1),
					ids, list, null, null);
			return addedSheet;
		}

		int iPos = indexOfId(beginPos);
		right = posId + positons.length;

		SheetModel[] sheets = new SheetModel[positons.length];
		for (int i = 0; i < positons.length; i++)
		{
			if (isImport)
			{
				right = positons[i];
			}
			else
			{
				right -= 1;
			}
			action += CodecUtil.encodeInt(right);

			sBook = createSheet(iPos++, right, (byte) 0);
			sheets[i] = sBook;
			if (addedSheet == null)
			{
				addedSheet = sBook;
			}
		}

		RangeOps.collectCellData(this, false, false);

		RangeOps.refreshSheetItems(uiContext);
		moveFocus(getSheetIndex(), addedSheet);

		markDirty(this, 0x200000L);

		uiContext.getUI().refreshTabs(document, null);

		try
		{
			b.doc.link.LinkUtil.sheetsAdded(document, sheets);
		}
		catch (Exception e)
		{
		}

		startUpdate();
		{
			ShareMessages.sendCellMessage(this, action, null);
			ShareMessages.dispatchMessage(this, action, null, getModel().getShareTarget());
		}
		return addedSheet;
	}

	public SheetModel[] insertSheetsAt(int beginPos, int count)
	{
		if (count <= 0)
		{
			return null;
		}

		int right = 0;
		String actionPrefix = String.valueOf('2');
		String action = actionPrefix + '\0'
				+ CodecUtil.encodeInt(getIdAt(beginPos));
		int posId = nextShapeId();

		SheetModel sBook = null;

		right = posId + count;

		SheetModel[] sheets = new SheetModel[count];
		for (int i = 0; i < count; i++)
		{
			right -= 1;

			action = action + CodecUtil.encodeInt(right);
			sBook = createSheet(beginPos != -1 ? beginPos++ : beginPos, right,
					(byte) 0);
			sheets[i] = sBook;
		}

		moveFocus(getSheetIndex(), sheets[0]);

		markDirty(this, 0x200000L);

		RangeOps.collectCellData(this, false, false);

		RangeOps.refreshSheetItems(document.getContext());

		document.getContext().getUI().refreshTabs(getModel(), null);

		try
		{
			b.doc.link.LinkUtil.sheetsAdded(document, sheets);
		}
		catch (Exception e)
		{
		}
		startUpdate();

		ShareMessages.sendCellMessage(this, action, null);
		ShareMessages.dispatchMessage(this, action, null, getModel().getShareTarget());

		return sheets;
	}

	public SheetModel addLastSheet()
	{
		return addNewSheet();
	}

	public SheetModel addNewSheet()
	{
		return addSheetAt(-1);
	}

	public SheetModel addSheetAt(int index)
	{
		return addSheetOfType(index, (byte) 0);
	}

	public SheetModel addSheetWithType(byte sheetType)
	{
		return addSheetOfType(-1, sheetType);
	}

	public SheetModel addSheetOfType(int index, byte sheetType)
	{
		int shapeId = nextShapeId();
		SheetModel sheetModel = createSheet(index, shapeId, sheetType);

		RangeOps.collectCellData(this, false, false);
		RangeOps.refreshSheetItems(document.getContext());

		fireSheetChanged(3, getSheetIndex());

		document.getContext().getUI().refreshTabs(getModel(), null);

		String action = String.valueOf('2') + '\0'
				+ CodecUtil.encodeInt(-1);
		action += CodecUtil.encodeInt(sheetModel.getId());
		ShareMessages.sendCellMessage(this, action, null);
		ShareMessages.dispatchMessage(this, action, null,
				getModel().getShareTarget());
		try
		{
			b.doc.link.LinkUtil.sheetsAdded(document, new SheetModel[]
					{ sheetModel });
		}
		catch (Exception e)
		{
		}

		return sheetModel;
	}

	public SheetModel copySheet(SheetModel sBook)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return null;
		}

		int count = columns.size();

		if (count > 0x10000)
		{
			return null;
		}

		int position = indexOfItem(sBook);
		int shapeId = nextShapeId();
		SheetModel sheetModel = createSheet(position, shapeId, (byte) 1);

		SheetData[] sheetData = sheetModel.getViewData();
		for (int i = 0; i < sheetData.length; i++)
		{
			sheetData[i].setSelected(false);
			sheetData[i].setActive(false);
		}
		sheetModel.setCopied(true);

		RangeOps.collectCellData(this, false, false);
		RangeOps.refreshSheetItems(document.getContext());

		try
		{
			b.doc.link.LinkUtil.sheetsAdded(document, new SheetModel[]
			{ sheetModel });
		}
		catch (Exception e)
		{
		}

		int modelId = sBook.getId();
		String action = String.valueOf('2');
		action += '\u0001';
		action += CodecUtil.encodeInt(modelId);
		action += CodecUtil.encodeInt(sheetModel.getId());
		ShareMessages.sendCellMessage(this, action, null);
		ShareMessages.dispatchMessage(this, action, null,
				getModel().getShareTarget());

		return sheetModel;
	}

	public SheetModel createSheet(int index, int shapeId, byte sheetType)
	{

		int count = columns.size();

		if (count > 0x10000)
		{
			return null;
		}

		SheetModel sheetModel = new PivotContainer(this, shapeId);

		sheetModel.setSheetType(sheetType);

		assignName(sheetModel);

		if (index == -1)
		{
			columns.add(sheetModel);
		}
		else
		{
			columns.add(index, sheetModel);
		}

		if (cellHandlers != null && !isDocumentReady())
		{
			int len = cellHandlers.length;
			for (int i = 0; i < len; i++)
			{
				if (ValueUtil.getIdType(cellHandlers[i].getSheetId()) == 0)
				{
					sheetModel.addHandlerIndex(cellHandlers[i].getIndex());
				}
			}
		}

		DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, columns, index, activeIndex2, 0);

		int[] ids =
		{ index != -1 ? index : columns.size() - 1 };

		PrintPreview.insertBlankRow(ids[0], this);

		document.fireEvent(32, sheetModel);
		return sheetModel;
	}

	public void moveSheet(int index)
	{
		if (isProtected2())
		{
			MessageBox.show("w11414");
			return;
		}

		document.getContext().setRepaintEnabled(false);

		int currentSheetID = getCurrent().getId();

		startUpdate();

		{
			int[] ids = getSelectedIndices();

			formatSheetKey(currentSheetID, index, ids);
			String moveDescription = CodecUtil.encodeInt(currentSheetID)
					+ (char) index;

			{
				ShareMessages.sendIntMessage(this, String.valueOf('4'), ids,
						null, moveDescription, null);

				ShareMessages.sendIntRangeWith(this, String.valueOf('4'), ids,
						null, moveDescription, null);
			}
		}

		String shetName = getActiveSheetName();
		String rfTabNames = null;
		if (index == columns.size())
		{
			rfTabNames = null;
		}
		else
		{
			rfTabNames = ((SheetModel) columns.get(index)).getName();
		}
		FormulaLinks.moveSheet(this, shetName, rfTabNames);

		document.getContext().setRepaintEnabled(true);
	}

	public String formatSheetKey(int iPos, int jPos, int[] indices)
	{
		String result = new StringBuilder()
				.append((char) jPos).toString();

		SheetModel sBook = getItem(iPos);

		moveFocus(getSheetIndex(), sBook);

		result += moveSheetsTo(jPos, indices);

		return result;
	}

	public String moveSheetsTo(int targetIndex, int[] fromIndices)
	{
		String moveResult = "";
		Vector movedItems = new Vector();
		boolean tabChanged = false;
		int offset = 0;
		Arrays.sort(fromIndices);

		for (int i = fromIndices.length - 1; i >= 0; i--)
		{
			if (fromIndices[i] > targetIndex)
			{
				tabChanged = true;
			}
			moveResult += (char) fromIndices[i];
			movedItems.add(0, getItemOf((byte) 0, fromIndices[i]));
			if (fromIndices[i] < targetIndex)
			{
				offset++;
			}
		}

		Vector sheets = (Vector) columns.clone();
		columns.removeAll(movedItems);
		if (targetIndex - offset < columns.size())
		{
			columns.addAll(targetIndex - offset, movedItems);
		}
		else
		{
			columns.addAll(movedItems);
		}

		for (int i = fromIndices.length - 1; i >= 0; i--)
		{
			PrintPreview.copyRows(fromIndices[i],
					indexOfItem((SheetModel) movedItems.get(i)), this);
		}
		Object[] data = RangeOps.collectCellData(this, tabChanged, true);

		RangeOps.refreshSheetItems(document.getContext());

		ReferenceUtil.updateRefsFromPairs(this, data);

		RecalcEngine.runSheetOperation(this);

		DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, sheets, indexOfItem((SheetModel) movedItems.get(0)), activeIndex2, 2);

		markDirty(this, 0x200000L);

		startUpdate();

		document.getContext().getUI().refreshTabs(document, null);

		PasteHandler.clearPasteState(document.getContext());

		return moveResult;
	}

	public boolean deleteSelectedSheets()
	{
		if (columns.size() == getSelectedIndices().length)
		{
			if (document.getContext().getUI().confirmDeleteAll(document, document, true) != 0)
			{
				return false;
			}
		}
		else if (allSheetsReady())
		{
			MessageBox.show("w10149");
			return false;
		}

		int[] selected = getCellIndexArray();
		int len = selected.length;
		while (--len >= 0)
		{
			SheetModel sBook = getItem(selected[len]);
			if (!sBook.hasContent())
			{
				ISolidObject[] shapes = sBook.getDrawing().getAllObjects(false);
				if ((shapes == null || shapes.length == 0) && sBook.getLastRow() < 0 && sBook.getLastColumn() < 0)
				{
					continue;
				}
			}
			if (MessageBox.show("w20176") != 0)
			{
				return false;
			}
			break;
		}

		setUpdating(true);

		int moveId = getCurrent().getId();
		return deleteByIds(moveId, selected);
	}

	public void deleteSheet(int id)
	{
		deleteSheetAt(id, true);
	}

	public void deleteSheetAt(int index, boolean moveFocus)
	{
		SheetModel sBook = getItem(index);

		if (sBook == null)
		{
			return;
		}

		int type = ValueUtil.getIdType(index);
		if (type == 20)
		{
			if (cellMap != null)
			{
				cellMap.removeSheet(index);
			}

			sBook.dispose();
		}
		else if (type == 10)
		{
			if (auxShapes == null)
			{
				return;
			}

			EmbedSSUtil.getInstance(getModel().getContext()).sheetRemoved(getActiveSheetName(), index);
			removeViewArea(index);

			if (moveFocus)
			{
				if (index == activeIndex3)
				{
					int len = cellHandlers.length - 1;
					if (len >= 0)
					{
						activeIndex2 = cellHandlers[len].getIndex();
					}
					else
					{
						activeIndex2 = 0;
					}
				}
				else
				{
					activeIndex2 = activeIndex3;
				}
			}

			DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, null, indexOfItem(sBook), index, 1);

			Vector viewlist = new Vector();
			viewlist.add(sBook);
			removeViews(viewlist, false);
			auxShapes.remove(sBook);
		}
	}

    private ViewArea[] cellHandlers;

    /**
     Removes the sheets with the given ids and notifies share listeners.
     @param kind the kind passed on to the share messages
     @param ids ids of the sheets to remove
    */
    public boolean deleteByIds(int kind, int[] ids) {
        AppContext context = document.getContext();
        context.setAutoUpdate(false);
        if (!removeByIds(ids)) {
            context.setAutoUpdate(true);
            return false;
        }
        ShareMessages.sendIntRange(this, String.valueOf('5'), ids, null, emo.doors.CodecUtil.toCode(kind));
        ShareMessages.sendIntRangeWith(this, String.valueOf('5'), ids, null, emo.doors.CodecUtil.toCode(kind), null);
        document.getContext().setAutoUpdate(true);
        TabRefresher.refresh(document.getContext());
        return true;
    }


    /**
     Checks a removal of the given sheets.
     When all sheets are given, the book manager handles it; when every visible sheet
     would be removed, a message is shown.
     @param items the sheets to remove
    */
    public int removeItems(SheetModel[] items) {
        if (items == null) {
            return 0;
        }
        if (this.size() == items.length) {
            return getModel().getContext().getBookManager().closeSheets(document, document, false);
        } else if (containsAll(items) == true) {
            emo.system.MessageBox.show("w10149");
            return 0;
        } else {
            return 0;
        }
    }

    /**
     Returns true when every sheet that is not hidden is contained in items.
     @param items the sheets to remove
    */
    private boolean containsAll(SheetModel[] items) {
        int j;
        int count = columns.size();
        for (int i = 0; i < count; i++) {
            SheetModel sm = (SheetModel)columns.get(i);
            if (!sm.isHidden()) {
                for (j = items.length - 1; j >= 0; j--) {
                    if (sm == items[j]) {
                        break;
                    }
                }
                if (j < 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     Removes the given sheets.
     @param items the sheets to remove
    */
    public void removeObjects(SheetModel[] items) {
        if (items == null) {
            return;
        }
        int len = items.length;
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = items[i].getId();
        }
        removeByIds(ids);
    }


    /**
     Removes the sheets with the given ids and releases their resources.
     @param ids ids of the sheets to remove
    */
    public boolean removeByIds(int[] ids) {
        if (ids == null || ids.length <= 0) {
            return false;
        }

        int len = ids.length;
        SheetModel[] items = new SheetModel[len];
        for (int i = 0; i < len; i++) {
            items[i] = getItem(ids[i]);
            if (!items[i].canDelete()) {
                return false;
            }
        }
        // every sheet is to be removed
        if (columns.size() == len) {
            RangeTracker.removeSheets(this, columns);
            RecalcEngine.clearState(this);
            cleanupSheet();
            return false;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        try {
            int _f = doRemove(items);
            if (_f == -1) {
                return false;
            }
            if (_f >= size()) {
                _f = 0;
            }
            if (ValueUtil.getKind(getSheetIndex()) != 0) {
                setSheetIndex(0);
            }
            this.moveFocus(getSheetIndex(), (SheetModel)columns.get(_f));
            int id = getFocusedColumnId();
            if (ValueUtil.getKind(id) != 0) {
                id = ((SheetModel)columns.get(0)).getId();
            }
            applyLayoutTo(ids, id);
            fireEvent(this, 2097152L);
            document.getContext().getBookManager().updateBook(getModel(), null);
            EmbedSSUtil.repaintViews(document.getContext());
            fireChange(4, getSheetIndex());
        } finally {
            setSuspended(oldSuspended);
        }
        disposeItems(items);
        return true;
    }



    /**
     Detaches the given sheets from the book.
     @return the position of the last removed sheet, or -1
    */
    private int doRemove(SheetModel[] items) {
        try {
            b.doc.link.LinkUtil.removeSheets(document, items);
        } catch (Exception e) {}
        this.notifyPlugins(items, 3, null);
        Vector cols = new Vector();
        int len = items.length;
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = items[i].getId();
            cols.add(items[i]);
        }
        RangeTracker.removeSheets(this, cols);
        AppContext bf = this.getModel().getContext();
        if (!this.hasPrintPage()) {
            document.getSheetRegistry().removeSheets(items);
            ReferenceUtil.removeSheets(this, ids);
            PasteHandler.cancelPaste(bf);
            PasteHandler.clearPasteState(bf);
            if ((bf.flags & 4) == 0) {
                ClipItem item = bf.getClipboard().getClip(bf);
                if (item != null && item.getAssistant() instanceof CellBlock) {
                    CellBlock block = (CellBlock)item.getAssistant();
                    if (!block.isPlaceholder() && !block.hasCachedCells()) {
                        bf.getClipboard().deleteClip(bf, 0);
                    }
                }
            }
            bf.getClipboard().deleteSheetUpdate(document);
            PrintRangeManager pmgr = PrintRangeManager.forContext(this);
            if (pmgr != null) {
                pmgr.removeSheets(items);
            }

            Host lays = new Host(bf, getSheetName(), ids);
            lays.run();
            if (EmbedSSUtil.getRangeIndex(this.getModel().getContext()) != null) {
                for (int i = 0; i < len; i++) {
                    EmbedSSUtil.getRangeIndex(bf).removeSheet(getSheetName(), ids[i]);
                }
            }
        }

        int _f = 0;
        String[] ns = new String[len];
        for (int i = 0; i < len; i++) {
            _f = DoorLayoutUtil.indexOfSheet(columns, items[i]);
            if (_f != -1) {
                DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, columns, _f, activeIndex3, 1);
                PrintPreview.removeSheet(_f, this);
                CustomViewDialog.clearViewIndex(this, items[i].getId());
                Object ojb = getProperty(items[i].getId(), 201, 42);
                if (ojb instanceof Integer) {
                    PrintSettings.removeSheet(document, (Integer)ojb);
                }
                DoorLayoutUtil.refreshCellRange(this, items[i], 0, 0, 1048575, 16383);
                columns.remove(items[i]);
                ns[i] = items[i].getName();
            }
        }
        RangeOps.invalidateCells(this, ns);
        RangeOps.refreshSheetItems(bf);
        RecalcEngine.runSheetOperation(this);
        return _f;
    }

    private void disposeItems(SheetModel[] items) {
        if (items == null) {
            return;
        }
        for (int i = items.length - 1; i >= 0; i--) {
            items[i].dispose();
            items[i] = null;
        }
    }

    /**
     Refreshes the sheet at the given position.
     */
    public void refreshAt(int mindex) {
        this.refreshItem(mindex);
    }

    /**
     Refreshes the sheet at the given position, or all when mindex is -1.
     */
    public void refreshItem(int mindex) {
        String itemName = null;
        if (mindex != -1) {
            SheetModel m = getItemAt(mindex);
            if (m != null) {
                itemName = m.getName();
            }
        }
        RangeOps.copyToSheet(this, this, itemName);
    }

    /**
     Inserts copies of the given sheets as sheets of kind 10.
     @param mindex the insert position, -1 for the end
     @param ms the sheets to copy
     @return the last added sheet and the pairs of old and new ids
     */
    public Object[] insertRows(int mindex, SheetModel[] ms, int selectId, boolean fireChange) {
        if (mindex == -1) {
            mindex = auxShapes != null ? auxShapes.size() : 0;
        }

        SheetModel p = null;
        IndexList list = new IndexList();

        int count = 0;
        int cell_id = this.isDocumentReady() ? selectId : nextAuxId();

        for (int i = ms.length - 1; i >= 0; i--) {
            SheetModel m = ms[i];
            list.add(m.getId());
            list.add(cell_id);
            p = (PivotContainer)m.copyTo(this, cell_id);
            p.setName("工作表" + cell_id);
            p.setKind((byte)10);

            if (auxShapes == null) {
                auxShapes = new Vector();
            }
            count++;
            auxShapes.add(mindex, p);
            cell_id++;
        }
        if (count > 0) {
            if (fireChange) {
                RangeOps.notifyChanged(this);
            }
            RangeOps.collectCellData(this, false, false);
        }
        this.fireEvent(this, 2097152L);
        this.flush();
        return new Object[] { p, list.toArray() };
    }

    /**
     Inserts copies of the given sheets as sheets of kind 0.
     @param mindex the insert position, -1 for the end
     @param ms the sheets to copy
     @return the last added sheet and the pairs of old and new ids
     */
    public Object[] insertColumns(int mindex, SheetModel[] ms, int selectId, boolean fireChange) {
        if (mindex == -1) {
            mindex = columns != null ? columns.size() : 0;
        }

        SheetModel cs = null;
        IndexList list = new IndexList();
        int count = 0;
        int cell_id = this.isDocumentReady() ? selectId : nextShapeId();
        for (int i = ms.length - 1; i >= 0; i--) {
            SheetModel m = ms[i];
            list.add(m.getId());
            list.add(cell_id);
            cs = registerItem((PivotContainer)m.copyTo(this, cell_id));
            if (columns == null) {
                columns = new Vector();
            }
            count++;
            columns.add(mindex, cs);
            cell_id++;
        }
        if (count > 0) {
            if (fireChange) {
                RangeOps.notifyChanged(this);
            }
            RangeOps.collectCellData(this, false, false);
        }
        this.fireEvent(this, 2097152L);
        this.flush();
        return new Object[] { cs, list.toArray() };
    }

    /**
     Applies the attributes to the selected sheets.
     */
    public void applyToAll(Vector t) {
        this.applyToSelected(t, false);
    }

    /**
     Applies the attributes to the selected sheets.
     */
    public void applyToSelected(Vector t, boolean recursive) {
        int[] selected = getSelectedIndices();
        for (int i = 0; i < selected.length; i++) {
            SheetModel p = getItemAt(selected[i]);
            if (p != null) {
                p.applyAttributes(t, recursive);
            }
        }
    }

    /**
     Returns the ranges of the current sheet.
     */
    public Vector getCurrentList() {
        SheetModel p = this.getCurrent();
        if (p != null) {
            return p.getRanges();
        }
        return null;
    }

    /** The workbook's doors: the ranges selected on the current sheet (RangeFill.pasteRange fills them). */
    @Override
    public Vector getDoorList() {
        return getCurrentList();
    }

    /** Whether the ranges may take the input on the sheets (canProcess, as typed input asks). */
    @Override
    public boolean checkSheets(SheetModel[] sheets, CellRange[] ranges, int type, int option) {
        return canProcess(sheets, ranges, type, option);
    }

    /** Tells the plugins and the sheets of the input into the ranges (dispatchEventFull). */
    @Override
    public void applySheets(SheetModel[] sheets, CellRange[] ranges, Object data, int type, boolean flag, ChangeList changes) {
        dispatchEventFull(sheets, ranges, data, type, flag, changes);
    }

    /**
     Returns the ids of the sheets of kind 0.
     */
    public int[] getIds() {
        int tag = columns.size();
        int[] br = new int[tag];
        for (int i = 0; i < br.length; i++) {
            br[i] = ((SheetModel)columns.get(i)).getId();
        }
        return br;
    }

    /**
     Returns the position of the sheet with the given name, or -1.
    */
    public int indexOfName(String name) {
        if (name == null || name.length() == 0) {
            return -1;
        }
        for (int i = columns.size(); i-- > 0;) {
            if (ValueUtil.namesEqual(name, ((SheetModel)columns.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     Returns the sheet shown in the given view area.
    */
    public SheetModel getItemById(int _id) {
        ViewArea pp = findViewArea(_id);
        if (pp != null) {
            return getItem(pp.getSheetId());
        }
        return null;
    }

    /**
     Returns the current sheet, or the first one when none is current.
    */
    public SheetModel getCurrent() {
        activeCell = getItemById(getSheetIndex());
        if (activeCell == null) {
            if (columns != null && columns.size() > 0) {
                activeCell = (SheetModel)columns.get(0);
            }
        }
        return activeCell;
    }


    /**
     Finds a sheet of kind 10 by name.
    */
    public SheetModel findRow(String r) {
        return findByName(auxShapes, r);
    }

    /**
     Finds a sheet of kind 0 by name.
    */
    public SheetModel findColumn(String name) {
        return findByName(columns, name);
    }


    private SheetModel findByName(Vector vector, String name) {
        if (vector == null || name == null || name.length() == 0) {
            return null;
        }
        SheetModel p = null;
        for (int i = vector.size(); i-- > 0;) {
            p = (SheetModel)vector.get(i);
            if (ValueUtil.namesEqual(name, p.getName())) {
                return p;
            }
        }
        return null;
    }

    public Vector getColumns() {
        return this.columns;
    }

    public Vector getExtras() {
        if (cellMap != null) {
            Object[] ps = cellMap.values();
            int size = ps.length;
            Vector v = new Vector(size);
            for (int i = 0; i < size; i++) {
                v.add((SheetModel)ps[i]);
            }
            return v;
        }
        return null;
    }


    public Vector getRows() {
        return auxShapes;
    }

    /**
      Gives the sheet a unique name and registers it.
    */
    public SheetModel registerItem(SheetModel ci) {
        String s = ci.getName();
        String vs = this.document.getContext().getBookManager().uniqueName(this.getModel(), 0, s, ci);
        if (s != vs) {
            ci.setName(vs);
        }
        registerName(ci);
        return ci;
    }


    /**
      Returns the id of the sheet with the given name, or -100.
    */
    public int getIdByName(String name) {
        SheetModel p = findColumn(name);
        if (p == null) {
            return -100;
        }
        return p.getId();
    }


    /**
      Returns the sheet with the given id.
    */
    public SheetModel getItem(int id) {
        byte kind = ValueUtil.getKind(id);
        if (kind == 0) {
            return findById(columns, id);
        } else if (kind == 20) {
            if (cellMap != null) {
                return cellMap.get(id);
            }
            return null;
        } else if (kind == 10) {
            return findById(auxShapes, id);
        }
        return null;
    }

    private SheetModel findById(Vector vs, int index) {
        if (vs == null) {
            return null;
        }
        SheetModel p = null;
        for (int i = vs.size(); i-- > 0;) {
            p = (SheetModel)vs.get(i);
            if (p == null) {
                continue;
            }
            if (p.getId() == index) {
                return p;
            }
        }
        return null;
    }
    /**
      Returns the position of the sheet with the given id, or -1.
    */
    public int indexOfId(int index) {
        byte kind = ValueUtil.getKind(index);
        if (kind == 0) {
            return indexOfIdIn(columns, index);
        } else if (kind == 10) {
            return indexOfIdIn(auxShapes, index);
        }
        return -1;
    }

    private int indexOfIdIn(Vector vs, int index) {
        if (vs != null) {
            for (int i = vs.size(); i-- > 0;) {
                if (((SheetModel)vs.get(i)).getId() == index) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
      Returns the position of the given sheet, or -1.
    */
    public int indexOfItem(SheetModel sheet) {
        if (sheet == null) {
            return -1;
        }
        if (sheet.isWorksheet()) {
            return indexOfItemIn(columns, sheet);
        } else if (sheet.isAuxSheet()) {
            return indexOfItemIn(auxShapes, sheet);
        }
        return -1;
    }

    private int indexOfItemIn(Vector vs, SheetModel mod) {
        if (vs != null) {
            for (int j = vs.size(); j-- > 0; ) {
                if (vs.get(j) == mod) {
                    return j;
                }
            }
        }
        return -1;
    }
    /**
      Returns the id of the sheet at the given position, in the list of the current sheet.
    */
    public int getIdAt(int mindex) {
        SheetModel c = this.getCurrent();
        if (this.getCurrent() == null) {
            return -1;
        }
        return getIdOf(ValueUtil.getKind(c.getId()), mindex);
    }

    /**
      Returns the id of the sheet of the given kind at the given position, or -1.
    */
    public int getIdOf(byte kind, int index) {
        SheetModel cs = getItemOf(kind, index);
        return cs != null ? cs.getId() : -1;
    }

    /**
      Returns the sheet at the given position, in the list of the current sheet.
    */
    public SheetModel getItemAt(int index) {
        SheetModel current = this.getCurrent();
        if (current != null) {
            return getItemOf(ValueUtil.getKind(current.getId()), index);
        }
        return null;
    }

    public SheetModel getItemOf(byte kind, int index) {
        if (kind == 0) {
            return itemAt(columns, index);
        } else if (kind == 10) {
            return itemAt(auxShapes, index);
        }
        return null;
    }

    private SheetModel itemAt(Vector vs, int index) {
        if (vs == null) {
            return null;
        }
        return (index >= 0 && index < vs.size()) ? (SheetModel)vs.get(index) : null;
    }


    /**
      Returns the ids of the given sheets.
    */
    public int[] toIds(SheetModel[] vl) {
        if (vl == null) {
            return null;
        }
        int[] pp = new int[vl.length];
        for (int i = 0; i < pp.length; i++) {
            pp[i] = vl[i].getId();
        }
        return pp;
    }

    /**
     Returns the ids of the sheets between the two given sheets, both included.
     @param srcId id of one end
     @param descId id of the other end
    */
    public int[] getIdRange(int srcId, int descId) {
        if (srcId <= 0 || descId <= 0) {
            return new int[0];
        }
        int srcIndex = indexOfId(srcId);
        int descIndex = indexOfId(descId);

        if (srcIndex > descIndex) {
            int tmp = srcIndex;
            srcIndex = descIndex;
            descIndex = tmp;
        }
        int[] ids = new int[descIndex - srcIndex + 1];
        for (int i = srcIndex, j = 0; i <= descIndex; i++, j++) {
            ids[j] = getIdAt(i);
        }
        return ids;
    }

    /**
     Returns the number of sheets of kind 0.
    */
    public int size() {
        return columns != null ? columns.size() : 0;
    }


    /**
      Returns a description of each sheet of kind 0.
    */
    public SheetInfo[] toDescriptors() {
        int size = columns.size();
        SheetInfo[] tips = new SheetInfo[size];
        for (int i = 0; i < size; i++) {
            SheetModel cs = (SheetModel)columns.get(i);
            tips[i] = new SheetInfo(cs.getId(), cs.getName());
            tips[i].setHidden(cs.isHidden());
            tips[i].setState(cs.getState());
            tips[i].setStyle(cs.getStyle());
        }
        return tips;
    }

    /**
     Returns the name of the document.
    */
    public String getSheetName() {
        return document != null ? document.getName() : null;
    }

    public boolean isMarked() {
        return ((FrameContext)document).marked;
    }


    /**
      Sets the row height of the selected sheets.
      @param pv the rows to change
    */
    public Change applyFormat(Vector pv, int wh, boolean fire) {
        int[] ids = toIds(getSelectedCells());
        String s = "";
        s += (char)wh;
        s += (fire ? "1" : "0");
        ShareMessages.sendIntMessage(this, String.valueOf('\u0006'), ids, pv, s, null);
        return applyFormatTo(getSelectedCells(), pv, wh, fire, 0x105);
    }

    /**
      Sets the row height of the given sheets; with flag 0x04 the changes are recorded.
    */
    public Change applyFormatTo(SheetModel[] ms, Vector pv, int wh, boolean fire, int flags) {
        if (ms == null) {
            return null;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);

        try {
            Change cc = null;
            ChangeList change = (flags & 0x04) != 0 ? new ChangeList() : null;

            String cellID = "";
            for (int i = 0; i < ms.length; i++) {
                SheetModel p = ms[i];
                p.getLayout().getCache().begin(null);
                cellID += (char)p.getId();
                // the height is scaled by the sheet's scale
                cc = p.setRowHeight(pv, Math.round(wh / (p.getScale() * Math.min(p.getScaleX(), p.getScaleY()))), fire, flags);
                if (change != null) {
                    change.add(cc);
                }
                cc = p.getLayout().getCache().collectFor(pv, true);
                if (change != null) {
                    change.add(cc);
                }
            }
            if (change != null) {
                change.end();
            }
            if ((flags & 0x04) != 0) {
                EmbedSSUtil.postTextEdit(document.getContext(), change, "设置行高", document.getName(), cellID);
            }
            this.flush();
            RowRefresher.heightChanged(this.getModel().getContext(), pv, wh);
            return change;
        } finally {
            setSuspended(oldSuspended);
        }
    }


    /**
     Sets the row size of the selected sheets.
    */
    public void setRowHeight(int size, int space, boolean refresh) {
        int[] indices = getSelectedIndices();
        setHeightFor(indices, size, space, refresh, 0);
    }

    private Change setHeightFor(int[] indices, int size, int space, boolean refresh, int flags) {
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        try {
            ChangeList area = new ChangeList();
            SheetModel p = null;
            for (int i = 0; i < indices.length; i++) {
                p = getItemAt(indices[i]);
                p.getLayout().getCache().begin(null);
                area.add(p.setRowSize(size, Math.round(space / (p.getScale() * Math.min(p.getScaleX(), p.getScaleY()))), refresh, flags));
                area.add(p.getLayout().getCache().collect());
            }
            area.end();
            flush();
            return area;
        } finally {
            setSuspended(oldSuspended);
        }
    }


    /**
     Hides or shows rows of the selected sheets and records the change.
     @param columns the rows; the current sheet's ranges when null
    */
    public void setHidden(Vector columns, boolean value) {
        int[] ids = toIds(getSelectedCells());
        if(columns == null) {
            columns = getCurrentList();
        }
        ShareMessages.sendIntMessage(this, String.valueOf('\b'), ids, columns, null, value);
        int flags = 0x4;
        Change cc = applyToItems(getSelectedCells(), columns, value, flags);
        EmbedSSUtil.postWorkbookEdit(cc, this, value ? "设置行隐藏":"取消行隐藏");
        ShareMessages.sendIntRangeWith(this, String.valueOf('\b'), toIds(getSelectedCells()), columns, null, value);
    }

    public Change applyToItem(SheetModel p, Vector cd, boolean recursive) {
        return applyToItems(new SheetModel[] { p }, cd, recursive, 0x104);
    }

    /**
     Hides or shows rows of the given sheets; with flag 0x04 the changes are recorded.
    */
    public Change applyToItems(SheetModel[] ms, Vector cd, boolean recursive, int flags) {
        if ((ms == null) || cd == null) {
            return null;
        }
        if (recursive && !DoorLayoutUtil.hasSpaceForDoors(ms, cd, true)) {
            return null;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        Change cc = null;
        try {
            ChangeList change = (flags & 0x04) != 0 ? new ChangeList() : null;
            if (change != null) {
                flags |= 0x100;
            }
            String s = "";
            for (int i = 0; i < ms.length; i++) {
                SheetModel p = ms[i];
                s += (char)p.getId();
                if (!recursive && !AttributeController.canModify(this, p)) {
                    continue;
                }
                p.getLayout().getCache().begin(null);
                cc = p.setRowsHidden(cd, recursive, flags);
                if (change != null) {
                    change.add(cc);
                }
                if (change != null) {
                    change.add(p.getLayout().getCache().collect());
                }
            }
            if (change != null) {
                change.end();
            }
            flush();
            RowRefresher.hiddenChanged(document.getContext(), recursive);
            return change;
        } finally {
            setSuspended(oldSuspended);
        }
    }

    public Change applyToVector(Vector vector, boolean recursive) {
        return applyToVectorEx(vector, recursive, false);
    }

    /**
     Hides or shows rows of the selected sheets.
    */
    public Change applyToVectorEx(Vector vector, boolean recursive, boolean test) {
        if (vector == null) {
            return null;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        try {
            ShareMessages.sendIntMessage(this, "\b", getCellIndexArray(), vector, null, recursive);
            ChangeList area = new ChangeList();
            int[] selected = getSelectedIndices();
            for (int i = 0; i < selected.length; i++) {
                SheetModel p = getItemAt(selected[i]);
                if (!recursive && !test && !AttributeController.canModify(this, p)) {
                    continue;
                }
                p.getLayout().getCache().begin(null);
                area.add(p.hideRows(vector, recursive));
                area.add(p.getLayout().getCache().collectFor(vector, true));
            }
            area.end();
            flush();
            return area;
        } finally {
            setSuspended(oldSuspended);
        }
    }

	public int column = -1;
	public int alignedWidth = -1;

	public void setColumnsHidden(Vector ranges, boolean hidden) {
		if (ranges == null)
			ranges = getCurrentList();
		ShareMessages.sendIntMessage(this, "\t", toIds(getSelectedCells()), ranges, null, hidden);
		// Flag 4 makes applyToColumns collect a ChangeList for embedCell. It is still null when
		// hiding is refused.
		Change change = applyToColumns(getSelectedCells(), ranges, hidden, 4);
		EmbedSSUtil.postWorkbookEdit(change, this, hidden ? "设置列隐藏" : "取消列隐藏");
		ShareMessages.sendIntRangeWith(this, "\t", toIds(getSelectedCells()), ranges, null, hidden);
	}

	/**
	 * Without bit 0x4 in flags the columns are still changed, but null is returned. Hiding is
	 * refused, returning null with nothing changed, when the doors have no room. Null sheets or
	 * ranges also return null.
	 */
	public Change applyToColumns(SheetModel[] sheets, Vector ranges, boolean hide, int flags) {
		if ((sheets != null) && (ranges != null)) {
			if ((hide) && (!DoorLayoutUtil.hasSpaceForDoors(sheets, ranges, false))) {
				return null;
			}
			// The suspended flag is cleared for the work and restored in finally, so the caller's
			// state survives an exception.
			boolean suspended = isSuspended();
			setSuspended(false);
			try {
				// changes are only collected when bit 4 of the flags is set
				ChangeList changes = (flags & 0x4) != 0 ? new ChangeList() : null;
				String ids = "";
				for (int i = 0; i < sheets.length; i++) {
					SheetModel sheet = sheets[i];
					ids += (char) sheet.getId();
					sheet.getAttachment().getTracker().startRecording(null);
					Change removed = sheet.removeRange(ranges, hide, flags);
					if (changes != null) {
						changes.add(removed);
					}
					Change recorded = sheet.getAttachment().getTracker().stopRecording();
					if (changes != null) {
						changes.add(recorded);
					}
				}
				if (changes != null) {
					changes.finish();
				}
				startUpdate();
				ColumnChangeNotifier.notifyHidden(document.getDocHandle(), hide);
				return changes;
			} finally {
				setSuspended(suspended);
			}
		}
		return null;
	}

	public Change applyToSelected2(Vector ranges, boolean option) {
		if (ranges == null)
			return null;
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ShareMessages.sendIntMessage(this, "\t", getCellIndexArray(), ranges, null, option);
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				SheetModel sheet = getItemAt(indices[i]);
				sheet.getAttachment().getTracker().startRecording(null);
				changes.add(sheet.applyTo(ranges, option));
				changes.add(sheet.getAttachment().getTracker().collectFor(ranges, false));
			}
			changes.finish();
			startUpdate();
			return changes;
		} finally {
			setSuspended(suspended);
		}
	}

	public Change resizeColumns(Vector ranges, int width, boolean option) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				SheetModel sheet = getItemAt(indices[i]);
				sheet.getAttachment().getTracker().startRecording(null);
				// The requested width is divided by the scale times the smaller of the row and
				// column counts, then rounded. For example, width 200, scale 2, 10 rows and 5
				// columns give 200 / (2 * 5) = 20.
				changes.add(sheet.resizeWidth(ranges, Math.round(width / (sheet.getScale() * Math.min(sheet.getRowCount(), sheet.getColumnCount()))), option, 261));
				changes.add(sheet.getAttachment().getTracker().collectFor(ranges, false));
			}
			changes.finish();
			startUpdate();
			ColumnChangeNotifier.notifyResized(document.getDocHandle(), ranges, width);
			return changes;
		} finally {
			setSuspended(suspended);
		}
	}

	public void resizeColumn(int columnIndex, int width, boolean option) {
		applyColumnSize(getSelectedIndices(), columnIndex, width, option);
	}

	private Change applyColumnSize(int[] indices, int columnIndex, int width, boolean option) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			for (int i = 0; i < indices.length; i++) {
				SheetModel sheet = getItemAt(indices[i]);
				sheet.getAttachment().getTracker().startRecording(null);
				// The same width conversion as resizeColumns: 200 / (2 * 5) = 20.
				changes.add(sheet.resizeWidthAt(columnIndex, Math.round(width / (sheet.getScale() * Math.min(sheet.getRowCount(), sheet.getColumnCount()))), option, 260));
				changes.add(sheet.getAttachment().getTracker().stopRecording());
			}
			startUpdate();
			changes.finish();
			return changes;
		} finally {
			setSuspended(suspended);
		}
	}

	public void setRowHeight(Vector heights) {
		setRowHeight(heights, true);
	}

	/**
	 * When share is false, the height change is applied locally without the share message.
	 */
	public void setRowHeight(Vector heights, boolean share) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				changes.add(getItemAt(indices[i]).setHeight(heights));
			}
			changes.finish();
			if (share)
				ShareMessages.sendIntMessage(this, "_", getCellIndexArray(), heights, null, null);
			EmbedSSUtil.postWorkbookEdit(changes, this, "设置行高");
			RowChangeNotifier.notifyHeightChanged(document.getDocHandle());
		} finally {
			setSuspended(suspended);
		}
	}

	public void setColumnWidth(Vector widths) {
		ShareMessages.sendIntMessage(this, "a", toIds(getSelectedCells()), widths, null, null);
		// 5 includes bit 0x4, so the width change is passed to embedCell.
		setColumnWidth(widths, 5);
	}

	public void setColumnWidth(Vector widths, int flags) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			ChangeList changes = new ChangeList();
			int[] indices = getSelectedIndices();
			for (int i = 0; i < indices.length; i++) {
				changes.add(getItemAt(indices[i]).setWidth(widths, flags));
			}
			changes.finish();
			if ((flags & 0x4) != 0) {
				EmbedSSUtil.postWorkbookEdit(changes, this, "设置列宽");
			}
			ColumnChangeNotifier.notifyWidthChanged(document.getDocHandle());
		} finally {
			setSuspended(suspended);
		}
	}

	private boolean checkStyleFlag(int mode, int style) {
		if (((style >= 201) && (style < 101)) || (mode == 0))
			return true;
		return false;
	}

	public int getFocusedColumnId() {
		SheetModel sheet = getCurrent();
		return sheet != null ? sheet.getId() : -1;
	}

	public int getFocusedIndex() {
		return indexOfItem(getCurrent());
	}

	/**
	 * Two passes: the first sizes the array exactly, the second fills it in list order.
	 */
	public String[] getHiddenNames() {
		int count = 0;
		int size = this.columns.size();
		for (int i = 0; i < size; i++) {
			if (((SheetModel) this.columns.get(i)).isHidden())
				count++;
		}
		String[] names = new String[count];
		int j = 0;
		for (int i = 0; i < size; i++) {
			if (((SheetModel) this.columns.get(i)).isHidden()) {
				names[j] = ((SheetModel) (this.columns.get(i))).getName();
				j++;
			}
		}
		return names;
	}

	public String[] getAllNames() {
		String[] names = new String[this.columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((SheetModel) this.columns.get(i)).getName();
		}
		return names;
	}

	public String[] getVisibleNames() {
		int count = 0;
		int size = this.columns.size();
		for (int i = 0; i < size; i++) {
			if (!((SheetModel) this.columns.get(i)).isHidden())
				count++;
		}
		String[] names = new String[count];
		int j = 0;
		for (int i = 0; i < size; i++) {
			if (!((SheetModel) this.columns.get(i)).isHidden()) {
				names[j] = ((SheetModel) (this.columns.get(i))).getName();
				j++;
			}
		}
		return names;
	}

	/**
	 * Returns null or empty input unchanged. For a name with no trailing digits, the result is the
	 * name plus one more than the highest number any existing name carries after that exact
	 * prefix. With "Sheet1" and "Sheet3" present, "Sheet" gives "Sheet4". With no numbered match
	 * it gives "Sheet1".
	 */
	public String nextUniqueName(String name) {
		if ((name == null) || (name.length() == 0))
			return name;
		int i = findNumberStart(name);
		String suffix = null;
		String prefix;
		if (i + 1 == name.length())
			prefix = name;
		else {
			prefix = name.substring(0, i);
			suffix = name.substring(i);
		}
		int next = 1;
		int size = this.columns.size();
		for (int j = 0; j < size; j++) {
			String existing = ((SheetModel) this.columns.get(j)).getName();
			if (suffix == null) {
				i = findNumberStart(existing);
				// This now points at the first trailing digit. A name with no trailing digits has
				// i equal to its length and is skipped.
				i++;
				if ((i < existing.length()) && (prefix.equals(existing.substring(0, i)))) {
					try {
						i = Integer.parseInt(existing.substring(i));
					} catch (NumberFormatException e) {
					}
					if (i >= next)
						next = i + 1;
				}
			} else if (name.equals(existing)) {
				return name + "(" + suffix + ")";
			}
		}
		if (suffix == null)
			return prefix + Integer.toString(next);
		return name;
	}

	/**
	 * Returns the index of the last non-digit character, or 0 when the text is all digits or
	 * empty. For example, "Col12" gives 2.
	 */
	private int findNumberStart(String text) {
		for (int i = text.length() - 1; i >= 0; i--) {
			if (!Character.isDigit(text.charAt(i)))
				return i;
		}
		return 0;
	}

	/**
	 * Scans from the last rule back. A case-insensitive name match counts if the rule is not
	 * global or its index equals index. Only the argument is trimmed.
	 */
	public boolean hasCondition(int index, String name) {
		if (name == null)
			return false;
		if ((this.formats == null) || (this.formats.size() == 0))
			return false;
		name = name.trim();
		int i = this.formats.size();
		do {
			if (i-- <= 0)
				break;
			FormulaCell cell = (FormulaCell) this.formats.get(i);
			String cellName = cell.getName();
			if ((cellName.equalsIgnoreCase(name)) && (!cell.isGlobal()))
				return true;
			if ((cellName.equalsIgnoreCase(name)) && (cell.getIndex() == index))
				return true;
		} while (true);
		return false;
	}

	public Change paintCell(SheetModel sheet, float scale, int mode) {
		return sheet.renderCell(scale, mode, 260);
	}

	public Object getCellValue(int index, int row, int col) {
		SheetModel sheet = getItem(index);
		return sheet != null ? sheet.getValue(row, col) : null;
	}

	public int getCellFlag(SheetModel sheet, int row, int col) {
		return sheet != null ? sheet.getFlag(row, col) : 0;
	}

	public int getCellSize(SheetModel sheet, int row, int col) {
		return sheet != null ? sheet.getSize(row, col) : 0;
	}

	public int getRow() {
		return this.alignedWidth;
	}

	public int getColumn() {
		return this.column;
	}

	public void setBackground(Color color) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			SheetModel[] sheets = getSelectedCells();
			int count = sheets != null ? sheets.length : 0;
			for (int i = 0; i < count; i++) {
				sheets[i].setBackground(color, this.activeIndex3);
				sheets[i].markDirty(16777216L);
			}
		} finally {
			setSuspended(suspended);
		}
	}

	/**
	 * White when a selected sheet without the flag follows one that has it. Otherwise this is the
	 * current sheet's background, or null when there is no current sheet.
	 */
	public Color getBackground() {
		boolean found = false;
		SheetModel[] sheets = getSelectedCells();
		int count = sheets != null ? sheets.length : 0;
		for (int i = 0; i < count; i++) {
			if (sheets[i].hasFlag(this.activeIndex3))
				found = true;
			else if (found) {
				return Color.white;
			}
		}
		SheetModel sheet = getCurrent();
		return sheet != null ? sheet.getBackground(this.activeIndex3) : null;
	}

	public void setBold(boolean bold) {
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			SheetModel[] sheets = getSelectedCells();
			int count = sheets != null ? sheets.length : 0;
			for (int i = 0; i < count; i++) {
				sheets[i].setBold(bold, this.activeIndex3);
				sheets[i].markDirty(16777216L);
			}
		} finally {
			setSuspended(suspended);
		}
	}

	/**
	 * 0 when all selected sheets have the flag, 1 when none do or nothing is selected, -1 when
	 * mixed. A null first entry counts as unset.
	 */
	public int getBoldState() {
		SheetModel[] sheets = getSelectedCells();
		if (sheets == null) {
			return 1;
		}
		boolean first = (sheets[0] != null) && (sheets[0].hasFlag(this.activeIndex3));
		for (int i = 1; i < sheets.length; i++) {
			if (first != sheets[i].hasFlag(this.activeIndex3)) {
				return -1;
			}
		}
		return first ? 0 : 1;
	}

	public String getName() {
		return this.document.getName();
	}

	public String getDescription() {
		return this.document.getDescription();
	}

	public Image getImage() {
		SheetModel sheet = getCurrent();
		return sheet != null ? sheet.getImage() : null;
	}

	public void setItemVisible(boolean visible) {
		setItemVisible(visible, -1);
	}

	public void setItemVisible(boolean visible, int index) {
		ViewArea viewArea = findViewArea(index);
		if (viewArea != null) {
			viewArea.setItemVisible(visible);
		}
		getCurrent().markDirty(67108864L);
	}

	public void setItemWrap(boolean wrap) {
		setItemWrap(wrap, -1);
	}

	public void setItemWrap(boolean wrap, int index) {
		ViewArea viewArea = findViewArea(index);
		if (viewArea != null) {
			viewArea.setItemWrap(wrap);
		}
		getCurrent().markDirty(67108864L);
	}

	public boolean isEnabled() {
		return isEnabledAt(-1);
	}

	/**
	 * True when there is no view or no current sheet. A linked sheet is disabled when its format
	 * holder accepts the sheet's store.
	 */
	public boolean isEnabledAt(int index) {
		ViewArea viewArea = findViewArea(index);
		SheetModel sheet = getCurrent();
		if ((viewArea == null) || (sheet == null)) {
			return true;
		}
		boolean allowed = true;
		if (sheet.hasLinks()) {
			ClipItemHolder holder = getFormatAt(sheet.getId());
			if (holder != null) {
				allowed = !holder.accepts(sheet.getWorkbook().getStoreOf(sheet.getId()));
			}
		}
		if ((viewArea.isEnabled()) && (allowed)) {
			return true;
		}
		return false;
	}

	public boolean isVisible() {
		return isVisibleAt(-1);
	}

	/**
	 * Same rule as isEnabledAt, applied to visibility.
	 */
	public boolean isVisibleAt(int index) {
		ViewArea viewArea = findViewArea(index);
		SheetModel sheet = getCurrent();
		if ((viewArea == null) || (sheet == null)) {
			return true;
		}
		boolean allowed = true;
		if (sheet.hasLinks()) {
			ClipItemHolder holder = getFormatAt(sheet.getId());
			if (holder != null) {
				allowed = !holder.accepts(sheet.getWorkbook().getStoreOf(sheet.getId()));
			}
		}
		if ((viewArea.isVisible()) && (allowed)) {
			return true;
		}
		return false;
	}

	public void setLocked(boolean locked) {
		setLockedAt(locked, -1);
	}

	public void setLockedAt(boolean locked, int index) {
		ViewArea viewArea = findViewArea(index);
		if (viewArea != null)
			viewArea.setLocked(locked);
		getCurrent().markDirty(134217728L);
	}

	public boolean isLocked() {
		return this.cellHandlers == null ? false : isLockedAt(this.activeIndex3);
	}

	public boolean isLockedAt(int index) {
		ViewArea viewArea = findViewArea(index);
		return viewArea == null ? false : viewArea.isLocked();
	}

	public void setHidden(boolean hidden) {
		SheetModel[] sheets = getSelectedCells();
		if (sheets == null)
			return;
		boolean suspended = isSuspended();
		setSuspended(false);
		try {
			// Sheets are updated from the last selected to the first.
			for (int i = sheets.length - 1; i >= 0; i--) {
				sheets[i].setHidden(hidden);
				sheets[i].markDirty(33554432L);
			}
		} finally {
			setSuspended(suspended);
		}
	}

	/**
	 * 0 when all are set, 1 when none are or nothing is selected. -1 only when a null or unset
	 * entry follows a set one.
	 */
	public int getHiddenState() {
		boolean found = false;
		SheetModel[] sheets = getSelectedCells();
		if (sheets == null) {
			return 1;
		}
		for (int i = 0; i < sheets.length; i++) {
			if ((sheets[i] != null) && (sheets[i].isSet()))
				found = true;
			else if (found) {
				return -1;
			}
		}
		return found ? 0 : 1;
	}

	public void focusColumn(int index) {
		SheetModel previous = this.activeCell;
		if ((moveFocus(getSheetIndex(), getItem(index))) && (previous != this.activeCell)) {
			if (previous != null)
				previous.setFocus(2);
			this.activeCell.setFocus(1);
		}
	}

	public void focusRow(int index) {
		focusItem(getSheetIndex(), index);
	}

	public void focusItem(int sheetIndex, int index) {
		SheetModel target = null;
		if ((index < 0) || (index >= this.columns.size())) {
			// out of range: take the last entry that is not hidden
			int i = this.columns.size();
			do {
				if (i-- <= 0) {
					break;
				}
				target = (SheetModel) this.columns.get(i);
			} while ((target == null) || (target.isHidden()));
		} else {
			target = (SheetModel) this.columns.get(index);
		}
		SheetModel previous = this.activeCell;
		if ((target != null) && (moveFocus(sheetIndex, target)) && (previous != this.activeCell)) {
			// Focus code 2 is given to the entry losing focus and 1 to the one gaining it.
			if (previous != null)
				previous.setFocus(2);
			this.activeCell.setFocus(1);
		}
	}

	/**
	 * Hidden targets are swapped for the next visible entry. activeCell is set before the view
	 * check, so it changes even when this returns false. It returns true only when a view exists
	 * for sheetIndex and its state validates to 0.
	 */
	private boolean moveFocus(int sheetIndex, SheetModel target) {
		if ((target == null) || (!target.isFocusable())) {
			return false;
		}
		// a hidden target is replaced by the next visible entry, wrapping around
		int i = target.isHidden() ? indexOfItem(target) : -1;
		int wraps = 0;
		while (i >= 0) {
			i++;
			if (i == this.columns.size()) {
				i = 0;
				// The end of the list has been reached a third time and every entry is hidden, so
				// focus falls on entry 0 with its current flag cleared.
				if (wraps == 2) {
					target = (SheetModel) this.columns.get(0);
					target.setCurrent(false);
					break;
				}
				wraps++;
			}
			target = (SheetModel) this.columns.get(i);
			if (!target.isHidden())
				i = -1;
		}
		this.activeCell = target;
		ViewArea viewArea = findViewArea(sheetIndex);
		if ((viewArea != null) && (ValueUtil.validate(viewArea.getState()) == 0)) {
			viewArea.setCurrentId(target.getId());
			return true;
		}
		return false;
	}

	public Vector getDataNames() {
		PrintRangeManager manager = getProvider("NAME");
		return manager != null ? manager.getAllNames() : null;
	}

	/** The book's objects that ObjectSyncAction saves and restores: its defined names. */
	public Vector getObjectList() {
		return getDataNames();
	}

	public Vector getOptions() {
		return this.options;
	}

	public void setOptions(Vector options) {
		this.options = options;
	}

	public byte[] getBinaryData(SheetModel sheet, String name) {
		PrintRangeManager manager = PrintRangeManager.forContext(this);
		DocObject docObject = manager != null ? manager.findName(sheet, name) : null;
		return docObject != null ? docObject.getDataBytes() : null;
	}

	public Formula getDataObject(SheetModel sheet, String name) {
		PrintRangeManager manager = PrintRangeManager.forContext(this);
		DocObject docObject = manager != null ? manager.findName(sheet, name) : null;
		return docObject != null ? docObject.getOwner() : null;
	}

	public byte[] getBinaryData(SheetModel sheet, int row, int col, String name, byte kind) {
		PrintRangeManager manager = PrintRangeManager.forContext(this);
		DocObject docObject = manager != null ? manager.findName(sheet, name) : null;
		return docObject != null ? docObject.getDataBytes() : null;
	}

	public Change executeCommand(Vector rules, int index, String name, FormulaCell cell) {
		ChangeList pending = PrintRangeManager.getPendingActions();
		Vector previousNames = null;
		// The names are snapshotted before setRules only when actions are pending, so
		// NameRestoreAction can put them back after the references are replaced.
		if (pending != null) {
			previousNames = (Vector) ValueUtil.copyOf(getDataNames());
		}
		setRules(rules);
		Change change = PrintRangeManager.replaceReferences(this.document.getDocHandle(), name, cell, index);
		if (pending != null)
			pending.add(new NameRestoreAction(this, previousNames, 2));
		startUpdate();
		return change;
	}

	/**
	 * The rules are also written to property slot 0/21, and a null Vector clears it there.
	 */
	public void setRules(Vector rules) {
		this.formats = rules;
		setPropertyArray(0, 21, rules != null ? rules.toArray() : null);
		startUpdate();
	}

	/**
	 * True at once when there are no names. Each name is given a unique replacement. A null answer
	 * stops with false, and names already renamed stay renamed. Null entries are skipped.
	 */
	public boolean commit(boolean prompt) {
		Vector names = getDataNames();
		int count;
		if ((names == null) || ((count = names.size()) == 0)) {
			return true;
		}
		for (int j = 0; j < count; j++) {
			FormulaCell cell = (FormulaCell) names.get(j);
			if (cell != null) {
				String newName = PrintRangeManager.promptUniqueName(this, getItem(cell.getIndex()), cell.getName(), prompt);
				if (newName != null) {
					((SheetStyleTable) this.calcEngine).storeName(cell.getName(), newName);
					cell.setName(newName);
				} else {
					return false;
				}
			}
		}
		return ((SheetStyleTable) this.calcEngine).flush(prompt);
	}

	public boolean hasName(String name) {
		return ((SheetStyleTable) this.calcEngine).containsName(name);
	}

	/**
	 * attributes holds key/value pairs, with keys at even indices. An existing key is overwritten
	 * in place. Otherwise the first freed slot is reused, and the pair is appended only when none
	 * is free.
	 */
	public void putProperty(String key, long value) {
		if (key == null) {
			return;
		}
		// entries are stored as key/value pairs; a null key marks a free slot
		int slot = -1;
		if (this.attributes == null) {
			this.attributes = new Vector();
		}
		int size = this.attributes.size();
		for (int i = 0; i < size; i += 2) {
			Object current = this.attributes.get(i);
			if (current == null) {
				if (slot == -1)
					slot = i;
			} else if (key.equals(current)) {
				slot = i;
				break;
			}
		}
		if (slot == -1) {
			int i = size;
			this.attributes.add(i, key);
			this.attributes.add(i + 1, Long.valueOf(value));
		} else {
			this.attributes.set(slot, key);
			this.attributes.set(slot + 1, Long.valueOf(value));
		}
	}

	/**
	 * Returns -1 for a null key and the stored value for a key stored here; any other key gives the
	 * object kept under it by putObject (such as the table list under "LIST"), or null.
	 */
	public Object getProperty(String key) {
		if (key == null) {
			return -1L;
		}
		int size = this.attributes == null ? 0 : this.attributes.size();
		for (int i = 0; i < size; i += 2) {
			if (key.equals(this.attributes.get(i))) {
				Object value = this.attributes.get(i + 1);
				if ((value instanceof Long)) {
					return ((Long) value).longValue();
				}

				return value;
			}
		}
		return getObject(key);
	}

  private Vector sheets = new Vector(0, 1);
  public StyleTable styleTable;
  private ClipPasteHelper[] pasteHelpers;
  public CellStyle defaultStyle;
  /**
   * Stays -1 until initDefaultStyle registers the default style.
   */
  public int defaultStyleIndex = -1;
  private int activeView;

  /**
   * Removes a name and its value together, keeping names on even slots; a null or unknown name
   * changes nothing.
   */
  public void removeFormat(String name)
  {
    if (name == null) {
      return;
    }
    int size = formats.size();
    for (int i = 0; i < size; i += 2) {
      if (name.equals(formats.get(i))) {
        // The value goes first so that index i still points at the name when it is removed; only
        // the first matching pair is dropped.
        formats.remove(i + 1);
        formats.remove(i);
        break;
      }
    }
  }

  /**
   * A null or empty list is ignored and the current formats stay. Otherwise the given vector
   * itself becomes the list, so later changes to it show here.
   */
  public void setFormats(Vector list) {
    if ((list == null) || (list.size() == 0)) {
      return;
    }
    formats = list;
  }

  public Vector getFormats() {
    return formats;
  }

  /**
   * Returns null when no list exists yet; even slots holding something other than a String are
   * skipped.
   */
  public Vector getFormatNames() {
    if (formats == null) {
      return null;
    }
    Vector names = new Vector();
    int size = formats.size();
    for (int i = 0; i < size; i += 2) {
      Object item = formats.get(i);
      if ((item instanceof String)) {
        names.add((String)item);
      }
    }
    return names;
  }

  /**
   * Builds the default list once; later calls keep whatever list is already set. The general entry
   * ORs in defaultStyleIndex, so initDefaultStyle must run first: an int of -1 widens to a long
   * with every bit set and the tag is lost. That tag is 270582939648, which is 63 << 32.
   */
  private void initFormats() {
    if (formats != null) {
      return;
    }
    formats = new Vector();

    // The high bits of each value tag the kind of entry, the low bits hold a style index.
    long value = 270582939648L | defaultStyleIndex;
    formats.add("常规");
    formats.add(Long.valueOf(value));

    // One style object is changed and registered again for each remaining entry; only its number
    // format type and format differ between entries.
    CellStyle style = new CellStyle(document);
    style.applyNumberFormat = true;
    style.numberFormatType = 6;
    style.numberFormat = FormatUtil.formatOf(0);
    // 4294967296 is 1 << 32, so a style registered at index 7 gives 4294967303.
    value = 4294967296L | styleTable.register(style);
    formats.add("百分比");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(2);
    value = 4294967296L | styleTable.register(style);
    formats.add("货币");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(3);
    value = 4294967296L | styleTable.register(style);
    formats.add("货币[0]");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(4);
    value = 4294967296L | styleTable.register(style);
    formats.add("千位分隔");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(5);
    value = 4294967296L | styleTable.register(style);
    formats.add("千位分隔[0]");
    formats.add(Long.valueOf(value));
    // the book's style list (Format > Style..., the style commands) starts with these
    for (int i = 0; i < formats.size(); i += 2) {
      putNamedStyle((String)formats.get(i), (Long)formats.get(i + 1));
    }
  }

  /**
   * Works on a clone so the live list keeps plain names. Each known name becomes a {key, name}
   * array. The first unknown name ends the conversion, leaving it and every later name as a plain
   * string.
   */
  private void storeFormats()
  {
    if (formats == null) {
      return;
    }
    Vector copy = (Vector)formats.clone();
    int size = copy.size();
    for (int j = 0; j < size; j += 2) {
      Object item = copy.get(j);
      if ((item instanceof String)) {
        String name = (String)item;

        String key = null;
        if (name.equals("百分比")) key = "0";
        else if (name.equals("常规")) key = "1";
        else if (name.equals("货币")) key = "2";
        else if (name.equals("货币[0]")) key = "3";
        else if (name.equals("千位分隔")) key = "4";
        else if (name.equals("千位分隔[0]")) {
          key = "5";
        }
        if (key == null) break;
        copy.set(j, new String[] { key, name });
      }
    }

    replaceArray(0, 18, copy.toArray());
  }

  /**
   * Registers the default style and stores its index; initFormats relies on this index.
   */
  private void initDefaultStyle()
  {
    defaultStyle = new CellStyle(this);
    defaultStyle.applyFont = true;
    defaultStyle.applyAlignment = true;
    defaultStyle.applyBorder = (defaultStyle.applyFill = true);
    defaultStyle.applyProtection = (defaultStyle.applyIndent = true);

    defaultStyleIndex = styleTable.register(defaultStyle);
    setIntProperty(0, 1, 2, defaultStyleIndex);
    // the book's default style (the base the effective styles of cells merge on)
    cursor = defaultStyle;
  }

  /**
   * Flags come from property (0, 1, 11). Element 0 holds the protection and hidden bits, and
   * hasMerge tests element 1 against zero.
   */
  public boolean isProtected2()
  {
    int[] flags = (int[])getProperty(0, 1, 11);
    if ((flags != null) && ((flags[0] & SheetFlags.FLAG_PROTECTED) != 0)) {
      return true;
    }
    return false;
  }

  public boolean isHiddenCell() {
    int[] flags = (int[])getProperty(0, 1, 11);
    if ((flags != null) && ((flags[0] & SheetFlags.FLAG_HIDDEN) != 0)) {
      return true;
    }
    return false;
  }

  public boolean hasMerge() {
    int[] flags = (int[])getProperty(0, 1, 11);
    if ((flags != null) && (flags[1] > 0)) {
      return true;
    }
    return false;
  }

  public boolean isEditing() {
    return false;
  }

  /**
   * A read-only document never reports a locked range. When any selected index has no sheet,
   * getSelectedCells gives null and the result is false.
   */
  public boolean isSelectionInRange() {
    if ((!((FrameContext)document).readOnly) && (getCurrent() != null))
    {
      Vector ranges = getCurrentList();
      int rangeCount = ranges != null ? ranges.size() : 0;
      SheetModel[] selected = getSelectedCells();
      int sheetCount = selected != null ? selected.length : 0;
      for (int j = 0; j < sheetCount; j++) {
        for (int m = 0; m < rangeCount; m++) {
          CellRange range = (CellRange)ranges.get(m);
          if (DoorLayoutUtil.isRangeLocked(selected[j], range.getTop(), range.getLeft(), range.getBottom(), range.getRight()))
            return true;
        }
      }
    }
    return false;
  }

  /** Whether the block holds locked cells of a protected sheet (Remove Duplicates, the data form ask so): isCellInRange. */
  @Override
  public boolean isRangeLocked(SheetModel sheet, int row, int column, int rowCount, int columnCount) {
    return isCellInRange(sheet, row, column, rowCount, columnCount);
  }

  /** The same, as Data > Consolidate asks it of each cell it writes (FillTask). */
  @Override
  public boolean isProtected(SheetModel sheet, int row, int column, int rowCount, int columnCount) {
    return isCellInRange(sheet, row, column, rowCount, columnCount);
  }

  public boolean isCellInRange(SheetModel sheet, int row, int column, int rowCount, int columnCount)
  {
    if ((sheet == null) || (((FrameContext)document).readOnly)) {
      return false;
    }
    // Counts become inclusive end coordinates: row 3 with rowCount 2 covers rows 3 to 4.
    return DoorLayoutUtil.isRangeLocked(sheet, row, column, row + rowCount - 1, column + columnCount - 1);
  }

  public boolean setRangeBorder(SheetModel sheet, int row, int column, int rowCount, int columnCount, boolean enabled)
  {
    if ((sheet == null) || (((FrameContext)document).readOnly)) {
      return false;
    }
    return sheet.setBorder(row, column, row + rowCount - 1, column + columnCount - 1, enabled);
  }

  public int getRangeFlags(SheetModel sheet, int row, int column, int rowCount, int columnCount)
  {
    return DoorLayoutUtil.getDoorSide(sheet, row, column, rowCount, columnCount);
  }

  public boolean hasDirtyCell()
  {
    if (sheets == null) {
      return false;
    }
    for (int i = sheets.size() - 1; i >= 0; i--)
      if (((SheetModel)sheets.get(i)).isDirty())
        return true;
    return false;
  }

  /**
   * Suspension is cleared for the change and restored in finally, even when a step throws. Each
   * sheet's comment is cleared before its snapshot is taken, so the recorded change holds the
   * cleared state.
   */
  public void setSelectionRowHeight() {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(getCellSnapshot(sheet));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.postWorkbookEdit(changes, this, "设置行高");
      RefreshHelper.refreshSelectionRows(document.getAppContext());
    } finally {
      setSuspended(suspended);
    }
  }

  public Change getCellSnapshot(SheetModel sheet) {
    return sheet.getChange();
  }

  public void setSelectionColumnWidth() {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.getWidthChange());
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.postWorkbookEdit(changes, this, "设置列宽");
      RefreshHelper.refreshSelectionColumns(document.getAppContext());
    } finally {
      setSuspended(suspended);
    }
  }

  public void setColumnWidth(int width) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.widthChange(width, 4));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.postWorkbookEdit(changes, this, "设置列宽");
      RefreshHelper.refreshColumnWidth(document.getAppContext(), width);
    } finally {
      setSuspended(suspended);
    }
  }

  public void setRowHeight(int height) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        changes.add(getRowHeightUndo(getItemAt(indices[i]), height));
      }
      changes.finish();
      EmbedSSUtil.postWorkbookEdit(changes, this, "设置行高");
      RefreshHelper.refreshRowHeight(document.getAppContext(), height);
    } finally {
      setSuspended(suspended);
    }
  }

  /**
   * Builds a finished change for one sheet. It saves and restores suspension itself, so it also
   * works when called on its own.
   */
  public Change getRowHeightUndo(SheetModel sheet, int height) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
      changes.add(sheet.heightChange(height, 4));
      changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      changes.finish();
      return changes;
    } finally {
      setSuspended(suspended);
    }
  }

  public void setRowHeightOfCells(int height) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ShareMessages.sendIntMessage(this, String.valueOf('\006'), toIds(getSelectedCells()), getCurrentList(), new StringBuilder().append(height < 0 ? '\0' : (char)height).append("1").toString(), null);

      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.setHeightChange(height, 260));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.postWorkbookEdit(changes, this, "设置行高");
      startUpdate();
      RowHelper.apply(getModel().getAppContext(), height);
    } finally {
      setSuspended(suspended);
    }
  }

  public void setColumnWidthOfCells(int width) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();

      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.setWidthChange(width));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.postWorkbookEdit(changes, this, "设置列宽");

      startUpdate();
      ColumnHelper.apply(document.getAppContext(), width);
    } finally {
      setSuspended(suspended);
    }
  }

  public void applyFlags(int[] indices)
  {
    applyFlags(indices, 0L);
  }

  public void applyFlags(int[] indices, long flags)
  {
    applyFlagsAt(indices, activeView, flags);
  }

  /**
   * Any positive flags, 0x200000 included, are passed on to notifyFlags; zero only applies the
   * indices. The selection notice goes out only when auto-calc is on and the context is ready.
   */
  public void applyFlagsAt(int[] indices, int view, long flags) {
    // 0x200000 applies the indices to every helper in mode 0 instead of the given view only.
    if ((flags & 0x200000) != 0L) {
      for (int j = cellHandlers.length - 1; j >= 0; j--) {
        if ((cellHandlers[j] != null) && (ValueUtil.classify(cellHandlers[j].getMode()) == 0))
        {
          cellHandlers[j].applyIndices(indices);
        }
      }
    }
    else {
      ClipPasteHelper helper = findViewArea(view);
      if (helper != null) {
        helper.applyIndices(indices);
      }
    }
    if (document.getAppContext().isAutoCalc()) {
      if (document.getAppContext().isReady())
        SelectionNotifier.apply(document.getAppContext(), indices);
    }
    if (flags > 0L)
      notifyFlags(this, view, flags);
  }

  public int[] getSelectedIndices()
  {
    return getIndices(activeView);
  }
  public int[] getIndices(int view) {
    ClipPasteHelper helper = findViewArea(view);

    // Without a helper for the view, the selection is a single index 0.
    return helper == null ? new int[1] : helper.getIndices();
  }
  /**
   * All or nothing: one selected index without a sheet makes the whole result null.
   */
  public SheetModel[] getSelectedCells() {
    int[] indices = getSelectedIndices();
    int count = indices.length;
    SheetModel[] selected = new SheetModel[count];
    for (int j = 0; j < count; j++) {
      selected[j] = getItemAt(indices[j]);
      if (selected[j] == null) {
        return null;
      }
    }
    return selected;
  }

  public void setCellsFlag(boolean locked)
  {
    int[] indices = getSelectedIndices();
    for (int i = 0; i < getSelectedIndices().length; i++)
      getItemAt(indices[i]).setLocked(locked);
  }

  // Returns 0 when all selected sheets are locked, 1 when none is, -1 when mixed.
  public int getLockState() {
    int state = 0;
    SheetModel[] selected = getSelectedCells();
    if (selected != null) {
      for (int j = 0; j < selected.length; j++) {
        if ((selected[j] != null) && (selected[j].isLocked())) {
          state |= 1;
        }
        else state |= 2;
        if (state == 3) return -1;
      }
    }
    return state == 1 ? 0 : 1;
  }

  public void setCellsVisible(boolean visible) {
    int[] indices = getSelectedIndices();
    for (int i = 0; i < indices.length; i++)
      getItemAt(indices[i]).setVisible(visible, activeView);
  }

  /**
   * An empty selection yields 1.
   */
  public int getVisibleState()
  {
    int state = 0;
    int[] indices = getSelectedIndices();
    for (int j = 0; j < indices.length; j++) {
      SheetModel sheet = getItemAt(indices[j]);
      if ((sheet != null) && (sheet.isVisible(activeView))) {
        state = 1;
      }
      else if (state != 0)
        return -1;
    }
    return state != 0 ? 0 : 1;
  }
  public void setCellsFlagX(boolean enabled) {
    int[] indices = getSelectedIndices();
    for (int i = 0; i < indices.length; i++) {
      SheetModel sheet = getItemAt(indices[i]);
      if (sheet != null) {
        sheet.setFlagAt(enabled, activeView);

        // Refreshes links over the whole grid, 1048576 rows by 16384 columns, not just the changed
        // cells.
        LinkUtil.refreshLinksInRange(0, 0, 1048576, 16384, sheet);
      }
    }
  }
  /**
   * A null selection yields 1 without scanning.
   */
  public int getStateX() {
    int state = 0;
    SheetModel[] selected = getSelectedCells();
    if (selected == null) {
      return 1;
    }
    for (int j = 0; j < selected.length; j++) {
      if ((selected[j] != null) && (selected[j].getFlagAt(activeView))) {
        state = 1;
      }
      else if (state != 0) return -1;
    }
    return state != 0 ? 0 : 1;
  }

  public void setCellValue(int index, int row, int column, Object value, int options)
  {
    setCellValue(index, row, column, value, options, null);
  }

  public void setCellValue(int index, int row, int column, Object value, int options, String undoName)
  {
    writeCellValues(new SheetModel[] { getItem(index) }, row, column, value, undoName, options);
  }

  /**
   * Each target gets its own copy of a formula, shape or sheet object, so targets never share one
   * instance. A non-null undoName replaces the generated title.
   */
  public void writeCellValues(SheetModel[] targets, int row, int column, Object value, String undoName, int options) {
    if (targets == null) {
      return;
    }
    String text = null;
    Object title;
    if ((value instanceof MediaItem))
      title = MediaLocator.locate(text, row, column, 2);
    else if ((value instanceof CellFormula))
      title = MediaLocator.locate(text, row, column, 1);
    else {
      title = MediaLocator.locate(value + "", row, column, 3);
    }
    if (undoName != null) title = undoName;
    boolean suspended = isSuspended();
    setSuspended(false);
    ChangeList changes = new ChangeList();
    Object cellValue;
    for (int j = targets.length - 1; j >= 0; j--) {
      cellValue = value;
      if ((value instanceof CellFormula)) {
        int refIndex = ((CellFormula)value).getRefIndex();
        cellValue = ((CellFormula)value).clone(refIndex, -1, targets[j], -1, 0);
      }
      else if ((value instanceof ShapeData)) {
        ShapeData shape = (ShapeData)value;
        cellValue = shape.clone(shape.getShapeId(), shape.getShapeType(), targets[j].getSheetKey(), -1, 0);
      }
      else if ((value instanceof SheetObject)) {
        cellValue = ((SheetObject)value).clone();

        targets[j].getObjectManager().attach(targets[j], row, column, (SheetObject)cellValue);
        targets[j].getObjectManager().place(cellValue, row, column, 1, 0);
      }

      Object oldValue = targets[j].getObjectAt(row, column);

      // A sheet object being replaced is detached before the new value is written.
      if ((oldValue instanceof SheetObject)) {
        targets[j].getObjectManager().detach(targets[j], (SheetObject)oldValue);
      }

      // Bit 0x4 is always added to the caller's options for this write.
      changes.add(targets[j].setRangeValue(row, column, 1, 1, cellValue, options | 0x4));

      // Recalculation runs before the row refresh is recorded.
      RecalcEngine.recalcRange(this, targets[j], row, column, row, column);
      changes.add(targets[j].refreshRows(row, row, options));
    }

    setSuspended(suspended);
    changes.finish();
    EmbedSSUtil.postWorkbookEdit(changes, this, (String)title);
  }

  /**
   * A sheet counts only when it is outside excluded, not hidden and not named "日志".
   */
  private boolean hasOtherSheetCells(SheetModel[] excluded) {
    for (int i = columns.size() - 1; i >= 0; i--) {
      SheetModel sheet = (SheetModel)columns.get(i);
      if ((!containsCell(excluded, sheet)) && (!sheet.isHidden()) && (!sheet.getName().equals("日志")))
        return true;
    }
    return false;
  }

  /**
   * Compares by identity, not by equals.
   */
  private boolean containsCell(SheetModel[] targets, SheetModel sheet)
  {
    for (int i = targets.length - 1; i >= 0; i--)
      if (sheet == targets[i])
        return true;
    return false;
  }

  public int[] getCellIndexArray() {
    return toIds(getSelectedCells());
  }
  /**
   * Sorts a copy in ascending order so names come out in index order; the selected indices
   * themselves stay untouched.
   */
  public Vector getSelectedNames() {
    Vector names = new Vector();
    int[] indices = getSelectedIndices();
    int count = indices.length;
    int[] sorted = new int[count];
    for (int j = 0; j < count; j++) sorted[j] = indices[j];

    for (int j = 0; j < count; j++) {
      for (int k = j + 1; k < count; k++)
        if (sorted[j] > sorted[k]) {
          int m = sorted[j];
          sorted[j] = sorted[k];
          sorted[k] = m;
        }
      names.add(IntKeys.toKey(getIdAt(sorted[j])));
    }
    return names;
  }

  public boolean deleteCells(SheetModel sheet, int view, boolean delete)
  {
    return sheet == null ? false : deleteCellsInternal(new SheetModel[] { sheet }, view, delete);
  }

  private boolean deleteCellsInternal(SheetModel[] targets, int view, boolean delete) {
    // Deleting is refused, with a message, when no visible sheet would remain outside the targets.
    if ((delete) && (!hasOtherSheetCells(targets))) {
      MessageBox.showMessage("w10149");
      return false;
    }
    int index;
    for (int i = targets.length; i-- > 0; ) {
      targets[i].setDeleted(delete);
      if (delete) {
        DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, columns, indexOfItem(targets[i]), activeView, 0);

        EmbedSSUtil.getActiveUndoManager(getModel().getAppContext()).recordDeletion(document.getDocId(), targets[i].getId());
      }
      else {
        DoorLayoutUtil.adjustDoorRefs(this, cellHandlers, columns, indexOfItem(targets[i]), activeView, 1);
      }
    }

    startUpdate();
    if (delete) {
      // Move on to the next visible sheet, wrapping around at the end.
      index = getFocusedIndex();
      // This loop ends because the check above found a visible sheet outside the targets.
      while (getItemAt(index).isHidden()) {
        index++;
        if (index >= columns.size()) {
          index = 0;
        }
      }
    }
    else {
      // Restoring starts an undo record on the first target; endRecord below runs on both paths.
      document.getAppContext().getUndoRecorder().startRecord(getModel(), targets[0]);

      index = indexOfItem(targets[0]);
    }
    // 0x200000 applies the new index to every mode-0 helper, not just this view.
    applyFlagsAt(new int[] { index }, view, 0x200000L);

    moveFocus(view, getItem(index));
    fireEvent(9, view);

    document.getAppContext().getUndoRecorder().endRecord(getModel(), null);
    return true;
  }

  public void deleteSelectedCells() {
    int[] indices = getSelectedIndices();
    SheetModel[] targets = new SheetModel[indices.length];
    for (int i = 0; i < indices.length; i++) {
      targets[i] = getItemAt(indices[i]);
    }
    deleteCellsInternal(targets, getSheetIndex(), true);
  }

  /**
   * Auto-calc is off while the sheet changes. On success it is turned back on before the name
   * notice is sent.
   */
  public void deleteByName(String name)
  {
    AppContext context = document.getAppContext();
    boolean autoCalc = context.isAutoCalc();
    if (autoCalc) {
      context.setAutoCalc(false);
    }
    SheetModel sheet = getItemAt(indexOfName(name));
    if (deleteCells(sheet, getSheetIndex(), false)) {
      if (autoCalc) {
        context.setAutoCalc(true);
      }
      SelectionNotifier.deleteNamed(document.getAppContext(), name);
    }

    if (autoCalc)
      context.setAutoCalc(true);
  }

  private boolean isTextFormatAt(SheetModel sheet, int row, int column)
  {
    if (sheet != null) {
      CellStyle style = CellStyler.fetchStyleAt(styleTable, sheet, row, column);

      // Text means format type 9, or the format "@" (as Format Cells' Number page writes it, of no type).
      return style == null ? false : (style.numberFormatType == 9) || "@".equals(style.numberFormat);
    }

    return false;
  }

  /**
   * A date style must apply its number format and be type 4 or 5, either directly or by parsing a
   * custom type 11 format.
   */
  private boolean isDateStyle(CellStyle style)
  {
    if ((style == null) || (!style.applyNumberFormat)) return false;
    if ((style.numberFormatType == 4) || (style.numberFormatType == 5)) return true;
    if (style.numberFormatType == 11) {
      int type = TypeParser.parseType(style.numberFormat);
      if ((type != 4) && (type != 5)) return false;
      return true;
    }
    return false;
  }


    /**
     * Null sheet or no effective style gives false. Because && binds tighter than ||, the "@"
     * format code is tested only when formatType is 11; formatType 9 or a quote prefix is enough
     * on its own.
     */
    public boolean isArrayCell(SheetModel sheet, int row, int col)
    {
        if(sheet != null)
        {
            CellStyle style = StyleLookup.getEffectiveStyle(calcEngine, sheet, row, col);
            return style == null ? false : style.formatType == 9 || style.quotePrefix || style.formatType == 11 && style.numberFormat.equals("@");
        }
        return false;
    }
    
	/**
	 * Writes one typed value at row/col. The finally block runs on every return, including the
	 * early ones: it restores the suspend flag, clears flag 4 on the selected sheets, refreshes
	 * any pending model and switches input mode off.
	 */
	public boolean commitInput(Object value, int row, int col, int mode, CellStyle style)
	{
        AppContext.setInputMode(true);
        // Read before the setSuspended(false) below so that the finally block can put it back.
        boolean isSuspend = isSuspended();
        try{
            SheetModel[] sel_cells = getSelectedCells();
            Vector sel_list = getCurrentList();
            // -1 rejects the input and 1 means the call already consumed it. Only other results go
            // on to the normal write.
            int preResult = SheetHitUtil.setCellText(sel_cells[0], col, row, value);
            if(preResult == -1)
            {
                return false;
            }
            if(preResult == 1)
            {
                return true;
            }
            // Must stay ahead of value.toString() below, which would throw on null.
            if(value == null)
            {
                RecalcEngine.refreshSheet(document.getBook(), this);
                return true;
            }
            setSuspended(false);
            boolean istableclear = false;
            if(mode == 0 && DoorManager.getStrictMode())
            {
                if(!DoorManager.checkSelection(getSheetName(), sel_cells, sel_list))
                {
                    MessageBox.show("w10203");
                    return false;
                }
                istableclear = true;
            }
            // On a protected sheet, mode 2 input is treated as mode 1. The formula branch below is
            // then skipped and the input reaches the range fill at the end.
            if(DoorLayoutUtil.isProtectedSheet(this) && mode == 2) {
                mode = 1;
            }
            // shrew is the possibly shortened undo description; inputText keeps the full text for
            // the macro and input logs.
            String shrew = "";
            String inputText = "";
            startUpdate();
            ChangeList change = new ChangeList();
            boolean isHyperlink = false;
            String text;
            if(value instanceof NodeRef)
            {
                text = ValueUtil.linkText((NodeRef)value);
                isHyperlink = true;
            }
            else
            {
                text = value.toString();
            }
            Object acell = null;
            if(text != null && text.length() > 0)
            {
                try
                {
                    shrew = text;
                    inputText = shrew;
                    // 过长的内容截断后用于撤销描述
                    if(shrew.length() > 32)
                    {
                        // 29 characters plus "..." keep the description at 32. For example, a
                        // 40-character entry becomes its first 29 characters followed by "...".
                        shrew = new StringBuilder(String.valueOf(shrew.substring(0, 29))).append("...").toString();
                    }
                    SheetModel st = getCurrent();
                    boolean quoted = ValueUtil.isQuoted(text);
                    boolean iscellset = false;
                    // Because of short-circuiting, iscellset is assigned only for unquoted text
                    // and stays false for quoted input.
                    if(!quoted && !(iscellset = isTextFormatAt(st, row, col)))
                    {
                        acell = FormulaEvaluator.evaluateObject(text, st, (mode == 2) ? (short)2:(short)0);
                        // A numeric result always gets a fresh style, so any style passed in by
                        // the caller is dropped.
                        if (acell instanceof Number)
                        {
                            style = new CellStyle(this);
                            style.userDefined = true;
                        }
                        else
                        {
                            if(null == style)
                            {
                                style = new CellStyle(this);
                            }
                            style.userDefined = true;
                            
                            if(acell instanceof String)
                            {
                                if(((String)acell).length() != 0)
                                {
                                    style.quotePrefix = ValueUtil.isQuoted((String)acell);
                                    // When evaluation returns the text unchanged, the original
                                    // value object is kept, so a link object is stored as itself.
                                    if(acell.equals(text))
                                    {
                                        acell = value;
                                    }
                                }
                                else
                                {
                                    // An empty string result turns into null, which clears the
                                    // cell later on.
                                    acell = null;
                                }
                            }
                        }
                        
                        style.merge(FormulaEvaluator.getResultCache(getModel().getBook()));
                        style.autoFormat = true;
                        style.valueType = 0;
                    }
                    else
                    {
                        if(null == style)
                        {
                            style = new CellStyle(this);
                        }
                        style.userDefined = true;
                        style.quotePrefix = quoted;
                        style.autoFormat = true;
                        // For a link typed into a cell where isTextFormatAt is true, text that
                        // parses as a Formula is stored as plain text instead of as the link
                        // object.
                        if(iscellset && isHyperlink)
                        {
                            if(FormulaEvaluator.evaluateObjectDefault(text, st) instanceof Formula)
                            {
                                acell = text;
                            }
                            else
                            {
                                acell = value;
                            }
                        }
                        else
                        {
                            acell = value;
                        }
                        // The leading quote is removed before the numeric test, so quoted digits
                        // still give valueType 4.
                        double number = FormulaEvaluator.evaluateNumberWithFlags(quoted ? text.substring(1) : text, st, 1);
                        // NaN 不等于自身，表示不是数字
                        if(number == number)
                        {
                            style.valueType = 4;
                        }
                        else
                        {
                            style.valueType = 0;
                        }
                    }
                    
                    //单元格被换行
                    if(isHyperlink && (text.indexOf(10) != -1 || text.indexOf(13) != -1))
                    {
                        // 10 and 13 are line feed and carriage return. Only link text is checked,
                        // and either character turns on wrapping and multi-line display.
                        style.wrapText = true;
                        style.multiLine = true;
                    }
                    // The quote prefix character itself is never stored. It is cut from plain
                    // strings and stripped inside FormulaCell content.
                    if(style.quotePrefix)
                    {
                        if(acell instanceof String)
                        {
                            acell = ((String)acell).substring(1);
                        }
                        else if(acell instanceof FormulaCell)
                        {
                            TextOps.stripQuote(st, (FormulaCell)acell);
                        }
                    }
                    //当Cell是一个数字时,检测是否为文本格式
                    if(acell instanceof Number)
                    {
                        CellStyle cs = StyleLookup.getEffectiveStyle(calcEngine, getCurrent(), row, col);
                        // A number typed into a cell whose effective format type is 9 is kept as
                        // the typed text.
                        if((cs == null ? 0 : cs.formatType) == 9)
                        {
                            acell = text;
                        }
                    }
                    
                }catch(InputException e)
                {
                    // The error label is shown only when it already has tooltip text, and only
                    // when both the input bar and the view exist.
                    if(document.getBook().inputBar != null && document.getBook().getView() != null)
                    {
                        ErrorLabel error = document.getBook().inputBar.getErrorLabel(document.getBook().getView());
                        if(error.getToolTipText() != null)
                        {
                            error.setVisible(true);
                            document.getBook().inputBar.setErrorVisible(true);
                        }
                    }
                    ActiveEditor cellEditor = getModelView().getActiveEditor();
                    if(cellEditor != null && cellEditor.getEditor() instanceof InlineEditor)
                    {
                        getModelView().repaint(getCurrent(), 1);
                    }
                    return false;
                }
            }
            else
            {
        		// Empty text leaves acell null, so the single-cell path below clears the cell.
        		if(null == style)
        		{
        			style = new CellStyle(this);
        		}
                style.autoFormat = true;
                style.valueType = 0;
            }
            
            // A formula in mode 2 is inserted across the whole selection in one step instead of
            // into a single cell.
            if(mode == 2 && (acell instanceof Formula))
            {
                if(DoorLayoutUtil.canApplyDoorsFlag(this, sel_cells, sel_list, true))
                {
                    return true;
                }
                if(DoorLayoutUtil.allDoorsAvailable(sel_cells, sel_list) && SheetHitUtil.checkOverlapAll(sel_cells, sel_list, true))
                {
                    CellRange cr[] = new CellRange[sel_list.size()];
                    sel_list.toArray(cr);
                    if(!canProcess(sel_cells, cr, 18, 0))
                    {
                        return false;
                    }
                    PasteHandler.cancelPaste(document.getBook());
                    //清除选中区域内的叉
                    DoorLayoutUtil.removeDoorsFromSheets(sel_cells, sel_list);
                    // Doors removed just above are restored only when the insert succeeds.
                    boolean inserted = DoorCache.insertObjects(this, sel_cells, sel_list, acell, row, col, shrew, change);
                    if(inserted)
                    {
                        DoorLayoutUtil.refreshDoorBorders(sel_cells, sel_list);
                    }
                    MacroLog.recordInput(document.getBook(), inputText, acell, 2);
                    return inserted;
                }
                return false;
            }
            //判断输入是输入到单个单元格还是到区域
            if(mode != 1 && mode != 2)
            {
                // A locked cell in any selected sheet returns true without writing anything.
                for(int tt = sel_cells.length - 1;tt >= 0;--tt)
                {
                    if(!sel_cells[tt].isUnprotected() && DoorLayoutUtil.isRangeProtected(sel_cells[tt], row, col, row, col, 0, true, false))
                    {
                        return true;
                    }
                }

                if(!DoorLayoutUtil.isRangeFreeOfDoors(sel_cells, row, col, 1, 1))
                {
                    return false;
                }
                CellRange cr[] = new CellRange[sel_list.size()];
                sel_list.toArray(cr);
                // A refused check here also returns true, not false.
                if(!canProcess(sel_cells, cr, 16, 0))
                {
                    return true;
                }
                
                DoorLayoutUtil.removeDoorRange(sel_cells, row, col, row, col);
                String snhIndex = "";
                if(istableclear)
                {
                    if(!DoorManager.canPlaceDoorsAt(document.getBook(), getSheetName(), DoorLayoutUtil.toIntVector(getSelectedSheetIndexes()), row, col, row, col))
                    {
                        return false;
                    }
                    change.add(DoorManager.createView(this));
                }
                // inputValue keeps the original result because acell is replaced with a per-sheet
                // copy inside the loop.
                Object inputValue = acell;
                for(int i = 0; i < sel_cells.length; i++)
                {
                    SheetModel st = sel_cells[i];
                    if(!DoorLayoutUtil.isRangeProtected(st, row, col, row, col, 0, false, false))
                    {
                        change.add(new CellRangeEdit(st, row, col, row, col, 0));
                        CellStyle oldstyle = st.getCellStyle(row, col);
                        // When both the old and new styles are numeric, the new style's number
                        // format is cleared so the merge keeps the existing one. style is shared
                        // by all sheets in the loop, so the cleared format stays cleared for later
                        // sheets.
                        if(isDateStyle(style) && isDateStyle(oldstyle))
                        {
                            style.clearNumberFormat();
                        }
                        
                        if(style != null)
                        {
                            // A cell without a style takes the new style only when the style table
                            // already holds it. Otherwise its index is left unchanged.
                            if(oldstyle == null)
                            {
                                int cellStyleIdx = calcEngine.indexOf(style);
                                if(cellStyleIdx != -1)
                                {
                                    st.setStyleIndex(row, col, cellStyleIdx, 0);
                                }
                            }
                            else
                            {
                                oldstyle = (CellStyle)oldstyle.clone();
                                oldstyle.mergeChanges(style);
                                int cellstyleIndex = calcEngine.indexOf(oldstyle);
                                // A merged style that is not in the table gets index -2. It keeps
                                // -1 only when the row style, column style and sheet default
                                // indexes are all -1 as well.
                                if(cellstyleIndex == -1 && (cellstyleIndex != st.getRowStyleIndex(row) || cellstyleIndex != st.getColumnStyleIndex(col) || cellstyleIndex != ((SheetHeader)st).defaultStyleIndex))
                                {
                                    cellstyleIndex = -2;
                                }
                                if(cellstyleIndex != st.getStyleIndex(row, col))
                                {
                                    st.setStyleIndex(row, col, cellstyleIndex, 0);
                                }
                            }
                        }
                        
                        // Captured before the write so the recalculation check below can compare
                        // the old and new values.
                        Object oldValue = st.getCellValue(row, col);
                        if(acell == null && st.getCellContent(row, col) == null)
                        {
                            Change ea = recordCellChange(st, row, col, acell);
                            // A null change stops the whole input and returns false, and sheets
                            // after this one are not written.
                            if(ea == null)
                            {
                                change.end();
                                return false;
                            }
                            change.add(ea);
                        }
                        else
                        {
                            if(acell instanceof Formula)
                            {
                                // Each sheet gets its own clone of the original formula, never a
                                // copy already owned by another sheet.
                                acell = ((Formula)inputValue).clone();
                            }
                            else if(acell instanceof FormulaCell)
                            {
                                FormulaCell cc = (FormulaCell)acell;
                                // A FormulaCell built on another sheet's cell data is re-cloned
                                // onto this sheet's data before it is stored.
                                if(cc.getCellData() != st.getCellData())
                                {
                                    acell = cc.clone(cc.getCellData(), -1, st.getCellData(), -1, 0);
                                }
                            }
                            Change ea = recordCellChange(st, row, col, acell);
                            // The owner is set and the null value is cleared only after
                            // recordCellChange has written the value.
                            if(acell instanceof Formula)
                            {
                                ((Formula)acell).setOwner(st.getFormulaContext());
                            }
                            else if(acell == null)
                            {
                                st.clearCell(row, col);
                            }
                            if(ea == null)
                            {
                                change.end();
                                return false;
                            }
                            change.add(ea);
                        }

                        // 生成当前行的sheetID集合
                        snhIndex += (char) st.getSheetId();
                        
                        RecalcEngine.setCellChecked(document.getBook(), oldValue, document.getName(),
                                st.getIndex(), row, col, acell, acell instanceof Formula);
                        
                        change.add(st.adjustRows(row, row, true, 5));
                        // Auto-fit runs only for numeric values on rows that are not fixed-height.
                        // When the cell had a style, oldstyle here is the merged copy.
                        if(isNumericValue(acell) && (oldstyle == null || oldstyle != null && !oldstyle.fixedHeight))
                        {
                            change.add(st.autoFitCell(row, col));
                        }
                        st.markDirty(2L);
                    }
                }
            	// Event code 16 matches the canProcess check above. The list is ended before it is
            	// handed to the undo history.
            	dispatchEvent(sel_cells, new CellRange[]{new CellRange(row, col, row, col)}, 16, change);
                change.end();
                EmbedSSUtil.postTextEdit(document.getBook(), change,
                        MediaLocator.describe(shrew, sel_list, 0), document.getName(), snhIndex);
                PasteHandler.cancelPaste(document.getBook());
                CellInputLog.record(document.getBook(), inputText, acell);
                return true;
            }
            // Range path for mode 1, and for mode 2 input that is not a formula.
            if(DoorLayoutUtil.canApplyDoorsFlag(this, sel_cells, sel_list, true))
            {
                return true;
            }
            if(DoorLayoutUtil.allDoorsAvailable(sel_cells, sel_list) && SheetHitUtil.checkOverlapAll(sel_cells, sel_list, true))
            {
                //清除选中区域内的叉
                DoorLayoutUtil.removeDoorsFromSheets(sel_cells, sel_list);
                // Doors are removed and put back before the fill so pasteRange sees them in
                // restored form.
                DoorLayoutUtil.refreshDoorBorders(sel_cells, sel_list);
                boolean filled = RangeFill.pasteRange(this, row, col, acell, style, change);
                MacroLog.recordInput(document.getBook(), inputText, acell, 1);
                return filled;
            }
            return false;
        }
        finally
        {
            setSuspended(isSuspend);
            
            SheetModel[] st = getSelectedCells();
            if(st != null)
            {
                for(int j = st.length - 1;j >= 0;--j)
                {
                    st[j].clearFlag(4);
                }
            }
            DocumentModel mid = document.getBook().getModelRegistry().getPendingModel();
            if(mid != null)
            {
                mid.refresh();
                document.getBook().getModelRegistry().clearPending();
                if(sheetCache != null)
                {
                    sheetCache.refresh();
                }
            }
            AppContext.setInputMode(false);
        }
    }

    /**
     * A Formula is judged by its current value and a ChartHolder counts as numeric. An ObjectValue
     * only triggers ValueSupport.prepare(), leaves cc null and gives false.
     */
    public boolean isNumericValue(Object acell)
    {
        Object cc = null;
        if (acell instanceof Formula)
            cc = ((Formula) acell).getValue();
        else if (acell instanceof ObjectValue)
            ValueSupport.prepare();
        else
        	cc = acell;
        if (cc instanceof ChartHolder)
        	return true;
        if (cc instanceof Number)
        {
            return true;
        }
        if(cc != null)
        {
            Object normalized = FunctionDispatcher.normalizeValue(cc);
            if((normalized instanceof CellValue)
                    || (normalized instanceof ChartCellContent))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Writes one cell, optionally applies an automatic style, and broadcasts the new value with
     * its final style. Returns the change that recorded the write.
     */
    private Change recordCellChange(SheetModel sheet, int row, int col, Object value)
    {
        ChangeList change = new ChangeList();
        boolean isAutoNum = false;
        
        // An automatic style is considered only when a non-null value goes into an empty cell
        // whose style index is below 1.
        if (value != null && sheet.getCellValue(row, col) == null && sheet.getStyleIndex(row, col) < 1)
        {
            isAutoNum = true;
        }
        
        change.add(sheet.setCellValues(row, col, 1, 1, value, 5));

        if (isAutoNum && getModel().getBook().getSettings().isAutoFormatEnabled() && getModel().getBook().getSettings().isAutoStyleEnabled())
        {
            int index = DoorLayoutUtil.resolveTargetIndex(this, sheet, row, col);
            if (index != -1)
            {
            	sheet.setStyleIndex(row, col, index, 1);
                CellStyle autoStyle = calcEngine.getStyle(index);
                
                // A FormulaCell is re-cloned inside the same cell data, styled, and put back in
                // place of the cell that was just written.
                if (value instanceof FormulaCell)
                {
                    FormulaCell cell = (FormulaCell)value;
                    CellData data = sheet.getCellData();
                    FormulaCell nv = (FormulaCell)cell.clone(data, -1, data, -1, 0);
                    TextOps.applyStyle(sheet, nv, autoStyle);
                    sheet.putCell(row, col, nv);
                }
            }
        }

        // Read after any automatic style so the broadcast carries the style the cell ends up with.
        CellStyle cs = sheet.getCellStyle(row, col);
        Object[] objs;
        // A FormulaCell sends its text and style, leaving the third slot null. A Formula sends
        // value, style and expression. Any other value sends value and style.
        if (value instanceof FormulaCell)
        {
            objs = new Object[3];
            objs[0] = ValueUtil.cellText((FormulaCell)value);
            objs[1] = cs;
        }
        else if (value instanceof Formula)
            objs = new Object[]{value, cs, ((Formula)value).getExpression()};
        else
            objs = new Object[]{value, cs};

        Vector ranges = new Vector<>();
        ranges.add(new CellRange(row, col, row, col));
        ShareMessages.sendIntMessage(this, String.valueOf('\0'), new int[] { sheet.getIndex() }, ranges, null, objs);
        
        change.end();
        return change;
    }
    
    public Change applyStyleToSelection(boolean row, boolean col)
    {
        return applyStyle(getCurrentList(), row, col);
    }
    
    /**
     * Returns null when the list is null or canProcess refuses. The same list goes to
     * ShareMessages before and after the format.
     */
    public Change applyStyle(Vector sel_list, boolean row, boolean col)
    {
        if(sel_list == null)
        {
            return null;
        }
        // The row flag becomes bit 1 and the column flag bit 0, then each result is mapped to a
        // canProcess code: 0→5, 1→3, 2→9, 3→7. For example, row=true and col=false gives 2, which
        // maps to 9.
        int ret = row ? 1:0;
        ret = ret << 1 | (col ? 1:0);
        Vector new_list = CellArrayUtil.sortDoors(sel_list, row, col);
        DoorManager.pendingDoors.clear();
        
        CellRange[] cr = new CellRange[new_list.size()];
        new_list.toArray(cr);
        
        if(ret == 0)
        {
            ret = 5;
        }
        else if(ret == 1)
        {
            ret = 3;
        }
        else if(ret == 2)
        {
            ret = 9;
        }
        else if(ret == 3)
        {
            ret = 7;
        }
        if(!canProcess(getSelectedCells(), cr, ret, 0))
        {
            return null;
        }
        
        // 保存关键信息
        String mediaLocator = row ? "0":"1";
        mediaLocator += col ? "0":"1";
        mediaLocator += (char) activeCell.getSheetId();
        // The locator holds the row flag, then the column flag, with true written as "0", then the
        // sheet id as one char. For example, row=true and col=false gives "01" followed by the id.
        ShareMessages.sendIntMessage(this, String.valueOf('\u001f'), getCellIndexArray(), new_list, mediaLocator, null);
        
        Change cell = applyFormatRange(row, col, new_list);
        
        ShareMessages.sendIntRange(this, String.valueOf('\u001f'), getCellIndexArray(), new_list, mediaLocator);
        return cell;
    }
    
    /**
     * 删除单元格
     * 
     */
    public void deleteLines(boolean row, boolean col)
    {
        DoorManager.pendingDoors.clear();
        SheetModel[] sm = getSelectedCells();
        // When selected sheets share door links, only the current sheet is changed.
        if(DoorLayoutUtil.hasMultiSheetDoorLinks(sm))
        {
			sm = new SheetModel[] { getCurrent() };
		}
        // Taken after any narrowing above, so the closing message lists only the sheets actually
        // changed.
        int[] sms = toIds(sm);
        
        Vector new_list = getCurrentList();
        if(sm == null || new_list == null)
        {
            return;
        }
        if(!row && col)
        {
            // whole rows of a filtered list: the rows it shows, split as its copy is
            new_list = app.clip.paste.SheetClipUtils.splitHiddenRows(getCurrent(), new_list);
        }
        int ret = row ? 1:0;
        ret = ret << 1 | (col ? 1:0);
        
        CellRange[] cr = new CellRange[new_list.size()];
        new_list.toArray(cr);
        
        if(ret == 0)
        {
            ret = 5;
        }
        else if(ret == 1)
        {
            ret = 3;
        }
        else if(ret == 2)
        {
            ret = 9;
        }
        else if(ret == 3)
        {
            ret = 7;
        }
        if(!canProcess(getSelectedCells(), cr, ret, 0))
        {
            return;
        }
        // 保存关键信息
        String mediaLocator = row ? "1":"0";
        mediaLocator += col ? "1":"0";
        // Flag 4 makes performFormat build an undo list. A null result records nothing and sends
        // no closing message.
        Change change = performFormat(sm, new_list, row, col, 4);
        if(change == null)
        {
            return;
        }

        PasteHandler.cancelPaste(document.getBook());
        EmbedSSUtil.postCellEdit(document.getBook(), change, "\u5220\u9664\u5355\u5143\u683c", getSheetName(), toIds(sm), true, false);
        
        ShareMessages.sendIntRange(this, String.valueOf('\u001f'), sms, new_list, mediaLocator);
    }
    
    /**
     * Repeats the canProcess check on the given list. Flag 260 contains bit 4, so the returned
     * change is recorded.
     */
    public Change applyFormatRange(boolean row, boolean col, Vector sel_list)
    {
        SheetModel[] cells = getSelectedCells();
        if(cells == null || sel_list == null)
        {
            return null;
        }
        int ret = row ? 1:0;
        ret = ret << 1 | (col ? 1:0);
        
        CellRange[] cr = new CellRange[sel_list.size()];
        sel_list.toArray(cr);
        
        if(ret == 0)
        {
            ret = 5;
        }
        else if(ret == 1)
        {
            ret = 3;
        }
        else if(ret == 2)
        {
            ret = 9;
        }
        else if(ret == 3)
        {
            ret = 7;
        }
        if(!canProcess(getSelectedCells(), cr, ret, 0))
        {
            return null;
        }
        
        PasteHandler.cancelPaste(document.getBook());
        return performFormat(cells, sel_list, row, col, 260);
    }

    /**
     * An undo list is built only when flag has bit 4; without it the result is null even on
     * success. Bit 0x4000000 suppresses the opening ShareMessages call.
     */
    public Change performFormat(SheetModel[] cells, Vector sel_list, boolean row, boolean col, int flag)
    {
        if(cells != null && sel_list != null)
        {
            int direction = row ? 1 : 0;
            direction = direction << 1 | (col ? 1 : 0);

            ChangeList change = (flag & 4) != 0 ? new ChangeList() : null;

            // The suspend flag is cleared for the duration and put back in finally, even if a step
            // throws.
            boolean b = isSuspended();
            setSuspended(false);
            try
            {
                if((flag & 0x4000000) == 0)
                {
                    String mediaLocator = row ? "1" : "0";
                    mediaLocator += col ? "1" : "0";
                    ShareMessages.sendIntMessage(this, String.valueOf('\u001f'), toIds(cells), sel_list, mediaLocator, null);
                }

                // A single sheet with only the column flag set converts the list to a door vector
                // before sorting.
                if(cells.length == 1 && (direction == 1))
                {
                    sel_list = DoorLayoutUtil.toDoorVector(cells[0], sel_list);
                }
                // 对叉排序
                sel_list = CellArrayUtil.sortDoors(sel_list, row, col);

                FillPlanner fp = new FillPlanner(this, cells, sel_list);
                RefShifter fct = new RefShifter(this, cells, sel_list);
                
                // The same view change is added first and again at the end, around all the edits.
                Change view = fct.createView(this);
                if (change != null)
                    change.add(view);
                Change ev = DoorManager.createViewFor(this, 0);
                if (change != null)
                    change.add(ev);
                // The row flag selects a forward fill and column rebuild. Otherwise a backward
                // fill and row rebuild are used.
                if(row)
                {
                    ev = fp.planForwardFill(false, col);
                }
                else
                {
                    ev = fp.planBackwardFill(false, col);
                }
                if (change != null)
                    change.add(ev);
                
                if(row)
                {
                    ev = fct.buildCols(false, col);
                }
                else
                {
                    ev = fct.buildRows(false, col);
                }
                if (change != null)
                    change.add(ev);
                
                // Each sheet is marked for range tracking before its cells are shifted.
                for(int i = 0;i < cells.length;++i)
                {
                    RangeTracker.markSheet(getModel().getBook(), getSheetName(), cells[i].getSheetId(), false);
                    ev = cells[i].shiftCells(sel_list, direction, flag);
                    
                    if (change != null)
                        change.add(ev);
                }
                BorderRangeAction border = new BorderRangeAction(this, toIds(cells), sel_list, row, false, col, 0, fct);
                if (change != null)
                    change.add(border);

                ev = fct.applyAdjust(row, false, col);
                if (change != null)
                    change.add(ev);
                Host host = new Host(document.getBook(), getSheetName(), toIds(cells), sel_list, row, false, col);
                if (change != null)
                {
                    change.add(host);
                    change.add(view);
                    change.end();
                }
                // Runs whether or not an undo list was built.
                fct.finishShift(this);
                // direction uses the bit encoding above: 0 horizontal before, 1 vertical before, 2
                // horizontal after, 3 vertical after.
                switch(direction)
                {
                    case 0:
                        MacroLog.recordHorizontalBefore(document.getBook());
                        break;
                    case 1:
                        MacroLog.recordVerticalBefore(document.getBook());
                        break;
                    case 2:
                        MacroLog.recordHorizontalAfter(document.getBook());
                        break;
                    case 3:
                        MacroLog.recordVerticalAfter(document.getBook());
                        break;
                    default:
                        break;
                }
                startUpdate();
                return change;
            }
            finally
            {
                setSuspended(b);
            }
        }
        return null;
    }

    /**
     * Passes no description and true. insertRow passes its own description and false.
     */
    public void applyDisplayFlags(boolean row, boolean col)
    {
        insertCells(getCurrentList(), row, col, null, true);
    }
    
    public void applyDisplayFlagsTo(Vector list, boolean row, boolean col)
    {
        insertCells(list, row, col, null, true);
    }
    
    public void insertRow(boolean row, boolean col)
    {
        insertCells(getCurrentList(), row, col, "\u63d2\u5165\u884c", false);
    }


    public void insertColumn(boolean shiftDown, boolean shiftRight) {
        insertCells(getCurrentList(), shiftDown, shiftRight, "插入列", false);
    }

    public void insertCell(boolean shiftDown, boolean shiftRight) {
        insertCells(getCurrentList(), shiftDown, shiftRight, "插入单元格", false);
    }

    private Change insertCells(Vector ranges, boolean shiftDown, boolean shiftRight, String title, boolean option) {
        if (ranges == null) {
            return null;
        } else {
            CellRange[] rangeArray = new CellRange[ranges.size()];
            ranges.toArray(rangeArray);
            int mode = (shiftDown ? 1 : 0) << 1 | (shiftRight ? 1 : 0);
            if (mode == 0) {
                mode = 4;
            } else if (mode == 1) {
                mode = 2;
            } else if (mode == 2) {
                mode = 8;
            } else if (mode == 3) {
                mode = 6;
            }

            if (!this.canProcess(this.getSelectedCells(), rangeArray, mode, 0)) {
                return null;
            } else {
                String args = new StringBuilder(String.valueOf(String.valueOf(shiftDown ? '1' : '0'))).append(shiftRight ? '1' : '0').append(option ? '1' : '0').toString();
                Change change = this.applyToCellsWithHistory(this.getSelectedCells(), ranges, shiftDown, shiftRight, option, 4);
                if (title != null) {
                    EmbedSSUtil.postCellEdit(this.document.getDocHandle(), change, title, this.getSheetName(), this.getCellIndexArray(), true, false);
                    PasteHandler.exitPasteMode(this.document.getDocHandle());
                }

                ShareMessages.sendIntRange(this, String.valueOf('\u001e'), this.getCellIndexArray(), ranges, args);
                return change;
            }
        }
    }

    public Change applyToSelection(boolean shiftDown, boolean shiftRight, Vector ranges) {
        return this.applyToCells(this.getSelectedCells(), ranges, shiftDown, shiftRight, false);
    }

    public Change applyToSelectionFlagged(boolean shiftDown, boolean shiftRight, Vector ranges, boolean option) {
        return this.applyToCells(this.getSelectedCells(), ranges, shiftDown, shiftRight, option);
    }

    public Change applyToCells(SheetModel[] models, Vector ranges, boolean shiftDown, boolean shiftRight, boolean option) {
        return this.applyToCellsWithHistory(models, ranges, shiftDown, shiftRight, option, 4);
    }

    public Change applyToCellsWithHistory(SheetModel[] models, Vector ranges, boolean shiftDown, boolean shiftRight, boolean option, int flags) {
        // shiftDown goes into bit 1, shiftRight into bit 0
        int mode = (shiftDown ? 1 : 0) << 1 | (shiftRight ? 1 : 0);
        if (models != null && ranges != null) {
            boolean suspended = this.isSuspended();
            this.setSuspended(false);
            try {
                Vector sorted = CellArrayUtil.sortDoors(ranges, shiftDown, shiftRight);
                FillPlanner planner = new FillPlanner(this, models, sorted);
                // bit 4 asks for the changes to be collected
                ChangeList changes = null;
                if ((flags & 4) != 0) {
                    changes = new ChangeList();
                }

                RefShifter shifter = new RefShifter(this, models, sorted);
                Change startChange = shifter.createView(this);
                if (changes != null) {
                    changes.add(startChange);
                }

                Change step;
                // as deleteLines: the band flag (shiftDown) takes the block shift, else whole lines
                if (shiftDown) {
                    step = planner.planForwardFill(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }

                    step = shifter.buildCols(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }
                } else {
                    step = planner.planBackwardFill(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }

                    step = shifter.buildRows(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }
                }

                for (int index = 0; index < models.length; ++index) {
                    RangeTracker.markDirty(this.getModel().getHandle(), this.getSheetName(), models[index].getIndex(), false);
                    Change sheetChange = models[index].insertCells(sorted, mode, option, flags);
                    if (changes != null) {
                        changes.add(sheetChange);
                    }
                }

                BorderRangeAction borderAction = new BorderRangeAction(this, this.getCellIndexArray(), sorted, shiftDown, true, shiftRight, 0, shifter);
                if (changes != null) {
                    changes.add(borderAction);
                }

                Change formulaChange = shifter.applyAdjust(shiftDown, true, shiftRight);
                if (changes != null) {
                    changes.add(formulaChange);
                }

                Host host = new Host(this.document.getHandle(), this.getSheetName(), this.toIds(models), sorted, shiftDown, true, shiftRight);
                if (changes != null) {
                    changes.add(host);
                }

                shifter.finishShift(this);
                if (changes != null) {
                    changes.add(startChange);
                    changes.end();
                }

                this.startUpdate();
                // bit 0x4000000 suppresses the share message
                if ((flags & 67108864) == 0) {
                    String args = new StringBuilder(String.valueOf(String.valueOf(shiftDown ? '1' : '0'))).append(shiftRight ? '1' : '0').append(option ? '1' : '0').toString();
                    ShareMessages.sendIntMessage(this, String.valueOf('\u001e'), this.getCellIndexArray(), sorted, args, null);
                }

                if (mode == 3) {
                    BorderCommand.afterInsertDownRight(this.document.getHandle());
                } else if (mode == 2) {
                    BorderCommand.afterInsertDown(this.document.getHandle());
                } else if (mode == 1) {
                    BorderCommand.afterInsertRight(this.document.getHandle());
                } else if (mode == 0) {
                    BorderCommand.afterInsert(this.document.getHandle());
                }

                return changes;
            } finally {
                this.setSuspended(suspended);
            }
        } else {
            return null;
        }
    }

    public void setCellFormat(CellStyle style) {
        this.setCellFormatWithHistory(style, 37);
    }

    public Change setCellFormatWithHistory(CellStyle style, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        Change formatChange;
        try {
            if (style != null) {
                ShareMessages.sendIntMessage(this, String.valueOf('\n'), this.getCellIndexArray(), this.getCurrentList(), null, style);
                ChangeList changes = new ChangeList();
                formatChange = this.buildFormatChange(style, flags);
                changes.add(formatChange);
                if (changes.isEmpty()) {
                    return null;
                }

                changes.end();
                this.startUpdate();
                ShareMessages.sendIntRangeWith(this, String.valueOf('\n'), this.getCellIndexArray(), this.getCurrentList(), null, this.calcEngine.toRecord(style));
                return changes;
            }

            formatChange = null;
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

        return formatChange;
    }

    public void setCellStyle(CellStyle style, int mergeMode, boolean option, int flags) {
        SheetModel[] models = this.getSelectedCells();
        Vector ranges = this.getCurrentList();
        String args = new StringBuilder(String.valueOf(NumberCodec.encode(mergeMode))).append(option ? '1' : '0').toString();
        ShareMessages.sendIntMessage(this, String.valueOf('\u000b'), this.toIds(models), ranges, args, style);
        Change change = this.buildCellStyleChange(models, ranges, style, mergeMode, option, flags);
        EmbedSSUtil.postWorkbookEdit(change, this, "设置单元格格式");
        ShareMessages.sendIntRangeWith(this, String.valueOf('\u000b'), this.toIds(models), ranges, args, this.calcEngine.toRecord(style));
    }

    public Change buildCellStyleChange(SheetModel[] models, Vector ranges, CellStyle style, int mergeMode, boolean option, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        Change result;
        try {
            ChangeList changes = new ChangeList();
            if (mergeMode == 2) {
                if (emo.sheet.layout.RangeOps.allowsAll(models, ranges)) {
                    changes.add(this.collectMergeActions(models, ranges, option, flags));
                }
            } else if (mergeMode == 0) {
                changes.add(this.createRangeCommand(models, ranges, option));
            }

            if (style != null) {
                changes.add(this.formatEachCell(models, ranges, style, flags));
            }

            changes.end();
            this.startUpdate();
            result = changes;
            return result;
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }
    }

    private Change buildFormatChange(CellStyle style, int flags) {
        SheetModel[] models = this.getSelectedCells();
        Vector ranges = this.getCurrentList();
        return this.formatEachCell(models, ranges, style, flags);
    }

    /**
     * 格式化范围内的所有单元格
     */
    public Change formatEachCell(SheetModel[] models, Vector ranges, CellStyle style, int flags) {
        if (models != null && ranges != null) {
            if (this.getCurrent().isProtected() && this.getCurrent().getProtectOptions() % 4 == 0) {
                return null;
            } else {
                if ((flags & 4194304) == 0) {
                    flags &= -2;
                }

                ChangeList changes = null;
                if ((flags & 4) != 0) {
                    changes = new ChangeList();
                }

                int count = ranges.size();

                for (int index = 0; index < count; ++index) {
                    CellRange range = (CellRange) ranges.get(index);
                    if (range != null) {
                        Change cellChange = this.formatCell(models, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), style, flags);
                        if (changes != null) {
                            changes.add(cellChange);
                        }
                    }
                }

                if (changes != null) {
                    changes.end();
                }

                PasteHandler.exitPasteMode(this.document.getDocHandle());
                return changes;
            }
        } else {
            return null;
        }
    }

    /**
     * 格式化指定的范围
     */
    public Change formatCell(SheetModel[] models, int startRow, int startColumn, int endRow, int endColumn, CellStyle style, int flags) {
        if (models == null) {
            return null;
        } else {
            if (this.cellEditor != null) {
                this.cellEditor.setActive(false);
            }

            ChangeList changes = null;
            if ((flags & 4) != 0) {
                changes = new ChangeList();
            }

            for (int index = 0; index < models.length; ++index) {
                Change sheetChange = models[index].applyStyle(startRow, startColumn, endRow, endColumn, style, flags);
                if (changes != null) {
                    changes.add(sheetChange);
                }
            }

            if (changes != null) {
                changes.end();
            }

            return changes;
        }
    }

    public Change setRangeFormat(int row, int column, int rowCount, int columnCount, CellStyle style) {
        return this.setRangeFormatOnAll(row, column, row + rowCount - 1, column + columnCount - 1, style, 260);
    }

    public Change setRangeFormatOnAll(int startRow, int startColumn, int endRow, int endColumn, CellStyle style, int flags) {
        SheetModel[] models = this.getSelectedCells();
        return this.setRangeFormatWithHistory(models, startRow, startColumn, endRow, endColumn, style, flags);
    }

    public Change setRangeFormatWithHistory(SheetModel[] models, int startRow, int startColumn, int endRow, int endColumn, CellStyle style, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        Change result;
        try {
            if (style != null) {
                // 0: collect and post as an edit, 1: collect only, 2: collect nothing
                byte recordMode = (byte) ((flags & 4) == 0 ? ((flags & 256) == 0 ? 2 : 1) : 0);
                if (recordMode == 0) {
                    flags = flags & -5 | 256;
                }

                ChangeList changes = null;
                if (recordMode != 2) {
                    changes = new ChangeList();
                }

                ShareMessages.sendMatrixMessage(this, String.valueOf('\n'), this.toIds(models), new int[][]{{startRow, startColumn, endRow, endColumn}}, null, style);
                Change cellChange = this.formatCell(models, startRow, startColumn, endRow, endColumn, style, flags);
                if (changes != null) {
                    changes.add(cellChange);
                    changes.end();
                }

                if (recordMode == 0) {
                    EmbedSSUtil.postWorkbookEdit(changes, this, "设置单元格格式");
                }

                if ((flags & 4194304) == 0) {
                    ShareMessages.sendMatrixWith(this, String.valueOf('\n'), this.toIds(models), new int[][]{{startRow, startColumn, endRow, endColumn}}, null, this.calcEngine.toRecord(style));
                }

                EmbedSSUtil.repaintViews(this.document.getDocHandle());
                this.startUpdate();
                PasteHandler.exitPasteMode(this.document.getDocHandle());
                return changes;
            }

            result = null;
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

        return result;
    }

    public void setFont(CellStyle style) {
        this.setFontWithSize(style, 0, null);
    }

    public void setFontWithSize(CellStyle style, int size, String title) {
        this.applyFontChange(style, size, title, 4);
    }

    public void applyFontChange(CellStyle style, int size, String title, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            Vector ranges = this.getCurrentList();
            if (ranges == null) {
                return;
            }

            SheetModel[] models = this.getSelectedCells();
            String args = new StringBuilder(String.valueOf(NumberCodec.encode(style.fontIndex))).append(NumberCodec.encode(size)).toString();
            ChangeList changes = new ChangeList();
            Change fontChange = this.buildFontChange(models, ranges, style, size, flags);
            changes.add(fontChange);
            changes.end();
            EmbedSSUtil.postWorkbookEdit(changes, this, title != null ? title : "字体");
            ShareMessages.sendIntRangeWith(this, String.valueOf('\n'), this.toIds(models), ranges, args, this.calcEngine.toRecord(style));
            ShareMessages.sendIntMessage(this, String.valueOf('\n'), this.toIds(models), ranges, args, style);
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildFontChange(SheetModel[] models, Vector ranges, CellStyle style, int size, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        PasteHandler.exitPasteMode(this.document.getDocHandle());
        if ((flags & 67108864) == 0) {
            String args = new StringBuilder(String.valueOf(NumberCodec.encode(style.fontIndex))).append(NumberCodec.encode(size)).toString();
            ShareMessages.sendIntMessage(this, String.valueOf('\n'), this.toIds(models), ranges, args, style);
        }

        if (this.cellEditor != null) {
            this.cellEditor.setActive(false);
        }

        int index = models.length;

        while (index-- > 0) {
            Change sheetChange = models[index].applyFont(ranges, style, size, flags);
            if (changes != null) {
                changes.add(sheetChange);
            }
        }

        if (changes != null) {
            changes.end();
        }

        return changes;
    }

    public void clearContents(SheetModel[] models, Vector ranges) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            ChangeList changes = new ChangeList();
            if (models == null || ranges == null || !DoorLayoutUtil.canMergeDoors(this, models, ranges) || !DoorLayoutUtil.canDeleteDoorsOverlap(this, models, ranges, changes)) {
                changes.end();
                return;
            }

            ShareMessages.sendIntMessage(this, String.valueOf('\u0014'), this.toIds(models), ranges, null, null);
            Change clearChange = this.buildClearContents(models, ranges, 4);
            changes.add(clearChange);
            changes.end();
            EmbedSSUtil.postWorkbookEdit(changes, this, "清除单元格");
            this.getCurrent().markChanged(32768L);
            PasteHandler.exitPasteMode(this.document.getDocHandle());
            ShareMessages.sendIntRange(this, String.valueOf('\u0014'), this.toIds(models), ranges, null);
            BorderCommand.afterClearAll(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildClearContents(SheetModel[] models, Vector ranges, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        Change viewChange = DoorManager.createViewFor(this, 0);
        if (changes != null && viewChange != null) {
            changes.add(viewChange);
        }

        int index = models.length;

        while (true) {
            Change sheetChange;
            do {
                if (index-- <= 0) {
                    if (changes != null) {
                        changes.end();
                    }
                    return changes;
                }

                sheetChange = models[index].clearAll(ranges, flags);
            } while (changes == null || sheetChange == null);

            changes.add(sheetChange);
        }
    }

    public void clearSelection() {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            SheetModel[] models = this.getSelectedCells();
            Vector ranges = this.getCurrentList();
            if (models == null || ranges == null || !DoorLayoutUtil.applyDoorsToSheetsBatchCheck(this, models, ranges, 4, true, false)) {
                return;
            }

            ChangeList changes = new ChangeList();
            if (!DoorLayoutUtil.canDeleteDoorsOverlap(this, models, ranges, changes)) {
                changes.end();
                return;
            }

            Change clearChange = this.buildClearSelection(models, ranges, 4);
            changes.add(clearChange);
            changes.end();
            EmbedSSUtil.postWorkbookEdit(changes, this, "清除单元格格式");
            SheetModel current = this.getCurrent();
            if (current != null) {
                current.markChanged(32768L);
            }

            FormatRefresher.refresh(this.document.getHandle());
            PasteHandler.exitPasteMode(this.document.getDocHandle());
            this.startUpdate();
            ShareMessages.sendIntRange(this, String.valueOf('\u0016'), this.toIds(models), ranges, null);
            ShareMessages.sendIntMessage(this, String.valueOf('\u0016'), this.toIds(models), ranges, null, null);
            BorderCommand.afterClearFormats(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildClearSelection(SheetModel[] models, Vector ranges, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        for (int index = models.length; index-- > 0; ) {
            Change sheetChange = models[index].clearFormats(ranges, flags);
            if (changes != null) {
                changes.add(sheetChange);
            }
        }

        if (changes != null) {
            changes.end();
        }

        return changes;
    }

    public void clearCellContents() {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            PasteHandler.exitPasteMode(this.document.getDocHandle());
            SheetModel[] models = this.getSelectedCells();
            Vector ranges = this.getCurrentList();
            if (models == null || ranges == null) {
                return;
            }
            // a filtered list: the cells of the rows it shows, split as its copy is
            ranges = app.clip.paste.SheetClipUtils.splitHiddenRows(this.getCurrent(), ranges);

            if (DoorLayoutUtil.hasNoConflictingCells(models, ranges)) {
                RecalcEngine.resetSheetState(this);
                SheetModel current = this.getCurrent();
                if (current != null) {
                    current.markChanged(16777216L);
                }

                return;
            }

            if (!DoorLayoutUtil.canCommitDoors(this, models, ranges)) {
                return;
            }

            ShareMessages.sendIntMessage(this, String.valueOf('\u0015'), this.toIds(models), ranges, null, null);
            ChangeList changes = new ChangeList();
            Change clearChange = this.buildClearCellContents(models, ranges, 4);
            changes.add(clearChange);
            CellRange[] rangeArray = new CellRange[ranges.size()];
            ranges.toArray(rangeArray);
            this.dispatchEvent(models, rangeArray, 10, changes);
            // the formulas reading the cleared cells compute again, as after a typed entry
            for (SheetModel model : models) {
                for (CellRange r : rangeArray) {
                    RecalcEngine.recalcRange(this, model, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
                }
            }
            changes.end();
            this.getCurrent().markChanged(16384L);
            EmbedSSUtil.postWorkbookEdit(changes, this, "清除单元格内容");
            this.startUpdate();
            ShareMessages.sendIntRange(this, String.valueOf('\u0015'), this.toIds(models), ranges, null);
            BorderCommand.afterClearContents(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildClearCellContents(SheetModel[] models, Vector ranges, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        Change extraChange = DoorManager.createViewFor(this, 0);
        if (changes != null) {
            changes.add(extraChange);
        }

        int index = models.length;

        while (true) {
            Change sheetChange;
            do {
                if (index-- <= 0) {
                    extraChange = SheetHitUtil.collectChanges(models, ranges);
                    if (changes != null) {
                        changes.add(extraChange);
                        changes.end();
                    }
                    return changes;
                }

                sheetChange = models[index].clearContents(ranges, flags);
            } while (changes == null);

            changes.add(sheetChange);
        }
    }

    public void clearRange(int row, int column, int rowCount, int columnCount) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            Vector ranges = new Vector<CellRange>();
            ranges.add(new CellRange(row, column, row + rowCount - 1, column + columnCount - 1));
            if (!DoorLayoutUtil.canMergeSheetDoors(this, ranges)) {
                return;
            }

            ShareMessages.sendIntMessage(this, String.valueOf('\u0015'), this.getCellIndexArray(), ranges, null, null);
            ChangeList changes = new ChangeList();
            Change viewChange = DoorManager.createViewFor(this, 0);
            changes.add(viewChange);
            Change clearChange = DoorLayoutUtil.collectDoorBorders(this.getSelectedCells(), ranges);
            changes.add(clearChange);
            changes.end();
            EmbedSSUtil.postWorkbookEdit(changes, this, "清除单元格内容");
            PasteHandler.exitPasteMode(this.document.getDocHandle());
            ShareMessages.sendIntRange(this, String.valueOf('\u0015'), this.getCellIndexArray(), ranges, null);
            BorderCommand.afterClearContents(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public void removeHyperlink() {
        ChangeList changes = new ChangeList();
        CellRange range = (CellRange) this.getCurrentList().elementAt(0);
        Change removeChange = this.getCurrent().removeItems(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), 5);
        changes.add(removeChange);
        changes.end();
        EmbedSSUtil.postWorkbookEdit(changes, this, "删除超链接");
    }

    public boolean applyFlag(Vector ranges, boolean option) {
        return this.mergeRanges(this.getSelectedCells(), ranges, option);
    }

    /**
     * The format dialog's change (FormatSettingsHandler): merge mode 2 merges the selected ranges,
     * 0 takes their merges off, 1 leaves them; then the style goes to the selection.
     */
    @Override
    public void applyStyle(Object style, int mergeMode, boolean option, int flags) {
        if (mergeMode == 2) {
            this.applyFlag(this.getSelectionRanges(), option);
        } else if (mergeMode == 0) {
            this.unmergeRanges(this.getSelectionRanges(), option);
        }
        super.applyStyle(style, mergeMode, option, flags);
    }

    private GraphicsContext context;
    private DocumentSettings documentSettings = new DocumentSettings();
    /**
     * Bit flags: 1 busy, 2 painting, 4 editing, 8 printing, 32 updating, 64 rebuilding, 128
     * scrolling, 256 dragging. Each setter's negative mask clears only its own bit; -3 is ~2, for
     * example.
     */
    private short stateFlags;
    private int lockDepth;
    private int dirtyMark = -1;
    private PrintSetup printJob;
    private DataHandler overlay;
    private CellEditor inlineEditor;

    public boolean mergeRanges(SheetModel[] sheets, Vector ranges, boolean option) {
        WorkState.setBusy(true);
        // The suspended state is cleared for the merge and restored in finally, even on an early
        // return or an exception.
        boolean suspended = isSuspended();
        setSuspended(false);
        try {
            // Refuses before anything is recorded, so no recordStart is left without its recordEnd
            // on this path.
            if (!DoorLayoutUtil.allDoorsRemovable(sheets, ranges)) {
                return false;
            }
            ActionRecorder.recordStart(this, String.valueOf('('), toIds(sheets), ranges, option ? "1" : "0", null);
            if (this.inlineEditor != null) {
                this.inlineEditor.setEnabled(false);
            }
            // Flag 4 makes collectMergeActions gather a ChangeList. Without it, that method
            // returns null and nothing could be undone.
            UndoSupport.postEdit(collectMergeActions(sheets, ranges, option, 4), this, "合并单元格");
            SheetRefresher.refresh(this.document.getMainControl());
            ActionRecorder.recordEnd(this, String.valueOf('('), toIds(sheets), ranges, option ? "1" : "0");
            MergeStateNotifier.mergeChanged(this.document.getMainControl(), option);
        } finally {
            setSuspended(suspended);
            WorkState.setBusy(false);
        }
        return true;
    }

    public UndoableChange collectMergeActions(SheetModel[] sheets, Vector ranges, boolean option, int flag) {
        if (sheets == null) {
            return null;
        }
        // Merges still run on every sheet when bit 4 is absent; only the undo list is skipped, and
        // null is returned.
        ChangeList slist = (flag & 4) != 0 ? new ChangeList() : null;
        // The selection edit goes into the list ahead of the merges, so the undo entry holds the
        // selection as well as the cell changes.
        UndoableChange change = SheetEdits.createSelectionEdit(this, 0);
        if (slist != null) {
            slist.add(change);
        }
        int size = ranges.size();
        for (int i = sheets.length - 1; i >= 0; i--) {
            for (int j = 0; j < size; j++) {
                // Every element of ranges must be a CellRange, or the cast throws.
                CellRange cell = (CellRange) ranges.elementAt(j);
                int startRow = cell.getStartRow();
                int startColumn = cell.getStartColumn();
                int endRow = cell.getEndRow();
                int endColumn = cell.getEndColumn();
                UndoableChange change2 = sheets[i].mergeCells(startRow, startColumn, endRow, endColumn, option, false, flag);
                if (slist != null) {
                    slist.add(change2);
                }
            }
        }
        if (slist != null) {
            slist.end();
        }
        return slist;
    }

    public boolean mergeRegion(int row, int col, int rowCount, int colCount) {
        WorkState.setBusy(true);
        try {
            // The end cell is inclusive: row 2 with rowCount 3 covers rows 2 to 4.
            if (!DoorLayoutUtil.canClearRange(this, row, col, (row + rowCount) - 1, (col + colCount) - 1)) {
                return false;
            }
            ActionRecorder.recordStart(this, String.valueOf(')'), getSelectedIds(), getSelectedRanges(), null, null);
            Change change = emo.sheet.layout.RangeOps.mergeAllRanges(getSelectedCells(), row, col, (row + rowCount) - 1, (col + colCount) - 1, 4);
            SheetRefresher.refresh(this.document.getMainControl());
            UndoSupport.postEdit(change, this, "合并单元格");
            ActionRecorder.recordEnd(this, String.valueOf(')'), getSelectedIds(), getSelectedRanges(), null);
            MergeStateNotifier.regionMerged(this.document.getMainControl());
        } finally {
            WorkState.setBusy(false);
        }
        return true;
    }

    public boolean unmergeRanges(Vector ranges, boolean flag) {
        WorkState.setBusy(true);
        boolean suspended = isSuspended();
        setSuspended(false);
        try {
            SheetModel[] sheets = getSelectedCells();
            if (sheets == null) {
                return false;
            }
            String sheetIds = "";
            ChangeList slist = new ChangeList();
            ActionRecorder.recordStart(this, String.valueOf('*'), toIds(sheets), getSelectedRanges(), null, null);
            for (int i = 0; i < sheets.length; i++) {
                SheetModel dt = sheets[i];
                int size = ranges.size();
                for (int j = 0; j < size; j++) {
                    CellRange cell = (CellRange) ranges.elementAt(j);
                    int startRow = cell.getStartRow();
                    int startColumn = cell.getStartColumn();
                    int endRow = cell.getEndRow();
                    int endColumn = cell.getEndColumn();
                    slist.add(dt.unmergeCells(startRow, startColumn, endRow, endColumn, flag));
                    MergeTracker.onUnmerge(this, dt, startRow, startColumn, endRow, endColumn);
                    // One char is appended per sheet per range, so a sheet's id repeats once for
                    // each range. With two ranges on sheet ids 1 and 3, the string holds ids 1, 1,
                    // 3, 3.
                    sheetIds = new StringBuilder(String.valueOf(sheetIds)).append((char) dt.getId()).toString();
                }
            }
            slist.end();
            // Nothing is posted or refreshed when no unmerge produced a change, and false is
            // returned.
            if (slist.isEmpty()) {
                return false;
            }
            UndoSupport.postSheetEdit(this.document.getMainControl(), slist, "取消单元格合并", this.document.getDocId(), sheetIds);
            SheetRefresher.refresh(this.document.getMainControl());
            ActionRecorder.recordEnd(this, String.valueOf('*'), toIds(sheets), getSelectedRanges(), null);
            MergeStateNotifier.unmerged(this.document.getMainControl());
            return true;
        } finally {
            setSuspended(suspended);
            WorkState.setBusy(false);
        }
    }

    /**
     * Same unmerge loop as unmergeRanges, but the list is returned rather than posted. The caller
     * decides whether it reaches the undo history.
     */
    private UndoableChange createRangeCommand(SheetModel[] sheets, Vector ranges, boolean flag) {
        if (sheets == null) {
            return null;
        }
        String sheetIds = "";
        ActionRecorder.recordStart(this, String.valueOf('*'), toIds(sheets), ranges, null, null);
        ChangeList slist = new ChangeList();
        for (int i = 0; i < sheets.length; i++) {
            SheetModel dt = sheets[i];
            int size = ranges.size();
            for (int j = 0; j < size; j++) {
                CellRange cell = (CellRange) ranges.elementAt(j);
                slist.add(dt.unmergeCells(cell.getStartRow(), cell.getStartColumn(), cell.getEndRow(), cell.getEndColumn(), flag));
                sheetIds = new StringBuilder(String.valueOf(sheetIds)).append((char) dt.getId()).toString();
            }
        }
        slist.end();
        SheetRefresher.refresh(this.document.getMainControl());
        ActionRecorder.recordEnd(this, String.valueOf('*'), toIds(sheets), ranges, null);
        MergeStateNotifier.unmerged(this.document.getMainControl());
        return slist;
    }

    /**
     * 16384 is 2^14 columns; the row limit 1048576 is 2^20.
     */
    public int getMaxColumnCount() {
        return 16384;
    }

    public int getMaxRowCount() {
        return 1048576;
    }

    public int getTopRow() {
        return getCurrent().getTopRow();
    }

    public int getLeftColumn() {
        return getCurrent().getLeftColumn();
    }

    public ViewArea createViewArea(int tabIndex) {
        int count = 0;
        byte tabType = ValueUtil.getTabType(tabIndex);
        int sheetId;
        if (this.cellHandlers != null) {
            ViewArea[] areas = this.cellHandlers;
            count = areas.length;
            for (int i = 0; i < count; i++) {
                // An existing area for this tab is reused. It becomes active, and every sheet gets
                // the view added again for tab type 0.
                if (tabIndex == areas[i].getTabIndex()) {
                    this.activeIndex3 = tabIndex;
                    if (tabType == 0) {
                        int j = this.columns.size();
                        while (j-- > 0) {
                            ((SheetModel) this.columns.get(j)).addView(tabIndex);
                        }
                    }
                    return areas[i];
                }
            }
            // The array grows by one, and the new area always lands in the last slot (index
            // count).
            this.cellHandlers = new ViewArea[count + 1];
            System.arraycopy(areas, 0, this.cellHandlers, 0, count);
            if (tabType == 0) {
                SheetModel dt = getItemById(tabIndex);
                sheetId = dt == null ? getFocusedColumnId() : dt.getId();
                // Ids at or above 465537 are replaced by the id of the first sheet in columns when
                // one exists.
                if (sheetId >= 465537) {
                    SheetModel dt2 = this.columns != null ? (SheetModel) this.columns.get(0) : null;
                    if (dt2 != null) {
                        sheetId = dt2.getId();
                    }
                }
            } else {
                sheetId = tabIndex;
            }
        } else {
            this.cellHandlers = new ViewArea[1];
            // The very first area of a type 0 tab always points at sheet id 1.
            sheetId = tabType == 0 ? 1 : tabIndex;
        }
        this.cellHandlers[count] = new ViewArea(this);
        this.cellHandlers[count].setTabIndex(tabIndex);
        this.cellHandlers[count].setSheetId(sheetId);
        this.cellHandlers[count].setSheetIndexes(new int[]{indexOfId(sheetId)});
        this.cellHandlers[count].setZoom(0.618);
        if (tabType == 0) {
            int j = this.columns.size();
            while (j-- > 0) {
                ((SheetModel) this.columns.get(j)).addView(tabIndex);
            }
        } else if (tabType == 10 && this.auxShapes != null) {
            int j = this.auxShapes.size();
            while (j-- > 0) {
                SheetModel shape = (SheetModel) this.auxShapes.get(j);
                if (shape.getId() == tabIndex) {
                    shape.addView(tabIndex);
                    break;
                }
            }
        }
        setSheetIndex(tabIndex);
        updateIndices();
        return this.cellHandlers[count];
    }

    public void removeViewArea(int tabIndex) {
        if (this.cellHandlers == null) {
            return;
        }
        int length = this.cellHandlers.length;
        if (length == 0) {
            return;
        }
        int i = 0;
        while (i < length) {
            if (this.cellHandlers[i].getTabIndex() != tabIndex) {
                i++;
                continue;
            }
            // The stored property is dropped using the store id of the area being removed, before
            // the array is rebuilt.
            removeProperty(0, this.cellHandlers[i].getStoreId());
            // Only the first match is removed. With length 3 and i = 1, slot 0 is copied and slot
            // 2 moves to slot 1.
            ViewArea[] t = new ViewArea[length - 1];
            System.arraycopy(this.cellHandlers, 0, t, 0, i);
            System.arraycopy(this.cellHandlers, i + 1, t, i, (length - i) - 1);
            this.cellHandlers = t;
            if (this.columns != null) {
                int j = this.columns.size();
                while (j-- > 0) {
                    ((SheetModel) this.columns.get(j)).removeView(tabIndex);
                }
                return;
            }
            break;
        }
    }

    private void applyLayoutTo(int[] indexs, int sheetId) {
        if (this.cellHandlers == null) {
            return;
        }
        for (int i = this.cellHandlers.length - 1; i >= 0; i--) {
            int xId = this.cellHandlers[i].getSheetId();
            for (int j = indexs.length - 1; j >= 0; j--) {
                // Every view area whose sheet id appears in indexs is pointed at sheetId; the
                // others keep theirs.
                if (xId == indexs[j]) {
                    this.cellHandlers[i].setSheetId(sheetId);
                    break;
                }
            }
        }
    }

    public void renameViewArea(int oldIndex, int newIndex) {
        if (this.cellHandlers == null) {
            return;
        }
        int length = this.cellHandlers.length;
        for (int i = 0; i < length; i++) {
            // Only the first area with oldIndex is renamed. The active tab follows it through
            // setSheetIndex.
            if (this.cellHandlers[i].getTabIndex() == oldIndex) {
                this.cellHandlers[i].setTabIndex(newIndex);
                if (this.activeIndex3 == oldIndex) {
                    setSheetIndex(newIndex);
                }
                break;
            }
        }
        // Each sheet's view data is retagged too, so the areas and the sheets agree on the new tab
        // index.
        int j = this.columns.size();
        while (j-- > 0) {
            SheetData[] viewData = ((SheetModel) this.columns.get(j)).getViewData();
            for (int k = 0; k < viewData.length; k++) {
                if (viewData[k].getTabIndex() == oldIndex) {
                    viewData[k].setTabIndex(newIndex);
                    break;
                }
            }
        }
    }

    public ViewArea[] prepareViewAreas(SheetModel item) {
        // Areas are checked only for items with ids below 100000.
        if (this.cellHandlers != null && item.getId() < 100000) {
            verifyViewAreas();
        }
        return this.cellHandlers;
    }

    public ViewArea[] getViewAreas() {
        return this.cellHandlers;
    }

    // True when no view area slot is empty and no sheet lacks view data for the active tab.
    private boolean verifyViewAreas() {
        int i = this.cellHandlers.length;
        while (i-- > 0) {
            if (this.cellHandlers[i] == null) {
                return false;
            }
        }
        int j = this.columns.size();
        while (j-- > 0) {
            SheetModel column = (SheetModel) this.columns.get(j);
            if (column != null && column.getId() > 0 && getProperty(0, 1, 8) != null && column.findViewData(this.activeIndex3) == null) {
                return false;
            }
        }
        return true;
    }

    private ViewArea getActiveViewArea() {
        if (this.cellHandlers == null) {
            return null;
        }
        int length = this.cellHandlers.length;
        for (int i = 0; i < length; i++) {
            if (this.cellHandlers[i].getTabIndex() == this.activeIndex3) {
                return this.cellHandlers[i];
            }
        }
        return null;
    }

    /**
     * A replacement keeps the old store id, so removeViewArea can still drop its stored property
     * later.
     */
    public void replaceViewArea(ViewArea handler) {
        for (int i = this.cellHandlers.length - 1; i >= 0; i--) {
            if (this.cellHandlers[i].getTabIndex() == handler.getTabIndex()) {
                handler.setStoreId(this.cellHandlers[i].getStoreId());
                this.cellHandlers[i] = handler;
                return;
            }
        }
        // When no area has the handler's tab index, the handler is not added; the current item is
        // invalidated instead.
        SheetModel item = getCurrent();
        if (item != null) {
            item.invalidate(150994944L);
        }
    }

    public ViewArea findViewArea(int tabIndex) {
        // -1 stands for the active tab. Unlike getActiveViewArea, this search skips empty slots.
        if (tabIndex == -1) {
            tabIndex = this.activeIndex3;
        }
        if (this.cellHandlers != null) {
            int length = this.cellHandlers.length;
            for (int i = 0; i < length; i++) {
                if (this.cellHandlers[i] != null && this.cellHandlers[i].getTabIndex() == tabIndex) {
                    return this.cellHandlers[i];
                }
            }
            return null;
        }
        return null;
    }

    public void setActiveZoom(double sp) {
        ViewArea zoom = getActiveViewArea();
        if (zoom != null) {
            zoom.setZoom(sp);
        }
    }

    public DocumentSettings getSettings() {
        return this.documentSettings;
    }

    public NameTable getNameManager() {
        return this.calcEngine;
    }

    private void initDataHandler() {
        SheetSetup.reset(this.document.getMainControl());
        // Files below format version 39 are converted from the legacy form only when feature 16 is
        // present. Otherwise the method returns before the load step.
        if (this.documentSettings.getVersion(0) < 39) {
            if (ValueUtil.getFeatureCount(this.controller, 16) <= 0) {
                return;
            }
            this.overlay = new DataHandler(this);
            this.overlay.convertLegacy();
        }
        if (ValueUtil.classify(getStoreOf(600007)) < 2) {
            return;
        }
        // A handler made for the legacy conversion is reused for loading.
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        this.overlay.load();
    }

    public Object getHandlerValue(int row, int column, int index2) {
        if (this.overlay == null) {
            ErrorReporter.report(13);
        }
        return this.overlay.getCellObject(row, column, index2);
    }

    public DataSource getDataHandler() {
        return this.overlay;
    }

    /**
     * This method, findInHandler and registerHandler create the handler lazily. The other handler
     * accessors never create it and return a fixed default when it is absent.
     */
    public DataSource ensureDataHandler() {
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        return this.overlay;
    }

    public int findInHandler(String requestId, String responseText, String url, String action) {
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        return this.overlay.findEntry(this.document.getMainControl(), requestId, responseText, url, action);
    }

    public String[] getHandlerEntry(int classify) {
        if (this.overlay == null) {
            // Four empty strings when no handler exists.
            return new String[]{"", "", "", ""};
        }
        return this.overlay.getEntry(classify);
    }

    public boolean canHandle(Workbook tabDoc, SheetModel tabItem) {
        return this.overlay != null ? this.overlay.canHandle(tabDoc, tabItem) : false;
    }

    public void updateHandler(Workbook handler, boolean state) {
        if (this.overlay != null) {
            this.overlay.update(handler, state);
        }
    }

    public void resetHandler() {
        if (this.overlay != null) {
            this.overlay.reset();
            this.overlay.clear();
        }
    }

    public Object[][] getHandlerData(int anchorRow, int row1, int col1, int row2, int col2) {
        if (this.overlay == null) {
            return null;
        }
        return this.overlay.getData(anchorRow, row1, col1, row2, col2);
    }

    public int getHandlerIndex(int index2, int classify) {
        if (this.overlay == null) {
            return -1;
        }
        return this.overlay.indexOf(index2, classify);
    }

    public void setHandlerRange(int index, int row1, int col1, int row2, int col2) {
        if (this.overlay != null) {
            this.overlay.setRange(index, row1, col1, row2, col2);
        }
    }

    public void applyHandlerRange(int index, int row1, int col1, int row2, int col2) {
        if (this.overlay != null) {
            this.overlay.applyRange(index, row1, col1, row2, col2);
        }
    }

    public int registerHandler(Workbook handler, int type) {
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        // The other book's data source must be a DataHandler, or the cast throws.
        return this.overlay.register((DataHandler) handler.getDataHandler(), type);
    }

    public Object[] getHandlerValues(int classify) {
        return this.overlay != null ? this.overlay.getValues(classify) : null;
    }

    public boolean isHandlerClear() {
        if (this.overlay == null) {
            return true;
        }
        return this.overlay.isEmpty();
    }

    public int getNameIndex(String name) {
        return resolveName(this, null, name);
    }

    public int resolveName(Workbook fromBook, SheetModel fromSheet, String key) {
        // Resolves through fromBook when given, else this book. A resolved name replaces the raw
        // key; otherwise the key is looked up as given.
        ReferenceResolver h = ReferenceResolver.forBook(fromBook != null ? fromBook : this);
        ReferenceInfo referenceInfo = h != null ? h.resolve(fromSheet, key) : null;
        return ((SheetNameTable) this.calcEngine).indexOf(referenceInfo != null ? referenceInfo.getName() : key);
    }

    public String getNameAt(int index) {
        return this.calcEngine != null ? ((SheetNameTable) this.calcEngine).nameAt(index) : null;
    }

    private void initDimensions() {
        // column and alignedWidth stay -1 until this runs. alignedWidth is the scaled column width
        // rounded to a multiple of 8.
        this.column = RowHeightKit.getColumnWidth(this.cursor);
        this.alignedWidth = alignToEightPixels((int) (this.column * FontConstants.widthScale));
    }

    // Rounds to the nearest multiple of 8.
    private int alignToEightPixels(int pixels) {
        // Worked numbers: 11 has rest 3 and becomes 8. 12 has rest 4 and becomes 16, so a tie
        // rounds up. 13 becomes 16.
        int rest = pixels % 8;
        return rest > 3 ? pixels + (8 - rest) : pixels - rest;
    }

    public GraphicsContext getPainter() {
        if (this.context == null) {
            this.context = new GraphicsContext(this);
        }
        return this.context;
    }

    public boolean isDocumentReady() {
        return this.document != null ? this.document.isReady() : false;
    }

    /**
     * Unlike isDocumentReady, this assumes a document is set.
     */
    public boolean isDocumentOpen() {
        return this.document.isOpen();
    }

    public void setBusy(boolean busy) {
        if (busy) {
            this.stateFlags = (short) (this.stateFlags | 1);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-2));
        }
    }

    public boolean isBusy() {
        return (this.stateFlags & 1) != 0;
    }

    public void setPainting(boolean paint) {
        if (paint) {
            this.stateFlags = (short) (this.stateFlags | 2);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-3));
        }
    }

    public boolean isPainting() {
        return (this.stateFlags & 2) != 0;
    }

    public void setEditing(boolean editing) {
        if (editing) {
            this.stateFlags = (short) (this.stateFlags | 4);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-5));
        }
    }

    public boolean isEditing2() {
        return (this.stateFlags & 4) != 0;
    }

    public void setPrinting(boolean printing) {
        if (printing) {
            this.stateFlags = (short) (this.stateFlags | 8);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-9));
        }
    }

    public boolean isPrinting() {
        return (this.stateFlags & 8) != 0;
    }

    public void startUpdate() {
        setUpdating(true);
    }

    public synchronized void setUpdating(boolean state) {
        // Does nothing while the lock depth is above zero or the document is missing or inactive,
        // so a locked table keeps its current update bits.
        if (this.lockDepth > 0 || this.document == null || !this.document.isActive()) {
            return;
        }
        short flags = this.stateFlags;
        if (state) {
            // 0x120 is bits 32 and 256, so starting an update also sets the dragging bit.
            // fireUpdate runs only on the change from not updating to updating, so repeated calls
            // fire once.
            this.stateFlags = (short) (flags | 0x120);
            setRebuilding(true);
            if ((flags & 32) == 0) {
                this.document.fireUpdate();
            }
            return;
        }
        // -289 is ~0x120, which clears both the updating (32) and dragging (256) bits together.
        this.stateFlags = (short) (flags & (-289));
    }

    public synchronized void adjustLockDepth(boolean state) {
        // Unlocking never takes the depth below zero, so extra releases are harmless.
        if (state) {
            this.lockDepth++;
        } else if (this.lockDepth > 0) {
            this.lockDepth--;
        }
    }

    public synchronized void resetFlags(int timeout) {
        // The lock depth is zeroed before the document check, so an inactive document still comes
        // out unlocked.
        this.lockDepth = 0;
        if (this.document == null || !this.document.isActive()) {
            return;
        }
        // Bit 1 clears updating and dragging. Bit 4 clears only dragging and is ignored when bit 1
        // is also set. Bit 16 clears rebuilding on its own.
        if ((timeout & 1) != 0) {
            this.stateFlags = (short) (this.stateFlags & (-289));
        } else if ((timeout & 4) != 0) {
            this.stateFlags = (short) (this.stateFlags & (-257));
        }
        if ((timeout & 16) != 0) {
            this.stateFlags = (short) (this.stateFlags & (-65));
        }
    }

    public boolean isUpdating() {
        return (this.stateFlags & 32) != 0;
    }

    public void setRebuilding(boolean rebuild) {
        // Like setUpdating, this is ignored while locked or without an active document. The busy,
        // painting, editing, printing and scrolling setters have no such guard.
        if (this.lockDepth > 0 || this.document == null || !this.document.isActive()) {
            return;
        }
        if (rebuild) {
            this.stateFlags = (short) (this.stateFlags | 64);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-65));
        }
    }

    public boolean isRebuilding() {
        return (this.stateFlags & 64) != 0;
    }

    public void setDragging(boolean dragging) {
        if (this.lockDepth > 0 || this.document == null || !this.document.isActive()) {
            return;
        }
        if (dragging) {
            this.stateFlags = (short) (this.stateFlags | 256);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-257));
        }
    }

    public boolean isDragging() {
        return (this.stateFlags & 256) != 0;
    }

    public void setScrolling(boolean scroll) {
        if (scroll) {
            this.stateFlags = (short) (this.stateFlags | 128);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-129));
        }
    }

    public boolean isScrolling() {
        return (this.stateFlags & 128) != 0;
    }

    public void setProtectedMode(boolean protect) {
        setFrozen(protect);
    }

    public SheetAttributes getCellFormat(int index) {
        SheetModel item = getItem(index);
        if (item != null) {
            return item.getProperties();
        }
        return null;
    }

    public void putCellFormat(int index, SheetAttributeSet format) {
        // The index must name an existing item, whereas getCellFormat returns null for a missing
        // one.
        getItem(index).setProperties(format);
    }

    public SheetAttributes getFormatAt(int index) {
        return getCellFormat(index);
    }

    public void setFormatAt(int index, SheetAttributes format) {
        // The format must be a SheetAttributeSet, or the cast throws.
        putCellFormat(index, (SheetAttributeSet) format);
    }

    public void setPrintPage(int index) {
        this.dirtyMark = index;
    }

    public int getPrintPage() {
        return this.dirtyMark;
    }

    /**
     * -1 marks "no print page".
     */
    public boolean hasPrintPage() {
        return this.dirtyMark != -1;
    }

    public void setPrintSettings(PrintSetup settings) {
        this.printJob = settings;
    }

    public PrintSetup getPrintSettings() {
        return this.printJob;
    }

    public void setSheetBackground(Color color) {
        SheetModel[] sheets = getSelectedCells();
        if (sheets == null) {
            return;
        }
        ChangeList slist = new ChangeList();
        int i = sheets.length;
        while (i-- > 0) {
            // Locked sheets are skipped, yet the list is still closed and posted when every sheet
            // was locked.
            if (!sheets[i].isLocked()) {
                slist.add(sheets[i].setTabColor(color, 4));
            }
        }
        slist.end();
        UndoSupport.postEdit(slist, this, "工作表标签背景颜色");
        // Only the background change notifies the tab colour listener; setSheetFontColor does not.
        TabColorNotifier.colorChanged(this.document.getMainControl(), color);
        startUpdate();
    }

    public void setSheetFontColor(Color color) {
        SheetModel[] sheets = getSelectedCells();
        if (sheets == null) {
            return;
        }
        ChangeList slist = new ChangeList();
        int i = sheets.length;
        while (i-- > 0) {
            if (!sheets[i].isLocked()) {
                slist.add(sheets[i].setTabFontColor(color, 4));
            }
        }
        slist.end();
        UndoSupport.postEdit(slist, this, "工作表标签字体颜色");
        startUpdate();
    }

    public float getDefaultScale() {
        return FontConstants.defaultScale;
    }

    public String getDefaultFontName() {
        return FontConstants.defaultFontName;
    }

	private PrintTemplate layout;
	private LockState lockState;

	public String getFirstLabel()
	{
		return FontConstants.firstLabel;
	}

	public String getSecondLabel()
	{
		return FontConstants.secondLabel;
	}

	public Font getTitleFont()
	{
		return FontConstants.titleFont;
	}

	public Font getCellFont()
	{
		return FontConstants.cellFont;
	}

	/**
	 * 应用区域并刷新所有图形
	 * @param range
	 */
	public void paintRange(CellStyle range)
	{
		paintRangeWithFlags(range, 0);
	}

	public Change paintRangeWithFlags(CellStyle range, int flags)
	{
		if (this.cursor == null)
		{
			this.cursor = new CellStyle(this);
		}
		ChangeList reader = null;
		// Flag bit 4 asks for the per-shape changes to be collected for undo. Without it the
		// method returns null.
		if ((flags & 4) != 0)
		{
			reader = new ChangeList();
		}
		this.cursor.copyFrom(range);
		this.activeIndex = this.calcEngine.indexOf(this.cursor);
		setIntProperty(0, 1, 2, this.activeIndex);
		// Suspension is lifted for the update and the caller's state is restored in the finally
		// block, even if the update throws.
		boolean oldFlag = isSuspended();
		setSuspended(false);
		try
		{
			int count = 0;
			((DefaultStyleTable) this.calcEngine).prepare();
			// Only row or column mode rebuilds the table and pushes the update to every shape over
			// rows 0 to 1048575.
			if (this.cursor.isRowMode() || this.cursor.isColumnMode())
			{
				((DefaultStyleTable) this.calcEngine).rebuild();
				initDimensions();
				count = columns != null ? columns.size() : 0;
				for (int i = 0; i < count; ++i)
				{
					Change ru = ((SheetModel) columns.get(i)).updateRange(0, 1048575, flags);
					if (reader != null)
					{
						reader.add(ru);
					}
				}
			}
			markChanged(this, 1L);
			if (range.refreshViews)
			{
				SheetHelper.repaintAll(this.document.getApp());
			}
			if (reader != null)
			{
				// The change list is ended before it is returned, so the caller receives a
				// finished unit.
				reader.end();
			}
			this.startUpdate();
			return reader;
		}
		finally
		{
			this.setSuspended(oldFlag);
		}
	}

	/**
	 * 返回工作表在样式表中的索引
	 */
	public int getSheetId()
	{
		return this.activeIndex;
	}

	/**
	 * 获取cursor对象
	 *
	 * @return cursor对象
	 */
	public CellStyle getCursor()
	{
		return this.cursor;
	}

	/**
	 * 设置标志字节的第一位
	 * @param is 设置
	 */
	public void setFlagBitOne(boolean is)
	{
		Object flag = getProperty(0, 2, 6);
		// A missing or non-numeric stored value counts as 0. Only the low byte of a number is
		// kept.
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		if (is)
		{
			worksheetIsd = (byte) (worksheetIsd | 0x01);
		}
		else
		{
			// The mask 0xfe clears bit one and keeps every other bit. For example, 0x03 becomes
			// 0x02.
			worksheetIsd = (byte) (worksheetIsd & 0xfe);
		}
		setIntProperty(0, 2, 6, worksheetIsd);
	}

	/**
	 * 判断标志字节的第一位
	 * @return true/false
	 */
	public boolean isFlagBitOne()
	{
		Object flag = getProperty(0, 2, 6);
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		return (worksheetIsd & 0x01) != 0;
	}

	/**
	 * 设置标志字节的第二位
	 * @param is 设置
	 */
	public void setFlagBitTwo(boolean is)
	{
		Object flag = getProperty(0, 2, 6);
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		if (is)
		{
			worksheetIsd = (byte) (worksheetIsd | 0x02);
		}
		else
		{
			// The mask 0xfd clears bit two and keeps every other bit. For example, 0x03 becomes
			// 0x01.
			worksheetIsd = (byte) (worksheetIsd & 0xfd);
		}
		setIntProperty(0, 2, 6, worksheetIsd);
	}

	/**
	 * 判断标志字节的第二位
	 * @return true/false
	 */
	public boolean isFlagBitTwo()
	{
		Object flag = getProperty(0, 2, 6);
		byte worksheetIsd = 0;
		if (flag instanceof Number)
		{
			worksheetIsd = ((Number) flag).byteValue();
		}
		return (worksheetIsd & 0x02) != 0;
	}

	/**
	 * 设置当前工作表是否从右向左显示
	 * @param on true从右向左；false从左向右
	 * @param app AppContext对象
	 */
	public void showReadingOrder(boolean on, AppContext app)
	{
		SheetModel cur = getCurrent();
		if(cur == null)
			return;
		ChangeList cl = new ChangeList();
		// The state edit is added before setRightToLeft, so it holds the state from before the
		// change and undo can restore it.
		cl.add(new ShapeStateEdit(cur));
		cur.setRightToLeft(on);
		IShapeMediator media = app.getShapeMediator();
		// A BasicMediator is swapped for the active view's mediator when a view exists; otherwise
		// the application mediator is used.
		if(media instanceof BasicMediator)
		{
			SheetView sv = app.getActiveView();
			if(sv!=null)
				media=sv.getMediator();
		}
		DocFlags df = cur.getShapeLayer();
		cl.add(df.applyMediator(media));
		cl.end();
		// The undo description depends on the direction that was chosen.
		String addInfo = (on) ? "\u4ece\u53f3\u5411\u5de6\u67e5\u770b\u5de5\u4f5c\u8868" : "\u4ece\u5de6\u5411\u53f3\u67e5\u770b\u5de5\u4f5c\u8868";
		EmbedSSUtil.postWorkbookEdit(cl, this, addInfo);
	}
	/**
	 * 当前文档是否处于激活状态。
	 * @return true,是
	 */
	public boolean isDocumentActive()
	{
		return getModel().getApp().getDocumentManager().isActive(document);
	}
	/**
	 * 当前工作表是否从右向左显示
	 * @return true,是
	 */
	public boolean isShapeLocked()
	{
		// Returns false when there is no current shape.
		SheetModel cur = getCurrent();
		if (cur != null)
			return cur.isRightToLeft();
		else
			return false;
	}

	/**
	 * 返回工作表保护属性
	 *
	 * @return 是否是工作表保护
	 */
	public boolean isProtected()
	{
		Object value = getProperty(0, 1, 6);
		// A stored value that is not a Boolean is removed, and the default protection setting is
		// returned instead.
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		else if (value != null)
		{
			setProperty(0, 1, 6, null);
		}
		return EmbedSSUtil.defaultProtection;
	}

	/**
	 * 设置工作表保护属性
	 *
	 * @param protect
	 *            是否是工作表保护
	 */
	public void setProtected(boolean protect)
	{
		setBooleanProperty(0, 1, 6, protect);
		SheetModel cur = getCurrent();
		if (cur != null)
		{
			cur.invalidate(16777216L);
		}
	}

	/** The workbook's protection (Tools > Protect Workbook) locks its structure: its sheets stay as they are. */
	public boolean isStructureLocked()
	{
		return isProtected();
	}

	public boolean isStructureProtected()
	{
		return isProtected();
	}

	/**
	 * 设置窗口标志
	 * 
	 * @param flag
	 *            标志
	 */
	public void setWindowFlag(boolean flag)
	{
		SheetRanges.setRangeFlag(getModel().getApp(), flag);
	}

	/**
	 * 设置视图缩放比例参数。
	 *
	 * @param scale
	 *            缩放比例
	 */
	public void setViewScale(int scale)
	{
		setIntProperty(0, 1, 7, scale);
	}

	/**
	 * 获取视图缩放比例参数。
	 * 
	 * @return 视图缩放比例参数。
	 */
	public int getViewScale()
	{
		Object scale = getProperty(0, 1, 7);
		if (scale instanceof Integer)
		{
			return ((Integer) scale).intValue();
		}
		// 存储的值类型不对时清除它
		else if (scale != null)
		{
			setProperty(0, 1, 7, null);
		}
		// When no scale is stored, the result is 0.
		return 0;
	}

	/**
	 * 设置sheet新索引
	 *
	 * @param id
	 */
	public void setSheetIndex(int id)
	{

		// Setting the same id again does nothing, so activeIndex2 keeps the last different index.
		if (this.activeIndex3 == id)
		{
			return;
		}
		this.activeIndex2 = this.activeIndex3;
		this.activeIndex3 = id;
		// 将 sheet 索引值保存到存储当中
		this.setIntProperty(0, 1, 8, id);
		// The active cell is looked up again from the shape of the active view area.
		ViewArea ha = getActiveViewArea();
		if (ha != null)
		{
			this.activeCell = this.getItem(ha.getShapeId());
		}
	}

	/**
	 * 获取sheet索引
	 *
	 * @return
	 */
	public int getSheetIndex()
	{
		return this.activeIndex3;
	}

	/**
	 * 设置冻结属性
	 *
	 * @param frozen
	 */
	private void setFrozen(boolean frozen)
	{
		// The field and the stored property are updated together, so isFrozen matches what is
		// saved.
		this.frozen = frozen;
		this.setBooleanProperty(0, 1, 10, frozen);
	}

	/**
	 * 获取冻结属性
	 *
	 * @return
	 */
	public boolean isFrozen()
	{
		return this.frozen;
	}

	/**
	 * 返回比所有图形id都大的下一个id，最小为1。
	 *
	 * @return 下一个序号。
	 */
	public int nextShapeId()
	{
		// The result is one above the largest shape id and never below 1. For example, ids {3, 7,
		// 5} give 8, and no shapes give 1.
		int nextId = 1;
		for (int i = (columns != null ? columns.size() : 0) - 1; i >= 0; i--)
		{
			SheetModel shape = (SheetModel) columns.get(i);
			int shapeId = shape.getId();
			if (nextId <= shapeId)
				nextId = shapeId + 1;
		}
		return nextId;
	}

	/** The id a sheet copied or moved into this book takes (RangeOps passes it to insertColumns). */
	public int getCapacity()
	{
		return nextShapeId();
	}

	/**
	 * 返回辅助图形的下一个可用id，最小为465537。
	 *
	 * @return 图形下一个序号。
	 */
	public int nextAuxId()
	{
		// Aux shape ids never go below 465537. The result is one above the largest existing aux
		// id.
		int nextId = 465537;
		for (int i = (auxShapes != null ? auxShapes.size() : 0) - 1; i >= 0; i--)
		{
			SheetModel shape = (SheetModel) auxShapes.get(i);
			int shapeId = shape.getId();
			if (nextId <= shapeId)
				nextId = shapeId + 1;
		}
		return nextId;
	}

	/**
	 * 返回下一个未使用的区域id，最小为65537。
	 * @return id
	 */
	public int nextRangeId()
	{
		// Range ids never go below 65537. For example, keys {65537, 70000} give 70001.
		int start = 65537;
		int numRanges = cellMap != null ? cellMap.size() : 0;
		if (numRanges == 0)
			return start;
		int[] ids = cellMap.keys();
		for (int i = numRanges - 1; i >= 0; i--)
		{
			if (start <= ids[i])
				start = ids[i] + 1;
		}
		return start;
	}

	/**
	 * 编辑状态改变
	 *
	 * @param suspended
	 *            编辑状态标志
	 */
	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
		fireStateChanged(this);
	}

	/**
	 * 返回唯一id指定的存储
	 * 
	 * @param index
	 *            存储的id
	 * @return 对应id的存储
	 */
	public CellData getStoreOf(int index)
	{
		if (index == 0)
			return this.controller;
		SheetModel shape = getItem(index);
		if (shape != null)
			return shape.getStore();
		return document.getStore(index);
	}

	/**
	 * 返回图形的存储对象
	 *
	 * @param shape
	 *            图形
	 * @return store对象
	 */
	public CellData getStoreOfShape(SheetModel shape)
	{
		if (shape != null)
			return shape.getStore();
		return null;
	}

	/**
	 * 设置指定存储中的指定属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @param value
	 *            属性值
	 */
	public void setBooleanProperty(int index, int sect, int key, boolean value)
	{
		this.setProperty(index, sect, key, value);
	}

	/**
	 * 设置指定存储中的指定属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @param value
	 *            属性值
	 */
	public void setIntProperty(int index, int sect, int key, int value)
	{
		this.setProperty(index, sect, key, IntKeys.valueOf(value));
	}

	/**
	 * 设置指定存储中的指定属性。
	 *
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @param value
	 *            属性值
	 */
	public void setProperty(int index, int sect, int key, Object value)
	{
		this.setPropertyWithFlags(index, sect, key, value, 1);
	}

	public void setPropertyWithFlags(int index, int sect, int key, Object value, int flags)
	{
		if (index == 0) // 工作表
		{
			// Index 0 addresses the sheet's own store. Any other id goes to the matching shape
			// first and only then to a document-level store. The same routing is used by
			// getProperty, replaceArray and removeProperty.
			this.controller.setValue(sect, key, value, flags);

		}
		else
		{
			SheetModel shape = this.getItem(index);
			if (shape != null)
			{
				shape.setProperty(sect, key, value, flags);
			}
			else
			{
				this.getStoreOf(index).setValue(sect, key, value, flags);
			}
		}
	}

	/**
	 * 返回指定存储中的指定属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param key
	 *            属性键
	 * @return 指定的属性对象
	 */
	public Object getProperty(int index, int sect, int key)
	{
		if (index == 0)
		{
			return this.controller.getValue(sect, key);
		}
		SheetModel shape = getItem(index);
		if (shape != null)
		{
			return shape.getPropertyValue(sect, key);
		}
		CellData store = this.getStoreOf(index);
		return store == null ? null : store.getValue(sect, key);
	}

	/**
	 * 在指定存储中添加项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param item
	 *            特性
	 * @return 新项目的索引。
	 */
	public int appendProperty(int index, Object[] item)
	{
		if (index == 0)
		{
			// Sheet reserves 1-100 numbers for its internal use.
			int key = 101;
			while (controller.getLength(key) != 0) // 查找未使用的键
				key++;
			setPropertyArray(index, key, item);
			return key;
		}
		SheetModel shapes = this.getItem(index);

		if (shapes != null)
		{
			return shapes.appendProperty(item);
		}

		CellData store = this.getStoreOf(index);
		return store.append(item);
	}

	/**
	 * 在指定存储中添加项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param key
	 *            节索引
	 * @param item
	 *            特性
	 */
	public void setPropertyArray(int index, int key, Object[] item)
	{
		this.fillPropertyArray(index, key, item, 1);

	}

	/**
	 * 在指定存储中添加项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param key
	 *            节索引
	 * @param item
	 *            特性
	 */
	public void fillPropertyArray(int index, int key, Object[] item, int flags)
	{
		CellData store = this.getStoreOf(index);
		int len = item == null ? 0 : item.length;
		int oldLen = store.getLength(key);
		// Slots past the new length are nulled first, so a shorter array leaves no stale values
		// behind. For example, with an old length of 5 and a new length of 3, slots 3 and 4 are
		// cleared. A null item clears every slot.
		if (len < oldLen)
		{
			for (int i = len; i < oldLen; i++)
			{
				store.setValue(key, i, null, flags);
			}
		}
		for (int i = 0; i < len; i++)
		{
			store.setValue(key, i, item[i], flags);
		}
	}

	/**
	 * 替换存储中节数组。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sect
	 *            节索引
	 * @param v
	 *            属性值
	 */
	public void replaceArray(int index, int sect, Object[] v)
	{
		if (index == 0)
		{
			setPropertyArray(index, sect, v);
		}
		else
		{
			SheetModel shape = this.getItem(index);
			if (shape != null)
			{
				shape.replaceArray(sect, v);
			}
			else
			{
				this.getStoreOf(index).replaceArray(sect, v);
			}
		}
	}

	/**
	 * 返回指定存储中节的数组属性。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sec
	 *            节索引
	 * @return 数组的属性
	 */
	public Object[] getPropertyArray(int index, int sec)
	{
		CellData store = this.getStoreOf(index);
		if (store == null)
			return null;
		// On this path a new array is built element by element. An empty section gives null
		// instead of a zero-length array.
		if (checkStyleFlag(index, sec))
		{
			int size = store.getLength(sec);
			if (size <= 0)
				return null;
			Object[] prop = new Object[size];
			for (int i = 0; i < size; i++)
			{
				prop[i] = store.getValue(sec, i);
			}
			return prop;
		}
		return store.getArray(sec);
	}

	/**
	 * 在指定存储中节的数组属性的下一个索引。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param sec
	 *            节索引
	 * @return 存储节的下一个索引。找不到对应图形时返回-1。
	 */
	public int getNextIndex(int index, int sec)
	{
		if (index == 0)
		{
			// For the sheet store, the existing section is copied into a newly appended key, and
			// that key is returned.
			return appendProperty(index, getPropertyArray(this.controller.getId(), sec));
		}
		SheetModel shapes = this.getItem(index);
		if (shapes != null)
		{
			return shapes.getNextIndex(sec);
		}
		// Returns -1 when the id matches no shape.
		return -1;
	}

	/**
	 * 在指定存储中删除指定节数组属性的项目。
	 * 
	 * @param index
	 *            存储的唯一id
	 * @param key
	 *            节索引
	 */
	public void removeProperty(int index, int key)
	{
		if (index == 0) // 工作表
		{
			this.controller.remove(key);
		}
		else
		{
			SheetModel shapes = this.getItem(index);
			if (shapes != null)
			{
				shapes.removeProperty(key);
			}
			else
			{
				this.getStoreOf(index).remove(key);
			}
		}
	}

	/**
	 * 返回该表中是否有shapes对象。
	 * 
	 * @return true 如果有shapes
	 */
	public boolean hasShapes()
	{
		if (columns != null && columns.size() > 0 || auxShapes != null && auxShapes.size() > 0)
			return true;
		return false;
	}

	/**
	 * 重新加载表格状态。
	 */
	public void refresh()
	{
		if (!this.document.isClosing())
		{
			this.storeFormats();
			this.removeLogSheet();
			updateIndices();
			if (hasShapes())
			{
				OutlineHelper.refresh(this);
			}
			resetHandler();
			releaseUnused();
			attachSheet();
			releaseUnused();
		}
		// Cached data on shapes is cleared even when the document is closing; only the rebuild
		// steps above are skipped.
		this.clearVector(columns);
		this.clearVector(auxShapes);
		this.clearVector(this.getExtras());
		flushPlugins();
	}

	public void refreshLight()
	{
		if (!this.document.isClosing())
		{
			this.storeFormats();
			updateIndices();
		}
		this.clearVector(columns);
		this.clearVector(auxShapes);
		this.clearVector(this.getExtras());
	}

	/**
	 * 释放未用的区域
	 */
	public void releaseUnused()
	{
		// When the registry reports no ids, every range shape is disposed and cellMap is dropped
		// to null. Otherwise, pruning happens only when the count differs from the number of
		// extras.
		int[] indices = RangeRegistry.getIds(document);
		if (indices == null)
		{
			if (cellMap != null)
			{
				Object[] objs = cellMap.values();
				for (int i = 0, size = objs.length; i < size; i++)
				{
					SheetModel shape = (SheetModel) objs[i];
					if (shape != null)
					{
						shape.dispose();
					}
				}
				cellMap.clear();
				cellMap = null;
			}
			return;
		}
		Vector vec = this.getExtras();
		if (vec != null && indices.length != vec.size())
		{
			// The loop walks backwards so that removing entries does not shift the ones still to
			// be visited.
			for (int i = vec.size() - 1; i >= 0; i--)
			{
				boolean curDelete = true;
				int id = ((SheetModel) vec.get(i)).getId();
				for (int j = indices.length - 1; j >= 0; j--)
				{
					if (indices[j] == id)
					{
						curDelete = false;
						break;
					}
				}
				if (curDelete)
				{
					SheetModel sm = this.getItem(id);
					if (sm != null)
					{
						sm.dispose();
					}
					cellMap.remove(id);
				}
			}
		}
	}

	private void updateIndices()
	{
		if (this.cellHandlers == null)
			return;
		int dcount = 0;
		int len = this.cellHandlers.length;
		int[] index = new int[len];
		for (int i = 0; i < len; i++)
		{
			int id = this.cellHandlers[i].getIndex();
			SheetModel shape = this.getItem(cellHandlers[i].getShapeId());
			if (shape == null)
			{
				controller.removeSection(id);
				dcount++;
			}
			else
			{
				// Keys of 101 or more were allocated earlier by appendProperty, so the key is kept
				// and only its contents are replaced. Lower ids get a fresh key and the handler is
				// updated to point to it.
				if (id >= 101)
				{
					// 已分配的索引保持不变
					index[i] = id;
					replaceArray(0, id, cellHandlers[i].getProperties());
				}
				else
				{
					index[i] = appendProperty(0, this.cellHandlers[i].getProperties());
					this.cellHandlers[i].setIndex(index[i]);
				}
			}
		}
		// Handlers whose shape no longer exists have had their section removed and left a 0 in
		// index. Live entries are always at least 101, so "> 0" picks them out. For example, with
		// three handlers and the middle shape gone, {101, 0, 103} becomes {101, 103}.
		if (dcount > 0)
		{
			int[] indices = new int[len - dcount];
			for (int i = 0, j = 0; i < len; i++)
			{
				if (index[i] > 0)
				{
					indices[j++] = index[i];
				}
			}
			index = indices;
		}
		// The list of live section keys is written to section 11, key 1 of the sheet store.
		setProperty(0, 11, 1, index);
	}

	private void clearVector(Vector vec)
	{
		if (vec != null)
		{
			for (int i = vec.size() - 1; i >= 0; i--)
			{
				((SheetModel) vec.get(i)).clearCache();
			}
		}
	}

	public void attachSheet()
	{
		((DefaultStyleTable) this.calcEngine).register(this);
		// Outline buttons are installed only when the sheet has shapes.
		if (hasShapes())
		{
			OutlineButtons.install(this);
		}
	}

	/**
	 * 将工作表从视图中分离。
	 */
	public void detachSheet()
	{
		SheetHelper.deactivate(this, false);
		if (hasShapes())
		{
			SheetDrawable drawable = EmbedSSUtil.getDrawable(getModel().getApp());
			if (drawable != null)
			{
				drawable.removeSheet(getSheetName());
			}
			this.removeViews(this.columns, true);
			this.removeViews(this.auxShapes, true);
			this.notifyShapes(this.columns);
			this.notifyShapes(this.auxShapes);
			ShapeLayers.detach(this);
			SheetHelper.refreshApp(this.document.getApp());
			PanelManager.detach(this);
			AnchorDragCache.update(this.document.getApp(), false);
			ImportCache.clear(this.document.getApp());
			SheetListeners.release(this);
		}
		// The object cell pool is cleared whether or not the sheet has shapes.
		ObjectCellPool.clearCaches();
	}


	private void notifyShapes(Vector shapes)
	{
		if (shapes != null)
			for (int i = shapes.size() - 1; i >= 0; i--)
			{
				((SheetModel) shapes.get(i)).detach();
			}
	}

	private void cleanupSheet()
	{
		if (document == null)
			return;
		document.prepareClose();
		document.getApp().getEventManager().unregister(document, document);

		if (this.columns != null && this.columns.size() > 0)
		{
			SheetModel[] svs = new SheetModel[this.columns.size()];
			columns.toArray(svs);
			this.doRemove(svs);
			this.disposeItems(svs);
		}
		CellData store = this.document.getStore(600009);
		if (store != null)
		{
			this.document.removeStore(store);
		}
		store = this.document.getStore(600010);
		if (store != null)
		{
			this.document.removeStore(store);
		}
		store = this.document.getStore(265537);
		if (store != null)
		{
			this.document.removeStore(store);
		}
		if (this.sheetCache != null)
		{
			store = this.document.getStore(600007);
			if (store != null)
				this.document.removeStore(store);
		}
		// While aux shapes remain, only view areas with a reference count of zero are removed, and
		// the method returns with cellHandlers still in place. Range shapes alone cause the
		// handlers to be released. With neither, the whole sheet is disposed.
		if ((this.cellMap != null && this.cellMap.size() > 0) || (this.auxShapes != null && this.auxShapes.size() > 0))
		{
			if (this.auxShapes != null && this.auxShapes.size() > 0)
			{
				for (int i = this.cellHandlers.length - 1; i >= 0; i--)
				{
					int id = cellHandlers[i].getViewAreaId();
					if (ValueUtil.getRefCount(id) == 0)
					{
						removeViewArea(id);
					}
				}
				return;
			}
			ValueUtil.release(this.cellHandlers);
			this.cellHandlers = null;
		}
		else
		{
			((DefaultStyleTable) this.calcEngine).register(this);
			document.setWorkbook(null);
			this.dispose();
		}
	}

	/**
	 * 释放表格资源
	 */
	@Override
	public void dispose()
	{
		super.dispose();

		// hasShapes reads columns and auxShapes, so it must be evaluated before those are released
		// and set to null below.
		boolean drawing = this.hasShapes();
		if (this.columns != null)
		{
			ValueUtil.release(this.columns);
			this.columns.removeAllElements();
			this.columns = null;
		}
		if (this.cellMap != null)
		{
			ValueUtil.release(this.cellMap);
			cellMap.clear();
			this.cellMap = null;
		}

		if (this.auxShapes != null)
		{
			ValueUtil.release(auxShapes);
			this.auxShapes.removeAllElements();
			this.auxShapes = null;
		}

		this.activeCell = null;
		ValueUtil.release(this.cellHandlers);
		this.cellHandlers = null;

		this.cursor = null;
		this.context = null;
		this.listener = null;
		this.formatter = null;

		this.lockState = null;
		if (!this.isDocumentOpen() && drawing && !document.isClosing())
		{

			EditorContextAccess.of(document.getApp()).refresh();
		}
		if (this.controller != null)
		{
			this.controller.dispose();
			this.controller = null;
		}
		if (this.calcEngine != null)
		{
			((DefaultStyleTable) this.calcEngine).dispose();
			this.calcEngine = null;
		}
		if (sheetCache != null)
		{
			sheetCache.release();
		}
		// The range password cache is cleared only when the sheet had shapes.
		if (drawing)
		{
			// 删除单元格区域密码校验缓存
			RangePasswordCache.clear();
		}
		this.printJob = null;
		this.calculator = null;
		this.disposePlugins();
		boolean isLocked = true;
		// The application is read before document is cleared, because it is still needed for the
		// checks that follow.
		AppContext app = document.getApp();
		document = null;
		if (app == null)
			return;
		// 即将关闭的workbook是否最后一个可用的同Application的workbook
		if (app.getWindowManager() != null)
		{
			Vector ms = app.getWindowManager().getDocuments();
			// ms 中可能有null
			int count = ms == null ? -1 : ms.size() - 1;
			for (int i = count; i >= 0; i--)
			{
				DocumentModel model = (DocumentModel) ms.get(i);
				Workbook sbase = model != null ? model.getWorkbook() : null;
				if (sbase != null && sbase != this)
				{
					isLocked = false;
					break;
				}
			}
		}

		// Shared caches are reset only when no other open document holds a different workbook.
		if (isLocked) // 即将关闭最后一个workbook
		{
			IntKeys.clearCache();
			SharedCache.reset();
		}

		SheetHelper.refreshApp(app);
	}

	/**
	 * 返回打印布局对象，传入打印设定时重新创建。
	 * 
	 * @param style
	 *            打印设定
	 * @return 打印布局
	 */
	public PrintTemplate getPrintLayout(PrintStyle style)
	{
		// A non-null style always creates a new layout. A null style reuses the cached one and
		// creates it only the first time.
		if (style != null)
			layout = (PrintTemplate) ClassLoaderUtil.create("b.a2.m.a.a", style,
					this);
		else if (layout == null)
			layout = (PrintTemplate) ClassLoaderUtil.create("b.a2.m.a.a");
		return layout;
	}

	/**
	 * 返回图形所占的区域索引。
	 */
	public int[] getRangeIndices(Vector shapes, Workbook sb, int index)
	{
		return SheetHelper.getRangeIndices(this, shapes, sb, index);
	}

	/**
	 * 这个表是否允许编辑？
	 * 
	 * @return 是否允许改变
	 */
	public boolean canEditCells()
	{
		return DoorLayoutUtil.canApplyAllDoors(this);
	}

	/**
	 * 是否允许排序。
	 * 
	 * @return true,支持.
	 */
	public boolean canSort()
	{
		return DoorLayoutUtil.canCheckSheetDoors(this);
	}

	public Change createDrawable(SheetModel shape, int index, int refer, int row, int column, CellStyle range, int flags)
	{
		return CellStyler.applyStyleToRange(this, shape, index, refer, row, column, range, flags);
	}

	/**
	 * 如果表是一个占层。
	 * 
	 * @return true,如果占层。
	 */
	public boolean isSpanning()
	{
		return DoorLayoutUtil.hasBlockingDoorOverlap(this);
	}

	/**
	 * 获取满足条件的图形区域索引。
	 */
	public int[] findIndices(Vector shape, Workbook book, String name, int index, boolean flag)
	{
		return SheetHelper.findIndices(this, shape, book, name, index, flag);
	}

	/**
	 * 更新当前视图
	 */
	public void refreshView()
	{
		SheetHelper.refreshView(this);
	}

	/**
	 * 设置滚动位置。
	 * 
	 * @param nr
	 *            位置
	 * @param column
	 *            标志
	 */
	public void setScroll(int nr, boolean column)
	{
		SheetHelper.setScroll(this, nr, column);
	}

	/**
	 * 移动图形
	 * 
	 * @param shape
	 *            图形
	 * @param first
	 *            目标表
	 * @param second
	 *            目标图形
	 * @param offset
	 *            标志
	 */
	public void moveShape(SheetModel shape, Workbook first, SheetModel second, boolean offset)
	{
		SheetHelper.moveShape(this, shape, first, second, offset);
	}

	/**
	 * 清除修改后的行，准备下一步的编辑。
	 * 
	 * @param nOldRowCount
	 *            以前的行数。
	 * @param nNewRowCount
	 *            新的行数。
	 */
	public void clearRowRange(int nOldRowCount, int nNewRowCount)
	{
		RangeEditHelper.clearRowRange(nOldRowCount, nNewRowCount);
	}

	/**
	 * 清除列的范围。
	 * 
	 * @param nOldColCount
	 *            以前的列数。
	 * @param nNewColCount
	 *            新的列数。
	 */
	public void clearColumnRange(int nOldColCount, int nNewColCount)
	{
		RangeEditHelper.clearColumnRange(nOldColCount, nNewColCount);
	}

	/**
	 * 应用图形的更改
	 * 
	 * @param shape
	 *            图形
	 * @param redo
	 *            true,如果应该重做。
	 */
	public void applyShapeChange(SheetModel shape, boolean redo)
	{
		RangeEditHelper.applyShapeChange(this, shape, redo);
	}

	/**
	 * 清除选择。
	 */
	public void clearSelection2()
	{
		RangeEditHelper.clearSelection();
	}

	/**
	 * 是否包含公式。
	 * 
	 * @param store
	 *            存储对象。
	 * @return true,如果包含公式。
	 */
	public boolean isFormulaStore(CellData store)
	{
		return RangeEditHelper.isFormulaStore(store);
	}

	/**
	 * 是否具有文本属性。
	 * 
	 * @param store
	 *            存储对象。
	 * @return true,如果有文本属性。
	 */
	public boolean isTextStore(CellData store)
	{
		return RangeEditHelper.isTextStore(store);
	}

	/**
	 * 更改存储的风格。
	 * 
	 * @param store
	 *            存储对象
	 * @param isAscending
	 *            标志
	 * @param ignoreFormat
	 *            标志
	 */
	public void applyStoreStyle(CellData store, boolean isAscending, boolean ignoreFormat)
	{
		RangeEditHelper.applyStoreStyle(store, isAscending, ignoreFormat);
	}

	/**
	 * 返回一个范围内的指定索引样式。
	 * 
	 * @param index
	 *            索引
	 * @return 式
	 */
	public FormulaCell getRangeStyle(int index, String sheetName)
	{
		return PrintRangeManager.findEntry(this, index, sheetName);
	}

	/**
	 * 获取指定形状的边框。
	 * 
	 * @param shape
	 *            图形
	 * @return 边框
	 */
	public CellAddress getShapeBorder(SheetModel shape)
	{
		return PrintRangeManager.getPrintAreaRange(this, shape);
	}

	/**
	 * 返回指定形状的文本。
	 * 
	 * @param shape
	 *            图形
	 * @return 文本
	 */
	public String getShapeText(SheetModel shape)
	{
		return PrintRangeManager.getPrintAreaText(this, shape);
	}

	/**
	 * 返回指定形状的名称。
	 * 
	 * @param shape
	 *            图形
	 * @return 形状的名字
	 */
	public String getShapeName(SheetModel shape)
	{
		return PrintRangeManager.getRepeatRowsText(this, shape);
	}

	/**
	 * 返回指定形状的填充。
	 * 
	 * @param shape
	 *            图形
	 * @return 填充
	 */
	public CellAddress getShapeFill(SheetModel shape)
	{
		return PrintRangeManager.getRepeatRowsRange(this, shape);
	}

	/**
	 * 获取指定形状的标签。
	 * 
	 * @param shape
	 *            图形
	 * @return 标签
	 */
	public String getShapeLabel(SheetModel shape)
	{
		return PrintRangeManager.getRepeatColumnsText(this, shape);
	}

	/**
	 * 获取指定形状的字体。
	 * 
	 * @param shape
	 *            图形
	 * @return 字体
	 */
	public CellAddress getShapeFont(SheetModel shape)
	{
		return PrintRangeManager.getRepeatColumnsRange(this, shape);
	}

	/**
	 * 设置指定的形状的文本。
	 * 
	 * @param shape
	 *            图形
	 * @param text
	 *            文本
	 */
	public void setShapeText(SheetModel shape, String text, boolean saveShareDataNow)
	{
		PrintRangeManager.setPrintArea(this, shape, text, saveShareDataNow);
	}

	public void setShapeValues(SheetModel shape, String[] values)
	{
		PrintRangeManager.setPrintTitles(this, shape, values);
	}

	/**
	 * 获取所有工作表的名字
	 * 
	 * @return 工作表的名字
	 */
	public String[] getSheetNames()
	{
		return DoorLayoutUtil.getSheetNames(getSheetArray());
	}

	/**
	 * 查找命名区域
	 * 
	 * @param range
	 *            名称
	 */
	public CellAddress findNamedRange(String range)
	{
		return PrintRangeManager.resolveRangeByName(this, range);
	}

	public void registerShapes(Vector shapes)
	{
		RevisionTracker.register(shapes, this);
	}

    private StyleSet printSettings;
    private HighlightHandler highlighter;

    public boolean canDropItem(CellAttributes at) {
        return app.sheet.edit.RevisionTracker.restoreCellValue(this, at);
    }

    public boolean canCutItem(CellAttributes at) {
        return app.sheet.edit.RevisionTracker.moveRevisionRange(this, at);
    }

    public boolean canCopyItem(CellAttributes at) {
        return app.sheet.edit.RevisionTracker.copyRevisionSheet(this, at);
    }

    public void refreshLayout() {
        app.sheet.edit.RevisionTracker.clearAllRevisionColors(this);
    }

    public Vector getItemsAt(CellAttributes rule) {
        return app.sheet.edit.RevisionTracker.collectRelatedRevisions(this, rule);
    }

    public String describeItem(CellAttributes rule) {
        return app.sheet.edit.RevisionTracker.describeRevision(this, rule);
    }

    public void removeItem(CellAttributes rule) {
        app.sheet.edit.RevisionTracker.paintRevisionBorders(this, rule);
    }

    public boolean hitTestItems(CellAttributes rule, int sheetIndex, int noRejected, int author, CellRange[] ranges) {
        return app.sheet.edit.RevisionTracker.matchesRevisionAt(this, rule, sheetIndex, noRejected, author, ranges);
    }

    public void paintItem(SheetModel model, int rowIndex, int columnIndex, Object value) {
        app.sheet.edit.RevisionTracker.setCellObject(model, rowIndex, columnIndex, value);
    }

    public void layoutRange(int index, int fromSheet, int sourceRow, int sourceCol, int rows, int cols, int targetRow, int targetCol) {
        app.sheet.edit.RevisionTracker.shiftRangeRevisions(this, index, fromSheet, sourceRow, sourceCol, rows, cols, targetRow, targetCol);
    }

    public void layoutRows(int sourceRow, int sourceCol, int rows, int cols, int targetRow, int targetCol) {
        app.sheet.edit.RevisionTracker.shiftCellRevisions(this, sourceRow, sourceCol, rows, cols, targetRow, targetCol);
    }

    public void clearSelection3() {
        app.sheet.edit.RevisionTracker.resetRevisions(this);
    }

    public void selectAll() {
        app.sheet.edit.RevisionTracker.clearAuthors(this);
    }

    /** Makes the range the only selection of the active sheet. */
    public void selectRange(emo.doors.CellRange range, boolean scroll) {
        app.model.sheet.SheetModel sheet = getActiveSheet();
        if (sheet != null && range != null) {
            java.util.Vector<Object> selections = new java.util.Vector<>();
            selections.add(range);
            sheet.setSelections(selections, scroll);
        }
    }

    public void undoAction() {
        app.sheet.edit.RevisionTracker.refreshSheet(this);
    }

    public void redoAction() {
        app.sheet.edit.RevisionTracker.showRevisionList(this);
    }

    public void flushEdits() {
        app.sheet.edit.RevisionTracker.refreshRevisionColors(this);
    }

    public void applyStyle(AppContext appContext, boolean flag) {
        app.sheet.edit.SheetRanges.setRangeFlag(appContext, flag);
    }

    public String formatCell(int type, int baseRow, int baseCol, int endRow, int endCol) {
        return app.sheet.edit.SheetRanges.formatTableRef(type, baseRow, baseCol, endRow, endCol);
    }

    public Formula createEntry(AppContext appContext, Object value, String reference) {
        return app.sheet.edit.SheetRanges.createCellObject(appContext, value, reference);
    }

    public void showError(AppContext appContext, String name, int sheetIndex, int row, int col, int rows, int cols) {
        app.sheet.edit.DoorCache.setDoorRegion(appContext, name, sheetIndex, row, col, rows, cols);
    }

    public void closeWindow(AppContext appContext) {
        app.clip.paste.PasteHandler.cancelPaste(appContext);
    }

    public ClipItem findClipItem(AppContext appContext, String name, int sheetIndex, int row, int col, int rows, int cols) {
        return app.clip.paste.PasteHandler.createRangeClip(appContext, name, sheetIndex, row, col, rows, cols);
    }

    public Assistant findRange(AppContext appContext, String fileName, int sheetIndex, int startRow, int startCol, int rows, int cols) {
        return app.clip.paste.PasteHandler.createRangeAssistant(appContext, fileName, sheetIndex, startRow, startCol, rows, cols);
    }

    public void notifyClose(AppContext appContext) {
        app.clip.paste.PasteHandler.exitPasteMode(appContext);
    }

    public boolean containsPoint(SheetModel sheetModel, int row, int col) {
        return app.conditional.PictureInserter.isCellBlocked(sheetModel, row, col);
    }

    public Change findHitObject(Document2 doc, String path, SheetModel sheetModel, int row, int col, boolean applyChanges, boolean addSelection) {
        return app.conditional.PictureInserter.insertPictureObject(doc, path, sheetModel, row, col, applyChanges, addSelection);
    }

    /**
     * Returns at once when the flag is unchanged, so the formatted-cell refresh runs only on a
     * real transition.
     */
    public void applyModified(Document2 doc, boolean modified) {
        if (this.editable == modified) {
            return;
        }
        this.editable = modified;
        app.conditional.PictureInserter.refreshFormattedCells(doc);
    }

    public void bindView(Document2 doc, DocumentModel documentModel) {
        app.conditional.PictureInserter.applyCellImage(doc, documentModel);
    }

    /**
     * Same as findObjectsIn with a final argument of 0.
     */
    public Change findObjects(SheetModel source, SheetModel target, int row, int col, ISolidObject[] objects) {
        return this.findObjectsIn(source, target, row, col, objects, 0);
    }

    public Change findObjectsIn(SheetModel source, SheetModel target, int row, int col, ISolidObject[] objects, int mode) {
        return app.conditional.PictureInserter.moveObjects(this, source, target, row, col, objects, mode);
    }

    public void setName(String path) {
        app.conditional.PictureInserter.pastePicture(this, path);
    }

    public void pasteItem(DocumentModel documentModel, ClipItem clipItem) {
        app.clip.paste.SheetClipUtils.applyClipPaste(documentModel, clipItem);
    }

    public PasteTarget pasteItemScaled(DocumentModel documentModel, ClipItem clipItem, float scale) {
        return app.clip.paste.SheetClipUtils.createPasteTarget(documentModel, clipItem, scale);
    }

    public StringBuffer buildText(Object value, CellStyle cellStyle) {
        return app.clip.paste.SheetClipUtils.formatCellText(value, cellStyle);
    }

    public void renderItems(NodeRef[] refs, NodeTree nodeTree, AssistantInterface assistantInterface) {
        app.clip.paste.SheetClipUtils.applyPasteAttributes(refs, nodeTree, assistantInterface);
    }

    public Change createHitTarget(SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, boolean blockShift, boolean insert, boolean wholeSpan) {
        return app.sheet.edit.RefShifter.createShift(this, sheetModel, startRow, startCol, endRow, endCol, blockShift, insert, wholeSpan);
    }

    public Vector listNames(String reference, boolean message) {
        return app.formula2.ReferenceInput.parseRangeList(this, reference, message);
    }

    public String queryName(String refList) {
        return app.formula2.ReferenceInput.normalizeRef(this, refList);
    }

    public void showPrompt(AppContext appContext, String fileName, int sheetIndex, int firstRow, int firstColumn, int rowCount, int columnCount) {
        app.formula2.ReferenceInput.selectTarget(appContext, fileName, sheetIndex, firstRow, firstColumn, rowCount, columnCount);
    }

    public boolean openDialog(String formula, Frame frame) {
        return new app.formula2.ReferenceInput(this).enterFormula(formula, frame);
    }

    /**
     * Returns null when the model or its book is missing, so callers must handle null.
     */
    public ModelView getModelView() {
        if (this.getModel() != null && this.getModel().getBook() != null) {
            return this.getModel().getBook().getModelView();
        }
        return null;
    }

    public void insertItems(Workbook workbook, SheetModel sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        app.sheet.recalc.RecalcEngine.recalcRange(workbook, sheetModel, startRow, startColumn, endRow, endColumn);
    }

    public void removeAll(Workbook workbook) {
        app.sheet.recalc.RecalcEngine.recalcSelected(workbook);
    }

    public void refreshItems(Workbook workbook) {
        app.sheet.recalc.RecalcEngine.recalcReset(workbook);
    }

    public void saveState(AppContext appContext) {
        app.sheet.recalc.RecalcEngine.recalcNaturalIfReady(this);
    }

    /**
     * Returns null when there are no shapes, not an empty Vector.
     */
    public Vector collectItems(Workbook workbook, boolean includeSelf) {
        if (this.hasShapes()) {
            return app.sheet.recalc.RecalcEngine.collectDependents(workbook, includeSelf);
        }
        return null;
    }

    public void restoreItems(Vector vector) {
        app.sheet.recalc.RecalcEngine.applyVectorChanges(vector);
    }

    public void setCellValue(AppContext appContext, Object source, String documentName, int sheetIndex, int row, int column, Object value) {
        app.sheet.recalc.RecalcEngine.setCell(appContext, source, documentName, sheetIndex, row, column, value);
    }

    public void deleteItems(Workbook workbook) {
        app.sheet.recalc.RecalcEngine.runNaturalRecalc(workbook);
    }

    public void setPageIndex(Workbook workbook, int mode) {
        CellFilters.applyIfNeeded(workbook, mode);
    }

    public void lockPages() {
        CellFilters.resetPrompt();
    }

    public void unlockPages() {
        CellFilters.clearCache();
    }

    public int measureColumn(int row, int column) {
        return app.sheet.edit.DoorManager.checkSheet(this, row, column);
    }

    public boolean isVisibleRange(int startCol, int startRow, int endCol, int endRow) {
        return app.sheet.pivot.layout.SheetHitUtil.overlapsSheetObjects(this, startCol, startRow, endCol, endRow);
    }

    public void showTip(String text) {
        app.sheet.tip.util.TipUtil.show(this, text);
    }

    /**
     * A second plugin under the same key replaces the first. The result is always true. Hashtable
     * rejects a null key or null plugin with NullPointerException.
     */
    public boolean putPlugin(String key, SheetPlugin plugin) {
        if (this.plugins == null) {
            this.plugins = new Hashtable();
        }
        this.plugins.put(key, plugin);
        return true;
    }

    /**
     * Removing from an empty or never-created table is a no-op.
     */
    public void removePlugin(String key) {
        if (this.plugins != null) {
            this.plugins.remove(key);
        }
    }

    /**
     * Returns null both when no plugin was ever added and when the key is unknown.
     */
    public SheetPlugin getPlugin(String key) {
        return this.plugins != null ? (SheetPlugin)this.plugins.get(key) : null;
    }

    /**
     * Wraps the single sheet and range in one-element arrays so both checks share one code path.
     */
    public boolean canHandleEvent(SheetModel sheetModel, CellRange cellRange, int type, int kind) {
        return this.canProcess(new SheetModel[]{sheetModel}, new CellRange[]{cellRange}, type, kind);
    }

    /**
     * Answers whether an operation of this type may run on the given sheets and ranges. Types 2 to 9 must
     * first pass a structural check; other types go straight to the plugin and sheet votes.
     * models and ranges are used in parallel and must be non-null.
     */
    public boolean canProcess(SheetModel[] models, CellRange[] ranges, int type, int kind) {
        // Even types 2, 4, 6 and 8 ask whether cells can shift (directions 1, 0, 3 and 2) and also
        // reject blocked ranges. Odd types 3, 5, 7 and 9 ask whether cells can be removed in the
        // same four directions. Only type 6 passes kind on to the structural check.
        switch (type) {
            case 2: {
                if (DoorLayoutUtil.canApplyDoorsToSheets(this, models, 1, ranges) && !DoorLayoutUtil.hasMixedDoorOrientation(ranges)) break;
                return false;
            }
            case 3: {
                if (DoorLayoutUtil.applyDoorsToSheetsBatch(this, models, 1, ranges)) break;
                return false;
            }
            case 4: {
                if (DoorLayoutUtil.canApplyDoorsToSheets(this, models, 0, ranges) && !DoorLayoutUtil.hasMixedDoorOrientation(ranges)) break;
                return false;
            }
            case 5: {
                if (DoorLayoutUtil.applyDoorsToSheetsBatch(this, models, 0, ranges)) break;
                return false;
            }
            case 6: {
                if (DoorLayoutUtil.validateDoorsForSheets(this, models, 3, ranges, kind) && !DoorLayoutUtil.hasMixedDoorOrientation(ranges)) break;
                return false;
            }
            case 7: {
                if (DoorLayoutUtil.applyDoorsToSheetsBatch(this, models, 3, ranges)) break;
                return false;
            }
            case 8: {
                if (DoorLayoutUtil.canApplyDoorsToSheets(this, models, 2, ranges) && !DoorLayoutUtil.hasMixedDoorOrientation(ranges)) break;
                return false;
            }
            case 9: {
                if (DoorLayoutUtil.applyDoorsToSheetsBatch(this, models, 2, ranges)) break;
                return false;
            }
        }
        // In a shared workbook, ranges another program holds are refused (RangeHighlighter).
        if (getApplication() != null && getApplication().getShareMode() != 0 && getHandler() instanceof RangeHighlighter
                && !((RangeHighlighter) getHandler()).canPlace(ranges)) {
            return false;
        }
        // With no plugins registered the answer is yes and the sheets themselves are never asked.
        // Plugins and sheets are consulted only when at least one plugin exists.
        if (this.plugins == null) {
            return true;
        }
        SheetEvent event = new SheetEvent();
        event.setSheets(models);
        event.setRanges(ranges);
        event.setType(type);
        int count = 0;
        // Hashtable iteration order is unspecified, so plugins may vote in any order. The first
        // refusal ends the vote.
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            if (!((SheetPlugin)it.next()).approve(event, kind)) {
                event.release();
                return false;
            }
            ++count;
        }
        // Every sheet must accept the event too. Each element is cast to SheetImpl, so any other
        // SheetModel implementation throws ClassCastException here.
        for (int i = 0; i < models.length; ++i) {
            if (((SheetImpl)models[i]).allowsEvent(event, kind)) continue;
            event.release();
            return false;
        }
        // The event is released on every exit after it is built, both on refusal and on approval.
        event.release();
        return true;
    }

    /**
     * Same vote as canProcess but with a data object and no structural check for the type. It also
     * returns true without asking the sheets when no plugins exist. Sheets are asked through the
     * SheetModel interface, with no cast.
     */
    public boolean canProcessWith(SheetModel[] models, CellRange[] ranges, Object data, int type, int kind) {
        if (this.plugins == null) {
            return true;
        }
        SheetEvent event = new SheetEvent();
        event.setSheets(models);
        event.setRanges(ranges);
        event.setType(type);
        event.setData(data);
        int count = 0;
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            if (!((SheetPlugin)it.next()).approve(event, kind)) {
                event.release();
                return false;
            }
            ++count;
        }
        for (int i = 0; i < models.length; ++i) {
            if (models[i].allowsEvent(event, kind)) continue;
            event.release();
            return false;
        }
        event.release();
        return true;
    }

    public boolean isModified() {
        return this.editable;
    }

    public void setModified(boolean modified) {
        this.editable = modified;
    }

    /**
     * Only plugins that are RegionData get the fill task, and each one adds its changes to
     * changeList.
     */
    private void notifyPlugins(SheetModel[] models, int type, ChangeList changeList) {
        FillTask fillTask = new FillTask();
        fillTask.setSheets(models);
        fillTask.setType(type);
        if (this.plugins != null) {
            int count = 0;
            Iterator it = this.plugins.values().iterator();
            while (it.hasNext()) {
                Object plugin = it.next();
                if (plugin instanceof RegionData) {
                    ((RegionData)plugin).fill(fillTask, changeList);
                }
                ++count;
            }
        }
    }

    public void dispatchEvent(SheetModel[] models, CellRange[] ranges, int type, ChangeList changeList) {
        this.dispatchEventFull(models, ranges, null, type, false, changeList);
    }

    public void dispatchEventFlag(SheetModel[] models, CellRange[] ranges, int type, boolean flag, ChangeList changeList) {
        this.dispatchEventFull(models, ranges, null, type, flag, changeList);
    }

    /**
     * Both dispatchEvent and dispatchEventFlag end here. They pass null data, and dispatchEvent
     * also passes a false flag.
     */
    public void dispatchEventFull(SheetModel[] models, CellRange[] ranges, Object data, int type, boolean flag, ChangeList changeList) {
        SheetEvent event = new SheetEvent();
        event.setSheets(models);
        event.setRanges(ranges);
        event.setData(data);
        event.setType(type);
        event.setFlag(flag);
        this.dispatchToItems(models, event, changeList);
    }

    public void dispatchPair(SheetModel[] models, CellRange[] ranges, SheetModel[] targetModels, CellRange[] targetRanges, int type, boolean flag, ChangeList changeList) {
        this.dispatchPairFull(models, ranges, targetModels, targetRanges, null, type, flag, changeList);
    }

    /**
     * Only the target sheets (targetModels) receive the event. The source sheets and ranges
     * travel inside the event itself.
     */
    public void dispatchPairFull(SheetModel[] models, CellRange[] ranges, SheetModel[] targetModels, CellRange[] targetRanges, Object data, int type, boolean flag, ChangeList changeList) {
        SheetEvent event = new SheetEvent();
        event.setSheets(models);
        event.setRanges(ranges);
        event.setTargetSheets(targetModels);
        event.setTargetRanges(targetRanges);
        event.setData(data);
        event.setType(type);
        event.setFlag(flag);
        this.dispatchToItems(targetModels, event, changeList);
    }

    /**
     * Plugins that are SheetEventHandlers see the event before the sheets do. Other plugin kinds
     * are skipped. The event is released only after every receiver has handled it, so receivers
     * must not keep it.
     */
    private void dispatchToItems(SheetModel[] models, SheetEvent event, ChangeList changeList) {
        if (this.plugins != null) {
            int count = 0;
            Iterator it = this.plugins.values().iterator();
            while (it.hasNext()) {
                Object plugin = it.next();
                if (plugin instanceof SheetEventHandler) {
                    ((SheetEventHandler)plugin).handle(event, changeList);
                }
                ++count;
            }
        }
        for (int i = 0; i < models.length; ++i) {
            models[i].handleEvent(event, changeList);
        }
        event.release();
    }

    /**
     * Every registered plugin must be a SheetPlugin, or the cast fails.
     */
    private void flushPlugins() {
        if (this.plugins == null) {
            return;
        }
        int count = 0;
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            ((SheetPlugin)it.next()).flush();
            ++count;
        }
    }

    /**
     * Plugins stay in the table after dispose, so a later lookup can still return a disposed
     * plugin.
     */
    private void disposePlugins() {
        if (this.plugins == null) {
            return;
        }
        int count = 0;
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            ((SheetPlugin)it.next()).dispose();
            ++count;
        }
    }

    /**
     * Created on first use through ClassLoaderUtil and returned unchanged on later calls.
     */
    public StyleSet getStyleSet() {
        if (this.printSettings == null) {
            this.printSettings = (StyleSet)ClassLoaderUtil.create("emo.ss1.k.f");
        }
        return this.printSettings;
    }

    /**
     * Created on first use through ClassLoaderUtil and reused afterwards.
     */
    public ClipState getModelSet() {
        if (this.cellEditor == null) {
            this.cellEditor = (ClipState)ClassLoaderUtil.create("emo.ss1.m");
        }
        return this.cellEditor;
    }

    /**
     * Scans columns from last to first, then auxShapes when that vector exists. Null entries are
     * skipped, and true is returned on the first active model.
     */
    public boolean hasActiveItems() {
        int index = this.columns.size();
        while (--index >= 0) {
            SheetModel model = (SheetModel)this.columns.elementAt(index);
            if (model == null || !model.isActive()) continue;
            return true;
        }
        if (this.auxShapes == null) {
            return false;
        }
        index = this.auxShapes.size();
        while (--index >= 0) {
            SheetModel model = (SheetModel)this.auxShapes.elementAt(index);
            if (model == null || !model.isActive()) continue;
            return true;
        }
        return false;
    }

    /**
     * Created on first call and bound to this table, so every caller shares one highlighter.
     */
    public HighlightHandler getHandler() {
        if (this.highlighter == null) {
            this.highlighter = new RangeHighlighter(this);
        }
        return this.highlighter;
    }

    // Bit 2: the document is protected; bit 1: a sheet holds a solid object of type 24.
    public int computeFlags() {
        int flags = 0;
        // Requires document to be set. A null document throws NullPointerException here.
        if (this.document.getBook().getProtector().isProtected(this.document, 0)) {
            flags |= 2;
        }
        int index = this.columns.size();
        while (--index >= 0) {
            int[] indices;
            SheetModel model = (SheetModel)this.columns.elementAt(index);
            // Sheets that are null or have no int[] in attribute 77 are skipped.
            if (model == null || (indices = (int[])app.attrs.access.AttributeAccess.get(model.getCellData(), 77, 1)) == null) continue;
            int entryCount = 0;
            // The number of entries checked comes from attribute 78, not from the array length. If
            // 78 is absent the count stays 0 and nothing is checked. A count larger than
            // indices.length throws ArrayIndexOutOfBoundsException.
            Object count = app.attrs.access.AttributeAccess.get(model.getCellData(), 78, 1);
            if (count != null) {
                entryCount = (Integer)count;
            }
            int kind = 49;
            int k = 0;
            while (k < entryCount) {
                // Each listed index is looked up under attribute 49. Bit 1 is set by the first
                // match and further matches change nothing.
                ISolidObject solidObject = (ISolidObject)app.attrs.access.AttributeAccess.get(model.getCellData(), kind, indices[k]);
                if (solidObject != null && solidObject.getObjectType() == 24) {
                    flags |= 1;
                }
                ++k;
            }
        }
        return flags;
    }
}
