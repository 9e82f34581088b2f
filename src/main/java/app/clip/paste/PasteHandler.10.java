package app.clip.paste;

import app.cell.comment.DocFlags;
import app.input.SheetView;
import app.layout.ChartHolder;
import app.book.data.ClipItemHolder;
import app.model.media.data.MediaObjectData;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import office.doc.text.TextObjectNode;
import app.event.StateEvents;
import app.shape.edit.ObjectArranger;
import app.shape.edit.SelectionUndo;
import office.graph.shape.BasicShape;
import app.draw.group.GroupShape;
import emo.file.print.PrintSettings;
import office.util.ChartProps;
import app.ss.util.ImageUtil;
import office.util.ObjectKeys;

import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.WizardHelper;
import emo.commonkit.image.ImageStore;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.ss1.kit.SheetGuard;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Pastes graphic objects and charts from a clip item into the current sheet view. Every step is
 * gathered into one change list.
 */
public class PasteHandler {
    protected static int pasteIndex;
    private static int pasteOffset; // 为每个对象建立偏移
    private static boolean busy;
    /**
     * Message shown both for a refused paste and for a chart aimed at a chart sheet.
     */
    private static String messageKey = "w10087";

    /**
     * 将剪贴项中的图形对象和图表粘贴到当前视图。
     * 未选定目标区域时按累计偏移放置对象，否则按目标区域放置。
     *
     * @return 若成功，则返回本次粘贴所作的操作；否则，返回空。
     */
    private static Change pasteObjects(final Workbook book, final SheetModel model, final int[] selection,
            final Vector ranges, final ClipItem item, final SheetView view) {
        final Assistant assistant = (Assistant) item.getAssistant();
        // Needs an unlocked, writable book and exactly one selection. Otherwise it falls through
        // to the generic error at the end and returns null.
        if (!SheetGuard.isLocked(book) && !book.isReadOnly() && selection.length == 1) {
            // A protected sheet refuses the paste unless bit 0x2000 is set in its protect flags.
            // It returns before any change is made.
            if (model.isProtected() && (model.getProtectFlags() & 0x2000) == 0) {
                MessageBox.showMessage("w11393");
                return null;
            }
            final int[][][] roots = item.getRoots();
            final int rootCount = roots.length;
            // Runs over every entry before anything is copied, so a chart aimed at a chart sheet
            // aborts with nothing to undo.
            for (int r = 0; r < rootCount; r++) {
                final int[][] group = roots[r];
                for (int[] entry : group) {
                    if (entry[1] == 65536 && model.isChartSheet()) {
                        showError(messageKey);
                        return null;
                    }
                }
            }
            final ChangeList changes = new ChangeList();
            boolean pasted = false;
            final TextObjectNode[] textObjectNodes = item.getTextObjectNodes();
            int nodeIndex = 0;
            // Offset mode applies when the canvas has selected objects, or when there is no range
            // or the range list is empty. Only an unselected canvas with at least one range places
            // objects by cell range. That is why the else branch can read ranges.get(0) without a
            // check.
            final boolean offsetMode = !(!view.getCanvas().isSelected() && ranges != null && ranges.size() != 0);
            // The old selection must be read before deSelectAll, because SelectionUndo later
            // restores it.
            final ISolidObject[] selectedObjects = view.getMediator().getSelectedObjects();
            view.getMediator().deSelectAll(false);
            if (offsetMode) {
                for (int r = 0; r < rootCount; r++) {
                    final int[][] group = roots[r];
                    final int count = group.length;
                    final ISolidObject[] sources = new ISolidObject[count];
                    final ISolidObject[] targets = new ISolidObject[count];
                    ((DocFlags) model.getObjectManager()).setPendingCount(count);
                    for (int i = 0; i < count; i++) {
                        final int[] entry = group[i];
                        // entry[1] 为对象类型：1769472 为图形对象，65536 为图表
                        if (entry[1] == 1769472) {
                            // pasteOffset is static and never reset here, so it keeps growing
                            // across pastes. It goes up for each graphic object met while nothing
                            // in this call has been pasted yet. For example, on the third such
                            // paste it is 3 and objects shift by 30 on each axis.
                            if (!pasted) {
                                pasteOffset++;
                            }
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            sources[i] = (ISolidObject) binder.getObject(entry[3], entry[4]);
                            int columnNumber;
                            // && binds tighter than ||, so the plain copy path runs unless the
                            // item comes from the system and the source type is 3, 14 or 9. Only
                            // that case goes through copyChartObject.
                            if (sources[i].getObjectType() != 3 && sources[i].getObjectType() != 14
                                    && sources[i].getObjectType() != 9 || !item.isFromSystem()) {
                                if (sources[i] instanceof BasicShape && item.isFromSystem()) {
                                    targets[i] = cloneChartObjects(view, model.getDataBinder(), binder,
                                            item.getBinderFileName(), (BasicShape) sources[i]);
                                    columnNumber = model.getDataBinder().addObject(49, targets[i]);
                                } else {
                                    columnNumber = CodecUtil.copyObject(binder, entry[3], entry[4],
                                            model.getDataBinder(), entry[3], -1, 536870912);
                                    targets[i] = (ISolidObject) model.getDataBinder().getObject(entry[3], columnNumber);
                                }
                            } else {
                                targets[i] = copyChartObject(view, model.getDataBinder(), item.getBinderFileName(),
                                        sources[i]);
                                columnNumber = model.getDataBinder().addObject(49, targets[i]);
                            }
                            // A null target leaves its slot empty. The source slot is still
                            // filled, so later link and print copying sees a null target at that
                            // index.
                            if (targets[i] != null) {
                                targets[i].setColumnNumber(columnNumber);
                                // Newer file formats drop the copied hyperlink.
                                if (model.getFileFormat() >= 465537) {
                                    targets[i].setHyperLinkByPointer(null);
                                }
                                // Image flattening applies to newer formats and to chart sheets.
                                if (model.getFileFormat() >= 465537 || model.isChartSheet()) {
                                    boolean hasImage = false;
                                    if (targets[i].getObjectType() == 8) {
                                        hasImage = true;
                                    } else if (targets[i] instanceof GroupShape) {
                                        final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                        for (int k = 0; k < children.length; k++) {
                                            if (children[k].getObjectType() == 8) {
                                                hasImage = true;
                                                break;
                                            }
                                        }
                                    }
                                    // The whole object is replaced by one flattened image. Its
                                    // data and shape entries are removed from this sheet's binder,
                                    // and only the image paste is recorded. The continue skips
                                    // selection, placement and linking, so this entry does not set
                                    // pasted.
                                    if (hasImage) {
                                        // 含图片的对象改为整体作为图片粘贴
                                        final Image image = ImageUtil.toImage(new ISolidObject[]{targets[i]}, true);
                                        model.getDataBinder().removeObject(48, targets[i].getDataPointer());
                                        model.getDataBinder().removeObject(26, targets[i].getShapePointer());
                                        changes.add(pasteAtOrigin(ImageStore.store(image), model, view, false));
                                        continue;
                                    }
                                }
                                // Media children of a group are bound first with the flag set to
                                // true, before pasteContainerAsImage runs. Nodes taken here are
                                // used up, and the binding further down takes the following ones.
                                if (isGroupWithContent(targets[i])) {
                                    final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                    for (int k = 0; k < children.length; k++) {
                                        final SolidContentInterface dataByPointer = children[k].getDataByPointer();
                                        if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
                                            if (children[k].getObjectType() == 28) {
                                                children[k].setObjectType(7);
                                            }
                                            TextObjectNode node = null;
                                            // nodeIndex is shared by every object and child in
                                            // this paste, so text nodes are handed out in the
                                            // order objects are met. A null slot does not advance
                                            // the index, so every later object also gets no node.
                                            if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                    && textObjectNodes[nodeIndex] != null) {
                                                node = textObjectNodes[nodeIndex++];
                                            }
                                            ClipPasteHelper.bindTextNode((MediaObjectData) dataByPointer, node,
                                                    children[k], true, view);
                                        }
                                    }
                                }
                                // A non-null change means the container went in as an image. It is
                                // then not selected, moved or marked as pasted.
                                final Change change = pasteContainerAsImage(sources[i], targets[i], model, view);
                                if (change != null) {
                                    changes.add(change);
                                } else {
                                    targets[i].setSelected(view.getCanvas(), true);
                                    targets[i].clearOrganizeInfo();
                                    if (targets[i].getObjectType() == 3
                                            && targets[i].getDataByPointer() instanceof ChartHolder) {
                                        final ChartHolder dataByPointer = (ChartHolder) targets[i].getDataByPointer();
                                        // When a group holds one object, part 0 of the pasted
                                        // chart is selected.
                                        if (count == 1) {
                                            dataByPointer.getChartControl().setSelectedPart(0);
                                        }
                                        if (item.isFromSystem()) {
                                            WizardHelper.registerChart(model, model, dataByPointer.getChartId());
                                        }
                                    }
                                    // Operation 15 moves the new object by pasteOffset * 10 in
                                    // both directions. For example, with pasteOffset 2 it moves by
                                    // 20 and 20.
                                    changes.add((Change) model.getObjectManager().call(15,
                                            new float[]{columnNumber, pasteOffset * 10, pasteOffset * 10}));
                                    final SolidContentInterface dataByPointer = targets[i].getDataByPointer();
                                    if (dataByPointer != null && dataByPointer instanceof ISolidContentEvent
                                            && view != null) {
                                        ((ISolidContentEvent) dataByPointer).addStateChangeListener(view.getMediator());
                                    }
                                    if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
                                        TextObjectNode node = null;
                                        if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                && textObjectNodes[nodeIndex] != null) {
                                            node = textObjectNodes[nodeIndex++];
                                        }
                                        changes.add(ClipPasteHelper.bindTextNode((MediaObjectData) dataByPointer, node,
                                                targets[i], false, view));
                                        if (view != null) {
                                            changes.add(new TextBindChange(targets[i], (MediaObjectData) dataByPointer,
                                                    view.getMediator()));
                                        }
                                    } else if (targets[i] instanceof GroupShape) {
                                        final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                        for (int k = 0; k < children.length; k++) {
                                            final SolidContentInterface childData = children[k].getDataByPointer();
                                            if (childData != null && childData instanceof MediaObjectData) {
                                                TextObjectNode node = null;
                                                if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                        && textObjectNodes[nodeIndex] != null) {
                                                    node = textObjectNodes[nodeIndex++];
                                                }
                                                changes.add(ClipPasteHelper.bindTextNode((MediaObjectData) childData,
                                                        node, children[k], false, view));
                                                if (view != null) {
                                                    changes.add(new TextBindChange(children[k],
                                                            (MediaObjectData) childData, view.getMediator()));
                                                }
                                            }
                                        }
                                    }
                                    // Cleared again after listeners and text bindings have been
                                    // attached.
                                    targets[i].clearOrganizeInfo();
                                    pasted = true;
                                }
                            }
                        } else if (entry[1] == 65536) {
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            final ChartHolder chart = (ChartHolder) binder.getObject(entry[3], entry[4]);
                            sources[i] = view.getMediator().getSolidObject(chart);
                            // Copied into this sheet's binder under the same row, in a new column
                            // whose number is returned.
                            final int columnNumber = CodecUtil.copyObject(binder, entry[3], entry[4],
                                    model.getDataBinder(), entry[3], -1, 0);
                            final ChartHolder copiedChart = (ChartHolder) model.getDataBinder().getObject(entry[3],
                                    columnNumber);
                            final ISolidObject solidObject = view.getMediator().getSolidObject(copiedChart);
                            int width = ChartProps.getInt(model, copiedChart.getChartId(), 196608, 16197);
                            int height = ChartProps.getInt(model, copiedChart.getChartId(), 196608, 16198);
                            // When the clip came from a chart sheet, that sheet's chart control
                            // size replaces the size stored in the chart properties.
                            if (assistant.getSheetModel() != null && assistant.getSheetModel().isChartSheet()) {
                                final ClipItemHolder chartItem = assistant.getWorkbook()
                                        .getChartItem(assistant.getSheetIndex());
                                if (chartItem != null) {
                                    final ChartControl control = (ChartControl) chartItem.getContent();
                                    width = control.getWidth();
                                    height = control.getHeight();
                                }
                            }
                            if (item.isFromSystem()) {
                                WizardHelper.registerChart(model, model, copiedChart.getChartId());
                            }
                            // The chart is sized at the origin first and then shifted by the same
                            // pasteOffset * 10 as the graphic objects.
                            solidObject.setBounds(0.0F, 0.0F, width, height);
                            solidObject.setSelected(view.getCanvas(), true);
                            changes.add(model.getObjectManager().addObject(solidObject));
                            solidObject.moveByValue(pasteOffset * 10, pasteOffset * 10, pasteOffset * 10,
                                    pasteOffset * 10, 0);
                            ObjectArranger.arrange(solidObject, model);
                            ((ChartHolder) solidObject.getDataByPointer()).getChartControl().setSelectedPart(0);
                            targets[i] = solidObject;
                            pasted = true;
                        }
                    }
                    // sources and targets are parallel: index i in both is the same clip entry,
                    // and links and print settings are copied pairwise.
                    ObjectArranger.copyLinks(sources, targets);
                    changes.add(book.getContext().getLinkManager().relink(item, sources, targets,
                            model.getDataBinder()));
                    PrintSettings.getInstance().copySettings(sources, targets);
                    // Only the first slot is checked. The array is passed whole even if other
                    // slots are null.
                    if (targets[0] != null) {
                        view.getMediator().synchronizeState(targets);
                    }
                    view.getMediator().getModel().fireStateChangeEvent(
                            StateEvents.createEvent(view.getMediator().getView(), targets, true));
                }
                // Records the previous and the new selection, so undo restores what was selected
                // before the paste.
                changes.add(new SelectionUndo(view.getMediator(), selectedObjects,
                        view.getMediator().getSelectedObjects()));
                // On a chart sheet, the chart's part selection is cleared so the pasted objects
                // hold the selection.
                if (model.isChartSheet()) {
                    final ChartControl control = findChart(view);
                    if (control != null) {
                        control.setSelectedPart(-1);
                    }
                }
            } else {
                // Not empty here, because offset mode is false only when ranges has entries.
                final CellRange firstRange = (CellRange) ranges.get(0);
                float offsetX = 0.0F;
                float offsetY = 0.0F;
                // In free position the offset is the active cell's top-left minus the clip origin.
                // For example, a cell at (120, 40) and an origin of (100, 30) give an offset of
                // (20, 10).
                if (((CellBlock) assistant).isFreePosition()) {
                    final float[] origin = ClipPasteHelper.getOrigin(item);
                    new Rectangle(0, 0, 0, 0);
                    final Rectangle cellBounds = view.getCellBounds(0, view.getActiveRow(), view.getActiveColumn(),
                            false);
                    offsetX = cellBounds.x - origin[0];
                    offsetY = cellBounds.y - origin[1];
                }
                for (int r = 0; r < rootCount; r++) {
                    final int[][] group = roots[r];
                    final int count = group.length;
                    final ISolidObject[] sources = new ISolidObject[count];
                    final ISolidObject[] targets = new ISolidObject[count];
                    ((DocFlags) model.getObjectManager()).setPendingCount(count);
                    for (int i = 0; i < count; i++) {
                        final int[] entry = group[i];
                        if (entry[1] == 1769472) {
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            sources[i] = (ISolidObject) binder.getObject(entry[3], entry[4]);
                            int columnNumber;
                            if (sources[i].getObjectType() != 3 && sources[i].getObjectType() != 14
                                    && sources[i].getObjectType() != 9 || !item.isFromSystem()) {
                                if (sources[i] instanceof BasicShape && item.isFromSystem()) {
                                    targets[i] = cloneChartObjects(view, model.getDataBinder(), binder,
                                            item.getBinderFileName(), (BasicShape) sources[i]);
                                    columnNumber = model.getDataBinder().addObject(49, targets[i]);
                                } else {
                                    columnNumber = CodecUtil.copyObject(binder, entry[3], entry[4],
                                            model.getDataBinder(), entry[3], -1, 536870912);
                                    targets[i] = (ISolidObject) model.getDataBinder().getObject(entry[3], columnNumber);
                                }
                            } else {
                                targets[i] = copyChartObject(view, model.getDataBinder(), item.getBinderFileName(),
                                        sources[i]);
                                columnNumber = model.getDataBinder().addObject(49, targets[i]);
                            }
                            if (targets[i] != null) {
                                targets[i].setColumnNumber(columnNumber);
                                if (model.getFileFormat() >= 465537) {
                                    targets[i].setHyperLinkByPointer(null);
                                }
                                if (model.getFileFormat() >= 465537 || model.isChartSheet()) {
                                    boolean hasImage = false;
                                    if (targets[i].getObjectType() == 8) {
                                        hasImage = true;
                                    } else if (targets[i] instanceof GroupShape) {
                                        final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                        for (int k = 0; k < children.length; k++) {
                                            if (children[k].getObjectType() == 8) {
                                                hasImage = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (hasImage) {
                                        final Image image = ImageUtil.toImage(new ISolidObject[]{targets[i]}, true);
                                        model.getDataBinder().removeObject(48, targets[i].getDataPointer());
                                        model.getDataBinder().removeObject(26, targets[i].getShapePointer());
                                        changes.add(pasteAtOrigin(ImageStore.store(image), model, view, false));
                                        continue;
                                    }
                                }
                                targets[i].setSelected(view.getCanvas(), true);
                                targets[i].clearOrganizeInfo();
                                if (targets[i].getObjectType() == 3
                                        && targets[i].getDataByPointer() instanceof ChartHolder) {
                                    final ChartHolder dataByPointer = (ChartHolder) targets[i].getDataByPointer();
                                    if (count == 1) {
                                        dataByPointer.getChartControl().setSelectedPart(0);
                                    }
                                    if (item.isFromSystem()) {
                                        WizardHelper.registerChart(model, model, dataByPointer.getChartId());
                                    }
                                }
                                if (((CellBlock) assistant).isFreePosition()) {
                                    changes.add((Change) model.getObjectManager().call(15,
                                            new float[]{columnNumber, offsetX, offsetY}));
                                } else {
                                    // Operation 17 shifts by the row and column difference between
                                    // the target range start and the source block start. For
                                    // example, a source starting at row 2, column 1 pasted at row
                                    // 5, column 3 gives 3 rows and 2 columns.
                                    changes.add((Change) model.getObjectManager()
                                            .call(17,
                                            new int[]{columnNumber,
                                                    firstRange.getStartRow() - ((CellBlock) assistant).startRow,
                                                    firstRange.getStartColumn() - ((CellBlock) assistant).startColumn,
                                                    1}));
                                }
                                final SolidContentInterface dataByPointer = targets[i].getDataByPointer();
                                if (dataByPointer != null && dataByPointer instanceof ISolidContentEvent
                                        && view != null) {
                                    ((ISolidContentEvent) dataByPointer).addStateChangeListener(view.getMediator());
                                }
                                if (dataByPointer != null && dataByPointer instanceof MediaObjectData) {
                                    TextObjectNode node = null;
                                    if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                            && textObjectNodes[nodeIndex] != null) {
                                        node = textObjectNodes[nodeIndex++];
                                    }
                                    changes.add(ClipPasteHelper.bindTextNode((MediaObjectData) dataByPointer, node,
                                            targets[i], false, view));
                                    if (view != null) {
                                        changes.add(new TextBindChange(targets[i], (MediaObjectData) dataByPointer,
                                                view.getMediator()));
                                    }
                                } else if (targets[i] instanceof GroupShape) {
                                    final ISolidObject[] children = ((GroupShape) targets[i]).getObjects();
                                    for (int k = 0; k < children.length; k++) {
                                        if (children[k].getDataByPointer() instanceof MediaObjectData) {
                                            TextObjectNode node = null;
                                            if (textObjectNodes != null && nodeIndex < textObjectNodes.length
                                                    && textObjectNodes[nodeIndex] != null) {
                                                node = textObjectNodes[nodeIndex++];
                                            }
                                            changes.add(ClipPasteHelper.bindTextNode(
                                                    (MediaObjectData) children[k].getDataByPointer(), node,
                                                    children[k], false, view));
                                            if (view != null) {
                                                changes.add(new TextBindChange(children[k],
                                                        (MediaObjectData) children[k].getDataByPointer(),
                                                        view.getMediator()));
                                            }
                                        }
                                    }
                                }
                                // Cell-anchored objects are also placed on the grid with the same
                                // row and column difference.
                                if (!((CellBlock) assistant).isFreePosition()) {
                                    ((DocFlags) model.getObjectManager()).placeObject(columnNumber,
                                            firstRange.getStartRow() - ((CellBlock) assistant).startRow,
                                            firstRange.getStartColumn() - ((CellBlock) assistant).startColumn,
                                            false);
                                }
                                targets[i].clearOrganizeInfo();
                                pasted = true;
                            }
                        } else if (entry[1] == 65536 && !model.isObjectSheet()) {
                            final CellData binder = item.getDataBinder().getBinder(entry[2]);
                            final ChartHolder chart = (ChartHolder) binder.getObject(entry[3], entry[4]);
                            ISolidObject object;
                            int width;
                            int height;
                            // Charts from the system come in as an image object and are not copied
                            // as live charts.
                            if (item.isFromSystem()) {
                                sources[i] = view.getMediator().getSolidObject(chart);
                                final int chartId = chart.getChartId();
                                final String binderFileName = item.getBinderFileName();
                                // The binder file name must contain a dot, or substring gets -1
                                // and throws. For example, "clip.dat" with chart id 7 gives
                                // "clip_7.bmp".
                                final String baseName = binderFileName.substring(0, binderFileName.lastIndexOf(46));
                                final String imageName = new StringBuilder(String.valueOf(baseName)).append("_")
                                        .append(Integer.toString(chartId)).append(".bmp").toString();
                                object = getImageObject(view.getMediator(), model.getDataBinder(), imageName);
                                width = chart.getChartWidth();
                                height = chart.getChartHeight();
                            } else {
                                sources[i] = view.getMediator().getSolidObject(chart);
                                final int column = CodecUtil.copyObject(binder, entry[3], entry[4],
                                        model.getDataBinder(), entry[3], -1, 0);
                                final ChartHolder copiedChart = (ChartHolder) model.getDataBinder().getObject(entry[3],
                                        column);
                                object = view.getMediator().getSolidObject(copiedChart);
                                width = copiedChart.getChartWidth();
                                height = copiedChart.getChartHeight();
                            }
                            object.setBounds(0.0F, 0.0F, width, height);
                            object.setSelected(view.getCanvas(), true);
                            changes.add(model.getObjectManager().addObject(object));
                            // The paste point is derived from the source sheet and block start
                            // together with the target range start.
                            final Point point = ClipPasteHelper.getPastePoint(assistant.getSheetModel(), model,
                                    ((CellBlock) assistant).startRow, ((CellBlock) assistant).startColumn,
                                    firstRange.getStartRow(), firstRange.getStartColumn());
                            object.moveByValue(point.x, point.y, point.x, point.y, 0);
                            ObjectArranger.arrange(object, model);
                            if (object.getDataByPointer() instanceof ChartHolder) {
                                ((ChartHolder) object.getDataByPointer()).getChartControl().setSelectedPart(0);
                            }
                            // The new object's key is cached on the sheet.
                            view.getSheet().objectCache.add(ObjectKeys.keyOf(object));
                            targets[i] = object;
                            targets[i].clearOrganizeInfo();
                            pasted = true;
                        }
                    }
                    // pasted is never reset between root groups. Once any group pastes, every
                    // later group also relinks, refreshes and fires the event.
                    if (pasted) {
                        ObjectArranger.copyLinks(sources, targets);
                        changes.add(book.getContext().getLinkManager().relink(item, sources, targets,
                                model.getDataBinder()));
                        if (targets[0] != null) {
                            view.getMediator().synchronizeState(targets);
                        }
                        view.refreshView();
                        view.getCanvas().requestFocus();
                        view.getMediator().getModel().fireStateChangeEvent(
                                StateEvents.createEvent(view.getMediator().getView(), targets, true));
                    }
                }
                // In range mode there is no earlier selection to restore, unlike offset mode.
                changes.add(new SelectionUndo(view.getMediator(), null, view.getMediator().getSelectedObjects()));
            }
            // The list is closed and returned even when nothing was pasted.
            changes.end();
            if (pasted) {
                // The canvas is marked dirty only when at least one object actually went in.
                view.getCanvas().setDirty(true);
            }
            return changes;
        }
        showError(messageKey);
        return null;
    }
}
