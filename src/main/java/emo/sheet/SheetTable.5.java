package emo.sheet;

import app.sheet.recalc.RecalcEngine;
import core.app.data.protect.SheetFlags;
import core.app.layout.comment.CommentHolder;
import app.hyperlink.LinkUtil;
import core.app.view.area.ClipPasteHelper;
import core.cell.CellFormula;
import app.style.CellStyle;
import app.persist.ShareMessages;
import core.macro.record.actions.ColumnHelper;
import app.commands.RefreshHelper;
import core.macro.record.actions.RowHelper;
import core.macro.record.actions.SelectionNotifier;
import core.shape.data.ShapeData;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import core.sheet.objects.SheetObject;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.MediaLocator;
import app.ss.util.ValueUtil;
import app.format.FormatUtil;
import core.util.format.TypeParser;
import app.media.insert.MediaItem;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import java.util.Vector;

/**
 * Workbook holding the sheet list, the shared style table and the named number formats; selection
 * edits go through the paste helper of the active view.
 */
public class SheetTable extends SheetBase
  implements Disposable, Workbook
{
  private DocumentModel document;
  private Vector sheets = new Vector(0, 1);
  public StyleTable styleTable;
  private ClipPasteHelper[] pasteHelpers;
  public CellStyle defaultStyle;
  /**
   * Stays -1 until initDefaultStyle registers the default style.
   */
  public int defaultStyleIndex = -1;
  private int activeView;
  // Name/value pairs: even slots hold the format name, odd slots its encoded value.
  private Vector formats;

  /**
   * Removes a name and its value together, keeping names on even slots; a null or unknown name
   * changes nothing.
   */
  public void removeFormat(String name)
  {
    if (name == null) {
      return;
    }
    int size = formats.size();
    for (int i = 0; i < size; i += 2) {
      if (name.equals(formats.get(i))) {
        // The value goes first so that index i still points at the name when it is removed; only
        // the first matching pair is dropped.
        formats.remove(i + 1);
        formats.remove(i);
        break;
      }
    }
  }

  /**
   * A null or empty list is ignored and the current formats stay. Otherwise the given vector
   * itself becomes the list, so later changes to it show here.
   */
  public void setFormats(Vector list) {
    if ((list == null) || (list.size() == 0)) {
      return;
    }
    formats = list;
  }

  public Vector getFormats() {
    return formats;
  }

  /**
   * Returns null when no list exists yet; even slots holding something other than a String are
   * skipped.
   */
  public Vector getFormatNames() {
    if (formats == null) {
      return null;
    }
    Vector names = new Vector();
    int size = formats.size();
    for (int i = 0; i < size; i += 2) {
      Object item = formats.get(i);
      if ((item instanceof String)) {
        names.add((String)item);
      }
    }
    return names;
  }

  /**
   * Builds the default list once; later calls keep whatever list is already set. The general entry
   * ORs in defaultStyleIndex, so initDefaultStyle must run first: an int of -1 widens to a long
   * with every bit set and the tag is lost. That tag is 270582939648, which is 63 << 32.
   */
  private void initFormats() {
    if (formats != null) {
      return;
    }
    formats = new Vector();

    // The high bits of each value tag the kind of entry, the low bits hold a style index.
    long value = 270582939648L | defaultStyleIndex;
    formats.add("常规");
    formats.add(Long.valueOf(value));

    // One style object is changed and registered again for each remaining entry; only its number
    // format type and format differ between entries.
    CellStyle style = new CellStyle(document);
    style.applyNumberFormat = true;
    style.numberFormatType = 6;
    style.numberFormat = FormatUtil.formatOf(0);
    // 4294967296 is 1 << 32, so a style registered at index 7 gives 4294967303.
    value = 4294967296L | styleTable.register(style);
    formats.add("百分比");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(2);
    value = 4294967296L | styleTable.register(style);
    formats.add("货币");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(3);
    value = 4294967296L | styleTable.register(style);
    formats.add("货币[0]");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(4);
    value = 4294967296L | styleTable.register(style);
    formats.add("千位分隔");
    formats.add(Long.valueOf(value));

    style.numberFormatType = 3;
    style.numberFormat = FormatUtil.formatOf(5);
    value = 4294967296L | styleTable.register(style);
    formats.add("千位分隔[0]");
    formats.add(Long.valueOf(value));
  }

  /**
   * Works on a clone so the live list keeps plain names. Each known name becomes a {key, name}
   * array. The first unknown name ends the conversion, leaving it and every later name as a plain
   * string.
   */
  private void storeFormats()
  {
    if (formats == null) {
      return;
    }
    Vector copy = (Vector)formats.clone();
    int size = copy.size();
    for (int j = 0; j < size; j += 2) {
      Object item = copy.get(j);
      if ((item instanceof String)) {
        String name = (String)item;

        String key = null;
        if (name.equals("百分比")) key = "0";
        else if (name.equals("常规")) key = "1";
        else if (name.equals("货币")) key = "2";
        else if (name.equals("货币[0]")) key = "3";
        else if (name.equals("千位分隔")) key = "4";
        else if (name.equals("千位分隔[0]")) {
          key = "5";
        }
        if (key == null) break;
        copy.set(j, new String[] { key, name });
      }
    }

    replaceArray(0, 18, copy.toArray());
  }

  /**
   * Registers the default style and stores its index; initFormats relies on this index.
   */
  private void initDefaultStyle()
  {
    defaultStyle = new CellStyle(this);
    defaultStyle.applyFont = true;
    defaultStyle.applyAlignment = true;
    defaultStyle.applyBorder = (defaultStyle.applyFill = true);
    defaultStyle.applyProtection = (defaultStyle.applyIndent = true);

    defaultStyleIndex = styleTable.register(defaultStyle);
    setIntProperty(0, 1, 2, defaultStyleIndex);
  }

  /**
   * Flags come from property (0, 1, 11). Element 0 holds the protection and hidden bits, and
   * hasMerge tests element 1 against zero.
   */
  public boolean isProtected2()
  {
    int[] flags = (int[])getProperty(0, 1, 11);
    if ((flags != null) && ((flags[0] & SheetFlags.FLAG_PROTECTED) != 0)) {
      return true;
    }
    return false;
  }

  public boolean isHiddenCell() {
    int[] flags = (int[])getProperty(0, 1, 11);
    if ((flags != null) && ((flags[0] & SheetFlags.FLAG_HIDDEN) != 0)) {
      return true;
    }
    return false;
  }

  public boolean hasMerge() {
    int[] flags = (int[])getProperty(0, 1, 11);
    if ((flags != null) && (flags[1] > 0)) {
      return true;
    }
    return false;
  }

  public boolean isEditing() {
    return false;
  }

  /**
   * A read-only document never reports a locked range. When any selected index has no sheet,
   * getSelectedCells gives null and the result is false.
   */
  public boolean isSelectionInRange() {
    if ((!((FrameContext)document).readOnly) && (getCurrent() != null))
    {
      Vector ranges = getCurrentList();
      int rangeCount = ranges != null ? ranges.size() : 0;
      SheetModel[] selected = getSelectedCells();
      int sheetCount = selected != null ? selected.length : 0;
      for (int j = 0; j < sheetCount; j++) {
        for (int m = 0; m < rangeCount; m++) {
          CellRange range = (CellRange)ranges.get(m);
          if (DoorLayoutUtil.isRangeLocked(selected[j], range.getLeft(), range.getTop(), range.getRight(), range.getBottom()))
            return true;
        }
      }
    }
    return false;
  }

  public boolean isCellInRange(SheetModel sheet, int row, int column, int rowCount, int columnCount)
  {
    if ((sheet == null) || (((FrameContext)document).readOnly)) {
      return false;
    }
    // Counts become inclusive end coordinates: row 3 with rowCount 2 covers rows 3 to 4.
    return DoorLayoutUtil.isRangeLocked(sheet, row, column, row + rowCount - 1, column + columnCount - 1);
  }

  public boolean setRangeBorder(SheetModel sheet, int row, int column, int rowCount, int columnCount, boolean enabled)
  {
    if ((sheet == null) || (((FrameContext)document).readOnly)) {
      return false;
    }
    return sheet.setBorder(row, column, row + rowCount - 1, column + columnCount - 1, enabled);
  }

  public int getRangeFlags(SheetModel sheet, int row, int column, int rowCount, int columnCount)
  {
    return DoorLayoutUtil.getDoorSide(sheet, row, column, rowCount, columnCount);
  }

  public boolean hasDirtyCell()
  {
    if (sheets == null) {
      return false;
    }
    for (int i = sheets.size() - 1; i >= 0; i--)
      if (((SheetModel)sheets.get(i)).isDirty())
        return true;
    return false;
  }

  /**
   * Suspension is cleared for the change and restored in finally, even when a step throws. Each
   * sheet's comment is cleared before its snapshot is taken, so the recorded change holds the
   * cleared state.
   */
  public void setSelectionRowHeight() {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(getCellSnapshot(sheet));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.recordChanges(changes, this, "设置行高");
      RefreshHelper.refreshSelectionRows(document.getAppContext());
    } finally {
      setSuspended(suspended);
    }
  }

  public Change getCellSnapshot(SheetModel sheet) {
    return sheet.getChange();
  }

  public void setSelectionColumnWidth() {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.getWidthChange());
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.recordChanges(changes, this, "设置列宽");
      RefreshHelper.refreshSelectionColumns(document.getAppContext());
    } finally {
      setSuspended(suspended);
    }
  }

  public void setColumnWidth(int width) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.widthChange(width, 4));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.recordChanges(changes, this, "设置列宽");
      RefreshHelper.refreshColumnWidth(document.getAppContext(), width);
    } finally {
      setSuspended(suspended);
    }
  }

  public void setRowHeight(int height) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        changes.add(getRowHeightUndo(getItemAt(indices[i]), height));
      }
      changes.finish();
      EmbedSSUtil.recordChanges(changes, this, "设置行高");
      RefreshHelper.refreshRowHeight(document.getAppContext(), height);
    } finally {
      setSuspended(suspended);
    }
  }

  /**
   * Builds a finished change for one sheet. It saves and restores suspension itself, so it also
   * works when called on its own.
   */
  public Change getRowHeightUndo(SheetModel sheet, int height) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();
      ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
      changes.add(sheet.heightChange(height, 4));
      changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      changes.finish();
      return changes;
    } finally {
      setSuspended(suspended);
    }
  }

  public void setRowHeightOfCells(int height) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ShareMessages.sendIntMessage(this, String.valueOf('\006'), toIds(getSelectedCells()), getCurrentList(), new StringBuilder().append(height < 0 ? '\0' : (char)height).append("1").toString(), null);

      ChangeList changes = new ChangeList();
      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.setHeightChange(height, 260));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.recordChanges(changes, this, "设置行高");
      startUpdate();
      RowHelper.apply(getModel().getAppContext(), height);
    } finally {
      setSuspended(suspended);
    }
  }

  public void setColumnWidthOfCells(int width) {
    boolean suspended = isSuspended();
    setSuspended(false);
    try {
      ChangeList changes = new ChangeList();

      int[] indices = getSelectedIndices();
      for (int i = 0; i < indices.length; i++) {
        SheetModel sheet = getItemAt(indices[i]);
        ((CommentHolder)sheet.getCommentHolder()).getCommentData().setComment(null);
        changes.add(sheet.setWidthChange(width));
        changes.add(((CommentHolder)sheet.getCommentHolder()).getCommentData().snapshot());
      }
      changes.finish();
      EmbedSSUtil.recordChanges(changes, this, "设置列宽");

      startUpdate();
      ColumnHelper.apply(document.getAppContext(), width);
    } finally {
      setSuspended(suspended);
    }
  }

  public void applyFlags(int[] indices)
  {
    applyFlags(indices, 0L);
  }

  public void applyFlags(int[] indices, long flags)
  {
    applyFlagsAt(indices, activeView, flags);
  }

  /**
   * Any positive flags, 0x200000 included, are passed on to notifyFlags; zero only applies the
   * indices. The selection notice goes out only when auto-calc is on and the context is ready.
   */
  public void applyFlagsAt(int[] indices, int view, long flags) {
    // 0x200000 applies the indices to every helper in mode 0 instead of the given view only.
    if ((flags & 0x200000) != 0L) {
      for (int j = pasteHelpers.length - 1; j >= 0; j--) {
        if ((pasteHelpers[j] != null) && (ValueUtil.classify(pasteHelpers[j].getMode()) == 0))
        {
          pasteHelpers[j].applyIndices(indices);
        }
      }
    }
    else {
      ClipPasteHelper helper = findViewArea(view);
      if (helper != null) {
        helper.applyIndices(indices);
      }
    }
    if (document.getAppContext().isAutoCalc()) {
      if (document.getAppContext().isReady())
        SelectionNotifier.apply(document.getAppContext(), indices);
    }
    if (flags > 0L)
      notifyFlags(this, view, flags);
  }

  public int[] getSelectedIndices()
  {
    return getIndices(activeView);
  }
  public int[] getIndices(int view) {
    ClipPasteHelper helper = findViewArea(view);

    // Without a helper for the view, the selection is a single index 0.
    return helper == null ? new int[1] : helper.getIndices();
  }
  /**
   * All or nothing: one selected index without a sheet makes the whole result null.
   */
  public SheetModel[] getSelectedCells() {
    int[] indices = getSelectedIndices();
    int count = indices.length;
    SheetModel[] selected = new SheetModel[count];
    for (int j = 0; j < count; j++) {
      selected[j] = getItemAt(indices[j]);
      if (selected[j] == null) {
        return null;
      }
    }
    return selected;
  }

  public void setCellsFlag(boolean locked)
  {
    int[] indices = getSelectedIndices();
    for (int i = 0; i < getSelectedIndices().length; i++)
      getItemAt(indices[i]).setLocked(locked);
  }

  // Returns 0 when all selected sheets are locked, 1 when none is, -1 when mixed.
  public int getLockState() {
    int state = 0;
    SheetModel[] selected = getSelectedCells();
    if (selected != null) {
      for (int j = 0; j < selected.length; j++) {
        if ((selected[j] != null) && (selected[j].isLocked())) {
          state = 1;
        }
        else if (state != 0) return -1;
      }
    }
    return state != 0 ? 0 : 1;
  }

  public void setCellsVisible(boolean visible) {
    int[] indices = getSelectedIndices();
    for (int i = 0; i < indices.length; i++)
      getItemAt(indices[i]).setVisible(visible, activeView);
  }

  /**
   * An empty selection yields 1.
   */
  public int getVisibleState()
  {
    int state = 0;
    int[] indices = getSelectedIndices();
    for (int j = 0; j < indices.length; j++) {
      SheetModel sheet = getItemAt(indices[j]);
      if ((sheet != null) && (sheet.isVisible(activeView))) {
        state = 1;
      }
      else if (state != 0)
        return -1;
    }
    return state != 0 ? 0 : 1;
  }
  public void setCellsFlagX(boolean enabled) {
    int[] indices = getSelectedIndices();
    for (int i = 0; i < indices.length; i++) {
      SheetModel sheet = getItemAt(indices[i]);
      if (sheet != null) {
        sheet.setFlagAt(enabled, activeView);

        // Refreshes links over the whole grid, 1048576 rows by 16384 columns, not just the changed
        // cells.
        LinkUtil.refreshLinksInArea(0, 0, 1048576, 16384, sheet);
      }
    }
  }
  /**
   * A null selection yields 1 without scanning.
   */
  public int getStateX() {
    int state = 0;
    SheetModel[] selected = getSelectedCells();
    if (selected == null) {
      return 1;
    }
    for (int j = 0; j < selected.length; j++) {
      if ((selected[j] != null) && (selected[j].getFlagAt(activeView))) {
        state = 1;
      }
      else if (state != 0) return -1;
    }
    return state != 0 ? 0 : 1;
  }

  public void setCellValue(int index, int row, int column, Object value, int options)
  {
    setCellValue(index, row, column, value, options, null);
  }

  public void setCellValue(int index, int row, int column, Object value, int options, String undoName)
  {
    writeCellValues(new SheetModel[] { getItem(index) }, row, column, value, undoName, options);
  }

  /**
   * Each target gets its own copy of a formula, shape or sheet object, so targets never share one
   * instance. A non-null undoName replaces the generated title.
   */
  public void writeCellValues(SheetModel[] targets, int row, int column, Object value, String undoName, int options) {
    if (targets == null) {
      return;
    }
    String text = null;
    Object title;
    if ((value instanceof MediaItem))
      title = MediaLocator.locate(text, row, column, 2);
    else if ((value instanceof CellFormula))
      title = MediaLocator.locate(text, row, column, 1);
    else {
      title = MediaLocator.locate(value + "", row, column, 3);
    }
    if (undoName != null) title = undoName;
    boolean suspended = isSuspended();
    setSuspended(false);
    ChangeList changes = new ChangeList();
    Object cellValue;
    for (int j = targets.length - 1; j >= 0; j--) {
      cellValue = value;
      if ((value instanceof CellFormula)) {
        int refIndex = ((CellFormula)value).getRefIndex();
        cellValue = ((CellFormula)value).clone(refIndex, -1, targets[j], -1, 0);
      }
      else if ((value instanceof ShapeData)) {
        ShapeData shape = (ShapeData)value;
        cellValue = shape.clone(shape.getShapeId(), shape.getShapeType(), targets[j].getSheetKey(), -1, 0);
      }
      else if ((value instanceof SheetObject)) {
        cellValue = ((SheetObject)value).clone();

        targets[j].getObjectManager().attach(targets[j], row, column, (SheetObject)cellValue);
        targets[j].getObjectManager().place(cellValue, row, column, 1, 0);
      }

      Object oldValue = targets[j].getObjectAt(row, column);

      // A sheet object being replaced is detached before the new value is written.
      if ((oldValue instanceof SheetObject)) {
        targets[j].getObjectManager().detach(targets[j], (SheetObject)oldValue);
      }

      // Bit 0x4 is always added to the caller's options for this write.
      changes.add(targets[j].setRangeValue(row, column, 1, 1, cellValue, options | 0x4));

      // Recalculation runs before the row refresh is recorded.
      RecalcEngine.recalcRange(this, targets[j], row, column, row, column);
      changes.add(targets[j].refreshRows(row, row, options));
    }

    setSuspended(suspended);
    changes.finish();
    EmbedSSUtil.recordChanges(changes, this, (String)title);
  }

  /**
   * A sheet counts only when it is outside excluded, not hidden and not named "日志".
   */
  private boolean hasOtherSheetCells(SheetModel[] excluded) {
    for (int i = sheets.size() - 1; i >= 0; i--) {
      SheetModel sheet = (SheetModel)sheets.get(i);
      if ((!containsCell(excluded, sheet)) && (!sheet.isHidden()) && (!sheet.getName().equals("日志")))
        return true;
    }
    return false;
  }

  /**
   * Compares by identity, not by equals.
   */
  private boolean containsCell(SheetModel[] targets, SheetModel sheet)
  {
    for (int i = targets.length - 1; i >= 0; i--)
      if (sheet == targets[i])
        return true;
    return false;
  }

  public int[] getCellIndexArray() {
    return toIds(getSelectedCells());
  }
  /**
   * Sorts a copy in ascending order so names come out in index order; the selected indices
   * themselves stay untouched.
   */
  public Vector getSelectedNames() {
    Vector names = new Vector();
    int[] indices = getSelectedIndices();
    int count = indices.length;
    int[] sorted = new int[count];
    for (int j = 0; j < count; j++) sorted[j] = indices[j];

    for (int j = 0; j < count; j++) {
      for (int k = j + 1; k < count; k++)
        if (sorted[j] > sorted[k]) {
          int m = sorted[j];
          sorted[j] = sorted[k];
          sorted[k] = m;
        }
      names.add(IntKeys.toKey(getIdAt(sorted[j])));
    }
    return names;
  }

  public boolean deleteCells(SheetModel sheet, int view, boolean delete)
  {
    return sheet == null ? false : deleteCellsInternal(new SheetModel[] { sheet }, view, delete);
  }

  private boolean deleteCellsInternal(SheetModel[] targets, int view, boolean delete) {
    // Deleting is refused, with a message, when no visible sheet would remain outside the targets.
    if ((delete) && (!hasOtherSheetCells(targets))) {
      MessageBox.showMessage("w10149");
      return false;
    }
    int index;
    for (int i = targets.length; i-- > 0; ) {
      targets[i].setDeleted(delete);
      if (delete) {
        DoorLayoutUtil.adjustDoorRefs(this, pasteHelpers, sheets, indexOfItem(targets[i]), activeView, 0);

        EmbedSSUtil.getActiveUndoManager(getModel().getAppContext()).recordDeletion(document.getDocId(), targets[i].getId());
      }
      else {
        DoorLayoutUtil.adjustDoorRefs(this, pasteHelpers, sheets, indexOfItem(targets[i]), activeView, 1);
      }
    }

    startUpdate();
    if (delete) {
      // Move on to the next visible sheet, wrapping around at the end.
      index = getFocusedIndex();
      // This loop ends because the check above found a visible sheet outside the targets.
      while (getItemAt(index).isHidden()) {
        index++;
        if (index >= sheets.size()) {
          index = 0;
        }
      }
    }
    else {
      // Restoring starts an undo record on the first target; endRecord below runs on both paths.
      document.getAppContext().getUndoRecorder().startRecord(getModel(), targets[0]);

      index = indexOfItem(targets[0]);
    }
    // 0x200000 applies the new index to every mode-0 helper, not just this view.
    applyFlagsAt(new int[] { index }, view, 0x200000L);

    moveFocus(view, getItem(index));
    fireEvent(9, view);

    document.getAppContext().getUndoRecorder().endRecord(getModel(), null);
    return true;
  }

  public void deleteSelectedCells() {
    int[] indices = getSelectedIndices();
    SheetModel[] targets = new SheetModel[indices.length];
    for (int i = 0; i < indices.length; i++) {
      targets[i] = getItemAt(indices[i]);
    }
    deleteCellsInternal(targets, getSheetIndex(), true);
  }

  /**
   * Auto-calc is off while the sheet changes. On success it is turned back on before the name
   * notice is sent.
   */
  public void deleteByName(String name)
  {
    AppContext context = document.getAppContext();
    boolean autoCalc = context.isAutoCalc();
    if (autoCalc) {
      context.setAutoCalc(false);
    }
    SheetModel sheet = getItemAt(indexOfName(name));
    if (deleteCells(sheet, getSheetIndex(), false)) {
      if (autoCalc) {
        context.setAutoCalc(true);
      }
      SelectionNotifier.deleteNamed(document.getAppContext(), name);
    }

    if (autoCalc)
      context.setAutoCalc(true);
  }

  private boolean isTextFormatAt(SheetModel sheet, int row, int column)
  {
    if (sheet != null) {
      CellStyle style = CellStyler.fetchStyleAt(styleTable, sheet, row, column);

      // Text means format type 9, or custom type 11 with the format "@".
      return style == null ? false : (style.numberFormatType == 9) || ((style.numberFormatType == 11) && (style.numberFormat.equals("@")));
    }

    return false;
  }

  /**
   * A date style must apply its number format and be type 4 or 5, either directly or by parsing a
   * custom type 11 format.
   */
  private boolean isDateStyle(CellStyle style)
  {
    if ((style == null) || (!style.applyNumberFormat)) return false;
    if ((style.numberFormatType == 4) || (style.numberFormatType == 5)) return true;
    if (style.numberFormatType == 11) {
      int type = TypeParser.parseType(style.numberFormat);
      if ((type != 4) && (type != 5)) return false;
      return true;
    }
    return false;
  }
}
