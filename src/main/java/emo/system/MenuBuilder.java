package emo.system;

import app.constraint.dialog.SolverDialog;
import app.datasource.CellFilters;
import app.sheet.grid.pivot.table.PivotTables;
import app.sheet.merge.FillTask;
import app.sheet.validation.CellValidator;
import app.formula2.FindDialog;
import app.formula2.RangeSearch;
import app.ui.dialog.ColorPicker;
import app.persist.BookFile;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar of the spreadsheet: one item for each command id that the menu handlers handle.
 * Each item offers its command to the handlers in turn (see {@link EMenuItem}) until one takes
 * it. The slides' edit handler (app.menu.EditMenuHandler) is not on these menus.
 */
public class MenuBuilder {

    /** The conditional formatting commands of the Format menu: new rule, clear selection, clear sheet. */
    void ruleCommand(int which) {
        // a protected sheet's rules stay, as its cells' formats do (Format Cells, CellFormatActions)
        if (workbook() == null || workbook().getActiveSheet() == null || workbook().getActiveSheet().isProtected()) {
            return;
        }
        app.border.CondFormatHandler h = new app.border.CondFormatHandler(app, app.getFrame());
        if (which == 0) {
            h.newFormatRule(workbook().getActiveSheet());
        } else if (which == 3) {
            h.showRuleManager(workbook().getActiveSheet());
        } else {
            h.clearSelectionFormats(which == 2);
        }
        if (app.getActiveView() != null) {
            app.getActiveView().repaint();
        }
    }

    /** The row and column size commands of the Format menu, 0 to 5 in the order of the menu. */
    void sizeCommand(int which) {
        if (app == null || app.getDocuments().getActive() == null) {
            return;
        }
        app.border.RowColumnSizeHandler h = new app.border.RowColumnSizeHandler(app, true);
        switch (which) {
            case 0: h.showRowHeightDialog(app.getFrame()); break;
            case 1: h.showStandardRowHeightDialog(app.getFrame()); break;
            case 2: h.applyAutoFit(true); break;
            case 3: h.showColumnWidthDialog(app.getFrame()); break;
            case 4: h.showStandardColumnWidthDialog(app.getFrame()); break;
            default: h.applyAutoFit(false); break;
        }
        if (app.getActiveView() != null) {
            app.getActiveView().repaint();
        }
    }

