/*
 * A one-tab pane that shows the chart settings panel directly; it refreshes that panel on request
 * and disposes it on close.
 */
package emo.chart.dialog.wizard;

import app.res.chart.wizard.WizardStrings;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import java.awt.Dimension;

/**
 * 单标签页向导面板
 * 与TwoTabWizardPane不同的是，它只有一个标签，直接显示设置面板
 */
public class SingleTabWizardPane extends ETabbedPane {

	// 设置面板
	private ChartSettingsPanel settingsPanel;

	// 对话框引用
	private ChartWizardDialog wizardDialog;

	/**
	 * 构造函数
	 */
	public SingleTabWizardPane(EDialog dlg) {
		setPreferredSize(new Dimension(380, 335));
		setFont(UIConstants.FONT);

		wizardDialog = (ChartWizardDialog) dlg;

		// 初始化设置面板
		settingsPanel = new ChartSettingsPanel(wizardDialog);
		// Drawn transparent so the tab background shows through.
		settingsPanel.setOpaque(false);

		// 添加到标签页（只有一个标签）
		add(WizardStrings.settingsTabTitles[0], settingsPanel);
	}

	/**
	 * 刷新设置面板
	 */
	protected void refreshSettings() {
		settingsPanel.refresh();
	}

	/**
	 * 获取设置面板
	 */
	protected ChartSettingsPanel getSettingsPanel() {
		return settingsPanel;
	}

	/**
	 * 释放设置面板资源
	 */
	public void disposeSettings() {
		// The null check makes a second call a no-op; the panel is removed from the tab before it
		// is disposed.
		if (settingsPanel != null) {
			remove(settingsPanel);
			settingsPanel.dispose();
			settingsPanel = null;
		}
		wizardDialog = null;
	}
}
