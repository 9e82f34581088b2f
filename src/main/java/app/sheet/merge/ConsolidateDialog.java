/*
 * A dialog for choosing a consolidation function, label options and a list of range references,
 * and for running the consolidation on the active workbook. On opening it reads the saved options
 * and the ids of the stored references from sheet properties, and turns each id into a
 * SheetRangeRef with a display string. Three sequences stay aligned by index: the list model of
 * texts, the items vector of references, and the stored id array. Add and delete keep all three in
 * step. On confirm, the dialog closes and saves its options. The references are then checked, and
 * one of eight FillTask calls builds a Change that is embedded into the workbook.
 */
package app.sheet.merge;

import app.overlay.SheetRangeRef;
import app.ss.util.EmbedSSUtil;
import app.opendialog.OpenFileDialog;
import app.opendialog.FileFilter;
import app.calc.data.tools.ConsolidateSupport;
import app.model.sheet.Workbook;

import emo.doors.undo.Change;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERange;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own list, buttons, combo and the reference editor's keys, so every user action is
 * routed through one dialog object.
 */
public class ConsolidateDialog extends EDialog implements ListSelectionListener, ActionListener, KeyListener {
   /**
    * Static, so it is shared by every instance of the dialog: each constructor passes it to init
    * and stores what init returns.
    */
   private static int initState = 0;
   /**
    * Set by removeSelected when it restores lastSelectedIndex and cleared after each add;
    * syncSelection reads it to decide whether an empty selection disables delete.
    */
   private boolean selectionSynced;
   /**
    * Last selection index other than -1, kept so that delete can reselect an item after focus
    * moves and the list selection is cleared.
    */
   private int lastSelectedIndex;
   private ELabel funcLabel;
   private EComboBox funcCombo;
   private ELabel refLabel;
   private ELabel allRefLabel;
   private ERange refRange;
   private EList itemList;
   private EPanel labelPosPanel;
   private ECheckBox firstRowCheck;
   private ECheckBox firstColCheck;
   private ECheckBox linkCheck;
   private EButton browseButton;
   private EButton addButton;
   private EButton deleteButton;
   /**
    * Display texts, at the same indexes as items and the stored id array.
    */
   private DefaultListModel listModel = new DefaultListModel<>();
   private boolean firstRowOption;
   private boolean firstColOption;
   private boolean linkOption;
   private int funcIndex;
   /**
    * Must already count a new item before insertItemPref runs, because that method sizes the new
    * id array from it.
    */
   private int itemCount;
   /**
    * True while selectMatchingItem changes the list selection, so syncSelection does not write
    * entry text back into the field being typed in.
    */
   private boolean updatingText;
   private Vector items = new Vector<>();
   private boolean fileChosen;
   private String fileName = "";
   private String fileDir = "";
   private Workbook context;
   /**
    * Captured once in loadState, and saveState writes to this sheet; add and delete instead use
    * the active sheet index at the time of the call.
    */
   private int sheetId;

   /**
    * loadState must run before buildControls, because the combo and check boxes are created from
    * the loaded option fields.
    */
   public ConsolidateDialog(Frame owner, boolean modal, Workbook workbook) {
      super(owner, modal);
      this.context = workbook;
      this.setTitle("合并计算");
      this.loadState();
      this.buildControls();
      initState = this.init(initState, 350, 256);
      this.refRange.requestFocus();
   }

   // Property group 221 holds the dialog options, group 210 key 13 the ids of the stored references.
   private void loadState() {
      this.sheetId = this.context.getActiveSheet().getIndex();
      Object value = this.context.getProperty(this.sheetId, 221, 1);
      // The four option keys are read only when key 1 is present, so they are assumed to be saved
      // together, as saveState does.
      if (value != null) {
         this.itemCount = (Integer)value;
         this.funcIndex = (int)(Integer)this.context.getProperty(this.sheetId, 221, 2);
         this.firstRowOption = (boolean)(Boolean)this.context.getProperty(this.sheetId, 221, 3);
         this.firstColOption = (boolean)(Boolean)this.context.getProperty(this.sheetId, 221, 4);
         this.linkOption = (boolean)(Boolean)this.context.getProperty(this.sheetId, 221, 5);
      }

      value = this.context.getProperty(this.sheetId, 210, 13);
      // The count is rebuilt from the id array, so it matches the number of list entries whatever
      // key 1 held.
      this.itemCount = 0;
      if (value != null) {
         int[] refIds = (int[])value;

         for(int i = 0; i < refIds.length; ++i) {
            SheetRangeRef ref = new SheetRangeRef(this.context, this.sheetId, refIds[i]);
            this.items.add(ref);
            String text;
            // Invalid references and qualified external ones show their own text; every other
            // valid reference gets its text built by FillTask.buildRefText.
            if (ref.isValid()) {
               if (ref.isExternal() && ref.isQualified()) {
                  text = ref.getText();
               } else {
                  text = FillTask.buildRefText(ref);
               }
            } else {
               text = ref.getText();
            }

            this.listModel.addElement(text);
            ++this.itemCount;
         }

      }
   }

