package app.sheet.select;

import app.doc.model.PaintOverlay;
import app.model.sheet.SheetModel;
import app.commands.RefreshHelper;
import app.input.SheetView;
import app.sheet.layout.CellUtil;
import app.sheet.layout.ProtectUtil;

import emo.doors.CellRange;
import emo.doors.Disposable;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

/**
 * Drives cell selection on a SheetView: single cells, rectangular ranges grown to cover merged
 * ranges, whole rows or columns, and keyboard moves. Rows run 0..1048575 and columns 0..16383
 * throughout.
 */
public class CellDragController implements Disposable, PaintOverlay
{	
	private static Font font;

	private static final int SINGLE = 1;
	
	private SelectionModel selectionModel;
	private CellRange activeTarget;
	private Rectangle changedBounds;
	private Rectangle bounds2, bounds3 = new Rectangle(0, 0, 0, 16);
	private SheetView view;
	
    private String label; 
    private CellRange[] doors; 
    private Rectangle[] boundsRects; 
    private Vector doorList; 
    private int flags; 
    private boolean dirty; 
    private boolean dirty3; 
    private boolean disposed; 
    private int anchorX;
    private int anchorY;
	private int activeIndex;

	private int limitX, limitY;
	
	/**
	 * anchorX is a row and anchorY a column, despite the names. When both are -1 the extend
	 * methods fall back to a fresh selection instead of extending.
	 */
	private int markerIndex;
	private int anchorRow;
	private int anchorCol;
	private int cellIndex;
	private int dragArea;
	private int dragCol;
	private boolean extendMode;
	
	public void selectCell(int row, int col, boolean reload) {
		selectRegion(row, col, row, col, reload, 8);
	}

    public void selectCellWithMode(int row, int col, int mode) {
		selectRegion(row, col, row, col, true, mode);
    }
	
	private void selectRegion(int startRow, int startCol, int endRow, int endCol, boolean reload, int type){
		applySelection(startRow, startCol, endRow, endCol, -1, -1, reload, type);
	}
	
	/**
	 * Out-of-range input is rejected here, not clamped. An active cell outside the requested
	 * corners, including the -1, -1 passed by selectRegion, falls back to the top-left of the
	 * merged-range-adjusted range.
	 */
	private void applySelection(int startRow, int startCol, int endRow, int endCol, int activeRow, int activeCol, boolean reload, int type){
		if (startRow < 0 || startCol < 0 || startRow > 1048575
				|| startCol > 16383 || endRow < 0
				|| endCol < 0 || endRow > 1048575 || endCol > 16383){
			return;
		}
		final CellRange cellRange = mergeRange(startRow, startCol, endRow, endCol);
		if (!view.getSheetPane().getSelectionFilter().accepts(new CellRange[]{cellRange})) {
			return;
		}
		final Rectangle newBounds = this.rangeBounds(cellRange);
		// This is checked against the requested corners, not the grown range, so an active cell
		// may end up anywhere inside the grown range.
		if(activeRow < startRow || activeRow > endRow || activeCol < startCol || activeCol > endCol){
			activeRow = cellRange.getStartRow(); activeCol = cellRange.getStartColumn();
		}
		anchorX = activeRow; anchorY = activeCol;
		
		selectionModel.selectRange(cellRange, newBounds, activeRow, activeCol, type);
		loadModel(reload);
		
		RefreshHelper.refresh(this.view.getContainer(), selectionModel.getSelection(), this.view.getOriginX(), this.view.getOriginY());
	}
	
	/**
	 * Pixel rectangle from the left of col1 and top of row1, spanning through col2 and row2
	 * inclusive.
	 */
	private Rectangle rangeBounds(final CellRange range) {
		final int row1 = range.getStartRow();
        final int col1 = range.getStartColumn();
        final int row2 = range.getEndRow();
        final int col2 = range.getEndColumn();
        final int state = view.getViewState();
        final int startX = view.getColumnX(state, col1, false);
        final int startY = view.getRowY(state, row1, false);
        final int width = view.getColumnsWidth(col1, col2);
        final int height = view.getRowsHeight(row1, row2);
        return new Rectangle(startX, startY, width, height);
    }

