/*
 * Writes a workbook to an xlsx file by building each part as a dom4j document in a temporary
 * folder and then zipping that folder. write sets the order of work: for each sheet it builds the
 * worksheet cells, stores the pivot records, lets PivotTableExporter add the pivot parts, and
 * writes the drawing, and only then saves the worksheet, because the drawing element and the
 * sheet's relations must be in place first. ExportContext is the shared state: the content types
 * registered during the loop become [Content_Types].xml, and its relations become the workbook's
 * .rels. The scratch folder is deleted even when a step throws.
 */
package xlsx.pivot;

import app.filter.xlsx.ResourceResolver;
import app.filter.xml.DocumentContext;
import app.filter.xml.ShapeTypeConstants;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.shape.xml.ShapeXmlWriter;
import app.ss.util.ValueUtil;
import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Writes a workbook as an xlsx package: the workbook part, one worksheet part per sheet with its
 * cells (numbers, truth values, texts, formulas with their last result), the pivot tables of each
 * sheet with their caches (PivotTableExporter), and the shapes of each sheet as a drawing part
 * whose fill, line and effects ShapeXmlWriter writes. The parts are written to a scratch folder
 * and zipped into the file.
 */
public class XlsxPackageWriter {

    static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    static final String REL_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    static final String DRAWING_NS = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
    static final String A_NS = "http://schemas.openxmlformats.org/drawingml/2006/main";
    /**
     * English metric units per pixel; drawing bounds in pixels are multiplied by this, so 10
     * pixels become 95250.
     */
    static final int EMU_PER_PIXEL = 9525;

    /**
     * Only static methods; no instances are made.
     */
    private XlsxPackageWriter() {
    }

    /** True for a file name that is saved as an xlsx package. */
    public static boolean isXlsx(File file) {
        // Checks only the name, ignoring case, so "Book.XLSX" also matches.
        return file.getName().toLowerCase().endsWith(".xlsx");
    }

