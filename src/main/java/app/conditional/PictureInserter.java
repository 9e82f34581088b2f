/*
 * Inserts pictures, charts and components into sheet cells or as floating objects, moves selected
 * floating objects into a cell, sets or clears a sheet's background image, and rewrites numeric
 * cell values from their number formats. The picture entry points funnel into
 * insertPictureWithOptions, which picks one of five routes: the chart-editing mediator, an
 * in-place media editor, the current comment canvas, a floating object placed by
 * placePictureObject, or a ChartValue stored in the cell with insertDataObject. Most mutating
 * paths build a ChangeList, add each step's Change, commit it and return it so callers can record
 * undo. Screen updating and live update are switched off around the work and restored afterwards.
 * isCellBlocked is the shared guard before a cell is overwritten, and it may prompt the user and
 * change the cell's bindings. The number-format helpers turn formatted text back into Long or
 * Double values and recalculate only the cells they touched.
 */
package app.conditional;

import app.clip.paste.PasteHandler;
import app.cell.comment.CellCommentMediator;
import app.cell.comment.DocFlags;
import app.velriNex.CellLinkRegistry;
import app.formula.FunctionDispatcher;
import app.formula.ui.FormulaBar;
import app.hyperlink.LinkUtil;
import app.input.SheetView;
import app.layout.ChartHolder;
import app.media.insert.MediaInserter;
import app.media.insert.MediaItem;
import app.opendialog.FileFilter;
import app.opendialog.OpenFileDialog;
import app.resources.document.DocumentResources;
import app.sheet.edit.DoorManager;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.layout.CellUtil;
import app.sheet.paint.CellPainter;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ImageUtil;
import app.ss.util.ObjectCellPool;
import app.ss.util.ObjectFactory;
import app.ss.util.SelectionUtil;
import app.ss.util.ValueUtil;

import app.chart.edit.ChartMediator;
import app.ss.util.format.CellLookup;
import app.ss.util.format.DecimalUtil;
import app.ss.util.format.FormatResult;
import app.util.format.NumberFormatter;
import app.util.cell.CellWrapper;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.model.store.SheetStore;
import app.draw.mediator.MediaAttributes;
import app.shape.edit.SelectionChangeList;
import app.common.shape.ShapeFactory;
import app.shape.canvas.CanvasView;
import app.shape.EventFactory;
import app.commands.RefreshHelper;
import app.view.sync.refresh.RefreshSupport;
import app.view.sync.refresh.RangeRefresher;
import app.model.object.ObjectValue;
import app.model.sheet.ChartCellContent;
import emo.doors.CellData;
import app.model.sheet.Document2;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.media.data.MediaObjectData;

import emo.chart.control.ChartControl;
import emo.commonkit.image.ImageCodec;
import emo.commonkit.image.ImageNaming;
import emo.commonkit.image.ImageRegistry;
import emo.commonkit.image.MediaUtil;
import emo.doors.DocumentModel;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.SheetContent;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.layout.DoorLayoutUtil;
import emo.ss1.command.ConversionCommand;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.cell.LinkHelper;
import emo.system.link.cell.LinkSuspender;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

public class PictureInserter {
    /**
     * Convenience form that passes a fixed cursorId of 8 to insertPictureWithOptions and returns
     * the Change it produces, or null when nothing was recorded.
     */
    public static Change insertPictureObject(Document2 doc, String path, SheetModel sheetModel,
                                             int row, int col, boolean applyChanges, boolean addSelection) {
        return insertPictureWithOptions(doc, path, sheetModel, row, col, applyChanges, addSelection, 8);
    }

