package app.sheet.edit;

import app.engine.sync.SheetSync;
import app.style.CellStyle;
import app.model.core.ArrayValue;
import app.doors.obj.FilterCriteria;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import app.filter.ui.AdvancedFilter;
import app.filter.ui.AutoFilter;
import app.sheet.data.preview.PreviewHandler;
import app.sheet.edit.flags.RangeFlagApplier;
import app.conditional.CellFormatActions;
import app.sheet.edit.model.FilterInfo;
import app.sheet.edit.model.RevisionRecord;
import app.clip.paste.CellDrag;
import app.clip.paste.CellDragHelper;
import app.sheet.edit.paste.CellMoveHelper;
import app.clip.paste.CellPaste;
import app.clip.paste.CellPasteHelper;
import app.sheet.edit.paste.CellTextTransfer;
import app.clip.paste.PasteCommand;
import app.clip.paste.PasteHandler;
import app.sheet.edit.paste.RangeAttributeSetter;
import app.clip.paste.SheetCopier;
import app.clip.paste.SheetCopyOps;
import app.sheet.pivot.layout.CellStyleFactory;
import app.overlay.AutoFillHandler;
import app.overlay.ChineseScriptConverter;
import app.border.BorderSetter;
import app.sheet.recalc.RecalcEngine;
import emo.doors.value.CellValue;
import app.formula.FunctionDispatcher;
import app.hyperlink.LinkUtil;
import app.ss.util.ValueUtil;
import app.util.style.RangeAttribute;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentRegistry;
import emo.sheet.GridModel;
import emo.sheet.PivotContainer;
import emo.sheet.RangeOps;
import emo.sheet.SheetTable;
import emo.sheet.layout.DoorLayoutUtil;
import app.sheet.draw.merge.MergeOps;
import emo.system.AppContext;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * 工作表编辑操作派发：按命令字符串中的类型字符，将操作路由到对应的处理方法。
 */
public final class SheetOpDispatcher {

    public static void dispatch(Workbook context, String ms, Object src, int p4, int p5, int p6, int p7) {
        if (context == null) {
            return;
        }
        // 先同步各工作表状态
        {
            if (context.needsSheetSync()) {
                java.util.Vector<SheetModel> sheets = context.getSheets();
                int n = (sheets != null) ? sheets.size() : 0;
                for (int i = 0; i < n; i++) {
                    SheetModel sh = sheets.get(i);
                    SheetSync.sync(sh, ValueUtil.snapshot(sh));
                }
                java.util.Vector<SheetModel> slaveSheets = context.getSlaveSheets();
                int m = (slaveSheets != null) ? slaveSheets.size() : 0;
                for (int i = 0; i < m; i++) {
                    SheetModel sh = slaveSheets.get(i);
                    SheetSync.sync(sh, ValueUtil.snapshot(sh));
                }
            }
        }
        switch (ms.charAt(ShareMessages.prefixLength)) {
            case '\u0001':
                SheetOpDispatcher.setRangeAttributes(context, ms, src);
                break;
            case '\u0002':
                SheetOpDispatcher.setRangeStyle(context, ms, src);
                break;
            case '\u0003':
                // 应用范围标志
                SheetOpDispatcher.applyRangeFlags(context, ms);
                break;
            case '\u0006':
                SheetOpDispatcher.setRangeAlignment(context, ms);
                break;
            case '\u0007':
                SheetOpDispatcher.setRangeWrap(context, ms);
                break;
            case '\b':
                SheetOpDispatcher.setRangeLocked(context, ms, src);
                break;
            case '\t':
                SheetOpDispatcher.setRangeHidden(context, ms, src);
                break;
            case '\u0000':
                SheetOpDispatcher.fillRangeValues(context, ms, src);
                break;
            case '\n':
                SheetOpDispatcher.setRangeCellStyle(context, ms, src);
                break;
            case '\u000b':
                SheetOpDispatcher.setRangeNumberFormat(context, ms, src);
                break;
            case '\f':
                SheetOpDispatcher.setRangeColors(context, ms, src);
                break;
            case '\r':
                SheetOpDispatcher.toggleGridlines(context, ms);
                break;
            case '\u000f':
                SheetOpDispatcher.applyRangeEffect(context, ms, src);
                break;
            case '\u0014':
                SheetOpDispatcher.clearRangeContents(context, ms);
                break;
            case '\u0015':
                SheetOpDispatcher.clearRangeValues(context, ms, p4, p5, p6, p7);
                break;
            case '\u0016':
                // 规则（格式）
                SheetOpDispatcher.setRangeRules(context, ms);
                break;
            case '2':
                SheetOpDispatcher.setCellSequence(context, ms);
                break;
            case '3':
                SheetOpDispatcher.linkCells(context, ms);
                break;
            case '4':
                SheetOpDispatcher.setRangeLinkFormat(context, ms);
                break;
            case '5':
                SheetOpDispatcher.clearCells(context, ms);
                break;
            case '6':
                SheetOpDispatcher.unlinkCells(context, ms);
                break;
            case '7':
                SheetOpDispatcher.clearObjectBindings(context, ms);
                break;
            case '8':
                SheetOpDispatcher.applyNamedStyle(context, ms, src);
                break;
            case '@':
                SheetOpDispatcher.copyRangeContents(context, ms);
                break;
            case 'J':
                SheetOpDispatcher.pasteClipboard(context, ms);
                break;
            case ']':
                SheetOpDispatcher.applyObjectProperties(context, ms, src);
                break;
            case '^':
                SheetOpDispatcher.applyPreviewValue(context, src);
                break;
            case '<':
                SheetOpDispatcher.replaceRangeText(context, ms);
                break;
            case '=':
                SheetOpDispatcher.fillRangeWithText(context, ms);
                break;
            case '>':
                SheetOpDispatcher.dragRangeContents(context, ms);
                break;
            case '?':
                SheetOpDispatcher.moveRangeContents(context, ms);
                break;
            case '*':
                SheetOpDispatcher.resizeRange(context, ms);
                break;
            case '_':
                SheetOpDispatcher.clearRangeFlag(context, ms);
                break;
            case 'G':
                SheetOpDispatcher.setCellText(context, ms, p4, p5, p6);
                break;
            case '\u001f':
                // 受保护范围
                SheetOpDispatcher.setRangeProtection(context, ms);
                break;
            case '(':
                SheetOpDispatcher.setRangeFontStyle(context, ms);
                break;
            case ')':
                SheetOpDispatcher.applyRangeHighlight(context, ms);
                break;
            case 'H':
                SheetOpDispatcher.pasteWithOptions(context, ms);
                break;
            case 'P':
                SheetOpDispatcher.applyRangeEdgeStyle(context, ms, p6);
                break;
            case 'Q':
                SheetOpDispatcher.applyInsert(context, ms, src);
                break;
            case 'R':
                SheetOpDispatcher.setCellCommentData(context, ms, src);
                break;
            case 'Z':
                SheetOpDispatcher.pasteRangeData(context, ms);
                break;
            case '[':
                SheetOpDispatcher.setCellMarker(context, ms);
                break;
            case '\\':
                SheetOpDispatcher.toggleCellFilter(context, ms);
                break;
            case '\u0017':
                SheetOpDispatcher.setActiveSelection(context, ms, p4, p5);
                break;
            case '\u001e':
                SheetOpDispatcher.setRangeValidation(context, ms);
                break;
            case 'a':
                SheetOpDispatcher.clearRangeBorders(context, ms);
                break;
            case 'F':
                SheetOpDispatcher.pasteClipItem(context, ms);
                break;
            case 'b':
                context.getHandler().load(context, ms, src);
                break;
            case 'I':
                SheetOpDispatcher.pasteSpecial(context, ms);
                break;
            default:
                break;
        }
    }