    /** Writes the workbook to file as an xlsx package. */
    public static void write(Workbook book, File file) throws IOException {
        // Scratch folder holding the unzipped package; everything below is written under it,
        // zipped at the end and removed in the finally block.
        File root = Files.createTempDirectory("xlsx").toFile();
        try {
            // Workbook, sheet, pivot and drawing parts go under root/xl; the root itself gets only
            // _rels/.rels and [Content_Types].xml.
            String xl = new File(root, "xl").getPath();
            ExportContext context = new ExportContext(book, xl);
            PivotTableExporter pivots = new PivotTableExporter(context);
            DocumentContext shapeContext = new DocumentContext();
            ShapeXmlWriter shapes = new ShapeXmlWriter(shapeContext);
            // Parts keeps insertion order, so the workbook part's Override comes first in the
            // content types.
            context.parts.addPart("/xl/workbook.xml",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml");

            Document wbDoc = DocumentHelper.createDocument();
            Element wb = wbDoc.addElement("workbook", MAIN_NS);
            wb.addNamespace("r", REL_NS);
            Element sheetsE = wb.addElement("sheets");
            int count = book.getSheetCount();
            for (int i = 0; i < count; i++) {
                SheetModel sheet = book.getSheetAt(i);
                // Sheets are numbered from 1: the sheet at index 0 becomes sheetId 1 and part
                // worksheets/sheet1.xml.
                int n = i + 1;
                // The relation id from the workbook's relations is the link that the sheet
                // element's r:id refers to.
                String rid = context.relations.addRelation(REL_NS + "/worksheet", "worksheets/sheet" + n + ".xml", null);
                Element s = sheetsE.addElement("sheet");
                s.addAttribute("name", sheet.getName());
                s.addAttribute("sheetId", String.valueOf(n));
                s.addAttribute("r:id", rid);

                // Relations of this sheet alone, filled by the pivot export and the drawing; saved
                // only when one was added.
                ResourceResolver sheetRels = new ResourceResolver();
                Document sheetDoc = writeSheet(sheet);
                // Runs before exportPivotTables because it writes the records that
                // PivotTableExporter reads.
                storePivotRecords(sheet);
                pivots.exportPivotTables(sheet, sheetRels);
                // A null result means the sheet has no shapes, so no drawing element or relation
                // is added.
                String drawingRel = writeDrawing(context, shapes, sheet, n, sheetRels);
                if (drawingRel != null) {
                    sheetDoc.getRootElement().addElement("drawing").addAttribute("r:id", drawingRel);
                }
                context.saveXml(xl + "/worksheets/sheet" + n + ".xml", sheetDoc);
                context.parts.addPart("/xl/worksheets/sheet" + n + ".xml",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml");
                // A sheet with neither pivot tables nor shapes gets no .rels file.
                if (sheetRels.hasRelations()) {
                    context.saveRels(xl + "/worksheets", "sheet" + n + ".xml", sheetRels);
                }
            }
            // Gathered by the exporter over all sheets: keys are cache ids, values the workbook
            // relation ids; the Hashtable gives no fixed order.
            Hashtable cacheIds = pivots.getCacheRelIds();
            if (cacheIds != null && !cacheIds.isEmpty()) {
                Element caches = wb.addElement("pivotCaches");
                for (Enumeration e = cacheIds.keys(); e.hasMoreElements();) {
                    Object id = e.nextElement();
                    Element c = caches.addElement("pivotCache");
                    c.addAttribute("cacheId", String.valueOf(id));
                    c.addAttribute("r:id", String.valueOf(cacheIds.get(id)));
                }
            }
            // Saved after the sheet loop so the pivotCaches element is already in it.
            context.saveXml(xl + "/workbook.xml", wbDoc);
            context.saveRels(xl, "workbook.xml", context.relations);

            ResourceResolver rootRels = new ResourceResolver();
            rootRels.addRelation(REL_NS + "/officeDocument", "xl/workbook.xml", null);
            // With an empty source name, saveRels writes root/_rels/.rels.
            context.saveRels(root.getPath(), "", rootRels);
            context.saveXml(new File(root, "[Content_Types].xml").getPath(), contentTypes(context.parts));
            pivots.release();
            shapes.dispose();
            // Zipped only after every part is on disk.
            zip(root, file);
        } finally {
            // Runs on success and on failure alike.
            delete(root);
        }
    }

    /**
     * Writes the records PivotTableExporter reads from the pivot tables of the sheet: each table
     * stores its state (CellStyleFactory.storeState: its place and layout in the sheet's records,
     * its fields and items, its data cache in the workbook's stored arrays), and the sheet's data
     * block lists the tables' handles under (210, 6).
     */
    static void storePivotRecords(SheetModel sheet) {
        // Only tables that are CellStyleFactory instances store state; others are skipped, and a
        // null array means no tables.
        app.core.model.PivotItem[] tables = sheet.getPivots();
        java.util.List<Integer> handles = new java.util.ArrayList<Integer>();
        for (int i = 0; tables != null && i < tables.length; i++) {
            if (tables[i] instanceof app.sheet.pivot.layout.CellStyleFactory) {
                handles.add(((app.sheet.pivot.layout.CellStyleFactory) tables[i]).storeState(sheet));
            }
        }
        int[] ids = new int[handles.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = handles.get(i);
        }
        // An empty handle list stores null rather than an empty array.
        sheet.getCellData().set(210, 6, ids.length == 0 ? null : ids);
    }

    /** The worksheet part of a sheet: its cells, row by row. */
    static Document writeSheet(SheetModel sheet) {
        Document doc = DocumentHelper.createDocument();
        Element ws = doc.addElement("worksheet", MAIN_NS);
        ws.addNamespace("r", REL_NS);
        Element data = ws.addElement("sheetData");
        int lastRow = sheet.getLastRow();
        int lastCol = sheet.getLastColumn();
        // Scans every cell up to the last row and column; a row element is made only at its first
        // cell with a value, so empty rows are left out.
        for (int r = 0; r <= lastRow; r++) {
            Element row = null;
            for (int c = 0; c <= lastCol; c++) {
                CellData cell = sheet.getCell(r, c);
                Object value = cell == null ? null : cell.getValue();
                if (value == null) {
                    continue;
                }
                if (row == null) {
                    row = data.addElement("row").addAttribute("r", String.valueOf(r + 1));
                }
                // The reference is the column name followed by the 1-based row.
                Element ce = row.addElement("c").addAttribute("r", ValueUtil.columnName(c) + (r + 1));
                if (value instanceof Formula) {
                    Formula f = (Formula) value;
                    // the formula as it reads at the cell (a shared one's moved to it, as the own format writes it)
                    String text = f.currentText(sheet, r, c) == null ? f.toString() : f.currentText(sheet, r, c);
                    // Only a text starting with "{" is looked up as an array range.
                    app.sheet.edit.CellInfo array = text.startsWith("{") ? app.sheet.edit.DoorCache.findDoorRange(sheet, r, c) : null;
                    if (array == null) {
                        // The leading "=" is dropped, so "=A1*2" is stored as "A1*2".
                        ce.addElement("f").addText(text.startsWith("=") ? text.substring(1) : text);
                    } else if (array.getLeft() == r && array.getTop() == c) {
                        // an array formula ({=...}, Ctrl+Shift+Enter): its first cell holds it over the
                        // array's range, the other cells only their element
                        ce.addElement("f").addAttribute("t", "array").addAttribute("ref", ValueUtil.columnName(c) + (r + 1) + ":"
                                + ValueUtil.columnName(array.getBottom()) + (array.getRight() + 1)).addText(text.substring(2, text.length() - 1));
                    }
                    // The cell's value becomes the formula's last result; without one, the cell
                    // keeps its f element but gets no v.
                    value = f.getValue();
                    if (value == null) {
                        continue;
                    }
                }
                writeValue(ce, value);
            }
        }
        return doc;
    }

    /**
     * Picks the cell type by the value's class: numbers get no t attribute, truth values "b",
     * errors "e", text results of formulas "str", other texts inline strings; the "str" test
     * relies on writeSheet adding the f element before calling this.
     */
    private static void writeValue(Element ce, Object value) {
        if (value instanceof Number) {
            // doubleValue is written, so an integer 3 becomes "3.0".
            ce.addElement("v").addText(String.valueOf(((Number) value).doubleValue()));
        } else if (value instanceof Boolean) {
            ce.addAttribute("t", "b");
            ce.addElement("v").addText(((Boolean) value).booleanValue() ? "1" : "0");
        } else if (value instanceof emo.doors.value.ErrorValue) {
            // an error result (#DIV/0!) as an error, not a text
            ce.addAttribute("t", "e");
            ce.addElement("v").addText(value.toString());
        } else if (ce.element("f") != null) {
            ce.addAttribute("t", "str");
            ce.addElement("v").addText(value.toString());
        } else {
            ce.addAttribute("t", "inlineStr");
            ce.addElement("is").addElement("t").addText(value.toString());
        }
    }

    /**
     * Writes the shapes of the sheet as drawing part n; returns the sheet's relation id of the
     * drawing, or null when the sheet has no shapes.
     */
    static String writeDrawing(ExportContext context, ShapeXmlWriter shapes, SheetModel sheet, int n,
            ResourceResolver sheetRels) {
        // Copied into a new Vector so adding the drawing-layer objects leaves the sheet's own list
        // unchanged.
        Vector all = sheet.getShapes() == null ? new Vector() : new Vector(sheet.getShapes());
        // the floating objects of the sheet's drawing layer (shapes, text boxes, pictures...) too
        all.addAll(java.util.Arrays.asList(app.sheetdraw.SheetDrawingLayers.objectsOf(sheet)));
        // No shapes means no drawing part and no relation for it.
        if (all.isEmpty()) {
            return null;
        }
        Document doc = DocumentHelper.createDocument();
        Element dr = doc.addElement("xdr:wsDr");
        dr.addNamespace("xdr", DRAWING_NS);
        dr.addNamespace("a", A_NS);
        dr.addNamespace("r", REL_NS);
        // Relations of the drawing part that writeFillOrLine may add; saved only when it has any.
        app.filter.xml.ResourceResolver rels = new app.filter.xml.ResourceResolver();
        // Pre-incremented below, so the first shape gets id 2 and, without a name, "Shape 2".
        int id = 1;
        for (Object o : all) {
            // An ObjectValue is unwrapped to its solid object; anything that is not an
            // ISolidObject is skipped without using an id.
            if (o instanceof app.model.object.ObjectValue) {
                o = ((app.model.object.ObjectValue) o).getSolidObject();
            }
            if (!(o instanceof ISolidObject)) {
                continue;
            }
            ISolidObject s = (ISolidObject) o;
            // the object's bounds: its size, else its start and end points (a text box from the menu)
            java.awt.geom.Rectangle2D b = s.getConnectorBounds();
            // Placed absolutely, not tied to cells: position and size are the pixel bounds times
            // EMU_PER_PIXEL.
            Element anchor = dr.addElement("xdr:absoluteAnchor");
            anchor.addElement("xdr:pos").addAttribute("x", String.valueOf((long) b.getX() * EMU_PER_PIXEL))
                    .addAttribute("y", String.valueOf((long) b.getY() * EMU_PER_PIXEL));
            anchor.addElement("xdr:ext").addAttribute("cx", String.valueOf((long) b.getWidth() * EMU_PER_PIXEL))
                    .addAttribute("cy", String.valueOf((long) b.getHeight() * EMU_PER_PIXEL));
            Element sp = anchor.addElement("xdr:sp");
            Element nv = sp.addElement("xdr:nvSpPr");
            nv.addElement("xdr:cNvPr").addAttribute("id", String.valueOf(++id))
                    .addAttribute("name", s.getName() == null ? "Shape " + id : s.getName());
            nv.addElement("xdr:cNvSpPr");
            Element spPr = sp.addElement("xdr:spPr");
            // Each shape is written with a preset rectangle geometry.
            spPr.addElement("a:prstGeom").addAttribute("prst", "rect").addElement("a:avLst");
            shapes.writeFillOrLine(s, spPr, rels, ShapeTypeConstants.FILL);
            shapes.writeFillOrLine(s, spPr, rels, ShapeTypeConstants.LINE);
            shapes.writeEffects(s, spPr);
            if (s.getDataByPointer() instanceof app.doc.text.box.TextBoxData) {
                // a text box's (or comment's) text, a paragraph a line
                String text = ((app.doc.text.box.TextBoxData) s.getDataByPointer()).getEditor().getDocument().getText();
                Element body = sp.addElement("xdr:txBody");
                body.addElement("a:bodyPr");
                body.addElement("a:lstStyle");
                // One trailing newline is dropped first, so "a\nb\n" gives two paragraphs, not
                // three; the -1 limit keeps inner empty lines, which become empty paragraphs, and
                // CR LF, CR and LF each break a line.
                for (String line : text.replaceFirst("\\n$", "").split("\r\n|\r|\n", -1)) {
                    Element p = body.addElement("a:p");
                    if (!line.isEmpty()) {
                        p.addElement("a:r").addElement("a:t").setText(line);
                    }
                }
            }
            // clientData ends each anchor.
            anchor.addElement("xdr:clientData");
        }
        String folder = context.getXlFolder() + "/drawings";
        context.saveXml(folder + "/drawing" + n + ".xml", doc);
        context.parts.addPart("/xl/drawings/drawing" + n + ".xml",
                "application/vnd.openxmlformats-officedocument.drawing+xml");
        if (rels.hasRelations()) {
            context.saveRels(folder, "drawing" + n + ".xml", rels);
        }
        // The target is relative to the worksheets folder, since the relation belongs to the sheet
        // part.
        return sheetRels.addRelation(REL_NS + "/drawing", "../drawings/drawing" + n + ".xml", null);
    }

    /**
     * Defaults cover rels, xml and png by extension; every registered part then gets an Override
     * in registration order.
     */
    static Document contentTypes(ExportContext.Parts parts) {
        Document doc = DocumentHelper.createDocument();
        Element types = doc.addElement("Types", "http://schemas.openxmlformats.org/package/2006/content-types");
        types.addElement("Default").addAttribute("Extension", "rels")
                .addAttribute("ContentType", "application/vnd.openxmlformats-package.relationships+xml");
        types.addElement("Default").addAttribute("Extension", "xml").addAttribute("ContentType", "application/xml");
        types.addElement("Default").addAttribute("Extension", "png").addAttribute("ContentType", "image/png");
        for (Map.Entry<String, String> e : parts.getParts().entrySet()) {
            types.addElement("Override").addAttribute("PartName", e.getKey()).addAttribute("ContentType", e.getValue());
        }
        return doc;
    }

    private static void zip(File root, File file) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entry names are relative to root, so a file at root/xl/workbook.xml becomes
            // "xl/workbook.xml".
            addToZip(out, root, "");
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable folder.
        if (files == null) {
            return;
        }
        // Sorted so the same set of files gives the same entry order.
        java.util.Arrays.sort(files);
        for (File f : files) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                // Folders get no entry of their own; their files carry the folder path with "/"
                // joins.
                addToZip(out, f, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(f)) {
                in.transferTo(out);
            }
            out.closeEntry();
        }
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                // Children first, since File.delete removes a folder only when it is empty.
                delete(c);
            }
        }
        f.delete();
    }
}
