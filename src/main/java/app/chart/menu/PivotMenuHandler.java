/*
 * Routes menu command ids from perform to actions on the active document's workbook. The actions
 * cover autofill and filter commands that first look for a table list under the selection,
 * external-data and query commands, outline and grouping commands, pivot-table commands found from
 * the active cell, and table-list style and camera commands. Each call rereads the active
 * document, sheet, view and selection, and the handler keeps no state of its own beyond the
 * inherited mainControl. Several pivot edits copy the table's definition, change the copy, then
 * pass it to applyModel and update the panel. perform returns true for every id it lists and false
 * otherwise.
 */
package app.chart.menu;

import app.input.SheetView;
import app.sheet.dialog.field.FieldListDialog;
import app.datasource.FilterItem;
import app.datasource.CellFilters;
import app.ss.util.EmbedSSUtil;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.FilterSource;

import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.ss.dialog.pivot.PivotGuideOneDialog;
import emo.ss.dialog.pivot.PivotGuideThreeDialog;
import emo.ss.dialog.pivot.PivotDataFieldDialog;
import emo.ss.dialog.pivot.PivotLayoutDialog;
import emo.ss.dialog.pivot.PivotFilterDialog;
import emo.ss.dialog.pivot.PivotAdvancedFieldDialog;
import emo.ss.dialog.pivot.PivotFieldDialog;
import emo.ss.dialog.pivot.PivotNumberFormatDialog;
import emo.ss.dialog.pivot.PivotFormatDialog;
import emo.ss.dialog.pivot.PivotSubtotalsDialog;
import emo.ss.dialog.pivot.PivotOptionsPanel;
import emo.system.MessageBox;

import java.util.Vector;

/**
 * Subclasses Methods and overrides perform. mainControl is used throughout for the frame, active
 * view and command state; it is not declared here, so it comes from the superclass chain.
 */
public class PivotMenuHandler extends Methods {

    /**
     * Opens the field settings dialog only when the FieldSelection built from the workbook reports
     * that settings can be edited. Otherwise the command does nothing and shows no message.
     */
    private void showFieldSettings(Workbook workbook) {
        app.sheet.dialog.field.FieldSelection GetSelectionInfo = new app.sheet.dialog.field.FieldSelection(workbook);
        if (GetSelectionInfo.canEditSettings()) {
            app.sheet.dialog.field.FieldSettingsDialog fldAttrDlg = new app.sheet.dialog.field.FieldSettingsDialog(mainControl.getFrame(), GetSelectionInfo);
            fldAttrDlg.show();
        }
    }

    /**
     * Reached from menu id 246. The view applies its first option, and the embedded-sheet refresh
     * runs only when the view returns true. The other applyOption methods repeat this pattern with
     * their own view call.
     */
    private void applyOptionOne() {
        SheetView sheetView = mainControl.getActiveView();
        if (sheetView.applyOptionOne()) {
            EmbedSSUtil.getInstance(mainControl).refresh();
        }
        // Focus goes back to the main frame whether or not anything was applied.
        mainControl.getFrame().requestFocus();
    }

    /**
     * Reached from menu id 247; same steps as applyOptionOne, using the view's applyOptionTwo.
     */
    private void applyOptionTwo() {
        SheetView v = mainControl.getActiveView();
        if (v.applyOptionTwo()) {
            EmbedSSUtil.getInstance(mainControl).refresh();
        }
        mainControl.getFrame().requestFocus();
    }

    /**
     * Reached from menu id 248; same steps, using applyOptionThree.
     */
    private void applyOptionThree() {
        SheetView v = mainControl.getActiveView();
        if (v.applyOptionThree()) {
            EmbedSSUtil.getInstance(mainControl).refresh();
        }
        mainControl.getFrame().requestFocus();
    }

    /**
     * Reached from menu id 250, not 249, which resets instead.
     */
    private void applyOptionFour() {
        SheetView v = mainControl.getActiveView();
        if (v.applyOptionFour()) {
            EmbedSSUtil.getInstance(mainControl).refresh();
        }
        mainControl.getFrame().requestFocus();
    }

    /**
     * Reached from menu id 423; same steps, using applyOptionFive.
     */
    private void applyOptionFive() {
        SheetView v = mainControl.getActiveView();
        if (v.applyOptionFive()) {
            EmbedSSUtil.getInstance(mainControl).refresh();
        }
        mainControl.getFrame().requestFocus();
    }

    /**
     * Reached from menu id 424; same steps, using applyOptionSix.
     */
    private void applyOptionSix() {
        SheetView v = mainControl.getActiveView();
        if (v.applyOptionSix()) {
            EmbedSSUtil.getInstance(mainControl).refresh();
        }
        mainControl.getFrame().requestFocus();
    }

    /**
     * Reached from menu id 249. Unlike the apply methods, no embedded refresh follows; only the
     * view's own reset runs before focus returns.
     */
    private void resetCurrentOption() {
        SheetView v = mainControl.getActiveView();
        v.resetCurrentOption();
        mainControl.getFrame().requestFocus();
    }

    /**
     * Passes the workbook, its active sheet and the caller's selectAll flag to SheetRefresher,
     * with a fixed true as the final argument. perform sets selectAll from stateId == 1 for menu
     * id 425.
     */
    private void refreshSheetView(Workbook workbook, boolean selectAll) {
        SheetView view = mainControl.getActiveView();
        app.sheet.dialog.refresh.SheetRefresher.refresh(view, workbook, workbook.getActiveSheet(), selectAll, true);
        mainControl.getFrame().requestFocus();
    }

    /**
     * Reached from menu id 233. The field filter dialog opens only when the selection's
     * FieldSelection allows filtering; otherwise nothing happens.
     */
    private void showFilterDialog(Workbook workbook) {
        app.sheet.dialog.field.FieldSelection mi = new app.sheet.dialog.field.FieldSelection(workbook);
        if (mi.canFilter()) {
            app.sheet.dialog.field.FieldFilterDialog filterDlg = new app.sheet.dialog.field.FieldFilterDialog(mainControl.getFrame(), true, mi);
            filterDlg.show();
        }
    }