   private void buildControls() {
      this.funcLabel = new ELabel("函数(F):", 'f');
      this.funcCombo = new EComboBox(new String[]{"求和", "计数", "平均值", "最大值", "最小值", "乘积", "计数值", "标准偏差", "总体标准偏差", "方差", "总体方差"}, 120);
      this.refLabel = new ELabel("单元格引用(R):", 'r');
      this.allRefLabel = new ELabel("所有引用(E):", 'e');
      this.refRange = new ERange("", 270, false);
      this.refRange.added(this.panel, 0, 45, this.refLabel, -1, this);
      this.itemList = new EList(this.listModel, 270, 51, true);
      this.labelPosPanel = new EPanel("标签位置", 110, 66);
      this.firstRowCheck = new ECheckBox(" 首行(T)", this.firstRowOption, 't', this, this);
      this.firstColCheck = new ECheckBox(" 最左列(L)", this.firstColOption, 'l', this, this);
      this.linkCheck = new ECheckBox("建立与数据源之间的链接(S)", this.linkOption, 's', this, this);
      this.ok = new EButton("确定", this.panel, 195, 234, this);
      this.browseButton = new EButton("浏览(B)...", 'b', this.panel, 276, 65, this);
      this.addButton = new EButton("添加(A)", 'a', this.panel, 276, 110, this);
      this.deleteButton = new EButton("删除(D)", 'd', this.panel, 276, 139, this);
      this.cancel = new EButton("关闭", this.panel, 276, 234, this);
      // Index into the eleven function names; a sheet with no saved options starts at 0.
      this.funcCombo.setSelectedIndex(this.funcIndex);
      this.funcLabel.added(this.panel, 0, 0);
      this.funcCombo.added(this.panel, 0, 0, this.funcLabel, -1, this);
      this.itemList.clearSelection();
      this.itemList.added(this.panel, 0, 90, this.allRefLabel, -1, this);
      this.firstRowCheck.added(this.labelPosPanel, 10, 20);
      this.firstColCheck.added(this.labelPosPanel, 10, 40);
      this.labelPosPanel.added(this.panel, 0, 163);
      this.linkCheck.added(this.panel, 116, 183);
      this.setDefaultFocus(this.refRange.editor);
      // Delete starts disabled and is enabled by a selection or by typed text.
      this.deleteButton.setEnabled(false);
      this.ok.addActionListener(this);
      this.cancel.addActionListener(this);
      this.browseButton.addActionListener(this);
      this.addButton.addActionListener(this);
      this.deleteButton.addActionListener(this);
      this.funcCombo.addActionListener(this);
      this.itemList.addListSelectionListener(this);
      this.refRange.editor.addKeyListener(this);
   }

   @Override
   public void valueChanged(ListSelectionEvent event) {
      this.syncSelection();
      int index = this.itemList.getSelectedIndex();
      if (index != -1) {
         this.lastSelectedIndex = index;
      }

   }

   @Override
   public void keyTyped(KeyEvent event) {
   }

   @Override
   public void keyPressed(KeyEvent event) {
   }

   @Override
   public void keyReleased(KeyEvent event) {
      this.selectMatchingItem(event);
      if (!this.refRange.getText().equals("")) {
         this.deleteButton.setEnabled(true);
      } else {
         this.deleteButton.setEnabled(false);
      }

   }

   /**
    * Delete is disabled only when nothing is selected and selectionSynced is true. Right after an
    * add, selectionSynced is false, so delete stays enabled.
    */
   private void syncSelection() {
      int index = this.itemList.getSelectedIndex();
      if (index != -1 && !this.updatingText) {
         String text = (String)this.listModel.get(index);
         this.refRange.setText(text);
      }

      if (index == -1 && this.selectionSynced) {
         this.deleteButton.setEnabled(false);
      } else {
         this.deleteButton.setEnabled(true);
      }

   }

