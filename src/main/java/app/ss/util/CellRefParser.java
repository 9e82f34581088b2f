/*
 * Turns reference text into the single shared CellRef and also fills that instance from
 * CellAddress objects, byte buffers and value streams, or encodes corner values through it into
 * bytes. Text parsing first splits off an optional sheet or workbook prefix at the last '!' with
 * parseSheetPrefix. parseRangePart then reads one or two corners, using parseColumnSpec for A1
 * text or parseRowSpec for R1C1 text. The CellRef's kind() decides whether the result is returned
 * or null. The parse, address, byte, stream and encode methods all hand back or write through
 * shared, so a returned reference is only good until the next such call.
 */
package app.ss.util;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ref.CellRef;
import emo.doors.value.CellValue;
import app.util.locale.ListSeparator;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.system.AppContext;

/**
 * 单元格引用解析工具。
 * <p>
 * 把用户输入的单元格字符串（如 "$A$1"、"sheet1!A1"、"A1:B2"、
 * 带括号的 R1C1 形式等）解析为内部 {@link CellRef}，并提供结构化字节编码、
 * 流式读取能力。内部维护一个可复用的 {@link #shared} 实例，
 * 因此本类的解析结果为共享实例，调用方若需留存请自行拷贝。
 */
public final class CellRefParser {

	/**
	 * Single instance that the parse, address, byte and stream methods write into and return. A
	 * caller that keeps a result must copy its fields before calling again, as
	 * RangeFormatter.parseRangeText does.
	 */
	public static final CellRef shared = new CellRef();

	/**
	 * Kind codes returned by parseRowSpec and parseColumnSpec: 0 when both a row and a column are
	 * read, 1 when only a row is read, 2 when no row is read, and -1 on failure. applyFullSpan
	 * widens kinds 1 and 2 across the whole sheet.
	 */
	private static final int KIND_NONE = -1;
	private static final int KIND_ROW = 0;
	private static final int KIND_COLUMN = 1;
	private static final int KIND_SHEET = 2;

	private CellRefParser() {}

	// ---------------------------------------------------------------------
	// Text -> CellRef
	// ---------------------------------------------------------------------

	/** 将 refText 解析为当前工作表中的 CellRef。 */
	public static CellRef parseRef(String text, SheetModel context) {
		return parseRefChecked(text, context, context.getViewOptions().isR1C1Style());
	}

	/** 同 {@link #parseRef(String, SheetModel)}，但显式指定是否使用 R1C1 表达式。 */
	public static CellRef parseRefChecked(String text, SheetModel context, boolean r1c1) {
		if (text == null || text.length() == 0) {
			return null;
		}
		String normalized = ListSeparator.normalize(text);
		int bang = normalized.lastIndexOf('!');
		// A '!' at the first or last position leaves an empty sheet or range part, as in "!A1" or
		// "Sheet1!", so both are rejected.
		if (bang == 0 || bang == normalized.length() - 1) {
			return null;
		}
		shared.reset();
		// The split is taken only when the last '!' follows the last quote, so in "'a!b'" the '!'
		// inside the quoted sheet name is not a separator. The same index cuts both the normalized
		// and the original text, which keeps them aligned only while normalize keeps character
		// positions.
		if (bang > 0 && bang > normalized.lastIndexOf('\'')) {
			if (!parseSheetPrefix(normalized.substring(0, bang), text.substring(0, bang), shared)) {
				return null;
			}
			normalized = normalized.substring(bang + 1);
			text = text.substring(bang + 1);
		}
		// 非 R1C1 时，能按 A1 区域解析的文本不在此接受
		if (!r1c1 && parseRangePart(normalized, 0, 0, false, shared)) {
			return null;
		}
		// the text that is no range must be a valid name
		if (!ValueUtil.isValidNameText(text)) {
			return null;
		}
		shared.sourceText = text;
		shared.sheet = context;
		// Returning null here still leaves shared filled with the parsed parts and the source
		// text.
		switch (shared.kind()) {
			case 15:
			case 107:
				return shared;
			default:
				return null;
		}
	}