    /* 逐单元格填入值（按行、列倒序），并记录修订 */
    private static void fillRangeValues(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        PasteHandler.setPasting(true);
        CellStyle style = null;
        // src 可能为 Object[]{Formula, CellStyle, CellValue[]}
        if (src instanceof Object[]) {
            Object[] srcData = (Object[]) src;
            if (srcData[0] instanceof Formula) {
                ((Formula) srcData[0]).setValues((CellValue[]) srcData[2]);
            }
            src = srcData[0];
            if (srcData[1] instanceof CellStyle) {
                style = (CellStyle) srcData[1];
            }
        }
        for (int i = siStack.length - 1; i >= 0; i--) {
            SheetModel sheet = context.getSheet(siStack[i]);
            if (sheet != null) {
                boolean autoFit = context.needsAutoFit(src);
                for (int j = 0; j < mycrect.length; j++) {
                    int left = mycrect[j][0];
                    int top = mycrect[j][1];
                    int right = mycrect[j][2];
                    int bottom = mycrect[j][3];
                    for (int row = bottom; row >= top; row--) {
                        for (int col = right; col >= left; col--) {
                            Object oldValue = sheet.getCellValue(col, row);
                            sheet.setCellValue(col, row, src);
                            int revision = RevisionTracker.recordCellEdit(context,
                                    new RevisionRecord("\u4fee\u8ba2\u5355\u5143\u683c", sheet.getIndex(),
                                            oldValue, src, col, row, context));
                            if (revision >= 0) {
                                sheet.setCellAttribute(col, row, 16249, revision);
                            }
                            sheet.setCellStyle(col, row, style, 0);
                            autoFit = autoFit && (style == null || !style.keepSize);
                        }
                        if (autoFit) {
                            sheet.autoFit(left, top);
                        }
                    }
                    sheet.markChanged(left, top, right, bottom, 2L);
                    RecalcEngine.recalcRange(context, sheet, left, top, right, bottom);
                }
                if (src instanceof Formula
                        && FunctionDispatcher.resolve(((Formula) src).getTokens()) instanceof ArrayValue) {
                    sheet.registerArrayRanges(toDoorVector(mycrect));
                    sheet.updateArrayRanges(toDoorVector(mycrect));
                }
            }
        }
        PasteHandler.setPasting(false);
    }

    /* 逐范围设置范围样式 */
    private static void setRangeStyle(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        for (int i = 0; i < siStack.length; i++) {
            SheetModel sheet = context.getSheet(siStack[i]);
            for (int j = 0; j < mycrect.length; j++) {
                sheet.setRangeStyle(mycrect[j][0], mycrect[j][1],
                        mycrect[j][2], mycrect[j][3], (RangeAttribute) src);
            }
        }
    }

    /* 设置范围属性 */
    private static void setRangeAttributes(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sSiCode = (String) data[2];
        StyleTable sssst = context.getStyleTable();
        CellStyle oStyle = sssst.getStyle(CodecUtil.toInt(sSiCode.charAt(0), sSiCode.charAt(1)));
        char result1 = sSiCode.charAt(2);
        char result3 = sSiCode.charAt(3);
        // src 可能为 Object[]{Formula, CellValue[]}
        if (src instanceof Object[]) {
            Object[] srcData = (Object[]) src;
            if (srcData[0] instanceof Formula) {
                ((Formula) srcData[0]).setValues((CellValue[]) srcData[1]);
            }
            src = srcData[0];
        }
        for (int i = 0; i < siStack.length; i++) {
            SheetModel sheet = context.getSheet(siStack[i]);
            for (int j = 0; j < mycrect.length; j++) {
                RangeAttributeSetter.apply(context, sheet, src, oStyle,
                        mycrect[j][0], mycrect[j][1],
                        mycrect[j][2], mycrect[j][3],
                        result1, result3, true);
            }
        }
    }

    /* 应用范围标志：选项首字符为标志类型，其余为参数 */
    private static void applyRangeFlags(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        String sOptions = (String) data[2];
        RangeFlagApplier.apply(sOptions.charAt(0), context,
                (int[]) data[0], (int[][]) data[1], sOptions.substring(1));
    }

    /* 设置范围对齐 */
    private static void setRangeAlignment(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        char nAlignType = sOptions.charAt(0);
        boolean bVerticalAlign = (sOptions.charAt(1) == '1');
        context.setAlignment(toSheetArray(context, siStack), toDoorVectorAll(mycrect),
                nAlignType, bVerticalAlign, 0);
    }

    /* 设置自动换行 */
    private static void setRangeWrap(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        char nWrapType = sOptions.charAt(0);
        boolean bWrap = (sOptions.charAt(1) == '1');
        context.setWrap(toDoorVectorAll(mycrect), nWrapType, bWrap);
    }

