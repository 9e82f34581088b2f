/*
 * Rectangular cell range that also carries a text string, an integer key and a flag, and works out
 * how the range changes when blocks of rows or columns are shifted or cut away. Most editing
 * methods return the resulting pieces as new RectRegion objects that copy the key and the isSet
 * value, or an array holding only this object when nothing changes; cutRows moves this object in
 * place when the rows are added at or above it. The subtraction methods map regions to
 * java.awt.Rectangle, with x as column and y as row, and split them with
 * SwingUtilities.computeDifference. getBytes appends text, key and flag after the base range's
 * bytes.
 */
package app.doors.obj;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CopyableObject;
import emo.doors.typeregistry.ByteBuilder;
import emo.doors.typeregistry.ByteCodec;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class RectRegion extends CellRange implements CopyableObject {

    /**
     * Written by getBytes only when non-null. Only the String constructor sets it, and none of the
     * pieces made by the editing methods carry it.
     */
    public String text;
    private int key;
    /**
     * 1 when constructed with p true, 2 when p is false, and 0 from the no-argument and key-only
     * constructors. isSet tests only for 1, so pieces cut from a flag-0 region come out as 2.
     */
    private int flag;

    public RectRegion() {
    }

    public RectRegion(int k) {
        key = k;
    }

    public RectRegion(int top, int left, int botton, int right, boolean p, String pwd){
    	super(top, left, botton, right);
    	this.text = pwd;
    	flag = p? 1: 2;
    }

    public RectRegion(int top, int left, int botton, int right, boolean p, int word) {
    	super(top, left, botton, right);
        key = word;
    	flag = p? 1: 2;
    }
    
    public boolean isSet(){
    	return flag==1? true: false;
    }

    public void setKey(int word) {
    	key = word;
    }
    
    public int getKey(){
    	return key;
    }

    /**
     * Equal when the other RectRegion has the same bounds and key; text and flag are not compared.
     */
    @Override
    public boolean equals(Object anObject) {
        if (anObject instanceof RectRegion) {
            RectRegion m = (RectRegion) anObject;
            return super.hasBounds(m.getStartRow(), m.getStartColumn(), m.getEndRow(), m.getEndColumn()) && sameValue(m.key, key);
        }
        return false;
    }    
    
    /**
     * Subtracts every sub from every base entry. A wholly covered entry is removed and the index
     * steps back; the call returns null once no entry remains. A split entry
     * is replaced by its pieces and the method recurses with all subs.
     */
    public RectRegion[] subtractAll(RectRegion[] base,RectRegion[] subs){
    	
    	int count = subs.length;
    	for(int i=0;i<base.length;i++){
    		for(int n=0;n<count;n++){
    			RectRegion[] rs = base[i].subtractRegion(subs[n]);
    			if(rs==null){
    				base = removeRegion(base, base[i]);
    				// Steps i back so the next outer pass looks at the entry that slid into this
    				// slot; break then restarts all subs on that entry.
    				i--;
    				if(base.length==0){
    					// Every entry has been covered, so the result is null rather than an empty
    					// array.
    					return null;
    				}
    				break;
    			}else if(rs.length==1){
    				// A single piece means the sub trimmed the entry or missed it. The piece
    				// replaces the entry and the next sub is applied to it.
    				base[i] = rs[0];
    			}else{
    				// Whatever i is, the split entry is removed, its pieces are appended at the
    				// end, and the whole array is subtracted again from the start. The pieces are
    				// therefore checked against every sub, including those already applied.
    				RectRegion[] others;
    				if(i==0){
    					base = removeRegion(base, base[i]);
    					others = subs;
    				}else{
	    				others = subs;
	    				base = removeRegion(base, base[i]);
    				}
    				return subtractAll(concatRegions(base,rs), others);
    			}
    		}
    	}
    	return base;
    }
    
    /**
     * Arguments come as top, left, height, width. A Rectangle maps x to column, y to row and width
     * to column count. computeDifference returns an empty array both when the cut covers this
     * region and when it misses it; only the covering case gives null.
     */
    public RectRegion[] subtractRect(int top,int left,int height,int width){
    	Rectangle[] temp = SwingUtilities.computeDifference(new Rectangle(
    			getStartColumn(), getStartRow(), getColumnCount(), getRowCount()), 
    		    new Rectangle(left, top, width, height));
    	int count;
    	if((count=temp.length)==0){
    		if(!new Rectangle(left, top, width, height).intersects(new Rectangle(
    				getStartColumn(), getStartRow(), getColumnCount(), getRowCount()))){
    			return new RectRegion[]{this};
    		}
    		return null;
    	}
    	RectRegion[] regions = new RectRegion[count];
    	boolean flag = isSet();
    	// Rectangle width and height are counts, so the inclusive end is start plus count minus 1:
    	// a piece at x=4 with width 3 covers columns 4 to 6.
    	for(int i=count;i-->0;){
    		Rectangle rect = temp[i];
    		regions[i] = new RectRegion(rect.y, rect.x, rect.y+rect.height-1, rect.x+rect.width-1, flag, key);
    	}
    	return regions;
    }
    
	/**
	 * Builds an array one shorter than re, keeping in order every entry whose range differs from
	 * reg under isSameRange.
	 */
	private RectRegion[] removeRegion(RectRegion[] re,RectRegion reg){
		RectRegion[] r = new RectRegion[re.length-1];
		int j = 0;
		for(int i=0;i<re.length;i++){
			if(!re[i].isSameRange(reg)){
				r[j++] = re[i];
			}
		}
		return r;
	}
	
	/**
	 * Returns a new array with r1's entries followed by r2's; neither input changes.
	 */
	public RectRegion[] concatRegions(RectRegion[] r1,RectRegion[] r2){
		int l1 = r1.length,l2 = r2.length;
		RectRegion[] merged = new RectRegion[l1+l2];
		System.arraycopy(r1, 0, merged, 0, l1);
		System.arraycopy(r2, 0, merged, l1, l2);
		return merged;
	}

    private RectRegion[] subtractRegion(RectRegion another) {
    	// The overlap test comes first because computeDifference also returns an empty array for
    	// rectangles that miss each other. An empty difference here can then only mean full
    	// coverage, which gives null, and subtractAll treats null as removal.
    	if(overlaps(another)){
	    	Rectangle[] temp = SwingUtilities.computeDifference(new Rectangle(
	    			getStartColumn(), getStartRow(), getColumnCount(), getRowCount()), 
	    		    new Rectangle(another.getStartColumn(), another.getStartRow(), another.getColumnCount(), another.getRowCount()));
	    	int count;
	    	if((count=temp.length)==0){
	    		return null;
	    	}
	    	RectRegion[] regions = new RectRegion[count];
	    	boolean flag = isSet();
	    	for(int i=count;i-->0;){
	    		Rectangle rect = temp[i];
	    		regions[i] = new RectRegion(rect.y, rect.x, rect.height+rect.y-1, rect.width+rect.x-1, flag, key);
	    	}
	    	return regions;
    	}
    	return new RectRegion[]{this};
    }

    private boolean sameValue(int v1, int v2) {
        if (v1 == v2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adjusts the region for insertedRowCount rows added at rowIndex. Example: rows 5 to 9 with
     * rowIndex 7 and a count of 2 give rows 5 to 6 and rows 9 to 11, with the column span
     * unchanged.
     */
    public RectRegion[] cutRows(int rowIndex, int insertedRowCount) {
        int startRow = getStartRow();
        int startCol = getStartColumn();
        int _n_rows = getRowCount();
        int _n_columns = getColumnCount();
        boolean flg = isSet();

        int top = startRow;
        int endRow = startRow + _n_rows - 1;

        // rowIndex equal to the top counts as above, so this object moves down whole instead of
        // leaving an empty top piece.
        if (rowIndex <= startRow) {
        	setStartRow(startRow + insertedRowCount);
        	setEndRow(startRow + _n_rows + insertedRowCount - 1);
        	return new RectRegion[]{this};
        } else if (rowIndex > startRow && rowIndex <= endRow) {
            return new RectRegion[]{
                new RectRegion(top, startCol, rowIndex - 1, startCol + _n_columns - 1,flg, key),
                new RectRegion(rowIndex + insertedRowCount, startCol, startRow + _n_rows + insertedRowCount - 1, startCol + _n_columns - 1,flg, key)
            };
        } else {
        	return new RectRegion[]{this};
        }
    }

    /**
     * When the block of _n_rows rows starting at anchorRow ends above the region, returns a copy
     * moved up by _n_rows; a block touching or inside the region leaves this unchanged. Example:
     * rows 10 to 12 with anchorRow 3 and _n_rows 4: 3+4-1=6 is below 10, so the result covers rows
     * 6 to 8.
     */
    public RectRegion[] insertAbove(int anchorRow, int _n_rows) {
        int startRow = getStartRow();
        if ((anchorRow + _n_rows - 1) < startRow) {
            return new RectRegion[]{new RectRegion(startRow - _n_rows, getStartColumn(), startRow + getRowCount() - 1 - _n_rows, getStartColumn() + getColumnCount() - 1,  isSet(), getKey())};
        } else {
        	return new RectRegion[]{this};
        }
    }

    /**
     * Column counterpart of cutRows, except that the region moved whole is a new object rather
     * than this. Example: columns 2 to 5 with colIndex 4 and _n_columns 3 give columns 2 to 3 and
     * columns 7 to 8.
     */
    public RectRegion[] cutColumns(int colIndex, int _n_columns) {
        int startRow = getStartRow();
        int startCol = getStartColumn();
        int _n_rows = getRowCount();
        int _n_columns1 = getColumnCount();
        int endCol = startCol + _n_columns1 - 1;
        boolean flg = isSet();
        int word = getKey();

        if (colIndex <= startCol) {
            return new RectRegion[]{new RectRegion(startRow, startCol + _n_columns, startRow + _n_rows - 1, startCol + _n_columns1 + _n_columns - 1, flg, word)};
        } else if (colIndex > startCol && colIndex <= endCol) {
            return new RectRegion[]{
                        new RectRegion(startRow, startCol, startRow + _n_rows - 1, colIndex - 1, flg, key),
                        new RectRegion(startRow, colIndex + _n_columns, startRow + _n_rows - 1, endCol + _n_columns, flg, key)
                    };
        } else {
        	return new RectRegion[]{this};
        }
    }

    /**
     * Column counterpart of insertAbove: moves the region left by _n_columns when the block that
     * starts at anchorCol ends left of it.
     */
    public RectRegion[] insertLeft(int anchorCol, int _n_columns) {
        int startCol = getStartColumn();
        if ((anchorCol + _n_columns - 1) < startCol) {
            return new RectRegion[]{new RectRegion(getStartRow(), startCol - _n_columns, getStartRow() + getRowCount() - 1, startCol + getColumnCount() - 1 - _n_columns, isSet(), getKey())};
        } else {
        	return new RectRegion[]{this};
        }
    }

    /**
     * r2 and c2 are counts: the block covers rows r1 to _n_rows1 and columns c1 to _n_columns1. In
     * the block's columns, the part of the region from row r1 down moves down by r2, and
     * everything else stays. Example: rows 5 to 9, columns 2 to 6, with r1=7, c1=3, r2=2, c2=2,
     * gives rows 5 to 6 in columns 2 to 6, rows 7 to 9 in column 2, rows 9 to 11 in columns 3 to
     * 4, and rows 7 to 9 in columns 5 to 6.
     */
    public RectRegion[] excludeRect(int r1, int c1, int r2, int c2) {
        int startRow = getStartRow();
        int startCol = getStartColumn();
        int _n_rows = getRowCount();
        int _n_columns = getColumnCount();

        int endRow = startRow + _n_rows - 1;
        int endCol = startCol + _n_columns - 1;

        int _n_rows1 = r1 + r2 - 1;
        int _n_columns1 = c1 + c2 - 1;

        int word = getKey();
        boolean flg = isSet();

        // Only a block starting below the region or missing its columns leaves it unchanged, so a
        // block whose rows end above the top still moves the whole height in its columns. The
        // branches then split on r1 against startRow and on c1 and _n_columns1 against startCol
        // and endCol, giving up to four pieces.
        if (r1 > endRow || _n_columns1 < startCol || c1 > endCol) {
            return new RectRegion[]{this};
        } else if (r1 <= startRow) {
            if (c1 <= startCol) {
                if (_n_columns1 < endCol) {
                    return new RectRegion[]{
                                new RectRegion(startRow, _n_columns1 + 1, startRow + _n_rows - 1, endCol, flg, word),
                                new RectRegion(startRow + r2, startCol, startRow + r2 + _n_rows - 1, _n_columns1, flg, word)
                            };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow + r2, startCol, startRow + r2 + _n_rows - 1, startCol + _n_columns - 1, flg, word)
                            };
                }
            } else {
                if (_n_columns1 < endCol) {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, startRow + _n_rows - 1, c1 - 1, flg, word),
                                new RectRegion(startRow + r2, c1, startRow + r2 + _n_rows - 1, _n_columns1, flg, word),
                                new RectRegion(startRow, _n_columns1 + 1, startRow + _n_rows - 1, endCol, flg, word)
                            };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, startRow + _n_rows - 1, c1 - 1, flg, word),
                                new RectRegion(startRow + r2, c1, startRow + r2 + _n_rows - 1, endCol, flg, word)
                            };
                }
            }
        } else {
            if (c1 <= startCol) {
                if (_n_columns1 < endCol) {
                	return new RectRegion[]{
                            new RectRegion(startRow, startCol, r1 - 1, _n_columns1, flg, word),
                            new RectRegion(startRow, _n_columns1 + 1, endRow, endCol, flg, word),
                            new RectRegion(_n_rows1 + 1, startCol, _n_rows1 + _n_rows - (r1 - startRow), _n_columns1, flg, word)
                        };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, r1 - 1, endCol, flg, word),
                                new RectRegion(_n_rows1 + 1, startCol, _n_rows1 + 1 + _n_rows - (r1 - startRow) - 1, endCol, flg, word)
                            };
                }
            } else {
                if (_n_columns1 < endCol) {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, r1 - 1, endCol, flg, word),
                                new RectRegion(r1, startCol, r1 + _n_rows - (r1 - startRow) - 1, c1 - 1, flg, word),
                                new RectRegion(_n_rows1 + 1, c1, _n_rows1 + _n_rows - (r1 - startRow), _n_columns1, flg, word),
                                new RectRegion(r1, _n_columns1 + 1, r1 + _n_rows - (r1 - startRow) - 1, endCol, flg, word)
                            };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, r1 - 1, endCol, flg, word),
                                new RectRegion(r1, startCol, r1 + _n_rows - (r1 - startRow) - 1, c1 - 1, flg, word),
                                new RectRegion(_n_rows1 + 1, c1, _n_rows1 + _n_rows - (r1 - startRow), endCol, flg, word)
                            };
                }
            }
        }
    }

    /**
     * When the block of r2 rows from r1 ends above the region, the part of the region in columns
     * c1 to _n_columns1 moves up by r2. A block that reaches startRow or misses the columns leaves
     * this unchanged. Example: rows 10 to 12, columns 2 to 6, with r1=3, r2=4, c1=1, c2=3, gives
     * rows 6 to 8 in columns 2 to 3 and rows 10 to 12 in columns 4 to 6.
     */
    public RectRegion[] excludeLeft(int r1, int c1, int r2, int c2) {
        int startRow = getStartRow();
        int startCol = getStartColumn();
        int _n_rows = getRowCount();
        int _n_columns = getColumnCount();

        int endCol = startCol + _n_columns - 1;
        int _n_columns1 = c1 + c2 - 1;
        int _n_rows1 = r1 + r2 - 1;

        int word = getKey();
        boolean flg = isSet();

        if (_n_columns1 < startCol || c1 > endCol || _n_rows1 >= startRow) {
            return new RectRegion[]{this};
        } else if (c1 <= startCol) {
            if (_n_columns1 < endCol) {
                return new RectRegion[]{
                            new RectRegion(startRow - r2, startCol, startRow + _n_rows - r2 - 1, _n_columns1, flg, word),
                            new RectRegion(startRow, _n_columns1 + 1, startRow + _n_rows - 1, endCol, flg, word)
                        };
            } else {
                return new RectRegion[]{
                            new RectRegion(startRow - r2, startCol, startRow + _n_rows - r2 - 1, startCol + _n_columns - 1, flg, word)
                        };
            }
        } else {
            if (_n_columns1 < endCol) {
                return new RectRegion[]{
                            new RectRegion(startRow, startCol, startRow + _n_rows - 1, c1 - 1, flg, word),
                            new RectRegion(startRow - r2, c1, startRow - r2 + _n_rows - 1, c1 + c2 - 1, flg, word),
                            new RectRegion(startRow, _n_columns1 + 1, startRow + _n_rows - 1, endCol, flg, word)
                        };
            } else {
                return new RectRegion[]{
                            new RectRegion(startRow, startCol, startRow + _n_rows - 1, c1 - 1, flg, word),
                            new RectRegion(startRow - r2, c1, startRow + _n_rows - r2 - 1, endCol, flg, word)
                        };
            }
        }
    }

    /**
     * Column-wise counterpart of excludeRect: within rows r1 to _n_rows1, the part of the region
     * from column c1 rightward moves right by c2, and rows outside the block stay. Example: rows 5
     * to 9, columns 2 to 6, with r1=6, r2=2, c1=4, c2=3, gives rows 5 to 9 in columns 2 to 3, row
     * 5 and rows 8 to 9 in columns 4 to 6, and rows 6 to 7 in columns 7 to 9.
     */
    public RectRegion[] excludeRows(int r1, int c1, int r2, int c2) {
        int startRow = getStartRow();
        int startCol = getStartColumn();
        int _n_rows = getRowCount();
        int _n_columns = getColumnCount();

        int endRow = startRow + _n_rows - 1;
        int endCol = startCol + _n_columns - 1;
        int _n_rows1 = r1 + r2 - 1;
        int _n_columns1 = c1 + c2 - 1;

        boolean flg = isSet();
        int word = getKey();

        // A block whose columns end left of the region still shifts the block's rows whole,
        // because only a row miss or c1 beyond endCol returns this unchanged.
        if (_n_rows1 < startRow || r1 > endRow || c1 > endCol) {
            return new RectRegion[]{this};
        } else if (r1 <= startRow) {
            if (c1 <= startCol) {
                if (_n_rows1 < endRow) {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol + c2, _n_rows1, endCol + c2, flg, word),
                                new RectRegion(_n_rows1 + 1, startCol, endRow, endCol, flg, word)
                            };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol + c2, startRow + _n_rows - 1, endCol + c2, flg, word)
                            };
                }
            } else {
                if (_n_rows1 < endRow) {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, _n_rows1, c1 - 1, flg, word),
                                new RectRegion(startRow, _n_columns1 + 1, _n_rows1, endCol + c2, flg, word),
                                new RectRegion(_n_rows1 + 1, startCol, endRow, endCol, flg, word)
                            };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, endRow, c1 - 1, flg, word),
                                new RectRegion(startRow, _n_columns1 + 1, endRow, endCol + c2, flg, word)
                            };
                }
            }
        } else {
            if (c1 <= startCol) {
                if (_n_rows1 < endRow) {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, r1 - 1, endCol, flg, word),
                                new RectRegion(r1, startCol + c2, _n_rows1, endCol + c2, flg, word),
                                new RectRegion(_n_rows1 + 1, startCol, endRow, endCol, flg, word)
                            };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, r1 - 1, endCol, flg, word),
                                new RectRegion(r1, startCol + c2, endRow, endCol + c2, flg, word)
                            };
                }
            } else {
                if (_n_rows1 < endRow) {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, endRow, c1 - 1, flg, word),
                                new RectRegion(startRow, c1, r1 - 1, endCol, flg, word),
                                new RectRegion(_n_rows1 + 1, c1, endRow, endCol, flg, word),
                                new RectRegion(r1, _n_columns1 + 1, _n_rows1, endCol + c2, flg, word)
                            };
                } else {
                    return new RectRegion[]{
                                new RectRegion(startRow, startCol, endRow, c1 - 1, flg, word),
                                new RectRegion(startRow, c1, r1 - 1, endCol, flg, word),
                                new RectRegion(r1, _n_columns1 + 1, endRow, endCol + c2, flg, word)
                            };
                }
            }
        }
    }

    /**
     * Row-limited counterpart of excludeLeft: when the block of columns c1 to _n_columns1 ends
     * left of the region, the region's rows r1 to _n_rows1 move left by c2. Example: rows 5 to 9,
     * columns 10 to 12, with r1=6, r2=2, c1=2, c2=3, gives row 5 and rows 8 to 9 in columns 10 to
     * 12, and rows 6 to 7 in columns 7 to 9.
     */
    public RectRegion[] excludeColumns(int r1, int c1, int r2, int c2) {
        int startRow = getStartRow();
        int startCol = getStartColumn();
        int _n_rows = getRowCount();
        int _n_columns = getColumnCount();

        int endRow = startRow + _n_rows - 1;
        int _n_columns1 = c1 + c2 - 1;
        int _n_rows1 = r1 + r2 - 1;

        boolean flg = isSet();
        int word = getKey();

        // The negated test makes any block that reaches startCol or beyond leave the region
        // unchanged, along with blocks that miss its rows.
        if (_n_rows1 < startRow || r1 > endRow || !(_n_columns1 < startCol)) {
            return new RectRegion[]{this};
        } else if (r1 <= startRow) {
            if (_n_rows1 < endRow) {
                return new RectRegion[]{
                            new RectRegion(startRow, startCol - c2, _n_rows1, startCol + _n_columns - c2 - 1, flg, word),
                            new RectRegion(_n_rows1 + 1, startCol, endRow, startCol + _n_columns - 1, flg, word)
                        };
            } else {
                return new RectRegion[]{
                            new RectRegion(startRow, startCol - c2, startRow + _n_rows - 1, startCol + _n_columns - c2 - 1, flg, word)
                        };
            }
        } else {
            if (_n_rows1 < endRow) {
                return new RectRegion[]{
                            new RectRegion(startRow, startCol, r1 - 1, startCol + _n_columns - 1, flg, word),
                            new RectRegion(r1, startCol - c2, r1 + r2 - 1, startCol + _n_columns - c2 - 1, flg, word),
                            new RectRegion(_n_rows1 + 1, startCol, endRow, startCol + _n_columns - 1, flg, word)
                        };
            } else {
                return new RectRegion[]{
                            new RectRegion(startRow, startCol, r1 - 1, startCol + _n_columns - 1, flg, word),
                            new RectRegion(r1, startCol - c2, endRow, startCol + _n_columns - c2 - 1, flg, word)
                        };
            }
        }
    }

    /**
     * Unlike the count-based blocks of the exclude methods, the arguments here are inclusive
     * bounds: top, left, bottom, right. Edges that touch count as overlap.
     */
    public boolean overlapsRect(int r1, int c1, int r2, int c2) {
        return !(getStartRow() + getRowCount() - 1 < r1 || getStartColumn() + getColumnCount() - 1 < c1 || getStartRow() > r2 || getStartColumn() > c2);

    }

    public boolean overlaps(RectRegion another) {
        if (another != null) {
            return overlapsRect(another.getStartRow(), another.getStartColumn(), another.getEndRow(), another.getEndColumn());
        } else {
            return false;
        }
    }

    /**
     * c and d are row and column counts, compared through start plus count: a=3, b=2, c=4, d=1
     * matches rows 3 to 6 in column 2.
     */
    public boolean sameBounds(int a, int b, int c, int d) {
        int startRow = getStartRow();
        int startCol = getStartColumn();
        if (startRow == a && startCol == b && startRow + getRowCount() == a + c && startCol + getColumnCount() == b + d) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isZeroKey() {
        if (key == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public Object clone(){
    	return super.clone();
    }
    
    @Override
    public int getType(){
    	return 991232;
    }
    
    @Override
    public int getInternalType() {
        return 991232;
    }
    
    /**
     * After the base range's bytes come text (only when non-null), then key and flag as four bytes
     * each.
     */
    @Override
    public byte[] getBytes(CellData doors, int offset){
    	ByteBuilder output = new ByteBuilder();
    	output.append(super.getBytes(doors, offset));
    	if(text!=null){
    		output.append(ByteCodec.encodeString(text));
    	}
    	byte[] temp = new byte[4];
    	ByteCodec.putInt(temp,0,key);
    	output.append(temp);
    	temp = new byte[4];
    	ByteCodec.putInt(temp, 0, flag);
    	output.append(temp);
    	return output.toByteArray();
    }
    
    /**
     * The value printed after the label is the key.
     */
    @Override
    public String toString(){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(super.toString()).append("password: ").append(getKey());
    	return buffer.toString();
    }
}
