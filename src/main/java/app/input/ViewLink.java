/*
 * Couples two sheet views of a split window so the second follows the first. One shared instance
 * holds a primary view (view1) and a partner (view2); link finds the partner among the
 * application's split windows. Zoom, sheet lock and scrolling are copied one way, from view1 to
 * view2. link must succeed before the sync methods, setLinked or unlink are called, because they
 * use both views.
 */
package app.input;

import app.sheet.edit.view.SheetData;
import emo.system.AppContext;
import emo.system.DocumentEvent;
import emo.system.DocumentWindow;

public class ViewLink {
   private SheetView view1;
   private SheetView view2;
   private boolean linked;
   /**
    * view1's top row minus view2's top row, taken by setLinked(true) and negated by swapViews.
    */
   private int offsetX;
   /**
    * The same difference for left columns.
    */
   private int offsetY;
   private static ViewLink instance;

   public static ViewLink getInstance() {
      if (ViewLink.instance == null) {
         ViewLink.instance = new ViewLink();
      }
      return ViewLink.instance;
   }

   private ViewLink() {
   }

   /**
    * Succeeds only when the other split pane's handler is a CommandHandler with a view. Both views
    * then point back to this link; on failure view1 keeps its previous value.
    */
   public boolean link(final SheetView view1) {
      if (this.attachPeer(view1.getAppContext())) {
         this.view1 = view1;
         this.view1.setViewLink(this);
         this.view2.setViewLink(this);
         return true;
      }
      return false;
   }

   /**
    * Leaves the linked flag and offsets unchanged.
    */
   public void unlink() {
      this.view1.setViewLink(null);
      this.view2.setViewLink(null);
      this.view2 = null;
      this.view1 = null;
   }

   private boolean attachPeer(final AppContext appContext) {
      final DocumentEvent documentEvent = this.findPartner(appContext);
      if (documentEvent != null && documentEvent instanceof CommandHandler) {
         this.view2 = (SheetView)((CommandHandler)documentEvent).getView();
         return this.view2 != null;
      }
      return false;
   }

   /**
    * With both panes present, returns the first pane's handler when the second pane is active,
    * otherwise the second pane's handler.
    */
   private DocumentEvent findPartner(final AppContext appContext) {
      final DocumentWindow active = appContext.getActiveWindow();
      final DocumentWindow[] windows = appContext.getWindowManager().getSplitWindows(0);
      if (windows != null && windows[0] != null && windows[1] != null) {
         return (active != windows[0] && active == windows[1]) ? windows[0].getHandler() : windows[1].getHandler();
      }
      return null;
   }

   /**
    * Makes the given view primary when it is the partner. Negating the offsets keeps them measured
    * as primary minus partner.
    */
   public void swapViews(final SheetView view1) {
      if (this.view2 == view1) {
         final SheetView view2 = this.view1;
         this.view1 = this.view2;
         this.view2 = view2;
         this.offsetX = -this.offsetX;
         this.offsetY = -this.offsetY;
      }
   }

   public boolean isPrimary(final SheetView sheetView) {
      return sheetView == this.view1;
   }

   public void syncZoom() {
      final float ratio = this.view1.getZoom();
      if (ratio != this.view2.getZoom()) {
         this.view2.setZoom(ratio);
      }
   }

   public void syncLock() {
      final boolean locked = this.view1.isLocked();
      if (locked != this.view2.isLocked()) {
         // The lock is applied only to view2's current sheet, as 1 for locked and 0 for unlocked.
         this.view2.setLocked(new int[]{this.view2.getCurrentSheet().getIndex()}, locked ? 1 : 0);
      }
   }

   /**
    * Adds the deltas to view1's top row and left column and clamps them to the grid. It then
    * subtracts the stored offsets, clamps again and scrolls view2 there. Example: with a row
    * offset of 10, view1's top row at 30 and rowDelta 5, view1's target is 35 and view2 scrolls to
    * row 25.
    */
   public void syncScroll(int rowDelta, int columnDelta) {
      if (!this.linked) {
         return;
      }
      if (rowDelta == 0 && columnDelta == 0) {
         return;
      }
      final SheetData viewState = this.view1.getViewState();
      int row = viewState.getTopRow(0) + rowDelta;
      int column = viewState.getLeftColumn(0) + columnDelta;
      if (row > 1048575) {
         row = 1048575;
      } else if (row < 0) {
         row = 0;
      }
      if (column > 16383) {
         column = 16383;
      } else if (column < 0) {
         column = 0;
      }
      final int offsetX = row - this.offsetX;
      final int offsetY = column - this.offsetY;
      if ((rowDelta = offsetX) > 1048575) {
         rowDelta = 1048575;
      } else if (rowDelta < 0) {
         rowDelta = 0;
      }
      if ((columnDelta = offsetY) > 16383) {
         columnDelta = 16383;
      } else if (columnDelta < 0) {
         columnDelta = 0;
      }
      this.view2.scrollTo(0, rowDelta, columnDelta);
   }

   /**
    * Offsets are measured only when linking is turned on; turning it off keeps them but makes
    * syncScroll return early.
    */
   public void setLinked(final boolean linked) {
      this.linked = linked;
      final SheetData viewState = this.view1.getViewState();
      final SheetData viewState2 = this.view2.getViewState();
      if (linked) {
         final int topRow = viewState.getTopRow(0);
         final int leftColumn = viewState.getLeftColumn(0);
         final int topRow2 = viewState2.getTopRow(0);
         final int leftColumn2 = viewState2.getLeftColumn(0);
         this.offsetX = topRow - topRow2;
         this.offsetY = leftColumn - leftColumn2;
      }
   }

   public boolean isLinked() {
      return this.linked;
   }
}