    /**
     * Reached from menu id 235. Same gate-then-show shape as showFilterDialog, using canGroup and
     * the group dialog.
     */
    private void showGroupDialog(Workbook workbook) {
        app.sheet.dialog.field.FieldSelection rangeInfo = new app.sheet.dialog.field.FieldSelection(workbook);
        if (rangeInfo.canGroup()) {
            app.sheet.dialog.field.FieldGroupDialog podlg = new app.sheet.dialog.field.FieldGroupDialog(mainControl.getFrame(), rangeInfo);
            podlg.show();
        }
    }

    /**
     * Public entry that maps commandIds 0 to 5 onto the data-source actions of perform's ids 255,
     * 256, 257, 376, 377 and 378. Unlike perform, it does not first offer 1, 2 and 3 to an
     * import-web launcher at the active cell. Ids outside 0 to 5 do nothing.
     */
    public void runAnalysisCommand(int commandId) {
        Workbook workbook = mainControl.getDocumentManager().getActiveDocument().getWorkbook();
        // The FilterItem and the sheet's CellFilters are looked up before the switch for every
        // commandId, including 0, 5 and unknown ids that never use them.
        FilterItem recordGroup = CellFilters.findItem(workbook, workbook.getActiveSheet());
        CellFilters sheetFilters = CellFilters.forSheet(workbook, workbook.getActiveSheet());
        switch (commandId) {
            case 0:
                CellFilters.importData(workbook, mainControl.getFrame());
                break;
            case 1:
                recordGroup.edit(workbook, mainControl.getFrame());
                break;
            case 2:
                recordGroup.showProperties(mainControl.getFrame());
                break;
            case 3:
                sheetFilters.refresh(recordGroup, 1);
                break;
            case 4:
                sheetFilters.refreshAll();
                break;
            case 5:
                CellFilters.cancelRefresh(workbook);
                break;
            default:
                break;
        }
    }

    /**
     * Shows (state true, menu id 580) or hides (false, 581) pivot detail on the active sheet. This
     * happens only when the active cell is in a pivot table and the selection test passes; with no
     * pivot at the active cell nothing happens.
     */
    private void setAllDoorsVisible(Workbook workbook, boolean state) {
        SheetModel sheetModel = workbook.getActiveSheet();
        PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
        if (ds != null) {
            emo.doors.CellRange range = app.sheet.grid.pivot.table.PivotTables.getRange(ds);
            Vector doors = sheetModel.getSelection();
            // Counts down through the selection. With two ranges, id starts at 2, the test sees
            // indexes 1 then 0, and the loop ends when id-- reads 0. An empty selection skips the
            // loop, so detail visibility is still set.
            int id = doors.size();
            // only acts when every selected range lies inside the pivot table
            while (id-- > 0) {
                if (!range.contains((emo.doors.CellRange) doors.get(id))) {
                    return;
                }
            }
            app.sheet.grid.pivot.table.PivotTables.setDetailVisible(sheetModel, state);
        }
    }

    /**
     * commandId is the stateId of menu ids 252, 253 and 254, so the menu id itself does not choose
     * the action. With a pivot at the active cell, ids 0 and 1 call showDetail for that cell with
     * true and false and return regardless of the selection. Other ids act on the pivot only when
     * every selected range lies inside it. Otherwise, or with no pivot, they fall through to the
     * outline commands below.
     */
    private void dispatchPivotAction(Workbook workbook, int commandId) {
        SheetModel sheetModel = workbook.getActiveSheet();
        int row = sheetModel.getActiveRow();
        int col = sheetModel.getActiveColumn();
        PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, row, col);
        if (ds != null) {
            if (commandId == 0) {
                app.sheet.grid.pivot.table.PivotTables.showDetail(sheetModel, row, col, true);
                return;
            } else if (commandId == 1) {
                app.sheet.grid.pivot.table.PivotTables.showDetail(sheetModel, row, col, false);
                return;
            }
            emo.doors.CellRange range = app.sheet.grid.pivot.table.PivotTables.getRange(ds);
            // cancel becomes true at the first selected range found outside the table's range, and
            // the loop stops there.
            boolean cancel = false;
            Vector doors = sheetModel.getSelection();
            int id = doors.size();
            while (id-- > 0) {
                if (!range.contains((emo.doors.CellRange) doors.get(id))) {
                    cancel = true;
                    break;
                }
            }
            // When the selection is wholly inside the pivot, only id 3 changes anything, by
            // ungrouping. Ids 2, 4, 5 and 6 return here without running their outline
            // counterparts.
            if (!cancel) {
                if (commandId == 3) {
                    app.sheet.grid.pivot.table.PivotTables.ungroup(ds, sheetModel);
                }
                return;
            }
        }

