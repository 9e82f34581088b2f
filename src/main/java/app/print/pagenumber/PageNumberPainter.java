/*
 * Paints translucent page-number labels centred on each print page of a sheet view, and computes
 * the row and column boundaries that split the sheet into pages. The boundary arrays are sorted
 * break positions: page band i covers indexes lines[i] through lines[i + 1] - 1. updateSplitLines
 * stores such arrays on the model, and paintPageNumbers later reads them back, so it draws nothing
 * until both have been set. findStartCellIndex builds its own arrays through the merge methods and
 * counts pages, leaving out trailing pages it judges empty when no header or footer text is set.
 */
package app.print.pagenumber;

import app.input.SheetView;
import app.sheet.layout.CellUtil;
import app.print.layout.TableRangeUtil;
import app.border.render.CellIndexHolder;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;

import app.cell.comment.DocFlags;
import emo.commonkit.font.GlyphConverter;
import emo.doors.FontDefaults;
import emo.file.print.PrintSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Vector;

public class PageNumberPainter {

	// 绘制页码标签的工具类
	static Color pageNumberColor = new Color(150, 150, 150, 160);
	/**
	 * Base font size: the width rule caps labels at it, and both rules multiply their scale by it,
	 * so labels never exceed maxScale times this, i.e. 120.
	 */
	static int maxFontSize = 60;
	/**
	 * Upper clamp on the width and height scale factors.
	 */
	private static float maxScale = 2;	
	/**
	 * A band exactly this wide (or, below, this high) gives a scale of 1.
	 */
	private static float referenceWidth = 933.5f;
	private static float referenceHeight = 551.8f;

	/**
	 * Color and clip are captured first and restored last, because drawPageLabel replaces the
	 * color on the shared Graphics for every label.
	 */
	public static void paintPageNumbers(SheetView table, Graphics g,
			int columnStart, int rowStart, int columnEnd, int rowEnd, int mode) {
		Color oldColor = g.getColor();
		Shape topClip = g.getClip();

		SheetModel model = table.getSheetModel();
		int[] horzSplitLines = model.getHorizontalSplitLines();
		int[] vertSplitLines = model.getVerticalSplitLines();

		// Columns come first and rows second; drawCellNumbers unpacks in exactly this order, so
		// swapping entries would swap the visible-range tests.
		int[] startEnd = new int[] { columnStart, columnEnd, rowStart, rowEnd };
		drawCellNumbers(table, g, horzSplitLines, vertSplitLines, startEnd, mode);

		g.setColor(oldColor);
		g.setClip(topClip);
	}
	
	/**
	 * Must run before paintPageNumbers, which reads these arrays back from the model.
	 */
	public static void updateSplitLines(SheetModel model){
		int[] vBreaks = collectVerticalBreaks(model);//列		
		model.setVerticalSplitLines(vBreaks);
		int[] hBreaks = collectHorizontalBreaks(model);//行
		model.setHorizontalSplitLines(hBreaks);
	}
	/**
	 * Below the reference width the size is a third of the width, capped at 60: width 150 gives
	 * 50, width 300 gives 60. At or above it the scale is clamped to 2: width 1400 gives scale
	 * about 1.4997, so 89; width 2000 gives 120.
	 */
	private static int fontSizeForWidth(int width) {
		float scale = width / referenceWidth;

		if (scale < 1) { // 宽度小于基准宽度时,写1/3的宽度;
			int v = width / 3;
			return (v > maxFontSize) ? maxFontSize : v;
		} else if (scale > maxScale) {
			scale = maxScale;
		}

		return (int) (scale * maxFontSize);
	}

	/**
	 * No lower bound: height 276 gives scale about 0.5002, so 30, and height 0 gives 0.
	 */
	private static int fontSizeForHeight(int height) {
		float scale = height / referenceHeight;
		if (scale > maxScale) {
			scale = maxScale;
		}
		return (int) (scale * maxFontSize);
	}

