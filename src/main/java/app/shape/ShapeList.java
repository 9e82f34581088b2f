/*
 * Keeps a per-workbook registry of sheet tables (SheetTableView), indexed first by host sheet and
 * then by a normalized, lower-cased name, and answers range queries against it for the list and
 * auto-filter layers. One instance is stored in the workbook under the key "LIST". The sheet
 * constructor reuses that instance when present; otherwise it registers itself there and attaches
 * to the workbook's "NAME" manager. Most queries fetch a sheet's tables through getShapes and scan
 * them with getRelation, overlapsRange or a similar test. onAction and layoutShapes react to sheet
 * edits by removing, restyling, extending or moving the tables they touch, recording edits in the
 * given ChangeList, while buildToolbarState turns the same queries into enabled and disabled menu
 * items.
 */
package app.shape;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import app.input.AttributeController;
import app.overlay.PrintRangeManager;
import app.sheet.recalc.RangeTracker;
import app.util.locale.ListSeparator;
import emo.doors.CellRange;
import emo.doors.ac.SheetOptions;
import emo.doors.undo.ChangeList;
import emo.sheet.FillTask;
import emo.sheet.NamedRangeProvider;
import emo.sheet.RegionData;
import emo.sheet.SheetAction;
import emo.sheet.SheetEventListener;
import app.model.sheet.StyleTable;
import emo.sheet.layout.RangeOps;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The registry map is created lazily by add and set back to null by dispose, so every reader
 * checks it for null first and treats null as "no tables".
 */
public class ShapeList extends app.sheet.list.ListManager implements app.sheet.list.AutoFilterPainter, NamedRangeProvider, RegionData, SheetEventListener {
   // sheet -> (normalized lower-case table name -> table)
   private Hashtable shapesByContext;
   /**
    * Counter for generated default names; it only grows, so a number handed out earlier is not
    * offered again even after its table is removed.
    */
   private int nextIndex = 1;

   /**
    * Constructor for a workbook with no registry yet: it stores itself as the workbook's "LIST"
    * object without checking for an existing one, then attaches to the name manager.
    */
   ShapeList(Workbook book) {
      book.putObject("LIST", this);
      this.attachTo(book);
   }

   /**
    * Builds the table views recorded on a sheet. If the workbook already holds a ShapeList, the
    * new views go into that instance and this object stays unregistered and empty; otherwise this
    * object becomes the workbook's registry.
    */
   public ShapeList(SheetModel sheet) {
      Workbook book = sheet.getWorkbook();
      ShapeList existing = (ShapeList)book.getObject("LIST");
      if(existing == null) {
         book.putObject("LIST", this);
         this.attachTo(book);
      }

      // The attribute is expected to be an array of table ids; any other value, including null,
      // means the sheet has no tables, and the constructor stops after registration.
      Object ids = sheet.getAttribute(210, 16);
      if(!(ids instanceof int[])) {
         return;
      }

      int[] tableIds = (int[])ids;

      for(int index = 0; index < tableIds.length; ++index) {
         if(existing != null) {
            // Passing true as silent keeps loading from marking the sheet as changed.
            existing.add(new SheetTableView(sheet, tableIds[index], existing), true);
         } else {
            this.add(new SheetTableView(sheet, tableIds[index], this), true);
         }
      }

   }

   /**
    * Ensures a PrintRangeManager exists for the workbook, creating one when the "NAME" slot is
    * empty, and registers this object as a provider with it.
    */
   private void attachTo(Workbook book) {
      PrintRangeManager names = (PrintRangeManager)book.getObject("NAME");
      if(names == null) {
         names = new PrintRangeManager(book);
      }

      names.attachProvider(this);
   }

   /**
    * Stores a table under its host sheet and under its name passed through ListSeparator.normalize
    * and lower-cased. The lower-casing makes findByName, rename and remove ignore letter case. A
    * later table with an equal key in the same sheet replaces the earlier entry. When silent is
    * false, the host sheet is marked changed with flag 65536.
    */
   void add(SheetTableView table, boolean silent) {
      // The first insertion creates both levels of the map at once.
      if(this.shapesByContext == null) {
         Hashtable byName = new Hashtable();
         byName.put(ListSeparator.normalize(table.getName()).toLowerCase(), table);
         this.shapesByContext = new Hashtable();
         this.shapesByContext.put(table.getHost(), byName);
      } else {
         Hashtable byName = (Hashtable)this.shapesByContext.get(table.getHost());
         // A sheet seen for the first time gets its own name map.
         if(byName == null) {
            byName = new Hashtable();
            this.shapesByContext.put(table.getHost(), byName);
         }

         byName.put(ListSeparator.normalize(table.getName()).toLowerCase(), table);
      }

      if(!silent) {
         table.getHost().markChanged(65536L);
      }

   }

   /**
    * Same as add with silent false, so the host sheet is always marked changed.
    */
   void insert(SheetTableView table) {
      this.add(table, false);
   }

   /**
    * Detaches a table. RangeTracker.refresh is called before and after the table's text is set to
    * "=*NAME?", with the third argument false and then true. The table is then dropped from its
    * sheet's map and its cache unregistered. An emptied sheet map is removed, so getShapes returns
    * null for that sheet again.
    */
   public void remove(SheetTableView table) {
      if(this.shapesByContext == null) {
         return;
      }

      RangeTracker.refresh(table.getHost().getWorkbook(), table, false, false);
      table.setFromText(table.getHost().getWorkbook(), "=*NAME?");
      RangeTracker.refresh(table.getHost().getWorkbook(), table, true, false);
      // The key is rebuilt from table.getName(), so the name must still be the one the table was
      // registered under; otherwise the entry stays in the map while the cache is left registered.
      Hashtable byName = (Hashtable)this.shapesByContext.get(table.getHost());
      if(byName != null) {
         byName.remove(ListSeparator.normalize(table.getName()).toLowerCase());
         table.unregisterCache();
         if(byName.isEmpty()) {
            this.shapesByContext.remove(table.getHost());
         }
      }

      // The sheet is marked changed even when the table was not found in the map.
      table.getHost().markChanged(65536L);
   }

   /**
    * Looks the name up across all sheets; the sheet argument is not used, so a table on any sheet
    * counts.
    */
   public boolean hasShape(SheetModel sheet, String name) {
      return this.findByName(name) != null;
   }