    /**
     * Chooses one of the five insertion routes from the state of the view's shape mediator and
     * comment canvas. It returns the Change to record for undo, or null when the workbook is
     * missing, the input is refused, or the picture went into an object editor that keeps its own
     * history.
     */
    public static Change insertPictureWithOptions(Document2 doc, String path, SheetModel sheetModel,
                                                  int row, int col, boolean applyChanges, boolean addSelection,
                                                  int cursorId) {
        Workbook book = sheetModel.getWorkbook();
        if (book == null) {
            return null;
        }

        // The document is cast straight to SheetView, so callers must pass a sheet view.
        SheetView view = (SheetView) doc;
        IShapeMediator mediator = view.getShapeMediator();

        // Chart-editing route: the picture becomes the data of the mediator's first solid object.
        // An existing ChartValue is repointed at the new path rather than replaced, so other state
        // it holds is kept.
        if (mediator instanceof ChartMediator) {
            MediaAttributes cm = (ChartMediator) mediator;
            ISolidObject obj = mediator.getSolidObject(0);
            ChartValue cv = (ChartValue)obj.getDataByPointer();
            if (cv == null) {
                cv = new ChartValue(cm.getMainControl(), path);
                obj.setDataByPointer(cv);
            }
            else {
                cv.setPath(path);
            }
            cv.bindSheet(book.getSheetRef(sheetModel.getSheetId()));
            // The picture's natural size is clamped to a freshly created chart control. Example:
            // control width 400 and picture width 500 gives 394, while a width of 390 is kept
            // because only larger widths are cut. The same rule applies to height.
            Dimension size = new Dimension(cv.getWidth(), cv.getHeight());

            ChartControl control = ObjectFactory.createChartControl(view.getAppContext(), false, false);
            if (control != null) {
                if (size.width > control.getWidth()) {
                    size.width = control.getWidth() - 6;
                }
                if (size.height > control.getHeight()) {
                    size.height = control.getHeight() - 6;
                }
            }

            // Placing the object at 3,3 together with the 6-unit cut above leaves a 3-unit margin
            // on each side of a clamped picture.
            float offset = 3;
            obj.setBounds(offset, offset, size.width, size.height);
            // The current selection is captured before deSelectAll so that undoing the change can
            // restore it, which makes the order of these two lines matter.
            ChangeList cl = new SelectionChangeList(cm, cm.getSelectedObjects(), null);
            cm.deSelectAll();
            cl.add(cm.addObject(obj));
            // Any paste in progress is cancelled before the commit, so the new object is not
            // overwritten by a pending paste.
            PasteHandler.cancelPaste(view.getAppContext());
            cl.commit();
            cm.getModel().fireStateChangeEvent(EventFactory.create(cm.getView(),
                obj, false));
            // Selection and state sync run only when the settings allow selection, so the object
            // can be added without becoming selected.
            if (view.getAppContext().getSettings().isSelectionAllowed(view.getAppContext())) {
                cm.getMainControl().inputHandler.handleSelection(SelectionUtil.wrap(obj));
                cm.select(obj, true);
                cm.synchronizeState(obj);
            }
            return cl;
        } else {
            ISolidObject[] sobjs = mediator.getSelectedObjects();
            // A single selected object being edited takes the picture directly. A group is
            // flattened and its first member is used.
            if (mediator.getView().isEditing() && sobjs.length == 1) {
                ISolidObject obj = sobjs[0];
                if (sobjs[0].isGroup()) {
                    obj = SelectionUtil.flatten(new ISolidObject[]{sobjs[0]})[0];
                }
                // Only media objects accept the picture. Their own history is flushed and null is
                // returned, because the sheet keeps no Change for this route.
                if (obj.getDataByPointer() instanceof MediaObjectData) {
                    (((MediaObjectData) obj.getDataByPointer()).getMediaData()).getEditor().insertPicture(path);
                    (((MediaObjectData)obj.getDataByPointer()).getMediaData()).getHistory().flush();
                }
                return null;
            } else {
                // Comment-canvas route: the canvas's first object gets the picture at its natural
                // size, and ShapeFactory builds the Change.
                CanvasView currentView = view.getCommentMediator().getCurrentCanvas();
                if (currentView != null) {
                    ISolidObject obj = view.getCommentMediator().getSolidObject(0);
                    ChartValue cv = (ChartValue)obj.getDataByPointer();
                    if (cv == null) {
                        cv = new ChartValue(view.getAppContext(), path);
                        obj.setDataByPointer(cv);
                    }
                    else {
                        cv.setPath(path);
                    }
                    cv.bindSheet(book.getSheetRef(sheetModel.getSheetId()));
                    Dimension size = new Dimension(cv.getWidth(), cv.getHeight());
                    obj.setSize(size.width, size.height);
                    return ShapeFactory.createChange(view.getCommentMediator(), currentView, obj);
                } else {
                    // A path starting with DocumentResources.PREFIX (compared over its first nine
                    // characters) names a document resource and skips the image-format check.
                    // Other paths must pass isValidImagePath, which shows its own message when it
                    // fails.
                    boolean isDoc = path.length() > 9 && path.substring(0, 9).equals(DocumentResources.PREFIX);
                    String imgPath = path;
                    if (!isDoc) {
                        if (!isValidImagePath(path)) {
                            return null;
                        }
                    }

                    // Screen updating is saved and turned off, and the finally block restores it
                    // on every exit, including the early returns below.
                    boolean isUpdate = book.isScreenUpdating();
                    book.setScreenUpdating(false);
                    try {
                        RefreshSupport.refreshFile(view.getAppContext(), path, applyChanges);
                        Change result = null;
                        int viewMode;
                        // Overwrite mode, meaning the picture is stored in the cell itself, needs
                        // both an unprotected sheet and applyChanges. Otherwise the picture floats
                        // over the cell.
                        boolean isOverwrite = !sheetModel.isProtected() && applyChanges;
                        if (!isOverwrite) {
                            // A sheet with the locked flag whose flags lack bit 8192 refuses
                            // floating pictures, shows a message and returns null.
                            if (sheetModel.hasLockedFlag() && (sheetModel.getFlags() & 8192) == 0) {
                                MessageBox.showMessage("w11393");
                                return null;
                            }

                            // Live update is suspended only if it was on, and it is switched back
                            // on after the placement.
                            boolean bak = view.getAppContext().isLiveUpdate();
                            if (bak) {
                                view.getAppContext().setLiveUpdate(false);
                            }

                            if (isDoc) {
                                result = insertPictureAtCell((SheetView)doc, imgPath, row, col, addSelection);
                            } else {
                                result = insertPictureAtCell((SheetView)doc, path, row, col, addSelection);
                            }

                            if (bak) {
                                view.getAppContext().setLiveUpdate(true);
                            }
                        } else {
                            // isCellBlocked may ask the user to confirm replacing the current
                            // content. A refusal, a protected sheet or a door cell ends the insert
                            // with null.
                            if (isCellBlocked(sheetModel, row, col)) {
                                return null;
                            }

                            viewMode = view.getAppContext().getSettings().getMode();
                            // The in-cell value is bound to the document's context and refreshed
                            // before it is bound to the sheet data, so its size and name are known
                            // when it is stored.
                            ChartValue cv = new ChartValue(view.getAppContext(), path);
                            cv.bindApp(book.getDocument().getAppContext());
                            cv.refresh();
                            cv.bindSheet(sheetModel.getCellData());
                            // The default name is the file name without its extension. Example:
                            // with separator '\', the path C:\pics\cat.png gives cat. A name with
                            // no dot runs to the end of the path.
                            int x = imgPath.lastIndexOf(File.separator);
                            int n = imgPath.lastIndexOf(".");
                            if (cv.getNameFor(sheetModel.getCellData()) == null) {
                                cv.setNameFor(sheetModel.getCellData(), imgPath.substring(x + 1, n == -1 ? imgPath.length() : n));
                            }
                            // The mode read from the settings picks between the two variants of
                            // applyPictureCellFormat. Only mode 1 counts as single here.
                            boolean single = viewMode == 1;
                            applyPictureCellFormat(sheetModel, row, col, single);
                            // The picture is stored as a 1x1 data object at the target cell, and
                            // then only that cell is recalculated.
                            result = sheetModel.insertDataObject(row, col, 1, 1, cv, 5);
                            RecalcEngine.recalcRange(sheetModel.getWorkbook(), sheetModel, row, col, row, col);
                            PasteHandler.cancelPaste(view.getAppContext());
                            sheetModel.markChanged(4194304L);
                            ((SheetView)doc).getViewState().pendingLink = cv;
                            view.getAppContext().getUndoManager().flush();
                        }

                        // The screen is redrawn once here, while updating is still off. The
                        // finally block then restores the saved updating state.
                        book.refreshScreen();
                        return result;
                    } finally {
                        book.setScreenUpdating(isUpdate);
                    }
                }
            }
        }
    }

    /**
     * Creates a new floating picture, or reuses the mediator's first object, because it passes no
     * ChartValue. The isRealimg flag becomes placePictureObject's fitToView.
     */
    public static Change insertPictureAtCell(SheetView sheetView, String path, int row, int col, boolean isRealimg) {
        return placePictureObject(sheetView, null, path, row, col, isRealimg);
    }

    /**
     * Adds a floating picture anchored at the top-left of the cell. A given value is cloned, and
     * otherwise the mediator's first object is reused. With fitToView the picture is shrunk to the
     * visible space to the right of and below the cell, and the method returns the committed
     * ChangeList.
     */
    public static Change placePictureObject(SheetView sheetView, ChartValue value, String path, int row, int col,
                                            boolean fitToView) {
        // A null path shows a message and returns null before anything is changed.
        if (path == null) {
            MessageBox.showMessage("w10597");
            return null;
        }

        SheetModel sheetModel = sheetView.getSheetModel();
        CellData content = sheetModel.getCellData();
        // The sheet is selected first so that the index and the row and column positions read
        // below refer to it.
        sheetView.selectSheet(sheetModel.getSheetId());
        if (sheetView.getAppContext().getSettings().isSelectionAllowed(sheetView.getAppContext())) {
            sheetView.setCellEditing(false);
        }

        int index = sheetView.getCurrentSheetIndex();
        int top = sheetView.getRowY(index, row, false);
        int left = sheetView.getColumnX(index, col, false);
        // On a protected sheet the cell offsets are set to 0, so the whole visible area counts as
        // available space.
        if (sheetModel.isProtected()) {
            top = 0;
            left = 0;
        }

        // space left between the cell and the visible area's edges
        int visibleWidth = sheetView.getVisibleWidth(index, true);
        int visibleHeight = sheetView.getVisibleHeight(index, true);
        // A negative result means the cell lies beyond the visible edge. In that case no fitting
        // is done and updateView is called after the insert.
        int availWidth = visibleWidth - left;
        int availHeight = visibleHeight - top;
        ISolidObject solidObj;
        ChartValue cv;
        // When a value is given, it is reset and cloned into the same cell data, and the clone
        // becomes the object's data. A hyperlink stored in the cell attribute 32715 is carried
        // over to the object.
        if (value != null) {
            value.reset();
            solidObj = sheetView.getCommentMediator().getSolidObject((ChartValue) value.clone(content, -1, content, -1, 0));
            cv = (ChartValue) solidObj.getDataByPointer();
            cv.linkSolidObject(solidObj);
            int pointer = sheetModel.getCellAttribute(row, col, 32715);
            if (CodecUtil.isHyperLink(pointer)) {
                solidObj.setHyperLinkPointer(pointer);
            }
        } else {
            // With no value, the mediator's first object is reused. Its ChartValue is created or
            // repointed, and cell position 1 is set, whereas the shape and component inserts use
            // 0.
            solidObj = sheetView.getCommentMediator().getSolidObject(0);
            cv = (ChartValue) solidObj.getDataByPointer();
            if (cv == null) {
                cv = new ChartValue(sheetView.getAppContext(), path);
                solidObj.setDataByPointer(cv);
            } else {
                cv.setPath(path);
            }
            solidObj.setCellPosition(1);
        }

        // Names the value after the file name without its extension, and only if the sheet data
        // has no name for it yet.
        if (cv.getNameFor(content) == null) {
            int n = path.lastIndexOf(".");
            cv.setNameFor(content,
                    path.substring(path.lastIndexOf(File.separator) + 1, n == -1 ? path.length() : n));
        }
        cv.bindSheet(content);
        // Sizes are compared in zoomed view pixels and divided back by the zoom for the bounds.
        // Example: zoom 2, picture 300x100, available 400x150 gives 600x200, clamped to 400x150,
        // so the bounds are 200x75. Each axis is clamped on its own, so the aspect ratio can
        // change.
        float z = sheetView.getZoomFactor();
        float width = cv.getWidth() * z;
        float height = cv.getHeight() * z;
        if (availWidth >= 0 && availHeight >= 0 && fitToView && (width > availWidth || height > availHeight)) {
            if (width > availWidth) {
                width = availWidth;
            }
            if (height > availHeight) {
                height = availHeight;
            }
        }

        // On right-to-left sheets x is measured back from the right edge: the right edge minus the
        // widths of the columns before col, minus the picture width. The y value is always the sum
        // of the heights of the rows above.
        if (sheetModel.isRightToLeft()) {
            solidObj.setBounds(sheetModel.getRightEdge() - CellUtil.getColumnWidthSum(sheetModel, 0, col - 1) - width / z,
                    CellUtil.getRowHeightSum(sheetModel, 0, row - 1), width / z, height / z);
        } else {
            solidObj.setBounds(CellUtil.getColumnWidthSum(sheetModel, 0, col - 1),
                    CellUtil.getRowHeightSum(sheetModel, 0, row - 1), width / z, height / z);
        }

        CellCommentMediator mediator = sheetView.getCommentMediator();
        // The selection is captured before deSelectAll so that undo restores it, just as in the
        // chart route.
        ChangeList cl = new SelectionChangeList(mediator, mediator.getSelectedObjects(), null);
        mediator.deSelectAll();
        cl.add(mediator.addObject(solidObj));
        mediator.getModel().fireStateChangeEvent(EventFactory.create(mediator.getView(), solidObj, false));
        if (sheetView.getAppContext().getSettings().isSelectionAllowed(sheetView.getAppContext())) {
            sheetView.getAppContext().inputHandler.handleSelection(SelectionUtil.wrap(solidObj));
            mediator.select(solidObj, true);
            solidObj.setSelected(mediator.getView(), true);
            mediator.synchronizeState(solidObj);
        }

        // The view is updated only when the cell was off-screen, which is the case where no
        // fitting was possible.
        if (availWidth < 0 || availHeight < 0) {
            sheetView.updateView(33);
        }

        // The paste is cancelled before commit, and the committed list is returned to the caller
        // for undo.
        PasteHandler.cancelPaste(sheetView.getAppContext());
        cl.commit();
        return cl;
    }

