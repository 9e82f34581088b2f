/*
 * Splits the chosen sheets of a workbook into printed pages, and for sheets in comment output mode
 * also into extra pages of wrapped comment text. A constructor or tryLayout picks the sheets
 * through chooseCells or selectCells, and layoutInternal may first record the selected ranges in
 * cellList. dispatchLayout then hands the work to layoutCells, which covers the used area or a
 * named print range of each sheet, or to layoutRanges, which covers each selected range on its
 * own. Both walk row heights and column widths at the sheet's scale and cut a page when a running
 * sum passes the printable size or a break is met. Both fill pageCount and the TableLayout array
 * in pages. computeScale reruns these layouts in measure mode to shrink a fit-to-page scale, and
 * obtain and recycle keep a stack of reusable ChartCellContent objects.
 */
package app.print.layout;

import app.border.PrintPreview;
import app.cell.comment.DocFlags;
import app.formula.FormulaWriter;
import app.model.media.data.MediaObjectData;
import app.model.sheet.ChartCellContent;
import app.model.sheet.LayoutPage;
import app.model.sheet.LayoutSource;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.OverlayUtil;
import app.overlay.PrintRangeManager;
import app.print.pagenumber.PageNumberPainter;
import app.sheet.layout.CellUtil;
import app.sheet.layout.SheetLayoutUtils;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.FontConstants;
import emo.doors.address.CellAddress;
import emo.file.print.PrintDocument;
import emo.file.print.PrintOptions;
import emo.file.print.PrintSettings;
import emo.system.AppContext;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

/**
 * Every TableLayout built here gets this instance through setCellFactory, so the pages draw and
 * return their cell objects through obtain and recycle below.
 */
public class CellLayout implements LayoutSource {
   /**
    * One TableLayout per sheet when layoutCells builds the pages, or one per selected range when
    * layoutRanges does; it stays null until a full layout runs and is cleared by release.
    */
   private LayoutPage[] pages;
   /**
    * Total printed pages, comment pages included; reset to zero at the start of every layout that
    * is not in measure mode.
    */
   private int pageCount;
   /**
    * Index of the top filled slot in pool; -1 means the pool is empty, and obtain then creates a
    * new object instead of popping one.
    */
   private int poolSize = -1;
   private ChartCellContent[] pool;
   /**
    * Read only by dispatchLayout, together with autoScale and useDirect, to choose between
    * layoutCells and layoutRanges.
    */
   private int mode;
   private boolean useDirect;
   private boolean autoScale;
   /**
    * Selected CellRange objects of every laid-out sheet, filled by collectRegions; layoutRanges
    * sizes its per-range arrays from this list, so it must be filled for the same sheets first.
    */
   private Vector cellList;
   /**
    * Sheet indexes chosen by the first two constructors; the constructor that takes indexes
    * directly leaves this field null.
    */
   private int[] cellIndexes;

   /**
    * Builds an empty layout; tryLayout uses one as a throwaway so a trial run does not disturb the
    * pages and count of this instance.
    */
   public CellLayout() {
   }

   /**
    * With countOnly true only pageCount is filled and pages is left as it was; when chooseCells
    * finds no printable sheet nothing is laid out and pageCount stays 0.
    */
   public CellLayout(PrintDocument doc, Workbook model, boolean countOnly) {
      this.cellIndexes = this.chooseCells(model, doc, false, -1);
      if (this.cellIndexes != null) {
         this.layoutInternal(doc, model, this.cellIndexes, false, countOnly);
      }

   }

   /**
    * Full layout that ends with pages holding one TableLayout per sheet or per selected range.
    */
   public CellLayout(PrintDocument doc, Workbook model) {
      this.cellIndexes = this.chooseCells(model, doc, false, -1);
      if (this.cellIndexes != null) {
         this.doLayout(doc, model, this.cellIndexes, false);
      }

   }

   /**
    * Lays out exactly the given sheet indexes without filtering them through chooseCells.
    */
   public CellLayout(PrintDocument doc, Workbook model, int[] cellIndexes) {
      this.doLayout(doc, model, cellIndexes, false);
   }

   /**
    * Checks whether a layout can be made: it picks sheets the same way as chooseCells would for a
    * non-current print, then runs a fresh CellLayout in measure mode. It returns false when no
    * sheet qualifies or the measure run yields null.
    */
   public boolean tryLayout(PrintDocument doc, PrintOptions options, Workbook model) {
      int[] cellIndexes;
      if (options == null || !options.isEnabled()) {
         cellIndexes = this.selectCells(model);
      } else {
         cellIndexes = PrintPreview.collectSelectedIndexes(model);
      }

      return cellIndexes != null && (new CellLayout()).doLayout(doc, model, cellIndexes, true) != null;
   }

   /**
    * countOnly is always false here, so a non-measure call through doLayout always builds pages.
    */
   private int[] doLayout(PrintDocument doc, Workbook model, int[] cellIndexes, boolean measureOnly) {
      return this.layoutInternal(doc, model, cellIndexes, measureOnly, false);
   }

   private int[] layoutInternal(PrintDocument doc, Workbook model, int[] cellIndexes, boolean measureOnly, boolean countOnly) {
      // cellList is gathered only while EmbedSSUtil reports suspended; layoutRanges and the
      // suspended branch of computeScale read it afterwards.
      if (EmbedSSUtil.isSuspended()) {
         this.collectRegions(model, cellIndexes);
      }

      return this.dispatchLayout(doc, model, cellIndexes, measureOnly, countOnly);
   }

   /**
    * Returns the print scale as a factor. Without fit-to-page it is the stored percent divided by
    * 100, so 85 gives 0.85. With fit-to-page it estimates a factor from content size against fit
    * page counts, then lowers it in steps of 0.01 while trial layouts still need too many pages.
    * The settings keep the last trial percent when this returns.
    */
   public float computeScale(PrintSettings settings, SheetModel cells) {
      if (!settings.isFitToPage()) {
         return (float)settings.getScale() / 100.0F;
      } else {
         int yPageCount = settings.getFitHeight();
         int xPageCount = settings.getFitWidth();
         int printWidth = settings.getPrintWidth();
         int printHeight = settings.getPrintHeight();
         int index = cells.getIndex();
         // With no used cell at either corner the method returns 1.0 and skips the search.
         int[] start = SheetBounds.getOriginCell(cells);
         int[] end = SheetBounds.getLastCell(cells);
         if (start != null && end != null) {
            // The row bounds of the repeated title rows come from getStartCell and the column
            // bounds from getEndCell; -1 marks an unset bound.
            CellAddress printRange = settings.getStartCell();
            CellAddress titleRange = settings.getEndCell();
            int startRow = printRange == null ? -1 : printRange.getStartRow();
            int endRow = printRange == null ? -1 : printRange.getEndRow();
            int startCol = titleRange == null ? -1 : titleRange.getStartCol();
            int endCol = titleRange == null ? -1 : titleRange.getEndCol();
            int rowWidth = 0;
            int colWidth = 0;
            // rowWidth is the total width of the title columns and colWidth the total height of
            // the title rows, each used below as a per-page overhead.
            if (startCol != -1 && endCol != -1) {
               rowWidth = CellUtil.getColumnWidthSum(cells, startCol, endCol);
            }

            if (startRow != -1 && endRow != -1) {
               colWidth = CellUtil.getRowHeightSum(cells, startRow, endRow);
            }

            int width;
            int height;
            int[][] rect = (int[][])null;
            // While suspended, the size comes from the largest selected ranges found by
            // findBestRegion; rect[0] holds {width, height}, and rect[1] and rect[2] hold the
            // ranges used in the search loop.
            if (EmbedSSUtil.isSuspended()) {
               rect = this.findBestRegion(cells);
               width = rect[0][0];
               height = rect[0][1];
            } else {
               width = CellUtil.getColumnWidthSum(cells, start[1], end[1]);
               height = CellUtil.getRowHeightSum(cells, start[0], end[0]);
            }

            // Each horizontal page carries the row header and the repeated title columns. The used
            // width already contains the title columns once, so one copy is taken off. Example:
            // header 40, titles 100, two pages: width grows by (40 + 100) * 2 - 100 = 180.
            int headerWidth = settings.isShowHeaders() ? this.rowHeaderWidth(end[0]) : 0;
            width += (headerWidth + rowWidth) * xPageCount - rowWidth;
            int headerHeight = settings.isShowHeaders() ? this.headerInset(cells) : 0;
            height += (headerHeight + colWidth) * yPageCount - colWidth;
            // Each direction's factor is printable size times page count over content size. A
            // direction with no target count or no content gets Float.MAX_VALUE so the other
            // direction decides; if both do, the clamp below turns the result into 1.0.
            float[] readLayout = new float[2];
            if (xPageCount > 0 && width > 0) {
               readLayout[0] = (float)printWidth * (float)xPageCount / (float)width;
            } else {
               readLayout[0] = Float.MAX_VALUE;
            }

            if (yPageCount > 0 && height > 0) {
               readLayout[1] = (float)printHeight * (float)yPageCount / (float)height;
            } else {
               readLayout[1] = Float.MAX_VALUE;
            }

            // The smaller factor wins. Example: width 600 * 1 / 800 = 0.75, height 800 * 1 / 500 =
            // 1.6, so 0.75 is chosen.
            float readResult = readLayout[0] < readLayout[1] ? readLayout[0] : readLayout[1];
            // Truncates to two decimals to match the whole percent that setScale stores: 0.7583
            // becomes 75, then 0.75.
            int threshold = (int)(readResult * 100.0F);
            readResult = (float)threshold / 100.0F;
            // Fit-to-page only ever shrinks; a factor above 1 is cut to 100 percent.
            if (readResult > 1.0F) {
               readResult = 1.0F;
            }

            // 1: fit by the width region, 2: fit by the height region
            int edt = 0;
            int targetCount = 0;
            // While suspended only the limiting direction is checked. edt picks rect[1], the
            // widest range, with its column page count, or rect[2], the tallest range, with its
            // row page count.
            if (EmbedSSUtil.isSuspended()) {
               if (readLayout[0] < readLayout[1]) {
                  edt = 1;
                  targetCount = xPageCount;
               } else {
                  edt = 2;
                  targetCount = yPageCount;
               }
            }

            // Each pass writes the trial percent, refreshes the sheet overlay and reruns the
            // layout in measure mode at that scale. It stops once the page counts fit, otherwise
            // it steps down by 0.01. Example: 0.75 giving three pages across with two allowed
            // tries 0.74, then 0.73, and so on.
            while(readResult > 0.1) {
               settings.setScale((int)(readResult * 100.0F));
               OverlayUtil.forSheet(cells).refresh();
               if (EmbedSSUtil.isSuspended()) {
                  // With a region and measure mode, layoutRanges lays out that single range and
                  // returns {row pages, column pages}.
                  int[] counts = this.layoutRangesSimple(cells.getWorkbook(), new int[]{index}, rect[edt], true);
                  if ((edt == 1 ? counts[1] : counts[0]) <= targetCount) {
                     break;
                  }
               } else {
                  // layout with readResult as the fixed scale returns {row pages, column pages}
                  // for this one sheet.
                  int[] counts = this.layout(cells.getWorkbook(), new int[]{index}, readResult, true);
                  // A fit page count of zero or less leaves that direction unchecked. A null result
                  // also ends the search.
                  if (counts == null || (xPageCount <= 0 || counts[1] <= xPageCount) && (yPageCount <= 0 || counts[0] <= yPageCount)) {
                     break;
                  }
               }

               readResult = (float)((double)readResult - 0.01D);
            }

            // The search never goes below 10 percent; a loop that ran down past 0.1 is lifted back
            // to 0.1.
            if (readResult < 0.1) {
               readResult = 0.1F;
            }

            return readResult;
         } else {
            return 1.0F;
         }
      }
   }

