/*
 * Undoable command that edits the ranges of the area link at a fixed index under key 79 of a
 * CellData. With isAdd true, execute removes the given ranges (clearing all first when isClear is
 * set) and undo adds them back; with isAdd false, execute adds them and undo clears all ranges or
 * removes them. Both directions notify LinkSupport afterwards.
 */
package app.hyperlink;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.undo.CommandBase;
import emo.system.link.core.LinkSupport;

public class ToggleRangeCommand
  extends CommandBase {
  private CellData sheet;
  private int objectIndex;
  private CellRange[] rects;
  private boolean isAdd;
  private boolean isClear;
  private static final long serialVersionUID = 1L;
  
  public ToggleRangeCommand(CellData sheet, int index, CellRange[] r, boolean isAdd) {
    this(sheet, index, r, isAdd, false);
  }
  
  public ToggleRangeCommand(CellData sheet, int index, CellRange[] r, boolean isAdd, boolean isClear) {
    this.sheet = sheet;
    this.objectIndex = index;
    // The array is kept by reference, so later changes to it alter what execute and undo apply.
    this.rects = r;
    this.isAdd = isAdd;
    this.isClear = isClear;
  }
  
  @Override
  public boolean execute() {
    if (!super.execute())
      return false; 
    // The index is fixed at construction; if the slot no longer holds an AreaLink, nothing changes
    // but the notification still fires.
    Object obj = this.sheet.getObject(79, this.objectIndex);
    if (obj instanceof AreaLink) {
      AreaLink link = (AreaLink)obj;
      if (this.isAdd) {
        if (this.isClear)
          link.clearRanges(); 
        link.removeRanges(this.rects);
      } else {
        link.addRanges(this.rects);
      } 
    } 
    LinkSupport.notifyChanged(this.sheet.getDocument().getRoot(), LinkSupport.getChangeInfo(this.sheet.getDocument().getRoot()));
    return true;
  }
  
  @Override
  public boolean undo() {
    if (!super.undo())
      return false; 
    Object obj = this.sheet.getObject(79, this.objectIndex);
    if (obj instanceof AreaLink) {
      AreaLink link = (AreaLink)obj;
      if (this.isAdd) {
        link.addRanges(this.rects);
      } else if (this.isClear) {
        link.clearRanges();
      } else {
        link.removeRanges(this.rects);
      } 
    } 
    LinkSupport.notifyChanged(this.sheet.getDocument().getRoot(), LinkSupport.getChangeInfo(this.sheet.getDocument().getRoot()));
    return true;
  }
}
