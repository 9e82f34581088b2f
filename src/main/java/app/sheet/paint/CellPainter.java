/*
 * Paints spreadsheet cell content onto a Graphics or into an image, and works out which sheet rows
 * of a cell fit a given height. Every painting call and every setter first fetches a
 * BorderRenderer from a static pool through acquirePainter, keyed by the calling thread and the
 * AppContext identity. As a result, settings such as grid, fit or highlight only reach later
 * paints made from the same thread with the same context. startPainterFor and stopPainterFor
 * attach and detach a pooled painter to the current thread, and releaseAll disposes every painter
 * and drops the pool. The row helpers return clones restricted to a row range and leave the given
 * cell unchanged.
 */
package app.sheet.paint;

import app.sheet.paint.render.BorderRenderer;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.ChartCellContent;
import emo.doors.FontConstants;
import emo.doors.DocumentModel;
import emo.doors.CellAttribute;
import emo.system.AppContext;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Paints cells.
 */
public class CellPainter {
   /**
    * Raw list of BorderRenderer instances, shared by all threads and guarded by the class lock in
    * the synchronized methods. It is set to null by releaseAll and rebuilt lazily by
    * acquirePainter or startPainterFor.
    */
   private static ArrayList pool = new ArrayList();
   /**
    * Holds the painter most recently created by acquirePainter. It is also in the pool, and
    * releaseAll disposes it.
    */
   private static BorderRenderer sharedPainter;
   /**
    * Only cleared by releaseAll; paintCellContent uses a local of the same name instead.
    */
   private static ChartCellContent activeCell;

   private static int cellWidth(ChartCellContent cell) {
      if (cell == null) {
         return 0;
      } else {
         return cell.getWidth();
      }
   }

   /**
    * A null cell yields -1, so callers comparing a non-negative height against it take their
    * early-return path.
    */
   private static int cellHeight(ChartCellContent cell) {
      if (cell == null) {
         return -1;
      } else {
         return cell.getHeight();
      }
   }

   public static void attachContainer(AppContext app, Container container) {
      BorderRenderer painter = acquirePainter(app);
      painter.setContainer(container);
   }

   /**
    * Returns at least height. It walks rows from startRow and returns the first running total of
    * scaled row heights that reaches height, so a slice never ends mid-row. For example, with
    * scale 1, rows of 20 and height 50, the totals are 20, 40, 60, and the result is 60. It
    * returns height unchanged when height already covers the cell, when startRow lies outside the
    * cell's rows, or when the remaining rows sum to less than height.
    */
   public static int sumRowHeights(ChartCellContent cell, int startRow, int height) {
      if (height >= cellHeight(cell)) return height;
      int lowerBound = cell.getStartRow();
      int upperBound = cell.getEndRow();

      if (startRow > upperBound || startRow < lowerBound)
         return height;

      int accumulatedHeight = 0;

      SheetModel sheet = cell.getSheet();
      float rowScale = cell.getScaleY();

      for (int dRow = startRow; dRow <= upperBound; dRow++) {
         // Each row height is scaled and truncated separately, so the total can differ from
         // scaling the sum.
         accumulatedHeight += (int) (rowScale * sheet.getRowHeight(dRow));

         if (accumulatedHeight >= height) {
            return accumulatedHeight;
         }
      }

      return height;
   }

