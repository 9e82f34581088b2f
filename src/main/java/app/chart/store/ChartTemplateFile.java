package app.chart.store;

import app.graph.model.ChartMarker;
import app.ss.util.GraphicUtil;
import emo.doors.CellData;
import emo.doors.DocumentModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a chart template file ({@code .ect}, in the chart template folder) into a document, in
 * the form the chart wizard's template tab reads it (ChartTemplatePanel): the charts of the
 * template sit in the chart sheet (data block 1) of the document, one a row from row 250 on,
 * each marked by a {@link ChartMarker} in column 0, and each chart keeps its style words by
 * attribute group and attribute ({@link GraphicUtil#readStyle}); group 196608 attribute 16209
 * holds the chart's type (high 16 bits) and subtype (low 16 bits). The file is plain UTF-8 text,
 * tab-separated, one line each:
 * <pre>
 * K	1	250
 * A	1	250	196608	16209	589827
 * </pre>
 * "K sheet row" puts a chart at the row of the data block, "A sheet row group attribute value"
 * gives that chart a style word (589827 is 0x00090003: type 9, subtype 3). Other lines are
 * skipped, so a file without them is a template that holds no chart.
 */
public final class ChartTemplateFile {

    /** The last row a chart of a template can sit in. */
    private static final int MAX_ROW = 65535;

    private ChartTemplateFile() {
    }

    /** Reads the template file into the document; false when the file can't be read. */
    public static boolean read(DocumentModel doc, File file) {
        if (doc == null || file == null || !file.isFile() || !file.canRead()) {
            return false;
        }
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                try {
                    if (f[0].equals("K") && f.length >= 3) {
                        CellData sheet = doc.getSheet(Integer.parseInt(f[1].trim()));
                        int row = Integer.parseInt(f[2].trim());
                        reachRow(sheet, row);
                        ChartMarker marker = new ChartMarker();
                        sheet.setCell(row, 0, marker);
                        sheet.setObject(row, 0, marker);
                    } else if (f[0].equals("A") && f.length >= 6) {
                        CellData sheet = doc.getSheet(Integer.parseInt(f[1].trim()));
                        int row = Integer.parseInt(f[2].trim());
                        reachRow(sheet, row);
                        GraphicUtil.writeStyle(sheet, row, Integer.parseInt(f[3].trim()),
                                Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()));
                    }
                } catch (NumberFormatException e) {
                    // not a line of a chart: skipped
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Gives the data block rows up to and with the row (the rows its readers scan). */
    private static void reachRow(CellData sheet, int row) {
        if (row < 0 || row > MAX_ROW) {
            throw new NumberFormatException("row " + row);
        }
        while (sheet.getRowCount() <= row) {
            sheet.addRecord(new Object[0]);
        }
    }
}
