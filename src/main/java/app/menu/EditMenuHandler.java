/*
 * Carries out edit-menu actions on a slide document: cut, copy, paste, delete, select all, align,
 * level changes, format copying and style dialogs. perform maps each event code to one handler
 * method and reports whether it recognised the code, while handleEvent forwards paste results and
 * link events. Cut, copy, paste, delete and select all first check whether an active equation
 * editor holds the single selected equation. Cut, copy and paste then check whether a single
 * selected plugin object is mid-edit. Only after these checks do they touch the document's
 * clipboard, object pane, text editor or lists. The document's mode picks the target: the slide
 * list in mode 0, the page list in mode 6, the shape editor in mode 4, and the active text editor
 * in modes 1 and 3.
 */
package app.menu;

import app.area.document.DocumentArea;
import app.text.view.DocumentView;
import app.editing.EditState;
import app.editing.Editors;
import app.equation.action.EquationActions;
import app.objects.drawing.DragState;
import app.objects.drawing.SelectionTarget;
import app.shell.menu.state.MenuStateUpdater;
import app.slides.align.AlignmentHelper;
import app.slides.clipboard.ClipboardCopier;
import app.slides.clipboard.PasteHandler;
import app.slides.format.FormatPainter;
import app.slides.model.PresentationModel;
import app.doc.edit.TextEditor;
import app.slides.view.ObjectPane;
import app.slides.view.ObjectView;
import app.slides.view.ShapeEditor;
import app.slides.view.SlideDocument;
import app.slides.view.SlideList;
import app.sync.view.LinkedViewManager;
import app.ui.menu.action.ActionPerformer;

import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.plugin.IPlugins;
import emo.system.action.ClipPasteHelper;
import app.link.dialog.LinkActions;
import emo.system.link.support.LinkPasteState;

import java.util.Vector;

/**
 * Declares no fields of its own. Every handler reads the mainControl inherited from
 * ClipPasteHelper, and all but showStyleDialog cast its document straight to SlideDocument.
 */
public class EditMenuHandler extends ClipPasteHelper implements ActionPerformer {

    /**
     * Stops any active text edit, promotes by n steps through the document's level controller,
     * then re-syncs the list selection so menu states match the result. demoteLevel runs the same
     * three steps in the same order.
     */
    private void promoteLevel(int n){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        this.endTextEditing(doc);
        doc.getLevelController().promote(n);
        this.applyPasteSelection(doc);
    }

    private void demoteLevel(int n){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        this.endTextEditing(doc);
        doc.getLevelController().demote(n);
        this.applyPasteSelection(doc);
    }

    /**
     * Returns without acting on a null document, when text editing is not active, when the
     * document has no text editor, or when that editor's state is anything but 1. Only when all of
     * these pass is stopEditing called.
     */
    private void endTextEditing(SlideDocument doc){
        TextEditor ti;
        if(doc==null||!EditState.isTextEditing()||((ti=doc.getTextEditor())==null||ti.getState()!=1)){
            return;
        }
        ti.stopEditing();
    }

    /**
     * A list with at least one selected item becomes selection type 16384 on the model's view
     * context and enables action 38. An empty list clears the selection instead. A null list
     * changes nothing. Mode 4 refreshes the shape editor's selection, and every other mode is left
     * untouched.
     */
    private void applyPasteSelection(SlideDocument doc){
        int model = doc.getMode();
        if(model==0||model==6){
            SlideList obj = null;
            if(model==0){
                obj=doc.getSlidePanel().getSlideList();
            }else{
                obj=doc.getPagePanel().getPageList();
            }
            if(obj!=null){
                SelectionTarget gdiView = new SelectionTarget(doc.getModel().getViewContext());
                if(obj.getSelectedItems().size()>=1){
                    doc.getMainControl().getSelection().setSelectedObject(new int[]{16384},gdiView);
                    doc.getMainControl().getActionManager().setActionState(38,true);
                    // Returning here keeps the clear on the following line from undoing the
                    // selection that was just set.
                    return;
                }
                doc.getMainControl().getSelection().setSelectedObject(null,gdiView);
            }
        }else if(model==4){
            ShapeEditor shape = doc.getShapeEditor();
            if(shape!=null){
                shape.refreshSelection();
            }
        }
    }

