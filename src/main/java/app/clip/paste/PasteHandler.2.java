package app.clip.paste;

import app.draw.edit.DocumentSettings;
import app.editor.special.SpecialEditor;
import app.export.html.HtmlBuilder;
import app.layout.ChartHolder;
import app.chart.view.SheetComponent;
import app.model.sheet.ActiveEditor;
import app.model.sheet.Assistant;
import app.book.ClipState;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.assist.AssistantInterface;
import app.object.ole.OleHelper;
import app.print.action.FillResultHandler;
import app.formula.ui.FormulaBar;
import app.input.AttributeController;
import app.input.SheetView;
import app.sheet.text.cursor.TextCursor;
import app.text.edit.EditorRefresher;
import app.text.view.DocumentView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.GraphicUtil;
import app.ss.util.ImageUtil;
import app.ss.util.ObjectFactory;
import app.ss.util.ValueUtil;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartFactory;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.text.TextClipSupport;
import java.awt.Image;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;

// Handles clipboard paste operations for the application.
public class PasteHandler {
    /**
     * History position at the moment copy marks were placed. Compared later to tell whether the
     * sheet has changed since the copy.
     */
    protected static int pasteIndex;
    private static int pasteOffset = 0;
    private static boolean busy = false;
    private static int lastPasteIndex = 0;
    /**
     * Gates showError: after one message is shown it stays false, so later errors are silent until
     * pasteAt turns it back on.
     */
    private static boolean autoUpdate = true;
    private static int accumulatedWidth = 0;
    /**
     * When set, pasteAt uses key e10863, keeps autoUpdate as it is and leaves ClipState alone.
     */
    private static boolean accumulateExtent = false;
    private static String messageKey = "w10087";
    /**
     * Set to false when pasteAt refuses a paste (sheet id 0 or too many regions).
     */
    public static boolean pasteOk = true;
    /**
     * Reset on every executePaste call. Set only when an object or chart selection was put on the
     * clipboard.
     */
    private static boolean clipRequested = false;