    /* 清除范围标志 */
    private static void clearRangeFlag(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[][] mycrect = (int[][]) data[1];
        context.clearFlag(toDoorVectorAll(mycrect), false);
    }

    /* 设置范围锁定 */
    private static void setRangeLocked(Workbook context, String ms, Object obj) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        context.setLocked(toSheetArray(context, siStack), toDoorVector(mycrect),
                (Boolean) obj, 0);
    }

    /* 设置范围隐藏 */
    private static void setRangeHidden(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        context.setHidden(toSheetArray(context, siStack), toDoorVector(mycrect),
                (Boolean) src, 0);
    }

    /* 清除范围边框 */
    private static void clearRangeBorders(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[][] mycrect = (int[][]) data[1];
        context.clearBorders(toDoorVectorAll(mycrect), 4);
    }

    /* 多范围设置单元格样式；src 为样式号或样式对象 */
    private static void setRangeCellStyle(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sfmtCode = (String) data[2];
        CellStyle style;
        if (src instanceof Integer) {
            style = context.getStyleTable().getStyle((Integer) src);
        } else if (src instanceof CellStyle) {
            style = (CellStyle) src;
        } else {
            return;
        }
        if (sfmtCode.length() > 0) {
            // 带样式码：整体设置
            style.styleIndex = CodecUtil.toInt(sfmtCode.charAt(0), sfmtCode.charAt(1));
            int pContextLineBreak = CodecUtil.toInt(sfmtCode.charAt(2), sfmtCode.charAt(3));
            context.applyCellStyle(toSheetArray(context, siStack), toDoorVector(mycrect),
                    style, pContextLineBreak, 67108864);
        } else {
            // 无样式码：逐表逐范围设置
            for (int i = siStack.length - 1; i >= 0; --i) {
                SheetModel s = context.getSheet(siStack[i]);
                for (int j = mycrect.length - 1; j >= 0; --j) {
                    s.setRangeCellStyle(mycrect[j][0], mycrect[j][1],
                            mycrect[j][2], mycrect[j][3], style, 0);
                }
            }
        }
    }

    /* 多范围设置数字格式 */
    private static void setRangeNumberFormat(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sSiCode = (String) data[2];
        int pContextLine = CodecUtil.toInt(sSiCode.charAt(0), sSiCode.charAt(1));
        boolean bStartRefresh = sSiCode.charAt(2) != '0';
        CellStyle style;
        if (src instanceof Integer) {
            style = context.getStyleTable().getStyle((Integer) src);
        } else if (src instanceof CellStyle) {
            style = (CellStyle) src;
        } else {
            return;
        }
        context.applyNumberFormat(toSheetArray(context, siStack), toDoorVector(mycrect),
                style, pContextLine, bStartRefresh, 0);
    }

    /* 多范围设置颜色；src 为样式号数组或样式数组，与范围一一对应 */
    private static void setRangeColors(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sSiCode = (String) data[2];
        SheetModel[] sheets = toSheetArray(context, siStack);
        boolean bStartRefresh = (sSiCode.charAt(0) != '0');
        int pClearF = 0;
        if (src instanceof int[]) {
            int[] aPatterns = (int[]) src;
            StyleTable sssst = context.getStyleTable();
            int nLen = mycrect.length;
            for (int i = 0; i < nLen; ++i) {
                int pL = mycrect[i][0];
                int pT = mycrect[i][1];
                int pR = mycrect[i][2];
                int pB = mycrect[i][3];
                context.applyColors(sheets, pL, pT, pR, pB, sssst.getStyle(aPatterns[i]), pClearF);
                if (bStartRefresh) {
                    for (int j = sheets.length - 1; j >= 0; --j)
                        sheets[j].refreshColumns(pL, pR);
                }
            }
        } else if (src instanceof CellStyle[]) {
            CellStyle[] myCellStyles = (CellStyle[]) src;
            int nLen = mycrect.length;
            for (int i = 0; i < nLen; ++i) {
                int pL = mycrect[i][0];
                int pT = mycrect[i][1];
                int pR = mycrect[i][2];
                int pB = mycrect[i][3];
                context.applyColors(sheets, pL, pT, pR, pB, myCellStyles[i], pClearF);
                if (bStartRefresh) {
                    for (int j = sheets.length - 1; j >= 0; --j)
                        sheets[j].refreshColumns(pL, pR);
                }
            }
        }
    }

    /* 选项首字符为 '0' 时移除，否则应用 */
    private static void toggleGridlines(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sSiCode = (String) data[2];
        if (sSiCode.charAt(0) == '0') {
            CellFormatActions.removeFormat(context, toSheetArray(context, siStack), toDoorVector(mycrect), 67108864);
        } else {
            CellFormatActions.applyFormat(context, toSheetArray(context, siStack), toDoorVector(mycrect), 67108864);
        }
    }

    /* 设置范围边框效果 */
    private static void applyRangeEffect(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        int[] myInts = (int[]) src;
        BorderSetter bo = new BorderSetter();
        bo.createBorderCells(context, toSheetArray(context, siStack),
                toDoorVector(mycrect), myInts[0], null, myInts[1]);
    }

    /* 清除范围内容（以宽、高传入） */
    private static void clearRangeContents(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        for (int i = siStack.length - 1; i >= 0; --i) {
            SheetModel s = context.getSheet(siStack[i]);
            if (s != null) {
                for (int j = mycrect.length - 1; j >= 0; --j) {
                    s.clearContents(
                            mycrect[j][0], mycrect[j][1],
                            mycrect[j][2] - mycrect[j][0] + 1, mycrect[j][3] - mycrect[j][1] + 1);
                }
            }
        }
    }

    /* 清除范围值；p3 > 0 时使用传入的 (x, y, w, h) 代替命令中的范围 */
    private static void clearRangeValues(Workbook context, String ms, int p1, int p2, int p3, int p4) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (p3 > 0) ? buildRangeMatrix(p1, p2, p3, p4) : (int[][]) data[1];
        for (int i = siStack.length - 1; i >= 0; --i) {
            SheetModel s = context.getSheet(siStack[i]);
            if (s != null) {
                for (int j = mycrect.length - 1; j >= 0; --j) {
                    s.clearValues(mycrect[j][0], mycrect[j][1], mycrect[j][2], mycrect[j][3], 0);
                }
            }
        }
    }

    /* 设置范围规则（格式）；先检查能否应用 */
    private static void setRangeRules(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        Vector<CellRange> vector = toDoorVector(mycrect);
        // -- 检测-------------------------------------------------------------
        if (!DoorLayoutUtil.canApplyDoors(
                context, toSheetArray(context, siStack),
                vector))
            return;
        // -- 执行-------------------------------------------------------------
        for (int i = siStack.length - 1; i >= 0; --i) {
            SheetModel s = context.getSheet(siStack[i]);
            if (s != null) {
                for (int j = mycrect.length - 1; j >= 0; --j) {
                    s.applyRules(vector, 0);
                }
            }
        }
    }

    /* 设置活动单元格；p1 < 0 时从命令字符串读取位置 */
    private static void setActiveSelection(Workbook context, String ms, int p1, int p2) {
        if (p1 < 0) {
            p1 = ms.charAt(13);
            p2 = ms.charAt(14);
        }
        if (context != null) {
            context.setActiveCell(
                    context.getActiveSheet(), p1, p2);
        }
    }

    /* 设置范围验证 */
    private static final void setRangeValidation(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        boolean cutted = sOptions.charAt(0) == '1';
        boolean pasted = sOptions.charAt(1) == '1';
        boolean available = sOptions.length() > 2 ? (sOptions.charAt(2) == '1') : false;
        Vector<CellRange> mode = new Vector<CellRange>();
        for (int i = 0; i < mycrect.length; ++i) {
            int x = mycrect[i][0];
            int y = mycrect[i][1];
            int eX = mycrect[i][2];
            int eY = mycrect[i][3];
            mode.add(new CellRange(x, y, eX, eY));
        }
        context.setValidation(toSheetArray(context, siStack), mode,
                cutted, pasted, available, 67108868);
    }

    /* 设置受保护范围 */
    private static void setRangeProtection(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        boolean hidden = sOptions.charAt(0) == '1';
        boolean locked = sOptions.charAt(1) == '1';
        Vector<CellRange> mode = new Vector<CellRange>();
        for (int i = 0; i < mycrect.length; ++i) {
            int x = mycrect[i][0];
            int y = mycrect[i][1];
            int eX = mycrect[i][2];
            int eY = mycrect[i][3];
            mode.add(new CellRange(x, y, eX, eY));
        }
        context.setProtection(toSheetArray(context, siStack), mode,
                hidden, locked, 67108868);
    }

    /* 多范围设置字体样式 */
    private static void setRangeFontStyle(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        boolean setActive = sOptions.charAt(0) == '1';
        for (int i = siStack.length - 1, k; i >= 0; --i) {
            SheetModel s = context.getSheet(siStack[i]);
            if (s != null) {
                for (k = mycrect.length - 1; k >= 0; --k) {
                    s.setFontStyle(
                            mycrect[k][0], mycrect[k][1], mycrect[k][2], mycrect[k][3],
                            setActive, false, 0);
                }
            }
        }
    }

    /* 逐表逐范围合并 */
    private static void applyRangeHighlight(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        for (int i = siStack.length - 1, k; i >= 0; --i) {
            SheetModel s = context.getSheet(siStack[i]);
            if (s != null) {
                for (k = mycrect.length - 1; k >= 0; --k) {
                    MergeOps.mergeRange(s,
                            mycrect[k][0], mycrect[k][1], mycrect[k][2], mycrect[k][3], 0);
                }
            }
        }
    }

    /* 范围大小变化（以宽、高传入） */
    private static void resizeRange(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        for (int i = siStack.length - 1, k; i >= 0; --i) {
            SheetModel s = context.getSheet(siStack[i]);
            if (s != null) {
                for (k = mycrect.length - 1; k >= 0; --k) {
                    s.resize(
                            mycrect[k][0], mycrect[k][1],
                            mycrect[k][2] - mycrect[k][0] + 1, mycrect[k][3] - mycrect[k][1] + 1);
                }
            }
        }
    }

    /* 命令格式：类型(1位) 起始表号(2位) 之后每 2 位一个表号 */
    private static void setCellSequence(Workbook context, String ms) {
        int index = ShareMessages.prefixLength + 1;
        byte pasteGetterType = (byte) ms.charAt(index++);
        char siBase = ms.charAt(index++), siBase2 = ms.charAt(index++);
        int startPatch = context.getSheetPosition(context.getSheet(
                CodecUtil.toInt(siBase, siBase2)));
        int length = (ms.length() - index) / 2;
        for (int i = 0; i < length; i++) {
            char siBase3 = ms.charAt(index++), siBase4 = ms.charAt(index++);
            int target = CodecUtil.toInt(siBase3, siBase4);
            context.moveSheet(startPatch, target, pasteGetterType);
        }
        context.notifyChange(context, 3, context.getChangeState());
    }

    /* 链接两个工作表的单元格；表号位于命令字符串第 11、12 位 */
    private static void linkCells(Workbook context, String ms) {
        SheetModel source = context.getSheet(ms.charAt(11));
        SheetModel target = context.getSheet(ms.charAt(12));
        if (source != null && target != null) {
            SheetCopyOps.buildCopyCommand(source, target);
        }
    }

    /* 设置链接格式 */
    private static void setRangeLinkFormat(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        String sOptions = (String) data[2];
        int startPatchindex = CodecUtil.toInt(sOptions.charAt(0), sOptions.charAt(1));
        char dstMCode = sOptions.charAt(2);
        context.setLinkFormat(startPatchindex, dstMCode, siStack);
    }

    /* 清除单元格 */
    private static void clearCells(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        String sOptions = (String) data[2];
        context.clearSheets(siStack);
    }

    /* 取消两个工作表的链接；表号位于命令字符串第 11、12 位 */
    private static void unlinkCells(Workbook context, String ms) {
        SheetModel source = context.getSheet(ms.charAt(11));
        SheetModel target = context.getSheet(ms.charAt(12));
        if (source != null && target != null)
            SheetCopier.prepareUndo(source, target);
    }

    /* 重置工作表的网格模型与关联 */
    private static void clearObjectBindings(Workbook context, String ms) {
        PivotContainer doc = (PivotContainer) context.getSheet(ms.charAt(11));
        if (doc != null) {
            doc.setGridModel(new GridModel(doc));
            doc.setRelations(new Vector<>());
        }
    }

    /* 从 src 指定的文档复制工作表内容 */
    private static void applyNamedStyle(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        String sfmtCode = (String) data[2];
        int sheetNo = siStack.length;
        Vector<SheetModel> vector = new Vector<SheetModel>(sheetNo);
        for (int i = 0; i < sheetNo; ++i) vector.add(context.getSheet(siStack[i]));
        SheetTable oCore = (SheetTable)
                context.getMainControl().getAppContext().getDocumentRegistry()
                        .getDocument((String) src).getWorkbook();
        int modelSeq = CodecUtil.toInt(sfmtCode.charAt(0), sfmtCode.charAt(1));
        SheetModel s = oCore.getItemAt(sfmtCode.charAt(2));
        char navCode = sfmtCode.charAt(3);
        SheetModel[] siCores = new SheetModel[vector.size()];
        vector.toArray(siCores);
        RangeOps.copyCellsInternal((SheetTable) context, siCores, oCore,
                oCore.indexOfItem(s), navCode, false, modelSeq);
    }

    /* 替换范围文本 */
    private static void replaceRangeText(Workbook context, String ms) {
        Object[] replaceFillData = ShareMessages.decodeRegion(ms);
        int[] replaceSiStack = (int[]) replaceFillData[0];
        int[][] replaceFillRect = (int[][]) replaceFillData[1];
        String sReplaceCode = (String) replaceFillData[2];
        char replaceX = sReplaceCode.charAt(0), replaceY = sReplaceCode.charAt(1);
        String replaceDoorName = context.getName();
        AppContext replaceContext = context.getMainControl().getAppContext();
        String movedText = null;
        PasteHandler.setPasting(true);
        for (int i = 0; i < replaceSiStack.length; i++) {
            SheetModel replaceSheet = context.getSheet(replaceSiStack[i]);
            if (replaceSheet != null) {
                for (int j = 0; j < replaceFillRect.length; j++) {
                    int replaceXScr = replaceFillRect[j][0];
                    int replaceYScr = replaceFillRect[j][1];
                    int replaceWidthSrc = replaceFillRect[j][2] - replaceXScr + 1;
                    int replaceHeightSrc = replaceFillRect[j][3] - replaceYScr + 1;
                    movedText = CellTextTransfer.readText(replaceContext,
                            replaceDoorName, replaceSiStack[i], replaceXScr, replaceYScr,
                            replaceWidthSrc, replaceHeightSrc);
                    if (movedText != null)
                        CellTextTransfer.moveText(replaceContext, replaceDoorName, replaceSiStack[i],
                                replaceX - replaceXScr, replaceY - replaceYScr, movedText, replaceDoorName,
                                replaceSiStack[i]);
                    CellPasteHelper.createPasteAction(
                            PasteHandler.createRangeClip(replaceContext,
                                    replaceDoorName, replaceSiStack[i], replaceX, replaceY,
                                    replaceWidthSrc, replaceHeightSrc),

                            PasteHandler.createRangeAssistant(replaceContext,
                                    replaceDoorName, replaceSiStack[i], replaceXScr, replaceYScr,
                                    replaceWidthSrc, replaceHeightSrc),
                            (byte)0);
                }
            }
        }
        PasteHandler.setPasting(false);
    }

    /* 以文本填充范围 */
    private static void fillRangeWithText(Workbook context, String ms) {
        Object[] docTextFillData = ShareMessages.decodeRegion(ms);
        int[] docTextFillSiStack = (int[]) docTextFillData[0];
        int[][] docTextFillRect = (int[][]) docTextFillData[1];
        String sDocTextFillCode = (String) docTextFillData[2];
        char docTextFillX = sDocTextFillCode.charAt(0), docTextFillY = sDocTextFillCode.charAt(1);
        String docTextFillSheetname = context.getName();
        AppContext docTextFillContext = context.getMainControl().getAppContext();
        PasteHandler.setPasting(true);
        for (int i = 0; i < docTextFillSiStack.length; i++) {
            if (context.getSheet(docTextFillSiStack[i]) != null) {
                for (int j = 0; j < docTextFillRect.length; j++) {
                    int docTextFillXSrc = docTextFillRect[j][0];
                    int docTextFillYSrc = docTextFillRect[j][1];
                    int docTextFillWidthSrc = docTextFillRect[j][2] - docTextFillXSrc + 1;
                    int docTextFillHeightSrc = docTextFillRect[j][3] - docTextFillYSrc + 1;
                    String pastedString = CellTextTransfer.readText(docTextFillContext,
                            docTextFillSheetname, docTextFillSiStack[i], docTextFillXSrc, docTextFillYSrc,
                            docTextFillWidthSrc, docTextFillHeightSrc);
                    if (pastedString != null)
                        CellTextTransfer.writeText(docTextFillX - docTextFillXSrc, docTextFillY - docTextFillYSrc,
                                docTextFillWidthSrc, docTextFillHeightSrc,
                                docTextFillWidthSrc, docTextFillHeightSrc,
                                pastedString, docTextFillSheetname, context
                                        .getSheet(docTextFillSiStack[i]),
                                false);
                    CellPaste.pasteCell(
                            PasteHandler.createRangeClip(docTextFillContext,
                                    docTextFillSheetname, docTextFillSiStack[i], docTextFillX, docTextFillY,
                                    docTextFillWidthSrc, docTextFillHeightSrc),
                            PasteHandler.createRangeAssistant(docTextFillContext,
                                    docTextFillSheetname, docTextFillSiStack[i], docTextFillXSrc, docTextFillYSrc,
                                    docTextFillWidthSrc, docTextFillHeightSrc));
                }
            }
        }
        PasteHandler.setPasting(false);
    }

    /* 拖动范围内容 */
    private static void dragRangeContents(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        char x = sOptions.charAt(0), y = sOptions.charAt(1);
        String docName = context.getName();
        AppContext aClip = context.getMainControl().getAppContext();
        PasteHandler.setPasting(true);
        for (int i = 0; i < siStack.length; i++) {
            for (int j = 0; j < mycrect.length; j++) {
                int xN = mycrect[j][0];
                int yN = mycrect[j][1];
                int wN = mycrect[j][2] - xN + 1;
                int hN = mycrect[j][3] - yN + 1;
                CellDragHelper.prepareDrop(
                        PasteHandler.createRangeClip(aClip, docName, siStack[i], x, y, wN, hN),
                        PasteHandler.createRangeAssistant(aClip, docName, siStack[i], xN, yN, wN, hN),
                        false, false, 2);
            }
        }
        PasteHandler.setPasting(false);
    }

    /* 移动范围内容 */
    private static void moveRangeContents(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        char x = sOptions.charAt(0), y = sOptions.charAt(1);
        String docName = context.getName();
        AppContext aClip = context.getMainControl().getAppContext();

        PasteHandler.setPasting(true);
        for (int i = 0; i < siStack.length; i++) {
            for (int j = 0; j < mycrect.length; j++) {
                int xN = mycrect[j][0];
                int yN = mycrect[j][1];
                int wN = mycrect[j][2] - xN + 1;
                int hN = mycrect[j][3] - yN + 1;
                CellMoveHelper.move(
                        PasteHandler.createRangeClip(aClip, docName, siStack[i], x, y, wN, hN),
                        PasteHandler.createRangeAssistant(aClip, docName, siStack[i], xN, yN, wN, hN),
                        false, false,
                        false);
            }
        }
        PasteHandler.setPasting(false);
    }

    /* 拷贝范围内容；目标均以第一个工作表为准 */
    private static void copyRangeContents(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        char x = sOptions.charAt(0), y = sOptions.charAt(1);
        String docName = context.getName();
        AppContext aClip = context.getMainControl().getAppContext();
        PasteHandler.setPasting(true);
        for (int i = 0; i < siStack.length; i++) {
            for (int j = 0; j < mycrect.length; j++) {
                int xO = mycrect[j][0];
                int yO = mycrect[j][1];
                int wO = mycrect[j][2] - xO + 1;
                int hO = mycrect[j][3] - yO + 1;
                CellDrag.dragCells(
                        PasteHandler.createRangeAssistant(aClip, docName, siStack[i], x, y, wO, hO),
                        PasteHandler.createRangeAssistant(aClip, docName, siStack[0], xO, yO, wO, hO));
            }
        }
        PasteHandler.setPasting(false);
    }

    /* 粘贴剪贴项 */
    private static void pasteClipItem(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        SheetModel sheet = context.getSheet(siStack[0]);
        int[][] mycrect = (int[][]) data[1];
        Vector<CellRange> vector = new Vector<CellRange>(mycrect.length);
        for (int i = 0; i < mycrect.length; ++i) {
            vector.add(new CellRange(
                    mycrect[i][0], mycrect[i][1],
                    mycrect[i][2], mycrect[i][3]));
        }
        ClipItem clipItem = parseClipItem(context, (String) data[2]);
        if (clipItem == null) return;
        PasteHandler.setPasting(true);
        PasteHandler.pasteItem(context, sheet, siStack, vector, clipItem);
        PasteHandler.setPasting(false);
    }

    /* 以链接方式粘贴剪贴项 */
    private static void pasteClipboard(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        SheetModel sheet = context.getSheet(siStack[0]);
        int[][] mycrectpaste = (int[][]) data[1];
        Vector<CellRange> vector = new Vector<CellRange>(mycrectpaste.length);
        for (int i = 0; i < mycrectpaste.length; ++i) {
            vector.add(new CellRange(
                    mycrectpaste[i][0], mycrectpaste[i][1],
                    mycrectpaste[i][2], mycrectpaste[i][3]));
        }
        ClipItem cItem = parseClipItem(context, (String) data[2]);
        if (cItem == null) return;
        LinkUtil.pasteHyperlink(
                null, context, sheet, vector, cItem, false);
    }

    /* 选择性粘贴 */
    private static void pasteSpecial(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        SheetModel sheet = context.getSheet(siStack[0]);
        int[][] mycrect = (int[][]) data[1];
        Vector<CellRange> vector = new Vector<CellRange>(mycrect.length);
        for (int i = 0; i < mycrect.length; ++i) {
            vector.add(new CellRange(
                    mycrect[i][0], mycrect[i][1],
                    mycrect[i][2], mycrect[i][3]));
        }
        ClipItem cItem = parseClipItem(context, (String) data[2]);
        if (cItem == null) return;
        PasteHandler.setSuppressed(true);
        PasteHandler.setPasting(true);
        PasteHandler.pasteItem(context, sheet, siStack, vector, cItem);
        PasteHandler.setSuppressed(false);
        PasteHandler.setPasting(false);
    }

    /* 设置单元格文本；p3 > 0 时使用传入的位置 */
    private static void setCellText(Workbook context, String ms, int p1, int p2, int p3) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        SheetModel sheet = context.getSheet(siStack[0]);
        if (sheet == null) return;
        int[][] mycrect = (int[][]) data[1];
        PasteHandler.setPasting(true);
        if (p3 <= 0) {
            PasteCommand.setText(
                    sheet, mycrect[0][0], mycrect[0][1],
                    (String) data[2], false, "");
        } else {
            PasteCommand.setText(
                    sheet, p1, p2, (String) data[2], false, "");
        }
        PasteHandler.setPasting(false);
    }

    /* 带选项粘贴；选项：源表号(2位) X Y W H 目标X 目标Y 两个标志 */
    private static final void pasteWithOptions(Workbook context, String ms) {
        Object[] readData = ShareMessages.decodeRegion(ms);
        int[] readSiStack = (int[]) readData[0];
        SheetModel readSheet = context.getSheet(readSiStack[0]);
        int[][] readRect = (int[][]) readData[1];
        Vector<CellRange> vector = new Vector<CellRange>(readRect.length);
        for (int i = 0; i < readRect.length; ++i) {
            vector.add(new CellRange(
                    readRect[i][0], readRect[i][1],
                    readRect[i][2], readRect[i][3]));
        }
        String readParams = (String) readData[2];
        ClipItem clipItem = null;
        int index = 0;
        int readModelIndex = CodecUtil.toInt(readParams.charAt(index++), readParams.charAt(index++));
        char readSrcX = readParams.charAt(index++);
        char readSrcY = readParams.charAt(index++);
        char readSrcW = readParams.charAt(index++);
        // 宽度为 0 时取默认宽度
        int readWidth = readSrcW <= '\0' ? 1048576 : (int) readSrcW;
        char readSrcH = readParams.charAt(index++);
        String readDoorName = context.getMainControl().getAppContext().getDocumentRegistry().getActiveName();
        if (context.getMainControl().getAppContext().getDocumentRegistry().getDocument(readDoorName).getWorkbook() != null &&
                context.getMainControl().getAppContext().getDocumentRegistry().getDocument(readDoorName).getWorkbook()
                        .getSheet(readModelIndex) != null)
            clipItem = PasteHandler.createRangeClip(context.getMainControl().getAppContext(),
                    readDoorName, readModelIndex, readSrcX, readSrcY, readWidth, readSrcH);
        char copyX = readParams.charAt(index++);
        char copyY = readParams.charAt(index++);
        boolean copyRead_L = (readParams.charAt(index++) == '0');
        boolean copyRead_M = (readParams.charAt(index++) == '0');
        if (clipItem == null)
            return;
        PasteHandler.setPasting(true);
        PasteHandler.prepareAndPaste(context,
                readSheet, readSiStack, vector,
                copyX, copyY, copyRead_L, copyRead_M,
                (byte) 0,
                clipItem);
        PasteHandler.setPasting(false);
    }

    /* 自动填充；p3 > 0 时不处理 */
    private static void applyRangeEdgeStyle(Workbook context, String ms, int p3) {
        if (p3 > 0) return;
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        SheetModel sheet = context.getSheet(siStack[0]);
        if (sheet == null) return;
        int[][] mycrect = (int[][]) data[1];
        int srcX = mycrect[0][0];
        int srcY = mycrect[0][1];
        int srcW = mycrect[0][2] - srcX + 1;
        int srcH = mycrect[0][3] - srcY + 1;
        String sOptions = (String) data[2];
        char lis = sOptions.charAt(0);
        boolean llis = (sOptions.charAt(1) == '0');
        char lis2 = sOptions.charAt(2);
        boolean llis2 = (sOptions.charAt(3) == '0');
        char lis3 = sOptions.charAt(4);
        boolean llis3 = (sOptions.charAt(5) == '0');
        char lis4 = sOptions.charAt(6);
        boolean llis4 = (sOptions.charAt(7) == '0');
        boolean applyToAll = (sOptions.charAt(8) == '0');
        new AutoFillHandler().applyFillRange(
                sheet, srcX, srcY, srcW, srcH,
                lis, llis, lis2, llis2, lis3, llis3, lis4, llis4, applyToAll);
    }

    /* 向范围写入值 */
    private static void applyInsert(Workbook context, String ms, Object src) {
        Object[] data = ShareMessages.decodeRegion(ms);
        int[] siStack = (int[]) data[0];
        int[][] mycrect = (int[][]) data[1];
        String sOptions = (String) data[2];
        int mode = CodecUtil.toInt(
                sOptions.charAt(0), sOptions.charAt(1));
        int nRows = CodecUtil.toInt(sOptions.charAt(2), sOptions.charAt(3));
        // src 可能为 Object[]{Formula, CellValue[]}
        if (src instanceof Object[]) {
            Object[] srcData = (Object[]) src;
            if (srcData[0] instanceof Formula) {
                ((Formula) srcData[0]).setValues((CellValue[]) srcData[1]);
            }
            src = srcData[0];
        }
        DoorCache.insertObjects(context,
                toSheetArray(context, siStack), toDoorVector(mycrect),
                src, mode, nRows, null, null);
    }

    /* src 为 int[] 时设置高级筛选条件，为 Object[] 时执行筛选 */
    private static void setCellCommentData(Workbook context, String ms, Object src) {
        if (src instanceof int[]) {
            int[] empty = (int[]) src;
            SheetModel sheet = context.getSheet(empty[1]);
            FilterCriteria stack = sheet.getFilterCriteria();
            AdvancedFilter filter = null;
            if (stack == null) {
                filter = new AdvancedFilter();
            } else if (((filter = stack.getAdvancedFilter()) == null)) {
                filter = new AdvancedFilter();
                stack.setAdvancedFilter(filter);
            }
            filter.setSheets(
                    context.getSheet(empty[0]), sheet);
            // 第 9 项起为可变长的两段数组，各自以长度开头
            int temp = empty[8];
            int[] sis = null;
            if (temp > 0) {
                sis = new int[temp];
                System.arraycopy(empty, 9, sis, 0, sis.length);
                temp = 9 + temp;
            } else
                temp = 9;
            int[] sis2 = null;
            if (empty[temp] > 0) {
                sis2 = new int[empty[temp]];
                System.arraycopy(empty, temp + 1, sis2, 0, sis2.length);
            }
            filter.copyBlock(empty[2],
                    empty[3], empty[4], empty[5], empty[6], empty[7], sis, sis2);
        } else {
            Object[] data = ShareMessages.decodeRegion(ms);
            int[] siStack = (int[]) data[0];
            SheetModel sheet = context.getSheet(siStack[0]);
            if (sheet == null) return;
            if (src instanceof Object[]) {
                Object[] paramsText = (Object[]) src;
                AdvancedFilter filter = new AdvancedFilter();
                filter.applyRangeFilter(
                        sheet, (String) paramsText[0], (String) paramsText[1], (String) paramsText[2],
                        (Boolean) paramsText[3], (Boolean) paramsText[4], true);
            }
        }
    }

    /* 将剪贴项粘贴到各范围 */
    private static void pasteRangeData(Workbook context, String ms) {
        Object[] pasteRangeData = ShareMessages.decodeRegion(ms);
        int[] pasteRangeIStack = (int[]) pasteRangeData[0];
        ClipItem clip = parseClipItem(context, (String) pasteRangeData[2]);
        if (clip == null) return;
        PasteHandler.setPasting(true);
        if (pasteRangeData[1] instanceof int[][]) {
            int[][] pasteRangeRects = (int[][]) pasteRangeData[1];
            Vector<CellRange> vector = new Vector<CellRange>(pasteRangeRects.length);
            for (int i = 0; i < pasteRangeRects.length; ++i)
                vector.add(new CellRange(
                        pasteRangeRects[i][0], pasteRangeRects[i][1],
                        pasteRangeRects[i][2], pasteRangeRects[i][3]));
            PasteHandler.pasteClip(context, context.getSheet(pasteRangeIStack[0]), vector, clip);
        }
        PasteHandler.setPasting(false);
    }

    /* 设置单元格标记；无表号时使用活动工作表 */
    private static void setCellMarker(Workbook context, String ms) {
        Object[] data = ShareMessages.decodeRegion(ms);
        SheetModel sheet
                = context.getSheet((data[0] instanceof int[])
                ? ((int[]) data[0])[0]
                : context.getActiveSheet().getIndex());
        String sOptions = (String) data[2];
        int high = (int) sOptions.charAt(2);
        int low = (int) sOptions.charAt(3);
        CellStyleFactory.attachFilter(
                sheet, (high << 16) | low);
    }

    /* 命令格式：表号(2位) 开关(1位) */
    private static void toggleCellFilter(Workbook context, String ms) {
        int index = ShareMessages.prefixLength + 1;
        SheetModel sheet = context.getSheet(
                CodecUtil.toInt(ms.charAt(index++), ms.charAt(index++)));
        if (ms.charAt(index++) != 0)
            ChineseScriptConverter.
                    convertTraditionalCells(sheet, false);
        else
            ChineseScriptConverter.
                    convertSimplifiedCells(sheet, false);
    }

    /* 设置对象的筛选属性 */
    private static void applyObjectProperties(Workbook context, String ms, Object src) {
        Object[] settingData = ShareMessages.decodeRegion(ms);
        SheetModel obj = context.getSheet(
                (settingData[0] instanceof int[]) ? ((int[]) settingData[0])[0] : context.getActiveSheet().getIndex());
        if (src instanceof Object[]) {
            Object[] settingArgs = (Object[]) src;
            final boolean hasFilterInfo = (settingArgs[0] instanceof FilterInfo);
            if (hasFilterInfo) {
                obj.recordChange(210,
                        9, new int[]{((FilterInfo) settingArgs[0]).getIndexFor(obj.getSheetId())});
                obj.setFilterInfo((FilterInfo) settingArgs[0]);
            }
            if (obj.getFilterCriteria() != null && settingArgs[0] == null
                    && ((Integer) settingArgs[3]).intValue() == 7 && settingArgs[4] == null)
                new AdvancedFilter().resetFilter(obj);
            AutoFilter autoFilter = hasFilterInfo ? ((FilterInfo) settingArgs[0]).getAutoFilter() : null;
            if (autoFilter == null) autoFilter = new AutoFilter();
            if (((Integer) settingArgs[3]).intValue() == 7 && settingArgs[4] == null)
                autoFilter.updateFilter(obj, (FilterInfo) settingArgs[0], false, true);
            else
                autoFilter.applyConditionTo(obj, (Integer) settingArgs[1], (Integer) settingArgs[2],
                        (Integer) settingArgs[3], settingArgs[4], true);
        }
    }

    /* 应用预览值 */
    private static void applyPreviewValue(Workbook context, Object func) {
        new PreviewHandler(context).apply(func, true);
    }

    /** 将范围数组转为 Vector；数组为 null 时返回 null */
    private static Vector<CellRange> toDoorVector(int[][] mycrect) {
        if (mycrect == null) return (null);
        int nLen = mycrect.length;
        Vector<CellRange> vector = new Vector<CellRange>(nLen);
        for (int i = 0; i < nLen; i++)
            vector.add(new CellRange(
                    mycrect[i][0], mycrect[i][1], mycrect[i][2], mycrect[i][3]));
        return (vector);
    }

    /** 将范围数组转为 Vector&lt;CellRange&gt; */
    private static Vector<CellRange> toDoorVectorAll(int[][] siStack) {
        Vector<CellRange> vector = new Vector<CellRange>(siStack.length);
        for (int i = 0; i < siStack.length; ++i)
            vector.add(new CellRange(
                    siStack[i][0], siStack[i][1], siStack[i][2], siStack[i][3]));
        return vector;
    }

    /**
     * 由参数串生成剪贴项：源表号(2位) X Y W H；W 为 0 时取默认宽度。
     * 活动文档中无该工作表时返回 null。
     */
    private static final ClipItem parseClipItem(Workbook context, String sParams) {
        int index = 0;
        if (sParams == null) return (null);
        int pContextLineNo = CodecUtil.toInt(sParams.charAt(index++), sParams.charAt(index++));
        char srcX1 = sParams.charAt(index++);
        char srcY1 = sParams.charAt(index++);
        char srcX2 = sParams.charAt(index++);
        int srcWidth = srcX2 <= '\0' ? 1048576 : (int) srcX2;
        char srcY2 = sParams.charAt(index++);
        AppContext appContext = context.getMainControl().getAppContext();
        DocumentRegistry registry = appContext.getDocumentRegistry();
        String sheetName = registry.getActiveName();
        if (registry.getDocument(sheetName).getWorkbook() != null
                && registry.getDocument(sheetName).getWorkbook().getSheet(pContextLineNo) != null) {
            return PasteHandler.createRangeClip(appContext,
                    sheetName, pContextLineNo, srcX1, srcY1, srcWidth, srcY2);
        }
        return null;
    }

    /** 由 (x, y, w, h) 生成单个范围 */
    private static int[][] buildRangeMatrix(int x, int y, int w, int h) {
        return (new int[][]{{x, y, x + w - 1, y + h - 1}});
    }

    /** 表号数组转成 SheetModel[] */
    private static SheetModel[] toSheetArray(Workbook context, int[] siStack) {
        int nLen = (siStack != null) ? siStack.length : 0;
        SheetModel[] sheets = new SheetModel[nLen];
        for (int i = 0; i < nLen; i++) {
            sheets[i] = context.getSheet(siStack[i]);
        }
        return (sheets);
    }

}