   // The returned text ends with one char that holds its line count.
   public String wrapText(String text, int width, FontMetrics fm, boolean last) {
      // Tabs are turned into four spaces before any width is measured, so a tab takes the room of
      // four spaces.
      text = text.replaceAll("\t", "    ");
      // Fast path when the whole text fits: lines are counted from its newlines. Example: "a\nb"
      // with last false becomes "a\nb\n", and the marker char is 3, because the appended newline
      // counts one more line.
      if (fm.stringWidth(text) <= width) {
         int count = 1;

         for(int i = text.length() - 1; i >= 0; --i) {
            if (text.charAt(i) == '\n') {
               ++count;
            }
         }

         StringBuffer sb = new StringBuffer(text);
         if (!last) {
            sb.append('\n');
            ++count;
         }

         sb.append((char)count);
         return sb.toString();
      } else if (width < fm.charWidth(' ')) {
         return last ? String.valueOf((char)1) : String.valueOf('\n') + String.valueOf((char)2);
      } else {
         // General path. ASCII characters (code below 256) other than space gather into words,
         // tracked by wordStart and appended only when the word ends. Spaces and other characters
         // are appended one at a time and are the break points. sumWidth is the width of the
         // current output line.
         StringBuffer sb = new StringBuffer();
         int wordStart = -1;
         int sumWidth = 0;
         int len = text.length();
         int count = 1;
         char[] chs = text.toCharArray();

         for(int i = 0; i < len; ++i) {
            char ch = chs[i];
            int part = fm.charWidth(ch);
            boolean isAscii = (ch & 255) == ch;
            // An explicit newline flushes any pending word and starts a new line with zero width.
            if (ch == '\n') {
               if (wordStart != -1) {
                  sb.append(chs, wordStart, i - wordStart);
                  wordStart = -1;
               }

               sb.append('\n');
               ++count;
               sumWidth = 0;
            } else {
               sumWidth += part;
               // The current line overflows with this character.
               if (sumWidth > width) {
                  // The overflow falls on a break point. The pending word is flushed, and a
                  // newline is added unless this character alone fills the line (sumWidth equal to
                  // part means the line was empty before it).
                  if (ch == ' ' || !isAscii) {
                     if (wordStart != -1) {
                        sb.append(chs, wordStart, i - wordStart);
                        wordStart = -1;
                     }

                     if (sumWidth != part) {
                        sb.append('\n');
                        ++count;
                     }

                     // Spaces at a wrap point are dropped. The inner loop skips the run of spaces,
                     // and stepping i back before continue lets the next non-space character start
                     // the new line at width zero.
                     if (ch == ' ') {
                        while(i + 1 < len) {
                           ++i;
                           if (chs[i] != ' ') {
                              break;
                           }
                        }

                        --i;
                        sumWidth = 0;
                        wordStart = -1;
                        continue;
                     }

                     // A wide character that caused the wrap opens the new line with its own
                     // width.
                     sumWidth = part;
                  } else if (wordStart != -1) {
                     // move the whole word to a new line
                     while(i + 1 < len) {
                        ++i;
                        if ((chs[i] & 255) != chs[i] || chs[i] == ' ' || chs[i] == '\n') {
                           break;
                        }
                     }

                     // The newline is added only when the output is not already at the start of a
                     // line, so moving a word never leaves a blank line.
                     if (sb.length() >= 1 && sb.charAt(sb.length() - 1) != '\n') {
                        sb.append('\n');
                        ++count;
                     }

                     sumWidth = 0;

                     // The moved word is laid out again from its start, and a word wider than the
                     // line is split between characters. Example: width 30 with 10-wide characters
                     // splits a five-letter word after its third letter. Afterwards i steps back
                     // so the outer loop handles the character that ended the scan.
                     for(int j = wordStart; j < i; ++j) {
                        int charWidth = fm.charWidth(chs[j]);
                        sumWidth += charWidth;
                        if (sumWidth > width) {
                           sb.append('\n');
                           ++count;
                           sumWidth = charWidth;
                        }

                        sb.append(chs[j]);
                     }

                     wordStart = -1;
                     --i;
                     continue;
                  } else if (sumWidth == part) {
                     sb.append(ch).append('\n');
                     ++count;
                     sumWidth = 0;
                     continue;
                  } else {
                     // Otherwise the break goes before this character, which opens the next line
                     // with its own width.
                     sb.append('\n');
                     ++count;
                     sumWidth = part;
                  }
               } else if ((ch == ' ' || !isAscii) && wordStart != -1) {
                  // A break point under the width ends the pending word, which is appended before
                  // the break character.
                  sb.append(chs, wordStart, i - wordStart);
                  wordStart = -1;
               }

               // ASCII non-space characters start or extend a word; all other characters are
               // appended immediately and end any word.
               if (ch != ' ' && isAscii) {
                  if (wordStart == -1 && ch != ' ') {
                     wordStart = i;
                  }
               } else {
                  sb.append(ch);
                  wordStart = -1;
               }
            }
         }

         // A word still pending at the end of the text is flushed.
         if (wordStart != -1) {
            sb.append(chs, wordStart, len - wordStart);
         }

         // Non-last pieces end with a newline counted as one more line. splitLines makes up for it
         // by comparing against count - 1 for body text.
         if (!last) {
            sb.append('\n');
            ++count;
         }

         // The count is stored as a single trailing char, which is the format splitLines reads
         // back.
         sb.append((char)count);
         return sb.toString();
      }
   }

   // Splits wrapped text into page fragments; returns the lines left on the current page and that page.
   private Vector splitLines(char[] text, int line, int maxLine, Vector result, Vector val, boolean title) {
      // text is wrapText output: its last char is the line count and is never copied into a frame.
      int len = text.length;
      int count = 0;
      int i;
      int last;
      // Title text is compared with its full count and body text with count - 1, because the
      // body's last counted line is the empty one after its trailing newline. Example: 3 lines
      // left and a body count of 5 gives 3 < 4, so the body is split.
      if (line < (title ? text[len - 1] : text[len - 1] - 1)) {
         i = 0;

         // Each pass copies up to line newline-terminated lines into a frame whose slot 0 holds a
         // marker: 1 for a title, 2 for a body. Only the first fragment gets the marker; later
         // fragments keep the default zero char.
         for(last = 1; i < len - 1; last = 0) {
            count = 1;
            int n = i;

            while(i < len - 1 && count <= line) {
               if (text[i++] == '\n') {
                  ++count;
               }
            }

            char[] frame = new char[i - n + 1];
            if (last != 0) {
               frame[0] = (char)(title ? 1 : 2);
               last = 0;
            }

            System.arraycopy(text, n, frame, 1, i - n);
            val.add(frame);
            // Subtracting count leaves line at zero or below when the page is full. The page is
            // then added to result and a new page starts with maxLine lines.
            line -= count;
            if (line <= 0) {
               result.add(val);
               val = new Vector();
               line = maxLine;
            }
         }
      } else {
         // The text fits on the current page: one frame with the marker, holding every char except
         // the trailing count, and line drops by the full count.
         last = title ? 1 : 2;
         char[] frame = new char[len];
         frame[0] = (char)last;
         System.arraycopy(text, 0, frame, 1, len - 1);
         val.add(frame);
         line -= text[len - 1];
      }

      // The pair {remaining lines, current page} lets the caller carry on filling the same page.
      Vector ret = new Vector(2);
      ret.add(IntKeys.of(line));
      ret.add(val);
      return ret;
   }

