/*
 * Builds and drives the error-alert page of the data validation dialog: a switch to show alerts, a
 * style combo, a title field and a message area. initComponents must receive a ValidityDialog,
 * because initControls reads the stored settings from its validation object once the controls
 * exist. The switch enables or disables the other controls and the combo picks the icon, while
 * validateInput bounds the text lengths before the dialog accepts them.
 */
package app.sheet.validation;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.system.ImageResources;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ErrorAlertPanel extends EPanel implements ItemListener, ActionListener {

	private ELabel iconLabel;
	private ETitle headerTitle;
	protected EComboBox severityCombo;
	protected ECheckBox enableCheck;
	protected ETextField titleField;
	protected ETextArea messageArea;

	public ErrorAlertPanel() {
		super(null);
	}

	@Override
	public void initComponents(EDialog dialog) {
		this.initControls((ValidityDialog) dialog);
	}

	/**
	 * 初始化控件
	 * 
	 * @param parent 所属对话框
	 */
	private void initControls(ValidityDialog parent) {
		EPanel panel = this;
		// k and m are the running x and y; the first two rows each advance m by 23, and the
		// message area sits 46 below the title field.
		int k = 5; // initialize X location
		int m = 5; // initialize Y location
		enableCheck = new ECheckBox(" 输入无效数据时显示出错警告(S) ", true, 'S', parent);
		enableCheck.added(this, k, m);
		enableCheck.addActionListener(this);
		m += 23;

		// title bar title
		headerTitle = new ETitle(" 输入无效数据时显示下列出错警告", 387);
		headerTitle.added(panel, k, m);
		m += 23;

		severityCombo = new EComboBox(new String[] { "终止", "警告", "信息", }, 111);
		ELabel styleLabel = new ELabel("样式(Y):", 'Y');
		severityCombo.added(panel, k + 15, m, styleLabel, -1, parent);
		severityCombo.addItemListener(this);
		iconLabel = new ELabel();
		// The icon label gets fixed bounds rather than the running coordinates.
		EBeanUtilities.added(iconLabel, this, k + 45, 120, 74, 44);

		k += 130;
		titleField = new ETextField(null, 236);
		ELabel titleLabel = new ELabel("标题(T):", 'T');
		titleField.added(panel, k + 1, m, titleLabel, -1, parent);
		titleField.setLimit(-31);
		m += 46;
		messageArea = new ETextArea(236, 80, true);
		ELabel messageLabel = new ELabel("出错信息(E):", 'E');
		messageArea.added(panel, k + 1, m, messageLabel, -1, parent);
		// 设置警告图标
		updateIcon();
		// Stored settings are loaded after the icon exists; a change of selected index reaches
		// itemStateChanged, so the icon follows the stored style, and updateEnabledState then
		// applies the switch.
		enableCheck.setSelected(parent.validation.isShowErrorAlert());
		severityCombo.setSelectedIndex(parent.validation.getErrorStyle());
		titleField.setText(parent.validation.getErrorTitle());
		messageArea.setText(parent.validation.getErrorMessage());
		updateEnabledState();
	}

	/**
	 * An unchecked switch removes the icon and disables the three inputs; checking it restores the
	 * icon for the current style.
	 */
	protected void updateEnabledState() {
		boolean enabled = enableCheck.isSelected();
		if (!enabled) {
			iconLabel.setIcon(null);
		} else {
			updateIcon();
		}
		severityCombo.setEnabled(enabled);
		titleField.setEnabled(enabled);
		messageArea.setEnabled(enabled);
	}

	protected void resetToDefaults() {
		enableCheck.setSelected(true);
		severityCombo.setSelectedIndex(0);
		titleField.setText("");
		messageArea.setText("");
		updateEnabledState();
	}

	// 监听样式列表框的改变
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() != severityCombo) {
			return;
		}
		updateIcon();
	}

	/**
	 * Index 0 uses resource 1055, index 1 uses 1063, and any other index uses 1050.
	 */
	private void updateIcon() {
		int selectedIndex = severityCombo.getSelectedIndex();
		int iconResID = 1050;
		if (selectedIndex == 0) {
			iconResID = 1055;
		} else if (selectedIndex == 1) {
			iconResID = 1063;
		}
		iconLabel.setIcon(ImageResources.getIcon(iconResID, true));
	}

	/**
	 * Only the switch registers this listener; focus is returned to it after a toggle.
	 */
	public void actionPerformed(ActionEvent e) {
		updateEnabledState();
		if (e.getSource() == enableCheck) {
			enableCheck.grabFocus();
		}
	}

	/**
	 * A title over 30 characters or a message over 300 shows a warning, moves focus to that field
	 * and fails; before initControls has run, the check passes.
	 */
	boolean validateInput() {
		if (titleField != null) {
			if (titleField.getText().length() > 30) {
				MessageBox.showMessage("w10565");
				titleField.requestFocus();
				return false;
			}
			if (messageArea.getText().length() > 300) {
				MessageBox.showMessage("w10567");
				messageArea.requestFocus();
				return false;
			}
		}
		return true;
	}

}