   /**
    * Returns a clone covering startRow up to the last row that fits in splitHeight. The given cell
    * itself is returned when it already fits or when startRow is outside its rows, and null is
    * returned when not even one row fits.
    */
   public static ChartCellContent sliceRows(ChartCellContent cell, int startRow,
         int splitHeight, boolean strict) {
      if (cell == null) {
         return null;
      }
      if (splitHeight >= cellHeight(cell)) {
         return cell;
      }
      int frozenR1 = cell.getStartRow();
      int frozenR2 = cell.getEndRow();

      if (startRow > frozenR2 || startRow < frozenR1) {
         return cell;
      }

      SheetModel sheet = cell.getSheet();
      float scale = cell.getScaleY();
      int accHeight = 0,
            splitRow;

      for (splitRow = startRow; splitRow <= frozenR2; splitRow++) {
         accHeight += (int) (scale * sheet.getRowHeight(splitRow));

         // Overshoot: the row that crossed the limit is dropped. With rows of 20 and splitHeight
         // 50, row startRow+2 reaches 60, so splitRow becomes startRow+1. When strict is set and
         // the very first row is too tall, that row is kept so the slice is never empty.
         if (accHeight > splitHeight) {
            splitRow = (strict && splitRow == startRow) ? splitRow : splitRow - 1;
            break;
         } else if (accHeight == splitHeight) {
            break;
         }
      }

      ChartCellContent clonedCell = (ChartCellContent) ((CellAttribute) cell).clone();

      // Reached only when the first row overshoots without strict, which leaves splitRow at
      // startRow-1.
      if (startRow > splitRow) {
         clonedCell.setStartRow(startRow);
         clonedCell.setEndRow(splitRow);
         return null;
      } else {
         clonedCell.setStartRow(startRow);
         // If the loop ran past the last row without breaking, splitRow is frozenR2+1 here and is
         // pulled back into range.
         if (splitRow > frozenR2) {
            splitRow = frozenR2;
         }
         clonedCell.setEndRow(splitRow);
         return clonedCell;
      }
   }

   /**
    * Returns a clone whose rows are the overlap of [startRow, endRow] with the cell's own rows, or
    * null when they do not overlap. For example, cell rows 5..9 with a request of 3..7 give 5..7.
    */
   public static ChartCellContent clipRows(ChartCellContent cell, int startRow, int endRow) {
      if (cell == null) {
         return null;
      }
      int frozenR1 = cell.getStartRow();
      int frozenR2 = cell.getEndRow();

      if (startRow > frozenR2) {
         return null;
      }
      if (endRow < frozenR1) {
         return null;
      }

      int beginRow = startRow < frozenR1 ? frozenR1 : startRow;
      int finalRow = endRow > frozenR2 ? frozenR2 : endRow;

      ChartCellContent clonedCell = (ChartCellContent) ((CellAttribute) cell).clone();
      if (beginRow > finalRow) {
         return null;
      }

      clonedCell.setStartRow(beginRow);
      clonedCell.setEndRow(finalRow);
      return clonedCell;
   }

   /**
    * Returns the cell to no rotation and unit scale in both axes, with the uniform flag off. The
    * cell is changed in place.
    */
   public static void resetStyle(ChartCellContent cell) {
      cell.setRotation(0);
      cell.setUniformScale(false);
      cell.setScale(1.0F);
      cell.setScaleX(1.0F);
      cell.setScaleY(1.0F);
   }

   /**
    * Composes two display styles into a clone of overlay, leaving both inputs unchanged. If either
    * input is null, the other is returned as is.
    */
   public static ChartCellContent mergeStyles(AppContext app, ChartCellContent base, ChartCellContent overlay) {
      if (base == null) return overlay;
      if (overlay == null) return base;

      ChartCellContent merged = (ChartCellContent) ((CellAttribute) overlay).clone();
      // The merged scale is always stored per axis. Each factor comes from the single uniform
      // scale when that side's flag is set, and from the per-axis values otherwise.
      merged.setUniformScale(false);

      if (base.isUniformScale()) {
         if (overlay.isUniformScale()) {
            merged.setScaleX(overlay.getScale() * base.getScale());
            merged.setScaleY(overlay.getScale() * base.getScale());
         } else {
            merged.setScaleX(overlay.getScaleX() * base.getScale());
            merged.setScaleY(overlay.getScaleY() * base.getScale());
         }
      } else if (overlay.isUniformScale()) {
         merged.setScaleX(overlay.getScale() * base.getScaleX());
         merged.setScaleY(overlay.getScale() * base.getScaleY());
      } else {
         merged.setScaleX(overlay.getScaleX() * base.getScaleX());
         merged.setScaleY(overlay.getScaleY() * base.getScaleY());
      }

      // The sum wraps once, so with inputs 0..3 it stays in 0..3. For example, 3 + 2 gives 5,
      // which becomes 1.
      int rotation = overlay.getRotation() + base.getRotation();
      rotation = (rotation >= 4) ? (rotation - 4) : rotation;
      merged.setRotation(rotation);

      // The merged clone keeps overlay's other attributes but is bound to base's document.
      merged.bindDocument(app, base.getDocumentId());

      return merged;
   }

