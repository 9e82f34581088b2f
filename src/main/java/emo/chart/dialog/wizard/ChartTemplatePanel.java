/*
 * Lists the chart template files found in the template directory, previews the selected one, and
 * applies it to the wizard's chart model. The constructor, the import handler and both apply
 * methods fill templateFiles through loadTemplateFiles, and all but the constructor then rebuild
 * the list view and scroll pane at the same bounds. selectTemplate stores an index and calls
 * updateTemplatePreview, which builds a separate WizardChartState from the dialog model, runs
 * applyTemplateToCopy on it and shows either one preview chart or a hint. applySelectedTemplate
 * runs the same template walk against the dialog's own model. selectedTemplate is -1 whenever the
 * list is empty.
 */
package emo.chart.dialog.wizard;

import app.common.layout.LayoutUtil;
import app.opendialog.FileFilter;
import app.opendialog.OpenFileDialog;
import app.persist.CellStore;
import app.graph.model.ChartMarker;
import app.ss.util.GraphicUtil;
import emo.chart.control.ChartControl;
import emo.commonkit.font.MetricsFactory;
import app.ss.util.TextMetrics;
import emo.doors.CellData;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * 图表模板选择面板
 */
public class ChartTemplatePanel extends EPanel implements ActionListener {

	/** 导入其他模板按钮 */
	private EButton importButton;

	/** 模板列表视图 */
	protected TemplateListView templateListView;

	/** 右侧图表缩略图预览面板 */
	private ChartThumbnailPanel thumbnailPanel;

	/** 模板列表滚动面板 */
	public JScrollPane templateScrollPane;

	/** 模板文件数组 */
	private File[] templateFiles;

	// 模板工作表
	private CellData sheet;

	/**
	 * Set by both apply methods to the row where a ChartMarker cell was found in column 0 of the
	 * template sheet.
	 */
	private int rowIndex;

	// 当前选中的模板索引
	private int selectedTemplate;

	// 临时图表状态（用于预览）
	private WizardChartState tempChartState;

	// 对话框引用
	private ChartWizardDialog wizardDialog;

	/**
	 * 构造函数
	 */
	public ChartTemplatePanel(EDialog dlg) {
		// With a null layout every child is placed by explicit bounds: the list takes x 0 to 300,
		// the thumbnail panel starts at x 300 and is 404 wide, and the import button sits below
		// them at y 478.
		setLayout(null);
		setFont(UIConstants.FONT);
		// wizardDialog must be set before loadTemplateFiles runs, because that method loads each
		// candidate through the dialog's model.
		wizardDialog = (ChartWizardDialog) dlg;
		// getTemplateNames reads templateFiles, so the files have to be loaded before the list
		// view is built.
		templateFiles = loadTemplateFiles();
		templateListView = new TemplateListView(dlg, getTemplateNames());
		templateScrollPane = templateListView.getScrollPane();
		// Each click on a scroll arrow moves the list by 94 pixels.
		templateScrollPane.getVerticalScrollBar().setUnitIncrement(94);
		templateScrollPane.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
		templateScrollPane.setBounds(0, 0, 300, 470);

		int panelW = 404;
		int panelH = 470;
		// The thumbnail area is inset inside the 404 by 470 panel, giving 392 by 464.
		thumbnailPanel = new ChartThumbnailPanel(dlg, panelW - 12, panelH - 6, 2);
		EBeanUtilities.added(thumbnailPanel, this, 300, 0, panelW, panelH);

		importButton = new EButton("导入其他模板(T)...", 'T', this, 5, 478, wizardDialog);
		TextMetrics fontMetrics = (TextMetrics) MetricsFactory.getMetrics(UIConstants.FONT);
		// The width is the pixel width of the label followed by the text "14", so the button is
		// wider than its label alone; the height is unchanged.
		importButton.setSize(fontMetrics.stringWidth("导入其他模板(T)...14"), importButton.getHeight());
		importButton.addActionListener(this);

		EBeanUtilities.added(templateScrollPane, this, 0, 0, 300, 470);

		// When the directory yields no usable templates, or cannot be listed, the selection
		// becomes -1 so the preview clears and OK is disabled; otherwise it keeps its default of
		// 0.
		if (!(templateFiles != null && templateFiles.length > 0)) {
			selectedTemplate = -1;
		}
	}