    /**
     * Puts the current selection on the clipboard and returns true when handled, false after
     * showing a message. Sources are tried in this order: a whole chart sheet, a shape's text
     * editor, chart text, selected objects, the cell editor, the name box, the formula bar, and
     * finally cell ranges. With pasteMode 0 a cell clip is kept in SheetClipUtils.clipItem and
     * does not go to the system clipboard.
     */
    public static boolean executePaste(Workbook workbook, SheetModel sheet, Vector reservedRanges, int pasteMode, boolean saveMode)
    {
        pasteOffset = 0;
        clipRequested = false;

        AppContext context = sheet.getOwner().getContext();

        context.getActionManager().setSelected(86, true);

        ClipState clipState = workbook.getClipState();
        // Clears any recorded repeat-paste position so a later paste doesn't reuse the previous
        // target.
        clipState.reset();

        SheetView sheetView = (SheetView) context.getView();
        ChartControl chartCtrl = ChartFactory.getActiveChart(context, true);
        // A chart sheet with nothing selected inside the chart is copied as a whole: a holder
        // object, a rendered picture and a link-capable clip.
        if (sheet.isChartSheet() && sheetView.getActiveChart().getMediator().getSelectedObjects() == null) {
            if(chartCtrl != null && chartCtrl.isTextEditing()) {
                DocumentView docView = chartCtrl.getTextEditor();
                docView.getEditActions().copy(docView);
                return true;
            }
            clearPasteState(context);
            if(pasteMode != 0){
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    context.getActionManager().setEnabled(288, false);
                }
            }

            ClipItem clipEntry = context.getClipboard().createClipItem(context);
            // addr[3] and addr[4] are also the create arguments below, so the clip root and the
            // created holder agree.
            int[] addr = new int[]{0, 65536, sheet.getBinder().getId(), 202, 1, -1, -1};
            ChartHolder holder = (ChartHolder) CodecUtil.createObject(sheet.getBinder(), addr[3], addr[4], clipEntry.getDataBinder(), 16777216);
            Assistant cellWrapper = new CellBlock(workbook, sheet);
            cellWrapper.setRowOffset(0);
            cellWrapper.setColumnOffset(0);
            cellWrapper.setChartCopy(true);
            clipEntry.setAssistant((AssistantInterface)cellWrapper);
            clipEntry.setRoots(new int[][][]{{addr}});
            clipEntry.setSourceObjectType(0);
            clipEntry.setSourceApplicationType(0);
            clipEntry.setSourceBinderName(workbook.getName());
            clipEntry.setSourceSheetID(sheet.getId());
            clipEntry.setShapeType(5);

            ChartHolder sourceHolder = (ChartHolder) workbook.getSheetObject(sheet.getId());
            SheetModel clipSheet = clipEntry.getDataBinder().getWorkbook().getSheet(sheet.getId());
            clipSheet.setChartSheet(true);
            // The clip shape takes the source holder's width and height so the pasted chart keeps
            // its size.
            GraphicUtil.setShapeAttribute(clipSheet.getBinder(), holder.getObjectId(), 196608, 16277, sourceHolder.getSize().getWidth());
            GraphicUtil.setShapeAttribute(clipSheet.getBinder(), holder.getObjectId(), 196608, 16278, sourceHolder.getSize().getHeight());
            ISolidObject chart = sheetView.getShapeView().getSolidObject(sourceHolder);
            // Placing the chart at the origin makes the rendered image cover exactly the holder's
            // area.
            chart.setBounds(0.0f, 0.0f, sourceHolder.getSize().getWidth(), sourceHolder.getSize().getHeight());
            Image img = ImageUtil.createImage(new ISolidObject[]{chart}, true);
            // The pointers are stored on the binder before dispose; the local is cleared so the
            // disposed object is not reused.
            sheet.getBinder().setAttribute(48, chart.getDataPointer());
            sheet.getBinder().setAttribute(26, chart.getShapePointer());
            chart.dispose();
            chart = null;

            saveImageClip(img, clipEntry, holder.getObjectId(), -1);
            clipEntry.setCanPasteLink(true);
            clipEntry.setCanPasteAsLink(false);
            context.getClipboard().addClip(context, clipEntry);
            busy = false;
            ((AttributeController)context.getControllers().getController(null, 0)).update(null, 0);
            resetPasteTargets(AppContext.pasteTargets);
            return true;
        }

        IShapeMediator view;
        // An open shape text editor wins unless the name box is being edited. Selected equations
        // and SpecialEditor go to the equation handler instead.
        if (sheetView != null && (view = sheetView.getShapeMediator()) != null && view.getView().getEditor() != null && !context.inputBar.isNameBoxEditing()) {
            if (context.getEquationManager().getSelectEquation() == -1 && !(view.getView().getEditor() instanceof SpecialEditor)) {
                DocumentView docView = (DocumentView)view.getView().getEditor();
                docView.getEditActions().copy(docView);

                // For a single selected object of type 10 or 7, a type-1 text clip gets the
                // document text and loses paste-link.
                if (view.getSelectedObjects() != null && view.getSelectedObjects().length == 1 && (view.getSelectedObjects()[0].getObjectType() == 10 || view.getSelectedObjects()[0].getObjectType() == 7)) {
                    ClipItem te = context.getClipboard().getClip(context);
                    if (te.getSourceObjectType() == 1) {
                        te.setCanPasteLink(false);
                        TextClipSupport.fillClip(docView.getDocument(), te);
                    }
                }
            } else {
                context.getEquationHandler().copy(context);
            }
            resetPasteTargets(AppContext.pasteTargets);
            return true;
        }

        if (chartCtrl != null && chartCtrl.isTextEditing()) {
            DocumentView docView = chartCtrl.getTextEditor();
            docView.getEditActions().copy(docView);
            return true;
        }

        sheetView.getEditManager().setStatus("");
        ISolidObject[] selection = (ISolidObject[])null;