   /**
    * Builds comment pages. Each entry of list holds a cell pointer at [0], a row at [1] and a
    * column at [2]. Cells are printed in row-then-column order, each as a wrapped title line
    * followed by its wrapped text, packed into pages of maxLine lines.
    */
   private ChartCellContent[] buildPages(int width, int height, SheetModel cells, int[][] list, PrintSettings printsettings) {
      ChartCellContent[] result = null;
      Workbook book = cells.getWorkbook();
      Font df;
      // The font comes from the workbook default style when there is one, else from the font
      // constants, and all widths below are measured with its metrics.
      if (book.getDefaultStyle() != null) {
         df = book.getDefaultStyle().font;
      } else {
         df = FontConstants.DEFAULT_FONT;
      }

      Font font = ValueUtil.createFont(df.getName(), df.getStyle(), df.getSize());
      FontMetrics fm = ValueUtil.getMetrics(font);
      // Sorts the caller's array in place by row, then by column.
      sortCells(list, 0, list.length - 1);
      // Lines per page come from the page height and the font's line height. Example: height 500
      // and ascent + leading + descent 20 give 25 lines; at least 1 line is always allowed.
      int maxLine = height / (fm.getAscent() + fm.getLeading() + fm.getDescent());
      if (maxLine < 1) {
         maxLine = 1;
      }

      // The wrap width is reduced by the wider of the two label strings.
      width -= Math.max(fm.stringWidth("\u5907\u6ce8:"), fm.stringWidth("\u5355\u5143\u683c:"));
      int line = maxLine;
      Vector pages = new Vector();
      Vector val = new Vector();

      for(int i = 0; i < list.length; ++i) {
         // Cells without media data add nothing to the pages.
         MediaObjectData mod = (MediaObjectData)cells.getCell(list[i][0]).getDataByPointer();
         if (mod != null) {
            String text;
            // With EmbedSSUtil.supported the title is row/column style: row index 2, column index
            // 1 gives "R3C2". Otherwise it is the column name followed by the 1-based row number.
            if (EmbedSSUtil.supported) {
               text = "R" + (list[i][1] + 1) + "C" + (list[i][2] + 1);
            } else {
               text = FormulaWriter.columnName(list[i][2]).concat(String.valueOf(list[i][1] + 1));
            }

            // The title is wrapped as a last piece, so it ends without a newline; the body below
            // is wrapped as a non-last piece.
            text = this.wrapText(text, width, fm, true);
            Vector titleResult = this.splitLines(text.toCharArray(), line, maxLine, pages, val, true);
            text = this.wrapText(mod.getText(), width, fm, false);
            int remaining = (Integer)titleResult.elementAt(0);
            Vector page = (Vector)titleResult.elementAt(1);
            // When the title used up the page, the page is closed so the body starts on a new one.
            if (remaining <= 0) {
               pages.add(page);
               page = new Vector();
               remaining = maxLine;
            }

            Vector textResult = this.splitLines(text.toCharArray(), remaining, maxLine, pages, page, false);
            line = (Integer)textResult.elementAt(0);
            val = (Vector)textResult.elementAt(1);
            // A page filled by the body is closed here, and the next cell starts on a new page.
            if (line <= 0) {
               pages.add(val);
               val = new Vector();
               line = maxLine;
            }
         }
      }

      // A partly filled last page is kept. If no cell had data, pages stays empty and a
      // zero-length array is returned.
      if (val.size() != 0) {
         pages.add(val);
      }

      int topBorder = 0;
      int bottomBorder = 0;
      // Header alignment 1 adds the header height to the bottom border and 0 adds it to the top
      // border; any other value adds it to neither. The bottom border uses the larger of the top
      // and bottom margins.
      if (printsettings.getHeaderAlignment() == 1) {
         topBorder = printsettings.getHorizontalMargin();
         bottomBorder = (int) Math.max(printsettings.getTopMargin(), printsettings.getBottomMargin()) + printsettings.getHeaderHeight();
      } else if (printsettings.getHeaderAlignment() == 0) {
         topBorder = printsettings.getHorizontalMargin() + printsettings.getHeaderHeight();
         bottomBorder = (int) Math.max(printsettings.getTopMargin(), printsettings.getBottomMargin());
      } else {
         topBorder = printsettings.getHorizontalMargin();
         bottomBorder = (int) Math.max(printsettings.getTopMargin(), printsettings.getBottomMargin());
      }

      int pageTotal = pages.size();
      result = new ChartCellContent[pageTotal];

      // Each page becomes a ChartCellContent created by ClassLoaderUtil from the class name
      // string. It is linked to the workbook file and sheet, given its line arrays and locked.
      for(int i = 0; i < pageTotal; ++i) {
         Vector page = (Vector)pages.elementAt(i);
         int lineCount = page.size();
         char[][] content = new char[lineCount][];

         for(int x = 0; x < lineCount; ++x) {
            content[x] = (char[])page.elementAt(x);
         }

         result[i] = ClassLoaderUtil.createInstance("b.a2.j.m.l", cells.getDocument().getAppContext());
         result[i].setSelectable(true);
         // setTopSpacing receives the scale factor: 80 percent gives 0.8.
         result[i].setTopSpacing((float)printsettings.getScale() / 100.0F);
         result[i].relink(cells.getDocument().getAppContext(), cells.getWorkbook().getFileName());
         result[i].setSheetIndex(cells.getIndex());
         result[i].setSimpleMode(true);
         result[i].setTopBorder(topBorder);
         result[i].setBottomBorder(bottomBorder);
         result[i].setContent(content);
         result[i].setLocked(true);
      }

      return result;
   }

   /**
    * Quicksort on [1], then [2], with the first element as pivot. Entries that sort before or
    * equal to the pivot move left and entries that sort after or equal move right into the hole
    * left by the last move. The pivot fills the final hole before both sides recurse.
    */
   private static void sortCells(int[][] obj, int left, int right) {
      if (left < right) {
         int i = left;
         int j = right;
         int[] s = obj[i];

         while(i < j) {
            while(i < j && (obj[j][1] > s[1] || obj[j][1] == s[1] && obj[j][2] > s[2])) {
               --j;
            }

            obj[i] = obj[j];

            while(i < j && (obj[i][1] < s[1] || obj[i][1] == s[1] && obj[i][2] < s[2])) {
               ++i;
            }

            obj[j] = obj[i];
         }

         obj[i] = s;
         sortCells(obj, left, i - 1);
         sortCells(obj, i + 1, right);
      }
   }

