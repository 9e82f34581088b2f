/*
 * Tracks form controls held in sheet cells by keeping one entry per control, keyed by its object
 * id, with the control's column and row. It saves those entries as packed int values in a sheet
 * property so loadLinks can rebuild them. Placing a control gets a fresh id from the sheet's
 * object layer, stores and saves the entry, and registers the control's links through LinkUtil;
 * removal undoes each step. Row and column edits go through shiftCells, moveEntriesInRange and
 * removeEntriesInRange, which move entries and rewrite each control's linkedCell and listFillRange
 * references. Those rewrites rely on ClipPasteHelper's shared state: a parse call must come before
 * the read calls. Lookups fetch controls back from the cells at entry positions, so entries must
 * match where cells actually hold controls.
 */
package app.velriNex;

import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;
import app.cell.comment.DocFlags;
import app.shape.ObjectHelper;
import app.model.object.ObjectValue;
import app.model.Duplicable;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.service.link.LinkUtil;

import emo.doors.Disposable;
import emo.doors.ValidationPopup;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.RangeOps;
import emo.system.AppContext;

import java.awt.Component;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class CellLinkManager implements ValidationPopup, Disposable, Duplicable {
   SheetModel sheet;
   /**
    * Maps IntKeys.keyOf(objectId) to the CellLinkEntry holding that control's column and row;
    * every mutation is followed by saveEntryIds so the stored sheet property stays in step.
    */
   private Hashtable entries = new Hashtable();
   /**
    * Last object handled by placeObject or attachObject; insertObject leaves it unchanged.
    */
   private ObjectValue currentObject;
   /**
    * Id most recently given out by addEntry; the register calls that follow addEntry read it as
    * the new object's id.
    */
   private int idCounter;
   public int sheetIndex;
   public Workbook model;
   /**
    * Despite the name, addEntry keys this map by the control's Component, with the ObjectValue as
    * value.
    */
   private HashMap objectsByName;
   /**
    * Values for the mode argument of shiftCells and the shift helpers: insertions add columnCount
    * or rowCount, deletions subtract it, and the RECT modes limit the shift to a band of rows or
    * columns.
    */
   public static final int SHIFT_COL_RIGHT = 0;
   public static final int SHIFT_ROW_DOWN = 1;
   public static final int SHIFT_RECT_RIGHT = 2;
   public static final int SHIFT_RECT_DOWN = 3;
   public static final int SHIFT_COL_LEFT = 4;
   public static final int SHIFT_ROW_UP = 5;
   public static final int SHIFT_RECT_LEFT = 6;
   public static final int SHIFT_RECT_UP = 7;

   /**
    * Seeds the id counter from the sheet's current maximum object id; addEntry replaces it before
    * any new entry is created.
    */
   public CellLinkManager(Workbook m, SheetModel s, int x) {
      this.idCounter = s.getObjectLayer().getMaxObjectId();
      this.sheetIndex = x;
      this.model = m;
      this.sheet = s;
      this.objectsByName = new HashMap();
   }

   // restores the entries from the values stored with the sheet
   public void loadLinks() {
      // Each int is one packed entry written by saveEntryIds; a null result means the sheet has no
      // stored links, and nothing is loaded.
      int[] storedValues = this.model.getSheetProperty(this.sheetIndex, 211, 2);
      if (storedValues != null) {
         for(int index = 0; index < storedValues.length; ++index) {
            CellLinkEntry entry = new CellLinkEntry(this, storedValues[index]);
            int objectId = entry.getObjectId();
            this.entries.put(IntKeys.keyOf(objectId), entry);
            // Raises the layer's maximum id to at least each loaded id, so it never falls below an
            // id that is already in use.
            if (objectId > this.model.getSheet(this.sheetIndex).getObjectLayer().getMaxObjectId()) {
               this.model.getSheet(this.sheetIndex).getObjectLayer().setMaxObjectId(objectId);
            }
         }

      }
   }

   /**
    * Returns the first ObjectValue whose component name equals name, or null. It searches
    * top-level objects and one level of group members, then, when the layer's call(4) result is
    * non-null, the controls listed by the manager of the sheet returned by call(0).
    */
   public Object findObjectByName(String name) {
      DocFlags layer = this.sheet.getObjectLayer();
      ISolidObject[] currentObjects = layer.getCurrentObjects();
      if (currentObjects != null) {
         for(int index = 0; index < currentObjects.length; ++index) {
            if (currentObjects[index] != null) {
               // Groups are searched only one level deep; a group nested inside a group is not
               // opened.
               if (currentObjects[index].isGroup()) {
                  ISolidObject[] members = currentObjects[index].getObjects();

                  for(int memberIndex = 0; memberIndex < members.length; ++memberIndex) {
                     SolidContentInterface content = members[memberIndex].getDataByPointer();
                     if (content instanceof ObjectValue && ((ObjectValue)content).getComponent().getName().equals(name)) {
                        return content;
                     }
                  }
               } else {
                  SolidContentInterface content = currentObjects[index].getDataByPointer();
                  if (content instanceof ObjectValue && ((ObjectValue)content).getComponent().getName().equals(name)) {
                     return content;
                  }
               }
            }
         }
      }

      if (layer.call(4, (Object)null) != null) {
         ObjectValue[] objects = ((SheetModel)layer.call(0, (Object)null)).getCellLinkManager().listObjects();
         if (objects != null) {
            for(int index = 0; index < objects.length; ++index) {
               // listObjects can leave null slots for entries whose cell holds no ObjectValue, so
               // each slot is null-checked.
               if (objects[index] != null && objects[index].getComponent().getName().equals(name)) {
                  return objects[index];
               }
            }
         }
      }

      return null;
   }

   /**
    * Order matters: the sheet is set before refreshObject binds to its object layer, and addEntry
    * sets idCounter to the new id before registerLinks reads it.
    */
   public void placeObject(SheetModel targetSheet, int column, int row, ObjectValue object) {
      if (object != null) {
         this.sheet = targetSheet;
         object.setSheet(targetSheet);
         this.refreshObject(object);
         this.currentObject = object;
         this.addEntry(column, row, object);
         LinkUtil.registerLinks(targetSheet, this.idCounter, this.currentObject);
         RangeOps.markDirty();
      }
   }

   /**
    * Performs the same steps as placeObject; the inner null checks always pass here because object
    * was already checked.
    */
   public void attachObject(SheetModel targetSheet, int column, int row, ObjectValue object) {
      if (object != null) {
         this.sheet = targetSheet;
         object.setSheet(targetSheet);
         this.refreshObject(object);
         this.currentObject = object;
         this.addEntry(column, row, object);
         if (this.currentObject != null && object != null) {
            LinkUtil.registerLinks(targetSheet, this.idCounter, this.currentObject);
            RangeOps.markDirty();
         }
      }
   }

   /**
    * Unlike placeObject, does not call refreshObject and does not change currentObject;
    * registerLinks still relies on addEntry having just set idCounter.
    */
   public void insertObject(SheetModel targetSheet, int column, int row, ObjectValue object) {
      if (object != null) {
         this.sheet = targetSheet;
         object.setSheet(targetSheet);
         this.addEntry(column, row, object);
         LinkUtil.registerLinks(targetSheet, this.idCounter, object);
         RangeOps.markDirty();
      }
   }

   /**
    * Disposes and drops the entry, saves the shrunken entry list, detaches the control and clears
    * its source name, then unregisters its links by sheet index and id. A null sheet or object
    * makes this a no-op.
    */
   public void removeObject(SheetModel targetSheet, ObjectValue object) {
      if (targetSheet != null && object != null) {
         int objectId = object.getObjectId();
         Object entry = this.entries.get(IntKeys.keyOf(objectId));
         if (entry != null) {
            ((CellLinkEntry)entry).dispose();
         }

         // Runs even when there was no entry; removing a missing key changes nothing, but the
         // entry list is still saved.
         this.entries.remove(IntKeys.keyOf(objectId));
         this.saveEntryIds();
         object.detach();
         object.setSourceName((String)null);
         LinkUtil.unregisterLinks(targetSheet.getDocument().getAppContext(), targetSheet.getSheetIndex(), objectId);
         RangeOps.markDirty();
      }
   }

   /**
    * Moves an existing entry to a new cell; an id with no entry leaves the entries unchanged, but
    * they are still saved and the range marked dirty.
    */
   public void updateLinkPosition(ObjectValue object, int column, int row) {
      if (this.sheet != null && object != null) {
         int objectId = object.getObjectId();
         Object entry = this.entries.get(IntKeys.keyOf(objectId));
         if (entry instanceof CellLinkEntry) {
            ((CellLinkEntry)entry).setColumn(column);
            ((CellLinkEntry)entry).setRow(row);
         }

         this.saveEntryIds();
         RangeOps.markDirty();
      }
   }

   public void refreshObject(ObjectValue object) {
      // Binds the object to this.sheet's object layer, so callers set this.sheet first.
      ObjectHelper.bindObject(this.sheet.getObjectLayer(), object);
   }

   /**
    * Always gives the object a new id from the layer, overwriting any id it had. Moving a control
    * to another sheet through placeObject therefore changes its id.
    */
   private void addEntry(int column, int row, ObjectValue object) {
      if (object != null) {
         this.idCounter = this.model.getSheet(this.sheetIndex).getObjectLayer().nextObjectId();
         object.setObjectId(this.idCounter);
         this.entries.put(IntKeys.keyOf(this.idCounter), new CellLinkEntry(column, row, object, this));
         this.saveEntryIds();
         this.objectsByName.put(object.getComponent(), object);
      }
   }

   /**
    * Returns {column, row} for the id. The id must have an entry; otherwise entry is null and the
    * call throws NullPointerException.
    */
   public int[] getPosition(int objectId) {
      int[] position = new int[2];
      CellLinkEntry entry = (CellLinkEntry)this.entries.get(IntKeys.keyOf(objectId));
      position[0] = entry.getColumn();
      position[1] = entry.getRow();
      return position;
   }

   /**
    * Returns null for an id with no entry, and getComponent and getComponentClassName pass that
    * null through.
    */
   public ObjectValue getObject(int objectId) {
      CellLinkEntry entry = (CellLinkEntry)this.entries.get(IntKeys.keyOf(objectId));
      return entry == null ? null : entry.getObject();
   }

   public Component getComponent(int objectId) {
      ObjectValue object = this.getObject(objectId);
      return object == null ? null : object.getComponent();
   }

   public String getComponentClassName(int objectId) {
      Component component = this.getComponent(objectId);
      return component == null ? null : component.getClass().getName();
   }

   /**
    * Moves the manager and its entries to another sheet: index and workbook are taken from
    * newSheet before the entries are visited.
    */
   public void rebindSheet(SheetModel newSheet) {
      this.sheet = newSheet;
      this.sheetIndex = newSheet.getSheetIndex();
      this.model = newSheet.getWorkbook();
      if (this.entries != null) {
         Enumeration elements = this.entries.elements();

         while(elements.hasMoreElements()) {
            CellLinkEntry entry = (CellLinkEntry)elements.nextElement();
            // Entries with a negative column or row are skipped entirely and do not get
            // setManager.
            if (entry != null && entry.getColumn() >= 0 && entry.getRow() >= 0) {
               Object cellObject = newSheet.getCellObject(entry.getColumn(), entry.getRow());
               if (cellObject instanceof ObjectValue) {
                  ((ObjectValue)cellObject).reset();
                  ((ObjectValue)cellObject).setView(newSheet.getView());
               }

               entry.setManager(this);
            }
         }

      }
   }

   /**
    * Registers links again for every control found at an entry position, using the control's own
    * id. It then registers layer objects whose type is 8 through registerSolidObjectLinks.
    * this.sheet must be non-null.
    */
   public void syncLinks() {
      if (this.entries != null) {
         Enumeration elements = this.entries.elements();

         while(elements.hasMoreElements()) {
            CellLinkEntry entry = (CellLinkEntry)elements.nextElement();
            if (entry != null && entry.getColumn() >= 0 && entry.getRow() >= 0) {
               Object cellObject = this.sheet.getCellObject(entry.getColumn(), entry.getRow());
               if (cellObject instanceof ObjectValue) {
                  ObjectValue object = (ObjectValue)cellObject;
                  LinkUtil.registerLinks(this.sheet, object.getObjectId(), object);
               }
            }
         }
      }

      DocFlags layer = this.sheet.getObjectLayer();
      if (layer.hasSolidObjects()) {
         ISolidObject[] objects = (ISolidObject[])this.sheet.getObjectLayer().call(1, (Object)null);
         AppContext context = this.sheet.getDocument().getAppContext();

         for(int index = 0; index < objects.length; ++index) {
            if (objects[index].getObjectType() == 8) {
               LinkUtil.registerSolidObjectLinks(context, this.sheet, objects[index]);
            }
         }
      }

   }

   /**
    * Returns an array sized to the entry count, in Hashtable order; a slot stays null when its
    * entry has a negative position or its cell holds no ObjectValue.
    */
   public ObjectValue[] listObjects() {
      if (this.entries == null && this.entries.size() >= 1) {
         return null;
      } else {
         Enumeration elements = this.entries.elements();
         ObjectValue[] objects = new MacroComponentContainer[this.entries.size()];

         // The index advances for every entry, including skipped ones, so slots keep their place
         // in the enumeration.
         for(int index = 0; elements.hasMoreElements(); ++index) {
            CellLinkEntry entry = (CellLinkEntry)elements.nextElement();
            if (entry != null && entry.getColumn() >= 0 && entry.getRow() >= 0) {
               Object cellObject = this.sheet.getCellObject(entry.getColumn(), entry.getRow());
               if (cellObject instanceof ObjectValue) {
                  objects[index] = (ObjectValue)cellObject;
               }
            }
         }

         return objects;
      }
   }

   /**
    * Gathers controls whose control type is 4 from entry cells, then from layer objects of type 8
    * and type-8 members of groups. It returns null rather than an empty Vector when none match.
    */
   public Vector getObjectsOfType4() {
      Vector result = null;
      if (this.entries != null) {
         Enumeration elements = this.entries.elements();

         while(elements.hasMoreElements()) {
            CellLinkEntry entry = (CellLinkEntry)elements.nextElement();
            if (entry != null && entry.getColumn() >= 0 && entry.getRow() >= 0) {
               Object cellObject = this.sheet.getCellObject(entry.getColumn(), entry.getRow());
               if (cellObject instanceof ObjectValue && ((ObjectValue)cellObject).getControlType() == 4) {
                  if (result == null) {
                     result = new Vector();
                  }

                  result.add(cellObject);
               }
            }
         }

         // The layer scan sits inside the entries null check, so it is skipped when entries is
         // null.
         DocFlags layer = this.sheet.getObjectLayer();
         if (layer.hasSolidObjects()) {
            ISolidObject[] objects = (ISolidObject[])this.sheet.getObjectLayer().call(1, (Object)null);

            for(int index = 0; index < objects.length; ++index) {
               if (objects[index].getObjectType() == 8) {
                  // Assumes every object of type 8 carries ObjectValue data; other data would
                  // throw ClassCastException here.
                  ObjectValue object = (ObjectValue)objects[index].getDataByPointer();
                  if (object.getControlType() == 4) {
                     if (result == null) {
                        result = new Vector();
                     }

                     result.add(object);
                  }
               } else if (objects[index].isGroup()) {
                  ISolidObject[] members = objects[index].getObjects();

                  for(int memberIndex = 0; memberIndex < members.length; ++memberIndex) {
                     if (members[memberIndex].getObjectType() == 8) {
                        ObjectValue member = (ObjectValue)members[memberIndex].getDataByPointer();
                        if (member.getControlType() == 4) {
                           if (result == null) {
                              result = new Vector();
                           }

                           result.add(member);
                        }
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   // mode is one of the SHIFT_* constants
   public void shiftCells(SheetModel targetSheet, int column, int row, int columnCount, int rowCount, int mode) {
      Enumeration elements = this.entries.elements();
      Object firstObject = null;
      Object secondObject = null;
      int entryColumn = 0;
      int entryRow = 0;

      // The labelled nested loops act as a single loop over all entries; break label86 ends it
      // once the enumeration is exhausted.
      label86:
      while(true) {
         while(true) {
            while(true) {
               if (!elements.hasMoreElements()) {
                  break label86;
               }

               CellLinkEntry entry = (CellLinkEntry)elements.nextElement();
               entryColumn = entry.getColumn();
               entryRow = entry.getRow();
               switch(mode) {
               case SHIFT_COL_RIGHT:
                  if (entry.getColumn() >= column) {
                     entryColumn += columnCount;
                  }
                  break;
               case SHIFT_ROW_DOWN:
                  if (entryRow >= row) {
                     entryRow += rowCount;
                  }
                  break;
               case SHIFT_RECT_RIGHT:
                  // Row band is inclusive at both ends: with row 4 and rowCount 2, entries in rows
                  // 4, 5 and 6 at or right of column move by columnCount.
                  if (entryRow >= row && entryRow <= row + rowCount && entryColumn >= column) {
                     entryColumn += columnCount;
                  }
                  break;
               case SHIFT_RECT_DOWN:
                  // Column band is inclusive: with column 2 and columnCount 3, entries in columns
                  // 2 to 5 at or below row move down.
                  if (entryColumn >= column && entryColumn <= column + columnCount && entryRow >= row) {
                     entryRow += rowCount;
                  }
                  break;
               case SHIFT_COL_LEFT:
                  if (entryColumn >= column) {
                     // With column 5 and columnCount 2, an entry at column 7 moves to 5; entries
                     // at or right of column all shift, with no lower bound check.
                     entryColumn -= columnCount;
                  }
                  break;
               case SHIFT_ROW_UP:
                  if (entryRow >= row) {
                     entryRow -= rowCount;
                  }
                  break;
               case SHIFT_RECT_LEFT:
                  if (entryRow >= row && entryRow <= row + rowCount && entryColumn >= column) {
                     entryColumn -= columnCount;
                  }
                  break;
               case SHIFT_RECT_UP:
                  if (entryColumn >= column && entryColumn <= column + columnCount && entryRow >= row) {
                     entryRow -= rowCount;
                  }
              }

               // Both coordinates are written back even when the mode left them unchanged.
               entry.setRow(entryRow);
               entry.setColumn(entryColumn);
               Object cellObject = targetSheet.getCellObject(entryColumn, entryRow);
               this.shiftObject(targetSheet.getWorkbook(), cellObject, column, row, columnCount, rowCount, mode);
            }
         }
      }

   }

   private void shiftObject(Workbook book, Object cellObject, int column, int row, int columnCount, int rowCount, int mode) {
      if (cellObject instanceof ObjectValue) {
         this.updateObjectLinks(book, (ObjectValue)cellObject, column, row, columnCount, rowCount, mode);
      }

   }

   /**
    * Control types 3, 4, 7 and 8 have only linkedCell rewritten; types 5 and 6 have listFillRange
    * and then linkedCell; any other type is left alone. Each rewrite parses the old reference
    * first, because the shift helpers read the parsed result from ClipPasteHelper.
    */
   private void updateObjectLinks(Workbook book, ObjectValue object, int column, int row, int columnCount, int rowCount, int mode) {
      int controlType = object.getControlType();
      IBean bean = (IBean)object.getComponent();
      object.getProperty("linkedCell");
      switch(controlType) {
      case 3:
      case 4:
      case 7:
      case 8:
         if (object.getProperty("linkedCell") != null) {
            ClipPasteHelper.parse(book, object.getProperty("linkedCell"));
            // A reference that does not parse makes shiftLinkedCell return null, which is passed
            // on to setLinkedCell.
            bean.setLinkedCell(this.shiftLinkedCell(column, row, columnCount, rowCount, mode));
         }
         break;
      case 5:
      case 6:
         if (object.getProperty("listFillRange") != null) {
            ClipPasteHelper.parse(book, object.getProperty("listFillRange"));
            // listFillRange is parsed and rewritten before linkedCell, because each parse replaces
            // the helper's shared parsed state.
            bean.setListFillRange(this.shiftLinkedRange(column, row, columnCount, rowCount, mode));
         }

         if (object.getProperty("linkedCell") != null) {
            ClipPasteHelper.parse(book, object.getProperty("linkedCell"));
            bean.setLinkedCell(this.shiftLinkedCell(column, row, columnCount, rowCount, mode));
         }
         break;
      default:
         break;
      }
   }

   /**
    * Shifts the single cell last parsed by ClipPasteHelper and formats it again, passing -1 in
    * place of the end coordinates the range form supplies. Example: SHIFT_ROW_DOWN with row 10 and
    * rowCount 3 turns a reference in row 12 into row 15; row 9 stays.
    */
   private String shiftLinkedCell(int column, int row, int columnCount, int rowCount, int mode) {
      if (ClipPasteHelper.isParsed()) {
         int refColumn = ClipPasteHelper.getStartColumn();
         int refRow = ClipPasteHelper.getStartRow();
         switch(mode) {
         case SHIFT_COL_RIGHT:
            if (refColumn >= column) {
               refColumn += columnCount;
            }
            break;
         case SHIFT_ROW_DOWN:
            if (refRow >= row) {
               refRow += rowCount;
            }
            break;
         case SHIFT_RECT_RIGHT:
            // Here the band excludes its far edge: with row 4 and rowCount 2, only rows 4 and 5
            // move, whereas shiftCells also moves row 6 for entries.
            if (refRow >= row && refRow < row + rowCount && refColumn >= column) {
               refColumn += columnCount;
            }
            break;
         case SHIFT_RECT_DOWN:
            if (refColumn >= column && refColumn < column + columnCount && refRow >= row) {
               refRow += rowCount;
            }
            break;
         case SHIFT_COL_LEFT:
            if (refColumn >= column) {
               refColumn -= columnCount;
            }
            break;
         case SHIFT_ROW_UP:
            if (refRow >= row) {
               refRow -= rowCount;
            }
            break;
         case SHIFT_RECT_LEFT:
            if (refRow >= row && refRow < row + rowCount && refColumn >= column) {
               refColumn -= columnCount;
            }
            break;
         case SHIFT_RECT_UP:
            if (refColumn >= column && refColumn < column + columnCount && refRow >= row) {
               refRow -= rowCount;
            }
         }

         return ClipPasteHelper.format(column, row, refColumn, refRow, -1, -1);
      } else {
         return null;
      }
   }

   /**
    * Shifts the range last parsed by ClipPasteHelper. A range lying wholly past the edit moves; a
    * range that spans the edit column is stretched or shrunk at its end.
    */
   private String shiftLinkedRange(int column, int row, int columnCount, int rowCount, int mode) {
      if (ClipPasteHelper.isParsed()) {
         int startColumn = ClipPasteHelper.getStartColumn();
         int endColumn = ClipPasteHelper.getEndColumn();
         int startRow = ClipPasteHelper.getStartRow();
         int endRow = ClipPasteHelper.getEndRow();
         switch(mode) {
         case SHIFT_COL_RIGHT:
            if (startColumn >= column) {
               startColumn += columnCount;
               endColumn += columnCount;
               break;
            }

            // A range spanning the insert grows. With column 3 and columnCount 2, columns 1 to 5
            // become 1 to 7, while columns 4 to 6 move to 6 to 8.
            if (startColumn < column && column <= endColumn) {
               endColumn += columnCount;
            }
            break;
         case SHIFT_ROW_DOWN:
            if (startRow >= row) {
               startRow += rowCount;
               endRow += rowCount;
            }
            break;
         case SHIFT_RECT_RIGHT:
            if (startRow >= row && startRow <= row + rowCount) {
               if (startColumn >= column) {
                  startColumn += columnCount;
                  endColumn += columnCount;
               } else if (startColumn < column && column <= endColumn) {
                  endColumn += columnCount;
               }
            }
            break;
         case SHIFT_RECT_DOWN:
            // Only ranges whose end column lies within column to column + columnCount, and that
            // start at or below row, move down; wider ranges stay.
            if (startColumn >= column && endColumn <= column + columnCount && startRow >= row) {
               startRow += rowCount;
               endRow += rowCount;
            }
            break;
         case SHIFT_COL_LEFT:
            if (startColumn >= column) {
               startColumn -= columnCount;
               endColumn -= columnCount;
            } else if (startColumn < column && endColumn >= column + columnCount) {
               endColumn -= columnCount;
            }
            break;
         case SHIFT_ROW_UP:
            if (startRow >= row) {
               startRow -= rowCount;
               endRow -= rowCount;
            }
            break;
         case SHIFT_RECT_LEFT:
            if (startRow >= row && startRow <= row + rowCount) {
               // Unlike SHIFT_COL_LEFT, a range moves left here only when it starts at or past
               // column + columnCount, the end of the deleted band.
               if (startColumn >= column + columnCount) {
                  startColumn -= columnCount;
                  endColumn -= columnCount;
               } else if (startColumn < column && endColumn >= column + columnCount) {
                  endColumn -= columnCount;
               }
            }
            break;
         case SHIFT_RECT_UP:
            if (startColumn >= column && endColumn <= column + columnCount && startRow >= row) {
               startRow -= rowCount;
               endRow -= rowCount;
            }
         }

         return ClipPasteHelper.format(column, row, startColumn, startRow, endColumn, endRow);
      } else {
         return null;
      }
   }

   /**
    * Rewrites a control's linked cell by a fixed offset. Example: a link to column 2, row 5 with
    * offsets 3 and -1 becomes column 5, row 4. Non-ObjectValue targets and controls without a
    * linkedCell are ignored.
    */
   public void offsetLinkedCell(Object target, int column, int row, int columnOffset, int rowOffset) {
      if (target instanceof ObjectValue) {
         MacroComponentContainer container = (MacroComponentContainer)target;
         if (container.getProperty("linkedCell") != null) {
            ClipPasteHelper.parse(this.model, container.getProperty("linkedCell"));
            ((IBean)container.getComponent()).setLinkedCell(this.offsetCellRef(column, row, columnOffset, rowOffset));
         }
      }

   }

   /**
    * Reads the reference that offsetLinkedCell has just parsed; returns null if it did not parse.
    */
   private String offsetCellRef(int column, int row, int columnOffset, int rowOffset) {
      if (ClipPasteHelper.isParsed()) {
         int refColumn = ClipPasteHelper.getStartColumn();
         int refRow = ClipPasteHelper.getStartRow();
         refColumn += columnOffset;
         refRow += rowOffset;
         return ClipPasteHelper.format(column, row, refColumn, refRow, -1, -1);
      } else {
         return null;
      }
   }

   /**
    * Bounds are inclusive on all four sides. Example: the range columns 1 to 3, rows 1 to 3
    * matches an entry at (3, 1).
    */
   public boolean hasEntryInRange(int startColumn, int startRow, int endColumn, int endRow) {
      Object[] values = this.entries.values().toArray();

      for(int index = 0; index < values.length; ++index) {
         CellLinkEntry entry = (CellLinkEntry)values[index];
         int entryColumn = entry.getColumn();
         int entryRow = entry.getRow();
         if (entryColumn >= startColumn && entryColumn <= endColumn && entryRow >= startRow && entryRow <= endRow) {
            return true;
         }
      }

      return false;
   }

   /**
    * Iterates over a copied array of entries because removeObject deletes from entries during the
    * loop. Each cell is cast to ObjectValue, and a null cell makes removeObject do nothing.
    */
   public void removeEntriesInRange(SheetModel targetSheet, int startColumn, int startRow, int endColumn, int endRow) {
      if (targetSheet != null) {
         Object[] values = this.entries.values().toArray();

         for(int index = 0; index < values.length; ++index) {
            CellLinkEntry entry = (CellLinkEntry)values[index];
            int entryColumn = entry.getColumn();
            int entryRow = entry.getRow();
            if (entryColumn >= startColumn && entryColumn <= endColumn && entryRow >= startRow && entryRow <= endRow) {
               this.removeObject(targetSheet, (ObjectValue)targetSheet.getCellObject(entryColumn, entryRow));
            }
         }

      }
   }

   /**
    * Returns true when any entry lies in the inclusive range, even if moveEntry then finds no
    * control in its cell. Each match moves by columnOffset and rowOffset, working over a copied
    * array because moveEntry may remove entries.
    */
   public boolean moveEntriesInRange(SheetModel source, int startColumn, int startRow, int endColumn, int endRow, int columnOffset, int rowOffset, SheetModel target) {
      Object[] values = this.entries.values().toArray();
      boolean moved = false;

      for(int index = 0; index < values.length; ++index) {
         CellLinkEntry entry = (CellLinkEntry)values[index];
         int entryColumn = entry.getColumn();
         int entryRow = entry.getRow();
         if (entryColumn >= startColumn && entryColumn <= endColumn && entryRow >= startRow && entryRow <= endRow) {
            moved = true;
            this.moveEntry(source, entryColumn, entryRow, target, entryColumn + columnOffset, entryRow + rowOffset);
         }
      }

      return moved;
   }

   /**
    * Updates the entry position first. A move to another sheet then drops the entry here and hands
    * the control to the target sheet's manager, whose placeObject gives it a new id. A same-sheet
    * move only changes the stored position.
    */
   private void moveEntry(SheetModel source, int column, int row, SheetModel target, int newColumn, int newRow) {
      if (source != null && target != null) {
         MacroComponentContainer container = (MacroComponentContainer)source.getCellObject(column, row);
         if (container != null) {
            int objectId = container.getObjectId();
            CellLinkEntry entry = (CellLinkEntry)this.entries.get(IntKeys.keyOf(objectId));
            if (entry == null) {
               return;
            }

            entry.setColumn(newColumn);
            entry.setRow(newRow);
            if (!source.equals(target)) {
               this.entries.remove(IntKeys.keyOf(objectId));
               // The entries are saved here, since the position change above and any removal must
               // reach the stored property.
               this.saveEntryIds();
               source.getCellLinkManager().removeObject(source, container);
               target.getCellLinkManager().placeObject(target, newColumn, newRow, container);
            }
         }

      }
   }

   /**
    * Collects {column, row} for entries whose control type is 4, filling a full-size array and
    * then trimming it. Example: five entries, two of type 4, give a 2-row result; the row arrays
    * are shared, not copied.
    */
   public int[][] getPositionsOfType4() {
      Object[] values = this.entries.values().toArray();
      int[][] positions = new int[values.length][2];
      int count = 0;

      for(int index = 0; index < values.length; ++index) {
         CellLinkEntry entry = (CellLinkEntry)values[index];
         if (entry.getControlType() == 4) {
            positions[count][0] = entry.getColumn();
            positions[count][1] = entry.getRow();
            ++count;
         }
      }

      int[][] result = new int[count][2];
      System.arraycopy(positions, 0, result, 0, count);
      positions = (int[][])null;
      return result;
   }

   @Override
   public Object clone() {
      try {
         CellLinkManager copy = (CellLinkManager)super.clone();
         copy.objectsByName = ValueUtil.deepCopy(this.objectsByName);
         copy.entries = ValueUtil.deepCopy(this.entries);
         if (this.currentObject != null) {
            copy.currentObject = (MacroComponentContainer)this.currentObject.clone();
         }

         return copy;
      } catch (Exception e) {
         return this;
      }
   }

   /**
    * Packs every entry into one int through toStoredValue and writes the array to the sheet
    * property that loadLinks reads; the order follows Hashtable enumeration.
    */
   public void saveEntryIds() {
      if (this.entries != null) {
         int[] storedValues = new int[this.entries.size()];
         Enumeration elements = this.entries.elements();
         int count = 0;

         while(elements.hasMoreElements()) {
            CellLinkEntry entry = (CellLinkEntry)elements.nextElement();
            storedValues[count++] = entry.toStoredValue();
         }

         this.model.setSheetProperty(this.sheetIndex, 211, 2, storedValues);
      }

   }

   public void reattachSheet(SheetModel newSheet) {
      this.rebindSheet(newSheet);
   }

   /**
    * Releases each entry and then nulls entries, sheet and model, so the manager must not be used
    * after this call.
    */
   public void dispose() {
      ValueUtil.clearAll(this.objectsByName);
      this.objectsByName = null;
      if (this.entries != null) {
         Enumeration keys = this.entries.keys();

         while(keys.hasMoreElements()) {
            Object entry = this.entries.get(keys.nextElement());
            if (entry instanceof CellLinkEntry) {
               ((CellLinkEntry)entry).release();
            }
         }

         this.entries.clear();
         this.entries = null;
      }

      this.currentObject = null;
      this.sheet = null;
      this.model = null;
   }
}
