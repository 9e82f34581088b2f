/*
 * Lets a format dialog edit the chart content attached to a solid object without touching the
 * document until the user confirms. edit clones the stored ChartCellContent into target, opens a
 * FormatDialog that is handed this proxy as its Linkable, and on confirmation writes the clone
 * back and repaints. Every accessor forwards to target, so changes made through the setters land
 * only on the copy. Before edit has found chart content, getters return fixed defaults and setters
 * do nothing.
 */
package app.hyperlink;

import app.dialog.FormatDialog;
import app.ss.util.EmbedSSUtil;

import app.model.sheet.ChartCellContent;
import app.model.sheet.Linkable;

import emo.doors.CellAttribute;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext;

import java.awt.Frame;

public class FormatPropertyProxy implements Linkable {
  private ChartCellContent target;
  
  public void edit(Frame owner, ISolidObject doc) {
    if (doc.getDataByPointer() instanceof ChartCellContent) {
      // Edits go to a clone, so cancelling the dialog leaves the stored object unchanged; target
      // keeps this copy after edit returns, even when the dialog was cancelled.
      this.target = (ChartCellContent)((CellAttribute)doc.getDataByPointer()).clone();
      FormatDialog dlg = new FormatDialog(owner, this);
      dlg.show();
      if (dlg.isConfirmed()) {
        // Only on confirmation does the edited copy replace the stored data, followed by
        // repaintAll for the owner frame's context.
        doc.setDataByPointer((SolidContentInterface)this.target);
        EmbedSSUtil.repaintAll(AppContext.getContext(owner));
      } 
    } 
  }
  
  public int getIntOne() {
    return (this.target == null) ? 0 : this.target.getIntOne();
  }
  
  public void setIntOne(int v) {
    if (this.target != null)
      this.target.setIntOne(v); 
  }
  
  public int getIntTwo() {
    return (this.target == null) ? 0 : this.target.getIntTwo();
  }
  
  public void setIntTwo(int v) {
    if (this.target != null)
      this.target.setIntTwo(v); 
  }
  
  public int getIntThree() {
    return (this.target == null) ? 0 : this.target.getIntThree();
  }
  
  public void setIntThree(int v) {
    if (this.target != null)
      this.target.setIntThree(v); 
  }
  
  public int getIntFour() {
    return (this.target == null) ? 0 : this.target.getIntFour();
  }
  
  public void setIntFour(int v) {
    if (this.target != null)
      this.target.setIntFour(v); 
  }
  
  public boolean isFlagOne() {
    return (this.target == null) ? false : this.target.isFlagOne();
  }
  
  public void setFlagOne(boolean v) {
    if (this.target != null)
      this.target.setFlagOne(v); 
  }
  
  public float getFloatOne() {
    return (this.target == null) ? 0.0F : this.target.getFloatOne();
  }
  
  public void setFloatOne(float v) {
    if (this.target != null)
      this.target.setFloatOne(v); 
  }
  
  public float getFloatTwo() {
    return (this.target == null) ? 0.0F : this.target.getFloatTwo();
  }
  
  public void setFloatTwo(float v) {
    if (this.target != null)
      this.target.setFloatTwo(v); 
  }
  
  public float getFloatThree() {
    return (this.target == null) ? 0.0F : this.target.getFloatThree();
  }
  
  public void setFloatThree(float v) {
    if (this.target != null)
      this.target.setFloatThree(v); 
  }
  
  public boolean isFlagTwo() {
    return (this.target == null) ? false : this.target.isFlagTwo();
  }
  
  public void setFlagTwo(boolean v) {
    if (this.target != null)
      this.target.setFlagTwo(v); 
  }
  
  public int getIntFive() {
    return (this.target == null) ? 0 : this.target.getIntFive();
  }
  
  public void setIntFive(int v) {}
  
  public boolean isFlagThree() {
    // Unlike the other flags, this one reads true when no content has been loaded.
    return (this.target == null) ? true : this.target.isFlagThree();
  }
  
  public void setFlagThree(boolean v) {
    if (this.target != null)
      this.target.setFlagThree(v); 
  }
  
  /**
   * This value and the next are read-only through the proxy: no setters forward to them.
   */
  public int getIntSix() {
    return (this.target == null) ? 0 : this.target.getIntSix();
  }
  
  public int getIntSeven() {
    return (this.target == null) ? 0 : this.target.getIntSeven();
  }
}