	/**
	 * Walks every page band pair that intersects the visible range, numbering pages in the print
	 * order, and draws each label at the centre of its page.
	 */
	private static void drawCellNumbers(SheetView table, Graphics g,
			int[] horzSplitLines, int[] vertSplitLines, int[] _startEndpoint,
			int mode) {

		int columnStart = _startEndpoint[0];
		int columnEnd = _startEndpoint[1];
		int rowStart = _startEndpoint[2];
		int rowEnd = _startEndpoint[3];
		// Null split lines mean updateSplitLines has not run yet, so nothing is drawn.
		if (vertSplitLines == null || horzSplitLines == null){
			return;
		}		

		PrintSettings vp = table.getSheetModel().getPrintSettings();
		boolean vOrder = vp.isVerticalOrder();
		int widthCount = vertSplitLines.length;
		int heightCount = horzSplitLines.length;

		String Mid_HeaderText = vp.getCenterHeader();
		String Mid_FooterText = vp.getCenterFooter();
		String LeftHAndFText = vp.getLeftHeaderFooter();
		SheetModel model = table.getSheetModel();
		StyleTable styleTable = model.getBook().getStyleTable();

		int[] flag = model.getPrintAreaInfo().getFlags();

		// Trailing pages are only checked for being empty when all three header and footer texts
		// are empty and the paper size is not 1; otherwise every page in range is labelled.
		boolean isXYVisibility = false;
		if ((Mid_HeaderText == null || Mid_HeaderText.length() == 0)
				&& (Mid_FooterText == null || Mid_FooterText.length() == 0)
				&& (LeftHAndFText == null || LeftHAndFText.length() == 0)&&vp.getPaperSize() != 1) {
			isXYVisibility = true;
		}
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		// Vertical order numbers down the row bands first, then moves to the next column band.
		if (vOrder) {
			int cnt = 1;
			// A column band is kept when its first column is not past columnEnd and its end
			// boundary is not before columnStart.
			for (int i = 0; i < widthCount - 1; i++) {
				if (vertSplitLines[i] <= columnEnd
						&& vertSplitLines[i + 1] >= columnStart) {// 确定在打印列范围内
					int cellW = table.getColumnsWidth(vertSplitLines[i], vertSplitLines[i + 1] - 1);
					for (int j = 0; j < heightCount - 1; j++) {
						if (horzSplitLines[j + 1] < rowStart
								|| horzSplitLines[j] > rowEnd)
							continue;
						int cellH = table.getRowsHeight(horzSplitLines[j], horzSplitLines[j + 1] - 1);
						// The smaller of the two sizes is used, so the label fits both dimensions
						// of the page.
						int v = Math.min(fontSizeForHeight(cellH),
								fontSizeForWidth(cellW));// 计算字体大小
						rect.x = 0;
						rect.y = 0;
						rect.height = 0;
						rect.width = 0;
						// The rectangle of the page's top-left cell supplies the origin, and
						// adding half the band width and height gives the page centre.
						rect = table.getCellRect(rect, mode, vertSplitLines[i],
								horzSplitLines[j], false);
						// With 3 row bands (heightCount 4), column band 1 and row band 2 give page
						// 1 * 3 + 2 + 1 = 6.
						int currentPage = i * (heightCount - 1) + j + cnt;

						// 最后一组页时判断是否为隐藏页
						if (isXYVisibility && i == widthCount - 2) {
							int sx = 0;
							// sx ends as the largest used or overflow end plus one found over the
							// indexes of this band.
							for (int k = vertSplitLines[i]; k <= vertSplitLines[i + 1] - 1; k++) {
								int current = TableRangeUtil.getLastColumnAt(model, k);
								sx = Math.max(current, sx);
								int r = model.getLastCellColumn(k);
								if (r >= 0) {
									r = (short) CellUtil.computeOverflowColumns(model,
											styleTable,
											model.getCell(k, r), null, r,
													k, false, null) -1;
								}

								sx = Math.max(r + 1, sx);

							}
							// Returning rather than skipping also suppresses every later page in
							// the loop.
							if (sx - 1 < horzSplitLines[j]
									&& (flag[0] < vertSplitLines[i] || flag[1] < horzSplitLines[j])
									) {
								return;
							}else{
								drawPageLabel(g, currentPage, v, rect.x
										+ cellW / 2, rect.y + cellH / 2,
									 table);
							}
							
						} else {
							drawPageLabel(g, currentPage, v, rect.x + cellW
									/ 2, rect.y + cellH / 2, table);
						}

					}
				}
			}
		} else {
			int cnt = 1;
			// Row order: pages run across the column bands first, then move down to the next row
			// band.
			for (int i = 0; i < heightCount - 1; i++) {
				if (horzSplitLines[i + 1] < rowStart
						|| horzSplitLines[i] > rowEnd)
					continue;// 只绘制打印范围内数据
				int cellH = table.getRowsHeight(horzSplitLines[i], horzSplitLines[i + 1] - 1);
				for (int j = 0; j < widthCount - 1; j++) {
					if (vertSplitLines[j] <= columnEnd
							&& vertSplitLines[j + 1] >= columnStart) {// 确认在打印列范围内

						int cellW = table.getColumnsWidth(vertSplitLines[j], vertSplitLines[j + 1] - 1);
						int v = Math.min(fontSizeForHeight(cellH),
								fontSizeForWidth(cellW));// 计算字体大小

						rect.x = 0;
						rect.y = 0;
						rect.height = 0;
						rect.width = 0;
						rect = table.getCellRect(rect, mode, vertSplitLines[j],
								horzSplitLines[i], false);
						// With 4 column bands (widthCount 5), row band 2 and column band 1 give
						// page 2 * 4 + 1 + 1 = 10.
						int currentPage = i * (widthCount - 1) + j + cnt;

						// 最后一组页时判断是否为隐藏页
						if (isXYVisibility && i == heightCount - 2) {
							int sx = 0;
							for (int k = horzSplitLines[i]; k <= horzSplitLines[i + 1] - 1; k++) {
								sx = Math.max(TableRangeUtil.getLastRowAt(model, k), sx);
							}
							// Scans every row up to the end of this column band; a row whose last
							// content or overflow column reaches the row band start raises sx to
							// that row plus one.
							for (int k = 0; k <= vertSplitLines[j + 1] - 1; k++) {
								int c = TableRangeUtil.getLastColumnAt(model, k);
								int current = c - 1;
								int r = model.getLastCellColumn(k);
								if (r >= 0) {
										r = (short) CellUtil.computeOverflowColumns(model,
												styleTable,
												model.getCell(k, r), null, r,
														k, false, null) -1;
								}
								current = Math.max(r, current);
								if (current < horzSplitLines[i])
									continue;
								sx = Math.max(k + 1, sx);
							}
							// As in the other branch, once a page counts as empty the method
							// returns and draws no further labels.
							if (sx - 1 < vertSplitLines[j]
									&& (flag[1] < horzSplitLines[i] || flag[0] < vertSplitLines[j])) {
								return;
							} else {
								drawPageLabel(g, currentPage, v, rect.x + cellW
										/ 2, rect.y + cellH / 2, table);
							}
						} else {
							drawPageLabel(g, currentPage, v, rect.x + cellW / 2,
									rect.y + cellH / 2, table);
						}

					}
				}
			}
		}
	}