	/** The name other callers use for {@link #parseRef(String, SheetModel)}. */
	public static CellRef parse(String text, SheetModel context) {
		return parseRef(text, context);
	}

	/** The name other callers use for {@link #parseRefInSheet}. */
	public static CellRef parse(String text, Workbook workBook, int bgRow, int bgCol) {
		return parseRefInSheet(text, workBook, bgRow, bgCol);
	}

	/** The name other callers use for {@link #fromStream}. */
	public static CellRef parse(CellValue stream, SheetModel sheet) {
		return fromStream(stream, sheet);
	}

	/** 默认 bgRow/bgCol 取自 context.getCurrentRow() / getCurrentColumn()。 */
	public static CellRef parseRefDefault(String text, SheetModel context) {
		return parseRefAt(text, context, context.getCurrentRow(), context.getCurrentColumn());
	}

	/** 显式指定默认 R1C1 标志。 */
	public static CellRef parseRefWithFlag(String text, SheetModel context, boolean r1c1) {
		return parseRefFull(text, context, context.getCurrentRow(), context.getCurrentColumn(), r1c1);
	}

	/** 在指定 WorkBook 上默认从 (bgRow, bgCol) 处用当前 R1C1 标志解析。 */
	public static CellRef parseRefInSheet(String text, Workbook workBook, int bgRow, int bgCol) {
		return parseRefAt(text, workBook.getActiveSheet(), bgRow, bgCol);
	}

	/** 用 context 当前 R1C1 标志（只读时强制 false）从 (bgRow, bgCol) 处解析。 */
	public static CellRef parseRefAt(String text, SheetModel context, int bgRow, int bgCol) {
		if (context == null) {
			return null;
		}
		// Read-only sheets always parse as A1 whatever their view option says.
		boolean r1c1 = context.isReadOnly() ? false : context.getViewOptions().isR1C1Style();
		return parseRefFull(text, context, bgRow, bgCol, r1c1);
	}

	/** 完整版 resolver。 */
	public static CellRef parseRefFull(String text, SheetModel context, int bgRow, int bgCol,
			boolean r1c1) {
		if (text == null || text.length() == 0) {
			return null;
		}
		// shared is reset before the prefix is split, so fields from a previous call cannot leak
		// into this result.
		shared.reset();
		String normalized = ListSeparator.normalize(text);
		int bang = normalized.lastIndexOf('!');
		if (bang == 0 || bang == normalized.length() - 1) {
			return null;
		}
		if (bang > 0 && bang > normalized.lastIndexOf('\'')) {
			if (!parseSheetPrefix(normalized.substring(0, bang), text.substring(0, bang), shared)) {
				return null;
			}
			normalized = normalized.substring(bang + 1);
			text = text.substring(bang + 1);
		}
		// 区域解析失败时记录原文本
		if (!parseRangePart(normalized.toUpperCase(), bgRow, bgCol, r1c1, shared)) {
			shared.sourceText = text;
		}
		shared.sheet = context;
		// The accepted kinds are the same four that isCellType reports.
		switch (shared.kind()) {
			case 3:
			case 4:
				return shared;
			case 17:
			case 18:
				return shared;
			default:
				return null;
		}
	}

