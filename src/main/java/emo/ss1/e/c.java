package emo.ss1.e;

import emo.doors.value.CellValue;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Part c of emo.ss1.e: the formula class under its old name (callers make it by that name).
 */
public class c extends app.model.sheet.Formula {
    public c() {
    }

    /** A formula of the given type (the name ClassLoaderUtil is asked for). */
    public c(int type) {
        setType(type);
    }

    private Object area;

    /** The text of the cell (the name the CSV writer uses). */
    public String text() {
        return getText();
    }

    public Object getArea() {
        return area;
    }

    public void setArea(Object area) {
        this.area = area;
    }

}