    /**
     * Cut hands the document to the copier with kind 1, where copySelection passes 0. It also
     * enables actions 22 and 24 and updates link actions with false. An editing plugin object
     * receives action 20 instead of any of this.
     */
    public void cutSelection(){
        if(this.mainControl.getSelection().selectSize==1&&this.mainControl.getSelection().selectEquation!=-1&&this.mainControl.getEquationEditor().isActive()){
            this.mainControl.getEquationEditor().cut(this.mainControl);
            return;
        }
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        ISolidObject[] arr = doc.getObjectPane().getSelectedObjects();
        if(arr!=null&&arr.length==1){
            // a plugin object that is being edited handles the action itself
            if(arr[0].getDataByPointer()!=null&&arr[0].getDataByPointer().getContentType()>0x2710&&arr[0].getDataByPointer().isEditing()){
                ((IPlugins)arr[0].getDataByPointer()).doAction(20);
                return;
            }
            // Content types of 0x2710 or lower, or a plugin that is not editing, fall through to
            // the document-level cut.
            ClipboardCopier.getInstance().copy(1,doc);
            this.mainControl.getActionManager().setActionState(22,true);
            this.mainControl.getActionManager().setActionState(24,true);
            LinkActions.update(this.mainControl,false);
        }else{
            ClipboardCopier.getInstance().copy(1,doc);
            this.mainControl.getActionManager().setActionState(22,true);
            this.mainControl.getActionManager().setActionState(24,true);
            LinkActions.update(this.mainControl,false);
        }
    }

    /**
     * Checks the document type before casting, unlike the other handlers, so it does nothing for a
     * non-slide document. It also does nothing when the document has no model.
     */
    public void showStyleDialog(){
        if(!(this.mainControl.getDocument() instanceof SlideDocument)){
            return;
        }
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        PresentationModel gdiView = doc.getModel();
        if(gdiView!=null){
            doc.getWorkspace().getDialogs().getShapeDialog().open(gdiView);
        }
    }

    /**
     * Before the inherited paste preparation runs, the active editor's selection start and end are
     * copied into its area 1, so that area matches the editor's range. With no editor, no areas or
     * no area 1, only super.prepare runs.
     */
    @Override
    protected void prepare(){
        final DocumentView editor = Editors.getActiveEditor(this.mainControl);
        if(editor!=null&&editor.getAreas()!=null&&editor.getAreas().hasArea(1)){
            ((DocumentArea)editor.getAreas().getArea(1)).setSelection(editor.getSelectionStart(),editor.getSelectionEnd());
        }
        super.prepare();
    }

    /**
     * The link flag sits on the shared PasteHandler instance, so it is set just for this one paste
     * and reset right after. This keeps later pastes through the same instance from inheriting it.
     */
    public void pasteAsHyperlink(){
        PasteHandler.getInstance().setActionName("粘贴为超链接");
        PasteHandler.getInstance().setPasteAsLink(true);
        PasteHandler.getInstance().paste(this.mainControl,-1,-1,-1);
        PasteHandler.getInstance().setPasteAsLink(false);
    }

    /**
     * Copying follows the same dispatch as cutSelection, with these differences: it copies with
     * kind 0, enables only action 22, and re-syncs the list selection instead of updating link
     * actions. An editing plugin object receives action 21.
     */
    public void copySelection(){
        if(this.mainControl.getSelection().selectSize==1&&this.mainControl.getSelection().selectEquation!=-1&&this.mainControl.getEquationEditor().isActive()){
            this.mainControl.getEquationEditor().copy(this.mainControl);
            return;
        }
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        ISolidObject[] arr = doc.getObjectPane().getSelectedObjects();
        if(arr!=null&&arr.length==1){
            if(arr[0].getDataByPointer()!=null&&arr[0].getDataByPointer().getContentType()>0x2710&&arr[0].getDataByPointer().isEditing()){
                ((IPlugins)arr[0].getDataByPointer()).doAction(21);
                return;
            }
            ClipboardCopier.getInstance().copy(0,doc);
            this.mainControl.getActionManager().setActionState(22,true);
            this.applyPasteSelection(doc);
        }else{
            ClipboardCopier.getInstance().copy(0,doc);
            this.mainControl.getActionManager().setActionState(22,true);
            this.applyPasteSelection(doc);
        }
    }