   /**
    * Exact, case-sensitive comparison; the first equal entry is selected. For example, typing text
    * equal to entry 2 selects index 2, while any other text leaves the list with no selection.
    */
   private void selectMatchingItem(KeyEvent event) {
      this.updatingText = true;
      String text = this.refRange.getText();
      Object match = null;
      String typed = text;
      this.itemList.clearSelection();
      int size = this.listModel.size();

      for(int i = 0; i < size; ++i) {
         String entry = (String)this.listModel.get(i);
         if (entry.equals(typed)) {
            this.itemList.setSelectedIndex(i);
            break;
         }
      }

      this.updatingText = false;
   }

   /**
    * Text still in the field is added first without any message. close then runs before the
    * checks, which also saves the options.
    */
   private void confirm() {
      String text = this.refRange.getText();
      if (text != null && !text.equals("")) {
         this.addTypedReference();
      }

      Workbook workbook = this.context;
      this.close();
      if (FillTask.checkRefs(workbook, this.items)) {
         // A positive hasSpecialCell result shows a warning and builds nothing.
         if (FillTask.hasSpecialCell(this.items)) {
            MessageBox.showMessage("w10505");
         } else {
            String[] names = this.buildItemNames();
            ConsolidateSupport.detectDirection(workbook.getMainControl().getAppContext(), names, this.funcCombo.getSelectedIndex(), this.firstRowCheck.isSelected(), this.firstColCheck.isSelected(), this.linkCheck.isSelected());
            AppContext appContext = workbook.getMainControl().getAppContext();
            // Screen updating is switched back on only if it was on before, so a caller that had
            // turned it off keeps it off.
            boolean updateEnabled = appContext.isUpdateEnabled();
            if (updateEnabled) {
                appContext.setUpdateEnabled(false);
            }

            Change change = this.buildConsolidation();
            if (updateEnabled) {
                appContext.setUpdateEnabled(true);
            }

            EmbedSSUtil.embedCell(change, workbook, "合并计算");
         }
      }
   }

   /**
    * On a chosen file, the field gets "'" + absolute path + "'!" with the caret at the end, ready
    * for a sheet and range to be typed after it.
    */
   private void browseFile() {
      OpenFileDialog dialog = new OpenFileDialog(this.context.getMainControl().getAppContext(), this, 11);
      dialog.clearItems();
      FileFilter filter = new FileFilter("eio", "SampleSuite 文件");
      dialog.addFilter(filter);
      dialog.setFilter(filter);
      dialog.setOkButtonText("确定", ' ');
      dialog.setBrowseMode(true);
      dialog.setTitle("浏览");
      dialog.show();
      File file = dialog.getSelectedFile();
      if (file != null) {
         StringBuffer buffer = new StringBuffer("'");
         buffer.append(file.getAbsolutePath());
         buffer.append("'!");
         this.refRange.setText(buffer.toString());
         this.fileChosen = true;
         this.fileName = file.getName();
         String path = file.getPath();
         // The directory is everything before the first occurrence of the file name. For example,
         // path "/data/book.eio" with name "book.eio" gives "/data/".
         this.fileDir = path.substring(0, path.indexOf(this.fileName));
         this.refRange.editor.setMode(-129);
         this.refRange.editor.requestFocus();
         this.refRange.editor.setCaretPosition(this.refRange.getText().length());
      }

      // Runs whether or not a file was chosen.
      dialog.releaseResources();
   }

   /**
    * A null formula and a null or invalid reference show the same message; a reference whose text
    * is already listed shows a different one. In every failing case, focus returns to the field.
    */
   private void addReference() {
      String formula = FillTask.getFormulaText(this.refRange);
      if (formula == null) {
         MessageBox.showMessage("w10653");
         this.refRange.editor.requestFocus();
      } else {
         Object match = null;
         SheetRangeRef ref = FillTask.buildRangeRef(this.context, this.refRange, formula);
         if (ref != null && ref.isValid()) {
            if (this.containsItem(ref.getText())) {
               MessageBox.showMessage("w10652");
               this.refRange.editor.requestFocus();
            } else {
               this.context.markModified();
               // The same index is used for the list model, items and stored ids, which keeps the
               // three aligned.
               int index = FillTask.findInsertIndex(this.items, ref);
               this.listModel.add(index, ref.getText());
               this.items.add(index, ref);
               int selected = this.itemList.getSelectedIndex();
               this.itemList.setSelectedIndex(index);
               this.itemList.ensureIndexIsVisible(index);
               this.lastSelectedIndex = index;
               // If the new item lands on the index that was already selected, syncSelection is
               // called directly for the case where the selected index number is unchanged.
               if (index == selected) {
                  this.syncSelection();
               }

               // Must precede insertItemPref, which sizes its array from itemCount.
               ++this.itemCount;
               this.insertItemPref(this.context, this.context.getActiveSheet().getIndex(), ref, index);
               this.refRange.editor.requestFocus();
               this.selectionSynced = false;
            }
         } else {
            MessageBox.showMessage("w10653");
            this.refRange.editor.requestFocus();
         }
      }
   }