    /**
     * The menus. An entry is "label|id|sub|option|detail" (the arguments of perform; missing ones
     * are 0), "-" for a separator, or ">Title" to start a menu.
     */
    static final String[] MENUS = {
        ">File",
        "Save|6", "Save Selection...|8", "-",
        "Page Setup...|9", "Paper Size...|777", "Margins|813", "Orientation|814",
        // the print handler's page setup options (PrintMenuHandler.applyPrintOption): orientation,
        // margin presets, gridlines, the papers of PrintSettings.PAPER_SIZES, fit to a page
        "Portrait|814||14", "Landscape|814||13", "Normal Margins|813||11", "Wide Margins|813||12", "Narrow Margins|813||23",
        "Print Gridlines|9||21|1", "No Print Gridlines|9||21",
        "Paper Letter|777||1000", "Paper Legal|777||1001", "Paper A3|777||1002", "Paper A4|777||1003", "Paper A5|777||1004",
        "Paper B5|777||1005", "Fit to Page|9||6", "-",
        // print scaling (773 reads the item's text as the percentage), the zoom combo's percentages
        "200%|773", "150%|773", "100%|773", "75%|773", "50%|773", "25%|773", "-",
        "Set Print Area|11", "Clear Print Area|12", "-",
        "Print...|124", "Import Wizard...|131",
        ">Edit",
        "Cut|20", "Copy|21", "Paste|22", "Paste All Clips|338", "Paste Clip 1|339||1", "Paste Clip 2|339||2", "-",
        "Paste Formulas|575|1413", "Paste Values|575|1414", "Paste Formatting|575|1415",
        "Paste Values and Number Formats|575|1416", "Paste Transposed|575|1417", "Paste Special...|286", "-",
        "Paste Link|25", "Update Links|26", "Update Chart Links|554||1", "Break Chart Links|554||2", "-",
        "Edit Cell|37", "Edit Key|38", "Clear Comments|39", "Select All|40", "Select Cells|36", "-",
        "Delete...|41", "Delete Rows|706", "Delete Columns|707", "Delete Table Row|708",
        "Delete Table Column|709", "-",
        "Delete Sheet|44", "Rename Sheet|42||1", "-",
        "Fill With Random Values...|35", "Reflow Text|34",
        ">View",
        "Show Formula Bar|76|0|0|1", "Hide Formula Bar|76", "-",
        // the statistic of the selection the status bar shows (SheetActions 106's options)
        "Status Bar Sum|106||4", "Status Bar Count|106||1", "Status Bar Average|106||5", "Status Bar Count Values|106||6",
        "Status Bar Maximum|106||7", "Status Bar Minimum|106||8", "-",
        "Show Comments|82|0|0|1", "Hide Comments|82", "Select Comments|391", "Delete Comment|393",
        "Previous Comment|409", "Next Comment|410", "Display...|81", "Custom Views...|83", "-",
        "Zoom...|85", "Zoom 100%|85||1", "Sheet View...|822", "-",
        "Task Pane|112", "Clip Gallery Pane|126",
        ">Insert",
        "Rows|18", "Columns|19", "Sheet|43|176", "Sheet...|43", "-",
        "Table Column|710", "Table Column at End|711", "Table Row|712", "Table Row at End|713", "-",
        "Chart...|120", "-",
        "Define Name...|107", "Paste Name...|108", "Name Range...|109", "-",
        "Symbol...|110", "Barcode...|113", "Comment|759", "Insert Comment|554||3", "Remove Comment|554||4", "Hyperlink...|136", "Open Hyperlink|134",
        "Remove Hyperlink|135", "-",
        "Movie...|130||1", "Sound...|130||3", "Sound File|133", "Media From Clipboard|692", "Play Media|559",
        "Stop Media|560", "-",
        "Page Break|105", "-",
        "Text Box|103", "Shape|-13||1", "Drawing|104", "Line...|104||1", "Arrow...|104||2",
        "Shadow...|104||3", "3-D...|104||4", "AutoShape|129||1", "Organization Chart|667", "-",
        "Camera|695", "Embedded Cell...|561", "Camera Format...|697",
        ">Format",
        "Cells...|572", "Cell...|42", "Style...|51", "Border...|52", "Pattern...|53", "-",
        // the border types of FormatMenuHandler 319 (BorderSetter.applyBorder)
        "No Border|319", "Bottom Border|319||1", "Left Border|319||2", "Right Border|319||3", "Bottom Double Border|319||4",
        "Thick Bottom Border|319||5", "Top and Bottom Border|319||6", "Top and Double Bottom Border|319||7",
        "Top and Thick Bottom Border|319||8", "All Borders|319||9", "Outside Borders|319||10", "Thick Box Border|319||11", "-",
        // 28 to 31: general, left, center, right (SheetEditCommands)
        "General Alignment|28", "Align Left|29", "Center|30", "Align Right|31", "Wrap Text|302|0|0|1", "No Wrap|302",
        "Increase Indent|307|430", "No Indent|308", "-",
        "Fill Color...|651||41", "No Fill|651||40", "-",
        "Character Scaling 200%|576||1", "Character Scaling 100%|576||3", "Character Scaling 50%|576||7", "-",
        "Larger Font|307", "Smaller Font|309|432", "-",
        "Show Gridlines|306|0|0|1", "Hide Gridlines|306", "-",
        "Sheet Properties...|32", "Sheet Options...|236", "Hide Sheet|46", "Unhide Sheet...|47", "Sheet Background...|48", "-",
        "Table Style...|579", "Convert Table to Range|-72||0", "Switch Header Row|-72||1", "Switch Total Row|-72||2", "Switch Banded Rows|-72||3", "Table Style Options...|703", "Refresh Table|699", "Banded Rows|701|||1",
        "Plain Rows|701", "Total Row|698|||1", "No Total Row|698", "Header Row|702|||1", "No Header Row|702",
        "Float Objects Above Sheet|-34",
        ">Tools",
        "Spelling...|162", "Thesaurus...|165", "Selection...|169", "-",
        "Share Workbook...|176", "Share Protection...|746", "-",
        "Highlight Changes...|173", "Review Changes|774||1", "List Changes|779|||1", "Highlight Changes on Screen|778|||1", "No Highlight on Screen|778", "Accept All Changes|780",
        "Reject All Changes|781", "-",
        "Protect Sheet...|683", "Protect Workbook...|684", "Protect Sharing...|694", "-",
        "Traditional Chinese|284", "Simplified Chinese|284||1", "Lookup Wizard...|653", "Conditional Sum Wizard...|654",
        "Workbook...|659", "Validation List|678", "-",
        "Discussion...|190", "Platform...|571", "Tools...|655", "-",
        "Options...|164",
        ">Data",
        "Sort Ascending|223", "Sort Descending|223||1", "Sort...|45", "Sort by List...|227", "-",
        "AutoFilter|225", "Show All|224", "Filter|226", "Clear Filter|228", "Set Filter|87",
        "Remove Filter|88", "-",
        "Fill Series...|229", "Form...|234", "Input...|232", "-",
        "Field List...|230", "Field Settings...|231", "Field Filter...|233", "Field Group...|235", "-",
        "Hide Detail|252", "Show Detail|252||1", "Group|252||2", "Ungroup|252||3", "Auto Outline|252||4",
        "Clear Outline|252||5", "Outline Settings...|252||6", "Subtotals...|530", "-",
        "Pivot Group|580", "Pivot Group Selection|581", "Pivot Ungroup|582", "-",
        "PivotTable Wizard...|531", "PivotTable Step 3...|704", "Refresh PivotTable|532",
        "Refresh PivotTable at Cell|533", "Pivot Field...|538", "Pivot Options...|541",
        "Pivot Totals...|542", "Pivot Field List|543|||1", "Hide Pivot Field List|543",
        "Refresh All Pivot Data|544", "Move Item First|534", "Move Item Up|535", "Move Item Down|536",
        "Move Item Last|537", "Show All Items|539", "Hide All Items|539|||1", "Advanced Field Settings...|540",
        "Move Field to Rows/Columns|588", "Pivot Format...|647", "Pivot Subtotals...|648", "Pivot Filter...|649",
        "Refresh Pivot Source|650", "-",
        "Import External Data...|255", "Edit Query...|256", "Data Range Properties...|257",
        "Refresh Data|376", "Refresh All Data|377", "Cancel Refresh|378", "-",
        "New Database Query...|757", "Database Connection...|761", "Update Database|766",
        "Database Query...|767", "-",
        "Refresh View|425", "Recalculate|563",
        ">Chart",
        "Chart Wizard...|805||2", "Edit Chart Wizard...|805||1", "Move Chart...|805||4", "Edit Chart|554", "Chart Data Source...|816",
        "3-D Rotation...|817", "Object Properties...|553", "Cell Editor...|558", "-",
        "Reset All Page Breaks|682",
        ">Window",
        "Arrange...|755", "First Sheet|-2||1", "Last Sheet|-2||3",
    };

