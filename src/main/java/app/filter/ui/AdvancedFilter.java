/*
 * Runs an advanced filter on a sheet. It resolves the source, criteria and extract ranges from
 * names, then either hides the source rows that fail the criteria or copies the passing rows into
 * an extract area. The fields sourceSheet, criteriaSheet and extractSheet are read by
 * executeFilter and by the copy, match and dedupe helpers in place of parameters. They must be set
 * first, through applyRangeFilter, setSheets, refresh or the package setters. Criteria rows become
 * FilterItem arrays through buildCriteriaList, parseOperator and findMatchingColumn. Matched row
 * indexes are optionally deduplicated, then hidden by hideRows or passed to sendCopyCommand, which
 * snapshots undo, copies through copyBlock and broadcasts an int message. prepareFilter picks the
 * range the dialog starts with, and refresh reruns executeFilter with what applySelection stored.
 */
package app.filter.ui;

import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.DoorManager;
import app.doors.obj.FilterResult;
import app.view.events.RangeSelectionListener;
import app.overlay.PrintRangeManager;
import app.formula2.DataRangeFinder;
import app.hyperlink.LinkUtil;
import emo.doors.DocumentModel;
import app.layout.ChartHolder;
import app.persist.ShareMessages;
import app.model.object.ObjectValue;
import emo.doors.CellData;
import app.model.sheet.ChartCellContent;
import app.doors.obj.FilterCriteria;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.cell.CellRange;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.style.IndexList;
import app.base.edit.TextObject;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;

import emo.doors.BlockRange;
import emo.doors.CellAttribute;
import emo.doors.DataModel;
import emo.doors.address.CellAddress;
import emo.sheet.GridModel;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.CriteriaHelper;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Vector;

/**
 * An instance holds one filter's sheets, pending criteria and options across calls, so the dialog,
 * applySelection and refresh all work on the same state.
 */
public class AdvancedFilter extends AutoFilter implements RangeSelectionListener {
	/**
	 * 目标区域首行是否含有表头内容
	 */
	private boolean targetBlank;
	
	/**
	 * 原数据区域sheet
	 */
	private SheetModel sourceSheet;
	/**
	 * 条件区域sheet
	 */
	private SheetModel criteriaSheet;
	/**
	 * 目标区域sheet
	 */
	private SheetModel extractSheet;
	/**
	 * 去掉运算符后的条件文本
	 */
	private String pendingText;
	/**
	 * 当前筛选条件
	 */
	private FilterCriteria pendingResult;
	/**
	 * 是否将筛选结果复制到目标区域
	 */
	private boolean appendMode;
	/**
	 * 是否排除重复行
	 */
	private boolean extractOnly;
	
	/**
	 * 执行筛选操作
	 * @param doc
	 * @param src 数据源
	 * @param cri 条件区
	 * @param ext 筛选结果显示区域
	 * @param extract 是否筛选到目标区域显示
	 * @param nodup 是否进行重复值排除
	 */
	public void applyFilter(SheetModel doc, String src, String cri, String ext, boolean extract, boolean nodup) {
		// Passing synch as false makes an in-place run broadcast the whole filter request from
		// executeFilter.
		applyRangeFilter(doc, src, cri, ext, extract, nodup, false);
	}
	
	/**
	 * 执行筛选控制方法
	 * @param doc
	 * @param src
	 * @param cri
	 * @param ext
	 * @param extract
	 * @param nodup
	 * @param synch 是否为协同操作
	 */
	public void applyRangeFilter(SheetModel doc, String src, String cri, String ext, boolean extract, boolean nodup, boolean synch) {
		// A null sheet returns before any field is touched.
		if (doc == null) {
			return;
		}
		Workbook book = doc.getWorkbook();
		// The source name is resolved through the workbook's names; if it does not resolve, the
		// call ends with no field changed.
		CellAddress rangeAddress = PrintRangeManager.resolveRangeByName(book, src);
		if (rangeAddress == null) {
			return;
		}
		// 设置数据源sheet
		AppContext context = book.getEnvironment().getAppContext();
		// The sheet is found by name and then by index; every later helper reads this field.
		sourceSheet = context.getBook().lookupSheet(rangeAddress.getSheetName()).getModel().getSheetAt(rangeAddress.getSheetIndex(context));
		// 将选区范围控制在有效范围之内
		CriteriaHelper.clampRange(rangeAddress, sourceSheet);
		// CellRange takes left, right, top, bottom in that order, while CellAddress is read as
		// start and end column and row.
		CellRange s = rangeAddress == null ? new CellRange() : new CellRange(rangeAddress.getStartCol(), rangeAddress.getEndCol(), rangeAddress.getStartRow(), rangeAddress.getEndRow());
		// 设置条件过滤器sheet
		rangeAddress = PrintRangeManager.resolveRangeByName(book, cri);
		// If the criteria name does not resolve, criteriaSheet keeps its earlier value and c is a
		// default CellRange; executeFilter treats a top of -1 as having no criteria.
		if (rangeAddress != null) {
			criteriaSheet = context.getBook().lookupSheet(rangeAddress.getSheetName()).getModel().getSheetAt(rangeAddress.getSheetIndex(context));
		}
		// 将条件区域控制在有效范围内
		CriteriaHelper.clampRange(rangeAddress, criteriaSheet);
		CellRange c = rangeAddress == null ? new CellRange() : new CellRange(rangeAddress.getStartCol(), rangeAddress.getEndCol(), rangeAddress.getStartRow(), rangeAddress.getEndRow());
		// 设置输出结果用的sheet
		rangeAddress = PrintRangeManager.resolveRangeByName(book, ext);
		// With no extract name the results go to the source sheet, and e is a default CellRange.
		if (rangeAddress == null) {
			extractSheet = sourceSheet;
		}else{
			extractSheet = context.getBook().lookupSheet(rangeAddress.getSheetName()).getModel().getSheetAt(rangeAddress.getSheetIndex(context));
		}
		// 将结果区域控制在有效范围内
		CriteriaHelper.clampRange(rangeAddress, extractSheet);
		CellRange e = rangeAddress == null ? new CellRange() : new CellRange(rangeAddress.getStartCol(), rangeAddress.getEndCol(), rangeAddress.getStartRow(), rangeAddress.getEndRow());
		// 至此，三个区域都已经控制在有效范围内
		this.executeFilter(doc, new FilterResult(s, c, e), extract, nodup, synch);
	}

	/**
	 * 判断该空间能否插入doors
	 */
	private boolean canApplyToRange(SheetModel doc,int t,int l,int b,int r) {
		// canCommitDoors takes a vector of blocks and an array of sheets, so the single block and
		// sheet are wrapped; copyBlock copies nothing when this returns false.
		BlockRange crg = new BlockRange(t, l, b, r);
		Vector<BlockRange> vec = new Vector<BlockRange>();
		vec.add(crg);
		SheetModel[] sheet = new SheetModel[1];
		sheet[0] = doc;
		return DoorLayoutUtil.canCommitDoors(doc.getWorkbook(), sheet, vec);

	}
	
	/**
	 * 显示筛选对话框,窗体创建之前先运行 prepareFilter
	 */
	public void showFilterDialog(Frame frame, Workbook book) {
	// 显示筛选对话框
		if (prepareFilter(book)) {
			// Workbook events stay off while the modal dialog is open, and the finally block
			// restores the earlier setting even if the dialog throws.
			boolean isEventEnabled = book.isEventsEnabled();
			book.setEventsEnabled(false);
			try {
				new AdvancedFilterDialog(frame, book,this).show();
			} finally {
				book.setEventsEnabled(isEventEnabled); // 恢复原状态
			}
		}
	}
	
