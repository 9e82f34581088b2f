package app.clip.paste;

import app.sheet.recalc.RecalcEngine;
import app.clip.ClipUndo;
import app.sheet.edit.SheetRanges;
import app.control.ClipStateHandler;
import app.sheet.control.SheetControl;
import app.sheet.select.FilterTable;
import app.draw.select.PasteRefresh;
import core.chart.undo.ShapeUndoFactory;
import app.sheet.edit.criteria.FilterRange;
import core.fmt.ImageContent;
import core.fmt.style.ShapeStyle;
import core.link.LinkUtil;
import app.persist.ShareMessages;
import app.shape.ShapeEvents;
import core.shape.draw.DefaultShapeMediator;
import app.event.args.SelectionChange;
import core.shape.draw.ShapeCopy;
import app.util.ShapeUtil;
import core.shape.group.CompoundShape;
import core.shape.group.GroupBuilder;
import app.draw.group.GroupObject;
import app.model.sheet.Assistant;
import app.book.ClipState;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import core.sheet.node.ClipNode;
import app.model.text.content.TextContent;
import core.sheet.text.node.TextNodeData;
import app.common.ShapeImages;
import core.util.ShapeText;

import emo.chart.control.ChartControl;
import emo.commonkit.image.ImageStore;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.ObjectCopier;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.base.LinkChecker;

import java.awt.Dimension;
import java.util.Vector;

public class PasteHandler {

    private static boolean busy;
    private static String messageKey = "w10087";
    /**
     * Set to false by prepareClipItems whenever a range paste is refused.
     */
    public static boolean pasteOk = true;
    private static boolean deferred;
    private static String lastMessage;
    private static Vector pendingItems;