	/**
	 * 动作事件处理（导入模板）
	 */
	public void actionPerformed(ActionEvent e) {
		// Runs the import flow, then rebuilds the list from disk and refreshes the preview in both
		// the cancelled and the confirmed case.
		if (e.getSource() == importButton) {
			OpenFileDialog.setKeepOpen(true);
			FileFilter ectFilter = new FileFilter("ect", "永中图表模板文件");
			OpenFileDialog fileDialog = new OpenFileDialog(
					wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl(), wizardDialog);
			fileDialog.clearItems();
			fileDialog.addDataSourceItem(ectFilter);
			fileDialog.selectDataSource(ectFilter);

			// The template directory is created if needed so the file dialog can open in it and
			// copies have a target.
			String templateDir = LayoutUtil.getTemplateDir();
			(new File(templateDir)).mkdirs();
			fileDialog.setInitialPath(templateDir);
			fileDialog.setDialogTitle("导入图表模板");
			fileDialog.setOkButtonText("导入(M)", 'M');
			fileDialog.show();

			File[] selectedFiles = fileDialog.getSelectedFiles();
			// Nothing selected: the list is still rebuilt from disk, and the selection is left as
			// it was unless the list is now empty.
			if (selectedFiles == null || selectedFiles.length == 0) {
				remove(templateScrollPane);
				templateListView.dispose();
				templateFiles = loadTemplateFiles();
				templateListView = new TemplateListView(wizardDialog, getTemplateNames());
				templateScrollPane = templateListView.getScrollPane();
				templateScrollPane.getVerticalScrollBar().setUnitIncrement(94);
				templateScrollPane.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
				EBeanUtilities.added(templateScrollPane, this, 0, 0, 300, 470);
				repaint();
				if (!(templateFiles != null && templateFiles.length > 0)) {
					selectedTemplate = -1;
				}
			} else {
				// After an import the first template is selected.
				selectedTemplate = 0;
				int replaceChoice = 1; // 默认询问
				// Each chosen file goes into the template directory under its own name.
				for (int i = 0; i < selectedFiles.length; i++) {
					File targetFile = new File(
							new StringBuilder(String.valueOf(templateDir)).append(File.separator)
									.append(selectedFiles[i].getName()).toString());
					if (targetFile.exists()) {
						// replaceChoice 1 means ask; the answer is then kept for later clashes. 0
						// overwrites, and any other answer skips the file. For example, three
						// existing files with an answer of 0 at the first prompt are all
						// overwritten after a single prompt.
						if (replaceChoice == 1) {
							replaceChoice = MessageBox.askChoice(fileDialog, "w21259");
							if (replaceChoice == 0) {
								CellStore.copyFile(selectedFiles[i], targetFile, 0, -1L);
							}
						} else if (replaceChoice == 0) {
							CellStore.copyFile(selectedFiles[i], targetFile, 0, -1L);
						}
					} else {
						// A file that is not yet present is copied only if it loads as a document;
						// the loaded document is closed before the copy, and a failed load shows a
						// message and skips the file.
						DocumentModel srcFile = CellStore.loadDocument(
								wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl(),
								selectedFiles[i].getAbsolutePath());
						if (srcFile == null) {
							MessageBox.show("e10872");
						} else {
							wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl().getDocumentManager()
									.closeDocument(srcFile);
							CellStore.copyFile(selectedFiles[i], targetFile, 0, -1L);
						}
					}
				}
				// The list is rebuilt so that imported files appear; loadTemplateFiles also drops
				// any file that does not load.
				remove(templateScrollPane);
				templateListView.dispose();
				templateFiles = loadTemplateFiles();
				templateListView = new TemplateListView(wizardDialog, getTemplateNames());
				templateScrollPane = templateListView.getScrollPane();
				templateScrollPane.getVerticalScrollBar().setUnitIncrement(94);
				templateScrollPane.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
				EBeanUtilities.added(templateScrollPane, this, 0, 0, 300, 470);
				repaint();
				if (!(templateFiles != null && templateFiles.length > 0)) {
					selectedTemplate = -1;
				}
			}
			fileDialog.releaseResources();
			fileDialog = null;

			// Refreshes the preview with 0, or with -1 when no template is left.
			selectTemplate(selectedTemplate);
		}
	}