	/** 解析 "sheet!range" 前缀。 */
	public static boolean parseSheetPrefix(String refText, String originalText, CellRef target) {
		int len = refText.length();
		// A quoted prefix must be at least three characters long and end with a quote. Both the
		// normalized and the original text are unquoted, so doubled quotes collapse in each.
		if (refText.charAt(0) == '\'') {
			if (len <= 2 || refText.charAt(len - 1) != '\'') {
				return false;
			}
			refText = unquote(refText, '\'');
			if (refText == null) {
				return false;
			}
			originalText = unquote(originalText, '\'');
			len = refText.length();
		}
		// The book part is found from the last ']' in the prefix and the last '/' or '\\' in the
		// original text. For "C:/dir/[Book.xls]Sheet1", bookPath becomes "C:/dir/", tableName
		// "Book.xls" and startText "Sheet1".
		int lbrack = refText.lastIndexOf(93); // ']'
		int slash1 = originalText.lastIndexOf(47); // '/'
		int slash2 = originalText.lastIndexOf(92); // '\\'
		int sep = slash2 < slash1 ? slash1 : slash2;
		if (lbrack > -1) {
			// With a ']', the character after the separator must be '['. With no separator, sep is
			// -1, so "[Book]Sheet1" needs '[' at position 0 and gets an empty bookPath.
			if (sep >= len - 1 || refText.charAt(sep + 1) != '[') {
				return false;
			}
			target.bookPath = originalText.substring(0, sep + 1);
			target.tableName = originalText.substring(sep + 2, lbrack);
		} else if (sep != -1) {
			target.bookPath = originalText.substring(0, sep + 1);
			target.tableName = originalText.substring(sep + 1);
			return true;
		}
		// With no ']', lbrack is -1, so the whole original prefix becomes the sheet text.
		target.startText = originalText.substring(lbrack + 1);
		if (target.startText.length() == 0) {
			return false;
		}
		// A colon splits a sheet span such as "Sheet1:Sheet3" into startText and endText, and each
		// must be a valid name. When no ':' is found, a second separator code is tried. A leading
		// colon is rejected.
		int colon = target.startText.indexOf(58); // ':'
		if (colon < 0) {
			colon = target.startText.indexOf(65306);
		}
		if (colon != 0) {
			if (colon > 0) {
				target.endText = target.startText.substring(colon + 1);
				if (!ValueUtil.isValidName(target.endText)) {
					return false;
				}
				target.startText = target.startText.substring(0, colon);
			}
			if (!ValueUtil.isValidName(target.startText)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 核心区域解析：解析不含工作表前缀的区域文本。
	 */
	private static boolean parseRangePart(String text, int bgRow, int bgCol, boolean r1c1,
			CellRef target) {
		// Each side is parsed into parts as {row, row flag, column, column flag}, where -1 means
		// not read. A flag is 1 for a '$' in A1 text or a plain R1C1 number and 0 otherwise, apart
		// from the flags set for whole rows or columns.
		int colonIndex = text.indexOf(58); // ':'
		int[] parts = {-1, -1, -1, -1};
		String head = colonIndex == -1 ? text : text.substring(0, colonIndex);
		head = head.trim();
		int sideA = -1;
		// Exceptions from parsing, such as an empty side or a number too large for
		// Integer.parseInt, end the parse with false.
		try {
			if (r1c1) {
				sideA = parseRowSpec(head.toUpperCase(), bgRow, bgCol, parts);
			} else {
				sideA = parseColumnSpec(head.toUpperCase(), parts);
			}
		} catch (Exception ex) {
			return false;
		}
		// In A1 mode a lone row or column such as "3" or "A" is rejected; it is only accepted as
		// one side of "3:5" or "A:C".
		if (sideA == -1 || (!r1c1 && sideA != 0 && colonIndex == -1)) {
			return false;
		}
		// In R1C1 mode a whole-row or whole-column side needs a partner starting with the same
		// letter, so "R1:R3" passes and "R1:C3" fails. With no colon the text is doubled, turning
		// "R3" into "R3:R3", so both ends get the row.
		if (!r1c1 || sideA == 0) {
			/* skip */
		} else if (colonIndex > -1) {
			if (colonIndex + 1 >= text.length() || !(text.charAt(0) == text.charAt(colonIndex + 1))) {
				return false;
			}
		} else {
			colonIndex = text.length();
			text = new StringBuilder(String.valueOf(text)).append(':').append(text)
					.toString();
		}
		if (colonIndex > -1) {
			int[] parts2 = {-1, -1, -1, -1};
			String tail = text.substring(colonIndex + 1).trim();
			int sideB = -1;
			try {
				if (r1c1) {
					sideB = parseRowSpec(tail.toUpperCase(), bgRow, bgCol, parts2);
				} else {
					sideB = parseColumnSpec(tail.toUpperCase(), parts2);
				}
			} catch (Exception ex) {
				return false;
			}
			// Both sides must have the same kind, so "A1:C" or "A:3" is rejected.
			if (sideA != sideB) {
				return false;
			}
			// Rows and columns are ordered separately, each value moving with its flag. "B3:A1"
			// ends as rows 0 to 2 and columns 0 to 1.
			if (parts[0] > parts2[0]) {
				int tmp = parts[0];
				parts[0] = parts2[0];
				parts2[0] = tmp;
				tmp = parts[1];
				parts[1] = parts2[1];
				parts2[1] = tmp;
			}
			if (parts[2] > parts2[2]) {
				int tmp = parts[2];
				parts[2] = parts2[2];
				parts2[2] = tmp;
				tmp = parts[3];
				parts[3] = parts2[3];
				parts2[3] = tmp;
			}
			applyFullSpan(sideA, parts, parts2);
			target.row2 = parts2[0];
			target.row2Rel = parts2[1] == 1;
			target.col2 = parts2[2];
			target.col2Rel = parts2[3] == 1;
		}
		target.row1 = parts[0];
		target.rowRel = parts[1] == 1;
		target.col1 = parts[2];
		target.colRel = parts[3] == 1;
		return true;
	}

	/**
	 * Widens a row-only reference (kind 1) to columns 0–16383 and a column-only reference (kind 2)
	 * to rows 0–1048575.
	 */
	private static void applyFullSpan(int kind, int[] left, int[] right) {
		if (kind == 1) {
			left[2] = 0;
			right[2] = 16383;
		} else if (kind == 2) {
			left[0] = 0;
			right[0] = 1048575;
		}
	}

	/**
	 * Reads an R1C1 side into parts, using bgRow and bgCol as the base for bracketed offsets and
	 * for a bare R or C. For "R[-1]C2" with bgRow 5, the offset -1 gives row 4 with flag 0, column
	 * "2" becomes index 1 with flag 1, and kind 0 is returned.
	 */
	private static int parseRowSpec(String text, int bgRow, int bgCol, int[] parts) {
		int end1 = text.length();
		int rowEnd = 0;
		if (text.charAt(0) == 'R') {
			rowEnd = text.indexOf(67);
			if (rowEnd == -1) {
				rowEnd = end1;
			}
			String rowText = text.substring(1, rowEnd);
			if (rowText.length() == 0) {
				parts[0] = bgRow;
				parts[1] = 0;
			} else if (rowText.charAt(0) == '[') {
				if (rowText.charAt(rowText.length() - 1) != ']') {
					return KIND_NONE;
				}
				rowText = rowText.substring(1, rowText.length() - 1);
				parts[1] = 0;
			} else {
				parts[1] = 1;
			}
			if (rowText.length() > 0) {
				parts[0] = Integer.parseInt(rowText);
				// Plain numbers are one-based; they are shifted to zero-based and must land within
				// 0–1048575.
				if (parts[1] != 0) {
					parts[0] -= 1;
					if (parts[0] < 0 || parts[0] > 1048575) {
						return KIND_NONE;
					}
				} else {
					if (parts[0] > 1048575 || parts[0] < -1048575) {
						return KIND_NONE;
					}
					// The sum is masked, so offsets wrap around the sheet: bgRow 0 with "R[-1]"
					// gives 1048575.
					parts[0] = bgRow + parts[0] & 1048575;
				}
			}
		}
		// With no column part, as in "R5", the row alone is returned as kind 1, with the column
		// flag set for the whole-row span.
		if (rowEnd >= end1) {
			parts[3] = 1;
			return KIND_COLUMN;
		}
		// When the text does not begin with R, rowEnd stays 0 and the whole text must be a column
		// part such as "C3"; anything else returns -1.
		String colText = text.substring(rowEnd);
		if (colText.charAt(0) == 67) {
			colText = colText.substring(1);
			if (colText.length() == 0) {
				parts[2] = bgCol;
				parts[3] = 0;
			} else if (colText.charAt(0) == '[') {
				if (colText.charAt(colText.length() - 1) != ']') {
					return KIND_NONE;
				}
				colText = colText.substring(1, colText.length() - 1);
				parts[3] = 0;
			} else {
				parts[3] = 1;
			}
			if (colText.length() > 0) {
				parts[2] = Integer.parseInt(colText);
				if (parts[3] != 0) {
					parts[2] -= 1;
					if (parts[2] < 0 || parts[2] > 16383) {
						return KIND_NONE;
					}
				} else {
					if (parts[2] > 16383 || parts[2] < -16383) {
						return KIND_NONE;
					}
					parts[2] = bgCol + parts[2] & 16383;
				}
			}
			// A column-only side such as "C3" leaves the row at -1 and reports kind 2 with the row
			// flag set, matching the whole-column span.
			if (parts[0] == -1) {
				parts[1] = 1;
				return KIND_SHEET;
			}
			return KIND_ROW;
		}
		return KIND_NONE;
	}

	/**
	 * Reads an A1 side made of an optional '$', letters, an optional '$' and digits. For "$B$3",
	 * column 1 and row 2 both get flag 1 and kind 0 is returned. "A" alone gives kind 2 and "3"
	 * alone gives kind 1.
	 */
	private static int parseColumnSpec(String text, int[] parts) {
		int textLength = text.length();
		boolean relA = text.charAt(0) == '$';
		int charCount = textLength;
		int letterStart = relA ? 1 : 0;
		int idx = letterStart;
		while (idx < textLength) {
			if (!ListSeparator.isLetter(text.charAt(idx))) {
				break;
			}
			idx += 1;
		}
		if (idx > letterStart) {
			parts[2] = columnLettersToIndex(text.substring(letterStart, idx));
			if (parts[2] < 0 || parts[2] > 16383) {
				return -1;
			}
			parts[3] = relA ? 1 : 0;
		}
		if (idx >= charCount) {
			parts[1] = 1;
			return KIND_SHEET;
		}
		String rowPart;
		// When '$' is followed directly by digits, as in "$3", no letters were read. The '$' then
		// belongs to the row, so the whole text is kept as the row part.
		if (relA && idx == 1) {
			rowPart = text;
		} else {
			rowPart = text.substring(idx);
		}
		int rowPartLen = rowPart.length();
		int colB = rowPart.charAt(0) == '$' ? 1 : 0;
		int digStart = colB != 0 ? 1 : 0;
		// Any non-digit after the optional '$' fails the side, as in "A1B".
		for (int k = digStart; k < rowPartLen; k += 1) {
			if (!ListSeparator.isDigit(rowPart.charAt(k))) {
				return KIND_NONE;
			}
		}
		// An empty digit run, as in "A$", makes parseInt throw and the side fails.
		try {
			parts[0] = Integer.parseInt(rowPart.substring(digStart)) - 1;
			if (parts[0] < 0 || parts[0] > 1048575) {
				return KIND_NONE;
			}
			parts[1] = colB != 0 ? 1 : 0;
		} catch (NumberFormatException nfe) {
			return -1;
		}
		if (parts[2] == -1) {
			parts[3] = 1;
			return KIND_COLUMN;
		}
		return KIND_ROW;
	}

	/**
	 * Converts one to three letters to a zero-based column index in bijective base 26. "AB" gives
	 * (0+1)*26+1 = 27 and "AAA" gives 702; longer or non-letter text gives -1.
	 */
	private static int columnLettersToIndex(String text) {
		int i = 3;
		int len = text.length();
		if (len > 3) {
			return -1;
		}
		if (len == 0) {
			return -1;
		}
		String up = text.toUpperCase();
		char first = up.charAt(0);
		if (!ListSeparator.isLetter(first)) {
			return -1;
		}
		i = first - 65;
		if (len > 1) {
			char second = up.charAt(1);
			if (!ListSeparator.isLetter(second)) {
				return -1;
			}
			i = (i + 1) * 26 + (second - 65);
			if (len == 3) {
				char third = up.charAt(2);
				if (!ListSeparator.isLetter(third)) {
					return -1;
				}
				i = (i + 1) * 26 + (third - 65);
			}
		}
		return i;
	}

	/**
	 * Accepts one-based row numbers 1–1048576; unparsable text gives false.
	 */
	public static boolean isRowNumber(String text) {
		try {
			int r = Integer.parseInt(text);
			return 1 <= r && r <= 1048576;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks for a column label of one to three letters. Three-letter labels must also have a
	 * one-based value of at most 16384: "XFD" gives 24*676 + 6*26 + 4 = 16384 and passes.
	 */
	public static boolean isCellAddress(String text) {
		int nameLen = text.length();
		if (nameLen != 0 && nameLen <= 3) {
			String up = text.toUpperCase();
			if (nameLen == 1) {
				return ListSeparator.isLetter(up.charAt(0));
			}
			if (nameLen == 2) {
				char hc0 = up.charAt(0);
				char hc1 = up.charAt(1);
				return ListSeparator.isLetter(hc0) && ListSeparator.isLetter(hc1);
			}
			char h0 = up.charAt(0);
			char h1 = up.charAt(1);
			char h2 = up.charAt(2);
			return ListSeparator.isLetter(h0) && ListSeparator.isLetter(h1)
					&& ListSeparator.isLetter(h2)
					&& (h0 - 65 + 1) * 676 + (h1 - 65 + 1) * 26 + (h2 - 65 + 1) <= 16384;
		}
		return false;
	}

	/**
	 * Lists the kinds for which parseRefFull returns a result.
	 */
	public static boolean isCellType(int kind) {
		switch (kind) {
			case 3:
			case 4:
			case 17:
			case 18:
				return true;
			default:
				return false;
		}
	}

	// ---------------------------------------------------------------------
	// CellAddress -> CellRef
	// ---------------------------------------------------------------------

	public static CellRef fromSheetCell(AppContext app, CellAddress cellAddress) {
		shared.reset();
		shared.row1 = cellAddress.getRow1();
		shared.rowRel = cellAddress.isRowRel();
		shared.col1 = cellAddress.getCol1();
		shared.colRel = cellAddress.isColRel();
		shared.row2 = cellAddress.getRow2();
		shared.row2Rel = cellAddress.isRow2Rel();
		shared.col2 = cellAddress.getCol2();
		shared.col2Rel = cellAddress.isCol2Rel();
		// Sheet names are resolved only when the address's sheet id leads to a document with a
		// workbook.
		DocumentModel temp = app.getDocuments().getDocument(cellAddress.getSheetId());
		if (temp != null) {
			Workbook wb = temp.getWorkbook();
			if (wb != null) {
				shared.startText = wb.resolveSheetName(cellAddress.getStartText());
				shared.endText = wb.resolveSheetName(cellAddress.getEndText());
			}
		}
		// Any name or path still null becomes an empty string, so later readers of shared get no
		// null text fields.
		if (shared.startText == null) {
			shared.startText = "";
		}
		if (shared.endText == null) {
			shared.endText = "";
		}
		shared.tableName = cellAddress.getTableName();
		if (shared.tableName == null) {
			shared.tableName = "";
		}
		shared.bookPath = cellAddress.getBookPath();
		if (shared.bookPath == null) {
			shared.bookPath = "";
		}
		// A span over all rows 0–1048575 gets both row flags set; otherwise a span over all
		// columns 0–16383 gets both column flags set. These match the flags parseColumnSpec gives
		// whole-column and whole-row sides.
		if (shared.row1 == 0 && shared.row2 == 1048575) {
			shared.rowRel = true;
			shared.row2Rel = true;
		} else if (shared.col1 == 0 && shared.col2 == 16383) {
			shared.colRel = true;
			shared.col2Rel = true;
		}
		return shared;
	}

	// ---------------------------------------------------------------------
	// byte buffer <-> CellRef (structured)
	// ---------------------------------------------------------------------

	public static CellRef fromBytes(byte[] bytes) {
		return fromBytesAt(bytes, 0, null);
	}

	/**
	 * Reads the stream into shared and returns that instance, so the next parse or read overwrites
	 * it.
	 */
	public static CellRef fromStream(CellValue stream, SheetModel sheet) {
		shared.readStream(stream, sheet);
		return shared;
	}

	public static CellRef fromBytesAt(byte[] bytes, int offset, SheetModel fmt) {
		return fromBytesWith(bytes, offset, fmt, 0);
	}

	public static CellRef fromBytesWith(byte[] bytes, int offset, SheetModel fmt, int extra) {
		shared.readBytes(bytes, offset, fmt, extra);
		return shared;
	}

	/**
	 * Resets shared first, so the second corner and the text fields keep their reset values. Any
	 * exception from toBytes becomes a null result.
	 */
	public static byte[] encodeSimple(
			int row1, boolean rowRel, int col1, boolean colRel, int extra) {
		shared.reset();
		shared.row1 = row1;
		shared.col1 = col1;
		shared.rowRel = rowRel;
		shared.colRel = colRel;
		shared.extra = extra;
		try {
			return shared.toBytes();
		} catch (Exception ex) {
			return null;
		}
	}

	public static byte[] encodeFull(int row1, boolean rowRel, int col1, boolean colRel, int row2,
			boolean row2Rel, int col2, boolean col2Rel, int extra) {
		shared.reset();
		shared.row1 = row1;
		shared.col1 = col1;
		shared.rowRel = rowRel;
		shared.colRel = colRel;
		shared.row2 = row2;
		shared.col2 = col2;
		shared.row2Rel = row2Rel;
		shared.col2Rel = col2Rel;
		shared.extra = extra;
		try {
			return shared.toBytes();
		} catch (Exception ex) {
			return null;
		}
	}

	// ---------------------------------------------------------------------
	// utilities
	// ---------------------------------------------------------------------

	public static String unquote(String text, char quote) {
		// Removes the surrounding quotes and collapses doubled quotes inside. The alternate quote
		// from ListSeparator counts as a quote at every step. Text that does not start with either
		// quote is returned unchanged.
		int len = text.length();
		if (len == 0) {
			return text;
		}
		char other = ListSeparator.alternateQuote(quote);
		if (text.charAt(0) != quote && text.charAt(0) != other) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		String inner = text.substring(1, len - 1);
		int innerLen = len - 2;
		int pos = 0;
		while (pos < innerLen) {
			int found = inner.indexOf(quote, pos);
			int foundOther = inner.indexOf(other, pos);
			// pick is the earlier of the two quote kinds found from pos, or -1 when neither
			// remains.
			int pick = found < foundOther && found != -1 || foundOther == -1 ? found : foundOther;
			if (pick == -1) {
				sb.append(inner.substring(pos, innerLen));
				break;
			}
			// When quote is the single quote, each inner quote must be followed directly by
			// another quote of either kind, otherwise null marks the name as malformed. "'It''s'"
			// becomes "It's".
			if (quote == 39) {
				int dup = inner.indexOf(quote, pick + 1);
				int dupOther = inner.indexOf(other, pick + 1);
				if (dup != pick + 1 && dupOther != pick + 1) {
					return null;
				}
			}
			// One quote of the pair is kept and pos skips past its partner.
			sb.append(inner.substring(pos, pick + 1));
			pos = pick + 2;
		}
		return sb.toString();
	}

}
