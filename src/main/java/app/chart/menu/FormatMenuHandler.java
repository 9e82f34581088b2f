/*
 * Dispatches spreadsheet formatting, font, alignment, zoom, comment, chart, paste and fill
 * commands from menus and toolbars to the active workbook, its sheet view, a selected chart
 * element or the selected shapes. Many entry points first ask the action manager's isMode about a
 * mode value and, when it matches, forward the request through doSpecial with a numeric
 * sub-command instead of touching cells. Otherwise they build a fresh CellFormatActions bound to
 * the active view for each call. Chart-aware methods act on the chart only when
 * ObjectFactory.getChart returns one whose selected index is zero or more. perform maps command
 * ids to these methods, and several cases store the chosen value in the toolbar or settings so a
 * later call with a reuse code picks it up again.
 */
package app.chart.menu;

import app.model.media.data.MediaObjectData;
import app.core.text.model.TextDocument;
import app.model.object.ObjectValue;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.event.StateEvents;
import app.format.style.PatternInfo;
import app.font.size.SizeUnit;
import app.graphics.EditorLocator;
import app.host.bridge.sheet.GridSync;
import app.host.bridge.sheet.SumAction;
import app.link.hyper.LinkUtil;
import app.conditional.CellFormatActions;
import app.clip.paste.PasteHandler;
import app.formula2.ReferenceInput;
import app.input.AttributeController;
import app.input.SheetView;
import app.border.BorderSetter;
import app.border.FormatSettingsHandler;
import app.calc.cell.FormulaCell;
import app.common.data.ReferenceParser;
import app.text.model.ScaleHelper;
import app.text.support.EditorSupport;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.ui.dialog.ColorPicker;
import app.style.color.ColorPalette;
import app.ss.util.EmbedSSUtil;
import app.util.FillAttributes;
import app.ss.util.Geometry;
import app.ss.util.ObjectFactory;
import app.ss.util.SelectionUtil;
import app.ss.util.ValueUtil;
import app.common.number.NumberParser;

import emo.chart.control.ChartCommands;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartFormatter;
import emo.commonkit.font.FontState;
import emo.dialog.texture.TextureDialog;
import emo.doors.AttributeTable;
import emo.doors.DocumentModel;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.dialog.FormatDialog;
import emo.system.MessageBox;
import emo.system.action.CommandHandler;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

/**
 * 表格格式命令处理。
 */
public class FormatMenuHandler extends CommandHandler {

    /**
     * 就绪。
     */
    @Override
    public void showReady() {
        // The superclass handler runs first; the status text for the active sheet is then shown
        // only when both an active document and its workbook exist, so having no open document is
        // a silent no-op.
        super.showReady();
        DocumentModel m = mainControl.getDocumentControl().getActiveDocument();
        if (m == null) {
            return;
        }
        Workbook book = m.getWorkbook();
        // A document without a workbook gets no status update here.
        if (book != null) {
            mainControl.getStatusBar().showStatus(book.getActiveSheet(), "就绪");
        }
    }

    /**
     * 使用复制对象格式。
     */
    @Override
    public void copyFormat(int styleCopyStyle) {
        // Takes one of three routes. Text being edited inside a shape gets the format painter from
        // that shape's editor. In mode 0x4000 the level is handed to the shape mediator. Otherwise
        // the sheet selection is marked through PasteHandler. A styleCopyStyle of 0 means cancel.
        Workbook book = mainControl.getDocumentControl().getActiveDocument().getWorkbook();
        SheetModel sheet = book.getActiveSheet();
        IShapeMediator mediator = mainControl.getShapeMediator();
        // Stays true on both shape routes, so the hint is shown whenever the level is non-zero;
        // only the sheet route can turn it off through the result of cutAtIndex.
        boolean mouseDoMessage = true;

        if (mediator.getView().isEditing()) {
            // 复制编辑中的文本格式
            final ISolidObject editObject = mediator.getView().getEditObject();
            // Only content of type MediaObjectData has a document editor. For any other content no
            // painter is applied, but the status line below is still updated.
            SolidContentInterface cnt = editObject.getDataByPointer();
            if (cnt instanceof MediaObjectData) {
                MediaObjectData editor = (MediaObjectData) cnt;
                DocumentView documentView = editor.getEditor();
                documentView.getDocumentHandler().applyFormatPainter(documentView, styleCopyStyle);
            }
        } else if (mainControl.getActionManager().isMode(0x4000)) {
            mainControl.getShapeMediator().setFormatPainterInfo(styleCopyStyle);
        } else {
            // The level is recorded before the zero test, so a cancel also stores level 0.
            EmbedSSUtil.setLevel((byte) styleCopyStyle);
            if (styleCopyStyle == 0) {
                PasteHandler.cancelPaste(mainControl);
                return;
            } else if (sheet == null) {
                return;
            }
            // Marks the selected ranges from index 0. The boolean result decides whether the mouse
            // hint is shown.
            mouseDoMessage = PasteHandler.cutAtIndex(book, sheet, sheet.getSelectedRanges(), 0);
        }

        // Reached on the shape routes for level 0 and on every route for a non-zero level. The
        // sheet route with level 0 has already returned after cancelling the paste.
        if (styleCopyStyle == 0) {
            mainControl.getStatusBar().showStatus(sheet, "就绪");
        } else {
            if (mouseDoMessage) {
                mainControl.getStatusBar().showStatus(sheet, "使用鼠标对对象应用复制格式");
            }
        }
    }

