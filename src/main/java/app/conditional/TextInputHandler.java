/*
 * Puts text into the active cell of the current sheet view. When a text cell editor is already
 * open, the text goes straight in. Otherwise isBlocked checks the target cell, editing is started,
 * and the text goes to whichever editor opened. A font name, when given, makes the editor insert
 * styled text. The text is then recorded in the host's insert history.
 */
package app.conditional;

import core.app.edit.text.TextCellEditor;
import app.hyperlink.SheetRangeOps;
import app.input.SheetView;
import app.sheet.edit.DoorManager;
import app.sheet.pivot.layout.SheetHitUtil;
import app.layout.ChartHolder;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.media.insert.MediaItem;
import app.model.object.ObjectValue;
import app.model.sheet.ActiveEditor;
import app.model.PasteCallback;
import core.recent.symbol.list.InsertHistory;
import core.text.input.InputTarget;
import app.style.font.FontUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

public class TextInputHandler implements PasteCallback, InputTarget {
   /**
    * Set only through setText. The insertion methods take their text as an argument and never read
    * this field.
    */
   public String text = "";
   private AppContext host;

   public TextInputHandler(AppContext host) {
      this.host = host;
   }

   public void setText(String text) {
      this.text = text;
   }

   public void insertText(String text, String fontName) {
      this.insertTextAt(text, fontName, -1);
   }

   public void insertTextAt(String text, String fontName, int index) {
      SheetView view = this.host.getActiveView();
      if (view != null) {
         // Nothing is inserted or recorded while the view's mode button is selected.
         if (view.getModeButton() == null || !view.getModeButton().isSelected()) {
            int row = view.getActiveRow();
            int column = view.getActiveColumn();
            if (view != null && view.isEditing() && view.getActiveEditor() instanceof TextCellEditor) {
               if (fontName == null) {
                  ((TextCellEditor)view.getActiveEditor()).insertText(text);
               } else {
                  ((TextCellEditor)view.getActiveEditor()).insertStyledText(text, fontName);
               }
            } else if (!this.isBlocked(view, row, column) && view.startEditing(row, column, null)) {
               ActiveEditor editor = view.getActiveEditor();
               if (editor instanceof TextCellEditor) {
                  if (fontName == null) {
                     ((TextCellEditor)editor).insertText(text);
                  } else {
                     ((TextCellEditor)editor).insertStyledText(text, fontName);
                  }
               } else if (view.getEditingComponent() instanceof javax.swing.text.JTextComponent) {
                  // the view's own cell editor took the edit: the text goes in at its caret
                  ((javax.swing.text.JTextComponent)view.getEditingComponent()).replaceSelection(text);
               }
            }

            // Reached whenever a view exists and the mode button is off, whether or not the text
            // reached a cell.
            InsertHistory.record(this.host, text, fontName);
         }
      }
   }

   /**
    * Converts a character code to text with FontUtil and inserts it in the font named in the host
    * preferences.
    */
   public void insertNumber(int code) {
      String fontName = this.host.getPreferences().getFontName();
      this.insertText(FontUtil.toText(code, false), fontName);
   }

   // Shows a message and returns true when the cell cannot take text input
   public boolean isBlocked(SheetView view, int row, int column) {
      // The checks run in order, and the first one that matches shows its message and stops. For
      // example, a cell holding a chart value never reaches the protection check.
      Object value = view.getObjectAt(row, column);
      if (value instanceof IndexedRange) {
         MessageBox.show("w10505");
         return true;
      } else if (value instanceof ChartValue) {
         MessageBox.show("w10867");
         return true;
      } else if (value instanceof ObjectValue) {
         MessageBox.show("w10868");
         return true;
      } else if (value instanceof ChartHolder) {
         MessageBox.show("w10866");
         return true;
      } else if (value instanceof MediaItem) {
         MessageBox.show("w10869");
         return true;
      } else if (view.getWorkbook().isProtected()) {
         MessageBox.show("w11392");
         return true;
      } else if (DoorManager.checkSheet(view.getWorkbook(), row, column) == 1) {
         MessageBox.show("w10013");
         return true;
      } else if (SheetHitUtil.overlapsSheetObjects(view.getWorkbook(), row, column, row, column)) {
         MessageBox.show("w10941");
         return true;
      } else {
         // The last check shows no message here. It blocks the cell when isNotHandledClick returns
         // false.
         return !SheetRangeOps.isNotHandledClick(view.getWorkbook().getActiveSheet(), row, column, true);
      }
   }
}