    /**
     * Writes nine fixed attributes to the cell that will hold a picture. Only the first one
     * depends on isSingle (5 when single, 4 otherwise). The last one is written through
     * setCellAttributeEx with an extra argument of 1.
     */
    public static void applyPictureCellFormat(SheetModel sm, int row, int col, boolean isSingle) {
        sm.setCellAttribute(row, col, 16251, isSingle ? 5 : 4);
        sm.setCellAttribute(row, col, 16259, 100);
        sm.setCellAttribute(row, col, 16252, 0);
        sm.setCellAttribute(row, col, 16257, 100);
        sm.setCellAttribute(row, col, 16254, 0);
        sm.setCellAttribute(row, col, 16256, 0);
        sm.setCellAttribute(row, col, 16255, 0);
        sm.setCellAttribute(row, col, 16253, 0);
        sm.setCellAttributeEx(row, col, 16258, 100, 1);
    }

    /**
     * Floats a clone of the given chart holder over the cell, scaled down to fit the space left in
     * the view, and links the object to the cell. The returned ChangeList holds the row-object
     * insert, the add and the link, in that order.
     */
    public Change insertShapeAt(SheetView sheetView, int row, int col, ChartHolder dataholder) {
        SheetModel sheetModel = sheetView.getSheetModel();
        CellStyle cs = sheetModel.getCellFormat(row, col);

        int index = sheetView.getCurrentSheetIndex();
        Rectangle cell = sheetView.getCellRect(index, row, col, false);
        // For a merged cell the rectangle takes the size of its door range instead of the single
        // cell.
        if (cs != null && cs.merged) {
            cell.width = getDisplayWidth(sheetView, row, col);
            cell.height = getDisplayHeight(sheetView, row, col);
        }

        // The clone is made within the holder's own sheet index using flag 0x10000000, so the
        // caller's holder stays unchanged.
        ChartHolder holder = (ChartHolder)dataholder.clone(dataholder.getSheetIndex(), -1, dataholder.getSheetIndex(), -1, 0x10000000);
        ISolidObject solidObj = sheetView.getCommentMediator().getSolidObject(holder);
        // the floated holder knows its object, which the sheet's object store finds by its id (Object Properties...)
        holder.setSolidObject(solidObj);
        // Each inserted shape takes the next id from the sheet's object store.
        solidObj.setObjectID(sheetModel.getObjectStore().nextObjectId());
        // If the cell is larger than the space left in the view, both sides are scaled by the
        // smaller factor so the aspect ratio is kept, with +0.5 rounding to the nearest pixel.
        // Example: space 300x200 and cell 600x100 give scaleX 0.5 and scaleY 2, so the result is
        // 300x50.
        int viewW = sheetView.getViewWidth(index) - cell.x;
        int viewH = sheetView.getViewHeight(index) - cell.y;
        if (cell.width > viewW || cell.height > viewH) {
            float scaleX = (float)viewW / cell.width;
            float scaleY = (float)viewH / cell.height;

            if (scaleX <= scaleY) {
                cell.width = viewW;
                cell.height = (int)(cell.height * scaleX + 0.5);
            } else {
                cell.height = viewH;
                cell.width = (int)(cell.width * scaleY + 0.5);
            }
        }

        // View pixels are divided by the zoom to get the sheet-unit bounds that the object stores.
        float z = sheetView.getZoomFactor();
        if (sheetModel.isRightToLeft()) {
            solidObj.setBounds(sheetModel.getRightEdge() - cell.x / z - cell.width / z, cell.y / z, cell.width / z, cell.height / z);
        } else {
            solidObj.setBounds(cell.x / z, cell.y / z, cell.width / z, cell.height / z);
        }

        solidObj.setCellPosition(0);
        CellCommentMediator mediator = sheetView.getCommentMediator();
        mediator.deSelectAll();
        // A plain ChangeList is used here, so undo does not restore the earlier selection.
        ChangeList cl = new ChangeList();
        int flag = 5;
        // Row objects for the row are inserted before the object is added and linked to the cell.
        cl.add(sheetModel.insertRowObjects(row, true, flag));
        cl.add(mediator.addObject(solidObj));
        cl.add(LinkHelper.createLinkObject(sheetModel.getCellData(), solidObj, row, col));
        if (sheetView.getAppContext().getSettings().isSelectionAllowed(sheetView.getAppContext())) {
            sheetView.getAppContext().inputHandler.handleSelection(SelectionUtil.wrap(solidObj));
            mediator.select(solidObj, true);
            // A selected chart gets mode 0 on its control, if it has a control.
            ChartControl control = holder.getChartControl();
            if (control != null) {
                control.setMode(0);
            }

            mediator.synchronizeState(solidObj);
            sheetView.setEditLocked(false);
        }

        PasteHandler.cancelPaste(sheetView.getAppContext());
        cl.commit();
        return cl;
    }