   /**
    * Searches every sheet's map with the same normalized, lower-cased key that add uses and
    * returns the first match. If two sheets hold the same key, the Hashtable's iteration order
    * decides which table is returned. Returns null when nothing is registered.
    */
   public SheetTableView findByName(String name) {
      if(this.shapesByContext == null) {
         return null;
      } else {
         String key = ListSeparator.normalize(name).toLowerCase();
         Iterator iterator = this.shapesByContext.values().iterator();

         while(true) {
            Hashtable byName;
            SheetTableView table;
            do {
               if(!iterator.hasNext()) {
                  return null;
               }

               byName = (Hashtable)iterator.next();
            } while(byName == null);

            table = (SheetTableView)byName.get(key);
            if(table != null) {
               return table;
            }
         }
      }
   }

   /**
    * Re-keys every table found under oldName, in any sheet, to newName's key. The table object
    * itself is not changed. If newName's key already exists in a sheet, that entry is overwritten.
    */
   void rename(String oldName, String newName) {
      if(this.shapesByContext == null) {
         return;
      } else {
         String key = ListSeparator.normalize(oldName).toLowerCase();
         Iterator iterator = this.shapesByContext.values().iterator();

         while(iterator.hasNext()) {
            Hashtable byName = (Hashtable)iterator.next();
            SheetTableView table = (SheetTableView)byName.get(key);
            if(table != null) {
               byName.remove(key);
               byName.put(ListSeparator.normalize(newName).toLowerCase(), table);
            }
         }

      }
   }