   // measureOnly returns the page counts of the first sheet; countOnly stops after counting the pages.
   private int[] layoutCells(Workbook model, int[] cellIndexes, float fixScale, boolean measureOnly, boolean countOnly) {
      int rowTitleHeight = 0;
      int colTitleWidth = 0;
      int firstCol = 0;
      // Outside measure mode, pageCount is reset here and then accumulated across all sheets,
      // including comment pages.
      if (!measureOnly) {
         this.pageCount = 0;
      }
      // Per-sheet arrays indexed by position k in cellIndexes. yPages and yPages2 hold the start
      // and end rows of each vertical page, and xPages and xPages2 hold the start and end columns.
      int count = cellIndexes.length;
      ChartCellContent[][] cellContent = new ChartCellContent[count][];
      int[] xPageCount = new int[count];
      int[] yPageCount = new int[count];
      Vector[] yPages = new Vector[count];
      Vector[] yPages2 = new Vector[count];
      Vector[] xPages = new Vector[count];
      Vector[] xPages2 = new Vector[count];
      int[] startCellIndex = new int[count];

      for(int i = 0; i < count; ++i) {
         yPages[i] = new Vector();
         yPages2[i] = new Vector();
         xPages[i] = new Vector();
         xPages2[i] = new Vector();
         // startCellIndex starts at Integer.MAX_VALUE, so the Math.min at the end leaves x * y
         // uncapped unless findStartCellIndex sets a value.
         startCellIndex[i] = 2147483647;
      }

      boolean[] defCol = new boolean[count];
      float[] scales = new float[count];
      int[] startRow = new int[count];
      int[] endRow = new int[count];
      int[] startCol = new int[count];
      int[] endCol = new int[count];
      boolean[] defRow = new boolean[count];
      boolean[] showHeader = new boolean[count];
      int[] mergeRow = new int[count];
      int[] mergeCol = new int[count];

      for(int k = 0; k < count; ++k) {
         SheetModel cells = model.getSheet(cellIndexes[k]);
         PrintSettings printSettings = model.getSheet(cellIndexes[k]).getPrintSettings();
         byte type = printSettings.getOutputMode();
         CellAddress printRange = printSettings.getStartCell();
         CellAddress titleRange = printSettings.getEndCell();
         startRow[k] = printRange == null ? -1 : printRange.getStartRow();
         startCol[k] = titleRange == null ? -1 : titleRange.getStartCol();
         endRow[k] = printRange == null ? -1 : printRange.getEndRow();
         endCol[k] = titleRange == null ? -1 : titleRange.getEndCol();
         showHeader[k] = printSettings.isShowHeaders();
         defRow[k] = printSettings.isCentered();
         defCol[k] = !printSettings.isColor();
         mergeRow[k] = printSettings.getRepeatRowCount();
         mergeCol[k] = printSettings.getRepeatColumnCount();
         int pageWidth = printSettings.getPrintWidth();
         int pageHeight = printSettings.getPrintHeight();
         // A negative fixScale uses the sheet's own settings: computeScale for fit-to-page, else
         // the stored percent. A non-negative fixScale, as passed by computeScale's trials, is
         // used as given.
         if (fixScale < 0.0F) {
            if (printSettings.isFitToPage()) {
               float scale = this.computeScale(printSettings, cells);
               scales[k] = scale;
               scale *= 100.0F;
               printSettings.setScale((int)scale);
               OverlayUtil.forSheet(cells).refresh();
            } else {
               scales[k] = (float)printSettings.getScale() / 100.0F;
            }
         } else {
            scales[k] = fixScale;
         }

         // The chosen factor is written back as a whole percent and the overlay refreshed before
         // any page is cut.
         printSettings.setScale((int)(scales[k] * 100.0F));
         OverlayUtil.forSheet(cells).refresh();
         String rangeName = printSettings.getRangeName();
         int[] lastCell = SheetBounds.getLastCell(cells);
         CellAddress namedRange = null;
         // A named print range is used when the name is non-empty and resolves. The assignment
         // inside the condition keeps the resolved range, and its end is then pushed out to the
         // last used cell.
         if (rangeName == null || rangeName.length() == 0 || (namedRange = PrintRangeManager.resolveRangeByName(model, rangeName)) == null) {
            // A sheet holding only objects prints as one page whose four bounds are EMPTY markers.
            if (cells.isObjectOnly()) {
               xPageCount[k] = 1;
               yPageCount[k] = 1;
               yPages[k].add(IntKeys.EMPTY);
               xPages[k].add(IntKeys.EMPTY);
               yPages2[k].add(IntKeys.EMPTY);
               xPages2[k].add(IntKeys.EMPTY);
            } else {
               // Output mode 1 builds comment pages for every commented cell. Page size is divided
               // by the scale so text measured at full size fills the scaled page. Example: 600
               // wide at 0.75 gives 800.
               if (type == 1) {
                  int[][] list = ((DocFlags)model.getSheet(cellIndexes[k]).getDocFlags()).getAllCommentCells();
                  if (list != null && list.length > 0) {
                     int width = (int)((float)pageWidth / scales[k]);
                     int height = (int)((float)pageHeight / scales[k]);
                     cellContent[k] = this.buildPages(width, height, cells, list, printSettings);
                     if (cellContent[k] != null && !measureOnly) {
                        this.pageCount += cellContent[k].length;
                     }
                  }
               }

               if (!measureOnly) {
                  startCellIndex[k] = PageNumberPainter.findStartCellIndex(cells);
               }

               // Outside measure mode a sheet with cells takes its pages from the merged break
               // arrays: each pair of neighbours gives a page from breaks[b] to breaks[b + 1] - 1.
               // Example: {0, 20, 45} gives rows 0-19 and 20-44. With no last cell the counts stay
               // 0.
               if (cells.hasCells() && !measureOnly) {
                  xPageCount[k] = 0;
                  yPageCount[k] = 0;
                  if (lastCell != null) {
                     int[] rowBreaks = PageNumberPainter.mergeHorizontalBreaks(cells);
                     int[] colBreaks = PageNumberPainter.mergeVerticalBreaks(cells);
                     int rowBreakCount = rowBreaks.length;
                     int colBreakCount = colBreaks.length;

                     for(int b = 0; b < rowBreakCount && b + 1 < rowBreakCount; ++b) {
                        ++yPageCount[k];
                        yPages2[k].add(IntKeys.of(rowBreaks[b + 1] - 1));
                        yPages[k].add(IntKeys.of(rowBreaks[b]));
                     }

                     for(int b = 0; b < colBreakCount && b + 1 < colBreakCount; ++b) {
                        ++xPageCount[k];
                        xPages2[k].add(IntKeys.of(colBreaks[b + 1] - 1));
                        xPages[k].add(IntKeys.of(colBreaks[b]));
                     }
                  }
               } else {
                  // Each direction starts with one page. Its start bound is added below, and its
                  // end bound after the fitting loop.
                  xPageCount[k] = 1;
                  yPageCount[k] = 1;
                  float colWidthSum = 0.0F;
                  // With no used cell the counts drop back to 0, so setLayoutData receives
                  // zero-length arrays and the placeholder bounds are not read.
                  if (lastCell == null) {
                     --xPageCount[k];
                     --yPageCount[k];
                     yPages[k].add(IntKeys.of(0));
                     xPages[k].add(IntKeys.of(firstCol));
                     yPages2[k].add(IntKeys.of(0));
                     xPages2[k].add(IntKeys.of(0));
                  } else {
                     int firstRow = 0;
                     firstCol = 0;
                     int[] span = SheetBounds.getSpanAt(cells, lastCell[0], lastCell[1]);
                     int lastRow = span[0];
                     int lastCol = span[1];

                     // Trailing hidden rows and columns are dropped from the last page, but never
                     // past the first row or column.
                     while(cells.isRowHidden(lastRow) && lastRow > firstRow) {
                        --lastRow;
                     }

                     while(cells.isColumnHidden(lastCol) && lastCol > firstCol) {
                        --lastCol;
                     }

                     yPages[k].add(IntKeys.of(firstRow));
                     xPages[k].add(IntKeys.of(firstCol));
                     // Manual breaks or row and column objects make pages come only from the break
                     // arrays. Each break inside (first, last + 1) closes the previous page at
                     // break - 1 and opens one at the break, and the last page closes at lastRow
                     // or lastCol. A null array leaves one page whose end equals its start.
                     if (this.hasConstraints(cells)) {
                        int[] rowBreaks = PageNumberPainter.mergeHorizontalBreaks(cells);
                        int[] colBreaks = PageNumberPainter.mergeVerticalBreaks(cells);
                        if (colBreaks != null) {
                           for(int b = 0; b < colBreaks.length; ++b) {
                              if (colBreaks[b] > firstCol && colBreaks[b] < lastCol + 1) {
                                 ++xPageCount[k];
                                 xPages2[k].add(IntKeys.of(colBreaks[b] - 1));
                                 xPages[k].add(IntKeys.of(colBreaks[b]));
                              }

                              if (colBreaks[b] > lastCol) {
                                 break;
                              }
                           }

                           xPages2[k].add(IntKeys.of(lastCol));
                        } else {
                           xPages2[k].add(IntKeys.of(firstCol));
                        }

                        if (rowBreaks != null) {
                           for(int b = 0; b < rowBreaks.length; ++b) {
                              if (rowBreaks[b] > firstRow && rowBreaks[b] < lastRow + 1) {
                                 ++yPageCount[k];
                                 yPages2[k].add(IntKeys.of(rowBreaks[b] - 1));
                                 yPages[k].add(IntKeys.of(rowBreaks[b]));
                              }

                              if (rowBreaks[b] > lastRow) {
                                 break;
                              }
                           }

                           yPages2[k].add(IntKeys.of(lastRow));
                        } else {
                           yPages2[k].add(IntKeys.of(firstRow));
                        }
                     } else {
                        // Without breaks pages are cut by size. headerHeight is the scaled column
                        // header height, and rowHeaderWidth fits row numbers up to lastRow.
                        int headerHeight = SheetLayoutUtils.getScaledDefaultSize(cells.getWorkbook(), scales[k]);
                        int rowHeaderWidth = SheetLayoutUtils.getRowHeaderWidth(cells.getWorkbook(), lastRow, scales[k]);
                        int pw;
                        if (showHeader[k]) {
                           pw = pageWidth - rowHeaderWidth;
                        } else {
                           pw = pageWidth;
                        }

                        // A first title column that alone fills the printable width turns repeated
                        // title columns off by setting startCol to -1.
                        if (this.zeroHiddenCol(cells, startCol[k], cells.getColumnWidth(startCol[k])) >= pw) {
                           startCol[k] = -1;
                        }

                        // Title widths are added until they reach pw; then the overflowing column
                        // and the one before it are taken off, and the title ends two columns
                        // back. Example: pw 300, title widths 100, 150, 100 from column 0 give 350
                        // at column 2, then 350 - 100 - 150 = 100 and endCol 0.
                        if (startCol[k] >= 0) {
                           boolean found = false;
                           colTitleWidth = 0;

                           for(int col = startCol[k]; col <= endCol[k] && !found; ++col) {
                              colTitleWidth += this.zeroHiddenCol(cells, col, cells.getColumnWidth(col));
                              if (colTitleWidth >= pw) {
                                 colTitleWidth = colTitleWidth - this.zeroHiddenCol(cells, col, cells.getColumnWidth(col)) - this.zeroHiddenCol(cells, col - 1, cells.getColumnWidth(col - 1));
                                 if (colTitleWidth < 0) {
                                    colTitleWidth = 0;
                                 }

                                 endCol[k] = col - 2;
                                 if (endCol[k] < 0) {
                                    endCol[k] = startCol[k];
                                 }

                                 found = true;
                              }
                           }

                           if (startCol[k] < firstCol) {
                              pw -= colTitleWidth;
                           }
                        }

                        // Scaled widths are clamped to pw, so a column wider than the page gets a
                        // page of its own. When the sum passes pw the page ends before this column
                        // and the next starts at it; --col counts it again. Example: pw 300, three
                        // 120-wide columns: 120, 240, 360, so column 2 opens page two.
                        for(int col = firstCol; col <= lastCol; ++col) {
                           float csWidth = (float)this.zeroHiddenCol(cells, col, cells.getColumnWidth(col)) * scales[k];
                           if (csWidth > (float)pw) {
                              csWidth = (float)pw;
                           }

                           colWidthSum += csWidth;
                           if (colWidthSum > (float)pw) {
                              ++xPageCount[k];
                              xPages2[k].add(IntKeys.of(col - 1));
                              xPages[k].add(IntKeys.of(col));
                              // Once a page break passes the title start, each later page reserves
                              // colTitleWidth for the repeated title columns.
                              if (startCol[k] >= 0 && startCol[k] < col) {
                                 int fullWidth;
                                 if (showHeader[k]) {
                                    fullWidth = pageWidth - rowHeaderWidth;
                                 } else {
                                    fullWidth = pageWidth;
                                 }

                                 pw = fullWidth - colTitleWidth;
                              }

                              colWidthSum = 0.0F;
                              --col;
                           }
                        }

                        // The last horizontal page always closes at lastCol.
                        xPages2[k].add(IntKeys.of(lastCol));
                        float rowHeightSum = 0.0F;
                        int ph;
                        if (showHeader[k]) {
                           ph = pageHeight - headerHeight;
                        } else {
                           ph = pageHeight;
                        }

                        // Rows follow the same title trimming and fitting as columns, with the
                        // header height taken off the page height when headers are shown.
                        if (startRow[k] >= 0) {
                           boolean found = false;

                           for(int row = startRow[k]; row <= endRow[k] && !found; ++row) {
                              rowTitleHeight += this.zeroHiddenRow(cells, row, cells.getRowHeight(row));
                              if (rowTitleHeight >= ph) {
                                 rowTitleHeight = rowTitleHeight - this.zeroHiddenRow(cells, row, cells.getRowHeight(row)) - this.zeroHiddenRow(cells, row - 1, cells.getRowHeight(row - 1));
                                 endRow[k] = row - 2;
                                 if (endRow[k] < 0) {
                                    endRow[k] = startRow[k];
                                 }

                                 found = true;
                              }
                           }

                           if (startRow[k] < firstRow) {
                              ph -= rowTitleHeight;
                           }
                        }

                        // Example: ph 200 with rows of 80 at scale 1.0: sums 80, 160, 240, so the
                        // third row opens a new vertical page and is counted again there.
                        for(int row = firstRow; row <= lastRow; ++row) {
                           float rsHeight = (float)this.zeroHiddenRow(cells, row, cells.getRowHeight(row)) * scales[k];
                           if (rsHeight > (float)ph) {
                              rsHeight = (float)ph;
                           }

                           rowHeightSum += rsHeight;
                           if (rowHeightSum > (float)ph) {
                              ++yPageCount[k];
                              yPages2[k].add(IntKeys.of(row - 1));
                              yPages[k].add(IntKeys.of(row));
                              if (startRow[k] >= 0 && startRow[k] < row) {
                                 int fullHeight;
                                 if (showHeader[k]) {
                                    fullHeight = pageHeight - headerHeight;
                                 } else {
                                    fullHeight = pageHeight;
                                 }

                                 ph = fullHeight - rowTitleHeight;
                              }

                              rowHeightSum = 0.0F;
                              --row;
                           }
                        }

                        yPages2[k].add(IntKeys.of(lastRow));
                     }
                  }
               }
            }
         } else {
            // The named range is extended to the last used cell, then cut into pages by
            // splitCellRange. Its result gives row starts and ends, column starts and ends, and
            // {row count, column count}.
            namedRange.setEndRow(lastCell[0]);
            namedRange.setEndCol(lastCell[1]);
            Vector ranges = new Vector();
            ranges.add(namedRange);
            Vector[] values = this.splitCellRange(model, pageWidth, pageHeight, cells, printSettings, scales[k], ranges);
            yPages[k] = values[0];
            yPages2[k] = values[1];
            xPages[k] = values[2];
            xPages2[k] = values[3];
            yPageCount[k] = (Integer)values[4].elementAt(0);
            xPageCount[k] = (Integer)values[4].elementAt(1);
            ranges.clear();
            if (type == 1) {
               // Comment pages cover only the comments inside the named range.
               int[][] list = ((DocFlags)model.getSheet(cellIndexes[k]).getDocFlags()).getCommentCells(namedRange.getStartRow(), namedRange.getStartCol(), namedRange.getEndRow(), namedRange.getEndCol());
               if (list != null) {
                  cellContent[k] = this.buildPages((int)((float)pageWidth / scales[k]), (int)((float)pageHeight / scales[k]), cells, list, printSettings);
                  if (cellContent[k] != null && !measureOnly) {
                     this.pageCount += cellContent[k].length;
                  }
               }
            }
         }
      }

      // Measure mode returns {row pages, column pages} of the first sheet only; no pages are built
      // and pageCount is not touched.
      if (measureOnly) {
         return new int[]{yPageCount[0], xPageCount[0]};
      } else {
         // Each sheet adds x * y pages, capped by its startCellIndex, on top of the comment pages
         // counted above. Example: 3 by 2 with a cap of 4 adds 4.
         for(int i = 0; i < count; ++i) {
            this.pageCount += Math.min(xPageCount[i] * yPageCount[i], startCellIndex[i]);
         }

         // countOnly stops after counting, leaving pages as it was.
         if (countOnly) {
            return null;
         } else {
            // One TableLayout per sheet gets its row and column bounds copied out of the vectors,
            // its comment pages, its scale and its possibly trimmed title bounds.
            this.pages = new TableLayout[count];

            for(int i = 0; i < count; ++i) {
               this.pages[i] = new TableLayout();
               this.pages[i].setCellFactory(this);
               int[] rs = new int[yPageCount[i]];
               int[] re = new int[yPageCount[i]];
               int[] cs = new int[xPageCount[i]];
               int[] ce = new int[xPageCount[i]];
               SheetModel cells = model.getSheet(cellIndexes[i]);

               for(int j = 0; j < xPageCount[i]; ++j) {
                  cs[j] = (Integer)xPages[i].elementAt(j);
                  ce[j] = (Integer)xPages2[i].elementAt(j);
               }

               for(int j = 0; j < yPageCount[i]; ++j) {
                  rs[j] = (Integer)yPages[i].elementAt(j);
                  re[j] = (Integer)yPages2[i].elementAt(j);
               }

               this.pages[i].setDimensions(yPageCount[i], xPageCount[i]);
               this.pages[i].setLayoutData(cells, rs, re, cs, ce, cellContent[i], scales[i]);
               this.pages[i].setCellRange(startRow[i], endRow[i], startCol[i], endCol[i]);
            }

            return null;
         }
      }
   }