    /**
     * Floats a component value over the cell using the same merged-cell sizing and fit-to-view
     * scaling as insertShapeAt. The value is bound to the sheet and owned by the comment mediator,
     * while the object's data is a clone of it. Nothing is linked to the cell, and the committed
     * ChangeList is returned.
     */
    public Change insertComponentAt(SheetView sheetView, int row, int col, ObjectValue ocv) {
        SheetModel sheetModel = sheetView.getSheetModel();
        CellStyle cs = sheetModel.getCellFormat(row, col);
        int index = sheetView.getCurrentSheetIndex();
        Rectangle cell = sheetView.getCellRect(index, row, col, false);
        if (cs != null && cs.merged) {
            cell.width = getDisplayWidth(sheetView, row, col);
            cell.height = getDisplayHeight(sheetView, row, col);
        }
        
        ISolidObject solidObj = sheetView.getCommentMediator().getSolidObject(ocv);
        ocv.setSolidObject(solidObj);
        ocv.setAttached(true);
        ocv.setOwner(sheetView.getCommentMediator());
        sheetModel.getBindingManager().attachValue(sheetModel, ocv);
        // The object's data is a separate clone, so later changes to ocv, such as the slot reset
        // on the next line, do not reach it.
        solidObj.setDataByPointer((MacroComponentContainer)ocv.clone());
        ocv.setSlot(-1);
        int viewW = sheetView.getViewWidth(index) - cell.x;
        int viewH = sheetView.getViewHeight(index) - cell.y;
        if (cell.width > viewW || cell.height > viewH) {
            float scaleX = (float)viewW / cell.width;
            float scaleY = (float)viewH / cell.height;
            if (scaleX <= scaleY) {
                cell.width = viewW;
                cell.height = (int)(cell.height * scaleX + 0.5);
            } else {
                cell.height = viewH;
                cell.width = (int)(cell.width * scaleY + 0.5);
            }
        }

        float z = sheetView.getZoomFactor();
        if (sheetModel.isRightToLeft()) {
            solidObj.setBounds(sheetModel.getRightEdge() - cell.x / z - cell.width / z, cell.y / z, cell.width / z, cell.height / z);
        } else {
            solidObj.setBounds(cell.x / z, cell.y / z, cell.width / z, cell.height / z);
        }

        // The object's line, fill and shared attributes are applied before it is added, so it is
        // drawn with them from the start.
        solidObj.getLineInfo().applyAttributes(solidObj.getShareAttLib(), solidObj.getFillAttRow(), solidObj.getLineOtherLib(), false);
        solidObj.setCellPosition(0);
        CellCommentMediator mediator = sheetView.getCommentMediator();
        mediator.deSelectAll();
        ChangeList cl = new ChangeList();
        cl.add(mediator.addObject(solidObj));
        if (sheetView.getAppContext().getSettings().isSelectionAllowed(sheetView.getAppContext())) {
            sheetView.getAppContext().inputHandler.handleSelection(SelectionUtil.wrap(solidObj));
            mediator.select(solidObj, true);
            mediator.synchronizeState(solidObj);
            sheetView.setEditLocked(false);
        }

        PasteHandler.cancelPaste(sheetView.getAppContext());
        cl.commit();
        return cl;
    }

    /**
     * Starts from the cell's own height. For each door range that contains the cell, it uses the
     * height computed over the door's rows. If several ranges contain the cell, the last one in
     * the list wins.
     */
    private static int getDisplayHeight(SheetView sheetView, int row, int col) {
        int h = sheetView.getCellSize(row, col).height;
        SheetModel sheetModel = sheetView.getSheetModel();
        Vector<?> v = sheetModel.getDoorList();
        if (v != null && v.size() > 0) {
            int c = v.size();
            for (int i = 0; i < c; i++) {
                CellRange doorRange = (CellRange)v.get(i);
                if (doorRange.contains(row, col)) {
                    h = ValueUtil.computeRowHeight(sheetModel, doorRange.getStartRow(), doorRange.getEndRow(), sheetModel.getTextContext());
                }
            }
        }
        return h;
    }

    /**
     * The width counterpart of getDisplayHeight: the width over the columns of the last door range
     * that contains the cell, or else the cell's own width.
     */
    private static int getDisplayWidth(SheetView sheetView, int row, int col) {
        int w = sheetView.getCellSize(row, col).width;
        SheetModel sheetModel = sheetView.getSheetModel();
        Vector<?> v = sheetModel.getDoorList();
        if (v != null && v.size() > 0) {
            int c = v.size();
            for (int i = 0; i < c; i++) {
                CellRange doorRange = (CellRange)v.get(i);
                if (doorRange.contains(row, col)) {
                    w = ValueUtil.computeColumnWidth(sheetModel, doorRange.getStartCol(), doorRange.getEndCol(), sheetModel.getTextContext());
                }
            }
        }
        return w;
    }

    /**
     * Convenience form of moveObjects with mode 0.
     */
    public static Change moveObjectsToCell(Workbook book, SheetModel src, SheetModel dst, int row, int col, ISolidObject[] sobjs) {
        return moveObjects(book, src, dst, row, col, sobjs, 0);
    }