	/**
	 * 应用选中的模板
	 */
	protected boolean applySelectedTemplate() {
		// A negative selection is treated as the first template.
		if (selectedTemplate < 0) {
			selectedTemplate = 0;
		}
		// With no templates the model is left unchanged and true is still returned.
		if (templateFiles != null && templateFiles.length > 0) {
			String templateFilePath = templateFiles[selectedTemplate].getAbsolutePath();
			DocumentModel tempIO = CellStore.loadDocument(
					wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl(), templateFilePath);
			// If the chosen file no longer loads, a message is shown and the list is rebuilt. An
			// empty list then returns false with selection -1; otherwise the first remaining file
			// is used.
			if (tempIO == null) {
				// 模板文件加载失败，刷新列表
				MessageBox.show("w11002");
				remove(templateScrollPane);
				templateListView.dispose();
				templateFiles = loadTemplateFiles();
				templateListView = new TemplateListView(wizardDialog, getTemplateNames());
				templateScrollPane = templateListView.getScrollPane();
				templateScrollPane.getVerticalScrollBar().setUnitIncrement(94);
				templateScrollPane.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
				EBeanUtilities.added(templateScrollPane, this, 0, 0, 300, 470);
				if (!(templateFiles != null && templateFiles.length > 0)) {
					selectedTemplate = -1;
					return false;
				} else {
					templateFilePath = templateFiles[0].getAbsolutePath();
				}
			}

			// The probe document is closed, and the template is then loaded again for reading.
			if (tempIO != null) {
				wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl().getDocumentManager()
						.closeDocument(tempIO);
			}
			DocumentModel tempModel = CellStore.loadDocument(
					wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl(), templateFilePath);

			// The template's chart data is read from sheet index 1 of the loaded document.
			sheet = tempModel.getSheet(1);
			int maxRow = sheet.getRowCount();
			// Column 0 is scanned from row 250 to the row count, and every ChartMarker row found
			// is applied in turn, so the last marker decides the final chartType, chartSubtype and
			// style.
			for (int row = 250; row < maxRow; row++) {
				if (sheet.getCell(row, 0) instanceof ChartMarker) {
					rowIndex = row;
					wizardDialog.getModel().templateApplied = true;
					// The read value packs the chart type in its high 16 bits and the subtype in
					// its low 16 bits; for example 0x00090003 gives type 9 and subtype 3.
					int graphicStyle = GraphicUtil.readStyle(sheet, rowIndex, 196608, 16209);

					// 设置图表类型和子类型
					if (wizardDialog.getModel().mode == 4) {
						// In mode 4 the model's type is set from the template before the range is
						// reapplied below.
						wizardDialog.getModel().setChartType(graphicStyle >> 16, graphicStyle & 0xFFFF);
					}

					// 从模板复制样式设置
					if (wizardDialog.getModel().mode == 0) {
						// In mode 0 the packed style is written to the chart only for type 9 with
						// subtype 2 or 3.
						if (graphicStyle >> 16 == 9 && ((graphicStyle & 0xFFFF) == 2 || (graphicStyle & 0xFFFF) == 3)) {
							GraphicUtil.writeStyle(wizardDialog.getModel().chartSheet, wizardDialog.getModel().chartId,
									196608, 16209, graphicStyle);
						}

						// Each of the three lookups returns Integer.MAX_VALUE when the source
						// chart has no such entry; an entry that is found is converted from the
						// source sheet into the chart sheet's index space, then written under its
						// own key.
						int chartStyleIdx = GraphicUtil.findStyleIndex(wizardDialog.getModel().sourceSheet,
								wizardDialog.getModel().sourceChartId, 589824);
						if (chartStyleIdx != Integer.MAX_VALUE) {
							chartStyleIdx = CodecUtil.convertIndex(wizardDialog.getModel().sourceSheet,
									chartStyleIdx, wizardDialog.getModel().chartSheet, -1,
									wizardDialog.getModel().chartSheet.getSheetId());
							GraphicUtil.writeStyle(wizardDialog.getModel().chartSheet, wizardDialog.getModel().chartId,
									196608, 16210, chartStyleIdx);
						}
						int trendlineStyleIdx = GraphicUtil.findStyleIndex(wizardDialog.getModel().sourceSheet,
								wizardDialog.getModel().sourceChartId, 720896);
						if (trendlineStyleIdx != Integer.MAX_VALUE) {
							trendlineStyleIdx = CodecUtil.convertIndex(wizardDialog.getModel().sourceSheet,
									trendlineStyleIdx, wizardDialog.getModel().chartSheet, -1,
									wizardDialog.getModel().chartSheet.getSheetId());
							GraphicUtil.writeStyle(wizardDialog.getModel().chartSheet, wizardDialog.getModel().chartId,
									196608, 16208, trendlineStyleIdx);
						}
						int errorBarStyleIdx = GraphicUtil.findStyleIndex(wizardDialog.getModel().sourceSheet,
								wizardDialog.getModel().sourceChartId, 655360);
						if (errorBarStyleIdx != Integer.MAX_VALUE) {
							errorBarStyleIdx = CodecUtil.convertIndex(wizardDialog.getModel().sourceSheet,
									errorBarStyleIdx, wizardDialog.getModel().chartSheet, -1,
									wizardDialog.getModel().chartSheet.getSheetId());
							GraphicUtil.writeStyle(wizardDialog.getModel().chartSheet, wizardDialog.getModel().chartId,
									196608, 16203, errorBarStyleIdx);
						}
					}

					// In mode 4 the model's range address is reapplied after the type change; an
					// empty address is skipped, and the second argument is 1 when the data is by
					// row and 2 otherwise.
					if (wizardDialog.getModel().mode == 4) {
						String xYAxis = wizardDialog.getModel().getRangeAddress();
						if (!xYAxis.equals("")) {
							wizardDialog.getModel().applyRange(xYAxis, wizardDialog.getModel().isByRow() ? 1 : 2,
									true);
						}
					}

					// Copies the template row's chart styling onto the model's chart.
					LayoutUtil.applyChartStyle(sheet, rowIndex, wizardDialog.getModel().chartSheet,
							wizardDialog.getModel().chartId);
					wizardDialog.getModel().chartType = graphicStyle >> 16;
					wizardDialog.getModel().chartSubtype = graphicStyle & 0xFFFF;
					// After a template is applied, styleIndex is set to -1.
					wizardDialog.getModel().styleIndex = -1;
				}
			}

			// The template document is closed and the document manager refreshed after the scan.
			wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl().getDocumentManager()
					.closeDocument(tempModel);
			wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl().getDocumentManager().refresh();
			return true;
		}
		return true;
	}