   /**
    * Public entry to layoutCells with countOnly false; computeScale calls it with a trial scale in
    * measure mode.
    */
   public int[] layout(Workbook model, int[] cellIndexes, float fixScale, boolean measureOnly) {
      return this.layoutCells(model, cellIndexes, fixScale, measureOnly, false);
   }

   /**
    * Scans from the end, so the last matching position is returned; null or no match gives -1.
    */
   public int indexOf(int[] ints, int val) {
      if (ints == null) {
         return -1;
      } else {
         for(int i = ints.length - 1; i >= 0; --i) {
            if (ints[i] == val) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Lays out each selected range as its own block of pages. Range slots are indexed by i across
    * all sheets and sized from cellList.size(), while per-sheet values use k1. cellList must
    * therefore hold the ranges of every sheet in cellIndexes, in the same order as getCellRanges
    * returns them.
    */
   private int[] layoutRanges(Workbook model, int[] cellIndexes, int[] region, boolean measureOnly, boolean countOnly) {
      int rowTitleHeight = 0;
      int colTitleWidth = 0;
      if (!measureOnly) {
         this.pageCount = 0;
      }
      int count = this.cellList.size();
      int[] indexes = cellIndexes;
      int[] xPageCount = new int[count];
      int[] yPageCount = new int[count];
      int[] rangeSheets = new int[count];
      Vector[] yPages = new Vector[count];
      Vector[] yPages2 = new Vector[count];
      Vector[] xPages = new Vector[count];
      Vector[] xPages2 = new Vector[count];

      for(int k = 0; k < count; ++k) {
         yPages[k] = new Vector();
         yPages2[k] = new Vector();
         xPages[k] = new Vector();
         xPages2[k] = new Vector();
      }

      int i = 0;
      int count2 = indexes.length;
      ChartCellContent[][] cellContent = new ChartCellContent[count2][];
      boolean[] defCol = new boolean[count2];
      float[] scales = new float[count2];
      int[] startRow = new int[count2];
      int[] endRow = new int[count2];
      int[] startCol = new int[count2];
      int[] endCol = new int[count2];
      boolean[] defRow = new boolean[count2];
      boolean[] showHeader = new boolean[count2];
      int[] mergeRow = new int[count2];
      int[] mergeCol = new int[count2];

      for(int k1 = 0; k1 < count2; ++k1) {
         SheetModel cells = model.getSheet(indexes[k1]);
         PrintSettings settings = cells.getPrintSettings();
         int pageWidth = settings.getPrintWidth();
         int pageHeight = settings.getPrintHeight();
         byte type = settings.getOutputMode();
         CellAddress printRange = settings.getStartCell();
         CellAddress titleRange = settings.getEndCell();
         startRow[k1] = printRange == null ? -1 : printRange.getStartRow();
         startCol[k1] = titleRange == null ? -1 : titleRange.getStartCol();
         endRow[k1] = printRange == null ? -1 : printRange.getEndRow();
         endCol[k1] = titleRange == null ? -1 : titleRange.getEndCol();
         showHeader[k1] = settings.isShowHeaders();
         defRow[k1] = settings.isCentered();
         defCol[k1] = !settings.isColor();
         mergeRow[k1] = settings.getRepeatRowCount();
         mergeCol[k1] = settings.getRepeatColumnCount();
         // Fit-to-page is recomputed only outside measure mode; in measure mode the stored
         // percent, just set by computeScale, is used.
         if (settings.isFitToPage() && !measureOnly) {
            float scale = this.computeScale(settings, cells);
            scales[k1] = scale;
            scale *= 100.0F;
            settings.setScale((int)scale);
            OverlayUtil.forSheet(cells).refresh();
         } else {
            scales[k1] = (float)settings.getScale() / 100.0F;
         }

         if (!cells.isObjectOnly()) {
            // Comment cells of all ranges of one sheet are gathered into a growing array that
            // starts with 100 slots.
            int[][] comments = new int[100][];
            int commentCount = 0;
            Vector cellRanges = cells.getCellRanges();
            // In measure mode with a region, only one range is laid out, taken from region as
            // {startRow, startCol, endRow, endCol}.
            int size = measureOnly && region != null ? 1 : cellRanges.size();

            for(int selset = 0; selset < size; ++selset) {
               // rangeSheets records which sheet owns each range slot so the page-building loop
               // can find its settings.
               rangeSheets[i] = cells.getIndex();
               int startR;
               int startC;
               int endR;
               int endC;
               if (measureOnly && region != null) {
                  startR = region[0];
                  startC = region[1];
                  endR = region[2];
                  endC = region[3];
               } else {
                  CellRange range = (CellRange)cellRanges.elementAt(selset);
                  startR = range.getStartRow();
                  startC = range.getStartCol();
                  endR = range.getEndRow();
                  endC = range.getEndCol();
               }

               // In output mode 1 the array grows when free slots do not exceed the incoming
               // count, to the larger of double the size or the size needed. Example: 100 slots
               // with 95 used and 10 incoming grow to 200.
               if (type == 1) {
                  int[][] list = ((DocFlags)model.getSheet(indexes[k1]).getDocFlags()).getCommentCells(startR, startC, endR, endC);
                  if (list != null) {
                     if (comments.length - commentCount <= list.length) {
                        int[][] grown = new int[Math.max(comments.length * 2, commentCount + list.length)][];
                        System.arraycopy(comments, 0, grown, 0, commentCount);
                        comments = grown;
                     }

                     System.arraycopy(list, 0, comments, commentCount, list.length);
                     commentCount += list.length;
                  }
               }

               // Each range starts with one page in each direction, beginning at its own start row
               // and column.
               xPageCount[i] = 1;
               yPageCount[i] = 1;
               int colWidthSum = 0;
               yPages[i].add(IntKeys.of(startR));
               xPages[i].add(IntKeys.of(startC));
               int headerHeight = SheetLayoutUtils.getScaledDefaultSize(cells.getWorkbook(), scales[k1]);
               int rowHeaderWidth = SheetLayoutUtils.getRowHeaderWidth(cells.getWorkbook(), endR, scales[k1]);
               int pw;
               if (showHeader[k1]) {
                  pw = pageWidth - rowHeaderWidth;
               } else {
                  pw = pageWidth;
               }

               if (this.zeroHiddenCol(cells, startCol[k1], cells.getColumnWidth(startCol[k1])) >= pw) {
                  startCol[k1] = -1;
               }

               if (startCol[k1] >= 0) {
                  boolean isBreak = false;
                  colTitleWidth = 0;

                  for(int col = startCol[k1]; col <= endCol[k1] && !isBreak; ++col) {
                     colTitleWidth += this.zeroHiddenCol(cells, col, cells.getColumnWidth(col));
                     if (colTitleWidth >= pw) {
                        colTitleWidth = colTitleWidth - this.zeroHiddenCol(cells, col, cells.getColumnWidth(col)) - this.zeroHiddenCol(cells, col - 1, cells.getColumnWidth(col - 1));
                        if (colTitleWidth < 0) {
                           colTitleWidth = 0;
                        }

                        endCol[k1] = col - 2;
                        if (endCol[k1] < 0) {
                           endCol[k1] = startCol[k1];
                        }

                        isBreak = true;
                     }
                  }

                  // When the title columns end before the range starts, their full width is
                  // reserved. When they start before it but reach into it, only the title columns
                  // left of startC are reserved, with hidden ones counting 0. Example: titles 2-5
                  // with startC 4 reserve columns 3 and 2.
                  if (endCol[k1] < startC) {
                     pw -= colTitleWidth;
                  } else if (startCol[k1] < startC) {
                     // width of the title columns left of the range start
                     int titlePart = 0;

                     for(int col = startC - 1; col >= startCol[k1]; --col) {
                        titlePart += cells.isColumnHidden(col) ? 0 : cells.getColumnWidth(col);
                     }

                     pw -= titlePart;
                  }
               }

               // breakIndex points at the first manual column break strictly after startC; -1
               // means none applies.
               Vector hPageBreaks = cells.getColumnBreaks();
               Vector vPageBreaks = cells.getRowBreaks();
               int breakIndex = -1;
               if (hPageBreaks != null) {
                  int breakCount = hPageBreaks.size();

                  for(int k3 = 0; k3 < breakCount; ++k3) {
                     if (startC < (Integer)hPageBreaks.get(k3)) {
                        breakIndex = k3;
                        break;
                     }
                  }
               }

               // Widths are scaled, rounded to whole units and clamped to pw. A page is also
               // forced when the column equals the next manual break, after which breakIndex moves
               // on. Example: breaks {5, 12} from column 0 end a page at column 4, and column 5 is
               // counted again on the next page.
               for(int col = startC; col <= endC; ++col) {
                  int round = Math.round((float)this.zeroHiddenCol(cells, col, cells.getColumnWidth(col)) * scales[k1]);
                  if (round > pw) {
                     round = pw;
                  }

                  colWidthSum += round;
                  boolean b = breakIndex != -1 && breakIndex < hPageBreaks.size() && col == (Integer)hPageBreaks.elementAt(breakIndex);
                  if (colWidthSum > pw || b) {
                     if (b) {
                        ++breakIndex;
                     }

                     ++xPageCount[i];
                     xPages2[i].add(IntKeys.of(col - 1));
                     xPages[i].add(IntKeys.of(col));
                     if (startCol[k1] >= 0 && startCol[k1] < col) {
                        int fullWidth;
                        if (showHeader[k1]) {
                           fullWidth = pageWidth - rowHeaderWidth;
                        } else {
                           fullWidth = pageWidth;
                        }

                        pw = fullWidth - colTitleWidth;
                     }

                     colWidthSum = 0;
                     --col;
                  }
               }

               // The last horizontal page of the range closes at endC.
               xPages2[i].add(IntKeys.of(endC));
               int rowHeightSum = 0;
               int ph;
               if (showHeader[k1]) {
                  ph = pageHeight - headerHeight;
               } else {
                  ph = pageHeight;
               }

               if (startRow[k1] >= 0) {
                  boolean isBreak = false;

                  for(int row = startRow[k1]; row <= endRow[k1] && !isBreak; ++row) {
                     rowTitleHeight += this.zeroHiddenRow(cells, row, cells.getRowHeight(row));
                     if (rowTitleHeight >= ph) {
                        rowTitleHeight = rowTitleHeight - this.zeroHiddenRow(cells, row, cells.getRowHeight(row)) - this.zeroHiddenRow(cells, row - 1, cells.getRowHeight(row - 1));
                        endRow[k1] = row - 2;
                        if (endRow[k1] < 0) {
                           endRow[k1] = startRow[k1];
                        }

                        isBreak = true;
                     }
                  }

                  if (startRow[k1] < startR) {
                     ph -= rowTitleHeight;
                  }
               }

               // Row breaks follow the same rule as columns: the first break after startR forces a
               // page at that row.
               int rowBreakIndex = -1;
               if (vPageBreaks != null) {
                  int breakCount = vPageBreaks.size();

                  for(int k3 = 0; k3 < breakCount; ++k3) {
                     if (startR < (Integer)vPageBreaks.get(k3)) {
                        rowBreakIndex = k3;
                        break;
                     }
                  }
               }

               for(int row = startR; row <= endR; ++row) {
                  int round = Math.round((float)this.zeroHiddenRow(cells, row, cells.getRowHeight(row)) * scales[k1]);
                  if (round > ph) {
                     round = ph;
                  }

                  rowHeightSum += round;
                  boolean b = rowBreakIndex != -1 && rowBreakIndex < vPageBreaks.size() && row == (Integer)vPageBreaks.elementAt(rowBreakIndex);
                  if (rowHeightSum > ph || b) {
                     if (b) {
                        ++rowBreakIndex;
                     }

                     ++yPageCount[i];
                     yPages2[i].add(IntKeys.of(row - 1));
                     yPages[i].add(IntKeys.of(row));
                     if (startRow[k1] >= 0 && startRow[k1] < row) {
                        int fullHeight;
                        if (showHeader[k1]) {
                           fullHeight = pageHeight - headerHeight;
                        } else {
                           fullHeight = pageHeight;
                        }

                        ph = fullHeight - rowTitleHeight;
                     }

                     rowHeightSum = 0;
                     --row;
                  }
               }

               // Moving i on gives the next range its own slot.
               yPages2[i].add(IntKeys.of(endR));
               ++i;
            }

            // Comment pages are built once per sheet after all its ranges, trimmed to the used
            // length, and kept only outside measure mode.
            if (commentCount != 0) {
               if (commentCount != comments.length) {
                  int[][] trimmed = new int[commentCount][];
                  System.arraycopy(comments, 0, trimmed, 0, commentCount);
                  comments = trimmed;
               }

               ChartCellContent[] content = this.buildPages((int)((float)pageWidth / scales[k1]), (int)((float)pageHeight / scales[k1]), cells, comments, settings);
               if (content != null && !measureOnly) {
                  this.pageCount += content.length;
                  cellContent[k1] = content;
               }
            }
         } else {
            // An object-only sheet takes one slot with EMPTY bounds and a single page.
            rangeSheets[i] = cells.getIndex();
            xPageCount[i] = 1;
            yPageCount[i] = 1;
            yPages[i].add(IntKeys.EMPTY);
            xPages[i].add(IntKeys.EMPTY);
            yPages2[i].add(IntKeys.EMPTY);
            xPages2[i].add(IntKeys.EMPTY);
            ++i;
         }
      }

      // Measure mode returns {row pages, column pages} of the first slot only.
      if (measureOnly) {
         return new int[]{yPageCount[0], xPageCount[0]};
      } else {
         // Outside measure mode every range slot adds x * y pages to the comment pages already
         // counted.
         for(int k1 = 0; k1 < count; ++k1) {
            this.pageCount += xPageCount[k1] * yPageCount[k1];
         }

         if (countOnly) {
            return null;
         } else {
            this.pages = new TableLayout[count];

            for(int k1 = 0; k1 < count; ++k1) {
               this.pages[k1] = new TableLayout();
               this.pages[k1].setCellFactory(this);
               int[] rs = new int[yPageCount[k1]];
               int[] re = new int[yPageCount[k1]];
               int[] cs = new int[xPageCount[k1]];
               int[] ce = new int[xPageCount[k1]];
               SheetModel cells = model.getSheet(rangeSheets[k1]);

               for(int j = 0; j < xPageCount[k1]; ++j) {
                  cs[j] = (Integer)xPages[k1].elementAt(j);
                  ce[j] = (Integer)xPages2[k1].elementAt(j);
               }

               for(int j = 0; j < yPageCount[k1]; ++j) {
                  rs[j] = (Integer)yPages[k1].elementAt(j);
                  re[j] = (Integer)yPages2[k1].elementAt(j);
               }

               this.pages[k1].setDimensions(yPageCount[k1], xPageCount[k1]);
               // indexOf maps the slot's sheet back to its position in indexes to fetch that
               // sheet's scale and title bounds.
               int sheet = this.indexOf(indexes, rangeSheets[k1]);
               this.pages[k1].setLayoutData(cells, rs, re, cs, ce, (ChartCellContent[])null, scales[sheet]);
               this.pages[k1].setCellRange(startRow[sheet], endRow[sheet], startCol[sheet], endCol[sheet]);
               // comment pages follow the last range of their sheet
               if (cellContent[sheet] != null && (k1 == count - 1 || sheet != this.indexOf(indexes, rangeSheets[k1 + 1]))) {
                  this.pages[k1].setCells(cellContent[sheet]);
               }
            }

            return null;
         }
      }
   }

   /**
    * computeScale calls this in measure mode with one region; countOnly is always false here.
    */
   private int[] layoutRangesSimple(Workbook model, int[] cellIndexes, int[] region, boolean measureOnly) {
      return this.layoutRanges(model, cellIndexes, region, measureOnly, false);
   }

   // Returns row starts, row ends, column starts, column ends and the row and column page counts of the first range.
   private Vector[] splitCellRange(Workbook model, int width, int height, SheetModel cells, PrintSettings settings, float scale, Vector ranges) {
      // Only the first range's results are returned, and layoutCells passes exactly one range.
      int rowTitleHeight = 0;
      int colTitleWidth = 0;
      int count = ranges.size();
      int[] xPageCount = new int[count];
      int[] yPageCount = new int[count];
      Vector[] yPages = new Vector[count];
      Vector[] yPages2 = new Vector[count];
      Vector[] xPages = new Vector[count];
      Vector[] xPages2 = new Vector[count];
      boolean defCol = settings.isColor();
      boolean showHeader = settings.isShowHeaders();
      boolean defRow = settings.isCentered();
      CellAddress printRange = settings.getStartCell();
      CellAddress titleRange = settings.getEndCell();
      int startCol = titleRange == null ? -1 : titleRange.getStartCol();
      int startRow = printRange == null ? -1 : printRange.getStartRow();
      int endCol = titleRange == null ? -1 : titleRange.getEndCol();
      int endRow = printRange == null ? -1 : printRange.getEndRow();
      int mergeRow = settings.getRepeatRowCount();
      int mergeCol = settings.getRepeatColumnCount();

      for(int k = 0; k < count; ++k) {
         yPages[k] = new Vector();
         yPages2[k] = new Vector();
         xPages[k] = new Vector();
         xPages2[k] = new Vector();
      }

      for(int k = 0; k < count; ++k) {
         // A sheet without cells is cut by size unless it is picture-only or has breaks or row and
         // column objects, in which case only breaks cut it. A sheet with cells always uses breaks
         // alone.
         if (!cells.hasCells()) {
            xPageCount[k] = 1;
            yPageCount[k] = 1;
            int colWidthSum = 0;
            CellAddress range = (CellAddress)ranges.elementAt(k);
            int startR = range.getStartRow();
            int startC = range.getStartCol();
            int endR = range.getEndRow();
            // An end of -1 makes the range a single row or column.
            if (endR == -1) {
               endR = startR;
            }

            int endC = range.getEndCol();
            if (endC == -1) {
               endC = startC;
            }

            if (!cells.isPictureOnly()) {
               yPages[k].add(IntKeys.of(startR));
               xPages[k].add(IntKeys.of(startC));
               // The header height and row header width come from the unscaled helpers; only cell
               // sizes are multiplied by scale.
               if (!this.hasConstraints(cells)) {
                  int headerHeight = this.headerInset(cells);
                  int rowHeaderWidth = this.rowHeaderWidth(endR);
                  int pw;
                  if (showHeader) {
                     pw = width - rowHeaderWidth;
                  } else {
                     pw = width;
                  }

                  if (this.zeroHiddenCol(cells, startCol, cells.getColumnWidth(startCol)) >= pw) {
                     startCol = -1;
                  }

                  if (startCol >= 0) {
                     boolean found = false;
                     colTitleWidth = 0;

                     for(int col = startCol; col <= endCol && !found; ++col) {
                        colTitleWidth += this.zeroHiddenCol(cells, col, cells.getColumnWidth(col));
                        if (colTitleWidth >= pw) {
                           colTitleWidth = colTitleWidth - this.zeroHiddenCol(cells, col, cells.getColumnWidth(col)) - this.zeroHiddenCol(cells, col - 1, cells.getColumnWidth(col - 1));
                           if (colTitleWidth < 0) {
                              colTitleWidth = 0;
                           }

                           endCol = col - 2;
                           if (endCol < 0) {
                              endCol = startCol;
                           }

                           found = true;
                        }
                     }

                     if (startCol < startC) {
                        pw -= colTitleWidth;
                     }
                  }

                  // Same fitting as layoutRanges without manual breaks: the rounded width is
                  // clamped to pw, and --col counts the overflowing column again on the next page.
                  for(int col = startC; col <= endC; ++col) {
                     int round = Math.round((float)this.zeroHiddenCol(cells, col, cells.getColumnWidth(col)) * scale);
                     if (round > pw) {
                        round = pw;
                     }

                     colWidthSum += round;
                     if (colWidthSum > pw) {
                        ++xPageCount[k];
                        xPages2[k].add(IntKeys.of(col - 1));
                        xPages[k].add(IntKeys.of(col));
                        if (startCol >= 0 && startCol < col) {
                           int fullWidth;
                           if (showHeader) {
                              fullWidth = width - rowHeaderWidth;
                           } else {
                              fullWidth = width;
                           }

                           pw = fullWidth - colTitleWidth;
                        }

                        colWidthSum = 0;
                        --col;
                     }
                  }

                  xPages2[k].add(IntKeys.of(endC));
                  int rowHeightSum = 0;
                  int ph;
                  if (showHeader) {
                     ph = height - headerHeight;
                  } else {
                     ph = height;
                  }

                  if (startRow >= 0) {
                     boolean found = false;

                     for(int row = startRow; row <= endRow && !found; ++row) {
                        rowTitleHeight += this.zeroHiddenRow(cells, row, cells.getRowHeight(row));
                        if (rowTitleHeight >= ph) {
                           rowTitleHeight = rowTitleHeight - this.zeroHiddenRow(cells, row, cells.getRowHeight(row)) - this.zeroHiddenRow(cells, row - 1, cells.getRowHeight(row - 1));
                           endRow = row - 2;
                           if (endRow < 0) {
                              endRow = startRow;
                           }

                           found = true;
                        }
                     }

                     if (startRow < startR) {
                        ph -= rowTitleHeight;
                     }
                  }

                  for(int row = startR; row <= endR; ++row) {
                     int round = Math.round((float)this.zeroHiddenRow(cells, row, cells.getRowHeight(row)) * scale);
                     if (round > ph) {
                        round = ph;
                     }

                     rowHeightSum += round;
                     if (rowHeightSum > ph) {
                        ++yPageCount[k];
                        yPages2[k].add(IntKeys.of(row - 1));
                        yPages[k].add(IntKeys.of(row));
                        if (startRow >= 0 && startRow < row) {
                           int fullHeight;
                           if (showHeader) {
                              fullHeight = height - headerHeight;
                           } else {
                              fullHeight = height;
                           }

                           ph = fullHeight - rowTitleHeight;
                        }

                        rowHeightSum = 0;
                        --row;
                     }
                  }

                  yPages2[k].add(IntKeys.of(endR));
               } else {
                  int[] rowBreaks = PageNumberPainter.mergeHorizontalBreaks(cells);
                  int[] colBreaks = PageNumberPainter.mergeVerticalBreaks(cells);
                  // Breaks at or before startC are skipped because they would give an empty first
                  // page.
                  if (colBreaks != null) {
                     // This scan skips breaks at or before startC and stops at the first break
                     // beyond endC.
                     for(int b = 0; b < colBreaks.length && colBreaks[b] < endC + 1; ++b) {
                        if (colBreaks[b] <= startC) {
                           continue;
                        }

                        ++xPageCount[k];
                        xPages2[k].add(IntKeys.of(colBreaks[b] - 1));
                        xPages[k].add(IntKeys.of(colBreaks[b]));
                     }

                     xPages2[k].add(IntKeys.of(endC));
                  } else {
                     xPages2[k].add(IntKeys.of(startC));
                  }

                  if (rowBreaks != null) {
                     for(int b = 0; b < rowBreaks.length && rowBreaks[b] < endR + 1; ++b) {
                        if (rowBreaks[b] <= startR) {
                           continue;
                        }

                        ++yPageCount[k];
                        yPages2[k].add(IntKeys.of(rowBreaks[b] - 1));
                        yPages[k].add(IntKeys.of(rowBreaks[b]));
                     }

                     yPages2[k].add(IntKeys.of(endR));
                  } else {
                     yPages2[k].add(IntKeys.of(startR));
                  }
               }
            } else {
               // Picture-only sheets take pages from in-range breaks only, closing the last page
               // at the range end.
               int[] rowBreaks = PageNumberPainter.mergeHorizontalBreaks(cells);
               int[] colBreaks = PageNumberPainter.mergeVerticalBreaks(cells);
               xPageCount[k] = 1;
               yPageCount[k] = 1;
               yPages[k].add(IntKeys.of(startR));
               if (rowBreaks != null) {
                  for(int b = 0; b < rowBreaks.length; ++b) {
                     if (rowBreaks[b] > startR && rowBreaks[b] < endR + 1) {
                        ++yPageCount[k];
                        yPages2[k].add(IntKeys.of(rowBreaks[b] - 1));
                        yPages[k].add(IntKeys.of(rowBreaks[b]));
                     }

                     if (rowBreaks[b] > endR) {
                        break;
                     }
                  }

                  yPages2[k].add(IntKeys.of(endR));
               } else {
                  yPages2[k].add(IntKeys.of(startR));
               }

               xPages[k].add(IntKeys.of(startC));
               if (colBreaks != null) {
                  for(int b = 0; b < colBreaks.length; ++b) {
                     if (colBreaks[b] > startC && colBreaks[b] < endC + 1) {
                        ++xPageCount[k];
                        xPages2[k].add(IntKeys.of(colBreaks[b] - 1));
                        xPages[k].add(IntKeys.of(colBreaks[b]));
                     }

                     if (colBreaks[b] > endC) {
                        break;
                     }
                  }

                  xPages2[k].add(IntKeys.of(endC));
               } else {
                  xPages2[k].add(IntKeys.of(startC));
               }
            }
         } else {
            // Sheets with cells also take pages from breaks only; with no breaks each direction is
            // a single page ending at its start.
            int[] rowBreaks = PageNumberPainter.mergeHorizontalBreaks(cells);
            int[] colBreaks = PageNumberPainter.mergeVerticalBreaks(cells);
            CellAddress range = (CellAddress)ranges.elementAt(k);
            int startR = range.getStartRow();
            int startC = range.getStartCol();
            int endR = range.getEndRow();
            if (endR == -1) {
               endR = startR;
            }

            int endC = range.getEndCol();
            if (endC == -1) {
               endC = startC;
            }

            xPageCount[k] = 1;
            yPageCount[k] = 1;
            yPages[k].add(IntKeys.of(startR));
            if (rowBreaks != null) {
               for(int b = 0; b < rowBreaks.length; ++b) {
                  if (rowBreaks[b] > startR && rowBreaks[b] < endR + 1) {
                     ++yPageCount[k];
                     yPages2[k].add(IntKeys.of(rowBreaks[b] - 1));
                     yPages[k].add(IntKeys.of(rowBreaks[b]));
                  }

                  if (rowBreaks[b] > endR) {
                     break;
                  }
               }

               yPages2[k].add(IntKeys.of(endR));
            } else {
               yPages2[k].add(IntKeys.of(startR));
            }

            xPages[k].add(IntKeys.of(startC));
            if (colBreaks != null) {
               for(int b = 0; b < colBreaks.length; ++b) {
                  if (colBreaks[b] > startC && colBreaks[b] < endC + 1) {
                     ++xPageCount[k];
                     xPages2[k].add(IntKeys.of(colBreaks[b] - 1));
                     xPages[k].add(IntKeys.of(colBreaks[b]));
                  }

                  if (colBreaks[b] > endC) {
                     break;
                  }
               }

               xPages2[k].add(IntKeys.of(endC));
            } else {
               xPages2[k].add(IntKeys.of(startC));
            }
         }
      }

      // Result order is row starts, row ends, column starts, column ends, then {row count, column
      // count}.
      Vector pageCounts = new Vector(2);
      pageCounts.add(IntKeys.of(yPageCount[0]));
      pageCounts.add(IntKeys.of(xPageCount[0]));
      return new Vector[]{yPages[0], yPages2[0], xPages[0], xPages2[0], pageCounts};
   }

   /**
    * For each selected range, ranges spanning 1048576 rows or 16384 columns are cut to the last
    * used cell. It keeps the range with the largest total row height and the one with the largest
    * total column width, and the first such range wins a tie. With no ranges all values are zero.
    */
   private int[][] findBestRegion(SheetModel cells) {
      int[][] result = new int[3][];
      Vector cellRanges = cells.getCellRanges();
      int width = 0;
      int height = 0;
      int[] widthRange = new int[4];
      int[] heightRange = new int[4];
      int size = cellRanges.size();

      for(int k = 0; k < size; ++k) {
         CellRange range = (CellRange)cellRanges.elementAt(k);
         int startRow = range.getStartRow();
         int startCol = range.getStartCol();
         int endRow = range.getEndRow();
         int endCol = range.getEndCol();
         int rowCount = endRow - startRow + 1;
         int colCount = endCol - startCol + 1;
         int[] lastCell = SheetBounds.getLastCell(cells);
         if (lastCell != null) {
            if (rowCount == 1048576 && colCount == 16384) {
               endRow = lastCell[0];
               endCol = lastCell[1];
            } else if (rowCount == 1048576) {
               endRow = lastCell[0];
            } else if (colCount == 16384) {
               endCol = lastCell[1];
            }
         }

         // w holds the row height sum and h below the column width sum.
         int w = CellUtil.getRowHeightSum(cells, startRow, endRow);
         if (w > height) {
            height = w;
            heightRange[0] = startRow;
            heightRange[1] = startCol;
            heightRange[2] = endRow;
            heightRange[3] = endCol;
         }

         int h = CellUtil.getColumnWidthSum(cells, startCol, endCol);
         if (h > width) {
            width = h;
            widthRange[0] = startRow;
            widthRange[1] = startCol;
            widthRange[2] = endRow;
            widthRange[3] = endCol;
         }
      }

      // result[0] is {width, height}, result[1] the widest range and result[2] the tallest, each
      // as {startRow, startCol, endRow, endCol}.
      result[0] = new int[]{width, height};
      result[1] = widthRange;
      result[2] = heightRange;
      return result;
   }

   /**
    * Replaces cellList with the ranges of the given sheets, in the order the sheets are passed.
    */
   private void collectRegions(Workbook model, int[] index) {
      this.cellList = new Vector();

      for(int elem : index) {
         this.collectCell(model.getSheet(elem));
      }

   }

   /**
    * Changes the sheet's own CellRange objects in place: ranges spanning 1048576 rows or 16384
    * columns have their ends set to the last used cell.
    */
   private void collectCell(SheetModel cells) {
      Vector cellRanges = cells.getCellRanges();
      int size = cellRanges.size();

      for(int k = 0; k < size; ++k) {
         CellRange range = (CellRange)cellRanges.elementAt(k);
         int startRow = range.getStartRow();
         int startCol = range.getStartCol();
         int endRow = range.getEndRow();
         int endCol = range.getEndCol();
         int rowCount = endRow - startRow + 1;
         int colCount = endCol - startCol + 1;
         int[] lastCell = SheetBounds.getLastCell(cells);
         if (lastCell != null) {
            if (rowCount == 1048576 && colCount == 16384) {
               range.setEndRow(lastCell[0]);
               range.setEndCol(lastCell[1]);
            } else if (rowCount == 1048576) {
               range.setEndRow(lastCell[0]);
            } else if (colCount == 16384) {
               range.setEndCol(lastCell[1]);
            }
         }

         this.cellList.add(range);
      }

   }

   public void applyFlag(boolean showHeader) {
      boolean flag = showHeader;
   }

   public void applyVector(Vector vector) {
      if (vector == null) {
         return;
      }

      Vector list = vector;
   }

   /**
    * Returns only the active sheet, when it holds only objects, has a used cell, or prints
    * comments and has some; otherwise null.
    */
   public int[] getLayoutCells(Workbook model) {
      SheetModel activeSheet = model.getActiveSheet();
      if (activeSheet.isObjectOnly()) {
         return new int[]{activeSheet.getIndex()};
      } else if (SheetBounds.getLastCell(activeSheet) != null) {
         return new int[]{activeSheet.getIndex()};
      } else {
         return activeSheet.getPrintSettings().getOutputMode() == 1 && ((DocFlags)activeSheet.getDocFlags()).hasComments() ? new int[]{activeSheet.getIndex()} : null;
      }
   }

   /**
    * When option 0 is enabled, or isCurrent with mode 0, the preview selection is used. isCurrent
    * with mode 1 uses the active sheet, and everything else uses selectCells. The constructors
    * pass false and -1, so they get either the preview selection or selectCells.
    */
   private int[] chooseCells(Workbook model, PrintDocument doc, boolean isCurrent, int mode) {
      int[] cellIndexes;
      if (!doc.getOptions(0).isEnabled() && (!isCurrent || mode != 0)) {
         if (isCurrent && mode == 1) {
            cellIndexes = this.getLayoutCells(model);
         } else {
            cellIndexes = this.selectCells(model);
         }
      } else {
         cellIndexes = PrintPreview.collectSelectedIndexes(model);
      }

      return cellIndexes;
   }

   /**
    * Returns the selected sheets that have something to print, sorted by print order, or null when
    * none qualify.
    */
   public int[] selectCells(Workbook model) {
      int[] selecteds = model.getSelectedIndices();
      int[] selset = null;
      if (selecteds != null && selecteds.length > 0) {
         int totalCount = selecteds.length;
         int[] printOrders = new int[totalCount];
         int[] selectedCells = new int[totalCount];
         int count = 0;

         // A sheet qualifies when it holds only objects, has a used cell, or prints comments and
         // has some.
         for(int i = 0; i < totalCount; ++i) {
            SheetModel cells = model.getSheet(selecteds[i]);
            if (cells.isObjectOnly()) {
               selectedCells[count] = selecteds[i];
               printOrders[count++] = model.getSheetPrintOrder(selecteds[i]);
            } else if (SheetBounds.getLastCell(cells) != null) {
               selectedCells[count] = selecteds[i];
               printOrders[count++] = model.getSheetPrintOrder(selecteds[i]);
            } else if (cells.getPrintSettings().getOutputMode() == 1 && ((DocFlags)model.getSheet(selecteds[i]).getDocFlags()).hasComments()) {
               selectedCells[count] = selecteds[i];
               printOrders[count++] = model.getSheetPrintOrder(selecteds[i]);
            }
         }

         // No qualifying sheet gives null; an empty selection also leaves selset null.
         if (count == 0) {
            return null;
         }

         int[] orders = new int[count];
         selset = new int[count];
         System.arraycopy(printOrders, 0, orders, 0, count);
         System.arraycopy(selectedCells, 0, selset, 0, count);

         // selection sort by print order
         for(int i = 0; i < count - 1; ++i) {
            int min = i;

            for(int j = i + 1; j < count; ++j) {
               if (orders[j] < orders[min]) {
                  min = j;
               }
            }

            // Swapping orders and selset together keeps each sheet with its print order. Example:
            // orders {3, 1, 2} with sheets {7, 4, 9} become sheets {4, 9, 7}.
            if (min != i) {
               int temp = orders[min];
               orders[min] = orders[i];
               orders[i] = temp;
               temp = selset[min];
               selset[min] = selset[i];
               selset[i] = temp;
            }
         }
      }

      return selset;
   }

   /**
    * Chooses the layout path. App mode 0 with option 0 enabled always uses layoutCells.
    * layoutRanges is reached only with option 0 disabled, autoScale not paired with mode 0 or 1,
    * either suspended or autoScale with mode 2, and useDirect false.
    */
   private int[] dispatchLayout(PrintDocument doc, Workbook model, int[] cellIndexes, boolean measureOnly, boolean countOnly) {
      int[] readResult = null;
      if (model.getDocument().getAppContext().getMode() != 0 || !doc.getOptions(0).isEnabled()) {
         if (doc.getOptions(0).isEnabled() || this.autoScale && this.mode == 0 || this.autoScale && this.mode == 1) {
            readResult = this.layoutCells(model, cellIndexes, -1.0F, measureOnly, countOnly);
         } else if (!EmbedSSUtil.isSuspended() && (!this.autoScale || this.mode != 2)) {
            readResult = this.layoutCells(model, cellIndexes, -1.0F, measureOnly, countOnly);
         } else if (this.useDirect) {
            readResult = this.layoutCells(model, cellIndexes, -1.0F, measureOnly, countOnly);
         } else {
            readResult = this.layoutRanges(model, cellIndexes, (int[])null, measureOnly, countOnly);
         }
      } else {
         readResult = this.layoutCells(model, cellIndexes, -1.0F, measureOnly, countOnly);
      }

      return readResult;
   }

   /**
    * Hidden rows count as height 0 in every page-size sum.
    */
   private int zeroHiddenRow(SheetModel SheetDoc, int row, int rh) {
      if (SheetDoc.isRowHidden(row)) {
         rh = 0;
      }

      return rh;
   }

   /**
    * Hidden columns count as width 0 in every page-size sum.
    */
   private int zeroHiddenCol(SheetModel SheetDoc, int col, int cw) {
      if (SheetDoc.isColumnHidden(col)) {
         cw = 0;
      }

      return cw;
   }

   /**
    * Width of the row-number header, measured with a bold default font two points larger. Numbers
    * up to three digits get five zero widths; longer ones get digits + 2. Example: maxRow 9999
    * gives "10000", 5 digits, so 7 zero widths.
    */
   private int rowHeaderWidth(int maxRow) {
      int width = 0;
      Font idf = FontConstants.getDefaultFont();
      Font font = new Font(idf.getName(), Font.BOLD, idf.getSize() + 2);
      int rn = String.valueOf(maxRow + 1).length();
      if (rn > 3) {
         width = Math.round((float)ValueUtil.getMetrics(font).stringWidth("0") * (float)(rn + 2));
      } else {
         width = Math.round(ValueUtil.getMetrics(font).stringWidth("0") * 5.0F);
      }

      return width;
   }

   /**
    * The workbook's header width counts only when the sheet reports a header inset; otherwise 0.
    */
   private int headerInset(SheetModel SheetDoc) {
      int width = 0;
      if (SheetDoc.hasHeaderInset()) {
         width = SheetDoc.getWorkbook().getHeaderWidth();
      }

      return width;
   }

   /**
    * True when the sheet has any column or row break or any column or row object; it selects the
    * break-driven path in the layouts.
    */
   private boolean hasConstraints(SheetModel cells) {
      Vector hPageBreaks = cells.getColumnBreaks();
      Vector vPageBreaks = cells.getRowBreaks();
      Vector hCells = cells.getColumnObjects();
      Vector vCells = cells.getRowObjects();
      boolean hasConstraints = false;
      if (hPageBreaks != null && hPageBreaks.size() > 0 || vPageBreaks != null && vPageBreaks.size() > 0 || hCells != null && hCells.size() > 0 || vCells != null && vCells.size() > 0) {
         hasConstraints = true;
      }

      return hasConstraints;
   }

   public int getPageCount() {
      return this.pageCount;
   }

   public int[] getCellIndexes() {
      return this.cellIndexes;
   }

   public LayoutPage[] getPages() {
      return this.pages;
   }

   /**
    * Resets and drops every page, then disposes pooled objects from the bottom up to the first
    * empty slot, leaving the pool empty with poolSize -1.
    */
   public void release() {
      if (this.pages != null) {
         for(int i = this.pages.length - 1; i >= 0; --i) {
            if (this.pages[i] != null) {
               this.pages[i].reset();
               this.pages[i] = null;
            }
         }

         this.pages = null;
      }

      if (this.pool != null) {
         int length = this.pool.length;

         for(int i = 0; i < length && this.pool[i] != null; ++i) {
            this.pool[i].dispose();
            this.pool[i] = null;
         }

         this.pool = null;
         this.poolSize = -1;
      }
   }

   /**
    * Pops the top pooled object when there is one, otherwise creates a new one from the class name
    * string.
    */
   public ChartCellContent obtain(AppContext appContext) {
      if (this.poolSize < 0) {
         return ClassLoaderUtil.createInstance("b.a2.j.m.l", appContext);
      } else {
         ChartCellContent cell = this.pool[this.poolSize];
         this.pool[this.poolSize] = null;
         --this.poolSize;
         return cell;
      }
   }

   /**
    * Resets the cell, then pushes it. The pool starts with 5 slots and grows by 5 when the next
    * slot would reach its end. Example: length 5 with poolSize 4 grows to 10 before storing at
    * index 5.
    */
   public void recycle(ChartCellContent cell) {
      if (cell != null) {
         cell.reset();
         if (this.pool == null) {
            this.pool = new ChartCellContent[5];
         } else {
            int length = this.pool.length;
            if (this.poolSize + 1 >= length) {
               ChartCellContent[] oldPool = this.pool;
               this.pool = new ChartCellContent[length + 5];
               System.arraycopy(oldPool, 0, this.pool, 0, length);
            }
         }

         ++this.poolSize;
         this.pool[this.poolSize] = cell;
      }
   }

   /**
    * Adds up the cell counts of all non-null pages; pages must have been built first.
    */
   public int totalSize() {
      int size = 0;
      LayoutPage[] pages = this.pages;
      int length = pages.length;

      for(int i = 0; i < length; ++i) {
         LayoutPage page = pages[i];
         if (page != null) {
            size += page.getCellCount();
         }
      }

      return size;
   }

   /**
    * Replaces the page array outright; pageCount is left as it is.
    */
   public void setPages(LayoutPage[] pages) {
      this.pages = pages;
   }
}
