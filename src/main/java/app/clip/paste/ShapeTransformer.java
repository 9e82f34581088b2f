/*
 * Copies, tiles, transposes and moves the data-validation ranges and conditional-formatting
 * regions of a cell area when it is pasted or moved to another area, possibly on another sheet or
 * workbook. Each source region is clipped to the source rectangle. When the target is a whole
 * multiple of the source in either direction, the clipped region is repeated to fill it. Formulas
 * held by a region are shifted so that its relative references follow each copy. buildMove clears
 * the target's validation, then calls layoutShapes. The layout, transform and split methods take a
 * copy of the region lists before editing and return a Change that restores it, or null when
 * nothing was recorded.
 */
package app.clip.paste;

import app.model.sheet.Assistant;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.DataValidation;
import app.sheet.edit.Region;
import app.sheet.edit.ValidationRange;
import app.sheet.edit.ValidationRanges;
import app.print.action.FormatUndoAction;
import app.doors.obj.Chart;
import app.doors.obj.Field2;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import app.conditional.ConditionalFormatting;
import app.formula.FormulaRefUtil;
import app.ss.util.ValueUtil;

import emo.doors.AttributeMapper;

import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;

import emo.sheet.PivotContainer;
import emo.sheet.layout.DoorLayoutUtil;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ShapeTransformer {
	/**
	 * Read only by transformCellsTo. Condition regions go through the undo path, and an undo
	 * action is returned, only when this flag and needUndo are both true. layoutShapesTo ignores
	 * it.
	 */
	static boolean undoEnabled = true;
	
	/**
	 * Both Assistant arguments are cast to CellRange to read row, column, rowCount and
	 * columnCount, so they must be CellRange instances or a ClassCastException follows. The
	 * returned list is finished before it is returned.
	 */
	public static Change buildMove(
		Assistant from, Assistant to, boolean transposed) {
		ChangeList al = new ChangeList();
		SheetModel toSheet = to.getSheet();
		
		boolean sameSheet = (from.getBookIndex() == to.getBookIndex() && from.getSheetIndex() == to.getSheetIndex());
		// The rectangle uses row as x and column as y, and the source in the intersects call uses
		// the same order, so the overlap test is consistent. On an overlapping move within one
		// sheet, clearing is skipped so validation in the shared cells is still present when
		// layoutShapes reads the source ranges.
		Rectangle toRect = new Rectangle(((CellRange) to).row, ((CellRange) to).column,
				((CellRange) to).rowCount, ((CellRange) to).columnCount);
		// Clear the target first unless it overlaps the source on the same sheet
		if (!sameSheet || !toRect.intersects(((CellRange) from).row, ((CellRange) from).column,
				((CellRange) from).rowCount, ((CellRange) from).columnCount)) {
			al.add(toSheet.removeValidation(((CellRange) to).row, ((CellRange) to).column,
					((CellRange) to).rowCount, ((CellRange) to).columnCount));
		}
		
		// layoutShapes requests undo, so the list receives its FormatUndoAction, or null when it
		// returns early.
		al.add(layoutShapes(from.getSheet(),	toSheet,
				((CellRange) from).row, ((CellRange) from).column, ((CellRange) from).rowCount, ((CellRange) from).columnCount,
				((CellRange) to).row, ((CellRange) to).column, ((CellRange) to).rowCount, ((CellRange) to).columnCount,
				transposed));
		
		al.finish();
		return al;
	}
	
	
	/**
	 * Delegates to layoutShapesTo with needUndo set to true.
	 */
	static Change layoutShapes(
			SheetModel fromSheet, SheetModel toSheet,
			int fr, int fc, int fh, int fw,
			int tr, int tc, int th, int tw,
			boolean transposed) {
		return layoutShapesTo(fromSheet, toSheet, fr, fc, fh, fw, tr, tc, th, tw, transposed, true);
	}
	
	
	/**
	 * The arguments fr, fc, fh, fw and tr, tc, th, tw are the row, column, height and width of the
	 * source and target. Returns null for a protected target workbook, a null source sheet, a
	 * source with no validation ranges, or when needUndo is false.
	 */
	static Change layoutShapesTo(
		SheetModel fromSheet, SheetModel toSheet,
		int fr, int fc, int fh, int fw,	                       
		int tr, int tc, int th, int tw,
		boolean transposed, boolean needUndo) {
		
		int verticalRepeat = 1, horizontalRepeat = 1;
		if(DoorLayoutUtil.isProtectedSheet(toSheet.getWorkbook()))
	    {
	        return null;
	    }

		if (fromSheet == null)
		{
			return null;
		}
		Vector regions = fromSheet.getValidationRanges();
		
		Vector srcRegions = null;
		
		if(needUndo){
			// The deep copy is taken before any edit, and the returned undo action restores it.
			srcRegions = toSheet.getValidationRanges();
			
			
			if(srcRegions != null){
				srcRegions = new Vector(ValueUtil.deepCopy(srcRegions));
				
			}
		}
		
		// Integer division counts the whole source copies that fit in the target. When transposed,
		// the source width maps to the target height. For example, fh 3 and th 7 give 2 copies
		// down. A target smaller than the source gives 0 here, and fh or fw of zero throws
		// ArithmeticException.
		if (transposed) {
			verticalRepeat = th / fw;
			horizontalRepeat = tw / fh;
		}
		else {
			verticalRepeat = th / fh;
			horizontalRepeat = tw / fw;
		}

		if (regions != null)
		{
			Rectangle rect = null;
			
			Workbook wbTo = toSheet.getWorkbook();
			Workbook wbFrom = fromSheet.getWorkbook();
			
			final int baseVertical = verticalRepeat, baseHorizontal = horizontalRepeat;
			for (int i = 0, size = regions.size(); i < size; i++) {
				// Reset for each region, because the branches below may collapse a count to 1 for
				// this region only.
				verticalRepeat = baseVertical;
				horizontalRepeat = baseHorizontal;
				ValidationRange region = (ValidationRange)regions.get(i);
				Rectangle r = region.toRectangle();
				// computeIntersection writes its result into its last argument, hence the clone of
				// r. rect is the part of the region inside the source, with x as column and y as
				// row, and has zero size when they do not meet.
				rect =  SwingUtilities.computeIntersection(fc, fr, fw, fh, (Rectangle)r.clone());
				
				if(rect.width == 0 || rect.height == 0)
					continue;

				// This path is taken when the region lies partly inside the source, or when no
				// tiling is needed. A region spanning the full source width while tiling across is
				// stretched to the full target width and then tiled only downward. A region
				// spanning the full source height is handled the same way in the other direction.
				// Otherwise the clipped size is kept, and swapped when transposed.
				if (verticalRepeat == 1
						&& horizontalRepeat == 1
						|| (r.x > fc
						 || r.y > fr
						 || r.x + r.width < fc + fw
						 || r.y + r.height < fr + fh)) {
					if(horizontalRepeat != 1 && (r.x <= fc && r.x + r.width >= fc + fw))
					{
						rect.width = tw;
	        			horizontalRepeat = 1;
					}
					else if(verticalRepeat != 1 && (r.y <= fr && r.y + r.height >= fr + fh))
					{
						rect.height = th;
	        			verticalRepeat = 1;
					}
					else {
						if (transposed) {
							int tmpInt = rect.width;
							rect.width = rect.height;
							rect.height = tmpInt;
						}
					}
				}
				else {
					// The region covers the whole source range: one copy fills the whole target
					rect.width = tw;
					rect.height = th;
					verticalRepeat = 1;
					horizontalRepeat = 1;
				}
				
				for (int rowRepeat = 0; rowRepeat < verticalRepeat; rowRepeat++) {
					for (int j = 0; j < horizontalRepeat; j++) {
						int dx;
						int dy;
						if (transposed) {
							// When transposed, a copy lands at row tr + rowRepeat*fw + (rect.x -
							// fc) and column tc + j*fh + (rect.y - fr). A column offset inside the
							// source becomes a row offset in the target, and the reverse.
							dy = tr + rowRepeat * fw + rect.x - fc - rect.y;
							dx = tc + j * fh + rect.y - fr - rect.x;
						} else {
							// A copy lands at row rect.y + tr + rowRepeat*fh - fr, keeping its
							// offset inside the source. For example, fr 2, fh 3, tr 10 and rect.y
							// 3 give rows 11 and 14 for rowRepeat 0 and 1.
							dy = tr + rowRepeat * fh - fr;
							dx = tc + j * fw - fc;
						}
						DataValidation dv = ((ValidationRange)region.clone()).getValidation();
						// The shift runs from the region's original corner (r.y, r.x) to this
						// copy's corner (rect.y + dy, rect.x + dx), so relative references in the
						// bounds follow the copy.
						if (dv.getMinimum() instanceof Formula) {
							dv.setMinimum(FormulaRefUtil.remapFormula(wbTo, wbFrom, 
									(Formula)dv.getMinimum(), 
									toSheet, 
									fromSheet, 
									r.y, r.x, 
									dy + rect.y - r.y, dx + rect.x - r.x, true));
						}
						if (dv.getMaximum() instanceof Formula) {
							dv.setMaximum(FormulaRefUtil.remapFormula(wbTo, wbFrom, 
									(Formula)dv.getMaximum(), 
									toSheet, 
									fromSheet, 
									r.y, r.x, 
									dy + rect.y - r.y, dx + rect.x - r.x, true));
						}
						
						if(needUndo)
							((PivotContainer) toSheet).addValidationWithUndo(
								rect.y + dy, 
								rect.x + dx,
								rect.height, 
								rect.width,
								dv);
						else
							((PivotContainer) toSheet).addValidation(
									rect.y + dy,
									rect.x + dx,
									rect.height,
									rect.width,
									dv);
					}	
				}
			}
			
			if(needUndo){
				if(srcRegions == null){
					srcRegions = new Vector();
				}
				// If the target had no ranges, an empty list is recorded instead. Kind 0 is passed
				// for validation ranges, while transformCellsTo passes 1 for condition regions.
				return new FormatUndoAction(
						toSheet,
						srcRegions,
						0);
			}
		}
		
		return null;
	}

	/**
	 * Delegates with needUndo true; undo still also depends on undoEnabled.
	 */
	static Change transformCells(
			SheetModel fromSheet, SheetModel toSheet,
			int fr, int fc, int fh, int fw,
			int tr, int tc, int th, int tw,
			boolean transposed){
		return transformCellsTo(fromSheet, toSheet,
			fr, fc, fh, fw,
			tr, tc, th, tw,
			transposed, true);
	}

	/**
	 * Conditional-formatting counterpart of layoutShapesTo. Every copied condition's formulas are
	 * offset, its style index is mapped across workbooks and its priority is shifted. All new
	 * regions are then added to the target in one call. Returns an undo action only when undo
	 * applies and the source has condition regions.
	 */
	static Change transformCellsTo(
		SheetModel fromSheet, SheetModel toSheet,
		int fr, int fc, int fh, int fw,
		int tr, int tc, int th, int tw,
		boolean transposed, boolean needUndo) {
		boolean undoable = needUndo && undoEnabled;
		int verticalRepeat = 1, horizontalRepeat = 1;
		int horizontal = 0, vertical = 0;
		
		Vector srcRegions = null;
		
		if(DoorLayoutUtil.isProtectedSheet(toSheet.getWorkbook()))
		{
			return null;
		}

		if (fromSheet == null)
		{
			return null;
		}
		Vector regions = fromSheet.getConditionRegions();
		 
		if(undoable){
			srcRegions = toSheet.getConditionRegions();
			if(srcRegions != null)
				srcRegions = ValueUtil.deepCopy(srcRegions);	
		}

		// Unlike layoutShapesTo, the repeat counts are clamped to at least 1, so a target smaller
		// than the source still receives one copy, trimmed to the target size further down.
		if (transposed)
		{
		    vertical = th / fw;	
			horizontal = tw / fh;	
		    verticalRepeat = vertical > 0 ? vertical : 1;
			horizontalRepeat = horizontal > 0 ? horizontal : 1;
		}
		else
		{	
		    vertical = th / fh;	
			horizontal = tw / fw;	
		    verticalRepeat = vertical > 0 ? vertical : 1;
			horizontalRepeat = horizontal > 0 ? horizontal : 1;
		}
	
		if (regions != null)
		{
		    Rectangle rect = null;
			int dx = 0;
			int dy = 0;
			Workbook wbTo = toSheet.getWorkbook();
			Workbook wbFrom = fromSheet.getWorkbook();
			boolean isSameWb = (wbTo == wbFrom);
			int size = regions.size();
			// This offset is added to every copied condition's priority.
			int startPriority = ConditionalFormatting.getPriorityOffset(toSheet);
			Vector vect = new Vector();
		    
		    final int baseVertical = verticalRepeat, baseHorizontal = horizontalRepeat;
		    for (int i = 0; i < size; i++)
		    {
				verticalRepeat = baseVertical;
				horizontalRepeat = baseHorizontal;
				Region region = (Region) regions.get(i);
				
				Rectangle r = region.toRectangle();
				rect =  SwingUtilities.computeIntersection(fc, fr, fw, fh, (Rectangle)r.clone());
				
				if(rect.width == 0 || rect.height == 0)
					continue;

		    	if (verticalRepeat == 1
		    		&& horizontalRepeat == 1
					|| 
					(r.x > fc
					|| r.y > fr
					|| r.x + r.width < fc + fw
					|| r.y + r.height < fr + fh)) {
		    		if(horizontalRepeat != 1 && (r.x <= fc && r.x + r.width >= fc + fw))
		    		{
		    			rect.width = tw;
		    			horizontalRepeat = 1;
		    		}
					else if(verticalRepeat != 1 && (r.y <= fr && r.y + r.height >= fr + fh))
					{
						rect.height = th;
						verticalRepeat = 1;
					}
					else {
						if (transposed) {
							int tmpInt = rect.width;
							rect.width = rect.height;
							rect.height = tmpInt;
						}
					}
				}
				else {
					// The region covers the whole source range: one copy fills the whole target
					rect.width = tw;
					rect.height = th;
					verticalRepeat = 1;
					horizontalRepeat = 1;
				}
		                    
				// Caps the clipped size at the target size. For example, a region 4 wide pasted
				// into tw 2 keeps 2 columns.
				rect.width = rect.width > tw ? tw : rect.width;
				rect.height = rect.height > th ? th : rect.height;
				
				for (int rowRepeat = 0; rowRepeat < verticalRepeat; rowRepeat++) {
					for (int j = 0; j < horizontalRepeat; j++) {
						// Here dx is the row shift and dy the column shift, the reverse of the
						// names in layoutShapesTo. The placement arithmetic is otherwise the same.
						if (transposed) {
							dx = tr + rowRepeat * fw + rect.x - fc - rect.y;	
							dy = tc + j * fh + rect.y - fr - rect.x;	
						} else {
							dx = tr + rowRepeat * fh - fr;	
							dy = tc + j * fw - fc;
						}
						
						FormatConditions fcs = (FormatConditions) region
								.getStyle().clone();
						FormatCondition[] fcd =  fcs.getItems();
						// A copy whose cloned style has no items adds no region.
						if(fcd != null)
						{	
							for(int k = fcd.length -1; k >= 0; k--){

								// Formula1, Formula2, the Field2 extra formula and Chart formulas
								// 2 and 3 are all offset by the same shift, from the region's
								// original corner to this copy's corner.
								if(fcd[k].getFormula1() instanceof Formula){
									Formula formula = FormulaRefUtil.offset((Formula)fcd[k].getFormula1(),
											dx + rect.y - r.y, dy + rect.x - r.x, toSheet, 
											r.y, r.x, false, true); 
									fcd[k].setFormula1(formula);
								}
								if(fcd[k].getFormula2() instanceof Formula){
									Formula formula = FormulaRefUtil.offset((Formula)fcd[k].getFormula2(),
											dx + rect.y - r.y, dy + rect.x - r.x, toSheet, 
											r.y, r.x, false, true); 
									fcd[k].setFormula2(formula);
								}
							
								if(fcd[k] instanceof Field2) {
									Field2 field = (Field2) fcd[k];
									if(field.getExtraFormula() instanceof Formula){
										Formula formula = FormulaRefUtil.offset((Formula) field.getExtraFormula(), dx + rect.y - r.y,
												dy + rect.x - r.x, toSheet, r.y,
												r.x,	false, true);
										field.setExtraFormula(formula);
									}
								} else if (fcd[k] instanceof Chart) {
									Chart field = (Chart) fcd[k];
									if (field.getFormula(2) instanceof Formula) {
										Formula formula = FormulaRefUtil.offset((Formula) field.getFormula(2), dx + rect.y - r.y,
												dy + rect.x - r.x, toSheet, r.y,
												r.x,	false, true);
										field.setFormula(2, formula);
									}
									if (field.getFormula(3) instanceof Formula) {
										Formula formula = FormulaRefUtil.offset((Formula) field.getFormula(3), dx + rect.y - r.y,
												dy + rect.x - r.x, toSheet, r.y,
												r.x,	false, true);
										field.setFormula(3, formula);
									}
								}
								   
								// Map the style index into the target workbook
								if(!isSameWb){
									// Style indexes refer to the source workbook's attribute
									// table, so they are remapped into the target's table when the
									// workbooks differ.
									int styleIndex = AttributeMapper.mapIndex(
											wbFrom.getAttributeTable(), 
											wbTo.getAttributeTable(), 
											268435484, 
											fcd[k].getStyleIndex(), 
											0);								   
									fcd[k].setStyleIndex(styleIndex);
								}
								// Shift priorities by the target sheet's priority offset
								fcd[k].setPriority(fcd[k].getPriority() + startPriority);
							}
								
							Region rg = new Region(rect.y + dx, 
								rect.x + dy,
								rect.height, 
								rect.width,
								fcs);			            
							vect.add(rg);
						}
					}
				}
			}
	
			// With undo, the regions go through addConditionRegionsWithUndo and the pre-paste copy
			// is returned with kind 1. Otherwise they are added directly and null is returned.
			if (undoable){
				((PivotContainer) toSheet).addConditionRegionsWithUndo(vect);
				if(srcRegions == null){
					srcRegions = new Vector();
				}
				return new FormatUndoAction(
					toSheet,
					srcRegions,
					1);
			}
			else
				((PivotContainer) toSheet).addConditionRegions(vect);

			return null;
		}
		return null;
    }
    
	/**
	 * Moves validation from the height by width area at (fromRow, fromCol) to (toRow, toCol). Each
	 * overlapping range is cut at the area's edge: the part inside moves by the row and column
	 * offsets, and the parts outside stay. Returns null when the target is protected or the source
	 * has no ranges. fromSheet must not be null.
	 */
	static Change splitShapes(
    		SheetModel fromSheet, SheetModel toSheet,
    		int fromRow, int fromCol, 
    		int toRow, int toCol,
    		int height, int width) {
    	if(DoorLayoutUtil.isProtectedSheet(toSheet.getWorkbook()))
	    {
	        return null;
	    }
	    Vector regions = fromSheet.getValidationRanges();
		Vector savedToRegions = toSheet.getValidationRanges();
		
		if(savedToRegions != null)
			savedToRegions = new Vector(ValueUtil.deepCopy(savedToRegions));	
		// The target list collects moved ranges when the sheets differ, and is created by
		// addOffsetItem if it is null.
		Vector tempToRegions = toSheet.getValidationRanges();
		Change retRegions = null;
		if (regions != null)
		{
			// Cloning the vector lets the loop remove and append entries. tempRegions receives a
			// clone of every original range, including skipped ones, to serve as the source's undo
			// copy.
			regions = (Vector) regions.clone();
			int size = regions.size();
			Vector tempRegions = new Vector(size);
			for (int i = 0; i < size; i++) {
				ValidationRange region = (ValidationRange)regions.get(i);

				tempRegions.add(region.clone());
				Rectangle r = region.toRectangle();
				final Rectangle rect =  SwingUtilities.computeIntersection(fromCol, fromRow, width, height, (Rectangle)r.clone());  
				if(rect.width == 0 || rect.height == 0)
					continue;

			
            if (fromSheet != toSheet)
            {
                // When the sheets differ, the range leaves the source list. Decrementing size and
                // i makes the loop visit the next original range, now shifted into slot i, and
                // skip the pieces appended at the end.
                size --;
				tempToRegions = addOffsetItem(rect, toRow - fromRow, toCol - fromCol, (ValidationRange)region.clone(), tempToRegions);
                regions.remove(i);
                i -- ;
            }
            else {
			
				// On the same sheet, the range object itself is resized to the clipped rectangle
				// and moved by the offset.
				region.setTop(rect.y + (toRow - fromRow));
				region.setLeft(rect.x + (toCol - fromCol));
				
				region.setHeight(rect.height);
				region.setWidth(rect.width);

			}
			// Keep the parts of the region outside the moved area where they are
			if (!rect.equals(r))
			{
			 // Each part of r outside rect becomes a new range at its own position, with its
			 // validation's references offset by its distance from r's corner. For example, r over
			 // columns 0–4 and rect over columns 2–3 give pieces over columns 0–1 and 4; the
			 // second is offset by 4 columns.
			 Rectangle[] pieces = SwingUtilities.computeDifference(r, rect);
			 for (int j = 0, count = pieces.length; j < count; j ++)
			 {
				regions.add(new ValidationRange(pieces[j].y, pieces[j].x, pieces[j].height, pieces[j].width,
					ValidationRanges.offsetReferences((DataValidation)region.getValidation().clone(), pieces[j].y - r.y, pieces[j].x - r.x) ));
			 }
			}
		    
		    // The moved part's references are shifted by its distance from r's corner, in the same
		    // way as the pieces.
		    ValidationRanges.offsetReferences(region.getValidation(), rect.y - r.y, rect.x - r.x);
		    
			}
		    
		    fromSheet.setValidationRanges(regions);
		    // When the sheets differ, undo restores both the target's copy and the source's
		    // pre-move list. On one sheet, restoring the source list alone covers both.
		    if (fromSheet != toSheet)
		    {
				toSheet.setValidationRanges(tempToRegions);
		    	retRegions = new ChangeList();

				if(savedToRegions == null){
					savedToRegions = new Vector();
				}
				((ChangeList)retRegions).add(new FormatUndoAction(
		        		toSheet,
		        		savedToRegions,
		        		0));

		    	((ChangeList)retRegions).add(new FormatUndoAction(
		    		fromSheet,
					tempRegions,
					0));
		    	((ChangeList)retRegions).finish();
		    }
		    else
		    {
		    	retRegions = new FormatUndoAction(
		    		fromSheet,
					tempRegions,
					0);
		    } 
    	}
    	return retRegions;
    }
	
	/**
	 * Mutates the given Region to rect shifted by the offsets and appends it to vectRegions, which
	 * is created if null. The same list is returned.
	 */
	static Vector addOffsetShape(Rectangle rect, int offsetRow, 
		int offsetCol, Region region, Vector vectRegions)
	{
		if (vectRegions == null)
		{
			vectRegions = new Vector();
		}
		region.setRow(rect.y + offsetRow);
		region.setCol(rect.x + offsetCol);
		region.setRowCount(rect.height);
		region.setColCount(rect.width);
		
		vectRegions.add(region);
		return vectRegions;
	}
    	
	/**
	 * ValidationRange form of addOffsetShape, called by splitShapes when the sheets differ.
	 */
	static Vector addOffsetItem(Rectangle rect, int offsetRow, 
			int offsetCol, ValidationRange region, Vector vectRegions)
	{
		if (vectRegions == null)
		{
			vectRegions = new Vector();
		}
		region.setTop(rect.y + offsetRow);
		region.setLeft(rect.x + offsetCol);
		region.setHeight(rect.height);
		region.setWidth(rect.width);
		
		vectRegions.add(region);
		return vectRegions;
	}
}