    /**
     * The spreadsheet's menu handlers, in the order an item offers them its command. They are
     * made by name, so that the menus work with the handlers the build holds; a missing one is
     * logged and left out.
     */
    static final String[] HANDLERS = {
        "app.chart.menu.SheetEditCommands", "app.chart.menu.FormatMenuHandler", "app.chart.menu.SheetActions",
        "app.chart.menu.ViewMenuHandler", "app.chart.menu.ToolsMenuHandler", "app.chart.menu.ChartMenuActions",
        "app.chart.menu.PivotMenuHandler", "app.chart.menu.PrintMenuHandler",
    };

    private final List<Methods> handlers;
    private final AppContext app;

    /** Makes the menu handlers of the spreadsheet and gives each the main control. */
    public MenuBuilder(AppContext app) {
        this.app = app;
        List<Methods> list = new ArrayList<Methods>();
        for (String name : HANDLERS) {
            try {
                Methods m = (Methods) Class.forName(name).getDeclaredConstructor().newInstance();
                m.setMainControl(app);
                list.add(m);
            } catch (ReflectiveOperationException | LinkageError e) {
                ErrorLog.log("menu handler " + name + " is not available", e);
            }
        }
        handlers = Collections.unmodifiableList(list);
        // the items the program makes outside the menu bar (the paste-options button's) reach them too
        app.actionManager.setHandlers(handlers);
    }

    /** The handler of a class name, or null when it is not available. */
    public Methods getHandler(String className) {
        for (Methods m : handlers) {
            if (m.getClass().getName().equals(className)) {
                return m;
            }
        }
        return null;
    }

    public List<Methods> getHandlers() {
        return handlers;
    }