   public static void setSplitFlag(AppContext app, boolean splitted) {
      BorderRenderer painter = acquirePainter(app);
      painter.setSplitFlag(splitted);
   }

   public static void setShowGrid(AppContext app, boolean show) {
      BorderRenderer painter = acquirePainter(app);
      painter.setShowGrid(show);
   }

   public static void setFitWidth(AppContext app, boolean keep) {
      BorderRenderer painter = acquirePainter(app);
      painter.setFitWidth(keep);
   }

   public static void setFitHeight(AppContext app, boolean keep) {
      BorderRenderer painter = acquirePainter(app);
      painter.setFitHeight(keep);
   }

   /**
    * Reports the state of the painter belonging to the calling thread and this context. It may
    * create that painter first.
    */
   public static boolean isReady(AppContext app) {
      BorderRenderer painter = acquirePainter(app);
      return painter.isReady();
   }

   /** Tells the window's painter whether it draws for printing (the print preview) or the screen. */
   public static void setPrinting(AppContext app, boolean printing) {
      BorderRenderer painter = acquirePainter(app);
      painter.setPrinting(printing);
   }

   public static boolean isHighlight(AppContext app) {
      return acquirePainter(app).isHighlight();
   }

   public static void setHighlight(AppContext app, boolean highlight) {
      acquirePainter(app).setHighlight(highlight);
   }

   public static void setVisibleFlag(AppContext app, boolean visible) {
      BorderRenderer painter = acquirePainter(app);
      painter.setVisibleFlag(visible);
   }

   /**
    * Paints at unit scale by delegating to paintCellScaled.
    */
   public static void paintCell(Workbook book, Graphics g, Rectangle clip,
         ChartCellContent cell, boolean isActiveCell) {

      paintCellScaled(book, g, clip, cell, isActiveCell, 1.0F);
   }

   /**
    * Paint a cell with a scale.
    *
    * @param book a book contains the cell.
    * @param g the <code>Graphics</code> device used to paint the cell.
    * @param clip the display area of the cell.
    * @param cell the cell to paint.
    * @param isActiveCell whether the painted area is fitted to the cell's own size.
    * @param scale the scale of display.
    */
   public static void paintCellScaled(Workbook book, Graphics g, Rectangle clip,
         ChartCellContent cell, boolean isActiveCell, float scale) {
      final AppContext app = book.getOwner().getAppContext();
      // The sheet x offset is applied only when the cell carries a sheet offset and its sheet's
      // view options enable offsets; otherwise it is 0.
      int xoffSet = (cell.hasSheetOffset() ? (cell.getSheet().getViewOptions().isOffsetEnabled()) ? ValueUtil.SHEET_X_OFFSET : 0 : 0);
      paintCellInRect(app, book, g, clip, cell, isActiveCell, scale, scale, xoffSet);
   }

   public static void paintCellAt(AppContext app, Workbook book, Graphics g,
         int xoffSet, int yoffSet, int width, int height,
         ChartCellContent cell, boolean isActiveCell, float scale) {
      // Unlike paintCellScaled, the caller's xoffSet and yoffSet here are the paint-area origin,
      // and the sheet offset is derived separately.
      int sheetOffset = (cell.hasSheetOffset() ? (cell.getSheet().getViewOptions().isOffsetEnabled()) ? ValueUtil.SHEET_X_OFFSET : 0 : 0);
      paintCellContent(app, book, g, xoffSet, yoffSet, width, height, cell,
            isActiveCell, scale, scale, sheetOffset);
   }