    /**
     * Clamps only the upper limits, then orders the corners so start <= end. Negative input passes
     * through unchanged.
     */
    public CellRange mergeRange(int startRow, int startCol, int endRow, int endCol) {
		boolean uniteContain = true;
		if (startRow > 1048575) startRow = 1048575;
		if (endRow > 1048575) endRow = 1048575;
		if (startCol > 16383) startCol = 16383;
		if (endCol > 16383) endCol = 16383;
		if(startRow > endRow){
			int temp = startRow;  startRow = endRow; endRow = temp;
		}
		if (startCol > endCol) {
			int temp = startCol; startCol = endCol; endCol = temp;
		}
		final Vector doors = this.view.getSheetModel().getMergedRanges();
		// A full-row or full-column span is never grown. It becomes the one merged range that
		// wholly contains it, if any.
		if ((startRow == 0 && endRow == 1048575) || (startCol == 0 && endCol == 16383)) {
			if (doors != null) {
				for (Iterator iterator = doors.iterator(); iterator.hasNext();) {
					final CellRange child = (CellRange) iterator.next();
					if (startRow >= child.getStartRow() && endRow <= child.getEndRow() && startCol >= child.getStartColumn() && endCol <= child.getEndColumn()) {
						return child;
					}
				}
			}
			return new CellRange(startRow, startCol, endRow, endCol);
		}
		// grow the range until no merged range crosses its border
		while (doors != null && doors.size() != 0) {
			if (!uniteContain) {
				break;
			}
			uniteContain = false;
			for (int indexChild = doors.size()-1; indexChild >= 0; indexChild--) {
				final CellRange child = (CellRange) doors.get(indexChild);
				final int row1 = child.getStartRow();
				final int col1 = child.getStartColumn();
				final int row2 = child.getEndRow();
				final int col2 = child.getEndColumn();
				if (startRow <= row2 && endRow >= row1 && startCol <= col2 && endCol >= col1) {
					if (row1 < startRow) {
						startRow = row1;
						uniteContain = true;
					}
					if (col1 < startCol) {
						startCol = col1;
						uniteContain = true;
					}
					if (row2 > endRow) {
						endRow = row2;
						uniteContain = true;
					}
					if (col2 > endCol) {
						endCol = col2;
						uniteContain = true;
					}
				}
			}
		}
		return new CellRange(startRow, startCol, endRow, endCol);
	}
	
    public void extendTo(int row, int col) {
		extendToWithMode(row, col, 8);
	}
	
    /**
     * dir 0 moves the start corner to (dRow, dCol). dir 1 grows the range to include both that
     * cell and the anchor. Other values change nothing.
     */
    public void resizeSelection(int dRow, int dCol, int dir) {
        final CellRange range = this.getSelectedDoor();
        final int startRow = range.getStartRow();
        final int startCol = range.getStartColumn();
        final int endRow = range.getEndRow();
        final int endCol = range.getEndColumn();
        int newStartRow = startRow;
        int newStartCol = startCol;
        int newEndRow = endRow;
        int newEndCol = endCol;
        switch (dir) {
            case 0: {
                newStartRow = dRow;
                newStartCol = dCol;
                break;
            }
            case 1: {
                newStartRow = ((startRow > dRow) ? dRow : startRow);
                newStartCol = ((startCol > dCol) ? dCol : startCol);
                newEndRow = ((this.anchorX > dRow) ? this.anchorX : dRow);
                newEndCol = ((this.anchorY > dCol) ? this.anchorY : dCol);
                break;
            }
        }
        // setRange runs only on a real change, so an unchanged range causes no reload or repaint.
        if (newStartRow != startRow || newStartCol != startCol || newEndRow != endRow || newEndCol != endCol) {
            this.setRange(newStartRow, newStartCol, newEndRow, newEndCol, true, false, 8);
        }
    }

