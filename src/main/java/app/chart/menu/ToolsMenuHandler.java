/*
 * Runs the tools menu commands: perform maps a command id to spell checking, the thesaurus,
 * Chinese script conversion, workbook sharing, sheet and workbook protection, revision handling
 * and several tool dialogs, and returns true when it took the command. Many actions branch on
 * whether state 81920 is set in the state manager. When it is set, they work on the text of the
 * shapes selected through the shape mediator; otherwise they work on the cell editor or the active
 * workbook. Spell check and thesaurus switch recording off while they run and switch it back on
 * afterwards. handleSpecial, the SpecialHandler entry point, applies list or special text
 * formatting to the active text.
 */
package app.chart.menu;

import app.dialog.options.OptionsData;
import app.dialog.options.OptionsDialog;
import app.revision.RevisionHighlightDialog;
import app.dialog.selection.SelectionDialog;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.model.sheet.ActiveEditor;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;
import app.model.media.data.MediaObjectData;
import app.model.text.object.SpecialHandler;
import app.draw.group.GroupShape;
import app.condformat.CondFormatRuleHelper;
import app.formula.fill.FormulaFiller;
import app.sheet.data.source.DropdownPanel;
import app.sheet.dialog.protect.ProtectFlagDialog;
import app.sheet.dialog.protect.ProtectStructureDialog;
import app.sheet.dialog.protect.ShareProtectDialog;
import app.sheet.dialog.protect.SharedSheetDialog;
import app.sheet.dialog.protect.SheetPasswordDialog;
import app.sheet.dialog.protect.SheetProtectDialog;
import app.sheet.dialog.tools.WorkbookDialog;
import app.sheet.dialog.validation.ValidationPopup;
import app.sheet.edit.RevisionTracker;
import app.overlay.ChineseScriptConverter;
import app.input.SheetView;
import app.sheet.text.edit.TextCursor;
import app.chart.util.ProtectionUtil;
import app.text.ShapeTextUtil;
import app.ui.bars.sync.RevisionNotifier;
import app.ui.bars.sync.ToolsNotifier;
import app.ss.util.SelectionUtil;

import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.thesaurus.ThesaurusDialog;
import emo.commonkit.spell.thesaurus.ThesaurusKit;
import emo.doors.FrameContext;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.net.onlinediscussion.SUtility;
import emo.system.CommandStates;
import emo.system.MessageBox;
import emo.system.clipart.ToolsMenuAction;
import emo.system.discussion.DiscussionDialog;

import java.util.List;

