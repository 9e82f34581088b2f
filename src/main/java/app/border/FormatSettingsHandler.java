/*
 * Gathers the formatting shared by every cell of the current selection into a CellFormat for the
 * cell-format dialog, and turns the dialog's edited CellFormat back into a CellStyle that carries
 * only the attributes that changed. buildState walks each selected range and resolves each cell's
 * style by falling back from cell to row, column and sheet default. It passes that style, with the
 * first cell's style, to accumulateStyle, which clears a uniform flag for every attribute that
 * differs; the flags then decide whether each dialog field shows a value or a mixed marker.
 * buildState must run before applyState, which compares against the originalState snapshot and
 * then clears it.
 */
package app.border;

import app.command.BorderCommand;
import app.conditional.PictureInserter;
import app.input.SheetView;
import app.shape.ShapeList;
import app.model.sheet.SheetModel;
import app.sheet.StyleListener;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.ss.util.ValueUtil;
import app.style.CellFormat;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.ss.dialog.format.CellFormatDialog;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.util.Vector;

public class FormatSettingsHandler implements StyleListener
{
	/**
	 * Each uniform flag starts true in the constructor and is only ever set to false, by
	 * buildState, accumulateStyle or checkRangeStyle; nothing resets them, so once an attribute is
	 * found mixed it stays mixed for this instance.
	 */
	private boolean uniformFormat;
	private boolean uniformWrap;
	private boolean uniformAlign;
	private boolean uniformIndent;
	private boolean uniformBold;
	private boolean uniformItalic;
	private boolean uniformUnderline;
	private boolean uniformStrike;
	private boolean uniformFontSize;
	private boolean uniformNumberFormat;
	private boolean uniformFontName;
	private boolean uniformLineStyle;
	private boolean uniformColor;
	private boolean uniformBackground;
	/**
	 * Seeded from the constructor argument, but accumulateStyle overwrites it with the base
	 * style's direction, and buildState reports it through setDirection.
	 */
	private int sheetId;
	private int alignment;
	private int indent;
	private boolean boldFlag;
	private boolean italicFlag;
	/**
	 * Compared under uniformStrike and reported through setWrapText.
	 */
	private boolean wrapText;
	private boolean hasBorder;
	/**
	 * Holds the base style's distributed setting; it is compared under uniformWrap and reported
	 * through setDistributed.
	 */
	private boolean italic;
	private int fontSize;
	private int underlineType;
	private int numberFormatId;
	/**
	 * Holds the style's number-format string, compared under uniformFontName and reported through
	 * setNumberFormat.
	 */
	private String fontName;
	private boolean colorFlag;
	private boolean backgroundFlag;
	/**
	 * Built fresh by each buildState call and returned to the caller.
	 */
	private CellFormat formatState;
	/**
	 * Clone of formatState taken at the end of buildState; applyState diffs against it and sets it
	 * back to null.
	 */
	private CellFormat originalState;
	/**
	 * Built by applyState, with a Set flag raised for each attribute to apply.
	 */
	private CellStyle changedStyle;
	/**
	 * Filled by buildState from the workbook's selected ranges, then replaced by hasSelection with
	 * the active sheet's cell selection.
	 */
	private Vector selectionRanges;
	
	public FormatSettingsHandler ( Object source )
	{
		this.uniformFormat = true;
		this.uniformWrap = true;
		this.uniformAlign = true;
		this.uniformIndent = true;
		this.uniformBold = true;
		this.uniformItalic = true;
		this.uniformUnderline = true;
		this.uniformStrike = true;
		this.uniformFontSize = true;
		this.uniformNumberFormat = true;
		this.uniformFontName = true;
		this.uniformLineStyle = true;
		this.uniformColor = true;
		this.uniformBackground = true;
		// Indent 1 matches the default that accumulateStyle assumes for a missing style.
		this.indent = 1;
		this.fontName = "";
		this.sheetId = ValueUtil.toInt( source );
	}
	
	/**
	 * Both dialog methods pass this handler to the dialog, block in show, and return the dialog's
	 * result; showFormatDialogAt also opens the given page.
	 */
	public int showFormatDialog ( Frame frame, DocumentModel document )
	{
		CellFormatDialog dialog = new CellFormatDialog( frame, document, this, 0 );
		dialog.show();
		return dialog.getResult();
	}
	
