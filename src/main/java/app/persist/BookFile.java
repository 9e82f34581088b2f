package app.persist;

import app.cell.ChartValue;
import app.doc.text.box.TextBoxData;
import app.export.csv.CsvConverter;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import app.ss.util.barcode.ObjectData;
import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Saving and opening a workbook by file type. ".csv" goes through {@link CsvConverter} (active
 * sheet), ".txt" through {@link TextExporter} (active sheet, tab-separated; a menu text starting
 * with "U" gives UTF-16), ".xlsx" (save only) through {@link xlsx.pivot.XlsxPackageWriter}. Any
 * other name uses the program's own plain format, which the program reads back whole: every
 * sheet by name (a hidden one marked "h" after it) with its gridlines shown or not ("GV"), and every cell's number, truth value, text, picture (its file) or formula (with its last result),
 * one line each, UTF-8:
 * <pre>
 * SHEETBOOK	1
 * S	Sheet1
 * GV	true
 * C	0	0	n	12.5
 * C	0	1	s	Text
 * C	1	0	f	=A1*2	n	25.0
 * </pre>
 * An array formula's cells hold its text in braces; after them a line "A" gives its range (first
 * row, column, last row, column), over which it is entered again as one array:
 * <pre>
 * C	0	3	f	{=A1:A3*B1:B3}	n	4.0
 * A	0	3	2	3
 * </pre>
 * A cell's style (Format > Cells...: number format, font, colours, fill, borders, alignment)
 * follows its value on a line "Y", each attribute that differs from a new style's as its name,
 * kind and text ({@link #encodeStyle}), and its hyperlink on a line "L" (its address and text). Then the sheet's standard row height and column width
 * ("D"), its page setup ("P": paper size, width and height, landscape, fit to pages, scale, pages
 * wide and tall, top, bottom, left, right, header and footer margins, gridlines, headings), each column's own width ("W") and row's own height ("H", then whether it was set by hand), each hidden column ("HC") and
 * row ("HR", not one a filter hides), the outline levels of its rows ("G r") and columns ("G c"),
 * the style of whole rows ("YL r") and columns ("YL c": first, last, as "Y"), the manual page breaks of its
 * rows ("B r") and columns ("B c"), and each merged range
 * ("M": first row, column, last row, column), and each validation ("VR": first row, column, last
 * row, column, allow type, operator, ignore blank, drop-down, input message shown, its title and
 * text, error alert shown, its style, title and text), its minimum and maximum after it on lines
 * "VB" (a value as "C" writes it, none for no bound; a formula as from the range's first cell):
 * <pre>
 * Y	0	0	numberFormat	s	0.00	bold	b	true	fontColor	c	-65536
 * L	0	0	https://example.com/	Example
 * D	18	72
 * P	9	11.69	8.27	true	false	75	1	1	1.0	1.0	0.5	0.5	0.3	0.3	true	false
 * W	1	80
 * H	1	40	true
 * HR	2
 * G	r	0	1	1	0	0
 * M	3	0	4	2
 * </pre>
 * After its cells, each drawing object of the sheet (shapes, text boxes, pictures, barcodes,
 * organization charts; {@link app.sheetdraw.SheetDrawingLayers}) has a line "O", back to front
 * (the z-order): its object type, shape type, bounds (x, y, width, height), end point (x2, y2),
 * hide flag, cell position and name, then its content: "t" with a text box's or comment's text,
 * "p" with a picture's file path, "b" with a barcode's kind and text, or "-" for none:
 * <pre>
 * O	0	1	64	40	96	64	160	104	0	0		-
 * O	15	0	244	193	0	0	555	306	0	0		t	Hi\nthere
 * </pre>
 * A cell's comment has a line "K" instead: the cell's row and column, then its object as above:
 * <pre>
 * K	1	1	10	0	159	26	130	80	289	106	0	0		t	root:\nnote
 * </pre>
 * After the sheets, each defined name has a line "N": the position of the sheet it belongs to
 * (-1 for the whole book), its name and its reference:
 * <pre>
 * N	-1	Total	='Sheet1'!$A$1
 * </pre>
 * Tabs, line breaks and backslashes in texts are written as \t, \n, \r and \\. The versions
 * of the document (File > Versions..., {@link VersionDialog}) follow, each a line "R" with its
 * save time (ms), saver and note, then its own sheet and cell lines marked "RS" and "RC" (a
 * version keeps no drawing objects):
 * <pre>
 * R	1797490000000	li	before the totals
 * RS	Sheet1
 * RC	0	0	n	10.0
 * </pre>
 */
public final class BookFile {

    public static final String HEADER = "SHEETBOOK\t1";

    /**
     * The version of the program that writes the file (0x2006, the one FeatureValidator checks
     * against), on the line "V" after the header; a file of a newer version is opened only when
     * the user agrees (FeatureValidator.check).
     */
    public static final long VERSION = 0x2006;

    /** The document attribute that holds its versions (a list of {@link Version}). */
    static final String VERSIONS = "app.persist.versions";

    /**
     * The document attribute that holds the file type picked in Save As
     * (the text-export menu string of {@link #save}).
     */
    static final String TYPE = "app.persist.type";

    /**
     * A version of a document, kept in its file: when and by whom it was saved, the note given
     * to it, and the workbook's content then (sheet and cell lines of the own format).
     */
    public static final class Version {
        private final long time;
        private final String saver;
        private final String note;
        private final List<String> lines;

        Version(long time, String saver, String note, List<String> lines) {
            this.time = time;
            this.saver = saver;
            this.note = note;
            this.lines = lines;
        }

        public long getTime() {
            return time;
        }

        public String getSaver() {
            return saver;
        }

        public String getNote() {
            return note;
        }
    }

    private BookFile() {
    }

    /** True for a name that {@link #save} and {@link #open} treat as CSV. */
    public static boolean isCsv(File file) {
        return file.getName().toLowerCase().endsWith(".csv");
    }

    /** True for a name that {@link #save} writes as tab-separated text. */
    public static boolean isText(File file) {
        return file.getName().toLowerCase().endsWith(".txt");
    }

    /**
     * Saves the workbook to the file, by its type; {@code menu} is the text-export menu string
     * (null for plain text). True when the file was written.
     */
    public static boolean save(Workbook book, File file, String menu) {
        if (book == null || file == null) {
            return false;
        }
        if (isCsv(file)) {
            return new CsvConverter(book.getAppContext(), file).writeCsv(book, file, null);
        }
        if (isText(file)) {
            return TextExporter.exportFile(book.getActiveSheet(), file, menu == null || menu.isEmpty() ? "T" : menu) == 2;
        }
        try {
            if (xlsx.pivot.XlsxPackageWriter.isXlsx(file)) {
                xlsx.pivot.XlsxPackageWriter.write(book, file);
                return true;
            }
            write(book, file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the document to its file (by the file's type and the text type its Save As picked);
     * the document counts as unmodified afterwards. False when it has no workbook or file path, or the file can't be written.
     */
    public static boolean saveDocument(emo.doors.DocumentModel doc) {
        return saveDocument(doc, doc == null ? null : (String) doc.getAttribute(TYPE));
    }

    /** As {@link #saveDocument(emo.doors.DocumentModel)}, with the text-export menu string of {@link #save}. */
    public static boolean saveDocument(emo.doors.DocumentModel doc, String menu) {
        if (doc == null || doc.getWorkbook() == null || doc.getFilePath() == null) {
            return false;
        }
        boolean saved = save(doc.getWorkbook(), new File(doc.getFilePath()), menu);
        if (saved) {
            doc.setModified(false);
        }
        return saved;
    }

    /** The saver a workbook hands out (Workbook.getIO): it saves a document to its file. */
    public static class IO {
        public void save(emo.doors.DocumentModel doc) throws IOException {
            if (!saveDocument(doc)) {
                throw new IOException("the document could not be saved");
            }
        }
    }

    /** Saves the document under a new file name (its path becomes that file). */
    public static boolean saveDocumentAs(emo.doors.DocumentModel doc, File file) {
        return saveDocumentAs(doc, file, null);
    }

    /**
     * Saves the document under a new file name, by its type; {@code menu} is the name of the file
     * type picked (a text type starting with "U" writes UTF-16), null for the plain one.
     */
    public static boolean saveDocumentAs(emo.doors.DocumentModel doc, File file, String menu) {
        doc.setFilePath(file.getPath());
        doc.setAttribute(TYPE, menu);
        boolean saved = saveDocument(doc, menu);
        if (saved) {
            // a document opened read-only is the new file's to write from now on
            doc.setReadOnly(false);
            remember(doc.getAppContext(), file);
        }
        return saved;
    }

    /**
     * Reads the file into the workbook of a document just made for it (by the file's type); the
     * document counts as unmodified. False when it can't be read.
     */
    public static boolean openDocument(emo.doors.DocumentModel doc, File file) {
        if (doc == null || doc.getWorkbook() == null || !open(doc.getWorkbook(), file)) {
            return false;
        }
        doc.setFilePath(file.getPath());
        // a Unicode text file is saved as one again (as Save As's "Unicode Text" type)
        doc.setAttribute(TYPE, isText(file) && app.util.SystemUtil.detectCharset(file) != null ? "Unicode Text (*.txt)" : null);
        doc.setModified(false);
        remember(doc.getAppContext(), file);
        return true;
    }

    /**
     * Puts the file first among the program's recent documents, which are kept for the next runs
     * (the name list of {@link UserStateStore}).
     */
    public static void remember(emo.system.AppContext app, File file) {
        if (app == null || file == null) {
            return;
        }
        app.getRecentFiles().add(file.getPath());
        UserStateStore.saveNames(app.getRecentFiles().getPaths());
    }

    /**
     * At the start: reads the user's settings kept from the last run ({@link UserStateStore#load})
     * and gives the program back its recent documents (those whose file is still there).
     */
    public static void restoreUserState(emo.system.AppContext app) {
        try {
            UserStateStore.load(app);
            String[] names = UserStateStore.getAvailableNames(app);
            for (int i = names.length - 1; i >= 0; i--) {
                app.getRecentFiles().add(names[i]);
            }
        } catch (RuntimeException e) {
            emo.system.ErrorLog.log(e);
        }
    }

    /**
     * Opens a file as a new document of the main control, by its type: a CSV file through
     * {@link CsvConverter#importSheet} (which opens the document itself), any other through the
     * document list, then read into its workbook ({@link #openDocument}). Gives the document, or
     * null when it could not be read. The document list must give the new document a workbook.
     * The document read is shown in the main window (its view becomes the active one); one that
     * can't be read leaves the open documents.
     */
    public static emo.doors.DocumentModel openFile(emo.system.AppContext app, File file) throws Exception {
        emo.doors.DocumentModel doc;
        if (isCsv(file)) {
            CsvConverter csv = new CsvConverter(app, file);
            csv.importSheet(app, 0);
            if (csv.getDocument() != null) {
                remember(app, file);
            }
            doc = csv.getDocument();
        } else {
            doc = app.getDocumentManager().open(file.getPath(), 1);
            if (!openDocument(doc, file)) {
                app.getDocumentManager().closeDocument(doc);
                return null;
            }
        }
        if (doc != null) {
            app.getViewManager().activate(doc);
            // the first sheet is hidden: the first one its tabs show is shown
            if (app.getActiveView().getSheet().isHidden()) {
                app.getActiveView().getSheetTabs().select(0);
            }
        }
        return doc;
    }

    /**
     * Opens what the open dialog gave (File > Open): the file, or else the http or ftp address
     * typed, fetched to the temporary folder first. {@code how} is the entry of the dialog's open
     * menu: 2 opens read-only, 3 as a copy (a document without a file, which Save asks a file for),
     * any other a plain open. Gives the document, or null when nothing could be read.
     */
    public static emo.doors.DocumentModel openChosen(emo.system.AppContext app, File file, String url, int how)
            throws Exception {
        if (file == null && url != null) {
            file = fetch(url);
        }
        if (file == null || !file.isFile()) {
            return null;
        }
        emo.doors.DocumentModel doc = openFile(app, file);
        if (doc != null && how == 2) {
            doc.setReadOnly(true);
        } else if (doc != null && (how == 3 || url != null)) {
            doc.setFilePath(null);
            doc.setName(file.getName());
        }
        return doc;
    }

    /** Copies the file at the http or ftp address into the temporary folder (same name); null when it can't be read. */
    public static File fetch(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.indexOf('?') >= 0) {
            name = name.substring(0, name.indexOf('?'));
        }
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            File dir = java.nio.file.Files.createTempDirectory("fetched").toFile();
            File local = new File(dir, name.isEmpty() ? "download" : name);
            java.nio.file.Files.copy(in, local.toPath());
            local.deleteOnExit();
            dir.deleteOnExit();
            return local;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A new, empty workbook document (three sheets) of the main control, made the active one. */
    public static emo.doors.DocumentModel newDocument(emo.system.AppContext app) {
        emo.doors.DocumentModel doc = new emo.doors.DocumentModel(app);
        doc.setName(CellStore.newDocumentName(app));
        app.getDocumentManager().addDocument(doc);
        new app.input.AttributeController(app).dispatchCommand(4173 | (3 << 16), doc);
        app.getViewManager().activate(doc);
        return doc;
    }

    /** Writes every sheet and cell of the workbook in the program's own format. */
    public static void write(Workbook book, File file) throws IOException {
        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            out.write(HEADER + "\n");
            out.write("V\t" + VERSION + "\n");
            writeSheets(book, out, "", true);
            // the defined names (a sheet's own with its position, the book's with -1), which the formulas read
            for (Object o : book.getNameList()) {
                app.doors.obj.DocObject name = (app.doors.obj.DocObject) o;
                // a sheet's own name: the position its sheet has now (the name keeps the one it was made at)
                int at = name.getIndex();
                for (int i = 0; at >= 0 && i < book.getSheetCount(); i++) {
                    if (app.overlay.PrintRangeManager.forContext(book).findName(book.getSheetAt(i), name.getName()) == name) {
                        at = i;
                        break;
                    }
                }
                out.write("N\t" + at + "\t" + escape(name.getName()) + "\t" + escape(name.getDisplayText(book)) + "\n");
            }
            // the named styles (Format > Style...), each with its format
            for (Object n : book.getStyleNames()) {
                CellStyle style = book.getStyleTable().getStyle((int) book.getNamedStyle((String) n));
                out.write("NS\t" + escape((String) n) + (style == null ? "" : encodeStyle(style)) + "\n");
            }
            Object versions = book.getDocument() == null ? null : book.getDocument().getAttribute(VERSIONS);
            if (versions instanceof List) {
                for (Object o : (List<?>) versions) {
                    Version v = (Version) o;
                    out.write("R\t" + v.time + "\t" + escape(v.saver) + "\t" + escape(v.note) + "\n");
                    for (String line : v.lines) {
                        out.write("R" + line + "\n");
                    }
                }
            }
        }
    }

    /** Writes the sheet and cell lines of the workbook, each line after the prefix. */
    private static void writeSheets(Workbook book, Writer out, String prefix) throws IOException {
        writeSheets(book, out, prefix, false);
    }

    /** As {@link #writeSheets(Workbook, Writer, String)}, with each sheet's drawing objects when {@code objects}. */
    private static void writeSheets(Workbook book, Writer out, String prefix, boolean objects) throws IOException {
        for (int i = 0; i < book.getSheetCount(); i++) {
            SheetModel sheet = book.getSheetAt(i);
            out.write(prefix + "S\t" + escape(sheet.getName()) + (sheet.isHidden() ? "\th" : "") + "\n");
            // the tab colour (Format > Sheet Properties...)
            if (sheet.getTabColor() != null) {
                out.write(prefix + "TC\t" + (sheet.getTabColor().getRGB() & 0xffffff) + "\n");
            }
            // the gridlines shown or hidden (Format > Hide Gridlines, View > Display...)
            out.write(prefix + "GV\t" + sheet.isGridVisible() + "\n");
            int lastRow = sheet.getLastRow();
            int lastCol = sheet.getLastColumn();
            for (int r = 0; r <= lastRow; r++) {
                for (int c = 0; c <= lastCol; c++) {
                    CellData cell = sheet.getCell(r, c);
                    String value = cell == null ? null : encode(cell.getValue(), sheet, r, c);
                    if (value != null) {
                        out.write(prefix + "C\t" + r + "\t" + c + "\t" + value + "\n");
                    }
                    if (cell != null && cell.getStyleIndex() > 0) {
                        out.write(prefix + "Y\t" + r + "\t" + c + encodeStyle(sheet.getCellStyle(r, c)) + "\n");
                    }
                    app.ss.util.mark.LineBreakMark link = sheet.getHyperlink(r, c);
                    if (link != null) {
                        out.write(prefix + "L\t" + r + "\t" + c + "\t" + escape(link.getAddress()) + "\t" + escape(link.getText()) + "\n");
                    }
                }
            }
            out.write(prefix + "D\t" + sheet.getDefaultRowHeight() + "\t" + sheet.getDefaultColumnWidth() + "\n");
            emo.file.print.PrintSettings ps = sheet.getPrintSettings();
            out.write(prefix + "P\t" + ps.getPaperSize() + "\t" + ps.getPaperWidth() + "\t" + ps.getPaperHeight() + "\t" + ps.isLandscape()
                    + "\t" + ps.isFitEnabled() + "\t" + ps.getScale() + "\t" + ps.getPagesWide() + "\t" + ps.getPagesTall()
                    + "\t" + ps.getTopMargin() + "\t" + ps.getBottomMargin() + "\t" + ps.getLeftMargin() + "\t" + ps.getRightMargin()
                    + "\t" + ps.getHeaderMargin() + "\t" + ps.getFooterMargin() + "\t" + ps.isPrintGridlines() + "\t" + ps.isPrintHeadings() + "\n");
            for (int c = 0; c <= 16383; c++) {
                if (sheet.isColumnWidthCustom(c)) {
                    out.write(prefix + "W\t" + c + "\t" + sheet.getColumnWidth(c, true) + "\n");
                }
                if (sheet.isColumnHidden(c)) {
                    out.write(prefix + "HC\t" + c + "\n");
                }
            }
            for (int r = 0; r <= 1048575; r++) {
                if (sheet.getRowHeight(r, true) != sheet.getDefaultRowHeight()) {
                    out.write(prefix + "H\t" + r + "\t" + sheet.getRowHeight(r, true) + "\t" + sheet.isRowHeightCustom(r) + "\n");
                }
                // a row a filter hides is not kept hidden (the filter is not kept)
                if (sheet.isRowHidden(r) && !(sheet instanceof emo.sheet.PivotContainer && ((emo.sheet.PivotContainer) sheet).isRowFiltered(r))) {
                    out.write(prefix + "HR\t" + r + "\n");
                }
            }
            // the style of whole columns and rows (a format given to them), as runs of the same one
            for (boolean rows : new boolean[] {true, false}) {
                int last = rows ? 1048575 : 16383;
                for (int first = 0, end; first <= last; first = end + 1) {
                    int style = rows ? sheet.getRowStyle(first) : sheet.getColumnStyle(first);
                    for (end = first; end < last && style == (rows ? sheet.getRowStyle(end + 1) : sheet.getColumnStyle(end + 1)); end++) {
                    }
                    CellStyle lineStyle = style < 0 ? null : book.getStyleTable().getStyle(style);
                    if (lineStyle != null) {
                        out.write(prefix + "YL\t" + (rows ? "r" : "c") + "\t" + first + "\t" + end + encodeStyle(lineStyle) + "\n");
                    }
                }
            }
            for (boolean rows : new boolean[] {true, false}) {
                int[] levels = app.sheet.action.outline.OutlineCommands.outline(sheet, rows).getSlotArray();
                if (levels != null) {
                    StringBuilder b = new StringBuilder(prefix + "G\t" + (rows ? "r" : "c"));
                    for (int level : levels) {
                        b.append('\t').append(level);
                    }
                    out.write(b + "\n");
                }
            }
            // the manual page breaks (Insert > Page Break) of rows and columns
            for (boolean rows : new boolean[] {true, false}) {
                java.util.Vector breaks = rows ? sheet.getRowBreaks() : sheet.getColumnBreaks();
                if (breaks != null && !breaks.isEmpty()) {
                    StringBuilder b = new StringBuilder(prefix + "B\t" + (rows ? "r" : "c"));
                    for (Object at : breaks) {
                        b.append('\t').append(at);
                    }
                    out.write(b + "\n");
                }
            }
            for (Object o : sheet.getMergedRanges()) {
                emo.doors.CellRange m = (emo.doors.CellRange) o;
                out.write(prefix + "M\t" + m.getStartRow() + "\t" + m.getStartColumn() + "\t" + m.getEndRow() + "\t" + m.getEndColumn() + "\n");
            }
            // each validation (Data > Validation) with its range; its bounds follow, each on a line VB
            for (Object o : sheet.getValidationRanges()) {
                app.sheet.edit.ValidationRange v = (app.sheet.edit.ValidationRange) o;
                app.sheet.edit.DataValidation dv = v.getValidation();
                out.write(prefix + "VR\t" + v.getTop() + "\t" + v.getLeft() + "\t" + v.getBottom() + "\t" + v.getRight() + "\t" + dv.getAllowType()
                        + "\t" + dv.getDataOperator() + "\t" + dv.isIgnoreBlank() + "\t" + dv.isDropDown() + "\t" + dv.isShowMessage()
                        + "\t" + escape(dv.getTitle()) + "\t" + escape(dv.getMessage()) + "\t" + dv.isShowErrorAlert() + "\t" + dv.getAlertStyle()
                        + "\t" + escape(dv.getAlertTitle()) + "\t" + escape(dv.getAlertMessage()) + "\n");
                for (Object bound : new Object[] {dv.getMinimum(), dv.getMaximum()}) {
                    String text = encode(bound, sheet, v.getTop(), v.getLeft());
                    out.write(prefix + "VB" + (text == null ? "" : "\t" + text) + "\n");
                }
            }
            // each array formula's range, read back as one array over it
            for (emo.doors.CellRange a : app.sheet.edit.DoorCache.getDoors(book.getApplication(), book.getDocumentName(), i)) {
                out.write(prefix + "A\t" + a.getStartRow() + "\t" + a.getStartColumn() + "\t" + a.getEndRow() + "\t" + a.getEndColumn() + "\n");
            }
            for (ISolidObject object : objects ? app.sheetdraw.SheetDrawingLayers.objectsOf(sheet) : new ISolidObject[0]) {
                String line = object.getObjectType() == 10 ? null : encodeObject(object);
                if (line != null) {
                    out.write(prefix + "O\t" + line + "\n");
                }
            }
            // the cells' comments, each with its cell
            for (int[] c : objects ? sheet.getObjectLayer().getAllCommentCells() : new int[0][]) {
                ISolidObject comment = sheet.getObjectLayer().getObject(c[2]);
                String line = comment == null ? null : encodeObject(comment);
                if (line != null) {
                    out.write(prefix + "K\t" + c[0] + "\t" + c[1] + "\t" + line + "\n");
                }
            }
        }
    }

    /**
     * The versions kept with the document, oldest first: the document's own list, which is
     * written with it to a file of the own format (an empty one when it has none yet).
     */
    @SuppressWarnings("unchecked")
    public static List<Version> versions(emo.doors.DocumentModel doc) {
        Object versions = doc.getAttribute(VERSIONS);
        if (!(versions instanceof List)) {
            versions = new ArrayList<Version>();
            doc.setAttribute(VERSIONS, versions);
        }
        return (List<Version>) versions;
    }

    /** The workbook's content now as a version saved at the time by the saver, with the note. */
    public static Version snapshot(Workbook book, long time, String saver, String note) {
        StringWriter out = new StringWriter();
        try {
            writeSheets(book, out, "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<String> lines = new ArrayList<String>();
        for (String line : out.toString().split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return new Version(time, saver == null ? "" : saver, note == null ? "" : note, lines);
    }

    /** Reads the content of the version into the workbook, as opening a file of it does. */
    public static void readVersion(Workbook book, Version version) throws IOException {
        readSheets(book, new BufferedReader(new StringReader(String.join("\n", version.lines))), null, null);
    }

    /**
     * Reads the file into the workbook, by its type: the own format fills the sheets in order
     * (adding sheets when the file has more), a CSV file fills the active sheet. True when read.
     */
    public static boolean open(Workbook book, File file) {
        try {
            if (isCsv(file) || isText(file)) {
                readDelimited(book.getActiveSheet(), file, isCsv(file) ? ',' : '\t');
            } else {
                read(book, file);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads a file of the program's own format into the workbook. */
    public static void read(Workbook book, File file) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = in.readLine();
            if (!HEADER.equals(line)) {
                throw new IOException("not a workbook file: " + file);
            }
            List<Version> versions = new ArrayList<Version>();
            readSheets(book, in, file, versions);
            if (book.getDocument() != null) {
                book.getDocument().setAttribute(VERSIONS, versions);
            }
        }
    }

    /**
     * Reads the lines after the header into the workbook: the sheets in order, and the versions
     * into the list (when it is not null).
     */
    private static void readSheets(Workbook book, BufferedReader in, File file, List<Version> versions) throws IOException {
        String line;
        int index = -1;
        SheetModel sheet = null;
        List<String> version = null;
        List<int[]> arrays = new ArrayList<int[]>();
        app.sheet.edit.DataValidation validation = null;
        int[] bounds = null;
        while ((line = in.readLine()) != null) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("R") && versions != null && f.length >= 4) {
                version = new ArrayList<String>();
                versions.add(new Version(Long.parseLong(f[1]), unescape(f[2]), unescape(f[3]), version));
                continue;
            } else if (f[0].startsWith("R") && version != null) {
                version.add(line.substring(1));
                continue;
            }
            if (f[0].equals("V") && f.length > 1
                    && !new FeatureValidator().check(null, new ItemInfo(0, Long.parseLong(f[1].trim())), true)) {
                throw new IOException("not opened: " + file + " is of version " + f[1]);
            }
            if (f[0].equals("S")) {
                index++;
                sheet = index < book.getSheetCount() ? book.getSheetAt(index) : book.addSheetAt(index);
                String name = unescape(f[1]);
                if (!name.equals(sheet.getName())) {
                    book.renameSheet(sheet, name);
                }
                // a sheet hidden (Format > Hide Sheet) is marked "h" after its name
                if (f.length > 2 && f[2].equals("h")) {
                    sheet.setHidden(true);
                }
            } else if (f[0].equals("TC") && sheet != null) {
                sheet.setTabColor(new java.awt.Color(Integer.parseInt(f[1])));
            } else if (f[0].equals("GV") && sheet != null) {
                sheet.setGridVisible(Boolean.parseBoolean(f[1]));
            } else if (f[0].equals("C") && sheet != null && f.length >= 5) {
                sheet.setCellValue(Integer.parseInt(f[1]), Integer.parseInt(f[2]), decode(f, 3));
            } else if (f[0].equals("L") && sheet != null && f.length >= 5) {
                int row = Integer.parseInt(f[1]), col = Integer.parseInt(f[2]);
                app.ss.util.mark.LineBreakMark link = new app.ss.util.mark.LineBreakMark();
                link.setAddress(unescape(f[3]));
                link.setText(unescape(f[4]));
                link.setRow(row);
                link.setColumn(col);
                sheet.setHyperlink(row, col, link, 1);
            } else if (f[0].equals("Y") && sheet != null) {
                sheet.setCellStyle(Integer.parseInt(f[1]), Integer.parseInt(f[2]), decodeStyle(f, 3, sheet), 0);
            } else if (f[0].equals("YL") && sheet != null) {
                int style = book.getStyleTable().addStyle(decodeStyle(f, 4, sheet));
                for (int i = Integer.parseInt(f[2]); i <= Integer.parseInt(f[3]); i++) {
                    if (f[1].equals("r")) {
                        sheet.setRowStyleIndex(i, style, 0);
                    } else {
                        sheet.setColumnStyleIndex(i, style, 0);
                    }
                }
            } else if (f[0].equals("W") && sheet != null) {
                sheet.setColumnWidth(Integer.parseInt(f[1]), Integer.parseInt(f[2]), true);
            } else if (f[0].equals("H") && sheet != null) {
                sheet.setRowHeight(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f.length < 4 || Boolean.parseBoolean(f[3]));
            } else if (f[0].equals("D") && sheet != null) {
                sheet.setDefaultRowHeight(Integer.parseInt(f[1]));
                sheet.setDefaultColumnWidth(Integer.parseInt(f[2]));
            } else if (f[0].equals("P") && sheet != null && f.length >= 17) {
                emo.file.print.PrintSettings ps = sheet.getPrintSettings();
                ps.setPaperSize(Integer.parseInt(f[1]));
                ps.setPaperWidth(Double.parseDouble(f[2]));
                ps.setPaperHeight(Double.parseDouble(f[3]));
                ps.setLandscape(Boolean.parseBoolean(f[4]));
                ps.setFitEnabled(Boolean.parseBoolean(f[5]));
                ps.setScalePercent(Integer.parseInt(f[6]));
                ps.setPagesWide(Integer.parseInt(f[7]));
                ps.setPagesTall(Integer.parseInt(f[8]));
                ps.setTopMargin(Double.valueOf(f[9]));
                ps.setBottomMargin(Double.valueOf(f[10]));
                ps.setLeftMargin(Double.valueOf(f[11]));
                ps.setRightMargin(Double.valueOf(f[12]));
                ps.setHeaderMargin(Double.valueOf(f[13]));
                ps.setFooterMargin(Double.valueOf(f[14]));
                ps.setPrintGridlines(Boolean.parseBoolean(f[15]));
                ps.setPrintHeadings(Boolean.parseBoolean(f[16]));
            } else if (f[0].equals("VR") && sheet != null && f.length >= 16) {
                int top = Integer.parseInt(f[1]);
                int left = Integer.parseInt(f[2]);
                validation = new app.sheet.edit.DataValidation(book);
                validation.setAllowType(Integer.parseInt(f[5]));
                validation.setDataOperator(Integer.parseInt(f[6]));
                validation.setIgnoreBlank(Boolean.parseBoolean(f[7]));
                validation.setDropDown(Boolean.parseBoolean(f[8]));
                validation.setShowMessage(Boolean.parseBoolean(f[9]));
                validation.setTitle(unescape(f[10]));
                validation.setMessage(unescape(f[11]));
                validation.setShowErrorAlert(Boolean.parseBoolean(f[12]));
                validation.setAlertStyle(Integer.parseInt(f[13]));
                validation.setAlertTitle(unescape(f[14]));
                validation.setAlertMessage(unescape(f[15]));
                sheet.getValidationRanges().add(new app.sheet.edit.ValidationRange(top, left,
                        Integer.parseInt(f[3]) - top + 1, Integer.parseInt(f[4]) - left + 1, validation));
                bounds = new int[] {top, left, 0};
            } else if (f[0].equals("VB") && validation != null) {
                Object bound = f.length > 2 ? decode(f, 1) : null;
                if (bound instanceof Formula) {
                    // a formula bound reads its cells from the range's first cell, as the dialog gave it
                    bound = app.formula2.ReferenceInput.evaluateAt(sheet, bounds[0], bounds[1], ((Formula) bound).getText());
                }
                if (bounds[2]++ == 0) {
                    validation.setMinimum(bound);
                } else {
                    validation.setMaximum(bound);
                }
            } else if (f[0].equals("HR") && sheet != null) {
                sheet.setRowHidden(Integer.parseInt(f[1]), true);
            } else if (f[0].equals("HC") && sheet != null) {
                sheet.setColumnHidden(Integer.parseInt(f[1]), true);
            } else if (f[0].equals("G") && sheet != null) {
                int[] levels = new int[f.length - 2];
                for (int i = 0; i < levels.length; i++) {
                    levels[i] = Integer.parseInt(f[i + 2]);
                }
                app.sheet.action.outline.OutlineCommands.outline(sheet, f[1].equals("r")).commitSlots(sheet, levels);
            } else if (f[0].equals("B") && sheet != null) {
                java.util.Vector<Integer> breaks = new java.util.Vector<Integer>();
                for (int i = 2; i < f.length; i++) {
                    breaks.add(Integer.valueOf(f[i]));
                }
                if (f[1].equals("r")) {
                    sheet.setRowBreaks(breaks);
                } else {
                    sheet.setColumnBreaks(breaks);
                }
            } else if (f[0].equals("M") && sheet != null) {
                int r = Integer.parseInt(f[1]);
                int c = Integer.parseInt(f[2]);
                sheet.mergeCells(r, c, Integer.parseInt(f[3]) - r + 1, Integer.parseInt(f[4]) - c + 1, 0, false);
            } else if (f[0].equals("A") && sheet != null) {
                arrays.add(new int[] {index, Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])});
            } else if (f[0].equals("N") && f.length >= 4) {
                app.doors.obj.DocObject name = new app.doors.obj.DocObject(unescape(f[2]), Integer.parseInt(f[1]), null);
                name.setFromText(book, unescape(f[3]));
                app.overlay.PrintRangeManager.getOrCreate(book, true).addName(name);
                app.sheet.recalc.RangeTracker.updateNameRefs(book, name, true, false);
            } else if (f[0].equals("NS") && (book.getNamedStyle(unescape(f[1])) < 0
                    || !line.equals("NS\t" + f[1] + encodeStyle(book.getStyleTable().getStyle((int) book.getNamedStyle(unescape(f[1]))))))) {
                // a style named in the file that the new book has not, or has with another format (a built-in one
                // named again by Format > Style...'s Add): its format, under its name
                book.putNamedStyle(unescape(f[1]), book.getStyleTable().addStyle(decodeStyle(f, 2, book.getSheetAt(0))));
            } else if (f[0].equals("O") && sheet != null && f.length >= 13) {
                app.sheetdraw.SheetDrawingLayers.addTo(sheet,
                        decodeObject(f, 1, book.getDocument() == null ? null : book.getDocument().getAppContext()));
            } else if (f[0].equals("K") && sheet != null && f.length >= 15) {
                addComment(sheet, decodeObject(f, 3, null), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            }
        }
        compileFormulas(book);
        // an array formula is entered again over its range (its cells share its tokens; its range a door)
        for (int[] a : arrays) {
            String text = String.valueOf(book.getSheetAt(a[0]).getCellValue(a[1], a[2]));
            Object formula = app.sheet.formula.FormulaEvaluator.evaluateObject(text.substring(1, text.length() - 1), book.getSheetAt(a[0]), (short) 2);
            app.sheet.edit.DoorCache.setDoorValue(book.getApplication(), book.getDocumentName(), a[0], a[1], a[2], a[3], a[4], formula);
        }
    }

    /** Gives the cell (row, col) of the sheet the comment: its object numbered in the sheet's drawing, then the cell's comment. */
    private static void addComment(SheetModel sheet, ISolidObject comment, int row, int col) {
        comment.setCommentRow(row);
        comment.setCommentColumn(col);
        sheet.getObjectLayer().addObject(comment);
        app.sheetdraw.SheetDrawingLayers.addTo(sheet, comment);
        sheet.getObjectLayer().addComment(row, col, comment.getColumnNumber());
    }

    /**
     * Gives the sheet {@code to}, a copy of {@code from} (a sheet moved or copied), a copy of each
     * drawing object and cell comment of {@code from}, as a file of the own format keeps them.
     */
    public static void copyObjects(SheetModel from, SheetModel to, emo.system.AppContext context) {
        for (ISolidObject object : app.sheetdraw.SheetDrawingLayers.objectsOf(from)) {
            String line = object.getObjectType() == 10 ? null : encodeObject(object);
            if (line != null) {
                app.sheetdraw.SheetDrawingLayers.addTo(to, decodeObject(line.split("\t", -1), 0, context));
            }
        }
        for (int[] c : from.getObjectLayer().getAllCommentCells()) {
            ISolidObject comment = from.getObjectLayer().getObject(c[2]);
            String line = comment == null ? null : encodeObject(comment);
            if (line != null) {
                addComment(to, decodeObject(line.split("\t", -1), 0, null), c[0], c[1]);
            }
        }
    }

    /**
     * Gives the formulas read (text and last result) their tokens, as typing the text does, once
     * every sheet is there (a reference may name a later one), so they compute again when the
     * cells they refer to change; a text that can't be read stays as it was read.
     */
    private static void compileFormulas(Workbook book) {
        for (int i = 0; i < book.getSheetCount(); i++) {
            SheetModel sheet = book.getSheetAt(i);
            for (int r = 0; r <= sheet.getLastRow(); r++) {
                for (int c = 0; c <= sheet.getLastColumn(); c++) {
                    Object v = sheet.getCellValue(r, c);
                    if (!(v instanceof Formula) || ((Formula) v).getTokens() != null || ((Formula) v).getText() == null) {
                        continue;
                    }
                    try {
                        Object f = app.sheet.formula.FormulaEvaluator.evaluateObjectDefault(((Formula) v).getText(), sheet);
                        if (f instanceof Formula && ((Formula) f).getTokens() != null) {
                            ((Formula) f).setText(((Formula) v).getText());
                            ((Formula) f).setValue(((Formula) v).getValue());
                            sheet.setCellValue(r, c, f);
                        }
                    } catch (Exception e) {
                        // kept as read: its text and last result
                    }
                }
            }
        }
    }

    /**
     * Reads comma- or tab-separated text (quotes as in RFC 4180) into the sheet from A1, in the
     * file's charset (SystemUtil.detectCharset: UTF-16 by its byte order mark, else the default
     * charset the plain text is written in); the formulas read are computed.
     */
    public static void readDelimited(SheetModel sheet, File file, char separator) throws IOException {
        String charset = app.util.SystemUtil.detectCharset(file);
        try (Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                charset == null ? java.nio.charset.Charset.defaultCharset() : java.nio.charset.Charset.forName(charset)))) {
            StringBuilder cell = new StringBuilder();
            int row = 0;
            int col = 0;
            boolean quoted = false;
            boolean any = false;
            for (int ch = in.read(); ch >= 0; ch = in.read()) {
                if (ch == 0xFEFF && !any) {
                    continue;
                }
                any = true;
                if (quoted) {
                    if (ch == '"') {
                        in.mark(1);
                        int next = in.read();
                        if (next == '"') {
                            cell.append('"');
                        } else {
                            quoted = false;
                            if (next >= 0) {
                                in.reset();
                            }
                        }
                    } else {
                        cell.append((char) ch);
                    }
                } else if (ch == '"' && cell.length() == 0) {
                    quoted = true;
                } else if (ch == separator) {
                    put(sheet, row, col++, cell);
                } else if (ch == '\n') {
                    put(sheet, row++, col, cell);
                    col = 0;
                } else if (ch != '\r') {
                    cell.append((char) ch);
                }
            }
            put(sheet, row, col, cell);
        }
        // the formulas read compute their values
        app.sheet.recalc.RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, 0, 0, sheet.getLastRow(), sheet.getLastColumn());
    }

    private static void put(SheetModel sheet, int row, int col, StringBuilder text) {
        if (text.length() > 0) {
            String s = text.toString();
            Object value = s;
            Object typed;
            if (s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
                value = Double.valueOf(s.trim());
            } else if (s.startsWith("=") && s.length() > 1) {
                // a formula written as its text opens as the formula (its text when it can't be read)
                value = app.sheet.formula.FormulaEvaluator.evaluateWithPosition(s, sheet, row, col);
            } else if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE")) {
                value = Boolean.valueOf(s);
            } else if ((typed = app.sheet.formula.FormulaEvaluator.evaluateValue(s, sheet, row, col, 1)) instanceof Number
                    || typed instanceof emo.doors.value.CellValue) {
                // a number as a cell shows it (12.50%, 2024-2-29, 1,234.50) or an error value (#DIV/0!, #N/A)
                // is read as typing reads it, with its format
                value = typed;
                if (app.sheet.formula.FormulaEvaluator.getResultCache(sheet) != null) {
                    sheet.setCellStyle(row, col, app.sheet.formula.FormulaEvaluator.getResultCache(sheet), 0);
                }
            }
            sheet.setCellValue(row, col, value);
        }
        text.setLength(0);
    }

    /**
     * As {@link #encode(Object)}, for the value of the cell row, col of sheet: a formula is written
     * with its text as its tokens now read (Formula.currentText), so one whose references moved
     * (a copy, a fill, an inserted row) opens with them where they are.
     */
    public static String encode(Object value, SheetModel sheet, int row, int col) {
        if (value instanceof Formula && sheet != null) {
            String text = ((Formula) value).currentText(sheet, row, col);
            String result = encode(((Formula) value).getValue());
            if (text != null) {
                return "f\t" + escape(text) + (result == null ? "" : "\t" + result);
            }
        }
        return encode(value);
    }

    /** The kind and text of a value ("n", "b", "s", "e" an error code, "p" a picture's file, or "f" with the formula and its result); null for none. */
    static String encode(Object value) {
        if (value instanceof Formula) {
            Formula f = (Formula) value;
            String result = encode(f.getValue());
            return "f\t" + escape(f.getText() == null ? f.toString() : f.getText()) + (result == null ? "" : "\t" + result);
        }
        if (value instanceof Number) {
            return "n\t" + ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return "b\t" + value;
        }
        if (value instanceof String) {
            return "s\t" + escape((String) value);
        }
        if (value instanceof emo.doors.value.ErrorValue) {
            return "e\t" + ((emo.doors.value.ErrorValue) value).getType();
        }
        if (value instanceof ChartValue) {
            return "p\t" + escape(((ChartValue) value).getPath());
        }
        return null;
    }

    /** The value whose kind is at {@code f[at]} and text at {@code f[at + 1]}. */
    static Object decode(String[] f, int at) {
        String text = unescape(f[at + 1]);
        switch (f[at]) {
            case "n":
                return Double.valueOf(text);
            case "b":
                return Boolean.valueOf(text);
            case "e":
                return emo.doors.value.ErrorValue.of(Integer.parseInt(text));
            case "p":
                return new ChartValue(null, text);
            case "f": {
                Formula formula = new Formula(text);
                if (f.length > at + 3) {
                    formula.setValue(decode(f, at + 2));
                }
                return formula;
            }
            default:
                return text;
        }
    }

    /**
     * The fields of a drawing object's line: type, shape type, bounds, end point, hide flag, cell
     * position, name and content; null for an object whose content or parts the line can't hold
     * (a chart, a group).
     */
    static String encodeObject(ISolidObject o) {
        SolidContentInterface data = o.getDataByPointer();
        String content;
        if (data instanceof TextBoxData) {
            String text = ((TextBoxData) data).getEditor().getDocument().getText();
            content = "t\t" + escape(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text);
        } else if (data instanceof ChartValue) {
            content = "p\t" + escape(((ChartValue) data).getPath());
        } else if (data instanceof ObjectData) {
            content = "b\t" + ((ObjectData) data).getKind() + "\t" + escape(((ObjectData) data).getText());
        } else if (data == null && (o.getObjects() == null || o.getObjects().length == 0)) {
            content = "-";
        } else {
            return null;
        }
        return o.getObjectType() + "\t" + o.getShapeType() + "\t" + o.getX() + "\t" + o.getY() + "\t" + o.getWidth()
                + "\t" + o.getHeight() + "\t" + o.getX2() + "\t" + o.getY2() + "\t" + o.getHide() + "\t"
                + o.getCellPosition() + "\t" + escape(o.getName()) + "\t" + content;
    }

    /** The drawing object whose line fields start at {@code f[at]} (a picture's value belongs to {@code app}). */
    static ISolidObject decodeObject(String[] f, int at, emo.system.AppContext app) {
        int type = Integer.parseInt(f[at]);
        // an organization chart is made as IShapeMediator.insertOrganization makes it
        ISolidObject o = type == 21 ? new app.object.shape.OrgChartShape() : new ISolidObject();
        o.setObjectType(type);
        o.setShapeType(Integer.parseInt(f[at + 1]));
        o.setStartEnd(Integer.parseInt(f[at + 2]), Integer.parseInt(f[at + 3]), Integer.parseInt(f[at + 6]),
                Integer.parseInt(f[at + 7]));
        o.setBounds(Integer.parseInt(f[at + 2]), Integer.parseInt(f[at + 3]), Integer.parseInt(f[at + 4]),
                Integer.parseInt(f[at + 5]));
        o.setHide(Integer.parseInt(f[at + 8]));
        o.setCellPosition(Integer.parseInt(f[at + 9]));
        if (!f[at + 10].isEmpty()) {
            o.setName(unescape(f[at + 10]));
        }
        String kind = f[at + 11];
        if (kind.equals("t") && f.length > at + 12) {
            TextBoxData box = new TextBoxData(null);
            box.getEditor().getDocument().insertString(0, unescape(f[at + 12]), null);
            o.setDataByPointer(box);
        } else if (kind.equals("p") && f.length > at + 12) {
            new ChartValue(app, unescape(f[at + 12])).attachTo(o);
        } else if (kind.equals("b") && f.length > at + 13) {
            ObjectData code = new ObjectData();
            code.setData(new java.util.Vector<Object>(java.util.Arrays.asList(Integer.valueOf(f[at + 12]), unescape(f[at + 13]))));
            code.measure();
            o.setDataByPointer(code);
        }
        return o;
    }

    /**
     * The attributes of the style that differ from a new style's, each as its name, kind and
     * text after a tab: "i" whole number, "f" decimal, "b" truth value, "s" text, "c" colour
     * (ARGB), "F" font (name, style and size joined by '|').
     */
    public static String encodeStyle(CellStyle style) {
        StringBuilder b = new StringBuilder();
        CellStyle plain = new CellStyle();
        try {
            for (java.lang.reflect.Field f : CellStyle.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || !java.lang.reflect.Modifier.isPublic(f.getModifiers())) {
                    continue;
                }
                Object v = f.get(style);
                if (v == null || v.equals(f.get(plain))) {
                    continue;
                }
                String kind = v instanceof Integer || v instanceof Short ? "i" : v instanceof Float || v instanceof Double ? "f"
                        : v instanceof Boolean ? "b" : v instanceof String ? "s" : v instanceof java.awt.Color ? "c"
                        : v instanceof java.awt.Font ? "F" : null;
                if (kind == null) {
                    continue;
                }
                String text = v instanceof java.awt.Color ? String.valueOf(((java.awt.Color) v).getRGB())
                        : v instanceof java.awt.Font ? ((java.awt.Font) v).getName() + "|" + ((java.awt.Font) v).getStyle() + "|" + ((java.awt.Font) v).getSize2D()
                        : String.valueOf(v);
                b.append('\t').append(f.getName()).append('\t').append(kind).append('\t').append(escape(text));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    /** The style whose attributes start at {@code f[at]} (as {@link #encodeStyle} writes them), owned by the sheet. */
    static CellStyle decodeStyle(String[] f, int at, SheetModel sheet) {
        CellStyle style = new CellStyle(sheet);
        for (int i = at; i + 2 < f.length; i += 3) {
            try {
                java.lang.reflect.Field field = CellStyle.class.getField(f[i]);
                String text = unescape(f[i + 2]);
                Class<?> type = field.getType();
                Object v;
                switch (f[i + 1]) {
                    case "i": v = type == short.class || type == Short.class ? (Object) Short.valueOf(text) : Integer.valueOf(text); break;
                    case "f": v = type == double.class || type == Double.class ? (Object) Double.valueOf(text) : Float.valueOf(text); break;
                    case "b": v = Boolean.valueOf(text); break;
                    case "c": v = new java.awt.Color(Integer.parseInt(text), true); break;
                    case "F": {
                        String[] p = text.split("\\|");
                        v = new java.awt.Font(p[0], Integer.parseInt(p[1]), 1).deriveFont(Float.parseFloat(p[2]));
                        break;
                    }
                    default: v = text;
                }
                field.set(style, v);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // an attribute this program no longer has
            }
        }
        return style;
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '\\': b.append("\\\\"); break;
                case '\t': b.append("\\t"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                default: b.append(ch);
            }
        }
        return b.toString();
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }
}