public class ToolsMenuHandler extends ToolsMenuAction implements SpecialHandler {
    /**
     * Checks spelling in one of three places. With state 81920 set, it checks the text of the
     * first selected shape that holds text. While the formula bar is editing through a TextCursor,
     * it checks that cursor's document view. Otherwise it opens a ControlSpelling dialog on the
     * whole active view.
     */
    public void spellCheck() {
        DocumentView documentView;
        // Recording is switched off only if it was on at entry, and only then is it restored at
        // the end and followed by a spelling notification.
        boolean removeLock = this.mainControl.isRecording();
        if (removeLock) {
            this.mainControl.setRecording(false);
        }
        if (this.mainControl.getStateManager().hasState(81920)) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] key = mediator.getSelectedObjects();
            documentView = findTextObject(key);
            if (documentView != null) {
                documentView.getTextEditor().checkSpelling(documentView);
                // The selected shapes are repainted because the check may have changed their text.
                mediator.getView().repaint(mediator.getSelectedObjects(), true);
            }
        } else {
            if (this.mainControl.getFormulaBar().isEditing()) {
                ActiveEditor gc = this.mainControl.getFormulaBar().getEditor();
                if (gc instanceof TextCursor) {
                    documentView = ((TextCursor) gc).getDocumentView();
                    if (documentView != null) {
                        documentView.getTextEditor().checkSpelling(documentView);
                        this.mainControl.getActiveView().repaintEditor();
                    }
                } else {
                    // A cell edit that is not a text cursor is ended before the spelling dialog
                    // opens on the whole view.
                    this.mainControl.getActiveView().stopEditing();
                    new ControlSpelling(this.mainControl, this.mainControl.getFrame(), true, this.mainControl.getActiveView());
                }
            } else {
                new ControlSpelling(this.mainControl, this.mainControl.getFrame(), true, this.mainControl.getActiveView());
            }
        }
        if (removeLock) {
            this.mainControl.setRecording(true);
            ToolsNotifier.notifySpelling(0);
        }
    }

    /**
     * Returns the document view of the first shape whose data is a MediaObjectData, walking into
     * composite shapes recursively through expandComposite. Before returning, it sets that view's
     * current object to the shape's data and moves the caret to the data's offset, so checking
     * starts inside that shape. Null entries are skipped, and a null array or a selection with no
     * text shape gives null.
     */
    private static DocumentView findTextObject(ISolidObject[] shapes) {
        if (shapes == null) {
            return null;
        }
        DocumentView dv = null;
        for (ISolidObject shape : shapes) {
            if (shape != null) {
                if (shape.isComposite()) {
                    dv = findTextObject(ShapeTextUtil.expandComposite(new ISolidObject[]{shape}));
                    if (dv != null) {
                        // A hit inside a composite ends the outer loop; a miss moves on to the
                        // next selected shape.
                        break;
                    }
                } else {
                    SolidContentInterface data = shape.getDataByPointer();
                    if (data instanceof MediaObjectData) {
                        dv = ((MediaObjectData) data).getDocumentView();
                        dv.setCurrentObject((MediaObjectData) data);
                        dv.getCaret().setOffset(((MediaObjectData) data).getOffset());
                        break;
                    }
                }
            }
        }
        return dv;
    }

    /**
     * Opens the thesaurus dialog for the document view found by PrintSettings.findDocumentView,
     * with recording suspended as in spellCheck. If the kit has no session, recording is restored
     * and the method returns without a dialog or a notification.
     */
    public void thesaurus() {
        boolean removeLock = this.mainControl.isRecording();
        if (removeLock) {
            this.mainControl.setRecording(false);
        }
        DocumentView documentView = PrintSettings.findDocumentView(this.mainControl);
        ThesaurusKit kit = new ThesaurusKit();
        if (kit.getSession() == null) {
            if (removeLock) {
                this.mainControl.setRecording(true);
            }
            return;
        }

        new ThesaurusDialog(kit, this.mainControl.getFrame(), true, documentView);
        // The kit is freed right after the dialog constructor returns.
        kit.freeThesaurus();
        if (removeLock) {
            this.mainControl.setRecording(true);
            ToolsNotifier.notifyThesaurus(0);
        }
    }

    /**
     * The share-workbook dialog opens only when the active document has a workbook; otherwise
     * message w10423 is shown.
     */
    public void shareWorkbook() {
        Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        if (book != null) {
            SUtility.showShareWorkBook(this.mainControl, this.mainControl.getFrame());
        } else {
            MessageBox.show("w10423");
        }
    }

    /**
     * Converts Traditional to Simplified Chinese using conversion code 20; convertToTraditional
     * uses 21. With state 81920 set, it works on the filtered selected shapes. In edit mode 1 with
     * a first shape present, it converts through the text editor of the shapes' document view.
     * Otherwise it converts the whole text of each text shape, and of each text shape directly
     * inside a selected group, inside one compound edit carrying the conversion label. Without
     * that state, ChineseScriptConverter converts the active workbook.
     */
    public void convertToSimplified() {
        IShapeMediator mediator;
        ISolidObject[] sos;
        DocumentView documentView;
        int i;
        if (this.mainControl.getStateManager().hasState(81920)) {
            mediator = this.mainControl.getShapeMediator();
            ISolidObject[] selectedobs = mediator.getSelectedObjects();
            sos = SelectionUtil.filterObjects(selectedobs);
            if (sos != null) {
                documentView = ShapeTextUtil.getDocumentView(sos);
                // When none of the selected shapes has a document view, there is nothing to
                // convert, and the method returns without repainting.
                if (documentView == null) {
                    return;
                }
                if (mediator.getView().getEditMode() == 1 && sos[0] != null) {
                    documentView.getTextEditor().convertChinese(documentView, 20);
                } else {
                    documentView.beginCompoundEdit();
                    for (i = 0; i < sos.length; i++) {
                        if ((sos[i].getDataByPointer() instanceof MediaObjectData)) {
                            applySimplified(sos[i]);
                        } else if ((sos[i] instanceof GroupShape)) {
                            // Members of a group are converted only when their own data is
                            // MediaObjectData; the walk does not go deeper than that.
                            ISolidObject[] obs = ((GroupShape) sos[i]).getObjects();
                            for (int j = 0; j < obs.length; j++) {
                                if ((obs[j].getDataByPointer() instanceof MediaObjectData)) {
                                    applySimplified(obs[j]);
                                }
                            }
                        }
                    }
                    documentView.endCompoundEdit("繁体中文转换为简体中文");
                }
            }
            // The repaint runs even when the filter returned null.
            mediator.getView().repaint(mediator.getSelectedObjects(), false);
        } else {
            ChineseScriptConverter.applySimplified(this.mainControl.getDocumentManager().getActiveDocument().getWorkbook());
        }
    }

    /**
     * Converts the whole text of one shape. The range array holds 1, 0, then the start and end
     * offsets of the shape's node in its document model; for example, a node spanning offsets 40
     * to 55 gives {1, 0, 40, 55}.
     */
    private void applySimplified(ISolidObject so) {
        MediaObjectData mod = (MediaObjectData) so.getDataByPointer();
        NodeRef ref = mod.getNodeRef();
        DocumentModel m = mod.getDocumentView().getDocument();
        mod.getDocumentView().getTextEditor().convertChineseRange(mod.getDocumentView(), 20,
                new long[] { 1, 0,
                        ref.getStartOffset(m), ref.getEndOffset(m) });
    }

    /**
     * Mirrors convertToSimplified with conversion code 21 and its own undo label. The local i
     * first holds the edit mode and is then reused as the loop index, which is safe because the
     * mode is compared before the loop starts.
     */
    public void convertToTraditional() {
        IShapeMediator mediator;
        ISolidObject[] sos;
        DocumentView documentView;
        int i;
        if (this.mainControl.getStateManager().hasState(81920)) {
            mediator = this.mainControl.getShapeMediator();
            sos = SelectionUtil.filterObjects(mediator.getSelectedObjects());
            if (sos != null) {
                i = mediator.getView().getEditMode();
                documentView = ShapeTextUtil.getDocumentView(sos);
                if (documentView == null) {
                    return;
                }
                if (i == 1 && sos[0] != null) {
                    documentView.getTextEditor().convertChinese(documentView, 21);
                } else {
                    documentView.beginCompoundEdit();
                    for (i = 0; i < sos.length; i++) {
                        if ((sos[i].getDataByPointer() instanceof MediaObjectData)) {
                            applyTraditional(sos[i]);
                        } else if ((sos[i] instanceof GroupShape)) {
                            ISolidObject[] obs = ((GroupShape) sos[i]).getObjects();
                            for (int j = 0; j < obs.length; j++) {
                                if ((obs[j].getDataByPointer() instanceof MediaObjectData)) {
                                    applyTraditional(obs[j]);
                                }
                            }
                        }
                    }
                    documentView.endCompoundEdit("简体中文转换为繁体中文");
                }
            }
            mediator.getView().repaint(mediator.getSelectedObjects(), false);
        } else {
            ChineseScriptConverter.applyTraditional(this.mainControl.getDocumentManager().getActiveDocument().getWorkbook());
        }
    }

    /**
     * Same as applySimplified, but with conversion code 21.
     */
    private void applyTraditional(ISolidObject so) {
        MediaObjectData mod = (MediaObjectData) so.getDataByPointer();
        NodeRef ref = mod.getNodeRef();
        DocumentModel m = mod.getDocumentView().getDocument();
        mod.getDocumentView().getTextEditor().convertChineseRange(mod.getDocumentView(), 21,
                new long[] { 1, 0,
                        ref.getStartOffset(m), ref.getEndOffset(m) });
    }

    /**
     * Returns true for handled ids. It returns false for unknown ids, for id 190 when the dialog
     * is not opened, and for id 759 when there is no workbook or active sheet.
     */
    @Override
    public boolean perform(int wordId, int eventId, EMenuItem src, int state, int para) {
        switch (wordId) {
            case 162:
                spellCheck();
                return true;
            case 164:
                showOptionsDialog();
                return true;
            case 165:
                thesaurus();
                return true;
            case 166:
                // The document action runs only while state 65536 is set, but the command counts
                // as handled either way.
                if (this.mainControl.getStateManager().hasState(65536)) {
                    runDocumentAction();
                }
                return true;
            case 169:
                showSelectionDialog();
                return true;
            case 176:
                shareWorkbook();
                return true;
            case 190:
                // The discussion dialog opens only for state 0 and only when an active frame
                // exists and is not iconified; every other path breaks out to return false.
                if (state != 0) {
                    break;
                }
                if (this.mainControl.getWindowManager().activeFrame != null) {
                    if (!this.mainControl.getWindowManager().activeFrame.isIcon()) {
                        new DiscussionDialog(
                                this.mainControl,
                                this.mainControl.getFrame(),
                                true, 0, null, -1);
                        return true;
                    }
                }
                break;
            case 173:

                new RevisionHighlightDialog(mainControl, mainControl.getFrame(), true);

                return true;
            case 174:
                new DropdownPanel(this.mainControl.getFrame(), true, this.mainControl.getDocumentManager().getActiveDocument().getWorkbook());
                return true;
            // State 2 toggles according to the remembered state of item 284: 0 converts to
            // Simplified, anything else to Traditional. State 0 stores 1 and converts to
            // Traditional, and any other state stores 0 and converts to Simplified. For example,
            // state 0 followed by state 2 converts to Traditional twice, because the stored state
            // is then 1.
            case 284:
                if (state == 2) {
                    if (this.mainControl.getCommandStates().getItemState(284, -1) == 0) {
                        convertToSimplified();
                    } else {
                        convertToTraditional();
                    }
                    return true;
                }
                if (state == 0) {
                    this.mainControl.getCommandStates().setItemState(284, 1);
                    convertToTraditional();
                    return true;
                }
                this.mainControl.getCommandStates().setItemState(284, 0);
                convertToSimplified();
                return true;
            case 746:
                Workbook book = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                if (book == null) {
                    return true;
                }
                // If property (0, 1, 15) is absent or its first element is 0, the share-protect
                // dialog opens. Otherwise, a nonzero second element asks for a password first, and
                // a zero second element unshares directly.
                int[] info = (int[]) book.getProperty(0, 1, 15);
                if (info == null || info[0] == 0) {
                    new ShareProtectDialog(this.mainControl.getFrame(), book, this.mainControl.getActiveView()).show();
                } else {
                    if (info[1] != 0) {
                        new SheetPasswordDialog(this.mainControl.getFrame(), book, "取消共享保护");
                    } else {
                        RevisionTracker.unshare(book);
                    }
                }
                // The property is read again after the dialogs so that item 746 reflects what they
                // changed; an absent property gives 0.
                info = (int[]) book.getProperty(0, 1, 15);
                this.mainControl.getCommandStates().setItemState(746, info == null ? 0 : info[0]);
                this.mainControl.getStateManager().refresh();
                return true;
            case 653:
                // Here the active document is cast to FrameContext before its workbook is taken.
                Workbook workbook = ((FrameContext) this.mainControl.getDocumentManager().getActiveDocument()).getWorkbook();
                new FormulaFiller(workbook);
                return true;
            case 654:
                Workbook book1 = ((FrameContext) this.mainControl.getDocumentManager().getActiveDocument()).getWorkbook();
                new CondFormatRuleHelper(book1);
                return true;
            case 659:
                new WorkbookDialog(this.mainControl, this.mainControl.getFrame()).show();
                return true;
            case 759:
                Workbook book2 = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                if (book2 == null) {
                    return false;
                }
                SheetModel sheet = book2.getActiveSheet();
                if (sheet == null) {
                    return false;
                }
                // The comment is added at the active row and column of the active sheet.
                book2.getCommentManager().addComment(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
                return true;
            case 774:
                // Menu states map to processRevisions modes as follows: 1 to 0, 2 to 2 and 3 to 1.
                // Any other state does nothing but still counts as handled.
                if (state == 1) {
                    this.mainControl.getSheetControl().processRevisions(this.mainControl, 0);
                } else if (state == 2) {
                    this.mainControl.getSheetControl().processRevisions(this.mainControl, 2);
                } else if (state == 3) {
                    this.mainControl.getSheetControl().processRevisions(this.mainControl, 1);
                }
                return true;
            case 778:
                // A para of 1 turns highlighting on, and any other value turns it off.
                this.mainControl.getSheetControl().setHighlightRevisions(this.mainControl, para == 1);
                return true;
            case 779:
                this.mainControl.getSheetControl().setListRevisions(this.mainControl, para == 1);
                return true;
            case 780:
                this.mainControl.getSheetControl().acceptAll(this.mainControl.getDocumentManager().getActiveDocument().getWorkbook());
                // The accept-all notification is sent only while recording.
                if (this.mainControl.isRecording()) RevisionNotifier.notifyAcceptAll();
                return true;
            case 781:
                this.mainControl.getSheetControl().rejectAll(this.mainControl.getDocumentManager().getActiveDocument().getWorkbook());
                if (this.mainControl.isRecording()) RevisionNotifier.notifyRejectAll();
                return true;
            case 683:
                Workbook book3 = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                SheetModel sheet1 = book3.getActiveSheet();
                // For a protected sheet, checkPassword decides between opening the password dialog
                // and unprotecting directly, and state 8388608 is added if the sheet is then
                // locked. An unprotected sheet that is locked opens the shared-sheet dialog;
                // otherwise the structure dialog opens.
                if (sheet1.isProtected()) {
                    if (!book3.getActiveSheet().checkPassword("")) {
                        new SheetPasswordDialog(this.mainControl.getFrame(), book3, true);
                    } else {
                        ProtectionUtil.unprotect(book3.getActiveSheet());
                    }
                    if (book3.getActiveSheet().isLocked()) {
                        this.mainControl.getStateManager().addState(8388608);
                    }
                } else {
                    if (sheet1.isLocked()) {
                        new SharedSheetDialog(this.mainControl.getFrame(), book3);
                    } else {
                        new ProtectStructureDialog(this.mainControl.getFrame(), book3);
                    }

                }
                // stateListener may be null, so update(0) is sent only when a listener is set.
                if (this.mainControl.stateListener != null) {
                    this.mainControl.stateListener.update(0);
                }
                CommandStates states = this.mainControl.getCommandStates();
                this.mainControl.getViewSettings();
                // The item state comes from the sheet captured before the dialogs, read after they
                // close, so it shows the protection that resulted.
                states.setItemState(683, (sheet1.isProtected() ? 1 : 0));
                return true;
            case 694:
                Workbook book4 = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                // If property (0, 1, 11) is present with a nonzero second element, a password
                // dialog opens. With a zero second element, the property is cleared, the toolbar
                // protect item is unselected and a change is fired. If the property is absent,
                // ProtectFlagDialog opens.
                int[] info4 = (int[]) book4.getProperty(0, 1, 11);
                if (info4 != null) {
                    if (info4[1] != 0) {
                        new SheetPasswordDialog(this.mainControl.getFrame(), book4, false);
                    } else {
                        book4.setProperty(0, 1, 11, null);
                        book4.getContainer().getToolbar().getProtectItem().setSelected(false);
                        book4.fireChanged();
                    }
                } else {
                    new ProtectFlagDialog(this.mainControl.getFrame(), book4);
                }
                info4 = (int[]) book4.getProperty(0, 1, 11);
                // Item 694 shows 1 while the property remains after the dialogs and 0 once it is
                // gone.
                this.mainControl.getCommandStates().setItemState(694, info4 == null ? 0 : 1);
                this.mainControl.getStateManager().refresh();
                return true;
            case 684:
                Workbook book5 = this.mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                new SheetProtectDialog(this.mainControl.getFrame(), book5);
                if (this.mainControl.stateListener != null) {
                    this.mainControl.stateListener.update(0);
                }
                return true;
            case 678:
                new ValidationPopup(this.mainControl.getFrame(), this.mainControl.getActiveView().getSheetPanel(), true).show();
                return true;
        }
        return false;
    }

    /**
     * Option (0, 85, 1) is loaded into OptionsData only when present, so the dialog receives null
     * when it is absent. This handler is passed to the dialog.
     */
    public void showOptionsDialog() {
        Object o = this.mainControl.getDocumentManager().getOption(0,
                85, 1);
        OptionsData data = null;
        if (o != null) {
            data = new OptionsData();
            data.load((int[]) o);
        }
        new OptionsDialog(this.mainControl.getFrame(), true, data, this);
    }

    /**
     * Applies format index to text. Edit mode 2 does nothing. In edit mode 0 with a filtered
     * selection, the format is applied only to a single selected text shape, and a group stops it.
     * In every other case, the active document view is formatted.
     */
    public void applyToSelection(int index) {
        DocumentView documentView;
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ISolidObject[] selectedobs = mediator.getSelectedObjects();
        ISolidObject[] sos = SelectionUtil.filterObjects(selectedobs);
        int editMode = mediator.getView().getEditMode();
        if (editMode == 2) {
            return;
        }
        if ((editMode == 0) && (sos != null)) {
            // A selection of more than one shape is left untouched.
            if (sos.length > 1) {
                return;
            }
            documentView = ShapeTextUtil.getDocumentView(sos);
            if (documentView == null) {
                return;
            }
            for (int i = 0; i < sos.length; i++) {
                if ((sos[i].getDataByPointer() instanceof MediaObjectData)) {
                    documentView = ((MediaObjectData) sos[i].getDataByPointer()).getDocumentView();
                    documentView.getTextEditor().applyFormat(documentView, index);
                } else if ((sos[i] instanceof GroupShape)) {
                    // A selected group ends the method without formatting and without a repaint.
                    return;
                }
            }
            mediator.getView().repaint(mediator.getSelectedObjects(), false);
        } else {
            documentView = ShapeTextUtil.getActiveDocumentView(this.mainControl);
            if (documentView == null) {
                return;
            }
            documentView.getTextEditor().applyFormat(documentView, index);
        }
    }

    /**
     * With state 65536 set, it opens the selection dialog on the document view of the selected
     * shapes. It returns early when the edit mode is not 1 and the first filtered shape is null,
     * and it opens nothing when no view is found. Without that state, the dialog opens with no
     * document view.
     */
    private void showSelectionDialog() {
        if (this.mainControl.getStateManager().hasState(65536)) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] oldSelectedObjects = null;
            oldSelectedObjects = mediator.getSelectedObjects();
            ISolidObject[] sos = SelectionUtil.filterObjects(oldSelectedObjects);
            if (sos != null) {
                if ((mediator.getView().getEditMode() != 1) && (sos[0] == null)) {
                    return;
                }
                DocumentView documentView = ShapeTextUtil.getDocumentView(sos);
                if (documentView != null) {
                    new SelectionDialog(this.mainControl, this.mainControl.getFrame(), true, documentView);
                }
            }
        } else {
            new SelectionDialog(this.mainControl, this.mainControl.getFrame(), true);
        }
    }

    /**
     * The document action runs only when a document view is found, and this handler is passed to
     * it.
     */
    public void runDocumentAction() {
        DocumentView documentView = PrintSettings.findDocumentView(this.mainControl);
        if (documentView != null) {
            documentView.runAction(this.mainControl, this);
        }
    }

    /**
     * Always returns null. wordStyle 25 applies a list to the active document view. wordStyle 77
     * applies special formatting to the selected shapes' document view only when state 81920 is
     * set, the view exists, pVersion is 0 and the edit mode is not 2.
     */
    public Object handleSpecial(Object param, int wordStyle, int pVersion) {
        switch (wordStyle) {
            case 25:
                return applyList((List) param);
            case 77:
                if (this.mainControl.getStateManager().hasState(81920)) {
                    IShapeMediator mediator = this.mainControl.getShapeMediator();
                    ISolidObject[] oldSelectedObjects = null;
                    oldSelectedObjects = mediator.getSelectedObjects();
                    ISolidObject[] sos = SelectionUtil.filterObjects(oldSelectedObjects);
                    if (sos != null) {
                        DocumentView documentView = ShapeTextUtil.getDocumentView(sos);
                        int editMode = mediator.getView().getEditMode();
                        if (documentView == null) {
                            return null;
                        }
                        // A nonzero pVersion leaves the switch without applying anything.
                        if (pVersion != 0) {
                            break;
                        }
                        if (editMode == 2) {
                            return null;
                        }
                        documentView.getTextEditor().applySpecial(documentView, 0, param);
                        break;
                    }
                }
        }
        return null;
    }

    /**
     * Returns null whether or not an active document view was found to receive the list.
     */
    private Object applyList(List param) {
        DocumentView tv = ShapeTextUtil.getActiveDocumentView(this.mainControl);
        if (tv == null) {
            return null;
        }
        tv.applyList(param);
        return null;
    }
}