   /**
    * Returns true as soon as hitTest accepts any range. Ranges are checked from last to first, and
    * an empty array yields false.
    */
   public boolean intersectsAny(SheetModel sheet, CellRange[] ranges) {
      for(int index = ranges.length - 1; index >= 0; --index) {
         if(this.hitTest(sheet, ranges[index].getStartRow(), ranges[index].getStartColumn(), ranges[index].getEndRow(), ranges[index].getEndColumn())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns true on the first table whose overlapsRange accepts the rectangle; null entries are
    * skipped, and a sheet with no tables gives false.
    */
   public boolean hitTest(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return false;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || !table.overlapsRange(startRow, startCol, endRow, endCol));

         return true;
      }
   }

   /**
    * Same scan as hitTest, but uses intersectsTotal as the test.
    */
   public boolean hitTestAlt(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return false;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || !table.intersectsTotal(startRow, startCol, endRow, endCol));

         return true;
      }
   }

   /**
    * True when blocks holds for any range, checked last to first.
    */
   boolean blocksAny(SheetModel sheet, CellRange[] ranges) {
      for(int index = ranges.length - 1; index >= 0; --index) {
         if(this.blocks(sheet, ranges[index].getStartRow(), ranges[index].getStartColumn(), ranges[index].getEndRow(), ranges[index].getEndColumn())) {
            return true;
         }
      }

      return false;
   }

   /**
    * True when some table on the sheet has relation 0 to the rectangle; no other relation value
    * counts here.
    */
   boolean blocks(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return false;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || table.getRelation(sheet, startRow, startCol, endRow, endCol) != 0);

         return true;
      }
   }

   /**
    * Counts tables whose relation to the rectangle is 0 or 1 and reports true only for two or
    * more, so a single matching table gives false. Unlike the early-exit scans, this one walks the
    * whole collection.
    */
   boolean hasMultipleBlockers(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return false;
      } else {
         int count = 0;

         Iterator iterator = shapes.iterator();
         while(iterator.hasNext()) {
            SheetTableView table = (SheetTableView)iterator.next();
            if(table == null) {
               continue;
            }

            int relation = table.getRelation(sheet, startRow, startCol, endRow, endCol);
            if(relation != 0 && relation != 1) {
               continue;
            }

            ++count;
         }

         if(count > 1) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the first table whose overlapsRange accepts the rectangle, or null. Callers such as
    * findAtCursor pass a single cell (row, col, row, col). With several candidates, the result
    * follows the Hashtable's order, not insertion order.
    */
   public SheetTableView findFirst(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return null;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return null;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || !table.overlapsRange(startRow, startCol, endRow, endCol));

         return table;
      }
   }

   /**
    * Returns the first table for which isWholeRange holds for the rectangle, or null.
    */
   public SheetTableView findFirstAccepting(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return null;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return null;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || !table.isWholeRange(startRow, startCol, endRow, endCol));

         return table;
      }
   }

   /**
    * Returns the first table with a relation below 3, the same cut-off that collectInfo and
    * isCovered use.
    */
   public SheetTableView findFirstOverlap(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return null;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return null;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || table.getRelation(sheet, startRow, startCol, endRow, endCol) >= 3);

         return table;
      }
   }

   /**
    * Returns the Hashtable's live values view, not a copy, so later add or remove calls show up in
    * it. Removing from the same sheet while iterating this view breaks the iterator. Null means
    * either no registry or no tables on that sheet.
    */
   public Collection getShapes(SheetModel sheet) {
      if(this.shapesByContext == null) {
         return null;
      } else {
         Hashtable byName = (Hashtable)this.shapesByContext.get(sheet);
         return byName == null?null:byName.values();
      }
   }

   /**
    * True if any table on the sheet has a data range that reports at least one hidden row; tables
    * without a data range are skipped.
    */
   public boolean hasDataPoints(SheetModel sheet) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return false;
      } else {
         Iterator iterator = shapes.iterator();

         while(iterator.hasNext()) {
            SheetTableView table = (SheetTableView)iterator.next();
            if(table != null && table.getDataRange() != null) {
               int[] indices = table.getDataRange().getHiddenRows();
               if(indices != null && indices.length > 0) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Finds the table under the active cell of the active sheet by passing that cell to findFirst
    * as a one-cell rectangle.
    */
   public SheetTableView findAtCursor(Workbook book) {
      SheetModel sheet = book.getActiveSheet();
      int row = sheet.getActiveRow();
      int col = sheet.getActiveColumn();
      return this.findFirst(sheet, row, col, row, col);
   }

   /**
    * Flattens all sheets' tables into one array, in the order of the two Hashtables. Returns null,
    * not an empty array, before any table was added or after dispose. A registry whose sheet maps
    * were all removed yields an empty array.
    */
   public SheetTableView[] toArray() {
      if(this.shapesByContext == null) {
         return null;
      } else {
         Vector all = new Vector();
         Iterator iterator = this.shapesByContext.values().iterator();

         while(iterator.hasNext()) {
            Hashtable byName = (Hashtable)iterator.next();
            if(byName != null) {
               Iterator tables = byName.values().iterator();

               while(tables.hasNext()) {
                  SheetTableView table = (SheetTableView)tables.next();
                  all.add(table);
               }
            }
         }

         SheetTableView[] result = new SheetTableView[all.size()];
         all.toArray(result);
         return result;
      }
   }

   // Returns pairs of (table name, relation) for every table touching the range.
   public Vector collectInfo(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return new Vector();
      } else {
         // Each touching table adds two elements, its name and then its relation as an Integer, so
         // the length is always even. For example, two tables with relations 0 and 2 give [nameA,
         // 0, nameB, 2].
         Vector info = new Vector();
         Iterator iterator = shapes.iterator();

         while(iterator.hasNext()) {
            SheetTableView table = (SheetTableView)iterator.next();
            if(table != null) {
               int relation = table.getRelation(sheet, startRow, startCol, endRow, endCol);
               if(relation < 3) {
                  info.add(table.getName());
                  info.add(Integer.valueOf(relation));
               }
            }
         }

         return info;
      }
   }

   public boolean isCovered(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return false;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || table.getRelation(sheet, startRow, startCol, endRow, endCol) >= 3);

         return true;
      }
   }

   // Generates the next default table name that is not yet defined.
   String newUniqueName(Workbook book) {
      // Starting from nextIndex, tries prefix plus n until nameExists reports the name free,
      // returns it and advances the counter past it. With nextIndex 1 and names for 1 and 2
      // defined, it checks 1, 2 and 3, returns prefix+"3" and leaves nextIndex at 4.
      String prefix = "表";

      while(this.nameExists(book, prefix + this.nextIndex)) {
         ++this.nextIndex;
      }

      return prefix + this.nextIndex++;
   }

   /**
    * A missing "NAME" manager means no name exists; the lookup passes a null sheet to
    * isNameDefined.
    */
   boolean nameExists(Workbook book, String name) {
      PrintRangeManager names = (PrintRangeManager)book.getObject("NAME");
      return names != null && names.isNameDefined((SheetModel)null, name);
   }

   /**
    * Accepts every action, whatever its type or flags.
    */
   public boolean accepts(SheetAction action, int flags) {
      return true;
   }

   /**
    * Only task type 3 is handled. The entries for its sheets are dropped from the registry
    * directly rather than through remove, so their tables get no refresh, cache unregistration or
    * change marking.
    */
   public void onDelete(FillTask task, ChangeList changes) {
      if(this.shapesByContext == null || this.shapesByContext.isEmpty()) {
         return;
      }

      if(task.getType() == 3) {
         SheetModel[] sheets = task.getSheets();

         for(int index = sheets.length - 1; index >= 0; --index) {
            this.shapesByContext.remove(sheets[index]);
         }

      }
   }

   /**
    * Dispatches an action with one source range on one source sheet to each table of that sheet.
    * Types 14 and 15 go to layoutShapes. The other handled types compare the source rectangle with
    * each table through getRelation and edit the table, adding edits to changes. A null or
    * multi-range source shows message w11425 instead; a null or multi-sheet source does nothing.
    */
   public void onAction(SheetAction action, ChangeList changes) {
      int type = action.getType();
      CellRange[] sourceRanges = action.getSourceRanges();
      if(sourceRanges != null && sourceRanges.length <= 1) {
         CellRange source = sourceRanges[0];
         SheetModel[] sheets = action.getSourceSheets();
         if(sheets != null && sheets.length <= 1) {
            SheetModel sheet = sheets[0];
            if(type != 14 && type != 15) {
               int startRow = source.getStartRow();
               int endRow = source.getEndRow();
               int startCol = source.getStartColumn();
               int endCol = source.getEndColumn();
               // Tables are copied into a Vector first because remove, called in types 10 and 12,
               // changes the live view that getShapes returns.
               Vector tables = new Vector();
               Collection shapes = this.getShapes(sheet);
               if(shapes != null) {
                  Iterator iterator = shapes.iterator();

                  while(iterator.hasNext()) {
                     SheetTableView table = (SheetTableView)iterator.next();
                     if(table == null) {
                        continue;
                     }

                     tables.add(table);
                  }
               }

               // Options are read once per action; isAutoExpand gates the growth in types 16 and
               // 24.
               SheetOptions options = SheetOptions.forSheet(sheet);

               for(int index = 0; index < tables.size(); ++index) {
                  SheetTableView table = (SheetTableView)tables.get(index);
                  int relation = table.getRelation(sheet, startRow, startCol, endRow, endCol);
                  switch(type) {
                  // Type 10: a table with relation 1 is deleted, with its TableDeleteEdit added
                  // before remove runs. A table whose first row is not above the source's first
                  // row with relation 0, or whose first row equals it with relation 2, gets a
                  // style segment of kind 1 over the source columns.
                  case 10:
                     if(relation == 1) {
                        changes.addEdit(new TableDeleteEdit(table.getHost().getWorkbook().getContainer(), table, false));
                        this.remove(table);
                     } else if(relation == 0 && startRow <= table.getRange().getStartRow() || relation == 2 && startRow == table.getRange().getStartRow()) {
                        table.addStyleSegment(changes, startCol, endCol, 1);
                     }
                     break;
                  // Type 11: changeTableStyle(false) runs when the source lies outside
                  // containsRange or exactly matches the table range; a source strictly inside the
                  // table leaves the style alone.
                  case 11:
                     if(!table.containsRange(startRow, startCol, endRow, endCol) || table.getRange().matches(startRow, startCol, endRow, endCol)) {
                        table.changeTableStyle(false);
                     }
                     break;
                  // Type 12 is the mirror case: a source strictly inside the table only adds a
                  // style segment under the same row rule as type 10, while any other source
                  // deletes the table.
                  case 12:
                     if(table.containsRange(startRow, startCol, endRow, endCol) && !table.getRange().matches(startRow, startCol, endRow, endCol)) {
                        if(relation == 0 && startRow <= table.getRange().getStartRow() || relation == 2 && startRow == table.getRange().getStartRow()) {
                           table.addStyleSegment(changes, startCol, endCol, 1);
                        }
                     } else {
                        changes.addEdit(new TableDeleteEdit(table.getHost().getWorkbook().getContainer(), table, false));
                        this.remove(table);
                     }
                     break;
                  // Type 13 repaints the source rectangle on the first target sheet for any
                  // relation up to 2, passing the relation along.
                  case 13:
                     if(relation <= 2) {
                        table.paintCells(action.getTargetSheets()[0], startRow, startCol, endRow, endCol, relation);
                     }
                     break;
                  // Type 16: with auto-expand on and needsExpansion true, the table grows through
                  // expandRowsOnDrag. Otherwise, a source starting on the table's first row with
                  // relation 2 gets a style segment of kind 3. These two calls take rows before
                  // columns.
                  case 16:
                     if(options.isAutoExpand() && table.needsExpansion(startRow, endRow, startCol, endCol)) {
                        table.expandRowsOnDrag(startRow, endRow, startCol, endCol, changes, true);
                     } else if(startRow == table.getRange().getStartRow() && relation == 2) {
                        table.addStyleSegment(changes, startCol, endCol, 3);
                     }
                     break;
                  // Type 17 needs a parameter; a null one returns from onAction at once, so tables
                  // later in the Vector are not visited either.
                  case 17:
                     if(action.getParameter() == null) {
                        return;
                     }

                     table.handleFillDrag(sheet, startRow, startCol, endRow, endCol, changes, action.isCopy());
                     break;
                  // Type 19 reads a Boolean parameter and acts only when the source intersects the
                  // table. With a true flag on a table that has a total row ending at the source's
                  // first row, onAction ends. Otherwise the fill drag is applied; a copy then ends
                  // onAction, and a move clears the whole table range when the relation is 0 or 2.
                  case 19:
                     CellRange tableRange = table.getRange();
                     boolean flag = ((Boolean)action.getParameter()).booleanValue();
                     if(tableRange.intersects(startRow, startCol, endRow, endCol)) {
                        if(flag && table.totalRow && startRow == tableRange.getEndRow()) {
                           return;
                        }

                        table.handleFillDrag(sheet, startRow, startCol, endRow, endCol, changes, action.isCopy());
                        if(action.isCopy()) {
                           return;
                        }

                        if(relation == 0 || relation == 2) {
                           CellRange cleared = table.getRange();
                           changes.addEdit(RangeOps.clearRange(sheet, cleared.getStartRow(), cleared.getStartColumn(), cleared.getEndRow(), cleared.getEndColumn(), true));
                        }
                     }
                     break;
                  // Type 24 reads the first target range. With auto-expand on and relation 2, the
                  // table is extended from the source column to the target rectangle.
                  case 24:
                     int newStartRow = action.getTargetRanges()[0].getStartRow();
                     int newStartCol = action.getTargetRanges()[0].getStartColumn();
                     int newEndRow = action.getTargetRanges()[0].getEndRow();
                     int newEndCol = action.getTargetRanges()[0].getEndColumn();
                     if(options.isAutoExpand() && table.getRelation(sheet, startRow, startCol, endRow, endCol) == 2) {
                        table.extendRange(startCol, newStartRow, newStartCol, newEndRow, newEndCol, changes);
                     }

                     // The relation is taken again after any extension, over a rectangle from the
                     // source's top-left to the target's bottom-right; source rows 3-4 with a
                     // target ending at row 9 give rows 3-9. Tables with style enabled that touch
                     // it, and that the source does not start above, are highlighted.
                     int newRelation = table.getRelation(sheet, startRow, startCol, newEndRow, newEndCol);
                     if(table.styleEnabled && newRelation < 3 && startRow >= table.getRange().getStartRow()) {
                        table.highlightRange(startRow, startCol, newEndRow, newEndCol, changes);
                     }
                  }
               }

            } else {
               // Block moves and copies (types 14 and 15) take the layoutShapes path, which also
               // handles the target sheet.
               this.layoutShapes(action, changes, sheet, source);
            }
         }
      } else {
         MessageBox.show("w11425");
      }
   }

   // Handles tables affected by moving or copying a block of cells (action types 14 and 15).
   private void layoutShapes(SheetAction action, ChangeList changes, SheetModel sheet, CellRange range) {
      // Collects only tables that the source rectangle fully encloses, with top, bottom, left and
      // right all inside it. Only these are moved, while partly covered tables stay where they
      // are.
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int startCol = range.getStartColumn();
      int endCol = range.getEndColumn();
      Vector enclosed = new Vector();
      Collection shapes = this.getShapes(sheet);
      if(shapes != null) {
         Iterator iterator = shapes.iterator();

         while(iterator.hasNext()) {
            SheetTableView table = (SheetTableView)iterator.next();
            if(table == null) {
               continue;
            }

            CellRange tableRange = table.getRange();
            if(startRow <= tableRange.getTop() && endRow >= tableRange.getBottom() && startCol <= tableRange.getLeft() && endCol >= tableRange.getRight()) {
               enclosed.add(table);
            }
         }
      }

      // The optional Integer parameter selects a mode, with -1 meaning none. The later checks
      // treat a missing parameter like mode 0 for moving selections and like mode -1 for restoring
      // styles.
      Object parameter = action.getParameter();
      int mode = -1;
      if(parameter != null) {
         mode = ((Integer)parameter).intValue();
      }

      // pairs of (target range, moved table)
      Vector moved = new Vector();
      // Holds one int[] from buildCellData per enclosed table of a move, replayed onto the target
      // cells at the end.
      Vector cellData = new Vector();
      CellRange[] targetRanges = action.getTargetRanges();
      SheetModel[] targetSheets = action.getTargetSheets();
      // Without target sheets nothing happens; a null target range array, or one with more than
      // one range, also stops the method after the enclosed tables are collected.
      if(targetSheets == null) {
         return;
      } else if(targetRanges != null && targetRanges.length <= 1) {
         SheetModel targetSheet = targetSheets[0];
         CellRange target = targetRanges[0];
         int targetStartRow = target.getStartRow();
         int targetStartCol = target.getStartColumn();
         int targetEndRow = target.getEndRow();
         int targetEndCol = target.getEndColumn();
         boolean handled = false;
         int type = action.getType();

         // Enclosed tables are moved for type 14 always and for type 15 only when it is not a
         // copy. The table returned by moveToTable keeps, relative to the target's top-left, the
         // offset its range has from the source's top-left. With source (10,2), a returned range
         // starting at (12,3) with 4 rows and 2 columns, and target (20,5), the rectangle is
         // (22,6) to (25,7).
         for(int index = 0; index < enclosed.size(); ++index) {
            if(type == 15 && !action.isCopy() || type == 14) {
               SheetTableView table = (SheetTableView)enclosed.get(index);
               SheetTableView copy = table.moveToTable(sheet, targetSheet, type, startRow, startCol, endRow, endCol, changes);
               if(copy != null) {
                  CellRange copyRange = copy.getRange();
                  int newStartRow = targetStartRow + (copyRange.getStartRow() - startRow);
                  int newStartCol = targetStartCol + (copyRange.getStartColumn() - startCol);
                  int newEndRow = newStartRow + copyRange.getRowCount() - 1;
                  int newEndCol = newStartCol + copyRange.getColumnCount() - 1;
                  moved.add(new CellRange(newStartRow, newStartCol, newEndRow, newEndCol));
                  moved.add(copy);
               }

               // Cell data is captured only for moves, so the style replay at the end never runs
               // for copies.
               if(!action.isCopy()) {
                  cellData.add(table.buildCellData(startRow, startCol, endRow, endCol));
               }
            }
         }

         // Second pass over the target sheet's tables. For a copy, a table touched (relation at
         // most 2) by every moved rectangle gets handleFillDrag at the target and is skipped; with
         // nothing moved, every table qualifies. For a move, a table with relation 0 or 2 to the
         // target has its whole range cleared. The tables that remain get fillTextCells, and those
         // whose range equals the source rectangle are kept as exact matches.
         Vector exactMatches = new Vector();
         Collection targetShapes = this.getShapes(targetSheet);
         if(targetShapes != null) {
            Iterator iterator = targetShapes.iterator();

            while(iterator.hasNext()) {
               SheetTableView table = (SheetTableView)iterator.next();
               if(table == null) {
                  continue;
               }

               if(action.isCopy()) {
                  boolean overlapsAll = true;
                  if(moved != null) {
                     for(int index = 0; index < moved.size() / 2; ++index) {
                        CellRange movedRange = (CellRange)moved.get(index * 2);
                        if(table.getRelation(((SheetTableView)moved.get(index * 2 + 1)).getHost(), movedRange.getStartRow(), movedRange.getStartColumn(), movedRange.getEndRow(), movedRange.getEndColumn()) > 2) {
                           overlapsAll = false;
                           break;
                        }
                     }
                  }

                  if(overlapsAll) {
                     table.handleFillDrag(targetSheet, targetStartRow, targetStartCol, targetEndRow, targetEndCol, changes, action.isCopy());
                     continue;
                  }
               } else {
                  int relation = table.getRelation(table.getHost(), targetStartRow, targetStartCol, targetEndRow, targetEndCol);
                  if(relation == 0 || relation == 2) {
                     CellRange cleared = table.getRange();
                     changes.addEdit(RangeOps.clearRange(table.getHost(), cleared.getStartRow(), cleared.getStartColumn(), cleared.getEndRow(), cleared.getEndColumn(), true));
                  }
               }

               CellRange tableRange = table.getRange();
               table.fillTextCells(target);
               if(startRow == tableRange.getTop() && endRow == tableRange.getBottom() && startCol == tableRange.getLeft() && endCol == tableRange.getRight()) {
                  exactMatches.add(table);
               }
            }
         }

         // When mode is 0 or absent, exact matches drive moveSelection over a target rectangle the
         // size of the source; a 3-row, 2-column source at target (20,5) ends at (22,6). For type
         // 15, tables that were just moved are skipped. Only when no call succeeded and the action
         // is a move does each moved table get handleDragDrop at its computed rectangle.
         if(mode == 0 || parameter == null) {
            for(int index = 0; index < exactMatches.size(); ++index) {
               SheetTableView table = (SheetTableView)exactMatches.get(index);
               if(type == 15) {
                  boolean isMoved = false;

                  for(int pair = 0; pair < moved.size() / 2; ++pair) {
                     if(table == (SheetTableView)moved.get(pair * 2 + 1)) {
                        isMoved = true;
                     }
                  }

                  if(isMoved) {
                     continue;
                  }
               }

               int lastCol = targetStartCol + range.getColumnCount() - 1;
               boolean done = table.moveSelection(moved, targetSheet, targetStartRow, targetStartCol, targetStartRow + range.getRowCount() - 1, lastCol, changes, action.isCopy());
               handled = handled || done;
            }

            if(moved != null && !handled && !action.isCopy()) {
               for(int index = 0; index < moved.size() / 2; ++index) {
                  SheetTableView table = (SheetTableView)moved.get(index * 2 + 1);
                  CellRange movedRange = (CellRange)moved.get(index * 2);
                  table.handleDragDrop(type, targetSheet, movedRange.getStartRow(), movedRange.getStartColumn(), movedRange.getEndRow(), movedRange.getEndColumn(), changes);
               }
            }
         }

         // allOutside stays true only if every exact match has relation 3 or more to the
         // source-sized target rectangle; with no exact matches it is true.
         boolean allOutside = true;

         for(int index = 0; index < exactMatches.size(); ++index) {
            allOutside = allOutside && ((SheetTableView)exactMatches.get(index)).getRelation(targetSheet, targetStartRow, targetStartCol, targetStartRow + range.getRowCount() - 1, targetStartCol + range.getColumnCount() - 1) >= 3;
         }

         // Replays captured styles. Each int[] holds the row offset, column offset, row count and
         // column count, then one style per row from index 4. Every cell in a row gets that row's
         // style: merged through StyleTable.merge with 255 as the third argument when the cell's
         // own index is 1 or more, and set directly otherwise. For example, {1,0,2,3,s0,s1} at
         // target (20,5) writes s0 to row 21 and s1 to row 22, columns 5 to 7.
         if(allOutside && cellData.size() != 0 && (mode == 2 || mode == -1 || mode == 3) && !action.isCopy()) {
            StyleTable styles = targetSheet.getWorkbook().getStyleTable();

            for(int index = 0; index < cellData.size(); ++index) {
               if(cellData.get(index) != null) {
                  int[] data = (int[])cellData.get(index);
                  int rowOffset = data[0];
                  int colOffset = data[1];
                  int rows = data[2];
                  int cols = data[3];

                  for(int row = 0; row < rows; ++row) {
                     for(int col = 0; col < cols; ++col) {
                        int cellRow = targetStartRow + rowOffset + row;
                        int cellCol = targetStartCol + colOffset + col;
                        int style = targetSheet.getStyleIndex(cellRow, cellCol);
                        if(style >= 1) {
                           int merged = styles.merge(style, ((int[])cellData.get(index))[4 + row], (short)255);
                           targetSheet.setCellStyle(cellRow, cellCol, merged, 0);
                        } else {
                           targetSheet.setCellStyle(cellRow, cellCol, ((int[])cellData.get(index))[4 + row], 0);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   // The list store as app.sheet.list.AutoFilterPainter and ListManager see it: the tables.
   public SheetTableView findList(SheetModel sheet, int r1, int c1, int r2, int c2) {
      // Delegates to findFirst, so the first overlapping table is returned.
      return this.findFirst(sheet, r1, c1, r2, c2);
   }

   public SheetTableView getList(String name) {
      // Name lookup across all sheets, through findByName.
      return this.findByName(name);
   }

   /**
    * Never returns null: a sheet without tables yields a fresh empty Vector, unlike getShapes.
    */
   public Collection getListsOf(SheetModel sheet) {
      Collection shapes = this.getShapes(sheet);
      return shapes != null ? shapes : new Vector();
   }

   public Vector findLists(SheetModel sheet, int r1, int c1, int r2, int c2) {
      // Returns the flat name and relation pairs built by collectInfo.
      return this.collectInfo(sheet, r1, c1, r2, c2);
   }

   /**
    * Creation is allowed only for exactly one range that overlaps no existing table on the sheet;
    * a null array gives false.
    */
   public boolean canCreate(SheetModel sheet, CellRange[] ranges) {
      return ranges != null && ranges.length == 1 && !this.intersectsAny(sheet, ranges);
   }

   public Vector updateMenus(SheetModel sheet, CellRange[] ranges, boolean locked) {
      // Delegates to buildToolbarState.
      return this.buildToolbarState(sheet, ranges, locked);
   }

   /**
    * Returns the row border style of the table under the cell, or null when no table covers it.
    */
   public CellStyle getInfoAt(SheetModel sheet, int row, int col) {
      SheetTableView table = this.findFirst(sheet, row, col, row, col);
      return table != null?table.getRowBorder(row):null;
   }

   // Enables or disables the table related menu items and returns the enabled ones.
   public Vector buildToolbarState(SheetModel sheet, CellRange[] ranges, boolean locked) {
      Vector items = new Vector();
      // The first group of items follows whether any range overlaps a table. Enabled ids are also
      // added to the returned Vector and disabled ones are not. Later blocks may switch the same
      // ids again, so the last call for an id decides its state, and an id may be listed more than
      // once.
      boolean intersecting = this.intersectsAny(sheet, ranges);
      AppContext context = sheet.getView().getAppContext();
      AttributeController controller = (AttributeController)context.getControllerRegistry().lookup((Object)null, 0);
      if(intersecting) {
         controller.enableItem(304);
         controller.enableItem(228);
         controller.enableItem(233);
         controller.enableItem(255);
         controller.enableItem(224);
         controller.enableItem(226);
         controller.enableItem(223);
         controller.enableItem(579);
         controller.enableItem(703);
         items.add(Integer.valueOf(304));
         items.add(Integer.valueOf(228));
         items.add(Integer.valueOf(233));
         items.add(Integer.valueOf(255));
         items.add(Integer.valueOf(224));
         items.add(Integer.valueOf(226));
         items.add(Integer.valueOf(223));
         items.add(Integer.valueOf(579));
         items.add(Integer.valueOf(703));
      } else {
         controller.disableItem(304);
         controller.disableItem(228);
         controller.disableItem(233);
         controller.disableItem(255);
         controller.disableItem(224);
         controller.disableItem(226);
         controller.disableItem(223);
         controller.disableItem(579);
         controller.disableItem(703);
      }

      // The active cell decides the second group, which is enabled only when the cell lies in a
      // table and isTotalRowCell holds for it.
      int cursorRow = sheet.getActiveRow();
      int cursorCol = sheet.getActiveColumn();
      SheetTableView cursorTable = this.findFirst(sheet, cursorRow, cursorCol, cursorRow, cursorCol);
      boolean totalRowCell;
      if(cursorTable != null) {
         totalRowCell = cursorTable.isTotalRowCell(cursorRow, cursorCol);
      } else {
         totalRowCell = false;
      }

      if(totalRowCell) {
         controller.enableItem(22);
         items.add(Integer.valueOf(22));
         controller.enableItem(25);
         items.add(Integer.valueOf(25));
         controller.enableItem(26);
         items.add(Integer.valueOf(26));
         controller.enableItem(29);
         items.add(Integer.valueOf(29));
         controller.enableItem(31);
         items.add(Integer.valueOf(31));
         controller.enableItem(35);
         items.add(Integer.valueOf(35));
         controller.enableItem(24);
         items.add(Integer.valueOf(24));
         controller.enableItem(52);
         items.add(Integer.valueOf(52));
         controller.enableItem(106);
         items.add(Integer.valueOf(106));
         controller.enableItem(123);
         items.add(Integer.valueOf(123));
         controller.enableItem(223);
         items.add(Integer.valueOf(223));
      } else {
         controller.disableItem(22);
         controller.disableItem(25);
         controller.disableItem(26);
         controller.disableItem(29);
         controller.disableItem(31);
         controller.disableItem(35);
         controller.disableItem(24);
         controller.disableItem(52);
         controller.disableItem(106);
         controller.disableItem(123);
         controller.disableItem(223);
      }

      // These two items depend only on whether the sheet has any tables at all.
      Collection shapes = this.getShapes(sheet);
      if(shapes != null && !shapes.isEmpty()) {
         controller.enableItem(83);
         controller.enableItem(173);
         items.add(Integer.valueOf(83));
         items.add(Integer.valueOf(173));
      } else {
         controller.disableItem(83);
         controller.disableItem(173);
      }

      boolean multiple = false;
      boolean allCovered = true;
      boolean fullRows = false;
      boolean fullColumns = false;
      boolean headerHit = false;
      // bit 1: a whole column selected, bit 2: a whole row selected
      short wholeFlags = 0;
      SheetTableView selectedTable = null;

      // Walks the ranges last to first. On each range, multiple is reset to hasMultipleBlockers
      // for that range, then forced true when its table differs from the first non-null table
      // seen. The loop also records whether every range hits a table, whether a hit table spans
      // full rows or full columns, and whether a header row lies within a range's rows.
      for(int index = ranges.length - 1; index >= 0; --index) {
         int startRow = ranges[index].getStartRow();
         int startCol = ranges[index].getStartColumn();
         int endRow = ranges[index].getEndRow();
         int endCol = ranges[index].getEndColumn();
         multiple = this.hasMultipleBlockers(sheet, startRow, startCol, endRow, endCol);
         // Per the flag comment above, a range with 1048576 rows sets bit 1 and one with 16384
         // columns sets bit 2; a range with both sets 3.
         if(ranges[index].getRowCount() == 1048576) {
            wholeFlags = (short)(wholeFlags | 1);
         }

         if(ranges[index].getColumnCount() == 16384) {
            wholeFlags = (short)(wholeFlags | 2);
         }

         SheetTableView table = this.findFirst(sheet, startRow, startCol, endRow, endCol);
         if(table != null) {
            CellRange tableRange = table.getRange();
            if(tableRange.getColumnCount() == 16384) {
               fullColumns = true;
            }

            if(tableRange.getRowCount() == 1048576) {
               fullRows = true;
            }

            // headerHit is set when the table has a header row and its first row lies between the
            // range's start and end rows.
            if(table.hasHeaderRow() && startRow <= tableRange.getStartRow() && tableRange.getStartRow() <= endRow) {
               headerHit = true;
            }
         } else {
            allCovered = false;
         }

         if(selectedTable == null) {
            selectedTable = table;
         } else if(selectedTable != table) {
            multiple = true;
         }
      }

      // State values 701, 702 and 698 mirror the active cell's table: style enabled, header row
      // and total row. Nothing is set when the cell lies outside every table.
      cursorTable = this.findFirst(sheet, cursorRow, cursorCol, cursorRow, cursorCol);
      if(cursorTable != null) {
         context.getStateTable().setValue(701, 0, cursorTable.isStyleEnabled());
         context.getStateTable().setValue(702, 0, cursorTable.hasHeaderRow());
         context.getStateTable().setValue(698, 0, cursorTable.hasTotalRow());
      }

      // If no range hit a table, four items are disabled and the Vector collected so far is
      // returned; the remaining blocks run only when some range hits one.
      if(selectedTable == null) {
         controller.disableItem(706);
         controller.disableItem(707);
         controller.disableItem(705);
         controller.disableItem(41);
         return items;
      } else {
         // locked switches a block of items. When true, they are enabled and state flag -72 is
         // cleared, but not listed. When false, they are disabled and the flag set, except 698,
         // which is enabled and listed when the table's range without header reaches row 1048575
         // or below.
         if(locked) {
            controller.enableItem(697);
            controller.enableItem(698);
            context.getStateTable().setFlag(-72, false);
            controller.enableItem(701);
            controller.enableItem(702);
            controller.enableItem(703);
            controller.enableItem(704);
            controller.enableItem(700);
         } else {
            controller.disableItem(697);
            CellRange bodyRange = selectedTable.getRangeWithoutHeader();
            if(bodyRange.getBottom() >= 1048575) {
               controller.enableItem(698);
               items.add(Integer.valueOf(698));
            } else {
               controller.disableItem(698);
            }

            context.getStateTable().setFlag(-72, true);
            controller.disableItem(701);
            controller.disableItem(702);
            controller.disableItem(703);
            controller.disableItem(704);
            controller.disableItem(700);
         }

         // For an unlocked selection with no whole rows or columns, 708 follows headerHit or
         // fullRows and 706, 707 and 709 are disabled; otherwise all four are enabled and listed.
         if(!locked && wholeFlags <= 0) {
            if(headerHit || fullRows) {
               controller.enableItem(708);
            } else {
               controller.disableItem(708);
            }

            controller.disableItem(706);
            controller.disableItem(707);
            controller.disableItem(709);
         } else {
            controller.enableItem(706);
            controller.enableItem(707);
            controller.enableItem(708);
            controller.enableItem(709);
            items.add(Integer.valueOf(706));
            items.add(Integer.valueOf(707));
            items.add(Integer.valueOf(708));
            items.add(Integer.valueOf(709));
         }

         // Looks, last range first, for a range whose first table has a relation other than 1 or 3
         // and intersects its total row. The loop reuses selectedTable, so afterwards it holds the
         // table that stopped the loop, or else findFirst's result for the first range, possibly
         // null.
         boolean totalRowHit = false;
         int index = ranges.length;

         while(--index >= 0) {
            CellRange range = ranges[index];
            selectedTable = this.findFirst(sheet, range.getTop(), range.getLeft(), range.getBottom(), range.getRight());
            if(selectedTable == null) {
               continue;
            }

            int relation = selectedTable.getRelation(sheet, range.getTop(), range.getLeft(), range.getBottom(), range.getRight());
            if(relation != 1 && relation != 3 && selectedTable.intersectsTotalRow(range.getTop(), range.getLeft(), range.getBottom(), range.getRight())) {
               totalRowHit = true;
               break;
            }
         }

         // A total-row hit enables 706 and 708. When some whole flag is set, 41 is then disabled
         // if bit 1 is set and enabled otherwise; with no whole flag, 41 keeps its earlier state.
         if(totalRowHit) {
            controller.enableItem(706);
            items.add(Integer.valueOf(706));
            controller.enableItem(708);
            items.add(Integer.valueOf(708));
            if(wholeFlags > 0) {
               if((wholeFlags & 1) != 0) {
                  controller.disableItem(41);
               } else {
                  controller.enableItem(41);
                  items.add(Integer.valueOf(41));
               }
            }
         } else {
            controller.disableItem(706);
            controller.disableItem(708);
            controller.disableItem(705);
            controller.disableItem(41);
         }

         // For an unlocked, single-table selection with no whole rows or columns, 712, 710/711 and
         // 713 follow headerHit, fullColumns and fullRows; in every other case all of them, plus
         // 709 and 708, are enabled.
         if(!locked && !multiple && wholeFlags <= 0) {
            if(headerHit || fullRows) {
               controller.enableItem(712);
               items.add(Integer.valueOf(712));
            } else {
               controller.disableItem(712);
            }

            if(fullColumns) {
               controller.enableItem(710);
               controller.enableItem(711);
               items.add(Integer.valueOf(710));
               items.add(Integer.valueOf(711));
            } else {
               controller.disableItem(710);
               controller.disableItem(711);
            }

            if(fullRows) {
               controller.enableItem(713);
               items.add(Integer.valueOf(713));
            } else {
               controller.disableItem(713);
            }

            // Without a total-row hit, 709 and 708 are disabled here, overriding any earlier
            // enabling.
            if(!totalRowHit) {
               controller.disableItem(709);
               controller.disableItem(708);
            }
         } else {
            controller.enableItem(710);
            controller.enableItem(711);
            controller.enableItem(712);
            controller.enableItem(713);
            controller.enableItem(709);
            controller.enableItem(708);
            items.add(Integer.valueOf(710));
            items.add(Integer.valueOf(711));
            items.add(Integer.valueOf(712));
            items.add(Integer.valueOf(713));
            items.add(Integer.valueOf(709));
            items.add(Integer.valueOf(708));
         }

         // 699 is disabled only for an unlocked, single-table selection in which every range hits
         // a table.
         if(!locked && !multiple && allCovered) {
            controller.disableItem(699);
         } else {
            controller.enableItem(699);
            items.add(Integer.valueOf(699));
         }

         // 579 and 703 stay off for a single-table selection that is fully covered or touches no
         // table.
         if(!multiple && (allCovered || !intersecting)) {
            controller.disableItem(579);
            controller.disableItem(703);
         } else {
            controller.enableItem(579);
            items.add(Integer.valueOf(579));
            controller.enableItem(703);
            items.add(Integer.valueOf(703));
         }

         // 224, 226 and 223 are enabled when some range has a relation-0 table or several tables
         // are involved.
         if(!this.blocksAny(sheet, ranges) && !multiple) {
            controller.disableItem(224);
            controller.disableItem(226);
            controller.disableItem(223);
         } else {
            controller.enableItem(224);
            controller.enableItem(226);
            controller.enableItem(223);
            items.add(Integer.valueOf(224));
            items.add(Integer.valueOf(226));
            items.add(Integer.valueOf(223));
         }

         // Uses selectedTable as the total-row loop left it, not the first table hit, so the
         // result depends on where that loop stopped.
         if(selectedTable != null && selectedTable.isTotalRowSpan(cursorRow, cursorCol, cursorRow, cursorCol)) {
            controller.enableItem(229);
            items.add(Integer.valueOf(229));
         } else {
            controller.disableItem(229);
         }

         return items;
      }
   }

   /**
    * Returns null for every input; no edit list is produced.
    */
   public ChangeList createDefault(SheetModel source, SheetModel target, SheetTableView table) {
      return null;
   }

   /**
    * Has no effect; the registry keeps its contents.
    */
   public void reset() {
   }

   /**
    * Returns true when no table on the sheet has a relation below 3 to the range. Otherwise it
    * shows message w11526 and returns false, so the query has a visible side effect.
    */
   public boolean isClear(SheetModel sheet, CellRange range) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return true;
      } else {
         Iterator iterator = shapes.iterator();

         SheetTableView table;
         do {
            if(!iterator.hasNext()) {
               return true;
            }

            table = (SheetTableView)iterator.next();
         } while(table == null || table.getRelation(sheet, range.getTop(), range.getLeft(), range.getBottom(), range.getRight()) >= 3);

         MessageBox.show("w11526");
         return false;
      }
   }

   /**
    * Raises limit to one past the last row of every table whose columns overlap fromCol..toCol, so
    * the result is never below limit. With limit 5 and span 4-6, a table at rows 2-9, columns 3-4
    * gives 10, while a table at columns 7-8 is ignored.
    */
   public int getBottomLimit(SheetModel sheet, int limit, int fromCol, int toCol) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return limit;
      } else {
         Iterator iterator = shapes.iterator();

         while(true) {
            CellRange tableRange;
            do {
               do {
                  SheetTableView table;
                  do {
                     if(!iterator.hasNext()) {
                        return limit;
                     }

                     table = (SheetTableView)iterator.next();
                  } while(table == null);

                  tableRange = table.getRange();
               } while(tableRange == null);
            } while(tableRange.getLeft() > toCol);

            if(tableRange.getRight() >= fromCol) {
               int below = tableRange.getEndRow() + 1;
               if(limit < below) {
                  limit = below;
               }
            }
         }
      }
   }

   /**
    * Column counterpart of getBottomLimit: it raises limit to one past the last column of every
    * table whose rows overlap fromRow..toRow. With limit 0 and such tables ending at columns 4 and
    * 8, the result is 9.
    */
   public int getRightLimit(SheetModel sheet, int limit, int fromRow, int toRow) {
      Collection shapes = this.getShapes(sheet);
      if(shapes == null) {
         return limit;
      } else {
         Iterator iterator = shapes.iterator();

         while(true) {
            CellRange tableRange;
            do {
               do {
                  SheetTableView table;
                  do {
                     if(!iterator.hasNext()) {
                        return limit;
                     }

                     table = (SheetTableView)iterator.next();
                  } while(table == null);

                  tableRange = table.getRange();
               } while(tableRange == null);
            } while(tableRange.getTop() > toRow);

            if(tableRange.getBottom() >= fromRow) {
               int beyond = tableRange.getEndColumn() + 1;
               if(limit < beyond) {
                  limit = beyond;
               }
            }
         }
      }
   }

   /**
    * Empties and drops the registry. Afterwards queries behave as if no table was ever added, and
    * a later add builds a new map.
    */
   public void dispose() {
      if(this.shapesByContext == null) {
         return;
      }

      this.shapesByContext.clear();
      this.shapesByContext = null;
   }
}
