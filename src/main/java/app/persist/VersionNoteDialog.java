/*
 * Builds a dialog that shows a save time, a saver and a note text area, and shows it from the
 * constructor. When enable is false, the note is read-only and only a close button exists.
 * Otherwise OK and cancel buttons are added, and OK sets confirmed and copies the note text into
 * note.
 */
package app.persist;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog that shows the save time and saver of a version and edits or views
 * the note attached to it.
 */
public class VersionNoteDialog extends EDialog implements ActionListener
{
   final int height = 220;
   /** 对话框的最后状态. */
   private static int lastState = 0;
   protected boolean confirmed;
   protected String note;
   private ETextArea noteArea;
   private ELabel saverLabel;

   public VersionNoteDialog(EDialog parent, boolean modal, String saveTime,
         String saver, String tempNote, boolean enable)
   {
      super(parent, modal);
      buildUi(saveTime, saver, tempNote, enable);
      // 初始化对话框
      lastState = init(lastState, 345, height);
      // In view mode focus goes to the close button, because the note cannot be edited.
      if (!enable)
         cancel.requestFocus();
      show();
   }

   private void buildUi(String saveTime, String saver, String tempNote,
         boolean enable)
   {
      setTitle("\u4fdd\u5b58\u7248\u672c");
      ELabel savetimeLabel = new ELabel("\u4fdd\u5b58\u65f6\u95f4:");
      ELabel savetime = new ELabel(saveTime);
      ELabel saverTip = new ELabel("\u4fdd\u5b58\u8005:");
      saverLabel = new ELabel(saver);
      ELabel tempNoteLabel = new ELabel("\u7248\u672c\u5907\u6ce8(C):", 'c');
      noteArea = new ETextArea(345, 130, false);
      tempNoteLabel.setLabelFor(noteArea);
      noteArea.setText(tempNote);
      if (!enable)
      {
         setTitle("\u67e5\u770b\u5907\u6ce8");
         noteArea.setEditMode(false);
         cancel = new EButton("\u5173\u95ed");
      }
      else
      {
         ok = new EButton("\u786e\u5b9a");
         cancel = new EButton("\u53d6\u6d88");
      }
      // 布局组件
      int index = 0;
      savetimeLabel.added(panel, 0, index);
      savetime.added(panel, 100, index);
      index += 20;
      saverTip.added(panel, 0, index);
      saverLabel.added(panel, 100, index);
      index += 20;
      noteArea.added(panel, 0, index, tempNoteLabel, -1, this);
      // Cancel and OK share the bottom row, with OK placed to the left of cancel.
      cancel.added(panel, 271, 198, this);
      if (enable)
      {
         ok.added(panel, 190, 198, this);
         ok.addActionListener(this);
      }
      else
      {
         // Setting ok to null in view mode means actionPerformed never confirms and extraAction
         // skips removing the listener.
         ok = null;
      }
   }

   @Override
   protected void extraAction()
   {
      // Drops the listener and the component references; ok is checked for null because view mode
      // has no OK button.
      if (ok != null)
      {
         ok.removeActionListener(this);
         ok = null;
      }
      cancel = null;
      noteArea = null;
      saverLabel = null;
   }

   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();
      // Only the ok source triggers confirm; any other source does nothing here.
      if (source == ok)
         confirm();
      return;
   }

   private void confirm()
   {
      close();
      confirmed = true;
      note = noteArea.getText();
   }
}