    public void extendToWithMode(int row, int col, int mode) {
		if (row < 0 || col < 0 || row > 1048575 || col > 16383)  return;
		if (anchorX == -1 && anchorY == -1) {
			selectCell(row, col, true);
			return;
		}
		if (!this.view.getSheetPane().getSelectionFilter().accepts(new CellRange[]{new CellRange(anchorX, anchorY, row, col)})) {
			return;
		}
		setRange(anchorX, anchorY, row, col, true, true, mode);
	}

	private void setRange(int startRow, int startCol, int endRow, int endCol, boolean reload, boolean refresh, int type){
		if(startRow > endRow){
			final int temp = startRow; startRow = endRow; endRow = temp;
		}
		if(startCol > endCol){
			final int temp = startCol; startCol = endCol; endCol = temp;
		}
		boolean uniteContain;
		// && binds tighter than ||. Growth is skipped only when refresh is false and the range
		// spans all rows or all columns. The refresh flag does not affect the repaint at the end.
		if (refresh || (startRow != 0 || endRow != 1048575) && (startCol != 0 || endCol != 16383)) {
			uniteContain = true;
			final Vector doors = this.view.getSheetModel().getMergedRanges();
			while (doors != null && doors.size() != 0) {
				if (!uniteContain) {
					break;
				}
				uniteContain = false;
				for (int indexChild = doors.size()-1; indexChild >= 0; indexChild--) {
					final CellRange child = (CellRange) doors.get(indexChild);
					final int row1 = child.getStartRow();
					final int col1 = child.getStartColumn();
					final int row2 = child.getEndRow();
					final int col2 = child.getEndColumn();
					if (startRow <= row2 && endRow >= row1 && startCol <= col2 && endCol >= col1) {
						if (row1 < startRow) {
							startRow = row1;
							uniteContain = true;
						}
						if (col1 < startCol) {
							startCol = col1;
							uniteContain = true;
						}
						if (row2 > endRow) {
							endRow = row2;
							uniteContain = true;
						}
						if (col2 > endCol) {
							endCol = col2;
							uniteContain = true;
						}
					}
				}
			}
		}
		final int state = view.getViewState();
		final Rectangle newBounds = new Rectangle(view.getColumnX(state, startCol, false), view.getRowY(state, startRow, false), view.getColumnsWidth(startCol, endCol),
				view.getRowsHeight(startRow, endRow));
		this.selectionModel.resizeRange(new CellRange(startRow, startCol, endRow, endCol), newBounds, type);
		this.loadModel(reload);
		RefreshHelper.refresh(this.view.getContainer(), this.selectionModel.getSelection(),	this.view.getOriginX(), this.view.getOriginY());
	}
   