   public static void paintCellInRect(AppContext app, Workbook book, Graphics g,
         Rectangle clip, ChartCellContent cell, boolean isActiveCell,
         float xscale, float yscale, int xoffSet) {
      int clipX = clip.x;
      int clipY = clip.y;
      int clipWidth = clip.width;
      int clipHeight = clip.height;
      paintCellContent(app, book, g, clipX, clipY, clipWidth, clipHeight, cell, isActiveCell, xscale, yscale, xoffSet);

      return;
   }

   /**
    * Paint a cell in a rectangle area with a scale.
    *
    * @param app the <code>AppContext</code> of the application.
    * @param book a book contains the cell.
    * @param g the <code>Graphics</code> device used to paint the cell.
    * @param clipX the x of the display area of the cell.
    * @param clipY the y of the display area of the cell.
    * @param clipWidth the width of the display area of the cell.
    * @param clipHeight the height of the display area of the cell.
    * @param cell the cell to paint.
    * @param isActiveCell whether the painted area is fitted to the cell's own size.
    * @param xscale the horizontal scale of display.
    * @param yscale the vertical scale of display.
    * @param xoffSet the horizontal offset passed to the renderer.
    */
   public static void paintCellContent(AppContext app, Workbook book,
         Graphics g, int clipX, int clipY, int clipWidth, int clipHeight,
         ChartCellContent cell, boolean isActiveCell,
         float xscale, float yscale, int xoffSet) {

      // When the cell's document is found, its workbook replaces the book argument. The argument
      // is only used as a fallback.
      DocumentModel doc = app.getDocumentManager().getDocument(cell.getDocumentId());
      if (doc != null)

         book = doc.getWorkbook();

      SheetModel sheet = cell.getSheet();
      if (book != null && sheet == null) {
         sheet = book.getActiveSheet();
      }

      if (book == null || sheet == null) return;

      // Notes view draws plain text rows instead of running the renderer, then returns.
      if (cell.isNotesView()) {
         Shape oldClip = g.getClip();
         Color oldColor = g.getColor();

         // each row: first char is the label kind, the rest is the text
         char[][] texts = cell.getNoteTexts();
         if (texts == null) {
            return;
         }
         
         // The smaller of the two scales is used, so text never grows beyond either axis.
         float scale = (xscale > yscale) ? yscale : xscale;

         g.setColor(Color.BLACK);

         Font font = null;
         if (book.getDisplayStyle() != null) {
            font = book.getDisplayStyle().font;
         } else {
            font = FontConstants.DEFAULT_FONT;
         }
         FontMetrics matrix = ValueUtil.getFontMetrics(ValueUtil.createFont(font.getName(), font.getStyle(), (int) (font.getSize() * scale)));
         Font boldFont = new Font(font.getName(), font.getStyle() | Font.BOLD, (int) (font.getSize() * scale));
         FontMetrics boldMatrix = ValueUtil.getFontMetrics(boldFont);
         int stringHeight = matrix.getAscent() + matrix.getDescent() + matrix.getLeading();
         // The text column starts after the wider of the two bold labels, so both labels can be
         // right-aligned against it.
         int drawX = (int) (cell.getX() * scale) +
               Math.max(boldMatrix.stringWidth("备注:"),
                     boldMatrix.stringWidth("单元格:")); //消息提示的x 坐标
         int drawY = (int) (cell.getY() * scale) + matrix.getAscent(); //消息提示的y 坐标
         String str;
         for (int i = 0; i < texts.length; i++) {

            // The first char of each row selects a label: code 1 and code 2 each give one label,
            // and any other code gives no label.
            str = (texts[i][0] == 1) ? "单元格:" : (texts[i][0] == 2) ? "备注:" : "";
            if (str.length() != 0) {
               g.setFont(boldFont);
               g.drawString(str, drawX - boldMatrix.stringWidth(str), drawY);
            }
            // Text lines use the regular font at the same scaled size as the metrics measured
            // above.
            g.setFont(new Font(font.getName(), font.getStyle(), (int) (font.getSize() * scale)));
            int start = 1;
            int j;
            // The text starts at index 1 after the kind char. Each '\n' ends a line and moves
            // drawY down by one line height, and empty lines only advance drawY.
            for (j = 1; j < texts[i].length; j++) {
               if (texts[i][j] == '\n') {
                  if (j > start) {
                     g.drawChars(texts[i], start, j - start, drawX, drawY);
                  }
                  drawY += stringHeight;
                  start = j + 1;
               }
            }
            if (j > start) {
               g.drawChars(texts[i], start, j - start, drawX, drawY);
            }
            drawY += stringHeight;
         }

         // Colour and clip are restored so the caller's Graphics is left as it was before the
         // notes were drawn.
         g.setColor(oldColor);
         g.setClip(oldClip);

         return;
      }
      Color oldColor = g.getColor();
      Shape oldClip = g.getClip();
      // activeCell is local to this call. It is read just below.
      ChartCellContent activeCell = cell;

      // The transform is saved because the non-active path rescales g; it is restored after
      // painting.
      AffineTransform at = ((Graphics2D) g).getTransform();

      BorderRenderer painter = acquirePainter(app);
      painter.setPainting(true);

      if (isActiveCell) {
         // In embedded mode, when this painter is not itself marked embedded, the clip rectangle
         // and the caller's scales are used unchanged.
         if (EmbedSSUtil.isActive() && !painter.isEmbedded()) { //embed
            painter.setPaintArea(clipX, clipY, clipWidth, clipHeight, book, sheet);
            painter.setScale(xscale, yscale);
         } else {
            // Fits the cell to the clip. The first scale is clip size over cell size. The cell
            // then reports its own scaled size, and the scale is adjusted by that size over the
            // clip size. For example, clipWidth 200 and cell width 100 give 2; if
            // getScaledWidth(2) returns 190, the final x scale is 2 × 190 / 200 = 1.9.
            int width = clipWidth;
            int height = clipHeight;

            float scalex = (float) width / (float) cellWidth(activeCell);
            float scaley = (float) height / (float) cellHeight(activeCell);
            width = activeCell == null ? 0 : activeCell.getScaledWidth(scalex);
            height = activeCell == null ? 0 : activeCell.getScaledHeight(scaley);

            painter.setPaintArea(clipX, clipY, width, height, book, sheet);
            scalex = scalex * (float) width / (float) clipWidth;
            scaley = scaley * (float) height / (float) clipHeight;
            painter.setScale(scalex, scaley);
         }
      } else {
         // With the transform kept, the painter gets the clip as is and a scale of 1.
         double scaleX = 1;
         double scaleY = 1;
         if (!painter.isTransformKept()) {
            // undo the device scale and paint in device pixels
            scaleX = at.getScaleX();
            scaleY = at.getScaleY();

            // A non-positive device scale would give division by zero or a flip, so it falls back
            // to 1.
            if (scaleX <= 0 || scaleY <= 0) {
               scaleX = 1;
               scaleY = 1;
            }
            ((Graphics2D) g).scale(1 / scaleX, 1 / scaleY);

            // Despite their names, begin and end are the device-space x and y.
            double begin = clipX * scaleX;
            double end = clipY * scaleY;

            double width = clipWidth * scaleX;
            double height = clipHeight * scaleY;

            // Rounds the origin to the nearest device pixel and widens the size so the far edge is
            // rounded up. For example, scale 1.5, clipX 10 and clipWidth 7 give begin 15.5, ibegin
            // 15 and width ceil(26) - 15 = 11.
            begin += 0.5;
            end += 0.5;
            int ibegin = (int) Math.floor(begin);
            int iend = (int) Math.floor(end);
            width = Math.ceil(begin + width) - ibegin;
            height = Math.ceil(end + height) - iend;
            clipX = ibegin;
            clipY = iend;
            clipWidth = (int) width;
            clipHeight = (int) height;
         }
         painter.setPaintArea(clipX, clipY, clipWidth, clipHeight, book, sheet);
         painter.setScale(scaleX, scaleY);
      }

      // Content must be set after the paint area and scale, since paint uses all three.
      painter.setContent(sheet, cell, xoffSet);
      painter.paint(g);

      ((Graphics2D) g).setTransform(at);
      g.setColor(oldColor);
      g.setClip(oldClip);
   }