        if (chartCtrl != null) {
            IShapeMediator mediator = chartCtrl.getMediator();
            IShapeMediator subMediator = null;
            if (mediator != null) {
                subMediator = (IShapeMediator)mediator.call(3, (Object)null);
            }
            // The sub-mediator is used when it has an object selection, or when a chart sheet's
            // whole chart (part -2) has nothing selected.
            if ((subMediator != null && subMediator.isObjectSelect()) || (chartCtrl.getSelectedPart() == -2 && chartCtrl.getMediator().getSelectedObjects() == null && sheet.isChartSheet())) {
                mediator = subMediator;
            }
            if (mediator != null) {
                selection = mediator.getSelectedObjects();
            }
            // For part 0, the selection of the embedded sheet component replaces the mediator's
            // selection.
            if (chartCtrl.getSelectedPart() == 0) {
                JComponent comp = chartCtrl.getEditorComponent();
                if (comp != null && comp instanceof SheetComponent) {
                    selection = ((SheetComponent)comp).getMediator().getSelectedObjects();
                }
            }
        }

        if ((sheetView.getChartSelection().isSelected() && !context.inputBar.isNameBoxEditing()) || selection != null) {
            ISolidObject[] objs = sheetView.getShapeView().getSelectedObjects(3);
            clearPasteState(context);
            pasteIndex = context.getHistory().getPosition();
            if (selection != null) {
                // An empty selection copies nothing but still counts as handled.
                if (selection == null || selection.length == 0) {
                    return true;
                }
                context.getClipboard().addClip(context, buildObjectClip(workbook, sheet, selection, true));
            } else {
                if (objs == null || objs.length == 0) {
                    return true;
                }
                context.getClipboard().addClip(context, findClipItem(workbook, sheet, objs));
            }

            // 0 marks an object copy. The cell path uses 3 for a partial range and 4 for a
            // full-sheet range.
            lastPasteIndex = 0;
            ((AttributeController)context.getControllers().getController(null, 0)).update(null, 0);
            busy = false;
            clipRequested = true;
            return true;
        }

        // With a cell editor open only a TextCursor can copy. Any other editor type shows w10629
        // and fails.
        if (sheetView.getEditManager().getActiveEditor() != null) {
            resetPasteTargets(AppContext.pasteTargets);
            ActiveEditor active = sheetView.getEditManager().getActiveEditor();

            if (active instanceof TextCursor) {
                TextCursor tc = (TextCursor) active;
                tc.getEditor().getEditActions().copy(tc.getEditor());
                ((AttributeController)context.getControllers().getController(null, 0)).update(null, 0);
                return true;
            }

            MessageBox.show("w10629");
            return false;
        }

        if (context.inputBar.isNameBoxEditing()) {
            DocumentView view2 = ((FormulaBar)context.inputBar).nameEditor.getEditor();
            view2.getEditActions().copy(view2);
            return true;
        }

        if (context.inputBar.isFormulaEditing()) {
            DocumentView view2 = ((FormulaBar)context.inputBar).formulaField;
            view2.getEditActions().copy(view2);
            return true;
        }

        // No region left after filter splitting means there is nothing to copy.
        Vector regions = SheetClipUtils.splitRegionsByFilter(sheet, reservedRanges);
        if (regions.size() == 0) {
            MessageBox.show("w10629");
            return false;
        }

        if (regions.size() != 1) {
            Vector pasteRegions = (Vector) ValueUtil.normalize(regions);
            // Several regions are accepted only if they form a regular grid after normalizing.
            // Otherwise a message is shown, the embedded level is dropped and nothing is copied.
            if (!SheetClipUtils.isRegularGrid(pasteRegions)) {
                MessageBox.show("w10011");
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    sheet.getOwner().getContext().getActionManager().setEnabled(288, false);
                }
                return false;
            }

