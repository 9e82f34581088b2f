package app.autofill;

import app.model.sheet.Workbook;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * Holds rectangles as {left, top, right, bottom} with inclusive bounds, their bounding box and
 * overlap flags, plus helpers that read them along the current direction.
 */
public class MergeArea {

	// ── scan result flags ──────────────────────────────────────────────────
	private static final byte FLAG_LEADING = 1; // 与其他区域相交
	private static final byte FLAG_COVERED = 2; // 被另一区域完全包含

	// ── mode constants ─────────────────────────────────────────────────────
	protected static final int MODE_NONE = 0;
	protected static final int MODE_ROW = 1;
	protected static final int MODE_COLUMN = 2;
	protected static final int MODE_BOTH = 3;

	// ── fill state ────────────────────────────────────────────────────────

	/**
	 * 静态临时变量，供 createFromSheet / createFromCursor 使用：
	 * 可为现成的 MergeArea、CellRange 或 int[] 区域；读取后即被清空。
	 */
	public static Object pendingSource;

	/** 所有区域的坐标，每项为 {left, top, right, bottom} */
	int[][] regions;

	/**
	 * 每个区域的扫描标志数组。
	 * bit 0 (FLAG_LEADING)：该区域与其他区域相交。
	 * bit 1 (FLAG_COVERED)：该区域被另一区域完全包含。
	 * 两者可以同时置位。
	 */
	byte[] flags;

	/** 构造时传入的区域索引数组 */
	int[] ranges;

	/** 区域总数 */
	int regionCount;

	/** 区域的上边界 */
	int top;

	/** 区域的左边界 */
	int left;

	/** 区域的右边界 */
	int right;

	/** 区域的下边界 */
	int bottom;

	/** 当前方向上的跨度（由 setHorizontal 计算） */
	int span;

	int[][] mergeRegions;

	/** computeSpan 最近一次计算出的绝对位置 */
	int cursor;

	/** setBaseEnd 是否设置了正的结束位置 */
	boolean merged;

	/** computeSpan 得出的各区间起点（已排序） */
	int[] rowIndexes;

	/** computeSpan 得出的各区间终点 */
	int[] colIndexes;

	/** 由 prepareBounds 重置的计数 */
	protected int protectedCount;

	/**
	 * 构造一个合并区域对象。
	 * @param ranges 区域索引数组
	 * @param regions 区域坐标 [left, top, right, bottom]，每项一个区域
	 * @param scan 是否在构造时立即扫描重叠
	 */
	protected MergeArea(int[] ranges, int[][] regions, boolean scan) {
		this.ranges = ranges;
		this.regions = regions;
		this.regionCount = regions.length;
		// Defaults to horizontal, but span stays 0 until setHorizontal is called.
		this.horizontal = true;
		if (scan) {
			scanOverlap();
		}
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;

	}

	public int getRight() {
		return right;
	}