	/**
	 * 加载模板文件列表
	 */
	private File[] loadTemplateFiles() {
		// Returns null when listFiles returns null, as File does when the path is not a directory
		// or cannot be read.
		String templateDir = LayoutUtil.getTemplateDir();
		File[] files = (new File(templateDir)).listFiles();
		if (files == null) {
			return null;
		} else {
			Vector<File> fileVector = new Vector<>();
			for (int i = 0; i < files.length; i++) {
				// Only non-hidden files whose name ends in ".ect" (case-sensitive) are considered.
				if (!files[i].isHidden() && files[i].getName().endsWith(".ect")) {
					// Each candidate is fully loaded and closed again, and files that fail to load
					// are left out, so list order follows listFiles, which does not promise any
					// order.
					DocumentModel tempFile = CellStore.loadDocument(
							wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl(),
							files[i].getAbsolutePath());
					if (tempFile != null) {
						wizardDialog.getModel().sourceSheet.getWorkbook().getMainControl().getDocumentManager()
								.closeDocument(tempFile);
						fileVector.add(files[i]);
					}
				}
			}

			int count = fileVector.size();
			File[] result = new File[count];
			for (int i = 0; i < count; i++) {
				result[i] = fileVector.elementAt(i);
			}

			return result;
		}
	}

	/**
	 * 检查是否有模板
	 */
	public boolean hasTemplates() {
		return templateFiles != null && templateFiles.length > 0;
	}

	/**
	 * 获取模板名称数组
	 */
	private String[] getTemplateNames() {
		// A null file array gives a null name array, which is passed on to TemplateListView.
		if (templateFiles == null) {
			return null;
		} else {
			String[] names = new String[templateFiles.length];
			for (int i = templateFiles.length; i-- > 0;) {
				names[i] = templateFiles[i].getName();
				// For regular files, the name is cut at its last occurrence of character code 46;
				// a name without that character is kept whole.
				if (names[i] != null && templateFiles[i].isFile() && names[i].lastIndexOf(46) != -1) {
					names[i] = names[i].substring(0, names[i].lastIndexOf(46));
				}
			}
			return names;
		}
	}