    private static Change pasteIntoChart(ChartControl chart, Workbook workbook, SheetModel sheet, ClipItem item,
            SheetControl yControl) {
        // A protected sheet refuses chart pastes unless protection bit 0x2000 is set.
        if (sheet.isProtected() && (sheet.getProtection() & 0x2000) == 0) {
            MessageBox.show("w11393");
            return null;
        }
        ChangeList changeList = new ChangeList();
        IShapeMediator mediator = chart.getMediator();
        ClipNode[] textObjectNodes = item.getTextObjectNodes();
        int textIndex = 0;
        int[][][] roots = item.getRoots();
        int rootCount = roots.length;
        ClipNode assistant = item.getAssistant();
        AppContext context = sheet.getApplication().getContext();
        for (int r = 0; r < rootCount; r++) {
            int[][] entries = roots[r];
            int count = entries.length;
            ISolidObject[] sourceObjects = new ISolidObject[count];
            ISolidObject[] pasted = new ISolidObject[count];
            for (int k = 0; k < count; k++) {
                int[] entry = entries[k];
                // Every entry must be one of these two kinds. Any other kind aborts the whole
                // paste with null, and the changes gathered so far are dropped.
                if (entry[1] != 1769472 && entry[1] != 1777664) {
                    MessageBox.show("w10087");
                    return null;
                }
                CellData data = item.getDataBinder().getStore(entry[2]);
                sourceObjects[k] = (ISolidObject) data.getObject(entry[3], entry[4]);
                // hasLockedObject shows its own message, so nothing more is shown here.
                if (hasLockedObject(sourceObjects[k])) {
                    return null;
                }
                if (LinkChecker.isLinkObject(sourceObjects[k])) {
                    MessageBox.show("w10087");
                    return null;
                }
                if (sourceObjects[k] != null && sourceObjects[k].getDataByPointer() != null
                        && sourceObjects[k].getDataByPointer().getContentType() > 10000) {
                    MessageBox.show("w10087");
                    return null;
                }
                // For kind 2, the stored style is applied to the source, or to each child of a
                // composite source, before copying, so the copy carries it.
                if (assistant.getKind() == 2) {
                    ShapeStyle style = (ShapeStyle) data.getObject(36, (Integer) assistant.getValue(22));
                    if (sourceObjects[k].isComposite()) {
                        ISolidObject[] children = sourceObjects[k].getObjects();
                        for (ISolidObject object : children) {
                            ShapeUtil.applyStyle(object, style);
                        }
                    } else {
                        ShapeUtil.applyStyle(sourceObjects[k], style);
                    }
                }
                // The copier returns the column the copy received in the sheet's cell data. The
                // copy's column number is set to match.
                int column = ObjectCopier.copy(data, entry[3], entry[4], sheet.getCellData(), entry[3], -1,
                        536870912);
                pasted[k] = (ISolidObject) sheet.getCellData().getObject(entry[3], column);
                pasted[k].setColumnNumber(column);
                pasted[k].setLayoutType((byte) 5);
                // Type 21 shapes are broken into their parts. Parts without an ID get a new slot
                // in table 49, and parts that have one are reset to -1.
                if (pasted[k].getObjectType() == 21) {
                    pasted[k].setSelected(yControl.getView(), false);
                    pasted[k].clearLocationPoint();
                    ISolidObject[] children = ((CompoundShape) pasted[k]).getParts(mediator.getView());
                    for (int m = 0; m < children.length; m++) {
                        if (children[m].getObjectID() == -1) {
                            int newColumn = sheet.getCellData().addObject(49, children[m]);
                            children[m].setColumnNumber(newColumn);
                        } else {
                            children[m].setObjectID(-1);
                        }
                        children[m].clearOrganizeInfo();
                    }
                    // rebuild the parts as one new group in place of the pasted shape
                    GroupBuilder group = new GroupBuilder(sheet.getCellData(), children.length);
                    group.setChildren(children, 0);
                    // The old shape pointer and column are emptied before the group is added. The
                    // column then follows the group so that later undo entries point at it.
                    sheet.getCellData().setObject(26, pasted[k].getShapePointer(), null);
                    sheet.getCellData().setObject(49, column, null);
                    int groupColumn = sheet.getCellData().addObject(49, group);
                    column = groupColumn;
                    pasted[k] = (ISolidObject) sheet.getCellData().getObject(49, groupColumn);
                    pasted[k].setColumnNumber(column);
                } else if (pasted[k].getObjectType() == 18) {
                    pasted[k].setObjectType(7);
                    pasted[k].setPositionLock(0);
                    pasted[k].setSizeLock(0);
                    pasted[k].setContentLock(0);
                }
                // Each side is clamped to the chart maximum minus 6. For example, with a maximum
                // width of 400, a 420-wide shape becomes 394. setSize runs only if a side was
                // clamped.
                float width = pasted[k].getWidth();
                int resized = 0;
                if (width > chart.getMaxWidth() - 6) {
                    resized = 1;
                    width = chart.getMaxWidth() - 6;
                }
                float height = pasted[k].getHeight();
                if (height > chart.getMaxHeight() - 6) {
                    resized = 1;
                    height = chart.getMaxHeight() - 6;
                }
                if (resized != 0) {
                    pasted[k].setSize(width, height);
                }
                if (pasted[k] != null) {
                    if (pasted[k] != null && pasted[k].getObjectType() == 8 || pasted[k].getObjectType() == 17
                            || pasted[k].getObjectType() == 5 || pasted[k].getObjectType() == 6
                            || pasted[k].getObjectType() == 3 || pasted[k].getObjectType() == 13) {
                        // these object types are pasted as a picture of the shape
                        String imagePath = ImageStore.store(ShapeImages.createImage(new ISolidObject[]{pasted[k]}, true));
                        // The rendered image replaces the object's content, so the old content
                        // entry in table 48 is removed first.
                        sheet.getCellData().removeObject(48, pasted[k].getDataPointer());
                        ImageContent image = new ImageContent(context, imagePath);
                        pasted[k].setDataByPointer(image);
                        image.attach(chart.chartPane);
                        Dimension dimension = new Dimension(image.getImageWidth(), image.getImageHeight());
                        if (dimension.width > chart.getWidth()) {
                            dimension.width = chart.getWidth() - 10;
                        }
                        if (dimension.height > chart.getHeight()) {
                            dimension.height = chart.getHeight() - 10;
                        }
                        sheet.getCellData().setObject(49, column, pasted[k]);
                        // A per-shape undo entry is added only for a single shape. Several shapes
                        // share one forShapes entry after the loop.
                        if (count == 1) {
                            mediator.call(6, null);
                            changeList.add(((ShapeUndoFactory) chart.getUndoFactory()).forShape(column));
                        }
                    } else {
                        SolidContentInterface dataByPointer = pasted[k].getDataByPointer();
                        if (dataByPointer != null && dataByPointer instanceof ISolidContentEvent && yControl != null) {
                            ((ISolidContentEvent) dataByPointer).addStateChangeListener(yControl.getMediator());
                        }
                        if (dataByPointer != null && dataByPointer instanceof TextContent) {
                            TextNodeData textNode = null;
                            // Text nodes are taken in order, and the same index is shared by
                            // top-level shapes and group children. The clip's text nodes must
                            // therefore follow the order of the text-bearing objects.
                            if (textObjectNodes != null && textIndex < textObjectNodes.length
                                    && textObjectNodes[textIndex] != null) {
                                textNode = (TextNodeData) textObjectNodes[textIndex++];
                            }
                            // Text holding embedded objects, fields, references or attribute 1
                            // refuses the whole paste.
                            if (textNode.hasEmbedded() || textNode.hasField() || textNode.hasReference()
                                    || textNode.hasAttribute(1)) {
                                MessageBox.show("w10087");
                                return null;
                            }
                            changeList.add(ClipPasteHelper.pasteText((TextContent) dataByPointer, (ClipNode) textNode,
                                    pasted[k], false, yControl));
                        } else if (pasted[k] instanceof GroupObject) {
                            GroupObject groupObject = (GroupObject) pasted[k];
                            groupObject.clearLocationPoint();
                            ISolidObject[] children = groupObject.getObjects();
                            for (int m = 0; m < children.length; m++) {
                                if (children[m].getDataByPointer() instanceof TextContent) {
                                    TextNodeData textNode = null;
                                    if (textObjectNodes != null && textIndex < textObjectNodes.length
                                            && textObjectNodes[textIndex] != null) {
                                        textNode = (TextNodeData) textObjectNodes[textIndex++];
                                    }
                                    if (textNode.hasEmbedded() || textNode.hasField() || textNode.hasReference()
                                            || textNode.hasAttribute(1)) {
                                        MessageBox.show("w10087");
                                        return null;
                                    }
                                    if (children[m] != null && children[m].getDataByPointer() != null
                                            && children[m].getDataByPointer().getContentType() > 10000) {
                                        MessageBox.show("w10087");
                                        return null;
                                    }
                                    changeList.add(ClipPasteHelper.pasteText((TextContent) children[m].getDataByPointer(),
                                            (ClipNode) textNode, children[m], false, yControl));
                                }
                            }
                        }
                        mediator.call(6, null);
                        pasted[k].setSelected(yControl.getView(), true);
                        pasted[k].clearOrganizeInfo();
                        if (count == 1) {
                            changeList.add(((ShapeUndoFactory) chart.getUndoFactory()).forShape(column));
                            mediator.getMainControl().infoPanel.show(ShapeText.describe(pasted[k]));
                        }
                    }
                }
            }
            if (count > 1) {
                changeList.add(((ShapeUndoFactory) chart.getUndoFactory()).forShapes(pasted));
            }
            // The selection change is recorded after the shape undo entries for this root. State
            // is synchronized only when the first slot holds an object.
            changeList.add(new SelectionChange((DefaultShapeMediator) chart.getMediator(), null, pasted));
            if (pasted[0] != null) {
                chart.getMediator().synchronizeState(pasted);
            }
            ShapeCopy.finishCopy(sourceObjects, pasted);
            chart.getMediator().getModel().fireStateChangeEvent(
                    ShapeEvents.create(chart.getMediator().getView(), pasted, true));
            chart.getCanvas().requestFocus();
        }
        // After all roots are pasted, the chart leaves its current mode and its objects are
        // deselected.
        chart.setMode(-2);
        chart.getMediator().setObjectSelected(false);
        changeList.finish();
        return changeList;
    }