    /**
     * 字形。
     */
    @Override
    public void applyStyleName(Object obj) {
        // Mode 0x10000 forwards the whole object to doSpecial with code 297. Mode 0x4000 ignores
        // the request entirely. Both checks come before any cell formatting.
        if (mainControl.getActionManager().isMode(0x10000)) {
            mainControl.getActionManager().doSpecial(11, 297, -1, obj);
            return;
        } else if (mainControl.getActionManager().isMode(0x4000)) {
            return;
        }
        // obj is either the style text itself or a combo box whose selected item holds the text.
        String cmd = obj instanceof String ? (String) obj : (String) ((EComboItem) obj).getSelectedItem();
        CellFormatActions formatHelper = formatHelper();
        // The name is matched without regard to case against styleNames, and the canonical
        // spelling from the array is what gets applied. For example "bold" would apply "Bold".
        // Only the first match is used, and with no match nothing changes and FontState.modified
        // keeps its value.
        for (int i = 0; i < styleNames.length; i++) {
            if (cmd.equalsIgnoreCase(styleNames[i])) {
                formatHelper.setCellStyleName(styleNames[i]);
                FontState.modified = true;
                break;
            }
        }
        // Whether or not a style matched, a combo source has its text set back to the font name
        // held in settings.
        if (obj instanceof EComboItem) {
            ((EComboItem) obj).setSelectedItem(mainControl.getSettings().fontName);
        }
        SheetView sv = mainControl.getActiveView();
        sv.refreshToolbar();
    }

    /**
     * 字号.
     */
    @Override
    public void changeFontSize(EComboItem cmb) {
        // The text is normalized before parsing; a parse result of -1 marks input that could not
        // be read as a size.
        String str = (String) cmb.getSelectedItem();
        str = Geometry.normalizeText(str);
        float fsize = ValueUtil.parseFontSize(str);

        // Unreadable input shows message w10611, and the combo's property 114 is set to null.
        if (fsize == -1f) {
            MessageBox.show("w10611");
            cmb.setProperty(114, null);
        } else {
            // The unit is taken from the text before the range check, so out-of-range input still
            // changes PatternInfo.currentSizeUnit.
            PatternInfo.currentSizeUnit = SizeUnit.fromText(str);
            // 超过最大和最小时给出提示
            if (fsize < 1 || fsize > 1638) {
                MessageBox.show("w10347");
                cmb.setProperty(114, null);
                return;
            }
            // The combo is passed along with the size, and the toolbar is refreshed afterward so
            // it shows the applied value.
            CellFormatActions formatHelper = formatHelper();
            formatHelper.setFontSize(fsize, cmb);
            SheetView sv = mainControl.getActiveView();
            sv.refreshToolbar();
        }
    }

    /**
     * 字体加粗。
     */
    @Override
    public void toggleBold(boolean selected) {
        // The third doSpecial argument packs a sub-code with the on/off state in bit 0. Bold sends
        // 0 or 1, and italic sends 2|0 = 2 or 2|1 = 3.
        if (mainControl.getActionManager().isMode(0x14000)) {
            mainControl.getActionManager().doSpecial(11, 299, 0 | (selected ? 1 : 0), null);
        } else {
            formatHelper().setBold(selected);
        }
    }

    /**
     * 字体倾斜。
     */
    @Override
    public void toggleItalic(boolean selected) {
        if (mainControl.getActionManager().isMode(0x14000)) {
            mainControl.getActionManager().doSpecial(11, 299, 2 | (selected ? 1 : 0), null);
        } else {
            formatHelper().setItalic(selected);
        }
    }

    /**
     * 字下划线。
     */
    @Override
    public void toggleUnderline(boolean apply) {
        // Underline uses sub-code 5, which already has bit 0 set (5|1 is still 5). Its state
        // therefore travels in the 65536 bit instead, sending 5 or 65541.
        if (mainControl.getActionManager().isMode(0x14000)) {
            mainControl.getActionManager().doSpecial(11, 299, 5 | (apply ? 65536 : 0), null);
        } else {
            formatHelper().setUnderline(apply);
        }
    }

    /**
     * 设置下划线。
     */
    @Override
    public void setUnderlineStyle(int type) {
        // Like the other plain delegations, this builds a new CellFormatActions on the current
        // active view and applies just this attribute.
        formatHelper().setUnderlineType(type);
    }

    /**
     * 设置下划线颜色。
     */
    @Override
    public void changeUnderlineColor(Color color) {
        formatHelper().setUnderlineColor(color);
    }

    /**
     * 设置下划线类型和颜色。
     */
    @Override
    public void setUnderlineStyleAndColor(int type, Color color) {
        formatHelper().setUnderlineTypeAndColor(type, color);
    }

    /**
     * A new ChartCommands is made on each call, so no chart state is kept between commands.
     */
    private ChartCommands chartHelper() {
        return new ChartCommands();
    }

    /**
     * 水平对齐。
     */
    @Override
    public void setHorizontalAlign(int type, boolean setUpToolBar) {
        formatHelper().setAlignment(type, setUpToolBar);
    }

    /**
     * 左缩进。
     */
    @Override
    public void setLeftIndent(int type, boolean apply) {
        // Passes type and apply to setAlignment in the same way setHorizontalAlign passes its
        // arguments.
        formatHelper().setAlignment(type, apply);
    }

    /**
     * The helper is rebuilt on every call so it always targets whichever view is active at that
     * moment.
     */
    private CellFormatActions formatHelper() {
        return new CellFormatActions(mainControl.getActiveView());
    }

