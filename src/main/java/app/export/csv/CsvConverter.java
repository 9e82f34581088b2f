/*
 * Converts between comma-separated text and a workbook sheet in both directions. writeCsv walks
 * the active sheet row by row, letting appendCell and appendQuoted build each line in a
 * StringBuffer while textByCell caches each cell's text. It writes the lines through a
 * RandomAccessFile and then reads the whole file back into outputBytes. importSheet opens a
 * document, names its sheet after the file, sizes it from a count of '\r' bytes, and then decodes
 * the input in 40960-byte chunks. It splits fields on commas and line ends outside quotes and
 * hands each field to storeCell. The caches and error handler built along the way live in fields
 * until release clears them.
 */
package app.export.csv;

import app.calc.cell.FormulaCell;
import app.errors.ErrorHandler;
import app.layout.ChartHolder;
import app.persist.DataStream;
import emo.doors.CellData;
import app.sheet.model.CellType;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.sheet.task.FillTask;
import app.sheet.task.TaskBase;
import app.style.CellStyle;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.ObjectCellPool;
import app.common.SheetUtil;
import app.ss.util.ValueUtil;
import app.ss.util.format.CellLookup;

import emo.doors.DocumentModel;
import app.core.sheet.Sheet;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class CsvConverter
    
    implements TaskBase, FillTask
{
    

    
    
    
    /**
     * Field delimiter for both reading and writing; each appendCell call ends its field with it,
     * and appendQuoted quotes any text that contains it.
     */
    private final char separator = ',';

    
    
    /**
     * Counted by the line counters to size the sheet on import, and written once more after the
     * last exported row.
     */
    private final char carriageReturn = '\r';

    
    
    /**
     * On export it wraps fields, with inner quotes doubled; on import every occurrence moves the
     * in-quote state through an odd/even count.
     */
    private final char quote = '"';

    
    
    private final char decimalPoint = '.';

    
    
    /**
     * A field containing it is quoted on export; only '\n', not '\r', triggers that.
     */
    private final char lineFeed = '\n';

    
    
    /**
     * Ends every exported row, including rows written empty.
     */
    private final String newline = "\r\n";




    

    
    private AppContext app;

    
    /**
     * Absolute path of the source file, or the path given with in-memory bytes; in either case
     * importSheet opens the document from it and derives the sheet name from it.
     */
    private String path;

    
    private DocumentModel document;

    
    /**
     * Maps a formatter to its style-table index and is filled lazily by getFormatId.
     */
    private Hashtable<Object,Integer> formatIdCache;

    
    /**
     * Style table of the imported workbook, set by importSheet; getFormatId needs it set first.
     */
    private StyleTable tableModel;

    
    /**
     * Looked up by storeCell with the raw field text; each importSheet call creates it fresh.
     */
    private Hashtable<String,CellData> cellByText;

    
    /**
     * Export cache from a cell object to its finished field text (the quoted form when quoting was
     * needed); each writeCsv call creates it fresh.
     */
    private Hashtable<CellData,String> textByCell;

    
    /**
     * Length of the input stream and the denominator of reportProgress.
     */
    private long totalBytes;

    
    /**
     * Input bytes given to the second constructor; when null, importSheet reads from path.
     */
    private byte[] sourceBytes;

    
    /**
     * Set once reportProgress has reported 100 percent; nothing here resets it, so an instance
     * reports completion only once.
     */
    private boolean finished;

    
    /**
     * Error handler attached to a workbook that importSheet attached itself; release clears it.
     */
    private ErrorHandler handler;

    
    /**
     * Complete bytes of the last file writeCsv wrote, read back after writing.
     */
    private byte[] outputBytes;



    
    
    /**
     * Reads from the file on disk; sourceBytes stays null.
     */
    public CsvConverter(AppContext app, File file) {
        super();
        this.app = app;
        path = file.getAbsolutePath();
    }

    
    /**
     * Reads from data instead of disk, but the document is still opened from path and named after
     * it.
     */
    public CsvConverter(AppContext app, byte[] data, String path) {
        super();
        this.app = app;
        sourceBytes = data;
        this.path = path;
    }

    /**
     * 将工作簿表格视图的内容保存为表格数据文件。

     * @param workbook 要保存文件的工作簿对象。
     * @param file 保存的文件位置。
     * @return 返回是否保存成功。
     */
    public boolean writeCsv(Object workbook, File file, String p) {
        // Only the active sheet is exported; without one, nothing is written and false is
        // returned.
        SheetModel sheet = ((Workbook)workbook).getActiveSheet();
        if (sheet == null) {
            return false;
        }
        RandomAccessFile dest = null;
        try {
            boolean isCSV = false;
            // A nonzero result from this check makes the app refresh after a successful write; the
            // check runs before the file is opened.
            if(MessageBox.check("c50001", file.getName(), "")!=0){
	            isCSV = true;
            }
            dest = new RandomAccessFile(file, "rw");
            // Truncates an existing file so a shorter export leaves no old bytes behind.
            dest.setLength(0);
            // When true, formula cells are written as their evaluated result; otherwise as formula
            // text (see appendCell).
            boolean formulaMode = sheet.isShowingFormulas();
            StringBuffer buff = new StringBuffer();
            // The cache is rebuilt for each export so text cached from an earlier sheet is not
            // reused.
            textByCell = new Hashtable<CellData, String>();
            int rows = sheet.getRowCount();
            int cols = sheet.getColumnCount();
            int firstRow = 0;
            // Skips leading rows of height zero; lines are written from the first row with
            // positive height.
            while (firstRow < rows) {
                if (sheet.getRowHeight(firstRow)>0) {
                    break;
                }
                firstRow++;
            }
            int maxRow = sheet.getRowLimit();
            int curRow = firstRow;
            // maxRow ends as the smallest of the row limit and each row's page row limit minus
            // one, and drops to 0 as soon as that reaches 0 or less; page row limits of 10, 6 and
            // 8 under a larger row limit leave it at 5.
            while (curRow < rows) {
                maxRow = Math.min(maxRow, sheet.getPageRowLimit(curRow)-1);
                if (maxRow<=0) {
                    maxRow = 0;
                    break;
                }
                curRow++;
            }
            curRow = firstRow;
            while (curRow < rows) {
                // A row's cells, from column maxRow up to cols-1, are written only when its height
                // exceeds maxRow; any other row becomes an empty line.
                if (maxRow < sheet.getRowHeight(curRow)) {
                    for (int j = maxRow; j < cols; j++) {
                        appendCell(curRow, j, sheet, buff, formulaMode);
                    }
                    // 去掉行末多余的分隔符
                    if (buff.length()>0) {
                        // Each appendCell call ends with a separator, so only the last one goes:
                        // cells a and b turn a,b, into a,b.
                        buff.deleteCharAt(buff.length()-1);
                    }
                }
                buff.append(newline);
                // getBytes uses the platform default charset, so non-ASCII text is written in that
                // encoding.
                dest.write(buff.toString().getBytes());
                buff.setLength(0);
                curRow++;
            }
            buff = null;
            // One more CRLF follows the last row, so the file ends with a blank line.
            dest.write(carriageReturn);
            dest.write(lineFeed);
            // The file is read back whole into outputBytes, with its length cast to int.
            outputBytes = new byte[(int)dest.length()];
            dest.seek(0);
            dest.read(outputBytes);
            dest.close();
            if(isCSV)
                SheetUtil.refresh(app);

            return true;
        }
        catch (Exception e) {
            // Any failure is logged, the file is closed if open, and false is returned;
            // outputBytes keeps whatever it held before.
            ErrorHandler.log(e);
            if (dest != null) {
                try {
                    dest.close();
                }
                catch (IOException ignore) {}
            }
            return false;
        }
    }

    
    /**
     * Appends one field plus a trailing separator for the cell at row/col. Null cells, null values
     * and chart values add only the separator, giving an empty field. A cell object already in
     * textByCell reuses its finished text, so a cell object met again is formatted only once.
     */
    void appendCell(int row, int col, SheetModel sheet, StringBuffer buff, boolean formulaMode) {
        CellData cell = sheet.getCell(row, col);
        if (cell==null) {
            buff.append(separator);
            return;
        }
        String oldCache = textByCell.get(cell);
        if (oldCache!=null) {
            buff.append(oldCache);
            buff.append(separator);
            return;
        }
        Object cellValue = cell.getValue();
        // With formulaMode the evaluated result is quoted and cached; otherwise the formula's text
        // falls through to the String branch below.
        if (cellValue instanceof Formula) {
            Formula formula = (Formula)cellValue;
            if (formulaMode) {
                appendQuoted(cell, buff, sheet.evaluateFormula(formula, row, col));
                buff.append(separator);
                return;
            }
            cellValue = formula.toString();
        }
        if (cellValue==null) {
            buff.append(separator);
            return;
        }
        String content = "";
        if (cellValue instanceof Number) {
            // Numbers take the sheet's display text for that position, not the raw value.
            content = CellLookup.find(sheet, row, col).text();
        }
        else 
        if (cellValue instanceof String) {
            content = cellValue.toString();
        }
        else 
        if (cellValue instanceof ChartHolder) {
            // A chart cell adds only a separator, so later values on that line keep their column.
            buff.append(separator);
            return;
        }
        else 
        if (cellValue instanceof FormulaCell) {
            // FormulaCell values are formatted through ValueUtil.
            content = ValueUtil.formatValue((FormulaCell)cellValue);
        }
        else {
            // Any other type is written with its toString.
            content = cellValue.toString();
        }
        appendQuoted(cell, buff, content);
        buff.append(separator);
    }

    
    // 含引号、逗号或换行时用引号包住，并将内部引号双写
    private void appendQuoted(CellData cell, StringBuffer buff, String s) {
        // Only quote, comma and '\n' force quoting; a lone '\r' is written bare.
        if (s.indexOf(quote)<=-1&&s.indexOf(separator)<=-1&&s.indexOf(lineFeed)<=-1) {
            buff.append(s);
            // The cache holds the field without its separator; appendCell adds the separator on
            // reuse.
            textByCell.put(cell, s);
            return;
        }
        // For a"b the buffer gains "a""b", and that whole quoted form, taken from start, is what
        // textByCell remembers.
        int strlen = s.length();
        int start = buff.length();
        int i = 0;
        buff.append(quote);
        while (i < strlen) {
            if (s.charAt(i)==quote) {
                buff.append(quote);
            }
            buff.append(s.charAt(i++));
        }
        buff.append(quote);
        textByCell.put(cell, buff.toString().substring(start));
    }

    
    /**
     * Counts '\r' bytes from the current file position to the end in 40960-byte blocks, leaving
     * the pointer at the end; lines ended only by '\n' add nothing.
     */
    int countLines(RandomAccessFile raf) throws IOException {
        int count = 0;
        byte[] bytes = new byte[40960];
        int len = -1;
        
        while ((len = raf.read(bytes))>0) {
            for (int i = 0; i < len; i++) {
                if (bytes[i]==carriageReturn) {
                    count++;
                }
                
            }
        }
        return count;
    }

    
    /**
     * Gives the same count as countLines over a DataStream and leaves the stream at its end, so
     * importSheet seeks back to 0 afterwards.
     */
    private int countStreamLines(DataStream in) throws IOException {
    	int count = 0;
    	int size = 40960;
    	byte[] bytes = new byte[size];
        int len = -1;
        while ((len = in.read(bytes, 0, size))>0) {
            for (int i = 0; i < len; i++) {
                if (bytes[i]==carriageReturn) {
                    count++;
                }
            }
        }
        return count;
    }

    
    /**
     * Turns the byte position into a percentage of totalBytes; now 40960 of 102400 gives 40.
     * Values of 0 or above 100 are skipped, and 100 sets finished and clears the busy flag.
     * Listener errors are logged, not thrown.
     */
    private void reportProgress(long now, ProgressListener listener) {
        if (listener==null) {
            return;
        }
        try {
            if (totalBytes > 0) {
                int per = (int)(now*100/totalBytes);
                if (per > 0&&per <= 100 && !finished) {
                    listener.onProgress(per);
                    if (per==100){
                        finished = true;
                        app.setBusy(false);
                    }
                }
            }
        }
        catch (Exception e) {
            ErrorHandler.log(e);
        }

    }

    
    /**
     * Opens the document at path (openWithType when dataMode is 2, open otherwise), renames its
     * active sheet and parses the input into that sheet. Once parsing starts, busy is cleared on
     * every exit, and a failure closes the document and leaves document null.
     */
    public void importSheet(AppContext app, int dataMode) throws Exception {
        if (dataMode==2) {
            document = app.getDocumentManager().openWithType(path, 1);
        }
        else {
            document = app.getDocumentManager().open(path, 1);
        }
        Workbook workbook = document.getWorkbook();
        
        // The sheet name is the file name without directory and extension. dot<=0 or a dot before
        // the last separator means the name runs to the end of the path.
        int pos = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        // For /d/data.csv, pos is 2 and dot is 7, giving data; for /d.x/file the dot at 2 lies
        // before the separator at 4, so the name is file.
        int start = pos + 1;
        int end = (dot<=0||dot<pos)?path.length():dot;
        // If end precedes start, start and end are swapped so substring does not throw.
        if (end < start) {
            end=start^end;
            start=end^start;
            end=start^end;
        }
        String sheetname = path.substring(start, end);
        if (sheetname!=null&&sheetname.length()>31) {
            sheetname = sheetname.substring(0, 31);
        }

        SheetModel sheetModel = workbook.getActiveSheet();
        workbook.setSheetName(sheetModel, sheetname);

        tableModel = workbook.getStyleTable();
        // A style made from the default font, with number format and alignment switched on, has
        // its style-table index set on the first sheet through setFormatId(1, 2, ...).
        CellStyle style = new CellStyle(workbook.getDefaultFont());
        style.generalAlign = style.defaultGeneralAlign;
        style.useNumberFormat=true;
        style.useAlignment=true;
        SheetModel sheet = workbook.getSheetAt(0);
        sheet.setFormatId(1, 2, tableModel.indexOf(style));
        cellByText = new Hashtable<String, CellData>();
        DataStream inputFile = null;

        try {
            
            if (sourceBytes==null) {
                inputFile = new DataStream(path, "r");
            }
            else {
                inputFile = new DataStream(sourceBytes);
            }
            // The '\r' count sizes the sheet before any cell is stored, capped at 1048575 rows;
            // counting reads the whole stream, hence the seek back.
            int rows = countStreamLines(inputFile);
            sheetModel.resize(rows>=1048575?1048575:rows, -1, (CellType)ClassLoaderUtil.load("emo.ss1.e.d"));
            inputFile.seek(0);
            // When getEncodingMark reports -2, the stream stays where that call left it and the
            // document decodes the chunks; otherwise it rewinds to 0 and chunks use the platform
            // default charset.
            boolean isUTF8BOM = inputFile.getEncodingMark() == -2;
            if (!isUTF8BOM) {
            	inputFile.seek(0);
            }
            totalBytes = inputFile.length();
            long now = inputFile.getPosition();
            // quoteMarks counts quotes in the current field, and lineMarks counts line-end
            // characters since the last row advance; the cases below use both.
            short quoteMarks = 0;
            short lineMarks = 0;
            
            short col=0;
            int curRow = 0;
            int byteStep = 40960;
            byte[] testBytes = new byte[byteStep];
            byte[] readBytes;
            StringBuffer buff = new StringBuffer();

            ProgressListener progress = app.progressListener;
            app.setBusy(true);
            char ch;
            char lastChar = 0;
            reportProgress(now, progress);
            
            // Each pass takes up to 40960 bytes, reusing testBytes for full steps and a
            // right-sized array for the tail; now is advanced and reported before the read.
            while (now < totalBytes) {
                long delta = totalBytes - now;
                if (delta >= 40960) {
                    readBytes = testBytes;
                    now+=byteStep;
                }
                else {
                    readBytes=new byte[(int)delta];
                    now+=delta;
                }
                reportProgress(now, progress);
                inputFile.read(readBytes, 0, byteStep > readBytes.length ? readBytes.length : byteStep );
                // a step that ends within a character of several bytes (UTF-8) leaves that character
                // to the next step
                int whole = readBytes.length;
                while (now < totalBytes && whole > 1 && (readBytes[whole - 1] & 0xC0) == 0x80) {
                    whole--;
                }
                if (now < totalBytes && whole > 1 && (readBytes[whole - 1] & 0xC0) == 0xC0) {
                    whole--;
                }
                // A full step ending in E4 B8 (a three-byte character cut after two bytes) drops
                // B8 and then the lead E4, so whole is 40958; now moves back 2 and the stream is
                // re-seeked so the next step starts at E4. The final step, where now equals
                // totalBytes, is never trimmed.
                if (whole < readBytes.length) {
                    now -= readBytes.length - whole;
                    inputFile.seek(now);
                    readBytes = java.util.Arrays.copyOf(readBytes, whole);
                }
                String fileContent = "";
                if(!isUTF8BOM)
                	fileContent=new String(readBytes);
                else
                	fileContent=document.decodeBytes(readBytes);
                int len = fileContent.length();
                
                for (int i = 0; i < len; i++) {
                    ch = fileContent.charAt(i);
                    // 引号数为奇数时处于引号内，分隔符和换行按普通字符处理
                    switch (ch) {
                        
                        // The first quote of a field and every even-numbered one are dropped,
                        // while odd ones after the first are kept: "a""b" yields a"b, since quotes
                        // 1 and 2 drop, 3 is appended and 4 drops.
                        case quote:
                            quoteMarks++;
                            if (quoteMarks % 2 != 0) {
                                if (quoteMarks != 1) {
                                    buff.append(ch);
                                }
                            }
                            break;
                        
                        case separator:
                            if (quoteMarks % 2 != 0) {
                                buff.append(ch);
                                break;
                            }
                            else {
                                // Past row 1048575, separators no longer split fields, and the
                                // text keeps gathering in buff.
                                if (curRow > 1048575) {
                                    buff.append(ch);
                                    break;
                                }
                                // An empty field stores nothing but still moves col on, so a,,b
                                // puts b in the third column.
                                if (buff.length()>0) {
                                    storeCell(buff.toString(), curRow, col, sheetModel);
                                }
                                col++;
                                buff.setLength(0);
                                quoteMarks = 0;
                            }
                            break;
                        
                        case '\r':
                            if (quoteMarks % 2 != 0) {
                                buff.append(ch);
                                break;
                            }
                            else {
                                lineMarks++;
                                // Past the row cap, line ends are ignored.
                                if (curRow > 1048575) {
                                    break;
                                }
                                // Field text before a '\r' is stored and the row advances. After
                                // an empty last field, only the second line-end character
                                // advances: for a,\r\n the '\r' stores nothing and the '\n'
                                // (lineMarks 2) moves on.
                                if (buff.length()>0) {
                                    storeCell(buff.toString(), curRow++, col, sheetModel);
                                    col = (short)0;
                                    lineMarks = 0;
                                }
                                else
                                if (lineMarks == 2) {
                                    col = (short)0;
                                    curRow++;
                                    lineMarks = 0;
                                }
                                buff.setLength(0);
                                quoteMarks = 0;
                            }
                            break;
                        
                        case '\n':
                            if (quoteMarks % 2 != 0) {
                                buff.append(ch);
                                break;
                            }
                            else {
                                lineMarks++;
                                if (curRow > 1048575) {
                                    break;
                                }
                                // For a,b\r\n the '\r' stores b, advances and resets lineMarks;
                                // the '\n' then counts 1 right after a '\r', so no extra row
                                // starts. A '\n' on its own ends a row even after an empty field.
                                if (buff.length()>0) {
                                    storeCell(buff.toString(), curRow++, col, sheetModel);
                                    col = (short)0;
                                    lineMarks = 0;
                                }
                                else if (lineMarks != 1 || (i == 0 ? lastChar : fileContent.charAt(i - 1)) != '\r') {
                                    // (a '\n' right after a '\r' that ended the row ends nothing more, also
                                    // when the '\r' ended the chunk before)
                                    col = (short)0;
                                    curRow++;
                                    lineMarks = 0;
                                }
                                buff.setLength(0);
                                quoteMarks = 0;
                            }
                            break;
                        default:
                            buff.append(ch);
                            break;
                    }
                }
                // Keeps the chunk's last character so that a '\n' opening the next chunk can see a
                // '\r' that ended this one.
                lastChar = fileContent.charAt(len - 1);
                fileContent = null;
                
            }
            readBytes = null;
            
            // A last field with no line end after it is stored here.
            if (buff.length()>0) {
                storeCell(buff.toString(), curRow++, col, sheetModel);
            }
            buff.setLength(0);
            buff = null;
            
            // A workbook not yet attached is attached, given an ErrorHandler kept in handler for
            // release, and recalculated.
            if (!workbook.isAttached()) {
                workbook.setAttached(true);
                handler = new ErrorHandler();
                handler.attach(workbook);
                workbook.recalculate();
            }
            
        }
        catch (Exception e) {
            // After a failure getDocument returns null; the exception is logged, not rethrown.
            app.getDocumentManager().close(document);
            document = null;
            ErrorHandler.log(e);
        }
        finally {
            if (inputFile!=null) {
                try {
                    inputFile.close();
                }
                catch (IOException ignore) {}
            }
            app.setBusy(false);
        }
    }

    
    /**
     * Places the field text at row/col. A cell found in cellByText under the same text is set
     * directly. Otherwise the model parses the text and the cell comes from ObjectCellPool, typed
     * with the formatter's style index when the model reports a formatter. If anything throws, the
     * raw text is stored instead and the error is logged.
     */
    private void storeCell(String text, int row, int col, SheetModel model) {
        try {
            CellData cell = cellByText.get(text);
            if (cell==null) {
                Object cellValue = model.parseCellValue(text, row, col);
                CellStyle style = model.getFormatter();
                if(style == null)
                	cell = ObjectCellPool.getCachedCell(cellValue);
                else
                	cell = ObjectCellPool.getCachedTypedCell(cellValue, getFormatId(style));
            }
            model.setCell(row, col, cell);
        }
        catch (Exception e) {
            model.setCellText(row, col, text);
            ErrorHandler.log(e);
        }
    }

    
    /**
     * Memoizes tableModel.indexOf per formatter in a lazily created cache: the first call for a
     * formatter asks the style table, and later calls reuse that index. importSheet must have set
     * tableModel beforehand.
     */
    private int getFormatId(CellStyle formatter) {
        if (formatIdCache==null) {
            formatIdCache = new Hashtable<Object,Integer>();
        }
        Integer id = formatIdCache.get(formatter);
        if (id!=null) {
            return id.intValue();
        }
        int result = tableModel.indexOf(formatter);
        formatIdCache.put(formatter, result);
        return result;
    }

    
    public int getFileType() {
        return 12;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public DocumentModel getDocument() {
        return document;
    }

    public Sheet[] getSheets() {
        return null;
    }

    /**
     * Null until a writeCsv call gets far enough to read the written file back.
     */
    public byte[] getOutputBytes() {
        return outputBytes;
    }

	/**
	 * Drops the import and export caches, the input bytes and the error handler; document and
	 * outputBytes stay readable afterwards.
	 */
	public void release() {
        if (formatIdCache!=null) {
            formatIdCache.clear();
            formatIdCache = null;
        }
        if (cellByText!=null) {
            cellByText.clear();
            cellByText = null;
        }
        if (textByCell!=null) {
            textByCell.clear();
            textByCell = null;
        }
        sourceBytes = null;
        if (handler!=null) {
            handler.clear();
            handler=null;
        }
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