	/**
	 * count 0 selects rows and count 1 selects columns. index is the first row or column, and
	 * anchor becomes the last.
	 */
	public void selectWholeRowOrColumn(int index, int count, boolean reload){
		if(index < 0) return;
		if(count == 0 && index > 1048575 || count == 1 && index > 16383)  return;
		final SheetModel model = view.getSheetModel();
		// First visible row and column of pane 0, moved past hidden ones so the active cell lands
		// on a shown cell. They stop at the last index if every later one is hidden.
		int startX = view.getFirstRow(0); int startY = view.getFirstColumn(0);
		//此过程意在支持隐藏行/列的整列/整行选中
		while(model.isRowHidden(startX)) {
			if(startX < 1048575) startX++; else break;
		}
		while(model.isColumnHidden(startY)) {
			if(startY < 16383) startY++; else break;
		}
		int anchor = index; boolean need = true;
		CellRange selected = null;
		CellRange tmp;
		Vector doors = model.getMergedRanges();
		if(doors != null && doors.size() != 0){
			for(int indexChild = doors.size()-1; indexChild >= 0; indexChild--){
				tmp = (CellRange)doors.get(indexChild);
				int row1 = tmp.getStartRow(); int column1 = tmp.getStartColumn();
				int row2 = tmp.getEndRow(); int column2 = tmp.getEndColumn();
				if(count == 0){
					if(tmp.contains(index, startY)) selected = new CellRange(tmp);
					// Only merged ranges spanning every column can widen a row band. The first
					// overlapping one widens it, then the search stops. need = false records that
					// it was widened.
					if(column1 == 0 && column2 == 16383){//检测当前行是否有合并的单元格
						if(index <= row2 && anchor >= row1){
							if(index > row1){
								index = row1; need = false;
							}
							if(anchor < row2){
								anchor = row2; need = false;
							}
							break;
						}
					}
				}
				else if(count == 1){
					if(tmp.contains(startX, index)) selected = new CellRange(tmp);

					if(row1 == 0 && row2 == 1048575){//检测当前列是否有合并的单元格
						if(index <= column2 && anchor >= column1){
							if(index > column1){
								index = column1; need = false;
							}
							if(anchor < column2){
								anchor = column2; need = false;
							}
							break;
						}
					}
				}
			}
		}

		final int width, height;
		Rectangle range;
		CellRange row = new CellRange();
		if(count == 0){//设置需要选中状态跨越的行范围
			row = new CellRange(index, 0, anchor, 16383);
		}
		else {//设置需要选中状态跨越的列范围
			row = new CellRange(0, index, 1048575, anchor);
		}
		// A rejected band still marks the header full-selected and reloads, but leaves the
		// selection model unchanged.
		if(!this.view.getSheetPane().getSelectionFilter().accepts(new CellRange[]{row})) {
			view.getSheetPane().getHeader().setFullSelected(true);
			this.loadModel(reload);
			return;
		}
		int columnWidth;//计算选中后选区跨越的高度,宽度
		if(count == 0){
			anchorX = index; anchorY = startY;
			// Only when the active cell sits in a merged range more than one row tall and the band
			// was not widened.
			if (selected != null && selected.getStartRow() != selected.getEndRow() && need) {
				anchorY = findNextFreePos(doors, anchorX, anchorY, false);
				if (anchorY > 16383) {//不存在空闲的位置
					anchorY = startY;
					int row1 = selected.getStartRow(); int row2 = selected.getEndRow();
					if (index > row1) {
						anchorX = row1; index = row1;
					}
					anchor = row2;
				}
			}
			range = view.getCellBounds(0, index, 0, false);
			width = computeFullWidth();
			range.width = width;
			// Height runs from the top of the first row to the bottom of the anchor row. Example:
			// first row at y=40, anchor row at y=100 with height 20, gives height 80.
			if(index != anchor){
				final Rectangle last = view.getCellBounds(0, anchor, 0, false);
				columnWidth = last.y + last.height;
				range.height = columnWidth - range.y;
			}
		}
		else{
			// Any count other than 0 or 1 stops here, after the header was already marked.
			if(count != 1) return;
			anchorX = startX; anchorY = index;
			if (selected != null && selected.getStartColumn() != selected.getEndColumn() && need) {
				anchorX = findNextFreePos(doors, anchorX, anchorY, true);
				if (anchorX > 1048575) {//不存在空闲的位置
					anchorX = startX;
					int column1 = selected.getStartColumn();  int column2 = selected.getEndColumn();
					if (index > column1) {
						anchorY = column1; index = column1;
					}
					anchor = column2;
				}
			}
			range = view.getCellBounds(0, 0, index, false);
			height = computeFullHeight();//计算选中后选区跨越的高度
			range.height = height;
			if(index != anchor){
				final Rectangle last = view.getCellBounds(0, 0, anchor, false);
				columnWidth = last.x + last.width;
				range.width = columnWidth - range.x;
			}
		}view.getSheetPane().getHeader().setFullSelected(true);
		// index and anchor may have moved in the active-cell step after the filter check, so the
		// range is rebuilt.
		if(count == 0) row.setBounds(index, 0, anchor, 16383);
		else row.setBounds(0, index, 1048575, anchor);
		this.selectionModel.selectRange(row,  new Rectangle(range.x, range.y, range.width, range.height), anchorX, anchorY,	0);
		this.loadModel(reload);
		RefreshHelper.refresh(this.view.getContainer(), this.selectionModel.getSelection(),	this.view.getOriginX(), this.view.getOriginY());
	}
	
