package app.mailmerge.ui;

import app.controls.image.ImageButtonUI;
import app.controls.image.ImageToggleButton;
import app.resources.icons.print.EnvelopeIcons;
import app.sheet.control.command.CommandHandler;
import app.writer.view.WordView;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.file.print.PrintSetup;
import emo.system.ImageResources;

import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

public class EnvelopeOptionsDialog extends EDialog implements ActionListener, EButtonGroupListener {
    private static final long serialVersionUID = 1L;
    private PrintController printSettings;
    private int y = 156;
    private static int stateId = 0;
    private ELabel printerLabel;
    private ELabel printerNameLabel;
    private ImageButtonUI envelopeUi;
    private ImageToggleButton[] envelopeButtons;
    private ERadioButton faceUpButton;
    private ERadioButton faceDownButton;
    private EButtonGroup faceGroup;
    private ECheckBox clockwiseBox;
    private ERadioButton portraitButton;
    private ERadioButton landscapeButton;
    private EButtonGroup envelopeGroup;
    private EButtonGroup orientationGroup;
    private FontMetrics fontMetrics;
    private boolean documentMode;
    private String printerName;
    private CommandHandler hostView;

    public EnvelopeOptionsDialog(Frame frame, boolean modal, PrintController printSettings) {
        this(frame, modal, printSettings, false, null);
    }

    public EnvelopeOptionsDialog(Dialog dialog, boolean modal, PrintController printSettings) {
        super(dialog, modal);
        this.setTitle("\u4fe1\u5c01\u9009\u9879");
        this.printSettings = printSettings;
        this.documentMode = false;
        this.initDialog();
    }

    public EnvelopeOptionsDialog(Frame frame, boolean modal,
                                 PrintController printSettings, boolean documentMode, CommandHandler hostView) {
        super(frame, modal);
        this.setTitle("\u4fe1\u5c01\u9009\u9879");
        this.hostView = hostView;
        this.printSettings = printSettings;
        this.documentMode = documentMode;
        this.initDialog();
    }

    private void initDialog() {
        this.fontMetrics = this.getFontMetrics(UIConstants.FONT);
        this.buildControls();
        this.ok = new EButton("\u786e\u5b9a", this.panel, 171, this.y - 22, this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, 253, this.y - 22, this);
        this.ok.addActionListener(this);
        stateId = this.init(stateId, 327, this.y);
        this.show();
    }

    private void buildControls() {
        this.printerName = PrintController.getCurrentPrinterName();
        int[] settings = this.printSettings.getEnvelopeFeed(this.printerName);
        int labelWidth = 8 + this.fontMetrics.stringWidth("\u6253\u5370\u673a:");
        this.printerLabel = new ELabel("\u6253\u5370\u673a:");
        this.printerLabel.added(this.panel, 8, 0);
        this.printerNameLabel = new ELabel(this.printerName == null ? "" : this.printerName);
        this.printerNameLabel.added(this.panel, labelWidth, 0);
        this.printerNameLabel.setSize(327 - labelWidth, 20);
        new ETitle("\u4fe1\u5c01\u9001\u7eb8\u65b9\u5f0f", 319).added(this.panel, 8, 20);
        if (this.envelopeUi == null) {
            this.envelopeUi = new ImageButtonUI((byte) 6);
        }
        this.envelopeButtons = new ImageToggleButton[6];
        this.envelopeButtons[0] = new ImageToggleButton('\u0001', false, 0);
        this.envelopeButtons[1] = new ImageToggleButton('\u0001', false, 1);
        this.envelopeButtons[2] = new ImageToggleButton('\u0001', false, 2);
        this.envelopeButtons[3] = new ImageToggleButton('\u0001', false, 3);
        this.envelopeButtons[4] = new ImageToggleButton('\u0001', false, 4);
        this.envelopeButtons[5] = new ImageToggleButton('\u0001', false, 5);
        int[] feedTable = pickFeedTable(settings[1], settings[2]);
        if (feedTable == null) {
            feedTable = EnvelopeIcons.FACE_UP;
        }

        for (int i = 0; i < 6; ++i) {
            this.envelopeButtons[i].setImage(ImageResources.getIcon(feedTable[i]));
            this.envelopeButtons[i].setUI(this.envelopeUi);
            this.envelopeButtons[i].added(this.panel, 16 + 52 * (i % 7), 40, 42, 46, this);
            this.envelopeButtons[i].setGroupTitle("\u4fe1\u5c01\u9001\u7eb8\u65b9\u5f0f");
        }

        int[] feedOrder = new int[]{0, 1, 2, 3, 4, 5};

        // Face-down feeding maps the stored feed mode to a different button
        if (settings[1] == 1) {
            feedOrder = new int[]{2, 1, 0, 5, 4, 3};
        }

        this.envelopeButtons[feedOrder[settings[0]]].setSelected(true);
        this.envelopeGroup = new EButtonGroup(this.envelopeButtons, this, null);
        int faceBtnWidth = this.fontMetrics.stringWidth("\u6b63\u9762\u5411\u4e0a(U)");
        this.faceUpButton = new ERadioButton("\u6b63\u9762\u5411\u4e0a(U)", settings[1] == 0, 'U');
        this.faceUpButton.added(this.panel, 16, 89);
        faceBtnWidth = this.fontMetrics.stringWidth("\u6b63\u9762\u5411\u4e0b(D)");
        this.faceDownButton = new ERadioButton("\u6b63\u9762\u5411\u4e0b(D)", settings[1] != 0, 'D');
        this.faceDownButton.added(this.panel, 156, 89);
        this.faceGroup = new EButtonGroup(new ERadioButton[]{this.faceUpButton, this.faceDownButton}, this, this);
        this.clockwiseBox = new ECheckBox("\u987a\u65f6\u9488\u65cb\u8f6c(C)", settings[2] == 0, 'C', this, null);
        faceBtnWidth = this.fontMetrics.stringWidth("\u987a\u65f6\u9488\u65cb\u8f6c(C)");
        this.clockwiseBox.added(this.panel, 16, 112);
        new ETitle("\u6240\u9009\u6253\u5370\u673a A4 \u7eb8\u9001\u7eb8\u65b9\u5f0f", 319).added(this.panel, 8, this.y - 20);
        Hashtable lockedPrinters = this.printSettings.getSetup(1).getFeedOrientations();
        boolean portraitSelected = true;
        if (lockedPrinters != null && this.printerName != null && lockedPrinters.get(this.printerName) != null) {
            portraitSelected = (Integer) lockedPrinters.get(this.printerName) != 1;
        }

        this.portraitButton = new ERadioButton("\u7eb5\u5411\u9001\u7eb8(P)", portraitSelected, 'P');
        this.portraitButton.added(this.panel, 16, this.y);
        this.landscapeButton = new ERadioButton("\u6a2a\u5411\u9001\u7eb8(L)", !portraitSelected, 'L');
        this.landscapeButton.added(this.panel, 163, this.y);
        this.orientationGroup = new EButtonGroup(new ERadioButton[]{this.portraitButton, this.landscapeButton}, this, this);
        this.clockwiseBox.addActionListener(this);
        this.y += 52;
    }

