/*
 * A dialog that steps through spreadsheet revision records (CellAttributes) and lets the user
 * accept, reject, undo or settle all of them. With kind 1, each button is forwarded to
 * owner.performAction, and the dialog only updates button states from the returned values. With
 * kind 0, the work is done here against the active workbook. In that case the caller builds the
 * dialog with the second constructor, which snapshots every sheet's selection, then calls
 * setSelection before collectMatches, which fills matchList; navigation and findNextRevision then
 * walk matchList by id. When a pass runs off the end of the list, the saved selections are
 * restored, event 40 is fired for the original sheet and the dialog closes.
 */
package app.revision;

import app.ss.util.IntKeys;
import app.ss.util.EmbedSSUtil;
import app.model.sheet.SheetModel;
import app.model.sheet.CellAttributes;
import app.model.sheet.Workbook;
import app.ss.edit.clip.ClipPasteHelper;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.system.AppContext;
import emo.system.link.ClipItem;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class RevisionDecisionDialog extends EDialog implements ActionListener,WindowListener {

	private AppContext mainControl;

	private ClipPasteHelper owner;

	private int dialogWidth;
	/**
	 * Fixed height handed to init together with the width computed in createComponents.
	 */
	private final int frameHeight = 118;

	/**
	 * Static, so it is shared by every instance: init receives the last stored value and returns
	 * the new one, which the next dialog starts from.
	 */
	private static int layoutInfo = 0;

	private ETextArea infoArea;
	private EButton prevButton;
	private EButton nextButton;
	private EButton acceptButton;
	private EButton rejectButton;
	private EButton acceptAllButton;
	private EButton rejectAllButton;
	private EButton undoButton;
	/**
	 * The revision now on display; it becomes null once findNextRevision has no unhandled entry
	 * left.
	 */
	private CellAttributes currentRevision;
	/**
	 * Assigned only in the second constructor, so the kind-1 path runs without a workbook here.
	 */
	private Workbook revisionManager;
	/**
	 * rangeStart, mode, rangeEnd and ranges are stored by setSelection and passed unchanged to
	 * isRevisionInScope; mode also selects the branches in showRevision and the accept methods.
	 */
	private int rangeStart;
	private int mode;
	private int rangeEnd;
	private CellRange[] ranges;
	/**
	 * One selection-range vector per sheet, indexed the same way as getSheets(), captured by
	 * saveState and written back by restoreState.
	 */
	private Vector[] savedStates;
	/**
	 * Index of the sheet that was active when the dialog opened; the closing paths fire event 40
	 * with it.
	 */
	private int documentId;
	/**
	 * In-scope revisions in the order collectMatches appends them, which is rising id order;
	 * navigation locates the current entry by comparing ids, not by object identity.
	 */
	private Vector matchList = new Vector();

	private Point lastLocation;
	/**
	 * 1 means forward button actions to owner; 0 means handle them locally.
	 */
	private int kind;
	
	private Vector relatedList = new Vector();           //save revisions related to the current revision

	/**
	 * Only this constructor sets owner, and it never reads the workbook or saves selection state.
	 */
	public RevisionDecisionDialog(Frame parent, boolean modal, int kind, ClipPasteHelper owner) {
		super(parent,modal);
		setTitle("接受或拒绝修订");
		this.kind = kind;
		this.owner =owner;
		this.mainControl = owner.getIMainControl();
		initLayout();
		if (kind == 1) {
			addWindowListener(this);
			undoButton.setEnabled(false);
			onLayoutReady();
		}
		// For a modal dialog, show() blocks until the dialog is closed.
		show();
	}

	public RevisionDecisionDialog(AppContext mainControl, Frame parent, 
		CellAttributes initial, boolean modal, int kind) {
		super(parent,modal);
		setTitle("接受或拒绝修订");
		this.mainControl = mainControl;

		this.kind = kind;

		// The workbook and the active sheet index are read from the document active at
		// construction time.
		this.revisionManager = mainControl.getMainFrame().getActiveDocument().getWorkbook();
		this.currentRevision = initial;
		this.documentId = revisionManager.getActiveSheet().getIndex();
		// The snapshot has to come before showRevision, because showRevisionDetail replaces the
		// selection of the revision's sheet.
		saveState();
		initLayout();
		// At this point matchList is empty and mode is still 0, so isFirst and isLast both return
		// true and both navigation buttons start disabled.
		showRevision(currentRevision);
	}

	private void initLayout() {
		createComponents();

		layoutInfo = init(layoutInfo, dialogWidth, frameHeight);
	}

	/**
	 * Sizes the buttons from the font. Each action button is its label width plus 16. The five
	 * buttons plus four 8-pixel gaps give total, and a right column as wide as the wider finder
	 * label plus 16 sits 8 pixels to the right of them. For example, five action buttons 56 wide
	 * give total = 280 + 32 = 312, and a stdWidth of 76 gives dialogWidth = 312 + 8 + 76 = 396, so
	 * the right column starts at x = 320.
	 */
	private void createComponents() {
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int prevLength = fm.stringWidth("向上查找(P)");
		int nextLength = fm.stringWidth("向下查找(N)");
		int max = prevLength > nextLength?prevLength:nextLength;
		int stdSpace = 8;
		int dynSpace = 8;
		int stdWidth = max + 2*stdSpace;

		int c = fm.stringWidth("接受(C)") +2*dynSpace;
		int r = fm.stringWidth("拒绝(R)") +2*dynSpace;
		int a = fm.stringWidth("全部接受(A)") +2*dynSpace;
		int j = fm.stringWidth("全部拒绝(J)") +2*dynSpace;
		int u = fm.stringWidth("撤消(U)") +2*dynSpace;
		int total = c + r + a + j + u + 4*dynSpace;
		int x = 0;

		dialogWidth =total+stdSpace+stdWidth;

		prevButton = new EButton("向上查找(P)", 'P', panel, dialogWidth-stdWidth , 20, stdWidth , this);
		nextButton = new EButton("向下查找(N)", 'N', panel, dialogWidth-stdWidth , 54, stdWidth , this);

		// Each x += advances past the previous button's width plus an 8-pixel gap; the whole row
		// sits at y = 48 + 8 * 6 = 96.
		acceptButton 		= new EButton("接受(C)"    	, 'C', panel, x, 		48+stdSpace*6, c ,  this);
		rejectButton 	= new EButton("拒绝(R)"    	, 'R', panel, x+=c+dynSpace , 48+stdSpace*6, r ,  this);
		acceptAllButton 	= new EButton("全部接受(A)"    , 'A', panel, x+=r+dynSpace , 48+stdSpace*6, a ,  this);
		rejectAllButton 	= new EButton("全部拒绝(J)"    , 'J', panel, x+=a+dynSpace , 48+stdSpace*6, j , this);
		undoButton  	= new EButton("撤消(U)"     , 'U', panel, x+=j+dynSpace ,  48+stdSpace*6, u , this);
		// The text area is as wide as the button row, so it ends where the right column's gap
		// begins.
		infoArea = new ETextArea("", total, 70, true);
		infoArea.setEditMode(false);

		infoArea.added(panel, 0, 0,  new ELabel("当前文档的修订信息:"),-1, this);

		undoButton.setEnabled(true);
		// The close button sits in the right column on the same row as the action buttons.
		ok = new EButton("关闭",'0', panel, dialogWidth-stdWidth, 48+stdSpace*6, stdWidth , this);

		// Tabbing on from the close button wraps focus back to the first finder button.
		ok.setNextFocusableComponent(this.prevButton);
		
		// Each listener added here is removed one by one in extraAction.
		ok.addActionListener(this);
		undoButton.addActionListener(this);
		prevButton.addActionListener(this);
		nextButton.addActionListener(this);
		acceptButton.addActionListener(this);
		rejectButton.addActionListener(this);
		acceptAllButton.addActionListener(this);
		rejectAllButton.addActionListener(this);

		// Kind 0 starts with the previous and undo buttons off; showRevision and setSelection
		// later set their state.
		if (this.kind == 0) {
			prevButton.setEnabled(false);
			undoButton.setEnabled(false);
		}
	}

	/**
	 * Requires revisionManager, so only the second constructor can call it.
	 */
	private void saveState() {
		Vector vector = revisionManager.getSheets();
		int size = vector.size();
		savedStates = new Vector[size];
		for (int i = 0; i < size; i++) {
			savedStates[i] = ((SheetModel)vector.get(i)).getSelectionRanges();
		}
	}

	/**
	 * Assumes the sheet count still equals the length of savedStates; entry i goes back to sheet
	 * i.
	 */
	private void restoreState() {
		Vector vector = revisionManager.getSheets();
		int size = vector.size();
		for (int i = 0; i < size; i++) {
			((SheetModel)vector.get(i)).setSelectionRanges(savedStates[i]);
		}
	}

	/**
	 * Must run before collectMatches. With mode 1 it also reads currentRevision, which must then
	 * be non-null. It only ever enables buttons and never disables them.
	 */
	public void setSelection(int start, int mode, int stop, CellRange[] ranges) {
		rangeStart = start;
		this.mode = mode;
		rangeEnd = stop;
		this.ranges = ranges;
		
		if(mode == 1){
			acceptButton.setEnabled(true);
			rejectButton.setEnabled(true);
		}
		if (mode == 1 && currentRevision.isHandled()) {
				undoButton.setEnabled(true);
		}
	}

	/**
	 * Returns the first unhandled match after the current one in matchList, or null. When the
	 * following entry is already handled, id takes that entry's id. The scan therefore continues
	 * past it to the next match.
	 */
	private CellAttributes findNextRevision() {
		int size = matchList.size();
		int id = currentRevision.getId();
		// Example: ids [3, 5, 8], current 3 and 5 already handled. At i = 0, id moves to 5; at i =
		// 1 the match on 5 returns 8 if it is unhandled.
		for (int i = 0; i < size; i++) { 
			if (id == ((CellAttributes)matchList.get(i)).getId() &&
				i < size-1) {
				CellAttributes next = (CellAttributes)matchList.get(i+1);
				if (!next.isHandled()) {
					return next;
				} else {
					id = next.getId();
				}
			}
		}
		return null;
	}

	public void showRevision(CellAttributes r) {
		// Clears earlier marks so that only the revision marked at the end of this method stays
		// highlighted.
		revisionManager.clearRevisionMarks();
		currentRevision = r;

		relatedList.removeAllElements();
		relatedList = revisionManager.getRelatedRevisions(currentRevision);
		
		if (isFirst(r)) {
			prevButton.setEnabled(false);
			nextButton.requestFocus();
		} else {
			prevButton.setEnabled(true);
		}
		if (isLast(r)) {
			nextButton.setEnabled(false);
			acceptButton.requestFocus();
		} else {
			nextButton.setEnabled(true);
		}

		// With a non-zero mode, undo follows the handled flag and accept and reject stay on. With
		// mode 0, undo is on only for rejected revisions, and accept and reject are turned off
		// whenever undo is on.
		if (mode != 0) {
			if (currentRevision.isHandled()) {
				undoButton.setEnabled(true);
			} else {
				undoButton.setEnabled(false);
			}
			acceptButton.setEnabled(true);
			rejectButton.setEnabled(true);
		} else {
			if (currentRevision.isRejected()) {
				undoButton.setEnabled(true);
			} else {
				undoButton.setEnabled(false);
			}
			if (undoButton.isEnabled()) {
				acceptButton.setEnabled(false);
				rejectButton.setEnabled(false);
			} else {
				acceptButton.setEnabled(true);
				rejectButton.setEnabled(true);
			}
		}
		
		String prompt = r.getSummary();
        String msg = revisionManager.describeRevision(r);
        // The text is the summary, a blank line, then the description. If there are related
        // revisions, a notice follows and then each related description, each ending in a blank
        // line.
        String msgStr = prompt.concat("\n\n").concat(msg).concat("");
		
		int cSize = relatedList.size();
		if(cSize > 0)
		{//拒绝
			msgStr = msgStr.concat("\n选择 '").concat("拒绝").concat("' 将也会 " );
			//拒绝
			msgStr = msgStr.concat("拒绝").concat(" 下列操作:\n" );
		}
		
		for(int c1 = 0;c1 <= cSize-1;c1++)
		{
			CellAttributes ra = (CellAttributes)relatedList.get(c1);
			String msg1 = revisionManager.describeRevision(ra);
			msgStr = msgStr.concat(msg1).concat("\n\n");
		}
		
		infoArea.setText(msgStr);
		
		showRevisionDetail(r);

		mainControl.getMainFrame().getActiveDocument().getWorkbook().markRevision(r);
	}

	/**
	 * Switches to the revision's sheet through events 40 and 5. The source range is selected and
	 * sent with event 42. The target range is sent only when the target sheet index is -1, and is
	 * selected only when there is no source range. Event 40 is fired again after the selection
	 * changes.
	 */
	private void showRevisionDetail(CellAttributes r) {
		int id = r.getSheetIndex();
		mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(id));
		mainControl.getEventDispatcher().fireEvent(5, IntKeys.of(id));
		Vector vector = new Vector();
		CellRange oldRange = r.getSourceRange();
		if (oldRange != null) {
			vector.add(oldRange);
			mainControl.getEventDispatcher().fireEvent(42, new Object[] {
				(CellRange) oldRange.clone(), Boolean.TRUE
			});
		}
		CellRange newRange = r.getTargetRange();
        if (newRange != null) {
            if (r.getTargetSheetIndex() == -1) {
                mainControl.getEventDispatcher().fireEvent(42, new Object[] {
                    (CellRange) newRange.clone(), Boolean.TRUE
                });
            }
            if (vector.size() == 0) {
                vector.add(newRange);
            }
        }
		// The sheet's selection is left as it was when the revision has neither range.
		if (vector.size() > 0) {
			this.revisionManager.getSheet(id).setSelectionRanges(vector);
		}
		mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(id));
	}

	/**
	 * Scans attribute ids upward from start's id up to the log's end (its count), past empty slots.
	 * setSelection must run first, because the scope test reads rangeStart, mode, rangeEnd and
	 * ranges. matchList is never cleared here, so a second call appends duplicates.
	 */
	public void collectMatches(CellAttributes start) {
		int id = start.getId();
		Object r = revisionManager.getCellData(0).getAttribute(20, id);
		// The attribute count is read again on every pass, so the scan stops at the current end of
		// the log.
		while (id < revisionManager.getCellData(0).getAttributeCount(20)) {
			if (r != null && revisionManager.isRevisionInScope((CellAttributes)r, rangeStart, mode, rangeEnd, ranges)) {
				matchList.add(r);
			}
			++ id;
			r = revisionManager.getCellData(0).getAttribute(20, id);
		}
		// Navigation is possible only with two or more matches.
		if (matchList.size() <= 1) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == ok) {
			close();
			// After the close button, revisionManager is null, so no further kind-0 action can
			// reach the workbook.
			revisionManager = null;
		} else if (source == prevButton) {
			if (kind == 1){
				owner.performAction(null, 41, 28);
			} else if (kind == 0){
					gotoPrevious();
				}
		} else if (source == nextButton) {
			if (kind == 1){
				owner.performAction(null, 41, 29);
			}else if (kind == 0){
					gotoNext();
				}
		} else if (source == acceptButton) {
			if (kind == 1){
				// Each kind-1 action returns a Boolean that becomes the undo button's state.
				Boolean b = (Boolean)owner.performAction(null, 41, 19);
				undoButton.setEnabled(b);
			}else{
				acceptCurrent();
			}
		} else if (source == rejectButton) {
			if (kind == 1){
				Boolean b = (Boolean)owner.performAction(null, 41, 26);
				undoButton.setEnabled(b);
			}else{
				// With kind 0 the reject button runs acceptRevision, which reverts the related
				// revisions and then the current one before advancing.
				acceptRevision(currentRevision);
			}
		} else if (source == acceptAllButton) {
			if (kind == 1){
				Boolean b = (Boolean)owner.performAction(null, 41, 20);
				undoButton.setEnabled(b);
				this.acceptButton.setEnabled(false);
				this.rejectButton.setEnabled(false);
				this.rejectAllButton.setEnabled(false);
				this.acceptAllButton.setEnabled(false);
				this.infoArea.setText("");
			}else{
				acceptAll();
			}
		} else if (source == rejectAllButton) {
			if (kind == 1){
				// The returned vector holds the undo state at index 0 and the accept-all state at
				// index 1.
				Vector v = (Vector)owner.performAction(null, 41, 27);
				this.undoButton.setEnabled((Boolean)v.get(0));
				this.acceptButton.setEnabled(false);
				this.rejectButton.setEnabled(false);
				this.acceptAllButton.setEnabled((Boolean)v.get(1));
				this.rejectAllButton.setEnabled(false);
				this.infoArea.setText("");
			}else{
				acceptRemaining();
			}
		}else if (source == undoButton) {
			// With kind 0 the undo button runs rejectCurrent.
			if (kind == 0){
				rejectCurrent();
			}else{
				Boolean b = (Boolean)owner.performAction(null, 41, 23);
				if(!b)
					undoButton.setEnabled(false);
				this.acceptAllButton.setEnabled(true);
				this.rejectAllButton.setEnabled(true);
			}
		}
	}

	/**
	 * With mode 0 the current revision is flagged and its related list accepted. With mode 1 an
	 * unhandled revision is handled the same way, a rejected one is first reinstated by
	 * undoRevision and then accepted, and one that is already accepted is simply skipped. Every
	 * branch advances with findNextRevision, and when nothing is left it restores the selections,
	 * fires event 40 and closes.
	 */
	private synchronized void acceptCurrent() {
		if (mode == 0) {
			if (currentRevision == null) {
				restoreState();
				mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
				close();
			} else {
				currentRevision.setHandled(true);
				currentRevision.setAccepted(true);
				this.revisionManager.acceptRevisions(relatedList);
				currentRevision = findNextRevision();
				if (currentRevision != null) {
					showRevision(currentRevision);
					acceptButton.requestFocus();
				} else {
					restoreState();
					mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
					close();
				}
			}
		} else if (mode == 1) {
			if (!currentRevision.isHandled()) { 
				currentRevision.setHandled(true);
				currentRevision.setAccepted(true);
				this.revisionManager.acceptRevisions(relatedList);
				currentRevision = findNextRevision();
				if (currentRevision != null) {
					showRevision(currentRevision);
				} else {
					restoreState();
					mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
					close();
				}
			} else {
				if (currentRevision.isRejected()) { 
					undoRevision();
					currentRevision.setHandled(true);
					currentRevision.setAccepted(true);
					this.revisionManager.acceptRevisions(relatedList);
					currentRevision = findNextRevision();
					if (currentRevision != null) {
						showRevision(currentRevision);
					} else {
						restoreState();
						mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
						close();
					}
					
				} else {
					currentRevision = findNextRevision();
					if (currentRevision != null) {
						showRevision(currentRevision);
					} else {
						restoreState();
						mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
						close();
					}
				}
			}
		}
	}

	/**
	 * Only sets the flags; unlike acceptCurrent it does not call acceptRevisions. With mode 0
	 * every remaining match is flagged whatever its state. With mode 1 rejected revisions are
	 * first reinstated through undoRevision.
	 */
	private void acceptAll() {
		if (mode == 0) {
			while (currentRevision != null) {
				currentRevision.setHandled(true);
				currentRevision.setAccepted(true);
				
				currentRevision = findNextRevision();
			}
		} else if (mode == 1) {
			while (currentRevision != null) {
				if (!currentRevision.isHandled()) {
					currentRevision.setHandled(true);
					currentRevision.setAccepted(true);
					
					currentRevision = findNextRevision();
				} else {
					if(currentRevision.isAccepted()){
						currentRevision = findNextRevision();

					} else
					if (currentRevision.isRejected()) {			//not accepted before while need undo
						undoRevision();
						currentRevision.setHandled(true);
						currentRevision.setAccepted(true);
						currentRevision = findNextRevision();
					}
					
				}
			}
		}

		// currentRevision can still be set here only if neither loop ran, as with a mode other
		// than 0 or 1.
		if (currentRevision != null) {
			this.revisionManager.putAttribute(0, 20, currentRevision.getId(), currentRevision);
		}
		restoreState();
		mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
		close();
	}

	private void acceptRevision(CellAttributes c) {
		CellAttributes rev = c;
		if(rev == null){
			restoreState();
			mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
			close();
		}
		
		String actionName = rev.getActionName();
		
		// Related revisions are reverted before the current one.
		int cSize = relatedList.size();
		if(cSize > 0)
		{
			acceptBatch(relatedList, cSize);
		}
		
		// The action name selects which workbook method reverts the change. locked is raised only
		// around that call. The flags are changed and written back only when the call reports
		// success; a revision that is already rejected is only skipped past.
		if (!rev.isRejected()) {
			boolean b = false;
			EmbedSSUtil.locked = true;
			if (actionName.equals("修订单元格")) {
				b = revisionManager.rejectCellRevision(rev);
			} else if (actionName.equals("移动范围")) {
				b = revisionManager.rejectRangeMove(rev);
			} else if (actionName.equals("移动电子表格文档")) {
				b = revisionManager.rejectSheetMove(rev);	
			}
			EmbedSSUtil.locked = false;
			
			if (b) {
				rev.setRejected(true);
				rev.setHandled(true);
				rev.setAccepted(false); 					//表示未接受,但是该行可以移除
				this.revisionManager.putAttribute(0, 20, rev.getId(), rev);	
			}
		}
		
		// Whether or not the revert succeeded, the dialog moves on to the next unhandled match.
		currentRevision = findNextRevision();
		if (currentRevision != null) {
			showRevision(currentRevision);
			rejectButton.requestFocus();
		} else {
			restoreState();
			mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
			close();
		}
	}
	
	/**
	 * Walks the attribute list from the last index down, skipping empty slots and rejected or
	 * handled entries.
	 * Because the loop requires startIndex > 0, the entry at index 0 is never processed.
	 */
	private void acceptRemaining() {
		Object rev;
		
		CellData rt = revisionManager.getCellData(0);
		int startIndex = rt.getAttributeCount(20)-1;
		rev = rt.getAttribute(20, startIndex);
		
		while (startIndex > 0) {
			CellAttributes attr = (CellAttributes)rev;
			if (attr == null || attr.isRejected() || attr.isHandled()) {
				rev = rt.getAttribute(20,--startIndex);
				continue;
			}
			String actionName = attr.getActionName();
			boolean b = false;
			// locked is raised only for the reverting call, as in acceptRevision.
			EmbedSSUtil.locked = true;
			if (actionName.equals("修订单元格")) {
				b = revisionManager.rejectCellRevision(attr);
			} else if (actionName.equals("移动范围")) {
				b = revisionManager.rejectRangeMove(attr);
			} else if (actionName.equals("移动电子表格文档")) {
				b = revisionManager.rejectSheetMove(attr);	
			}
			EmbedSSUtil.locked = false;
			
			if (b) {
				
				attr.setRejected(true);
				attr.setHandled(true);
				attr.setAccepted(false); 					//表示未接受,但是该行可以移除
				this.revisionManager.putAttribute(0, 20, attr.getId(), attr);	
			}
			rev = rt.getAttribute(20,--startIndex);
		}		
			
		// Marks are cleared once after the whole pass, not for each entry.
		revisionManager.clearRevisionMarks();
		
		restoreState();
		mainControl.getEventDispatcher().fireEvent(40, IntKeys.of(documentId));
		close();
	}
	
	/**
	 * Walks the given vector from its last entry to its first and reverts each revision not yet
	 * rejected. Unlike acceptRevision, it sets the flags on the objects without storing them back
	 * through putAttribute.
	 */
	private void acceptBatch(Vector v,int size){
		 
		for(int i = size - 1;i>=0;i-- ){
			CellAttributes rev = (CellAttributes)v.get(i);
			String actionName = rev.getActionName();
			
			if (!rev.isRejected()) {
				boolean b = false;
				EmbedSSUtil.locked = true;
				if (actionName.equals("修订单元格")) {
					b = revisionManager.rejectCellRevision(rev);
				} else if (actionName.equals("移动范围")) {
					b = revisionManager.rejectRangeMove(rev);
				} else if (actionName.equals("移动电子表格文档")) {
					b = revisionManager.rejectSheetMove(rev);	
				}
				EmbedSSUtil.locked = false;
				
				if (b) {
					rev.setRejected(true);
					rev.setHandled(true);
					rev.setAccepted(false); 					//表示未接受,但是该行可以移除
				}
			}
		}
	}

	/**
	 * Shows the entry just before the current one in matchList. It relies on the current entry not
	 * being first, which showRevision keeps true by disabling the previous button on the first
	 * entry.
	 */
	private void gotoPrevious() {
		CellAttributes c;
		if (currentRevision != null) {
			int id = currentRevision.getId();
			int index = -1;
			int size = matchList.size();
			for (int i = 0; i < size; i++) { 
				if (id == ((CellAttributes)matchList.get(i)).getId()) {
					c = (CellAttributes)matchList.get(i - 1);
					showRevision(c);
					prevButton.requestFocus(); 
					return;
				}
			}
		}
	}
	
	/**
	 * Mirrors gotoPrevious and relies on showRevision disabling the next button on the last entry.
	 */
	private void gotoNext() {
		CellAttributes c;
		if (currentRevision != null) { 
			int id = currentRevision.getId();
			int index = -1;
			int size = matchList.size();
			for (int i = 0; i < size; i++) { 
				if (id == ((CellAttributes)matchList.get(i)).getId()) {
					c = (CellAttributes)matchList.get(i + 1);
					showRevision(c);
					nextButton.requestFocus(); 
					return;
				}
			}
		}
	}

	/**
	 * Acts only on handled revisions: a rejected one is reinstated through undoRevision, and an
	 * accepted one has its flags cleared through rejectRevision. An unhandled revision is left as
	 * it is.
	 */
	private void rejectCurrent() {
		if (currentRevision != null) {
			if (currentRevision.isHandled()) {
				if (currentRevision.isRejected()) { 
					undoRevision();
				} else {
					rejectRevision();
				}
			}
		}
	}

	/**
	 * Clears the flags, then re-applies the recorded change according to the action name. For a
	 * cell, its new value is written at the source range's start cell again. A range move is copied
	 * back only when source and target sizes match, and a target sheet of -1 means both ranges are
	 * on the source sheet. locked stays raised until the revision has been shown and marked again.
	 */
	private void undoRevision() {
		if (currentRevision != null) {
			currentRevision.setHandled(false);
			currentRevision.setRejected(false);
			String actionName = currentRevision.getActionName();
			EmbedSSUtil.locked = true;
			if (actionName.equals("修订单元格")) {
				CellRange newRange = currentRevision.getSourceRange();
				Object newValue = currentRevision.getNewValue();
				int sheet = currentRevision.getSheetIndex();
				if (newRange != null) {
					int row = newRange.getStartRow();
					int col = newRange.getStartColumn();
					this.revisionManager.restoreCellValue(this.revisionManager.getSheet(sheet), row, col, newValue);
				}
			} else if (actionName.equals("移动范围")) {
				CellRange oldRange = currentRevision.getSourceRange();
				CellRange newRange = currentRevision.getTargetRange();
				String batch = this.revisionManager.getBookName(); 
				int sourceSheet = currentRevision.getSheetIndex(); 
				int destSheet = currentRevision.getTargetSheetIndex();
				if (oldRange != null && newRange != null) {
					int srcRow = oldRange.getStartRow();
					int srcCol = oldRange.getStartColumn();
					int destRow = newRange.getStartRow();
					int destCol = newRange.getStartColumn();
					int sourceWidth = oldRange.getRowCount();
					int sourceHeight = oldRange.getColumnCount();
					int destWidth = newRange.getRowCount();
					int destHeight = newRange.getColumnCount();
					// The copy runs only when both row and column counts match; otherwise only the
					// flags change and the revision is shown again.
					if (sourceWidth == destWidth && sourceHeight == destHeight) {
						// With a real target sheet, cells are copied from the source sheet to the
						// target sheet and references are moved between the two. Otherwise both
						// copy and reference move stay inside the source sheet.
						if (destSheet != -1) {
							ClipItem clip = this.revisionManager.copyRange(mainControl, batch, sourceSheet,
															   srcRow, srcCol, sourceWidth, sourceHeight);
							this.revisionManager.preparePasteTarget(mainControl, batch, destSheet,
																 destRow, destCol, sourceWidth, sourceHeight).paste(clip, (byte) -1);
							this.revisionManager.moveReferences(destSheet, sourceSheet,
											   srcRow, srcCol, sourceWidth, sourceHeight, destRow, destCol);
						} else {
							ClipItem clip = this.revisionManager.copyRange(mainControl, batch, sourceSheet,
															   srcRow, srcCol, sourceWidth, sourceHeight);
							this.revisionManager.preparePasteTarget(mainControl, batch, sourceSheet,
																 destRow, destCol, sourceWidth, sourceHeight).paste(clip, (byte) -1);
							this.revisionManager.moveReferencesInSheet(
											   srcRow, srcCol, sourceWidth, sourceHeight, destRow, destCol);
						}
					}
				}
			} else if (actionName.equals("移动电子表格文档")) {
				SheetModel destSheetModel = this.revisionManager.getSheet(currentRevision.getSheetIndex());
				SheetModel sourceSheetModel = this.revisionManager.getSheet(currentRevision.getTargetSheetIndex());
				if (destSheetModel != null && sourceSheetModel != null) {
					// Here the revision's own sheet index gives destSheetModel and its target
					// index gives sourceSheetModel.
					destSheetModel.revertMove(sourceSheetModel);

					this.revisionManager.moveReferences(sourceSheetModel.getIndex(), sourceSheetModel.getIndex(),
									   0, 0, 1048576, 16384, 0, 0);
				}
			}
			
			showRevision(currentRevision);
			this.revisionManager.markRevision(currentRevision);
			EmbedSSUtil.locked = false;
		}
	}

	/**
	 * Clears handled and accepted but leaves the rejected flag as it is; rejectCurrent calls this
	 * only for a revision that is not rejected.
	 */
	private void rejectRevision() {
		if (currentRevision != null) {
			currentRevision.setHandled(false);
			currentRevision.setAccepted(false);
			
			showRevision(currentRevision);
		}
	}

	/**
	 * Compares by id. An empty matchList counts as first, which is why the navigation buttons are
	 * off before collectMatches runs.
	 */
	private boolean isFirst(CellAttributes c) {
		if (matchList.size() > 0) {
			if (((CellAttributes)matchList.get(0)).getId() == c.getId()) {
				return true; 
			} else {
				return false; 
			}
		}
		return true;
	}

	/**
	 * An empty matchList also counts as last.
	 */
	private boolean isLast(CellAttributes c) {
		int size = matchList.size();
		if (size > 0) {
			if (((CellAttributes)matchList.get(size - 1)).getId() == c.getId()) {
				return true; 
			} else {
				return false; 
			}
		}
		return true;
	}

	/**
	 * Empty hook that the kind-1 constructor calls after layout.
	 */
	void onLayoutReady() {}
	
	public void windowOpened(WindowEvent e) {
	}
	
	/**
	 * Only the kind-1 constructor registered this listener, so only that kind removes it.
	 */
	public void windowClosing(WindowEvent e) {
		if(kind == 1)
			this.removeWindowListener(this);
	}
	
	public void windowClosed(WindowEvent e) {
	}
	
	public void windowIconified(WindowEvent e) {
	}
	
	public void windowDeiconified(WindowEvent e) {
	}
	
	public void windowActivated(WindowEvent e) {
	}
	
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	protected void extraAction() {
		// Detaches every listener added in createComponents, then drops the dialog's references;
		// nothing in this class recreates the lists afterwards.
		ok.removeActionListener(this);
		prevButton.removeActionListener(this);
		nextButton.removeActionListener(this);
		acceptButton.removeActionListener(this);
		rejectButton.removeActionListener(this);
		acceptAllButton.removeActionListener(this);
		rejectAllButton.removeActionListener(this);
		undoButton.removeActionListener(this);
		
		rejectButton = null;
		acceptButton = null;
		nextButton = null;
		prevButton = null;
		undoButton = null;
		rejectAllButton = null;
		acceptAllButton = null;
		if (ranges != null) {
			// The array is the same object given to setSelection, so the caller's entries are set
			// to null as well.
			for (int i = ranges.length; i > 0; i--) {
				ranges[i - 1] = null; 
			}
			ranges = null;
		}
		if (matchList != null) {
			matchList.removeAllElements();
			matchList = null;
		}
		
		if (relatedList != null){
			relatedList.removeAllElements();
			relatedList = null;
		}
		
		currentRevision = null;
		revisionManager = null;
		mainControl = null;
	}

}