   /**
    * Expects itemCount to be one more than the stored array length. For example, old [7, 9] with
    * index 1 and itemCount 3 gives [7, newId, 9].
    */
   private void insertItemPref(Workbook workbook, int sheet, SheetRangeRef ref, int index) {
      Object stored = workbook.getProperty(sheet, 210, 13);
      if (stored != null) {
         int[] oldIds = (int[])stored;
         int[] newIds = new int[this.itemCount];
         System.arraycopy(oldIds, 0, newIds, 0, index);
         newIds[index] = ref.getId();
         System.arraycopy(oldIds, index, newIds, index + 1, oldIds.length - index);
         workbook.setProperty(sheet, 210, 13, newIds);
      } else {
         workbook.setProperty(sheet, 210, 13, new int[]{ref.getId()});
      }

   }

   /**
    * Releases the removed reference's id before shrinking the array. For example, [7, 4, 9] with
    * index 1 gives [7, 9]. When only one id is left, the property is set to null instead of an
    * empty array.
    */
   private void removeItemPref(Workbook workbook, int sheet, int index) {
      Object stored = workbook.getProperty(sheet, 210, 13);
      if (stored != null) {
         int[] oldIds = (int[])stored;
         workbook.releaseRef(sheet, oldIds[index]);
         if (oldIds.length == 1) {
            workbook.setProperty(sheet, 210, 13, null);
         } else {
            int[] newIds = new int[oldIds.length - 1];
            if (index != 0) {
               System.arraycopy(oldIds, 0, newIds, 0, index);
            }

            if (index != oldIds.length - 1) {
               System.arraycopy(oldIds, index + 1, newIds, index, oldIds.length - index - 1);
            }

            workbook.setProperty(sheet, 210, 13, newIds);
         }
      }

   }

   /**
    * Adds any non-null reference without the validity check or messages of addReference. A
    * duplicate has its freshly created id released instead.
    */
   private void addTypedReference() {
      String formula = FillTask.getFormulaText(this.refRange);
      Object match = null;
      SheetRangeRef ref = FillTask.buildRangeRef(this.context, this.refRange, formula);
      if (ref == null) {
         this.refRange.editor.requestFocus();
      } else if (!this.containsItem(ref.getText())) {
         this.context.markModified();
         int index = FillTask.findInsertIndex(this.items, ref);
         this.listModel.add(index, ref.getText());
         this.items.add(index, ref);
         ++this.itemCount;
         this.insertItemPref(this.context, this.context.getActiveSheet().getIndex(), ref, index);
      } else {
         this.context.releaseRef(this.context.getActiveSheet().getIndex(), ref.getId());
      }

   }

