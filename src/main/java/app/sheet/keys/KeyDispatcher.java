/*
 * Turns keyboard input into spreadsheet commands. The public dispatch filters a key event, lets an
 * open formula-bar popup take navigation keys, and packs the rest into one integer command code.
 * The private dispatch walks from the focused component up to its SheetView, sorts the focus into
 * a small set of kinds, and switches on the code, mostly handing work to FillTask and other
 * helpers. dispatchCommand feeds an already-packed code into that same switch. canDispatch limits
 * which keys pass while the application is in state 4, and evaluateEditorFormula computes the
 * formula typed in the cell editor in place.
 */
package app.sheet.keys;

import emo.chart.control.ChartTextEditor;
import app.sheet.data.source.DropdownPanel;
import emo.chart.dialog.wizard.ChartWizard;
import emo.doors.CellPasteTask;
import emo.doors.CellRange;
import emo.sheet.RangeOps;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

import app.formula.ui.FormulaBar;
import app.formula.FormulaCalculator;
import app.formula.FormulaWriter;
import office.app.formula.parse.AreaRange;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.layout.CellUtil;
import app.sheet.layout.InputController;
import app.sheet.edit.SheetRanges;
import app.input.SheetView;
import app.border.BorderSetter;
import app.formula2.DataRangeFinder;
import app.formula2.RangeSearch;
import office.app.view.control.ObjectPanel;
import app.sheet.text.edit.TextCursor;
import app.layout.ChartHolder;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;
import app.model.object.ObjectValue;
import app.model.sheet.ActiveEditor;
import app.core.sheet.CellEntry;
import app.model.sheet.Formula;
import app.api.sheet.InputHandler;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.calc.cell.FormulaCell;
import app.text.view.DocumentView;
import app.ss.util.ObjectFactory;
import app.ss.util.ValueUtil;
import app.media.insert.MediaItem;
import app.cell.ChartValue;
import app.cell.IndexedRange;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class KeyDispatcher {

    /**
     * Takes an AWT key event and the component it was aimed at (keychar must be a Component, since
     * the cast fails otherwise). Returns true and consumes the event only when the private
     * dispatch handled it. The two popup branches return false without consuming the event.
     */
    public static boolean dispatch(AppContext input, KeyEvent root, Object keychar) {
        int flag = root.getKeyCode();
        // Codes above 255 are refused so the key code always fits in the low byte of the packed
        // command; the switch later reads it back with (byte) casts.
        if (flag > 255) {
            return false;
        }
        if (root.getID() == KeyEvent.KEY_PRESSED || flag == KeyEvent.VK_ESCAPE && root.getID() == KeyEvent.KEY_TYPED) {
            int flags = root.getModifiers();
            int ctrlModifier = (flags & InputEvent.CTRL_MASK) != 0 ? 1 : 0;
            int shiftModifier = (flags & InputEvent.SHIFT_MASK) != 0 ? 1 : 0;
            boolean altDown = (flags & InputEvent.ALT_MASK) != 0;
            // With no Ctrl, Shift or Alt held, the navigation keys, Tab and Escape go to the
            // formula bar's popup while it is showing, so they move within the list instead of
            // moving the sheet.
            if (ctrlModifier == 0 && shiftModifier == 0 && !altDown && (flag == KeyEvent.VK_DOWN || flag == KeyEvent.VK_UP || flag == KeyEvent.VK_HOME || flag == KeyEvent.VK_END || flag == KeyEvent.VK_PAGE_UP || flag == KeyEvent.VK_PAGE_DOWN || flag == KeyEvent.VK_TAB || flag == KeyEvent.VK_ESCAPE) && input.formulaBar.isPopupShowing()) {
                input.formulaBar.handlePopupKey(root);
            } else if (altDown && flag == KeyEvent.VK_DOWN) {
                // Alt+Down opens the formula bar popup rather than being dispatched as a sheet
                // key.
                input.formulaBar.showPopup();
            } else if (dispatch(input, (Component) keychar, flag + 4096 + (root.getModifiers() << 8), root.getWhen())) {
                // real key events are encoded as key code + 4096 + (modifiers << 8)
                root.consume();
                return true;
            }

        }
        return false;
    }

    // Swaps the left and right arrow codes when the sheet is laid out right to left.
    private static int mirrorArrowKey(int root, SheetView input) {
        if (input.isRightToLeft()) {
            // Right is tested first because the bits of 39 (0x27) include all the bits of 37
            // (0x25). Testing 37 first would also match 39 and turn Right into Right again.
            if ((root & 0x27) == 39) {
                // Clears bits 0, 1, 2 and 5 (the 0x27 pattern) and then sets 0x25. Example: 0x1027
                // & ~0x27 = 0x1000, and 0x1000 | 0x25 = 0x1025 = 4133.
                root &= 0xFFFFFFD8;
                root |= 0x25;
            } else if ((root & 0x25) == 37) {
                // Clears the 0x25 bits and sets 0x27. Example: 0x1025 becomes 0x1000 and then
                // 0x1027 = 4135.
                root &= 0xFFFFFFDA;
                root |= 0x27;
            }
        }
        return root;
    }

    /**
     * Runs a packed command code through the same switch as real keys, with an event time of 0.
     * Codes below 4096 can only arrive this way, because the key-event path always adds 4096 to a
     * non-negative value.
     */
    public static boolean dispatchCommand(AppContext input, Component root, int left) {
        return dispatch(input, root, left, 0L);
    }

    /**
     * Classifies the focus, then acts on the packed code left. Key event time right is used only
     * by the Page Down branch. Returns true when the code was handled here and the caller should
     * consume the key.
     */
    private static boolean dispatch(AppContext input, Component root, int left, long right) {
        SheetView obj = null;
        // kind of focus target; stays 0 when no sheet view owns the component
        int index = 0;
        Component cmp = root;

        // Climbs the parent chain from root until a SheetView is found. An ObjectPanel met on the
        // way records kind 4, or kind 3 when a dropdown with a selection is found through its
        // parent view. The SheetView test keeps any kind already set.
        while (cmp != null) {
            if (cmp instanceof SheetView) {
                obj = (SheetView) cmp;
                if (index == 0) {
                    if (cmp == root) {
                        // Focus on the view itself gives kind 1 if the app's edit state holds an
                        // active editor, 2 if the view's own editor is active, and 3 otherwise.
                        index = obj.getAppContext().getEditState().activeEditor != null ? 1 : obj.isEditorActive() ? 2 : 3;
                        // An active chart text editor counts as plain sheet focus (kind 3), so
                        // sheet keys keep working over it.
                        if (obj.isEditorActive() && obj.getActiveEditor() != null && obj.getActiveEditor() instanceof ChartTextEditor) {
                            index = 3;
                        }
                    } else {
                        // Focus on some other descendant of the view, not under an ObjectPanel, is
                        // kind 5.
                        index = 5;
                    }
                }
                break;
            }

            if (cmp instanceof ObjectPanel) {
                index = 4;
                Container temp = cmp.getParent();
                if (temp instanceof SheetView) {
                    DropdownPanel dropdown = (DropdownPanel) ObjectFactory.findControl(((SheetView) temp).getAppContext(), false, false);
                    if (dropdown != null && dropdown.getSelectedIndex() >= 0) {
                        index = 3;
                    }
                }

            }

            cmp = cmp.getParent();
        }

        // No SheetView ancestor means the key is not for a sheet, so nothing is done.
        if (index == 0 || obj == null) {
            return false;
        } else if (obj.getObjectManager().getSelectedObject() == null || left == 4467 || left == 4215 || left == 4471 || left == 2680) {
            // Bit 256 is Shift (InputEvent.SHIFT_MASK shifted left by 8). Shift with Page Up
            // through Down (low byte 33 to 40) sets navigation flag 256 on the view before the
            // move, but only when the view itself has focus.
            if ((left & 256) != 0) {
                switch ((byte) left) {
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                        if (root == obj) {
                            obj.setNavigationFlags(256);
                        }
                        break;
                }
            }

            // key keeps the code that is sent on for arrow moves; mirrorArrowKey may swap it,
            // while left keeps the unswapped value.
            int key = left;
            switch (left) {
                case 120:
                case 376:
                case 2680:
                case 4216:
                    // With plain sheet focus the code goes to FillTask.recalculate and is
                    // consumed. With the view's editor active (kind 2, or kind 5 with the editor
                    // active), the typed formula is computed in place, yet false is still returned
                    // so the key is not consumed.
                    if (index == 3) {
                        FillTask.recalculate(obj, left);
                        return true;
                    } else if (index == 2 || index == 5 && obj != null && obj.isEditorActive()) {
                        evaluateEditorFormula(obj);
                    }

                    return false;
                case 369:
                case 847:
                    // Codes 369 and 847 only act when no cell is being edited and the sheet has
                    // plain focus.
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        FillTask.handleCommentKey(obj, left);
                        return true;
                    }

                    return false;
                case 545:
                    FillTask.pageUp(obj, left);
                    return true;
                case 546:
                    FillTask.pageDown(obj, left, 0L);
                    return true;
                // Codes 558 and 622 become 0 and leave the switch. The shared tail below then
                // calls moveToCorner(false, 0).
                case 558:
                case 622:
                    left = 0;
                    break;
                case 559:
                case 603:
                case 604:
                case 605:
                case 618:
                case 623:
                case 859:
                case 860:
                case 861:
                case 4920:
                    // These selection codes act only with plain sheet focus outside editing. The
                    // view is repainted so the new selection shows at once.
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        FillTask.selectSpecial(obj, left);
                        obj.repaint();
                        return true;
                    }

                    return false;
                case 566:
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (obj.getAppContext().getSettings().isFlagSet(360) || obj.getAppContext().getSettings().getValue(361) != 65535) {
                        obj.getAppContext().getToolbar().resetButton();
                    }

                    // Objects are shown or hidden only when focus is on the sheet, an object panel
                    // or a sheet child, the editor is inactive and objects are not locked. Input
                    // mode 2's text is cleared first.
                    if ((index == 3 || index == 4 || index == 5) && !obj.isEditorActive() && !obj.isObjectLocked()) {
                        if (obj.getInput().getMode() == 2) {
                            obj.getInput().setModeText("");
                        }
                        obj.toggleObjects();
                        return true;
                    }

                    return false;
                case 571:
                case 827:
                case 2109:
                    // The quick value is inserted with plain focus or while the editor is active,
                    // but false is returned so the key still reaches the editor.
                    if (index == 3 || obj.isEditorActive()) {
                        FillTask.insertQuickValue(obj, left);
                    }

                    return false;
                case 704:
                    if (index != 3) {
                        return false;
                    } else {
                        // Flips the sheet's formula display and writes the new value into settings
                        // 251 and 595 and panel 14's visibility. Layout is recomputed before the
                        // scroll bars are updated and the view is repainted, since both depend on
                        // the new layout.
                        boolean showFormulas = !obj.getSheet().isShowFormulas();
                        input.getSettings().setFlag(251, showFormulas);
                        input.viewPanels.setVisible(14, showFormulas);
                        input.getSettings().setFlag(595, showFormulas);
                        input.getViewManager().updateFormulaView(input, showFormulas);
                        obj.updateLayout();
                        obj.updateScrollBars();
                        obj.repaint();
                        return true;
                    }
                case 813:
                case 823:
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        // The low byte picks the border option: 823 is 0x337, whose low byte 0x37
                        // = 55 gives 10, while 813 is 0x32D (45) and gives 0.
                        new BorderSetter().applyBorderOptions(input, (byte) left == 55 ? 10 : 0, null, true);
                        return true;
                    }

                    return false;
                case 817:
                case 818:
                case 819:
                case 820:
                case 821:
                case 822:
                case 960:
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        FillTask.applyNumberFormat(obj, left);
                        return true;
                    }

                    return false;
                case 2597:
                // Codes 2597 and 2599 reach the shared tail unchanged, where their low bytes 37
                // and 39 give moveToCorner(true, -1) and (true, 1).
                case 2599:
                    break;
                case 4105:
                case 4106:
                case 4361:
                case 4362:
                case 4618:
                case 4874:
                    // Tab and Enter codes (4096+9, 4096+10, with modifiers) only act when the view
                    // itself has focus, so editors and child components keep these keys.
                    if (root != obj) {
                        return false;
                    }

                    FillTask.handleEnterTab(obj, left);
                    return true;
                case 4123:
                    if (root == obj) {
                        InputHandler handler = obj.getInput();
                        int markIndex = obj.getMarkIndex();
                        // busy is read before stopEditing runs, because stopping the edit changes
                        // isEditing. The app state resets to 0 only when Escape found no pending
                        // input, no edit and no marks.
                        int busy = !handler.isPending() && !handler.isEditing() && markIndex == -1 ? 0 : 1;
                        if (handler.isEditing()) {
                            handler.stopEditing(obj, 1);
                        }
                        obj.clearMarks();
                        if (handler.getMode() != 0) {
                            handler.setModeText("");
                        }
                        if (busy == 0) {
                            input.setState(0);
                        }
                        return true;
                    }
                    return false;
                case 4129:
                case 4385:
                case 4641:
                case 4897:
                // Page Up codes carry Shift (+256), Ctrl (+512) or Alt (+2048). For example, 6433
                // = 4096 + 2048 + 256 + 33. Input mode 2's text is cleared before moving.
                case 6177:
                case 6433:
                    if (root != obj) {
                        return false;
                    }

                    if (obj.getInput().getMode() == 2) {
                        obj.getInput().setModeText("");
                    }

                    FillTask.pageUp(obj, left);
                    return true;
                case 4130:
                case 4386:
                case 4642:
                case 4898:
                case 6178:
                case 6434:
                    if (root != obj) {
                        return false;
                    }

                    if (obj.getInput().getMode() == 2) {
                        obj.getInput().setModeText("");
                    }

                    // The event time is passed on here; dispatchCommand supplies 0 for it.
                    FillTask.pageDown(obj, left, right);
                    return true;
                case 4131:
                case 4387:
                case 4643:
                case 4899:
                    if (root != obj) {
                        return false;
                    }

                    FillTask.moveEnd(obj, left);
                    return true;
                case 4132:
                case 4388:
                case 4644:
                case 4900:
                    if (root != obj) {
                        return false;
                    }

                    FillTask.moveHome(obj, left);
                    return true;
                case 4133:
                case 4135:
                case 4389:
                case 4391:
                    // Left and right arrows, plain or with Shift, are swapped for right-to-left
                    // sheets and then fall through. Up and down skip the swap, and key keeps its
                    // starting value.
                    key = mirrorArrowKey(left, obj);
                case 4134:
                case 4136:
                case 4390:
                case 4392:
                    // Arrow moves have no check that the view itself has focus, unlike most
                    // navigation keys.
                    FillTask.moveArrow(obj, key);
                    return true;
                case 4209:
                    if (root != obj) {
                        return false;
                    }

                    FillTask.editCell(obj);
                    if (obj.getInput().getMode() == 2) {
                        obj.getInput().setModeText("");
                    }

                    return true;
                case 4211:
                    if (obj == root) {
                        if (obj.getInput().getMode() == 2) {
                            obj.getInput().setModeText("");
                        }

                        ClipPasteHelper.handleF4(obj);
                        // Focus returns to the view unless the status bar text equals that exact
                        // literal, leading space included.
                        if (!obj.getInput().statusBar.getText().equals(" 编辑")) {
                            obj.requestFocus();
                        }
                        return true;
                    }
                    return false;
                case 4213:
                case 4469:
                    if (obj == root) {
                        if (obj.getInput().getMode() == 2) {
                            obj.getInput().setModeText("");
                        }

                        // keepFocus is forced on only while the pane switches and then put back to
                        // its earlier value.
                        boolean keepFocus = obj.getInput().isKeepFocus();
                        obj.getInput().setKeepFocus(true);
                        FillTask.switchPane(obj, left);
                        obj.getInput().setKeepFocus(keepFocus);
                        return true;
                    }
                    return false;
                case 4215:
                case 4471:
                    if (obj == root) {
                        // Bit 0x100 (Shift) decides the value passed to toggleExtendMode.
                        obj.getInput().toggleExtendMode((left & 0x100) != 0);
                        return true;
                    }
                    return false;
                case 4218:
                case 6256:
                    // Chart creation is refused while editing, when the layout is locked (a
                    // message is shown), when more than one sheet is selected, or when the sheet
                    // id is above 65536.
                    if (obj.isEditorActive() || obj.getInput().isEditing()) {
                        return false;
                    }

                    if (DoorLayoutUtil.isLocked(obj.getWorkbook())) {
                        MessageBox.show("w10454");
                        return false;
                    }

                    int[] results = obj.getWorkbook().getSelectedIndices();
                    if (results != null && results.length > 1) {
                        return false;
                    }

                    if (obj.getSheet().getId() > 65536) {
                        return false;
                    }

                    ChartWizard.createChart(obj.getSheet(), 0, 0, 2);
                    return true;

                case 4223:
                case 4735:
                    if (root != obj) {
                        return false;
                    }

                    FillTask.deleteContent(obj, left);
                    if (obj.getInput().getMode() == 2) {
                        obj.getInput().setModeText("");
                    }

                    return true;

                case 4360:
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        FillTask.selectActiveCell(obj);
                        return true;
                    }
                    return false;
                case 4384:
                    if (index != 3) {
                        return false;
                    } else {
                        obj.getSelector().selectRows();
                        return true;
                    }
                case 4467:
                    if (obj != root) {
                        return false;
                    }

                    if (obj.getInput().getMode() == 2) {
                        obj.getInput().setModeText("");
                    }

                    RangeSearch.runSearch(obj);
                    return true;

                case 4473:
                    if (index == 3) {
                        // The active cell is clamped into the active range to place the menu. For
                        // example, with range rows 2 to 5 and active row 8, the menu is anchored
                        // at the bottom-right corner of the row-5 cell, while the unclamped cell
                        // is still passed as the target.
                        int num = obj.getActiveRangeIndex();
                        int startRow = obj.getRangeStartRow(num);
                        int startCol = obj.getRangeStartColumn(num);
                        int endRow = obj.getRangeEndRow(num);
                        int endCol = obj.getRangeEndColumn(num);
                        int x = obj.getActiveRow();
                        int y = obj.getActiveColumn();
                        int sxX = x;
                        int sxY = y;
                        if (sxX < startRow) {
                            sxX = startRow;
                        } else if (sxX > endRow) {
                            sxX = endRow;
                        }
                        if (sxY < startCol) {
                            sxY = startCol;
                        } else if (sxY > endCol) {
                            sxY = endCol;
                        }
                        Rectangle endRect = obj.getCellBounds(sxX, sxY);
                        obj.showContextMenu(x, y, endRect.x + endRect.width, endRect.y + endRect.height);
                        obj.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return true;
                    }
                    // With the view's editor active the key is swallowed without opening the menu.
                    if (index == 2) {
                        return true;
                    }
                    return false;
                case 4616:
                    if (obj.getInput().isEditing()) {
                        return false;
                    }

                    if (obj != root) {
                        return false;
                    }

                    FillTask.showActiveCell(obj);
                    return true;
                case 4640:
                    if (index != 3) {
                        return false;
                    } else {
                        obj.getSelector().selectColumns();
                        return true;
                    }

                case 4645:
                case 4647:
                case 4901:
                case 4903:
                    key = mirrorArrowKey(left, obj);
                case 4646:
                case 4648:
                case 4902:
                case 4904:
                    if (root != obj) {
                        return false;
                    }

                    FillTask.moveToEdge(obj, key);
                    if (obj.getInput().getMode() == 2) {
                        obj.getInput().setModeText("");
                    }

                    return true;

                case 4661:
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        FillTask.toggleStrikethrough(obj);
                        return true;
                    }
                    return false;

                case 4830:
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        // Copies the value or formula from the cell above into the active cell's
                        // editor.
                        SheetModel mod = obj.getSheet();
                        int x0r = mod.getActiveRow();
                        int y0r = mod.getActiveColumn();
                        CellRange actCell = CellUtil.findDoorAt(mod, x0r, y0r);
                        HashMap maps = SheetRanges.findAreas(
                                mod.getBook().getBookKey(), mod.getOwner().getOwnerKey(), mod.getId());
                        if (maps.size() > 0) {
                            Iterator iterator = maps.entrySet().iterator();
                            while (iterator.hasNext()) {
                                AreaRange merge = (AreaRange) ((Map.Entry) iterator.next()).getValue();
                                // Lower and upper bounds are strict and inclusive, so only a cell
                                // inside an area but off its top-left corner is refused, with a
                                // message. The corner cell passes.
                                if (x0r > merge.getFirstRow() && x0r <= merge.getLastRow() && y0r > merge.getFirstColumn() && y0r <= merge.getLastColumn()) {
                                    MessageBox.show("w10013");
                                    return true;
                                }
                            }
                        }
                        Vector rangelist = new Vector();
                        rangelist.add(new CellRange(x0r, y0r, x0r, y0r));
                        // An unmodifiable active cell stops the command but still consumes the
                        // key.
                        if (!DoorLayoutUtil.canModify(mod.getOwner(), rangelist)) {
                            return true;
                        }
                        // Inside a merged range, the target row moves up to the range's first row.
                        if (actCell != null) {
                            x0r = actCell.getFirstRow();
                        }
                        // source row: the row above, or the first row of a merged range there
                        int x1r = x0r - 1;
                        if (x0r >= 1) {
                            CellRange door = CellUtil.findDoorAt(mod, x0r - 1, y0r);
                            if (door != null) {
                                x1r = door.getFirstRow();
                            }
                        }
                        if (x0r >= 0) {
                            Workbook book = obj.getWorkbook();
                            Object cellData = mod.getObjectAt(x1r, y0r);
                            if (x1r >= 0) {
                                // Charts and media above are pasted into the active cell. A
                                // CellPasteTask entry directly above is prepared first.
                                if (cellData instanceof ChartValue || cellData instanceof MediaItem) {
                                    CellEntry data = x0r > 0 ? mod.getEntryAt(x0r - 1, y0r) : null;
                                    if (data != null) {
                                        ((CellPasteTask) data).prepare();
                                    }
                                    book.pasteObject(book.getSelectedSheets(), x0r, y0r, cellData, null,
                                            1);
                                    return true;
                                }
                                if (cellData instanceof ChartHolder) {
                                    RangeOps.markDirty();
                                    book.pasteObject(book.getSelectedSheets(), x0r, y0r, cellData, null,
                                            1);
                                    return true;
                                }
                                // An ObjectValue is pasted only when exactly one sheet is
                                // selected. Otherwise the key is consumed with nothing pasted.
                                if (cellData instanceof ObjectValue) {
                                    SheetModel[] works = book.getSelectedSheets();
                                    if (works != null && works.length == 1) {
                                        book.pasteObject(works, x0r, y0r, cellData, null,
                                                1);
                                        return true;
                                    }
                                    return true;
                                }
                                // An IndexedRange above is not copied, but the key is still
                                // consumed.
                                if (cellData instanceof IndexedRange) {
                                    return true;
                                }
                            }
                            // Plain values come from the row directly above, or from the active
                            // cell itself on row 0.
                            Object sourceValue = x0r > 0 ? obj.getCellValue(x0r - 1, y0r) : obj.getCellValue(x0r, y0r);
                            if (sourceValue instanceof FormulaCell) {
                                sourceValue = ValueUtil.formulaCellToText((FormulaCell) sourceValue);
                            } else if (sourceValue instanceof Formula) {
                                Formula fe = (Formula) sourceValue;
                                String newText;
                                // The formula text is built relative to the row above, so
                                // references shift as if copied down. Type 2 formulas are rebuilt
                                // from their tokens.
                                if (fe.getType() == 2) {
                                    newText = FormulaWriter.textFromTokens(fe.getTokens(),
                                            mod, x0r - 1, y0r);
                                } else {
                                    newText = FormulaWriter.formulaText(fe,
                                            mod, x0r - 1, y0r);
                                    if (fe.getType() == 3) {
                                        // For type 3 text, the part from '{' up to just before '}'
                                        // is kept and the brace becomes '='. For example, "{A1+1}"
                                        // gives "=A1+1".
                                        int start = newText.indexOf(123);
                                        int end = newText.indexOf(125);
                                        newText = newText.substring(start, end).replace('{', '=');
                                    }
                                }
                                // Passing a null event starts the edit without the synthetic
                                // double-click used for plain values below.
                                obj.startEditing(x0r, y0r, null);
                                ActiveEditor we = obj.getInput().getEditor();
                                if (we instanceof TextCursor) {
                                    ((TextCursor) we).setText(newText);
                                    DocumentView tv = ((TextCursor) we).getDocumentView();
                                    DocumentModel md = tv.getDocument();
                                    // The caret goes one position before the store's end offset
                                    // and is made visible.
                                    long pos = tv.getModel().getStore().getEndOffset(md);
                                    tv.getCaret().setPosition(pos - 1L);
                                    tv.getCaret().setVisible(true);
                                } else {
                                    // the view's own cell editor
                                    obj.setEditingText(newText);
                                }
                                return true;
                            }
                            // An empty source cell starts an edit with empty text instead of
                            // failing on toString.
                            if (sourceValue == null) {
                                sourceValue = "";
                            }
                            // A synthetic event with click count 2 at (1,1) is passed to
                            // startEditing.
                            MouseEvent toRevise = new MouseEvent(obj, 0, 0L, 2, 1, 1, 2, false);
                            obj.startEditing(x0r, y0r, toRevise);
                            ActiveEditor we = obj.getInput().getEditor();
                            if (we instanceof TextCursor) {
                                ((TextCursor) we).setText(sourceValue.toString());
                                DocumentView tv = ((TextCursor) we).getDocumentView();
                                DocumentModel md = tv.getDocument();
                                long pos = tv.getModel().getStore().getEndOffset(md);
                                tv.getCaret().setPosition(pos - 1L);
                                tv.getCaret().setVisible(true);
                            } else {
                                obj.setEditingText(FormulaWriter.valueText(sourceValue));
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }

                case 6203:
                    if (obj.getInput().isEditing()) {
                        return false;
                    } else if (index == 3) {
                        DataRangeFinder jobobj = new DataRangeFinder(obj.getWorkbook());
                        // If selection fails, message w10090 is shown; the key is consumed either
                        // way.
                        if (!jobobj.selectCells(obj.getAppContext(), new int[]{14, 0})) {
                            MessageBox.show("w10090");
                        }
                        return true;
                    }
                    return false;

                default:
                    return false;
            }

            // codes 558 and 622 arrive here as 0, codes 2597 and 2599 unchanged
            if (obj.getInput().isEditing()) {
                return false;
            }
            if (index == 3) {
                // The low byte chooses direction: 37 gives -1, any other non-zero code gives 1,
                // and 0 (from 558 or 622) gives false and 0.
                obj.getSelector().moveToCorner(left != 0, left == 0 ? 0 : (byte) left == 37 ? -1 : 1);
                obj.displayActiveCell();
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Returns true for every key unless the app is in state 4. In state 4 only the listed codes
     * pass. These are packed without the 4096 marker: for example, 373 is 117 with Shift (+256),
     * and 27 is Escape with no modifiers.
     */
    public static boolean canDispatch(AppContext input, KeyEvent left) {
        if (input.getState() != 4) {
            return true;
        }

        int index = left.getKeyCode() + (left.getModifiers() << 8);
        switch (index) {
            case 27:
            case 117:
            case 119:
            case 373:
            case 375:
            case 558:
            case 847:
            case 2107:
                return true;
            default:
                return false;
        }
    }

    // Evaluates the formula typed in the active cell editor and shows its result in place.
    private static void evaluateEditorFormula(SheetView input) {
        // Does nothing unless the view's editor is active, so it only runs during a cell edit.
        if (!input.isEditorActive()) {
            return;
        }

        ActiveEditor en = input.getActiveEditor();
        // the text of the active editor, or of the view's own cell editor when none is set
        Object obj = en instanceof TextCursor ? ((TextCursor) en).getContent() : input.getEditingText();
        String prev;
        if (obj instanceof NodeRef) {
            prev = ValueUtil.nodeToText((NodeRef) obj);
        } else {
            prev = (String) obj;
        }

        // Empty text is skipped. For other text, references are resolved at the active cell, and
        // input that does not resolve to a Formula leaves the editor untouched.
        if (prev != null && prev.length() != 0) {
            try {
                FormulaEvaluator evaluator = FormulaEvaluator.instance;
                Object f = FormulaEvaluator.evaluateRefs(prev, input.getSheet(), input.getActiveRow(), input.getActiveColumn());
                if (!(f instanceof Formula)) {
                    return;
                }

                String result = "";
                // The formula is recalculated at the active cell before its value is read. Without
                // that, getValue would not reflect the typed text.
                FormulaCalculator.recalc((Formula) f, input.getSheet(), input.getActiveRow(), input.getActiveColumn());
                // A Double result is shown as the cell would show it (its number format); any
                // other result shows the formula's own toString.
                if (((Formula) f).getValue() instanceof Double) {
                    result = SheetView.valueText(input.getSheet(), input.getActiveRow(), input.getActiveColumn(), ((Formula) f).getValue());
                } else {
                    result = f.toString();
                }

                if (!(en instanceof TextCursor)) {
                    // the view's cell editor and the formula bar show the result
                    input.setEditingText(result);
                    input.getAppContext().formulaBar.setText(result);
                    return;
                }
                // A TextCursor editor gets the result as its text. The trimmed result is then
                // selected from the editor's start offset, and the formula bar's copy is fully
                // selected.
                DocumentView view = (DocumentView) en.getComponent();
                ((TextCursor) en).setText(result);
                long position = ((TextCursor) en).getStartOffset();
                view.select(position, position + result.trim().length());
                input.getAppContext().formulaBar.setText(result);
                input.getAppContext().formulaBar.formulaField.selectAll();
            } catch (Exception e) {
            }
        }
    }

}
