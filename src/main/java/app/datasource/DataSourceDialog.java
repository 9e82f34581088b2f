/*
 * Lets the user pick where spreadsheet data comes from and hands that choice to the next import
 * step. chooseFile and chooseDataSourceSpec show an OpenFileDialog that fillFileFilters fills in.
 * chooseFile then sends the picked file to the Access query wizard, the text import wizard, a web
 * query, or a sheet chooser followed by QueryDialog; chooseDataSourceSpec only returns the pick as
 * a List. openDataSourceDialog loads the user's ODBC or saved JDBC data sources and shows this
 * dialog, whose OK button connects the selected entry and opens QueryWizardDialog. The static
 * importMode and sourceDialog fields are shared by every instance and static method, so they must
 * be set before a dialog or wizard that reads them is built.
 */
package app.datasource;

import app.docio.DocumentLoader;
import app.errors.ErrorHandler;
import app.opendialog.FileFilter;
import app.opendialog.OpenFileDialog;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.textimport.TextImportModel;
import app.textimport.TextImportSettings;
import app.textimport.TextImportWizard;
import app.util.SystemUtil;
import app.text.view.DocumentView;

import emo.commonkit.font.FontMetricsCache;
import emo.doors.DocumentModel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext;
import emo.system.ImageResources;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 选择数据源对话框。
 */