	/*
	 * 选区扩出整行/整列的时候重置整个选区
	 */
	public void extendWholeRowOrColumn(int anchor, int count, boolean reload){
		// Extends from the current anchor to the row or column anchor. When extending up or left,
		// the two ends are swapped and a flag records the direction.
		if(anchor < 0) return;//anchor 意义是同一行列集start中最后一个值
		if(count == 0 && anchor > 1048575 || count == 1 && anchor > 16383) return;
		if(this.anchorX == -1 && this.anchorY == -1) {
			this.selectWholeRowOrColumn(anchor, count, reload);
			return;
		}

		boolean inversed = false, vertical = false;
		int start = 0, start2 = 0;
		Rectangle bounds, rect;
		CellRange obj;

		Vector doors = view.getSheetModel().getMergedRanges();
		int column;
		if(count == 0){
			start = this.anchorX;
			if(start > anchor){//向上扩选
				inversed = true;//设置反转标志
				column = start;
				start = anchor; anchor = column;
			}
			if(doors != null){
				for(int indexChild = doors.size()-1; indexChild >= 0; indexChild--){
					obj = (CellRange)doors.get(indexChild);
					// Rows only: if the end row sits in a merged range that also covers start, the
					// end moves to that range's last row.
					if(obj.contains(anchor, anchorY)){
						if(start >= obj.getStartRow() && anchor < obj.getEndRow()) anchor = obj.getEndRow();
						break;
					}
				}
			}
		}
		else{
			if(count != 1) return;
			start2 = this.anchorY;
			if(start2 > anchor){//向左扩选
				vertical = true;//设置反转标志
				column = start2;
				start2 = anchor; anchor = column;
			}
		}

		if(doors != null && doors.size() != 0){
			int row1, row2, column1, column2; boolean changed = true;
			// Only merged ranges spanning the full other dimension count. The band grows only
			// while it lies wholly inside one of them. An inverted band's end also moves to the
			// end of the merged band it falls in.
			while(changed){
				changed = false;
				for(int indexChild = doors.size()-1; indexChild >= 0; indexChild--){
					obj = (CellRange)doors.get(indexChild);
					row1 = obj.getStartRow(); column1 = obj.getStartColumn();
					row2 = obj.getEndRow(); column2 = obj.getEndColumn();
					if(count == 0){
						if(column1 != 0 || column2 != 16383) continue;

						if(inversed && anchor < row2 && anchor >= row1) anchor = row2;

						if(start <= row2 && anchor >= row1){
							if(start >= row1 && anchor <= row2){
								if(start > row1){
									start = row1;
									changed = true;
								}
								if(anchor < row2){
									anchor = row2;
									changed = true;
								}
							}
						}
					}
					else if(count == 1){
						if(row1 != 0 || row2 != 1048575) continue;

						if(vertical && anchor < column2 && anchor >= column1) anchor = column2;

						if(start2 <= column2 && anchor >= column1){
							if(start2 >= column1 && anchor <= column2){
								if(start2 > column1){
									start2 = column1;
									changed = true;
								}
								if(anchor < column2){
									anchor = column2;
									changed = true;
								}
							}
						}
					}
				}
			}
		}

		// Top-left pixel of the new range. For rows start2 is 0, and for columns start is 0.
		rect = view.getCellBounds(0, start, start2, false);
		int startX = rect.x; int startY = rect.y;
		if(count == 0){
			if(!canSelect(start, start2, anchor, 16383)) return;
			rect = view.getCellBounds(0, anchor, 0, false);
			int width = computeFullWidth();
			int height = rect.y + rect.height - startY;
			bounds = new Rectangle(startX, startY, width, height);
			this.selectionModel.resizeRange(new CellRange(start, start2, anchor, 16383), bounds, 0);
			this.loadModel(reload);
		}
		else{
			if(!canSelect(start, start2, 1048575, anchor)) return;
			rect = view.getCellBounds(0, 0, anchor, false);
			int width = rect.x + rect.width - startX;
			int height = computeFullHeight();
			bounds = new Rectangle(startX, startY, width, height);
			this.selectionModel.resizeRange(new CellRange(start, start2, 1048575, anchor), bounds, 0);
			this.loadModel(reload);
		}
		RefreshHelper.refresh(this.view.getContainer(), this.selectionModel.getSelection(),	0, 0);
	}

