/*
 * Edits one solver constraint, either a new one or the entry selected in the owner popup, through
 * a reference field, an operator combo and a value field. The constructor records isNew, fills the
 * start values with loadFields (blank for a new entry, taken from the selected entry otherwise),
 * lays out the controls and calls init. OK and Add both send the texts to the model's
 * parseConstraint; on success a clone of the model's constraintTemplate is added to the owner or
 * replaces an owner entry. Add then clears the fields for another entry, and OK hides the dialog
 * and shows the owner.
 */
package app.constraint.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 规划求解－＞新建/改变约束条件对话框
 */


public class ConstraintDialog extends EDialog
  implements ActionListener, ItemListener {

  /**对话框的返回值 */
  private int result;

  /** 判断此窗口为“新建”还是“改变”而建的新建标志  
   */
  private boolean isNew;

  private ValidationPopup owner;

  /**规划求解的数据模型
   */
  SolverModel model;

  /**改变约束时此条约束的在约束列表中的索引
   */
  private int index;

  /**单元格引用文本
   */
  private String refText;

  /**约束运算符
   */
  private int opType;

  /**约束值
   */
  private String valueText;

  /** 用户选择或输入单元格引用的地方  
   */
  private ERange refField;

  /** 用户选择或输入约束值的地方  
   */
  private ERange valueField;

  /**给用户提供选择运算符号的下拉框
   */
  private EComboBox opCombo;

  /**"添加"按钮：
   *把新建好的约束条件添加到约束列表中但不关闭窗口
   */
  private EButton addButton;

  public ConstraintDialog(Frame parent, ValidationPopup owner,
    SolverModel model, boolean isNew, boolean modal) {

    super(parent, modal);

    this.isNew = isNew;
    this.owner = owner;
    this.model = model;

    String title = "\u6539\u53d8\u7ea6\u675f";
    if (isNew) {
      title = "\u6dfb\u52a0\u7ea6\u675f";
    }
    setTitle(title);
    // This must run before the fields are built, since they start from refText and valueText and
    // the combo starts from opType.
    loadFields();

    int x0 = 0;
    int y0 = 0;
    String str= "\u5355\u5143\u683c\u5f15\u7528\u4f4d\u7f6e";
    refField = new ERange(refText, 105, 48);
     refField.added(panel, x0, y0, new ELabel(str, 'R'), -1, this);

    str = "\u7ea6\u675f\u503c";
    valueField = new ERange(valueText, 105, 48);
     valueField.added(panel, x0 + 161, y0, new ELabel(str + "(C):", 'C'),
       -1, this);

    // x0 becomes 113, so the combo sits between the reference field at 0 and the value field at
    // 161.
    x0 += 113;

    // The index order matters: opType is used as the index, 0 is the reset value, and
    // itemStateChanged treats 3 and 4 specially.
    opCombo = new EComboBox(new String[] {"<=", "=", ">=", "int", "bin"}, 40);
    // 约束的运算符下拉框放在两个输入框之间
    opCombo.added(panel, x0, y0 + 20);
    opCombo.setSelectedIndex(opType);
    opCombo.addItemListener(this);
    x0 = 14;
    y0 += 48;
    str = "\u786e\u5b9a";
    ok = new EButton(str, panel, x0, y0, this);
    ok.addActionListener(this);
    ok.setFocusable(true);

    x0 += 19 + 63;
    str = "\u53d6\u6d88";
    cancel = new EButton(str, panel, x0, y0, this);

    x0 += 17 + 65;
    str = "\u6dfb\u52a0";
    addButton = new EButton(str + "(A)", 'A', panel, x0, y0, this);
    addButton.addActionListener(this);

    int width = x0 + 10 + 78;
    int height = y0 + 22;
    // Width and height come from the last button position: x0 = 14 + 82 + 82 = 178, giving width
    // 178 + 88 = 266, and height 48 + 22 = 70.
    result = init(result, width, height);

  }

  /**读取新建/改变约束对话框的所有字段
   */
  public void loadFields() {

    if (isNew) {
      opType = 0;
      refText = "";
      valueText = "";
    }
    else {
      // Changing an entry needs a selected row in the owner; index is its position in
      // constraintList.
      index = owner.getSelectedIndex();
      ConstraintEntry entry = (ConstraintEntry)
        model.constraintList.get(index);
      refText = model.cellRefText(entry.getRange());
      opType = entry.getType();
      valueText = model.relationText(entry);
    }

  }

  public void actionPerformed(ActionEvent evt) {

    Object source = evt.getSource();

    if (source == addButton) {
      // On success the fields are emptied and the operator reset to index 0, "<=", ready for the
      // next constraint.
      if (commitConstraint()) {
        refField.setText("");
        valueField.setText("");
        opCombo.setSelectedIndex(0);
      }
    }
    else if (source == ok) {
      if (commitConstraint()) {
        // OK hides the dialog and shows the owner again; a failed check keeps the dialog open.
        setVisible(false);
        owner.show();
      }
    }

  }

  /**校验并提交对话框中输入的约束条件
   **/
  private boolean commitConstraint() {

    // 读入输入文本框所有内容
    String refStr = refField.getText();

    opType = opCombo.getSelectedIndex();

    String valStr = valueField.getText();

    // Codes 10 to 14 are errors: each shows its message and puts focus in the field it concerns
    // (10, 13 and 14 the reference field, 11 and 12 the value field), and any other code counts as
    // success.
    int errType = model.parseConstraint(refStr, opType, valStr);
    if (errType == 10) {
      MessageBox.showMessage("q11356");
      refField.editor.requestFocus();
      return false;
    }
    else if (errType == 11) {
      MessageBox.showMessage("q11357");
      valueField.editor.requestFocus();
      return false;
    }
    else if (errType == 12) {
      MessageBox.showMessage("q11358");
      valueField.editor.requestFocus();
      return false;
    }
    else if (errType == 13) {
      MessageBox.showMessage("q11359");
      refField.editor.requestFocus();
      return false;
    }
    else if (errType == 14) {
      MessageBox.showMessage("q11360");
      refField.editor.requestFocus();
      return false;
    }

    // 校验通过，提交约束副本
    ConstraintEntry entry = (ConstraintEntry) model.constraintTemplate.clone();
    if (isNew) {
      owner.addConstraint(entry);
    }
    else {
      owner.replaceConstraint(entry);
      // After one replace isNew becomes true, so a further Add or OK from this dialog adds a new
      // entry instead of replacing again.
      isNew = true;
    }

    return true;

  }

  /**对话框关闭时的额外动作：重新显示所有者窗口
   */
  @Override
  protected void extraAction(){

    // Closing the dialog by this route also brings the owner back.
    owner.show();

  }

  public void itemStateChanged(ItemEvent evt) {

    int type = opCombo.getSelectedIndex();
    // Choosing int or bin puts fixed text into the value field; the other operators leave the
    // typed value as it is.
    if (type == 3) {
      valueField.setText("\u6574\u6570");
    }
    else if (type == 4) {
      valueField.setText("\u4e8c\u8fdb\u5236");
    }

  }

} // end of class ConstraintDialog
