/*
 * Paints spreadsheet cell borders one cell at a time, along with diagonal lines, small corner
 * marks and outlines of ranges for entries read from the workbook. A caller first runs setContext
 * to fix the painted window, the grid color and how hidden rows and columns are handled. It may
 * keep a three-row style cache through updateCellCache, then calls paintCell for each cell.
 * paintCell loads the 3x3 neighbor styles and resolves each shared line through getHorizontalEdge
 * or getVerticalEdge. It joins the four lines at each corner through getCachedPath and hands the
 * result to one reused PathBuilder. The edge and corner caches, the advanced startRow and startCol
 * and the previous text direction all carry over into later calls.
 */
package app.border.render;

import app.ss.util.Geometry;
import app.ss.util.IntKeys;
import app.common.shape.CachedPath;
import app.common.shape.EdgeShape;
import app.common.shape.PathBuilder;
import app.common.shape.ShapeFactory;
import app.style.CellStyle;
import app.model.sheet.CellAttributes;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import emo.file.print.PrintSettings;
import app.sheet.edit.RevisionTracker;
import app.conditional.ConditionalFormatting;
import app.sheet.layout.SheetLayoutUtils;

import emo.commonkit.font.FontGraphics;
import emo.doors.CellRange;
import emo.ebeans.UIConstants;
import emo.file.print.PrintState;
import emo.sheet.layout.DoorLayoutUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TableBorderPainter {
	/**
	 * Horizontal edge shapes, keyed by the packed width, type and color Long built in
	 * getHorizontalEdge.
	 */
	private Hashtable cache = new Hashtable();
	/**
	 * Vertical edge shapes under the same key scheme, kept apart from the horizontal ones; both
	 * kinds take their ids from keyIds.
	 */
	private Hashtable altLineCache = new Hashtable();
	/**
	 * Maps each packed edge Long to the small int id that the corner cache compares.
	 */
	private Hashtable keyIds = new Hashtable();
	private static final int CACHE_SIZE = 64;
	/**
	 * Parallel arrays for the corner cache: row i of cacheKeys holds the up, right, down and left
	 * edge ids of cacheValues[i], and only the first cacheCount entries are live.
	 */
	private int[][] cacheKeys = new int[CACHE_SIZE][4];
	private CachedPath[] cacheValues = new CachedPath[CACHE_SIZE];
	private int cacheCount;
	/**
	 * Side result of the last getHorizontalEdge or getVerticalEdge call: that edge's id, or 0 when
	 * no border was found; callers read it right after each call, before the next call overwrites
	 * it.
	 */
	private int lastKey;
	/**
	 * Text direction of the previous paintCell call; when it differs from the current one, corners
	 * are rebuilt instead of reused.
	 */
	private boolean lastDirection;
	private Color gridColor;
	/**
	 * Window bounds from setContext; paintCell moves startRow and startCol forward past hidden
	 * rows and columns, and the moved values stay for later cells.
	 */
	private int startRow;
	private int startCol;
	private int endRow;
	private int endCol;
	private boolean enabled = true;
	/**
	 * When true, bottom and right lines on the window's last row and column use only this cell's
	 * own border, and paintDoor keeps the scale given through setScaleX and setScaleY.
	 */
	private boolean compact;
	private float scaleX;
	private float scaleY;
	private PathBuilder pathBuilder;
	/**
	 * Per-column packed nearest visible columns, filled lazily by fillNeighborCells; an entry
	 * below zero means not yet computed.
	 */
	private int[] columnLookup;
	/**
	 * Bit 1 set means columns are read as they are, without skipping hidden ones; bit 2 does the
	 * same for rows. setContext sets each bit when the matching hasHidden query is false.
	 */
	private int edgeFlags;
	/**
	 * Three bands of 16384 slots for rows cacheRow - 1, cacheRow and cacheRow + 1, valid for
	 * columns cacheStartCol to cacheEndCol.
	 */
	private Object[] cellCache;
	private int cacheStartCol;
	private int cacheEndCol;
	private int cacheRow;
	private StyleTable sheetMetrics;
	/**
	 * Styles of the 3x3 block around the cell being painted, filled by fillNeighborCells; a null
	 * entry means there is no style or the cell lies before the window start.
	 */
	private CellStyle[] neighborCells = new CellStyle[9];
	private Vector doorList;

	public TableBorderPainter(boolean compact) {
		this.compact = compact;
	}

	/**
	 * Reports whether any straight border touches the cell: a line on its top or left side, a line
	 * on its right or bottom side when the cell is in the window's last column or row, or two
	 * lines meeting at its top-left corner from the up-left cell. Those two are a horizontal line
	 * between cells 0 and 3 and a vertical line between cells 0 and 1. When it returns false,
	 * paintCell stops after the diagonals.
	 */
	private boolean needsRepaint(CellStyle[] neighbors, int row, int col) {
		if (neighbors[1] != null && neighbors[1].hasBottom) {
			return true;
		} else if (neighbors[4] != null && neighbors[4].hasTop) {
			return true;
		} else if (neighbors[3] != null && neighbors[3].hasRight) {
			return true;
		} else if (neighbors[4] != null && neighbors[4].hasLeft) {
			return true;
		} else if (col == endCol && ((neighbors[4] != null && neighbors[4].hasRight) || (neighbors[5] != null && neighbors[5].hasLeft))) {
			return true;
		} else if (row == endRow && ((neighbors[4] != null && neighbors[4].hasBottom) || (neighbors[7] != null && neighbors[7].hasTop))) {
			return true;
		} else if ((neighbors[0] != null && neighbors[0].hasBottom) || (neighbors[3] != null && neighbors[3].hasTop)) {
			if ((neighbors[0] != null && neighbors[0].hasRight) || (neighbors[1] != null && neighbors[1].hasLeft)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reuses one PathBuilder for every cell, resetting it instead of allocating a new one, and
	 * gives each cell half-pixel negative insets; for right-to-left sheets the side flags are
	 * mirrored, so inverted goes into the first slot instead of the third.
	 */
	private void resetPath(boolean rightToLeft, boolean inverted) {
		if (pathBuilder == null) {
			pathBuilder = new PathBuilder();
		} else {
			pathBuilder.reset();
		}

		pathBuilder.setInsets(-0.5F, -0.5F, -0.5F, -0.5F);
		if (rightToLeft) {
			pathBuilder.setSides(inverted, true, true, false);
		} else {
			pathBuilder.setSides(true, true, inverted, false);
		}
	}

	/**
	 * Builds the side mask for paintCell: bit 2 asks for the top side, bit 1 for the left side,
	 * and bit 4 marks the first visible row of a range. With strict set, a cell off the window's
	 * first column keeps bit 1 unless the first door or range containing it has a visible column
	 * before it. For example, a range over columns 2 to 6 with column 2 hidden starts at 3, so
	 * column 3 keeps bit 1 and column 4 loses it.
	 */
	private byte computeEdgeFlags(SheetModel model, int row, int col, CellRange[] ranges, Vector doors, boolean strict, boolean forced) {
		byte flags = 0;
		// forced makes every row act as the window's first row for the top side.
		if (row == startRow || forced) {
			flags = (byte) (flags | 2);
		}

		if (col == startCol) {
			flags = (byte) (flags | 1);
		} else if (strict) {
			int size;
			CellRange door;
			int start;
			int end;
			// Only the first door containing the cell is checked; if that door clears strict, the
			// range list below is not consulted.
			if (doors != null && (size = doors.size()) > 0) {
				for (int idx = 0; idx < size; ++idx) {
					door = (CellRange) doors.get(idx);
					if (door.contains(row, col)) {
						// Each scan is bounded, stopping at column 16383 going right and at column
						// 0 going left.
						for (start = door.getStartColumn(); model.isColumnHidden(start) && start < 16383; ++start) {
							;
						}

						for (end = door.getEndColumn(); model.isColumnHidden(end) && end > 0; --end) {
							;
						}

						if (strict && col > start && col <= end) {
							strict = false;
						}
						break;
					}
				}
			}

			if (strict && ranges != null && (size = ranges.length) > 0) {
				for (int idx = 0; idx < size; ++idx) {
					if (ranges[idx].contains(row, col)) {
						for (start = ranges[idx].getStartColumn(); model.isColumnHidden(start) && start < 16383; ++start) {
							;
						}

						for (end = ranges[idx].getEndColumn(); model.isColumnHidden(end) && end > 0; --end) {
							;
						}

						if (strict && col > start && col <= end) {
							strict = false;
						}
						break;
					}
				}
			}

			if (strict) {
				flags = (byte) (flags | 1);
			}
		} else {
			// Without strict, the left side comes only from the window's first column, and bit 4
			// is set when the cell sits on the first visible row of the first range containing it;
			// that row scan stops at 1048575.
			int length;
			if (ranges != null && (length = ranges.length) > 0) {
				for (int idx = 0; idx < length; ++idx) {
					if (ranges[idx].contains(row, col)) {
						int top = ranges[idx].getStartRow();

						for (; model.isRowHidden(top) && top < 1048575; ++top) {
							;
						}

						if (row == top) {
							flags = (byte) (flags | 4);
						}
						break;
					}
				}
			}
		}

		return flags;
	}

	/**
	 * Returns a 12-bit mask of the edges around the cell that lie inside a range or door, so
	 * paintCell skips fetching them; the mask is 0 straight away when there are neither ranges nor
	 * doors.
	 */
	private int scanEdgeRange(SheetModel model, int row, int col, CellRange[] ranges, Vector doors) {
		int flags = 0;
		int length = 0;
		int top = row;
		int bottom = row;
		int left = col;
		int right = col;
		if ((ranges == null || (length = ranges.length) <= 0) && (doors == null || doors.size() <= 0)) {
			return flags;
		} else {
			// top and left become the nearest visible row and column before the cell, and can
			// reach -1 when there is none.
			while (top >= 0) {
				--top;
				if (!model.isRowHidden(top)) {
					break;
				}
			}

			while (left >= 0) {
				--left;
				if (!model.isColumnHidden(left)) {
					break;
				}
			}

			// bottom becomes the next visible row, or 1048576 (one past the last sheet row) when
			// there is none; right walks past hidden columns and can end at 16384.
			++bottom;
			int newBottom = model.getNextVisibleRow(bottom);
			if (newBottom < 0) {
				bottom = 1048576;
			} else if (newBottom >= 0 && newBottom <= 1048575) {
				bottom = newBottom;
			}

			do {
				if (right > 16383) {
					break;
				}
				++right;
			} while (model.isColumnHidden(right));

			// Ranges are merged first, then doors, and each loop stops once all twelve bits (4095)
			// are set, since nothing more can be added.
			if (ranges != null && ranges.length > 0) {
				for (int idx = 0; idx < length; ++idx) {
					flags = this.mergeDoorEdges(model, flags, ranges[idx], row, col, top, left, bottom, right);
					if (flags == 4095) {
						break;
					}
				}
			}

			int size;
			if (doors != null && (size = doors.size()) > 0) {
				for (int idx = 0; idx < size; ++idx) {
					flags = this.mergeDoorEdges(model, flags, (CellRange) doors.get(idx), row, col, top, left, bottom, right);
					if (flags == 4095) {
						return flags;
					}
				}
			}

			return flags;
		}
	}

	/**
	 * ORs into flags the edges around the cell that are interior to range, after trimming hidden
	 * rows and columns off each end; a range hidden throughout leaves flags unchanged. Bits 8, 32,
	 * 64 and 256 are the cell's top, left, right and bottom sides. Bits 1 and 4 are the lines
	 * above and left of its top-left corner, 2 and 16 the top-right ones, 1024 and 128 the
	 * bottom-left ones, and 2048 and 512 the bottom-right ones. Example: a range over rows 3 to 5
	 * and columns 2 to 4 gives cell (3,2) bits 64 and 256 but not 8 or 32.
	 */
	private int mergeDoorEdges(SheetModel model, int flags, CellRange range, int row, int col, int topRow, int leftCol, int bottomRow, int rightCol) {
		int firstRow = range.getStartRow();
		int lastRow = range.getEndRow();
		int firstCol = range.getStartColumn();
		int lastCol = range.getEndColumn();

		for (; model.isRowHidden(lastRow) && lastRow >= firstRow; --lastRow) {
			;
		}

		for (; model.isRowHidden(firstRow) && firstRow <= lastRow; ++firstRow) {
			;
		}

		for (; model.isColumnHidden(lastCol) && lastCol >= firstCol; --lastCol) {
			;
		}

		for (; model.isColumnHidden(firstCol) && firstCol <= lastCol; ++firstCol) {
			;
		}

		if (firstRow <= lastRow && firstCol <= lastCol) {
			// contains still tests the untrimmed range, while the bound checks use the trimmed
			// first and last rows and columns.
			if (range.contains(topRow, leftCol)) {
				if ((flags & 1) == 0 && leftCol >= firstCol && leftCol < lastCol) {
					flags |= 1;
				}

				if ((flags & 4) == 0 && topRow >= firstRow && topRow < lastRow) {
					flags |= 4;
				}
			}

			if (range.contains(topRow, rightCol)) {
				if ((flags & 2) == 0 && rightCol > firstCol && rightCol <= lastCol) {
					flags |= 2;
				}

				if ((flags & 16) == 0 && topRow >= firstRow && topRow < lastRow) {
					flags |= 16;
				}
			}

			if (range.contains(bottomRow, leftCol)) {
				if ((flags & 128) == 0 && bottomRow > firstRow && bottomRow <= lastRow) {
					flags |= 128;
				}

				if ((flags & 1024) == 0 && leftCol >= firstCol && leftCol < lastCol) {
					flags |= 1024;
				}
			}

			if (range.contains(bottomRow, rightCol)) {
				if ((flags & 512) == 0 && bottomRow > firstRow && bottomRow <= lastRow) {
					flags |= 512;
				}

				if ((flags & 2048) == 0 && rightCol > firstCol && rightCol <= lastCol) {
					flags |= 2048;
				}
			}

			if (range.contains(row, col)) {
				if ((flags & 8) == 0 && row > firstRow && row <= lastRow) {
					flags |= 8;
				}

				if ((flags & 32) == 0 && col > firstCol && col <= lastCol) {
					flags |= 32;
				}

				if ((flags & 64) == 0 && col >= firstCol && col < lastCol) {
					flags |= 64;
				}

				if ((flags & 256) == 0 && row >= firstRow && row < lastRow) {
					flags |= 256;
				}
			}

			return flags;
		} else {
			return flags;
		}
	}

	/**
	 * Paints the cell's own diagonals, kind 2 for the downward line and kind 3 for the upward one.
	 * When printing through FontGraphics with a known DPI and an OS value other than 1,
	 * coordinates are divided by dpi/72 and that factor goes to paint. At 300 dpi, for instance, x
	 * = 600 becomes 144 with a scale of about 4.17. On screen the box starts one pixel up and to
	 * the left.
	 */
	private void drawCellBorders(Graphics g, CellStyle style, float x, float y, float width, float height, Shape clipShape, int monochrome) {
		float scale = 1.0F;
		float inverseScale = 0.0F;
		AffineTransform transform = null;
		Shape clip = g.getClip();
		if (g instanceof FontGraphics && PrintState.printing && UIConstants.OS != 1) {
			int[] dpi = PrintSettings.dpi;
			if (dpi != null) {
				transform = ((Graphics2D) g).getTransform();
				float dpiScale = dpi[0] / 72.0F;
				inverseScale = 72.0F / dpi[0];
				scale *= dpiScale;
				x /= scale;
				y /= scale;
				width /= scale;
				height /= scale;
			}
		}

		EdgeShape edge;
		Color color;
		if (style.hasDiagonalDown) {
			// A monochrome value above zero forces black; a diagonal without its own color falls
			// back to the grid color.
			color = monochrome > 0 ? Color.black : (style.diagonalDownColor != null ? style.diagonalDownColor : this.gridColor);
			edge = ShapeFactory.createEdge(style.diagonalDownType, color, style.diagonalDownWidth);
			if (edge != null) {
				edge.setKind(2);
				if (inverseScale != 0.0F) {
					edge.paint(g, x, y, width, height, scale, clipShape);
				} else {
					edge.paint(g, x - 1.0F, y - 1.0F, width + 1.0F, height + 1.0F, 1.0F, clipShape);
				}
			}
		}

		if (style.hasDiagonalUp) {
			color = monochrome > 0 ? Color.black : (style.diagonalUpColor != null ? style.diagonalUpColor : this.gridColor);
			edge = ShapeFactory.createEdge(style.diagonalUpType, color, style.diagonalUpWidth);
			if (edge != null) {
				edge.setKind(3);
				if (inverseScale != 0.0F) {
					edge.paint(g, x, y, width, height, scale, clipShape);
				} else {
					edge.paint(g, x - 1.0F, y - 1.0F, width + 1.0F, height + 1.0F, 1.0F, clipShape);
				}
			}
		}

		// inverseScale is nonzero only on the DPI print path, so the saved transform and clip are
		// restored only when scaling was applied.
		if (inverseScale != 0.0F) {
			((Graphics2D) g).setTransform(transform);
			g.setClip(clip);
		}

	}

	/**
	 * Resolves the single line between a cell and the one below it. If one cell is missing, the
	 * other cell's facing side is used. If both facing sides are set,
	 * DoorLayoutUtil.isFirstBorderPreferred picks between them after the monochrome and grid-color
	 * fallbacks are applied. Otherwise whichever side exists wins. When neither side has a border,
	 * the result is null and lastKey stays 0.
	 */
	private EdgeShape getHorizontalEdge(CellStyle topCell, CellStyle bottomCell, int monochrome) {
		EdgeShape edge = null;
		int type = -1;
		float width = 0.0F;
		Color color = null;
		// Reset first, so a call that finds no border still leaves 0 for the caller to read.
		this.lastKey = 0;
		if (topCell == null || bottomCell == null) {
			if (topCell != null && topCell.hasBottom) {
				type = topCell.bottomType;
				color = monochrome > 0 ? Color.black : (topCell.bottomColor == null ? this.gridColor : topCell.bottomColor);
				width = topCell.bottomWidth;
			} else if (bottomCell != null && bottomCell.hasTop) {
				type = bottomCell.topType;
				color = monochrome > 0 ? Color.black : (bottomCell.topColor == null ? this.gridColor : bottomCell.topColor);
				width = bottomCell.topWidth;
			}
		} else if (topCell.hasBottom && bottomCell.hasTop) {
			Color topColor = monochrome > 0 ? Color.black : (topCell.bottomColor == null ? this.gridColor : topCell.bottomColor);
			Color bottomColor = monochrome > 0 ? Color.black : (bottomCell.topColor == null ? this.gridColor : bottomCell.topColor);
			if (DoorLayoutUtil.isFirstBorderPreferred(topCell.bottomType, topCell.bottomWidth, topColor, bottomCell.topType, bottomCell.topWidth, bottomColor)) {
				type = topCell.bottomType;
				color = topColor;
				width = topCell.bottomWidth;
			} else {
				type = bottomCell.topType;
				color = bottomColor;
				width = bottomCell.topWidth;
			}
		} else if (topCell.hasBottom) {
			type = topCell.bottomType;
			color = monochrome > 0 ? Color.black : (topCell.bottomColor == null ? this.gridColor : topCell.bottomColor);
			width = topCell.bottomWidth;
		} else if (bottomCell.hasTop) {
			type = bottomCell.topType;
			color = monochrome > 0 ? Color.black : (bottomCell.topColor == null ? this.gridColor : bottomCell.topColor);
			width = bottomCell.topWidth;
		}

		if (type >= 0) {
			// Width, type and colour fill separate bits of a long, and lastKey is the id that
			// keyId hands out for that long, so equal keys mean equal edges.
			Long key = Long.valueOf(((long) (int) (width * 100.0F) << 48) | ((long) type << 32) | (color.getRGB() & 0xFFFFFFFFL));
			// For width 1.5, type 2 and opaque black the key is 150 << 48 | 2 << 32 | 0xFF000000;
			// widths are truncated to hundredths, so 1.504 and 1.5 share one key and one shape.
			this.lastKey = this.keyId(key);
			edge = (EdgeShape) this.cache.get(key);
			if (edge == null) {
				// Geometry.scale is applied only when the shape is first built and is not part of
				// the key.
				edge = ShapeFactory.createEdge(type, color, width * Geometry.scale);
				this.cache.put(key, edge);
			}
		}

		return edge;
	}

	// Gives each distinct edge description a nonzero id, so 0 still means no line.
	private int keyId(Long key) {
		Integer id = (Integer) this.keyIds.get(key);
		if (id == null) {
			// Ids run 1, 2, 3 in first-seen order and are never reset; a horizontal and a vertical
			// edge with the same description get the same id because they share this map.
			id = IntKeys.valueOf(this.keyIds.size() + 1);
			this.keyIds.put(key, id);
		}
		return id.intValue();
	}

	// Corner joints are kept in a small cache of CACHE_SIZE entries, keyed by the four edge keys.
	private CachedPath getCachedPath(int upKey, int rightKey, int downKey, int leftKey, EdgeShape up, EdgeShape right, EdgeShape down, EdgeShape left) {
		int index = this.cacheCount;

		// Searches newest to oldest by counting index down from cacheCount, and a hit needs all
		// four ids to match. On a miss the new corner is appended; when all 64 slots are used, the
		// cache is emptied and refilling starts at slot 0. A null from createCorner is stored and
		// returned like any other result.
		do {
			if (index-- <= 0) {
				int slot = this.cacheCount;
				if (slot == 64) {
					this.clearCache();
					slot = 0;
				}

				this.cacheCount = slot + 1;
				this.cacheKeys[slot][0] = upKey;
				this.cacheKeys[slot][1] = rightKey;
				this.cacheKeys[slot][2] = downKey;
				this.cacheKeys[slot][3] = leftKey;
				CachedPath path = ShapeFactory.createCorner(up, right, down, left);
				this.cacheValues[slot] = path;
				return path;
			}
		} while (upKey != this.cacheKeys[index][0] || rightKey != this.cacheKeys[index][1] || downKey != this.cacheKeys[index][2] || leftKey != this.cacheKeys[index][3]);

		return this.cacheValues[index];
	}

	/**
	 * Drops the stored paths; stale key rows can stay because searches look only below cacheCount.
	 */
	private void clearCache() {
		int index = this.cacheCount;

		while (index-- > 0) {
			this.cacheValues[index] = null;
		}

		this.cacheCount = 0;
	}

	/**
	 * Resolves the line between a cell and the one to its right by the same rules as
	 * getHorizontalEdge, keeping its shapes in altLineCache while taking ids from the shared
	 * keyIds.
	 */
	private EdgeShape getVerticalEdge(CellStyle leftCell, CellStyle rightCell, int monochrome) {
		EdgeShape edge = null;
		int type = -1;
		float width = 0.0F;
		Color color = null;
		this.lastKey = 0;
		if (leftCell == null || rightCell == null) {
			if (leftCell != null && leftCell.hasRight) {
				type = leftCell.rightType;
				width = leftCell.rightWidth;
				color = monochrome > 0 ? Color.black : (leftCell.rightColor != null ? leftCell.rightColor : this.gridColor);
			} else if (rightCell != null && rightCell.hasLeft) {
				type = rightCell.leftType;
				width = rightCell.leftWidth;
				color = monochrome > 0 ? Color.black : (rightCell.leftColor != null ? rightCell.leftColor : this.gridColor);
			}
		} else if (leftCell.hasRight && rightCell.hasLeft) {
			Color leftColor = monochrome > 0 ? Color.black : (leftCell.rightColor == null ? this.gridColor : leftCell.rightColor);
			Color rightColor = monochrome > 0 ? Color.black : (rightCell.leftColor == null ? this.gridColor : rightCell.leftColor);
			if (DoorLayoutUtil.isFirstBorderPreferred(leftCell.rightType, leftCell.rightWidth, leftColor, rightCell.leftType, rightCell.leftWidth, rightColor)) {
				type = leftCell.rightType;
				width = leftCell.rightWidth;
				color = monochrome > 0 ? Color.black : leftColor;
			} else {
				type = rightCell.leftType;
				width = rightCell.leftWidth;
				color = monochrome > 0 ? Color.black : rightColor;
			}
		} else if (leftCell.hasRight) {
			type = leftCell.rightType;
			width = leftCell.rightWidth;
			color = monochrome > 0 ? Color.black : (leftCell.rightColor == null ? this.gridColor : leftCell.rightColor);
		} else if (rightCell.hasLeft) {
			type = rightCell.leftType;
			width = rightCell.leftWidth;
			color = monochrome > 0 ? Color.black : (rightCell.leftColor == null ? this.gridColor : rightCell.leftColor);
		}

		if (type >= 0) {
			Long key = Long.valueOf(((long) (int) (width * 100.0F) << 48) | ((long) type << 32) | (color.getRGB() & 0xFFFFFFFFL));
			this.lastKey = this.keyId(key);
			edge = (EdgeShape) this.altLineCache.get(key);
			if (edge == null) {
				edge = ShapeFactory.createEdge(type, color, width * Geometry.scale);
				this.altLineCache.put(key, edge);
			}
		}

		return edge;
	}

	/**
	 * Paints the borders of one cell in the box at x and y; setContext must run first, and the
	 * cache fields from updateCellCache are read. The top side is built when computeEdgeFlags sets
	 * bit 2 and the left side for bit 1. The bottom side is added on the window's last row and the
	 * right side on its last column. Each line is fetched only when scanEdgeRange does not mark it
	 * as inside a range.
	 */
	public void paintCell(Graphics g, SheetModel model, int row, int col, float x, float y, float width, float height, CellRange[] currArray, Vector doors, boolean strict, boolean forced, boolean vertical, Shape clipShape, int monochrome) {
		CellData cell = model.getCell(row, col);
		// A cell whose attribute 16264 equals 1 gets nothing painted, not even diagonals.
		if (cell != null && cell.getAttribute(16264) == 1) {
			return;
		}

		int flags = edgeFlags;
		// Loads neighborCells, using the three-row cache wherever the neighbor rows and columns
		// fall inside it.
		fillNeighborCells(model, row, col, startRow, startCol, flags, cacheRow, cacheStartCol, cacheEndCol, cellCache);
		// Neighbors form a 3x3 grid, row by row, with this cell at index 4.
		CellStyle[] neighbors = neighborCells;
		boolean rightToLeft = model.isRightToLeft();
		boolean pathReset = false;
		// Diagonals are painted only when enabled, and before the needsRepaint check, so a cell
		// with only diagonals still shows them.
		if (enabled && neighbors[4] != null && (neighbors[4].hasDiagonalDown || neighbors[4].hasDiagonalUp)) {
			this.resetPath(rightToLeft, vertical);
			pathReset = true;
			this.drawCellBorders(g, neighbors[4], x, y, width, height, clipShape, monochrome);
		}

		if (!this.needsRepaint(neighbors, row, col)) {
			return;
		}

		// The path is reset once per cell, whichever branch ran first.
		if (!pathReset) {
			this.resetPath(rightToLeft, vertical);
		}

		// Only when the sheet has hidden rows (bit 2 clear) is startRow moved to a visible row;
		// the change stays in the field, so later row == startRow tests in computeEdgeFlags
		// compare against a visible row. Columns work the same way with bit 1 below.
		if ((flags & 2) == 0) {
			while (model.isRowHidden(startRow)) {
				++startRow;
			}
		}

		if ((flags & 1) == 0) {
			while (model.isColumnHidden(startCol)) {
				++startCol;
			}
		}

		// sides says which sides to build; covered says which lines to leave out because they lie
		// inside a range.
		byte sides = this.computeEdgeFlags(model, row, col, currArray, doors, strict, forced);
		int covered = this.scanEdgeRange(model, row, col, currArray, doors);
		// Each name gives the cell holding the line and its side: topNeighborLeft is the vertical
		// line between cells 0 and 1, leftNeighborTop the horizontal line between 0 and 3, and so
		// on around the block. Each key holds lastKey read right after its fetch, and is 0 when
		// absent.
		EdgeShape topNeighborLeft = null;
		int topNeighborLeftKey = 0;
		EdgeShape topNeighborRight = null;
		int topNeighborRightKey = 0;
		EdgeShape leftNeighborTop = null;
		int leftNeighborTopKey = 0;
		EdgeShape topEdge = null;
		int topEdgeKey = 0;
		EdgeShape rightNeighborTop = null;
		int rightNeighborTopKey = 0;
		EdgeShape leftEdge = null;
		int leftEdgeKey = 0;
		EdgeShape rightEdge = null;
		int rightEdgeKey = 0;
		EdgeShape leftNeighborBottom = null;
		int leftNeighborBottomKey = 0;
		EdgeShape bottomEdge = null;
		int bottomEdgeKey = 0;
		EdgeShape rightNeighborBottom = null;
		int rightNeighborBottomKey = 0;
		EdgeShape bottomNeighborLeft = null;
		int bottomNeighborLeftKey = 0;
		EdgeShape bottomNeighborRight = null;
		int bottomNeighborRightKey = 0;
		// The four corner joints, each built from the four lines meeting at that corner.
		CachedPath topLeftCorner = null;
		CachedPath topRightCorner = null;
		CachedPath bottomLeftCorner = null;
		CachedPath bottomRightCorner = null;
		// Top side. With no top line and vertical false, only a cell on a range's first visible
		// row (bit 4) gets a top-left joint, built from the other three lines; otherwise the top
		// line is set and both top joints are built.
		if ((sides & 2) != 0) {
			if ((covered & 8) == 0) {
				topEdge = this.getHorizontalEdge(neighbors[1], neighbors[4], monochrome);
				topEdgeKey = this.lastKey;
			}

			if (topEdge == null && !vertical) {
				if ((sides & 4) != 0) {
					if ((covered & 1) == 0) {
						topNeighborLeft = this.getVerticalEdge(neighbors[0], neighbors[1], monochrome);
						topNeighborLeftKey = this.lastKey;
					}

					if ((covered & 4) == 0) {
						leftNeighborTop = this.getHorizontalEdge(neighbors[0], neighbors[3], monochrome);
						leftNeighborTopKey = this.lastKey;
					}

					if (leftEdge == null && (covered & 32) == 0) {
						leftEdge = this.getVerticalEdge(neighbors[3], neighbors[4], monochrome);
						leftEdgeKey = this.lastKey;
					}

					// getCachedPath takes lines in up, right, down, left order; for right-to-left
					// sheets the left and right lines swap places, and the joint goes into the
					// mirrored pathBuilder slot.
					if (rightToLeft) {
						topLeftCorner = this.getCachedPath(topNeighborLeftKey, leftNeighborTopKey, leftEdgeKey, topEdgeKey, topNeighborLeft, leftNeighborTop, leftEdge, topEdge);
					} else {
						topLeftCorner = this.getCachedPath(topNeighborLeftKey, topEdgeKey, leftEdgeKey, leftNeighborTopKey, topNeighborLeft, topEdge, leftEdge, leftNeighborTop);
					}

					if (topLeftCorner != null) {
						if (rightToLeft) {
							this.pathBuilder.setTopRight(topLeftCorner);
						} else {
							this.pathBuilder.setTopLeft(topLeftCorner);
						}
					}
				}
			} else {
				this.pathBuilder.setTop(topEdge);
				if ((covered & 1) == 0) {
					topNeighborLeft = this.getVerticalEdge(neighbors[0], neighbors[1], monochrome);
					topNeighborLeftKey = this.lastKey;
				}

				if ((covered & 2) == 0) {
					topNeighborRight = this.getVerticalEdge(neighbors[1], neighbors[2], monochrome);
					topNeighborRightKey = this.lastKey;
				}

				if ((covered & 4) == 0) {
					leftNeighborTop = this.getHorizontalEdge(neighbors[0], neighbors[3], monochrome);
					leftNeighborTopKey = this.lastKey;
				}

				// On the window's last column, nothing to the right joins the top-right corner.
				if (col == this.endCol) {
					rightNeighborTop = null;
					rightNeighborTopKey = 0;
				} else if ((covered & 16) == 0) {
					rightNeighborTop = this.getHorizontalEdge(neighbors[2], neighbors[5], monochrome);
					rightNeighborTopKey = this.lastKey;
				}

				if ((covered & 32) == 0) {
					leftEdge = this.getVerticalEdge(neighbors[3], neighbors[4], monochrome);
					leftEdgeKey = this.lastKey;
				}

				if ((covered & 64) == 0) {
					rightEdge = this.getVerticalEdge(neighbors[4], neighbors[5], monochrome);
					rightEdgeKey = this.lastKey;
				}

				if (rightToLeft) {
					topLeftCorner = this.getCachedPath(topNeighborLeftKey, leftNeighborTopKey, leftEdgeKey, topEdgeKey, topNeighborLeft, leftNeighborTop, leftEdge, topEdge);
				} else {
					topLeftCorner = this.getCachedPath(topNeighborLeftKey, topEdgeKey, leftEdgeKey, leftNeighborTopKey, topNeighborLeft, topEdge, leftEdge, leftNeighborTop);
				}

				if (topLeftCorner != null) {
					if (rightToLeft) {
						this.pathBuilder.setTopRight(topLeftCorner);
					} else {
						this.pathBuilder.setTopLeft(topLeftCorner);
					}
				}

				if (rightToLeft) {
					topRightCorner = this.getCachedPath(topNeighborRightKey, topEdgeKey, rightEdgeKey, rightNeighborTopKey, topNeighborRight, topEdge, rightEdge, rightNeighborTop);
				} else {
					topRightCorner = this.getCachedPath(topNeighborRightKey, rightNeighborTopKey, rightEdgeKey, topEdgeKey, topNeighborRight, rightNeighborTop, rightEdge, topEdge);
				}

				if (topRightCorner != null) {
					if (rightToLeft) {
						this.pathBuilder.setTopLeft(topRightCorner);
					} else {
						this.pathBuilder.setTopRight(topRightCorner);
					}
				}
			}
		}

		// Left side; lines not already fetched by the top-side step are fetched here.
		if ((sides & 1) != 0) {
			if (leftEdge == null) {
				if (topNeighborLeft == null && (covered & 1) == 0) {
					topNeighborLeft = this.getVerticalEdge(neighbors[0], neighbors[1], monochrome);
					topNeighborLeftKey = this.lastKey;
				} else {
					topNeighborLeft = null;
					topNeighborLeftKey = 0;
				}

				if (leftNeighborTop == null && (covered & 4) == 0) {
					leftNeighborTop = this.getHorizontalEdge(neighbors[0], neighbors[3], monochrome);
					leftNeighborTopKey = this.lastKey;
				} else {
					leftNeighborTop = null;
					leftNeighborTopKey = 0;
				}

				if (topEdge == null && (covered & 8) == 0) {
					topEdge = this.getHorizontalEdge(neighbors[1], neighbors[4], monochrome);
					topEdgeKey = this.lastKey;
				}

				if ((covered & 32) == 0) {
					leftEdge = this.getVerticalEdge(neighbors[3], neighbors[4], monochrome);
					leftEdgeKey = this.lastKey;
				}
			}

			if (leftEdge != null) {
				if (rightToLeft) {
					this.pathBuilder.setRight(leftEdge);
				} else {
					this.pathBuilder.setLeft(leftEdge);
				}

				// The top-left joint is rebuilt when the top-side step built none or when the
				// direction differs from the previous call.
				if (topLeftCorner == null || this.lastDirection != rightToLeft) {
					CachedPath corner;
					if (rightToLeft) {
						corner = this.getCachedPath(topNeighborLeftKey, leftNeighborTopKey, leftEdgeKey, topEdgeKey, topNeighborLeft, leftNeighborTop, leftEdge, topEdge);
					} else {
						corner = this.getCachedPath(topNeighborLeftKey, topEdgeKey, leftEdgeKey, leftNeighborTopKey, topNeighborLeft, topEdge, leftEdge, leftNeighborTop);
					}

					if (corner != null) {
						if (rightToLeft) {
							this.pathBuilder.setTopRight(corner);
						} else {
							this.pathBuilder.setTopLeft(corner);
						}
					}
				}

				// The bottom-left joint is built here as well, so the left line is joined at both
				// ends.
				if ((covered & 128) == 0) {
					leftNeighborBottom = this.getHorizontalEdge(neighbors[3], neighbors[6], monochrome);
					leftNeighborBottomKey = this.lastKey;
				}

				if ((covered & 256) == 0) {
					bottomEdge = this.getHorizontalEdge(neighbors[4], neighbors[7], monochrome);
					bottomEdgeKey = this.lastKey;
				}

				// On the window's last row there is no cell below to take part in the joint.
				if (row == this.endRow) {
					bottomNeighborLeft = null;
					bottomNeighborLeftKey = 0;
				} else if ((covered & 1024) == 0) {
					bottomNeighborLeft = this.getVerticalEdge(neighbors[6], neighbors[7], monochrome);
					bottomNeighborLeftKey = this.lastKey;
				}

				if (rightToLeft) {
					bottomLeftCorner = this.getCachedPath(leftEdgeKey, leftNeighborBottomKey, bottomNeighborLeftKey, bottomEdgeKey, leftEdge, leftNeighborBottom, bottomNeighborLeft, bottomEdge);
					if (bottomLeftCorner != null) {
						this.pathBuilder.setBottomRight(bottomLeftCorner);
					}
				} else {
					bottomLeftCorner = this.getCachedPath(leftEdgeKey, bottomEdgeKey, bottomNeighborLeftKey, leftNeighborBottomKey, leftEdge, bottomEdge, bottomNeighborLeft, leftNeighborBottom);
					if (bottomLeftCorner != null) {
						this.pathBuilder.setBottomLeft(bottomLeftCorner);
					}
				}
			} else if (topNeighborLeft != null && leftNeighborTop != null && (topLeftCorner == null || this.lastDirection != rightToLeft)) {
				CachedPath corner;
				if (rightToLeft) {
					corner = this.getCachedPath(topNeighborLeftKey, leftNeighborTopKey, leftEdgeKey, topEdgeKey, topNeighborLeft, leftNeighborTop, leftEdge, topEdge);
				} else {
					corner = this.getCachedPath(topNeighborLeftKey, topEdgeKey, leftEdgeKey, leftNeighborTopKey, topNeighborLeft, topEdge, leftEdge, leftNeighborTop);
				}

				if (corner != null) {
					if (rightToLeft) {
						this.pathBuilder.setTopRight(corner);
					} else {
						this.pathBuilder.setTopLeft(corner);
					}
				}
			}
		}

		// Last row of the window: pathBuilder slot 3 is closed, and the bottom line and bottom
		// joints are added.
		if (row == this.endRow) {
			this.pathBuilder.setClosed(3, true);
			if (leftEdge == null && (covered & 32) == 0) {
				leftEdge = this.getVerticalEdge(neighbors[3], neighbors[4], monochrome);
				leftEdgeKey = this.lastKey;
			}

			if (leftNeighborBottom == null && (covered & 128) == 0) {
				leftNeighborBottom = this.getHorizontalEdge(neighbors[3], neighbors[6], monochrome);
				leftNeighborBottomKey = this.lastKey;
			}

			if ((covered & 256) == 0) {
				// In compact mode the row below is ignored by passing null, so only this cell's
				// own bottom border counts; otherwise a bottom line fetched in the left-side step
				// is reused.
				if (this.compact) {
					bottomEdge = this.getHorizontalEdge(neighbors[4], null, monochrome);
					bottomEdgeKey = this.lastKey;
				} else if (bottomEdge == null) {
					bottomEdge = this.getHorizontalEdge(neighbors[4], neighbors[7], monochrome);
					bottomEdgeKey = this.lastKey;
				}
			}

			if (bottomEdge != null) {
				this.pathBuilder.setBottom(bottomEdge);
				if (rightToLeft) {
					if (bottomLeftCorner == null || this.lastDirection != rightToLeft) {
						bottomLeftCorner = this.getCachedPath(leftEdgeKey, leftNeighborBottomKey, bottomNeighborLeftKey, bottomEdgeKey, leftEdge, leftNeighborBottom, bottomNeighborLeft, bottomEdge);
					}

					if (bottomLeftCorner != null) {
						this.pathBuilder.setBottomRight(bottomLeftCorner);
					}
				} else {
					if (bottomLeftCorner == null || this.lastDirection != rightToLeft) {
						bottomLeftCorner = this.getCachedPath(leftEdgeKey, bottomEdgeKey, bottomNeighborLeftKey, leftNeighborBottomKey, leftEdge, bottomEdge, bottomNeighborLeft, leftNeighborBottom);
					}

					if (bottomLeftCorner != null) {
						this.pathBuilder.setBottomLeft(bottomLeftCorner);
					}
				}

				if ((covered & 64) == 0) {
					if (this.compact) {
						rightEdge = this.getVerticalEdge(neighbors[4], null, monochrome);
						rightEdgeKey = this.lastKey;
					} else if (rightEdge == null) {
						rightEdge = this.getVerticalEdge(neighbors[4], neighbors[5], monochrome);
						rightEdgeKey = this.lastKey;
					}
				}

				if (col == this.endCol) {
					rightNeighborBottom = null;
					rightNeighborBottomKey = 0;
				} else if (rightNeighborBottom == null && (covered & 512) == 0) {
					rightNeighborBottom = this.getHorizontalEdge(neighbors[5], neighbors[8], monochrome);
					rightNeighborBottomKey = this.lastKey;
				}

				if (rightToLeft) {
					bottomRightCorner = this.getCachedPath(rightEdgeKey, bottomEdgeKey, bottomNeighborRightKey, rightNeighborBottomKey, rightEdge, bottomEdge, bottomNeighborRight, rightNeighborBottom);
					if (bottomRightCorner != null) {
						this.pathBuilder.setBottomLeft(bottomRightCorner);
					}
				} else {
					bottomRightCorner = this.getCachedPath(rightEdgeKey, rightNeighborBottomKey, bottomNeighborRightKey, bottomEdgeKey, rightEdge, rightNeighborBottom, bottomNeighborRight, bottomEdge);
					if (bottomRightCorner != null) {
						this.pathBuilder.setBottomRight(bottomRightCorner);
					}
				}
			} else if (rightToLeft) {
				this.pathBuilder.setBottomLeft(null);
			} else {
				this.pathBuilder.setBottomRight(null);
			}
		}

		// Last column: slot 1 is closed, or slot 0 when mirrored, and then the right line and its
		// joints are built.
		if (col == this.endCol) {
			if (rightToLeft) {
				this.pathBuilder.setClosed(0, true);
			} else {
				this.pathBuilder.setClosed(1, true);
			}

			if (topNeighborRight == null && (covered & 2) == 0) {
				topNeighborRight = this.getVerticalEdge(neighbors[1], neighbors[2], monochrome);
				topNeighborRightKey = this.lastKey;
			}

			if (topEdge == null && (covered & 8) == 0) {
				topEdge = this.getHorizontalEdge(neighbors[1], neighbors[4], monochrome);
				topEdgeKey = this.lastKey;
			}

			// outsideTop and outsideBottom stay null with key 0, so nothing beyond the window's
			// last column joins the right-side corners.
			EdgeShape outsideTop = null;
			int outsideTopKey = 0;
			if ((covered & 64) == 0) {
				if (this.compact) {
					rightEdge = this.getVerticalEdge(neighbors[4], null, monochrome);
					rightEdgeKey = this.lastKey;
				} else if (rightEdge == null) {
					rightEdge = this.getVerticalEdge(neighbors[4], neighbors[5], monochrome);
					rightEdgeKey = this.lastKey;
				}
			}

			if (rightEdge != null) {
				if (rightToLeft) {
					this.pathBuilder.setLeft(rightEdge);
					if (topRightCorner == null || this.lastDirection != rightToLeft) {
						topRightCorner = this.getCachedPath(topNeighborRightKey, topEdgeKey, rightEdgeKey, outsideTopKey, topNeighborRight, topEdge, rightEdge, outsideTop);
					}

					if (topRightCorner != null) {
						this.pathBuilder.setTopLeft(topRightCorner);
					}

					// The bottom-right joint is built here only if the last-row step did not build
					// it.
					if (bottomRightCorner == null) {
						if ((covered & 256) == 0) {
							if (this.compact) {
								bottomEdge = this.getHorizontalEdge(neighbors[4], null, monochrome);
								bottomEdgeKey = this.lastKey;
							} else if (bottomEdge == null) {
								bottomEdge = this.getHorizontalEdge(neighbors[4], neighbors[7], monochrome);
								bottomEdgeKey = this.lastKey;
							}
						}

						EdgeShape outsideBottom = null;
						int outsideBottomKey = 0;
						if (row == this.endRow) {
							bottomNeighborRight = null;
							bottomNeighborRightKey = 0;
						} else if (bottomNeighborRight == null && (covered & 2048) == 0) {
							bottomNeighborRight = this.getVerticalEdge(neighbors[7], neighbors[8], monochrome);
							bottomNeighborRightKey = this.lastKey;
						}

						CachedPath corner = this.getCachedPath(rightEdgeKey, bottomEdgeKey, bottomNeighborRightKey, outsideBottomKey, rightEdge, bottomEdge, bottomNeighborRight, outsideBottom);
						if (corner != null) {
							this.pathBuilder.setBottomLeft(corner);
						}
					}
				} else {
					this.pathBuilder.setRight(rightEdge);
					if (topRightCorner == null || this.lastDirection != rightToLeft) {
						topRightCorner = this.getCachedPath(topNeighborRightKey, outsideTopKey, rightEdgeKey, topEdgeKey, topNeighborRight, outsideTop, rightEdge, topEdge);
					}

					if (topRightCorner != null) {
						this.pathBuilder.setTopRight(topRightCorner);
					}

					if (bottomRightCorner == null) {
						if (bottomEdge == null && (covered & 256) == 0) {
							bottomEdge = this.getHorizontalEdge(neighbors[4], neighbors[7], monochrome);
							bottomEdgeKey = this.lastKey;
						}

						EdgeShape outsideBottom = null;
						int outsideBottomKey = 0;
						if (row == this.endRow) {
							bottomNeighborRight = null;
							bottomNeighborRightKey = 0;
						} else if (bottomNeighborRight == null && (covered & 2048) == 0) {
							bottomNeighborRight = this.getVerticalEdge(neighbors[7], neighbors[8], monochrome);
							bottomNeighborRightKey = this.lastKey;
						}

						CachedPath corner = this.getCachedPath(rightEdgeKey, outsideBottomKey, bottomNeighborRightKey, bottomEdgeKey, rightEdge, outsideBottom, bottomNeighborRight, bottomEdge);
						if (corner != null) {
							this.pathBuilder.setBottomRight(corner);
						}
					}
				}
			} else if (rightToLeft) {
				this.pathBuilder.setTopLeft(null);
				this.pathBuilder.setBottomLeft(null);
			} else {
				this.pathBuilder.setTopRight(null);
				this.pathBuilder.setBottomRight(null);
			}
		}

		// On the DPI print path the box shrinks by dpi/72 and the graphics' current clip is passed
		// instead of clipShape; the clip and transform are restored afterwards.
		if (g instanceof FontGraphics && PrintState.printing && UIConstants.OS != 1) {
			float baseScale = 1.0F;
			int[] dpi = PrintSettings.dpi;
			if (dpi != null) {
				Shape clip = g.getClip();
				AffineTransform transform = ((Graphics2D) g).getTransform();
				float scale = dpi[0] / 72.0F * baseScale;
				this.pathBuilder.paint(g, x / scale, y / scale, width / scale, height / scale, scale, clip);
				g.setClip(clip);
				((Graphics2D) g).setTransform(transform);
			} else {
				this.pathBuilder.paint(g, (int) x, (int) y, (int) (x + width) - (int) x, (int) (y + height) - (int) y, 1.0F, clipShape);
			}
		} else {
			// On screen the box is snapped to whole pixels from the truncated ends, so neighboring
			// cells share edges: x 10.6 with width 20.7 gives x 10 and width (int) 31.3 - 10 = 21.
			this.pathBuilder.paint(g, (int) x, (int) y, (int) (x + width) - (int) x, (int) (y + height) - (int) y, 1.0F, clipShape);
		}

		// Kept for the next call's corner rebuild checks.
		this.lastDirection = rightToLeft;
	}

	/**
	 * Paints diagonals from the cell's conditional-formatting style, using the same print scaling
	 * and color fallbacks as drawCellBorders; on screen it keeps x, y and width and shortens
	 * height by one pixel instead of growing the box.
	 */
	public void paintOverlay(Graphics g, SheetModel model, int row, int col, float x, float y, float width, float height, Shape clipShape, int monochrome) {
		CellStyle style = ConditionalFormatting.getStyle(model, row, col);
		if (style != null && (style.hasDiagonalDown || style.hasDiagonalUp)) {
			float scale = 1.0F;
			float inverseScale = 0.0F;
			AffineTransform transform = null;
			Shape clip = g.getClip();
			if (g instanceof FontGraphics && PrintState.printing && UIConstants.OS != 1) {
				int[] dpi = PrintSettings.dpi;
				if (dpi != null) {
					transform = ((Graphics2D) g).getTransform();
					float dpiScale = dpi[0] / 72.0F;
					inverseScale = 72.0F / dpi[0];
					scale *= dpiScale;
					x /= scale;
					y /= scale;
					width /= scale;
					height /= scale;
				}
			}

			EdgeShape edge;
			Color color = null;
			if (style.hasDiagonalDown) {
				color = monochrome > 0 ? Color.black : (style.diagonalDownColor != null ? style.diagonalDownColor : this.gridColor);
				edge = ShapeFactory.createEdge(style.diagonalDownType, color, style.diagonalDownWidth);
				if (edge != null) {
					edge.setKind(2);
					if (inverseScale != 0.0F) {
						edge.paint(g, x, y, width, height, scale, clipShape);
					} else {
						edge.paint(g, x, y, width, height - 1.0F, 1.0F, clipShape);
					}
				}
			}

			if (style.hasDiagonalUp) {
				color = monochrome > 0 ? Color.black : (style.diagonalUpColor != null ? style.diagonalUpColor : this.gridColor);
				edge = ShapeFactory.createEdge(style.diagonalUpType, color, style.diagonalUpWidth);
				if (edge != null) {
					edge.setKind(3);
					if (inverseScale != 0.0F) {
						edge.paint(g, x, y, width, height, scale, clipShape);
					} else {
						edge.paint(g, x, y, width, height - 1.0F, 1.0F, clipShape);
					}
				}
			}

			if (inverseScale != 0.0F) {
				g.setClip(clip);
				((Graphics2D) g).setTransform(transform);
			}

		}
	}

	/**
	 * Gates only the diagonal painting in paintCell; straight borders are painted regardless.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Must run before paintCell for each window. doorList is stored only when it is not empty.
	 * columnLookup may be null; when given, any entry of zero or more is read as an already
	 * computed pair, so unknown entries must be negative.
	 */
	public void setContext(int startRow, int startCol, int endRow, int endCol, Color gridColor, SheetModel sheet, int[] columnLookup) {
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
		this.columnLookup = columnLookup;
		this.sheetMetrics = sheet.getWorkbook().getStyleTable();
		Vector doors = sheet.getDoorList();
		this.doorList = doors != null && doors.size() > 0 ? doors : null;
		// For example, when only the hasHidden(true, -1) query is true, edgeFlags is 1; bit 2 is
		// then clear, so paintCell and fillNeighborCells skip hidden rows.
		this.edgeFlags = (sheet.hasHidden(false, -1) ? 0 : 1) + (sheet.hasHidden(true, -1) ? 0 : 2);
		this.gridColor = gridColor;
	}

	// The cache holds three rows of 16384 column slots; "" marks a slot that is not loaded yet.
	void updateCellCache(int row, int firstCol, int lastCol, boolean reset) {
		Object[] slots;
		if ((slots = this.cellCache) == null) {
			slots = this.cellCache = new Object[49152];
			reset = true;
		}

		// The span is widened by one column each side, within 0 and 16383, because neighbor
		// lookups reach one column past the painted ones; 0 to 10, for instance, becomes 0 to 11.
		if (firstCol > 0) {
			--firstCol;
		}

		if (lastCol < 16383) {
			++lastCol;
		}

		int index;
		// A reset, or the first call, marks all three bands as unloaded over the span.
		if (reset) {
			for (index = firstCol; index <= lastCol; ++index) {
				slots[index + 16384] = "";
				slots[index] = "";
				slots[index + 32768] = "";
			}
		} else {
			// Otherwise the bands move up one row: the middle band becomes the upper one, the
			// lower becomes the middle, and only the new lower band is cleared; this lines up only
			// when row is the previous cacheRow plus one.
			index = lastCol - firstCol + 1;
			System.arraycopy(slots, firstCol + 16384, slots, firstCol, index);
			System.arraycopy(slots, firstCol + 32768, slots, firstCol + 16384, index);

			for (index = firstCol; index <= lastCol; ++index) {
				slots[index + 32768] = "";
			}
		}

		this.cacheStartCol = firstCol;
		this.cacheEndCol = lastCol;
		this.cacheRow = row;
	}

	/**
	 * Returns the style at a cell. It is served from the middle band only when row is cacheRow and
	 * col lies inside the cached span; an unloaded slot there is loaded and stored, and any other
	 * cell goes straight to the workbook without caching.
	 */
	public CellStyle getCellAt(SheetModel model, int row, int col) {
		CellStyle res;
		if (this.cellCache != null && row == this.cacheRow && col >= this.cacheStartCol && col <= this.cacheEndCol) {
			int slot = col + 16384;
			Object cached = this.cellCache[slot];
			// The marker is tested by reference, so a slot counts as unloaded only when it holds
			// the same literal.
			if (cached == "") {
				res = model.getWorkbook().getCellStyle(model, row, col, false);
				this.cellCache[slot] = res;
			} else {
				res = (CellStyle) cached;
			}
		} else {
			res = model.getWorkbook().getCellStyle(model, row, col, false);
		}

		return res;
	}

	/**
	 * Fills neighborCells row by row with the styles around the cell. When the sheet has hidden
	 * rows or columns, the upper and lower rows and the outer columns are first moved onto visible
	 * ones. The window and cache fields arrive as parameters.
	 */
	private void fillNeighborCells(SheetModel model, int row, int col, int minRow, int minCol, int edgeFlags, int cachedRow, int cachedStartCol, int cachedEndCol, Object[] cache) {
		int index = 0;
		--row;
		--col;
		int cacheOffset = -1;

		for (int dy = 0; dy < 3; ++dy) {
			int cellRow = row + dy;
			// The row above becomes the previous visible row, or stays row - 1 when there is none;
			// the row below becomes the next visible row, or 1048576 when there is none, which the
			// bounds check turns into a null style.
			if (dy != 1 && (edgeFlags & 2) == 0) {
				if (dy == 0) {
					int previous = model.getPreviousVisibleRow(cellRow);
					if (previous >= 0) {
						cellRow = previous;
					}
				} else {
					int next = model.getNextVisibleRow(cellRow);
					if (next < 0) {
						cellRow = 1048576;
					} else if (next >= 0 && next <= 1048575) {
						cellRow = next;
					}
				}
			}

			if (cache != null) {
				// A row within one of cacheRow maps to its band: cacheRow - 1 to offset 0,
				// cacheRow to 16384 and cacheRow + 1 to 32768; other rows bypass the cache.
				if (cellRow >= cachedRow - 1 && cellRow <= cachedRow + 1) {
					cacheOffset = (cellRow - cachedRow + 1) * 16384;
				} else {
					cacheOffset = -1;
				}
			}

			for (int dx = 0; dx < 3; ++dx) {
				int cellCol = col + dx;
				// With hidden columns, the left and center columns move to the nearest visible
				// column at or before them, and the right column to the nearest at or after it.
				if ((edgeFlags & 1) == 0 && cellCol >= 0 && cellCol <= 16383) {
					// Each lookup entry packs the nearest visible column before (low 16 bits) and after (high 16 bits).
					int[] lookup = this.columnLookup;
					int packed;
					if (lookup != null && (packed = lookup[cellCol]) >= 0) {
						cellCol = dx == 2 ? packed >> 16 : (int) (short) packed;
					} else if (model.isColumnHidden(cellCol)) {
						int before = cellCol - 1;
						int after = cellCol + 1;
						if (lookup != null || dx != 2) {
							while (before >= 0 && model.isColumnHidden(before)) {
								--before;
							}
						}

						if (lookup != null || dx == 2) {
							while (model.isColumnHidden(after) && after <= 16383) {
								++after;
							}
						}

						if (lookup != null) {
							// For columns 3 and 4 hidden, column 4 gives before 2 and after 5,
							// stored as 2 | 5 << 16. The char cast keeps before in the low 16
							// bits, so a before of -1 is stored as 0xFFFF and read back as -1 by
							// the short cast. Without a lookup array, only the needed direction is
							// scanned.
							lookup[cellCol] = (char) before | after << 16;
						}

						cellCol = dx == 2 ? after : before;
					} else if (lookup != null) {
						// A visible column stores itself in both halves.
						lookup[cellCol] = cellCol | cellCol << 16;
					}
				}

				CellStyle style;
				// Only cells at or past the window start and inside the sheet limits get a style;
				// cells before startRow or startCol count as absent.
				if (cellRow >= minRow && cellCol >= minCol && cellRow <= 1048575 && cellCol <= 16383) {
					Object cached = null;
					// A loaded slot is used as it is, even when it holds null. A fetched style is
					// written back only when the slot was consulted and found unloaded, since
					// cached stays null otherwise.
					if (cacheOffset >= 0 && cellCol >= cachedStartCol && cellCol <= cachedEndCol && (cached = cache[cacheOffset + cellCol]) != "") {
						style = (CellStyle) cached;
					} else {
						style = model.getWorkbook().getCellStyle(model, cellRow, cellCol, false);
						if (cached != null) {
							cache[cacheOffset + cellCol] = style;
						}
					}
				} else {
					style = null;
				}

				this.neighborCells[index++] = style;
			}
		}
	}

	/**
	 * Fills a red right triangle at the box's top-left corner, with legs of 5 units scaled by zoom
	 * and rounded; zoomX 1.5 gives 8 pixels.
	 */
	public void drawLeftMark(Graphics g, int x, int y, int width, float zoomX, float zoomY, int monochrome) {
		int markWidth = (int) (5.0F * zoomX + 0.5);
		int markHeight = (int) (5.0F * zoomY + 0.5);
		GeneralPath path = new GeneralPath();
		path.moveTo(x, y);
		path.lineTo(x + markWidth, y);
		path.lineTo(x, y + markHeight);
		path.closePath();
		g.setColor(Color.red);
		((Graphics2D) g).fill(path);
	}

	public void drawRightMark(Graphics g, int x, int y, int width, float zoomX, float zoomY, int monochrome) {
		this.drawRightMarkShape((Graphics2D) g, x, y, width, zoomX, zoomY, monochrome);
	}

	/**
	 * Fills a triangle in the top-right corner with legs of 6 units scaled by zoom and rounded,
	 * its right edge at x + width - 1; it is black in monochrome and red otherwise.
	 */
	private void drawRightMarkShape(Graphics2D g2d, int x, int y, int width, float zoomX, float zoomY, int monochrome) {
		GeneralPath path = new GeneralPath();
		int markWidth = (int) (6.0F * zoomX + 0.5);
		int markHeight = (int) (6.0F * zoomY + 0.5);
		path.moveTo(x + width - 1, y);
		path.lineTo(x + width - markWidth, y);
		path.lineTo(x + width - 1, y + markHeight);
		path.closePath();
		g2d.setColor(monochrome > 0 ? Color.black : Color.red);
		g2d.fill(path);
	}

	/**
	 * Walks workbook entries from getObject(0, 20, index), starting at index 1 and stopping at the
	 * first null. It outlines each entry that RevisionTracker reports active in the window and
	 * that names this sheet as its first or second sheet. Drawing is offset one pixel up and to
	 * the left, and the graphics color is restored at the end.
	 */
	public void paintDoors(SheetModel sheet, Graphics g, int view, int firstRow, int firstCol, int lastRow, int lastCol, int x, int y, boolean exact, int optimizeForPrint) {
		Workbook book = sheet.getWorkbook();

		Color oldColor = g.getColor();
		Graphics2D g2d = (Graphics2D) g;
		int item = sheet.getSheetIndex();
		int index = 1;

		for (Object entry = book.getObject(0, 20, index); entry != null; entry = book.getObject(0, 20, index)) {
			CellAttributes attrs = (CellAttributes) entry;
			if (RevisionTracker.isRevisionActiveAt(attrs, book, firstRow, firstCol, lastRow, lastCol) && (attrs.getFirstSheet() == item || attrs.getSecondSheet() == item)) {
				this.paintDoor(g2d, attrs, sheet, item, view, firstRow, firstCol, lastRow, lastCol, x - 1, y - 1, exact, optimizeForPrint);
			}

			++index;
		}

		g2d.setColor(oldColor);
	}

	private void paintDoor(Graphics2D g2d, CellAttributes attrs, SheetModel sheet, int id, int view, int firstRow, int firstCol, int lastRow, int lastCol, int startX, int startY, boolean useExactRef, int optimizeForPrint) {
		// Black when optimizing for print; otherwise the color comes from RevisionTracker.
		Color insDocColor = optimizeForPrint > 0 ? Color.black : RevisionTracker.getRevisionColor(sheet.getWorkbook(), attrs);
		int activeId = id;
		CellRange refs = attrs.getFirstRange();
		// Entries whose type equals this fixed string get only a corner triangle of 8 scaled units
		// at the drawing origin.
		if (attrs.getType().equals("移动电子表格文档")) {
			int firstSheet = attrs.getFirstSheet();
			int secondSheet = attrs.getSecondSheet();

			if (firstSheet == activeId || secondSheet == activeId) {
				GeneralPath path = new GeneralPath();
				path.moveTo(startX, startY);
				path.lineTo((float) startX + 8.0F * this.scaleX, startY);
				path.lineTo(startX, (float) startY + 8.0F * this.scaleY);
				path.closePath();
				g2d.setColor(insDocColor);
				g2d.fill(path);
			}
		} else {
			// paintDoorSegment walks the merged ranges afresh for each corner of each segment.
			Vector merged = sheet.getMergedRanges();
			Enumeration mergedRanges = null;
			int mergedCount;
			if (merged != null) {
				mergedCount = merged.size();
				mergedRanges = merged.elements();
			} else {
				mergedCount = 0;
			}

			// Outside compact mode, the sheet's scale for the view replaces scaleX and scaleY; in
			// compact mode the values from the setters stay.
			if (!this.compact) {
				float scale = sheet.getScale(view);
				this.scaleX = scale;
				this.scaleY = scale;
			}

			// One path is shared by every segment of the entry, so each fill also repaints the
			// triangles added by earlier segments.
			GeneralPath path = new GeneralPath();
			CellRange otherRefs;
			// With no second sheet, both ranges are drawn using the caller's exact flag; otherwise
			// each range is drawn only on its own sheet, always with whole-pixel bounds.
			if (attrs.getSecondSheet() == -1) {
				if (refs != null) {
					this.paintDoorSegment(g2d, path, refs, mergedRanges, mergedCount, firstRow, firstCol, lastRow, lastCol, insDocColor, sheet, useExactRef, startX, startY);
				}

				otherRefs = attrs.getSecondRange();
				if (otherRefs != null) {
					this.paintDoorSegment(g2d, path, otherRefs, mergedRanges, mergedCount, firstRow, firstCol, lastRow, lastCol, insDocColor, sheet, useExactRef, startX, startY);
				}
			} else {
				if (attrs.getFirstSheet() == activeId && refs != null) {
					this.paintDoorSegment(g2d, path, refs, mergedRanges, mergedCount, firstRow, firstCol, lastRow, lastCol, insDocColor, sheet, false, startX, startY);
				}

				otherRefs = attrs.getSecondRange();
				if (attrs.getSecondSheet() == activeId && otherRefs != null) {
					this.paintDoorSegment(g2d, path, otherRefs, mergedRanges, mergedCount, firstRow, firstCol, lastRow, lastCol, insDocColor, sheet, false, startX, startY);
				}
			}
		}
	}

	/**
	 * Ranges outside the visible window are skipped. Corners inside a merged range grow to cover
	 * it: each corner is matched against all merged ranges.
	 */
	private void paintDoorSegment(Graphics2D g2d, GeneralPath path, CellRange range, Enumeration mergedRanges, int mergedCount, int firstRow, int firstCol, int lastRow, int lastCol, Color insDocColor, SheetModel sheet, boolean useExactRef, int startX, int startY) {
		int rangeTop = range.getStartRow();
		int rangeLeft = range.getStartColumn();
		int rangeBottom = range.getEndRow();
		int rangeRight = range.getEndColumn();
		if (rangeLeft <= lastCol && rangeTop <= lastRow && rangeBottom >= firstRow && rangeRight >= firstCol) {
			// The bottom-right corner moves to the end of the first merged range containing it,
			// and the top-left corner to the start of the first one containing it; mergedCount
			// only decides whether this step runs.
			if (mergedCount != 0) {
				Object merged;
				mergedRanges = sheet.getMergedRanges().elements();
				while (mergedRanges.hasMoreElements()) {
					merged = mergedRanges.nextElement();
					if (((CellRange) merged).contains(rangeBottom, rangeRight)) {
						rangeBottom = ((CellRange) merged).getEndRow();
						rangeRight = ((CellRange) merged).getEndColumn();
						break;
					}
				}

				mergedRanges = sheet.getMergedRanges().elements();
				while (mergedRanges.hasMoreElements()) {
					merged = mergedRanges.nextElement();
					if (((CellRange) merged).contains(rangeTop, rangeLeft)) {
						rangeTop = ((CellRange) merged).getStartRow();
						rangeLeft = ((CellRange) merged).getStartColumn();
						break;
					}
				}
			}

			int left;
			int top;
			int boxWidth;
			int boxHeight;
			// Exact mode measures both corner cells with float bounds and truncates each end
			// separately. With first.x 10.4, an end of 55.9 and startX 0, for example, left is 10
			// and width 55 - 10 = 45.
			if (useExactRef) {
				Rectangle2D.Float first = SheetLayoutUtils.getSelectionBoundsFloat(sheet, firstRow, firstCol, rangeTop, rangeLeft, this.scaleX, this.scaleY);
				Rectangle2D.Float last = SheetLayoutUtils.getSelectionBoundsFloat(sheet, firstRow, firstCol, rangeBottom, rangeRight, this.scaleX, this.scaleY);
				left = (int) (first.x + (float) startX);
				top = (int) (first.y + (float) startY);
				boxWidth = (int) (first.x + (float) startX + last.x - first.x + last.width) - (int) (first.x + (float) startX);
				boxHeight = (int) (first.y + (float) startY + last.y - first.y + last.height) - (int) (first.y + (float) startY);
			} else {
				// Otherwise integer bounds are measured from column 0, and only the top-left point
				// is shifted by the origin.
				Rectangle first = SheetLayoutUtils.getSelectionBounds(sheet, firstRow, 0, rangeTop, rangeLeft, this.scaleX, this.scaleY);
				Rectangle last = SheetLayoutUtils.getSelectionBounds(sheet, firstRow, 0, rangeBottom, rangeRight, this.scaleX, this.scaleY);
				left = first.x + startX;
				top = first.y + startY;
				boxWidth = last.x - first.x + last.width;
				boxHeight = last.y - first.y + last.height;
			}

			g2d.setColor(insDocColor);
			// The triangle is skipped for an empty box, while printing and when the application's
			// settings mode is -1; the outline is drawn in every case, covering one pixel more
			// than the width and height, as Graphics.drawRect does.
			if (boxWidth != 0 && boxHeight != 0 && !PrintState.printing && sheet.getBook().getApplication().getSettings().mode != -1) {
				path.moveTo(left, top);
				path.lineTo((float) left + 8.0F * this.scaleX, top);
				path.lineTo(left, (float) top + 8.0F * this.scaleY);
				path.closePath();
				g2d.fill(path);
			}

			g2d.drawRect(left, top, boxWidth, boxHeight);
		}
	}

	/**
	 * Scale read by paintDoor and paintDoorSegment; in compact mode the setters are its only
	 * source.
	 */
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
}