            clearPasteState(sheet.getOwner().getContext());
            // Any pasteMode other than 0 leaves the embedded level and disables that action, as in
            // the other copy paths.
            if(pasteMode != 0){
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    sheet.getOwner().getContext().getActionManager().setEnabled(288, false);
                }
            }

            CellRange[][] ranges = SheetClipUtils.toGrid(pasteRegions);
            ClipItem clipEntry = buildGridClip(workbook.getMainControl().getContext(), workbook, sheet, ranges, ENativeMethods.getRuningEIOCount());

            if(pasteMode != 0){
                clipEntry.setDelayFlag(true);
                clipEntry.setTooltip(SheetClipUtils.getClipboardText(clipEntry));
                // HTML is added when saving, or when the copy-html setting is on in mode 1. The
                // single-region path uses the same test for asImage.
                if(saveMode || (context.getSettings().isCopyHtml() && pasteMode == 1)){
                    clipEntry.setData(ClipItem.HTML_DATAFLAVOR, HtmlBuilder.build(0, sheet));
                }
                context.getClipboard().addClip(context, clipEntry);
            } else {
                // pasteMode 0 keeps the clip off the system clipboard and only clears the paste
                // targets.
                SheetClipUtils.clipItem = clipEntry;
                resetPasteTargets(AppContext.pasteTargets);
            }

            // Flattens the grid row by row into cloned ranges so the copy marks never share
            // objects with the clip. For example, a 2x3 grid gives 6 entries, and ranges[1][0]
            // lands at index 3.
            int rowCount = ranges.length;
            int colCount = ranges[0].length;
            CellRange[] block = (CellRange[]) null;
            if (rowCount > 0) {
                block = new CellRange[rowCount * colCount];
                int idx = 0;
                for  (int i = 0; i < rowCount; ++i) {
                    for (int j = 0; j < colCount; ++j) {
                        block[idx++] = (CellRange) ranges[i][j].clone();
                    }
                }
            }

            ((CellBlock)clipEntry.getAssistant()).setSourceSelection(sheetView.getSelection());
            sheetView.setCopyMarks(block, false);
            sheetView.setCopySheet(sheet.getId());
            // Recorded after the marks are set, so later history entries show the marked source
            // may have changed.
            pasteIndex = sheet.getOwner().getContext().getHistory().getPosition();
            lastPasteIndex = 0;
        } else {
            clearPasteState(sheet.getOwner().getContext());
            if(pasteMode != 0){
                if(EmbedSSUtil.level > 0){
                    EmbedSSUtil.setLevel((byte)0);
                    sheet.getOwner().getContext().getActionManager().setEnabled(288, false);
                }
            }
            busy = false;
            boolean asImage = saveMode || (context.getSettings().isCopyHtml() && pasteMode == 1);
            addClipItem(workbook, sheet, regions, sheetView, pasteMode, asImage);
            if (SheetClipUtils.isFullSheetRange(regions)) {
                lastPasteIndex = 4;
            } else {
                lastPasteIndex = 3;
            }
        }

        // The marquee starts only when the view has a timer for it.
        if (sheetView != null && sheetView.getMarqueeTimer() != null) {
            sheetView.startMarquee();
        }

        sheetView.getEditManager().showPrompt(sheet, pasteMode == 0 ? "使用鼠标对对象应用复制格式" : "选定目标区域，然后按 Enter 或选择“粘贴”命令");
        busy = false;

        ((AttributeController)sheet.getOwner().getContext().getControllers().getController(null, 0)).update(null, 0);
        return true;
    }

    /**
     * Shows at most one message until autoUpdate is set again.
     */
    private static void showError(String msg) {
        if (autoUpdate) {
            MessageBox.show(msg);
            autoUpdate = false;
        }
    }

    public static void pasteClip(Workbook workbook, SheetModel sheet, Vector regions, ClipItem clipEntry) {
        int[] singleSheet = new int[]{sheet.getId()};
        pasteItem(workbook, sheet, singleSheet, regions, clipEntry);
    }

    /**
     * Dispatches on payload type and source object type. Images and files are refused for more
     * than one target sheet, and a refusal returns before cancelPaste. Payloads of other types
     * write nothing but still end the paste.
     */
    public static void pasteItem(Workbook workbook, SheetModel sheet, int[] sheetIds, Vector regions, ClipItem clipEntry) {
        Object payload = clipEntry.getData();
        SheetView sheetView = (SheetView)sheet.getOwner().getContext().getView();
        // Ends any edit in progress before clip data is written into the sheet.
        workbook.getMainControl().finishEditing();

        if (payload instanceof DocumentModel) {
            switch (clipEntry.getSourceObjectType()) {
                case 0:
                    pasteSheetData(workbook, sheet, sheetIds, regions, clipEntry, (byte) 0, sheetView);
                    break;
                case 1:
                    pasteAllSheets(workbook, sheetIds, regions, clipEntry, sheetView);
                    break;
                case 2:
                    pasteSequence(clipEntry, workbook, regions, sheetIds, sheetView, true);
                    break;
                case 4:
                    pasteToCells(clipEntry, workbook, sheetIds, sheetView);
                    break;
                case 5:
                    pasteEach(workbook, sheetIds, regions, clipEntry, sheetView);
                    break;
                default:
                    pasteToCells2(clipEntry, workbook, sheetIds, sheetView);
                    break;
            }
        } else if (payload instanceof String) {
            pasteClipboard((String)payload, clipEntry, workbook, sheet, sheetIds, regions, false, sheetView);
        } else if (payload instanceof Image) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return;
            }
            pasteImage((Image)payload, sheet, sheetView, false);
        } else if (payload instanceof File) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return;
            }
            pasteFile((File)payload, sheet, sheetView, false);
        }

        cancelPaste(sheet.getOwner().getContext());
    }

    /**
     * Like pasteItem, but collects the result as one ChangeList. Source type 1 goes through
     * pasteItems here, not pasteAllSheets. Any step returning null makes the whole result null.
     */
    public static Change buildPasteResult(Workbook workbook, int[] sheetIds, SheetModel sheet, Vector regions, ClipItem clipEntry) {
        Vector targetSheets = new Vector();
        // Ids with no matching sheet are skipped. If none match, the result is null.
        for (int i = 0; i < sheetIds.length; i++) {
            SheetModel m = workbook.getSheet(sheetIds[i]);
            if (m != null) {
                targetSheets.add(m);
            }
        }

        if (targetSheets.size() < 1) {
            return null;
        }

        SheetModel[] targets = new SheetModel[targetSheets.size()];
        targetSheets.toArray(targets);
        // Refused with W11392 when the door flag can be applied to the targets.
        if (DoorLayoutUtil.canApplyDoorsFlag(workbook, targets, regions, false)) {
            MessageBox.show("W11392");
            return null;
        }

        Object payload = clipEntry.getData();
        SheetView sheetView = (SheetView)sheet.getOwner().getContext().getView();
        ChangeList change = new ChangeList();
        workbook.getMainControl().finishEditing();

        if (payload instanceof DocumentModel) {
            switch (clipEntry.getSourceObjectType()) {
                case 0: {
                    Change c = pasteSheetData(workbook, sheet, sheetIds, regions, clipEntry, (byte) 0, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 1: {
                    Change c = pasteItems(workbook, sheetIds, regions, clipEntry);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 2: {
                    Change c = pasteSequence(clipEntry, workbook, regions, sheetIds, sheetView, true);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 4: {
                    Change c = pasteToCells(clipEntry, workbook, sheetIds, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                case 5: {
                    Change c = pasteEach(workbook, sheetIds, regions, clipEntry, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
                default: {
                    Change c = pasteToCells2(clipEntry, workbook, sheetIds, sheetView);
                    if (c == null) {
                        return null;
                    }
                    change.add(c);
                    break;
                }
            }
        } else if (payload instanceof String) {
            Change c = pasteClipboard((String)payload, clipEntry, workbook, sheet, sheetIds, regions, false, sheetView);
            if (c == null) {
                return null;
            }
            change.add(c);
        } else if (payload instanceof Image) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return null;
            }
            Change c = pasteImage((Image)payload, sheet, sheetView, false);
            if (c == null) {
                return null;
            }
            change.add(c);
        } else if (payload instanceof File) {
            if (sheetIds != null && sheetIds.length > 1) {
                MessageBox.show(messageKey);
                return null;
            }
            Change c = pasteFile((File)payload, sheet, sheetView, false);
            if (c == null) {
                return null;
            }
            change.add(c);
        }

        // Only reached when every step succeeded. Payloads of other types give an ended, empty
        // list.
        change.end();
        return change;
    }

    public static void pasteAt(Workbook workbook, SheetModel sheet, int[] sheetIds, Vector regions, int clipIndex) {
        // accumulateExtent switches the message key and keeps the current autoUpdate value. A run
        // of accumulated pastes then reports at most one error. Otherwise every call may show one
        // again.
        messageKey = accumulateExtent ? "e10863" : "w10087";
        autoUpdate = accumulateExtent ? autoUpdate : true;
        accumulatedWidth = 0;

        AppContext context = sheet.getOwner().getContext();
        SheetView sheetView = (SheetView)context.getView();

        // Without a sheet view there is nothing to paste into.
        if (sheetView == null) {
            return;
        }

        // Sheet id 0 is refused with an error and pasteOk = false.
        if (sheet.getId() == 0) {
            showError("w11392");
            pasteOk = false;
            return;
        }

        // An explicit clip index clears busy, so the region-count limit below applies only to the
        // default (-1) paste.
        if (clipIndex != -1) {
            busy = false;
        }

        workbook.getMainControl().finishEditing();
        IShapeMediator view = sheetView.getShapeMediator();

        if (view.getView().getEditor() != null) {
            // The default index (-1) may take an OLE object from the system clipboard before any
            // internal clip.
            if (clipIndex == -1 && context.getClipboard().hasOleObjectInSystem()) {
                OleHelper.pasteOle(context);
                return;
            }

            ClipItem clip = context.getClipboard().getClipItem(context, clipIndex == -1 ? 0 : clipIndex);
            if (clip == null) {
                return;
            }

            // Images cannot go into a shape's text editor.
            if (clip.getData() instanceof Image) {
                MessageBox.show(messageKey);
                return;
            }

            if (context.getEquationManager().getSelectEquation() != -1) {
                context.getEquationHandler().paste(context, clipIndex);
            } else {
                DocumentView docView = (DocumentView)view.getView().getEditor();
                // Font and layout are reset before the text is inserted.
                EditorRefresher.resetFont(docView.getTextComponent());
                EditorRefresher.resetLayout(docView.getTextComponent());
                docView.getEditActions().paste(docView, clipIndex);
            }

            return;
        }

        sheetView.getEditManager().setStatus("");
        ChartControl chartCtrl = findChart(sheetView);
        if (sheetView.getEditManager().getActiveEditor() != null) {
            if (chartCtrl != null && chartCtrl.isTextEditing()) {
                DocumentView docView = chartCtrl.getTextEditor();
                docView.getEditActions().paste(docView, clipIndex);
                return;
            }

            ActiveEditor active = sheetView.getEditManager().getActiveEditor();

            if (!(active instanceof TextCursor)) {
                return;
            }

            TextCursor tc = (TextCursor)active;
            tc.getEditor().getEditActions().paste(tc.getEditor(), clipIndex);

            if (context.inputBar.isFormulaEditing()) {
                tc.getEditor().getCaret().setVisible(false);
            }

            // A trailing '\r' is dropped before the text is mirrored into the input bar.
            String text = tc.getEditor().getText();
            if (text.charAt(text.length() - 1) == '\r') {
                text = text.substring(0, text.length() - 1);
            }

            SheetClipUtils.updateInputText(context, text);
            // The input bar gets the editor's selection so both show the same caret range.
            int[] start = new int[]{(int) tc.getEditor().getSelectionStart(), (int) tc.getEditor().getSelectionEnd()};
            context.inputBar.setSelection(start[0], start[1]);
            return;
        }

        if (context.inputBar.isNameBoxEditing()) {
            DocumentView view2 = ((FormulaBar)context.inputBar).nameEditor.getEditor();
            view2.getEditActions().paste(view2, clipIndex);
            return;
        }

        if (context.inputBar.isFormulaEditing()) {
            DocumentView view2 = ((FormulaBar)context.inputBar).formulaField;
            view2.getEditActions().paste(view2, clipIndex);
            return;
        }

        if (chartCtrl != null && chartCtrl.isTextEditing()) {
            DocumentView docView = chartCtrl.getTextEditor();
            docView.getEditActions().paste(docView, clipIndex);
            return;
        }

        if (clipIndex == -1 && context.getClipboard().hasOleObjectInSystem()) {
            OleHelper.pasteOle(context);
            return;
        }

        // HTML is enabled only while the clip is fetched. Clips without an assistant are converted
        // by PasteHelper first.
        context.getClipboard().pasteWithHtml(true);
        ClipItem clipEntry = context.getClipboard().getClipItem(context, clipIndex == -1 ? 0 : clipIndex);
        if (clipEntry.getAssistant() == null) {
            PasteHelper.pasteFromClip(context, clipEntry);
        }
        context.getClipboard().pasteWithHtml(false);

        // While busy is set, only a single target region is accepted, unless the clip is an auto
        // shape. Anything else ends in w10011 and pasteOk = false.
        if ((!busy || regions.size() == 1) || clipEntry.isCopyAutoShape()) {
            ChangeList changes = new ChangeList();
            ClipState clipState = workbook.getClipState();
            Change result = null;

            // ClipState is not touched while extents accumulate or for auto shapes. Those pastes
            // can't be repeated from the recorded cell.
            if (clipState != null && (!accumulateExtent && !clipEntry.isCopyAutoShape())) {
                // In mode 1 with a known source, the latest undo edit of this workbook is
                // discarded before the new paste is recorded.
                if (clipState.getMode() == 1 && clipState.getSource() != null) {
                    EmbedSSUtil.getUndoManager(context).discard(workbook, 1);
                }

                // On the first paste, ClipState has no row (-1), so the active cell is recorded.
                // On a repeat paste the target becomes only that recorded cell. For example, a
                // recorded row 4 and column 2 gives one CellRange(4, 2, 4, 2) in place of the
                // caller's regions.
                int targetRow = clipState.getRow();
                if (targetRow == -1) {
                    SheetModel sheetModel = workbook.getActiveSheet();
                    clipState.setRow(sheetModel.getActiveRow());
                    clipState.setColumn(sheetModel.getActiveColumn());
                } else {
                    int targetCol = clipState.getColumn();
                    Vector singleCell = new Vector();
                    CellRange range = new CellRange(targetRow, targetCol, targetRow, targetCol);
                    singleCell.add(range);
                    regions = singleCell;
                }
                clipState.setClipIndex(clipIndex == -1 ? 0 : clipIndex);
            }

            ChartControl objCtrl = (ChartControl)ObjectFactory.getActiveObject(context, false, false);
            if (sheetView.getActiveChart() != null && sheetView.getActiveChart().getMediator().isObjectSelect()) {
                objCtrl = sheetView.getActiveChart();
            }

            // An object controller with a selected part, a chart sheet, an object selection
            // outside table editing, or part -2 routes the paste into the object.
            boolean useInplaceEditor = objCtrl != null && (objCtrl != null && objCtrl.getSelectedPart() >= 0 && !objCtrl.isTextEditing() || sheet.isChartSheet() && !objCtrl.isTextEditing() || objCtrl != null && objCtrl.getMediator() != null && objCtrl.getMediator().getSelectedObjects() != null && objCtrl.getTableEditor() != null && !objCtrl.getTableEditor().isEditing() || objCtrl != null && objCtrl.getSelectedPart() == -2);

            if (useInplaceEditor) {
                // Pasting into an object is refused when the workbook is protected, editing is
                // disabled, or several sheets are selected.
                if (DoorLayoutUtil.isProtected(workbook) || !context.getSettings().isEditable(context) || sheetIds.length > 1) {
                    showError(messageKey);
                    return;
                }

                // Only auto shapes can go into an object. They become a single "paste" edit, and
                // the repeat position is cleared.
                if (clipEntry.isCopyAutoShape()) {
                    changes.add(insertItems(objCtrl, workbook, sheet, clipEntry, sheetView));
                    changes.end();
                    EmbedSSUtil.postEdit(context, changes, "粘贴", clipEntry.getSourceBinderName(), workbook.getName(), workbook.getSelectedSheets(), workbook.getSelectedSheets(), true, false, false);
                    if (clipState != null) {
                        clipState.reset();
                    }
                    return;
                }

                showError(messageKey);
                return;
            }

            Object data = clipEntry.getData();
            if (data instanceof DocumentModel) {
                sheetView.getChartSelection().stopChartEdit();
                // Auto recalculation is suspended while the cell data is written, then turned back
                // on once the result is collected.
                boolean keepSelection = context.isAutoRecalc();
                if (keepSelection) {
                    context.setAutoRecalc(false);
                }

                switch (clipEntry.getSourceObjectType()) {
                    case 0:
                        // This call passes -1 as the mode byte; pasteItem and buildPasteResult
                        // pass 0.
                        result = pasteSheetData(workbook, sheet, sheetIds, regions, clipEntry, (byte)-1, sheetView);
                        break;
                    case 1:
                        result = pasteAllSheets(workbook, sheetIds, regions, clipEntry, sheetView);
                        break;
                    case 2:
                        result = pasteSequence(clipEntry, workbook, regions, sheetIds, sheetView, false);
                        break;
                    case 4:
                        result = pasteToCells(clipEntry, workbook, sheetIds, sheetView);
                        break;
                    case 5:
                        result = pasteEach(workbook, sheetIds, regions, clipEntry, sheetView);
                        break;
                    default:
                        result = pasteToCells2(clipEntry, workbook, sheetIds, sheetView);
                        break;
                }

                // An empty or failed result records nothing and clears the repeat position.
                if (result == null || result.isEmpty()) {
                    if (clipState != null) {
                        clipState.reset();
                    }
                    return;
                }

                changes.add(result);
                // Captures the shape selection as it is after the paste.
                changes.add(new DocumentSettings(sheetView.getShapeView(), sheetView.getShapeView().getSelectedObjects()));
                if (keepSelection) {
                    context.setAutoRecalc(true);
                }
            } else if (data instanceof String) {
                result = pasteClipboard((String)data, clipEntry, workbook, sheet, sheetIds, regions, false, sheetView);
                changes.add(result);
            } else if (data instanceof Image) {
                if (sheetIds != null && sheetIds.length > 1) {
                    MessageBox.show(messageKey);
                    return;
                }
                // Image mode 2 passes false here; every other mode passes true.
                result = pasteImage((Image)data, sheet, sheetView, context.getSettings().getImageMode() != 2);
                changes.add(result);
            } else if (data instanceof File) {
                if (sheetIds != null && sheetIds.length > 1) {
                    MessageBox.show(messageKey);
                    return;
                }
                result = pasteFile((File)data, sheet, sheetView, context.getSettings().getImageMode() != 2);
                changes.add(result);
                changes.add(new DocumentSettings(sheetView.getShapeView(), sheetView.getShapeView().getSelectedObjects()));
            }

            changes.end();
            int[] srcRegion = (int[])null;
            // The source's selected sheets are used only while the source binder and its workbook
            // are still open; otherwise null is passed.
            if (context.getBinderManager().findBinder(clipEntry.getSourceBinderName()) != null && context.getBinderManager().findBinder(clipEntry.getSourceBinderName()).getWorkbook() != null) {
                srcRegion = context.getBinderManager().findBinder(clipEntry.getSourceBinderName()).getWorkbook().getSelectedSheets();
            }

            EmbedSSUtil.postEdit(context, changes, "粘贴", clipEntry.getSourceBinderName(), workbook.getName(), srcRegion, workbook.getSelectedSheets(), true, false, false);
            // The last undo edit is used as a FillResultHandler. It gets the target regions, which
            // may be the single recorded cell.
            ChangeList e = (ChangeList)EmbedSSUtil.getUndoManager(context).getLastEdit();
            if (e != null) {
                ((FillResultHandler)e).setRanges(regions, workbook.getActiveSheetId());
            }

            if (workbook.getActiveSheet() != null) {
                workbook.getActiveSheet().addState(0x20000000L);
            }

            // Records this edit and its sheet so the next paste can repeat at the stored position.
            if (clipState != null && (!accumulateExtent && !clipEntry.isCopyAutoShape())) {
                clipState.setEdit(changes);
                clipState.setSheetId(workbook.getActiveSheetId());
                clipState.setSheet(workbook.getActiveSheet());
                clipState.setPending(false);
                clipState.setView((SheetView)workbook.getMainControl().getContext().getView());
            }
        } else {
            // Reached only when busy is set and more than one region was given for a
            // non-auto-shape clip.
            showError("w10011");
            pasteOk = false;
        }
    }

}
