package app.sheet.select;

import app.doc.model.PaintOverlay;
import app.model.sheet.SheetModel;
import app.command.BorderCommand;
import app.input.SheetView;
import app.sheet.control.keys.KeyState;
import app.sheet.edit.cursor.ActiveCell;
import app.sheet.layout.CellUtil;
import app.sheet.guides.SplitterBar;
import emo.doors.CellRange;
import emo.doors.Disposable;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

public class CellDragController implements Disposable, PaintOverlay {
    private SheetView view;

    private int                   activeIndex;
    private SelectionModel        selectionModel;
    private boolean               disposed;

    private String                label;
    
    private static Font font;
    
    private int                   limitX;

	private Rectangle			 bounds3 = new Rectangle(0,0,0,16);
	private boolean				 dirty3;
	
	private boolean              compact;
	private boolean				 dirty;

	private CellRange[]          doors;

	// the anchor cursor
	private int anchorX;
	private int anchorY;
	
	// position remembered by the last scrolling cursor move
	private int anchorRow;
	private int anchorCol;
    
    /**
     * Extends the active range to the next data boundary, keeping the anchor.
     * @return the new end position {x, y}
     */
    public int[] extendRange(int changeX, int changeY){
    	int n = doors.length;
    	int[] index = new int[2];
        if (n > 0) {
        	SheetModel desktop = view.getSheetModel();
        	int x = doors[activeIndex].getStartRow();
        	int y = doors[activeIndex].getStartColumn();
        	int x2 = doors[activeIndex].getEndRow();
        	int y2 = doors[activeIndex].getEndColumn();
        	
        	int delta = 0;
        	Vector r_layout = getOverlappingRanges(doors[activeIndex]);
        	boolean mark = true;
        	if(changeX < 0){
        		mark = true;
        		if (anchorX < x2) {
        			// pull the far edge back towards the anchor
        			changeX = CellUtil.findStartOfRowData(desktop, x2, anchorY) - x2;
        			delta = x2 + changeX;
					if (delta >= anchorX ) {
        				while(desktop.getRowHeight(delta) == 0 && delta > 0){
        					delta --;
        				}
						setClampedRange(anchorX, y, delta, y2);
						mark = false;
						index[0] = delta;
						if (changeY == 0){
							index[1] = anchorY;
						} else {
							index[1] = y2;
						}
					}
				}
        		
        		if (mark) {
					// push the near edge beyond the anchor
					changeX = CellUtil.findStartOfRowData(desktop, x, anchorY) - x;
					clampToRanges(x2 + changeX, r_layout, 0);
					while((x + changeX) > 0 && desktop.getRowHeight(x + changeX) == 0){
						x--; 
					}
					setClampedRange(x + changeX, y, anchorX, y2);
					index[0] = x + changeX;
					index[1] = y;
        		}
        		
        	} else if (changeX > 0) {
        		mark = true;
        		if (anchorX > x) {
        			// pull the near edge forward towards the anchor
        			changeX = CellUtil.findEndOfRowData(desktop, x, anchorY) - x;
        			delta = clampToRanges(x + changeX, r_layout, 2);
        			if (delta <= anchorX ) {
        				while(desktop.getRowHeight(delta) == 0 && delta < 0xfffff){
        					delta ++;
        				}
						setClampedRange(delta, y, anchorX, y2);
						mark = false;
						index[0] = delta;
						index[1] = y;
        			}
        		}
				if (mark) {
					// push the far edge beyond the anchor
					changeX = CellUtil.findEndOfRowData(desktop, x2, anchorY) - x2;
					if (x2 + changeX > 0xfffff) {
						changeX = 0xfffff - x2;
					}
					while((x2 + changeX) < 0xfffff && desktop.getRowHeight(x2 + changeX) == 0){
						x2++;
					}
					setClampedRange(anchorX, y, x2 + changeX, y2);
					index[0] = x2 + changeX;
					if (changeY == 0) {
						index[1] = y;
					} else {
						index[1] = y2;
					}
				}
        	}
        	
        	if (changeY < 0) {
        		mark = true;
        		if (anchorY < y2) {
					delta = CellUtil.findStartOfColData(desktop, anchorX, y2) - y2;
					delta = clampToRanges(y2 + delta, r_layout, 1);
        			if (delta >= anchorY) {
        				while(desktop.getColumnWidth(delta) == 0 && delta > 0){
        					delta --;
        				}
						setClampedRange(x, anchorY, x2, delta);
						mark = false;
						index[1] = delta;
						if (changeX == 0){
							index[0] = anchorX;
						} else {
							index[0] = x2;
						}
					}
        		}
				if (mark) {
					delta = CellUtil.findStartOfColData(desktop, anchorX, y) - y;
					clampToRanges(y2 + delta, r_layout, 1);
					while((y + delta) > 0 && desktop.getColumnWidth(y + delta) == 0){
						y--;
					}
					setClampedRange(x, y + delta, x2, anchorY);
					index[1] = y + delta;
					index[0] = x;
				}
        		
        	} else if (changeY > 0) {
        		mark = true;
        		if (anchorY > y) {
        			delta = CellUtil.findEndOfColData(desktop, anchorX, y) - y;
        			delta = clampToRanges(y + delta, r_layout, 3);
        			if (delta <= anchorY) {
        				while(desktop.getColumnWidth(delta) == 0 && delta < 0x3fff){
        					delta ++;
        				}
						setClampedRange(x, delta, x2, anchorY);
						mark = false;
						index[1] = delta;
						index[0] = x;
					}
				}
				if (mark) {
					delta = CellUtil.findEndOfColData(desktop, anchorX, y2) - y2;
					if (y2 + delta > 0x3fff) {
						delta = 0x3fff - y2;
					}
					while((y2 + delta) < 0x3fff && desktop.getColumnWidth(y2 + delta) == 0){
						y2++; 
					}
					setClampedRange(x, anchorY, x2, y2 + delta);
					index[1] = y2 + delta;
					if (changeX == 0) {
						index[0] = anchorX;
					} else {
						index[0] = x2;
					}
				}
        	}
        	
        	setCursor(anchorX,anchorY);
        } else {
        	selectAt(0, 0);
        }
        return index;
    }