	/**
	 * 判断指定区域是否为空
	 * 
	 * @param crg
	 *            要判断的单元格范围
	 * @return 是空返回 true，不是空返回 false
	 */
	private boolean isRangeEmpty(SheetModel sheet, CellRange crg) {
		// Each cell is scanned row by row and the scan returns at the first non-null grid value;
		// an inverted range with top greater than bottom counts as empty.
		int t = crg.top;
		int l = crg.left;
		int b = crg.bottom;
		int r = crg.right;
		GridModel grid = sheet.getGrid();
		for (int row = t; row <= b; row++) { // 判断是否为空区域
			for (int col = l; col <= r; col++) {
				if (grid.getValueAt(row, col) != null) { // 若有单元格不为空则退出循环
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 按给定的范围信息进行筛选
	 * 
	 * @param fr
	 *            FilterResult 实例，给定筛选的信息范围
	 * @param doc
	 *            工作表文档
	 */
	private void executeFilter(final SheetModel doc, final FilterCriteria fr, final boolean extrac, final boolean nodup, final boolean sync) {
		// Only a non-shared in-place run broadcasts the request itself, as three range references
		// plus the two flags; runs that extract broadcast their copy later through
		// sendCopyCommand.
		if (!sync && !extrac) { //非协同操作且只在原区域进行筛选时
			// 发送协同高级筛选的消息
			ShareMessages.sendIntMessage(doc.getWorkbook(), "R", doc.getWorkbook().getIdList(),
					doc.getSelection(), null, new Object[] {
							fr.getSourceRange().toReference(sourceSheet), fr.getCriteriaRange().toReference(criteriaSheet), fr.getExtractRange().toReference(extractSheet), extrac, nodup });
		}
		CellRange srcRng = fr.getSourceRange();
		// An empty source stops here with message w10377, before any sheet change.
		if (this.isRangeEmpty(sourceSheet, srcRng)) {
			MessageBox.show("w10377");
			return;
		}
		// A source of only one row stops with message w10314.
		if (srcRng.top == srcRng.bottom) {
			MessageBox.show("w10314");
			return;
		}
		// 若是要在其他区域进行显示,则需要进行判断能否在这些区域显示
		final CellRange extRng = fr.getExtractRange();
		// isTargetAreaValid may widen extRng.right and sets targetBlank, which the copy code
		// reads, so it must run before any copy; on failure the current criteria and pending range
		// are cleared.
		if (extrac && !this.isTargetAreaValid(srcRng, extRng)) { //若存放的区域无法识别，则退出高级筛选
			doc.setCurrentCriteria(null);
			doc.setPendingRange(null);
			MessageBox.show("w10313");	//提示筛选的结果区域不正确
			return;
		}
		final CellRange crgRng = fr.getCriteriaRange();
		// With no criteria range, the old filter is reset first; an extract copies every source
		// row, and an in-place run goes to filterRows with no items, which shows all rows or hides
		// duplicates.
		if(crgRng.getTop() == -1){ //若没有条件区域
			this.resetFilter(doc);
			if(extrac){
				this.copyRowsFrom(extractSheet, srcRng, extRng, nodup);
				doc.setCurrentCriteria(fr);
			}else{
				this.filterRows(null, doc, srcRng, extRng, extrac, nodup);
			}
			
		}else{
			// The criteria apply only when their block has some value and is not the same block as
			// the source on the same sheet; otherwise the code runs the same steps as having no
			// criteria.
			if(!isBlockEmpty(criteriaSheet, crgRng.top, crgRng.bottom, crgRng.left, crgRng.right) && (criteriaSheet != sourceSheet //若条件区域非空
					|| crgRng.top != srcRng.top || crgRng.bottom != srcRng.bottom	//且与数据区域不同
					|| crgRng.left != srcRng.left || crgRng.right != srcRng.right)) { 
				FilterItem itemLst[];
				// buildCriteriaList returns null when no cell yields a condition, and filterRows
				// then takes its no-item path; unlike the branches above, no reset happens first.
				itemLst = buildCriteriaList(criteriaSheet, srcRng, crgRng); //生成条件列表
				filterRows(itemLst, doc, srcRng, extRng, extrac, nodup);	//进行高级筛选
			}else{
				//若条件区域内容为空,还原全部数据
				resetFilter(doc);
				if(extrac){	//若是复制到其他区域,则进行复制区域内容
					copyRowsFrom(extractSheet, srcRng, extRng, nodup);
					doc.setCurrentCriteria(fr);
				}else{
					filterRows(null, doc, srcRng, extRng, extrac, nodup);
				}
			}
		}
		// Both paths end here: the criteria and extract references are written, the filter is
		// bound, stored as current, flagged on the sheet, and the view refreshed.
		writeCriteriaFormulas(doc, fr);		//写入筛选范围及列表
		fr.bindTo(this);	//绑定本筛选器
		doc.setCurrentCriteria(fr); //设置当前条件
		doc.setPendingRange(null);	//设置筛选range为空
		doc.addFlags(16777216L); //向模型添加筛选标识
		doc.getWorkbook().getEnvironment().refreshView();
	}
	
	/**
	 * 写入筛选或者列表选择区域
	 * @param doc
	 * @param fr
	 */
	private void writeCriteriaFormulas(SheetModel doc, FilterCriteria fr) {
		Workbook workbook = doc.getWorkbook();
		// Index 1 of the result is used as the criteria formula cell and index 2 as the extract
		// cell; when either is missing, a sheet-scoped name is written instead.
		FormulaCell[] frmCell = CriteriaHelper.findQueryWindows(doc); //获取条件区域和结果区域的公式单元格
		if(frmCell != null && frmCell[1] != null){
			frmCell[1].setFormulaText(workbook, "=" + fr.getCriteriaRange().toReference(doc));
		}else{
			writeNamedCriteria("Criteria", fr.getCriteriaRange().toReference(doc), doc);
		}
		if(frmCell != null && frmCell[2] != null){
			frmCell[2].setFormulaText(workbook, "=" + fr.getExtractRange().toReference(doc));
		}else{
			writeNamedCriteria("Extract", fr.getExtractRange().toReference(doc), doc);
		}
	}
	
	/**
	 * 将条件区域命名并写入条件区域名称
	 * @param type
	 * @param rangeName
	 * @param doc
	 */
	private void writeNamedCriteria(String type, String rangeName, SheetModel doc) {
		if(rangeName == null || rangeName.length() == 0){
			return;
		}
		// For a sheet named Data the name becomes 'Data'!Criteria or 'Data'!Extract, holding "="
		// plus the reference; a null or empty reference writes nothing.
		String prefix = "'" + doc.getName() + '\'' + '!';
		PrintRangeManager.setNameRange(doc.getWorkbook(), prefix.concat(type), '=' + rangeName);
	}
	
	/**
	 * 检查给出要筛出到的区域相对于原数据区域是否正确。
	 * 若筛出区域首行全为空，则要求其只有一列，或与原数据区域的列数相同；
	 * 否则，从首个非空单元格起，首行的每个单元格都要能在原数据区域首行中找到对应的列。
	 * 另外，如果要筛出的区域只是一个单元格，且该单元格为空，则将其列范围扩展到与原数据区域的列数相同。
	 * 	
	 * @param srcRng
	 *            原数据区域
	 * @param extRng
	 *            筛出区域 （其右边界可能被修改）
	 * @return 若指定区域无误，则返回 true；否则，返回 false。
	 */
	private boolean isTargetAreaValid(CellRange srcRng, CellRange extRng) {
		// targetBlank is reset on each call and set again only at the end.
		boolean all_null = true;
		targetBlank = false;
		int top = extRng.top;
		int col;

		// For example, source columns 1..4 and a single blank target cell in column 6 give
		// extRng.right = 6 + 4 - 1 = 9, so the target gets the source's width.
		if (extRng.left == extRng.right && extRng.bottom == extRng.top) { // 若是只包含一个单元格范围，则其可能有数据，也可能为空。
			if (extractSheet.getValue(extRng.top, extRng.left) == null) {
				// 则此时应将extRng的列区间向右延伸，直到能与原来的数据区域的列个数一致
				extRng.right = extRng.left + srcRng.right - srcRng.left;
			}
		}

		// 验证要筛出的首行的单元格内容,均能在数据源对应的列中查到相同的内容
		for (col = extRng.left; col <= extRng.right; col++) {
			// Blank cells before the first non-blank header cell are skipped; after it, every cell
			// must match a source header, and a blank one matches only a blank source header,
			// since valuesEqual(null, null) is true.
			Object crnText = extractSheet.getCellValue(top, col);
			if (crnText != null) {
				all_null = false;
			}

			if (!all_null && findMatchingColumn(srcRng, extRng, crnText, col) == -1) { // 当前单元格无法在原数据中找
																						// 到对应的列，则退出false
				return false;
			}
		}

		// An all-blank header row passes only when it is one column wide or exactly as wide as the
		// source; a header with content sets targetBlank, which makes the copy paths map columns
		// by header.
		if (all_null) { // 若筛出的表头区域为空，则要求只有一列或与原数据区域列数相同
			if ((extRng.left != extRng.right) && (extRng.right - extRng.left != srcRng.right - srcRng.left)) {
				return false;
			}
		} else {
			targetBlank = true;
		}
		return true;
	}

	/**
	 * 使用给定筛选条件列表筛选出指定的单元格范围，或将数据复制到新指定范围，或在原区域隐藏不符合条件的行
	 * @param itemArray
	 *            筛选条件列表数组，此数组可以为 null；
	 *            如果为 null，则根据 extrac 参数来确定执行什么操作。
	 *            extrac == true 为复制指定范围内的数据，反之则进行复位，显示原始范围内所有行
	 * @param doc
	 * @param srcRng 原数据区域
	 * @param extRng 显示区域
	 * @param extrac 是否需要在其他区域显示筛选出来的数据。若不需要（extrac== false）则在原区域进行筛选
	 * @param nodup 是否不重复筛选
	 */
	private void filterRows(FilterItem[] itemArray, SheetModel doc,CellRange srcRng, CellRange extRng, boolean extrac, boolean nodup) {
		if (itemArray == null) {
			if (extrac) {
				if(nodup){	//如果是要求不显示重复值的,需要先求出不重复项
					// Slot 0 stays 0 here and is set after dedupe: dedupeRows never compares index
					// 0, so the header slot is never matched. For example, top 4 and bottom 7 give
					// {0,5,6,7}.
					int[] rows = new int[srcRng.bottom - srcRng.top + 1];
					int rowTop = srcRng.top;
					for (int i = 1; i < rows.length; i++) {
						rows[i] = i + rowTop;
					}
					rows = dedupeRows(sourceSheet, srcRng, rows);
					rows[0] = srcRng.top;	//标题行第一行不用删除去除相同项
					copyFilteredRows(extractSheet, rows, srcRng, extRng);
					doc.addFlags(16777216L);
				}else{
					copyRowsFrom(extractSheet, srcRng, extRng, nodup);
				}
			} else {
				// The in-place path clears the owner on the sheet flags before changing row
				// states.
				sourceSheet.getDocument().getFlags().setOwner(null);
				if (nodup) {
					// Here the header row is included as rows[0], and the data rows follow in
					// ascending order.
					int[] rows = new int[srcRng.bottom - srcRng.top + 1];
					int rowTop = srcRng.top;
					for (int i = 0; i < rows.length; i++) {
						rows[i] = i + rowTop;
					}
					rows = this.dedupeRows(sourceSheet, srcRng, rows);
					final IndexList hideRows = new IndexList();
					final IndexList visRows = new IndexList();
					int n = 1;
					// dedupeRows keeps order, so one pointer n can walk the kept rows. For
					// example, rows {4,5,7} with bottom 7 leave rows 5 and 7 visible and blue,
					// while row 6 is flagged as filtered.
					for (int row = rowTop + 1; row <= srcRng.bottom; row++) {
						if (n < rows.length && rows[n] == row) {
							n++;
							visRows.add(row);
							sourceSheet.setRowColor(row, Color.blue);
							sourceSheet.setRowHidden(row, false);
						} else {
							hideRows.add(row);
							sourceSheet.setRowFiltered(row, true);
						}
					}
					this.showFilterResult(sourceSheet, srcRng.top, srcRng.bottom, hideRows, visRows);
					// Links are refreshed over the whole filtered row span for 256 columns, and a
					// sheet event carrying the top and bottom rows is fired.
					LinkUtil.refreshLinksInRange(srcRng.top, 0, srcRng.bottom - srcRng.top + 1, 256, sourceSheet);
					sourceSheet.getWorkbook().fireSheetEvent(sourceSheet.getSheetId(), 216, 1, new int[] { srcRng.top, srcRng.bottom });
				} else{
					// Without nodup, an in-place run with no items just shows every row again, and
					// the undo for the sheet is cleared.
					this.resetFilter(sourceSheet);	// 复位筛选
					LinkUtil.refreshLinksInRange(srcRng.top, 0, srcRng.bottom - srcRng.top + 1, 256, sourceSheet);
					CriteriaHelper.clearUndo(sourceSheet);
				}
			}
			return;
		}
		// 只有一个条件且其值为 8 时,使用简单的方式处理
		if (itemArray.length == 1 && itemArray[0].getColumn() == 8) {
			if (!extrac) {
				doc = sourceSheet;
				doc.getDocument().getFlags().setOwner(null);
				final IndexList hideRows = new IndexList();
				for (int row = srcRng.top + 1; row <= srcRng.bottom; row++) {
					hideRows.add(row);
					doc.setRowFiltered(row, true);
				}
				LinkUtil.refreshLinksInRange(srcRng.top, 0, srcRng.bottom - srcRng.top + 1, 256, doc);
				CriteriaHelper.clearUndo(doc);
				this.showFilterResult(doc, srcRng.top, srcRng.bottom, hideRows, new IndexList());
			}else{
				copyFilteredRows(extractSheet, new int[0], srcRng, extRng);
			}
			doc.addFlags(16777216L);
			return;
		}
		
		// findMatchingRows returns the row indexes that pass the items; dedupe is applied to that
		// list and not to the whole source.
		int[] rows = CriteriaHelper.findMatchingRows(itemArray, doc, srcRng);
		// 若筛选出不重复数据,则要过滤掉相同项
		rows = nodup ? dedupeRows(doc, srcRng, rows) : rows;
		if (extrac) { // 复制到其他区域
			copyFilteredRows(extractSheet, rows, srcRng, extRng);
		} else { // 只在原数据区域隐藏不符合条件的行
			(doc.getDocument()).getFlags().setOwner(null);
			this.hideRows(doc, rows, srcRng);
		}
	}
	
	/**
	 * 隐藏非显示行,将已显示行显示颜色标识
	 * @param rows 显示行
	 * @param srcRng 原始筛选区域
	 * @param doc 要隐藏的sheet
	 */
	private void hideRows(SheetModel doc, int[] rows, CellRange srcRng) {
		// If the count equals the range height, every row passed and nothing is hidden. Matching
		// starts at rows[1] because rows[0] is the header slot, and the rest must be ascending for
		// the single index idx to work.
		if (!(rows.length != srcRng.bottom - srcRng.top + 1)) {
			return; // 若没有隐藏行,则直接退出
		}
		Workbook book = doc.getWorkbook();
		final IndexList hideRows = new IndexList();
		final IndexList visRows = new IndexList();
		// The event carrying the data row span is fired before any row state changes.
		book.fireSheetEvent(doc.getSheetId(), 0, 251, new int[] { srcRng.top + 1, srcRng.bottom });
		int idx = 1;
		for (int row = srcRng.top + 1; row <= srcRng.bottom; row++) {
			// 若是非显示行,则将其进行隐藏
			if (idx < rows.length && rows[idx] == row) {
				idx++;
				doc.setRowColor(row, Color.blue);
				visRows.add(row);
			} else {
				hideRows.add(row);
				doc.setRowFiltered(row, true);
			}
		}
		// Links are refreshed after the row states are set and before the result is shown.
		LinkUtil.refreshLinksInRange(srcRng.top, 0, srcRng.bottom
				- srcRng.top + 1, 256, doc);
		this.showFilterResult(doc, srcRng.top, srcRng.bottom, hideRows, visRows);
	}
	
	/**
	 * 将指定的行复制到目标区域。
	 * @param doc
	 *            读取目标区域表头所用的表格。
	 * @param rows
	 *            要复制行索引的数组，该数组指出需要复制哪些行。
	 * @param srcRng
	 *            源范围，矩形范围顶左右底。
	 * @param extRng
	 *            目标范围，矩形范围顶左右底。
	 */
	private void copyFilteredRows(SheetModel doc, int[] rows, CellRange srcRng, CellRange extRng) {
		int srcLeft = srcRng.left;
		int srcRight = srcRng.right;
		int srcWidth = srcRight - srcLeft + 1;

		int extTop = extRng.top;
		// 需要插入的行数
		int rowCont = rows.length;
		// 判断是否会超出一张表的最大列数
		if (extRng.left + srcWidth > 16384) {
			MessageBox.show("w10636");
			return;
		}
		int[] arr = null;
		//需要判断目标区域的合法性
		if(targetBlank){	//若是目标区域中有表头,得到表头各列在源数据区域对应的列
			arr = new int[extRng.right-extRng.left+1];
			int idx = 0;
			int headRow = extRng.top;
			for (int col = extRng.left; col <= extRng.right; col++) {
				final Object value = doc.getCellValue(headRow, col);
				int srcCol = this.findMatchingColumn(srcRng, extRng, value, col);
				if (srcCol != -1) {
					arr[idx++] = srcCol;
				}
			}
		}else{ //若是白筛范围，则判断能否存下这些区域,若宽度超出源区域,则要进行重复使用
			// A blank target wider than the source repeats the source columns in a cycle. For
			// example, source columns 1..2 and a target width of 5 give arr {1,2,1,2,1}.
			int nRange = extRng.right - extRng.left + 1;
			int srcRange = srcRng.right - srcRng.left + 1;
			if(srcRange < nRange){ //若是源区域的宽度小于要填充结果的宽度,则需要进行填充
				arr = new int[extRng.right - extRng.left + 1];
				int nCol = srcRng.left;
				for(int idx = 0; idx < nRange; idx++){
					arr[idx] = nCol++;
					if(nCol >srcRng.right){	//若是到达了源区域的最右侧，需重头开始
						nCol = srcRng.left;
					}
				}
			}
		}
		boolean canFit = true; // 是否能够复制下所有行
		// 复制数据目标超出一张表最大行限制时提示
		if (extTop + rowCont > 1048576) {
			canFit = false;
			int fitRows = 1048575 - extTop + 1;
			rows = Arrays.copyOf(rows, fitRows);
			rowCont = fitRows;
		}
		// The destination bottom passed is extRng.top + rowCont - 1, one row for each listed
		// source row.
		sendCopyCommand(srcRng.top, srcLeft, srcRng.bottom, srcRight, extRng.top, extRng.top + rowCont - 1, extRng.left, extRng.right,rows,arr);

		extractSheet.addFlags(4L);
		if (!canFit) {
			MessageBox.show("w10637");
		}
	}
	
	/**
	 * 为重复值排除而对已筛出的行索引数组进行滤除工作。 <br>
	 * 本方法将查找源行范围内数据完全重复的行，并将其去掉。
	 * 
	 * @param doc
	 *            活动表格行为器。
	 * @param rng
	 *            行范围的引用，该范围包含筛选条件。
	 * @param rows
	 *            已筛选出的行索引数组。
	 * @return 滤除重复行后剩余的行索引数组。
	 */
	private int[] dedupeRows(SheetModel doc, CellRange rng, int[] rows) {
		// Entries 0 and 1 are always kept. Each later row is compared with the kept rows from the
		// newest back to index 1, and index 0 is never compared. A full match across left..right
		// drops the row, and the order of the kept rows is preserved.
		int left = rng.left;
		int right = rng.right;
		int rowCont = rows.length;
		if (rowCont < 2) { // 若少于两条数据,则不用过滤
			return rows;
		}
		IndexList slist = new IndexList(rowCont);
		slist.append(rows[0]);
		slist.append(rows[1]);
		for (int i = 2; i < rowCont; i++) {
			int t = rows[i];
			int csize = doc.getRowCellCount(t);
			boolean match = false;
			for (int p = slist.size() - 1; p > 0; p--) {
				int sIndex = slist.get(p);
				int usize = doc.getRowCellCount(sIndex);
				boolean matched = true;
				for (int col = left; col <= right; col++) {
					Object rowValue = null;
					// Columns past getRowCellCount are read as null, so a short row matches a
					// longer one whose extra cells are empty.
					if (col < csize) {
						CellData data = doc.getCellData(t, col);
						if (data != null) {
							rowValue = data.getValue();
						}
					}
					Object keptValue = null;
					if (col < usize) {
						CellData data = doc.getCellData(sIndex, col);
						if (data != null) {
							keptValue = data.getValue();
						}
					}
					if (!valuesEqual(rowValue, keptValue)) {
						matched = false;
						break;
					}
				}
				if (matched) {
					match = true;
					break;
				}
			}
			if (!match) {
				slist.append(t);
			}
		}
		return slist.toArray();
	}

	/**
	 * 规范值，以进行比较。公式取其计算结果；文本对象取其文本，并去掉末尾的回车符；其它值原样返回
	 * 
	 * @param value
	 *            原始值
	 * @return 规范后的值
	 */
	private Object normalizeValue(Object value) {
		// A formula is replaced by its result and normalized again; a TextObject becomes its text
		// with one trailing carriage return (char 13) removed, so "abc\r" compares as "abc".
		if (value instanceof Formula) {
			return normalizeValue(((Formula) value).getResult());
		} else if (value instanceof TextObject) {
			TextObject fc = (TextObject) value;
			String s = ValueUtil.getFormulaText(fc);
			if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == 13) {
				s = s.substring(0, s.length() - 1);
			}
			return s;
		} else {
			return value;
		}
	}
	
	/**
	 * 判断两个单元格的内容是否为相同的数据。
	 * 都为文本时忽略大小写比较，都为数值时按双精度值比较，否则先规范值后再比较
	 * @param value1   第一个单元格的内容
	 * @param value2   第二个单元格的内容
	 * @return 相同返回 true，否则返回 false。
	 */
	private boolean valuesEqual(Object value1, Object value2){
		// Identical references, including two nulls, are equal. Strings compare ignoring case, and
		// numbers compare by double value, so Integer 3 equals Double 3.0. Other pairs are
		// normalized and compared again, and a String against a Number is still false.
		if (value1 == value2) {
			return true;
		}else if(value1 ==null || value2 == null){
			return false;
		}else if (value1 instanceof String && value2 instanceof String) {
			return ((String)value1).equalsIgnoreCase((String)value2);
		}else if(value1 instanceof Number && value2 instanceof Number){
			return ((Number)value1).doubleValue() == ((Number)value2).doubleValue() ? true : false;
		}
		value1 = normalizeValue(value1);
		value2 = normalizeValue(value2);
		if (value1 instanceof String) {
			if (value2 instanceof String) {
				return ((String) value1).equalsIgnoreCase((String) value2);
			} else {
				return false;
			}
		} else if(value1 instanceof Number){
			if(value2 instanceof Number){
				return ((Number) value1).doubleValue() == ((Number) value2).doubleValue() ? true : false;
			}
			return false;
		}else if(value1 != null && value1.equals(value2)){
			return true;
		}
		return false;
	}
	
	/**
	 * 根据指定的条件范围生成筛选条件列表。
	 * @param doc
	 *            条件区域所在的表格
	 * @param srcRng
	 *            原数据区域
	 * @param crg
	 *            条件区域
	 * @return 条件列表组成的数组。如果 null 则表示不能生成条件
	 */
	private FilterItem[] buildCriteriaList(SheetModel doc, CellRange srcRng, CellRange crg) {
		// 首行+每行一个条件
		Object[] namelst = getCriteriaValues(doc, crg.top, crg.bottom == -1 ? crg.top : crg.bottom, crg.left, crg.right);
		// Null means the header row and the criteria cells below it hold no non-blank text, so no
		// conditions can be built.
		if (namelst == null) {
			return null;
		}
		// 声明存放条件的列表
		Vector<FilterItem> criList = new Vector<FilterItem>();
		Workbook workbook = doc.getWorkbook();
		boolean isFirst, allBlank;
		// Each row below the header is one criteria row; each column is tied to a source column
		// through its header, and columns whose header matches no source header are skipped.
		for (int row = crg.top + 1; row <= crg.bottom; row++) {
			isFirst = true;
			allBlank = true;
			for (int col = crg.left, index = 0; col <= crg.right; col++, index++) {
				int j = this.findMatchingColumn(srcRng, crg, namelst[index], col);
				if (j != -1) {
					Object valTemp = doc.getCellValue(row, col);
					// A formula criterion uses its computed result, so a formula cell is filtered
					// by its value.
					if (valTemp instanceof Formula) {
						valTemp = ((Formula) valTemp).getResult(); // 获取计算结果
					}
					if(ValueUtil.hasDisplayText(valTemp)){
						String value = ValueUtil.formatValue(workbook, valTemp, doc.getCellStyle(row, col)).trim();
						int oper;
						// A number always becomes an equality whose text is its formatted value;
						// any other value is run through parseOperator, which also sets
						// pendingText.
						if (valTemp instanceof Number) { // 如果是数值类型，则不用判断符号等
							oper = 1; // =
							pendingText = value;
						} else { // 其它的从文本中解析运算符
							oper = this.parseOperator(value);
						}
						if (oper != 0) {
							// The first item built in a row gets 0 and any later item in the same
							// row gets 1; isFirst and allBlank are reset at the start of each row.
							boolean and = !isFirst && !allBlank;
							// This is a reference test. parseOperator leaves pendingText as the
							// same string when there is no operator, so the raw cell value is
							// kept; text such as ">10" yields the new string "10", which is parsed
							// into a value.
							if(pendingText != value){
								valTemp = CriteriaHelper.parseValue(pendingText);
							}
							criList.add(new FilterItem(j, oper, pendingText, valTemp, and ? 1 : 0));
							allBlank = false;
						}
					}
				}
				isFirst = false;
			}
		}
		if (criList.size() == 0) { // 若无筛选条件,则返回null
			return null;
		}
		return this.toCriteriaArray(criList);
	}
	
	/**
	 * 将给定的 Vector 中的元素转存到一个 FilterItem 数组。 给定的 Vector 的元素必须是 FilterItem
	 * 类型，否则会引起类型不匹配的异常
	 * @param vec
	 *            存有 FilterItem 类型数据的 Vector。
	 * @return 转换后得到的数组，为空时返回 null
	 */
	private FilterItem[] toCriteriaArray(Vector vec) {
		// A null or empty vector gives null, which buildCriteriaList never reaches, because it
		// returns null itself first.
		int n = vec == null ? 0 : vec.size();
		if (n <= 0) {
			return null;
		}
		FilterItem[] fis = new FilterItem[n];
		for (int i = 0; i < n; i++) {
			fis[i] = (FilterItem) vec.get(i);
		}
		return fis;
	}
	
	/**
	 * 获取条件区域首行的值。若条件区域全为空，则返回 null
	 */
	private Object[] getCriteriaValues(SheetModel docx, int top, int bottom, int left, int right) {
		// A right bound of -1 is read as a single column. Below the header only String cells count
		// as content, and they are read from criteriaSheet rather than from docx.
		if(right == -1){
			right = left ;
		}
		Object[] irow_data = new Object[right - left + 1];
		boolean all_blank = true;
		for (int col = left, index = 0; col <= right; col++, index++) { // 若所有栏都为空则返回 null
			irow_data[index] = docx.getCellValue(top, col);
			if(irow_data[index] !=null && !CriteriaHelper.isBlank(irow_data[index].toString())){
				all_blank = false;
			}
			for (int row = top + 1; row <= bottom; row++) {
				Object valTemp = criteriaSheet.getCellValue(row, col);
				if((valTemp instanceof String) && !CriteriaHelper.isBlank(valTemp.toString())){
					all_blank = false;
					break;
				}
			}
		}
		return all_blank ? null : irow_data;
	}
	
	/**
	 * 对输入的文本进行分析，得出运算符号，同时去掉条件中的运算符号标识
	 * @param text 输入数据；
	 * @return 运算符类型
	 */
	private int parseOperator(String text) {
		// Codes: empty gives 0, a single character gives 7 with the whole text, "<=" gives 6, "<>"
		// gives 2, "<" gives 5, ">=" gives 4, ">" gives 3, "=" gives 1, and anything else gives 7.
		// For example, "<>x" returns 2 and leaves "x" in pendingText.
		if (text.length() <= 0) {
			pendingText = "";
			return 0;
		}
		if (text.length() < 2) {
			pendingText = text;
			return 7;
		}
		if (text.charAt(0) == '<') {
			if (text.charAt(1) == '=') {
				pendingText = text.substring(2);
				return 6; // <=
			} else {
				if (text.charAt(1) == '>') {
					pendingText = text.substring(2);
					return 2; // <>
				}
				pendingText = text.substring(1);
				return 5; // <
			}
		}
		if (text.charAt(0) == '>') {
			pendingText = text.substring(text.charAt(1) == '=' ? 2 : 1);
			return text.charAt(1) == '=' ? 4 // >=
					: 3; // >
		}
		if (text.charAt(0) == '=') {
			pendingText = text.substring(1);
			return 1; // =
		}
		pendingText = text;
		return 7; // 无运算符
	}
	
	/**
	 *  找到query数据区域和原数据区域对应的列
	 * @param srcRng 原数据区域
	 * @param extRng 新数据区域
	 * @param fieldName query数据区域的表头
	 * @param col 表头行中所对应的列索引
	 * @return 原数据区域中的对应的列索引,若不匹配则返回-1
	 */
	private int findMatchingColumn(CellRange srcRng, CellRange extRng, Object fieldName, int col) {
		// The headers are read from the top row of the source range on sourceSheet, whichever
		// sheet the other range is on.
		int srcTop = srcRng.top; // 源数据区域序号
		int srcLeft = srcRng.left;
		int srcRight = srcRng.right;
		int exteLeft = extRng.left;// 扩展数据区域序号
		int exteRight = extRng.right;
		final int index = col;
		// 首先判断对应的列的单元格
		int tempRow = srcLeft + index - exteLeft;
		// 若两区域宽度相同,先比较对应位置的列
		if(exteRight - exteLeft == srcRight - srcLeft){
			Object name = sourceSheet.getCellValue(srcTop, tempRow);
			if(valuesEqual(name, fieldName)){
				return tempRow;
			}
		}
		for (col = srcLeft; col <= srcRight; col++) {
			Object name = sourceSheet.getCellValue(srcTop, col);
			if(valuesEqual(name, fieldName)){
				return col;
			}
		}
		return -1;
	}
	
	/**
	 * 复位筛选。
	 * @param doc
	 *            活动表格行为器。
	 */
	public void resetFilter(SheetModel doc) {
		// Rows filtered on this sheet are cleared and the sheet's current criteria is set to null.
		clearFilterRows(doc);
		doc.setCurrentCriteria(null);
	}
	
	/**
	 * 复制源区域的行到目标区域中，nodup 为 true 时先去掉重复行。
	 * 
	 * @param doc
	 *            目标区域所在的表格。
	 * @param srcRng
	 *            源范围，矩形范围顶左右底。
	 * @param extRng
	 *            目标范围，矩形范围顶左右底。
	 * @param nodup
	 *            是否排除重复行
	 */
	private void copyRowsFrom(SheetModel doc, CellRange srcRng, CellRange extRng, boolean nodup) {
		int top = srcRng.getTop();
		// 若是不要求重复值,则需要去掉相同的行,然后再参与复制
		if (nodup) {
			int rowSize = srcRng.getBottom() - top + 1;
			int[] rows = new int[rowSize];
			for (int i = 0; i < rowSize; i++) {
				rows[i] = i + top;
			}
			rows = dedupeRows(sourceSheet, srcRng, rows);
			copyFilteredRows(extractSheet, rows, srcRng, extRng);
			return;
		}
		int left = srcRng.getLeft();
		int rowSize = srcRng.bottom - srcRng.top + 1;
		// Both bottoms are later cut to the source height by sendCopyCommand. For example, source
		// rows 2..6 and a target at row 10 give 14 or 15, and both are cut to 10 + 4 = 14.
		if(targetBlank){
			int[] arr = new int[extRng.right-extRng.left+1];
			int idx = 0;
			int headRow = extRng.top;
			for (int col = extRng.left; col <= extRng.right; col++) {
				final Object value = doc.getCellValue(headRow, col);
				int srcCol = this.findMatchingColumn(srcRng, extRng, value, col);
				if (srcCol != -1) {
					arr[idx++] = srcCol;
				}
			}
			sendCopyCommand(top,left,srcRng.bottom, srcRng.right, extRng.top, extRng.bottom+rowSize-1, extRng.left, extRng.right, null, arr);
		}else{
			sendCopyCommand(top,left,srcRng.bottom, srcRng.right, extRng.top, extRng.bottom+rowSize, extRng.left, extRng.right, null, null);
		}
	}
	
	/**
	 * 复制单个单元格的内容到目标区域
	 * @param i 源区域要拷贝内容的行索引
	 * @param j 源区域要拷贝内容的列索引
	 * @param m 目标区域要拷贝内容的行索引
	 * @param n 目标区域要拷贝内容的列索引
	 * @param destGrid 目标区域
	 */
	private void copyCell(int i, int j, int m, int n, GridModel destGrid) {
		// Indexes here are 1-based: the source is read at minus one, while the target grid is
		// written at m and n directly; an empty source cell leaves the target untouched.
		CellData userData = sourceSheet.getCellAt(i - 1, j - 1);
		if (userData == null) {
			return;
		}
		Object value = userData.getValue();
		DataModel dataModel = null; // 原图表数据模型
		// A formula is copied as its result, not as the formula; for chart-like results the source
		// data model is kept for the clone below.
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
			if (value instanceof ChartValue) {
				dataModel = ((ChartValue) value).getSourceData();
			} else if (value instanceof ObjectValue) {
				dataModel = ((ObjectValue) value).getChartRef().getDataSource();
			} else if (value instanceof ChartHolder) {
				dataModel = ((ChartHolder) value).getDataSource();
			}
		}
		// Chart, object and holder values, and text objects copied to another sheet, are cloned
		// against the target sheet's data; a ChartCellContent becomes 0L, and other values are
		// reused.
		if (!(value instanceof ChartValue)
				&& !(value instanceof ObjectValue)
				&& !(value instanceof ChartHolder)
				&& !(sourceSheet != extractSheet && (value instanceof TextObject))) {
			if (value instanceof ChartCellContent) {
				value = 0L;
			}
		} else {
			value = ((CellAttribute) value).clone(dataModel == null ? sourceSheet.getSheetData() : dataModel
					, -1, extractSheet.getSheetData(), -1,0);
		}
		// The new cell keeps the source style index, and an object value is attached to the
		// target's object layer at the 0-based position.
		CellData newData = ObjectCellPool.getCachedTypedCell(value, sourceSheet.getStyleIndex(i - 1, j - 1));
		if (newData.getValue() instanceof ObjectValue) {
			extractSheet.getObjectLayer().attach(extractSheet, m - 1, n - 1, (ObjectValue) newData.getValue());
		}
		destGrid.setCellAt(m, n, newData, 0);
	}
	
	/**
	 * 复制一行中的单元格数据到目标行
	 */
	private void copyRowRange(int row, int colSrc, int extToRow, int extFrCol, int extToCol, int[] arr, GridModel grid) {
		// With arr the target columns are filled from right to left, and arr holds 0-based source
		// columns. For example, arr {3,1} and extFrCol 6 copy source column 2 into column 7 and
		// source column 4 into column 6.
		if (arr != null) { // 若有特殊指定,则先按指定的位置放置数据
			int ofst = arr.length;
			int ec = extFrCol + arr.length;
			while (ofst-- > 0) {
				copyCell(row, arr[ofst] + 1, extToRow, --ec, grid);
			}
		} else { // 其他情况下,则正常复制
			// Without arr the columns line up one to one from the right; for example, colSrc 2,
			// extFrCol 5 and extToCol 7 copy 4 to 7, 3 to 6 and 2 to 5.
			int ec = extToCol;
			int sr = colSrc + extToCol - extFrCol;
			while (ec >= extFrCol) {
				copyCell(row, sr, extToRow, ec, grid);
				ec--;
				sr--;
			}
		}
	}
	
	/**
	 * 复制数据区域时,若是目标区域的单元格为空,则复制
	 * @param row 原数据要复制的行数
	 * @param col 列数
	 * @param extToRow 数据扩展区域
	 * @param extToCol 扩展列
	 * @param grid 数据扩展区域
	 */
	private void copyCellIfEmpty(int row, int col, int extToRow, int extToCol, GridModel grid) {
		// A target cell that already holds a value is kept, so existing header text in the extract
		// area survives the copy.
		CellData cellData = (CellData) grid.getCellAt(extToRow, extToCol);
		if(cellData !=null && cellData.getValue() != null){
			return;
		}
		copyCell(row, col, extToRow, extToCol, grid);
	}
	
	/**
	 * 复制一行数据到目标行，仅在目标单元格为空时复制，并按需重算目标行的行高
	 * 
	 * @param row
	 *            原行索引，从1开始。
	 * @param colSrc
	 *            原开始列索引，从1开始。
	 * @param extToRow
	 *            目标行索引，从1开始。
	 * @param extFrCol
	 *            目标开始列索引，从1开始。
	 * @param extToCol
	 *            目标结束列索引，从1开始。
	 * @param arr
	 *            指定复制的列集合。
	 * @param grid
	 *            目标区域
	 */
	private void copyRowsWithFormat(int row, int colSrc, int extToRow, int extFrCol, int extToCol, int[] arr,GridModel grid) {
		if (arr != null) { // 若有特殊指定,则先按指定的位置放置数据
			int ofst = arr.length;
			int ec = extFrCol + arr.length;
			while (ofst-- > 0) {
				copyCellIfEmpty(row, arr[ofst] + 1, extToRow, --ec, grid);
			}
		}else{ // 其他情况下,则正常复制
			int ec = extToCol;
			int sr = colSrc+extToCol - extFrCol;
			while (ec >= extFrCol) {
				copyCellIfEmpty(row, sr, extToRow, ec, grid);
				ec--;
				sr--;
			}
		}
		// The height of the target row is recomputed only when the row is not auto height and the
		// computed height differs; the 1-based row is shifted to 0-based here.
		if(!extractSheet.isAutoHeight(extToRow-1)){
			int h = RowHeightKit.getAutoRowHeight(extractSheet, extToRow-1);
			if( h != extractSheet.getRowHeight(extToRow-1)){
				extractSheet.setRowHeight(extToRow-1, h, false);
			}
		}
	}
	
	/**
	 * 设置原数据区域和结果区域所在的表格。
	 * 
	 * @param origin
	 *            原数据区域所在的表格
	 * @param extract
	 *            结果区域所在的表格
	 */
	public void setSheets(SheetModel origin, SheetModel extract) {
		// These two fields decide where later copies read from and write to, without resolving any
		// name.
		this.sourceSheet = origin;
		this.extractSheet = extract;
	}
	
	/**
	 * 复制数据并发送拷贝命令
	 * @param fromRow 原区域top
	 * @param fromCol 原区域left
	 * @param toRow 原区域bottom
	 * @param toCol 原区域right
	 * @param extToRow 扩展区域top
	 * @param extToCol 扩展区域bottom
	 * @param extFrCol 扩展区域left
	 * @param extToCol2 扩展区域right
	 */
	private void sendCopyCommand(int fromRow, int fromCol, int toRow, int toCol,
			int extToRow, int extToCol, int extFrCol, int extToCol2
			, int[] rows, int[] arr) {
		// Note that extToCol is the bottom row here. The destination is cut to the source size;
		// for example, source rows 2..6 and destination rows 10..20 become 10..14, and columns are
		// cut the same way.
		if(extToCol - extToRow > toRow - fromRow){
			extToCol = extToRow + toRow - fromRow;
		}
		if(extToCol2 - extFrCol > toCol - fromCol){
			extToCol2 = extFrCol + toCol - fromCol;
		}
		// copyBlock gets these ints by value, so its shift to 1-based indexes does not reach the
		// message below. The message carries the clamped 0-based bounds.
		// one undo step: Undo puts back what the cells copied into held
		emo.doors.undo.Change undo = extractSheet.snapshotRange(extToRow, extFrCol, rows == null ? extToCol - extToRow + 1 : rows.length,
				arr == null ? extToCol2 - extFrCol + 1 : arr.length);
		copyBlock(fromRow, fromCol, extToRow, extToCol, extFrCol, extToCol2,rows,arr);
		app.ss.util.EmbedSSUtil.postWorkbookEdit(undo, extractSheet.getWorkbook(), "\u9ad8\u7ea7\u7b5b\u9009");
		// 数据长度为rows长度加arr长度,以及前边固定的8个存储值并加上2个长度
		int rowsLength = rows == null ? 0 : rows.length;
		// The message array holds 8 fixed values, then the rows count or -1 followed by the rows,
		// then the arr count or -1 followed by arr. For example, rows {2,5} and no arr give length
		// 12, with data[8]=2, data[9..10]=2,5 and data[11]=-1.
		int[] data = new int[8+rowsLength+(arr == null ? 0 : arr.length) + 2];
		data[0] = sourceSheet.getSheetId();
		data[1] = extractSheet.getSheetId();
		data[2] = fromRow;
		data[3] = fromCol;
		data[4] = extToRow;
		data[5] = extToCol;
		data[6] = extFrCol;
		data[7] = extToCol2;
		// 若是需要复制的行及arr为空,则也要进行长度的存储
		if(rows != null){ //原区域行列索引
			data[8] = rowsLength;
			System.arraycopy(rows, 0, data, 9, rows.length);
			rowsLength +=9;
		}else{
			rowsLength = 9;
			data[8] = -1;
		}
		if(arr != null){ //复制到目标区域的索引
			data[rowsLength] = arr.length;
			System.arraycopy(arr, 0, data, rowsLength+1, arr.length);
		}else{
			data[rowsLength] = -1;
		}
		ShareMessages.sendIntMessage(extractSheet.getWorkbook(), "R", extractSheet.getWorkbook().getIdList(),
				extractSheet.getSelection(), null, data);
	}
	
	/**
	 * 将原区域中的行复制到目标区域中
	 * @param fromRow 原区域top
	 * @param fromCol 原区域left
	 * @param extToRow 扩展区域top
	 * @param extToCol 扩展区域bottom
	 * @param extFrCol 扩展区域left
	 * @param extToCol2 扩展区域right
	 * @param rows 要复制的行索引，为 null 表示复制全部行
	 * @param arr 选择性复制时对应的每一列的源列序号，以确定哪些列复制，哪些不复制。该数组为 null，表示复制选定的所有列。
	 */
	public void copyBlock(int fromRow, int fromCol, int extToRow, int extToCol, int extFrCol ,int extToCol2,int[] rows,int[] arr){
		// If the target block cannot take the change, nothing is copied and no flag is set.
		if (!canApplyToRange(extractSheet, extToRow, extFrCol, extToCol, extToCol2))
			return;
		DoorManager.createView(extractSheet.getWorkbook());
		DoorLayoutUtil.refreshCellRange(extractSheet.getWorkbook(), extractSheet, extToRow, extFrCol, extToCol, extToCol2);
		// From here all bounds are 1-based, to match copyCell and the grid writes.
		fromRow++; // 转成从1开始的索引
		fromCol++;
		extToRow++;
		extToCol++;
		extFrCol++;
		extToCol2++;
		int destRow = extToRow;
		// When the grid is smaller than the bottom-right corner of the copy, setting a null cell
		// at that corner makes it large enough.
		int bottom = rows == null ? extToCol : destRow+rows.length;
		int right = arr == null ? extToCol2 : extFrCol + arr.length;
		GridModel grid = extractSheet.getGrid();
		if(grid.getRowCount() < bottom || grid.getColumnCount() < right){
			grid.setCellAt(bottom, right, null, 0);
		}
		// With listed rows, the first one (the header) fills only empty target cells; later rows
		// overwrite. A row's height is recomputed when the target is not auto height and the
		// source height differs or the source row is auto height.
		if(rows != null && rows.length > 0){
			copyRowsWithFormat(rows[0]+1, fromCol, destRow++, extFrCol, extToCol2, arr, grid);
			for(int j=1; j < rows.length; ++j){
				copyRowRange(rows[j]+1, fromCol, destRow, extFrCol, extToCol2, arr , grid);
				if(!extractSheet.isAutoHeight(destRow-1)){
					int srcHeight = sourceSheet.getRowHeight(rows[j]);
                    int destHeight = extractSheet.getRowHeight(destRow-1);
                    if (srcHeight != destHeight || sourceSheet.isAutoHeight(rows[j])) {
                        int h = RowHeightKit.getAutoRowHeight(extractSheet, destRow - 1);
                        if (h != destHeight) {
                            extractSheet.setRowHeightWithFlags(destRow - 1, h, false, 0);
                        }
                    }
				}
				destRow++;
			}
		}else{
			// Without listed rows, consecutive source rows are copied: the first through
			// copyRowsWithFormat, then one to one until the bottom row extToCol.
			copyRowsWithFormat(fromRow++, fromCol, destRow++, extFrCol, extToCol2, arr , grid);
			for(int j=destRow; j <= extToCol; j++){
				copyRowRange(fromRow, fromCol, j, extFrCol, extToCol2, arr , grid);
				if (!extractSheet.isAutoHeight(j - 1) && ((sourceSheet.getRowHeight(fromRow - 1) != extractSheet
						.getRowHeight(j - 1)) || sourceSheet.isAutoHeight(fromRow-1))) {
					int h = RowHeightKit.getAutoRowHeight(extractSheet, j - 1);
					if (h != extractSheet.getRowHeight(j - 1)) {
						extractSheet.setRowHeightWithFlags(j - 1, h, false, 0);
					}
				}
				fromRow++;
			}
		}
		// 复制数据之后,连带相关的公式进行更新
		RecalcEngine.recalcRange(extractSheet.getWorkbook(), extractSheet,
				extToRow, extFrCol, extToCol, extToCol2);
		extractSheet.addFlags(16777216L);
	}

	/**
	 * 根据存储的数据刷新高级筛选所筛选的结果
	 */
	public void refresh() {
		// Without a source sheet nothing happens; a missing extract sheet falls back to the
		// source.
		SheetModel sheet = sourceSheet;
		if(sourceSheet == null) {
			return;
		}
		if(extractSheet == null){ //若是结果区域的sheet为空，则其与原sheet一致
			extractSheet = sourceSheet;
		}
		// The pending range and filtered rows are cleared before the rerun, so executeFilter
		// starts from an unfiltered sheet.
		sourceSheet.getDocument().getFlags().setOwner(null);
		sourceSheet.setPendingRange(null);
		clearFilterRows(sheet);
		// sync is false, so an in-place rerun broadcasts its request again; wasHidden then records
		// whether the run extracted.
		this.executeFilter(sourceSheet, pendingResult, appendMode, extractOnly,false);
		wasHidden = appendMode;
	}
	
	/**
	 * 准备筛选条件，该方法将根据是否有给定条件，或者选定范围等进行相应的筛选条件设置工作，
	 * 该方法将进行必要的数据范围确定等合法性检查。如果该方法成功执行，则该方法会建立有效的筛选范围。
	 * @param docx 工作簿
	 * @return 如果筛选范围已经完成有效设置，则返回 true； 否则，返回 false。
	 */
	private boolean prepareFilter(Workbook docx) {
		SheetModel doc = docx.getActiveSheet();
		FilterSource source = doc.getFilterSource();
		// The order matters. An existing filter source range wins, then an existing criteria, then
		// the selection, which is widened through filterByVector when CriteriaHelper.isDoorUnchanged
		// reports so.
		if (source != null) {
			pendingResult = new FilterResult(source.getRange(), null, null);
			return true;
		}
		FilterCriteria cr = doc.getFilterCriteria();
		if (cr != null) {
			pendingResult = cr;
			return true;
		}
		Vector sel = doc.getSelection();
		if (CriteriaHelper.isDoorUnchanged(doc, sel)) {
			return filterByVector(doc, sel);
		}
		// Otherwise the first selected range is checked as it is, and selectCriteriaRange reports
		// a selection with no data.
		return selectCriteriaRange(doc, asBlock(sel.get(0)), false);
	}

	/** A selection range (the sheet keeps emo.doors.CellRange) as the BlockRange used here. */
	private static BlockRange asBlock(Object range) {
		// Any other object is cast directly, so a value that is neither type throws
		// ClassCastException.
		if (range instanceof emo.doors.CellRange) {
			emo.doors.CellRange c = (emo.doors.CellRange) range;
			return new BlockRange(c.getStartRow(), c.getStartColumn(), c.getEndRow(), c.getEndColumn());
		}
		return (BlockRange) range;
	}

	/**
	 * 判断该行范围内(首列之后)是否有空单元格
	 * @param doc
	 * @param row
	 * @param left
	 * @param right
	 * @return 有空单元格返回 true
	 */
	private boolean hasEmptyCell(SheetModel doc, int row, int left, int right) {
		// The first column is skipped, so only the cells right of it are checked for null.
		for(int col=left+1;col<=right; col++){
			if(doc.getCellValue(row, col)==null){
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据数据区域和当前选择范围的起始单元格确定筛选范围
	 * @param doc
	 * @param currentSel 当前选择的范围
	 * @return
	 */
	private boolean filterByVector(SheetModel doc, Vector currentSel) {
		// The data block around the sheet is narrowed by CriteriaHelper to the part that holds the
		// selection's start cell, and the result is treated as already narrowed.
		BlockRange dataRange = DataRangeFinder.findDataRange(doc); //返回连续的单元格范围
		BlockRange selectRange = asBlock(currentSel.get(0));
		int startRow = selectRange.getStartRow();
		int startCol = selectRange.getStartCol();

		BlockRange criteriaRange = CriteriaHelper.shrinkDoorRange(doc, dataRange, startRow, startCol);

		return selectCriteriaRange(doc, criteriaRange, true);
	}
	
	/**
	 * 选取的范围若符合筛选范围，则将其设置为当前筛选条件
	 * @param doc
	 * @param crit 选择范围
	 * @param shrinked 是否为收缩后的范围
	 * @return
	 */
	private boolean selectCriteriaRange(SheetModel doc, BlockRange crit, boolean shrinked) {
		// When the trim finds no data but the range came from filterByVector, no message is shown
		// and the untrimmed bounds are used.
		crit = (BlockRange) crit.clone(); //复制一份,避免修改原选区
		if(trimRangeToData(crit, doc) == null && !shrinked){
			MessageBox.show("w10377");
			return false;
		}
		int row1 = crit.getStartRow();
		int row2 = crit.getEndRow();
		int col1 = crit.getStartCol();
		int col2 = crit.getEndCol();
		// A single row is rejected unless it is one blank cell; that case is accepted with an
		// empty FilterResult, so the dialog starts with no range.
		if(row1 == row2){
			if(col1 == col2 && doc.getCellValue(row1, col1) == null){ //若选择的范围是单个空单元格
				pendingResult = new FilterResult(null, null, null);
				return true;
			}
			boolean blank = true;
			for(int col=col1; col <= col2; col++){
				if(doc.getCellValue(row1, col) != null){
					blank = false;
					break;
				}
			}
			if(blank){
				MessageBox.show("w10377");
			}else{
				MessageBox.show("w10314");
			}
			return false;
		}else if(hasEmptyCell(doc, row1, col1, col2) || !hasChangedRows(doc, row1, col1, col2)){ // 首行有空单元格或格式与数据行相同时提示用户
			int ret = MessageBox.show("w20311");
			if (ret == 2) {
				return false;
			}
			if(ret == 0){
				pendingResult = new FilterResult(new CellRange(col1, col2, row1, row2), null, null);
				return true;
			}
		}
		pendingResult = new FilterResult(new CellRange(col1, col2, row1, row2), null, null);
		return true;
	}

	/**
	 * 判断指定的区域是否为空区域。
	 * @param doc
	 *            检查的表格行为器
	 * @param w1
	 *            起始行
	 * @param w2
	 *            结束行
	 * @param h1
	 *            起始列
	 * @param h2
	 *            结束列
	 */
	private boolean isBlockEmpty(SheetModel doc, int w1, int w2, int h1, int h2) {
		// Here w1..w2 are rows and h1..h2 are columns, and the scan returns at the first non-null
		// value.
		for (int row = w1; row <= w2; row++) {
			for (int col = h1; col <= h2; col++) {
				Object value = doc.getCellValue(row, col);
				if (value != null) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 收缩筛选范围到包含数据的最小矩形区域
	 * @param crit
	 * @param doc
	 * @return 区域内没有数据时返回 null
	 */
	private BlockRange trimRangeToData(BlockRange crit, SheetModel doc) {
		int row1 = crit.getStartRow();
		int row2 = crit.getEndRow();
		int col1 = crit.getStartCol();
		int col2 = crit.getEndCol();
		// The minimums start at the far corner and the maximums at -1, so newCol2 stays -1 when no
		// cell has a value. For example, values at (2,1) and (4,2) inside rows 0..9 and columns
		// 0..3 trim the range to rows 2..4 and columns 1..2.
		int newRow1 = row2;
		int newCol1 = col2;
		int newRow2 = -1;
		int newCol2 = -1;
		CellIterator cit = doc.getCellIterator(row1, col1, row2, col2);
		while (cit.hasNext()) {
			CellData cell = (CellData) cit.next();
			int row = cit.getRow();
			int col = cit.getColumn();
			if (cell.getValue() != null) {
				newRow1 = newRow1 > row? row: newRow1;
				newRow2 = newRow2 < row? row: newRow2;
				newCol1 = newCol1 > col? col: newCol1;
				newCol2 = newCol2 < col? col: newCol2;
			}
		}
		if(newCol1 == -1 || newCol2 == -1){
			return null;
		}
		crit.setBounds(newRow1, newCol1, newRow2, newCol2);
		return crit;
	}
	
	/**
	 * 判断筛选范围首行与下一行的值类型是否有不同
	 * @param doc 活动表格行为器。
	 * @param row 行号
	 * @param col1 左列
	 * @param col2 右列
	 */
	private boolean hasChangedRows(SheetModel doc, int row, int col1, int col2) {
		// This returns true when the header looks unlike data: the first column is compared down
		// one row, then every other cell of both rows is compared with the type of the header's
		// second cell.
		GridModel grid = doc.getGrid();
		//首行的第1个单元格
		Object obj = grid.getValueAt(row, col1);
		CellStyle style1 = doc.getCellStyle(row ,col1);
		// 判断首列上下两个单元格的类型是否相同
		if(cellValueDiffers(obj ,style1, doc.getCellValue(row+1, col1), doc.getCellStyle(row+1, col1))){
			return true;
		}
		int flag = CriteriaHelper.valueType(grid.getValueAt(row, col1 + 1), doc.getCellStyle(row, col1 + 1));
		// 判断其余单元格是否与首行第2列的类型不一样
		for(int i=row; i <= row+1; i++){
			for(int j = col1+1; j<= col2;j++){
				if(flag != CriteriaHelper.valueType(grid.getValueAt(i, j), doc.getCellStyle(i, j))){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @param obj 第一个单元格的值
	 * @param style1 第一个单元格的格式
	 * @param value2 第二个单元格的值
	 * @param style2 第二个单元格的格式
	 * @return 若是单元格值类型不相同，则返回true,否则返回false
	 */
	private boolean cellValueDiffers(Object obj, CellStyle style1,
			Object value2, CellStyle style2) {
		// valueType maps a value and its style to an int, and only the equality of the two results
		// decides.
		int style = CriteriaHelper.valueType(obj, style1);
		int style_ = CriteriaHelper.valueType(value2, style2);
		return style != style_;
	}

	
	/**
	 * 设置筛选条件及选项
	 * @param fr 筛选条件
	 * @param window 是否将结果复制到目标区域
	 * @param newSelection 是否排除重复行
	 */
	public void applySelection(FilterCriteria fr, boolean window,
			boolean newSelection) {
		// These values are what refresh later passes to executeFilter as the range, the extract
		// flag and the nodup flag.
		pendingResult = fr;
		appendMode = window;
		extractOnly = newSelection;
	}

	/**
     * 获取当前筛选条件
     * @return 当前筛选条件
     */
	public FilterCriteria getRange() {
		// This returns the range last stored by prepareFilter, selectCriteriaRange or
		// applySelection, which may be null before either runs.
		return pendingResult;
	}

	/**
	 * The package setters let code in this package place the sheets read by the helpers without
	 * resolving range names.
	 */
	void setSourceSheet(SheetModel sheet){
		sourceSheet = sheet;
	}

	void setCriteriaSheet(SheetModel sheet){
		criteriaSheet = sheet;
	}

	void setExtractSheet(SheetModel sheet){
		extractSheet = sheet;
	}
}
