/*
 * Handles print-related menu commands for the current document's workbook: saving, setting the
 * print area, scaling, page setup, margins, orientation, paper size, fit-to-pages, gridlines,
 * headings and the print preview refresh. perform dispatches on the command code. Codes 9, 777,
 * 813 and 814 go through performMenuAction to the static applyPrintOption, which edits the active
 * sheet's PrintSettings and hands them to a new PrintPreviewHelper. Print-area changes are wrapped
 * in a ChangeList holding a PrintAction, committed, then passed to EmbedSSUtil.embedCell. The
 * handler keeps no fields and works through the inherited mainControl; its close and save hooks
 * first end an open comment edit.
 */
package app.chart.menu;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.file.persist.dialog.PersistPrompt;
import app.sheet.cell.comment.CommentEditor;
import app.sheet.edit.action.PrintAction;
import app.overlay.PrintRangeManager;
import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.border.PrintPreview;
import app.sheet.input.preview.PrintPreviewHelper;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.ChangeList;
import emo.ebeans.EMenuItem;
import emo.file.print.PrintOptions;
import emo.file.print.PrintSettings;
import emo.file.print.PrintUnits;
import emo.net.onlinediscussion.RecsWindow;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.clipart.MenuHandlerBase;

import java.util.Vector;

public class PrintMenuHandler extends MenuHandlerBase {
    /**
     * Builds a PrintPreviewHelper from the current workbook and its layout and opens its dialog
     * over the main frame; performMenuAction reaches this for option 0.
     */
    private void openPageSetup() {
        Workbook workbook = mainControl.getDocumentContext().document.getWorkbook();
        new PrintPreviewHelper(workbook, workbook.getLayout()).openDialog(mainControl.getFrame(), false);
    }

    /**
     * Refreshes the print preview of the active sheet. Without a document, or when feature 8 is
     * not enabled for it, menu item 13 is disabled and nothing else happens. Otherwise any open
     * RecsWindow is disposed first, the workbook's print options feed a fresh PrintOptions object,
     * and the preview changes are applied.
     */
    private void togglePrintPreview() {
        DocumentModel documentModel = mainControl.getDocumentContext().document;
        if (documentModel == null || !documentModel.isFeatureEnabled(8, null)) {
            mainControl.getMenuDispatcher().setEnabled(13, false);
            return;
        }
        if (RecsWindow.instance != null) {
            RecsWindow.instance.dispose();
        }
        Workbook workbook = documentModel.getWorkbook();
        if (workbook != null) {
            // When the workbook already has options, header, footer, center and margins are copied
            // into the new object, which then replaces them on the workbook.
            PrintOptions printOptions = new PrintOptions();
            PrintOptions currentOptions = workbook.getPrintOptions();
            if (currentOptions != null) {
                printOptions.setHeader(currentOptions.getHeader());
                printOptions.setFooter(currentOptions.getFooter());
                printOptions.setCenter(currentOptions.getCenter());
                printOptions.setMargins(currentOptions.getMargins());
                workbook.setPrintOptions(printOptions);
            } else {
                // Without existing options, the new object only gets defaults and is not stored on
                // the workbook, but the preview below still uses it.
                printOptions.setDefaults();
            }
            // Sends state 1 for menu 574 when the settings mode is 0, and 0 for any other mode.
            mainControl.getMenuDispatcher().notifyState(574, mainControl.getSettings().mode == 0 ? 1 : 0);
            PrintPreview.applyPrintPreviewChanges(workbook, workbook.getActiveSheet(), printOptions, false);
        }
        // Runs on every path past the feature check, including a null workbook, so item 13 is
        // enabled exactly when EmbedSSUtil reports previewing.
        mainControl.getMenuDispatcher().setEnabled(13, EmbedSSUtil.isPreviewing());
    }

    /**
     * Before closing, ends an in-progress comment edit whose edited object has type 10, then
     * returns the base handler's answer.
     */
    @Override
    public boolean onDocumentClosing(DocumentModel documentModel) {
        // Without a current view there is no comment editor to stop.
        if (mainControl.getCurrentView() != null) {
            CommentEditor commentEditor = mainControl.getCurrentView().getCommentEditor();
            if (commentEditor != null && commentEditor.isEditing() && commentEditor.getEditObject() != null
                    && commentEditor.getEditObject().getObjectType() == 10) {
                commentEditor.stopEdit();
            }
        }
        return super.onDocumentClosing(documentModel);
    }