	/**
	 * The Graphics color and font are left as set here; paintPageNumbers restores only the color.
	 */
	private static void drawPageLabel(Graphics g, int currentPage, int size,
			int x, int y,  SheetView table) {
		g.setColor(pageNumberColor);
		Font f = ValueUtil.createFont(FontDefaults.DEFAULT_FONT_NAME, Font.PLAIN, size);
		g.setFont(f);
		char[] pagechar = ("第 ".concat(Integer.toString(currentPage))
				.concat(" 页")).toCharArray();
		// The string is built from the array after this call, so whatever the conversion changes
		// in the array is what gets measured and drawn.
		GlyphConverter.convert(pagechar, 0, pagechar.length, 0);
		String s = new String(pagechar);
		FontMetrics fm = ValueUtil.getFontMetrics(f);
		int width = fm.stringWidth(s);
		// In a mirrored view the centre x is reflected about the view width.
		if (table.isMirrored()) {
			x = table.getWidth() + 1 - x;
		}
		// Subtracting half the text width centres it horizontally; the baseline at y - height / 2
		// + ascent centres it vertically.
		g.drawString(s, x - width / 2, y - fm.getHeight()/2 + fm.getAscent());
	}

	// 行
	private static int[] collectHorizontalBreaks(SheetModel model) {
		// Builds row boundaries from start_row to endrow, weaving extra breaks between split
		// positions; inputs are expected sorted. Example: rows 0 to 100, splits [40, 80], extras
		// [20, 60] give [0, 20, 40, 60, 80, 100].
		PrintSettings p = model.getPrintSettings();
		int start_row = model.getStartRow();
		int endrow = model.getEndRow();

		Vector horiSplitPos = model.getRowSplitPositions();
		
		// When fitting to a set number of pages tall, only the extra breaks and the two endpoints
		// remain.
		if (p.isFitToPage() && p.getFitPagesTall() != -1) {
			// 此时忽略已有的拆分线
			horiSplitPos = new Vector();
		}

		Vector extras = model.getExtraRowBreaks();
		int n = horiSplitPos == null ? 0 : horiSplitPos.size();
		int m = extras == null ? 0 : extras.size();
		
		int k = 0;
		ArrayList pos = new ArrayList(n + m);
		pos.add(start_row);
		// Moves k past extra breaks that are not after start_row, so they never appear.
		for (; k < m; k++) {
			if (((Integer)extras.get(k)).intValue() > start_row) {
				break;
			}
		}

		int lastBreak = -1;
		// The extra pass at i == n uses endrow as a sentinel, so the list always closes at endrow
		// unless an earlier split already reached it.
		for (int i = 0; i <= n; i++) {
			int br = (i == n) ? endrow : ((Integer) horiSplitPos.get(i))
					.intValue();

			Integer ibr = null;
			if (br == lastBreak) {
				// 重复值不要
				continue;
			} else {
				lastBreak = br;
				ibr = IntKeys.valueOf(br);
			}
			// Splits at or before start_row are dropped, since start_row is already the first
			// entry.
			if (br <= start_row) {
				continue;
			} else if (br >= endrow) {
				// 设置最后的值为结束
				ibr = IntKeys.valueOf(br = endrow);
				// Setting i past n ends the loop after this boundary, so later splits and any
				// extras at or beyond endrow are dropped.
				i = n + 1; // 终止
			}

			// Extras smaller than the current boundary go in first; an extra equal to it stops the
			// scan, so that value is added only once.
			for (; k < m; k++) {
				Integer xbr = (Integer) extras.get(k);
				if (xbr.intValue() >= br) {
					break;
				} else {
					pos.add(xbr);
				}
			}
			pos.add(ibr);
		}
		pos.trimToSize();
		
		int x = pos.size();
		int[] breaks = new int[x];		
		for (int j = 0; j < x; j++) {
			breaks[j] = ((Integer) pos.get(j)).intValue();
		}
		
		return breaks;
	}
	
