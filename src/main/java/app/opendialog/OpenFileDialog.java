/*
 * Runs a modal-style open-file dialog that gathers the user's choice from a typed name, a list
 * selection, a URL, an FTP or UNC path, or a network or cloud workspace, and leaves the result in
 * selectedFile, selectedFiles, linkUrl or fileInfoList. Every constructor builds the controls with
 * initDialog, may fill the type box with filters and pick the remembered or first one, and ends
 * with initNetSpace. Typed text goes through onKeyInput for completion and onInputChanged for
 * navigating or filtering. The OK button, Enter and the open menu all lead into confirmSelection,
 * which either closes with the chosen files or passes the typed text to handleTypedInput and then
 * handleInvalidName. dialogMode, keepOpen, openButtonLocked, ignoreSelection and
 * initializingNetSpace are static, so every instance shares them.
 */
package app.opendialog;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.net.NetWorkspace;
import emo.net.SimpleFileinfo;
import emo.net.cloud.CloudConfig;
import emo.net.cloud.CloudWorkspace;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.SystemPaths;

import app.datasource.DataSourceDialog;
import app.datasource.QueryDefinition;
import app.text.view.DocumentView;
import app.sheet.select.FilterTable;
import app.file.dialog.remote.FtpSupport;
import app.platform.mode.ModeUtil;
import app.ss.util.ValueUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JSeparator;

/**
 * Implements Runnable so that run() can reload the list; run catches any Throwable from
 * reloadList, so a failed reload is not passed on to whoever calls run.
 */
