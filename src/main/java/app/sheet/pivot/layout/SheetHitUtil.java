/*
 * Hit-tests and edits pivot tables placed on a sheet. A sheet cell is turned into coordinates
 * relative to a pivot's anchor, and hitCodeAt packs what lies there into a long hit code: area
 * type, sub type, field index, item index and a flag. The click, double-click, arrow-key, drag and
 * cell-text handlers decode that code, change the set returned by the model's copy(), and hand it
 * to applyModel. Other methods test ranges against pivot parts before inserts, moves and copies,
 * gather undo changes when pivots are removed, shifted or moved, and keep the book's pivot source
 * list in step with a stored id array. Static fields hold state shared between calls: the
 * drop-marker bounds that hitTestCell writes and showDragLine reads, the pending click timer, the
 * last press count, the tip window and the last sheet.
 */
package app.sheet.pivot.layout;

import app.ref.CellRef;
import app.style.IndexList;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.embed.format.FieldTypeUtil;
import app.calc.cell.FormulaCell;
import app.model.table.HeaderCell;
import app.model.table.LayoutField;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.data.link.LinkUtil;
import app.sheet.recalc.RecalcEngine;
import app.pivot.field.CellSet;
import app.pivot.field.ItemList;
import app.pivot.field.PivotCache;
import app.pivot.field.ChartDataSet;
import app.pivot.field.PivotField;
import app.pivot.field.FieldItem;
import app.input.SheetView;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.FilterContext;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.address.CellAddress;
import emo.doors.value.ErrorValue;
import emo.sheet.PivotContainer;
import emo.sheet.SheetTable;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.DoorLayoutUtil;
import app.sheet.dialog.field.FieldListDialog;
import emo.ss.dialog.pivot.GroupDialog;
import emo.ss.dialog.pivot.PivotResultDialog;
import emo.system.AppContext;
import emo.system.ImageResources;
import emo.system.MessageBox;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Every member is static, so the drag-marker, timer, tip-window and cursor fields are shared by
 * all views that use these helpers.
 */
public class SheetHitUtil {