	// 行
	public static int[] mergeHorizontalBreaks(SheetModel model) {
    	// Same merge as collectHorizontalBreaks, but start_row is appended explicitly and breaks
    	// below it are dropped rather than those equal to it.
    	PrintSettings p = model.getPrintSettings();
    	int start_row = model.getStartRow();
    	int endrow = model.getEndRow();

    	Vector horiSplitPos = model.getRowSplitPositions();
    	Vector extras = model.getExtraRowBreaks();

    	int  n = 0, m = 0;		
		
		if (p.isFitToPage() && p.getFitPagesTall() != -1) {
			// 此时忽略已有的拆分线
			horiSplitPos = new Vector();
		}

		n = horiSplitPos == null ? 0 : horiSplitPos.size();
		m = extras == null ? 0 : extras.size();

		int[] result = new int[n + m + 2];		

		// With no breaks at all the sheet is one page tall: [start_row, endrow].
		if ((n + m) == 0) { // 没有拆分线，全部得一页	
			result[0] = start_row;
			result[1] = endrow;
			return result;
		}
		
		/* 把多个来源的信息合并成一个数据 */		
		Vector allBreaks = new Vector(n + 2);
		// allBreaks is start_row, the split positions, then endrow, so endrow is the sentinel at
		// index n - 1 after n grows by two.
		allBreaks.add(IntKeys.valueOf(start_row));
		for (int i = 0; i < n; i++) {
			allBreaks.add((Integer) horiSplitPos.get(i));
		}		
		allBreaks.add(IntKeys.valueOf(endrow));
		
		n = n + 2;
		// 放到一个一维数组里
		if (model.hasHiddenLines() | model.hasPrintArea() | start_row != -1) {			
			ArrayList x;
			int count = 0;
			
			x = new ArrayList(n + m);
			int k = 0;
			int lastBreak = -1;
			for (int i = 0; i < n; i++) {
				Integer tmpBreakInt = (Integer) allBreaks.get(i);
				int br = tmpBreakInt.intValue();

				Integer ibr = null;
				if (br == lastBreak) {
					// 重复值不要
					continue;
				} else {
					lastBreak = br;
					ibr = tmpBreakInt;
				}
				
				// Example: start 5, end 100, splits [40, 120], extras [3, 70] give [5, 40, 70,
				// 100]: 3 is dropped, 120 is clamped to the endrow entry, and 70 is inserted
				// before it.
				if (br < start_row) {
					continue;
				} else if (br >= endrow) {
					// 设置最后的值为结束
					ibr = (Integer) allBreaks.get(n - 1);
					br = endrow;
					// Setting i to n ends the loop once the endrow boundary has been added.
					i = n; // 终止
				}

				for (; k < m; k++) {
					Integer xbr = (Integer) extras.get(k);
					int tmxbr = xbr.intValue();
					if (tmxbr <= start_row) {
						continue;
					}
					if (tmxbr >= br) {
						break;
					} else {							
							x.add(xbr);
					}
				}
				x.add(ibr);
			}				
			
			x.trimToSize();
			count = x.size();				
			
			result = new int[count];
			for (int i = 0; i < count; i++) {
				result[i] = ((Integer) x.get(i)).intValue();
			}			
		} else {
			// Unfiltered merge: every break is kept whatever its position, and extras are
			// interleaved before the first boundary not smaller than them.
			int j = 0;
			result = new int[n + m];			

			int k = 0;
			int lastBreak = -1;
			for (int i = 0; i < n; i++) {
				int br = ((Integer) allBreaks.get(i)).intValue();
				if (br == lastBreak) {
					// 重复值不要
					continue;
				} else {
					lastBreak = br;
				}

				for (; k < m; k++) {
					int xbr = ((Integer) extras.get(k)).intValue();
					if (xbr >= br) {
						break;
					} else {						
						result[j++] = xbr;
					}
				}
								
				result[j++] = br;
			}

			// Extras that are not below the last boundary are appended after it in their own
			// order.
			for (int i = k; i < m; i++) {				
				int br = ((Integer) extras.get(i)).intValue();
				result[j++] = br;
			}
		}	
		
		return result;
	}	
	