	public int showFormatDialogAt ( Frame frame, DocumentModel document, int page )
	{
		CellFormatDialog dialog = new CellFormatDialog( frame, document, this, 0, page );
		dialog.show();
		return dialog.getResult();
	}
	
	/**
	 * Returns null when nothing is selected; in that case formatState is already replaced but
	 * originalState is left as it was.
	 */
	public CellFormat buildState ( AppContext context )
	{
		this.formatState = new CellFormat( context );
		SheetView view = context.getActiveView();
		Workbook workbook = context.getWorkspace().getController().getWorkbook();
		int viewMode = view.getViewMode();
		SheetModel sheetModel = workbook.getActiveSheet();
		this.selectionRanges = workbook.getSelectedRanges();
		if ( this.selectionRanges.size() < 1 )
		{
			return null;
		}
		// Seeds the attribute fields from the active cell style; accumulateStyle reloads them from
		// firstStyle whenever that style is non-null.
		this.loadStyleFrom( workbook );
		workbook.getActiveCellStyle();
		int rowBound = sheetModel.getUsedRowCount();
		int columnBound = sheetModel.getUsedColumnCount();
		boolean unbounded = false;
		// On a sheet with no used cells the bounds become 1 so the clipping below works, then drop
		// to 0 inside the loop, so every row reads as empty and only its endColumn cell is
		// compared.
		if ( rowBound == 0 && columnBound == 0 )
		{
			rowBound = 1;
			columnBound = 1;
			unbounded = true;
		}
		CellRange firstRange = (CellRange)this.selectionRanges.get( 0 );
		int firstRow = firstRange.getStartRow();
		int firstColumn = firstRange.getStartColumn();
		Vector mergedRanges = sheetModel.getMergedRanges();
		// The clone, not the sheet's own object, receives the merged flag that view mode 2 sets
		// below.
		CellStyle firstStyle = sheetModel.getCellStyle( firstRow, firstColumn );
		if ( firstStyle != null )
		{
			firstStyle = (CellStyle)firstStyle.clone();
		}
		StyleTable styleTable = workbook.getStyleTable();
		int defaultStyleId = sheetModel.getDefaultStyleId();
		// lastStyleId and hasLastStyle persist across rows and ranges, so a run of cells that
		// resolve to the same style id is compared only once.
		int lastStyleId = -1;
		boolean sharedStyleUsed = false;
		boolean hasLastStyle = false;
		int mergeCount = 0;
		int rangeCount = this.selectionRanges.size();
		int mergeState = -1;
		boolean inList = false;
		// When any selected sheet's list hits a selected range, the dialog state is disabled.
		ShapeList shapeList = (ShapeList)workbook.getProperty( "LIST" );
		for ( int r = 0; r < rangeCount; ++r )
		{
			CellRange range = (CellRange)this.selectionRanges.get( r );
			int startRow = range.getStartRow();
			int endRow = range.getEndRow();
			int startColumn = range.getStartColumn();
			int endColumn = range.getEndColumn();
			// Merge uniformity: every range must give the same checkRangeStyle result, and at most
			// one range may exactly match a merged area. For example, two ranges that are both
			// exact merged areas give mergeCount 2, which makes the state mixed.
			if ( this.uniformFormat )
			{
				int mergeResult = this.checkRangeStyle( mergedRanges, startRow, startColumn, endRow, endColumn );
				if ( mergeState == -1 )
				{
					mergeState = mergeResult;
				}
				else if ( mergeState != mergeResult )
				{
					this.uniformFormat = false;
				}
				if ( mergeResult == 1 )
				{
					this.hasBorder = true;
				}
				// A range that is exactly a merged area also requires the first cell's style to
				// carry the merged flag.
				if ( mergeResult > 0 && !firstStyle.merged )
				{
					this.uniformFormat = false;
				}
				mergeCount += mergeResult;
				if ( mergeCount > 1 )
				{
					this.uniformFormat = false;
				}
			}
			if ( shapeList != null && !inList )
			{
				SheetModel[] sheets = workbook.getSelectedSheets();
				int index = sheets.length;
				// Selected sheets are tried from last to first; the assignment stores the hit
				// result, and the loop stops at the first hit.
				while ( --index >= 0 )
				{
					if ( inList = shapeList.hitTest( sheets[index], startRow, startColumn, endRow, endColumn ) )
					{
						break;
					}
				}
			}
			// Clips only ranges that straddle the used area. For example, with rowBound 10 a range
			// over rows 3 to 1000 is scanned only to row 11; rows at or past the bound read as
			// empty.
			if ( startRow < rowBound && endRow > rowBound )
			{
				endRow = rowBound + 1;
			}
			if ( startColumn < columnBound && endColumn > columnBound )
			{
				endColumn = columnBound + 1;
			}
			if ( unbounded )
			{
				rowBound = 0;
				columnBound = 0;
			}
			for ( int row = startRow; row <= endRow; ++row )
			{
				int rowStart = this.rowStartValue( row, rowBound, sheetModel );
				int rowLength = this.colStartValue( row, rowBound, sheetModel );
				// Past the bound both helpers return 0, so lastColumn is -1 and only the cell at
				// endColumn is compared.
				if ( rowStart >= 0 && rowLength >= 0 )
				{
					int lastColumn = rowLength - 1;
					int rowStyleId;
					// When the row's stored cells stop short of the range's right edge, the cell
					// at endColumn is compared once to stand for the unstored part.
					if ( lastColumn < startColumn || lastColumn < endColumn )
					{
						this.accumulateStyle( firstStyle, sheetModel.getCellStyle( row, endColumn ) );
					}
					if ( lastColumn > endColumn )
					{
						lastColumn = endColumn;
					}
					// Column -1 asks for the row-level style id.
					rowStyleId = sheetModel.getStyleId( row, -1 );
					int column;
					for ( column = startColumn; column <= lastColumn; ++column )
					{
						CellStyle cellStyle;
						// In view mode 2 only the first cell is compared, using the cloned first
						// style marked merged; every later cell is skipped.
						if ( viewMode == 2 )
						{
							if ( sharedStyleUsed )
							{
								continue;
							}
							cellStyle = firstStyle;
							cellStyle.merged = true;
							sharedStyleUsed = true;
						}
						else
						{
							// fall back from cell to row, column and sheet default style
							int styleId = sheetModel.getStyleId( row, column );
							if ( styleId == -1 )
							{
								styleId = rowStyleId;
							}
							if ( styleId == -1 )
							{
								styleId = sheetModel.getStyleId( -1, column );
							}
							if ( styleId == -1 )
							{
								styleId = defaultStyleId;
							}
							if ( hasLastStyle && styleId == lastStyleId )
							{
								continue;
							}
							hasLastStyle = true;
							lastStyleId = styleId;
							cellStyle = styleTable.getStyle( styleId );
						}
						this.accumulateStyle( firstStyle, cellStyle );
					}
				}
			}
		}
		// A list hit disables the state; otherwise it is enabled unless the sheet is locked.
		if ( inList )
		{
			this.formatState.setEnabled( false );
		}
		else
		{
			this.formatState.setEnabled( !sheetModel.isLocked() );
		}
		// Three-state encoding: uniform and set gives 2, uniform and unset gives 0, mixed gives 1.
		// For merge, 2 means some range is exactly a merged area.
		this.formatState.setMerge( this.uniformFormat?(this.hasBorder?2:0):1 );
		this.formatState.setAlignment( this.uniformAlign?this.alignment:-1 );
		this.formatState.setIndent( this.uniformIndent?this.indent:-1 );
		// -1 marks a mixed value for the numeric fields.
		this.formatState.setUnderlineType( this.uniformUnderline?this.underlineType:-1 );
		this.formatState.setBold( this.uniformBold?(this.boldFlag?2:0):1 );
		this.formatState.setItalic( this.uniformItalic?(this.italicFlag?2:0):1 );
		// Wrap is inverted: wrapping gives 0, no wrapping gives 1, and mixed also gives 1;
		// applyState reads 0 as wrap on.
		this.formatState.setWrapText( this.uniformStrike?(this.wrapText?0:1):1 );
		// A mixed font size is reported as 100.
		this.formatState.setFontSize( this.uniformFontSize?this.fontSize:100 );
		this.formatState.setNumberFormatId( this.uniformNumberFormat?this.numberFormatId:-1 );
		this.formatState.setNumberFormat( this.uniformFontName?this.fontName:null );
		this.formatState.setColorState( this.uniformColor?(this.colorFlag?1:0):-1 );
		this.formatState.setBackgroundState( this.uniformBackground?(this.backgroundFlag?1:0):-1 );
		// Direction is reported only for language types 1 and 15.
		if ( context.getSystemConfig().getLanguageType() == 1 || context.getSystemConfig().getLanguageType() == 15 )
		{
			this.formatState.setDirection( this.uniformLineStyle?this.sheetId:-1 );
		}
		// Distributed is filled only when alignment is uniformly 7, underline is uniformly 0 and
		// wrap is uniformly off.
		if ( this.uniformAlign && this.alignment == 7 && this.uniformUnderline && this.underlineType == 0 && this.uniformStrike && !this.wrapText )
		{
			this.formatState.setDistributed( this.uniformWrap?(this.italic?2:0):1 );
		}
		// Snapshot that applyState compares against to find what the user changed.
		this.originalState = this.formatState.clone();
		return this.formatState;
	}
	