	/**
	 * 选中模板
	 */
	protected void selectTemplate(int index) {
		// Every selection change rebuilds the preview at once.
		selectedTemplate = index;
		updateTemplatePreview();
	}

	/**
	 * 获取当前选中的模板索引
	 */
	protected int getSelectedTemplate() {
		return selectedTemplate;
	}

	/**
	 * 更新模板缩略图预览
	 */
	protected void updateTemplatePreview() {
		// With no selection the thumbnails are cleared and OK is disabled.
		if (selectedTemplate < 0) {
			thumbnailPanel.setCharts(null);
			wizardDialog.ok.setEnabled(false);
			return;
		}

		// 创建临时图表状态用于预览
		tempChartState = new WizardChartState(wizardDialog.getModel().chartSheet, wizardDialog.getModel().chartData);
		tempChartState.sourceChartId = wizardDialog.getModel().sourceChartId;
		tempChartState.sourceSheet = wizardDialog.getModel().sourceSheet;
		tempChartState.dataSource = wizardDialog.getModel().dataSource;
		tempChartState.dataRange = wizardDialog.getModel().dataRange;
		tempChartState.seriesInfo = wizardDialog.getModel().seriesInfo;
		tempChartState.formatInfo = wizardDialog.getModel().formatInfo;
		tempChartState.extraInfo = wizardDialog.getModel().extraInfo;
		tempChartState.chartControl = new ChartControl(tempChartState.chartSheet, tempChartState.chartId);
		tempChartState.mode = wizardDialog.getModel().mode;
		tempChartState.templateApplied = true;

		// 应用模板到临时状态
		applyTemplateToCopy();

		Vector<TemplateChartItem> thumbnails = new Vector<>();
		int chartType = tempChartState.getChartType();
		int chartSubtype = tempChartState.getChartSubtype();

		// When the data does not suit the chart, no thumbnail is added, so OK ends up disabled;
		// for type 9 with subtypes 0 to 3 a hint also names the series order that type needs.
		if (tempChartState.isDataUnsuitable()) {
			if (chartType == 9) {
				if (chartSubtype == 0) {
					thumbnailPanel.setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标志。");
				} else if (chartSubtype == 1) {
					thumbnailPanel.setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 开盘价 - 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标志。");
				} else if (chartSubtype == 2) {
					thumbnailPanel.setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 成交量 - 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标志。");
				} else if (chartSubtype == 3) {
					thumbnailPanel.setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 成交量 - 开盘价 - 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标志。");
				}
			}
		} else {
			// The preview uses its own ChartControl in preview mode with the dialog's display
			// option.
			ChartControl control = new ChartControl(tempChartState.chartSheet, tempChartState.chartId);
			control.setPreviewMode(true);
			control.setDisplayOption(wizardDialog.getModel().displayOption);
			thumbnails.addElement(new TemplateChartItem(control));
		}

		thumbnailPanel.setCharts(thumbnails);
		// OK is enabled only when a preview chart was produced.
		wizardDialog.ok.setEnabled(thumbnails.size() > 0);
	}