	// 列
	private static int[] collectVerticalBreaks(SheetModel model) {
		// Column counterpart of collectHorizontalBreaks, from start_col to endcol; fit-to-page
		// with a set number of pages wide drops the split positions.
		PrintSettings p = model.getPrintSettings();
		Vector vertSplitPos = model.getColumnSplitPositions();
		
		if (p.isFitToPage() && p.getFitPagesWide() != -1) {
			// 此时忽略已有的拆分线
			vertSplitPos = new Vector();
		}
				

		Vector extras = model.getExtraColumnBreaks();
		int n = vertSplitPos == null ? 0 : vertSplitPos.size();
		int m = extras == null ? 0 : extras.size();
		
		int start_col = model.getStartColumn();
		int endcol = model.getEndColumn();

		int k = 0;
		ArrayList pos = new ArrayList(n + m);
		pos.add(start_col);
		for (; k < m; k++) {
			if (((Integer)extras.get(k)).intValue() > start_col) {
				break;
			}
		}

		int lastBreak = -1;
		for (int i = 0; i <= n; i++) {
			int br = (i == n) ? endcol : ((Integer) vertSplitPos.get(i))
					.intValue();

			Integer ibr = null;
			if (br == lastBreak) {
				continue;
			} else {
				lastBreak = br;
				ibr = IntKeys.valueOf(br);
			}
			if (br <= start_col) {
				continue;
			} else if (br >= endcol) { // 设置最后的值为结束
				ibr = IntKeys.valueOf(br = endcol);
				i = n + 1; // 终止
			}

			for (; k < m; k++) {
				Integer xbr = (Integer) extras.get(k);
				if (xbr.intValue() >= br) {
					break;
				} else {
					pos.add(xbr);
				}
			}
			pos.add(ibr);
		}

		pos.trimToSize();
		int x = pos.size();
		int[] breaks = new int[x];		
		for (int j = 0; j < x; j++) {
			breaks[j] = ((Integer) pos.get(j)).intValue();
		}
		
		return breaks;
	}
	