    public static int[] pickFeedTable(int faceDown, int clockwise) {
        int[] feedTable = null;

        if (faceDown == 0) {
            if (clockwise == 0) {
                feedTable = EnvelopeIcons.FACE_UP_CLOCKWISE;
            } else {
                feedTable = EnvelopeIcons.FACE_UP;
            }
        } else if (clockwise == 0) {
            feedTable = EnvelopeIcons.FACE_DOWN_CLOCKWISE;
        } else {
            feedTable = EnvelopeIcons.FACE_DOWN;
        }

        return feedTable;
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == this.ok) {
            this.close();
            int[] feedTable = new int[]{0, 1, 2, 3, 4, 5};
            if (this.faceGroup.getSelectIndex() == 1) {
                feedTable = new int[]{2, 1, 0, 5, 4, 3};
            }

            this.printSettings.setEnvelopeFeed(
                    new int[]{feedTable[this.envelopeGroup.getSelectIndex()],
                            this.faceGroup.getSelectIndex(),
                            this.clockwiseBox.isSelected() ? 0 : 1});
            int orientationIndex = this.orientationGroup.getSelectIndex();
            if (orientationIndex != -1 && this.printerName != null) {
                PrintSetup settingsStore = this.printSettings.getSetup(1);
                Hashtable lockedPrinters = settingsStore.getFeedOrientations();
                if (lockedPrinters == null) {
                    lockedPrinters = new Hashtable();
                }

                lockedPrinters.put(this.printerName, orientationIndex);
                settingsStore.setFeedOrientations(lockedPrinters);
            }

            if (this.documentMode && this.printSettings.getDocument().getView() instanceof WordView) {
                this.hostView.execute(this.printSettings, 71, 0);
            }

        } else if (source == this.clockwiseBox) {
            int[] feedTable = null;
            if (this.clockwiseBox.isSelected()) {
                if (this.faceUpButton.isSelected()) {
                    feedTable = EnvelopeIcons.FACE_UP_CLOCKWISE;
                } else {
                    feedTable = EnvelopeIcons.FACE_DOWN_CLOCKWISE;
                }
            } else if (this.faceUpButton.isSelected()) {
                feedTable = EnvelopeIcons.FACE_UP;
            } else {
                feedTable = EnvelopeIcons.FACE_DOWN;
            }

            for (int i = 0; i < 6; ++i) {
                this.envelopeButtons[i].setImage(ImageResources.getIcon(feedTable[i]));
            }

            this.repaint();
        }
    }

    public void selected(EButtonGroup buttonGroup, int selectedIndex) {
        if (buttonGroup == this.faceGroup) {
            int[] feedTable = null;
            if (selectedIndex == 0) {
                if (this.clockwiseBox.isSelected()) {
                    feedTable = EnvelopeIcons.FACE_UP_CLOCKWISE;
                } else {
                    feedTable = EnvelopeIcons.FACE_UP;
                }
            } else if (this.clockwiseBox.isSelected()) {
                feedTable = EnvelopeIcons.FACE_DOWN_CLOCKWISE;
            } else {
                feedTable = EnvelopeIcons.FACE_DOWN;
            }

            if (feedTable == null) {
                return;
            }

            for (int i = 0; i < 6; ++i) {
                this.envelopeButtons[i].setImage(ImageResources.getIcon(feedTable[i]));
            }

            this.repaint();
        }
    }

    @Override
    protected void extraAction() {
        this.ok.removeActionListener(this);
        this.clockwiseBox.removeActionListener(this);
        this.faceGroup.removeEButtonGroupListener(this);
        this.envelopeGroup.removeEButtonGroupListener(this);
        this.printSettings = null;
        this.printerLabel = null;
        this.printerNameLabel = null;
        this.envelopeUi = null;
        if (this.envelopeButtons != null && this.envelopeButtons.length == 6) {
            for (int i = 0; i < 6; ++i) {
                this.envelopeButtons[i] = null;
            }
        }

        this.envelopeButtons = null;
        this.faceUpButton = null;
        this.faceDownButton = null;
        this.faceGroup = null;
        this.clockwiseBox = null;
        this.envelopeGroup = null;
        this.fontMetrics = null;
        this.hostView = null;
    }
}
