package emo.sheet.layout;

import app.calc.cell.FormulaCell;
import app.doors.obj.LinkCell;
import app.media.insert.MediaItem;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.tree.node.NodeRef;
import emo.doors.value.CellValue;
import app.ss.util.ValueUtil;

import emo.commonkit.font.FontFileParseKit;

public class CellValueUtil {
    /** The ranges selected on the sheet as absolute reference text, joined by the list separator. */
    public static String selectionText(SheetModel sm) {
        StringBuilder sb = new StringBuilder();
        java.util.Vector ranges = sm.getSelectedRanges();
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            if (!(ranges.get(i) instanceof emo.doors.CellRange)) {
                continue;
            }
            emo.doors.CellRange r = (emo.doors.CellRange) ranges.get(i);
            if (sb.length() > 0) {
                sb.append(app.util.locale.ListSeparator.getSeparator());
            }
            sb.append(ValueUtil.toReferenceText(r.getEndColumn(), r.getEndRow(), r.getStartColumn(), r.getStartRow(), 0, 0, true, false));
        }
        return sb.toString();
    }

    /**
     * 영역의 셀 값들을 하나의 문자열로 합친다.
     * @param sm 시트
     * @return 합친 문자열
     */
    public static String formatCellValue(SheetModel sm) {
        // Values are collected from the sheet's doors and joined into one string.
        return ValueUtil.joinValues(ValueUtil.collectValues(sm, sm.getDoors()));
    }

    /**
     * 값을 복사 가능한 형태로 바꾼다. 수식은 결과값을 쓰고, 지원하지 않는 형은 null.
     * @param v 복사할 값
     * @return 복사된 값
     */
    public static Object copyValue(Object v) {
        Object copy = null;
        // A formula is replaced by its result first, so the result goes through the same type
        // checks.
        if(v instanceof Formula) {
            v = ((Formula)v).getResult();
        }
        // These types come back as the same instance; MediaItem is cloned, NodeRef and LinkCell
        // become text, and any other type or null gives null.
        if (v instanceof Number || v instanceof Boolean || v instanceof String || v instanceof CellValue) {
            copy = v;
        } else if (v instanceof NodeRef) {
            copy = ValueUtil.textOf((NodeRef) v);
        } else if (v instanceof MediaItem) {
            copy = ((MediaItem) v).clone();
        } else if (v instanceof LinkCell) {
            copy = ((LinkCell) v).toString();
        }
        return copy;
    }
    
    /**
     * 값의 첫 문자를 주어진 폰트로 표시할 수 있는지 판단한다.
     * @param fname 폰트 이름
     * @param type 폰트 속성
     * @param v 값
     * @return 표시할 수 있거나 검사할 문자가 없으면 true
     */
    public static boolean canDisplayValue(String fname, int type, Object v) {
        boolean can = true;
        if(v instanceof String){
            // Only the first character is checked; an empty string, empty formula text or any
            // other type counts as displayable.
            if (((String) v).length() == 0) {
                return true;
            }
            can = FontFileParseKit.canDisplay(fname, type, ((String) v).charAt(0));
        } else if (v instanceof FormulaCell) {
            String value = ValueUtil.textOf((FormulaCell)v);
            if (value == null || value.length() == 0) {
                return true;
            }
            can = FontFileParseKit.canDisplay(fname, type, value.charAt(0));
        }
        return can;
    }
}
