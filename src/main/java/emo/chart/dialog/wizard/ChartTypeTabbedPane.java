/*
 * Hosts three tabs for choosing a chart: recommended thumbnails, all charts, and templates. The
 * recommended list comes from the all-charts panel, so that panel is built and loaded first. On
 * each tab switch the matching panel is refreshed and the dialog's OK button is updated.
 */
package emo.chart.dialog.wizard;

import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 图表类型选择面板
 * 包含三个标签页：推荐图表、所有图表、图表模板
 */
public class ChartTypeTabbedPane extends ETabbedPane implements ChangeListener {

	// 推荐图表面板
	private ChartThumbnailPanel recommendedPanel;

	// 所有图表面板
	private AllChartsPanel allChartsPanel;

	// 图表模板面板
	private ChartTemplatePanel templatePanel;

	// 对话框引用
	private ChartWizardDialog wizardDialog;

	/**
	 * 构造函数
	 */
	public ChartTypeTabbedPane(EDialog dlg) {
		// Sets a preferred size of 710 by 535 for the whole tabbed pane.
		setPreferredSize(new Dimension(710, 535));
		setFont(UIConstants.FONT);
		wizardDialog = (ChartWizardDialog) dlg;

		// 初始化所有图表面板
		allChartsPanel = new AllChartsPanel(wizardDialog);
		// The panels are drawn transparent so the tab background shows through.
		allChartsPanel.setOpaque(false);

		// 初始化模板面板
		templatePanel = new ChartTemplatePanel(wizardDialog);
		templatePanel.setOpaque(false);

		// 初始化推荐图表面板
		recommendedPanel = new ChartThumbnailPanel(
			wizardDialog,
			690,
			490,
			0
		);

		// 添加标签页
		add("推荐图表", recommendedPanel);
		add("所有图表", allChartsPanel);
		add("图表模板", templatePanel);

		// 添加切换监听器
		addChangeListener(this);

		// 更新推荐图表列表
		allChartsPanel.loadRecommended();
		// The recommended tab shows the charts that the all-charts panel has loaded.
		Vector<?> recommendedCharts = allChartsPanel.getRecommendedCharts();
		recommendedPanel.setCharts(recommendedCharts);

		// 设置确定按钮状态
		wizardDialog.ok.setEnabled(recommendedCharts != null && recommendedCharts.size() > 0);

		// 对话框类型为0时默认显示所有图表标签
		if (wizardDialog.getDailogType() == 0) {
			// This runs after the change listener is added, so switching to the all-charts tab
			// also triggers its refresh through stateChanged.
			setSelectedIndex(1);
		}
	}

	/**
	 * 获取推荐图表面板
	 */
	protected ChartThumbnailPanel getRecommendedPanel() {
		return recommendedPanel;
	}

	/**
	 * 获取所有图表面板
	 */
	protected AllChartsPanel getAllChartsPanel() {
		return allChartsPanel;
	}

	/**
	 * 获取图表模板面板
	 */
	protected ChartTemplatePanel getTemplatePanel() {
		return templatePanel;
	}

	/**
	 * 获取预览图组件（来自所有图表面板）
	 */
	protected Component getPreviewComponent() {
		// The preview component always comes from the all-charts panel, whichever tab is showing.
		return allChartsPanel.getPreviewComponent();
	}

	/**
	 * 释放所有标签页资源
	 */
	public void disposeTabs() {
		// Only the all-charts panel is disposed here; the dialog reference is cleared afterwards.
		if (allChartsPanel != null) {
			allChartsPanel.dispose();
			allChartsPanel = null;
		}
		wizardDialog = null;
	}

	/**
	 * 标签页切换事件处理
	 */
	public void stateChanged(ChangeEvent e) {
		// 切换标签页时启用确定按钮
		wizardDialog.ok.setEnabled(true);

		// 获取当前选中的标签页索引
		int selectedIndex = getSelectedIndex();

		// 根据不同的标签页刷新相应面板
		if (selectedIndex == 0) {
			// 推荐图表标签
			recommendedPanel.refresh();
			// On the recommended tab, OK depends on whether the all-charts panel currently has
			// recommended charts.
			Vector<?> recommendedCharts = allChartsPanel.getRecommendedCharts();
			wizardDialog.ok.setEnabled(recommendedCharts != null && recommendedCharts.size() > 0);
		} else if (selectedIndex == 1) {
			// 所有图表标签
			allChartsPanel.refresh();
		} else if (selectedIndex == 2) {
			// 图表模板标签
			templatePanel.updateTemplatePreview();
		}

		// 重新布局和刷新
		revalidate();
		// OK is enabled on every switch; on the recommended tab it stays disabled without charts,
		// and on the template tab, updateTemplatePreview may disable it again.
		repaint();
	}
}
