package emo.doors;

import app.model.sheet.Workbook;
import org.dom4j.Element;

/**
 * The document of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class Document {
    private Workbook workbook;

    public Element addElement(String text1, String text2) {
        return null;
    }

    public Workbook getWorkbook() {
        return workbook;
    }
}