	/**
	 * 判断选区是否可以选
	 * 判断sheet保护状态
	 * */
	private boolean canSelect(int startRow, int startCol, int endRow, int endCol){
		SheetModel model = view.getSheetModel();
		int attr = 0;
		if(model.isProtected()){
			attr = model.getProtectionFlags();
			if((attr&2) == 0){
				return false;
			}
			else if((attr&1) == 0 && 
					ProtectUtil.hasLockedCells(model, startRow, startCol, endRow, endCol)){
				return false;
			}
		}
		return true;
	}
	/*
	 * 选整列
	 */
	public void selectActiveColumn(){
		if(doors == null || doors.length < 1) return;
		SheetModel model = view.getSheetModel();
		// Any protection blocks this, whatever flags canSelect would read.
		if(model.isProtected()) return;
		int startCol = doors[activeIndex].getStartColumn();  int endCol = doors[activeIndex].getEndColumn();
		if(!canSelect(0, startCol, 1048575, endCol)) return;
		Rectangle rect = view.getCellBounds(0, 0, startCol, false);
		rect.width = view.getColumnsWidth(startCol, endCol);
		rect.height = computeFullHeight();
		this.selectionModel.resizeRange(new CellRange(0, startCol, 1048575, endCol), rect, 8);
		this.loadModel(true);
	}

	/*
	 * 选整行
	 */
	public void selectActiveRow(){
		if(doors == null || doors.length < 1) return;
		int startRow = doors[activeIndex].getStartRow(); int endRow = doors[activeIndex].getEndRow();
		if(!canSelect(startRow, 0, endRow, 16383)) return;
		Rectangle rect = view.getCellBounds(0, startRow, 0, false);
		rect.height = view.getRowsHeight(startRow, endRow);
		rect.width = computeFullWidth();
		this.selectionModel.resizeRange(new CellRange(startRow, 0, endRow, 16383), rect, 8);
		this.loadModel(true);
	}

    public void shiftLeft(boolean context) {
		if(doors.length>0){
			this.moveSelectionBy(0-doors[activeIndex].getStartRow(), 0, context);
        }
    }

    public void shiftUp(boolean context) {
		if(doors.length>0){
			this.moveSelectionBy(0, 0-doors[activeIndex].getStartColumn(), context);
        }
    }