   /**
    * Draws the cell at its unscaled size into a new ARGB image, using the sheet at the cell's
    * sheet index. It returns null when the document, workbook or sheet is missing. A width or
    * height of zero makes the BufferedImage constructor throw.
    */
   public static Image renderToImage(AppContext app, ChartCellContent cell) {
      DocumentModel doc = app.getDocumentManager().getDocument(cell.getDocumentId());
      if (doc == null) return null;
      Workbook wb = doc.getWorkbook();
      if (wb == null) return null;
      SheetModel sheet = wb.getSheet(cell.getSheetIndex());
      if (sheet == null) return null;

      int width = cell.getWidth();
      int height = cell.getHeight();
      BufferedImage bufferedimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics g = bufferedimage.getGraphics();

      // Each call goes through acquirePainter, so all three target the painter for this thread and
      // context.
      acquirePainter(app).setPaintArea(0.0F, 0.0F, width, height, wb, sheet);
      acquirePainter(app).setContent(sheet, cell, 0);
      acquirePainter(app).paint(g);

      return bufferedimage;
   }

   /**
    * Disposes every painter and sets the pool to null. A later acquirePainter or startPainterFor
    * builds a new pool and new painters.
    */
   public static synchronized void releaseAll() {
      if (sharedPainter != null) {
         sharedPainter.dispose();
         sharedPainter = null;
      }
      if (null != pool && pool.size() > 0) {
         Iterator list = pool.iterator();

         while (list.hasNext()) {
            BorderRenderer painter = (BorderRenderer) list.next();
            painter.dispose();
         }

         pool.clear();
      }
      pool = null;
      activeCell = null;
   }

