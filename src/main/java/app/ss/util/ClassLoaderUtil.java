package app.ss.util;

import app.doors.obj.FilterCriteria;
import app.model.sheet.CellAttributes;
import app.model.sheet.ChartCellContent;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.model.sheet.Workbook;
import app.text.view.DocumentView;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DataBinder;
import emo.doors.DocumentContainer;
import emo.doors.undo.CompoundChange;
import emo.system.AppContext;

/**
 * Class class loader util used by the sheet program.
 */
public class ClassLoaderUtil {
    public static CellAttributes createInstance(String stringValue, String stringValue2, int n, Object objectValue, Object objectValue2, int n2, int n3, Workbook workbook) {
        return null;
    }

    public static CompoundChange createInstance(String stringValue, boolean flag, Workbook workbook, boolean flag2) {
        return null;
    }

    public static Object newInstance(String stringValue, int n) {
        return null;
    }

    public static Object newInstance(Class classValue, AppContext appContext) {
        return null;
    }

    public static Object newInstance(String stringValue, DocumentContainer documentContainer) {
        return null;
    }

    public void newInstance(String stringValue, Object[] objects) {
    }

    public static Object createInstance(String stringValue, String stringValue2, int n, int n2, Object objectValue, Object objectValue2, CellRange cellRange, CellRange cellRange2, Workbook workbook) {
        return null;
    }

    public static Object create(String stringValue, int n, int n2, int n3, int n4, int[] ints, FilterCriteria[] filterCriterias) {
        return null;
    }

    public static FilterSource newInstance(String stringValue, CellData cellData, int n) {
        return null;
    }

    public static Object createInstance(String stringValue, int n, int n2, int n3, int n4, int[] ints, FilterCriteria[] filterCriterias) {
        return null;
    }

    public static Object createInstance(String stringValue, int n) {
        return null;
    }

    public static ChartCellContent createInstance(String stringValue, AppContext appContext) {
        return null;
    }

    public static Object createComponent(String stringValue, DocumentView documentView, int n) {
        return null;
    }

    public static Object create(String stringValue, DataBinder dataBinder) {
        return null;
    }

    public static Object load(String stringValue) {
        return null;
    }

    public static CompoundChange createInstance(String stringValue, boolean flag, Workbook workbook, boolean flag2, boolean flag3, boolean flag4) {
        return null;
    }

    public static CompoundChange createInstance(String stringValue, Workbook workbook, boolean flag) {
        return null;
    }

    public static Object createObject(String stringValue, String stringValue2, int n, Object objectValue, Formula formula, int n2, int n3, Workbook workbook) {
        return null;
    }
}