   /**
    * Duplicates are found by display text, not by comparing references.
    */
   private boolean containsItem(String text) {
      int size = this.listModel.size();
      Object match = null;

      for(int i = 0; i < size; ++i) {
         String entry = (String)this.listModel.get(i);
         if (entry.equals(text)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Asking for list focus can clear the selection. The last selection is restored once, and
    * selectionSynced marks that this has happened.
    */
   private void removeSelected() {
      this.itemList.requestFocus();
      if (this.lastSelectedIndex != -1 && !this.selectionSynced) {
         this.itemList.setSelectedIndex(this.lastSelectedIndex);
         this.selectionSynced = true;
      }

      int index = this.itemList.getSelectedIndex();
      if (index != -1) {
         this.context.markModified();
         this.listModel.remove(index);
         this.items.remove(index);
         this.removeItemPref(this.context, this.context.getActiveSheet().getIndex(), index);
         --this.itemCount;
         if (this.itemCount > 0) {
            // The item that moved into the removed slot is selected, or the previous one when the
            // last was removed. For example, removing index 2 of 3 leaves itemCount 2, so index 1
            // is selected.
            if (index < this.itemCount) {
               this.itemList.setSelectedIndex(index);
            } else {
               this.itemList.setSelectedIndex(index - 1);
            }
         } else {
            // With nothing left to select, the field is cleared so no stale reference text
            // remains.
            this.refRange.setText("");
         }
      } else {
         this.refRange.setText("");
      }

   }

   /**
    * Does nothing once extraAction has cleared context.
    */
   private void saveState() {
      if (this.context != null) {
         this.context.setIntProperty(this.sheetId, 221, 1, this.itemCount);
         this.context.setIntProperty(this.sheetId, 221, 2, this.funcCombo.getSelectedIndex());
         this.context.setBooleanProperty(this.sheetId, 221, 3, this.firstRowCheck.isSelected());
         this.context.setBooleanProperty(this.sheetId, 221, 4, this.firstColCheck.isSelected());
         this.context.setBooleanProperty(this.sheetId, 221, 5, this.linkCheck.isSelected());
      }

   }

   private Change buildConsolidation() {
      Object match = null;
      // The index follows the order of the combo's function names, and FillTask receives it
      // unchanged.
      int function = this.funcCombo.getSelectedIndex();
      boolean firstRow = this.firstRowCheck.isSelected();
      boolean firstCol = this.firstColCheck.isSelected();
      boolean link = this.linkCheck.isSelected();
      Object result;
      // Each of the eight combinations of the three options maps to exactly one FillTask call;
      // the Checked forms write formulas linked to the sources.
      if (firstRow && firstCol && link) {
         result = FillTask.fillIncrementChecked(this.context, this.items, function);
      } else if (firstRow && firstCol) {
         result = FillTask.fillIncrement(this.context, this.items, function);
      } else if (firstRow && link) {
         result = FillTask.fillRangeChecked(this.context, this.items, function);
      } else if (firstRow) {
         result = FillTask.fillRange(this.context, this.items, function);
      } else if (firstCol && link) {
         result = FillTask.fillSeriesChecked(this.context, this.items, function);
      } else if (firstCol) {
         result = FillTask.fillSeries(this.context, this.items, function);
      } else if (link) {
         result = FillTask.fillAggregateChecked(this.context, this.items, function);
      } else {
         result = FillTask.fillAggregate(this.context, this.items, function);
      }

      return (Change)result;
   }

   /**
    * Returns names at the same indexes as the list. Each name starts with the workbook directory,
    * then the file name in brackets. Entries whose reference has no workbook stay null.
    */
   private String[] buildItemNames() {
      int size = this.listModel.size();
      String[] names = new String[size];
      Object match = null;
      String prefix = "";
      String suffix = "";

      for(int i = 0; i < size; ++i) {
         SheetRangeRef ref = (SheetRangeRef)this.items.get(i);
         String text = (String)this.listModel.get(i);
         Workbook book = ref.getWorkbook();
         if (book != null) {
            prefix = book.getDirectory().concat("[").concat(book.getFileName()).concat("]");
            String name;
            // Invalid or external references get the sheet name and "!" inserted before their
            // text.
            if (!ref.isValid() || ref.isExternal()) {
               name = prefix.concat(ref.getSheetName()).concat("!").concat(text);
            } else if (ref.isQualified()) {
               name = prefix.concat(text);
            } else {
               // Drops the prefix plus one separator character. If getPrefix returned "Sheet1"
               // (six characters), the first seven characters of the text would be removed.
               name = prefix.concat(text.substring(ref.getPrefix().length() + 1));
            }

            names[i] = name;
            name = "";
         }
      }

      return names;
   }

   @Override
   protected void extraAction() {
      // Drops the workbook and empties the reference list, after which saveState writes nothing.
      this.context = null;
      if (this.items != null) {
         this.items.removeAllElements();
         this.items = null;
      }

   }

   @Override
   public void close() {
      // saveState reads the controls after the base close, so the options are stored on every
      // close path that goes through this method, including confirm.
      super.close();
      this.saveState();
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source == this.ok) {
         this.confirm();
      } else if (source == this.browseButton) {
         this.browseFile();
      } else if (source == this.addButton) {
         this.addReference();
      } else if (source == this.deleteButton) {
         this.removeSelected();
      }

   }
}
