package app.persist;

import emo.doors.DocumentModel;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.system.AppContext;
import emo.system.ErrorLog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * File > Versions...: the versions kept in the document's file (the program's own format, see
 * {@link BookFile}), newest first, by save time, saver and note. Save Now keeps the workbook's
 * content as a new version with a note typed in {@link VersionNoteDialog} and saves the document
 * (a document without a file asks for one first); Open opens a version as a new document without
 * a file; Delete removes a version (the document counts as modified, the next save writes it
 * without); View Note shows the note of a version (VersionNoteDialog, view-only).
 */
public class VersionDialog extends EDialog implements ActionListener
{
   private static int lastState = 0;
   private final AppContext app;
   private final DocumentModel doc;
   private EList versionList;
   private EButton saveButton;
   private EButton openButton;
   private EButton deleteButton;
   private EButton noteButton;

   /** The versions of the document, a modal dialog over the owner. */
   public VersionDialog(AppContext app, Frame owner, DocumentModel doc)
   {
      super(owner, true);
      this.app = app;
      this.doc = doc;
      buildUi();
      lastState = init(lastState, 420, 220);
      fillList();
      show();
   }

   private void buildUi()
   {
      setTitle("\u7248\u672c");
      ELabel listLabel = new ELabel("\u73b0\u6709\u7248\u672c(E):", 'e');
      versionList = new EList(new DefaultListModel<String>(), 300, 196, true);
      versionList.addListSelectionListener(e -> updateButtons());
      versionList.added(panel, 0, 0, listLabel, -1, this);
      saveButton = new EButton("\u73b0\u5728\u4fdd\u5b58(S)...", 's', panel, 312, 20, 108, this);
      openButton = new EButton("\u6253\u5f00(O)", 'o', panel, 312, 50, 108, this);
      deleteButton = new EButton("\u5220\u9664(D)", 'd', panel, 312, 80, 108, this);
      noteButton = new EButton("\u67e5\u770b\u5907\u6ce8(V)...", 'v', panel, 312, 110, 108, this);
      cancel = new EButton("\u5173\u95ed", panel, 312, 198, 108, this);
      saveButton.addActionListener(this);
      openButton.addActionListener(this);
      deleteButton.addActionListener(this);
      noteButton.addActionListener(this);
   }

   /** The versions of the document, newest first, as the list shows them. */
   private List<BookFile.Version> newestFirst()
   {
      Vector<BookFile.Version> v = new Vector<BookFile.Version>(BookFile.versions(doc));
      java.util.Collections.reverse(v);
      return v;
   }

   @SuppressWarnings("unchecked")
   private void fillList()
   {
      DefaultListModel<String> model = (DefaultListModel<String>) versionList.getModel();
      model.removeAllElements();
      for (BookFile.Version v : newestFirst())
      {
         String note = v.getNote().replace('\n', ' ');
         model.addElement(format(v.getTime()) + "   " + v.getSaver() + "   " + note);
      }
      if (!model.isEmpty())
         versionList.setSelectedIndex(0);
      updateButtons();
   }

   private void updateButtons()
   {
      boolean any = selected() != null;
      openButton.setEnabled(any);
      deleteButton.setEnabled(any);
      noteButton.setEnabled(any);
   }

   /** The version selected in the list, or null. */
   private BookFile.Version selected()
   {
      int index = versionList.getSelectedIndex();
      List<BookFile.Version> v = newestFirst();
      return index >= 0 && index < v.size() ? v.get(index) : null;
   }

   static String format(long time)
   {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
   }

   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();
      if (source == saveButton)
         saveVersion();
      else if (source == openButton)
         openVersion(selected());
      else if (source == deleteButton)
         deleteVersion(selected());
      else if (source == noteButton)
         viewNote(selected());
   }

   /**
    * Asks for the note of a new version (save time and saver shown); on OK keeps the workbook's
    * content as that version and saves the document with it. False when cancelled or not saved.
    */
   boolean saveVersion()
   {
      long now = System.currentTimeMillis();
      String saver = app.getOptions().getUserName();
      VersionNoteDialog note = new VersionNoteDialog(this, true, format(now), saver, "", true);
      if (!note.confirmed)
         return false;
      List<BookFile.Version> versions = BookFile.versions(doc);
      BookFile.Version version = BookFile.snapshot(doc.getWorkbook(), now, saver, note.note);
      versions.add(version);
      boolean saved;
      if (doc.getFilePath() == null || doc.isReadOnly())
      {
         javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
         File file = chooser.showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION
               ? chooser.getSelectedFile() : null;
         saved = file != null && BookFile.saveDocumentAs(doc, file);
      }
      else
         saved = BookFile.saveDocument(doc);
      if (!saved)
      {
         versions.remove(version);
         javax.swing.JOptionPane.showMessageDialog(this, "The file could not be written.");
      }
      fillList();
      return saved;
   }

   /** Opens the version as a new document without a file (named after the document and the time). */
   void openVersion(BookFile.Version version)
   {
      if (version == null)
         return;
      DocumentModel made = new DocumentModel(app);
      made.setName(doc.getName() + " " + format(version.getTime()));
      app.getDocumentManager().addDocument(made);
      new app.input.AttributeController(app).dispatchCommand(4173 | (1 << 16), made);
      try
      {
         BookFile.readVersion(made.getWorkbook(), version);
         made.setModified(false);
      }
      catch (java.io.IOException e)
      {
         ErrorLog.log("version " + format(version.getTime()), e);
         made.setModified(true);
         javax.swing.JOptionPane.showMessageDialog(this, "The version could not be read completely.");
      }
      close();
      // shown in the main window, as a document opened from a file is
      app.getViewManager().activate(made);
   }

   /** Removes the version from the document; the next save writes the file without it. */
   void deleteVersion(BookFile.Version version)
   {
      if (version == null)
         return;
      BookFile.versions(doc).remove(version);
      doc.setModified(true);
      fillList();
   }

   /** Shows the note of the version, with its save time and saver (view only). */
   void viewNote(BookFile.Version version)
   {
      if (version != null)
         new VersionNoteDialog(this, true, format(version.getTime()), version.getSaver(), version.getNote(), false);
   }

   @Override
   protected void extraAction()
   {
      saveButton.removeActionListener(this);
      openButton.removeActionListener(this);
      deleteButton.removeActionListener(this);
      noteButton.removeActionListener(this);
   }
}