    /**
     * Turns the selected floating objects into the content of one target cell, with different
     * handling for object types 0, 3 and 8 taken from the first object. Any refusal returns null
     * before a commit. On success the committed ChangeList is returned, and the finally block
     * restores screen updating and redraws the cell if content was placed.
     */
    public static Change moveObjects(Workbook book, SheetModel src, SheetModel dst, int row, int col, ISolidObject[] sobjs, int mode) {
        if (book == null) {
            return null;
        }
        
        // A conflict in the 1x1 target area stops the move with a message before anything is
        // changed.
        if (book.hasConflict(dst, row, col, 1, 1)) {
            MessageBox.showMessage("w11392");
            return null;
        }

        // A target inside a door is moved to the door's top-left cell. The blocking check and
        // everything after it use that anchor cell.
        CellRange doorRange = dst.getDoorAt(row, col);
        if (doorRange != null) {
            row = doorRange.getStartRow();
            col = doorRange.getStartCol();
        }

        if (isCellBlocked(dst, row, col)) {
            return null;
        }

        // A source sheet whose id is 100000 or higher may only move objects onto itself.
        if (src.getSheetId() >= 100000 && src.getSheetId() != dst.getSheetId()) {
            MessageBox.showMessage("c10691");
            return null;
        }

        SheetView view = book.getDocument().getAppContext().getActiveView();
        CellCommentMediator mediator = view.getCommentMediator();
        boolean isUpdate = book.isScreenUpdating();
        book.setScreenUpdating(false);
        // refresh is set only when a branch has placed content, so the finally block redraws the
        // cell only in that case.
        boolean refresh = false;

        try {
            // If the door change for a picture is refused, the method returns before anything is
            // changed.
            if (sobjs[0].getObjectType() == 0 && !book.applyDoorChange(new SheetModel[] { dst }, new CellRange[] {
                    new CellRange(row, col, row, col) }, 22, 0)) {
                return null;
            }
            ChangeList cl = new ChangeList();
            // The conversion command of the target cell goes first in the list, and the relinking
            // of the moved objects follows it.
            cl.add(new ConversionCommand(dst, row, col, row, col, 1));
            cl.add(LinkUtil.relinkSolidObjects(dst.getCellData(), src.getCellData(), sobjs, row, col));
            if (sobjs[0].getObjectType() == 0) {
                // The existing value of the target cell is cleared before the picture value is
                // stored there.
                if (dst.getCellValue(row, col) != null) {
                    cl.add(dst.clearCellRange(row, col, row, col, 5));
                }
                
                ChartValue cv;
                // An object with no source (a shape: no picture) is given a new picture of the selection. An
                // object that has one is cloned into the target sheet and sized to the target cell
                // or door.
                if (!(sobjs[0].getDataByPointer() instanceof ChartValue) || ((ChartValue)sobjs[0].getDataByPointer()).getSource() == null) {
                    // The new picture is named uniquely from a description of the selected
                    // objects. Its default cell name is the file part without the extension,
                    // worked out as in insertPictureWithOptions.
                    String path = ImageNaming.uniqueName(ImageUtil.describe(sobjs, true));
                    ChartValue created = new ChartValue(view.getAppContext(), path);
                    created.bindSheet(dst.getCellData());
                    int start = path.lastIndexOf(File.separator) + 1;
                    int dot = path.lastIndexOf(".");
                    if (created.getNameFor(dst.getCellData()) == null) {
                        created.setNameFor(dst.getCellData(), path.substring(start, dot == -1 ? path.length() : dot));
                    }
                    cv = created;
                } else {
                    // The cloned value is reset and sized to the visible part of the target.
                    // Example: door columns 2 to 4 with widths 60, hidden and 80 give a width of
                    // 140, and heights are summed the same way. Outside a door the single column
                    // width and row height are used.
                    cv = (ChartValue)((ChartValue)sobjs[0]
                            .getDataByPointer()).clone(src.getCellData(),
                            -1, dst.getCellData(), -1, 0);
                    cv.reset();
                    CellRange door = CellUtil.findDoorAt(dst, row, col);
                    int width = 0;
                    int height = 0;
                    if (door != null) {
                        int startCol = door.getStartCol();
                        int endCol = door.getEndCol();
                        for (int i = startCol; i <= endCol; i++) {
                            width += dst.isColHidden(i) ? 0 : dst.getColWidth(i);
                        }
                        int startRow = door.getStartRow();
                        int endRow = door.getEndRow();
                        for (int i = startRow; i <= endRow; i++) {
                            height += dst.isRowHidden(i) ? 0 : dst.getRowHeight(i);
                        }
                    } else {
                        width = dst.getColWidth(col);
                        height = dst.getRowHeight(row);
                    }
                    cv.setSize(0.0f, 0.0f, width, height);
                }

                // The value is attached to the source object before that object is deleted.
                cv.attachTo(sobjs[0]);
                // A hyperlink moves from the object to the cell attribute 32715 and is then
                // cleared on the object, so the cell keeps the link after the object is gone.
                int pointer = sobjs[0].getHyperLinkPointer();
                if (CodecUtil.isHyperLink(pointer)) {
                    dst.setCellAttributeEx(row, col, 32715, pointer, 1);
                    sobjs[0].setHyperLinkByPointer(null);
                }
                // The object is deleted through the selection while link handling is suspended,
                // and the suspension ends straight after the delete.
                mediator.select(sobjs[0], true);
                LinkSuspender.setSuspended(true);
                cl.add(mediator.deleteSelectObjects());
                LinkSuspender.setSuspended(false);

                // Unlike insertPictureWithOptions, modes 1 and 2 both count as single here.
                int n = view.getAppContext().getSettings().getMode();
                boolean s = n == 1 || n == 2;
                applyPictureCellFormat(dst, row, col, s);
                
                cl.add(dst.insertDataObject(row, col, 1, 1, cv, 5));
                LinkUtil.updateLinks(row, col, 1, 1, dst);
                RecalcEngine.recalcRange(dst.getWorkbook(), dst, row, col, row, col);
                view.notifySheetChanged(dst.getSheetId());
                view.setLastDoor(new CellRange(row, col, row, col));
                refresh = true;
                // Refreshes the file the value points to, which is the new generated name or the
                // source of the cloned value.
                RefreshSupport.refreshFile(view.getAppContext(), cv.getSource(), true);
            } else if (sobjs[0].getObjectType() == 3) {
                ISolidObject obj = sobjs[0];
                if (!obj.getShapeByPointer().getBookName().equals(book.getBookName())) {
                    MessageBox.showMessage("w10562");
                    return null;
                }
                
                boolean isLive = view.getAppContext().isLiveUpdate();
                if (isLive) {
                    view.getAppContext().setLiveUpdate(false);
                }

                if (dst.getCellValue(row, col) != null) {
                    cl.add(dst.removeCells(row, col, 1, 1));
                }

                mediator.select(sobjs[0], true);
                LinkSuspender.setSuspended(true);
                Change alter = mediator.deleteSelectObjects();
                LinkSuspender.setSuspended(false);
                // If the delete yields no Change, live update is restored and null is returned
                // without committing the list.
                if (alter == null) {
                    if (isLive) {
                        view.getAppContext().setLiveUpdate(true);
                    }
                    return null;
                }

                cl.add(alter);
                ChartHolder holder = (ChartHolder)obj.getDataByPointer();
                // The holder is cloned from the object's sheet into the target sheet data under
                // the same index.
                ChartHolder newHolder = (ChartHolder)holder.clone(obj.getCellObjectSheet(), holder.getIndex(), dst.getCellData(), holder.getIndex(), 0);
                // A hidden target row is shown again so the chart is visible, and this step is
                // recorded for undo.
                if (dst.isRowHidden(row)) {
                    cl.add(dst.setRowHiddenChange(row, false, 5));
                }

                cl.add(new PasteAction(dst, row, col));
                CellData cd = dst.getCell(row, col);
                // An existing cell keeps its other data and only its value is swapped. An empty
                // cell gets a cached cell for the holder.
                dst.setCellObject(row, col, cd != null ? cd.withValue(newHolder) : ObjectCellPool.getCachedCell(newHolder), 1025);
                // The holder's store is saved right away under the document's save state.
                dst.getCellData().getStore(newHolder.getIndex(), 0)
                    .justSave(dst.getDocument().getSaveState(), dst.getCellData(), newHolder.getIndex(), 0, false, 0);
                RecalcEngine.recalcRange(dst.getWorkbook(), dst, row, col, row, col);
                // Column and row ranges are inserted only when they are not yet in use, plus a row
                // entry one unit taller than the current row height.
                if (!dst.isColumnInUse(col)) {
                    cl.add(dst.insertColumnRange(col, row, col, row, 5));
                }

                if (!dst.isRowInUse(row)) {
                    cl.add(dst.insertRowRange(row, row, true));
                    cl.add(dst.insertRowAt(row, dst.getRowHeight(row) + 1, true));
                }

                cl.add(dst.getObjectStore().getChanges().build());
                view.notifySheetChanged(dst.getSheetId());
                view.setLastDoor(new CellRange(row, col, row, col));
                refresh = true;
                if (isLive) {
                    view.getAppContext().setLiveUpdate(true);
                }

                RangeRefresher.refreshRange(view.getAppContext(), dst.getRangeOwner(), row, col);
            } else if (sobjs[0].getObjectType() == 8) {
                ISolidObject obj = sobjs[0];
                if (((SheetModel)obj.getCellObjectSheet().getDocument()).getSheetId() != dst.getSheetId()) {
                    MessageBox.showMessage("w10562");
                    return null;
                }

                if (dst.getCellValue(row, col) != null) {
                    cl.add(dst.removeCells(row, col, 1, 1));
                }

                mediator.select(sobjs[0], true);
                LinkSuspender.setSuspended(true);
                Change alter = mediator.deleteSelectObjects();
                LinkSuspender.setSuspended(false);
                if (alter == null) {
                    return null;
                }

                cl.add(alter);
                ObjectValue ocv = (ObjectValue)((ObjectValue)obj.getDataByPointer()).clone();
                cl.add(new PasteAction(dst, row, col));
                CellData cd = dst.getCell(row, col);
                // The cloned component takes the display size of the target, which spans the whole
                // door when the cell is inside one.
                ocv.getBean().setWidth(getDisplayWidth(view, row, col));
                ocv.getBean().setHeight(getDisplayHeight(view, row, col));
                // The clone is detached from any floating object and owner and is bound to the
                // target cell instead.
                ocv.setAttached(false);
                ocv.setSolidObject(null);
                ocv.setSheet(dst);
                ocv.setOwner(null);
                dst.getBindingManager().attachValueAt(dst, row, col, ocv);
                dst.setCellObject(row, col, ObjectCellPool.getCachedTypedCell(ocv, cd == null ? -1 : cd.getTypeIndex()), 1);
                RecalcEngine.recalcRange(dst.getWorkbook(), dst, row, col, row, col);
                cl.add(dst.getObjectStore().getChanges().build());
                view.notifySheetChanged(dst.getSheetId());
                view.setLastDoor(new CellRange(row, col, row, col));
                refresh = true;
            }

            // The commit comes after all branches, so any other object type commits only the
            // conversion and relink changes.
            cl.commit();
            PasteHandler.cancelPaste(view.getAppContext());
            // Links are disabled and hidden after every successful move.
            LinkHelper.setLinksEnabled(view.getAppContext(), false);
            LinkHelper.setLinksVisible(view.getAppContext(), false);
            view.refreshHeaders();
            book.getActiveSheet().markChanged(4194304L);
            return cl;
        } finally {
            book.setScreenUpdating(isUpdate);
            if (refresh) {
                view.refreshCell(view.getCurrentSheetIndex(), row, col);
            }
        }
    }
    