	public int getLeft() {
		return left;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	// ── merge analysis ─────────────────────────────────────────────────────

	/**
	 * 扫描所有区域，计算外接边界并找出重叠关系。
	 * 对于每对区域 (i, j)，i &lt; j：
	 *   - 若两者有交集，则 i 和 j 都标记 FLAG_LEADING；
	 *   - 若 j 被 i 完全包含，则 j 标记 FLAG_COVERED；
	 *   - 否则若 i 被 j 完全包含，则 i 标记 FLAG_COVERED。
	 * 扫描完成后 top/left/right/bottom 为所有区域的外接边界。
	 */
	private void scanOverlap() {
		// Flags are reallocated on every scan, so earlier marks are dropped. With no regions the
		// bounds keep their previous values and flags is empty.
		flags = new byte[regionCount];
		for (int i = 0; i < regionCount; ++i) {
			int[] a = regions[i];
			int aLeft = a[0], aTop = a[1];
			int aRight = a[2], aBottom = a[3];

			// 用第一个区域初始化边界；后续区域扩展边界
			if (i == 0) {
				left = aLeft;
				top = aTop;
				right = aRight;
				bottom = aBottom;
			} else {
				if (left > aLeft) {
					left = aLeft;
				}
				if (right < aRight) {
					right = aRight;
				}
				if (top > aTop) {
					top = aTop;
				}
				if (bottom < aBottom) {
					bottom = aBottom;
				}
			}

			// 与后续每个区域比较
			for (int j = i + 1; j < regionCount; ++j) {
				// Bounds are inclusive, so regions that only share an edge cell intersect. For
				// example, {0,0,2,2} and {2,2,4,4} share cell (2,2).
				int[] b = regions[j];
				int bLeft = b[0], bRight = b[2];
				int bTop = b[1], bBottom = b[3];

				// 无交集
				if (aLeft > bRight || bLeft > aRight || aTop > bBottom || bTop > aBottom) {
					continue;
				}

				// 有交集
				overlapped = true;
				byte ai = FLAG_LEADING, bj = FLAG_LEADING;
				// For identical regions only j gets COVERED, so exactly one copy passes the
				// COVERED filter.
				if (bLeft >= aLeft && bRight <= aRight && bTop >= aTop && bBottom <= aBottom) {
					// j 被 i 完全包含
					bj |= FLAG_COVERED;
				} else if (aLeft >= bLeft && aRight <= bRight && aTop >= bTop && aBottom <= bBottom) {
					// i 被 j 完全包含
					ai |= FLAG_COVERED;
				}
				flags[i] |= ai;
				flags[j] |= bj;
			}
		}
	}

	// ── boolean 状态标志 ────────────────────────────────────────────────
	boolean overlapped; // true = 存在相交的区域

	boolean horizontal; // true = 横向；false = 纵向

	void setHorizontal(boolean h) {
		this.horizontal = h;
		// Span is a difference, not a cell count. For example, left 2 and right 5 give span 3.
		span = horizontal ? right - left : bottom - top;
	}

	// ── 区域访问 ──────────────────────────────────────────────────────

	/**
	 * 找出左上角坐标（列优先）最小的非 COVERED 区域。
	 */
	int[] firstUnflaggedRegion() {
		// Orders by r[0], then r[1]. If every region is COVERED, idx stays 0 and regions[0] is
		// returned anyway.
		int minRow = Integer.MAX_VALUE, minCol = Integer.MAX_VALUE;
		int idx = 0;
		for (int i = 0; i < regions.length; ++i) {
			if ((flags[i] & FLAG_COVERED) != 0) {
				continue;
			}
			int[] r = regions[i];
			int col = r[0], row = r[1];
			if (minRow > col || minRow == col && minCol > row) {
				minRow = col;
				minCol = row;
				idx = i;
			}
		}
		return regions[idx];
	}

	/**
	 * 检查所有区域在当前方向上的起止坐标是否都等于 direction。
	 */
	boolean allCellsMatch(int direction) {
		for (int i = 0; i < regionCount; ++i) {
			if (!matchesCell(regions[i], horizontal, direction)) {
				return false;
			}
		}
		return true;
	}

	/** 检查单个区域的起止坐标是否都等于 direction（h 为 true 时比较上下，否则比较左右）。 */
	static boolean matchesCell(int[] r, boolean h, int direction) {
		if (h) {
			// When horizontal this compares top and bottom, so it is true only for a one-row
			// region on that row.
			return r[3] == direction && r[1] == direction;
		}
		return r[2] == direction && r[0] == direction;
	}

	/** 是否存在相交的区域。 */
	boolean isOverlapped() {
		return overlapped;
	}

	/** 第 i 个区域是否被标记为 COVERED。 */
	boolean isFlagged(int i) {
		return (flags[i] & FLAG_COVERED) != 0;
	}

	// ── 规律判定辅助 ─────────────────────────────────────────────────────────

	/**
	 * 检查所有区域是否对齐。
	 * 横向要求每项 left/right 一致；纵向要求每项 top/bottom 一致。
	 */
	boolean isAligned() {
		// Needs at least one region; regions[0] is the reference.
		int[] ref = regions[0];
		int l = ref[0], t = ref[1], r = ref[2], b = ref[3];
		for (int i = 1; i < regionCount; ++i) {
			int[] m = regions[i];
			if (horizontal) {
				if (l != m[0] || r != m[2]) {
					return false;
				}
			} else {
				if (t != m[1] || b != m[3]) {
					return false;
				}
			}
		}
		return true;
	}

	/** 是否只有一个区域。 */
	boolean isSingle() {
		return regionCount == 1;
	}

	boolean isEmpty() {
		return regionCount == 0;
	}

	void dispose() {
		regions = null;
		flags = null;
		rowIndexes = colIndexes = null;
	}

	// ── factory ─────────────────────────────────────────────────────────────

	/**
	 * 根据 pendingSource 或工作表的选区创建合并区域对象。
	 *
	 * @param sheet 当前工作表
	 * @param ranges 区域索引数组
	 * @param selections 选区列表；pendingSource 为 null 时改用 sheet 的选区
	 * @param scan 是否立即扫描重叠
	 * @param victim 传给 prepareBounds
	 * @return 构造好的 MergeArea；prepareBounds 返回 true 或无区域时返回 null
	 */
	static MergeArea createFromSheet(Workbook sheet, int[] ranges, Vector selections, boolean scan, boolean victim) {
		// The pending source is cleared before any return, so it affects only this one call, even
		// when the call yields null.
		Object target = pendingSource;
		pendingSource = null;

		// 已有对象直接返回
		if (target instanceof MergeArea) {
			// A pending MergeArea is returned as is, and ranges, scan and victim are ignored.
			return (MergeArea) target;
		}

		int regionCount = ranges.length;
		int count = 0;
		if (target == null) {
			// With no pending source, the selections argument is replaced by the sheet's current
			// selection.
			selections = sheet.getSelectedRanges();
			count = selections.size();
		} else {
			count = 1;
		}

		// Returns null when ranges is empty, even if a pending region was supplied.
		if (count <= 0 || regionCount <= 0) {
			return null;
		}

		int[][] regions = new int[count][];
		if (target == null) {
			for (int i = 0; i < count; i++) {
				CellRange sel = (CellRange) selections.elementAt(i);
				regions[i] = new int[] { sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom() };
			}
		} else if (target instanceof CellRange) {
			CellRange sel = (CellRange) target;
			regions[0] = new int[] { sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom() };
		} else {// 单个区域
			// The int[] is stored without copying, so setBaseEnd and tryExtend write into the
			// caller's array.
			regions[0] = (int[]) target;
		}

		MergeArea ma = new MergeArea(ranges, regions, false);
		if (scan) {
			if (target == null) {
				// Only sheet selections go through prepareBounds. It already scans, so flags is
				// non-null and the scan below is skipped.
				if (ma.prepareBounds(sheet, victim)) {
					return null;
				}
			}
			if (ma.flags == null) {
				ma.scanOverlap();
			}
		}
		return ma;
	}

	/**
	 * 根据 pendingSource 或工作表的选区创建合并区域对象，区域索引取自工作表。
	 *
	 * @param sheet 当前工作表
	 * @param scan 是否立即扫描重叠
	 * @param victim 传给 prepareBounds
	 * @return 构造好的 MergeArea；prepareBounds 返回 true 或无区域时返回 null
	 */
	static MergeArea createFromCursor(Workbook sheet, boolean scan, boolean victim) {
		Object target = pendingSource;
		pendingSource = null;

		// 已有对象直接返回
		if (target instanceof MergeArea) {
			return (MergeArea) target;
		}

		// Same steps as createFromSheet, except ranges comes from the sheet.
		int[] ranges = sheet.getRangeIndexes();
		int regionCount = ranges.length;
		int count = 0;
		Vector selections = null;
		if (target == null) {
			selections = sheet.getSelectedRanges();
			count = selections.size();
		} else {
			count = 1;
		}

		if (count <= 0 || regionCount <= 0) {
			return null;
		}

		int[][] regions = new int[count][];
		if (target == null) {
			for (int i = 0; i < count; i++) {
				CellRange sel = (CellRange) selections.elementAt(i);
				regions[i] = new int[] { sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom() };
			}
		} else if (target instanceof CellRange) {
			CellRange sel = (CellRange) target;
			regions[0] = new int[] { sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom() };
		} else {// 单个区域
			regions[0] = (int[]) target;
		}

		MergeArea ma = new MergeArea(ranges, regions, false);
		if (scan) {
			if (target == null) {
				if (ma.prepareBounds(sheet, victim)) {
					return null;
				}
			}
			if (ma.flags == null) {
				ma.scanOverlap();
			}
		}
		return ma;
	}

	/**
	 * 设置第一个区域在当前方向上的结束坐标（仅当 end &gt; 0 时），并记录是否设置。
	 */
	void setBaseEnd(int end) {
		if (end > 0) {
			if (horizontal) {
				// Horizontal sets the bottom (index 3); vertical sets the right (index 2).
				regions[0][3] = end;
			} else {
				regions[0][2] = end;
			}
		}
		// A zero or negative end clears merged, even if it was set before.
		merged = end > 0;
	}

	// ── 边界检测 ─────────────────────────────────────────────────
	/**
	 * 重置 protectedCount 并重新扫描区域关系。
	 *
	 * @param sheet 当前工作表
	 * @param victim 未使用
	 * @return 总是 false
	 */
	boolean prepareBounds(Workbook sheet, boolean victim) {
		protectedCount = 0;
		int minTop = Integer.MAX_VALUE;
		int maxBottom = 0;

		int i = regions.length;
		while (i-- > 0) {
			int[] r = regions[i];
			if (minTop > r[1]) {
				minTop = r[1];
			}
			if (maxBottom < r[3]) {
				maxBottom = r[3];
			}
		}

		// Rescans so bounds and flags match the current regions. The result is always false, so
		// the factories never return null at this step.
		scanOverlap();
		return false;
	}

	void clearState() {
		pendingSource = null;
		regions = null;
		flags = null;
		ranges = null;
		mergeRegions = null;
		colIndexes = null;
		rowIndexes = null;

	}

	// ── 填充算法 ────────────────────────────────────────────────────────
	/**
	 * 以第一个区域为基准，尝试让 dir 与其在同一方向上衔接。
	 *
	 * <p>先把边界重置为第一个区域的边界。若 dir 与基准左右对齐，按纵向处理；
	 * 否则若上下对齐，把方向设为纵向以外（horizontal = false）并按横向处理。
	 * 必要时会修改基准区域和 dir 的坐标。</p>
	 *
	 * @param dir 区域 [left, top, right, bottom]
	 * @return 0=dir 不超出基准；2=dir 延伸到基准之后；1=dir 位于基准之前；-1=无法衔接
	 */
	int tryExtend(int[] dir) {
		// Bounds are reset to the first region. horizontal is only ever set to false here, never
		// back to true.
		int[] base = regions[0];
		left = base[0];
		right = base[2];
		top = base[1];
		bottom = base[3];

		int rs = dir[0], rt = dir[1], re = dir[2], rb = dir[3];

		if (rs == left && re == right) {
			// Same columns and same top. For example, with base rows 3..5, dir rows 3..4 sets top
			// to 5 and returns 0. Dir rows 3..8 sets the base bottom to 8 and the dir top to 6,
			// and returns 2.
			if (rt == top && rb >= rt - 1) {
				if (rb <= bottom) {
					// When rb equals bottom, dir covers the base exactly and top keeps rt.
					top = rb == bottom ? rt : rb + 1;
					return 0;
				}
				base[3] = rb;
				dir[1] = bottom + 1;
				return 2;
			}
			// Dir ends with the base but starts above it. For example, base 3..5 and dir 1..5 give
			// base 1..5 and dir 1..2.
			if (rb == bottom && rt < top) {
				base[1] = rt;
				dir[3] = top - 1;
				return 1;
			}
		} else if (rt == top && rb == bottom) {
			// Switched before knowing whether dir can join, so a -1 result still leaves horizontal
			// false.
			horizontal = false;
			if (rs == left && re >= rs - 1) {
				if (re <= right) {
					left = re == right ? rs : re + 1;
					return 0;
				}
				base[2] = re;
				dir[0] = right + 1;
				return 2;
			}
			if (re == right && rs < left) {
				base[0] = rs;
				dir[2] = left - 1;
				return 1;
			}
		}
		return -1;
	}

	/**
	 * 在相对位置 cursor 处收集与之相交的未覆盖区域在另一方向上的区间，
	 * 合并相互重叠的区间并按起点排序，结果保存在 rowIndexes / colIndexes。
	 *
	 * @param cursor 相对于 left（横向）或 top（纵向）的偏移
	 * @return 区间数；位置越界返回 -1；无相交区域返回 0
	 */
	int computeSpan(int cursor) {
		// At most one interval per region, so regionCount slots are enough.
		int[] ends = new int[regionCount];
		int[] starts = new int[regionCount];
		int count = 0;

		int pos;
		if (horizontal) {
			// Cursor is an offset from left. For example, left 4 and cursor 2 give column 6.
			pos = cursor + left;
			if (pos > right || pos < left) {
				return -1;
			}
			for (int i = 0; i < regionCount; ++i) {
				if (isFlagged(i)) {
					continue;// 跳过被标记为 COVERED 的区域
				}
				int[] r = regions[i];
				int rs = r[0], re = r[2];
				if (pos >= rs && pos <= re) {
					// ends receives each interval's lower bound and starts its upper bound.
					ends[count] = r[1];
					starts[count++] = r[3];
				}
			}
		} else {
			pos = cursor + top;
			if (pos > bottom || pos < top) {
				return -1;
			}
			for (int i = 0; i < regionCount; ++i) {
				if (isFlagged(i)) {
					continue;
				}
				int[] r = regions[i];
				int rs = r[1], re = r[3];
				if (pos >= rs && pos <= re) {
					ends[count] = r[0];
					starts[count++] = r[2];
				}
			}
		}

		if (count == 0) {
			return 0;
		}
		// The cursor field changes only when at least one region matches.
		this.cursor = pos;

		// 合并相互重叠的区间
		int sum = count;
		// After each merge the scan restarts. Intervals merge only if they share a cell: [1,3] and
		// [3,5] become [1,5], while [1,2] and [3,4] stay apart.
		while (true) {
			boolean changed = false;
			int i = 0;
			while (i < sum - 1 && !changed) {
				int ai = ends[i], aj = starts[i];
				int ei = i + 1;
				while (ei < sum) {
					int bi = ends[ei], bj = starts[ei];
					if (ai > bj || aj < bi) {
						++ei;
						continue;
					}

					if (ai > bi) {
						ends[i] = bi;
					}
					if (bj > aj) {
						starts[i] = bj;
					}
					// Swap-remove: the last interval moves into slot ei and sum shrinks.
					if (ei != --sum) {
						ends[ei] = ends[sum];
						starts[ei] = starts[sum];
					}
					changed = true;
					break;
				}
				i++;
			}

			if (!changed) {
				break;
			}
		}

		// 排序（选择排序）
		int i = 0;
		// Selection sort by lower bound, swapping both arrays together so pairs stay matched.
		int ej, bo, bs;
		while (i < sum - 1) {
			int ei = i;
			ej = ends[i];
			bo = ei + 1;
			while (bo < sum) {
				bs = ends[bo];
				if (ej > bs) {
					ei = bo;
					ej = bs;
				}
				bo++;
			}
			if (ei != i) {
				ends[ei] = ends[i];
				ends[i] = ej;
				bs = starts[i];
				starts[i] = starts[ei];
				starts[ei] = bs;
			}
			i++;
		}

		// The arrays keep length regionCount; only the first sum entries are valid.
		this.rowIndexes = ends;
		this.colIndexes = starts;
		return sum;
	}
}