public final class OpenFileDialog extends DialogBase
  implements Runnable
{
  /**
   * Set to true for the duration of initDirectory and while handleTypedInput opens a UNC folder.
   * It is static, so the flag is shared by every instance.
   */
  static transient boolean initializingNetSpace;
  /**
   * Created lazily by confirmSelection in navigator mode 15. Each entry is a file's real path,
   * then "<>", then its plain name.
   */
  private ArrayList fileInfoList;
  /**
   * While true, updateOpenButton keeps the custom OK text even when the default text is requested.
   */
  public static boolean openButtonLocked = false;
  /**
   * While true, confirmSelection does not treat the typed text as a file, even when it names an
   * existing file, and uses the list selection instead.
   */
  public static boolean ignoreSelection;
  /**
   * Backs setDialogMode and getDialogMode; because it is static, every instance reports whatever
   * mode was set last by any instance.
   */
  private static int dialogMode;
  /**
   * Static and shared; close() resets it to false on every close.
   */
  private static boolean keepOpen;
  /**
   * True while a constructor is filling the type box, so that onSourceChanged skips its navigator
   * refresh for each filter it adds.
   */
  boolean initializing;
  /**
   * Recomputed by show and showWithoutReset from the title; while it is set, showImportOptions
   * hides the radios whatever it is asked.
   */
  private boolean linkMode;
  /**
   * Records whether the import radios and the separator are currently in the panel, so that
   * showImportOptions adds or removes them only once per change.
   */
  private boolean radioShown;
  /**
   * While false, onSourceChanged returns at once; clearItems and selectItemQuietly lower it so
   * that their changes to the type box are not applied to the list.
   */
  private boolean selectionEnabled = true;
  /**
   * Re-entry guard for onPathChanged; it is cleared in a finally block, so an early return cannot
   * leave it set.
   */
  private boolean pathUpdating;
  /**
   * Set by close(); after that, onInputChanged ignores further name-box events.
   */
  private boolean closed;
  private char okMnemonic = 'O';
  private int dialogType;
  /**
   * Taken from the chosen menu item's order shifted right by 8. Items are built with order
   * (j+1)*256, so the first, second and third entries give 1, 2 and 3.
   */
  private int selectedMenuIndex;
  private String lastInput;
  private String lastResolved;
  private String linkUrl;
  private String okButtonText = "  " + "打开(O)";
  private ERadioButton importRadio;
  private ERadioButton newFileRadio;
  /**
   * While true, showOpenMenu leaves the enabled state of the second and third entries untouched.
   */
  private boolean menuDisabled = false;
  /**
   * Parallel to menuMnemonics; showOpenMenu reads both at the same index. It also touches entries
   * 1 and 2 whenever more than one entry is shown, so a replacement set needs either one entry or
   * at least three.
   */
  private String[] menuTexts = {"打开(O)", "以只读方式打开(R)", "以副本方式打开(C)"};
  private char[] menuMnemonics = {'O', 'R', 'C'};
  private boolean radioChoiceMade = false;
  private QueryDefinition dataSource;
  private String linkPath;
  private Vector itemList;
  private int typeIndex;
  private EButton dataSourceButton;

  public OpenFileDialog(AppContext appContext, JDialog owner)
  {
    super(appContext, owner, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    initDialog(false);
    initNetSpace();
  }

  public OpenFileDialog(AppContext appContext, Frame owner)
  {
    super(appContext, owner, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    initDialog(false);
    initNetSpace();
  }
  /**
   * Adds every filter, then selects the filter whose text matches the name stored in
   * FileDialogState, or filters[0] when no name is stored, so filters must not be empty in that
   * case.
   */
  public OpenFileDialog(AppContext appContext, Frame owner, FileFilter[] filters, Object optionsOwner, String text1, String text2, String text3) {
    super(appContext, owner, true, true);
    this.hasExtraPanel = true;

    this.dialogFlag = 1;
    this.shown = false;
    initDialog(false);
    for (int i = 0; i < filters.length; i++) {
      addDataSourceItem(filters[i]);
    }
    if (FileDialogState.lastFilterName == null)
      selectDataSource(filters[0]);
    else {
      selectItemByText(FileDialogState.lastFilterName);
    }
    enableFilters(true);
    // Passes the owner object and the three texts on to the options panel, which this constructor
    // turns on through hasExtraPanel.
    this.optionsPanel.setup(optionsOwner, text1, text2, text3);
    initNetSpace();
  }

  public OpenFileDialog(AppContext appContext, JDialog owner, int kind)
  {
    super(appContext, owner, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    this.dialogKind = kind;
    initDialog(false);
    initNetSpace();
  }
  public OpenFileDialog(AppContext appContext, Frame owner, int kind) {
    super(appContext, owner, true, true);
    this.shown = false;
    this.dialogKind = kind;
    initDialog(false);
    initNetSpace();
  }

  public OpenFileDialog(AppContext appContext, Frame owner, FileFilter[] filters, boolean useLastPath) {
    this(appContext, owner, filters, useLastPath, "");
  }
  /**
   * Filters are added while initializing is true, so selecting one does not refresh the navigator
   * yet; the constructor ends with show(), so creating this dialog also displays it.
   */
  public OpenFileDialog(AppContext appContext, Frame owner, FileFilter[] filters, boolean useLastPath, String initialPath) {
    super(appContext, owner, true, true);
    this.dialogFlag = 1;
    this.initializing = true;
    this.shown = false;
    this.importEnabled = true;

    initDialog(false);
    for (int i = 0; i < filters.length; i++) {
      addDataSourceItem(filters[i]);
    }
    if (FileDialogState.lastFilterName == null)
      selectDataSource(filters[0]);
    else {
      selectItemByText(FileDialogState.lastFilterName);
    }
    enableFilters(true);
    this.initializing = false;
    // When the last path is restored, initialPath is ignored.
    if (useLastPath) {
      setInitialPath(FileDialogState.getLastPath());
    }
    else if ((initialPath != null) && (!initialPath.equals(""))) {
      // A fixed keyword as initialPath opens the cloud workspace when CloudConfig is enabled,
      // using the webNetPath property or the default cloud path when that property is empty; when
      // cloud support is off, the same keyword is replaced by an empty path before setInitialPath.
      if (("云服务".equals(initialPath)) && (CloudConfig.isEnabled())) {
        Properties properties = CloudConfig.getProperties();
        String str = properties.getProperty("webNetPath");
        if ((str == null) || (str.length() == 0)) str = CloudConfig.getDefaultPath();
        CloudWorkspace workspace = new CloudWorkspace(properties, str);
        this.navigator.setWorkspace(workspace);
        this.navigator.showWorkspace();
        this.navigator.setStatus(20);
        setOkEnabled(true);
      } else {
        if ("云服务".equals(initialPath)) initialPath = "";
        setInitialPath(initialPath);
      }
    }
    initNetSpace();

    show();
  }

  /**
   * filterMode 0 selects filters[0], 1 selects filters[1] and any other value selects filters[2],
   * so filters must be long enough for the mode passed. setDataSourceVisible(false) then disables
   * the new-file radio and selects the import radio.
   */
  public OpenFileDialog(AppContext appContext, Frame owner, int kind, FileFilter[] filters, int filterMode, String title) {
    super(appContext, owner, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    this.dialogKind = kind;
    initDialog(false);
    // Empties the type box quietly before the given filters are added, so only these filters are
    // offered.
    clearItems();

    for (int i = 0; i < filters.length; i++) {
      addDataSourceItem(filters[i]);
    }
    setTitle(title);
    selectDataSource(filterMode == 1 ? filters[1] : filterMode == 0 ? filters[0] : filters[2]);

    setDataSourceVisible(false);
    initNetSpace();
    show();
  }

  /**
   * Acts only in net mode. When the context holds a NetUserWorkSpace path, the navigator gets a
   * NetWorkspace for it and the options panel's net choice is enabled; otherwise that choice is
   * disabled.
   */
  private void initNetSpace()
  {
    if (context.netMode) {
      Object workspacePath = context.getAttribute("NetUserWorkSpace");
      if (workspacePath != null) {
        System.out.println("setNetAction..........");
        navigator.setWorkspace(new NetWorkspace((String)workspacePath, null));
        optionsPanel.setNetEnabled(true);
      } else {
        optionsPanel.setNetEnabled(false);
      }
    }
  }

  @Override
  protected void setDialogMode(int mode)
  {
    dialogMode = mode;
  }

  @Override
  protected int getDialogMode()
  {
    return dialogMode;
  }

  /**
   * OK and Cancel stack at right-84, 22 pixels apart. The second row (type label and box) sits 23
   * pixels (20+3) below the name row, and each box is placed next to its label with a width
   * argument of 110.
   */
  @Override
  protected void layoutControls(int x, int y, int right)
  {
    this.ok.added(this.panel, right - 84, y - 0);
    this.cancel.added(this.panel, right - 84, y + 22 - 0);
    this.fileNameLabel.added(this.panel, x, y);
    this.fileTypeLabel.added(this.panel, x, y + 20 + 3);

    this.fileNameBox.added(this.panel, x, y, this.fileNameLabel, 110, this);
    this.fileTypeBox.added(this.panel, x, y + 20 + 3, this.fileTypeLabel, 110, this);
  }
  @Override
  public void initDirectory(boolean flag) {
    initializingNetSpace = true;
    loadHistory();
    String startDir = (String)context.getMainControl().getOption(0, 9, 14);
    if (((startDir == null) || (!new File(startDir).exists())) && ((startDir == null) || (!startDir.startsWith("ftp://")))) {
      startDir = context.getPathSettings().getDefaultDir();
      if (startDir == null || !new File(startDir).exists()) {
        if (nativeAvailable)
          startDir = ENativeMethods.getMyDocForParsing();
        else {
          startDir = UIConstants.OS == 1 ? "/" : "/";
        }
      }
      File dir = new File(startDir);
      if ((!dir.exists()) || (!FileUtil.isDirectory(dir, null))) {
        dir.mkdir();
      }
    }
    if (CloudConfig.isEnabled()) {
      Properties properties = CloudConfig.getProperties();
      String netPath = properties.getProperty("webNetPath");
      if ((netPath == null) || (netPath.length() == 0)) netPath = CloudConfig.getDefaultPath();
      CloudWorkspace workspace = new CloudWorkspace(properties, netPath);
      this.navigator.setWorkspace(workspace);
      this.navigator.setStatus(20);
      setOkEnabled(true);
    }
    // The host is the text between the leading two backslashes and the next separator. For
    // "\\srv\docs", indexOf finds index 5, so the host is "srv". With no further separator, the
    // rest of the string is the host.
    if (startDir.startsWith("\\\\")) {
      int i = startDir.indexOf(File.separator, 2);
      String host = startDir.substring(2, i < 0 ? startDir.length() : i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(host))) {
        if (!new File(startDir).exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(host);
        }
        this.navigator.open(startDir);
      } else {
        MessageBox.showInfo(this, "c10290", host, "");
      }
    } else if (startDir.equals(ShellFolders.getDesktopDir().getPath())) {
      // The desktop folder is shown through the navigator's special view 0 instead of being opened
      // as a plain path.
      this.navigator.showSpecial(0);
    } else {
      this.navigator.open(startDir);
    }
    initializingNetSpace = false;
  }

  /**
   * History slot (14,13) holds a count n, and slots (14,14) to (14,13+n) hold the entries. Null
   * entries are skipped, and the editor is emptied afterwards so the last added item does not stay
   * as typed text.
   */
  private void loadHistory(){

	Integer num = (Integer)this.history.get(14,13);
	      
	if (num!=null&&(num!=0)){
		// (as in addHistoryEntry, adding must not run the input handling)
		this.fileNameBox.removeActionListener(this);
		for(int i = 1;i<=num;i++  ){
			String historyItems = (String)this.history.get(14,13+i);
			if(historyItems!=null) fileNameBox.addItem(historyItems);
		}
		this.fileNameBox.addActionListener(this);
		ETextField etf  = (ETextField) fileNameBox.getEditor();
		etf.setText("");
	}
  }
  
  /**
   * Keeps the name box as a recent-input list. An entry equal to an existing item is not added
   * again but is still selected; the entry text is then focused and selected for retyping.
   */
  public void addHistoryEntry(String entry)
  {
    int itemCount = this.fileNameBox.getItemCount();
    boolean bool = true;
    for (int i = 0; i < itemCount; i++) {
      if (this.fileNameBox.getItemAt(i).equals(entry)) {
        bool = false;
        break;
      }
    }
    // The listener is detached before setSelectedItem as well, so that selecting the entry does
    // not run onInputChanged.
    this.fileNameBox.removeActionListener(this);
    if (bool) {
      this.fileNameBox.addItem(entry);
    }
    this.fileNameBox.setSelectedItem(entry);
    // the count taken before adding decides whether the oldest entry is dropped
    if (itemCount == 11) {
      this.fileNameBox.removeItemAt(0);
    }
    this.fileNameBox.getEditor().getEditorComponent().requestFocus();
    this.fileNameBox.getEditor().selectAll();
    this.fileNameBox.addActionListener(this);
  }

  /**
   * Autocompletes the typed path. Alt resets lastInput. While an input method is composing, only
   * Enter goes on. Blank text is ignored. Arrow keys enable OK and clear the list selection. Only
   * character-producing key codes and Enter reach completePath, whose result replaces the text
   * with the added tail left selected.
   */
  @Override
  public void onKeyInput(KeyEvent event)
  {
    int i = event.getKeyCode();

    if ((i == KeyEvent.VK_ALT) || (event.isAltDown())) {
      this.lastInput = "";
      return;
    }

    ETextField editor = (ETextField)this.fileNameBox.getEditor();
    if ((editor.getInputState().isComposing()) || ((DocumentView.getInputMode() == 1) && (editor.getView().isEditing())))
    {
      if (i != KeyEvent.VK_ENTER) {
        return;
      }
    }
    String str = editor.getItem();

    if (str.trim().equals("")) return;
    if ((i == KeyEvent.VK_DOWN) || (i == KeyEvent.VK_UP) || (i == KeyEvent.VK_KP_DOWN) || (i == KeyEvent.VK_KP_UP)) {
      setOkEnabled(true);
      fileList.clearSelection();
    }
    // Accepts letters (65-90), 45-57 (which include the digits), numpad digits (96-105) and the
    // listed punctuation and editing codes; any other key except Enter stops here.
    boolean bool = ((i >= 65) && (i <= 90)) || ((i >= 45) && (i <= 57)) || ((i >= 96) && (i <= 105)) || (i == 8) || (i == 32) || (i == 35) || (i == 36) || (i == 37) || (i == 39) || (i == 59) || (i == 61) || (i == 91) || (i == File.separatorChar) || (i == 93) || (i == 106) || (i == 107) || (i == 109) || (i == 110) || (i == 111) || (i == 127) || (i == 192) || (i == 222);
    if ((!bool) && (i != KeyEvent.VK_ENTER)) return;
    // Backspace, Delete, Home, End and the arrow keys pass the set above but stop here, so
    // deleting or moving the caret never starts a completion.
    if ((i == KeyEvent.VK_BACK_SPACE) || (i == KeyEvent.VK_KP_LEFT) || (i == KeyEvent.VK_KP_RIGHT) || (i == KeyEvent.VK_KP_DOWN) || (i == KeyEvent.VK_KP_UP) || (i == KeyEvent.VK_DELETE) || (i == KeyEvent.VK_HOME) || (i == KeyEvent.VK_END) || (i == KeyEvent.VK_LEFT) || (i == KeyEvent.VK_RIGHT) || (i == KeyEvent.VK_DOWN) || (i == KeyEvent.VK_UP)) return;
    this.fileList.clearSelection();
    // Text equal to the last typed or last completed value is completed again only on Enter, so
    // repeated key events do not re-run completePath.
    if ((str.equals(this.lastInput)) || (str.equals(this.lastResolved))) {
      if (i != KeyEvent.VK_ENTER) return;
    }
    if (!this.ok.isEnabled()) {
      setOkEnabled(true);
    }
    this.navigator.setStatus(20);
    this.lastInput = str;
    // A null result means there is nothing to complete; the text and lastResolved then stay as
    // they are.
    String completed = completePath(str);
    if (completed == null) {
      return;
    }
    this.lastResolved = completed;
    String displayText = FileDialogState.toDisplayText(completed);
    editor.setItem(displayText);
    // The caret goes back to the start of the completed tail (the typed length, less the folder
    // the display text leaves out). Typing 3 characters leaves the caret at 3, before the tail.
    editor.moveCaretPosition(displayText.length() - (completed.length() - str.length()));
  }

  /**
   * saveState runs before the base close, and the static keepOpen is reset so the next dialog
   * starts without it.
   */
  @Override
  public void close()
  {
    saveState();
    this.closed = true;
    setKeepOpen(false);
    super.close();
  }
  public File[] getSelectedFiles() {
    return (File[])ValueUtil.copyOf(selectedFiles);
  }

  /**
   * Only Escape (27) is handled here, and it calls the base close directly, so the saveState,
   * closed flag and keepOpen reset done in close() are skipped.
   */
  @Override
  public void checkEscAndCR(int keyCode)
  {
    if (keyCode == 27)
      super.close();
  }

  /**
   * Event ID -1 builds the open menu under the OK button and -2 clears the menu selection; both
   * return true so the caller stops there. Any other ID returns false and OK goes on to
   * confirmSelection.
   */
  private boolean showOpenMenu(ActionEvent event)
  {
	  if (event.getID() == -1)
	    {
	      EButtonMenu menu = new EButtonMenu(3853);

	      int i = this.menuTexts.length;
	      // Read-only and copy opening are offered only for dialog types 10 and 12, and are
	      // withdrawn when any selected name ends with "pdf" in any case. For type 10, with
	      // "a.txt" selected both stay enabled, while with "b.PDF" selected both are disabled.
	      boolean bool = (this.dialogType == 10) || (this.dialogType == 12);

	      String[] names = fileList.getSelectedNames();
	      // When ModeUtil's mode equals AppContext.runMode, only the first entry is built, and the
	      // enabling block below is skipped because i is 1.
	      if (ModeUtil.getMode() == AppContext.runMode)
	        i = 1;
	      else if (names != null) {
	        for (String str : names) {
	          if (str.toLowerCase().endsWith("pdf")) {
	            bool = false;
	            break;
	          }
	        }
	      }
	      EMenuItem[] items = new EMenuItem[i];
	      for (int j = 0; j < i; j++) {
	        items[j] = EMenuItem.create(this.menuTexts[j], this.menuMnemonics[j], (j + 1) * 256, this);
	      }
	      if ((!this.menuDisabled) && (i > 1)) {
	        // The second and third entries are also disabled when readOnlyOpenAllowed is false or
	        // the import radio is chosen; the third is disabled for dialog type 12 as well.
	        if ((!this.readOnlyOpenAllowed) || (getRadioChoice() == 1))
	          items[1].setEnabled(false);
	        else items[1].setEnabled(bool);
	        if ((!this.readOnlyOpenAllowed) || (this.dialogType == 12) || (getRadioChoice() == 1))
	          items[2].setEnabled(false);
	        else items[2].setEnabled(bool);
	      }

	      menu.add(items);

	      menu.setActionListener(this);
	      menu.show(this.ok, 0, 0);

	      return true;
	    }if (event.getID() == -2) {
	      EMenuSelectionManager.defaultManager().clearSelectedPath();

	      return true;
	    }

	    return false;
	}

  /**
   * Applies the entry chosen in the type box. A typed existing folder is confirmed and cleared. On
   * OS 1, or for text with a colon after its first character, an existing file is confirmed with
   * its parent in the box, and then its base name is put back. The list is then filtered by the
   * text and the chosen filter, and the navigator refreshes unless a constructor is still filling
   * filters.
   */
  private void onSourceChanged() {
    if (!this.selectionEnabled) return;

    String text = ((String)this.fileNameBox.getEditor().getItem()).trim();
    File file = new File(text);

    if ((file.exists()) && (FileUtil.isDirectory(file, null))){
      confirmSelection();
      this.fileNameBox.getEditor().setItem(null);
    }
    else if ((UIConstants.OS == 1) || (text.indexOf(':') > 0)) {
      if ((file.exists()) && (file.isFile())) {
        this.fileNameBox.getEditor().setItem(file.getParent());
        confirmSelection();
        String name = file.getName();
        int i = name.lastIndexOf(".");
        // Cuts the last extension: "report.txt" has its dot at 6 and becomes "report", while
        // ".profile" has its dot at 0 and is kept whole.
        if ((i > 0) && (i < name.length())) {
          name = name.substring(0, i);
        }
        this.fileNameBox.getEditor().setItem(name.trim());
      }
    }
    text = (String)this.fileNameBox.getEditor().getItem();

    this.fileList.setFilterText(text.equals("") ? null : text);

    Object selected = this.fileTypeBox.getSelectedItem();
    if ((selected instanceof FileFilter)) {
      // A real filter removes the blank " " entry that addBlankItem may have inserted.
      this.fileTypeBox.removeItem(" ");
      this.fileList.setFileFilter(null);
      FileFilter filter = (FileFilter)selected;
      // The all-files filter clears the list filter and shows the import radios; any other filter
      // shows them only when importEnabled is set.
      if (filter.equals(this.allFilesFilter)) {
        showImportOptions(true);
        this.fileList.setFileFilter(null);
      }
      else {
        this.fileList.setFileFilter(filter);
        filter.getPattern().toLowerCase();
        if (this.importEnabled) showImportOptions(true);
        else showImportOptions(false);
      }
    }
    else {
      // The blank entry hides the radios and returns before the refresh, so the list keeps its
      // current contents.
      if (selected.toString().equals(" ")) {
        showImportOptions(false);
        return;
      }
      showImportOptions(false);
      this.fileList.setFileFilter(null);
    }

    this.navigator.setAutoRefresh(false);
    if (!this.initializing) this.navigator.refresh();
    this.navigator.setAutoRefresh(true);
  }

  public void setDialogTitle(String title)
  {
    setTitle(title);
  }

  /**
   * Swaps in a new OK button with the same bounds. The old one is handed to addRemovedComponent,
   * setButton registers the new pair, and the text is stored so updateOpenButton can restore it
   * later.
   */
  public void replaceOkButton(String text) {
    this.okButtonText = text;

    Rectangle bounds = this.ok.getBounds();

    this.panel.remove(this.ok);
    addRemovedComponent(this.ok);

    this.ok = new EButton(text);
    this.ok.setDoubleButton(false);
    this.ok.addActionListener(this);
    this.ok.setBounds(bounds);
    setButton(this.ok, this.cancel);
    this.panel.add(this.ok);
  }

  /**
   * The text and mnemonic are also stored, so a later updateOpenButton(false) shows them again.
   */
  public void setOkButtonText(String text, char mnemonic) {
    this.okMnemonic = mnemonic;
    this.okButtonText = text;
    this.ok.setText(text, mnemonic);
  }

  /**
   * A null filter only clears the text filter and refreshes. Otherwise the filter is selected in
   * the type box, whose action event leads through actionPerformed to onSourceChanged, which
   * applies it to the list.
   */
  public void selectDataSource(FileFilter filter) {
    this.fileList.setFilterText(null);
    if (filter == null) {
      this.navigator.setAutoRefresh(false);
      this.navigator.refresh();
      this.navigator.setAutoRefresh(true);
      return;
    }
    this.fileTypeBox.setSelectedItem(filter);
  }
  @Override
  public void selectDefaultItem() {
    this.fileTypeBox.setSelectedItem(this.allFilesFilter);
  }

  /**
   * Compares the trimmed text with each item's toString and selects the first match; when nothing
   * matches, the selection is left unchanged.
   */
  @Override
  public void selectItemByText(String text)
  {
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++) {
      String str = this.fileTypeBox.getItemAt(j).toString();
      if (text.trim().equals(str)) {
        this.fileTypeBox.setSelectedIndex(j);
        break;
      }
    }
  }

  /**
   * Same matching as selectItemByText, but selectionEnabled is lowered so that onSourceChanged
   * skips the change and the list filter is left as it was.
   */
  public void selectItemQuietly(String text)
  {
    this.selectionEnabled = false;
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++) {
      String str = this.fileTypeBox.getItemAt(j).toString();
      if (text.trim().equals(str)) {
        this.fileTypeBox.setSelectedIndex(j);
        break;
      }
    }
    this.selectionEnabled = true;
  }

  /**
   * Inserts the blank " " entry at the top only if none exists, and selects it; onSourceChanged
   * treats that entry as having no filter.
   */
  public void addBlankItem()
  {
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++) {
      String str = this.fileTypeBox.getItemAt(j).toString();
      if (str.equals(" "))
        return;
    }
    this.fileTypeBox.insertItemAt(" ", 0);
    this.fileTypeBox.setSelectedItem(" ");
  }

  /**
   * Sets the list's filter straight from the matching item without changing the type box
   * selection; a null name removes the filter.
   */
  public void selectSourceByName(String name) {
    if (name == null) {
      this.fileList.setFileFilter(null);
      return;
    }
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++)
      if (name.trim().equals(this.fileTypeBox.getItemAt(j).toString())) {
        this.fileList.setFileFilter((FileFilter)this.fileTypeBox.getItemAt(j));
        break;
      }
  }

  public void addDataSourceItem(FileFilter filter)
  {
    this.fileList.setFilterText(null);
    this.fileTypeBox.addItem(filter);
  }

  public void setDialogType(int type)
  {
    this.dialogType = type;
  }

  public void clearItems() {
    this.selectionEnabled = false;
    this.fileTypeBox.removeAllItems();
    this.selectionEnabled = true;
  }

  public String getInputText() {
    return ((ETextField)this.fileNameBox.getEditor()).getItem();
  }

  public Object[] getItems()
  {
    int i = this.fileTypeBox.getItemCount();
    Object[] items = new Object[i];
    for (int j = 0; j < i; j++) {
      items[j] = this.fileTypeBox.getItemAt(j);
    }
    return items;
  }

  /**
   * Blank text only empties the editor. Otherwise the text is appended without the duplicate check
   * or the 11-item limit of addHistoryEntry, and it is selected with the listener detached so that
   * onInputChanged does not run.
   */
  public void addAndSelect(String text)
  {
    if (text.trim().equals("")) {
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      return;
    }
    this.fileNameBox.addItem(text);
    this.fileNameBox.removeActionListener(this);
    this.fileNameBox.setSelectedItem(text);
    this.fileNameBox.addActionListener(this);
  }
  public int getSelectedMenuIndex() {
    return this.selectedMenuIndex;
  }

  /**
   * Reacts to a path reported for the dialog. null means the system documents folder, and the
   * desktop gets special view 0. A missing path or a path that is not a folder falls back to the
   * folder for dialogKind 2, 3 or 4 and is ignored for other kinds. UNC paths are checked as in
   * initDirectory before the navigator opens the path.
   */
  @Override
  public void onPathChanged(String path)
  {
    if (this.pathUpdating) return;
    this.pathUpdating = true;
    try {
    if (path == null) path = SystemPaths.getPath(SystemPaths.DOCUMENTS);
    File dir = new File(path);

   
    String defaultDir;
    
    if (path.equals(ShellFolders.getDesktopDir().getPath())) {
      this.navigator.showSpecial(0);
      return;
    } else if ((!FileUtil.isDirectory(dir, null)) || 
      (!dir.exists())) {
      if (this.dialogKind == 2)
        defaultDir = context.getPathSettings().getDocumentDir();
      else if (this.dialogKind == 3)
        defaultDir = context.getPathSettings().getSpreadsheetDir();
      else if (this.dialogKind == 4) {
        defaultDir = context.getPathSettings().getPresentationDir();
      } else {
        return;
      }setInitialPath(defaultDir);

      return;
    }

    if (path.startsWith("\\\\")) {
      int i = path.indexOf(File.separator, 2);
      String host = path.substring(2, i < 0 ? path.length() : i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(host))) {
        if (!new File(path).exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(host);
        }
      } else {
        MessageBox.showInfo(this, "c10290", host, "");
      }
    }

    this.navigator.open(path);
    } finally {
      this.pathUpdating = false;
    }
  }

  /**
   * Sends each event by its source: the popup menu closes on ID 0, a menu item records its index
   * and confirms, OK first offers showOpenMenu and then confirms, Cancel clears the results, and
   * each of the two combo boxes and the data-source button has its own handler.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    if ((source instanceof EButtonMenu)) {
      if (event.getID() == 0)
        this.ok.closePopup();
    }
    else if ((source instanceof EMenuItem)) {
      EMenuItem item = (EMenuItem)source;
      // the menu item order carries the entry index in its upper bits
      this.selectedMenuIndex = (item.order >> 8);
      confirmSelection();
    }
    else if (source == this.ok) {
      if (showOpenMenu(event)) return;
      
      String path = (String)this.fileNameBox.getEditor().getItem();
      if(!path.equals("")){
    	// When text is typed and no row past the first is selected, the list selection is dropped
    	// and the editor refocused, so that confirmSelection works from the typed name.
    	if(this.fileList.getTable().getSelectedRow()<=0){
    			this.fileList.clearSelection();
    			this.fileNameBox.getEditor().getEditorComponent().requestFocus();
    			this.fileNameBox.getEditor().selectAll();
    			
    		}
      }
      confirmSelection();
    }
    else if (source == this.cancel) {
      selectedFile = null;
      this.extraResults = null;
    } else if (source == this.fileTypeBox) {
      onSourceChanged();
    } else if (source == this.fileNameBox) {
      onInputChanged();
    }
    else if (source == this.dataSourceButton) {
      // The dialog is hidden, not closed, before the data-source dialog opens; this dialog is
      // passed to it as a parameter, next to the active document's data model.
      setVisible(false);
      DataSourceDialog.openDataSourceDialog(context.getMainControl()
        .getActiveDocument().getDataModel(), this.context.getFrame(), true, 
        0, this);
    }
  }
  /**
   * Builds the radios first when they are missing and the all-files filter is selected. The import
   * radio is disabled when there is no document, the document is protected, runMode is 0 or above,
   * or the app is locked. dialogKind 11 overrides this: import on, new file off.
   */
  public void updateRadioState(boolean enabled) { if ((this.importRadio == null) && (isDefaultSelected())) {
      showImportOptions(true);
    }
    if (this.importRadio == null) return;
    this.newFileRadio.setEnabled(enabled);

    if ((this.context.getActiveWindow().document == null) || 
      (this.context.getEditorState().isProtected(null)) || 
      (AppContext.runMode >= 0) || 
      (ModeUtil.isLocked(context.getActiveApp())))
    {
      this.importRadio.setEnabled(false);
    }
    else this.importRadio.setEnabled(enabled);
    
    if (this.dialogKind == 11) {
      this.importRadio.setEnabled(true);
      this.newFileRadio.setEnabled(false);
    }
  }
  
  /**
   * Only for dialogKind -1 or 11. The radios are created once, with new file selected, and placed
   * 30 pixels above the name box. For a name box at y 300, they sit at y 270 and the separator at
   * y 292. Showing them shortens the list by 30 pixels, and hiding them gives those pixels back.
   */
  public void showImportOptions(boolean showOptions) {
    if ((this.dialogKind != -1) && (this.dialogKind != 11)) {
      return;
    } 
    
    if (this.linkMode) {
      showOptions = false;
    }
    
    int i = this.fileNameBox.getLocation().y - 20 - 10;
    if (this.importRadio == null) {
      this.importRadio = new ERadioButton("导入到当前文件(M)", false, 'M');
      this.newFileRadio = new ERadioButton("新建一个文件(C)", true, 'C');
      EButtonGroup group = new EButtonGroup(null, this, this.ok, null);
      group.add(this.importRadio);
      group.add(this.newFileRadio);
      if ((this.context.getActiveWindow().document == null) || 
        (this.context.getEditorState().isProtected(null)) || (AppContext.runMode >= 0) || (ModeUtil.isLocked(this.context.getActiveApp()))) {
        this.importRadio.setEnabled(false);
      }
    }
    if (this.separator == null) {
      this.separator = new JSeparator();
    }
    this.separator.setBackground(UIConstants.OBJECT_BRIGHTER_BACKCOLOR);
    this.separator.setForeground(UIConstants.OBJECT_DARKER_BACKCOLOR);
    this.separator.setPreferredSize(new Dimension(this.separatorWidth, 8));
    this.newFileRadio.setPreferredSize(new Dimension(200, 20));
    this.importRadio.setPreferredSize(new Dimension(200, 20));

    if (showOptions) {
      if (!this.radioShown) {
        this.fileList.setPreferredSize(new Dimension(this.listWidth, this.listHeight - 30));
        this.importRadio.added(this.panel, this.leftMargin + 8, i);
        // The second radio starts 216 pixels (8 + 200 + 8) in from the left margin: the first
        // radio's 200-pixel width plus an 8-pixel gap.
        this.newFileRadio.added(this.panel, this.leftMargin + 8 + 200 + 8, i);
        this.separator.setBounds(this.leftMargin + 8, i + 20 + 2, this.separatorWidth, 10);
        this.panel.add(this.separator);
        this.radioShown = true;
      }
    }
    else if (this.radioShown) {
      this.panel.remove(this.importRadio);
      addRemovedComponent(this.importRadio);
      this.panel.remove(this.newFileRadio);
      addRemovedComponent(this.newFileRadio);
      this.panel.remove(this.separator);
      addRemovedComponent(this.separator);
      this.fileList.setPreferredSize(new Dimension(this.listWidth, this.listHeight));
      this.radioShown = false;
    }

    // A positive runMode hides the radios even when showOptions is true, without taking them out
    // of the panel.
    if (AppContext.runMode > 0) {
      this.importRadio.setVisible(false);
      this.newFileRadio.setVisible(false);
    }
    this.panel.revalidate();
    this.panel.repaint();
  }

  /**
   * Returns 1 (import) only when the import radio exists, is enabled and is selected; every other
   * case gives 2.
   */
  public int getRadioChoice() {
    if (this.importRadio == null) return 2;
    if ((this.importRadio.isEnabled()) && (this.importRadio.isSelected())) {
      return 1;
    }

    return 2;
  }

  /**
   * Returns early once releaseResources has cleared ok. Otherwise it shows the stored custom text
   * unless the default is requested and openButtonLocked is false.
   */
  @Override
  public void updateOpenButton(boolean defaultText)
  {
    if (this.ok == null) {
      return;
    }
    if ((!defaultText) || (openButtonLocked)) {
      this.ok.setText(this.okButtonText);
      this.ok.setMnemonic(this.okMnemonic);
    } else {
      this.ok.setText("  " + "打开(O)");
      this.ok.setMnemonic('o');
    }
  }

  public String getLinkUrl() {
    return this.linkUrl;
  }

  /**
   * Shows selectedFiles[index] in the preview when a file array exists, and selectedFile
   * otherwise, resolved against FileDialogState's current folder.
   */
  public void openSelectedFile(int index)
  {
    preview.setDirectory(FileDialogState.getCurrentDirectory(), false);
    preview.showFile(this.selectedFiles != null ? this.selectedFiles[index].getName() : this.selectedFile.getName());
  }

  /**
   * After the navigator reloads, the list is updated only when the name box is empty: an empty
   * navigator goes through updateSelection, and otherwise the list is redrawn in a loading state.
   */
  @Override
  public void reloadList()
  {
    this.navigator.reload();
    if (((String)this.fileNameBox.getEditor().getItem()).equals(""))
    {
      if (this.navigator.isEmpty()) {
        updateSelection();
      } else {
        this.navigator.setLoading(true);
        this.fileList.updateView();

        this.fileList.revalidate();
      }
    }
  }

  @Override
  public void syncInputToList()
  {
    // A blank name box becomes a null filter text, so the list is not filtered instead of being
    // filtered by "".
    String str = ((String)this.fileNameBox.getEditor().getItem()).trim();
    if (str.equals("")) str = null;
    this.fileList.setFilterText(str);
  }

  /**
   * Does nothing when runMode is positive. When the radios do not exist yet, it builds them with a
   * plain ButtonGroup just below the list, new file on the left and import on the right, the
   * reverse of showImportOptions; radios made earlier by showImportOptions are reused.
   */
  public void setDataSourceVisible(boolean visible) {
    if (AppContext.runMode > 0) {
      return;
    }
    if (this.newFileRadio == null) {
      this.importRadio = new ERadioButton("导入到当前文件(M)", false, 'M');
      this.newFileRadio = new ERadioButton("新建一个文件(C)", true, 'C');
      ButtonGroup group = new ButtonGroup();
      group.add(this.importRadio);
      group.add(this.newFileRadio);
      this.newFileRadio.setPreferredSize(new Dimension(200, 20));
      this.newFileRadio.added(this.panel, this.leftMargin + 8, this.topMargin + this.listHeight + 6 - 26);

      this.importRadio.setPreferredSize(new Dimension(200, 20));
      this.importRadio.added(this.panel, this.leftMargin + 8 + 200 + 8, this.topMargin + this.listHeight + 6 - 26);
    }

    this.newFileRadio.setEnabled(visible);
    // Hiding the choice disables the new-file radio and selects import, leaving import as the only
    // option.
    if (!visible)
      this.importRadio.setSelected(true);
  }

  public static void setKeepOpen(boolean keep)
  {
    keepOpen = keep;
  }

  @Override
  public boolean isKeepOpen() {
    return keepOpen;
  }

  @Override
  public void show()
  {
    // linkMode is on only when the title equals the fixed link title. Unless keepFilters is set,
    // the name box history is emptied and, for any dialogKind other than -1, the filters for that
    // kind are loaded.
    this.linkMode = getTitle().equals("链接到文件");
    if (this.linkMode)
      showImportOptions(false);
    if (!this.keepFilters) {
      this.fileNameBox.removeAllItems();
      if (this.dialogKind != -1)
        setFilters(FilterTable.forDialogType(this.dialogKind));
    }
    this.shown = true;
    this.navigator.refresh();
    super.show();
  }

  /**
   * Same as show, except that the name box items are kept even when keepFilters is off.
   */
  public void showWithoutReset() {
    this.linkMode = getTitle().equals("链接到文件");
    if (this.linkMode)
      showImportOptions(false);
    if ((!this.keepFilters) && (this.dialogKind != -1)) {
      setFilters(FilterTable.forDialogType(this.dialogKind));
    }
    this.shown = true;
    this.navigator.refresh();
    super.show();
  }

  /**
   * An existing file opens its parent folder and puts its name in the box. An existing folder is
   * only put in the box, not opened. Anything else opens a fallback folder and keeps just the
   * name, so a missing "/x/y.doc" leaves "y.doc". Each branch then applies the selected filter
   * again.
   */
  public void setInitialPath(String path)
  {
    if (path == null) return;

    File file = new File(path);
    if ((file.isFile()) && (file.exists())) {
      this.navigator.open(file.getParent());
      this.fileNameBox.getEditor().setItem(file.getName());
      FileFilter filter = (FileFilter)getSelectedFilter();
      selectDataSource(filter);
    } else if ((FileUtil.isDirectory(file, null)) && (file.exists())) {
      this.fileNameBox.getEditor().setItem(file.getPath());

      FileFilter filter = (FileFilter)getSelectedFilter();
      selectDataSource(filter);
    }
    else {
      String str = (String)context.getMainControl().getOption(0, 9, 14);
      if (str == null || !new File(str).exists()) {
        str = this.context.getPathSettings().getDefaultDir();
        if (str == null || !new File(str).exists()) {
          str = SystemPaths.getPath(SystemPaths.DOCUMENTS);
        }
        File dir = new File(str);
        if ((!dir.exists()) || (!FileUtil.isDirectory(dir, null))) {
          dir.mkdir();
        }
      }
      this.navigator.open(str);
      this.fileNameBox.getEditor().setItem(file.getName());
      FileFilter filter = (FileFilter)getSelectedFilter();
      selectDataSource(filter);
    }
  }

  public ArrayList getFileInfoList()
  {
    return this.fileInfoList;
  }

  /**
   * Works out the chosen names. A typed existing file wins when the dialog is visible and
   * ignoreSelection is off; otherwise the list selection is used. An empty selection becomes the
   * typed text in mode 15, or a single null entry. A null entry means the typed text still has to
   * be resolved, and a null array goes to handleNoSelection.
   */
  public void confirmSelection()
  {
    String currentPath = this.navigator.getCurrentPath();
    String typed = ((String)this.fileNameBox.getEditor().getItem()).trim();
    String[] names = (String[])null;

    if ((isVisible()) && (!ignoreSelection) && (typed != null) && (typed.length() > 0) && (new File(typed).isFile())) {
      names = new String[1];
      names[0] = typed;
    } else {
      names = this.fileList.getSelectedNames();
    }
    if ((names != null) && (names.length == 0))
    {
      if(this.navigator.getMode() == 15){
    	 names = new String[1];
		 names[0] = typed;
    	 }
      else {
    	 names = new String[1];
		 names[0] = null;
    	 }
    	}
      
   if (names != null) {    
    this.selectedFiles = new File[names.length];
    for (int i = 0; i < names.length; i++) {
      if (names[i] == null)
      {
        // With the list table focused and nothing selected, it returns without acting, so Enter in
        // an empty selection does nothing.
        if (this.fileList.getTable().hasFocus())
        {
          return;
        }this.selectedFile = null;
        if (handleTypedInput(typed))
          return;
        if (!currentPath.endsWith(File.separator)) currentPath = currentPath + File.separator;
        // The typed name is joined to the current folder with one separator: current "C:\docs" and
        // typed "a.txt" give "C:\docs\a.txt".
        String fullPath = currentPath + typed;
        if ((fullPath.endsWith(".lnk")) && (ShellFolders.isLoad()))
          fullPath = ShortcutResolver.resolve(fullPath);
         this.selectedFile = new File(fullPath);
        
        
			if (this.selectedFile.isFile())
			 {
			 	this.selectedFiles[i] = this.selectedFile;
       			close();
        return;
        }
			else if (FileUtil.isDirectory(this.selectedFile, null))
			 {
			 	((ETextField)this.fileNameBox.getEditor()).setText("");
			 	this.navigator.open(toPath(this.selectedFile));
			 	this.fileNameBox.getEditor().getEditorComponent().requestFocus();
    	 		this.selectedFile = null;
			 	return;
    	 	}
      	 else
        {
          // When an unresolved name is neither a file nor a folder, location types 2, 3, 5 and 9
          // get a warning with a sample path; other locations go to handleInvalidName.
          int j = this.navigator.getLocationType();
          if ((j == 2) || (j == 3) || (j == 5) || (j == 9))
          {
            this.selectedFile = null;
            MessageBox.showWarning(this, "c10278", typed, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

            this.fileNameBox.getEditor().getEditorComponent().requestFocus();
            this.fileNameBox.getEditor().selectAll();

            return;
          }
        }

        handleInvalidName(typed);
        return;
        
      }
      else
      {
        // In list view type 12, the file is loaded into the preview and resolved against
        // FileDialogState's current folder instead of being taken as given.
        if (this.fileList.getViewType() == 12) {
          this.preview.setDirectory(FileDialogState.getCurrentDirectory(), false);
          this.preview.loadFile(names[i]);
          this.selectedFile = new File(FileDialogState.getCurrentDirectory() + File.separator + names[i]);
        }
        
        else if(this.navigator.getMode() == 15){
        	
		            String netDir = this.navigator.toNetPath(this.navigator.getCurrentPath());
		            String baseDir = netDir;
		            NetWorkspace workspace = navigator.getWorkspace();
		            // Splits the name at its last '/' or separator. For "sub/a.doc" the index is
		            // 3, so "sub" is appended to the folder and "a.doc" is the file looked up in
		            // the workspace.
		            int sepIndex = Math.max(names[i]
		              .lastIndexOf(47), names[i]
		              .lastIndexOf(File.separatorChar));
		            if (sepIndex >= 0)
		              netDir = netDir + names[i].substring(0, sepIndex);
		            String fileName = sepIndex >= 0 ? names[i].substring(sepIndex + 
		              1) : 
		              names[i];
		            SimpleFileinfo file = workspace.getFileInfo(netDir, fileName);
		            if (this.fileInfoList == null) {
		              this.fileInfoList = new ArrayList();
		            }
		            if (file == null) {
		              if (handleTypedInput(names[i])) {
		                return;
		              }
		              this.fileNameBox.getEditor().selectAll();
		              return;
		            }
		            else if (file.isFolder()) {
		              // A folder opens in the navigator and returns before close, so the dialog
		              // stays open to browse it.
		              openNetFolder(baseDir, netDir, fileName);
		              return;
		            }
		            else
		            {
		              // Records the file's real path and name joined by "<>", then opens it
		              // through the workspace, which is cast to CloudWorkspace.
		              this.fileInfoList.add(new StringBuilder(String.valueOf(file.getRealPath()))
			                .append('<').append('>')
			                .append(fileName).toString());
			              ((CloudWorkspace)workspace).openFile(this.context, file);
		            }
          }
        else
        {
          if ((names[i].endsWith(".lnk")) && (ShellFolders.isLoad()))
            names[i] = ShortcutResolver.resolve(names[i]);
          this.selectedFile = new File(names[i]);
        }
        this.selectedFiles[i] = this.selectedFile;
      }
    }

    close();
   }
   else
    {
    handleNoSelection();
    }
  }
  
  private boolean handleTypedInput(String input)
  {
    File file;
    if (input.equals("")) {
      this.fileList.setFilterText(null);
      this.navigator.setAutoRefresh(false);
      this.navigator.refresh();
      this.navigator.setAutoRefresh(true);
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      return true;
    }

    addHistoryEntry(input);
    if (input.toLowerCase().startsWith("http://")) {
      this.linkUrl = input;
      close();
      return true;
    }if (input.toLowerCase().startsWith("ftp://")) {
      String str = input.substring(6);
      int k = str.indexOf("/");
      str = k < 0 ? input.substring(6) : str.substring(0, k);
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      if (this.navigator.connectFtp(str)) {
        String resolved = FtpSupport.openFtpPath(this.context, input, this.navigator.ftpSession);
        if ((resolved != null) && (resolved.length() > 0)) {
          file = new File(resolved);
          // An existing file resolved from FTP closes this dialog before the launcher opens it;
          // any other result is browsed as an FTP path unless it equals the host.
          if ((file.exists()) && (file.isFile()))
          {
            close();
            this.context.launcher.openFile(resolved, 1, 1, "");
          } else {
            ((ETextField)this.fileNameBox.getEditor()).setText("");
            if (!str.equals(resolved))
              this.navigator.openFtpPath(resolved);
          }
        }
      }
      return true;
    }if (input.startsWith("\\\\")) {
      int j = input.indexOf(File.separator, 2);
      int i = j < 0 ? input.length() : j;
      String host = input.substring(2, i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(host))) {
        file = new File(input);
        if (!file.exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(host);
        }
        if ((file.exists()) && (FileUtil.isDirectory(file, null))) {
          initializingNetSpace = true;
          this.navigator.open(toPath(file));
          initializingNetSpace = false;

          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.navigator.refresh();
          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          return true;
        }if ((file.isFile()) && (file.exists())) {
          this.selectedFile = file;
          if ((this.selectedFiles == null) || (this.selectedFiles.length < 1))
            this.selectedFiles = new File[1];
          this.selectedFiles[0] = this.selectedFile;
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          close();
          return true;
        }

        // A bare host such as "\\srv" or "\\srv\" gives i+1 >= length, so the box is cleared and
        // the network view stays; a missing deeper path such as "\\srv\share" falls through to the
        // message.
        if (i + 1 >= input.length()) {
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.navigator.refresh();
          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          return true;
        }
      }
      MessageBox.showInfo(this, "c10290", input, "");
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.getEditor().selectAll();
      return true;
    }
    if ((input.endsWith(".lnk")) && (ShellFolders.isLoad()))
      input = ShortcutResolver.resolve(input);
    // On OS 0, an input on a partition that is not accessible shows a message and counts as
    // handled.
    if ((UIConstants.OS == 0) && (!ENativeMethods.isPartitionAccessible(input)))
    {
      MessageBox.show("c11194");
      this.fileNameBox.getEditor().selectAll();
      return true;
    }

    file = new File(input);
    // On an OS other than 1, a name without a colon after its first character, or any name that is
    // not an existing file, ends here. A folder is opened, and anything else returns false, so on
    // OS 0 "a.txt" is resolved by the caller against the current folder.
    if (((UIConstants.OS != 1) && (input.indexOf(':') <= 0)) || (!file.isFile())) {
      if (FileUtil.isDirectory(file, null)) {
        this.selectedFile = null;
        ((ETextField)this.fileNameBox.getEditor()).setText("");
        if (input.endsWith(":"))
          input.concat(File.separator);
        this.navigator.open(toPath(file));

        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        return true;
      }
      return false;
    }

    this.selectedFile = file;
    if ((this.selectedFiles == null) || (this.selectedFiles.length < 1))
      this.selectedFiles = new File[1];
    this.selectedFiles[0] = this.selectedFile;
    close();
    return true;
  }

  /**
   * Handles a name that matched nothing. A name with <, >, |, / or the separator gets an info
   * message for dialogKind 0, a retry loop for a drive root such as "C:\" (colon at index 1), and
   * a path warning otherwise. A plain name that differs from the current filter becomes the new
   * filter, except for names ending in a colon.
   */
  private void handleInvalidName(String name)
  {
    File file = new File(name);
    if ((name.indexOf("<") >= 0) || (name.indexOf(">") >= 0) || (name.indexOf(File.separator) >= 0) || (name.indexOf("|") >= 0) || (name.indexOf("/") >= 0))
    {
      this.selectedFile = null;
      if (dialogKind == 0) {
        MessageBox.showInfo(this, "w10727", name, "");
      }
      else if ((name.endsWith(":" + File.separator)) && (name.lastIndexOf(':') == 1)) {
        // ask again until the drive becomes readable or the user gives up
        do {
          // The loop repeats while showRetry returns 0 and leaves as soon as the drive reads as a
          // folder, which is then opened.
          if (FileUtil.isDirectory(file, null)) {
            ((ETextField)this.fileNameBox.getEditor()).setText("");
            this.navigator.open(toPath(file));
            this.fileNameBox.getEditor().getEditorComponent().requestFocus();
            return;
          }
        } while (MessageBox.showRetry(this, "e40043") == 0);
      }
      else MessageBox.showWarning(this, "c10278", name, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.setPopupVisible(false);
      this.fileNameBox.getEditor().selectAll();
      return;
    }

    // A name equal to the current filter text does nothing, so confirming the same filter twice
    // causes no extra refresh.
    if (!name.equals(this.fileList.getFilterText()))
    {
      this.selectedFile = null;
      if (name.endsWith(":")) {
        // "D:" (colon at index 1) retries the drive, while "abc:" gets the path warning.
        if (name.lastIndexOf(':') == 1) {
          do {
            if (FileUtil.isDirectory(file, null)) {
              ((ETextField)this.fileNameBox.getEditor()).setText("");
              this.navigator.open(toPath(file));

              this.fileNameBox.getEditor().getEditorComponent().requestFocus();
              return;
            }
          } while (MessageBox.showRetry(this, "e40043") == 0);
        }
        else {
          MessageBox.showWarning(this, "c10278", name, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
        }
        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        this.fileNameBox.getEditor().selectAll();
        return;
      }
      else
      {
        this.fileList.setFilterText(name);

        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        this.fileNameBox.getEditor().selectAll();

        this.navigator.setAutoRefresh(false);
        this.navigator.refresh();
        this.navigator.setAutoRefresh(true);
      }
    }
  }

  /**
   * Turns '/' in dir into the platform separator, prefixes the fixed network-space root label when
   * it is missing, adds a trailing separator and appends the name. With '\' as separator, "/a/b"
   * and "x" give the label followed by "\a\b\x".
   */
  private void openNetFolder(String currentDir, String dir, String name)
  {
    currentDir.replace('/', File.separatorChar);
    dir = dir.replace('/', File.separatorChar);
    if (!dir.startsWith("网络空间")) dir = "网络空间" + dir;
    if (!dir.endsWith(File.separator)) dir = dir + File.separator;
    String path = dir + name;
    this.navigator.openNetPath(path);
    ((ETextField)this.fileNameBox.getEditor()).setText("");
  }

  /**
   * Handles an action from the name box. Unlike confirmSelection it never closes the dialog; it
   * connects FTP, browses UNC hosts, opens folders given relative to the current folder or as full
   * paths, or turns an existing full file path into its parent plus name. Anything left is warned
   * about or used as the list filter.
   */
  private void onInputChanged() {
    if (closed) {
      return;
    }
    File file = null;
    String currentPath = this.navigator.getCurrentPath();
    String typed = ((String)this.fileNameBox.getEditor().getItem()).trim();
    if (typed.equals("")) {
      return;
    }
    this.ok.setEnabled(true);

    if (typed.toLowerCase().startsWith("ftp://")) {
      String str = typed.substring(6);
      int i = str.indexOf("/");
      str = i < 0 ? typed.substring(6) : str.substring(0, i);

      // Only the host part is connected, and the box is cleared, so the rest of the FTP path is
      // not opened here.
      this.navigator.connectFtp(str);
      ((ETextField)this.fileNameBox.getEditor()).setText("");

      return;
    }if (typed.startsWith("\\\\")) {
      int j = typed.indexOf(File.separator, 2);
      int i = j < 0 ? typed.length() : j;
      String host = typed.substring(2, i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(host))) {
        file = new File(typed);
        if (!file.exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(host);
        }
        if (FileUtil.isDirectory(file, null)) {
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.navigator.open(toPath(file));
          return;
        }if (file.isFile()) {
          this.fileList.setFilterText(typed);

          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          this.fileNameBox.getEditor().selectAll();
          this.navigator.setAutoRefresh(false);
          this.navigator.refresh();
          this.navigator.setAutoRefresh(true);

          return;
        }

        if (i + 1 >= typed.length()) {
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          return;
        }
      }
      MessageBox.showInfo(this, "c10290", typed, "");
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.getEditor().selectAll();
      return;
    }if (!currentPath.endsWith(File.separator)) currentPath = currentPath + File.separator;
    String fullPath = currentPath + typed;
    this.selectedFile = new File(fullPath);
    file = new File(typed);

    // The path relative to the current folder is tried before the text as a full path, so a
    // subfolder name wins over a folder of the same name in the working directory.
    if (FileUtil.isDirectory(this.selectedFile, null)) {
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      this.navigator.open(toPath(this.selectedFile));

      return;
    }if (FileUtil.isDirectory(file, null)) {
      this.selectedFile = null;
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      if (typed.endsWith(":"))
        typed.concat(File.separator);
      this.navigator.open(toPath(file));

      return;
    }if ((file.isFile()) && (file.exists())) {
      this.selectedFile = null;
      this.navigator.open(file.getParent());
      ((ETextField)this.fileNameBox.getEditor()).setItem(file.getName());

      return;
    }
    int i = this.navigator.getLocationType();
    if ((i == 2) || (i == 3) || (i == 5) || (i == 9)) {
      this.selectedFile = null;
      if (!typed.equals("")) {
        MessageBox.showWarning(this, "c10278", typed, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        this.fileNameBox.getEditor().selectAll();
      }

      return;
    }if ((!typed.toLowerCase().startsWith("http://")) && ((typed.indexOf("<") >= 0) || (typed.indexOf(">") >= 0) || (typed.indexOf(File.separator) >= 0) || (typed.indexOf("|") >= 0) || (typed.indexOf("/") >= 0))) {
      this.selectedFile = null;
      MessageBox.showWarning(this, "c10278", typed, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.setPopupVisible(false);
      this.fileNameBox.getEditor().selectAll();

      return;
    }
    if (!typed.equals(this.fileList.getFilterText())) {
      this.selectedFile = null;
      this.fileList.setFilterText(typed);

      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.getEditor().selectAll();

      this.navigator.setAutoRefresh(false);
      this.navigator.refresh();
      this.navigator.setAutoRefresh(true);
    }
  }

  public boolean isDefaultSelected()
  {
    return getSelectedFilter().equals(this.allFilesFilter);
  }
  /**
   * Sets readOnlyOpenAllowed, which showOpenMenu reads to enable the read-only and copy entries.
   */
  public void setDefaultEnabled(boolean allowed) {
    this.readOnlyOpenAllowed = allowed;
  }

  public boolean isAltMode() {
    return this.importEnabled;
  }

  /**
   * Shortcuts come first and consume the event. Down on OK opens its popup. Enter confirms unless
   * the name box popup is open, so Enter can pick from the popup. In the editor, Backspace on
   * empty text goes up a folder, and Escape with no popup clears the selection and closes.
   */
  @Override
  public void keyPressed(KeyEvent event)
  {
    if (handleShortcut(event)) {
      event.consume();
      return;
    }if ((event.getSource().equals(this.ok)) && 
      (event.getKeyCode() == KeyEvent.VK_DOWN)) {
      event.consume();
      this.ok.popup(true);
    }

    int i = event.getKeyCode();
    if (i == KeyEvent.VK_ENTER)
    {
      if (this.fileNameBox.isPopupVisible()) {
        return;
      }
      confirmSelection();
      event.consume();
    }

    if (event.getSource().equals(this.fileNameBox.getEditor().getEditorComponent()))
    {
      String str = ((ETextField)this.fileNameBox.getEditor()).getItem();
      if (!str.equals("")) this.fileList.clearSelection(); else {
        if (i == KeyEvent.VK_BACK_SPACE) {
          this.navigator.goUp();
          return;
        }
      }

      if (!this.fileNameBox.isShowing()) return;

      if (this.fileNameBox.isPopupVisible()) {
        if (i == KeyEvent.VK_ENTER)
          this.fileNameBox.setPopupVisible(false);
      }
      else if (i == KeyEvent.VK_ESCAPE) {
        this.selectedFile = null;

        event.consume();
        close();
      }
    }
  }

  @Override
  public void run() {
    try { reloadList(); } catch (Throwable ignored) {
    }
    if ((this.fileNameBox != null) && (this.fileList != null))
      return;
  }

  /**
   * An empty list disables OK only when nothing is typed, sets the error status and clears the
   * selection; otherwise OK is enabled and the list's default index is selected.
   */
  @Override
  public void updateSelection() {
    FileListState state = this.fileList.getState();
    if (state.getCount() == 0) {
      if (getInputText().trim().equals("")) {
        setOkEnabled(false);
      }

      this.navigator.setStatus(20, "error");
      state.setSelectedIndex(-1);
      return;
    }

    setOkEnabled(true);
    state.setSelectedIndex(state.getDefaultIndex());
    this.fileList.updateView();
  }

  public void setMenuItems(String[] texts, char[] mnemonics) {
    this.menuTexts = texts;
    this.menuMnemonics = mnemonics;
  }

  public void setMenuHidden(boolean hidden) {
    this.menuDisabled = hidden;
  }

  public boolean isRadioChoiceMade() {
    return this.radioChoiceMade;
  }

  public void setRadioChoiceMade(boolean made) {
    this.radioChoiceMade = made;
  }

  public QueryDefinition getDataSource() {
    return this.dataSource;
  }

  public void setDataSource(QueryDefinition definition) {
    this.dataSource = definition;
  }

  public String getLinkPath() {
    return this.linkPath;
  }
  public void setLinkPath(String path) {
    this.linkPath = path;
  }
  public Vector getItemList() {
    return this.itemList;
  }
  public void setItemList(Vector items) {
    this.itemList = items;
  }
  public int getTypeIndex() {
    return this.typeIndex;
  }
  public void setTypeIndex(int index) {
    this.typeIndex = index;
  }

  /**
   * Detaches the listeners, stops and releases the navigator, releases the child components,
   * clears their fields and resets FileDialogState. Most methods here use these fields, so call
   * this only when the dialog is no longer used; updateOpenButton is the only one that checks for
   * a null ok.
   */
  public void releaseResources()
  {
    getRootPane().setBorder(null);
    this.importRadio = null;
    this.newFileRadio = null;
    this.history = null;
    this.selectedFile = null;

    if (this.fileList != null) {
      this.fileList.release();
      this.fileList = null;
    }
    if (this.navigator != null) {
      this.navigator.stop();
      this.navigator.release();
      this.navigator = null;
    }
    if (this.optionsPanel != null) {
      this.optionsPanel.release();
      this.optionsPanel = null;
    }
    if (this.preview != null) {
      this.preview.release();
      this.preview = null;
    }
    if (this.fileNameBox != null) {
      this.fileNameBox.getEditor().getEditorComponent().removeKeyListener(this);
      this.fileNameBox.removeActionListener(this);
      this.fileNameBox = null;
    }
    if (this.fileTypeBox != null) {
      this.fileTypeBox.removeActionListener(this);
      this.fileTypeBox = null;
    }

    this.allFilesFilter = null;
    this.extraResults = null;
    this.history = null;
    if (this.extraResults != null) {
      for (int i = this.extraResults.length - 1; i >= 0; i--) {
        this.extraResults[i] = null;
      }
    }
    if (this.selectedFiles != null) {
      for (int i = this.selectedFiles.length - 1; i >= 0; i--) {
        this.selectedFiles[i] = null;
      }
    }
    this.ok = null;

    this.context = null;
    FileDialogState.reset();
  }
  /**
   * Shrinks both boxes by 92 pixels (the 84-pixel button plus 8 pixels) and places the button at
   * the name box's current right edge minus 84. With a 400-pixel box, the box asks for 308 and the
   * button starts at 316, leaving an 8-pixel gap once the box takes its preferred width.
   */
  public void addDataSourceButton() {
    int i = 92;
    this.fileNameBox.setPreferredSize(new Dimension(this.fileNameBox.getWidth() - i, this.fileNameBox.getHeight()));
    this.fileTypeBox.setPreferredSize(new Dimension(this.fileTypeBox.getWidth() - i, this.fileTypeBox.getHeight()));
    this.dataSourceButton = new EButton("数据源(S)...", 'S');
    this.dataSourceButton.setPreferredSize(new Dimension(84, 22));
    this.dataSourceButton.added(this.panel, this.fileNameBox.getX() + this.fileNameBox.getWidth() - 84, this.fileNameBox.getY(), this);
    this.dataSourceButton.addActionListener(this);
  }
  public int getSelectedIndex() {
    return this.fileTypeBox.getSelectedIndex();
  }
}
