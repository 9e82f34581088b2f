package app.filter.ui;

import app.doors.obj.FilterCriteria;
import app.model.sheet.SheetModel;
import app.style.IndexList;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * The colour choice of the AutoFilter drop-down ("filter by colour"): the cell fills and the font
 * colours found in the column (AutoFilter's last colour scan: getRowSet, getColorSet, with a
 * no-colour entry first when cells without one exist), drawn by PaintCellRenderer. OK hands the
 * filter a criteria (fill or font colour, or no colour) and clears its dialog-open flag, which
 * AutoFilter.chooseColorFilter reads as confirmed.
 */
public class ColorFilterDialog extends EDialog implements ActionListener {
    private static int sCopyCount;
    private static final String NO_COLOR = "No colour";
    SheetModel sheet;
    AutoFilter autoFilter;
    final PaintPicker picker = new PaintPicker();
    ERadioButton fillButton;
    ERadioButton fontButton;
    EList fillList;
    EList fontList;
    /** The colour of each list entry: a fill index or a font RGB; null for the no-colour entry. */
    private final Vector<Integer> fills = new Vector<>();
    private final Vector<Integer> fonts = new Vector<>();

    public ColorFilterDialog(SheetModel sheet, Object frame, int row, AutoFilter autoFilter) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.sheet = sheet;
        this.autoFilter = autoFilter;
        setTitle("Filter by Colour");
        Vector<Object> fillItems = new Vector<>();
        if (autoFilter.hasUnmatchedRows()) {
            fillItems.add(NO_COLOR);
            fills.add(null);
            picker.primaryPaints.add(null);
        }
        IndexList rowSet = autoFilter.getRowSet();
        for (int i = 0; rowSet != null && i < rowSet.size(); i++) {
            int index = rowSet.get(i);
            fillItems.add(Integer.valueOf(index));
            fills.add(index);
            picker.primaryPaints.add(sheet.getWorkbook().getResourceTable().getObject(268435479, index));
        }
        Vector<Object> fontItems = new Vector<>();
        if (autoFilter.hasColorBlank()) {
            fontItems.add(NO_COLOR);
            fonts.add(null);
            picker.secondaryPaints.add(null);
        }
        IndexList colorSet = autoFilter.getColorSet();
        for (int i = 0; colorSet != null && i < colorSet.size(); i++) {
            int rgb = colorSet.get(i);
            fontItems.add(Integer.valueOf(rgb));
            fonts.add(rgb);
            picker.secondaryPaints.add(new Color(rgb, true));
        }
        ButtonGroup group = new ButtonGroup();
        fillButton = new ERadioButton("Cell colour", !fills.isEmpty()).added(panel, 0, 0, 150);
        fontButton = new ERadioButton("Font colour", fills.isEmpty()).added(panel, 160, 0, 150);
        group.add(fillButton);
        group.add(fontButton);
        fillList = new EList(fillItems, 150, 120, true);
        fillList.setCellRenderer(new PaintCellRenderer(picker, 0));
        fontList = new EList(fontItems, 150, 120, true);
        fontList.setCellRenderer(new PaintCellRenderer(picker, 1));
        // a swatch entry has no text to give its row a height
        fillList.setFixedCellHeight(18);
        fontList.setFixedCellHeight(18);
        JScrollPane fillPane = new JScrollPane(fillList);
        fillPane.setBounds(0, 25, 150, 120);
        panel.add(fillPane);
        JScrollPane fontPane = new JScrollPane(fontList);
        fontPane.setBounds(160, 25, 150, 120);
        panel.add(fontPane);
        // choosing an entry of a list chooses its kind
        fillList.addListSelectionListener(e -> fillButton.setSelected(true));
        fontList.addListSelectionListener(e -> fontButton.setSelected(true));
        if (!fills.isEmpty()) {
            fillList.setSelectedIndex(0);
        } else if (!fonts.isEmpty()) {
            fontList.setSelectedIndex(0);
        }
        ok = new EButton(UIManager.getString("OptionPane.okButtonText"), panel, 150, 155, this);
        ok.addActionListener(this);
        cancel = new EButton(UIManager.getString("OptionPane.cancelButtonText"), panel, 230, 155, this);
        sCopyCount = init(sCopyCount, 310, 180);
    }

    /** Chooses the entry OK will pass: of the cell fills or of the font colours, by list index. */
    public void setChoice(boolean fill, int index) {
        (fill ? fillList : fontList).setSelectedIndex(index);
        (fill ? fillButton : fontButton).setSelected(true);
    }

    public void actionPerformed(ActionEvent e) {
        boolean fill = fillButton.isSelected();
        EList list = fill ? fillList : fontList;
        Vector<Integer> colors = fill ? fills : fonts;
        int index = list.getSelectedIndex();
        if (index < 0 || index >= colors.size()) {
            return;
        }
        Integer color = colors.get(index);
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColor(color == null ? -1 : color);
        criteria.setNoColor(color == null);
        criteria.setFillColor(fill);
        criteria.setCellColorRule(fill);
        criteria.setFontColorRule(!fill);
        autoFilter.setDialogOpen(false);
        autoFilter.setCurrentCriteria(criteria);
        close();
    }
}
