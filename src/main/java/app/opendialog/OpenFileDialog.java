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
 * Modal open-file dialog. It resolves typed text, list selections, UNC paths, FTP and HTTP
 * addresses and network-space entries into selectedFile and selectedFiles, or into linkUrl, before
 * it closes. It also runs as a Runnable that reloads the file list.
 */
public final class OpenFileDialog extends DialogBase
  implements Runnable
{
  static transient boolean initializingNetSpace;
  private ArrayList fileInfoList;
  public static boolean openButtonLocked = false;
  public static boolean ignoreSelection;
  private static int dialogMode;
  private static boolean keepOpen;
  boolean initializing;
  private boolean linkMode;
  private boolean radioShown;
  private boolean selectionEnabled = true;
  private boolean pathUpdating;
  private boolean closed;
  private char okMnemonic = 'O';
  private int dialogType;
  private int selectedMenuIndex;
  private String lastInput;
  private String lastResolved;
  private String linkUrl;
  private String okButtonText = "  " + "打开(O)";
  private ERadioButton importRadio;
  private ERadioButton newFileRadio;
  private boolean menuDisabled = false;
  private String[] menuTexts = {"打开(O)", "以只读方式打开(R)", "以副本方式打开(C)"};
  private char[] menuMnemonics = {'O', 'R', 'C'};
  private boolean radioChoiceMade = false;
  private QueryDefinition dataSource;
  private String linkPath;
  private Vector itemList;
  private int typeIndex;
  private EButton dataSourceButton;

  public OpenFileDialog(AppContext paramAppContext, JDialog paramJDialog)
  {
    super(paramAppContext, paramJDialog, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    initDialog(false);
    initNetSpace();
  }

  public OpenFileDialog(AppContext paramAppContext, Frame paramFrame)
  {
    super(paramAppContext, paramFrame, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    initDialog(false);
    initNetSpace();
  }
  public OpenFileDialog(AppContext paramAppContext, Frame paramFrame, FileFilter[] paramArrayOfFileFilter, Object paramObject, String paramString1, String paramString2, String paramString3) {
    super(paramAppContext, paramFrame, true, true);
    this.hasExtraPanel = true;

    this.dialogFlag = 1;
    this.shown = false;
    initDialog(false);
    for (int i = 0; i < paramArrayOfFileFilter.length; i++) {
      addDataSourceItem(paramArrayOfFileFilter[i]);
    }
    // The filter array must not be empty when no filter name was remembered, since element 0 is
    // selected then.
    if (FileDialogState.lastFilterName == null)
      selectDataSource(paramArrayOfFileFilter[0]);
    else {
      selectItemByText(FileDialogState.lastFilterName);
    }
    enableFilters(true);
    this.optionsPanel.setup(paramObject, paramString1, paramString2, paramString3);
    initNetSpace();
  }

  public OpenFileDialog(AppContext paramAppContext, JDialog paramJDialog, int paramInt)
  {
    super(paramAppContext, paramJDialog, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    this.dialogKind = paramInt;
    initDialog(false);
    initNetSpace();
  }
  public OpenFileDialog(AppContext paramAppContext, Frame paramFrame, int paramInt) {
    super(paramAppContext, paramFrame, true, true);
    this.shown = false;
    this.dialogKind = paramInt;
    initDialog(false);
    initNetSpace();
  }

  public OpenFileDialog(AppContext paramAppContext, Frame paramFrame, FileFilter[] paramArrayOfFileFilter, boolean paramBoolean) {
    this(paramAppContext, paramFrame, paramArrayOfFileFilter, paramBoolean, "");
  }
  public OpenFileDialog(AppContext paramAppContext, Frame paramFrame, FileFilter[] paramArrayOfFileFilter, boolean paramBoolean, String paramString) {
    super(paramAppContext, paramFrame, true, true);
    this.dialogFlag = 1;
    // initializing stays true while filters are added, so onSourceChanged skips the navigator
    // refresh until setup ends.
    this.initializing = true;
    this.shown = false;
    this.importEnabled = true;

    initDialog(false);
    for (int i = 0; i < paramArrayOfFileFilter.length; i++) {
      addDataSourceItem(paramArrayOfFileFilter[i]);
    }
    if (FileDialogState.lastFilterName == null)
      selectDataSource(paramArrayOfFileFilter[0]);
    else {
      selectItemByText(FileDialogState.lastFilterName);
    }
    enableFilters(true);
    this.initializing = false;
    // When the last path is restored, paramString is ignored.
    if (paramBoolean) {
      setInitialPath(FileDialogState.getLastPath());
    }
    else if ((paramString != null) && (!paramString.equals(""))) {
      // "云服务" opens the cloud workspace only if cloud is enabled. Otherwise it is treated as an
      // empty path.
      if (("云服务".equals(paramString)) && (CloudConfig.isEnabled())) {
        Properties localProperties = CloudConfig.getProperties();
        String str = localProperties.getProperty("webNetPath");
        if ((str == null) || (str.length() == 0)) str = CloudConfig.getDefaultPath();
        CloudWorkspace localCloudWorkspace = new CloudWorkspace(localProperties, str);
        this.navigator.setWorkspace(localCloudWorkspace);
        this.navigator.showWorkspace();
        this.navigator.setStatus(20);
        setOkEnabled(true);
      } else {
        if ("云服务".equals(paramString)) paramString = "";
        setInitialPath(paramString);
      }
    }
    initNetSpace();

    show();
  }

  public OpenFileDialog(AppContext paramAppContext, Frame paramFrame, int paramInt1, FileFilter[] paramArrayOfFileFilter, int paramInt2, String paramString) {
    super(paramAppContext, paramFrame, true, true);
    this.dialogFlag = 1;
    this.shown = false;
    this.dialogKind = paramInt1;
    initDialog(false);
    clearItems();

    for (int i = 0; i < paramArrayOfFileFilter.length; i++) {
      addDataSourceItem(paramArrayOfFileFilter[i]);
    }
    setTitle(paramString);
    // A mode of 1 selects the second filter and 0 the first; any other value needs at least three
    // filters.
    selectDataSource(paramInt2 == 1 ? paramArrayOfFileFilter[1] : paramInt2 == 0 ? paramArrayOfFileFilter[0] : paramArrayOfFileFilter[2]);

    setDataSourceVisible(false);
    initNetSpace();
    show();
  }

  private void initNetSpace()
  {
    // Outside net mode the options panel's net option is left unchanged.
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
  protected void setDialogMode(int paramInt)
  {
    // dialogMode is static, so every instance shares the last mode set.
    dialogMode = paramInt;
  }

  @Override
  protected int getDialogMode()
  {
    return dialogMode;
  }

  @Override
  protected void layoutControls(int paramInt1, int paramInt2, int paramInt3)
  {
    // OK and Cancel sit 84 px from the right edge, with Cancel 22 px lower. The type row is 23 px
    // (20 + 3) below the name row, and labels are 110 px wide.
    this.ok.added(this.panel, paramInt3 - 84, paramInt2 - 0);
    this.cancel.added(this.panel, paramInt3 - 84, paramInt2 + 22 - 0);
    this.fileNameLabel.added(this.panel, paramInt1, paramInt2);
    this.fileTypeLabel.added(this.panel, paramInt1, paramInt2 + 20 + 3);

    this.fileNameBox.added(this.panel, paramInt1, paramInt2, this.fileNameLabel, 110, this);
    this.fileTypeBox.added(this.panel, paramInt1, paramInt2 + 20 + 3, this.fileTypeLabel, 110, this);
  }
  @Override
  public void initDirectory(boolean paramBoolean) {
    initializingNetSpace = true;
    loadHistory();
    String str2 = (String)context.getMainControl().getOption(0, 9, 14);
    // The saved start folder is used only if it exists or is an ftp address. Otherwise the default
    // folder is used, then the native documents folder, then "/", and the chosen folder is created
    // if missing.
    if (((str2 == null) || (!new File(str2).exists())) && ((str2 == null) || (!str2.startsWith("ftp://")))) {
      str2 = context.getPathSettings().getDefaultDir();
      if (str2 == null || !new File(str2).exists()) {
        if (nativeAvailable)
          str2 = ENativeMethods.getMyDocForParsing();
        else {
          str2 = UIConstants.OS == 1 ? "/" : "/";
        }
      }
      File localFile = new File(str2);
      if ((!localFile.exists()) || (!FileUtil.isDirectory(localFile, null))) {
        localFile.mkdir();
      }
    }
    if (CloudConfig.isEnabled()) {
      Properties localProperties = CloudConfig.getProperties();
      String str1 = localProperties.getProperty("webNetPath");
      if ((str1 == null) || (str1.length() == 0)) str1 = CloudConfig.getDefaultPath();
      CloudWorkspace localCloudWorkspace = new CloudWorkspace(localProperties, str1);
      this.navigator.setWorkspace(localCloudWorkspace);
      this.navigator.setStatus(20);
      setOkEnabled(true);
    }
    if (str2.startsWith("\\\\")) {
      int i = str2.indexOf(File.separator, 2);
      // The host is the text between the leading "\\" and the next separator, e.g. "\\srv\docs"
      // gives "srv".
      String str3 = str2.substring(2, i < 0 ? str2.length() : i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(str3))) {
        if (!new File(str2).exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(str3);
        }
        this.navigator.open(str2);
      } else {
        // A UNC host that ShellFolders does not know is reported and not opened.
        MessageBox.showInfo(this, "c10290", str3, "");
      }
    } else if (str2.equals(ShellFolders.getDesktopDir().getPath())) {
      this.navigator.showSpecial(0);
    } else {
      this.navigator.open(str2);
    }
    initializingNetSpace = false;
  }

  private void loadHistory(){

	// History slot (14, 13) holds the count and the entries follow at 14..13+count. A null or zero
	// count loads nothing, and null entries are skipped.
	Integer num = (Integer)this.history.get(14,13);
	      
	if (num!=null&&(num!=0)){
		// (as in addHistoryEntry, adding must not run the input handling)
		this.fileNameBox.removeActionListener(this);
		for(int i = 1;i<=num;i++  ){
			String historyItems = (String)this.history.get(14,13+i);
			if(historyItems!=null) fileNameBox.addItem(historyItems);
		}
		this.fileNameBox.addActionListener(this);
		// Cleared so that a history entry the box may have selected while items were added does
		// not appear as typed input.
		ETextField etf  = (ETextField) fileNameBox.getEditor();
		etf.setText("");
	}
  }
  
  public void addHistoryEntry(String paramString)
  {
    int itemCount = this.fileNameBox.getItemCount();
    boolean bool = true;
    for (int i = 0; i < itemCount; i++) {
      if (this.fileNameBox.getItemAt(i).equals(paramString)) {
        bool = false;
        break;
      }
    }
    // The listener is removed so that selecting the entry does not fire actionPerformed and re-run
    // input handling. It is added again at the end.
    this.fileNameBox.removeActionListener(this);
    if (bool) {
      this.fileNameBox.addItem(paramString);
    }
    this.fileNameBox.setSelectedItem(paramString);
    // the count taken before adding decides whether the oldest entry is dropped
    if (itemCount == 11) {
      this.fileNameBox.removeItemAt(0);
    }
    this.fileNameBox.getEditor().getEditorComponent().requestFocus();
    this.fileNameBox.getEditor().selectAll();
    this.fileNameBox.addActionListener(this);
  }

  @Override
  public void onKeyInput(KeyEvent paramKeyEvent)
  {
    int i = paramKeyEvent.getKeyCode();

    // Alt alone or any Alt combination resets lastInput, so the next plain keystroke completes
    // again.
    if ((i == KeyEvent.VK_ALT) || (paramKeyEvent.isAltDown())) {
      this.lastInput = "";
      return;
    }

    ETextField localETextField = (ETextField)this.fileNameBox.getEditor();
    // While an input method is composing, only Enter gets through; completion would otherwise
    // overwrite uncommitted text.
    if ((localETextField.getInputState().isComposing()) || ((DocumentView.getInputMode() == 1) && (localETextField.getView().isEditing())))
    {
      if (i != KeyEvent.VK_ENTER) {
        return;
      }
    }
    String str = localETextField.getItem();

    if (str.trim().equals("")) return;
    // Up and down arrows, including the keypad ones, re-enable OK and drop the list selection.
    // They are not in the set below, so they stop there.
    if ((i == KeyEvent.VK_DOWN) || (i == KeyEvent.VK_UP) || (i == KeyEvent.VK_KP_DOWN) || (i == KeyEvent.VK_KP_UP)) {
      setOkEnabled(true);
      fileList.clearSelection();
    }
    // Accepted keys are letters, digits, keypad digits, and a set of punctuation, editing and
    // navigation keys. Any other key except Enter ends here.
    boolean bool = ((i >= 65) && (i <= 90)) || ((i >= 45) && (i <= 57)) || ((i >= 96) && (i <= 105)) || (i == 8) || (i == 32) || (i == 35) || (i == 36) || (i == 37) || (i == 39) || (i == 59) || (i == 61) || (i == 91) || (i == File.separatorChar) || (i == 93) || (i == 106) || (i == 107) || (i == 109) || (i == 110) || (i == 111) || (i == 127) || (i == 192) || (i == 222);
    if ((!bool) && (i != KeyEvent.VK_ENTER)) return;
    // Deletion and caret movement keys (Backspace, Delete, Home, End, arrows) never trigger
    // completion, so the user can trim a suggested tail.
    if ((i == KeyEvent.VK_BACK_SPACE) || (i == KeyEvent.VK_KP_LEFT) || (i == KeyEvent.VK_KP_RIGHT) || (i == KeyEvent.VK_KP_DOWN) || (i == KeyEvent.VK_KP_UP) || (i == KeyEvent.VK_DELETE) || (i == KeyEvent.VK_HOME) || (i == KeyEvent.VK_END) || (i == KeyEvent.VK_LEFT) || (i == KeyEvent.VK_RIGHT) || (i == KeyEvent.VK_DOWN) || (i == KeyEvent.VK_UP)) return;
    this.fileList.clearSelection();
    // Unchanged text or text equal to the last completion is not completed again unless Enter was
    // pressed.
    if ((str.equals(this.lastInput)) || (str.equals(this.lastResolved))) {
      if (i != KeyEvent.VK_ENTER) return;
    }
    if (!this.ok.isEnabled()) {
      setOkEnabled(true);
    }
    this.navigator.setStatus(20);
    this.lastInput = str;
    // A null result means no completion, and the text is left as typed.
    String str2 = completePath(str);
    if (str2 == null) {
      return;
    }
    this.lastResolved = str2;
    String str1 = FileDialogState.toDisplayText(str2);
    localETextField.setItem(str1);
    // The caret goes back to the start of the completed tail (the typed length, less the folder
    // the display text leaves out). Typing 3 characters leaves the caret at 3, before the tail.
    localETextField.moveCaretPosition(str1.length() - (str2.length() - str.length()));
  }

  @Override
  public void close()
  {
    // closed is set before the base close, so action events that arrive while closing are ignored.
    // keepOpen is static and is reset for every dialog.
    saveState();
    this.closed = true;
    setKeepOpen(false);
    super.close();
  }
  public File[] getSelectedFiles() {
    return (File[])ValueUtil.copyOf(selectedFiles);
  }

  @Override
  public void checkEscAndCR(int paramInt)
  {
    // Only Esc (27) is handled, and it calls the base close directly, so saveState, the closed
    // flag and the keepOpen reset are skipped.
    if (paramInt == 27)
      super.close();
  }

  private boolean showOpenMenu(ActionEvent paramActionEvent)
  {
	  // An event ID of -1 opens the drop-down menu under OK and -2 clears the menu selection path.
	  // Both count as handled, so the caller must not go on to confirm the selection.
	  if (paramActionEvent.getID() == -1)
	    {
	      EButtonMenu localEButtonMenu = new EButtonMenu(3853);

	      int i = this.menuTexts.length;
	      // Read-only and copy opening are offered only for dialog types 10 and 12. Any selected
	      // name ending in "pdf", in any letter case, turns both off.
	      boolean bool = (this.dialogType == 10) || (this.dialogType == 12);

	      String[] arrayOfString = fileList.getSelectedNames();
	      // In run mode only the first entry is built, so the enable block below, which needs more
	      // than one entry, is skipped.
	      if (ModeUtil.getMode() == AppContext.runMode)
	        i = 1;
	      else if (arrayOfString != null) {
	        for (String str : arrayOfString) {
	          if (str.toLowerCase().endsWith("pdf")) {
	            bool = false;
	            break;
	          }
	        }
	      }
	      EMenuItem[] arrayOfEMenuItem = new EMenuItem[i];
	      for (int j = 0; j < i; j++) {
	        // Each entry's order is (j + 1) * 256, and actionPerformed reads it back with >> 8.
	        // The third entry gets 768 and comes back as index 3, so selectedMenuIndex is 1 to 3
	        // once an entry is picked and stays 0 until then.
	        arrayOfEMenuItem[j] = EMenuItem.create(this.menuTexts[j], this.menuMnemonics[j], (j + 1) * 256, this);
	      }
	      // Indexes 1 and 2 are used here, so when the menu is not hidden and has more than one
	      // entry, menuTexts needs at least three entries. menuMnemonics must be at least as long
	      // as menuTexts, because the loop above reads both.
	      if ((!this.menuDisabled) && (i > 1)) {
	        if ((!this.readOnlyOpenAllowed) || (getRadioChoice() == 1))
	          arrayOfEMenuItem[1].setEnabled(false);
	        else arrayOfEMenuItem[1].setEnabled(bool);
	        // Copy opening is also refused for dialog type 12 and when the import radio is the
	        // active choice.
	        if ((!this.readOnlyOpenAllowed) || (this.dialogType == 12) || (getRadioChoice() == 1))
	          arrayOfEMenuItem[2].setEnabled(false);
	        else arrayOfEMenuItem[2].setEnabled(bool);
	      }

	      localEButtonMenu.add(arrayOfEMenuItem);

	      localEButtonMenu.setActionListener(this);
	      localEButtonMenu.show(this.ok, 0, 0);

	      return true;
	    }if (paramActionEvent.getID() == -2) {
	      EMenuSelectionManager.defaultManager().clearSelectedPath();

	      return true;
	    }

	    return false;
	}

  private void onSourceChanged() {
    // Turned off by clearItems and selectItemQuietly, so their type-box changes have no side
    // effects.
    if (!this.selectionEnabled) return;

    String str1 = ((String)this.fileNameBox.getEditor().getItem()).trim();
    File localFile = new File(str1);

    // An existing folder typed in the box is opened and the box is cleared.
    if ((localFile.exists()) && (FileUtil.isDirectory(localFile, null))){
      confirmSelection();
      this.fileNameBox.getEditor().setItem(null);
    }
    else if ((UIConstants.OS == 1) || (str1.indexOf(':') > 0)) {
      // An existing file, given with a drive colon or on OS 1, opens its parent folder and leaves
      // its base name as the filter.
      if ((localFile.exists()) && (localFile.isFile())) {
        this.fileNameBox.getEditor().setItem(localFile.getParent());
        confirmSelection();
        String str2 = localFile.getName();
        int i = str2.lastIndexOf(".");
        // The name keeps a leading dot: ".profile" stays whole, while "report.doc" becomes
        // "report".
        if ((i > 0) && (i < str2.length())) {
          str2 = str2.substring(0, i);
        }
        this.fileNameBox.getEditor().setItem(str2.trim());
      }
    }
    str1 = (String)this.fileNameBox.getEditor().getItem();

    // Empty text means no filter, so null is passed.
    this.fileList.setFilterText(str1.equals("") ? null : str1);

    Object localObject = this.fileTypeBox.getSelectedItem();
    if ((localObject instanceof FileFilter)) {
      // Choosing a real filter drops the blank placeholder entry that addBlankItem inserted.
      this.fileTypeBox.removeItem(" ");
      this.fileList.setFileFilter(null);
      FileFilter localFileFilter = (FileFilter)localObject;
      if (localFileFilter.equals(this.allFilesFilter)) {
        showImportOptions(true);
        this.fileList.setFileFilter(null);
      }
      else {
        this.fileList.setFileFilter(localFileFilter);
        localFileFilter.getPattern().toLowerCase();
        if (this.importEnabled) showImportOptions(true);
        else showImportOptions(false);
      }
    }
    else {
      // The blank placeholder hides the import options and leaves the list untouched.
      if (localObject.toString().equals(" ")) {
        showImportOptions(false);
        return;
      }
      showImportOptions(false);
      this.fileList.setFileFilter(null);
    }

    // Automatic refresh is paused so the list refreshes exactly once, and not at all during
    // construction.
    this.navigator.setAutoRefresh(false);
    if (!this.initializing) this.navigator.refresh();
    this.navigator.setAutoRefresh(true);
  }

  public void setDialogTitle(String paramString)
  {
    setTitle(paramString);
  }

  public void replaceOkButton(String paramString) {
    this.okButtonText = paramString;

    Rectangle localRectangle = this.ok.getBounds();

    this.panel.remove(this.ok);
    // The new button takes the old bounds and is registered again as OK with Cancel.
    addRemovedComponent(this.ok);

    this.ok = new EButton(paramString);
    this.ok.setDoubleButton(false);
    this.ok.addActionListener(this);
    this.ok.setBounds(localRectangle);
    setButton(this.ok, this.cancel);
    this.panel.add(this.ok);
  }

  public void setOkButtonText(String paramString, char paramChar) {
    this.okMnemonic = paramChar;
    this.okButtonText = paramString;
    this.ok.setText(paramString, paramChar);
  }

  public void selectDataSource(FileFilter paramFileFilter) {
    this.fileList.setFilterText(null);
    if (paramFileFilter == null) {
      this.navigator.setAutoRefresh(false);
      this.navigator.refresh();
      this.navigator.setAutoRefresh(true);
      return;
    }
    this.fileTypeBox.setSelectedItem(paramFileFilter);
  }
  @Override
  public void selectDefaultItem() {
    this.fileTypeBox.setSelectedItem(this.allFilesFilter);
  }

  @Override
  public void selectItemByText(String paramString)
  {
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++) {
      String str = this.fileTypeBox.getItemAt(j).toString();
      if (paramString.trim().equals(str)) {
        this.fileTypeBox.setSelectedIndex(j);
        break;
      }
    }
  }

  public void selectItemQuietly(String paramString)
  {
    // onSourceChanged returns early while the flag is off, so this selection only moves the box.
    this.selectionEnabled = false;
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++) {
      String str = this.fileTypeBox.getItemAt(j).toString();
      if (paramString.trim().equals(str)) {
        this.fileTypeBox.setSelectedIndex(j);
        break;
      }
    }
    this.selectionEnabled = true;
  }

  public void addBlankItem()
  {
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++) {
      String str = this.fileTypeBox.getItemAt(j).toString();
      if (str.equals(" "))
        return;
    }
    // The blank placeholder is added only once and always goes first.
    this.fileTypeBox.insertItemAt(" ", 0);
    this.fileTypeBox.setSelectedItem(" ");
  }

  public void selectSourceByName(String paramString) {
    if (paramString == null) {
      this.fileList.setFileFilter(null);
      return;
    }
    int i = this.fileTypeBox.getItemCount();
    for (int j = 0; j < i; j++)
      if (paramString.trim().equals(this.fileTypeBox.getItemAt(j).toString())) {
        // The matching item must be a FileFilter; the box selection itself is not changed.
        this.fileList.setFileFilter((FileFilter)this.fileTypeBox.getItemAt(j));
        break;
      }
  }

  public void addDataSourceItem(FileFilter paramFileFilter)
  {
    this.fileList.setFilterText(null);
    this.fileTypeBox.addItem(paramFileFilter);
  }

  public void setDialogType(int paramInt)
  {
    this.dialogType = paramInt;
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
    Object[] arrayOfObject = new Object[i];
    for (int j = 0; j < i; j++) {
      arrayOfObject[j] = this.fileTypeBox.getItemAt(j);
    }
    return arrayOfObject;
  }

  public void addAndSelect(String paramString)
  {
    // Blank text only clears the editor. Unlike addHistoryEntry, duplicates are not checked.
    if (paramString.trim().equals("")) {
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      return;
    }
    this.fileNameBox.addItem(paramString);
    this.fileNameBox.removeActionListener(this);
    this.fileNameBox.setSelectedItem(paramString);
    this.fileNameBox.addActionListener(this);
  }
  public int getSelectedMenuIndex() {
    return this.selectedMenuIndex;
  }

  @Override
  public void onPathChanged(String paramString)
  {
    if (this.pathUpdating) return;
    this.pathUpdating = true;
    try {
    if (paramString == null) paramString = SystemPaths.getPath(SystemPaths.DOCUMENTS);
    File localFile = new File(paramString);

   
    String str1;
    
    if (paramString.equals(ShellFolders.getDesktopDir().getPath())) {
      this.navigator.showSpecial(0);
      return;
    } else if ((!FileUtil.isDirectory(localFile, null)) || 
      (!localFile.exists())) {
      // A path that is missing or not a folder falls back to the default folder for dialog kinds
      // 2, 3 and 4; other kinds ignore it.
      if (this.dialogKind == 2)
        str1 = context.getPathSettings().getDocumentDir();
      else if (this.dialogKind == 3)
        str1 = context.getPathSettings().getSpreadsheetDir();
      else if (this.dialogKind == 4) {
        str1 = context.getPathSettings().getPresentationDir();
      } else {
        return;
      }setInitialPath(str1);

      return;
    }

    if (paramString.startsWith("\\\\")) {
      int i = paramString.indexOf(File.separator, 2);
      String str2 = paramString.substring(2, i < 0 ? paramString.length() : i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(str2))) {
        if (!new File(paramString).exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(str2);
        }
      } else {
        MessageBox.showInfo(this, "c10290", str2, "");
      }
    }

    this.navigator.open(paramString);
    } finally {
      this.pathUpdating = false;
    }
  }

  @Override
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    Object localObject = paramActionEvent.getSource();
    if ((localObject instanceof EButtonMenu)) {
      if (paramActionEvent.getID() == 0)
        this.ok.closePopup();
    }
    else if ((localObject instanceof EMenuItem)) {
      EMenuItem localEMenuItem = (EMenuItem)localObject;
      // the menu item order carries the entry index in its upper bits
      this.selectedMenuIndex = (localEMenuItem.order >> 8);
      confirmSelection();
    }
    else if (localObject == this.ok) {
      if (showOpenMenu(paramActionEvent)) return;
      
      String path = (String)this.fileNameBox.getEditor().getItem();
      if(!path.equals("")){
    	if(this.fileList.getTable().getSelectedRow()<=0){
    			this.fileList.clearSelection();
    			this.fileNameBox.getEditor().getEditorComponent().requestFocus();
    			this.fileNameBox.getEditor().selectAll();
    			
    		}
      }
      confirmSelection();
    }
    else if (localObject == this.cancel) {
      selectedFile = null;
      this.extraResults = null;
    } else if (localObject == this.fileTypeBox) {
      onSourceChanged();
    } else if (localObject == this.fileNameBox) {
      onInputChanged();
    }
    else if (localObject == this.dataSourceButton) {
      setVisible(false);
      DataSourceDialog.openDataSourceDialog(context.getMainControl()
        .getActiveDocument().getDataModel(), this.context.getFrame(), true, 
        0, this);
    }
  }
  public void updateRadioState(boolean paramBoolean) { if ((this.importRadio == null) && (isDefaultSelected())) {
      showImportOptions(true);
    }
    if (this.importRadio == null) return;
    this.newFileRadio.setEnabled(paramBoolean);

    // Import into the current file needs an unprotected active document, a runMode below 0 and an
    // unlocked application.
    if ((this.context.getActiveWindow().document == null) || 
      (this.context.getEditorState().isProtected(null)) || 
      (AppContext.runMode >= 0) || 
      (ModeUtil.isLocked(context.getActiveApp())))
    {
      this.importRadio.setEnabled(false);
    }
    else this.importRadio.setEnabled(paramBoolean);
    
    // Kind 11 always imports: the import radio is forced on and new-file is turned off.
    if (this.dialogKind == 11) {
      this.importRadio.setEnabled(true);
      this.newFileRadio.setEnabled(false);
    }
  }
  
  public void showImportOptions(boolean paramBoolean) {
    // Only dialog kinds -1 and 11 show import options, and link mode always hides them.
    if ((this.dialogKind != -1) && (this.dialogKind != 11)) {
      return;
    } 
    
    if (this.linkMode) {
      paramBoolean = false;
    }
    
    // The radios sit 30 px above the name box (20 px height plus a 10 px gap). The list loses
    // those 30 px while they are shown.
    int i = this.fileNameBox.getLocation().y - 20 - 10;
    if (this.importRadio == null) {
      this.importRadio = new ERadioButton("导入到当前文件(M)", false, 'M');
      this.newFileRadio = new ERadioButton("新建一个文件(C)", true, 'C');
      EButtonGroup localEButtonGroup = new EButtonGroup(null, this, this.ok, null);
      localEButtonGroup.add(this.importRadio);
      localEButtonGroup.add(this.newFileRadio);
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

    if (paramBoolean) {
      if (!this.radioShown) {
        this.fileList.setPreferredSize(new Dimension(this.listWidth, this.listHeight - 30));
        this.importRadio.added(this.panel, this.leftMargin + 8, i);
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

    // In run mode above 0 the radios are hidden, though their layout space stays reserved.
    if (AppContext.runMode > 0) {
      this.importRadio.setVisible(false);
      this.newFileRadio.setVisible(false);
    }
    this.panel.revalidate();
    this.panel.repaint();
  }

  public int getRadioChoice() {
    // 1 means import into the current file; 2 covers new file, a disabled import radio and radios
    // never created.
    if (this.importRadio == null) return 2;
    if ((this.importRadio.isEnabled()) && (this.importRadio.isSelected())) {
      return 1;
    }

    return 2;
  }

  @Override
  public void updateOpenButton(boolean paramBoolean)
  {
    if (this.ok == null) {
      return;
    }
    // The default open text is shown only when asked for and openButtonLocked is off; otherwise
    // the custom text and mnemonic are kept.
    if ((!paramBoolean) || (openButtonLocked)) {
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

  public void openSelectedFile(int paramInt)
  {
    preview.setDirectory(FileDialogState.getCurrentDirectory(), false);
    // The index is used only when selectedFiles is set, and it must be in range then.
    preview.showFile(this.selectedFiles != null ? this.selectedFiles[paramInt].getName() : this.selectedFile.getName());
  }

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
    String str = ((String)this.fileNameBox.getEditor().getItem()).trim();
    if (str.equals("")) str = null;
    this.fileList.setFilterText(str);
  }

  public void setDataSourceVisible(boolean paramBoolean) {
    if (AppContext.runMode > 0) {
      return;
    }
    if (this.newFileRadio == null) {
      this.importRadio = new ERadioButton("导入到当前文件(M)", false, 'M');
      this.newFileRadio = new ERadioButton("新建一个文件(C)", true, 'C');
      ButtonGroup localButtonGroup = new ButtonGroup();
      localButtonGroup.add(this.importRadio);
      localButtonGroup.add(this.newFileRadio);
      this.newFileRadio.setPreferredSize(new Dimension(200, 20));
      this.newFileRadio.added(this.panel, this.leftMargin + 8, this.topMargin + this.listHeight + 6 - 26);

      this.importRadio.setPreferredSize(new Dimension(200, 20));
      this.importRadio.added(this.panel, this.leftMargin + 8 + 200 + 8, this.topMargin + this.listHeight + 6 - 26);
    }

    this.newFileRadio.setEnabled(paramBoolean);
    // Hiding the data source forces the import radio on.
    if (!paramBoolean)
      this.importRadio.setSelected(true);
  }

  public static void setKeepOpen(boolean paramBoolean)
  {
    keepOpen = paramBoolean;
  }

  @Override
  public boolean isKeepOpen() {
    return keepOpen;
  }

  @Override
  public void show()
  {
    // Link mode is detected only from the exact title "链接到文件".
    this.linkMode = getTitle().equals("链接到文件");
    if (this.linkMode)
      showImportOptions(false);
    // Unless keepFilters is set, the name history is cleared; showWithoutReset keeps it.
    if (!this.keepFilters) {
      this.fileNameBox.removeAllItems();
      if (this.dialogKind != -1)
        setFilters(FilterTable.forDialogType(this.dialogKind));
    }
    this.shown = true;
    this.navigator.refresh();
    super.show();
  }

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

  public void setInitialPath(String paramString)
  {
    if (paramString == null) return;

    File localFile1 = new File(paramString);
    if ((localFile1.isFile()) && (localFile1.exists())) {
      this.navigator.open(localFile1.getParent());
      this.fileNameBox.getEditor().setItem(localFile1.getName());
      FileFilter localFileFilter = (FileFilter)getSelectedFilter();
      selectDataSource(localFileFilter);
    } else if ((FileUtil.isDirectory(localFile1, null)) && (localFile1.exists())) {
      this.fileNameBox.getEditor().setItem(localFile1.getPath());

      FileFilter localFileFilter = (FileFilter)getSelectedFilter();
      selectDataSource(localFileFilter);
    }
    else {
      String str = (String)context.getMainControl().getOption(0, 9, 14);
      if (str == null || !new File(str).exists()) {
        str = this.context.getPathSettings().getDefaultDir();
        if (str == null || !new File(str).exists()) {
          str = SystemPaths.getPath(SystemPaths.DOCUMENTS);
        }
        File localObject1 = new File(str);
        if ((!localObject1.exists()) || (!FileUtil.isDirectory(localObject1, null))) {
          localObject1.mkdir();
        }
      }
      this.navigator.open(str);
      this.fileNameBox.getEditor().setItem(localFile1.getName());
      FileFilter localFileFilter = (FileFilter)getSelectedFilter();
      selectDataSource(localFileFilter);
    }
  }

  public ArrayList getFileInfoList()
  {
    return this.fileInfoList;
  }

  public void confirmSelection()
  {
    String str1 = this.navigator.getCurrentPath();
    String str2 = ((String)this.fileNameBox.getEditor().getItem()).trim();
    String[] arrayOfString = (String[])null;

    // Typed text that names an existing file takes priority over the list selection, but only
    // while the dialog is visible and ignoreSelection is off.
    if ((isVisible()) && (!ignoreSelection) && (str2 != null) && (str2.length() > 0) && (new File(str2).isFile())) {
      arrayOfString = new String[1];
      arrayOfString[0] = str2;
    } else {
      arrayOfString = this.fileList.getSelectedNames();
    }
    // An empty selection becomes one entry. In network mode 15 that entry is the typed text.
    // Otherwise it is null, which sends the loop down the typed-input path below.
    if ((arrayOfString != null) && (arrayOfString.length == 0))
    {
      if(this.navigator.getMode() == 15){
    	 arrayOfString = new String[1];
		 arrayOfString[0] = str2;
    	 }
      else {
    	 arrayOfString = new String[1];
		 arrayOfString[0] = null;
    	 }
    	}
      
   if (arrayOfString != null) {    
    this.selectedFiles = new File[arrayOfString.length];
    for (int i = 0; i < arrayOfString.length; i++) {
      if (arrayOfString[i] == null)
      {
        // While the file table has focus, a missing name does nothing, so Enter on an empty list
        // does not re-parse the text box.
        if (this.fileList.getTable().hasFocus())
        {
          return;
        }this.selectedFile = null;
        // handleTypedInput returns true when it has dealt with the text itself (navigated, linked,
        // reported or closed). Only a false result lets the text be joined to the current folder.
        if (handleTypedInput(str2))
          return;
        // Joins the current folder and the typed name with exactly one separator, e.g. "C:\docs"
        // and "a.txt" give "C:\docs\a.txt".
        if (!str1.endsWith(File.separator)) str1 = str1 + File.separator;
        String str4 = str1 + str2;
        if ((str4.endsWith(".lnk")) && (ShellFolders.isLoad()))
          str4 = ShortcutResolver.resolve(str4);
         this.selectedFile = new File(str4);
        
        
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
          // For location types 2, 3, 5 and 9 a name that is neither file nor folder can't be
          // filtered, so the user gets the path-format warning instead.
          int j = this.navigator.getLocationType();
          if ((j == 2) || (j == 3) || (j == 5) || (j == 9))
          {
            this.selectedFile = null;
            MessageBox.showWarning(this, "c10278", str2, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

            this.fileNameBox.getEditor().getEditorComponent().requestFocus();
            this.fileNameBox.getEditor().selectAll();

            return;
          }
        }

        handleInvalidName(str2);
        return;
        
      }
      else
      {
        // In preview view type 12 the file is also loaded into the preview pane before it is
        // recorded.
        if (this.fileList.getViewType() == 12) {
          this.preview.setDirectory(FileDialogState.getCurrentDirectory(), false);
          this.preview.loadFile(arrayOfString[i]);
          this.selectedFile = new File(FileDialogState.getCurrentDirectory() + File.separator + arrayOfString[i]);
        }
        
        else if(this.navigator.getMode() == 15){
        	
		            String str4 = this.navigator.toNetPath(this.navigator.getCurrentPath());
		            String str8 = str4;
		            NetWorkspace localNetWorkspace = navigator.getWorkspace();
		            // The name is split at the last '/' or platform separator. "sub/b.txt" adds
		            // "sub" to the directory and looks up "b.txt"; a plain "b.txt" keeps the
		            // current directory.
		            int i3 = Math.max(arrayOfString[i]
		              .lastIndexOf(47), arrayOfString[i]
		              .lastIndexOf(File.separatorChar));
		            if (i3 >= 0)
		              str4 = str4 + arrayOfString[i].substring(0, i3);
		            String str9 = i3 >= 0 ? arrayOfString[i].substring(i3 + 
		              1) : 
		              arrayOfString[i];
		            SimpleFileinfo file = localNetWorkspace.getFileInfo(str4, str9);
		            if (this.fileInfoList == null) {
		              this.fileInfoList = new ArrayList();
		            }
		            if (file == null) {
		              if (handleTypedInput(arrayOfString[i])) {
		                return;
		              }
		              this.fileNameBox.getEditor().selectAll();
		              return;
		            }
		            else if (file.isFolder()) {
		              openNetFolder(str8, str4, str9);
		              return;
		            }
		            else
		            {
		              // Entries are stored as real path, then "<>", then the display name. In mode
		              // 15 the workspace is cast to CloudWorkspace, so this branch needs a cloud
		              // workspace.
		              this.fileInfoList.add(new StringBuilder(String.valueOf(file.getRealPath()))
			                .append('<').append('>')
			                .append(str9).toString());
			              ((CloudWorkspace)localNetWorkspace).openFile(this.context, file);
		            }
          }
        else
        {
          if ((arrayOfString[i].endsWith(".lnk")) && (ShellFolders.isLoad()))
            arrayOfString[i] = ShortcutResolver.resolve(arrayOfString[i]);
          this.selectedFile = new File(arrayOfString[i]);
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
  
  private boolean handleTypedInput(String paramString)
  {
    File localFile;
    if (paramString.equals("")) {
      this.fileList.setFilterText(null);
      this.navigator.setAutoRefresh(false);
      this.navigator.refresh();
      this.navigator.setAutoRefresh(true);
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      return true;
    }

    addHistoryEntry(paramString);
    // An http address is kept only as linkUrl; selectedFile is left as it was, and the dialog
    // closes.
    if (paramString.toLowerCase().startsWith("http://")) {
      this.linkUrl = paramString;
      close();
      return true;
    }if (paramString.toLowerCase().startsWith("ftp://")) {
      String str = paramString.substring(6);
      int k = str.indexOf("/");
      str = k < 0 ? paramString.substring(6) : str.substring(0, k);
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      if (this.navigator.connectFtp(str)) {
        String str1 = FtpSupport.openFtpPath(this.context, paramString, this.navigator.ftpSession);
        if ((str1 != null) && (str1.length() > 0)) {
          localFile = new File(str1);
          // A path that resolves to a local file closes this dialog before the file is opened.
          // Anything else is opened as an FTP folder, unless the result equals the bare host.
          if ((localFile.exists()) && (localFile.isFile()))
          {
            close();
            this.context.launcher.openFile(str1, 1, 1, "");
          } else {
            ((ETextField)this.fileNameBox.getEditor()).setText("");
            if (!str.equals(str1))
              this.navigator.openFtpPath(str1);
          }
        }
      }
      return true;
    }if (paramString.startsWith("\\\\")) {
      int j = paramString.indexOf(File.separator, 2);
      int i = j < 0 ? paramString.length() : j;
      String str3 = paramString.substring(2, i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(str3))) {
        localFile = new File(paramString);
        if (!localFile.exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(str3);
        }
        if ((localFile.exists()) && (FileUtil.isDirectory(localFile, null))) {
          initializingNetSpace = true;
          this.navigator.open(toPath(localFile));
          initializingNetSpace = false;

          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.navigator.refresh();
          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          return true;
        }if ((localFile.isFile()) && (localFile.exists())) {
          this.selectedFile = localFile;
          if ((this.selectedFiles == null) || (this.selectedFiles.length < 1))
            this.selectedFiles = new File[1];
          this.selectedFiles[0] = this.selectedFile;
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          close();
          return true;
        }

        // Text that is only "\\host" or "\\host\" shows the host view instead of an error.
        if (i + 1 >= paramString.length()) {
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.navigator.refresh();
          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          return true;
        }
      }
      MessageBox.showInfo(this, "c10290", paramString, "");
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.getEditor().selectAll();
      return true;
    }
    if ((paramString.endsWith(".lnk")) && (ShellFolders.isLoad()))
      paramString = ShortcutResolver.resolve(paramString);
    // On OS 0 an unreachable partition is reported and the input is consumed, so no further
    // resolution is tried.
    if ((UIConstants.OS == 0) && (!ENativeMethods.isPartitionAccessible(paramString)))
    {
      MessageBox.show("c11194");
      this.fileNameBox.getEditor().selectAll();
      return true;
    }

    localFile = new File(paramString);
    // On platforms other than OS 1, a name without a drive colon at index 1 or later is never
    // accepted as a file here. For example, "a.txt" returns false unless it is a folder, so the
    // caller can try it relative to the current folder.
    if (((UIConstants.OS != 1) && (paramString.indexOf(':') <= 0)) || (!localFile.isFile())) {
      if (FileUtil.isDirectory(localFile, null)) {
        this.selectedFile = null;
        ((ETextField)this.fileNameBox.getEditor()).setText("");
        if (paramString.endsWith(":"))
          paramString.concat(File.separator);
        this.navigator.open(toPath(localFile));

        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        return true;
      }
      return false;
    }

    this.selectedFile = localFile;
    if ((this.selectedFiles == null) || (this.selectedFiles.length < 1))
      this.selectedFiles = new File[1];
    this.selectedFiles[0] = this.selectedFile;
    close();
    return true;
  }

  private void handleInvalidName(String paramString)
  {
    File localFile = new File(paramString);
    // A name with <, >, |, '/' or the platform separator can't be used as a filter pattern, so it
    // is reported instead.
    if ((paramString.indexOf("<") >= 0) || (paramString.indexOf(">") >= 0) || (paramString.indexOf(File.separator) >= 0) || (paramString.indexOf("|") >= 0) || (paramString.indexOf("/") >= 0))
    {
      this.selectedFile = null;
      // Dialog kind 0 gets its own message for such names.
      if (dialogKind == 0) {
        MessageBox.showInfo(this, "w10727", paramString, "");
      }
      else if ((paramString.endsWith(":" + File.separator)) && (paramString.lastIndexOf(':') == 1)) {
        // ask again until the drive becomes readable or the user gives up
        do {
          // A drive root like "D:\" (colon at index 1) is retried until it reads as a folder or
          // the retry box returns anything other than 0.
          if (FileUtil.isDirectory(localFile, null)) {
            ((ETextField)this.fileNameBox.getEditor()).setText("");
            this.navigator.open(toPath(localFile));
            this.fileNameBox.getEditor().getEditorComponent().requestFocus();
            return;
          }
        } while (MessageBox.showRetry(this, "e40043") == 0);
      }
      else MessageBox.showWarning(this, "c10278", paramString, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.setPopupVisible(false);
      this.fileNameBox.getEditor().selectAll();
      return;
    }

    // fileList must be a Sheet here. When the text equals the current filter nothing happens, so
    // pressing Enter again does not refresh twice.
    if (!paramString.equals(this.fileList.getFilterText()))
    {
      this.selectedFile = null;
      if (paramString.endsWith(":")) {
        if (paramString.lastIndexOf(':') == 1) {
          // A bare drive such as "D:" gets the same retry loop; any other name ending in ':' gets
          // the path-format warning.
          do {
            if (FileUtil.isDirectory(localFile, null)) {
              ((ETextField)this.fileNameBox.getEditor()).setText("");
              this.navigator.open(toPath(localFile));

              this.fileNameBox.getEditor().getEditorComponent().requestFocus();
              return;
            }
          } while (MessageBox.showRetry(this, "e40043") == 0);
        }
        else {
          MessageBox.showWarning(this, "c10278", paramString, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);
        }
        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        this.fileNameBox.getEditor().selectAll();
        return;
      }
      else
      {
        // Any other name becomes a filter pattern for the list.
        this.fileList.setFilterText(paramString);

        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        this.fileNameBox.getEditor().selectAll();

        this.navigator.setAutoRefresh(false);
        this.navigator.refresh();
        this.navigator.setAutoRefresh(true);
      }
    }
  }

  private void openNetFolder(String paramString1, String paramString2, String paramString3)
  {
    paramString1.replace('/', File.separatorChar);
    paramString2 = paramString2.replace('/', File.separatorChar);
    // Net paths are shown under the "网络空间" root with a trailing separator, e.g. on Windows "/docs"
    // and "sub" give "网络空间\docs\sub".
    if (!paramString2.startsWith("网络空间")) paramString2 = "网络空间" + paramString2;
    if (!paramString2.endsWith(File.separator)) paramString2 = paramString2 + File.separator;
    String str2 = paramString2 + paramString3;
    this.navigator.openNetPath(str2);
    ((ETextField)this.fileNameBox.getEditor()).setText("");
  }

  private void onInputChanged() {
    // Action events that come after close are ignored, so closing can't start navigation.
    if (closed) {
      return;
    }
    File localFile = null;
    String str1 = this.navigator.getCurrentPath();
    String str2 = ((String)this.fileNameBox.getEditor().getItem()).trim();
    if (str2.equals("")) {
      return;
    }
    this.ok.setEnabled(true);

    // Here an FTP address only connects to the host; the path after the host is not opened.
    if (str2.toLowerCase().startsWith("ftp://")) {
      String str = str2.substring(6);
      int i = str.indexOf("/");
      str = i < 0 ? str2.substring(6) : str.substring(0, i);

      this.navigator.connectFtp(str);
      ((ETextField)this.fileNameBox.getEditor()).setText("");

      return;
    }if (str2.startsWith("\\\\")) {
      int j = str2.indexOf(File.separator, 2);
      int i = j < 0 ? str2.length() : j;
      String str3 = str2.substring(2, i);
      if ((ShellFolders.isLoad()) && (ShellFolders.hasNetName(str3))) {
        localFile = new File(str2);
        if (!localFile.exists()) {
          this.navigator.showNetwork(this.networkRoot);
          this.fileList.showHost(str3);
        }
        if (FileUtil.isDirectory(localFile, null)) {
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.navigator.open(toPath(localFile));
          return;
        }if (localFile.isFile()) {
          this.fileList.setFilterText(str2);

          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          this.fileNameBox.getEditor().selectAll();
          this.navigator.setAutoRefresh(false);
          this.navigator.refresh();
          this.navigator.setAutoRefresh(true);

          return;
        }

        // Only "\\host" or "\\host\" clears the box; a longer unknown UNC path falls through to
        // the message.
        if (i + 1 >= str2.length()) {
          ((ETextField)this.fileNameBox.getEditor()).setText("");
          this.fileNameBox.getEditor().getEditorComponent().requestFocus();
          return;
        }
      }
      MessageBox.showInfo(this, "c10290", str2, "");
      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.getEditor().selectAll();
      return;
    }if (!str1.endsWith(File.separator)) str1 = str1 + File.separator;
    String str4 = str1 + str2;
    this.selectedFile = new File(str4);
    localFile = new File(str2);

    // The name is checked against the current folder first, so a subfolder wins over an absolute
    // path with the same text.
    if (FileUtil.isDirectory(this.selectedFile, null)) {
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      this.navigator.open(toPath(this.selectedFile));

      return;
    }if (FileUtil.isDirectory(localFile, null)) {
      this.selectedFile = null;
      ((ETextField)this.fileNameBox.getEditor()).setText("");
      if (str2.endsWith(":"))
        str2.concat(File.separator);
      this.navigator.open(toPath(localFile));

      return;
    }if ((localFile.isFile()) && (localFile.exists())) {
      this.selectedFile = null;
      this.navigator.open(localFile.getParent());
      ((ETextField)this.fileNameBox.getEditor()).setItem(localFile.getName());

      return;
    }
    int i = this.navigator.getLocationType();
    if ((i == 2) || (i == 3) || (i == 5) || (i == 9)) {
      this.selectedFile = null;
      if (!str2.equals("")) {
        MessageBox.showWarning(this, "c10278", str2, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

        this.fileNameBox.getEditor().getEditorComponent().requestFocus();
        this.fileNameBox.getEditor().selectAll();
      }

      return;
    }if ((!str2.toLowerCase().startsWith("http://")) && ((str2.indexOf("<") >= 0) || (str2.indexOf(">") >= 0) || (str2.indexOf(File.separator) >= 0) || (str2.indexOf("|") >= 0) || (str2.indexOf("/") >= 0))) {
      // HTTP text is exempt because its slashes would otherwise be reported as bad characters.
      this.selectedFile = null;
      MessageBox.showWarning(this, "c10278", str2, UIConstants.OS == 1 ? "/usr/local/filename" : "D:\\location\\filename", true);

      this.fileNameBox.getEditor().getEditorComponent().requestFocus();
      this.fileNameBox.setPopupVisible(false);
      this.fileNameBox.getEditor().selectAll();

      return;
    }
    // Only a changed pattern refilters the list, which keeps repeated action events from
    // refreshing it again.
    if (!str2.equals(this.fileList.getFilterText())) {
      this.selectedFile = null;
      this.fileList.setFilterText(str2);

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
  public void setDefaultEnabled(boolean paramBoolean) {
    this.readOnlyOpenAllowed = paramBoolean;
  }

  public boolean isAltMode() {
    return this.importEnabled;
  }

  @Override
  public void keyPressed(KeyEvent paramKeyEvent)
  {
    if (handleShortcut(paramKeyEvent)) {
      paramKeyEvent.consume();
      return;
    }if ((paramKeyEvent.getSource().equals(this.ok)) && 
      (paramKeyEvent.getKeyCode() == KeyEvent.VK_DOWN)) {
      // Down arrow on OK opens its menu instead of moving focus.
      paramKeyEvent.consume();
      this.ok.popup(true);
    }

    int i = paramKeyEvent.getKeyCode();
    // Enter confirms unless the name box popup is open, where Enter picks the popup entry instead.
    if (i == KeyEvent.VK_ENTER)
    {
      if (this.fileNameBox.isPopupVisible()) {
        return;
      }
      confirmSelection();
      paramKeyEvent.consume();
    }

    if (paramKeyEvent.getSource().equals(this.fileNameBox.getEditor().getEditorComponent()))
    {
      String str = ((ETextField)this.fileNameBox.getEditor()).getItem();
      if (!str.equals("")) this.fileList.clearSelection(); else {
        // Backspace in an empty name box goes up one folder.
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
        // Esc with the popup closed cancels with no file selected.
        this.selectedFile = null;

        paramKeyEvent.consume();
        close();
      }
    }
  }

  @Override
  public void run() {
    // Any failure during the reload is caught, so the thread ends without an exception.
    try { reloadList(); } catch (Throwable localThrowable) {
    }
    if ((this.fileNameBox != null) && (this.fileList != null))
      return;
  }

  @Override
  public void updateSelection() {
    FileListState localFileListState = this.fileList.getState();
    // With an empty list, OK stays enabled only if something is typed, and the selection is
    // cleared to -1.
    if (localFileListState.getCount() == 0) {
      if (getInputText().trim().equals("")) {
        setOkEnabled(false);
      }

      this.navigator.setStatus(20, "error");
      localFileListState.setSelectedIndex(-1);
      return;
    }

    setOkEnabled(true);
    localFileListState.setSelectedIndex(localFileListState.getDefaultIndex());
    this.fileList.updateView();
  }

  public void setMenuItems(String[] paramArrayOfString, char[] paramArrayOfChar) {
    this.menuTexts = paramArrayOfString;
    this.menuMnemonics = paramArrayOfChar;
  }

  public void setMenuHidden(boolean paramBoolean) {
    this.menuDisabled = paramBoolean;
  }

  public boolean isRadioChoiceMade() {
    return this.radioChoiceMade;
  }

  public void setRadioChoiceMade(boolean paramBoolean) {
    this.radioChoiceMade = paramBoolean;
  }

  public QueryDefinition getDataSource() {
    return this.dataSource;
  }

  public void setDataSource(QueryDefinition paramQueryDefinition) {
    this.dataSource = paramQueryDefinition;
  }

  public String getLinkPath() {
    return this.linkPath;
  }
  public void setLinkPath(String paramString) {
    this.linkPath = paramString;
  }
  public Vector getItemList() {
    return this.itemList;
  }
  public void setItemList(Vector paramVector) {
    this.itemList = paramVector;
  }
  public int getTypeIndex() {
    return this.typeIndex;
  }
  public void setTypeIndex(int paramInt) {
    this.typeIndex = paramInt;
  }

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
      // The navigator is stopped before it is released. Listeners are removed before the boxes are
      // dropped, and the dialog can't be shown again after this.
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
    // Resets the state shared by all file dialogs, including the remembered filter and path.
    FileDialogState.reset();
  }
  public void addDataSourceButton() {
    // Both boxes lose 92 px: the 84 px button plus an 8 px gap.
    int i = 92;
    this.fileNameBox.setPreferredSize(new Dimension(this.fileNameBox.getWidth() - i, this.fileNameBox.getHeight()));
    this.fileTypeBox.setPreferredSize(new Dimension(this.fileTypeBox.getWidth() - i, this.fileTypeBox.getHeight()));
    this.dataSourceButton = new EButton("数据源(S)...", 'S');
    this.dataSourceButton.setPreferredSize(new Dimension(84, 22));
    // The button is placed against the name box's current right edge, read before any relayout.
    this.dataSourceButton.added(this.panel, this.fileNameBox.getX() + this.fileNameBox.getWidth() - 84, this.fileNameBox.getY(), this);
    this.dataSourceButton.addActionListener(this);
  }
  public int getSelectedIndex() {
    return this.fileTypeBox.getSelectedIndex();
  }
}