    /**
     * Ends the same kind of open comment edit as onDocumentClosing, then returns the result of
     * saveDocument with mode 0 instead of calling the base method.
     */
    @Override
    public boolean onDocumentSaving(DocumentModel documentModel) {
        if (mainControl.getCurrentView() != null) {
            CommentEditor commentEditor = mainControl.getCurrentView().getCommentEditor();
            if (commentEditor != null && commentEditor.isEditing() && commentEditor.getEditObject() != null
                    && commentEditor.getEditObject().getObjectType() == 10) {
                commentEditor.stopEdit();
            }
        }
        return saveDocument(documentModel, 0);
    }

    /**
     * Dispatches a menu command and returns true when this handler consumed it, false for any code
     * not listed. The workbook is read before the switch, so the document context must hold a
     * document for every command.
     */
    @Override
    public boolean perform(int command, int value, EMenuItem item, int option, int detail) {
        Workbook workbook = mainControl.getDocumentContext().document.getWorkbook();
        switch (command) {
            case 6:
                // Reuses the save hook, so a comment edit is ended before saving; the save result
                // is dropped and the command always reports handled.
                onDocumentSaving(mainControl.getDocumentContext().document);
                return true;
            case 8:
                // The double negative holds only when a current view exists and its selection is
                // active; only then is the PersistPrompt created.
                if (!(mainControl.getCurrentView() == null || !mainControl.getCurrentView().isSelectionActive())) {
                    new PersistPrompt(mainControl, true);
                }
                return true;
            case 9:
            case 777:
            case 813:
            case 814:
                // These four codes share one route: option and detail become the option and state
                // arguments of performMenuAction.
                performMenuAction(option, detail, item);
                return true;
            case 11:
                // The name editor text becomes the print area only in the single-cell case; the
                // block case replaces it with a reference built from the selection.
                String text = mainControl.formulaBar.nameEditor.getText();
                Vector selections = mainControl.getDocumentContext().document.getWorkbook().getSelections();
                // Copies the selection vector into a CellRange array; the branches below look only
                // at the first range.
                int size = selections.size();
                CellRange[] ranges = new CellRange[size];
                for (int index = 0; index < size; index++) {
                    ranges[index] = (CellRange) selections.get(index);
                }
                // With more than one selected range a message is shown and no print area is set. A
                // first range spanning 1048575 rows and 16383 columns past its start, that is
                // 1048576 by 16384 cells, counts as the whole sheet.
                if (size > 1) {
                    MessageBox.showMessage("w11013");
                } else if (ranges[0].getStartCol() == ranges[0].getEndCol() && ranges[0].getStartRow() == ranges[0].getEndRow()) {
                    // For a single cell, where start equals end in both row and column, the user
                    // is asked first. Only answer 0 sets the print area from the name editor text;
                    // any other answer leaves it unchanged.
                    if (MessageBox.showMessage("w21012") == 0) {
                        // Each print-area change keeps this order: a ChangeList gets a PrintAction
                        // for the workbook, the area is set on the active sheet, the list is
                        // committed, and the committed list goes to embedCell with a fixed label.
                        ChangeList changeList = new ChangeList();
                        changeList.add(new PrintAction(workbook));
                        PrintRangeManager.setPrintArea(workbook, workbook.getActiveSheet(), text, true);
                        changeList.commit();
                        EmbedSSUtil.embedCell(changeList, workbook, "\u8bbe\u7f6e\u6253\u5370\u533a\u57df");
                        return true;
                    }
                } else if (ranges[0].getEndRow() - ranges[0].getStartRow() == 1048575 && ranges[0].getEndCol() - ranges[0].getStartCol() == 16383) {
                    // the whole sheet is selected, so no print area is set
                    return true;
                } else {
                    // a block: the selected block is the print area
                    text = app.ss.util.ValueUtil.toReferenceText(ranges[0].getEndCol(), ranges[0].getEndRow(),
                            ranges[0].getStartCol(), ranges[0].getStartRow(), 0, 0, false, false);
                    // Same undoable sequence as the single-cell branch, here with reference text
                    // built from the block's end corner first and its start corner second.
                    ChangeList changeList = new ChangeList();
                    changeList.add(new PrintAction(workbook));
                    PrintRangeManager.setPrintArea(workbook, workbook.getActiveSheet(), text, true);
                    changeList.commit();
                    EmbedSSUtil.embedCell(changeList, workbook, "\u8bbe\u7f6e\u6253\u5370\u533a\u57df");
                }
                // Also reached when the single-cell prompt is not answered with 0.
                return true;
            case 12:
                // Uses the same ChangeList, PrintAction, commit and embedCell sequence as command
                // 11, but passes empty text as the area and makes no selection checks.
                Workbook currentWorkbook = mainControl.getDocumentContext().document.getWorkbook();
                ChangeList clearList = new ChangeList();
                clearList.add(new PrintAction(currentWorkbook));
                PrintRangeManager.setPrintArea(currentWorkbook, currentWorkbook.getActiveSheet(), "", true);
                clearList.commit();
                EmbedSSUtil.embedCell(clearList, currentWorkbook, "\u8bbe\u7f6e\u6253\u5370\u533a\u57df");
                return true;
            case 773:
                // Scale text comes from property 7 of the menu item; a trailing percent sign is
                // stripped and the rest trimmed, so "120%" and "120" both parse as 120.
                String scaleText = (String) item.getProperty(7);
                if (scaleText.endsWith("%")) {
                    scaleText = scaleText.substring(0, scaleText.length() - 1).trim();
                }
                try {
                    int scale = Integer.parseInt(scaleText);
                    // 38 steps the scale up, 40 steps it down
                    if (detail == 38) {
                        // Worked example: "100%" with detail 38 gives 101, and the menu text
                        // becomes "101%". "1000%" with detail 38 gives 1001, which fails the 1 to
                        // 1000 check, so a warning is shown, property 114 is cleared and nothing
                        // is applied.
                        scale++;
                        if (scale <= 0 || scale > 1000) {
                            MessageBox.showWarning(mainControl.getFrame(), "w10327", "1" + " \u548c " + "1000", "");
                            item.setProperty(114, null);
                            return true;
                        }
                        mainControl.getMenuDispatcher().setText(773, scale + "%");
                    } else if (detail == 40) {
                        scale--;
                        if (scale <= 0 || scale > 1000) {
                            MessageBox.showWarning(mainControl.getFrame(), "w10327", "1" + " \u548c " + "1000", "");
                            item.setProperty(114, null);
                            return true;
                        }
                        mainControl.getMenuDispatcher().setText(773, scale + "%");
                    } else if (scale <= 0 || scale > 1000) {
                        MessageBox.showWarning(mainControl.getFrame(), "w10327", "1" + " \u548c " + "1000", "");
                        item.setProperty(114, null);
                        return true;
                    }
                    // Fitting is turned off before the explicit scale is stored, then the active
                    // sheet's settings are pushed through a new PrintPreviewHelper.
                    workbook.getActiveSheet().getPrintSettings().setFitEnabled(false);
                    workbook.getActiveSheet().getPrintSettings().setScalePercent(scale);
                    new PrintPreviewHelper(workbook, workbook.getLayout()).applySettings(workbook.getActiveSheet(), workbook.getActiveSheet().getPrintSettings());
                } catch (Exception e) {
                    MessageBox.showWarning(mainControl.getFrame(), "w10327", "1" + " \u548c " + "1000", "");
                    item.setProperty(114, null);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onCleanup() {
        EmbedSSUtil.getActiveUndoManager(mainControl).isAllowed();
        super.onCleanup();
    }

    /**
     * Special command 13 refreshes the print preview and returns this handler as a non-null
     * result; any other command returns null.
     */
    @Override
    public Object doSpecial(int command, int value, Object data) {
        switch (command) {
            case 13:
                togglePrintPreview();
                return this;
            default:
                return null;
        }
    }

    /**
     * Option 0 opens the page setup dialog; every other option goes to applyPrintOption with this
     * handler's mainControl as context.
     */
    @Override
    public void performMenuAction(int option, int state, EMenuItem item) {
        if (option == 0) {
            openPageSetup();
        } else {
            applyPrintOption(mainControl, option, state, item);
        }
    }

    /**
     * Applies one print option to the active sheet of the current workbook, and does nothing for
     * option 0. Options that change PrintSettings set needsApply, so the settings are pushed once
     * through applySettings after the switch. Options 6, 24 and 17 apply through the helper
     * directly and skip that step.
     */
    public static void applyPrintOption(AppContext appContext, int option, int state, EMenuItem item) {
        boolean needsApply;
        if (option != 0) {
            Workbook workbook = appContext.getDocumentContext().document.getWorkbook();
            SheetModel activeSheet = workbook.getActiveSheet();
            PrintSettings printSettings = activeSheet.getPrintSettings();
            // A new helper for each call, built from the workbook and its layout; it serves both
            // the direct fit calls and the final applySettings.
            PrintPreviewHelper printPreviewHelper = new PrintPreviewHelper(workbook, workbook.getLayout());
            switch (option) {
                case 6:
                case 24:
                    // The helper applies fit-to-page itself, so the final applySettings is
                    // skipped.
                    printPreviewHelper.applyFitToPage(appContext.getFrame(), true);
                    needsApply = false;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 15:
                case 16:
                case 20:
                default:
                    // options from 1000 on pick a paper size
                    if (option >= 1000) {
                        // Paper options are offset by 1000, so option 1003 picks index 3 in both
                        // PAPER_SIZES and MARGIN_PRESETS. Entry 0 of the preset pair becomes the
                        // height in portrait and the width in landscape, which swaps the pair to
                        // match the current orientation.
                        int paperIndex = option - 1000;
                        printSettings.setPaperSize(PrintSettings.PAPER_SIZES[paperIndex]);
                        if (printSettings.isLandscape()) {
                            printSettings.setPaperHeight(PrintSettings.MARGIN_PRESETS[paperIndex][1]);
                            printSettings.setPaperWidth(PrintSettings.MARGIN_PRESETS[paperIndex][0]);
                        } else {
                            printSettings.setPaperHeight(PrintSettings.MARGIN_PRESETS[paperIndex][0]);
                            printSettings.setPaperWidth(PrintSettings.MARGIN_PRESETS[paperIndex][1]);
                        }
                    }
                    // Options below 1000 that land in this group change nothing, but the current
                    // settings are still re-applied.
                    needsApply = true;
                    break;
                // Cases 11, 12 and 23 are margin presets that differ only in the values passed to
                // PrintUnits.toUnit; 23 matches 11 except for its smaller top and bottom margins.
                case 11:
                    printSettings.setLeftMargin(PrintUnits.toUnit(1.91));
                    printSettings.setRightMargin(PrintUnits.toUnit(1.91));
                    printSettings.setTopMargin(PrintUnits.toUnit(1.78));
                    printSettings.setBottomMargin(PrintUnits.toUnit(1.78));
                    printSettings.setHeaderMargin(PrintUnits.toUnit(0.76));
                    printSettings.setFooterMargin(PrintUnits.toUnit(0.76));
                    needsApply = true;
                    break;
                case 12:
                    printSettings.setLeftMargin(PrintUnits.toUnit(2.54));
                    printSettings.setRightMargin(PrintUnits.toUnit(2.54));
                    printSettings.setTopMargin(PrintUnits.toUnit(2.54));
                    printSettings.setBottomMargin(PrintUnits.toUnit(2.54));
                    printSettings.setHeaderMargin(PrintUnits.toUnit(1.27));
                    printSettings.setFooterMargin(PrintUnits.toUnit(1.27));
                    needsApply = true;
                    break;
                case 13:
                    // Paper width and height are swapped only when the sheet was portrait, so
                    // choosing landscape twice does not swap them back; case 14 mirrors this for
                    // portrait.
                    if (!printSettings.isLandscape()) {
                        printSettings.setLandscape(true);
                        double paperWidth = printSettings.getPaperWidth();
                        printSettings.setPaperWidth(printSettings.getPaperHeight());
                        printSettings.setPaperHeight(paperWidth);
                    }
                    needsApply = true;
                    break;
                case 14:
                    if (printSettings.isLandscape()) {
                        printSettings.setLandscape(false);
                        double paperWidth = printSettings.getPaperWidth();
                        printSettings.setPaperWidth(printSettings.getPaperHeight());
                        printSettings.setPaperHeight(paperWidth);
                    }
                    needsApply = true;
                    break;
                case 17:
                    // Reapplies fitting or normal scale through the helper directly, following the
                    // sheet's current fit-to-page flag.
                    if (activeSheet.isFitToPage()) {
                        printPreviewHelper.applyFitToPage(appContext.getFrame(), true);
                    } else {
                        printPreviewHelper.applyNormalScale(appContext.getFrame(), true);
                    }
                    needsApply = false;
                    break;
                case 18:
                    // The marker text compared here is the same text written back wherever a page
                    // count is not positive, and choosing it stands for a count of -1.
                    String wideText = (String) item.getProperty(7);
                    if (wideText.equals("\u81ea\u52a8")) {
                        // Choosing the marker when the width is already -1 turns fitting off and
                        // checks menu 773; otherwise the width becomes -1 and 773 is unchecked. In
                        // either case entry 19 is set to the marker text.
                        if (printSettings.getPagesWide() == -1) {
                            printSettings.setFitEnabled(false);
                            appContext.getMenuDispatcher().setChecked(773, true);
                        } else {
                            printSettings.setPagesWide(-1);
                            appContext.getMenuDispatcher().setChecked(773, false);
                        }
                        appContext.getMenuDispatcher().setItem(813, 7, 19, "\u81ea\u52a8");
                        needsApply = true;
                        break;
                    } else {
                        try {
                            // A numeric entry may end with the fixed suffix text, which is cut at
                            // its last occurrence before trimming, so "3" followed by that suffix
                            // parses as 3. Only counts 1 to 9 are accepted; 10 or 0 falls through.
                            int pages = Integer.parseInt(wideText.endsWith(" \u9875") ? wideText.substring(0, wideText.lastIndexOf(" \u9875")).trim() : wideText.trim());
                            if (pages > 0 && pages < 10) {
                                printSettings.setPagesWide(pages);
                                // If fitting was off, the other dimension is reset to -1 before
                                // fitting is enabled. The scale then returns to 100 and 773 is
                                // unchecked.
                                if (!printSettings.isFitEnabled()) {
                                    printSettings.setPagesTall(-1);
                                    printSettings.setFitEnabled(true);
                                }
                                printSettings.setScalePercent(100);
                                appContext.getMenuDispatcher().setChecked(773, false);
                                needsApply = true;
                                break;
                            }
                        } catch (Exception e) {
                        }
                        // invalid input: show the current value again
                        int pagesTall = printSettings.getPagesTall();
                        appContext.getMenuDispatcher().setItem(813, 7, 18, pagesTall > 0 ? new StringBuilder(String.valueOf(pagesTall)).append(PrintPreviewHelper.pageSuffix(pagesTall)).toString() : "\u81ea\u52a8");
                        needsApply = true;
                        break;
                    }
                case 19:
                    // Mirrors case 18, with width and height swapped and entries 18 and 19
                    // swapped.
                    String tallText = (String) item.getProperty(7);
                    if (tallText.equals("\u81ea\u52a8")) {
                        if (printSettings.getPagesTall() == -1) {
                            printSettings.setFitEnabled(false);
                            appContext.getMenuDispatcher().setChecked(773, true);
                        } else {
                            printSettings.setPagesTall(-1);
                            appContext.getMenuDispatcher().setChecked(773, false);
                        }
                        appContext.getMenuDispatcher().setItem(813, 7, 18, "\u81ea\u52a8");
                        needsApply = true;
                        break;
                    } else {
                        try {
                            int pages = Integer.parseInt(tallText.endsWith(" \u9875") ? tallText.substring(0, tallText.lastIndexOf(" \u9875")).trim() : tallText.trim());
                            if (pages > 0 && pages < 10) {
                                printSettings.setPagesTall(pages);
                                if (!printSettings.isFitEnabled()) {
                                    printSettings.setPagesWide(-1);
                                    printSettings.setFitEnabled(true);
                                }
                                printSettings.setScalePercent(100);
                                appContext.getMenuDispatcher().setChecked(773, false);
                                needsApply = true;
                                break;
                            }
                        } catch (Exception e) {
                        }
                        // invalid input: show the current value again
                        int pagesWide = printSettings.getPagesWide();
                        appContext.getMenuDispatcher().setItem(813, 7, 19, pagesWide > 0 ? new StringBuilder(String.valueOf(pagesWide)).append(PrintPreviewHelper.pageSuffix(pagesWide)).toString() : "\u81ea\u52a8");
                        needsApply = true;
                        break;
                    }
                case 21:
                    // Gridlines and headings are on only when state is 1; any other state turns
                    // them off.
                    printSettings.setPrintGridlines(state == 1);
                    needsApply = true;
                    break;
                case 22:
                    printSettings.setPrintHeadings(state == 1);
                    needsApply = true;
                    break;
                case 23:
                    printSettings.setLeftMargin(PrintUnits.toUnit(1.91));
                    printSettings.setRightMargin(PrintUnits.toUnit(1.91));
                    printSettings.setTopMargin(PrintUnits.toUnit(0.64));
                    printSettings.setBottomMargin(PrintUnits.toUnit(0.64));
                    printSettings.setHeaderMargin(PrintUnits.toUnit(0.76));
                    printSettings.setFooterMargin(PrintUnits.toUnit(0.76));
                    needsApply = true;
                    break;
            }
            // The one point where changed settings reach the sheet; cases that went through the
            // helper's own fit calls leave needsApply false.
            if (needsApply) {
                printPreviewHelper.applySettings(activeSheet, printSettings);
            }
        }
    }
}