    /**
     * This check is recursive and only groups are inspected. It returns true, after showing the
     * message, if the group itself or any descendant is a link object or type 3. Non-groups always
     * return false.
     */
    private static boolean hasLockedObject(ISolidObject object) {
        if (object instanceof GroupObject) {
            if (LinkChecker.isLinkObject(object) || object.getObjectType() == 3) {
                MessageBox.show("w10087");
                return true;
            }
            ISolidObject[] directChild = ((GroupObject) object).getDirectChild();
            if (directChild != null) {
                int length = directChild.length;
                for (int i = 0; i < length; i++) {
                    if (LinkChecker.isLinkObject(directChild[i]) || directChild[i].getObjectType() == 3) {
                        MessageBox.show("w10087");
                        return true;
                    }
                    if (hasLockedObject(directChild[i])) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    protected static Change pasteClip(Workbook workbook, SheetModel sheet, int[] sheets, Vector ranges, ClipItem item, byte fillType, SheetControl yControl) {
        // The updating flag is switched off for the whole paste, and the finally block puts back
        // the saved value on every early return as well.
        boolean mDodo = workbook.isUpdating();
        AppContext context = workbook.getParent().getContext();
        workbook.setUpdating(false);
        try {
            Change change;
            Assistant assistant = (Assistant) item.getAssistant();
            ChangeList changeList = new ChangeList();
            // A clip whose assistant names a source object and has no row span goes through
            // pasteClipItem, after any pending clip state is cleared.
            if (((RegionData) assistant).sourceObject != -1 && ((RegionData) assistant).rowSpan == -1 && yControl != null) {
                ClipState clipState = workbook.getClipState();
                if (clipState != null)
                    clipState.clear();
                change = pasteClipItem(workbook, sheet, sheets, ranges, item, yControl);
                return change;
            }

            // When status bit 16384 is set and a control exists, objects are pasted without an
            // active link. With an active link, objects are pasted only while shapes are selected,
            // and otherwise the range paste continues.
            if (context.getStatus().isSet(16384) && yControl != null) {
                if (!LinkUtil.isActive()) {
                    return ClipPasteHelper.pasteObjects(sheet, yControl.getMediator(), item);
                } else {
                    if (yControl != null && yControl.getMediator() != null) {
                        ISolidObject[] sobjs = yControl.getMediator().getSelectedObjects();
                        if (sobjs != null && sobjs.length > 0)
                            return ClipPasteHelper.pasteObjects(sheet, yControl.getMediator(), item);
                    }
                }
            }
            if (!sheet.allowsSheetPaste()) {
                if (((RegionData) assistant).isSheetCopy() && sheets.length == 1
                        || busy && ((RegionData) assistant).isSheetCopy() && assistant.getSheetId() != sheet.getSheetId()) {
                    MessageBox.show("w10005");
                    return null;
                }
            }

            if (assistant.isFormatOnly() && ranges.size() > 1) {
                MessageBox.show("w10011");
                return null;
            }

            Assistant rangeAss = (Assistant) item.getAssistant();
            // Restricted clips cannot cross the 465537 sheet id boundary in either direction. For
            // example, a source id of 465537 with a target of 465536 is refused.
            if ((((RegionData) rangeAss).sheetId >= 465537 && sheet.getSheetId() < 465537
                    || sheet.getSheetId() >= 465537 && ((RegionData) rangeAss).sheetId < 465537)
                    && rangeAss.isRestricted()) {
                showError(messageKey);
                return null;
            }

            // This block handles a same-book, same-sheet paste that is not format-only, has a
            // nonzero fill type and status bit 4 is clear. Such a paste can end as a refresh with
            // no change recorded.
            if (yControl != null && workbook.getName().equals(assistant.getBookName()) && assistant.getSheetId() == sheet.getSheetId()
                    && !context.status.has(4) && fillType != 0 && !assistant.isFormatOnly()) {
                if (assistant.isWholeSheet() && sheets.length == 1 && ranges.size() == 1) {
                    CellRange range = (CellRange) ranges.get(0);
                    // A whole-sheet clip dropped on the single cell A1 or on the full 1048576 x
                    // 16384 grid only refreshes and selects the whole sheet. The select call uses
                    // the last indexes 1048575 and 16383.
                    if (range.getStartRow() == 0 && range.getStartColumn() == 0 && range.getRowCount() == 1 && range.getColumnCount() == 1 ||
                            range.getRowCount() == 1048576 && range.getColumnCount() == 16384) {
                        if (busy) {
                            cancelPaste(context);
                            resetPasteTargets(AppContext.clipTargets);
                        }
                        RecalcEngine.refreshSheet(context, workbook);

                        yControl.select(new CellRange(0, 0, 1048575, 16383));
                        return null;
                    }
                }

                FilterTable filterTable = yControl.getFilter();
                FilterRange[] auFilter = null;
                if (filterTable != null) {
                    auFilter = filterTable.getRanges();
                }
                // If every target range exactly matches some filter range, the paste becomes a
                // refresh with no change. The counts must match first.
                if (filterTable != null
                        && auFilter != null && ranges.size() == auFilter.length) {
                    boolean isChecked = true;
                    for (int i = ranges.size(); --i >= 0; ) {
                        CellRange range = (CellRange) ranges.get(i);
                        int top = range.getStartRow();
                        int left = range.getStartColumn();
                        int bottom = range.getEndRow();
                        int right = range.getEndColumn();
                        // The inner loop breaks on a match. Reaching j == 0 without a match marks
                        // the whole set as unmatched. A match at index 0 breaks before that check.
                        for (int j = auFilter.length; --j >= 0; ) {
                            FilterRange temp = auFilter[j];
                            if (top == temp.startRow && left == temp.startColumn
                                    && bottom == temp.endRow && right == temp.endColumn) {
                                break;
                            }
                            if (j == 0) {
                                isChecked = false;
                            }
                        }
                        if (isChecked == false) {
                            break;
                        }
                        // Getting to i == 0 means every range matched.
                        if (i == 0) {
                            if (busy) {
                                cancelPaste(context);
                                resetPasteTargets(AppContext.clipTargets);
                            }
                            RecalcEngine.refreshSheet(context, workbook);
                            return null;
                        }
                    }
                }
            }
            int sheetCount = ENativeMethods.getRuningEIOCount();
            // The range path runs when not busy, or when busy but the source and target sheet ids
            // differ and either one is 100000 or above. Otherwise the paste goes through
            // prepareClipItems and applyResults.
            if (!busy || assistant.getSheetId() != sheet.getSheetId()
                    && (assistant.getSheetId() >= 100000 || sheet.getSheetId() >= 100000)) {
                Object[] data = prepareItems(workbook, sheet, sheets, ranges, item, sheetCount);
                if (data == null) {
                    return null;
                }
                // The workbook undo record is added ahead of the paste change, so it comes first
                // in the list.
                changeList.add(ClipUndo.create(workbook));
                Change toChange = buildPasteResult(workbook, sheet, sheets, item, data, fillType, sheetCount, yControl, false);
                changeList.add(toChange);
                // Every range in data[2] is recalculated on each target sheet. A null model skips
                // recalculation but is still passed to createSheetChange.
                for (int i = 0; i < sheets.length; i++) {
                    SheetModel model = workbook.getSheet(sheets[i]);
                    Vector vector = (Vector) data[2];
                    int DryData = vector.size();
                    for (int j = 0; j < DryData; j++) {
                        CellRange range = (CellRange) vector.get(j);
                        if (model != null)
                            RecalcEngine.recalcRange(workbook, model, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
                    }

                    Assistant[] assistants = (Assistant[]) data[1];
                    for (int j = 0; j < assistants.length; j++) {
                        Change aChange = ClipPasteHelper.createSheetChange(model, assistants[j]);
                        changeList.add(aChange);
                    }
                }
            } else {
                Object[] data = prepareClipItems(workbook, sheet, sheets, ranges, item, fillType, sheetCount);
                if (data == null) {
                    return null;
                }
                changeList.add(ClipUndo.create(workbook));
                Change change1 = applyResults(workbook, sheet, sheets, item, data, fillType, yControl);
                changeList.add(change1);
            }

            changeList.finish();
            return changeList;
        } finally {
            workbook.setUpdating(mDodo);
        }
    }

    private static Change applyResults(Workbook workbook, SheetModel sheet, int[] sheets, ClipItem item, Object[] results, byte fillType, SheetControl yControl) {
        if (results == null) {
            return null;
        }
        // Results are laid out as items, target assistants, range texts and target ranges, in that
        // order. prepareClipItems builds them.
        ClipItem[] items = (ClipItem[]) results[0];
        Assistant[] models = (Assistant[]) results[1];
        String[] DryData = (String[]) results[2];
        Vector vector = (Vector) results[3];
        lastMessage = String.valueOf('I');
        pendingItems = vector;

        Assistant assistant = (Assistant) item.getAssistant();
        int startRow = ((RegionData) assistant).startRow;
        int startCol = ((RegionData) assistant).startCol;

        ChangeList changeList = new ChangeList();
        Change change = null;

        AppContext context = workbook.getParent().getContext();
        for (int i = 0; i < items.length; ++i) {
            String s = DryData[i];
            change = null;

            Assistant itemAss = (Assistant) items[i].getAssistant();
            Assistant modelAss = models[i];

            // A cell range change is recorded only when the clip and target assistants are on the
            // same sheet.
            if (itemAss.getSheet() == modelAss.getSheet()) {
                Change dryData = SheetRanges.createCellRange(context, itemAss.getBookName(), itemAss.getSheetId(), itemAss
                        .getStartRow(), itemAss.getStartColumn(), modelAss.getStartRow(), modelAss.getStartColumn(),
                        modelAss.getRowCount(), modelAss.getColumnCount());
                changeList.add(dryData);
            }

            // A text change is built for a non-empty range text on a clip that is not a whole
            // sheet. A protected sheet aborts the whole result.
            if (s != null && s.length() > 0 && !itemAss.isWholeSheet()) {
                if (DoorLayoutUtil.isProtectedSheet(workbook)) {
                    MessageBox.show("w11031");
                    return null;
                }
                // Offsets are the target start minus the clip start. For example, a clip at row 2,
                // column 3 pasted at row 10, column 5 gives an offset of 8, 2.
                change = ClipPasteHelper.createTextChange(context, ((RegionData) itemAss).bookName, ((RegionData) itemAss).sheetId,
                        ((RegionData) modelAss).startRow - startRow, ((RegionData) modelAss).startCol - startCol,
                        s, workbook.getName(), ((RegionData) modelAss).sheetId);
            }
            // Fill flags are added ahead of the text change for the same item.
            Change temp = FillPaste.setFillFlags(items[i], models[i], fillType);
            changeList.add(temp);
            changeList.add(change);
        }
        changeList.finish();
        // Fill bit 0x8 selects the target ranges and clears the paste marks and clip state. It
        // then refreshes the control and sets the sheet flag.
        if ((fillType & 0x8) > 0) {
            yControl.setRanges(vector);
            cancelPaste(context);
            ((ClipStateHandler) context.getStatus().getHandler(null, 0)).clear(null, 0);
            PasteRefresh.refresh(yControl);
            sheet.setFlags(16777216L);
        }

        // Fill bit 0x20 also sends the pasted ranges as a share message.
        if ((fillType & 0x20) > 0) {
            ShareMessages.send(workbook, String.valueOf('I'), sheets, vector, ((RegionData) item.getAssistant()).getKey(), null);
        }

        return changeList;
    }

    private static Object[] prepareClipItems(Workbook workbook, SheetModel sheet, int[] sheets, Vector ranges, ClipItem item, byte fillType, int eioCount)
    {
        Assistant ass = (Assistant) item.getAssistant();
        int startRow = ((RegionData) ass).startRow;
        int startCol = ((RegionData) ass).startCol;
        int totalRow = ((RegionData) ass).rowSpan;
        int totalCol = ((RegionData) ass).colSpan;
        String assStr = ass.getBookName();
        int assSheet = ass.getSheetId();
        String wbBookName = workbook.getName();
        int wbSheetName = sheet.getSheetId();
        // The same book and sheet, with the first target inside the source, means pasting onto
        // itself, and this yields null. Any other target book or sheet narrows the target sheets
        // to the current sheet only.
        if(assStr.equals(wbBookName) && assSheet == wbSheetName){
	        if(ass.containsRange((CellRange)ranges.get(0),false)){
	        	// 清除掉粘贴标志
	        	cancelPaste(workbook.getParent().getContext());
	        	return null;
	        }
        }else{
        	sheets = new int[]{wbSheetName};
        }
        int sheetsT	= sheets.length;
        int rangesT = ranges.size();
        // The arrays are sized sheets x ranges and are filled range by range. With 2 ranges and 3
        // sheets there are 6 slots, and slot r equals i * 3 + j.
        ClipItem items[]	= new ClipItem[sheetsT*rangesT];
        Assistant models[]		= new Assistant[sheetsT*rangesT];
        String strs[]			= new String[sheetsT*rangesT];
        Vector vector = new Vector<>();
        String errorCode	= "CORRECT";
        int currentSheet = assSheet;
        int r = -1;
        for(int i = 0; i < rangesT; i++){
            CellRange range = (CellRange)ranges.get(i);
            int destRow = range.getStartRow();
            int destCol = range.getStartColumn();
            // With fill bit 0x10, a target whose shape differs from the clip's span is refused.
            if((fillType & 0x10) > 0 && ClipPasteHelper.shapeDiffers(totalRow, totalCol, range.getRowCount(),
                    range.getColumnCount(), destRow, destCol)){
                MessageBox.show("w10006");
                pasteOk = false;
                return null;
            }
            for(int j = 0; j < sheetsT; j++){
                // With a single target sheet, currentSheet stays on the source sheet, but the
                // target assistant still uses sheets[j].
                if(sheetsT != 1){
                    currentSheet = sheets[j];
                }
                // When deferred, the clip is rebuilt from the source workbook. Otherwise the item
                // is reused for the source sheet and rebuilt for any other sheet.
                if(deferred){
                	Workbook book = ass.getWorkbook();
                    SheetModel tempSheet = (book == null ) ? null : book.getSheet(currentSheet);
                    items[++r] = buildCellClip(workbook.getParent().getContext(),book, tempSheet, startRow, startCol,
                            totalRow, totalCol, true);
                }else{
                	if(currentSheet == assSheet){
                	    items[++r] = item;
                	}else{
                	    items[++r] = buildRangeClip(workbook.getParent().getContext(),assStr, currentSheet, startRow, startCol,
                	            totalRow, totalCol,eioCount);
                	}
                }
                models[r] = createRangeAssistant(workbook.getParent().getContext(),wbBookName, sheets[j], destRow, destCol,
                        totalRow, totalCol);
                // The checked rectangle spans the full clip from the target start. For example,
                // starting at row 5 with 3 rows covers rows 5 to 7.
                if (!workbook.canPaste(new SheetModel[] { sheet }, new CellRange[] {
                		new CellRange(destRow, destCol, destRow + totalRow - 1,
            					destCol + totalCol - 1) }, ass, 15, 0)) {
                	pasteOk = false;
                	return null;
				}
                // Validation uses code -17 within one book and -1 across books.
                if(assStr.equals(wbBookName)){
                    errorCode = ((Assistant)items[r].getAssistant()).validate((byte) -17);
                }else{
                    errorCode = ((Assistant)items[r].getAssistant()).validate((byte) -1);
                }
                if(errorCode == "CORRECT"){
                    if(assStr.equals(wbBookName)){
                        errorCode = ((RegionData)models[r]).checkPaste((RegionData)items[r].getAssistant(),(byte) -17);
                    }else{
                        errorCode = ((RegionData)models[r]).checkPaste((RegionData)items[r].getAssistant(),(byte) -1);
                    }
                }
                strs[r] = strs[r] = ClipPasteHelper.rangeToText(workbook.getParent().getContext(),assStr,
                        currentSheet, startRow, startCol, totalRow, totalCol);
                if(errorCode != "CORRECT"){
                    MessageBox.show(errorCode);
                    pasteOk = false;
                    return null;
                }
                // Conflict level 2 refuses the paste without a message.
                if(DoorLayoutUtil.getDoorConflictLevel(models[r].getSheet(), destRow, destCol, totalRow, totalCol) == 2){
                    pasteOk = false;
                    return null;
                }
                errorCode = ((RegionData)models[r])
                        .checkPaste((RegionData)item.getAssistant(),(byte) -1);
                // Each target range is recorded once, on the first sheet.
                if(j == 0){
                	vector.add(models[r].getRange());
                }
                if(errorCode != "CORRECT"){
                    MessageBox.show(errorCode);
                    pasteOk = false;
                    return null;
                }
            }

        }
        return new Object[]{items,models,strs,vector};
    }
}
