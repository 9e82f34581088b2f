package app.dialog;

import app.style.FormatBuilder;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The modal Format dialog: it opens on a tab of the format pages for a cell selection, a chart
 * part or a linked object, and tells its listener the format when the user confirms with OK.
 * {@link #isConfirmed()} says whether it was closed with OK.
 */
public class FormatDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Object source;
    private final Object listener;
    private final int tab;
    private boolean confirmed;

    /** A dialog for a linked object; the caller shows it and reads {@link #isConfirmed()}. */
    public FormatDialog(Frame owner, Object proxy) {
        this(owner, proxy, null, 0, false);
    }

    /** The cell format dialog opened on {@code tab}; OK hands the format to the listener. */
    public FormatDialog(AppContext context, Frame owner, boolean modal, Object dialogData,
            FormatDialogListener listener, int tab) {
        this(owner, dialogData, listener, tab, true, null, null, context);
    }

    /** The format dialog of a chart part (pattern source) of the given chart type. */
    public FormatDialog(Frame owner, boolean modal, Object source, int tab, Object listener, boolean single,
            boolean chart, int chartType) {
        this(owner, source, listener, tab, true);
    }

    /** The format dialog of the active document, reporting to the settings handler. */
    public FormatDialog(Frame owner, Object document, Object handler, int tab) {
        this(owner, document, handler, tab, false);
    }

    /**
     * The Format Cells dialog on its border page, with the border writer's handler and the
     * settings it sampled (BorderDialogHandler.showDialog through app.dialog.border.BorderDialog);
     * the caller shows it.
     */
    public FormatDialog(Frame owner, app.border.BorderDialogHandler borders, app.style.border.BorderSettings settings) {
        this(owner, borders.getIMainControl().getDocumentControl().getActiveDocument(),
                new app.border.FormatSettingsHandler(borders.getIMainControl()), 1, false, borders, settings);
    }

    private FormatDialog(Frame owner, Object source, Object listener, int tab, boolean showNow) {
        this(owner, source, listener, tab, showNow, null, null, null);
    }

    private FormatDialog(Frame owner, Object source, Object listener, int tab, boolean showNow,
            app.border.BorderDialogHandler borders, app.style.border.BorderSettings settings) {
        this(owner, source, listener, tab, showNow, borders, settings, null);
    }

    private FormatDialog(Frame owner, Object source, Object listener, int tab, boolean showNow,
            app.border.BorderDialogHandler borders, app.style.border.BorderSettings settings, AppContext context) {
        super(owner, true);
        this.source = source;
        this.listener = listener;
        this.tab = tab;
        this.borderHandler = borders;
        this.borderSettings = settings;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        if (listener instanceof app.border.FormatSettingsHandler && source instanceof emo.doors.DocumentModel) {
            cellsPage((app.border.FormatSettingsHandler) listener, ((emo.doors.DocumentModel) source).getAppContext());
        } else if (listener instanceof FormatDialogListener && context != null) {
            stylePage((FormatDialogListener) listener, context);
        }
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        if (showNow) {
            setVisible(true);
        }
    }

    /** The alignment codes of the cells page's choices: general, left, center, right, justify. */
    private static final int[] ALIGNMENTS = {0, 1, 2, 3, 5};
    private app.border.FormatSettingsHandler cellsHandler;
    private AppContext cellsContext;
    private app.style.CellFormat cellsState;
    private javax.swing.JComboBox<String> alignment;
    private javax.swing.JSpinner indent;
    private javax.swing.JSpinner fontSize;
    private javax.swing.JComboBox<String> underline;
    private javax.swing.JCheckBox bold;
    private javax.swing.JCheckBox italic;
    private javax.swing.JCheckBox wrap;
    private javax.swing.JCheckBox merge;
    private app.sheet.core.FormatPanel numberPage;

    /**
     * The page of the cell format (alignment, indent, wrap, font size, bold, italic, underline, merge),
     * shown with the selection's format; a mixed attribute shows its first choice and is written
     * only when the user changes it.
     */
    private void cellsPage(app.border.FormatSettingsHandler handler, AppContext context) {
        cellsHandler = handler;
        cellsContext = context;
        cellsState = context == null ? null : handler.buildState(context);
        if (cellsState == null) {
            return;
        }
        alignment = new javax.swing.JComboBox<>(new String[] {"General", "Left", "Center", "Right", "Justify"});
        alignment.setName("alignment");
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            if (ALIGNMENTS[i] == cellsState.getAlignment()) {
                alignment.setSelectedIndex(i);
            }
        }
        indent = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(Math.max(0, cellsState.getIndent()), 0, 15, 1));
        indent.setName("indent");
        int size = cellsState.getFontSize();
        fontSize = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(size >= 1 && size <= 409 ? size : 11, 1, 409, 1));
        fontSize.setName("fontSize");
        underline = new javax.swing.JComboBox<>(new String[] {"None", "Single", "Double"});
        underline.setName("underline");
        underline.setSelectedIndex(Math.max(0, Math.min(2, cellsState.getUnderlineType())));
        bold = new javax.swing.JCheckBox("Bold", cellsState.getBold() == 2);
        bold.setName("bold");
        italic = new javax.swing.JCheckBox("Italic", cellsState.getItalic() == 2);
        italic.setName("italic");
        wrap = new javax.swing.JCheckBox("Wrap text", cellsState.getWrapText() == 0);
        wrap.setName("wrap");
        merge = new javax.swing.JCheckBox("Merge cells", cellsState.getMerge() == 2);
        merge.setName("merge");
        JPanel page = new JPanel(new java.awt.GridLayout(0, 2, 6, 4));
        page.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        page.add(new javax.swing.JLabel("Horizontal:"));
        page.add(alignment);
        page.add(new javax.swing.JLabel("Indent:"));
        page.add(indent);
        page.add(new javax.swing.JLabel("Size:"));
        page.add(fontSize);
        page.add(new javax.swing.JLabel("Underline:"));
        page.add(underline);
        page.add(bold);
        page.add(italic);
        page.add(wrap);
        page.add(merge);
        javax.swing.JTabbedPane pages = new javax.swing.JTabbedPane();
        pages.setName("pages");
        pages.addTab("Cells", page);
        pages.addTab("Border", borderPage(context));
        pages.addTab("Patterns", patternPage());
        // the number page (tab 3): the selection's number format, written through applyState
        app.model.sheet.SheetModel sheet = context.getActiveView().getSheet();
        numberPage = new app.sheet.core.FormatPanel(this, null, cellsState,
                sheet.getCellValue(sheet.getActiveRow(), sheet.getActiveColumn()), 0, true, false, false, false);
        numberPage.setPreferredSize(new java.awt.Dimension(320, 132));
        pages.addTab("Number", numberPage);
        // tab 1 is the border page, 2 the pattern page (Format > Border... and Pattern...); the
        // others show the cells page
        pages.setSelectedIndex(tab == 1 || tab == 2 ? tab : 0);
        getContentPane().add(pages, BorderLayout.CENTER);
    }

    /** The line styles of the border page and their border types (as the sheet draws them). */
    private static final String[] LINE_NAMES = {"Thin", "Medium", "Dashed", "Dotted", "Thick", "Double"};
    private static final int[] LINE_TYPES = {1, 2, 3, 4, 5, 6};
    /** The lines of the border page: the four edges, the lines between rows and between columns, the diagonals. */
    private static final String[] LINES = {"top", "bottom", "left", "right", "insideHorizontal", "insideVertical",
        "diagonalDown", "diagonalUp"};
    /** The line widths of the border page in points (0: the line style's own). */
    private static final float[] LINE_WIDTHS = {0f, 1f, 2f, 3f};
    private app.border.BorderDialogHandler borderHandler;
    private app.style.border.BorderSettings borderSettings;
    private final javax.swing.JCheckBox[] lines = new javax.swing.JCheckBox[LINES.length];
    private final boolean[] linesShown = new boolean[LINES.length];
    /** Lines a preset set: they are written even when they were already on. */
    private final boolean[] linesPreset = new boolean[LINES.length];
    private javax.swing.JComboBox<String> lineStyle;
    private javax.swing.JComboBox<java.awt.Color> lineColor;
    private javax.swing.JComboBox<String> lineWidth;
    private boolean lineChanged;

    /**
     * The border page: the selection's lines as the border writer (BorderDialogHandler) samples
     * them, the presets none, outline and inside, and the line style and colour that a line the
     * user sets gets.
     */
    private JPanel borderPage(AppContext context) {
        if (borderHandler == null) {
            borderHandler = new app.border.BorderDialogHandler(context);
        }
        if (borderSettings == null) {
            borderSettings = borderHandler.createSettings();
        }
        app.style.border.BorderSettings b = borderSettings;
        boolean[] on = {b.isTopEnabled() && b.getTopType() >= 0, b.isBottomEnabled() && b.getBottomType() >= 0,
                b.isLeftEnabled() && b.getLeftType() >= 0, b.isRightEnabled() && b.getRightType() >= 0,
                b.isInnerVerticalEnabled() && b.getInnerVerticalType() >= 0,
                b.isInnerHorizontalEnabled() && b.getInnerHorizontalType() >= 0,
                b.isDiagonalDownEnabled() && b.getDiagonalDownType() >= 0, b.isDiagonalUpEnabled() && b.getDiagonalUpType() >= 0};
        String[] labels = {"Top", "Bottom", "Left", "Right", "Inside horizontal", "Inside vertical", "Diagonal down",
            "Diagonal up"};
        JPanel page = new JPanel(new java.awt.GridLayout(0, 2, 6, 4));
        page.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        String[] presets = {"None", "Outline", "Inside"};
        for (int p = 0; p < presets.length; p++) {
            JButton preset = new JButton(presets[p]);
            preset.setName(presets[p].toLowerCase());
            int kind = p;
            preset.addActionListener(e -> preset(kind));
            page.add(preset);
        }
        page.add(new javax.swing.JLabel());
        for (int i = 0; i < LINES.length; i++) {
            linesShown[i] = on[i];
            lines[i] = new javax.swing.JCheckBox(labels[i], on[i]);
            lines[i].setName(LINES[i]);
            page.add(lines[i]);
        }
        lineStyle = new javax.swing.JComboBox<>(LINE_NAMES);
        lineStyle.setName("lineStyle");
        lineStyle.addActionListener(e -> lineChanged = true);
        lineColor = new javax.swing.JComboBox<>(app.style.color.ColorPalette.colors);
        lineColor.setName("lineColor");
        lineColor.setRenderer(new javax.swing.DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value,
                    int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, " ", index, selected, focus);
                setIcon(swatch((java.awt.Color) value));
                return this;
            }
        });
        lineColor.setSelectedItem(java.awt.Color.BLACK);
        lineColor.addActionListener(e -> lineChanged = true);
        page.add(new javax.swing.JLabel("Style:"));
        page.add(lineStyle);
        page.add(new javax.swing.JLabel("Color:"));
        page.add(lineColor);
        lineWidth = new javax.swing.JComboBox<>(new String[] {"Default", "1 pt", "2 pt", "3 pt"});
        lineWidth.setName("lineWidth");
        lineWidth.addActionListener(e -> lineChanged = true);
        page.add(new javax.swing.JLabel("Width:"));
        page.add(lineWidth);
        return page;
    }

    /** Preset 0 takes every line off, 1 sets the four edges, 2 the lines inside. */
    private void preset(int kind) {
        for (int i = 0; i < LINES.length; i++) {
            if (kind == 0 || (kind == 1) == (i < 4) && i < 6) {
                lines[i].setSelected(kind != 0);
                linesPreset[i] = true;
            }
        }
    }

    /**
     * Hands the lines the user set to the border writer (BorderDialogHandler.applyBorderSettings):
     * a line is written when it was turned on or off, or set by a preset, or is on while the style
     * or colour changed; an untouched line stays as it is.
     */
    private void confirmBorders() {
        app.style.border.BorderSettings b = borderSettings;
        int type = LINE_TYPES[Math.max(0, lineStyle.getSelectedIndex())];
        java.awt.Color color = (java.awt.Color) lineColor.getSelectedItem();
        float width = LINE_WIDTHS[Math.max(0, lineWidth.getSelectedIndex())];
        boolean any = false;
        for (int i = 0; i < LINES.length; i++) {
            boolean set = lines[i].isSelected();
            if (set == linesShown[i] && !linesPreset[i] && !(set && lineChanged)) {
                continue;
            }
            any = true;
            int t = set ? type : -1;
            switch (i) {
                case 0:
                    b.setTopType(t);
                    b.setTopColor(color);
                    b.setTopWidth(width);
                    b.setTopTypeChanged(true);
                    break;
                case 1:
                    b.setBottomType(t);
                    b.setBottomColor(color);
                    b.setBottomWidth(width);
                    b.setBottomTypeChanged(true);
                    break;
                case 2:
                    b.setLeftType(t);
                    b.setLeftColor(color);
                    b.setLeftWidth(width);
                    b.setLeftTypeChanged(true);
                    break;
                case 3:
                    b.setRightType(t);
                    b.setRightColor(color);
                    b.setRightWidth(width);
                    b.setRightTypeChanged(true);
                    break;
                case 4:
                    // between the rows: the writer's inner vertical line (top and bottom borders)
                    b.setInnerVerticalType(t);
                    b.setInnerVerticalColor(color);
                    b.setInnerVerticalWidth(width);
                    b.setInnerVerticalTypeChanged(true);
                    break;
                case 5:
                    // between the columns: its inner horizontal line (left and right borders)
                    b.setInnerHorizontalType(t);
                    b.setInnerHorizontalColor(color);
                    b.setInnerHorizontalWidth(width);
                    b.setInnerHorizontalTypeChanged(true);
                    break;
                case 6:
                    b.setDiagonalDownType(t);
                    b.setDiagonalDownColor(color);
                    b.setDiagonalDownWidth(width);
                    b.setDiagonalDownTypeChanged(true);
                    break;
                default:
                    b.setDiagonalUpType(t);
                    b.setDiagonalUpColor(color);
                    b.setDiagonalUpWidth(width);
                    b.setDiagonalUpTypeChanged(true);
                    break;
            }
        }
        if (any) {
            borderHandler.applyBorderSettings(b);
        }
    }

    /** The fill the pattern page picked: -2 none picked, -1 no colour, else the palette index. */
    private int fillChoice = -2;
    /** The palette index of the active cell's fill the page shows picked, -1 none. */
    private int fillShown = -1;

    /** The pattern page: the palette's colours and No Color, as the toolbar's fill colour (651) offers them. */
    private JPanel patternPage() {
        JPanel page = new JPanel(new BorderLayout(4, 4));
        page.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
        javax.swing.JToggleButton none = new javax.swing.JToggleButton("No Color");
        none.setName("noFill");
        none.addActionListener(e -> fillChoice = -1);
        group.add(none);
        page.add(none, BorderLayout.NORTH);
        java.awt.Color[] colors = app.style.color.ColorPalette.colors;
        // the active cell's fill shows picked (as the cells page shows its format); only a pick writes
        app.model.sheet.SheetModel sheet = cellsContext == null ? null : cellsContext.getActiveView().getSheet();
        app.style.CellStyle now = sheet == null ? null : sheet.getCellStyle(sheet.getActiveRow(), sheet.getActiveColumn());
        JPanel grid = new JPanel(new java.awt.GridLayout(0, 8, 2, 2));
        for (int i = 0; i < colors.length; i++) {
            javax.swing.JToggleButton c = new javax.swing.JToggleButton(swatch(colors[i]));
            c.setName("fill" + i);
            c.setSelected(now != null && now.filled && (now.fillColor & 0xffffff) == (colors[i].getRGB() & 0xffffff));
            int index = i;
            if (c.isSelected()) {
                fillShown = i;
            }
            c.addActionListener(e -> fillChoice = index);
            group.add(c);
            grid.add(c);
        }
        page.add(grid, BorderLayout.CENTER);
        pattern = new javax.swing.JComboBox<>(new String[] {"Solid", "50% gray", "Horizontal stripe", "Vertical stripe",
            "Diagonal stripe", "Crosshatch"});
        pattern.setName("pattern");
        JPanel patterns = new JPanel(new FlowLayout(FlowLayout.LEFT));
        patterns.add(new javax.swing.JLabel("Pattern:"));
        patterns.add(pattern);
        page.add(patterns, BorderLayout.SOUTH);
        return page;
    }

    /** The fill patterns of the pattern page (CellStyle.fillPattern: 1 solid, 2 gray, 5, 6, 8 stripes, 9 crosshatch). */
    private static final int[] PATTERNS = {1, 2, 5, 6, 8, 9};
    private javax.swing.JComboBox<String> pattern;

    /**
     * Gives the selected cells of every selected sheet the picked fill, registered in the book's
     * fill table as the toolbar's fill colour (FormatMenuHandler 651) registers it.
     */
    private void confirmFill() {
        app.input.SheetView view = cellsContext.getActiveView();
        app.model.sheet.Workbook book = view.getWorkbook();
        emo.doors.AttributeTable table = book.getAttributeTable();
        // a pattern picked alone lies over the fill the page shows picked
        int picked = fillChoice == -2 ? fillShown : fillChoice;
        int fill = picked < 0 ? app.util.FillAttributes.addNone(table, 268435479, -1, false)
                : app.util.FillAttributes.addColor(table, 268435479, -1, app.style.color.ColorPalette.colors[picked]);
        java.awt.Color color = app.util.FillAttributes.getColor(table, 268435479, fill, null, 0, 1);
        app.style.CellStyle f = new app.style.CellStyle(cellsContext);
        f.fillIndex = fill;
        f.filled = fill >= 0;
        f.fillColor = color == null ? 0 : color.getRGB();
        f.fillSet = true;
        f.fillPattern = PATTERNS[Math.max(0, pattern.getSelectedIndex())];
        f.backgroundColor = color;
        f.backgroundColorSet = true;
        emo.doors.undo.Change change = app.conditional.CellFormatActions.overlayStyle(book.getSelectedSheets(),
                book.getSelectionRanges(), f);
        app.ss.util.EmbedSSUtil.fireUndoableEdit(change, book, "fill");
        view.repaint();
    }

    private static javax.swing.Icon swatch(java.awt.Color color) {
        return new javax.swing.Icon() {
            @Override
            public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
                g.setColor(color);
                g.fillRect(x, y, 14, 14);
                g.setColor(java.awt.Color.GRAY);
                g.drawRect(x, y, 13, 13);
            }

            @Override
            public int getIconWidth() {
                return 14;
            }

            @Override
            public int getIconHeight() {
                return 14;
            }
        };
    }

    /** Writes the page's choices into the format state; untouched ones keep the selection's value. */
    private void confirmCells() {
        app.style.CellFormat f = cellsState;
        int align = ALIGNMENTS[Math.max(0, alignment.getSelectedIndex())];
        if (align != f.getAlignment() && !(f.getAlignment() == -1 && alignment.getSelectedIndex() == 0)) {
            f.setAlignment(align);
        }
        int ind = (Integer) indent.getValue();
        if (ind != Math.max(0, f.getIndent())) {
            f.setIndent(ind);
        }
        int size = (Integer) fontSize.getValue();
        int shown = f.getFontSize() >= 1 && f.getFontSize() <= 409 ? f.getFontSize() : 11;
        if (size != shown) {
            f.setFontSize(size);
        }
        if (underline.getSelectedIndex() != Math.max(0, Math.min(2, f.getUnderlineType()))) {
            f.setUnderlineType(underline.getSelectedIndex());
        }
        if (bold.isSelected() != (f.getBold() == 2)) {
            f.setBold(bold.isSelected() ? 2 : 0);
        }
        if (italic.isSelected() != (f.getItalic() == 2)) {
            f.setItalic(italic.isSelected() ? 2 : 0);
        }
        if (wrap.isSelected() != (f.getWrapText() == 0)) {
            f.setWrapText(wrap.isSelected() ? 0 : 1);
        }
        if (merge.isSelected() != (f.getMerge() == 2)) {
            f.setMerge(merge.isSelected() ? 2 : 0);
        }
        numberPage.applyChanges();
        cellsHandler.applyState(cellsContext, f);
    }

    private void confirm() {
        confirmed = true;
        if (cellsState != null && !cellsContext.getActiveView().getSheet().isProtected()) {
            // the cells page, the borders and the fill are one undo step (a protected sheet's
            // cells keep their format, as the format commands leave them: CellFormatActions)
            app.ss.util.MediaLocator undo = app.ss.util.EmbedSSUtil.getActiveUndoManager(cellsContext);
            emo.doors.undo.Change before = undo.getLastEdit();
            confirmCells();
            confirmBorders();
            if (fillChoice != -2 || pattern.getSelectedIndex() > 0) {
                confirmFill();
            }
            java.util.LinkedList<emo.doors.undo.Change> made = new java.util.LinkedList<>();
            while (undo.getLastEdit() != null && undo.getLastEdit() != before) {
                made.addFirst(undo.getLastEdit());
                undo.discardLast();
            }
            if (made.size() == 1) {
                undo.addEdit(made.getFirst());
            } else if (!made.isEmpty()) {
                emo.doors.undo.ChangeList step = new emo.doors.undo.ChangeList("format");
                for (emo.doors.undo.Change c : made) {
                    step.add(c);
                }
                step.end();
                undo.addEdit(step);
            }
        }
        if (styles != null) {
            // the style picked goes to the listener by its index in the style table
            if (styles.getSelectedValue() != null) {
                FormatBuilder builder = styleListener.createFormat();
                builder.setValue((int) styleBook.getNamedStyle(styles.getSelectedValue()));
                styleListener.applyFormat(builder);
            }
        } else if (listener instanceof FormatDialogListener) {
            FormatDialogListener l = (FormatDialogListener) listener;
            l.applyFormat(l.createFormat());
        }
        dispose();
    }

    private javax.swing.JList<String> styles;
    private FormatDialogListener styleListener;
    private app.model.sheet.Workbook styleBook;

    /**
     * The style page: the book's named styles, the selection's own (its style index) picked; Add
     * names the active cell's format as a new style.
     */
    private void stylePage(FormatDialogListener listener, AppContext context) {
        styleListener = listener;
        styleBook = context.getActiveView().getWorkbook();
        javax.swing.DefaultListModel<String> names = new javax.swing.DefaultListModel<>();
        int current = listener.createFormat().getValue();
        for (Object n : styleBook.getStyleNames()) {
            names.addElement(String.valueOf(n));
        }
        styles = new javax.swing.JList<>(names);
        styles.setName("styles");
        for (int i = 0; i < names.size(); i++) {
            if ((int) styleBook.getNamedStyle(names.get(i)) == current) {
                styles.setSelectedIndex(i);
            }
        }
        javax.swing.JTextField name = new javax.swing.JTextField(14);
        name.setName("styleName");
        JButton add = new JButton("Add");
        add.addActionListener(e -> {
            String text = name.getText().trim();
            if (text.isEmpty()) {
                return;
            }
            app.model.sheet.SheetModel sheet = styleBook.getActiveSheet();
            app.style.CellStyle example = sheet.getCellStyle(sheet.getActiveRow(), sheet.getActiveColumn());
            int index = styleBook.getStyleTable().addStyle(example != null ? example.copy() : new app.style.CellStyle(sheet));
            styleBook.putNamedStyle(text, index);
            if (!names.contains(text)) {
                names.addElement(text);
            }
            styles.setSelectedValue(text, true);
        });
        JPanel define = new JPanel(new FlowLayout(FlowLayout.LEFT));
        define.add(new javax.swing.JLabel("Style name:"));
        define.add(name);
        define.add(add);
        JPanel page = new JPanel(new BorderLayout(4, 4));
        page.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        page.add(define, BorderLayout.NORTH);
        page.add(new javax.swing.JScrollPane(styles), BorderLayout.CENTER);
        setTitle("Style");
        getContentPane().add(page, BorderLayout.CENTER);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public Object getSource() {
        return source;
    }

    public int getTab() {
        return tab;
    }
}