	// 列
	public static int[] mergeVerticalBreaks(SheetModel model) {	
    	// Column counterpart of mergeHorizontalBreaks; with no breaks it returns [start_col,
    	// endcol].
    	PrintSettings p = model.getPrintSettings();
    	Vector vertSplitPos = model.getColumnSplitPositions();
    	Vector extras = model.getExtraColumnBreaks();

        int  n = 0, m = 0;		
		
		if (p.isFitToPage() && p.getFitPagesWide() != -1) {
			// 此时忽略已有的拆分线
			vertSplitPos = new Vector();
		}
		
		n = vertSplitPos == null ? 0 : vertSplitPos.size();
		m = extras == null ? 0 : extras.size();

		int[] result = new int[n + m + 2];		
		
    	int start_col  = model.getStartColumn();
    	int endcol  = model.getEndColumn();
		
		if ((n + m) == 0) { // 没有拆分线，全部得一页	
			result[0] = start_col;
			result[1] = endcol;
			return result;
		}
	
		/* 把多个来源的信息合并成一个数据 */		
		Vector allBreaks = new Vector(n + 2);
		allBreaks.add(IntKeys.valueOf(start_col));
		for (int i = 0; i < n; i++) {
			allBreaks.add((Integer) vertSplitPos.get(i));
		}		
		allBreaks.add(IntKeys.valueOf(endcol));
		
		n = n + 2;

		// 放到一个一维数组里
		if (model.hasHiddenLines() | model.hasPrintArea() | start_col != -1) {
			ArrayList x;
			int count = 0;
			
			x = new ArrayList(n + m);
			int k = 0;
			int lastBreak = -1;
			for (int i = 0; i < n; i++) {
				Integer tmpBreakInt = (Integer) allBreaks.get(i);
				int br = tmpBreakInt.intValue();

				Integer ibr = null;
				
				
				if (br == lastBreak) {
					// 重复值不要
					continue;
				} else {						
					lastBreak = br;					
					ibr = tmpBreakInt;
				}
			
				if (br < start_col) {
					continue;
				} else if (br >= endcol) {
					// 设置最后的值为结束					
					ibr = (Integer) allBreaks.get(n - 1);
					br = endcol;
					i = n; // 终止
				}

				for (; k < m; k++) {
					Integer xbr = (Integer) extras.get(k);
					int tmxbr = xbr.intValue();
					if (tmxbr <= start_col) {
						continue;
					}
					if (tmxbr >= br) {
						break;
					} else {						
							x.add(xbr);
					}
				}
				x.add(ibr);
			}				
			
			x.trimToSize();
			count = x.size();				
			
			result = new int[count];
			for (int i = 0; i < count; i++) {
				result[i] = ((Integer) x.get(i)).intValue();
			}			
		} else {	
			result = new int[n + m];		
			int k = 0;
			int j = 0;		
			int lastBreak = -1;
			for (int i = 0; i < n; i++) {
				int br = ((Integer) allBreaks.get(i)).intValue();
				if (br == lastBreak) {
					// 重复值不要
					continue;
				} else {
					lastBreak = br;
				}

				for (; k < m; k++) {
					int xbr = ((Integer) extras.get(k)).intValue();
					if (xbr >= br) {
						break;
					} else {						
						result[j++] = xbr;
					}
				}
								
				result[j++] = br;
			}

			for (int i = k; i < m; i++) {				
				int br = ((Integer) extras.get(i)).intValue();
				result[j++] = br;
			}		
		}

		return result;
	}

	/**
	 * 页码数字的值
	 */
	private static int cellCount;