        // selection is not (entirely) inside a pivot table: plain sheet outline commands, each one undo step
        if (commandId == 6) {
            // Outline settings opens a dialog and is not wrapped in the undoable call.
            app.sheet.action.outline.OutlineCommands.showSettings(mainControl.getFrame(), workbook);
            return;
        }
        // The lambda reads commandId, workbook and sheetModel, none of which is reassigned, so
        // Java allows the capture. An id outside 0 to 5 runs an empty body inside the undoable
        // call.
        app.sheet.action.outline.OutlineCommands.undoable(workbook, sheetModel, () -> {
            if (commandId == 0) {
                app.sheet.action.outline.OutlineCommands.hideDetail(workbook, sheetModel);
            } else if (commandId == 1) {
                app.sheet.action.outline.OutlineCommands.showDetail(workbook, sheetModel);
            } else if (commandId == 2) {
                app.sheet.action.outline.OutlineCommands.group(mainControl.getFrame(), workbook);
            } else if (commandId == 3) {
                app.sheet.action.outline.OutlineCommands.ungroup(mainControl.getFrame(), workbook);
            } else if (commandId == 4) {
                app.sheet.action.outline.OutlineCommands.autoOutline(workbook, sheetModel);
            } else if (commandId == 5) {
                app.sheet.action.outline.OutlineCommands.clearOutline(workbook, sheetModel);
            }
        });
    }

    /**
     * commandId is the menu id, 647 to 650. A missing pivot at the active cell ends the command
     * silently. The protection check comes after that lookup, so the warning appears only when a
     * pivot is under the cursor; in that case no dialog opens and no refresh runs.
     */
    private void openPivotDialog(Workbook workbook, int commandId) {
        SheetModel sheetModel = workbook.getActiveSheet();
        PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
        if (ds == null) {
            return;
        }
        if (sheetModel.isProtected()) {
            MessageBox.show("w11276");
            return;
        }
        switch (commandId) {
            case 647:
                PivotFormatDialog dialog = new PivotFormatDialog(mainControl.getFrame(), mainControl.getActiveView(), ds);
                dialog.show();
                break;
            case 648:
                PivotSubtotalsDialog subtotalsDialog = new PivotSubtotalsDialog(mainControl.getFrame(), ds);
                subtotalsDialog.show();
                break;
            case 649:
                PivotFilterDialog filterDialog = new PivotFilterDialog(mainControl.getFrame(), ds);
                filterDialog.show();
                break;
            // Id 650 refreshes the pivot through its CellStyleFactory type instead of opening a
            // dialog.
            case 650:
                ((app.sheet.pivot.layout.CellStyleFactory) ds).refresh();
                break;
            default:
                break;
        }
    }

    /**
     * With no active view nothing changes. The view manager's table layout is set first, so the
     * relayout, view update and repaint that follow work from the new layout. Called by menu id
     * 595 with data != 0.
     */
    public void setPivotVisible(boolean visible) {
        SheetView view = mainControl.getActiveView();
        if (view != null) {
            mainControl.getViewManager().setTableLayout(mainControl, visible);
            view.relayout();
            view.updateView();
            view.repaint();
        }
    }

    /**
     * menuId selects the command. subMenuId matters only for 223. stateId picks a variant for
     * autofill and several pivot and outline commands, data carries on/off toggles, and item's
     * property 7 supplies a name for 538, 541 and 700. Every listed id returns true, including
     * those that end up doing nothing.
     */
    @Override
    public boolean perform(int menuId, int subMenuId, EMenuItem item, int stateId,
            int data) {
        // Fetched once for all cases. Several pivot cases take the sheet from the active view
        // instead, and 700 to 703 fetch the active workbook again.
        Workbook workbook = mainControl.getDocumentManager().getActiveDocument().getWorkbook();

        switch (menuId) {
            // Autofill. When the first selected range lies in a table list, that list is set on
            // AutoFillHandler for the fill and cleared afterwards, so it does not linger for later
            // fills. With no list, the handler's table is not touched.
            case 223: {
                app.shape.ShapeList drw = (app.shape.ShapeList) workbook.getExtension("LIST");
                Vector dors = workbook.getActiveSheet().getSelection();
                app.shape.SheetTableView lo = null;
                SheetView view = mainControl.getActiveView();
                if (drw != null && dors != null) {
                    // Only element 0 of the selection is used to find the list; other ranges of a
                    // multi-range selection play no part here.
                    emo.doors.CellRange first = (emo.doors.CellRange) dors.elementAt(0);
                    lo = drw.findList(workbook.getActiveSheet(), first.getStartRow(), first
                            .getStartColumn(), first.getEndRow(), first.getEndColumn());
                }
                if (lo != null) {
                    app.overlay.AutoFillHandler.setTable(lo);
                }
                switch (subMenuId) {
                    // Sub-ids 298, 8478 and 8260 do a plain fill; any other sub-id uses
                    // fillWithReverse, with stateId == 1 as its flag.
                    case 298:
                    case 8478:
                    case 8260:
                        app.overlay.AutoFillHandler.fill(view);
                        break;
                    default:
                        app.overlay.AutoFillHandler.fillWithReverse(view, stateId == 1);
                        break;
                }
                if (lo != null) {
                    app.overlay.AutoFillHandler.setTable(null);
                }
                return true;
            }
            // Show all rows. A table list under the first selected range that has its own filter
            // source handles the command, which then ends. Otherwise the sheet's filter source
            // supplies its AutoFilter, created and stored there when missing. A sheet with no
            // filter source gets a new AutoFilter that is not stored anywhere.
            case 224: {
                app.shape.ShapeList draw = (app.shape.ShapeList) workbook.getExtension("LIST");
                Vector doors = workbook.getActiveSheet().getSelection();
                if (draw != null && doors != null) {
                    emo.doors.CellRange firstRange = (emo.doors.CellRange) doors.elementAt(0);
                    app.shape.SheetTableView lst = draw.findList(workbook.getActiveSheet(), firstRange.getStartRow(), firstRange.getStartColumn(), firstRange.getEndRow(), firstRange.getEndColumn());
                    if (lst != null && lst.getFilterSource() != null) {
                        lst.showAll();
                        return true;
                    }
                }
                SheetModel end = workbook.getActiveSheet();
                FilterSource fs = end.getFilterSource();
                app.filter.ui.AutoFilter filter = null;
                if (fs != null) {
                    filter = fs.getFilter();
                    if (filter == null) {
                        filter = new app.filter.ui.AutoFilter();
                        fs.setFilter(filter);
                    }
                } else {
                    filter = new app.filter.ui.AutoFilter();
                }
                filter.showAll(end, null);
                return true;
            }
            // Reapply filter. The filter comes from the first of these that yields one: the filter
            // source of the list under the first selected range, then the sheet's filter source,
            // then a filter created from the sheet's filter state.
            case 225: {
                SheetModel sheetModel = workbook.getActiveSheet();
                app.shape.ShapeList draw = (app.shape.ShapeList) workbook.getExtension("LIST");
                // added becomes true only when a new AutoFilter is created for a list's filter
                // source. It is passed to apply, so a sheet-level filter is applied with added
                // false.
                boolean added = false;
                Vector dors = workbook.getActiveSheet().getSelection();
                app.filter.ui.AutoFilter filter = null;
                FilterSource fs = null;
                if (draw != null && dors != null) {
                    emo.doors.CellRange firstRange = (emo.doors.CellRange) dors.elementAt(0);
                    app.shape.SheetTableView lo = draw.findList(workbook.getActiveSheet(),
                            firstRange.getStartRow(), firstRange.getStartColumn(), firstRange.getEndRow(), firstRange.getEndColumn());

                    if (lo != null && lo.getFilterSource() != null) {
                        fs = lo.getFilterSource();
                        filter = fs.getFilter();
                        if (filter == null) {
                            filter = new app.filter.ui.AutoFilter();
                            lo.getFilterSource().setFilter(filter);
                            filter.attach(lo.getFilterSource());
                            added = true;
                        }
                    }
                }
                // Reached only when no list with a filter source lies under the selection. Both
                // branches below attach the sheet's filter source to its filter.
                if (filter == null) {
                    fs = sheetModel.getFilterSource();
                    if (fs != null) {
                        if (fs.getFilter() == null) {
                            filter = new app.filter.ui.AutoFilter();
                            fs.setFilter(filter);
                        } else {
                            filter = fs.getFilter();
                            fs.setFilter(filter);
                        }
                        filter.attach(fs);
                    } else if (sheetModel.getFilterState() != null) {
                        filter = sheetModel.getFilterState().createFilter();
                    }
                }

                // When no route found a filter, a new AutoFilter resets the sheet and the editor
                // is refreshed instead.
                if (filter != null) {
                    filter.apply(sheetModel, fs, added);
                } else {
                    filter = new app.filter.ui.AutoFilter();
                    filter.reset(sheetModel);
                    workbook.getEditor().refresh();
                }

                return true;
            }
            case 226:
                // Id 226 runs the filter command with the frame and workbook.
                app.sheet.dialog.filter.FilterCommand applyAllFilters = new app.sheet.dialog.filter.FilterCommand();
                applyAllFilters.run(mainControl.getFrame(), workbook);
                return true;
            case 227: {
                app.shape.ShapeList draw = (app.shape.ShapeList) workbook.getExtension("LIST");
                app.shape.SheetTableView lo = null;
                if (draw != null) {
                    lo = draw.findAtCursor(workbook);
                }
                // Id 227 opens the autofill dialog with the table list at the cursor. It gets null
                // when the workbook has no list extension or no list is at the cursor.
                new app.sheet.grid.overlay.AutoFillDialog(mainControl.getFrame(), mainControl.getActiveView(), lo);
                return true;
            }
            case 228:
                app.sheet.dialog.clear.ClearCommand clearFilters = new app.sheet.dialog.clear.ClearCommand();
                clearFilters.run(mainControl.getFrame(), workbook);
                return true;
            case 229:
                app.sheet.grid.overlay.FillSeriesDialog editI = new app.sheet.grid.overlay.FillSeriesDialog(mainControl.getFrame());
                editI.open(mainControl.getActiveView());
                return true;
            case 230:
                // Id 230 constructs the field list dialog with the workbook and frame; no
                // reference to it is kept.
                new FieldListDialog(
                        workbook, mainControl.getFrame(), true, false, null,
                        null);
                return true;
            case 231:
                showFieldSettings(workbook);
                return true;
            case 232:
                new app.sheet.dialog.input.InputDialog(mainControl.getFrame(), workbook, true,
                        "", "", true);
                return true;
            case 233:
                showFilterDialog(workbook);
                return true;

            case 234:
                // Id 234 opens the record form dialog for the workbook.
                app.sheet.dialog.record.RecordFormDialog rfdlg = new app.sheet.dialog.record.RecordFormDialog(mainControl.getFrame(), workbook);
                rfdlg.show();
                return true;

            case 235:
                showGroupDialog(workbook);
                return true;
            case 236:
                // Id 236 opens sheet options for the active view's book rather than for workbook.
                app.sheet.dialog.options.SheetOptionsDialog.open(mainControl.getFrame(), true,
                        mainControl.getActiveView().getBook());
                return true;

            case 246:
                applyOptionOne();
                return true;
            case 247:
                applyOptionTwo();
                return true;
            case 248:
                applyOptionThree();
                return true;
            case 249:
                resetCurrentOption();
                return true;
            case 250:
                applyOptionFour();
                return true;

            case 251: {
                // Panel 14's visibility and the check mark of command 251 both follow data != 0,
                // so any nonzero data shows the panel.
                mainControl.panels.setVisible(14, data != 0);
                mainControl.getCommandState().setChecked(251, data != 0);
                return true;
            }

            case 252:
                // Ids 252, 253 and 254 all pass stateId to dispatchPivotAction, so they behave
                // identically for the same stateId.
                dispatchPivotAction(workbook, stateId);
                return true;
            case 253:
                dispatchPivotAction(workbook, stateId);
                return true;
            case 254:
                dispatchPivotAction(workbook, stateId);
                return true;
            case 255:
                // Id 255 imports data directly, with no import-web check.
                CellFilters.importData(workbook, mainControl.getFrame());
                return true;
            case 256:
                // Ids 256, 257 and 376 are first offered to an import-web launcher at the active
                // cell. Only when tryImportWebAction returns false does the sheet's FilterItem
                // handle them. Ids 377 and 378 skip this check.
                if (!tryImportWebAction(256)) {
                    CellFilters.findItem(workbook, workbook.getActiveSheet()).edit(workbook, mainControl.getFrame());
                }
                return true;
            case 257:
                if (!tryImportWebAction(257)) {
                    CellFilters.findItem(workbook, workbook.getActiveSheet()).showProperties(mainControl.getFrame());
                }
                return true;
            case 376:
                if (!tryImportWebAction(376)) {
                    CellFilters.forSheet(workbook, workbook.getActiveSheet()).refresh(CellFilters.findItem(workbook, workbook.getActiveSheet()), 1);
                }
                return true;
            case 377:
                CellFilters.forSheet(workbook, workbook.getActiveSheet()).refreshAll();
                return true;
            case 378:
                CellFilters.cancelRefresh(workbook);
                return true;

            case 423:
                applyOptionFive();
                return true;
            case 424:
                applyOptionSix();
                return true;
            case 425:
                refreshSheetView(workbook, stateId == 1);
                return true;

            case 530:
                // Id 530 runs the tool command with mainControl and the frame.
                app.sheet.view.tools.ToolCommand wb = new app.sheet.view.tools.ToolCommand();
                wb.execute(mainControl, mainControl.getFrame());
                return true;
            case 531: {
                // Pivot wizard. With no pivot at the active cell, the first guide dialog opens to
                // create one, using the table list at the cursor as its source when there is one.
                // With a pivot, the third guide dialog opens on the existing table.
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                app.shape.ShapeList drw = (app.shape.ShapeList) sheetModel.getBook().getExtension("LIST");
                app.shape.SheetTableView lo = null;
                if (drw != null) {
                    lo = drw.findAtCursor(sheetModel.getBook());
                }
                if (ds == null) {
                    PivotGuideOneDialog pod = new PivotGuideOneDialog(mainControl.getFrame(),
                            mainControl.getActiveView(), lo);
                    pod.setVisible(true);
                } else {
                    PivotGuideThreeDialog dlg = new PivotGuideThreeDialog(mainControl.getFrame(),
                            (app.sheet.pivot.layout.CellStyleFactory) ds, mainControl.getActiveView(), lo);
                    dlg.setVisible(true);
                }

                return true;
            }

            case 532: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                // Id 532 refreshes only the pivot found at the active cell; with none found
                // nothing happens. Id 533 instead hands the cell itself to PivotTables.refresh.
                if (ds != null) {
                    ds.refresh();
                }
                return true;
            }

            case 533: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                app.sheet.grid.pivot.table.PivotTables.refresh(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                return true;
            }
            case 534: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                // Ids 534 to 537 differ only in the mode, 0 to 3, passed to applyMode for the
                // active cell.
                app.sheet.grid.pivot.table.PivotTables.applyMode(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn(), 0);
                return true;
            }
            case 535: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                app.sheet.grid.pivot.table.PivotTables.applyMode(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn(), 1);
                return true;
            }
            case 536: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                app.sheet.grid.pivot.table.PivotTables.applyMode(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn(), 2);
                return true;
            }
            case 537: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                app.sheet.grid.pivot.table.PivotTables.applyMode(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn(), 3);
                return true;
            }

            case 538: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                int row = sheetModel.getActiveRow();
                int col = sheetModel.getActiveColumn();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                // The active cell's code is split into a field index, an area and a type. All
                // edits below are made on def, a copy of the pivot's definition, and take effect
                // through applyModel.
                long code = app.sheet.grid.pivot.table.PivotTables.getCellCode(sheetModel, row, col);
                int index = app.sheet.grid.pivot.table.PivotTables.getIndex(code);
                int area = app.sheet.grid.pivot.table.PivotTables.getArea(code);
                int type = app.sheet.grid.pivot.table.PivotTables.getType(code);
                app.pivot.field.CellSet def = ((app.sheet.pivot.layout.CellStyleFactory) ds).getModel().copy();

                app.pivot.field.PivotField field = def.getField(index);
                // functionName is used only when stateId is 1. Then the function is set directly
                // and the copy is applied; any other stateId opens a dialog for the field or data
                // item instead.
                String functionName = (String) item.getProperty(7);
                switch (area) {
                    case 1:
                        // Area 1: a non-null field with stateId 1 gets the function. A null field
                        // opens the data field dialog even when stateId is 1.
                        if (stateId == 1 && field != null) {
                            field.setFunction(functionName);
                            ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                            ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                        } else {
                            PivotDataFieldDialog df = new PivotDataFieldDialog(mainControl.getFrame(), def.getField(index), def, ds);
                            df.setVisible(true);
                        }
                        break;
                    case 2:
                        // Area 2 is the row area, as case 588 reads row fields for it. Types 1, 3,
                        // 5, 7, 8 and 13 address a field, types 2, 4, 6 and 9 address the data
                        // item at index, and any other type does nothing.
                        if (type == 3 || type == 1 || type == 5 || type == 7 || type == 8 || type == 7 || type == 13) {
                            if (stateId == 1 && field != null) {
                                field.setFunction(functionName);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                                return true;
                            }
                            // Example for the rule below. Row fields [A, B, D], with D an
                            // ItemList, give inner B, so the dialog gets false for B and true for
                            // A. [A, B] also gives inner B. A lone [D] gives D itself, since size
                            // must exceed 1 to step back.
                            Vector travesal = def.getRowFields();
                            // The last argument is false only for the innermost row field (the
                            // last, or the one above the data fields when they are last). The same
                            // dialog in the column area always gets false.
                            Object inner = travesal.lastElement() instanceof app.pivot.field.ItemList && travesal.size() > 1 ? travesal.get(travesal.size() - 2) : travesal.lastElement();
                            // field and the row field list both come from the same copy def, and
                            // they are compared by reference with !=, not with equals.
                            PivotFieldDialog cfdlg = new PivotFieldDialog(mainControl.getFrame(), field, def, ds, inner != field);
                            cfdlg.setVisible(true);
                        } else if (type == 2 || type == 4 || type == 6 || type == 9) {
                            if (stateId == 1) {
                                def.getDataField().setFunction(index, functionName);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                            } else {
                                PivotNumberFormatDialog numberFormatDialog = new PivotNumberFormatDialog(mainControl.getFrame(), index,
                                        def, ds);
                                numberFormatDialog.setVisible(true);
                            }
                        }
                        break;
                    case 3:
                        // Area 3, the column area, has the same type split as area 2. Its field
                        // dialog takes def.getField(index) and a fixed false.
                        if (type == 3 || type == 1 || type == 5 || type == 7 || type == 8 || type == 7 || type == 13) {
                            if (stateId == 1 && field != null) {
                                field.setFunction(functionName);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                                return true;
                            }
                            PivotFieldDialog cfdlg = new PivotFieldDialog(mainControl.getFrame(), def.getField(index), def, ds, false);
                            cfdlg.setVisible(true);
                        } else if (type == 2 || type == 4 || type == 6 || type == 9) {
                            if (stateId == 1) {
                                def.getDataField().setFunction(index, functionName);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                            } else {
                                PivotNumberFormatDialog numberFormatDialog = new PivotNumberFormatDialog(mainControl.getFrame(), index,
                                        def, ds);
                                numberFormatDialog.setVisible(true);
                            }
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                        {
                        // Areas 4 to 6 ignore type. stateId 1 sets the data function at index; any
                        // other value opens the number format dialog. Areas outside 1 to 6 change
                        // nothing.
                        if (stateId == 1) {
                            def.getDataField().setFunction(index, functionName);
                            ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                            ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                        } else {
                            PivotNumberFormatDialog numberFormatDialog = new PivotNumberFormatDialog(mainControl.getFrame(), index,
                                    def, ds);
                            numberFormatDialog.setVisible(true);
                        }
                        break;
                    }
                }
                return true;
            }
            case 539: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                int row = sheetModel.getActiveRow();
                int col = sheetModel.getActiveColumn();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, row, col);
                // Show or hide every item of the field under the active cell. Only areas 2 and 3
                // act, and only when the referenced item is a PivotField.
                int code = app.sheet.grid.pivot.table.PivotTables.getCellInfo(ds, row, col, 2);
                // the low four bits hold the cell's area
                int kind = code & 0xF;
                if (kind == 2 || kind == 3) {

                    Object obj = ((app.sheet.pivot.layout.CellStyleFactory) ds).getModel().getItemByRef(code);
                    if (obj instanceof app.pivot.field.PivotField) {
                        // The field's hidden items are changed on a copy of the definition, which
                        // is applied; the table's own definition stays as it was for Undo.
                        app.pivot.field.CellSet selected = ((app.sheet.pivot.layout.CellStyleFactory) ds).getModel().copy();
                        app.pivot.field.PivotField field = selected.getField(((app.pivot.field.PivotField) obj).getIndex());
                        // In context-menu mode stateId decides: 0 clears the hidden list and 1
                        // hides every item. Any other stateId leaves the field as it is, but the
                        // copy is still applied. Outside that mode, data == 0 shows all items and
                        // any other data hides all.
                        if (mainControl.contextMenuMode) {
                            if (stateId == 0) {
                                field.setHiddenItems(new int[0]);
                            } else if (stateId == 1) {
                                field.hideAllItems();
                            }
                        } else {
                            if (data == 0) {
                                field.setHiddenItems(new int[0]);
                            } else {
                                field.hideAllItems();
                            }
                        }

                        ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(selected, null);
                    }
                }
                return true;
            }
            case 540: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                int row = sheetModel.getActiveRow();
                int col = sheetModel.getActiveColumn();
                long code = app.sheet.grid.pivot.table.PivotTables.getCellCode(sheetModel, row, col);
                // Only row or column area cells with a non-negative field index open the advanced
                // field dialog. The dialog receives the field from the live definition, not a
                // copy.
                int area = app.sheet.grid.pivot.table.PivotTables.getArea(code);
                if (area == 2 || area == 3) {
                    int index = app.sheet.grid.pivot.table.PivotTables.getIndex(code);
                    if (index >= 0) {
                        PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, row, col);
                        PivotAdvancedFieldDialog adfdlg = new PivotAdvancedFieldDialog(mainControl.getFrame(),
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).getModel().getField(index), ds);
                        adfdlg.setVisible(true);
                    }
                }
                return true;
            }
            case 541: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                // Id 541 edits the live definition returned by getModel, not a copy, and
                // applyModel receives that same object.
                app.pivot.field.CellSet def = ((app.sheet.pivot.layout.CellStyleFactory) ds).getModel();
                // stateId 1 sets the style name from item property 7 without calling applyModel or
                // updating the panel. 2 clears both grand totals, 3 sets both, 4 keeps only the
                // row total and 5 keeps only the column total. Any other stateId opens the options
                // panel.
                switch (stateId) {
                    case 1:
                        String columnName = (String) item.getProperty(7);
                        def.setStyleName(columnName);
                        break;
                    case 2:
                        def.setRowGrandTotal(false);
                        def.setColumnGrandTotal(false);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                        break;
                    case 3:
                        def.setRowGrandTotal(true);
                        def.setColumnGrandTotal(true);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                        break;
                    case 4:
                        def.setRowGrandTotal(true);
                        def.setColumnGrandTotal(false);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                        break;
                    case 5:
                        def.setRowGrandTotal(false);
                        def.setColumnGrandTotal(true);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).applyModel(def, null);
                        ((app.sheet.pivot.layout.CellStyleFactory) ds).getPanel().update(null);
                        break;
                    default:
                        PivotOptionsPanel pivotOptionsDialog = new PivotOptionsPanel(mainControl.getFrame(),
                                ((app.sheet.pivot.layout.CellStyleFactory) ds).getModel(), ds);
                        pivotOptionsDialog.setVisible(true);
                }

                return true;
            }
            case 542: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                // Id 542 opens the layout dialog for the pivot found at the active cell.
                PivotLayoutDialog pivotLayoutDialog = new PivotLayoutDialog(mainControl.getFrame(), ds);
                pivotLayoutDialog.setVisible(true);
                return true;
            }
            case 543: {
                SheetView view = mainControl.getActiveView();
                // The field list is shown only when data is exactly 1. Zero and any other value
                // hide it, unlike the data != 0 tests used elsewhere in perform.
                app.sheet.grid.pivot.table.PivotTables.setFieldListVisible(view, app.sheet.grid.pivot.table.PivotTables.find(view.getSheet(),
                        view.getActiveRow(), view.getActiveColumn()), (data == 1));
                return true;
            }
            case 544:
                // Id 544 refreshes every pivot of the active view's workbook through a static
                // call.
                app.sheet.pivot.layout.CellStyleFactory.refreshAllPivots(mainControl.getActiveView().getWorkbook());
                return true;

            case 579: {
                // The style dialog gets the table list under the first selected range, or null
                // when there is none, so it opens in either case. Id 703, by contrast, opens
                // nothing without a list at the cursor.
                app.shape.ShapeList drw = (app.shape.ShapeList) workbook.getExtension("LIST");
                Vector dors = workbook.getActiveSheet().getSelection();
                boolean have = false;
                if (drw != null && dors != null) {
                    emo.doors.CellRange erd = (emo.doors.CellRange) dors.elementAt(0);
                    app.shape.SheetTableView lo = drw.findList(workbook.getActiveSheet(), erd.getStartRow(), erd
                            .getStartColumn(), erd.getEndRow(), erd.getEndColumn());
                    if (lo != null) {
                        new app.sheet.dialog.style.StyleDialog(workbook, lo);
                        have = true;
                    }
                }
                if (!have) {
                    new app.sheet.dialog.style.StyleDialog(workbook, null);
                }
                return true;
            }
            case 580:
                setAllDoorsVisible(workbook, true);
                return true;

            case 581:
                setAllDoorsVisible(workbook, false);
                return true;

            case 582: {
                SheetModel sheetModel = workbook.getActiveSheet();
                // Id 582 ungroups the pivot at the active cell without the selection test that
                // dispatchPivotAction applies to id 3.
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                if (ds != null) {
                    app.sheet.grid.pivot.table.PivotTables.ungroup(ds, sheetModel);
                }
                return true;
            }

            case 588: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                int row = sheetModel.getActiveRow();
                int col = sheetModel.getActiveColumn();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, row, col);
                if (ds == null) {
                    return true;
                }
                // Moves a field between the row and column areas. The active cell is first made
                // relative to the table: a table starting at row 4, column 2, with the active cell
                // at row 7, column 5, gives row 3, column 3 for getRelativeCellCode.
                emo.doors.CellRange range = ds.getRange();
                row -= range.getStartRow();
                col -= range.getStartColumn();
                long code = app.sheet.grid.pivot.table.PivotTables.getRelativeCellCode(ds, row, col);
                int area = app.sheet.grid.pivot.table.PivotTables.getArea(code);
                if (area == 2 || area == 3) {
                    int type = app.sheet.grid.pivot.table.PivotTables.getType(code);
                    // For type 2 the moved item is the definition's data field. Its position comes
                    // from indexOf in the row list (area 2) or the column list (area 3), which
                    // gives -1 when it is absent. Other types move the field whose index is in the
                    // cell code, with 0 as the source area. The target is area 3 from area 2 and
                    // area 2 from area 3.
                    if (type == 2 || type == 2) {
                        Vector fields = (area == 2) ? ds.getRowFields()
                                : ds.getColumnFields();
                        int index = fields.indexOf(((app.sheet.pivot.layout.CellStyleFactory) ds).getModel().getDataField());

                        ds.moveField(area, index, (area == 2) ? 3 : 2, -1);
                    } else {
                        ds.moveField(0, app.sheet.grid.pivot.table.PivotTables.getIndex(code),
                                (area == 2) ? 3 : 2, -1);
                    }
                }

                return true;
            }

            case 595:
                // Id 595 sets the check marks of 251 and 595 and panel 14 from data != 0, keeping
                // 251 in step, then applies the table layout through setPivotVisible.
                mainControl.getCommandState().setChecked(251, data != 0);
                mainControl.panels.setVisible(14, data != 0);
                mainControl.getCommandState().setChecked(595, data != 0);
                setPivotVisible((data != 0));
                return true;

            case 647:
            case 648:
            case 649:
            case 650:
                // Ids 647 to 650 pass the menu id itself as openPivotDialog's commandId.
                openPivotDialog(workbook, menuId);
                return true;

            case 695: {
                // Id 695 opens the insert camera dialog with mainControl and the frame.
                app.sheet.dialog.camera.InsertCameraDialog insertCameraDialog = new app.sheet.dialog.camera.InsertCameraDialog(mainControl,
                        mainControl.getFrame());
                insertCameraDialog.show();
                return true;
            }

            case 696: {
                // Id 696 is reported as handled without any action.
                return true;
            }

            case 697: {
                app.shape.SheetTableView drawing = null;
                // Id 697 opens the format camera dialog only when a table view is found at the
                // cursor.
                app.shape.ShapeList draw = (app.shape.ShapeList) workbook
                        .getExtension("LIST");
                if (draw != null) {
                    drawing = draw.findAtCursor(workbook);
                }

                if (drawing != null) {
                    app.sheet.dialog.camera.FormatCameraDialog formatCameraDialog = new app.sheet.dialog.camera.FormatCameraDialog(mainControl,
                            mainControl.getFrame(), drawing);
                    formatCameraDialog.show();
                }
                return true;
            }

            case 698: {
                app.shape.SheetTableView drawing = null;
                app.shape.ShapeList draw = (app.shape.ShapeList) workbook
                        .getExtension("LIST");
                if (draw != null) {
                    drawing = draw.findAtCursor(workbook);
                }

                if (drawing != null) {
                    // The state shown for command 698 comes from toggleTotalRow's return value,
                    // not directly from data.
                    mainControl.getCommandState().setState(698, 0, drawing.toggleTotalRow(data != 0));
                }

                return true;
            }
            case 699: {
                app.shape.SheetTableView drawing = null;
                app.shape.ShapeList draw = (app.shape.ShapeList) workbook
                        .getExtension("LIST");
                if (draw != null) {
                    drawing = draw.findAtCursor(workbook);
                }
                if (drawing != null) {
                    // Id 699 refreshes the table view at the cursor, if there is one.
                    drawing.refresh();
                }
                return true;
            }
            case 700: {
                // Ids 700 to 703 fetch the active workbook again through the same call chain that
                // produced workbook.
                Workbook book = mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                app.shape.SheetTableView drawing = null;
                app.shape.ShapeList draw = (app.shape.ShapeList) book
                        .getExtension("LIST");
                if (draw != null) {
                    drawing = draw.findAtCursor(book);
                }
                if (drawing != null) {
                    // applyStyle takes the style name from item property 7. On true, the item
                    // stores itself as its property 114 and the document is marked modified; on
                    // false, that property is cleared and the modified flag is left alone.
                    boolean isSelected = drawing.applyStyle((String) item
                            .getProperty(7));
                    if (isSelected) {
                        item.setProperty(114, item);
                        mainControl.documentState.setModified(true);
                    } else {
                        item.setProperty(114, null);
                    }
                }
                return true;
            }
            case 701: {
                Workbook book = mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                app.shape.SheetTableView drawing = null;
                app.shape.ShapeList draw = (app.shape.ShapeList) book
                        .getExtension("LIST");
                if (draw != null) {
                    drawing = draw.findAtCursor(book);
                }
                if (drawing != null) {
                    // Id 701 passes data != 0 to changeTableStyle; no command state is updated.
                    drawing.changeTableStyle(data != 0);
                }
                return true;
            }
            case 702: {
                Workbook book = mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                app.shape.SheetTableView drawing = null;
                app.shape.ShapeList draw = (app.shape.ShapeList) book
                        .getExtension("LIST");
                if (draw != null) {
                    drawing = draw.findAtCursor(book);
                }
                if (drawing != null) {
                    // Same pattern as 698: the state of command 702 comes from setHeaderRow's
                    // return value.
                    mainControl.getCommandState().setState(702, 0, drawing.setHeaderRow(data != 0));
                }
                return true;
            }
            case 703: {
                Workbook book = mainControl.getDocumentManager().getActiveDocument().getWorkbook();
                app.shape.SheetTableView drawing = null;
                app.shape.ShapeList draw = (app.shape.ShapeList) book
                        .getExtension("LIST");
                if (draw != null) {
                    drawing = draw.findAtCursor(book);
                }

                if (drawing != null) {
                    // Id 703 constructs the style dialog only for a table view at the cursor.
                    app.sheet.dialog.style.StyleDialog csdlg = new app.sheet.dialog.style.StyleDialog(book, drawing);
                }
                return true;
            }

            case 704: {
                SheetModel sheetModel = mainControl.getActiveView().getSheet();
                PivotItem ds = app.sheet.grid.pivot.table.PivotTables.find(sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
                app.shape.SheetTableView lo = null;
                app.shape.ShapeList draw = (app.shape.ShapeList) sheetModel.getBook()
                        .getExtension("LIST");
                if (draw != null) {
                    lo = draw.findAtCursor(sheetModel.getBook());
                }
                if (lo != null) {
                    // The first pivot guide opens only when a table list is at the cursor and no
                    // pivot is at the active cell; otherwise the command does nothing.
                    if (ds == null) {
                        PivotGuideOneDialog pod = new PivotGuideOneDialog(mainControl.getFrame(),
                                mainControl.getActiveView(), lo);
                        pod.setVisible(true);
                    }
                }
                return true;
            }

            case 757:
                // Id 757 creates a query for the workbook through CellFilters.
                CellFilters.createQuery(workbook, mainControl);
                return true;

            case 761:
                // Id 761 wraps the workbook in a BookWrapper for the connection dialog.
                app.sheet.db.BookWrapper wbwrap = new app.sheet.db.BookWrapper(workbook);
                app.sheet.dialog.connection.ConnectionDialog dlg = new app.sheet.dialog.connection.ConnectionDialog(mainControl.getFrame(), true, wbwrap);
                dlg.show();
                return true;

            case 766: {
                // With a FilterItem on the active sheet, its updater runs only when needsUpdate
                // reports true. With no item, nothing happens.
                FilterItem group = CellFilters.findItem(workbook, workbook.getActiveSheet());
                if (group != null) {
                    app.sheet.db.DbSheetUpdater dbRefresher = app.sheet.db.DbSheetUpdater.forItem(group);
                    if (dbRefresher.needsUpdate()) {
                        dbRefresher.update();
                    }
                }
                return true;
            }
            case 767:
                // Id 767 opens the query dialog with an empty string as its third argument.
                app.sheet.dialog.datasource.QueryDialog sldlg = new app.sheet.dialog.datasource.QueryDialog(mainControl.getFrame(), workbook, "");
                sldlg.show();
                return true;

            default:
                // Unknown ids return false.
                return false;
        }
    }

    /**
     * Looks for an import launcher at the active cell through the workbook's "IMPORTWEB"
     * extension. A missing registry, or no launcher at that cell, returns false, and perform then
     * falls back to the sheet's FilterItem. Once a launcher is found it returns true for any
     * actionId, even one outside 256, 257 and 376.
     */
    boolean tryImportWebAction(int actionId) {
        Workbook book = mainControl.getDocumentManager().getActiveDocument().getWorkbook();

        doors.persist.DoorRegistry registry = (doors.persist.DoorRegistry) book.getExtension("IMPORTWEB");
        // The lookup uses the book's active row and column, not a sheet model's.
        doors.persist.ImportLauncher imp = (registry == null) ? null
                : registry.find(book, book.getActiveRow(), book.getActiveColumn());
        if (imp == null) {
            return false;
        }
        switch (actionId) {
            case 256:
                imp.editQuery(mainControl);
                break;
            case 257: {
                // The external data dialog shows the launcher's query with (byte) 2 as its last
                // argument and editing turned off. The launcher is refreshed after show returns.
                app.datasource.ExternalDataDialog dlg = new app.datasource.ExternalDataDialog(mainControl.getFrame(), book, imp
                        .getQuery(), (byte) 2);
                dlg.setEditable(false);
                dlg.show();
                imp.refresh();
                break;
            }
            case 376:
                // Id 376 reloads the launcher with true and null.
                imp.reload(true, null);
                break;
        }
        return true;
    }
}