    /**
     * The equation editor gets the first chance, then an editing plugin object through action 22.
     * Otherwise the action name is set and paste runs with all three position arguments at -1.
     */
    public void pasteClipboard(){
        if(this.mainControl.getSelection().selectSize==1&&this.mainControl.getSelection().selectEquation!=-1&&this.mainControl.getEquationEditor().isActive()){
            this.mainControl.getEquationEditor().paste(this.mainControl);
            return;
        }
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        ISolidObject[] arr = doc.getObjectPane().getSelectedObjects();
        if(arr!=null&&arr.length==1){
            if(arr[0].getDataByPointer()!=null&&arr[0].getDataByPointer().getContentType()>0x2710&&arr[0].getDataByPointer().isEditing()){
                ((IPlugins)arr[0].getDataByPointer()).doAction(22);
                return;
            }
            PasteHandler.getInstance().setActionName("粘贴");
            PasteHandler.getInstance().paste(this.mainControl,-1,-1,-1);
        }else{
            PasteHandler.getInstance().setActionName("粘贴");
            PasteHandler.getInstance().paste(this.mainControl,-1,-1,-1);
        }
    }

    /**
     * Builds a new AlignmentHelper over the current document on every call and passes it the main
     * frame. alignCenter and alignRight repeat this with their own helper method.
     */
    public void alignLeft(){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        AlignmentHelper t = new AlignmentHelper(doc);
        t.alignLeft(this.mainControl.getFrame());
    }

    public void alignCenter(){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        AlignmentHelper t = new AlignmentHelper(doc);
        t.alignCenter(this.mainControl.getFrame());
    }

    public void alignRight(){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        AlignmentHelper t = new AlignmentHelper(doc);
        t.alignRight(this.mainControl.getFrame());
    }

    /**
     * Deletion is decided in order. Mode 4 deletes shape selections and returns. An active
     * equation editor deletes its equation. Modes 1 and 3, or a text edit in edit mode 1, delete
     * through the active text editor. Modes 0 and 6 delete selected list items. What remains
     * removes the pane's selected objects as one undoable edit.
     */
    public void deleteSelection(){
        if(this.mainControl.isRefreshEnabled()&&this.mainControl.getViewMode()==2){
            final DocumentView editor = this.mainControl.getObjectPane().getView().getEditor();
            if(editor!=null&&this.mainControl.getObjectPane().getView().isEditing()){
                editor.getSelectionStart();
                editor.getSelectionEnd();
            }else if(((SlideDocument)this.mainControl.getDocument()).getMode()==1||((SlideDocument)this.mainControl.getDocument()).getMode()!=3
                    ||((SlideDocument)this.mainControl.getDocument()).getSlidePanel()==null||null!=null){
            }
        }
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        int model = doc.getMode();
        if(model==4){
            final ShapeEditor shape = ((SlideDocument)this.mainControl.getDocument()).getShapeEditor();
            final Vector shapeCol = shape.getSelection();
            // A null or empty shape selection makes this a no-op. Mode 4 still returns here,
            // before the refresh handling and menu updates below.
            if(shapeCol!=null&&shapeCol.size()>0){
                shape.deleteSelection();
            }
            return;
        }
        if(this.mainControl.getSelection().selectSize==1&&this.mainControl.getSelection().selectEquation!=-1&&this.mainControl.getEquationEditor().isActive()){
            this.mainControl.getEquationEditor().delete();
            return;
        }
        // Repainting is turned off during the delete and turned back on later only if it was on at
        // the start. A caller that had already disabled refresh therefore does not find it
        // re-enabled.
        boolean old = this.mainControl.isRefreshEnabled();
        if(old){
            this.mainControl.setRefreshEnabled(false);
        }
        ObjectView editor = doc.getObjectPane().getView();
        boolean editText = false;
        if(editor.getEditObject()!=null&&editor.getEditMode()==1){
            editText = true;
        }
        // Edit mode 4 clears the edited object's content, and the method then carries on into the
        // mode branches below.
        if(editor.getEditObject()!=null&&editor.getEditMode()==4){
            editor.getEditObject().getDataByPointer().clearContent();
        }
        // After a text delete, control falls through to the object-pane check below rather than
        // returning.
        if(model==1||model==3||editText){
            final DocumentView editor2 = Editors.getActiveEditor(this.mainControl);
            editor2.getActions().delete(editor2);
            editor2.refresh();
        }else{
            if(model==0){
                doc.getSlidePanel().getSlideList().deleteSelected();
                if(old){
                    this.mainControl.setRefreshEnabled(true);
                }
                MenuStateUpdater.updateAfterDelete();
                return;
            }
            if(model==6){
                doc.getPagePanel().getPageList().deleteSelected();
                if(old){
                    this.mainControl.setRefreshEnabled(true);
                }
                MenuStateUpdater.updateAfterDelete();
                return;
            }
        }
        // Objects are deleted only when some are selected and the object view is not editing.
        if(doc.getObjectPane().getSelectedObjects()!=null&&!editor.isEditing()){
            // An active drag is finished with true instead of deleting anything.
            if(DragState.isActive()){
                DragState.finish(true);
                return;
            }
            // The tracker is told about the removal before deleteSelectObjects runs, while the
            // objects are still the pane's selection.
            if(doc.hasObjectTracker()){
                doc.getObjectTracker().objectsRemoved(doc.getObjectPane().getSelectedObjects(),doc);
            }
            // The edit returned by deleteSelectObjects is posted to the model under the action
            // name given here, which makes the deletion undoable.
            doc.getModel().fireUndoableEditUpdate(doc.getObjectPane().deleteSelectObjects(),"清除");
        }
        if(old){
            this.mainControl.setRefreshEnabled(true);
        }
        MenuStateUpdater.updateAfterDelete();
    }