    /**
     * Registers the workbook and sheet as the link source and, if a target is pending, moves the
     * active sheet's objects to the sheet, row and column held in the registry. The objects come
     * from the object store's call(8, null). With nothing pending only a message is shown.
     */
    public static void dropObjectsToCell(Workbook wb, String sheetName) {
        CellLinkRegistry.setSource(wb, sheetName);
        if (CellLinkRegistry.hasPending()) {
            SheetModel src = wb.getSheetAt(wb.getActiveSheetIndex());
            moveObjectsToCell(wb, src, wb.getSheetAt(CellLinkRegistry.getSourceSheet()),
                    CellLinkRegistry.getSourceRow(), CellLinkRegistry.getSourceCol(), 
                    (ISolidObject[])wb.getActiveSheet().getObjectStore().call(8, null));
        } else {
            MessageBox.showMessage("w10562");
        }
    }

    /**
     * Returns true when the cell must not be overwritten. Protected sheets and door cells are
     * refused without any message. Cells overlapping objects and IndexedRange values are refused
     * with a message. Other content asks the user first, and a reply other than 0 refuses.
     * Confirming may change the cell's bindings or close a media preview.
     */
    public static boolean isCellBlocked(SheetModel sheetModel, int row, int col) {
        Object cv = sheetModel.getCellValue(row, col);
        if (!sheetModel.isProtected() && !DoorManager.isPointOnDoor(sheetModel, row, col)) {
            if (SheetHitUtil.overlapsObjects(sheetModel, row, col, row, col)) {
                MessageBox.showMessage("w10941");
                return true;
            } else if (cv instanceof IndexedRange) {
                MessageBox.showMessage("w10505");
                return true;
            } else {
                if (cv instanceof ObjectValue) {
                    if (MessageBox.showMessage("w20558") != 0) {
                        return true;
                    }

                    // After the user confirms, the existing component value is attached to the
                    // binding manager, which prepares it for the overwrite.
                    sheetModel.getBindingManager().attachValue(sheetModel, (ObjectValue) cv);
                } else if (cv instanceof MediaItem) {
                    if (MessageBox.showMessage("w20121") != 0) {
                        return true;
                    }

                    if (MediaInserter.isPreviewing()) {
                        MediaInserter.closePreviewForView(sheetModel.getWorkbook());
                    }
                } else if (cv != null && MessageBox.showMessage("w20121") != 0) {
                    return true;
                } else if (DoorLayoutUtil.isRangeLockedFlag(sheetModel, row, col, row, col, true)) {
                    MessageBox.showMessage("w10255");
                    return true;
                }

                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Shows an open dialog filtered to image extensions. Its resources are released before the
     * chosen file is used, and a cancel leaves the sheet unchanged.
     */
    public void chooseBackgroundImage(SheetView sheetView, Workbook workbook, Frame frame) {
        OpenFileDialog ofDialog = new OpenFileDialog(sheetView.getAppContext(), frame, 2);
        FileFilter filter = new FileFilter(EmbedSSUtil.IMAGE_EXTENSIONS, "所有图片");
        ofDialog.addFilter(filter);
        ofDialog.selectFilter(filter);
        ofDialog.setDialogTitle("工作表背景");
        ofDialog.setOkButtonText("插入(S)", 'S');
        ofDialog.show();
        File file = ofDialog.getSelectedFile();
        ofDialog.releaseResources();
        if (file == null) {
            return;
        } else {
            setBackgroundImage(sheetView, workbook, file.getPath());
        }
    }

    /**
     * Sets the active sheet's background from the file, provided it is a regular file and loads as
     * an image. A failed load shows a message and changes nothing. The sheet's current file path
     * is kept as oldFile for the undo action, and the change is recorded under the label "Set
     * worksheet background".
     */
    public void setBackgroundImage(SheetView sheetView, Workbook workbook, String imgPath) {
        File file = new File(imgPath);
        if (!isImageFile(file)) {
            return;
        }

        BufferedImage image = MediaUtil.loadImage(imgPath, false, null, false);
        if (image == null) {
            MessageBox.showMessage("w10418");
        } else {
            SheetModel sheetModel = workbook.getActiveSheet();
            String filePath = sheetModel.getFilePath();
            // The old file is taken before the background is replaced, which is why this line
            // comes before setBackgroundFile.
            File oldFile = filePath == null ? null : new File(filePath);
            sheetModel.setBackgroundFile(file);
            sheetModel.setBackgroundImage(image);
            sheetModel.markChanged(16777216L);
            EmbedSSUtil.embedCell(new ImageInsertAction(sheetView, sheetModel, oldFile), workbook, "设置工作表背景");
            sheetView.getViewState().backgroundSet = true;

            RefreshHelper.notifyFileChanged(workbook, imgPath);

            workbook.refreshScreen();
        }
    }

    /**
     * Clears the background image, file and data of the active sheet and records an undo action
     * holding the current file path, in the same pattern as setBackgroundImage.
     */
    public void removeBackgroundImage(SheetView sheetView, Workbook workbook) {
        Image image = null;
        SheetModel sheetModel = workbook.getActiveSheet();
        String filePath = sheetModel.getFilePath();
        File file = filePath == null ? null : new File(filePath);
        sheetModel.setBackgroundImage(image);
        sheetModel.setBackgroundFile(null);
        sheetModel.setBackgroundData(null);
        sheetModel.markChanged(16777216L);
        EmbedSSUtil.embedCell(new ImageInsertAction(sheetView, sheetModel, file), workbook, "删除工作表背景");
        sheetView.getViewState().backgroundSet = false;

        RefreshHelper.notifyCleared(workbook);
    }

    /**
     * Accepts any existing regular file. The image check itself comes from the load that follows.
     */
    boolean isImageFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        return true;
    }

    /**
     * Walks the array from the end. Null entries are skipped, and the first non-null entry that is
     * not a regular file gives false. A null array is false and an empty array is true.
     */
    boolean areAllFiles(File[] files) {
        if (files == null) {
            return false;
        }

        int i = files.length;
        while (i-- > 0) {
            if (files[i] == null || files[i].isFile()) {
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * True only when the path and a registered codec exist and the codec's probe recognises the
     * path. In every other case a message is shown and false is returned.
     */
    public static boolean isValidImagePath(String path) {
        ImageCodec codec = ImageRegistry.get();
        if (path != null && codec != null && (codec == null || codec.probe(path) != null)) {
            return true;
        } else {
            MessageBox.showMessage("w10418");
            return false;
        }
    }

    /**
     * Inserts each chosen image in turn, starting at the active cell and, in overwrite mode,
     * stepping one cell or one door in the configured direction. All results go into one
     * ChangeList, which is committed and recorded under a change or insert label.
     */
    public void insertPictures(Workbook workbook, SheetView sheetView, Frame frame, int cursor) {
        AppContext appCtx = sheetView.getAppContext();
        String[] paths = MediaUtil.chooseImages(appCtx, frame);
        if (paths == null || paths.length <= 0) {
            return;
        }

        int viewMode = appCtx.getSettings().getMode();
        SheetModel sheetModel = workbook.getActiveSheet();
        // Overwrite, meaning in-cell pictures, needs an unprotected sheet and a mode below 2.
        // Without it row and col never move, so every picture anchors to the same cell.
        boolean overwrite = !sheetModel.isProtected() && viewMode < 2;
        int direction = appCtx.getSettings().getInsertDirection();
        int row = sheetModel.getActiveRow();
        int col = sheetModel.getActiveCol();
        int length = paths.length;
        int startRow = row;
        int startCol = col;
        int moveStep = 1;
        ChangeList cl = new ChangeList();
        Vector<?> doorList = sheetModel.getDoorList();
        CellRange doorRange = null;
        int doorCount = 0;
        if (doorList != null) {
            doorCount = doorList.size();
        }

        // Before each insert the start cell snaps to the top-left of a door that contains the
        // current cell, and the step grows by the door's span. Example: a door three rows tall
        // with direction down gives a step of 3, so the next picture lands below the door.
        for (int i = 0; i < length; i++) {
            moveStep = 1;
            startRow = row;
            startCol = col;
            for (int j = 0; j < doorCount; j++) {
                doorRange = (CellRange)doorList.get(j);
                if (doorRange != null && doorRange.contains(row, col)) {
                    startRow = doorRange.getStartRow();
                    startCol = doorRange.getStartCol();
                    if (direction == 0 || direction == 2) {
                        moveStep += doorRange.getRowSpan() - 1;
                    } else {
                        moveStep += doorRange.getColSpan() - 1;
                    }
                    break;
                }
            }
            String path = paths[i];
            if (path == null) {
                MessageBox.showMessage("w10418");
            } else {
                // A blocked cell ends the whole batch, but only while the view has focus and
                // overwrite is on.
                if (sheetView.hasFocus() && overwrite && isCellBlocked(sheetModel, startRow, startCol)) {
                    break;
                }

                cl.add(insertPictureObject(sheetView, path, sheetModel, startRow, startCol, overwrite, true));

                boolean isLive = appCtx.isLiveUpdate();
                if (isLive) {
                    appCtx.setLiveUpdate(false);
                }

                if (!sheetModel.isProtected() && overwrite) {
                    switch (direction) {
                    case 0: // down
                        row += moveStep;
                        break;
                    case 1: // right
                        col += moveStep;
                        break;
                    case 2: // up
                        row -= moveStep;
                        break;
                    case 3: // left
                        col -= moveStep;
                        break;
                    default:
                        break;
                    }

                    // Moving past the first or last row (1048575) or column (16383) ends the whole
                    // batch, so no further paths are inserted.
                    if (row < 0 || col < 0 || row > 1048575 || col > 16383) {
                        if (isLive) {
                            appCtx.setLiveUpdate(true);
                        }
                        break;
                    }
                }

                if (isLive) {
                    appCtx.setLiveUpdate(true);
                }
            }
        }

        // The list is committed even when empty, but it is recorded only when it holds changes.
        // Cursor 5 picks the label "Change picture" and anything else "Insert picture".
        cl.commit();
        if (!cl.isEmpty()) {
            EmbedSSUtil.embedCell(cl, workbook, cursor == 5
                ? "更改图片" : "插入图片");
        }

    }

    /**
     * Renders the top-left area of the sheet that first fills a 209x208 preview. Hidden rows and
     * columns add nothing to the totals.
     */
    private static Image renderSheetPreview(SheetView sheetView, SheetModel sheetModel) {
        if (sheetModel == null) {
            return null;
        }

        int w = 209;
        int h = 208;
        int r = 0;
        int c = 0;
        int rowSpan = 0;
        int colSpan = 0;
        
        // count the rows and columns that fill the preview size
        while (true) {
            // The post-increment leaves r one past the last row counted. Example: rows 20 high
            // reach 220, which is at least 208, after 11 rows, so r is 11 and the end row is 10.
            // If the limit is reached with no visible height, the end row is 0.
            rowSpan += getRowSpan(sheetModel, r++);
            if (rowSpan < h && (r < 1048576)) {
                continue;
            }
            break;
        }

        while (true) {
            colSpan += getColumnSpan(sheetModel, c++);
            if (colSpan < w && (c < 16384)) {
                continue;
            }
            break;
        }

        return renderRange(sheetView, sheetModel, 0, 0, (rowSpan > 0) ? (r - 1) : 0, (colSpan > 0) ? (c -1) : 0, w, h);
    }

    /**
     * Builds the cell content for the range through a class loaded by name, paints it onto a white
     * ARGB image of the given size, and returns that image. Width fitting is off and height
     * fitting is on during the paint.
     */
    public static Image renderRange(SheetView sheetView, SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, int w, int h) {
        AppContext appCtx = sheetModel.getDocument().getAppContext();
        ChartCellContent ccc = (ChartCellContent) ClassLoaderUtil.newInstance("b.a2.j.m.l", appCtx,
                sheetModel.getSheetId(), startRow, startCol, endRow, endCol);
        ccc.attachTo(appCtx, sheetModel.getWorkbook().getBookName());
        ccc.setEditable(true);
        ccc.setPrintable(true);
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) bi.getGraphics().create();
        Rectangle rect = new Rectangle(0, 0, w, h);
        g2d.setColor(Color.white);
        g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
        CellPainter.setFitWidth(appCtx, false);
        CellPainter.attachContainer(appCtx, sheetView);
        CellPainter.setFitHeight(appCtx, true);
        CellPainter.paintCell(sheetModel.getWorkbook(), g2d, rect, ccc, false);

        return bi;
    }

    /**
     * A hidden column counts as zero width, so the preview skips it.
     */
    private static int getColumnSpan(SheetModel sheetModel, int col) {
        if (sheetModel.isColHidden(col)) {
            return 0;
        } else {
            return sheetModel.getColWidth(col);
        }
    }

    /**
     * A hidden row counts as zero height, for the same reason.
     */
    private static int getRowSpan(SheetModel sheetModel, int row) {
        if (sheetModel.isRowHidden(row)) {
            return 0;
        } else {
            return sheetModel.getRowHeight(row);
        }
    }

    /**
     * Renders the active sheet's preview and stores it on the document model through ValueUtil.
     */
    public static void applyCellImage(Document2 doc, DocumentModel docModel) {
        Image image = renderSheetPreview((SheetView)doc, docModel.getBook().getActiveSheet());
        ValueUtil.setImage(image, docModel);
    }

    /**
     * Rewrites each numeric cell in every sheet to the value read back from its formatted text,
     * then runs a natural recalculation. The wait cursor is shown meanwhile and reset on every
     * exit. The rewrite runs only while automatic calculation is on, but the recalculation always
     * runs once the workbook and sheet list exist.
     */
    public static void refreshFormattedCells(Document2 doc) {
        if (doc == null) {
            return;
        }

        SheetView sheetView = (SheetView)doc;
        Cursor c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        sheetView.setCursor(c);
        Workbook workbook = sheetView.getActiveWorkbook();
        if (workbook == null) {
            sheetView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        Vector<?> sheetList = workbook.getSheetList();
        if (sheetList == null) {
            sheetView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        if (workbook.isAutoCalcEnabled()) {
            for (int i = sheetList.size() - 1; i >= 0; i--) {
                SheetModel sheetModel = (SheetModel) sheetList.get(i);
                for (int r = sheetModel.getRowCount() - 1; r >= 0; r--) {
                    for (int col = sheetModel.getColumnsInRow(r) - 1; col >= 0; col--) {
                        CellData cellData = sheetModel.getCell(r, col);
                        if (cellData == null) {
                            continue;
                        }

                        Object value = cellData.getValue();

                        // 0: double, 1: long, 2: not a number
                        int x = 2;
                        if (value instanceof Long) {
                            x = 1;
                        } else if (value instanceof Double) {
                            x = 0;
                        }

                        if (x != 2) {
                            CellStyle cs = sheetModel.getCellStyle(r, col);

                            // Cells with no style, or with format types 0, 4, 5, 7 or 9, keep
                            // their values.
                            if (cs == null || cs.formatType == 0 || cs.formatType == 4 || cs.formatType == 5 ||
                                cs.formatType == 7 || cs.formatType == 9) {
                                continue;
                            }

                            // Format type 10 is rewritten only when a number format exists and
                            // does not end with "General".
                            if (cs.formatType == 10 && !(cs.numberFormat != null && !cs.numberFormat.endsWith("General"))) {
                                continue;
                            }
                            
                            FormatResult fmtResult = NumberFormatter.format(x, value, cs.formatType, cs.numberFormat,
                                CellLookup.getFormatSource(sheetModel, cs),
                                CellLookup.getFormatArg(cs),
                                5000,
                                sheetView.getAppContext().getSettings().getCalcMode(sheetModel.getDocument()));
                            if (fmtResult != null) {
                                String eval = fmtResult.getText().trim();
                                // If the formatted text fails to evaluate, the exception is
                                // swallowed and the cell keeps its old value.
                                try {
                                    sheetModel.setCellValue(r, col, FormulaEvaluator.evaluateObject(eval, sheetModel, (short) 0));
                                } catch (Exception e) {}
                            }
                        }
                    }
                }
            }
        }

        RecalcEngine.runNaturalRecalc(workbook);
        sheetView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        workbook.getActiveSheet().markChanged(16777216L);
    }

    /**
     * Returns NaN unless the cell's format type is 1, 2, 3 or 11. Otherwise d is rounded to the
     * number of zeros after the point. Example: the format 0.00 gives roundTo(d, 2).
     */
    public static double formatNumberAt(SheetModel sheetModel, int row, int col, double d) {
        CellStyle cs = sheetModel.getCellStyle(row, col);
        if (cs == null || (cs != null && !(cs.formatType == 1
            || cs.formatType == 2 || cs.formatType == 3 || cs.formatType == 11))) {
            return Double.NaN;
        }

        return DecimalUtil.roundTo(d, countLeadingZerosAfterPoint(cs.numberFormat));
    }

    /**
     * Returns the formatted text only for format type 1 and a value that normalises to a Long or
     * Double. Every other case gives null.
     */
    public static String getCellFormattedText(SheetModel sheetModel, int row, int col) {
        CellStyle cs = sheetModel.getCellStyle(row, col);
        Object value = sheetModel.getCellValue(row, col);
        if (cs == null || value == null || (cs != null && cs.formatType != 1)) {
            return null;
        }

        int formatType = cs.formatType;
        String formatter = cs.numberFormat;
        int type = 2;
        value = FunctionDispatcher.normalizeValue(value);
        if (value instanceof Long) {
            type = 1;
        } else if (value instanceof Double) {
            type = 0;
        }

        if (type == 2) {
            return null;
        }

        FormatResult fmtResult = NumberFormatter.format(type, value,
            formatType, formatter, 
            CellLookup.getFormatSource(sheetModel, cs),
            CellLookup.getFormatArg(cs),
            5000,
            sheetModel.getDocument().getAppContext().getSettings().getCalcMode(sheetModel.getDocument()));

        return fmtResult == null ? null : fmtResult.getText();
    }

    /**
     * For a numeric style of format type 1 to 3, re-parses every cell in each selected range on
     * each selected sheet. Each sheet then recalculates only the bounding box of the cells that
     * were touched. Nothing happens without edit rights, and the active cell is shown again at the
     * end.
     */
    public static void reapplyNumberFormat(SheetView sheetView, CellStyle cellStyle) {
        if (!cellStyle.numeric || !(cellStyle.formatType == 1
            || cellStyle.formatType == 2 || cellStyle.formatType == 3)) {
            return;
        }

        Workbook workbook = sheetView.getActiveWorkbook();
        if (!sheetView.getAppContext().getSettings().canEditBook(workbook.getDocument())) {
            return;
        }

        Vector<?> ranges = workbook.getSelectedRanges();
        int[] sheetIndexes = workbook.getSelectedSheetIndexes();
        int rangeCount = ranges.size();
        while (rangeCount-- > 0) {
            CellRange range = (CellRange)ranges.get(rangeCount);
            int startRow = range.getStartRow();
            int startCol = range.getStartCol();
            int endRow = range.getEndRow();
            int endCol = range.getEndCol();
            for (int sheetIndex : sheetIndexes) {
                SheetModel sheetModel = workbook.getSheet(sheetIndex);
                // The empty range starts unset, and expandRange treats -1 bounds as unset. A start
                // row still at -1 therefore means no cell was touched, and the recalculation is
                // skipped.
                CellRange eff = new CellRange();
                for (int r = startRow; r <= endRow; r++) {
                    for (int c = startCol; c <= endCol; c++) {
                        if (parseAndStoreNumber(sheetModel, r, c)) {
                            expandRange(eff, r, c);
                        }
                    }
                }

                if (eff.getStartRow() != -1) {
                    RecalcEngine.recalcRange(workbook, sheetModel, eff.getStartRow(), eff.getStartCol(), eff.getEndRow(), eff.getEndCol());
                }
            }
        }

        sheetView.getAppContext().inputHandler
            .displayCell(sheetView.getActiveRow(), sheetView.getActiveCol(), null);
    }

    /**
     * Grows the range to include the cell, replacing unset -1 bounds. Example: a range of
     * (2,3)-(2,3) plus the cell (5,1) becomes (2,1)-(5,3).
     */
    private static void expandRange(CellRange range, int row, int col) {
        int startRow = range.getStartRow();
        int startCol = range.getStartCol();
        int endRow = range.getEndRow();
        int endCol = range.getEndCol();

        range.setBounds(
            (startRow == -1) ? row : (startRow > row ? row : startRow),
            (startCol == -1) ? col : (startCol > col ? col : startCol),
            (endRow == -1) ? row : (endRow < row ? row : endRow),
            (endCol == -1) ? col : (endCol < col ? col : endCol));
    }

    /**
     * Parses the formatted text with its commas removed, as a Double when a dot is present and as
     * a Long otherwise. Example: 1,234.50 gives 1234.5 and 1,234 gives 1234. Text that is not a
     * plain number makes valueOf throw NumberFormatException, which is not caught here. Formula
     * cells keep their content but still return true, so they are recalculated.
     */
    private static boolean parseAndStoreNumber(SheetModel sheetModel, int row, int col) {
        Number value;
        String fmtText = getCellFormattedText(sheetModel, row, col);
        if (fmtText == null) {
            return false;
        }

        fmtText = fmtText.trim();
        if (fmtText.indexOf(',') != -1) {
            fmtText = fmtText.replaceAll(",", "");
        }

        if (fmtText.lastIndexOf('.') != -1) {
            value = Double.valueOf(fmtText);
        } else {
            value = Long.valueOf(fmtText);
        }

        Object o = sheetModel.getCellValue(row, col);
        if (o instanceof CellWrapper) {
            o = ((CellWrapper)o).getValue();
        }

        if (o instanceof Formula) {
            return true;
        }

        o = sheetModel.getCellValue(row, col);
        // A wrapped value is updated inside its wrapper, which keeps the wrapper in the cell.
        if (o instanceof CellWrapper) {
            ((CellWrapper)o).setValue(value);
        } else {
            sheetModel.setCellValue(row, col, value);
        }
        return true;
    }

    /**
     * Counts the run of '0' characters after the first ".0" in the format. Example: 0.000 gives 3
     * and 0.0# gives 1, while 0.#0 and #,##0 give 0.
     */
    private static int countLeadingZerosAfterPoint(String formatter) {
        int index = formatter.indexOf(".0");
        if (index == -1) {
            return 0;
        }

        int ret = 0;
        index++;
        while (index < formatter.length() && (formatter.charAt(index) == '0')) {
            ret++;
            index++;
        }

        return ret;
    }

    /** Pastes the picture file at path into the active cell of the book's active sheet. */
    public static Change pastePicture(Workbook book, String path) {
        // Returns null if there is no active sheet, app context or active view. Otherwise the
        // picture goes to the sheet's active cell with applyChanges and addSelection both true.
        SheetModel sheet = book.getActiveSheet();
        emo.system.AppContext app = book.getModel().getAppContext();
        if (sheet == null || app == null || app.getActiveView() == null) {
            return null;
        }
        return insertPictureObject(app.getActiveView(), path, sheet, sheet.getActiveRow(), sheet.getActiveColumn(), true, true);
    }
}