    /** Builds the menu bar from {@link #MENUS}, plus the items that call the handlers directly. */
    public JMenuBar build() {
        JMenuBar bar = new JMenuBar() {
            // an offered item's key (Ctrl+V) reaches it only while it is offered: its state is set first
            @Override
            protected boolean processKeyBinding(javax.swing.KeyStroke ks, java.awt.event.KeyEvent e, int condition, boolean pressed) {
                offered.forEach((item, test) -> {
                    if (ks.equals(item.getAccelerator())) {
                        item.setEnabled(test.getAsBoolean());
                    }
                });
                return super.processKeyBinding(ks, e, condition, pressed);
            }
        };
        JMenu menu = null;
        for (String entry : MENUS) {
            if (entry.startsWith(">")) {
                menu = new JMenu(entry.substring(1));
                menu.getPopupMenu().setLayout(new ColumnLayout());
                bar.add(menu);
                addExtras(menu);
            } else if (entry.equals("-")) {
                menu.addSeparator();
            } else {
                String[] f = entry.split("\\|", -1);
                EMenuItem item = new EMenuItem(f[0], arg(f, 1), arg(f, 2), arg(f, 3), arg(f, 4), handlers);
                // Ctrl+X, Ctrl+C, Ctrl+V and Ctrl+A: Cut, Copy, Paste and Select All
                String key = item.getId() == 20 ? "ctrl X" : item.getId() == 21 ? "ctrl C"
                        : item.getId() == 22 ? "ctrl V" : item.getId() == 40 ? "ctrl A" : null;
                if (key != null) {
                    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke(key));
                }
                menu.add(item);
                offer(menu, item, arg(f, 3));
            }
        }
        return bar;
    }

    /**
     * The layout of a menu's items: top to bottom in columns no higher than the screen, the next
     * column to the right, so that each item of a long menu shows and can be clicked.
     */
    static final class ColumnLayout implements java.awt.LayoutManager {
        public void addLayoutComponent(String name, java.awt.Component c) {
        }

        public void removeLayoutComponent(java.awt.Component c) {
        }

        public java.awt.Dimension preferredLayoutSize(java.awt.Container parent) {
            return place(parent, false);
        }

        public java.awt.Dimension minimumLayoutSize(java.awt.Container parent) {
            return place(parent, false);
        }

        public void layoutContainer(java.awt.Container parent) {
            place(parent, true);
        }

        /** Places the items (when set) column by column; gives the size they take. */
        private static java.awt.Dimension place(java.awt.Container parent, boolean set) {
            java.awt.Insets in = parent.getInsets();
            int high = java.awt.GraphicsEnvironment.isHeadless() ? Integer.MAX_VALUE
                    : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height - 40;
            int x = in.left, width = 0, height = 0, first = 0;
            java.awt.Component[] items = parent.getComponents();
            for (int i = 0; i <= items.length; i++) {
                int y = in.top;
                for (int k = first; k < i; k++) {
                    y += items[k].getPreferredSize().height;
                }
                if (i < items.length && (i == first || y + items[i].getPreferredSize().height <= high)) {
                    width = Math.max(width, items[i].getPreferredSize().width);
                    continue;
                }
                // the column from first to i - 1 is full (or the last one)
                for (int k = first, top = in.top; set && k < i; top += items[k++].getPreferredSize().height) {
                    items[k].setBounds(x, top, width, items[k].getPreferredSize().height);
                }
                height = Math.max(height, y);
                x += width;
                width = i < items.length ? items[i].getPreferredSize().width : 0;
                first = i;
            }
            return new java.awt.Dimension(x + in.right, height + in.bottom);
        }
    }

    /** The items offered only where their object is, with the test that tells whether they are. */
    private final java.util.Map<EMenuItem, java.util.function.BooleanSupplier> offered = new java.util.HashMap<>();

    /**
     * The handlers take these items as offered only where their object is: the paste items while
     * the clip collection holds the clip they paste (Paste Clip n clip n, the others the newest;
     * pasteAt takes it as there), Edit Query... and Data Range Properties... on a cell of a query
     * range (CellFilters.findItem), Pivot Field... and Pivot Options... on a pivot table
     * (PivotTables.find). Elsewhere they are disabled; their state is set when their menu opens.
     */
    private void offer(JMenu menu, EMenuItem item, int clip) {
        java.util.function.BooleanSupplier test;
        switch (item.getId()) {
            case 22: case 25: case 286: case 338: case 339: case 575:
                test = () -> app != null && app.getClipboard().getClipItem(app, clip) != null;
                break;
            case 256: case 257:
                test = () -> workbook() != null && CellFilters.findItem(workbook(), workbook().getActiveSheet()) != null;
                break;
            case 538: case 541:
                test = () -> {
                    app.model.sheet.SheetModel s = app.getActiveView() == null ? null : app.getActiveView().getSheet();
                    return s != null && PivotTables.find(s, s.getActiveRow(), s.getActiveColumn()) != null;
                };
                break;
            default:
                return;
        }
        offered.put(item, test);
        Runnable update = () -> item.setEnabled(test.getAsBoolean());
        update.run();
        menu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent e) {
                update.run();
            }

            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
    }

    private static int arg(String[] f, int i) {
        return i < f.length && !f[i].isEmpty() ? Integer.parseInt(f[i]) : 0;
    }

    /** Items whose work the handlers do outside perform: page-break preview, sheet navigation. */
    private void addExtras(JMenu menu) {
        if (menu.getText().equals("File")) {
            JMenuItem open = new JMenuItem("Open...");
            open.setAccelerator(javax.swing.KeyStroke.getKeyStroke("ctrl O"));
            open.addActionListener(e -> openFile());
            JMenuItem saveAs = new JMenuItem("Save As...");
            saveAs.addActionListener(e -> saveAs());
            // the versions kept in the document's file (app.persist.VersionDialog)
            JMenuItem versions = new JMenuItem("Versions...");
            versions.addActionListener(e -> {
                if (app != null && app.getDocumentManager().getActiveDocument() != null) {
                    new app.persist.VersionDialog(app, app.getFrame(), app.getDocumentManager().getActiveDocument());
                }
            });
            // closes the active document; the one left shows (the last one open stays)
            JMenuItem close = new JMenuItem("Close");
            close.addActionListener(e -> closeDocument());
            menu.add(open);
            menu.add(close);
            menu.add(saveAs);
            menu.add(versions);
            // print preview is the print handler's special request 13
            JMenuItem printPreview = new JMenuItem("Print Preview");
            printPreview.addActionListener(e -> special("app.chart.menu.PrintMenuHandler", 13, 0));
            menu.add(printPreview);
            menu.addSeparator();
        } else if (menu.getText().equals("Edit")) {
            JMenuItem undo = new JMenuItem("Undo");
            undo.setAccelerator(javax.swing.KeyStroke.getKeyStroke("ctrl Z"));
            undo.addActionListener(e -> undoOrRedo(true));
            JMenuItem redo = new JMenuItem("Redo");
            redo.setAccelerator(javax.swing.KeyStroke.getKeyStroke("ctrl Y"));
            redo.addActionListener(e -> undoOrRedo(false));
            JMenuItem find = new JMenuItem("Find...");
            find.setAccelerator(javax.swing.KeyStroke.getKeyStroke("ctrl F"));
            find.addActionListener(e -> find());
            JMenuItem findNext = new JMenuItem("Find Next");
            findNext.addActionListener(e -> {
                if (app != null && app.getActiveView() instanceof app.input.SheetView) {
                    RangeSearch.runSearch(app.getActiveView());
                }
            });
            menu.add(undo);
            menu.add(redo);
            menu.addSeparator();
            menu.add(find);
            menu.add(findNext);
            menu.addSeparator();
            // the selected sheets to a new workbook, shown in the main window (RangeOps.duplicateSheet
            // moves them out of this book, RangeOps.moveSheet copies them)
            JMenuItem moveToBook = new JMenuItem("Move Sheet to New Book");
            moveToBook.addActionListener(e -> {
                if (workbook() != null && workbook().isStructureLocked()) {
                    // a workbook whose structure is protected keeps its sheets, as Delete Sheet
                    MessageBox.show("w11414");
                } else if (workbook() != null) {
                    emo.sheet.RangeOps.duplicateSheet(workbook(), null);
                }
            });
            JMenuItem copyToBook = new JMenuItem("Copy Sheet to New Book");
            copyToBook.addActionListener(e -> {
                if (workbook() != null) {
                    emo.sheet.RangeOps.moveSheet(workbook(), null);
                }
            });
            menu.add(moveToBook);
            menu.add(copyToBook);
            menu.addSeparator();
        } else if (menu.getText().equals("Data")) {
            JMenuItem advanced = new JMenuItem("Advanced Filter...");
            advanced.addActionListener(e -> {
                if (workbook() != null) {
                    new app.filter.ui.AdvancedFilter().showFilterDialog(app.getFrame(), workbook());
                }
            });
            JMenuItem duplicates = new JMenuItem("Remove Duplicates...");
            duplicates.addActionListener(e -> {
                if (workbook() != null) {
                    new sheet.duplicate.DuplicateRemover(workbook(), null);
                }
            });
            JMenuItem scenarios = new JMenuItem("Scenarios...");
            scenarios.addActionListener(e -> {
                if (workbook() != null) {
                    new app.scheme.dialog.SchemeManagerDialog(app.getFrame(), workbook()).setVisible(true);
                    // the formula bar shows the active cell as Show left it
                    app.formulaBar.refresh();
                }
            });
            // Consolidate: the ranges listed in the dialog, combined by a function into the selection
            JMenuItem consolidate = new JMenuItem("Consolidate...");
            consolidate.addActionListener(e -> {
                if (workbook() != null) {
                    FillTask.showRangeDialog(app.getFrame(), true, workbook());
                }
            });
            menu.add(advanced);
            menu.add(duplicates);
            menu.add(scenarios);
            menu.add(consolidate);
            // Circle the cells that fail their validation, or clear the circles (CellValidator.updateDropdown)
            for (boolean circle : new boolean[] {true, false}) {
                JMenuItem circles = new JMenuItem(circle ? "Circle Invalid Data" : "Clear Validation Circles");
                circles.addActionListener(e -> {
                    if (app != null && app.getActiveView() instanceof app.input.SheetView) {
                        CellValidator.updateDropdown(app.getActiveView(), null, null, circle, true);
                    }
                });
                menu.add(circles);
            }
            menu.addSeparator();
        } else if (menu.getText().equals("Insert")) {
            JMenuItem autoSum = new JMenuItem("AutoSum");
            autoSum.addActionListener(e -> call("app.chart.menu.FormatMenuHandler", "autoSum"));
            menu.add(autoSum);
            // Cells at the selection, the others shifted down or right (SheetTable.insertCell)
            for (boolean down : new boolean[] {true, false}) {
                JMenuItem cells = new JMenuItem(down ? "Cells Down" : "Cells Right");
                cells.addActionListener(e -> {
                    if (workbook() instanceof emo.sheet.SheetTable) {
                        ((emo.sheet.SheetTable) workbook()).insertCell(true, down);
                        app.getActiveView().repaint();
                        app.formulaBar.refresh();
                    }
                });
                menu.add(cells);
            }
            // Comments: edit the selected one or insert one (editComment); end the edit (finishComment)
            JMenuItem editComment = new JMenuItem("Edit Comment");
            editComment.addActionListener(e -> call("app.chart.menu.FormatMenuHandler", "editComment"));
            JMenuItem finishComment = new JMenuItem("Finish Comment");
            finishComment.addActionListener(e -> {
                Methods m = getHandler("app.chart.menu.FormatMenuHandler");
                if (m instanceof app.chart.menu.FormatMenuHandler) {
                    ((app.chart.menu.FormatMenuHandler) m).finishComment(false);
                }
            });
            menu.add(editComment);
            menu.add(finishComment);
            // Pictures from files, at the active cell (SheetActions.insertPictures, PictureInserter)
            JMenuItem picture = new JMenuItem("Picture From File...");
            picture.addActionListener(e -> {
                Methods m = getHandler("app.chart.menu.SheetActions");
                if (m != null) {
                    m.insertPictures(0);
                    // the formula bar shows the picture's name in the active cell
                    app.formulaBar.refresh();
                }
            });
            menu.add(picture);
            // a function's name into the formula bar (SheetActions 106, option group * 100 + index)
            JMenu functions = new JMenu("Function");
            String[] groups = new app.chart.util.FunctionTypes().getList("FunctionType");
            for (int g = 2; g < groups.length; g++) {
                JMenu group = new JMenu(groups[g]);
                String[] names = new app.chart.util.FunctionTypes().getList(groups[g] + "_Type");
                for (int i = 0; i < names.length; i++) {
                    group.add(new EMenuItem(names[i], 106, 0, g * 100 + i, 0, handlers));
                }
                functions.add(group);
            }
            menu.add(functions);
            menu.addSeparator();
        } else if (menu.getText().equals("Format")) {
            JMenuItem autoFormat = new JMenuItem("AutoFormat...");
            autoFormat.addActionListener(e -> {
                if (app != null) {
                    new app.border.AutoFormatAction().runFormat(app, app.getFrame());
                }
            });
            menu.add(autoFormat);
            // The format painter (FormatMenuHandler.copyFormat): the next cells selected with the
            // mouse take the format of the cells selected now
            JMenuItem painter = new JMenuItem("Format Painter");
            painter.addActionListener(e -> {
                Methods m = getHandler("app.chart.menu.FormatMenuHandler");
                if (m instanceof app.chart.menu.FormatMenuHandler && workbook() != null) {
                    ((app.chart.menu.FormatMenuHandler) m).copyFormat(1);
                }
            });
            menu.add(painter);
            // FormatMenuHandler's own commands on the selection
            String[] commands = {"Bold", "Italic", "Underline", "Font Color...", "Align Top", "Align Middle",
                "Align Bottom", "Clear Formats", "Clear Contents"};
            for (int i = 0; i < commands.length; i++) {
                final int command = i;
                JMenuItem item = new JMenuItem(commands[i]);
                item.addActionListener(e -> formatCommand(command));
                if (i < 3) {
                    // Ctrl+B, Ctrl+I and Ctrl+U, the keys the cell editor takes for bold, italic and underline
                    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke("ctrl " + "BIU".charAt(i)));
                }
                menu.add(item);
            }
            // The order of the selected drawing objects (CellCommentMediator.changePosition: 4 to
            // the front, 3 to the back, 2 one layer up, 1 one layer down)
            String[] order = {"Bring to Front", "Send to Back", "Bring Forward", "Send Backward"};
            for (int i = 0; i < order.length; i++) {
                final int direct = 4 - i;
                JMenuItem item = new JMenuItem(order[i]);
                item.addActionListener(e -> {
                    if (app != null && app.getActiveView() instanceof app.input.SheetView) {
                        emo.interfaces.graphics.IShapeMediator m = app.getActiveView().getShapeMediator();
                        if (m.getSelectedObjects() != null) {
                            m.changePosition(direct, null);
                            app.getActiveView().repaint();
                        }
                    }
                });
                menu.add(item);
            }
            // Conditional formatting of the selection (app/border/CondFormatHandler)
            String[] rules = {"Conditional Formatting...", "Clear Rules from Selection", "Clear Rules from Sheet", "Manage Rules..."};
            for (int i = 0; i < rules.length; i++) {
                final int which = i;
                JMenuItem rule = new JMenuItem(rules[i]);
                rule.addActionListener(e -> ruleCommand(which));
                menu.add(rule);
            }
            // Row height and column width: set, standard and autofit (app/border/RowColumnSizeHandler)
            String[] sizes = {"Row Height...", "Standard Row Height...", "AutoFit Row Height", "Column Width...",
                "Standard Width...", "AutoFit Column Width"};
            for (int i = 0; i < sizes.length; i++) {
                final int which = i;
                JMenuItem size = new JMenuItem(sizes[i]);
                size.addActionListener(e -> sizeCommand(which));
                menu.add(size);
            }
            menu.addSeparator();
        } else if (menu.getText().equals("Tools")) {
            // mail merge: the data range goes to the word processor (a stand-in host)
            JMenuItem mailMerge = new JMenuItem("Mail Merge...");
            mailMerge.addActionListener(e -> mailMerge());
            menu.add(mailMerge);
            // the Solver on the active sheet (app/constraint/dialog/SolverDialog, SolverModel)
            JMenuItem solver = new JMenuItem("Solver...");
            solver.addActionListener(e -> {
                SolverDialog.showDialog(app.getFrame(), workbook());
                // the formula bar shows the active cell as the kept solution left it
                app.formulaBar.refresh();
            });
            menu.add(solver);
            menu.addSeparator();
        } else if (menu.getText().equals("View")) {
            JMenuItem normal = new JMenuItem("Normal");
            normal.addActionListener(e -> special("app.chart.menu.ViewMenuHandler", 56, 0));
            JMenuItem preview = new JMenuItem("Page Break Preview");
            preview.addActionListener(e -> special("app.chart.menu.ViewMenuHandler", 55, 1));
            // the start page: templates, recent documents, new and open
            JMenuItem startPage = new JMenuItem("Start Page");
            startPage.addActionListener(e -> startPage());
            menu.add(normal);
            menu.add(preview);
            menu.add(startPage);
            menu.addSeparator();
        } else if (menu.getText().equals("Window")) {
            JMenuItem next = new JMenuItem("Next Sheet");
            next.addActionListener(e -> call("app.chart.menu.SheetEditCommands", "repeatLastAction"));
            JMenuItem previous = new JMenuItem("Previous Sheet");
            previous.addActionListener(e -> call("app.chart.menu.SheetEditCommands", "stopEditing"));
            // The handler opens the sheet list for this action command (any other is a sheet name)
            EMenuItem other = new EMenuItem("Other Sheets...", -15, 0, handlers);
            other.setActionCommand("\u5176\u4ed6\u5de5\u4f5c\u8868(O)...");
            menu.add(next);
            menu.add(previous);
            menu.add(other);
            // the open documents, listed at the end of the menu when it opens
            menu.addMenuListener(new javax.swing.event.MenuListener() {
                public void menuSelected(javax.swing.event.MenuEvent e) {
                    listDocuments(menu);
                }

                public void menuDeselected(javax.swing.event.MenuEvent e) {
                }

                public void menuCanceled(javax.swing.event.MenuEvent e) {
                }
            });
        }
    }

    /** The client property that marks the Window menu's entries of the open documents. */
    static final String DOCUMENT_ENTRY = "openDocument";

    /**
     * Lists the open documents at the end of the Window menu, numbered, the shown one checked;
     * choosing one shows it in the main window (AppContext.showDocument).
     */
    void listDocuments(JMenu menu) {
        for (int i = menu.getMenuComponentCount() - 1; i >= 0; i--) {
            java.awt.Component c = menu.getMenuComponent(i);
            if (c instanceof javax.swing.JComponent && ((javax.swing.JComponent) c).getClientProperty(DOCUMENT_ENTRY) != null) {
                menu.remove(c);
            }
        }
        if (app == null) {
            return;
        }
        javax.swing.JPopupMenu.Separator separator = new javax.swing.JPopupMenu.Separator();
        separator.putClientProperty(DOCUMENT_ENTRY, Boolean.TRUE);
        menu.add(separator);
        emo.doors.DocumentModel[] docs = app.getDocumentManager().getAll();
        for (int i = 0; i < docs.length; i++) {
            emo.doors.DocumentModel doc = docs[i];
            javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem((i + 1) + " " + doc.getFileName(),
                    doc == app.getDocumentManager().getActiveDocument());
            item.putClientProperty(DOCUMENT_ENTRY, doc);
            item.addActionListener(e -> app.showDocument(doc));
            menu.add(item);
        }
    }

    /**
     * Closes the active document (File > Close) when the menu handlers let it close
     * (onDocumentClosing); the document left is shown. The last open document stays open.
     */
    void closeDocument() {
        emo.doors.DocumentModel doc = app == null ? null : app.getDocumentManager().getActiveDocument();
        if (doc == null || app.getDocumentManager().getCount() < 2) {
            return;
        }
        for (Methods m : handlers) {
            if (m instanceof emo.system.clipart.MenuHandlerBase && !((emo.system.clipart.MenuHandlerBase) m).onDocumentClosing(doc)) {
                return;
            }
        }
        doc.close();
        app.getDocumentManager().closeDocument(doc);
    }

    /** Opens a file (by its type: CSV, text or the program's own format) as a new document. */
    void openFile() {
        if (app == null) {
            return;
        }
        // the open dialog (modal): open, read-only or as a copy, history, file types, http/ftp addresses
        app.opendialog.OpenFileDialog dialog = new app.opendialog.OpenFileDialog(app, app.getFrame(),
                new app.opendialog.FileFilter[] {new app.opendialog.FileFilter("eio", "Sample Suite 文件"),
                    new app.opendialog.FileFilter(new String[] {"csv"}, "CSV (*.csv)")}, false);
        java.io.File file = dialog.getSelectedFile();
        String url = file == null ? dialog.getLinkUrl() : null;
        if (file == null && url == null) {
            return;
        }
        try {
            if (BookFile.openChosen(app, file, url, dialog.getSelectedMenuIndex()) == null) {
                javax.swing.JOptionPane.showMessageDialog(app.getFrame(), "The file could not be read.");
            }
        } catch (Exception ex) {
            ErrorLog.log("open " + (file == null ? url : file), ex);
            javax.swing.JOptionPane.showMessageDialog(app.getFrame(), "The file could not be read: " + ex.getMessage());
        }
    }

    /** Shows the start page in a window of its own. */
    void startPage() {
        if (app == null) {
            return;
        }
        emo.system.template.TemplatePanel page = new emo.system.template.TemplatePanel(app);
        javax.swing.JDialog window = new javax.swing.JDialog(app.getFrame());
        window.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        window.getContentPane().add(page);
        window.setSize(960, 640);
        window.setLocationRelativeTo(app.getFrame());
        window.setVisible(true);
        page.handleEvent(14, null);
    }

    /** Opens the mail-merge range dialog over the active cell's region of the active sheet. */
    void mailMerge() {
        app.model.sheet.Workbook book = workbook();
        if (book == null) {
            return;
        }
        app.model.sheet.SheetModel sheet = book.getActiveSheet();
        emo.doors.address.CellAddress at = new emo.doors.address.CellAddress();
        at.setStartSheet(sheet.getSheetIndex());
        at.setEndSheet(sheet.getSheetIndex());
        at.setStartRow(sheet.getActiveRow());
        at.setStartColumn(sheet.getActiveColumn());
        at.setEndRow(sheet.getActiveRow());
        at.setEndColumn(sheet.getActiveColumn());
        java.util.List<Object> ranges = new java.util.ArrayList<>();
        ranges.add(at);
        new app.mailmerge.ui.MailMergeRangeDialog(app, app.getFrame(), ranges, true,
                new app.writer.merge.data.MergeHost(app));
    }

    /** Saves the active document under a new file name, by the file's type. */
    void saveAs() {
        saveAs(app, app == null || app.getDocumentManager() == null ? null : app.getDocumentManager().getActiveDocument());
    }

    /** Saves the document under a new file name, by the file's type (File > Save of a document without a file too); true when saved. */
    public static boolean saveAs(AppContext app, emo.doors.DocumentModel doc) {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        // File types whose description the text export reads ("U..." writes UTF-16)
        chooser.addChoosableFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("CSV (*.csv)", "csv"));
        chooser.addChoosableFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("Text, tab-separated (*.txt)", "txt"));
        chooser.addChoosableFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("Unicode Text (*.txt)", "txt"));
        if (app == null || doc == null || chooser.showSaveDialog(app.getFrame()) != javax.swing.JFileChooser.APPROVE_OPTION) {
            return false;
        }
        java.io.File file = chooser.getSelectedFile();
        javax.swing.filechooser.FileFilter type = chooser.getFileFilter();
        // a name without a type gets the chosen type's, or the own format's (the one File > Open lists first)
        if (file.getName().indexOf('.') < 0) {
            file = new java.io.File(file.getPath() + "." + (type instanceof javax.swing.filechooser.FileNameExtensionFilter
                    ? ((javax.swing.filechooser.FileNameExtensionFilter) type).getExtensions()[0] : "eio"));
        }
        if (!BookFile.saveDocumentAs(doc, file,
                type instanceof javax.swing.filechooser.FileNameExtensionFilter ? type.getDescription() : null)) {
            javax.swing.JOptionPane.showMessageDialog(app.getFrame(), "The file could not be written.");
            return false;
        }
        return true;
    }

    /** The workbook of the active document, or null. */
    app.model.sheet.Workbook workbook() {
        if (app == null || app.getDocumentManager() == null || app.getDocumentManager().getActiveDocument() == null) {
            return null;
        }
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Opens the find dialog on the active workbook. */
    void find() {
        app.model.sheet.Workbook book = workbook();
        if (book == null) {
            return;
        }
        // the find dialog: the text, case, whole cell and whole workbook; Find Next searches
        FindDialog.open(app.getFrame(), book);
    }

    /**
     * Searches the active sheet forward from the active cell for a value holding the text (any
     * case, part of the cell); shows a message when none does. Find Next repeats it.
     */
    static boolean find(app.model.sheet.Workbook book, String text) {
        int[] options = new int[11];
        options[7] = 1;
        boolean found = new app.formula2.RangeSearch(book).search(options, text, null);
        if (!found) {
            MessageBox.showMessage("w10064");
        }
        return found;
    }

    /** Undoes or redoes the newest edit of the undo manager the sheet edits are posted to. */
    void undoOrRedo(boolean undo) {
        if (app == null) {
            return;
        }
        MediaLocator manager = EmbedSSUtil.getActiveUndoManager(app);
        if (undo ? manager.undo() : manager.redo()) {
            EmbedSSUtil.repaintAll(app);
            if (app.formulaBar != null) {
                app.formulaBar.refresh();
            }
        }
    }

    /** Sends a special request to a handler (page-break preview is doSpecial 55 and 56). */
    private void special(String className, int command, int value) {
        Methods m = getHandler(className);
        if (m != null) {
            m.doSpecial(command, value, null);
        }
    }

    /**
     * Bold, italic and underline (on unless the active cell has it), font colour, vertical
     * alignment top, middle, bottom, clear formats and clear contents, by FormatMenuHandler.
     */
    private void formatCommand(int command) {
        Methods m = getHandler("app.chart.menu.FormatMenuHandler");
        if (!(m instanceof app.chart.menu.FormatMenuHandler) || !(app.getActiveView() instanceof app.input.SheetView)) {
            return;
        }
        app.chart.menu.FormatMenuHandler h = (app.chart.menu.FormatMenuHandler) m;
        app.model.sheet.SheetModel sheet = app.getActiveView().getSheet();
        app.style.CellStyle style = sheet.getCellStyle(sheet.getActiveRow(), sheet.getActiveColumn());
        switch (command) {
            case 0:
                h.toggleBold(style == null || !style.bold);
                break;
            case 1:
                h.toggleItalic(style == null || !style.italic);
                break;
            case 2:
                h.toggleUnderline(style == null || style.underline == 0);
                break;
            case 3:
                java.awt.Color color = ColorPicker.pick(0, app.getFrame(), "Font Color",
                        style == null ? java.awt.Color.BLACK : style.fontColor);
                if (color != null) {
                    h.doSpecial(320, color.getRGB(), null);
                }
                break;
            case 4:
            case 5:
            case 6:
                h.setVerticalAlign(command - 3, true);
                break;
            case 7:
                h.clearFormat();
                break;
            default:
                h.clearContent();
                break;
        }
        app.getActiveView().repaint();
    }

    /**
     * Calls a handler's public method of no arguments: SheetEditCommands moves to the next sheet
     * in repeatLastAction and to the previous one in stopEditing.
     */
    private void call(String className, String method) {
        Methods m = getHandler(className);
        if (m != null) {
            try {
                m.getClass().getMethod(method).invoke(m);
            } catch (ReflectiveOperationException e) {
                ErrorLog.log(className + "." + method, e);
            }
        }
    }
}