	/**
	 * col and row are sheet cells; they are made relative to the anchor. Page fields lie above
	 * the anchor, at negative relative rows. Each page field takes two cells: its label at
	 * itemMap[i][1], itemMap[i][2] and its value just right of it.
	 */
	public static boolean isPointInObject(PivotItem obj, int col, int row){
		// A null pivot is never hit; findObjectAt and canDropAt depend on this, because they pass
		// array entries straight in.
		if(obj==null)
			return false;

		CellRange rgn=obj.getAnchor();
		int col1=col-rgn.getStartCol();
		int row1=row-rgn.getStartRow();
		// A relative column left of the summary area's start column is outside, before any other
		// test runs.
		CellRange cr=((CellStyleFactory) obj).getSummaryArea();
		if(cr.getStartCol()>col1)
			return false;

		CellRange dr=obj.getDataArea();
		// The body test runs from the anchor cell (0,0) to the data area's end cell. Example:
		// anchor column 5, row 10, data end (7,20); sheet cell (9,25) becomes (4,15), which is
		// inside.
		if(col1>=0 && row1>=0 && col1<=dr.getEndCol() && row1<=dr.getEndRow())
			return true;
		else if(row1<0){
			int[][] itemMap=obj.getPageFieldMap();
			if(itemMap == null)
				return false;

			// Scans the page entries from the last one; the label cell or the value cell just
			// right of it gives a hit.
			for(int i=itemMap.length; i-- > 0;){
				if(itemMap[i][1]==row1 && (itemMap[i][2]==col1 || itemMap[i][2]+1==col1))
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Gives the table's box in sheet coordinates: the page area (used only when page fields exist)
	 * united with the column and row areas, then moved by the anchor.
	 */
	public static CellRange getObjectBounds(PivotItem obj){
		CellRange rgn=null;
		if(((CellStyleFactory) obj).getPageFields().size()>0)
			rgn=obj.getPageArea();

		// With no page fields the union starts from a 0,0,0,0 range, so the box always includes
		// the anchor cell.
		if(rgn==null)
			rgn=new CellRange(0, 0, 0, 0);

		rgn=rgn.union(obj.getColumnArea());
		rgn=rgn.union(obj.getRowArea());

		CellRange born=obj.getAnchor();
		int col=born.getStartCol();
		int row=born.getStartRow();

		// setBounds then changes this new range and not the object that union returned.
		rgn=new CellRange(rgn);
		rgn.setBounds(rgn.getStartRow()+row, rgn.getStartCol()+col, rgn.getEndRow()+row, rgn.getEndCol()+col);

		return rgn;
	}

	/** Whether a pivot table of the sheet overlaps the range. */
	public static boolean hasPivotTable(SheetModel view, int r1, int c1, int r2, int c2){
		// Rows come first in this signature; they are reordered for overlapsAnyPart. A sheet that
		// is not a PivotContainer has no pivots, so the result is false.
		PivotItem[] objs = view instanceof PivotContainer ? ((PivotContainer) view).getPivots() : null;
		if (objs == null) {
			return false;
		}
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null && overlapsAnyPart(objs[i], c1, r1, c2, r2)) {
				return true;
			}
		}
		return false;
	}

	public static PivotItem findObjectAt(SheetModel view, int col, int row){
		// The first pivot in array order whose cells hold the point wins. A null entry is skipped,
		// because isPointInObject returns false on null.
		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return null;

		for(int i=0; i<objs.length; i++){
			if(isPointInObject(objs[i], col, row))
				return objs[i];
		}
		return null;
	}

	/**
	 * Ungroups the items hit at the active cell. It stops when no items are hit or when any view
	 * over the same source is locked. The source is saved only when ungroupItems reports a change,
	 * but the edit mark is set in every other case.
	 */
	public static void beginMove(PivotItem obj, SheetModel view){
		int col=view.getActiveColumn();
		int row=view.getActiveRow();
		CellRange born=obj.getAnchor();
		col-=born.getColumn();
		row-=born.getRow();

		long value=hitCodeAt(obj, col, row);
		int[] hitSet=obj.getHitItems(value, view.getSelectionMode());
		if(hitSet == null)
			return;

		// findViews gives every pivot view built on this pivot's source, so a single locked view
		// blocks the change.
		Vector ps=ChartDataSet.findViews(view.getWorkbook(), ((CellStyleFactory) obj).getModel().getSource());

		for(int i=ps.size(); i-- > 0;){
			PivotItem checkPS=(PivotItem) ps.get(i);
			if(checkPS.isLocked())
				return;
		}

		// col is reused here to hold the hit field index that ungroupItems receives.
		col=getHitIndex(value);
		if(((CellStyleFactory) obj).getModel().ungroupItems(view, col, hitSet))
			((CellStyleFactory) obj).getModel().getSource().save(view.getWorkbook());

		EmbedSSUtil.getActiveUndoManager(view.getDocument().getApp()).markEdited(view.getWorkbook().getEditKey());
	}

	/**
	 * Groups the hit items. A single cell, or a field that already has group info, opens the
	 * range-group dialog; several distinct items are grouped directly. useAll is passed through to
	 * groupItems.
	 */
	public static void showPivotDialog(SheetModel view, boolean useAll){
		int col=view.getActiveColumn();
		int row=view.getActiveRow();
		CellStyleFactory obj=(CellStyleFactory) findObjectAt(view, col, row);
		if(obj==null)
			return;

		CellRange rgn=obj.getAnchor();
		col-=rgn.getStartCol();
		row-=rgn.getStartRow();

		long value=hitCodeAt(obj, col, row);
		int type=getHitType(value);
		// Only column-area (2) and row-area (3) hits can be grouped.
		if((type!=2) && (type!=3))
			return;

		int subType=getHitSubtype(value);
		// Sub types 1 (field name), 3 (item cell) and 5 (item found to the left of the cell) are
		// accepted; any other shows the message and stops.
		if((subType!=1) && (subType!=3) &&(subType!=5)){
			MessageBox.show("w11103");
			return;

		}

		Vector ps=ChartDataSet.findViews(view.getWorkbook(), obj.getModel().getSource());

		for(int i=ps.size(); i-- > 0;){

			PivotItem checkPS=(PivotItem) ps.get(i);

			if(checkPS.isLocked())
				return;
		}

		int[] hitSet=obj.getHitItems(value, view.getSelectionMode());
		col=getHitIndex(value);
		CellSet set=obj.getModel();
		PivotField field=set.getField(col);

		// Opens the dialog when the field can be grouped by range and there is at most one hit
		// item, or when the source already holds group info for the field.
		if((((hitSet == null) || (hitSet.length==1)) && field.canGroupByRange()) || (set.getSource().getGroupInfo(col)!=null)){

			int fType=field.getDataType();
			double[] info=set.getSource().getGroupInfo(field.getIndex());
			boolean isDate=false;
			// With no stored group info, date grouping follows the field's data type; type 11 is
			// first resolved through the field's format. With stored info, four values mean date
			// grouping.
			if(info == null){
				// A field grouped by formula cannot be range-grouped, so a message is shown
				// instead.
				if(set.getSource().hasGroupFormula(col)){
					MessageBox.show("w11103");
					return;

				}

				if(fType==11)
					fType=FieldTypeUtil.getType(field.getFormat());

				isDate=(fType==4) || (fType==5);
			}
			else
				isDate=(info.length==4);

			new GroupDialog(view.getDocument().getApp().getMainFrame(), view, obj, field, isDate).show();
		}
		else{
			// A manual group needs an explicit selection; with none, only the message is shown.
			if(hitSet == null){
				MessageBox.show("w11103");
				return;
			}
			// Sorting puts equal ids next to each other, so the loop below only has to compare
			// neighbours.
			Arrays.sort(hitSet);

			// drop duplicate entries from the sorted selection
			int j=hitSet.length;
			// i advances only when no duplicate was removed, because the shifted-in value must be
			// checked again. Example: [1,2,3,3] ends with j=3.
			for(int i=0; i<j-1;){
				if(hitSet[i]==hitSet[i+1]){
					System.arraycopy(hitSet, i+1, hitSet, i, j-i-1);
					j--;
				}
				else
					i++;
			}

			// Trims the array to the j distinct ids, for example [1,2,3,3] becomes [1,2,3].
			if(j!=hitSet.length){
				int[] s=new int[j];
				System.arraycopy(hitSet, 0, s, 0, j);
				hitSet=s;
			}

			// Fewer than two distinct items cannot form a group.
			if(hitSet.length<2){
				MessageBox.show("w11103");
				return;
			}
			else{
				// The group is written to the shared source and saved, so every view over it sees
				// the change.
				set.groupItems(view.getWorkbook(), col, hitSet, useAll);
				set.getSource().save(view.getWorkbook());
			}

			obj.applyModel(null,null);

			EmbedSSUtil.getActiveUndoManager(view.getDocument().getApp()).markEdited(view.getWorkbook().getEditKey());
		}
	}

	/**
	 * Shows (tog true) or hides (tog false) detail for the clicked field or items. clickLater runs
	 * it after the double-click interval, and endFieldMove calls it through clickLater for a field
	 * click.
	 */
	public static void handleClick(SheetModel view, int col, int row, boolean tog){
		long value=getHitCode(view, col, row);
		// A code of 0 means the cell is outside every pivot, or is a part that gives no hit.
		if(value==0)
			return;
		CellStyleFactory c=(CellStyleFactory) findObjectAt(view, col, row);
		int type=getHitType(value);
		int subType=-1;
		int o=getHitIndex(value);
		// Outside the column and row areas, only a data-area hit (type 4) reacts, and only when
		// hiding: it repaints the filter button.
		if(type!=2 && type!=3){
			if(type==4 && !tog)
				c.paintFilterButton(col-c.getAnchor().getStartCol(), row-c.getAnchor().getStartRow());
			return;
		}
		subType=getHitSubtype(value);
		// All changes go to this set, which applyModel later receives.
		CellSet set=c.getModel().copy();
		PivotField field;
		FieldItem[] items;
		switch(subType){
			// Field name: every item of the field takes the new state, unless openFieldList took
			// the click.
			case 1:
				field=set.getField(o);
				if(openFieldList(type, subType, set, c, field, col, row, tog))
					return;
				items=field.getItems();
				for(int i=0; i<items.length; i++)
					items[i].setExpanded(tog);
				c.applyModel(set, null);
				break;
			// Item cells (3), items found to the left (5) and items found above (13): only items
			// whose ids are in the selection change.
			case 3:
			case 5:
			case 13:
				int[] hitSet=c.getHitItems(value, view.getSelectionMode());
				// A null selection stops the click, with a message.
				if(hitSet == null){
					MessageBox.show("w10936");
					return;
				}

				set=c.getModel().copy();
				field=set.getField(o);
				items=field.getItems();

				if(openFieldList(type, subType, set, c, field, col, row, tog))
					return;
				// Items are matched by id, not position, because hitSet holds item ids.
				for(int i=items.length; i-- > 0;){
					for(int j=hitSet.length; j-- > 0;){
						if(items[i].getId()==hitSet[j]){
							items[i].setExpanded(tog);
							break;
						}
					}
				}
				c.applyModel(set, null);
				break;
			// Grand total cells only repaint the filter button.
			case 9:
			case 10:
				c.paintFilterButton(col-c.getAnchor().getStartCol(), row-c.getAnchor().getStartRow());
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the field list dialog when the clicked field is the last one of its axis.
	 */
	private static boolean openFieldList(int type, int st, CellSet set, PivotItem c, PivotField field, int col, int row, boolean all){
		Vector v;
		if(type==2)
			v=set.getColumnList();
		else
			v=set.getRowList();

		int i=v.indexOf(field);

		if(i!=v.size()-1 && !(i==v.size()-2 && v.get(v.size()-1) instanceof ItemList))
			return false;

		CellRange rgn=c.getAnchor();
		col-=rgn.getStartCol();
		row-=rgn.getStartRow();
		PivotField[] fields;
		PivotField[] filters;

		// st is the hit sub type passed by handleClick.
		switch(st){
			// Field name: when expanding (all is true) the caller handles the click. When
			// collapsing, a dialog lists the model's fields that are not on this axis.
			case 1:
				if(all)
					return false;
				fields=set.getFields();
				filters=new PivotField[fields.length];
				int count=0;

				Vector fs=type==2 ? set.getColumnList() : set.getRowList();

				for(int fieldIndex=0; fieldIndex<fields.length; fieldIndex++){
					if(!fs.contains(fields[fieldIndex]))
						filters[count++]=fields[fieldIndex];
				}

				// If every field is already on this axis there is nothing to offer, so the caller
				// collapses normally.
				if(count==0)
					return false;
				PivotField[] tmp=new PivotField[count];
				System.arraycopy(filters, 0, tmp, 0, count);
				FieldListDialog d=new FieldListDialog(c.getSheet().getDocument().getApp().getMainFrame(), c, tmp, null, type);
				d.setVisible(true);
				return true;
			// Item cells: the dialog opens only when the layout holds a PivotField array at the
			// cell.
			default:
				Object obj;
				if(type==2)
					obj=c.getColumnElementAt(col, row, false);
				else
					obj=c.getRowElementAt(col, row, false);
				if(obj instanceof PivotField[] && ((PivotField[]) obj).length>0){
					// When expanding, the click is still reported as taken, so nothing else
					// happens.
					if(!all){
						HeaderCell info;
						if(type==2)
							info=c.getColumnCellAt(col, row, 8);
						else
							info=c.getRowCellAt(col, row, 8);

						FieldListDialog dialog=new FieldListDialog(c.getSheet().getDocument().getApp().getMainFrame(), c, (PivotField[]) obj, info, type);
						dialog.setVisible(true);
					}
					return true;
				}
		}
		return false;
	}

	/**
	 * The view's mouse press on cell (col, row), after it made the cell active: on a row or
	 * column item of a pivot table a click shows or hides the item's detail (the state it doesn't
	 * have), a double click hides the item; a press on a field's name starts moving the field
	 * (endFieldMove). Tells whether the table took the press.
	 */
	public static boolean mousePressed(SheetModel view, int col, int row, int clicks){
		// a second press makes a double click: the first one's click is dropped
		if(clicks>1 && pendingClick!=null)
			pendingClick.stop();
		// Kept for endFieldMove, which runs at release and must know whether the press was a
		// double click's second press.
		pressClicks=clicks;
		// The hit code is recomputed from the sheet position, because the pivot at the cell is
		// looked up again.
		long value=getHitCode(view, col, row);
		int type=getHitType(value);
		if(type!=2 && type!=3)
			return false;
		int subType=getHitSubtype(value);
		// A field name press is claimed but nothing is done yet; endFieldMove decides at release
		// between a click and a move.
		if(subType==1)
			return true;
		// Of the other sub types, only plain item cells (3) react to a press.
		if(subType!=3)
			return false;
		// The double click acts at once; the first press's pending click was already stopped
		// above.
		if(clicks==2){
			handleDoubleClick(view, col, row);
			return true;
		}
		CellStyleFactory c=(CellStyleFactory) findObjectAt(view, col, row);
		FieldItem item=c.getModel().getField(getHitIndex(value)).findItemById(getHitSecondIndex(value));
		// tog is true when the item is currently collapsed, so the delayed click expands it. An
		// unknown item id gives false, which collapses.
		clickLater(view, col, row, item!=null && !item.isExpanded());
		return true;
	}

	/** The click waiting for the double-click time to pass; the press count of the last press. */
	private static javax.swing.Timer pendingClick;
	private static int pressClicks;

	/** Runs handleClick once the double-click time has passed with no second press. */
	private static void clickLater(SheetModel view, int col, int row, boolean tog){
		// Reads the platform's double-click interval, and falls back to 500 ms when the property
		// is missing or not an Integer.
		Object time=Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
		pendingClick=new javax.swing.Timer(time instanceof Integer ? (Integer) time : 500, e -> handleClick(view, col, row, tog));
		// A one-shot timer, so handleClick runs at most once per press.
		pendingClick.setRepeats(false);
		pendingClick.start();
	}

	/**
	 * The end of a press that began on a field's name at (fromCol, fromRow) and was let go at
	 * (col, row): on the row or column area of the same table the field moves there, before the
	 * field whose name it was let go on, else after that area's fields.
	 */
	public static void endFieldMove(SheetModel view, int fromCol, int fromRow, int col, int row){
		long from=getHitCode(view, fromCol, fromRow);
		CellStyleFactory c=(CellStyleFactory) findObjectAt(view, fromCol, fromRow);
		// Both ends must lie on the same pivot, and the press must start on a field name (sub type
		// 1).
		if(getHitSubtype(from)!=1 || c!=findObjectAt(view, col, row))
			return;
		if(fromCol==col && fromRow==row){
			// a click with no move: the field's click (its items all shown when one is hidden,
			// else hidden or the field list), a double click's second press drops it
			if(pressClicks==1){
				boolean tog=false;
				for(FieldItem item : c.getModel().getField(getHitIndex(from)).getItems())
					tog|=!item.isExpanded();
				clickLater(view, col, row, tog);
			}
			return;
		}
		// The drop target must be a column-area or row-area hit; drops elsewhere do nothing.
		long to=getHitCode(view, col, row);
		int toType=getHitType(to);
		if(toType!=2 && toType!=3)
			return;
		// the hit types are 2 for the column area and 3 for the row area; the model's areas are
		// 2 for the rows and 3 for the columns
		Vector fromList=getHitType(from)==2 ? c.getColumnFields() : c.getRowFields();
		Vector toList=toType==2 ? c.getColumnFields() : c.getRowFields();
		// Dropping on a field name puts the dragged field before it; any other cell gives -1,
		// which appends.
		int toIndex=getHitSubtype(to)==1 ? toList.indexOf(c.getModel().getField(getHitIndex(to))) : -1;
		// Both hit types are converted to the model's area numbers, and the source index is the
		// field's position in its own list.
		c.selectField(getHitType(from)==2 ? 3 : 2, fromList.indexOf(c.getModel().getField(getHitIndex(from))), toType==2 ? 3 : 2, toIndex);
	}

	/**
	 * Acts on the double-clicked part: page and field names select the field, items are hidden,
	 * subtotal and grand total cells switch those totals off, and data cells select the data
	 * field.
	 */
	public static void handleDoubleClick(SheetModel view, int col, int row){
		CellStyleFactory c=(CellStyleFactory) findObjectAt(view, col, row);

		CellRange rgn=c.getAnchor();
		col-=rgn.getStartCol();
		row-=rgn.getStartRow();

		int o=-1;

		long value=hitCodeAt(c, col, row);
		// A cell with no hit shows a message.
		if(value==0){
			MessageBox.show("w11134");
			return;
		}

		int type=getHitType(value);
		int subType=-1;
		CellSet set=null;
		PivotField field=null;

		// Type 1 is the page area, 2 the column area, 3 the row area; 4 to 6 come from the data
		// and corner cells.
		switch(type){
			case 1:{
				int index=getHitIndex(value);
				Vector pages=c.getPageFields();
				// Turns the model field index into the field's position in the page list; if it is
				// not found, the field index is passed unchanged.
				int pos=pages.size();
				while(pos-- >0){
					if(((PivotField) pages.get(pos)).getIndex()==index){
						index=pos;
						break;
					}
				}
				// The arguments after the position are the same for every double click that is not
				// a move.
				c.selectField(type, index, 0, -1);
				break;
			}
			case 2:
			case 3:
				int index=getHitIndex(value);
				subType=getHitSubtype(value);
				// The sub types match the ones the encoders write: 1 or 2 field names, 3/5/13
				// items, 4/6 data items, 7/8 subtotals, 9/10 grand totals, 12 an empty header
				// cell.
				switch(subType){
					case 1:
					case 2:
						Vector v=type==2 ? c.getColumnFields() : c.getRowFields();
						int newIndex=v.size();
						while(newIndex-- >0){
							LayoutField sub=(LayoutField) v.get(newIndex);
							// For sub type 2 the first step already matches, so index becomes the
							// last position in the list.
							if((sub instanceof PivotField && ((PivotField) sub).getIndex()==index) || subType==2){
								index=newIndex;
								break;
							}
						}
						// the model's areas are 2 for the rows and 3 for the columns
						c.selectField(type==2 ? 3 : 2, index, 0, -1);
						break;
					case 3:
					case 5:
					case 13:
						set=c.getModel().copy();
						// vs holds item ids, and the matching items of the field are marked
						// hidden.
						int[] vs=c.getHitItems(value, view.getSelectionMode());
						field=set.getField(index);
						if(vs == null){
							MessageBox.showWithArgs("w10932", field.getName(), "");
							return;
						}
						FieldItem[] items=field.getItems();
						int sIndex=items.length;
						int pIndex=items.length;
						// sIndex counts the items still visible after hiding, including items that
						// were hidden before.
						for(; pIndex-- >0;){
							for(int i=vs.length; i-- >0;){
								if(items[pIndex].getId()==vs[i]){
									items[pIndex].setHidden(true);
									break;
								}
							}
							if(items[pIndex].isHidden())
								sIndex--;
						}

						// Hiding every item is refused, and the model is not applied. Example: 3
						// items, 1 already hidden and the other 2 selected gives sIndex 0.
						if(sIndex==0){
							MessageBox.showWithArgs("w10932", field.getName(), "");
							return;
						}
						c.applyModel(set, null);
						break;
					case 4:
					case 6:
						c.selectField(4, index, 0, -1);
						break;
					// Subtotal cells: the flag holds the subtotal's index, which is dropped from
					// the field's selected subtotal indexes.
					case 7:
					case 8:
						set=c.getModel().copy();
						field=set.getFields()[index];
						int[] temp=field.getSelectedItemIndexes();

						int pos=getHitFlag(value);
						int[] filters;
						// Example: selected [0,2,5] with flag 2 gives [0,5]; with at most one
						// selected, the list is cleared.
						if (temp.length>1) {
							filters = new int[temp.length - 1];
							int count = 0;
							for (int i = 0; i < temp.length; i++) {
								if (temp[i] != pos) {
									filters[count++] = temp[i];
								}
							}
							field.setSelectedItemIndexes(filters);
						}else{
							field.setSelectedItemIndexes(new int[0]);
						}
						c.applyModel(set, null);
						break;
					// A grand total cell turns off the grand total on its own axis only.
					case 9:
					case 10:
						set=c.getModel().copy();
						if(type==2)
							set.setColumnGrandTotal(false);
						else
							set.setRowGrandTotal(false);
						c.applyModel(set, null);
						break;
					// Sub type 12 switches off subtotals for the field at the hit index.
					case 12:
						set=c.getModel().copy();
						set.getFields()[index].setShowSubtotal(false);
						c.applyModel(set, null);
						break;
					default:
						break;
				}
				break;
			// Data and corner hits (types 4 to 6) select the data field.
			case 4:
			case 5:
			case 6:
				c.selectField(4, getHitIndex(value), 0, -1);
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the field or item at the cell in direction dir. 0 sends it to the first place, 1 one
	 * place back, 2 one place on, and 3 to the last place; page fields, row and column fields,
	 * data items and row or column items are handled.
	 */
	public static void handleArrowMove(SheetModel view, int col, int row, int dir){

		CellStyleFactory obj=(CellStyleFactory) findObjectAt(view, col, row);
		if(obj==null)
			return;
		Object element=null;
		CellRange rgn=obj.getAnchor();
		col-=rgn.getStartCol();
		row-=rgn.getStartRow();
		// hitCodeAt receives anchor-relative coordinates, so the subtraction above must come
		// first.
		long value=hitCodeAt(obj, col, row);
		int subType=getHitSubtype(value);
		int mTarget=-1;
		int targetType=-1;

		PivotField pf;
		int type=getHitType(value);
		switch(type){
			// Page area: finds the page entry at the cell; mTarget becomes its position in the
			// page map.
			case 1:
				int[][] itemMap=obj.getPageFieldMap();
				if(itemMap==null || itemMap.length==0)
					return;
				for(int i=itemMap.length-1; i>=0; i--){
					if(col==itemMap[i][1] && (row==itemMap[i][2] || row==itemMap[i][2]+1)){
						mTarget=i;
						targetType=1;
						break;
					}
				}
				break;
			case 3:
				// Sub type 4 is a data item, so the target is that data item's index, not the
				// field.
				if(subType==4){
					targetType=4;
					mTarget=getHitIndex(value);
				}
				else{
					// The element decides the work: a field name moves the field in the row list,
					// and an item reorders items inside its field.
					element=obj.getRowElementAt(col, row, true);
					if(element instanceof LayoutField){
						targetType=3;
						mTarget=obj.getRowFields().indexOf(element);
					}else if(element instanceof FieldItem){
						PivotField field=obj.getRowFieldAt(col, row);
						// Items of a field that shows subtotals are not reordered; a message is
						// shown instead.
						if(field.getSubtotalType()!=0){
							MessageBox.show("w10938");
							return;
						}
						CellSet rSet=obj.getModel().copy();
						pf=rSet.getField(field.getIndex());
						CellRange cr=obj.getRowArea();
						// The column is passed relative to the row area, minus one for the name
						// column, so reorderItem can ask the layout for the neighbouring item.
						reorderItem(pf, obj.getRowLayout(), (FieldItem) element, dir, col-cr.getStartCol()-1, row-cr.getStartRow());
						obj.applyModel(rSet, view);
						return;
					}
				}
				break;
			case 2:
				if(subType==4){
					targetType=4;
					mTarget=getHitIndex(value);
				}
				else{
					element=obj.getColumnElementAt(col, row, true);
					if(element instanceof LayoutField){
						targetType=2;
						mTarget=obj.getColumnFields().indexOf(element);
					}else if(element instanceof FieldItem){
						PivotField field=obj.getColumnFieldAt(col, row);
						if(field.getSubtotalType()!=0){
							MessageBox.show("w10938");
							return;

						}
						CellSet sSet=obj.getModel().copy();
						pf=sSet.getField(field.getIndex());
						CellRange cr=obj.getColumnArea();
						reorderItem(pf, obj.getColumnLayout(), (FieldItem) element, dir, col-cr.getStartCol()-1, row-cr.getStartRow());
						obj.applyModel(sSet, view);
						return;
					}
				}
				break;
			default:
				break;
		}
		// mTarget stays -1 when no movable field was found, and then nothing happens.
		if(mTarget>=0){
			switch(dir){
				// The direction values reuse the hit constants 0 to 3. HIT_AREA (0) moves the
				// field to position 0, and HIT_RIGHT (3) passes -1, which places it last.
				case HIT_AREA:
					obj.selectField(targetType, mTarget, targetType, 0);
					break;
				case HIT_TOP:
					// A field already in first place has no place before it.
					if(mTarget>0)
						obj.selectField(targetType, mTarget, targetType, mTarget-1);
					break;
				case HIT_LEFT:
					obj.selectField(targetType, mTarget, targetType, mTarget+1);
					break;
				case HIT_RIGHT:
					obj.selectField(targetType, mTarget, targetType, -1);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Writes the new order into the array that getItems returns. Case 0: [A,B,C,D] with C becomes
	 * [C,A,B,D]. Case 3: B becomes [A,C,D,B]. Cases 1 and 2 swap with the neighbour the layout
	 * reports at (c, r), and stop when that id is not found.
	 */
	private static void reorderItem(PivotField field, HeaderLayout layout, FieldItem item, int dir, int c, int r){
		FieldItem[] items=field.getItems();
		int idx;
		switch(dir){
			case 0:
				if(items[0]!=item){
					idx=indexOfItem(items, item.getId());
					// Shifts the first idx entries one place right, which frees slot 0 for the
					// item.
					System.arraycopy(items, 0, items, 1, idx);
					items[0]=item;
				}
				break;

			case 1:
				if(items[0]!=item){
					idx=indexOfItem(items, item.getId());
					// The last argument tells the layout which neighbour to return: true for case
					// 1, false for case 2.
					int idx1=indexOfItem(items, layout.getItemIdAt(c, r, true));
					if(idx1==-1)
						return;
					items[idx]=items[idx1];
					items[idx1]=item;
				}
				break;
			case 2:
				if(items[items.length-1]!=item){
					idx=indexOfItem(items, item.getId());
					int idx1=indexOfItem(items, layout.getItemIdAt(c, r, false));
					if(idx1==-1)
						return;
					items[idx]=items[idx1];
					items[idx1]=item;
				}
				break;
			case 3:
				if(items[items.length-1]!=item){
					idx=indexOfItem(items, item.getId());
					// Shifts the entries after idx one place left, which frees the last slot.
					System.arraycopy(items, idx+1, items, idx, items.length-idx-1);
					items[items.length-1]=item;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Finds the position of an id, scanning from the end, or -1 when it is absent.
	 */
	private static int indexOfItem(FieldItem[] items, int id){
		for(int i=items.length; i-- > 0;){
			if(items[i].getId()==id)
				return i;
		}
		return -1;
	}

	/**
	 * Every sheet is checked against every range; the first overlap stops the check with false,
	 * and shows a message when tip is set.
	 */
	public static boolean checkOverlapAll(SheetModel[] childs, Vector resultInfo, boolean tip){
		CellRange rgn;
		for(int j=resultInfo.size(), i=childs.length; i-- > 0;){
			while(j-- > 0){
				rgn=(CellRange) resultInfo.get(j);
				if(overlapsObjects(childs[i], rgn.getStartCol(), rgn.getStartRow(), rgn.getEndCol(), rgn.getEndRow())){
					if(tip)
						MessageBox.show("w10941");
					return false;
				}
			}
			// j is reset, because the inner loop counts it down to -1 for each sheet.
			j=resultInfo.size();
		}
		return true;
	}

	/**
	 * Any overlap on any selected sheet returns true.
	 */
	public static boolean overlapsSheetObjects(Workbook book, int c1, int r1, int c2, int r2){
		int[] ids=book.getSelectedSheetIds();
		for(int i=ids.length-1; i>=0; i--)
			if(overlapsObjects(book.getSheet(ids[i]), c1, r1, c2, r2))
				return true;
		return false;
	}
	public static boolean overlapsObjects(SheetModel sheet, int c1, int r1, int c2, int r2){
		PivotItem[] objs=((PivotContainer) sheet).getPivots();
		if((objs==null) || (objs.length==0))
			return false;

		for(int i=objs.length-1; i>=0; i--){
			if(overlapsAnyPart(objs[i], c1, r1, c2, r2))
				return true;
		}
		return false;
	}

	/**
	 * Tests five parts in turn: page entries, the column area, the row area, the data area
	 * (getHeaderRect) and the corner block (getCornerRect). The first one that intersects gives
	 * true.
	 */
	public static boolean overlapsAnyPart(PivotItem obj, int c1, int r1, int c2, int r2){
		if(overlapsTopPart(obj, c1, r1, c2, r2) || overlapsColPart(obj, c1, r1, c2, r2)
				|| overlapsRowPart(obj, c1, r1, c2, r2)
				|| overlapsFilterPart(obj, c1, r1, c2, r2)
				|| overlapsDataPart(obj, c1, r1, c2, r2))
			return true;
		else
			return false;
	}

	/**
	 * Decides whether rows or columns can be inserted. For columns the range is widened to the
	 * fixed sheet bounds and checked with checkArea; for rows each pivot's span is compared with
	 * the insert position.
	 */
	public static boolean canInsertAt(boolean doColumns, boolean selectMode, SheetModel view, int col, int row, int endCol, int endRow){

		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return true;
		if(doColumns){
			if(selectMode)
				return checkArea(view, col, row, 1048575, endRow, true);
			return checkArea(view, col, row, endCol, 16383, true);
		}
		for(int i=objs.length-1; i>=0; i--){
			CellStyleFactory pm=(CellStyleFactory) objs[i];
			CellRange rgn=pm.getAnchor();
			int c1=rgn.getStartCol();
			int r1=rgn.getStartRow();
			// left starts at the anchor column and moves by the page area's start column when page
			// fields exist.
			int left=c1;
			if(pm.getPageFields().size()>0)
				left+=pm.getPageArea().getStartCol();
			int top=r1;
			int right=pm.getDataArea().getEndCol()+c1;
			int bottom=pm.getDataArea().getEndRow()+r1;
			// Example: anchor column 2 and data end column 5 give right 7, so positions 3 to 7 are
			// refused while 2 and 8 pass.
			if(selectMode){
				if(col>left && col<=right){
					MessageBox.show("w10941");
					return false;
				}
			}
			else if(row>top && row<=bottom){
				MessageBox.show("w10941");
				return false;
			}
		}
		return true;
	}

	public static boolean canMoveTo(boolean doColumns, boolean selectMode, SheetModel view, int col, int row, int endCol, int endRow){
		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return true;
		// The range itself must not cut a pivot before the widened ranges are checked.
		if(!checkArea(view, col, row, endCol, endRow, true))
			return false;

		if(doColumns){
			if(selectMode){
				if(!checkArea(view, col, row, 1048575, endRow, true))
					return false;
			}
			else if(!checkArea(view, col, row, endCol, 16383, true))
				return false;
		}
		else{
			if(selectMode){
				if(!checkArea(view, col, row, 1048575, 16383, true))
					return false;
			}
			else if(!checkArea(view, col, row, 1048575, 16383, true))
				return false;
		}
		return true;
	}

	/**
	 * A null views array is accepted. Otherwise every range must fit on every view.
	 */
	public static boolean canPlaceAll(SheetModel[] views, Vector resultInfo){
		if(views==null)
			return true;
		int v=views.length;
		int infoSize=resultInfo.size();
		for(int i=0; i<v; i++){
			SheetModel view=views[i];
			for(int j=0; j<infoSize; j++){
				CellRange rgn=(CellRange) resultInfo.elementAt(j);
				if(!canPlace(view, rgn.getStartCol(), rgn.getStartRow(), rgn.getEndCol(), rgn.getEndRow()))
					return false;
			}
		}
		return true;
	}

	public static boolean canPlace(SheetModel view, int col, int row, int endCol, int endRow){
		return checkArea(view, col, row, endCol, endRow, true);
	}

	/**
	 * A pivot cut only in part (3) always refuses the area. A pivot covered whole (2) refuses it
	 * only in a shared book.
	 */
	public static boolean checkArea(SheetModel view, int col, int row, int endCol, int endRow, boolean tip){
		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return true;

		for(int i=objs.length-1; i>=0; i--){
			int result=checkObjectArea(objs[i], col, row, endCol, endRow);
			if(result==3){
				if(tip)
					MessageBox.show("w10941");
				return false;
			}
			if(result==2){
				if(DoorLayoutUtil.isSharedBook(view.getWorkbook())){
					if(tip)
						MessageBox.show("w11126");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns 1 when the area misses the object, 2 when it covers the whole object
	 * and 3 when it cuts through a part of it.
	 */
	private static int checkObjectArea(PivotItem obj, int col, int row, int endCol, int endRow){
		if(obj == null)
			return 1;
		CellRange rgn=getObjectBounds(obj);
		int c1=rgn.getStartCol();
		int r1=rgn.getStartRow();
		int c2=rgn.getEndCol();
		int r2=rgn.getEndRow();
		// Uses the whole box from getObjectBounds, so the area may touch blank cells inside the
		// box.
		boolean overlap=rgn.intersects(row, col, endRow, endCol);
		if(overlap){
			// Full coverage needs all four edges inside the area.
			if(c1>=col){
				if(((c2<=endCol) && (r1>=row)) && (r2<=endRow))
					return 2;
			}
			// An area that meets the box but none of the five parts, for example only blank cells
			// between the page entries and the table, returns 1.
			if(overlapsAnyPart(obj, col, row, endCol, endRow))
				return 3;
		}
		return 1;
	}

	/**
	 * Gathers the undo changes for pivots removed from the ranges, after each view clips the
	 * ranges to itself with clipRanges.
	 */
	public static Change collectChanges(SheetModel[] views, Vector resultInfo){
		ChangeList cl=new ChangeList();
		SheetModel view;
		for(int i=views.length; i-- > 0;){
			view=views[i];
			// Sheets with no pivot array add no changes.
			if(((PivotContainer) view).getPivots()==null)
				continue;
			Vector v=DoorLayoutUtil.clipRanges(views[i], resultInfo);
			for(int j=v.size(); j-- > 0;){
				CellRange rgn=(CellRange) v.get(j);
				Change c=collectObjectsIn(view, rgn.getStartCol(), rgn.getStartRow(), rgn.getEndCol(), rgn.getEndRow());
				cl.add(c);
			}
		}
		cl.end();
		return cl;
	}

	/**
	 * Removes every pivot whose span lies fully inside the range and returns the undo list, or
	 * null when none was removed.
	 */
	public static Change collectObjectsIn(SheetModel view, int col, int row, int endCol, int endRow){
		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return null;

		ChangeList cl=new ChangeList();

		int delCount=0;
		for(int i=objs.length-1; i>=0; i--){
			CellRange rgn=objs[i].getAnchor();
			int col0=rgn.getStartCol();
			int r1=rgn.getStartRow();
			// The span runs from the page area's left edge (or the anchor column) and the anchor
			// row to the data area's end cell.
			int c1;
			if(((CellStyleFactory) objs[i]).getPageFields().size()==0)
				c1=col0;
			else
				c1=col0+objs[i].getPageArea().getStartCol();
			int c2=objs[i].getDataArea().getEndCol()+col0;
			int r2=objs[i].getDataArea().getEndRow()+r1;
			rgn=new CellRange(c1, r1, c2, r2);

			// Only pivots wholly inside the range are taken; a partly covered pivot stays.
			if(rgn.intersects(col, row, endCol, endRow) && (c1>=col) && (c2<=endCol) && (r1>=row) && (r2<=endRow)){
				Change c=new PivotEdit(objs[i], view);
				cl.add(c);
				// Nulling marks the entry for the compaction below; delCount sizes the new array.
				objs[i]=null;
				delCount++;
			}
		}
		cl.end();

		if(delCount>0){
			PivotItem[] newObjs=new PivotItem[objs.length-delCount];
			delCount=0;
			for(int i=0; i<objs.length; i++){
				if(objs[i]!=null)
					newObjs[delCount++]=objs[i];
			}
			((PivotContainer) view).setPivots(newObjs);
			
			// After removal, when the active cell of the active sheet is no longer in a pivot, the
			// result dialog is hidden.
			if(view == view.getWorkbook().getActiveSheet()){
				int col0 = view.getActiveColumn();
				int row0 = view.getActiveRow();
				
				PivotItem item = findObjectAt(view, col0, row0);
				if(item == null){
					PivotResultDialog pd = PivotDialogRegistry.getRowLabels(view.getDocument().getApp().getActiveView());
					if(pd != null)
						pd.setVisible(false);
				}
			}
			return cl;
		}
		return null;
	}

	/**
	 * Moves the pivots after rows or columns were inserted (belongOriginal true) or removed.
	 * Options 0 and 2 move by endRow rows, options 1 and 3 by endCol columns. Each move is
	 * recorded for undo and applied to the render cache.
	 */
	public static Change shiftObjects(SheetModel view, int col, int row, int endCol, int endRow, boolean belongOriginal, int option){
		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return null;

		// Options 1 and 0 widen the range over the other axis using fixed bounds; the amounts used
		// below are endCol for option 1 and endRow for option 0.
		if(option == 1){
			row = 0;
			endRow = 16383;
		}else if(option == 0){
			col = 0;
			endCol = 1048575;
		}
		ChangeList cl=new ChangeList();
		Change c;
		for(int i=objs.length-1; i>=0; i--){

			CellStyleFactory pm=(CellStyleFactory) objs[i];

			// The test uses the whole box, page area included.
			CellRange rgn=getObjectBounds(pm);
			if(!isInRange(rgn, col, row, endCol, endRow,
					(option == 1 || option == 3))){
				continue;
			}
			if(belongOriginal){
				switch (option) {
				case 0:
				case 2:
					c=objs[i].offset(0, endRow, true);
					cl.add(c);
					// The render cache must move by the same amount as the offset, or the drawn
					// cells would stay behind.
					pm.getRenderCache().shift(0, endRow);
				break;
					
				case 1:
				case 3:
					c=objs[i].offset(endCol, 0, true);
					cl.add(c);
					pm.getRenderCache().shift(endCol, 0);
				break;
					
				default:
				break;
				}
				
			}
			else{
				// Removal moves by the same amounts in the opposite direction.
				switch (option) {
				case 0:
				case 2:
					c=objs[i].offset(0, -endRow, true);
					cl.add(c);
					pm.getRenderCache().shift(0, -endRow);
				break;
					
				case 1:
				case 3:
					c=objs[i].offset(-endCol, 0, true);
					cl.add(c);
					pm.getRenderCache().shift(-endCol, 0);
				break;
					
				default:
				break;
				}
			}
		}
		cl.end();
		return cl;
	}

	/**
	 * endCol and endRow are counts here, not end cells. Example: col 4, endCol 3 covers columns 4
	 * to 6, so a box on columns 5 and 6 passes, one on 5 to 7 fails.
	 */
	private static boolean isInRange(CellRange src, int col, int row, int endCol, int endRow, boolean doColumns){
		// A box that ends before the start column or row is never affected.
		if((src.getEndCol()<col) || (src.getEndRow()<row))
			return false;

		int targetEndCol=col+endCol-1;
		int targetEndRow=row+endRow-1;

		// For column shifts the box's rows must lie in the range; for row shifts its columns must.
		if(doColumns){
			if((src.getStartRow()<row) || (src.getEndRow()>targetEndRow))
				return false;
		}
		else{
			if((src.getStartCol()<col) || (src.getEndCol()>targetEndCol))
				return false;
		}
		return true;
	}


	/**
	 * Returns the model field of the page entry at the sheet cell, matching column against
	 * entry[1] and row against entry[2] or the cell after it.
	 */
	public static PivotField getFieldAt(PivotItem obj, int col, int row){
		int[][] itemMap=obj.getPageFieldMap();
		if((itemMap==null) || (itemMap.length==0))
			return null;
		CellRange rgn=obj.getAnchor();
		col-=rgn.getStartCol();
		row-=rgn.getStartRow();
		int i=itemMap.length;
		while(i-- >0){
			// Entry [0] is the model field index that getField expects.
			if(col==itemMap[i][1] && (row==itemMap[i][2] || row==itemMap[i][2]+1))
				return ((CellStyleFactory) obj).getModel().getField(itemMap[i][0]);
		}
		return null;
	}

	/**
	 * Tests the page area's sheet range; false when getFilterRect gives null.
	 */
	public static boolean isInCloseArea(PivotItem obj, int col, int row){
		CellRange rgn=getFilterRect(obj);
		if(rgn==null)
			return false;
		return rgn.contains(col, row);
	}

	/**
	 * Each page entry covers two columns (entry[2] and the next) on row entry[1], both relative to
	 * the anchor.
	 */
	public static boolean overlapsTopPart(PivotItem obj, int c1, int r1, int c2, int r2){
		int[][] itemMap=obj.getPageFieldMap();
		if((itemMap==null) || (itemMap.length==0))
			return false;
		CellRange rgn=obj.getAnchor();
		for(int i=itemMap.length-1; i>=0; i--){
			if((c1<=itemMap[i][2]+1+rgn.getStartCol()) && (c2>=itemMap[i][2]+rgn.getStartCol())
					&& (r1<=itemMap[i][1]+rgn.getStartRow()) && (r2>=itemMap[i][1]+rgn.getStartRow()))
				return true;
		}
		return false;
	}

	public static boolean overlapsColPart(PivotItem obj, int c1, int r1, int c2, int r2){
		CellRange rgn=getColumnRect(obj);
		if(rgn==null)
			return false;
		return rgn.intersects(c1, r1, c2, r2);
	}

	public static boolean overlapsRowPart(PivotItem obj, int c1, int r1, int c2, int r2){
		CellRange rgn=getRowRect(obj);
		if(rgn==null)
			return false;
		return rgn.intersects(c1, r1, c2, r2);
	}

	public static boolean overlapsFilterPart(PivotItem obj, int c1, int r1, int c2, int r2){
		CellRange rgn=getHeaderRect(obj);
		if(rgn==null)
			return false;
		return rgn.intersects(c1, r1, c2, r2);
	}

	public static boolean overlapsDataPart(PivotItem obj, int c1, int r1, int c2, int r2){
		CellRange rgn=getCornerRect(obj);
		if(rgn==null)
			return false;
		return rgn.intersects(c1, r1, c2, r2);

	}

	public static int[] getObjectOrigin(PivotItem obj){
		CellRange rgn=obj.getAnchor();
		return new int[]{rgn.getStartCol(), rgn.getStartRow()};
	}

	/**
	 * The area is copied before setBounds so the pivot's own area is not moved; the anchor's
	 * column and row are added to each bound.
	 */
	public static CellRange getColumnRect(PivotItem obj){
		CellRange rgn=obj.getAnchor();
		CellRange cr=obj.getColumnArea();
		if(cr==null)
			return null;
		cr=new CellRange(cr);
		int c1=rgn.getStartCol();
		int r1=rgn.getStartRow();
		cr.setBounds(cr.getStartCol()+c1, cr.getStartRow()+r1, cr.getEndCol()+c1, cr.getEndRow()+r1);
		return cr;

	}

	public static CellRange getRowRect(PivotItem obj){
		CellRange rgn=obj.getAnchor();
		CellRange rr=obj.getRowArea();
		if(rr==null)
			return null;
		rr=new CellRange(rr);
		int c1=rgn.getStartCol();
		int r1=rgn.getStartRow();
		rr.setBounds(rr.getStartCol()+c1, rr.getStartRow()+r1, rr.getEndCol()+c1, rr.getEndRow()+r1);
		return rr;
	}

	public static CellRange getHeaderRect(PivotItem obj){
		CellRange rgn=obj.getAnchor();
		CellRange rr=obj.getDataArea();
		if(rr==null)
			return null;
		rr=new CellRange(rr);
		int c1=rgn.getStartCol();
		int r1=rgn.getStartRow();
		rr.setBounds(rr.getStartCol()+c1, rr.getStartRow()+r1, rr.getEndCol()+c1, rr.getEndRow()+r1);
		return rr;
	}

	/**
	 * The block spans from the row area's first column to the column area's first column, over the
	 * column area's rows. Example: row area starting at column 0 and column area at column 2 on
	 * rows 0 to 1 give columns 0 to 2, rows 0 to 1.
	 */
	public static CellRange getCornerRect(PivotItem obj){
		CellRange rgn=obj.getAnchor();
		CellRange mr=obj.getColumnArea();
		CellRange nr=obj.getRowArea();
		if((mr==null)||(nr==null))
			return null;
		CellRange mn=new CellRange(nr.getStartCol(), mr.getStartRow(),
				mr.getStartCol(), mr.getEndRow());
		int c1=rgn.getStartCol();
		int r1=rgn.getStartRow();
		mn.setBounds(mn.getStartCol()+c1, mn.getStartRow()+r1, mn.getEndCol()+c1, mn.getEndRow()+r1);
		return mn;
	}

	public static CellRange getFilterRect(PivotItem obj){
		CellRange rgn=obj.getAnchor();
		CellRange rr=obj.getPageArea();
		// A page area that starts at column 0 gives no range.
		if((rr==null)||(rr.getStartCol()==0))
			return null;
		rr=new CellRange(rr);
		int c1=rgn.getStartCol();
		int r1=rgn.getStartRow();
		rr.setBounds(rr.getStartCol()+c1, rr.getStartRow()+r1, rr.getEndCol()+c1, rr.getEndRow()+r1);
		return rr;
	}

	/**
	 * Hit test used while dragging fields over the object; also stores the bounds
	 * of the drop marker in the drag fields.
	 */
	public static int hitTestCell(PivotItem obj, int col, int row, int flags){
		CellRange rgn=obj.getAnchor();
		int c1=rgn.getStartCol();
		int r1=rgn.getStartRow();
		col-=c1;
		row-=r1;
		// A negative relative column is the page area, to the left of the anchor.
		if(col<0){
			rgn=obj.getPageArea();
			// Rows outside the page area give no hit.
			if(row<0 || row>rgn.getEndRow())
				return HIT_AREA;
			int offset=col-rgn.getStartCol();
			boolean ok=(offset>=0 && col<=rgn.getEndCol());
			// Outside drag mode, a hit needs a cell inside the area, and flag bits 2 or 4 ask for
			// the field slot.
			if((flags&8)==0){
				if(!ok)
					return HIT_AREA;
				if((flags&6)==0)
					return HIT_TOP;
			}
			CellSet set=((CellStyleFactory) obj).getModel();
			// maxCol is the number of page fields; the wrap count and order decide how positions
			// map to cells.
			int maxCol=set.getPageList().size();
			boolean updown=set.isDownThenOver();
			int rowsOfObject=set.getWrapCount();
			// A wrap count of 1 is handled as no wrap in the other order.
			if(rowsOfObject==1){
				updown=!updown;
				rowsOfObject=0;
			}
			int subType=0;
			int drag=flags>>16;
			// Each page slot takes three rows: row%3 gives 0 for the first, 1 for the second and 2
			// for the gap.
			int tot=row/3;

			if((flags&8)==0){
				int iField;
				if(updown)
					iField=offset+tot*rowsOfObject;
				else
					iField=rowsOfObject*offset+tot;
				// Example: down-then-over, wrap 2, five fields; offset 1 and row 4 give tot 1 and
				// iField 3, and row%3 is 1, so the result is 1|3<<8.
				int pos1=row%3;
				if((iField<maxCol) && (pos1!=2)){
					if(pos1==0)
						subType=16;
				}
				else{
					// A gap row, or a slot past the last field, hits only when flag bit 1 is set,
					// with field -1.
					if((flags&1)==0)
						return HIT_AREA;
					iField=-1;
				}
				return subType | 1 | iField<<8;
			}
			// A dragged field marked 0x40 cannot be dropped in the page area.
			if((drag&0x40)!=0)
				return HIT_AREA;

			int iField;
			// With no page fields the marker covers the whole page area and the result is a plain
			// insert at 0.
			if(maxCol==0){
				subType=32;
				iField=0;

				dragLeft=r1;
				dragBottom=rgn.getEndRow()+r1;
				dragTop=rgn.getStartCol()+c1;
				dragRight=rgn.getEndCol()+c1;
			}
			else{
				// isLabel is zero only when the dragged field already comes from the page area.
				int isLabel=(drag&0xf)-1;
				if(updown){
					// Rows below the last wrapped slot give no hit.
					if(maxCol>0 && rowsOfObject>0 && row>=(maxCol-1)/rowsOfObject*3+2)
						return HIT_AREA;
					if(ok)
						iField=offset+tot*rowsOfObject;
					else if(offset>0)
						iField=maxCol;
					else
						iField=tot*rowsOfObject-1;
					// From another area the result is an insert position, clamped to 0..maxCol;
					// flag 0x200 moves it one place on.
					if(isLabel!=0){
						if((flags&0x200)!=0)
							iField++;
						if(iField<0)
							iField=0;
						else if(iField>maxCol)
							iField=maxCol;
					}
				}
				else{
					if(maxCol>0 && rowsOfObject>0 && row>=rowsOfObject*3-1)
						return HIT_AREA;
					if(ok)
						iField=offset*rowsOfObject+tot;
					else if(offset<0)
						iField=tot;
					else
						iField=maxCol;
					if(isLabel!=0){
						int isPart=row%3;
						if((isPart==2) | ((isPart==1) & ((flags&0x100)!=0)))
							iField++;
						if(iField<0)
							iField=0;
						else if(iField>maxCol)
							iField=maxCol;
					}
				}

				int pos;
				if(isLabel!=0){
					subType|=0x20;
					pos=iField;
				}
				else{
					// Within the page area the position is clamped to an existing field,
					// 0..maxCol-1.
					if(iField<0)
						iField=0;
					else if(iField>=maxCol)
						iField=maxCol-1;

					pos=iField;
					// The cast applies before the shift, so this reads the dragged field's
					// position. Example: position 1 dropped on 3 gives pos 4 and sets 0x20,
					// because the field really moves.
					int pIndex=(char) drag>>8;
					if(pIndex!=iField){
						if(pIndex<iField)
							pos++;
						subType|=0x20;
					}
				}

				// dragLeft and dragBottom hold rows and dragTop and dragRight hold columns; the
				// end value becomes -1 when 0x20 is set.
				if(updown){
					int pos1=pos;
					if(rowsOfObject==0){
						dragLeft=r1;
						dragBottom=rgn.getEndRow()+r1;
					}
					else{
						dragLeft=pos/rowsOfObject*3+r1;
						dragBottom=dragLeft+1;
						pos1=pos%rowsOfObject;
					}
					dragTop=pos1+rgn.getStartCol()+c1;
					dragRight=(subType&0x20)==0 ? dragTop : -1;
				}
				else{
					// Over-then-down: each position takes three rows and wraps into the next
					// column.
					dragLeft=(rowsOfObject==0 ? pos : pos%rowsOfObject)*3+r1;
					dragBottom=(subType&0x20)==0 ? dragLeft+1 : -1;
					dragTop=dragRight=(rowsOfObject==0 ? 0 : pos/rowsOfObject)+rgn.getStartCol()+c1;
				}
			}
			return subType | 1 | iField<<8;
		}

		// Column area: each row is one level of the column list.
		CellRange cr=obj.getColumnArea();
		if((cr!=null) && (cr.contains(col, row))){
			// Without drag or slot flags, a column-area cell is just area 2.
			if((flags&0xa)!=0){
				int pos=row-cr.getStartRow();
				int subType=2;
				// The first column holds the field names (0x12); with flag 4, a level past the
				// list's size adds 0x40.
				if(col==cr.getStartCol()){
					subType=18;
					if((flags&4)!=0 && pos>=((CellStyleFactory) obj).getModel().getColumnList().size())
						subType|=0x40;
				}
				else{
					Object field;
					// With flag 0x10, a cell on the data list's level returns the data field's
					// index with 0x32.
					if((flags&0x10)!=0 && ((CellStyleFactory) obj).getModel().getItemByRef(2 | pos<<8) instanceof ItemList
							&& (field=obj.getColumnElementAt(col, row, false))!=null){
						int index=((CellStyleFactory) obj).getDataFields().indexOf(field);
						if(index>=0)
							return 0x32 | index<<8;
					}
				}
				// In drag mode hitTestSlot picks the slot and sets the marker.
				if((flags&8)!=0)
					return hitTestSlot(cr, ((CellStyleFactory) obj).getModel().getColumnList().size(), pos, flags, c1, r1, subType);
				return subType | pos<<8;
			}
			return 2;
		}

		CellRange rc=obj.getRowArea();
		if((rc!=null) && (rc.contains(col, row))){
			if((flags&0xa)!=0){
				// Row area: the first column holds the field names, so pos is moved down by one.
				int pos=col-rc.getStartCol()-1;
				CellSet set=((CellStyleFactory) obj).getModel();
				int subType=0;
				// On the name column the position is the row offset instead.
				if(pos<0){
					pos=row-rc.getStartRow();
					subType=16;
					// With flag 4, an empty name cell adds 0x40, and a cell whose element is not
					// the list's entry returns 0x16.
					if((flags&4)!=0){
						Object info=obj.getRowElementAt(col, row, false);
						if(info == null)
							subType|=0x40;
						else if(set.getItemByRef(3 | pos<<8) != info)
							return 0x16 | pos<<8;
					}
				}
				else{
					// With flag 0x10, a data field on the data list's level returns its index with
					// 0x33.
					Object field;
					if((flags&0x10)!=0 && set.getItemByRef(3 | pos<<8) instanceof ItemList
							&& (field=obj.getRowElementAt(col, row, false))!=null){
						int index=((CellStyleFactory) obj).getDataFields().indexOf(field);
						if(index>=0)
							return 0x33 | index<<8;
					}
				}
				if((flags&8)!=0)
					return hitTestSlot(rc, set.getRowList().size(), pos, flags, c1, r1, subType);
				return subType | pos<<8 | 3;
			}
			return 3;
		}

		CellRange dr=obj.getDataArea();
		int area;
		// Inside the data area: 4 outside drag mode, otherwise the marker covers the data area.
		if(dr.contains(col, row)){
			if((flags&8)==0)
				return 4;
			area=4;
		}
		else{
			// Outside the data area only the corner block left of the column area and level with
			// its rows counts.
			if(cr==null || rc==null || col<rc.getStartCol() || col>=cr.getStartCol()
					|| row<cr.getStartRow() || row>cr.getEndRow())
				return HIT_AREA;
			CellSet set=((CellStyleFactory) obj).getModel();
			if((flags&8)==0){
				// The top-left corner cell gives 21 with one data field when flag bits 2 or 4 are
				// set; other corner cells give 5.
				if((flags&6)!=0 && col==rc.getStartCol() && row==cr.getStartRow() && set.getDataList().size()==1)
					return 21;
				return 5;
			}
			// Dragging over the corner picks row or column slots by the cell's distance from each
			// area's edge.
			if(set.getDataList().size()>1 || col!=rc.getStartCol() || row!=cr.getStartRow()){
				// Example: column area starting at column 3 and row area at row 2; cell (1,1)
				// gives (3-1)-(2-1)=1, so a row slot is chosen.
				int diff=cr.getStartCol()-col-(rc.getStartRow()-row);
				if(diff>=0 && (diff!=0 || (flags&0x400)!=0)){
					int label=col-rc.getStartCol()-1;
					if(label<0){
						label=0;
						flags&=~0x200;
					}
					return hitTestSlot(rc, set.getRowList().size(), label, flags, c1, r1, 0);
				}
				return hitTestSlot(cr, set.getColumnList().size(), row-cr.getStartRow(), flags, c1, r1, 2);
			}
			area=5;
		}
		// The marker covers the whole data area; 0x20 is set unless the dragged field carries
		// 0x40.
		dragLeft=dr.getStartRow()+r1;
		dragBottom=dr.getEndRow()+r1;
		dragTop=dr.getStartCol()+c1;
		dragRight=dr.getEndCol()+c1;
		// flags here still holds the caller's value, so the dragged field's bits are read from it.
		if(((flags>>16)&0x40)==0)
			return area | 0x20;
		return area;
	}

	/**
	 * Picks the slot in a column or row area during a drag and sets the marker. otherSize is the
	 * list's size, option the position under the cursor, style the caller's flags, col and row the
	 * anchor, subType the area's sub type.
	 */
	private static int hitTestSlot(CellRange rgn, int otherSize, int option, int style, int col, int row, int subType){
		int orgin=rgn.getStartCol();
		int flags=style>>16;
		// Column-area slots are rows; the marker is one row across the area.
		if((subType&0xf)==2){
			int pos;
			// From another area the slot is an insert position, one place on with 0x100, and 0
			// when the list is empty.
			if((flags&0xf)!=2){
				if(otherSize==0)
					option=0;
				else
				if((style&0x100)!=0)
					option++;

				pos=option;
				subType|=0x20;
			}
			else{
				// Within the area the position steps past the field's own place, and 0x20 marks a
				// real move. Example: position 1 dropped on 3 gives pos 4.
				pos=option;
				if(((char)flags)>>8!=option){
					if(((char)flags)>>8<option)
						pos++;
					subType|=0x20;
				}
			}
			// dragBottom is -1 for an insert into a non-empty list, otherwise it equals dragLeft.
			dragTop=orgin+col;
			dragRight=rgn.getEndCol() + col;
			dragLeft=rgn.getStartRow()+pos+row;
			dragBottom=(otherSize!=0 && (subType&0x20)!=0) ? -1 : dragLeft;
			return (subType | option<<8);
		}
		else{

			// Row-area slots are columns; dOffset skips the name column.
			int dOffset=1;
			int pos;
			if((flags&0xf)!=3){
				if(otherSize==0)
					option=0;
				else
				if(orgin==rgn.getEndCol()){
					// A single-column area has no separate name column, and only flag 0x200 moves
					// the slot on.
					dOffset=0;
					if((style&0x200)!=0)
						option++;
				}
				else
				if(((subType!=0)&&((style&0x100)!=0)) || (subType==0 && (style&0x200)!=0))
					option++;

				// The insert position is clamped to the list's size.
				if(option>otherSize)
					option=otherSize;
				pos=option;
				subType|=0x20;
			}
			else{
				// A move within the area is clamped to the last existing field.
				if(option>=otherSize)
					option=otherSize-1;

				pos=option;
				if(((char)flags>>8)!=option){
					if(((char)flags>>8)<option)
						pos++;
					subType|=0x20;
				}
			}

			// Over an empty list the marker covers the whole area.
			dragLeft=rgn.getStartRow()+row;
			dragBottom=rgn.getEndRow()+row;
			if(otherSize==0){
				dragTop=orgin+col;
				dragRight=rgn.getEndCol()+col;
			}else{
				// Otherwise the marker is the slot's column, which is a line when dragRight is -1.
				dragTop=orgin+col+pos+dOffset;
				dragRight=((subType&0x20)==0) ? dragTop : -1;
			}

			return (subType | 3 | (option<<8));
		}
	}

	/**
	 * Decides whether a drag can be dropped on the cell, with a message when it cannot. A cell
	 * outside every pivot, or a null selection, accepts the drop.
	 */
	public static boolean canDropAt(Workbook book, int col, int row){
		int[] ids=book.getSelectedSheetIds();
		if(ids==null)
			return true;

		int j;
		PivotItem obj;

		for(int i=ids.length-1; i>=0; i--){
			PivotItem[] objs=((PivotContainer) book.getSheet(ids[i])).getPivots();
			if((objs==null) || (objs.length==0))
				continue;
			for(j=objs.length-1; j>=0; j--){
				obj=objs[j];
				// The first pivot holding the cell on any selected sheet decides the answer.
				if(isPointInObject(obj, col, row)){
					if(DoorLayoutUtil.isSharedBook(book)){
						MessageBox.show("w11126");
						return false;
					}
					// Drops into a pivot are refused when more than one sheet is selected.
					if(ids.length>1){
						MessageBox.show("w11096");
						return false;
					}
					CellRange cr=obj.getAnchor();
					long code=hitCodeAt(obj, col-cr.getStartCol(), row-cr.getStartRow());
					int type=getHitSubtype(code);
					// Field names, the page entries (14, 15) and item cells accept the drop; the
					// corner accepts it only with one data field.
					if((type==1) || (type==2) || (type==3) || (type==4) || (type==14) || (type==15))
						return true;
					else
						if((getHitType(code)==5) && ((CellStyleFactory) obj).getDataFields().size()==1)
							return true;
						else{

							MessageBox.show("w10941");
							return false;
						}
				}
			}
		}

		return true;
	}

	/**
	 * Turns the pixel point into a cell through the sheet view, then tests each pivot.
	 */
	public static boolean isPointInSheet(SheetModel view, SheetView sv, int x, int y){
		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return false;

		int v=objs.length;

		int col=sv.toColumn(x);
		int row=sv.toRow(y);
		for(int i=0; i<v; i++){
			if(isPointInObject(objs[i], col, row))
				return true;
		}
		return false;
	}

	/**
	 * Sets the shared show-result flag, stores it in setting 543, and shows or hides the result
	 * dialog for obj.
	 */
	public static void setPivotVisible(SheetView sv, PivotItem obj, boolean visible){
		if((sv == null))
			return;
		PivotResultDialog dialog = PivotDialogRegistry.getRowLabels(sv);
		// Nothing is done when the flag already has this value and the dialog exists in the
		// matching visibility.
		if(EmbedSSUtil.allowed == visible && dialog!=null && dialog.isVisible() == EmbedSSUtil.allowed)
			return;
		// Turning the flag off hides an open dialog before the flag changes.
		if(EmbedSSUtil.allowed  && !visible && dialog != null){
			dialog.setVisible(false);
		}
		EmbedSSUtil.allowed = visible;
		sv.getMainControl().getSettings().setInt(543, EmbedSSUtil.allowed ? 1 : 0);
		// With the flag on, the dialog shows only while the active cell lies in obj, and is
		// created at first use.
		if(EmbedSSUtil.allowed){
			if(obj != null && isPointInObject(obj, sv.getActiveColumn(), sv.getActiveRow())){
				if(dialog==null){
					dialog=new PivotResultDialog(sv, sv.getMainControl().getFrame(), obj);
					PivotDialogRegistry.buildOptionLabels(dialog);
				}
				dialog.setPivot(sv, obj);
				dialog.setVisible(true);
			}else{
				if(dialog!=null )
					dialog.setVisible(false);
			}
		}
		sv.repaint();
	}

	public static final int DROP_BEFORE=0;
	public static final int DROP_AFTER=1;
	public static final int DROP_LEFT=2;
	public static final int DROP_RIGHT=3;
	public static final int DROP_END=4;
	public static final int DROP_ALL=5;

	public static final int MODE_ROW=0;
	public static final int MODE_COL=1;


	/**
	 * updateCursor compares this by reference to skip repeated status updates.
	 */
	private static String lastCursorName;

	public static Cursor getDragCursor(){
		return createCursor(1410, false);
	}

	public static Cursor getDragRowCursor(){
		return createCursor(3045, false);
	}

	public static Cursor getDragColumnCursor(){
		return createCursor(3046, false);
	}

	public static Cursor getDragDeniedCursor(){
		return createCursor(1054, false);
	}

	/**
	 * Shared and reset on every call, so the hotspot always matches the ani argument.
	 */
	private static Point cursorHotspot=new Point(16, 16);

	/**
	 * Builds a cursor from an image resource: hotspot (3,1) when ani is set, else (16,16). Any
	 * failure gives the default cursor.
	 */
	public final static Cursor createCursor(int id, boolean ani){
		Cursor cur=Cursor.getDefaultCursor();
		try{
			if(ani)
				cursorHotspot.setLocation(3, 1);
			else
				cursorHotspot.setLocation(16, 16);
			cur=Toolkit.getDefaultToolkit().createCustomCursor(ImageResources.getImage(id, false), cursorHotspot, "");
		}
		catch(Exception e){}
		return cur;
	}

	private static DragTipWindow tipWindow;

	/**
	 * Only one tip window exists at a time; later calls do nothing until removeTip.
	 */
	public static void installTip(SheetView sv){
		if(tipWindow==null){
			tipWindow=new DragTipWindow(sv);
			sv.getGridPane().getWindowLayer().addWindow(tipWindow);
		}
	}

	public static void removeTip(){

		if(tipWindow!=null){
			tipWindow.dispose();
			tipWindow=null;
		}
	}

	/**
	 * Written by hitTestCell and hitTestSlot, and read by showDragLine when it is called with left
	 * below 0.
	 */
	private static int dragLeft, dragTop, dragBottom, dragRight;

	/**
	 * The sheet that last showed a drag line, so the line can be hidden once the view is gone.
	 */
	private static SheetView lastSheet;

	/** The range of the array formula of the sheet that holds cell (row, col), or null. */
	public static CellRange findArray(SheetModel sheet, int row, int col){
		java.util.Vector ranges=sheet==null?null:sheet.getArrayRanges();
		if(ranges!=null){
			for(Object o: ranges){
				if(o instanceof CellRange && ((CellRange)o).contains(row, col)){
					return (CellRange)o;
				}
			}
		}
		return null;
	}

	/** Whether cell (row, col) lies in the array range (a null range holds no cell). */
	public static boolean isInArray(CellRange range, int row, int col){
		return range!=null && range.contains(row, col);
	}

	/** Drops the drag state kept between calls (the tip window and the last sheet). */
	public static void reset(){
		// Also clears the last status message, so the next updateCursor call always sets the
		// status bar.
		removeTip();
		lastSheet=null;
		lastCursorName=null;
	}

	/**
	 * Shows the drop marker on sv, or hides the last one when sv is null.
	 */
	public static void showDragLine(SheetView sv, int left, int top, int bottom, int right, int flags){

		if(sv!=null){
			// A negative left means the bounds stored by the last hit test are used.
			if(left<0){
				left=dragLeft;
				top=dragTop;
				right=dragRight;
				bottom=dragBottom;
			}

			// The grid pane receives the bounds in the order top, left, right, bottom.
			sv.getGridPane().showDragLine(flags, top, left, right, bottom);
			lastSheet=sv;
		}
		else if(lastSheet!=null){
			lastSheet.getGridPane().hideDragLine();
			lastSheet=null;
		}
	}

	/**
	 * Types 1 to 6 each map to a cursor image; any other type returns null.
	 */
	public static Cursor updateCursor(AppContext app, String message, int type){
		Cursor cur=null;
		switch(type){
			case 1:
				cur=createCursor(4045, true);
				break;
			case 2:
				cur=createCursor(4044, true);
				break;
			case 3:
				cur=createCursor(4043, true);
				break;
			case 4:
				cur=createCursor(4042, true);
				break;
			case 5:
				cur=createCursor(4047, true);
				break;
			case 6:
				cur=createCursor(4046, true);
				break;
			default:
				break;
		}

		// Compares references, so an equal text held in another String object still updates the
		// status bar.
		if(message!=lastCursorName){
			lastCursorName=message;
			app.getStatusBar().setMessage(message!=null ? message : "就绪");
			// A null message shows a fixed text and also hides the drag line.
			if((message==null)&&(lastSheet!=null)){
				lastSheet.getGridPane().hideDragLine();
				lastSheet=null;
			}
		}
		return cur;
	}

	
	
	// Hit codes keep the area type from bit 34, a flag from bit 30, the sub type from bit 25,
	// the field index from bit 16 and the item index in the low 16 bits.
	public static final int TYPE_SHIFT=34;
	public static final int TYPE_MASK=0x07;
	public static final int FIELD_SHIFT=30;

	public static final int INDEX_SHIFT_15=15;
	public static final int SUBTYPE_SHIFT=25;
	public static final int SUBTYPE_MASK_31=0x1f;

	public static final int INDEX_SHIFT_16=16;
	/**
	 * A field index of 511 is reserved: getHitIndex turns it into -1.
	 */
	public static final int INDEX_MASK_511=0x01ff;
	public static final int INDEX_MASK_65535=0xffff;

	public static final int HIT_NONE=0;
	/**
	 * HIT_AREA shares 0 with HIT_NONE. hitTestCell returns it for no slot, and handleArrowMove
	 * uses it as the first-place direction.
	 */
	public static final int HIT_AREA=0;

	public static final int HIT_TOP=1;
	public static final int HIT_LEFT=2;
	public static final int HIT_RIGHT=3;
	public static final int HIT_BOTTOM=4;
	public static final int HIT_CORNER=5;

	public static final int HIT_ITEM=6;

	public static final int HIT_FIELD=7;

	public static final int HIT_FIELD_BUTTON=8;

	public static final int HIT_ROW_HEADER=9;
	public static final int HIT_COL_HEADER=10;

	public static final int HIT_FILTER=11;

	public static final int HIT_SORT=12;

	public static final int HIT_TOTAL=13;

	public static final int HIT_DATA=14;

	public static final int HIT_DATA_END=15;
	
	public static final int HIT_SUMMARY=16;

	public static final int HIT_EXTRA=17;

	/**
	 * Returns 0 when no pivot holds the cell, which handleClick and mousePressed read as no hit.
	 */
	public static long getHitCode(SheetModel view, int col, int row){
		
		PivotItem obj=findObjectAt(view, col, row);
		if(obj==null)
			return 0;
		CellRange rgn=obj.getAnchor();
		col-=rgn.getStartCol();
		row-=rgn.getStartRow();
		return hitCodeAt(obj, col, row);
	}

	/**
	 * x (column) and y (row) are relative to the anchor. Negative y is the page area, above the
	 * table. The column, row and data areas are then tried in that order. Cells above and left of
	 * the data area give a hit only when there is one data field.
	 */
	public static long hitCodeAt(PivotItem obj, int x, int y){

		// The page area is tested with the row and column swapped, to match the page map's entry
		// order.
		if(y<0)
			return encodeItemHit(obj, y, x, obj.getPageFieldMap());

		CellRange cr=obj.getColumnArea();
		if(cr.contains(y, x))
			return encodeColumnHit(obj, cr, x, y);

		cr=obj.getRowArea();
		if(cr.contains(y, x))
			return encodeRowHit(obj, cr, x, y);

		cr=obj.getDataArea();
		if(cr.contains(y, x))
			return encodeFilterHit(obj, cr, x, y);

		// A cell above and left of the data area gives a fixed code with exactly one data field,
		// else 0.
		if(x<cr.getStartCol() && y<cr.getStartRow())
			return ((CellStyleFactory) obj).getDataFields().size()==1 ? 86469771264L : 0L;
		return 0;
	}

	/**
	 * Encodes a column-area cell: the header row by list entry, cells in the layout map by their
	 * header cell or by the nearest header above or to the left, and cells past the map as grand
	 * totals.
	 */
	private static long encodeColumnHit(PivotItem obj, CellRange cr, int col, int row){
		long type=0;
		long index=0;
		long extra=0;
		long flag=0;

		Vector v=((CellStyleFactory) obj).getModel().getColumnList();
		// An empty column list gives a fixed code.
		if(v.size()==0)
			return 34728837120L;
		// The first row is the field header row; the column indexes the column list. 0x800000000L
		// is 2<<34, so getHitType gives 2 for column hits.
		if(row==cr.getStartRow()){
			// Header cells past the end of the column list give no hit.
			if(col-cr.getStartCol()>=v.size())
				return 0;
			long kind;
			// Example: a column list whose first entry is field index 4 gives 0x800000000 | 1<<25
			// | 4<<16 for the first header cell, which decodes to type 2, sub type 1, index 4.
			if(v.get(col-cr.getStartCol()) instanceof PivotField){
				kind=1;
				index=((PivotField) v.get(col-cr.getStartCol())).getIndex();
			}
			else
				kind=2;
			return 0x800000000L | kind<<25 | (index&0x1ffL)<<16;
		}

		// The map is indexed [level][column]; the relative row becomes the level below the header
		// row.
		HeaderCell[][] map=obj.getColumnLayout().getCellMap();

		// the rows below the header row are the levels of the column list
		row-=cr.getStartRow()+1;
		int i=col-cr.getStartCol();
		// Columns inside the map use header cells; others fall through to the grand total code.
		if(map!=null && i<map[0].length){
			// An empty cell takes its column's deepest filled cell. A data item moves i back to
			// the first column of its group. Example: data items 0 to 2 on columns 5 to 7 and a
			// click on column 7 gives i 5.
			if(map[row][i]==null){
				boolean canItem=true;

				for(int j=map.length; j-- >0;){
					if(map[j][i]==null)
						continue;
					if(map[j][i].isDataItem())
						i-=map[j][i].getItemIndex();
					canItem=false;
					break;
				}
				// A column with no header cell at all gives sub type 12.
				if(canItem)
					return 0x800000000L | 12L<<25;
			}

			HeaderCell item=map[row][i];
			if(item!=null){
				// Data item 4, subtotal 7 (with its index in the flag bits), item or total 3; the
				// item index goes in the low 16 bits.
				if(item.isDataItem()){
					type=4;
					index=item.getItemIndex();
				}
				else
					if(item.isSubtotal()){
						type=7;
						index=item.getFieldIndex();
						extra=item.getItemIndex();
						flag=item.getSubtotalIndex();
					}
					else
						if(item.isItem() || item.isTotal()){
							type=3;
							index=item.getFieldIndex();
							extra=item.getItemIndex();
						}
				return 0x800000000L
						|(type<<25)
						|((index&0x1ffL)<<16)
						|(extra&0xffffL)
						|((flag&0xfL)<<30);
			}

			// look for the header above the cell, then for the one on its left
			for(int j=row; j-- >0;){
				item=map[j][i];
				if(item==null)
					continue;

				if(item.isSubtotal()){
					type=8;
					index=item.getFieldIndex();
					extra=item.getItemIndex();
					flag=item.getSubtotalIndex();
				}
				else
					if(item.isItem() || item.isTotal()){
						type=13;
						index=item.getFieldIndex();
						extra=item.getItemIndex();
					}
				return 0x800000000L
						|(type<<25)
						|((index&0x1ffL)<<16)
						|(extra&0xffffL)
						|((flag&0xfL)<<30);
			}

			// Scans left: an item or total gives 5, a data item 6.
			for(; i-- >0;){
				item=map[row][i];
				if(item==null)
					continue;

				if(!item.isItem() && !item.isTotal()){
					if(item.isDataItem()){
						type=6;
						index=item.getItemIndex();
					}
				}
				else{
					type=5;
					index=item.getFieldIndex();
					extra=item.getItemIndex();
				}

				return 0x800000000L
						|(type<<25)
						|((index&0x1ffL)<<16)
						|(extra&0xffffL);

			}
			return 0;
		}

		// With no data fields a fixed code is returned for the grand total columns.
		if(((CellStyleFactory) obj).getDataFields().size()<=0)
			return 34695282688L;

		// Counts data fields back from the area's end. Example: 3 data fields, end column 10,
		// column 9 give 3-1-1=1.
		return 0x800000000L | 9L<<25
				| ((((CellStyleFactory) obj).getModel().getDataField().getCount()-(cr.getEndCol()-col)-1)&0x1ffL)<<16;
	}

	/**
	 * Encodes a row-area cell like encodeColumnHit with the axes turned: the map is
	 * [level][position], the column picks the level and the row the position.
	 */
	private static long encodeRowHit(PivotItem obj, CellRange cr, int col, int row){
		long type=0;
		int index=0;
		int sit=0;

		Vector v=((CellStyleFactory) obj).getModel().getRowList();

		if(v.size()==0)
			return 51908706304L;

		// When the row list holds only the data list and data runs in rows, each row is one data
		// field.
		if(v.size()==1 && (v.get(0) instanceof ItemList)
				&& ((CellStyleFactory) obj).getModel().dataInRows)
			return encodeEmptyRowHit(obj, cr, row);

		int pos=col-cr.getStartCol();
		// The first row is the field header row. Columns past the row list hit nothing.
		// 0xc00000000L is 3<<34, so getHitType gives 3.
		if(row==cr.getStartRow()){
			// Header cells past the row list give no hit.
			if(pos>=v.size())
				return 0;
			long kind;
			if(v.get(pos) instanceof PivotField){
				kind=1;
				index=((PivotField) v.get(pos)).getIndex();
			}
			else
				kind=2;

			return 0xc00000000L | kind<<25 | (index&0x1ff)<<16;
		}

		HeaderCell[][] map=obj.getRowLayout().getCellMap();
		// the columns are the levels of the row list, the rows below the header row its positions
		int i=pos;
		pos=row-cr.getStartRow()-1;
		// Cells outside the map fall through to the grand total code.
		if(map!=null && i<map.length && pos<map[0].length){
			HeaderCell item=map[i][pos];
			if(item!=null){
				if(item.isDataItem()){
					type=4;
					index=item.getItemIndex();
				}
				else
					if(item.isSubtotal()){
						type=7;
						index=item.getFieldIndex();
						sit=item.getItemIndex();
					}
					else
						if(item.isItem() || item.isTotal()){
							type=3;
							index=item.getFieldIndex();
							sit=item.getItemIndex();
						}

				return 0xc00000000L
						|(type<<25)
						|((index&0x1ff)<<16)
						|(sit&0xffff);
			}

			// Finds the deepest filled cell at this position; for a data item the position moves
			// back to its group's first row.
			int j=(map.length);
			while(j-- >0){
				if(map[j][pos]==null)
					continue;
				if(map[j][pos].isDataItem()){
					pos=pos - map[j][pos].getItemIndex();
				}
				break;
			}
			// look for the header on the left of the cell, then for the one above it
			for(int k=i; k-- >0;){
				item=map[k][pos];
				if(item==null)
					continue;

				// Scans to the left of the cell: a subtotal gives 8 with its index in the flag,
				// anything else 13.
				int flag=0;
				if(item.isSubtotal()){
					type=8;
					index=item.getFieldIndex();
					sit=item.getItemIndex();
					flag=item.getSubtotalIndex();
				}
				else{
					type=13;
					index=item.getFieldIndex();
					sit=item.getItemIndex();
				}
				return 0xc00000000L
						|(type<<25)
						|((index&0x1ff)<<16)
						|(sit&0xffff)
						|((flag&0xfL)<<30);
			}

			// Scans up the same level: an item or total gives 5, a data item 6.
			for(int k=pos; k-- >0;){
				item=map[i][k];
				if(item==null)
					continue;

				if(!item.isItem() && !item.isTotal()){
					if(item.isDataItem()){
						type=6;
						index=item.getItemIndex();
					}
				}
				else{
					type=5;
					index=item.getFieldIndex();
					sit=item.getItemIndex();
				}
				return 0xc00000000L
						|(type<<25)
						|((index&0x1ff)<<16)
						|(sit&0xffff);
			}
			return 0;
		}

		// With no data fields a fixed code is returned.
		if(((CellStyleFactory) obj).getDataFields().size()<=0)
			return 51875151872L;

		type=9;
		int dataIndex=((CellStyleFactory) obj).getModel().getDataField().getCount()-(cr.getEndRow()-row)-1;
		// Rows before the first data field give 511, which getHitIndex turns into -1.
		if(dataIndex<0)
			index=511;
		else
			index=dataIndex&0x1ff;

		return 0xc00000000L
				|(type<<25)
				|(index<<16);
	}

	/**
	 * One row per data field: rows below the count give the row as the field index, others no hit.
	 */
	private static long encodeEmptyRowHit(PivotItem obj, CellRange cr, int row){
		row-=cr.getStartRow();
		if(row<((CellStyleFactory) obj).getModel().getDataField().getCount())
			return 0x1800000000L | row<<16;
		else
			return 0;
	}

	/**
	 * Encodes a data cell: the axis that holds the data list picks the map, a subtotal gives its
	 * data index, and otherwise the nearest item on the data list's level gives it.
	 */
	private static long encodeFilterHit(PivotItem obj, CellRange cr, int col, int row){
		ItemList fi=((CellStyleFactory) obj).getModel().getDataField();
		// No data fields, or just one, give fixed codes.
		if(fi.getCount()==0)
			return 69088575488L;
		else
			if(fi.getCount()==1)
				return 68719476736L;

		HeaderCell[][] map;
		int i, del=0;
		int index=((CellStyleFactory) obj).getModel().getColumnList().indexOf(fi);
		// del records that the data list is on the columns, which also chooses the offset for the
		// grand total code below.
		if(index>=0){
			del=1;
			map=obj.getColumnLayout().getCellMap();
			i=col-cr.getStartCol();
		}
		else{
			index=((CellStyleFactory) obj).getModel().getRowList().indexOf(fi);
			map=obj.getRowLayout().getCellMap();
			i=row-cr.getStartRow();
		}

		if(map!=null && map[0].length>i){
			// The deepest filled cell at the position decides whether this is a subtotal.
			for(int j=map.length; j-- >0;){
				if(map[j][i]==null)
					continue;
				if(map[j][i].isSubtotal())
					return 0x1010000000L | map[j][i].getDataIndex()<<16;
				break;
			}

			// Walks back along the data list's level to the nearest header cell.
			for(; i>=0; i--){
				if(map[index][i]!=null)
					return 0x1000000000L | map[index][i].getItemIndex()<<16;
			}
			return 0;
		}

		// Past the map the data index counts back from the area's end on the data list's axis.
		return 0x1020000000L
				| ((fi.getCount()-(del!=0 ? cr.getEndCol()-col : cr.getEndRow()-row)-1)&0x1ff)<<16;
	}

	/**
	 * Matches an entry's [1] against x and [2] against y: the label cell gives sub type 14 and the
	 * cell after it 15.
	 */
	private static long encodeItemHit(PivotItem obj, int x, int y, int[][] itemMap){
		if(itemMap==null)
			return 0;
		int i;
		int index=-1;
		int extra=0;
		for(i=itemMap.length; i-- >0;){
			if(itemMap[i][1]==x){
				if(itemMap[i][2]==y){
					index=((CellStyleFactory) obj).getModel().getField(itemMap[i][0]).getIndex();
					extra=14;
					// The scan goes on after a match, so the entry with the lowest index that
					// matches wins.
					continue;
				}
				if(itemMap[i][2]+1==y){
					index=((CellStyleFactory) obj).getModel().getField(itemMap[i][0]).getIndex();
					extra=15;
				}
			}
		}
		if(index<0)
			return 0;
		return 0x400000000L
				|(extra<<25)
				|((index&0x1ff)<<16);
	}

	/**
	 * Bits 34 to 36 of the code.
	 */
	public static int getHitType(long code){
		return (int)((code>>>TYPE_SHIFT)&TYPE_MASK);
	}

	/**
	 * Bits 25 to 29 of the code.
	 */
	public static int getHitSubtype(long code){
		return (int)((code>>>SUBTYPE_SHIFT)&SUBTYPE_MASK_31);
	}

	/**
	 * Bits 16 to 24; 511 means none and gives -1. Example: 0x800000000 | 3<<25 | 4<<16 | 7 decodes
	 * to type 2, sub type 3, index 4, second index 7.
	 */
	public static int getHitIndex(long code){
		int index=(int)((code>>>INDEX_SHIFT_16)&INDEX_MASK_511);
		if(index>=INDEX_MASK_511)
			return -1;
		else
			return index;
	}

	/**
	 * The low 16 bits; 65535 means none and gives -1.
	 */
	public static int getHitSecondIndex(long code){
		int index=(int)((code>>>0)&INDEX_MASK_65535);
		if(index>=INDEX_MASK_65535)
			return -1;
		else
			return index;
	}

	/**
	 * Bits 30 to 33; 15 means none and gives -1.
	 */
	public static int getHitFlag(long code){
		int index=(int)((code>>>FIELD_SHIFT)&0xfL);
		if(index>=15)
			return -1;
		else
			return index;
	}

	/**
	 * Sub types 2, 4, 6 and 9 count as field hits.
	 */
	public static boolean isFieldHit(long code){
		int type=(int)((code>>>SUBTYPE_SHIFT)&SUBTYPE_MASK_31);

		if((type==2) || (type==4)
				|| (type==6) || (type==9))
			return true;
		else
			return false;
	}

	/**
	 * Handles text typed into a pivot cell: field names, the data title, item names, page values
	 * and data item names. Returns 1 when handled or unchanged, -1 when refused, and 0 when the
	 * cell is not in a pivot or its sub type is not handled.
	 */
	public static int setCellText(SheetModel view, int col, int row, Object value){

		PivotItem obj=findObjectAt(view, col, row);
		if(obj==null)
			return 0;

		if(value==null){
			MessageBox.show("w11097");
			return -1;
		}
		// A formula cell is turned into its value first, so its result is what gets checked.
		if(value instanceof FormulaCell)
			value=ValueUtil.toValue((FormulaCell) value);

		if(value instanceof String || value instanceof Number){
			String sValue=value.toString();

			// Text is cut to 255 characters, and one trailing carriage return is dropped.
			if(sValue.length()>255)
			{
				sValue=sValue.substring(0, 255);
			}
			if(((sValue.length() > 0) &&
					(sValue.charAt(sValue.length() - 1)=='\r'))){
				sValue=sValue.substring(0, sValue.length() - 1);
			}
			if(sValue.length()==0){
				MessageBox.show("w11097");
				return -1;
			}

			String oldValue=SheetView.getDisplayText(view.getWorkbook(), view, col, row,
					view.getCell(row, col),
					view.getCellStyle(row, col), false);
			// Text equal to the shown text ignoring case counts as done, so a change of letter
			// case alone is not applied.
			if((oldValue!=null) && (oldValue.equalsIgnoreCase(sValue)))
				return 1;


			CellRange rgn=obj.getAnchor();
			long code=hitCodeAt(obj, col-rgn.getStartCol(), row-rgn.getStartRow());
			int type=getHitSubtype(code);
			CellSet set;
			// The sub type chooses the edit; totals, subtotals and empty cells (0, 5 to 13) refuse
			// text.
			switch(type){
				case 0:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					return -1;
				// Field names (1), the data list's name (2) and page labels (14) rename a field;
				// sub type 2 renames the data title.
				case 1:
				case 2:
				case 14:
					set=((CellStyleFactory) obj).getModel().copy();
					// Index -1 stands for the data title in the checks and in renameField.
					int index=(type==2) ? -1 : getHitIndex(code);
					if(index<0){
						if(set.getDataField().getTitle().equalsIgnoreCase(sValue))
							return 1;
					}
					else
						if(set.getField(index).getName().equalsIgnoreCase(sValue))
							return 1;

					// The hit type tells renameField which list the name sits in.
					if(renameField(set, index, getHitType(code), sValue)){
						if(((CellStyleFactory) obj).applyModel(set, view))
							return 1;
						else
							return -1;
					}
					return -1;

				// Item cells (3) rename the item at field and item index; data items (4) rename
				// data item names, with filterIndex -1.
				case 3:
				case 4:
					int filterIndex, index2;
					if(type==3){
						filterIndex=getHitIndex(code);
						index2=getHitSecondIndex(code);

					}
					else{
						filterIndex=-1;
						index2=getHitIndex(code);

					}

					set=((CellStyleFactory) obj).getModel().copy();
					// Status 1 applies the model, 2 inserts the data field, 3 means nothing
					// changed; anything else is refused.
					int status=applyFieldName(set, filterIndex, index2, sValue);

					if(status==1){
						if(((CellStyleFactory) obj).applyModel(set, view))
							return 1;
						else
							return -1;

					}
					else
						if(status==2){
							insertDataField(view, col, row, sValue, obj, set, getHitType(code));
							return 1;
						}
						else
							if(status==3)
								return 1;

					return -1;

				// A page value cell: typing an item's value selects that item; typing a new value
				// renames the selected item after confirmation.
				case 15:
					index2=getHitIndex(code);
					set=((CellStyleFactory) obj).getModel().copy();
					PivotField field=set.getField(index2);
					int filters=field.getSelectedIndex();
					FieldItem[] items=field.getItems();
					int cols=0;
					// The index given to setSelectedIndex counts only visible items before the
					// match. Example: items A, hidden B, C; typing C selects index 1.
					for(int i=0, j=items.length; i<j; i++){
						if(sValue.equalsIgnoreCase(
								set.getGridValue(index2, items[i].getId()).toString())){
							field.setSelectedIndex(cols);
							if(((CellStyleFactory) obj).applyModel(set, view))
								return 1;
							else
								return -1;
						}

						if(!items[i].isHidden())
							cols++;
					}

					// With no item selected and no match, a message is shown along with the result
					// dialog, and the text is refused.
					if(filters==-1){
						MessageBox.showWithArgs("w11102", sValue, "");
						PivotResultDialog dialog=PivotDialogRegistry.getRowLabels(view.getDocument().getApp().getActiveView());
						if(dialog==null){
							dialog=new PivotResultDialog(
									obj.getSheet().getDocument().getApp().getActiveView(), 
									obj.getSheet().getDocument().getApp().getMainFrame(), obj);
							dialog.show();
							PivotDialogRegistry.buildOptionLabels(dialog);
						}
						dialog.setVisible(true);
						return -1;
					}

					if(MessageBox.confirm("w21101", set.getGridValue(index2,
							items[filters].getId()).toString(), sValue, true) == 0){
						set.setGridValue(index2, items[filters].getId(), sValue);
						if(((CellStyleFactory) obj).applyModel(set, view))
							return 1;
					}
					return -1;
				// Sub type 17 renames the first data item, unless a field already has that name.
				case 17:
					set=((CellStyleFactory) obj).getModel().copy();
					PivotField[]fields=set.getFields();
					for(int i=fields.length; i-- >0;){
						if(fields[i].getName().equalsIgnoreCase(sValue)){
							MessageBox.show("w10965");
							return -1;
						}
					}
					
					ItemList fields1=set.getDataField();
					fields1.setItemName(0, sValue);
					
					if(((CellStyleFactory) obj).applyModel(set, view))
						return 1;
					else
						return 0;
				default:
					return 0;
			}
		}
		else
			MessageBox.show("w11100");
		return -1;
	}

	/**
	 * Applies set to obj with undo: the old model is recorded, the new model set, the header area
	 * converted and refilled, then recalculated.
	 */
	private static void insertDataField(SheetModel view, int col, int row, Object value, PivotItem obj, CellSet set, int type){

		CellRange rgn=obj.getAnchor();

		ChangeList cl=new ChangeList();

		// Recorded before setModel, so undo brings back the old model at the same anchor.
		Change c=new PivotEdit(obj, ((CellStyleFactory) obj).getModel(), view, rgn.getStartCol(), rgn.getStartRow());

		cl.add(c);
		((CellStyleFactory) obj).setModel(set);

		CellRange zone;
		int c1, r1;
		HeaderLayout layout;
		// The hit type picks the area to refill: 2 the column area, else the row area.
		if(type==2){
			zone=obj.getColumnArea();
			c1=zone.getStartCol()+rgn.getStartCol();
			r1=zone.getStartRow()+rgn.getStartRow();
			layout=obj.getColumnLayout();

		}
		else{
			zone=obj.getRowArea();
			c1=zone.getStartCol()+rgn.getStartCol();
			r1=zone.getStartRow()+rgn.getStartRow();
			layout=obj.getRowLayout();

		}

		// The end cell comes from the zone's counts, with both ends in sheet coordinates.
		int c2=c1+zone.getColumnCount()-1;
		int r2=r1+zone.getRowCount()-1;
		// Recorded before the fill, so undo also brings back the cells that fill overwrites.
		c=new ConversionCommand(view, r1, c1, r2, c2);
		cl.add(c);

		layout.fill(view, c1, r1, set.dataInRows, set);

		StringBuffer newPos=new StringBuffer();
		int id=obj.getIndexIn(view);

		newPos.append((char) rgn.getStartCol());
		newPos.append((char) rgn.getStartRow());
		newPos.append((char) (id>>>16));
		newPos.append((char) (id));
		new Vector<>().add(Integer.valueOf(view.getId()));
		cl.end();

		EmbedSSUtil.addUndoEdit(cl, view.getWorkbook(), "数据透视表");

		// Only the refilled area is recalculated.
		RecalcEngine.recalcRange(view.getWorkbook(),
				view, r1, c1, r2, c2);
	}


	/**
	 * Returns 0 when the field is missing, 1 when two entries swap, 2 when the name is set, 3 when
	 * the name is the same.
	 */
	private static int applyFieldName(CellSet set, int index, int subIndex, String value){
		ItemList fi;

		if(value.length()>255){
			value=value.substring(0, 255);
		}

		// Index -1 means data item names: the matching entry swaps with subIndex. Example: names
		// [Sum A, Sum B], subIndex 0, typing "sum b" swaps them.
		if(index==-1){
			fi=set.getDataField();
			int count=fi.getCount();
			for(int i=0; i<count; i++){
				if(value.equalsIgnoreCase(fi.getItemName(i))){
					if(i==subIndex)
						return 3;
					fi.swapItems(subIndex, i);
					return 1;
				}
			}
			fi.setItemName(subIndex, value);
			return 2;
		}
		else{
			PivotField field=set.getField(index);
			if(field==null)
				return 0;

			FieldItem[] items=field.getItems();
			// For a field, subIndex is an item id, and its grid value is compared first.
			if(value.equalsIgnoreCase(
					set.getGridValue(index, subIndex).toString())){
				return 3;
			}

			for(int i=items.length; i-- >0;){
				if(value.equalsIgnoreCase(
						set.getGridValue(index, items[i].getId()).toString())){
					FieldItem tmp=items[i];
					// Turns subIndex from an id into a position before the swap.
					for(int j=items.length; j-- >0;){
						if(items[j].getId()==subIndex){
							subIndex=j;
							break;
						}
					}
					if(items[i].isHidden())
						items[i].setHidden(true);
					items[i]=items[subIndex];
					items[subIndex]=tmp;
					return 1;
				}
			}
			// No match, so the item with id subIndex is given the new value.
			set.setGridValue(index, subIndex, value);
			return 2;
		}
	}

	/**
	 * Renames the field at oldIndex (or the data title when -1). If the name belongs to another
	 * field, that field swaps places with the target instead. Returns false when the name already
	 * belongs to the target or clashes with a data item name.
	 */
	private static boolean renameField(CellSet set, int oldIndex, int type, String value){
		Object sourceField=null;
		int i, j, index;

		PivotField[] fields=set.getFields();
		for(i=fields.length; i-- >0;){
			if(!fields[i].getName().equalsIgnoreCase(value))
				continue;
			// The name is already the target's own.
			if(fields[i].getIndex()==oldIndex)
				return false;
			sourceField=fields[i];
			break;
		}

		ItemList fi=set.getDataField();
		int count=fi.getCount();
		// The data title counts as a clash only with more than one data item.
		if(count>1 && fi.getTitle().equalsIgnoreCase(value))
			sourceField=fi;

		// No clash: a data item with the same name refuses the rename, otherwise the name is set.
		if(sourceField==null){
			if(count>0){
				String[] fs=fi.getItemNames();
				for(j=fs.length; j-- >0;){
					if(value.equalsIgnoreCase(fs[j])){
						MessageBox.show("w10965");
						return false;
					}
				}
			}
			if(oldIndex==-1)
				fi.setTitle(value);
			else
				set.getField(oldIndex).setName(value);
			return true;
		}

		Vector targetList;
		int formerType;

		formerType=-1;
		// formerType becomes 2, 3 or 1 for the list that holds the source field, or stays -1 when
		// it is on no axis.
		if((index=set.getColumnList().indexOf(sourceField))<0){
			if((index=set.getRowList().indexOf(sourceField))<0){
			if((index=set.getPageList().indexOf(sourceField))>=0)
				formerType=1;
			}
			else
				formerType=3;
		}
		else
			formerType=2;

		Object targetField;
		if(oldIndex==-1)
			targetField=set.getDataField();
		else
			targetField=set.getField(oldIndex);

		targetList=null;

		// type is the hit code's area, which picks the list the target sits in.
		switch(type){
			case 1:
				targetList=set.getPageList();
				break;
			case 2:
				targetList=set.getColumnList();
				break;
			case 3:
				targetList=set.getRowList();
				break;
			default:
				break;
		}

		if(targetList!=null){
			int targetIndex=targetList.indexOf(targetField);

			// Different lists: the source field moves to the target's place; off every axis its
			// field index is used.
			if(formerType!=type){
				if(index<0)
					index=((PivotField) sourceField).getIndex();
				set.moveItem(formerType, index, type, targetIndex);

			}
			else{
				// Same list: the two entries swap places.
				targetList.set(index, targetField);
				targetList.set(targetIndex, sourceField);
			}
		}
		return true;
	}

	/**
	 * Drops pivot sources that no pivot in the book uses. Ids come from the book property
	 * (0,11,6). Each unused id loses its cache entry, the objects and link that its properties
	 * refer to, and its own object.
	 */
	public static void removeStaleFields(Workbook book){
		Object ob=book.getProperty(0, 11, 6);
		if(!(ob instanceof int[]))
			return;

		// A clone is taken because matched entries are set to -1 below.
		int[] ids=((int[]) ob).clone();
		Vector objs=book.getSheets();
		Vector dbs=((SheetTable) book).getPivotSources();
		IndexList keep=new IndexList();
		int i, j, k;

		for(i=objs.size(); i-- >0;){
			int n=0;
			PivotItem[] items=((PivotContainer) objs.get(i)).getPivots();
			if(items==null)
				continue;
			for(j=items.length; j-- >0;){
				if(items[j]==null)
					continue;
				// handle is the source's id, compared with the stored ids.
				n=((CellStyleFactory) items[j]).getModel().getSource().handle;

				for(k=ids.length; k-- >0;){
					if(ids[k]==n){
						keep.add(n);
						ids[k]= -1;
					}
				}
			}
		}

		// The stored list is rewritten only when some ids were not matched.
		if(keep.size()!=ids.length)
			book.setProperty(0, 11, 6, keep.toArray());

		for(i=ids.length; i-- >0;){
			// Only positive ids left unmatched are removed.
			if(ids[i]>0){
				for(j=dbs.size(); j-- >0;){
					if(((ChartDataSet) dbs.get(j)).handle==ids[i]){
						dbs.remove(j);
						break;
					}
				}

				ob=book.getProperty(0, ids[i], 2);
				if(ob instanceof Integer)
					book.removeObject(0, (Integer) ob);

				ob=book.getProperty(0, ids[i], 5);
				if(ob instanceof Integer)
					LinkUtil.removeLink(book, 0, (Integer) ob);

				ob=book.getProperty(0, ids[i], 11);
				if(ob instanceof Integer && ((Integer)ob).intValue() > 0)
					book.removeObject(0, ((Integer) ob).intValue());

				ob=book.getProperty(0, ids[i], 2);
				if(ob instanceof Integer && ((Integer)ob).intValue() > 0)
					book.removeObject(0, ((Integer) ob).intValue());
				// The id's own object is removed last, after the objects it refers to.
				book.removeObject(0, ids[i]);
			}
		}
	}

	/**
	 * Returns the source with this handle: first from the cache, then built from a stored id, else
	 * built new and registered. Returns null when building throws.
	 */
	public static ChartDataSet getOrCreateField(Workbook book, int index){

		Vector v=loadFieldList(book);

		// With no cache yet, an empty list is set on the book so later lookups share it.
		if(v==null){
			v=new Vector();
			((SheetTable) book).setPivotSources(v);

		}
		int i, id;
		for(i=v.size(); i-- >0;){
			ChartDataSet pt=(ChartDataSet) v.get(i);
			id=pt.getHandle();
			if(id==index)
				return pt;
		}

		// A stored id is rebuilt and cached, and the id list is left as it is.
		Object data=book.getProperty(0, 11, 6);
		if(data instanceof int[]){
			int[] ids=(int[]) data;
			for(i=ids.length; i-- >0;){
				if(ids[i]==index){
					ChartDataSet pt=new ChartDataSet(ids[i], book);
					v.add(pt);
					return pt;
				}
			}
		}

		try{
			ChartDataSet field=new ChartDataSet(index, book);
			registerField(book, field);
			return field;
		}
		catch(Exception e){}
		return null;
	}

	/**
	 * Puts the source in the cache and adds its id to the stored list. A non-zero handle replaces
	 * a cached entry with the same handle; handle 0 is saved first to get an id.
	 */
	public static void registerField(Workbook book, ChartDataSet field){
		Vector v=((SheetTable) book).getPivotSources();
		if(v==null){
			v=new Vector();
			((SheetTable) book).setPivotSources(v);
		}
		int index=field.getHandle();
		if(index!=0){
			for(int i=v.size(); i-- >0;){
				if(((ChartDataSet) v.get(i)).handle==index){
					v.set(i, field);
					return;
				}
			}
		}
		else
			index=field.save(book);

		Object data=book.getProperty(0, 11, 6);
		int[] ids;

		// An id already in the list ends the call, and the cache is left as it is.
		if(data instanceof int[]){
			int i;
			for(i=((int[]) data).length; i-- >0;){
				if(((int[]) data)[i]==index)
					return;
			}

			// Otherwise the list grows by one with the new id at the end.
			ids=new int[((int[]) data).length+1];
			System.arraycopy(data, 0, ids, 0, ((int[]) data).length);
			ids[((int[]) data).length]=index;
		}
		else
			ids=new int[]{index};

		book.setProperty(0, 11, 6, ids);
		v.add(field);
	}

	/**
	 * Builds the cache from the stored ids at first use. It stays null when no ids are stored, and
	 * ids that fail to load are skipped.
	 */
	private static Vector loadFieldList(Workbook book){

		Vector v=((SheetTable) book).getPivotSources();

		if(v==null){
			Object data=book.getProperty(0, 11, 6);

			if(data instanceof int[]){
				int i;
				int[] ids=(int[]) data;

				if(ids.length>0){
					v=new Vector();
					for(i=ids.length; i-- >0;){
						// Only positive ids are loaded.
						if(ids[i]>0){
							try{
								ChartDataSet field=new ChartDataSet(ids[i], book);
								v.add(field);
							}
							catch(Exception e){}
						}
					}
					((SheetTable) book).setPivotSources(v);

				}
			}
		}
		return v;
	}

	/**
	 * updateInfo holds pairs (old sheet id, new sheet id). Pivots on the sheets named by each
	 * second entry are scanned, and each distinct source has sheet ids matching an old id changed
	 * to the new one. Example: [4,9,5,10] turns a source on sheet 4 into one on sheet 9.
	 */
	public static void refreshLinkedObjects(int[] updateInfo, Workbook book){
		ChartDataSet field;
		Vector fs=new Vector();
		PivotItem[] items;

		for(int j, i=1, k=updateInfo.length; i<k; i+=2){
			if((items=((PivotContainer) book.getSheet(updateInfo[i])).getPivots())==null)
				continue;
			for(j=items.length; j-- >0;){
				field=((CellStyleFactory) items[j]).getModel().getSource();
				// Each source is handled once, even when several pivots share it.
				if(fs.contains(field))
					continue;
				fs.add(field);
				Object source=field.getSource();
				if(source instanceof CellAddress){
					refreshOneLink(book.getDocument().getApp(),
							(CellAddress) source, updateInfo);
				}
				else{
					// A cache source is handled through each of its field addresses.
					if(source instanceof PivotCache){
						CellAddress[] sources=((PivotCache) source).getFields();
						if(sources!=null){
							for(int l=sources.length; l-- >0;){
								refreshOneLink(book.getDocument().getApp(),
										sources[l], updateInfo);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Changes the address to the new id of the first pair whose old id matches.
	 */
	private static void refreshOneLink(AppContext app, CellAddress source, int[] updateInfo){
		int id=source.getSheetId(app);
		for(int i=0; i<updateInfo.length; i+=2){
			if(id==updateInfo[i]){
				source.setSheetId(updateInfo[i+1]);
				return;
			}
		}
	}

	/**
	 * Checks a block move or copy. A copy needs only a clean target. Across sheets both ends must
	 * be clean. On one sheet the target may cut a pivot only when that pivot lies wholly inside
	 * the source.
	 */
	public static boolean canMoveBetween(SheetModel view1, SheetModel view2,
										 int formerCol, int formerRow, int col, int row, int cols, int rows, boolean keepSource){


		int fc2=formerCol+cols-1;
		int fr2=formerRow+rows-1;
		int c2=col+cols-1;
		int r2=row+rows-1;

		if(keepSource){
			return checkArea(view2, col, row, c2, r2, false);
		}

		if(view1!=view2){
			if(checkArea(view2, col, row, c2, r2, false) &&
					checkArea(view1, formerCol, formerRow, fc2, fr2, false))
				return true;
			else
				return false;
		}
		else{
			PivotItem[] objs=((PivotContainer) view1).getPivots();
			if((objs==null) || (objs.length==0))
				return true;

			// On one sheet the source range must not cut a pivot either.
			if(!checkArea(view1, formerCol, formerRow, fc2, fr2, false))
				return false;

			// A pivot cut by the target is accepted only when the source covers it whole.
			for(int i=objs.length; i-- >0;){
				if((checkObjectArea(objs[i], col, row, c2, r2)==3) &&
						((checkObjectArea(objs[i], formerCol, formerRow, fc2, fr2)!=2)))
					return false;
			}
			return true;
		}
	}

	/**
	 * Moves or copies the pivots that lie wholly inside the source block by the block's offset,
	 * and returns the undo list. Returns null for a protected target sheet or a shared book.
	 */
	public static ChangeList moveObjectsBetween(SheetModel sourceSheet, SheetModel targetSheet,
												int sourceCol, int sourceRow, int targetCol, int targetRow,
												int width, int height, boolean keepSource){

		if(targetSheet.isProtected() || DoorLayoutUtil.isSharedBook(targetSheet.getWorkbook()))
			return null;

		PivotItem[] sourceObjs=((PivotContainer) sourceSheet).getPivots();
		PivotItem[] targetObjs=((PivotContainer) targetSheet).getPivots();

		// With no pivots on either sheet there is nothing to record.
		if((sourceObjs==null) && (targetObjs==null))
			return null;

		ChangeList root=new ChangeList();
		Rectangle source, target;


		if(sourceSheet==targetSheet){
			source=new Rectangle(sourceCol, sourceRow, width, height);
			target=new Rectangle(targetCol, targetRow, width, height);

			// computeDifference gives the part of the target outside the source; pivots there are
			// removed first.
			Rectangle[] rs=SwingUtilities.computeDifference(target, source);
			// An empty difference clears the whole target range.
			if(rs.length!=0){
				for(int i=rs.length; i-- >0;){
					// getMaxX and getMaxY are exclusive, so one is taken off for the end cells.
					root.add(collectObjectsIn(targetSheet, (int) rs[i].getX(), (int) rs[i].getY(),
							(int) rs[i].getMaxX()-1, (int) rs[i].getMaxY()-1));
				}
			}
			else
				root.add(collectObjectsIn(targetSheet, targetCol, targetRow, targetCol+width-1, targetRow+height-1));

		}

		if(sourceObjs!=null){
			PivotItem sourceObj;
			CellRange rgn;
			for(int i=sourceObjs.length; i-- >0;){
				if((sourceObj=sourceObjs[i])==null)
					continue;
				rgn=getObjectBounds(sourceObj);
				// The test uses exclusive ends, so the box must fit in width by height cells.
				if((rgn.getStartCol()>=sourceCol) && (rgn.getStartRow()>=sourceRow) &&
						(rgn.getEndCol()<sourceCol+width) && (rgn.getEndRow()<sourceRow+height)){
					moveObjectOne(sourceObj, sourceSheet, targetSheet, targetCol-sourceCol, targetRow-sourceRow,
							keepSource, root);
				}
			}
		}

		root.end();
		return root;
	}

	/**
	 * A copy, or a move to another sheet, adds a moved copy to the target with an undo record; a
	 * move also removes the source pivot. A move on the same sheet only offsets the pivot.
	 */
	private static void moveObjectOne(PivotItem sourceObj, SheetModel sourceSheet, SheetModel targetSheet,
									  int dx, int dy, boolean keepSource, ChangeList root){
		PivotItem targetObj;
		Change c;
		Vector v;

		if((keepSource) || (sourceSheet!=targetSheet)){
			// The copy is offset without a recorded change, because its add record below covers
			// it.
			targetObj=sourceObj.copyTo(targetSheet);
			targetObj.offset(dx, dy, false);
			CellRange rgn=targetObj.getAnchor();
			c=new PivotEdit(targetObj, ((CellStyleFactory) targetObj).getModel(), targetSheet, rgn.getStartCol(), rgn.getStartRow());
			root.add(c);

			((PivotContainer) targetSheet).addPivot(targetObj);
			// A copy leaves the source pivot in place.
			if(keepSource)
				return;
			c=new PivotEdit(sourceObj, sourceSheet);
			root.add(c);

			v=new Vector();
			PivotItem[] objs=((PivotContainer) sourceSheet).getPivots();
			for(int i=objs.length; i-- >0;){
				if(objs[i]!=null && objs[i]!=sourceObj)
					v.add(objs[i]);
			}
			((PivotContainer) sourceSheet).setPivots((PivotItem[]) v.toArray(new PivotItem[v.size()]));

		}
		else{
			// The change from the offset is recorded, and the render cache's cells are cleared so
			// they are built again.
			c=sourceObj.offset(dx, dy, true);
			root.add(c);
			((CellStyleFactory) sourceObj).getRenderCache().setCells(null);
		}
	}

	/**
	 * Replaces the target's pivots with copies of the source's. Old target pivots are recorded as
	 * removals and copies as adds, unless cl is null. Null entries stay null, and a sheet with no
	 * pivots leaves the target with null.
	 */
	public static void copyObjects(SheetModel sourceSheet, SheetModel targetSheet, ChangeList cl){
		if(targetSheet.isProtected())
			return;
		Change c;
		PivotItem[] sourceObjs=((PivotContainer) sourceSheet).getPivots();
		CellRange rgn;
		PivotItem[] objs=null;

		if(sourceObjs!=null){
			objs=new PivotItem[sourceObjs.length];
			for(int i=sourceObjs.length; i-- >0;){
				if(sourceObjs[i]==null)
					continue;
				objs[i]=sourceObjs[i].copyTo(targetSheet);
				rgn=objs[i].getAnchor();
				if(cl!=null){
					c=new PivotEdit(objs[i], ((CellStyleFactory) objs[i]).getModel(), targetSheet, rgn.getStartCol(), rgn.getStartRow());
					cl.add(c);
				}
			}
		}

		PivotItem[] targetObjs=((PivotContainer) targetSheet).getPivots();
		if(targetObjs!=null){
			for(int i=targetObjs.length; i-- >0;){
				if(targetObjs[i]!=null && cl!=null){
					c=new PivotEdit(targetObjs[i], targetSheet);
					cl.add(c);
				}
			}
		}
		
		((PivotContainer) targetSheet).setPivots(objs);
	}

	/**
	 * Returns the data field name and the anchor range, then a field name and item value for each
	 * non-data header on the cell's column and row paths. Returns null outside the data area, with
	 * no data fields, or for sub type 12.
	 */
	public static Vector getDataItemInfo(SheetModel view, int col, int row){
		PivotItem obj=findObjectAt(view, col, row);
		if(obj==null)
			return null;
		CellRange rgn=obj.getAnchor();
		col-=rgn.getStartCol();
		row-=rgn.getStartRow();
		long code=hitCodeAt(obj, col, row);
		if(getHitType(code)!=4)
			return null;

		ItemList fi=((CellStyleFactory) obj).getModel().getDataField();
		if(fi.getCount()==0)
			return null;
		if(getHitSubtype(code)==12)
			return null;

		int i=getHitIndex(code);

		String fu=fi.getItemName(i);

		Vector vc=new Vector();
		// The column layout's offset leaves out the name column.
		obj.getColumnLayout().collectCells(vc, col-obj.getColumnArea().getStartCol()-1);
		obj.getRowLayout().collectCells(vc, row-obj.getRowArea().getStartRow());

		Vector v=new Vector();
		v.add(fu);
		v.add(rgn);

		CellSet set=((CellStyleFactory) obj).getModel();

		// Data item cells are left out, so only field and value pairs follow the first two
		// entries.
		for(i=0; i<vc.size(); i++){
			if(!((HeaderCell) vc.get(i)).isDataItem()){
				HeaderCell item=(HeaderCell) vc.get(i);
				int ix=item.getFieldIndex();
				v.add(set.getField(ix).getName());
				v.add(set.getGridValue(ix, item.getItemIndex()));
			}
		}

		return v;
	}

	/**
	 * Evaluates pivot data lookups. [reference, name] looks up one name. [name, reference, field,
	 * item, ...] passes the whole list on. Any other form, or an odd size below 2, gives error
	 * value 13.
	 */
	public static Object evaluateFormula(SheetModel view, Vector data){

		int dataSize=data.size();
		if((dataSize<2) || ((dataSize&1)!=0))
			return ErrorValue.of(13);

		Object obj=data.get(0);
		Object field=data.get(1);
		if(obj instanceof CellRef){
			if((dataSize==2) && (field instanceof String)){
				PivotItem objInfo=findReferencedObject((CellRef) obj, view);
				if(objInfo!=null)
					return objInfo.getPivotData((String) field);
			}
			return ErrorValue.of(13);
		}
		else{
			// In the long form the reference sits second and the whole list goes to the pivot.
			if(field instanceof CellRef){
				PivotItem objInfo=findReferencedObject((CellRef) field, view);
				if(objInfo==null)
					return ErrorValue.of(13);
				return objInfo.getPivotDataByFields(data);
			}
			return ErrorValue.of(13);
		}
	}

	/**
	 * The pivot the reference touches on its sheet, or null when it touches none or more than one.
	 */
	private static PivotItem findReferencedObject(CellRef ref, SheetModel view){
		view=resolveSheetRef(ref, view);
		if(view==null)
			return null;
		PivotItem[] objs=((PivotContainer) view).getPivots();
		if((objs==null) || (objs.length==0))
			return null;
		PivotItem obj=null;
		int r1, r2, c1, c2;
		// Ends below their starts are raised to them, so a single-cell reference still forms a
		// valid range.
		c1=ref.startCol;
		c2=Math.max(c1, ref.endCol);
		r1=ref.startRow;
		r2=Math.max(r1, ref.endRow);
		for(int i=objs.length; i-- >0;){
			if(overlapsAnyPart(objs[i], c1, r1, c2, r2)){
				// A second matching pivot makes the reference unclear, so null is returned.
				if(obj!=null)
					return null;
				obj=objs[i];
			}
		}

		return obj;
	}

	/**
	 * A sheet index of -1 keeps the current view. Without a book name the same workbook is used;
	 * otherwise the open document with that name, or null when none is open.
	 */
	private static SheetModel resolveSheetRef(CellRef ref, SheetModel view){
		FilterContext fc=view.getDocument().getApp().getFilterContext();
		if(ref.getSheetIndex(fc)== -1)
			return view;
		String bookName=ref.getBookName(view);
		if((bookName == null) || (bookName.length()==0))
			return view.getWorkbook().getSheet(ref.getSheetIndex(fc));
		else{
			DocumentModel model=view.getDocument().getApp().getDocuments().findDocument(bookName);
			if(model==null)
				return null;
			return model.getWorkbook().getSheet(ref.getSheetIndex(fc));
		}
	}

	/**
	 * Returns the pivot objects that lie completely inside the given range.
	 */
	public static Vector collectObjectsInRect(SheetModel view, int col, int row, int endCol, int endRow){
		PivotItem[] objs=view.getPivots();
		PivotItem obj;
		Vector v=new Vector();
		if((objs==null) || (objs.length==0))
			return v;
		for(int i=objs.length; --i >= 0;){
			if((obj=objs[i])==null)
				continue;
			// Uses the pivot's getArea, not the box from getObjectBounds.
			CellRange rgn=obj.getArea();
			if(rgn.getColumn()>=col && rgn.getRow()>=row && rgn.getLastColumn()<=endCol && rgn.getLastRow()<=endRow){
				v.addElement(obj);
			}
		}
		return v;
	}

	/** Sheets were copied into the book (idPairs: source and target ids): its pivot tables are refreshed. */
	public static void updatePivots(int[] idPairs, Workbook book) {
		// The pairs are only checked for being present; every pivot in the book is refreshed.
		if (idPairs != null && idPairs.length > 0) {
			CellStyleFactory.refreshPivots(book);
		}
	}
}