	/**
	 * From inside a merged range the step starts at its far edge in the direction of travel, so a
	 * move leaves the merge instead of landing in it. Example: anchor in merged rows 3..5, dRow 1
	 * gives row 6.
	 */
	public int[] moveCursor(boolean reset, int dRow, int dCol) {
		int iRow = anchorX, iCol = anchorY;
		final CellRange cellRange = CellUtil.findDoorAt(view.getSheetModel(), anchorX, anchorY);
		if (cellRange != null) {
			if (dRow < 0) {
				iRow = cellRange.getStartRow();
			}
			if (dRow > 0) {
				iRow = cellRange.getEndRow();
			}
			if (dCol < 0) {
				iCol = cellRange.getStartColumn();
			}
			if (dCol > 0) {
				iCol = cellRange.getEndColumn();
			}
		}
		// step over hidden rows or columns
		if (dRow == 1 || dRow == -1) {
			final SheetModel model = this.view.getSheetModel();
			while (iRow + dRow >= 0 && iRow + dRow <= 1048575 && model.isRowHidden(iRow + dRow)) {
				iRow += dRow;
			}
		} else if (dCol == 1 || dCol == -1) {
			final SheetModel model = this.view.getSheetModel();
			while (iCol + dCol >= 0 && iCol + dCol <= 16383 && model.isColumnHidden(iCol + dCol)) {
				iCol += dCol;
			}
		}
		iRow += dRow;
		iCol += dCol;
		if (iRow < 0) {
			iRow = 0;
		}
		else if (iRow > 1048575) {
			iRow = 1048575;
		}
		if (iCol < 0) {
			iCol = 0;
		}
		else if (iCol > 16383) {
			iCol = 16383;
		}
		if (!reset) {
			// Target snaps to the top-left of any merged range there. A single cell never spans
			// all rows or columns, so setRange still grows it over merges.
			final CellRange cellRangeNew = CellUtil.findDoorAt(this.view.getSheetModel(), iRow, iCol);
			if (cellRangeNew != null) {
				iRow = cellRangeNew.getStartRow();
				iCol = cellRangeNew.getStartColumn();
			}
			this.anchorX = iRow;
			this.anchorY = iCol;
			this.setRange(iRow, iCol, iRow, iCol, true, false, 8);
			this.setCursor(iRow, iCol);
		}
		else {
			this.selectCell(iRow, iCol, true);
		}
		return new int[] { iRow, iCol };
	}
    
	public int[] navigate(int dRow, int dCol, boolean doJump) {
		// End mode wins and is cleared after one use. In mode 2 the first move resets the
		// selection, and later moves keep the anchor until the mark is cleared.
		if (view.getKeyState().isEndMode()) {
			final int[] result = doJump ? this.extendRange(dRow,
					dCol) : this.jumpToEdge(dRow, dCol);
			this.view.getKeyState().clearEndMode();
			return result;
		}
		else if (this.view.getKeyState().getMode() == 2) {
			final int[] result = this.moveCursor(!view.getKeyState().isMarked(), dRow, dCol);
			this.view.getKeyState().setMarked(true);
			return result;
		}
		if (doJump) {
			return this.expandRange(dRow, dCol);
		}
		return this.locateCursor(dRow, dCol, true, false);
	}

	/**
	 * Row and column targets are found independently from the same anchor cell, so a diagonal
	 * request moves both.
	 */
	private int[] jumpToEdge(final int iVertDir, final int iHorizDir) {
		final int[] aResult = new int[2];
		int newRow = anchorX, newCol = anchorY;
        SheetModel model = view.getSheetModel();
        if (iVertDir < 0) {
            newRow = CellUtil.findStartOfRowData(model, anchorX, anchorY);
        } else if (iVertDir > 0) {
            newRow = CellUtil.findEndOfRowData(model, anchorX, anchorY);
        }
        if (iHorizDir < 0) {
            newCol = CellUtil.findStartOfColData(model, anchorX, anchorY);
        } else if (iHorizDir > 0) {
            newCol = CellUtil.findEndOfColData(model, anchorX, anchorY);
        }
        selectAt(newRow, newCol);
        aResult[0] = newRow;
        aResult[1] = newCol;
        return aResult;
	}
}