	/**
	 * Compares cellStyle with baseStyle and clears the uniform flag of each attribute that
	 * differs, reloading the fields from baseStyle whenever it is non-null. A null style on one
	 * side stands for the defaults: alignment 0, indent 1, flags false, size 0, underline 0,
	 * format id 0, null format string and direction 1. For example, a bold base compared with a
	 * null cell clears uniformBold. When both are null, the fields left by earlier calls are
	 * tested against those defaults.
	 */
	private void accumulateStyle ( CellStyle baseStyle, CellStyle cellStyle )
	{
		int otherAlignment = 0;
		int otherIndent = 1;
		boolean otherWrapText = false;
		int otherFontSize = 0;
		int otherUnderlineType = 0;
		boolean otherBold = false;
		boolean otherItalicFlag = false;
		int otherNumberFormatId = 0;
		String otherFontName = "";
		boolean otherItalic = false;
		int otherSheetId = 1;
		boolean otherColorFlag = false;
		boolean otherBackgroundFlag = false;
		if ( cellStyle != null )
		{
			otherAlignment = cellStyle.horizontalAlign;
			otherIndent = cellStyle.indent;
			otherWrapText = cellStyle.wrapText;
			otherFontSize = (int) cellStyle.fontSize;
			otherUnderlineType = cellStyle.underlineType;
			otherBold = cellStyle.bold;
			otherItalicFlag = cellStyle.italic;
			otherNumberFormatId = cellStyle.numberFormatId;
			otherFontName = cellStyle.numberFormat;
			otherItalic = cellStyle.distributed;
			otherSheetId = cellStyle.direction;
			otherColorFlag = cellStyle.colorFlag;
			otherBackgroundFlag = cellStyle.backgroundFlag;
		}
		if ( baseStyle != null )
		{
			this.alignment = baseStyle.horizontalAlign;
			this.indent = baseStyle.indent;
			this.wrapText = baseStyle.wrapText;
			this.fontSize = (int) baseStyle.fontSize;
			this.underlineType = baseStyle.underlineType;
			this.boldFlag = baseStyle.bold;
			this.italicFlag = baseStyle.italic;
			this.numberFormatId = baseStyle.numberFormatId;
			this.fontName = baseStyle.numberFormat;
			this.italic = baseStyle.distributed;
			this.sheetId = baseStyle.direction;
			this.colorFlag = baseStyle.colorFlag;
			this.backgroundFlag = baseStyle.backgroundFlag;
		}
		if ( cellStyle == null )
		{
			if ( this.uniformAlign && this.alignment != 0 )
			{
				this.uniformAlign = false;
			}
			if ( this.uniformIndent && this.indent != 1 )
			{
				this.uniformIndent = false;
			}
			if ( this.uniformBold && this.boldFlag )
			{
				this.uniformBold = false;
			}
			if ( this.uniformWrap && this.italic )
			{
				this.uniformWrap = false;
			}
			if ( this.uniformItalic && this.italicFlag )
			{
				this.uniformItalic = false;
			}
			if ( this.uniformUnderline && this.underlineType != 0 )
			{
				this.uniformUnderline = false;
			}
			if ( this.uniformStrike && this.wrapText )
			{
				this.uniformStrike = false;
			}
			if ( this.uniformFontSize && this.fontSize != 0 )
			{
				this.uniformFontSize = false;
			}
			if ( this.uniformNumberFormat && this.numberFormatId != 0 )
			{
				this.uniformNumberFormat = false;
			}
			if ( this.uniformFontName && this.fontName != null )
			{
				this.uniformFontName = false;
			}
			if ( this.uniformLineStyle && this.sheetId != 1 )
			{
				this.uniformLineStyle = false;
			}
			if ( this.uniformColor && this.colorFlag )
			{
				this.uniformColor = false;
			}
			if ( this.uniformBackground && this.backgroundFlag )
			{
				this.uniformBackground = false;
			}
		}
		else if ( baseStyle == null )
		{
			if ( this.uniformAlign && otherAlignment != 0 )
			{
				this.uniformAlign = false;
			}
			if ( this.uniformIndent && otherIndent != 1 )
			{
				this.uniformIndent = false;
			}
			if ( this.uniformBold && otherBold )
			{
				this.uniformBold = false;
			}
			if ( this.uniformWrap && otherItalic )
			{
				this.uniformWrap = false;
			}
			if ( this.uniformItalic && otherItalicFlag )
			{
				this.uniformItalic = false;
			}
			if ( this.uniformUnderline && otherUnderlineType != 0 )
			{
				this.uniformUnderline = false;
			}
			if ( this.uniformStrike && otherWrapText )
			{
				this.uniformStrike = false;
			}
			if ( this.uniformFontSize && otherFontSize != 0 )
			{
				this.uniformFontSize = false;
			}
			if ( this.uniformNumberFormat && otherNumberFormatId != 0 )
			{
				this.uniformNumberFormat = false;
			}
			if ( this.uniformFontName && otherFontName != null )
			{
				this.uniformFontName = false;
			}
			if ( this.uniformLineStyle && otherSheetId != 1 )
			{
				this.uniformLineStyle = false;
			}
			if ( this.uniformColor && otherColorFlag )
			{
				this.uniformColor = false;
			}
			if ( this.uniformBackground && otherBackgroundFlag )
			{
				this.uniformBackground = false;
			}
		}
		else
		{
			if ( this.uniformAlign && otherAlignment != this.alignment )
			{
				this.uniformAlign = false;
			}
			if ( this.uniformIndent && otherIndent != this.indent )
			{
				this.uniformIndent = false;
			}
			if ( this.uniformBold && otherBold != this.boldFlag )
			{
				this.uniformBold = false;
			}
			if ( this.uniformWrap && otherItalic != this.italic )
			{
				this.uniformWrap = false;
			}
			if ( this.uniformItalic && otherItalicFlag != this.italicFlag )
			{
				this.uniformItalic = false;
			}
			if ( this.uniformUnderline && otherUnderlineType != this.underlineType )
			{
				this.uniformUnderline = false;
			}
			if ( this.uniformStrike && otherWrapText != this.wrapText )
			{
				this.uniformStrike = false;
			}
			if ( this.uniformFontSize && otherFontSize != this.fontSize )
			{
				this.uniformFontSize = false;
			}
			if ( this.uniformNumberFormat && otherNumberFormatId != this.numberFormatId )
			{
				this.uniformNumberFormat = false;
			}
			// Null-safe string comparison, in which two nulls count as equal.
			if ( this.uniformFontName && (otherFontName == null ? this.fontName != null : !otherFontName.equals( this.fontName )) )
			{
				this.uniformFontName = false;
			}
			if ( this.uniformLineStyle && otherSheetId != this.sheetId )
			{
				this.uniformLineStyle = false;
			}
			if ( this.uniformColor && otherColorFlag != this.colorFlag )
			{
				this.uniformColor = false;
			}
			if ( this.uniformBackground && otherBackgroundFlag != this.backgroundFlag )
			{
				this.uniformBackground = false;
			}
		}
	}
	