public class DataSourceDialog extends EDialog implements ActionListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * 对话框图标。
	 */
	private ImageIcon icon;
	/**
	 * 对话框图标宽度。
	 */
	private int iconWidth;
	/**
	 * 对话框图标高度。
	 */
	private int iconHeight;
	/**
	 * 对话框主体宽度。
	 */
	private int dialogWidth;
	/**
	 * 对话框头部高度。
	 */
	private int headerHeight;
	/**
	 * 对话框主面板宽度。
	 */
	private int panelWidth;
	/**
	 * 对话框主面板高度。
	 */
	private int panelHeight;
	/**
	 * Overall dialog size, worked out at the end of createComponents and passed to init.
	 */
	private int width;
	private int height;
	/**
	 * 对话框所属主窗口。
	 */
	private Frame owner;
	/**
	 * 数据源列表数据。
	 */
	private Vector items;
	/**
	 * 选择数据源对话框使用的表格。
	 */
	private Workbook document;
	/**
	 * 数据源列表的滚动面板。
	 */
	private JScrollPane listScroll;
	/**
	 * 数据源列表。
	 */
	private EList sourceList;
	/**
	 * 主面板。
	 */
	private EPanel mainPanel;
	/**
	 * 配置按钮：新建 JDBC 数据源（Windows 以外）。
	 */
	private EButton configButton;
	private int flags;
	/**
	 * Shared by all instances: the import type last given to the constructor, which is forwarded
	 * to QueryWizardDialog.
	 */
	private static int importMode;
	/**
	 * Shared by all instances and possibly null: the file dialog that is shown again on cancel and
	 * told which list row was chosen. chooseFile also sets it before opening an Access database.
	 */
	private static OpenFileDialog sourceDialog;
	
	/**
	 * 数据源对话框，选择用户数据源时用。
	 */
	DataSourceDialog(Workbook document, Frame owner, boolean modal, Vector items, int type, OpenFileDialog openFileDialog) {
		super(owner, modal);
		this.document = document;
		this.owner = owner;
		this.items = items;
		importMode = type;
		sourceDialog = openFileDialog;
		initialize();
	}
	
	/**
	 * 初始化。
	 */
	private void initialize() {
		// Order matters: bindListeners uses the list and buttons created first, and init needs the
		// width and height that createComponents computes.
		createComponents();
		bindListeners();
		init(flags, width, height);
	}
	
	/**
	 * 创建对话框子组件。
	 */
	private void createComponents() {
		int len;
		setTitle("数据连接");
		icon = ImageResources.getIcon(85);
		iconWidth = icon.getIconWidth();
		iconHeight = icon.getIconHeight() + 0;
		headerHeight = iconHeight + 20;
		
		sourceList = new EList(-1, -1);
		listScroll = new JScrollPane(sourceList);
		
		// The right-hand column is as wide as the config button's label plus 6, but at least 74;
		// the dialog adds the 320-pixel list and a 10-pixel gap. For example, a 50-pixel label
		// gives 56, which is raised to 74, so dialogWidth is 404.
		len = FontMetricsCache.getFontMetrics(sourceList.getFont()).stringWidth("配置(C)...") + 6;
		len = 320 + (74 < len ? len : 74) + 10;
		dialogWidth = len;
		
		panelWidth = dialogWidth + 20 + 0;
		panelHeight = 170 + headerHeight + 60 + 0;
		int mainX = 0, mainY = 0;
		mainPanel = new EPanel("", panelWidth, panelHeight);
		
		int listLabelX = 10;
		int listLabelY = 10;
		new ELabel("用户数据源(U):", 'U').added(mainPanel, listLabelX, listLabelY);
		listLabelY += 20;
		sourceList.added(listScroll, 0, 0, new ELabel("", 'u'), 0, this);
		EBeanUtilities.added(listScroll, mainPanel, listLabelX, listLabelY, 320, 150);
		// The button column beside the list: outside Windows the user's JDBC data sources are set up here.
		if(UIConstants.OS != 0) {
			configButton = new EButton("配置(C)...", 'C');
			// The button fills the right-hand column: with the example above, 404 - 320 - 10 = 74
			// pixels.
			configButton.added(mainPanel, listLabelX + 320 + 10, listLabelY, dialogWidth - 320 - 10);
		}
		
		EPanel panel = new EPanel();
		int x = 10;
		// The bordered tip box sits 5 pixels above the bottom of the main panel, under the list.
		int y = panelHeight - headerHeight - 5;
		len = dialogWidth;
		panel.setBounds(x, y, len, headerHeight);
		panel.setBorder(BorderFactory.createLineBorder(Color.gray));
		panel.added(mainPanel, x, y);
		
		ELabel iconLabel = new ELabel(icon);
		iconLabel.setPreferredSize(new Dimension(iconWidth, iconHeight));
		int iconX = 0;
		int iconY = 0;
		iconLabel.added(panel, iconX, iconY);
		
		len = 10 + iconWidth;
		x = len;
		y = iconY + 5;
		len = dialogWidth - x - 10;
		final MultiLineLabel tip = new MultiLineLabel("ODBC 用户数据源存储了如何与指定数据提供者连接的信息。", panel, x, y, len, iconHeight + 5);
		tip.setOpaque(false);
		
		mainPanel.setBounds(mainX, mainY, panelWidth, panelHeight);
		// Switches to the dialog's inherited content panel; the main panel goes into it and the
		// buttons are placed below.
		panel = this.panel;
		panel.add(mainPanel);
		len = mainY + (panelHeight + 10);
		// The buttons are 74 wide and right-aligned: Cancel ends at the panel's right edge and OK
		// sits 7 pixels to its left.
		int rightX = panelWidth - 74;
		int buttonX = rightX;
		int buttonY = len;
		cancel = new EButton("取消");
		cancel.added(panel, buttonX, buttonY);
		rightX -= 74 + 7;
		buttonX = rightX;
		buttonY = len;
		ok = new EButton("确定");
		ok.added(panel, buttonX, buttonY);
		width = panelWidth;
		height = len + 22;
	}
	
	/**
	 * 绑定组件监听器。
	 */
	private void bindListeners() {
		// The list is filled in name order, and OK stays disabled until valueChanged sees a
		// selection.
		sourceList.setListData(sortByName(items));
		ok.setEnabled(false);
		sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		sourceList.addListSelectionListener(this);
		if(configButton != null) {
			configButton.addActionListener(this);
		}
	}
	
	/**
	 * 数据源列表排序。
	 */
	private Vector sortByName(Vector items) {
		// Bubble sort done in place: each pass moves the greatest remaining name, compared by
		// toString without case, to the end. The caller's Vector itself is reordered and returned.
		// Equal names are never swapped, and every element must be a DataSourceEntry.
		int i = items.size(); 
		Vector v = items;
		for(;--i>=0;) {
			for(int k = 0; k < i; k++) {
				if(((DataSourceEntry) v.get(k)).toString().compareToIgnoreCase(((DataSourceEntry) v.get(k + 1)).toString()) > 0 ) {
					DataSourceEntry mapping = (DataSourceEntry) v.get(k);
					v.setElementAt((DataSourceEntry) v.get(k + 1), k);
					v.setElementAt(mapping, k + 1);
				}
			}
		}
		return v;
	}
	
	/**
	 * 打开已选的数据源。
	 */
	private void openSource(DataSourceEntry source) {
		/* 隐藏对话框。 */
		setVisible(false);
		try {
			// Connects with interaction turned off while this dialog is hidden.
			source.setInteractive(false);
			source.connect(document);
			source.setInteractive(true);
		} catch(DataSourceException e) {
			// A failed connection is reported with no parent component, and the user stays in this
			// dialog to choose another source.
			ErrorHandler.handle(e, null);
			/* 继续显示对话框。 */
			setVisible(true);
			return;
		}
		/* 关闭对话框。 */
		close();
		// A connection the user aborted stops here without the wizard; otherwise the wizard gets
		// the same import type and file dialog this dialog holds.
		if(!source.isAborted()) {
			new QueryWizardDialog(document, owner, true, source, importMode, sourceDialog);
		}
	}
	public void onChange(ChangeEvent e) {
	}
	public void actionPerformed(ActionEvent e) {
		Object comp = e.getSource();
		// configButton is null when OS is 0, so this branch is only reachable elsewhere.
		if(comp == configButton) {
			configureSources();
		}
		if(comp == cancel) {
			// Cancel returns the user to the file dialog this one was opened from, when there is
			// one.
			close();
			if(sourceDialog != null) {
				sourceDialog.setVisible(true);
			}
		}
		if(comp == ok) {
			// OK is only enabled after a selection; the row index is passed back to the file
			// dialog before connecting.
			DataSourceEntry source = (DataSourceEntry) sourceList.getSelectedValue();
			if(sourceDialog != null) {
				sourceDialog.setSelectedSourceIndex(sourceList.getSelectedIndex());
			}
			openSource(source);
		}
	}
	/**
	 * 新建 JDBC 数据源；保存后列入用户数据源并选中。
	 */
	private void configureSources() {
		JdbcDataSourceDialog dialog = new JdbcDataSourceDialog(this, document.getAppContext());
		dialog.show();
		// A null result means the JDBC dialog was closed without saving, so the list is left as it
		// is.
		if(dialog.getSaved() == null) {
			return;
		}
		try {
			// The whole list is reloaded from disk so that it includes the newly saved source.
			items = loadJdbcSources(document);
		} catch (java.io.IOException e) {
			doors.persist.DialogMessages.showResult(new DbException(e, 1), this);
			return;
		}
		sourceList.setListData(sortByName(items));
		// sortByName reorders items in place, so indices in items match the list rows. Only a data
		// source, not a saved query, whose name equals the saved one gets selected.
		for(int i = 0; i < items.size(); i++) {
			if(((DataSourceEntry) items.get(i)).getSavedQuery() == null
					&& items.get(i).toString().equals(dialog.getSaved().getName())) {
				sourceList.setSelectedIndex(i);
			}
		}
	}
	
	/**
	 * The user's JDBC data sources saved in the settings folder, then the saved queries (opening
	 * one runs its statement again).
	 */
	static Vector loadJdbcSources(Workbook document) throws java.io.IOException {
		Vector datasources = new Vector();
		// A read failure on the data source folder reaches the caller as IOException; only the
		// query part is guarded.
		for (Object saved : JdbcStore.loadObjects(document.getAppContext(), JdbcStore.DATASOURCE_FOLDER)) {
			if (saved instanceof JdbcDataSource) {
				datasources.add(new DataSourceEntry((JdbcDataSource) saved));
			}
		}
		try {
			for (Object saved : QueryUtils.loadQueries(document.getAppContext())) {
				if (saved instanceof QueryDefinition) {
					datasources.add(new DataSourceEntry((QueryDefinition) saved));
				}
			}
		} catch (DbException e) {
			// unreadable saved queries are not listed
		}
		return datasources;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// Enables OK on any selection change while the list has rows; nothing here disables it
		// again.
		if(((EList)e.getSource()).getModel().getSize() > 0) {
			ok.setEnabled(true);
		}
	}
	
	/**
	 * 执行选取数据源对话框。
	 * @param document        目标表格。
	 * @param owner           对话框所属主窗口。
	 * @param dataIn2Doc      是否为模态对话框。
	 * @param type            导入类型。
	 * @param sourceDialog    打开文件对话框。
	 */
	public static void openDataSourceDialog(Workbook document, Frame owner, boolean dataIn2Doc, int type, OpenFileDialog sourceDialog) {
		Vector datasources;
		try {
			// The list comes from the system ODBC sources when UIConstants.OS is 0, and from the
			// saved JDBC sources otherwise. Either failure is reported and no dialog opens.
			if(UIConstants.OS == 0) {
				datasources = OdbcDataSources.load();
			} else {
				// Elsewhere the user's data sources are the JDBC ones saved in the settings folder
				datasources = loadJdbcSources(document);
			}
		} catch (DataSourceException e) {
			ErrorHandler.handle(e, null);
			return;
		} catch (java.io.IOException e) {
			// The IOException is wrapped so that ErrorHandler always receives a
			// DataSourceException.
			ErrorHandler.handle(new DataSourceException(e, 4), null);
			return;
		}
		new DataSourceDialog(document, owner, dataIn2Doc, datasources, type, sourceDialog).show();
	}
	
	/**
	 * 创建文件过滤器。
	 * @param dialog  要添加过滤器的打开文件对话框。
	 * @param ios     是否用于选取数据源定义：true，不列出网页文件和工作区文件。
	 */
	private static void fillFileFilters(OpenFileDialog dialog, boolean ios) {
		dialog.setTitle("选取数据源");
		dialog.clearItems();
		dialog.setRadioChoiceMade(ios);
		boolean enableUof = SystemUtil.isUofEnabled();
		// The array length must equal the number of filters added below. 14 covers every filter;
		// subtract 2 for the Access types when OS is not 0, 1 without UOF, and 2 for the web and
		// workspace types when ios is true. For example, OS not 0, UOF off and ios true gives 9.
		int filterCount = 14;
		if(UIConstants.OS != 0) {
			filterCount -= 2;
		}
		if(!enableUof) filterCount--;
		if(ios) filterCount -= 2;
		FileFilter filters[] = new FileFilter[filterCount];
		int idx = 0;
		String items[] = null;
		// The first filter lists every extension that the separate filters cover under the same
		// three conditions.
		if(UIConstants.OS == 0) {
			if(enableUof) {
				if(ios) {
					items = new String[]{"eio", "eit", "xls", "xlsx", "xlt", "xltx",
							"txt", "csv", "dbf", "db", "uof", "xml", "mdb", "accdb"};
				} else {
					items = new String[]{"eio", "eiw", "eit", "xls", "xlsx", "xlt", "xltx",
							"html", "htm", "mht", "mhtml", "asp", "jsp",
							"txt", "csv", "dbf", "db", "uof", "xml", "mdb", "accdb"};
				}
			} else {
				if(ios) {
					items = new String[]{"eio", "eit", "xls", "xlsx", "xlt", "xltx",
							"txt", "csv", "dbf", "db", "xml", "mdb", "accdb"};
				} else {
					items = new String[]{"eio", "eiw", "eit", "xls", "xlsx", "xlt", "xltx",
							"html", "htm", "mht", "mhtml", "asp", "jsp",
							"txt", "csv", "dbf", "db", "xml", "mdb", "accdb"};
				}
			}
		} else {
			if(enableUof) {
				if(ios) {
					items = new String[]{"eio", "eit", "xls", "xlsx", "xlt", "xltx",
							"txt", "csv", "dbf", "db", "uof", "xml"};
				} else {
					items = new String[]{"eio", "eiw", "eit", "xls", "xlsx", "xlt", "xltx",
							"html", "htm", "mht", "mhtml", "asp", "jsp",
							"txt", "csv", "dbf", "db", "uof", "xml"};
				}
			} else {
				if(ios) {
					items = new String[]{"eio", "eit", "xls", "xlsx", "xlt", "xltx",
							"txt", "csv", "dbf", "db", "xml"};
				} else {
					items = new String[]{"eio", "eiw", "eit", "xls", "xlsx", "xlt", "xltx",
							"html", "htm", "mht", "mhtml", "asp", "jsp",
							"txt", "csv", "dbf", "db", "xml"};
				}
			}
		}
		// The add order fixes the indices that callers read back: with OS 0 and ios false, index
		// 10 is mdb and 11 is accdb.
		filters[idx++] = new FileFilter(items, "所有支持的数据源文件");
		filters[idx++] = new FileFilter("eio", "Sample Suite 文件");
		filters[idx++] = new FileFilter(new String[]{"xls", "xlsx"}, "Microsoft Excel 文件");
		filters[idx++] = new FileFilter(new String[]{"txt", "csv"}, "文本文件");
		filters[idx++] = new FileFilter("eit", "Sample Suite 模板文件");
		filters[idx++] = new FileFilter(new String[]{"xlt", "xltx"}, "Microsoft Excel 模板文件");
		if(!ios) {
			filters[idx++] = new FileFilter(new String[]{"html", "htm", "mht", "mhtml", "asp", "jsp"}, "网页文件");
		}
		filters[idx++] = new FileFilter("dbf", "DBF 4（dBase IV）");
		filters[idx++] = new FileFilter("db", "Paradox 文件");
		if(!ios) {
			filters[idx++] = new FileFilter("eiw", "Sample Suite 工作区文件");
		}
		if(UIConstants.OS == 0) {
			filters[idx++] = new FileFilter("mdb", "Access 数据库");
			filters[idx++] = new FileFilter("accdb", "Access 数据库");
		}
		if(SystemUtil.isUofEnabled()) {
			filters[idx++] = new FileFilter("uof", "中文办公软件标准格式");
		}
		filters[idx++] = new FileFilter("xml", "XML 文档");
		
		for (int i = 0; i < filters.length; i++) {
			dialog.addFilter(filters[i]);
		}
		// the user's data sources: ODBC ones on OS 0, saved JDBC ones elsewhere
		addOpenButton(dialog);
		dialog.show();
	}
	
	/**
	 * 选取文件。
	 * @param document   目标表格。
	 * @param context    应用程序上下文。
	 * @param type       导入类型。
	 */
	public static void chooseFile(Workbook document, AppContext context, boolean dataIn2Doc, int type) {
		// 显示[选取数据源]对话框。
		OpenFileDialog sourceDialog = new OpenFileDialog(context, context.getFrame());
		// With ios false, web and workspace files are listed as well.
		fillFileFilters(sourceDialog, false);
		// With no file picked, a typed path may be an HTTP or FTP address; any other typed path,
		// or none, ends after the dialog is released.
		File file = sourceDialog.getSelectedFile();
		if(file == null) {
			String sourceUrl = sourceDialog.getEnteredPath();
			// 用户取消选取。
			if(sourceUrl == null) {
				sourceDialog.release();
				return;
			}
			// The prefix test ignores case, so http: and Http: both count.
			boolean isHttp = sourceUrl.toUpperCase().startsWith("HTTP:");
			boolean isFtp = isHttp ? false : sourceUrl.toUpperCase().startsWith("FTP:");
			if(isHttp || isFtp) {
				try {
					// The download goes to a temp file named by the current time in milliseconds
					// with a .txt ending, so it later takes the text import branch; for example,
					// an address ending in .csv is still imported as text.
					String tempFile = SystemUtil.getTempDirectory() + System.currentTimeMillis() + ".txt";
					boolean success = SystemUtil.download(sourceUrl, tempFile);
					if(!success) {
						sourceDialog.release();
						return;
					}
					file = new File(tempFile);
				} catch (Exception e) {
					sourceDialog.release();
					return;
				}
			}
			if(file == null || !file.exists()) {
				sourceDialog.release();
				return;
			}
		}
		// 选中 MDB 或者 ACCDB
		int chooseIndex = sourceDialog.getSelectedFilterIndex();
		// An Access file is recognised by filter index 10 or 11 (OS 0, ios-false order) or by its
		// file name.
		if((UIConstants.OS == 0 && (chooseIndex == 10 || chooseIndex == 11)) || isAccessFile(file)) {
			// The local variable shadows the static field, and openAccessDatabase reads the field,
			// so the dialog is stored there first.
			DataSourceDialog.sourceDialog = sourceDialog;
			openAccessDatabase(document, context.getFrame(), file, type);
			sourceDialog.release();
			sourceDialog = null;
			return;
		}
		// The other routes do not use the file dialog, so it is released before them.
		sourceDialog.release();
		sourceDialog = null;
		/* 选中的是文本文件，打开文本导入向导对话框。 */
		String name = file.getName();
		String sourceDoc = null;
		name = name.toLowerCase();
		// The name was lower-cased, so .TXT also goes to the text wizard.
		if(name.endsWith(".txt")) {
			openTextFile(document, context, file);
			return;
		}
		boolean isWebFile = name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".mht")
				|| name.endsWith(".mhtml") || name.endsWith(".asp") || name.endsWith(".jsp");
		// 选中的是网页文件。
		if (isWebFile) {
			// On OS 0, web files become a web query; elsewhere they are opened as documents like
			// any other file.
			if (UIConstants.OS == 0) {
				new WebQueryDialog(context.getFrame(), document,
						file.getAbsolutePath()).show();
				return;
			} else {
				sourceDoc = file.getAbsolutePath();
			}
		}
		// getAbsolutePath never returns null, so every remaining file is opened through
		// DocumentLoader.
		if (sourceDoc != null || (sourceDoc = file.getAbsolutePath()) != null) {
			DocumentModel docModel = DocumentLoader.open(context, sourceDoc);
			// A file that cannot be opened shows a warning, and the target workbook is activated
			// again.
			if(docModel == null) {
				MessageBox.show("w11535");
				context.getWorkspace().activate(document.getDocumentKey());
				return;
			}
			Workbook sourceBook = docModel.getWorkbook();
			if(sourceBook != null && sourceBook.getSheets() != null && sourceBook.getSheets().size() != 0) {
				// 工作簿多于一个表。
				SheetModel sheet = null;
				// With more than one sheet the user picks one; with a single sheet the active
				// sheet is used.
				if(sourceBook.getSheets().size() > 1) {
					SheetChooserDialog wizard = new SheetChooserDialog(context.getFrame(), sourceBook, file, null);
					wizard.setVisible(true);
					if(wizard.isCancelled()) {
						// The loaded document is closed only if it allows it and is not the target
						// workbook itself, so using the open workbook as its own source leaves it
						// open.
						if(docModel.canClose() && document != sourceBook) {
							docModel.close();
							context.getWorkspace().refresh();
						}
						return;
					}
					sheet = wizard.getSelectedSheet();
				} else {
					sheet = sourceBook.getActiveSheet();
				}
				// If no sheet is available, the loaded document is closed by the same rule and a
				// warning is shown.
				if(sheet == null) {
					if(docModel.canClose() && document != sourceBook) {
						docModel.close();
						context.getWorkspace().refresh();
					}
					MessageBox.show("w11524");
					context.getWorkspace().activate(document.getDocumentKey());
					return;
				}
				// 构造已选的数据源定义。
				QueryDefinition source = new QueryDefinition();
				source.setSheet(sheet);
				String dsPath = sourceBook.getFileName();
				// The title is the file name without its last extension; for example, sales.xls
				// gives sales.
				dsPath = dsPath.substring(0, dsPath.lastIndexOf('.'));
				source.setTitle(dsPath);
				source.setKind("3");
				// The loaded document stays open while QueryDialog uses its sheet, and is closed
				// only afterwards.
				QueryDialog queryDialog = new QueryDialog(context.getFrame(), true, document, source);
				queryDialog.show();
				queryDialog = null;
				// 须清除已打开的工作簿文档。
				if(docModel.canClose() && document != sourceBook) {
					docModel.close();
					context.getWorkspace().refresh();
				}
				return;
			} else {
				// Reached when the document has no workbook or the workbook has no sheets.
				MessageBox.show("w11524");
				context.getWorkspace().activate(document.getDocumentKey());
				return;
			}
		}
	}
	
	/**
	 * 选取数据源定义。
	 * @param document  目标表格。
	 * @param context   应用程序上下文。
	 * @return List : 得到一个编号为1表示用户选取了文件，数据源为File对象。
	 *         List : 得到一个编号为0表示用户选取了数据源，数据源为{@link QueryDefinition}。
	 */
	public static List chooseDataSourceSpec(DocumentView document, AppContext context) {
		OpenFileDialog sourceDialog = new OpenFileDialog(context, context.getFrame());
		fillFileFilters(sourceDialog, true);
		File file = sourceDialog.getSelectedFile();
		List result = new ArrayList();
		// 用户未选取文件。
		if(file == null) {
			// No file means a data source was picked instead. A query and a connection URL are
			// both needed; otherwise null tells the caller the pick was cancelled.
			QueryDefinition source = sourceDialog.getSelectedQuery();
			String url = sourceDialog.getConnectionUrl();
			Vector params = sourceDialog.getParameters();
			// 用户取消选取。
			if(source == null || url == null) {
				sourceDialog.release();
				return null;
			}
			// Tag 0 is followed by query, URL, parameter Vector and query type, five entries in
			// all.
			result.add(Integer.valueOf(0));
			result.add(source);
			result.add(url);
			result.add(params);
			result.add(Integer.valueOf(sourceDialog.getQueryType()));
		} else {
			int filterIndex = sourceDialog.getSelectedFilterIndex();
			// Tag 1 is followed by the file and its filter index, which follows the ios-true
			// filter order.
			result.add(Integer.valueOf(1));
			result.add(file);
			result.add(Integer.valueOf(filterIndex));
		}
		sourceDialog.release();
		sourceDialog = null;
		return result;
	}
	
	/**
	 * 判断是否为Access 文件。
	 * @param file 文件对象。
	 * @return boolean：true，是；false，不是。
	 */
	private static boolean isAccessFile(File file) {
		// Only applies on OS 0, and the suffix test is case-sensitive, so data.MDB does not match.
		if(UIConstants.OS == 0) {
			String name = file.getName();
			if(name.endsWith("mdb") || name.endsWith("accdb")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 为指定文件对话框添加“打开”按钮。
	 * @param fileDialog 要添加“打开”按钮的文件对话框。
	 */
	private static void addOpenButton(OpenFileDialog fileDialog) {
		// The OK button becomes Open with mnemonic O, and the data source button is added next to
		// it.
		fileDialog.replaceOkButton("打开(O)");
		fileDialog.setOkButtonText("打开(O)", 'O');
		fileDialog.addDataSourceButton();
	}
	
	/**
	 * 选取了Access 数据库作为数据源。
	 * @param document      表格。
	 * @param owner         对话框所属父窗口。
	 * @param access        access数据库文件。
	 * @param importMode    导入类型。
	 */
	private static void openAccessDatabase(Workbook document, Frame owner, File access,
			int importMode) {

		try {
			String name = access.getName();
			// Builds an ODBC connection string naming the Access driver and the file's absolute
			// path; the file name becomes the source name.
			String url = "driver={Microsoft Access Driver (*.mdb, *.accdb)};DBQ=" + access.getAbsolutePath();
			ODBCMapping source = new ODBCMapping(name, url);
			// This reads the static sourceDialog field, which chooseFile sets to its own dialog
			// before calling this method.
			new QueryWizardDialog(document, owner, true, source, importMode, sourceDialog);
		} catch (Exception e) {
			// A failure is only printed; the caller still releases the file dialog.
			e.printStackTrace();
		}
	}

	/**
	 * 打开文本文件。
	 * @param document 表格。
	 * @param context  应用程序上下文。
	 * @param textFile 文本文件。
	 */
	private static void openTextFile(Workbook document, AppContext context, File textFile) {
		// The detected charset is used both to read the text and to parse it.
		String charsetName = SystemUtil.detectCharset(textFile);
		TextImportModel model = new TextImportModel(0);// 文件模型
		boolean isOK = model.parse(charsetName, DataSourceUtil.readText(textFile, charsetName)); 
		// A parse failure returns without a message.
		if(!isOK){return;}
		SheetModel sheet = document.getActiveSheet();
		// Imported data goes to the workbook's active sheet.
		model.attach(document, sheet);
		TextImportSettings txtSetting = new TextImportSettings();
		txtSetting.setFields(model.getFields());
		txtSetting.setRecords(model.getRecords());
		// The settings take the fields and records the model found, marked as coming from a file,
		// in mode 0.
		txtSetting.setFromFile(true);
		txtSetting.setMode(0);
		new TextImportWizard(context, context.getFrame(), true, txtSetting, model, true).show();
	}
}
