package emo.sheet;

import b.a0.c.a2;
import b.doc.link.LinkUtil;
import app.book.ClipState;
import b.model.sheet.LayoutState;
import b.model.sheet.LinkListener;
import emo.file.print.PrintSettings;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import b.model.sheet.ViewState;
import app.model.sheet.Workbook;
import app.persist.CellStore;
import app.sheet.recalc.RecalcEngine;
import app.formula.FormulaRefUtil;
import app.cell.comment.DocFlags;
import app.sheet.data.cond.range.FormatRange;
import app.conditional.ConditionalFormatting;
import app.conditional.SheetCache;
import app.autofill.AbstractFill;
import b.ss.edit.group.ColumnGroup;
import app.clip.paste.PasteHandler;
import app.sheet.pivot.layout.CellStyleFactory;
import app.overlay.PrintRangeManager;
import app.doors.obj.FormatCondition;
import app.hyperlink.LinkFactory;
import app.shape.ShapeList;
import app.style.CellStyle;
import app.cell.IndexedRange;
import b.ui.callback.CloseCallback;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import app.ss.util.ValueUtil;
import app.commands.RefreshHelper;

import emo.doors.CellData;
import emo.doors.CellMap;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.FontConstants;
import emo.doors.Formats;
import emo.file.print.PrintJob;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class SheetTable extends SheetBase implements Disposable, Workbook {
    private DocumentModel document;
    private LayoutState layout;
    public StyleTable calcEngine;
    private CellData controller;
    private Vector columns;
    private CellMap cellMap;
    private Vector auxShapes;
    private SheetModel activeCell;
    private ColumnGroup[] cellHandlers;
    public int column;
    public int alignedWidth;
    public CellStyle cursor;
    private CellStyle context;
    private int[] columnIndices;
    private int[] savedIndices;
    public int activeIndex;
    private LinkListener listener;
    private CellStore formatter;
    private Vector attributes;
    private Vector formats;
    private Vector options;
    private short modeFlags;
    private int optionValue;
    private int activeIndex2;
    private int activeIndex3;
    private boolean frozen;
    private byte stateFlags;
    private int dirtyMark;
    private PrintJob printJob;
    private a2 calculator;
    private String title;
    private SheetCache overlay;
    private Hashtable plugins;
    private Vector cellGroups;
    private boolean editable;
    private PrintSettings printSettings;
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
            this.initDefaultFormat();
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

        LinkUtil.registerSheets(this.document, this.columns);
    }

    private void initModel(DocumentModel doc) {
        this.document = doc;
        this.document.setWorkbook(this);
        this.formatter = this.document.getCellStore();
        this.controller = this.document.getCellData(0);
        this.calcEngine = new StyleTableImpl(this, this.controller);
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

            LinkUtil.registerSheets(this.document, this.columns);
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
            width = RowHeightKit.computeWidth(format);
            height = this.alignToEightPixels((int)(this.column * FontConstants.SCALE));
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
            SheetModel copy = (SheetModel)source.copyTo(this, targetId);
            copy.setName("工作表" + targetId);
            if (this.auxShapes == null) {
                this.auxShapes = new Vector();
            }

            if (this != source.getBook()) {
                ((DocFlags)copy.getFlags()).attachTo(this, true, copy, this.getSheetIndex());
            }

            this.auxShapes.add(copy);
            if (!this.document.isLoading()) {
                RecalcEngine.recalcLocalCell(this, copy);
                DoorLayoutUtil.copyLayout(source, copy);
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
        SheetModel cloned = (SheetModel)source.copyTo(this, id);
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
        if (this.columns != null && this.columns.size() != 0 && (this.stateFlags & 2) == 0) {
            this.loadSettings();
            this.invalidateAll(this.columns);
            this.refreshNames(this.columns);
            this.finishUpdate();
            if (this.overlay != null) {
                this.overlay.setActive(false);
            }

            CellStyleFactory.rebuild(this);
            this.stateFlags = (byte)(this.stateFlags | 2);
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
            if (this.overlay != null) {
                this.overlay.setActive(false);
            }
        }

    }

    public void flushAll() {
        if ((this.stateFlags & 4) == 0) {
            this.loadSettings();
            this.invalidateAll(this.getExtras());
            this.invalidateAll(this.auxShapes);
            this.stateFlags = (byte)(this.stateFlags | 4);
        }
    }

    private void loadSettings() {
        if ((this.stateFlags & 1) == 0) {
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
            this.stateFlags = (byte)(this.stateFlags | 1);
        }
    }

    public void release() {
        this.loadActiveStyle();
        if (this.overlay == null) {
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
                    String[] array = (String[])((String[])info);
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
            this.initDefaultFormat();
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
            int[] ids = (int[])((int[])rangeValue);
            int count = ids.length;
            this.cellHandlers = new ColumnGroup[count];

            int logIndex;
            for(logIndex = 0; logIndex < count; ++logIndex) {
                this.cellHandlers[logIndex] = new ColumnGroup(this);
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
                ColumnGroup[] valid = new ColumnGroup[count - invalid];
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
            if (this.overlay != null) {
                this.overlay.setActive(true);
            }

            RangeOps.updateSheetState(this);
            RangeOps.notifyOthers(this, true);
            this.refreshSheetViews();
            if (!LinkUtil.isLinked(this.document)) {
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
                RecalcEngine.openInControl(this.document.getControl(), this);
            }

        } else {
            CellStore formatPool = this.formatter;
            if (formatPool.getState() >= 3 && !formatPool.isSuspended()) {
                if (this.getViewScale() != 1) {
                    if (this.isNaturalMode()) {
                        RecalcEngine.openNatural(this, false);
                    } else if (scale == 1) {
                        RecalcEngine.openSingle(this);
                    } else {
                        RecalcEngine.openMultiple(this);
                    }
                } else {
                    RecalcEngine.openPaged(this);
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
        CellStyle tempStyle = devices != null ? devices.getStyleAt(cell, row, col) : null;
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

        Vector formatList = ConditionalFormatting.getRanges(cell, row, col, 0);
        if (formatList == null) {
            return finalStyle;
        } else {
            int n = formatList.size();

            for(int i = 0; i < n; ++i) {
                FormatRange formatRange = (FormatRange)formatList.get(i);
                FormatCondition rule = formatRange.getCondition();
                int ruleIndex = rule.getStyleIndex();
                if (ruleIndex >= 1) {
                    if (cloned) {
                        finalStyle = (CellStyle)finalStyle.clone();
                    }

                    finalStyle.merge(this.getNameManager().getStyle(ruleIndex));
                } else if (rule.getType() == 0 || rule.getType() == 1) {
                    Color ruleColor = ConditionalFormatting.getColor(cell, row, col, formatRange);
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
        if (AbstractFill.find(cell, rowCount, colCount, 16) != null) {
            Vector currList = this.getCurrentList();
            if (currList != null) {
                CellRange[] cells = new CellRange[currList.size()];
                currList.toArray(cells);
                if (this.canProcess(this.getSelectedCells(), cells, 22, 0)) {
                    IndexedRange range = new IndexedRange(row, col);
                    Object oldData = cell.getCellValue(rowCount, colCount);
                    this.activeCell.setCellValue(rowCount, colCount, range, 1);
                    this.getModel().getControl().getEditLog().record(this.document, cell.getId(), rowCount, colCount, range, data);
                    RecalcEngine.recordValueChange(this.getModel().getControl(), oldData, this.document.getDocumentId(), cell.getId(), rowCount, colCount, range);
                    cell.invalidateRows(rowCount, rowCount);
                    cell.markDirty(2L);
                    PasteHandler.update(this.getModel().getControl());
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
                            SheetCache overlayBean = (SheetCache)book.getSheetCache();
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
                                DoorLayoutUtil.updateLinks(book.getMainObjects(), oldPath, newPath);
                                DoorLayoutUtil.updateLinks(book.getAuxObjects(), oldPath, newPath);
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
}