    /**
     * Set the choose range, clamped to the sheet bounds.
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    private void setClampedRange(int startX, int startY, int endX, int endY)
    {
    	setRange(Math.max(0, startX),Math.max(0, startY),Math.min(endX, 0xfffff),
    			Math.min(endY, 0x3fff),true, true, 0x08);
    }

    /**
     * Expands the range when isind is set, otherwise moves the cursor.
     * @param changeX
     * @param changeY
     */
    public int[] moveSelectionBy(int changeX, int changeY, boolean isind)
    {
        if (isind) {
            return expandRange(changeX, changeY);
        } else {
        	return locateCursor(changeX, changeY, false, false);
        }
    }

	/**
	 * Returns whether any cell inside the given block is flagged.
	 */
	private boolean anyCellFlagged(int xl, int yt, int xr, int yb){
		SheetModel desktop = view.getSheetModel();
		boolean cell_flag = false;
		if (desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0){
			for(int i = xl; i <= xr; i++){
				for(int j = yt; j <= yb; j++){
					cell_flag = desktop.getCellAttributes(i, j).flagged;
					if(cell_flag){
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
    
    /**
     * Expand/Shrink the selection by one step, skipping hidden rows and columns.
     * @return the new edge position {x, y}, or null if a flagged cell blocks the step
     */
    public int[] expandRange(int changeX, int changeY) {
    	int n = doors.length;

    	// direction for clampToRanges: 0 lower x, 1 lower y, 2 higher x, 3 higher y
    	int offset = 0;

    	int index[] = new int[2];
        
        SheetModel desktop = view.getSheetModel();
        
        if (n > 0) {
        	int x = doors[activeIndex].getStartRow();
        	int y = doors[activeIndex].getStartColumn();
        	int x2 = doors[activeIndex].getEndRow();
        	int y2 = doors[activeIndex].getEndColumn();
        	Vector r_layout = getOverlappingRanges(doors[activeIndex]);
        	if (changeX != 0) {
				// the range spans the whole sheet and the anchor is inside it
				if (x == 0 && x2 == 0xfffff && anchorX != x && anchorX != x2) {
					index[0] = view.getPaneFirstRow(0);
					index[1] = view.getPaneFirstColumn(0);
					return index;
				}
        		if (changeX < 0) {
        			offset = 0;
        			int xx2 = clampToRanges(x2 + changeX, r_layout, offset);
        			if (xx2 < anchorX) {
        				int xx = x + changeX;
        				while(xx > 0 && desktop.isRowHidden(xx)){
        					xx--;
        				}
        				if(desktop.isRowHidden(xx)) {
        		        	index[0] = x;
        		        	index[1] = y;
        				} else {
							boolean inmerge = anyCellFlagged(xx, y, xx, y2);
        					if(!inmerge) {
        						setClampedRange(xx, y, x2, y2);
        						index[0] = doors[activeIndex].getStartRow();
        					} else {
        						return null;
        					}
        		        	index[1] = y;        					
        				}
        			} else {
        				// skip rows of zero height
        				while(desktop.getRowHeight(xx2) == 0 && xx2 > 0){
        					xx2--;
        				}
						setClampedRange(x, y, xx2, y2);
						index[0] = doors[activeIndex].getEndRow();
						index[1] = y2;
        			}

        		} else {
        			offset = 2;
        			int xx = clampToRanges(x + changeX, r_layout, offset);
        			if (xx > anchorX) {
        				int xx2 = x2 + changeX;
        				while(xx2 < 0xfffff && desktop.isRowHidden(xx2)){
        					xx2++;
        				}
        				if(desktop.isRowHidden(xx2)) {
        		        	index[0] = x2;
        				} else {
							boolean inmerge = anyCellFlagged(xx2, y, xx2, y2);
            				if(!inmerge) {
            					setClampedRange(x, y, xx2, y2);
            					index[0] = doors[activeIndex].getEndRow();
            				} else {
            					return null;
            				}
        				}
    					index[1] = y2;
        			} else {
        				// skip rows of zero height
        				while(desktop.getRowHeight(xx) == 0 && xx < 0xfffff){
        					xx++;
        				}
						setClampedRange(xx, y, x2, y2);
						index[0] = doors[activeIndex].getStartRow();
						index[1] = y;
        			}
        		}
        	}
        	if (changeY != 0) {
				// the range spans the whole sheet and the anchor is inside it
				if (y == 0 && y2 == 0x3fff && anchorY != y && anchorY != y2) {
					index[0] = view.getPaneFirstRow(0);
					index[1] = view.getPaneFirstColumn(0);
					return index;
				}
        		if (changeY < 0) {
        			offset = 1;
        			int yy2 = clampToRanges(y2 + changeY, r_layout, offset);
        			if (yy2 < anchorY) {
        				int yy = y + changeY;
        				while(yy > 0 && desktop.isColumnHidden(yy)){
        					yy--;
        				}
        				if (desktop.isColumnHidden(yy)) {
        					index[1] = y;
        				} else {
							boolean inmerge = anyCellFlagged(x, yy, x2, yy);
        					if (!inmerge) {
        						setClampedRange(x, yy, x2, y2);
        						index[1] = doors[activeIndex].getStartColumn();
        					} else {
        						return null;
        					}
        				}
						index[0] = x;
        			} else {
        				// skip columns of zero width
        				while(desktop.getColumnWidth(yy2) == 0 && yy2 > 0){
        					yy2--;
        				}

						setClampedRange(x, y, x2, yy2);
						index[1] = doors[activeIndex].getEndColumn();
						index[0] = x2;
        			}
        		} else {
        			offset = 3;
        			int yy = clampToRanges(y + changeY, r_layout, offset);
        			if (yy > anchorY) {
        				int yy2 = y2 + changeY;
        				while(yy2 < 0x3fff && desktop.isColumnHidden(yy2)){
        					yy2++;
        				}
        				if (desktop.isColumnHidden(yy2)) {
        					index[1] = y2;
        				} else {
        					boolean inmerge = anyCellFlagged(x, yy2, x2, yy2);
        					if (!inmerge) {
        						setClampedRange(x, y, x2, yy2);
        						index[1] = doors[activeIndex].getEndColumn();
        					} else {
        						return null;
        					}
        				}
						index[0] = x2;
        			} else {
        				// skip columns of zero width
        				while(desktop.getColumnWidth(yy) == 0 && yy < 0x3fff){
        					yy++;
        				}
						setClampedRange(x, yy, x2, y2);
						index[1] = doors[activeIndex].getStartColumn();
						index[0] = x;
        			}
        		}
        	}
        	int x_l = x;
        	int x_r = x2;
        	if (x_l == 0 && x_r == 0xfffff) {
        		index[0] = view.getPaneFirstRow(0);
        	}
        	int y_t = y;
        	int y_b = y2;
        	if (y_t == 0 && y_b == 0x3fff) {
        		index[1] = view.getPaneFirstColumn(0);
        	}
        	
        	setCursor(anchorX, anchorY);
        }
        return index;
    }

	private boolean isFreeColumn(SheetModel desktop, int x, int y) {
		if(desktop.getRowHeight(x) == 0) {
			return true;
		}
		
		if(desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0 && desktop.getCellAttributes(x, y).flagged){
			return true;
		}
		
		return false;
	}

	private boolean isFreeRow(SheetModel desktop, int x, int y) {

		if (desktop.getColumnWidth(y) == 0) {
			return true;
		}
		
		if(desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0 && desktop.getCellAttributes(x, y).flagged){
			return true;
		}
		
		return false;
	}
    
    /**
     * Move the anchor position by dxDoc, dyDoc.
     *
     * @return the new cursor position {x, y}
     */
    public int[] locateCursor(int dxDoc, int dyDoc, boolean scrollTo, boolean iscurs) {
        if (scrollTo)
        	view.setStateFlag(4);
        
        int state = view.getSelectionKind(false);
        
        if (iscurs && state % 2 != 1) {
        	if (!(state == 0 && anchorX == 0xfffff || state == 2 && anchorX == 0)){
	    		if( view.hasStateFlag(16)) {
	    			anchorY = KeyState.getSavedColumn();
	    			resetAnchor();
	    		}
        	}
        }
        
           // Compute new X, Y
        int xTo = anchorX + dxDoc;
        int yTo = anchorY + dyDoc;
        
        SheetModel desktop = view.getSheetModel();
        int[] index = new int[2];
        
        if (scrollTo) {
        	CellRange r1 = CellUtil.findDoorAt(desktop, anchorX, anchorY);
        	if (r1 != null) {
        		if (dxDoc != 0 && anchorCol != -1) {
                    yTo = anchorCol;
        		}
        		if (dyDoc != 0 && anchorRow != -1) {
                    xTo = anchorRow;
        		}
        	}
            // step over the merged block the cursor would land in
			if (r1 != null && r1.contains(xTo, yTo)) {
				if (dxDoc < 0) {
					xTo = r1.getStartRow() - 1;
				}
				if (dxDoc > 0) {
					xTo = r1.getEndRow() + 1;
				}
				if (dyDoc < 0) {
					yTo = r1.getStartColumn() - 1;
				}
				if (dyDoc > 0) {
					yTo = r1.getEndColumn() + 1;
				}
			}
        }
        
        if (xTo > 0xfffff) {
        	xTo = 0xfffff;
        } else if (xTo < 0) {
        	xTo = 0;
        }
        if (yTo > 0x3fff) {
        	yTo = 0x3fff;
        } else if (yTo < 0) {
        	yTo = 0;
        }
        
        boolean rb = false;
        
        if (dxDoc != 0) {
    		while(isFreeColumn(desktop, xTo, yTo)){
    			xTo += dxDoc > 0 ? 1 : -1;
    			if (xTo > 0xfffff) {
    				xTo = 0xfffff;
    				rb = true;
    				break;
    			} else if (xTo < 0) {
    				xTo = 0;
    				rb = true;
    				break;
    			}
    		}
    		
    		if ( !(isFreeColumn(desktop, anchorX, yTo) && rb)) {
    			while(isFreeColumn(desktop, xTo, yTo)){
    				xTo -= dxDoc > 0 ? 1 : -1;
    				if (xTo > 0xfffff) {
    					xTo = 0xfffff;
    					break;
    				} else if (xTo < 0) {
    					xTo = 0;
    					break;
    				}
    			}
    		} else {
    			xTo = anchorX;
    		}
        }
        
		if (dyDoc != 0) {
			rb = false;
			while (isFreeRow(desktop, xTo, yTo)) {
				yTo += dyDoc > 0 ? 1 : -1;
				if (yTo > 0x3fff) {
    				yTo = 0x3fff;
    				rb = true;
    				break;
    			} else if (yTo < 0) {
    				yTo = 0;
    				rb = true;
    				break;
    			}
    		}
    		
    		if ( !(isFreeRow(desktop, xTo, anchorY) && rb)) {
    			while(isFreeRow(desktop, xTo, yTo)){
    				yTo -= dyDoc > 0 ? 1 : -1;
    				if (yTo > 0x3fff) {
    					yTo = 0x3fff;
    					break;
    				} else if (yTo < 0) {
    					yTo = 0;
    					break;
    				}
    			}
    		} else {
    			yTo = anchorY;
    		}        	
        }
        
        int hsc = view.getActivePane();
        int state_2 = view.getFreezeFlags();
		if (!scrollTo && (((state_2 & 8) == 0) ||
				  !SplitterBar.isRowFrozen(hsc))) {

			if (((state_2 & 4) == 0) ||
					!SplitterBar.isColumnFrozen(hsc)) {

				// keep the cursor inside the visible part of the pane
				if (dxDoc != 0) {
					int xl = view.getPaneFirstRow(hsc);
					int xr = view.getPaneLastRow(hsc);
					if (xTo < xl || xTo > xr) {
						xTo = xl;
	            	}
	            }
	            if (dyDoc != 0) {
	            	int yt = view.getPaneFirstColumn(hsc);
	                int yb = view.getPaneLastColumn(hsc);
	                if (yTo < yt || yTo > yb) {
	                     yTo = yt;
	                }
	            }
	        }
		}
		
		
		if(scrollTo){
			anchorRow = xTo;
			anchorCol = yTo;
		}
		selectAt(xTo,yTo);
		index[0] = xTo;
        index[1] = yTo;

        return index;
    }

	/*
	 * Moves 'value' out of any range in 'list' that it falls into.
	 * dir: 0: lower x; 1: lower y; 2: higher x; 3: higher y
	 */
	private int clampToRanges(int value, Vector list, int dir) {
		if (list == null) {
			return value;
		}
		boolean isOverlap = true;
		while (isOverlap) {
			isOverlap = false;

			for (int i = list.size() - 1; i >= 0; i--) {
				CellRange layout = (CellRange) list.get(i);
				int x = layout.getStartRow();
				int y = layout.getStartColumn();
				int x2 = layout.getEndRow();
				int y2 = layout.getEndColumn();
				if (dir == 0){
					if(value < x2 && value >= x) {
						value = x - 1;
						isOverlap = true;
					}
				} else if (dir == 1){
					if(value < y2 && value >= y) {
						value = y - 1;
						isOverlap = true;
					}
				} else if (dir == 2){
					if (value > x && value <= x2) {
						value = x2 + 1;
						isOverlap = true;
					}
				} else if (dir == 3){
					if (value > y && value <= y2) {
						value = y2 + 1;
						isOverlap = true;
					}
				}
			}
		}
		return value;
	}

	// Collects the merged ranges inside the given range, last one first; null if there are none.
	private Vector getOverlappingRanges(CellRange range){
		CellRange[] cellRanges = CellUtil.getDoorsInRect(view.getSheetModel(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
	    Vector clipboardRanges = null;
        if (cellRanges != null && cellRanges.length >= 1) {
            clipboardRanges = new Vector<>();
        	for (int i = cellRanges.length - 1; i >= 0; i--) {
        		clipboardRanges.add(cellRanges[i]);
            }
        }
	    
	    return clipboardRanges;
	}

    /**
     * Select whole sheet.
     */
    public void selectWholeSheet(boolean b, boolean isSelected, boolean deactiveSelection)
    {
         if (!canSelect(0, 0, 0xfffff,0x3fff))
        {
            return;
        }
        CellRange activeCell = new CellRange(0, 0, 0xfffff, 0x3fff);
        if (!view.getDocument().getGuard().canModify(new CellRange[] {activeCell})) {
            return;
        }
        
        if (b || !isSelected) {
            clearSelection();
        }

        if (!b && !deactiveSelection) {
        	ActiveCell current = (ActiveCell) view.getCursorList().getItem(0);
        	
            anchorX = current.getRow();
            anchorY = current.getColumn();
            
            CellRange r = CellUtil.findDoorAt(view.getSheetModel(), anchorX, anchorY);
            if(r!= null){
             	  anchorX = r.getStartRow();
                  anchorY = r.getStartColumn();
            }

        }

        selectionModel.select(activeCell, new Rectangle(0,0,computeFullWidth(),computeFullHeight()),anchorX,anchorY, b? 8 :0);
        loadModel(true);

    }
    
    /**
     * Moves the active cell one step inside the selected ranges, wrapping to the
     * next or previous range and skipping flagged cells.
     */
    public boolean moveActiveRange(int changeX, int changeY){
    	
    	if ((getFlags() & 1) == 0) {
    		return false;
    	}
        int coltype;
        if (changeX < 0) {
        	coltype = 2;
        } else if (changeX > 0) {
        	coltype = 0;
        } else if (changeY < 0) {
        	coltype = 3;
        } else if (changeY > 0) {
        	coltype = 1;
        } else {
        	return true;
        }
        
        int n = doors.length;
        if (n <= 0) {
        	return false;
        }
        int index = selectionModel.getActiveIndex();
        CellRange range = doors[index];

        // a single one-cell or merged range leaves nowhere to move to
        if (n == 1 && ((range.getRowCount() == 1 && range.getColumnCount() ==1) || CellUtil.containsAllDoors(view.getSheetModel(),range))) {
        	return false; 
        }
        
        SheetModel desktop = view.getSheetModel();
        boolean handlered = false;        	
        
        do{
        	
        	int xTo, yTo ;            	
        	handlered = moveWithinRange(range, coltype);
        	// Move to next range
           if (!handlered) {
        	   if (coltype == 0 || coltype == 1) {
        		   index = (index + 1) % n;
        		   range = doors[index];     
        		   xTo = range.getStartRow();
        		   yTo = range.getStartColumn();
        	   } else {
        		   if (--index < 0){
        			   index = n - 1;
        		   }
        		   range = doors[index];   
        		   xTo = range.getEndRow();
        		   yTo = range.getEndColumn();
        	   }
        	   
        	   Vector r_layout = getOverlappingRanges(range);
        	   findFreeSlot(r_layout, coltype, range, xTo, yTo);
           }
        } while( desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0 
        && desktop.getCellAttributes(anchorX, anchorY).flagged);
        
        // repaint the area between the old and the new active cell
        int _old_x1 = selectionModel.getAnchorRow();
        int _old_y1 = selectionModel.getAnchorColumn();
        if (index != selectionModel.getActiveIndex() || _old_x1 != anchorX || _old_y1 != anchorY) {
        	Rectangle clip =    rangeBounds(mergeRange(_old_x1,_old_y1, anchorX, anchorY));
        	clip.x +=4 ;
        	clip.y +=4 ;
        	clip.width -=6 ;
        	clip.height -=6 ;

        	selectionModel.moveTo(index, anchorX, anchorY, clip, true);
        	restoreState(true);
        } 
        
        BorderCommand.update(view.getHost(), anchorX, anchorY);
        
    	return true;
    }
    
    /**
     * Moves the anchor one step inside the given range.
     * @param range      current range.
     * @param coltype  direction: 0 next x, 1 next y, 2 previous x, 3 previous y
     * @return whether a free position was found inside the range
     */
    private boolean moveWithinRange(CellRange range, int coltype) {
    	int x = range.getStartRow();
        int y = range.getStartColumn();
        int x2 = range.getEndRow();
        int y2 = range.getEndColumn();
        
        Vector r_layout = getOverlappingRanges(range);
        boolean boo = false;
         
        int index_x = -1, index_y = -1;
        
        if (coltype == 0) {
        	index_x = anchorX + 1;
        	index_y = anchorY;
        	if (index_x > x2) {
        		index_x = x;
        		index_y = anchorY + 1;
        	}
        } else if (coltype == 1){
        	index_x = anchorX;
        	index_y = anchorY + 1;
        	if (index_y > y2) {
        		index_x = anchorX + 1;
        		index_y = y;
        	}
        } else if (coltype == 2){
        	index_x = anchorX - 1;
        	index_y = anchorY;
        	if (index_x < x) {
        		index_x = x2;
        		index_y = anchorY - 1;
        	}
        } else if (coltype == 3){
        	index_x = anchorX;
        	index_y = anchorY - 1;
        	if (index_y < y) {
        		index_x = anchorX - 1;
        		index_y = y2;
        	}
        } 
        if (index_x >= x && index_x <= x2 && index_y >= y && index_y <= y2) {
        	boo = findFreeSlot(r_layout, coltype, range, index_x, index_y);
        } 
    	
        return boo;
    }

    	
}