    /**
     * 垂直对齐。
     */
    @Override
    public void setVerticalAlign(int size, boolean apply) {
        // A chart with a selected element takes precedence over both the shape mode and the cell
        // selection.
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            // 图表的对齐序号从 0 开始
            switch (size) {
                // Cell codes 1 to 5 become chart codes 0 to 4; for example 3 becomes 2. Any other
                // value passes through unchanged. The chart is then set with category argument 6
                // and refreshed.
                case 1:
                    size = 0;
                    break;
                case 2:
                    size = 1;
                    break;
                case 3:
                    size = 2;
                    break;
                case 4:
                    size = 3;
                    break;
                case 5:
                    size = 4;
                    break;
                default:
                    break;
            }
            ChartFormatter.setAlignment(chart, size, 6);
            ChartFormatter.refresh(chart);
        } else if (mainControl.getActionManager().isMode(0x14000)) {
            // 支持对象状态改变
            mainControl.getActionManager().doSpecial(11, 300, size, apply ? this : null);
        } else if (apply) {
            // With apply set, codes 1 to 5 choose top, center, bottom, justify and distributed.
            // Any other code does nothing.
            if (size == 1) {
                formatHelper().verticalAlignTop();
            } else if (size == 2) {
                formatHelper().verticalAlignCenter();
            } else if (size == 3) {
                formatHelper().verticalAlignBottom();
            } else if (size == 4) {
                formatHelper().verticalAlignJustify();
            } else if (size == 5) {
                formatHelper().verticalAlignDistributed();
            }
        } else {
            // When apply is false the vertical alignment is reset whatever size holds.
            formatHelper().resetVerticalAlign();
            int state = 0;
        }
    }

    /**
     * 规则样式。
     */
    @Override
    public void setTrackStyle(int trackStyle, boolean showMsg) {
        // In mode 0x14000 the style goes to doSpecial with code 310, passing this handler only
        // when showMsg is set.
        if (mainControl.getActionManager().isMode(0x14000)) {
            // 支持对象状态改变
            mainControl.getActionManager().doSpecial(11, 310, trackStyle, showMsg ? this : null);
            return;
        }
        // Outside that mode, styles 1 to 5 each show message c10299 and apply nothing. Any other
        // value does nothing.
        if (trackStyle == 1) {
            MessageBox.show("c10299");
        } else if (trackStyle == 2) {
            MessageBox.show("c10299");
        } else if (trackStyle == 3) {
            MessageBox.show("c10299");
        } else if (trackStyle == 4) {
            MessageBox.show("c10299");
        } else if (trackStyle == 5) {
            MessageBox.show("c10299");
        }
    }

    /**
     * 清除格式。
     */
    @Override
    public void clearFormat() {
        SheetView sv = mainControl.getActiveView();
        // Works on the workbook of the active view through the static clearSelectionFormatDefault.
        CellFormatActions.clearSelectionFormatDefault(sv.getWorkbook());
    }

    /**
     * 清除内容.
     */
    @Override
    public void clearContent() {
        SheetView sv = mainControl.getActiveView();
        // Calls clearSelectionFormat, not the Default variant that clearFormat uses.
        CellFormatActions.clearSelectionFormat(sv.getWorkbook());
    }

    /**
     * 自动求和。
     */
    public void autoSum() {
        // The function bar is set to SUM before SumAction runs.
        mainControl.functionBar.setFunction("SUM");
        SumAction.execute();
    }

    /**
     * 选择单元格范围。
     */
    public void selectRange() {
        mainControl.functionBar.setFunction("RANGE");
        // After the function bar is set to RANGE, range selection starts on the status bar with
        // both flags true and this control as owner.
        mainControl.getStatusBar().startRangeSelection(true, true, mainControl);
    }

    /**
     * 消除横纵高亮。
     */
    public void clearHighlight() {
        mainControl.functionBar.clear();
    }

    /**
     * 对对应单元格使用边框。
     */
    public void setFillColor(int type, Color color) {
        // Applies a border of the given type and color through a new BorderSetter. perform case
        // 319 calls it with a null color and the remembered border type.
        new BorderSetter().applyBorder(mainControl, type, color);
    }

    /**
     * 应用颜色。
     */
    @Override
    public void applyColor(Color color, int style) {
        formatHelper().setColor(color);
    }

    /**
     * 缩放比例.
     */
    @Override
    public float setZoom(Object cmb, int style) {
        // Returns -1 after zooming to the selection, 0 when nothing changes or the input is
        // rejected, and otherwise the new zoom factor. Style 5 always zooms to the selection.
        SheetView sv = null;
        if (style == 5) {
            sv = mainControl.getActiveView();
            sv.zoomToSelection();
            return -1;
        }
        EComboItem cmbox = null;
        // cmb may be a combo box or the zoom text itself.
        if (cmb instanceof EComboItem) {
            cmbox = (EComboItem) cmb;
        }
        String str = (String) (cmbox != null ? cmbox.getSelectedItem() : cmb);
        int ratio = 100;
        // The current factor is turned into percent text, and a trailing ".0" is dropped. So 1.25
        // gives "125.0" and then "125", which matches "125%", while 0.755 gives "75.5".
        float cRatio = mainControl.getSettings().zoom;
        float cRatio100 = cRatio * 100;
        String cRatios = Float.toString(cRatio100);
        if (cRatios.endsWith(".0")) {
            cRatios = cRatios.substring(0, cRatios.length() - 2);
        }
        // Choosing the zoom already in effect returns 0 without touching the view.
        if (str.equalsIgnoreCase(cRatios + '%')) {
            return 0;
        } else if (str.equalsIgnoreCase("选定区域")) {
            sv = mainControl.getActiveView();
            sv.zoomToSelection();
            return -1;
        }

        // One trailing percent sign is stripped only when it is the sole '%'. "150 %" becomes
        // "150", but "50%%" is left as it is.
        int i = str.indexOf('%');
        if (i >= 0 && str.endsWith("%") && i == str.lastIndexOf("%")) {
            str = str.substring(0, i).trim();
        }

        // NumberParser returns a Double, so the instanceof test fails only for null, which means
        // text that is not a number.
        Double d = NumberParser.parse(str);
        if (!(d instanceof Number)) {
            MessageBox.show("w10085");
            return 0;
        }
        // intValue truncates, so "150.7" becomes 150.
        ratio = ((Number) d).intValue();
        // 最小值 10% 最大值 400%，范围外给出提示
        if (ratio < 10 || ratio > 400) {
            Component frame = mainControl.getFrame();
            MessageBox.showFormatted(frame, "w10327", "" + 10 + " 和 " + "400", "");
            return 0;
        }
        // Accepts 10 through 400 inclusive. For example 150 becomes 1.5, which is stored in
        // settings and applied to the active view.
        cRatio = ratio / 100f;
        mainControl.getSettings().zoom = cRatio;
        sv = mainControl.getActiveView();
        sv.setZoom(cRatio);
        return cRatio;
    }

    /**
     * 增加字号。
     */
    public void growFont() {
        // The chart path uses ChartFormatter.setIndent sub-code 2 to grow, 3 to shrink and 4 to
        // reset, with -1 as the unused value argument.
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setIndent(chart, 2, -1);
        } else {
            formatHelper().growFont();
        }
    }

    /**
     * 减小字号。
     */
    public void shrinkFont() {
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setIndent(chart, 3, -1);
        } else {
            formatHelper().shrinkFont();
        }
    }

    /**
     * 恢复字号。
     */
    public void resetFontSize() {
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setIndent(chart, 4, -1);
        } else {
            formatHelper().resetFontSize();
        }
    }

    /**
     * 增大字体。
     */
    @Override
    public void enlargeFont() {
        // In mode 0x14000 the selected shapes' text is changed. Outside the edit state, each
        // object's cell text range is enlarged inside one startEdit/commitEdit step. In the edit
        // state, the live editor's document handler enlarges the text. Either way the mediator
        // then syncs, repaints and fires a state change.
        if (mainControl.getActionManager().isMode(0x14000)) {
            IShapeMediator md = mainControl.getShapeMediator();
            ISolidObject[] obs = md.getSelectedObjects();
            if (obs == null) {
                return;
            }

            // Returns without change when no selected object yields a document editor.
            DocumentView editor = EditorLocator.findEditor(obs);
            if (editor == null) {
                return;
            }
            editor.getDocument();

            // Edit mode 1 is handled by the live editor below; every other mode goes through the
            // explicit edit step.
            if (md.getView().getEditMode() != 1) {
                editor.startEdit();

                SolidContentInterface cnt;
                // Walks the selection backwards and reassigns editor to each MediaObjectData's own
                // editor. commitEdit and refreshEditor then act on the editor assigned last.
                for (int i = obs.length; --i >= 0; ) {
                    cnt = obs[i].getDataByPointer();
                    if (cnt instanceof MediaObjectData) {
                        MediaObjectData data = (MediaObjectData) cnt;
                        editor = data.getEditor();
                        if (editor == null) {
                            return;
                        }

                        TextDocument doc = editor.getDocument();
                        FormulaCell cell = data.getCell();
                        // Enlarges the font over the cell's start-to-end range in that object's
                        // document; true means larger and reduceFont passes false.
                        PrintSettings.changeFontSize(doc, cell.getStart(doc), cell.getEnd(doc), true);
                    }
                }

                editor.commitEdit("增大字体");
                editor.refreshEditor();
            } else {
                editor.getDocumentHandler().changeFontSize(editor, true);
                editor.refreshEditor();
            }
            // Object state is synchronized before the repaint, and the state change event is fired
            // last.
            md.synchronizeState(obs);
            md.getView().repaint(obs, false);
            md.getModel().fireStateChangeEvent(StateEvents.create(md.getView(), obs));
        } else {
            // Cell path: after formatting, focus goes back to the main frame.
            formatHelper().enlargeFont();
            mainControl.getFrame().requestFocus();
        }
    }

    /**
     * 缩小字体。
     */
    @Override
    public void reduceFont() {
        // Same flow as enlargeFont, with false passed to the size change and its own undo label.
        if (mainControl.getActionManager().isMode(0x14000)) {
            IShapeMediator md = mainControl.getShapeMediator();
            ISolidObject[] obs = md.getSelectedObjects();
            if (obs == null) {
                return;
            }

            DocumentView editor = EditorLocator.findEditor(obs);
            if (editor == null) {
                return;
            }
            editor.getDocument();

            if (md.getView().getEditMode() != 1) {
                editor.startEdit();

                SolidContentInterface cnt;
                for (int i = obs.length; --i >= 0; ) {
                    cnt = obs[i].getDataByPointer();
                    if (cnt instanceof MediaObjectData) {
                        MediaObjectData data = (MediaObjectData) cnt;
                        editor = data.getEditor();
                        if (editor == null) {
                            return;
                        }

                        TextDocument doc = editor.getDocument();
                        FormulaCell cell = data.getCell();
                        PrintSettings.changeFontSize(doc, cell.getStart(doc), cell.getEnd(doc), false);
                    }
                }

                editor.commitEdit("缩小字体");
                editor.refreshEditor();
            } else {
                editor.getDocumentHandler().changeFontSize(editor, false);
                editor.refreshEditor();
            }
            md.synchronizeState(obs);
            md.getView().repaint(obs, false);
            md.getModel().fireStateChangeEvent(StateEvents.create(md.getView(), obs));
        } else {
            formatHelper().reduceFont();
            mainControl.getFrame().requestFocus();
        }
    }

    /**
     * 自动换行。
     */
    public void setWrapText(boolean wrapText) {
        formatHelper().setWrapText(wrapText);
    }

    /**
     * 缩进级别。
     */
    public void setIndent(int indent) {
        // The chart path sends ChartFormatter.setIndent sub-code 0 with the explicit indent, where
        // the relative commands send -1.
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setIndent(chart, 0, indent);
        } else {
            formatHelper().setIndent(indent);
        }
    }

    /**
     * 增加缩进。
     */
    public void increaseIndent() {
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setIndent(chart, 1, -1);
        } else {
            formatHelper().increaseIndent();
        }
    }

    /**
     * 右对齐。
     */
    public void alignRight() {
        // The chart alignment codes are 0 left, 1 center, 2 right and 3 justify, all with category
        // argument 7. These return without the explicit refresh that setVerticalAlign does.
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setAlignment(chart, 2, 7);
            return;
        }
        formatHelper().alignRight();
    }

    /**
     * 居中对齐。
     */
    public void alignCenter() {
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setAlignment(chart, 1, 7);
            return;
        }
        formatHelper().alignCenter();
    }

    /**
     * 左对齐。
     */
    public void alignLeft() {
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setAlignment(chart, 0, 7);
            return;
        }
        formatHelper().alignLeft();
    }

    /**
     * 两端对齐。
     */
    public void alignJustify() {
        ChartControl chart = null;
        if ((chart = (ChartControl) ObjectFactory.getChart(mainControl, false, false)) != null && chart.getSelectedIndex() >= 0) {
            ChartFormatter.setAlignment(chart, 3, 7);
            return;
        }
        formatHelper().alignJustify();
    }

    /**
     * 显示/隐藏单元格网格线。
     */
    public void setGridVisible(boolean visible) {
        // Sets the flag on the workbook, refreshes the active document's view and stores it in
        // settings. Only when hosted is it also pushed through GridSync.
        SheetView sv = mainControl.getActiveView();
        sv.getWorkbook().setGridVisible(visible);
        DocumentModel m = mainControl.getDocumentControl().getActiveDocument();
        m.refreshView();
        mainControl.getSettings().gridVisible = visible;
        if (mainControl.isHosted() == true) {
            GridSync.setGridVisible(visible);
        }
    }

    /**
     * 切换命令状态。
     */
    @Override
    public void toggleCommand(int id, boolean down) {
        // The superclass toggles first. Only a press (down) then clears the comment bean and
        // selection and repaints the whole view, when a view exists.
        super.toggleCommand(id, down);
        if (down) {
            SheetView sheetView = mainControl.getActiveView();
            if (sheetView != null) {
                sheetView.getCommentManager().removeBean();
                sheetView.getCommentManager().deSelectAll();
                sheetView.repaintAll(true);
            }
        }
    }

    /**
     * 修改/删除批注
     */
    @Override
    public void finishComment(boolean delete) {
        // With no active view nothing happens, including no action refresh.
        SheetView sheetView = mainControl.getActiveView();
        if (sheetView == null) {
            return;
        }
        // Any comment text edit in progress is stopped before the bean is removed or the selection
        // changes.
        if (sheetView.isEditingComment()) {
            sheetView.stopCommentEdit();
        }

        if (delete) {
            sheetView.getCommentManager().removeBean();
            sheetView.repaintAll(true);
        } else {

            // Finishing rather than deleting ends general editing, restores the ready status and
            // clears the editingComment flag.
            mainControl.stopEditing();
            showReady();
            mainControl.editingComment = false;

            // isAllComment stays true for a null or empty selection and when every object has type
            // 8. For example types [8, 8] lead to deselecting all, while [8, 3] lead to selecting
            // in the comment editor with a null object.
            ISolidObject[] isSelectedObjects = sheetView.getCommentMediator().getSelectedObjects();
            boolean isAllComment = true;
            if (isSelectedObjects != null) {
                for (int k = 0; k < isSelectedObjects.length; k++) {
                    if (isSelectedObjects[k].getObjectType() != 8) {
                        isAllComment = false;
                        break;
                    }
                }
            }
            if (isAllComment) {
                sheetView.getCommentManager().deSelectAll();
                sheetView.repaintAll(true);
            } else {
                mainControl.getCommentEditor().select(sheetView.getCommentSheet(), null);
                sheetView.getCommentPane().repaint();
            }
        }
        // 刷新命令
        mainControl.getActionManager().refresh();
        // Both paths refresh the action manager, and toolbar item 341 is marked selected exactly
        // when this was a delete.
        mainControl.getToolbar().setSelected(341, delete);
    }

    /**
     * 编辑批注内容。
     */
    @Override
    public void editComment() {
        // Exactly one filtered selected object of type 8 opens the comment editor on that object's
        // data. Any other selection inserts a comment instead.
        IShapeMediator md = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = md.getSelectedObjects();
        selectedObjects = SelectionUtil.filter(selectedObjects);
        if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 8) {
            mainControl.getCommentEditor().show();
            mainControl.getCommentEditor().edit(selectedObjects[0].getCellObjectSheet(), (ObjectValue) selectedObjects[0].getDataByPointer());
        } else {
            mainControl.insertComment(true);
        }
    }

    /**
     * 插入超链接。
     */
    @Override
    public void insertHyperlink() {
        // Picks the link target id in order: a single filtered selected object of type 8 gives its
        // object id, an ObjectValue currentTarget gives its id, and otherwise -1 is used.
        Object ob = null;
        IShapeMediator md = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = md.getSelectedObjects();
        selectedObjects = SelectionUtil.filter(selectedObjects);
        if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 8) {
            LinkUtil.insertLink(mainControl, mainControl.getDocumentControl().getActiveDocument().getWorkbook().getLinkContext(), selectedObjects[0].getObjectID());
        } else {
            // The controller at index 0 is cast to AttributeController to read its current target.
            ob = ((AttributeController) (mainControl.getActionManager().getController(null, 0))).currentTarget;
            if (ob instanceof ObjectValue) {
                ObjectValue ov = (ObjectValue) ob;
                LinkUtil.insertLink(mainControl, mainControl.getDocumentControl().getActiveDocument().getWorkbook().getLinkContext(), ov.getId());
            } else {
                LinkUtil.insertLink(mainControl, mainControl.getDocumentControl().getActiveDocument().getWorkbook().getLinkContext(), -1);
            }
        }
    }

    /**
     * 执行菜单命令。
     */
    @Override
    public boolean perform(final int id, int subId, EMenuItem item,
                           int code, int status) {
        // Returns true for every id it handles, including 287 which does nothing, and false for
        // any other id.
        switch (id) {
            case 285: {
                Workbook book = mainControl.getDocumentControl().getActiveDocument().getWorkbook();
                // Paste options are stored from subId and code before pasting. Workbook messages
                // are then switched off for the paste and the earlier setting is put back, not
                // forced on.
                book.getPasteOptions().set(subId, code);
                boolean useInternalMessage = book.isMessageEnabled();
                book.setMessageEnabled(false);
                PasteHandler.pasteFromClipboard(book, book.getActiveSheet(), book.getSelectedIndexes(), book.getActiveSheet().getSelectedRanges());
                book.setMessageEnabled(useInternalMessage);
                return true;
            }
            case 286: {
                Workbook book = mainControl.getDocumentControl().getActiveDocument().getWorkbook();
                book.getPasteOptions().set(subId, code);
                boolean useInternalMessage = book.isMessageEnabled();
                book.setMessageEnabled(false);
                PasteHandler.pasteSpecial(book, book.getActiveSheet(), book.getSelectedIndexes(), book.getActiveSheet().getSelectedRanges());
                book.setMessageEnabled(useInternalMessage);
                return true;
            }
            // Handled with no action so the id counts as processed.
            case 287:
                return true;
            case 295:
                // 样式
                IShapeMediator md = mainControl.getShapeMediator();
                // Edit mode 2 forwards the item to doSpecial with code 295. Otherwise the item
                // must be a combo whose selected text names the cell style to apply.
                if (md.getView().getEditMode() == 2) {
                    mainControl.getActionManager().doSpecial(11, 295, -1, item);
                } else {
                    String text = (String) ((EComboItem) item).getSelectedItem();
                    SheetView sv = mainControl.getActiveView();
                    CellFormatActions.applyCellStyle(sv.getWorkbook(), text);
                    // The status bar is refreshed only when its mode for this control is non-zero.
                    if (mainControl.getStatusBar().getMode(mainControl) != 0) {
                        mainControl.getStatusBar().update(sv.getViewIndex(), sv.getWorkbook().getActiveSheet());
                    }
                }
                return true;
            case 302:
                // 自动换行
                setWrapText(status != 0);
                return true;
            case 303:
                // 对齐方式
                if (subId == 411) {
                    // subId 411 reapplies the alignment last shown on the toolbar. Any other subId
                    // records the new code as the toolbar's index and value.
                    code = mainControl.getToolbar().getActionValue(id, -1);
                } else {
                    mainControl.getToolbar().setIndex(id, code);
                    mainControl.getToolbar().setValue(id, code);
                }
                // 0 left, 1 center, 2 right; any other code means justify.
                switch (code) {
                    case 0:
                        // 左对齐
                        alignLeft();
                        break;
                    case 1:
                        // 居中
                        alignCenter();
                        break;
                    case 2:
                        // 右对齐
                        alignRight();
                        break;
                    default:
                        // 两端对齐
                        alignJustify();
                }
                return true;
            case 304:
                // Code 1 applies the scope with the column flag taken from status, code 3 applies
                // the column scope, and code 2 resets it. Other codes do nothing but still return
                // true.
                if (code == 1) {
                    applyFormatScope(true, status != 0);
                } else if (code == 3) {
                    applyFormatScope(false, true);
                } else if (code == 2) {
                    resetFormat();
                }
                return true;
            case 305:
                applyDefaults();
                return true;
            case 306:
                // 显示/隐藏网格线
                setGridVisible(status != 0);
                return true;
            case 307:
                // subId 430 increases the indent; any other subId grows the font. Case 309 pairs
                // subId 432 with shrinking and otherwise resets the size.
                if (subId == 430) {
                    increaseIndent();
                } else {
                    growFont();
                }
                return true;
            case 308:
                // 缩进级别
                setIndent(code);
                return true;
            case 309:
                if (subId == 432) {
                    shrinkFont();
                } else {
                    resetFontSize();
                }
                return true;
            case 319:
                // Any subId other than 449 remembers the code as the border type and shows it on
                // the toolbar. subId 449 reuses the remembered type.
                if (subId != 449) {
                    mainControl.getSettings().borderType = code;
                    mainControl.getToolbar().setValue(id, code);
                } else {
                    code = mainControl.getSettings().borderType;
                }
                setFillColor(code, null);
                return true;
            case 328:
                chartHelper().editChartData(mainControl);
                return true;
            case 329:
                // 选择数据系列产生方式
                EComboItem cbo = (EComboItem) item;
                // Text that is not in the combo's list (index -1) sets property 114 to null and
                // changes nothing else.
                String m = (String) cbo.getSelectedItem();
                int index = cbo.getIndex(m);
                if (index == -1) {
                    item.setProperty(114, null);
                    return true;
                }
                chartHelper().setSeriesSource(mainControl, m);
                return true;
            case 330:
                // 修改图表类型
                if (code != 0) {
                    // A non-zero code keeps only its low four bits, so 0x23 becomes 3, and that
                    // value is shown on the toolbar. A zero code reuses the toolbar's current
                    // value.
                    code = code & 0x0f;
                    mainControl.getToolbar().setValue(id, code);
                } else {
                    code = mainControl.getToolbar().getActionValue(id, -1);
                }
                ChartCommands.changeChartType(mainControl, code);
                return true;
            case 331:
                // 编辑对象
                editSelectedObject();
                return true;
            case 332:
                // 显示分类轴标志
                chartHelper().showCategoryAxis(mainControl, status != 0);
                return true;
            case 333:
                // 显示数据系列名称
                chartHelper().showSeriesName(mainControl, status != 0);
                return true;
            case 334:
            case 335:
                // 选择水平轴还是垂直轴
                boolean select2 = id == 334;
                // The two buttons are kept opposite. For example, pressing 335 when selectAxis
                // returns true selects 335 and clears 334, and pressing 335 when it returns false
                // selects 334 and clears 335.
                boolean xaxis = ChartCommands.selectAxis(mainControl, select2);
                mainControl.getToolbar().setSelected(334, xaxis ? select2 : !select2);
                mainControl.getToolbar().setSelected(335, xaxis ? !select2 : select2);
                return true;
            case 336:
            case 337:
                // 显示水平轴或垂直轴的标题
                boolean select = id == 336;
                if (select)
                    chartHelper().showHorizontalAxisTitle(mainControl, status != 0);
                else
                    chartHelper().showVerticalAxisTitle(mainControl, status != 0); // 垂直轴
                // Turning a title off sets index -1 on both title items; otherwise both get the
                // incoming code.
                if (status == 0) code = -1;
                mainControl.getToolbar().setIndex(337, code);
                mainControl.getToolbar().setIndex(336, code);
                return true;
            case 391:
                // 选择全部批注
                mainControl.getActiveView().getCommentManager().showSelectComment();
                return true;
            case 393:
                // After the removal, any pending paste is cancelled.
                mainControl.getActiveView().getCommentManager().removeComment(false, mainControl.getActiveView());
                PasteHandler.cancelPaste(mainControl);
                return true;
            case 409:
                // 上一条批注
                mainControl.getActiveView().getCommentManager().selectPreviousComment();
                // Focus goes back to the frame so keyboard commands keep working after moving
                // between comments.
                mainControl.getFrame().requestFocus();
                return true;
            case 410:
                // 下一条批注
                mainControl.getActiveView().getCommentManager().selectNextComment();
                mainControl.getFrame().requestFocus();
                return true;
            case 572:
                // 格式设置
                new FormatDialog(mainControl.getFrame(), mainControl.getDocumentControl().getActiveDocument(),
                        new FormatSettingsHandler(mainControl), 7).setVisible(true);
                return true;
            case 575: {
                // 特殊粘贴
                Workbook wb = mainControl.getDocumentControl().getActiveDocument().getWorkbook();
                // A missing workbook or active sheet ends the command quietly, still reporting it
                // as handled.
                if (wb == null) {
                    return true;
                }
                SheetModel sheet = wb.getActiveSheet();
                if (sheet == null) {
                    return true;
                }
                int[] indexs = wb.getSelectedIndexes();
                Vector objs = sheet.getSelectedRanges();

                // The options are stored with the incoming code before the code is remapped below.
                wb.getPasteOptions().set(subId, code);

                boolean useInternalMessage = wb.isMessageEnabled();
                wb.setMessageEnabled(false);

                // subIds 1413 to 1417 map to codes 0, 1, 2, 4 and 3. Any other subId keeps the
                // incoming code.
                if (subId == 1413) {
                    code = 0;
                } else if (subId == 1414) {
                    code = 1;
                } else if (subId == 1415) {
                    code = 2;
                } else if (subId == 1416) {
                    code = 4;
                } else if (subId == 1417) {
                    code = 3;
                }
                // Code 4 becomes 7. Code 3 sends 0 with the last flag true, and any other value
                // sends l + 1. For example 1413 gives 1, 1416 gives 8, and 1417 gives 0 with the
                // flag set.
                int l = code == 4 ? 7 : code;
                PasteHandler.pasteSelection(wb, sheet, indexs, objs, l == 3 ? 0 : l + 1, 0, false, l == 3);
                wb.setMessageEnabled(useInternalMessage);
                return true;
            }
            case 576:
                // Code 0 means reuse: it stays 0 when toolbar item 576 has property 8 set, and
                // otherwise takes the remembered scaleType. A non-zero code becomes the new
                // remembered scaleType.
                if (code == 0) {
                    code = mainControl.getToolbar().getProperty(576, 8) != null ? 0 : mainControl.getSettings().scaleType;
                } else {
                    mainControl.getSettings().scaleType = code;
                }
                applyFontSize(code);
                return true;
            case 651:
                applyFill(code);
                return true;
            case 714:
                SheetView sv = mainControl.getActiveView();
                ReferenceInput input = new ReferenceInput(sv.getWorkbook());
                String refString = (String) ((EComboItem) item).getSelectedItem();
                // The reference text from the name combo is resolved against the active workbook.
                // The combo text is then set back to the reference of the active cell.
                input.resolveText(refString, false);
                int row = sv.getActiveRow();
                int col = sv.getActiveColumn();
                mainControl.getToolbar().setProperty(714, 7, -1, ValueUtil.toReference(0, 0, col, row, 1, 1, true, EmbedSSUtil.isSupported()));
                return true;
            case 740:
                // Flips panel 37 between shown and hidden.
                mainControl.panels.setVisible(37, !mainControl.panels.isVisible(37));
                return true;
            case 742:
                // Cases 742 and 743 set toolbar item 741 to 0 and 1.
                mainControl.getToolbar().setValue(741, 0);
                return true;
            case 743:
                mainControl.getToolbar().setValue(741, 1);
                return true;
            case 843:
                SheetView sview = mainControl.getActiveView();
                // The filter panel of the active view is fetched with false and told to select the
                // code.
                sview.getFilterPanel(false).select(code);
                return true;
            // Unknown ids return false so the caller can handle them.
            default:
                return false;
        }
    }

    /**
     * Sub-command 320 sets the font color from op2 and returns this handler; every other op1 goes
     * to the superclass.
     */
    @Override
    public Object doSpecial(int op1, int op2, Object op3) {
        switch (op1) {
            case 320:
                // 设置字体颜色
                formatHelper().setFontColor(op2);
                return this;
            default:
                return super.doSpecial(op1, op2, op3);
        }
    }

    /**
     * 编辑对象。
     */
    public void editSelectedObject() {
        DocumentModel doc = mainControl.getDocumentControl().getActiveDocument();
        Workbook wb = doc.getWorkbook();
        SheetModel sheet = wb.getActiveSheet();
        // Objects are fetched through the sheet's object store with call code 8 and then filtered.
        ISolidObject[] objs = (ISolidObject[]) sheet.getObjectStore().call(8, null);
        objs = SelectionUtil.filter(objs);
        // Only one selected object of type 14 is activated, on the sheet's index. The action (13,
        // 815) is performed in every case.
        if (objs != null && objs.length == 1 && objs[0].isSelected()
                && objs[0].getObjectType() == 14) {
            doc.getObjectManager().activate(sheet.getIndex(), objs[0]);
        }
        mainControl.getActionManager().perform(13, 815, -1, null, 2, 0);
    }

    /**
     * 填充。
     */
    private void applyFill(int cmd) {
        // fc starts from the fill color in settings. The branches replace it with an attribute
        // index, and that final index is applied to the workbook selection.
        Workbook wb = mainControl.getActiveView().getWorkbook();
        AttributeTable ba = wb.getAttributeTable();
        int fc = mainControl.getSettings().fillColor;
        int oc = fc;
        // Code 0 reapplies the color held in toolbar property 9 of item 651.
        if (cmd == 0) {
            Object clr = mainControl.getToolbar().getProperty(651, 9);
            if (clr != null) {
                if (clr instanceof Color) {
                    fc = FillAttributes.addColor(
                            ba, 268435479, -1, (Color) clr);
                }
            } else {
                fc = FillAttributes.addColor(
                        ba, 268435479, -1, (Color) clr);
            }
        } else {
            // Only the low six bits pick the action, so 69 acts as 5. Values below 40 index
            // ColorPalette.colors, 40 sets no fill, 41 opens a color picker, 42 opens the texture
            // dialog, and 43 to 63 keep the current fill.
            int color = cmd & 63;
            Color clr = null;
            if (color < 40) {
                clr = ColorPalette.colors[color];
                fc = FillAttributes.addColor(ba, 268435479, -1, clr);
            } else if (color == 40) {
                fc = FillAttributes.addNone(ba, 268435479, -1, false);
            } else if (color == 41) {
                // The current fill is registered in the attribute table when it is missing, so the
                // picker can be seeded with its color.
                if (fc != -1 && FillAttributes.indexOf(ba, 268435479, fc) == -1) {
                    FillAttributes.register(ba, 268435479, fc);
                }
                clr = ColorPicker.pick(0, mainControl.getFrame(), "颜色", FillAttributes.getColor(ba, 268435479, fc, null, 0, 1));
                fc = FillAttributes.addColor(ba, 268435479, -1, clr);
                if (clr == null) {
                    return;
                }
            } else if (color == 42) {
                // The last argument is 0 when selectSize is positive. Otherwise viewMode 0 to 2
                // gives viewMode + 1, viewMode 3 gives 2, and anything else gives 4. For example
                // viewMode 1 gives 2 and viewMode 5 gives 4.
                TextureDialog tdialog = new TextureDialog(mainControl, mainControl.getFrame(), ba, "填充效果", fc, null,
                        mainControl.getSelectionInfo().selectSize > 0 ? 0
                        : mainControl.viewMode >= 0 && mainControl.viewMode <= 2 ? mainControl.viewMode + 1
                        : mainControl.viewMode == 3 ? 2 : 4);
                fc = tdialog.showTextureDialog();
                // Cancelling the texture dialog returns before the toolbar or the cells are
                // touched.
                if (tdialog.isOK == false) {
                    fc = oc;
                    return;
                }
            }
            // Every non-zero command that gets here clears the toolbar's stored color and text for
            // item 651.
            mainControl.getToolbar().setProperty(651, 9, -1, null);
            mainControl.getToolbar().setText(651, "", null);
        }
        formatHelper().setFill(wb, fc, 0);
    }

    /**
     * 字符缩放。
     */
    protected void applyFontSize(int cmd) {
        // Selected objects and comments are fetched with argument 2, and an empty or null result
        // is a no-op. Edit mode 0 scales through a ReferenceParser applied with undo, edit mode 1
        // passes the raw cmd to the live editor, and other modes do nothing.
        IShapeMediator md = mainControl.getShapeMediator();
        ISolidObject[] objs = md.getSelectedObjectsAndComment(2);
        if (objs == null || objs.length == 0) {
            return;
        }
        int editMode = md.getView().getEditMode();
        if (editMode == 0) {
            Component frame = EditorSupport.getEditComponent(mainControl, md);
            // Without an edit component only a change event is fired.
            if (frame == null) {
                md.fireChangeEvent(objs, -1);
                return;
            }
            boolean shouldActiveEdit = false;
            ScaleHelper scale = PrintSettings.getScaleHelper(mainControl, md);
            ReferenceParser par = new ReferenceParser();
            // Codes 1 to 8 set scales 2, 1.5, 1, 0.9, 0.8, 0.66, 0.5 and 0.33. Any other code
            // leaves the parser unchanged, yet it is still applied and the change event still
            // fires.
            switch (cmd) {
                case 1:
                    scale.setScale(par, 2f);
                    break;
                case 2:
                    scale.setScale(par, 1.5f);
                    break;
                case 3:
                    scale.setScale(par, 1f);
                    break;
                case 4:
                    scale.setScale(par, 0.9f);
                    break;
                case 5:
                    scale.setScale(par, 0.8f);
                    break;
                case 6:
                    scale.setScale(par, 0.66f);
                    break;
                case 7:
                    scale.setScale(par, 0.5f);
                    break;
                case 8:
                    scale.setScale(par, 0.33f);
                    break;
                default:
                    break;
            }
            // The attributes are applied to all objects as one undoable step labelled with the
            // character-scale text.
            PrintSettings.applyAttributes(frame, objs, par, 0, PrintSettings.getUndoManager(mainControl, md), "字符缩放");
            if (shouldActiveEdit) {
                md.getView().beginEdit(objs[0]);
            }
            md.fireChangeEvent(objs, -1);
        } else if (editMode == 1) {
            // In text-edit mode, a missing active editor makes this a no-op.
            DocumentView editor = EditorSupport.getActiveEditor(mainControl);
            if (editor == null) {
                return;
            }
            editor.getDocumentHandler().scaleCharacters(editor, cmd);
        }
    }

    public void applyFormatScope(boolean cell, boolean column) {
        // Returns quietly when there is no active view. resetFormat and applyDefaults below call
        // the active view directly.
        SheetView sv = mainControl.getActiveView();
        if (sv != null) {
            sv.applyScope(cell, column);
        }
    }

    public void resetFormat() {
        mainControl.getActiveView().resetScope();
    }

    public void applyDefaults() {
        mainControl.getActiveView().applyDefaults();
    }
}