	/**
	 * Scans merged areas from last to first, and the first one that qualifies decides. An exact
	 * match returns 1; an area inside the range, or one that intersects it, clears uniformFormat
	 * and returns 0. For example, with B2:C3 merged, range B2:C3 gives 1, while A1:D4 gives 0 and
	 * a mixed state. No list or no match gives 0.
	 */
	private int checkRangeStyle ( Vector ranges, int startRow, int startColumn, int endRow, int endColumn )
	{
		if ( ranges == null )
		{
			return 0;
		}
		int index = ranges.size();
		while ( --index >= 0 )
		{
			CellRange range = (CellRange)ranges.get( index );
			if ( range == null )
			{
				continue;
			}
			if ( range.getFirstRow() == startRow && range.getLastRow() == endRow && range.getFirstColumn() == startColumn && range.getLastColumn() == endColumn )
			{
				return 1;
			}
			if ( range.getFirstRow() >= startRow && range.getLastRow() <= endRow && range.getFirstColumn() >= startColumn && range.getLastColumn() <= endColumn )
			{
				this.uniformFormat = false;
				return 0;
			}
			if ( range.intersects( startRow, startColumn, endRow, endColumn ) )
			{
				this.uniformFormat = false;
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * Rows at or past the bound return 0 without reading the sheet; buildState uses only the sign
	 * of this and of the row length below.
	 */
	private int rowStartValue ( int row, int bound, SheetModel sheetModel )
	{
		if ( row >= bound )
		{
			return 0;
		}
		return sheetModel.getRowStart( row );
	}
	
	private int colStartValue ( int row, int bound, SheetModel sheetModel )
	{
		if ( row >= bound )
		{
			return 0;
		}
		return sheetModel.getRowLength( row );
	}
	
	/**
	 * Copies into changedStyle each field of format that differs from the snapshot, raising its
	 * Set flag, and commits when anything changed or a merge action is requested. In alignment,
	 * indent, underline, number format id and direction, -1 means leave the value unchanged. It
	 * returns early when there is no selection or no snapshot, and it clears the snapshot at the
	 * end, so it applies at most once per buildState.
	 */
	public void applyState ( AppContext context, CellFormat format )
	{
		if ( format == null || !this.hasSelection( context ) )
		{
			return;
		}
		if ( this.originalState == null )
		{
			return;
		}
		boolean changed = false;
		this.changedStyle = new CellStyle( context );
		int newAlignment = format.getAlignment();
		if ( newAlignment != -1 && newAlignment != this.originalState.getAlignment() )
		{
			changed = true;
			this.changedStyle.alignmentSet = true;
			this.changedStyle.horizontalAlign = newAlignment;
			// A changed alignment is also stored in the edit state, and the toolbar is refreshed.
			context.getEditState().lastAlignment = newAlignment;
			context.getToolBar().refresh();
		}
		int newIndent = format.getIndent();
		if ( newIndent != -1 && newIndent != this.originalState.getIndent() )
		{
			changed = true;
			this.changedStyle.indentSet = true;
			this.changedStyle.indent = newIndent;
		}
		if ( format.getUnderlineType() != -1 && format.getUnderlineType() != this.originalState.getUnderlineType() )
		{
			changed = true;
			this.changedStyle.underlineSet = true;
			this.changedStyle.underlineType = format.getUnderlineType();
			this.changedStyle.underline = format.getUnderlineType();
		}
		if ( format.getItalic() != this.originalState.getItalic() )
		{
			changed = true;
			this.changedStyle.italicSet = true;
			// 2 decodes as on, matching buildState's encoding.
			this.changedStyle.italic = (format.getItalic() == 2);
		}
		// Changed when the id differs, or when a format string is given that differs from the
		// snapshot's and is not "General" on an original id of 0. For example, original id 0 with
		// "General" and the same id gives no change.
		if ( format.getNumberFormatId() != -1 && ((format.getNumberFormat() != null && (this.originalState.getNumberFormatId() != 0 || !format.getNumberFormat().equals( "General" )) && !format.getNumberFormat().equals( this.originalState.getNumberFormat() )) || format.getNumberFormatId() != this.originalState.getNumberFormatId()) )
		{
			changed = true;
			this.changedStyle.numberFormatSet = true;
			this.changedStyle.numberFormatId = format.getNumberFormatId();
			this.changedStyle.numberFormat = format.getNumberFormat();
		}
		if ( format.getWrapText() != this.originalState.getWrapText() )
		{
			changed = true;
			this.changedStyle.wrapTextSet = true;
			// 0 decodes as wrap on.
			this.changedStyle.wrapText = (format.getWrapText() == 0);
		}
		if ( format.getFontSize() != this.originalState.getFontSize() )
		{
			changed = true;
			this.changedStyle.fontSizeSet = true;
			this.changedStyle.fontSize = format.getFontSize();
		}
		// An unchanged merge value becomes 1, meaning no merge action; a request of 2 over
		// overlapping ranges also becomes 1, after a message.
		int mergeMode = format.getMerge();
		if ( mergeMode == this.originalState.getMerge() )
		{
			mergeMode = 1;
		}
		if ( mergeMode == 2 && !this.hasNoOverlap( this.selectionRanges ) )
		{
			mergeMode = 1;
		}
		if ( format.getBold() != this.originalState.getBold() )
		{
			changed = true;
			this.changedStyle.boldSet = true;
			this.changedStyle.bold = (format.getBold() == 2);
		}
		if ( format.getDistributed() != this.originalState.getDistributed() )
		{
			changed = true;
			this.changedStyle.distributedSet = true;
			this.changedStyle.distributed = (format.getDistributed() == 2);
			this.changedStyle.alignmentSet = true;
			// A distributed change also writes the dialog's alignment value and marks alignment as
			// set.
			this.changedStyle.horizontalAlign = newAlignment;
		}
		if ( format.getDirection() != -1 && format.getDirection() != this.originalState.getDirection() )
		{
			changed = true;
			this.changedStyle.directionSet = true;
			this.changedStyle.direction = format.getDirection();
		}
		if ( format.isColorChanged() )
		{
			changed = true;
			this.changedStyle.colorFlagSet = format.isColorChanged();
			this.changedStyle.colorFlag = (format.getColorState() == 1);
		}
		if ( format.isBackgroundChanged() )
		{
			changed = true;
			this.changedStyle.backgroundFlagSet = format.isBackgroundChanged();
			this.changedStyle.backgroundFlag = (format.getBackgroundState() == 1);
		}
		// A merge request alone, without any style change, is enough to commit.
		if ( changed || mergeMode != 1 )
		{
			this.commitChanges( context, changed, mergeMode );
		}
		this.originalState = null;
	}
	
	/**
	 * Checks every pair once and shows a message at the first overlap. Zero or one range always
	 * passes.
	 */
	private boolean hasNoOverlap ( Vector ranges )
	{
		int count = ranges.size();
		CellRange[] rangeArray = new CellRange[count];
		ranges.toArray( rangeArray );
		for ( int i = 0; i < count; ++i )
		{
			for ( int j = i + 1; j < count; ++j )
			{
				if ( rangeArray[i].overlaps( rangeArray[j] ) )
				{
					MessageBox.showMessage( "w10999" );
					return false;
				}
			}
		}
		return true;
	}
	
	private boolean hasSelection ( AppContext context )
	{
		// Replaces selectionRanges, so the commit and the merge check use the active sheet's
		// current selection.
		this.selectionRanges = context.getWorkspace().getController().getWorkbook().getActiveSheet().getCellSelection();
		if ( this.selectionRanges != null && this.selectionRanges.size() > 0 )
		{
			return true;
		}
		return false;
	}
	
	private void commitChanges ( AppContext context, boolean changed, int mergeMode )
	{
		SheetView view = context.getActiveView();
		if ( changed || mergeMode != 1 )
		{
			// A null style applies only the merge action; the refresh and the number-format
			// reapply run only when the style changed.
			view.getWorkbook().applyStyle( changed?this.changedStyle:null, mergeMode, false, 37 );
			if ( changed )
			{
				view.refreshView();
				PictureInserter.reapplyNumberFormat( view, this.changedStyle );
			}
		}
		// Records the snapshot and the built state whether or not anything was applied.
		BorderCommand.recordChange( context, this.originalState, this.formatState );
		if ( mergeMode != 1 )
		{
			view.updateSelection( this.selectionRanges );
		}
	}
	
	/**
	 * Listener callback that is deliberately empty; state changes from the dialog are ignored.
	 */
	public void onStateChanged ( CellFormat format )
	{
	}
	
	/**
	 * Copies every attribute except distributed and direction, and leaves the fields untouched
	 * when there is no active cell style.
	 */
	private void loadStyleFrom ( Workbook workbook )
	{
		CellStyle style = workbook.getActiveCellStyle();
		if ( style == null )
		{
			return;
		}
		this.alignment = style.horizontalAlign;
		this.indent = style.indent;
		this.wrapText = style.wrapText;
		this.fontSize = (int) style.fontSize;
		this.underlineType = style.underlineType;
		this.boldFlag = style.bold;
		this.italicFlag = style.italic;
		this.numberFormatId = style.numberFormatId;
		this.fontName = style.numberFormat;
		this.colorFlag = style.colorFlag;
		this.backgroundFlag = style.backgroundFlag;
	}
}