	/**
	 * 应用模板到临时图表状态
	 */
	protected boolean applyTemplateToCopy() {
		// Applies the template as applySelectedTemplate does, but to tempChartState, which must
		// already be built with its sourceSheet set; the mode checks still read the dialog model's
		// mode, and templateApplied was already set by the caller.
		if (selectedTemplate < 0) {
			selectedTemplate = 0;
		}
		if (templateFiles != null && templateFiles.length > 0) {
			String templateFilePath = templateFiles[selectedTemplate].getAbsolutePath();
			DocumentModel tempIO = CellStore.loadDocument(
					tempChartState.sourceSheet.getWorkbook().getMainControl(), templateFilePath);
			if (tempIO == null) {
				// 模板文件加载失败，刷新列表
				MessageBox.show("w11002");
				remove(templateScrollPane);
				templateListView.dispose();
				templateFiles = loadTemplateFiles();
				templateListView = new TemplateListView(wizardDialog, getTemplateNames());
				templateScrollPane = templateListView.getScrollPane();
				templateScrollPane.getVerticalScrollBar().setUnitIncrement(94);
				templateScrollPane.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
				EBeanUtilities.added(templateScrollPane, this, 0, 0, 300, 470);
				if (!(templateFiles != null && templateFiles.length > 0)) {
					selectedTemplate = -1;
					return false;
				} else {
					templateFilePath = templateFiles[0].getAbsolutePath();
				}
			}

			if (tempIO != null) {
				tempChartState.sourceSheet.getWorkbook().getMainControl().getDocumentManager().closeDocument(tempIO);
			}
			DocumentModel tempModel = CellStore.loadDocument(
					tempChartState.sourceSheet.getWorkbook().getMainControl(), templateFilePath);

			// The same scan runs here: sheet index 1, rows from 250 upward, and the last
			// ChartMarker row decides the type and subtype.
			sheet = tempModel.getSheet(1);
			int maxRow = sheet.getRowCount();
			for (int row = 250; row < maxRow; row++) {
				if (sheet.getCell(row, 0) instanceof ChartMarker) {
					rowIndex = row;
					int graphicStyle = GraphicUtil.readStyle(sheet, rowIndex, 196608, 16209);

					// 设置图表类型和子类型
					if (wizardDialog.getModel().mode == 4) {
						tempChartState.setChartType(graphicStyle >> 16, graphicStyle & 0xFFFF);
					}

					// 从模板复制样式设置
					if (wizardDialog.getModel().mode == 0) {
						if (graphicStyle >> 16 == 9 && ((graphicStyle & 0xFFFF) == 2 || (graphicStyle & 0xFFFF) == 3)) {
							GraphicUtil.writeStyle(tempChartState.chartSheet, tempChartState.chartId,
									196608, 16209, graphicStyle);
						}

						int chartStyleIdx = GraphicUtil.findStyleIndex(tempChartState.sourceSheet,
								tempChartState.sourceChartId, 589824);
						if (chartStyleIdx != Integer.MAX_VALUE) {
							chartStyleIdx = CodecUtil.convertIndex(tempChartState.sourceSheet, chartStyleIdx,
									tempChartState.chartSheet, -1, tempChartState.chartSheet.getSheetId());
							GraphicUtil.writeStyle(tempChartState.chartSheet, tempChartState.chartId, 196608, 16210,
									chartStyleIdx);
						}
						int trendlineStyleIdx = GraphicUtil.findStyleIndex(tempChartState.sourceSheet,
								tempChartState.sourceChartId, 720896);
						if (trendlineStyleIdx != Integer.MAX_VALUE) {
							trendlineStyleIdx = CodecUtil.convertIndex(tempChartState.sourceSheet,
									trendlineStyleIdx, tempChartState.chartSheet, -1,
									tempChartState.chartSheet.getSheetId());
							GraphicUtil.writeStyle(tempChartState.chartSheet, tempChartState.chartId, 196608, 16208,
									trendlineStyleIdx);
						}
						int errorBarStyleIdx = GraphicUtil.findStyleIndex(tempChartState.sourceSheet,
								tempChartState.sourceChartId, 655360);
						if (errorBarStyleIdx != Integer.MAX_VALUE) {
							errorBarStyleIdx = CodecUtil.convertIndex(tempChartState.sourceSheet,
									errorBarStyleIdx, tempChartState.chartSheet, -1,
									tempChartState.chartSheet.getSheetId());
							GraphicUtil.writeStyle(tempChartState.chartSheet, tempChartState.chartId, 196608, 16203,
									errorBarStyleIdx);
						}
					}

					if (wizardDialog.getModel().mode == 4) {
						String xYAxis = tempChartState.getRangeAddress();
						if (!xYAxis.equals("")) {
							tempChartState.applyRange(xYAxis, tempChartState.isByRow() ? 1 : 2, true);
						}
					}

					LayoutUtil.applyChartStyle(sheet, rowIndex, tempChartState.chartSheet,
							tempChartState.chartId);
					tempChartState.chartType = graphicStyle >> 16;
					tempChartState.chartSubtype = graphicStyle & 0xFFFF;
					tempChartState.styleIndex = -1;
				}
			}

			// The document is loaded and closed through the preview state's sourceSheet, so it
			// must be the same workbook as the model's.
			tempChartState.sourceSheet.getWorkbook().getMainControl().getDocumentManager().closeDocument(tempModel);
			tempChartState.sourceSheet.getWorkbook().getMainControl().getDocumentManager().refresh();
			return true;
		}
		return true;
	}
}