    /**
     * Acts only in mode 2. With no active editor, the format painter picks up the format of the
     * selected objects. When EditState allows painting, all pane activity is stopped first and the
     * painter then picks the format. Otherwise the text editor copies its own format.
     */
    public void copyFormat(){
        final DocumentView editor = Editors.getActiveEditor(this.mainControl);
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        int model = doc.getMode();
        ObjectPane cthost = this.mainControl.getObjectPane();
        ISolidObject[] objs = cthost.getSelectedObjects();
        if(model==2){
            if(editor==null){
                FormatPainter.pickFormat(doc.getModel(),cthost,objs);
            }else if(EditState.canPaintFormat(this.mainControl)){
                cthost.stopAll();
                FormatPainter.pickFormat(doc.getModel(),cthost,objs);
            }else{
                editor.getActions().copyFormat(editor);
            }
        }
    }

    /**
     * Returns early when there is no model. Modes 4, 0 and 6 select all in the shape editor, slide
     * list or page list. Modes 1 and 3 select all text in the active editor. Otherwise an active
     * equation editor selects all and returns. Failing that, the object pane selects every object,
     * or selects the editor's text if its view is editing.
     */
    public void selectAllContent(){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        if(doc.getModel()==null){
            return;
        }
        int model = doc.getMode();
        if(model==4){
            doc.getShapeEditor().selectAll();
            MenuStateUpdater.updateAfterSelectAll();
        }else if(model==0){
            doc.getSlidePanel().getSlideList().selectAll();
        }else if(model==6){
            doc.getPagePanel().getPageList().selectAll();
        }else if(model==1||model==3){
            final DocumentView editor = Editors.getActiveEditor(this.mainControl);
            if(editor==null){
                return;
            }
            editor.getActions().selectAll(editor);
            if(this.mainControl.isRefreshEnabled()){
                MenuStateUpdater.updateAfterSelectAll();
            }
        }else if(this.mainControl.getSelection().selectSize==1&&this.mainControl.getSelection().selectEquation!=-1&&this.mainControl.getEquationEditor().isActive()){
            EquationActions.selectAll(this.mainControl);
            return;
        }else{
            ObjectView editor = this.mainControl.getObjectPane().getView();
            if(!editor.isEditing()){
                this.mainControl.getObjectPane().selectAll();
            }else if(editor.isEditing()){
                final DocumentView editor2 = Editors.getActiveEditor(this.mainControl);
                if(editor2==null){
                    return;
                }
                editor2.getActions().selectAll(editor2);
            }
        }
        // The status-bar text appears only in mode 0 when there is more than one slide. Modes 0, 1
        // and 4 then report command 265 to any command listener. The early returns above skip both
        // steps.
        if(model==0&&doc.getStatusBar()!=null&&doc.getModel().getSlideCount()>1){
            doc.getStatusBar().showText("幻灯片");
        }
        if((model==0||model==1||model==4)&&doc.getCommandListener()!=null){
            doc.getCommandListener().commandExecuted(265);
        }
    }

    public void showStyleDialogAction(){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        doc.getStyleDialogs().showStyleDialog();
    }

    /**
     * index fills the second paste argument, the same slot pasteMultiple fills with each clipboard
     * position.
     */
    public void pasteWithMode(final int index){
        PasteHandler.getInstance().setActionName("粘贴");
        PasteHandler.getInstance().paste(this.mainControl,-1,index,-1);
    }

    /**
     * Pastes every clipboard entry, from the last index down to 0. For three entries the calls use
     * 2, 1 and 0. With an empty clipboard the loop never runs.
     */
    public void pasteMultiple(){
        PasteHandler.getInstance().setActionName("粘贴");
        final int size = this.mainControl.getClipboard().getClipAmount();
        final PasteHandler handler = PasteHandler.getInstance();
        for(int i=size-1;i>=0;--i){
            handler.paste(this.mainControl,-1,i,-1);
        }
    }

