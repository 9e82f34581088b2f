/*
 * Holds one solver constraint: the cell range on its left side, an operator code and a bound
 * formula, with plain getters and setters.
 */
package app.constraint.dialog;

import emo.doors.CellAttribute;
import emo.doors.CellRange;
import app.model.sheet.Formula;

/**
 * 规划求解的单个约束条件。
 */

public class ConstraintEntry implements Cloneable {

  /** 约束左侧的单元格区域 */
  private CellRange range; 

  /**约束运算符类型
   */
  private int type;

  /**边界值
   */
  private Formula value;

  public ConstraintEntry(CellRange range, int type, Formula value){
    this.range = range;
    this.type = type;
    this.value = value;

  }

  public void setRange(CellRange range){
    this.range = range;
  }

  public void setType(int type){
    this.type = type;
  }

  public void setValue(Formula value){
    this.value = value;
  }

  public CellRange getRange(){
    return range;
  }

  public int getType(){
    return type;
  }

  public Formula getValue(){
    return value;
  }

  @Override
  public Object clone(){
    // range and value are cloned as well, so the copy shares neither with the original; any
    // exception, including one from a null range or value, makes the method return null.
    try {
      ConstraintEntry cloneEntry = (ConstraintEntry)super.clone();
      cloneEntry.range = (CellRange)range.clone();
      cloneEntry.value = (Formula) value.clone();
      return cloneEntry;
    } catch (Exception e){
      return null;
    }

  }
}