   /**
    * Returns the first pooled painter whose attached thread is the current thread and whose
    * context is the same object as app. Otherwise it creates one, attaches it to the current
    * thread, and adds it to the pool. The pool therefore grows by one painter per new thread and
    * context pair.
    */
   private static synchronized BorderRenderer acquirePainter(AppContext app) {
      if (null != pool && pool.size() > 0) {
         Thread currentThread = Thread.currentThread();
         Iterator list = pool.iterator();

         while (list.hasNext()) {
            BorderRenderer painter = (BorderRenderer) list.next();
            if (painter.getThread() != null && currentThread == painter.getThread()) {
               AppContext poolAC = painter.getAppContext();
               if (poolAC == app) {
                  return painter;
               }
            }
         }
      }

      sharedPainter = new BorderRenderer(app);
      sharedPainter.attachThread();
      if (pool == null) {
         pool = new ArrayList();
      }

      pool.add(sharedPainter);

      return sharedPainter;
   }

   /**
    * Reuses the first detached painter made for this context by attaching it to the current
    * thread. If there is none, it creates and pools a new attached painter.
    */
   public static synchronized void startPainterFor(AppContext app) {
      if (null != pool && pool.size() > 0) {
         Iterator list = pool.iterator();

         while (list.hasNext()) {
            BorderRenderer painter = (BorderRenderer) list.next();
            // The first painter with no thread that was created with this AppContext is reused.
            if (painter.getThread() == null && painter.getAppContext() == app) {
               painter.attachThread();
               return;
            }

         }
      }

      BorderRenderer painter = new BorderRenderer(app);
      painter.attachThread();
      if (pool == null) {
         pool = new ArrayList();
      }
      pool.add(painter);
   }

   /**
    * Detaches, without removing, every painter tied to the current thread and this context. A
    * detached painter stays pooled for startPainterFor to reuse, while acquirePainter on that
    * thread will build a new one.
    */
   public static synchronized void stopPainterFor(AppContext app) {
      if (null != pool && pool.size() > 0) {
         Thread currentThread = Thread.currentThread();
         Iterator list = pool.iterator();

         while (list.hasNext()) {
            BorderRenderer painter = (BorderRenderer) list.next();
            if (painter.getThread() != null && currentThread == painter.getThread()
                  && painter.getAppContext() == app) {
               painter.detachThread();
            }
         }
      }
   }
}