	/**
	 * 返回需要显示页码的页数，末尾的隐藏页不计入
	 */
	public static int findStartCellIndex(SheetModel model) {
		// Uses the merged arrays, not the ones stored by updateSplitLines, so its count can differ
		// from what drawCellNumbers labels.
		int[] horzSplitLines = PageNumberPainter.mergeHorizontalBreaks(model);		
		int[] vertSplitLines = PageNumberPainter.mergeVerticalBreaks(model);
		
		int widthCount = vertSplitLines.length;
		int heightCount = horzSplitLines.length;

		// An empty boundary array yields zero pages.
		if (heightCount == 0 || widthCount == 0) {
			return 0;
		}
		// Starts from the full page count and is reduced below only when an earlier last page is
		// found; it is stored in the static field and overwritten on every call.
		cellCount = (heightCount - 1) * (widthCount - 1);
		PrintSettings p = model.getPrintSettings();
		String strHeader = p.getCenterHeader();
		String strFooter = p.getCenterFooter();
		String strLeftHAndF = p.getLeftHeaderFooter();
		SheetModel sm = model;
		StyleTable st = sm.getBook().getStyleTable();
		int horiCnt = 0;
		// Same header, footer and paper size condition that drawCellNumbers uses before treating
		// trailing pages as empty.
		if ((strHeader == null || strHeader.length() == 0)
				&& (strFooter == null || strFooter.length() == 0)
				&& (strLeftHAndF == null || strLeftHAndF.length() == 0) && p.getPaperSize() != 1) {

			boolean vOrder = model.getPrintSettings().isVerticalOrder();
			CellIndexHolder holder = new CellIndexHolder();
			if (!vOrder) {
				// Row order: sx becomes one past the rightmost used or overflow column over the
				// rows of the last row band.
				int i = heightCount - 2;
				int j = 0;
				int sx = 0;
				for (int k = horzSplitLines[i]; k <= horzSplitLines[i + 1] - 1; k++) {
					int r = sm.getLastCellColumn(k);
					if (r != -1) {
						int end = (short) CellUtil.computeOverflowColumns(sm, st, sm.getCell(k, r), null, r, k, false, holder) - 1;
						sx = Math.max(Math.max(end, r) + 1, Math.max(TableRangeUtil.getLastColumnAt(sm, k), sx));
					}
				}

				// Searches the last row band's column bands from the right; the first one reached
				// by sx, or covered by both print-area flags, is the last page. With 4 column
				// bands, i = 2 and j = 1 give 2 * 4 + 1 + 1 = 10 of 12 pages.
				for (j = widthCount - 2; j >= 0; j--) {
					int[] flag = model.getPrintAreaInfo().getFlags();
					if (sx - 1 >= vertSplitLines[j] || (flag[0] >= horzSplitLines[i] && flag[1]>=vertSplitLines[j])) {
						cellCount = i * (widthCount - 1) + j + 1;
						break;
					}
				}
			} else {
				// Vertical order: i is the last column band, and sx collects one past the last
				// used row.
				int i = widthCount - 2;
				int sx = 0;
				for (int k = vertSplitLines[i]; k <= vertSplitLines[i + 1] - 1; k++) {
					sx = Math.max(TableRangeUtil.getLastRowAt(sm, k), sx);
				}
				// Rows whose last content or overflow column falls short of the band's first
				// column are skipped; any other row raises sx to that row plus one.
				for (int k = 0; k <= horzSplitLines[heightCount - 1] - 1; k++) {
					int c = TableRangeUtil.getLastColumnAt(sm, k);
					int r = sm.getLastCellColumn(k);
					if (r >= 0) {
						r = (short) CellUtil.computeOverflowColumns(sm, st, sm.getCell(k, r), null, r, k, false, holder);
						r = Math.max(r - 1, c - 1);
					} else {
						r = Math.max(r, c - 1);
					}
					if (r < vertSplitLines[i]) {
						continue;
					}
					sx = Math.max(k + 1, sx);
				}

				// Same backward search over row bands in the last column band, for vertical page
				// order.
				for (horiCnt = heightCount - 2; horiCnt >= 0; horiCnt--) {
					int[] flag = model.getPrintAreaInfo().getFlags();
					if (sx - 1 >= horzSplitLines[horiCnt] || (flag[1] >= vertSplitLines[i] && flag[0]>=horzSplitLines[horiCnt])) {
						// Pages are counted down the column bands first, so column band i and row
						// band horiCnt give i * (heightCount - 1) + horiCnt + 1.
						cellCount = i * (heightCount - 1) + horiCnt + 1;
						break;
					}
				}				 
			}
		}

		// If no band matched, the full page count from above is returned.
		return cellCount;
	}
}