    /**
     * Only undo in the active text editor is handled here. With no active editor the call does
     * nothing.
     */
    public void undo(){
        final DocumentView editor = Editors.getActiveEditor(this.mainControl);
        if(editor==null){
            return;
        }
        editor.getActions().undo(editor);
    }

    /**
     * value must be a Vector holding two Integers: the clipboard kind at 0 and the result kind at
     * 1. A null value or a null model is ignored. Kind 1 passes the whole vector to the shape
     * dialog's paste, with the link-pasting flag set around the call. Kind 0 pastes with retKind
     * as the last argument. Any other kind does nothing.
     */
    public void handlePasteResult(final Object o){
        SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
        final PresentationModel gdiView = doc.getModel();
        if(gdiView==null||o==null){
            return;
        }
        final Vector vc = (Vector)o;
        final int clipboardKind = (Integer)vc.get(0);
        final int retKind = (Integer)vc.get(1);
        if(clipboardKind==1){
            LinkPasteState.setPasting(true);
            doc.getWorkspace().getDialogs().getShapeDialog().paste(gdiView,vc);
            LinkPasteState.setPasting(false);
        }else if(clipboardKind==0){
            PasteHandler.getInstance().setActionName("选择性粘贴");
            PasteHandler.getInstance().paste(this.mainControl,-1,-1,retKind);
        }
    }

    /**
     * Returns true for every event code listed here and false for any other. Promote and demote
     * use amount as the step count, with zero or negative amounts treated as 1, so amount 3
     * promotes three steps and amount 0 promotes one.
     */
    @Override
    public boolean perform(int event, int emoId, EMenuItem item, int index, int amount) {
        switch(event){
            case 18:{
                this.promoteLevel(amount>0?amount:1);
                return true;
            }
            case 19:{
                this.demoteLevel(amount>0?amount:1);
                return true;
            }
            case 20:{
                this.cutSelection();
                return true;
            }
            case 21:{
                this.copySelection();
                return true;
            }
            case 22:{
                this.pasteClipboard();
                return true;
            }
            case 25:{
                this.showStyleDialog();
                return true;
            }
            case 26:{
                this.pasteAsHyperlink();
                return true;
            }
            case 37:{
                this.undo();
                return true;
            }
            case 38:{
                this.deleteSelection();
                // After a delete, a linked view is refreshed when one exists.
                if(this.mainControl.hasLinkedView()){
                    LinkedViewManager.getInstance(this.mainControl).refresh();
                }
                return true;
            }
            case 39:{
                this.copyFormat();
                return true;
            }
            case 40:{
                this.selectAllContent();
                return true;
            }
            case 41:{
                // Reads the stored value for this event with -1 as the default. Value 2 opens the
                // style dialog and value 3 opens the alternate dialog. Any other value does
                // nothing, yet the event is still reported as handled.
                switch(this.mainControl.getActionManager().getActionValue(event,-1)){
                    case 2:
                        this.showStyleDialogAction();
                        break;
                    case 3:
                        ((SlideDocument)this.mainControl.getDocument()).getStyleDialogs().showAlternateDialog();
                        break;
                    default:
                        break;
                }
                return true;
            }
            case 51:{
                this.alignLeft();
                return true;
            }
            case 52:{
                this.alignCenter();
                return true;
            }
            case 53:{
                this.alignRight();
                return true;
            }
            case 338:{
                this.pasteMultiple();
                return true;
            }
            case 339:{
                this.pasteWithMode(index);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Event 43 hands value to handlePasteResult. Event 58 with sub-id 41, 42 or 43 goes to
     * LinkActions, and 43 in view type 2 also refreshes the slide list. Always returns null.
     */
    @Override
    public Object handleEvent(final Object value, final int eventId, final int subId) {
        if(eventId==43){
            this.handlePasteResult(value);
        }else if(eventId==58){
            if(subId==42){
                LinkActions.handle(this.mainControl,value,42);
            }else if(subId==41){
                LinkActions.handle(this.mainControl,value,41);
            }else if(subId==43){
                LinkActions.handle(this.mainControl,value,43);
                if(this.mainControl.viewType==2){
                    final SlideDocument doc = (SlideDocument)this.mainControl.getDocument();
                    if(doc!=null&&doc.getSlidePanel()!=null){
                        doc.getSlidePanel().getSlideList().refresh();
                    }
                }
            }
        }
        return null;
    }
}
