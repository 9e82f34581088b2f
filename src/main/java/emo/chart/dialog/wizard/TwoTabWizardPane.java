/*
 * Two tabs, the editor at index 0 and the options at index 1, where leaving a tab requires that
 * tab's panel to validate. lastSelectedTab is static, so every instance reopens on the tab used
 * last. selectionEnabled stops the validation from running again when a failed switch calls
 * setSelectedIndex to go back, since that call fires stateChanged once more. With a read-only data
 * source, tabs are only shown and nothing is validated.
 */
package emo.chart.dialog.wizard;

import app.res.chart.wizard.WizardStrings;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 两标签页向导面板
 * 包含编辑器和选项两个标签页
 */
public class TwoTabWizardPane extends ETabbedPane implements ChangeListener {

	// 记住上次选中的标签页（类级别静态变量，跨对话框保持）
	private static int lastSelectedTab;

	// 选择验证标志
	private boolean selectionAccepted;

	// 当前选中的标签页
	private int selectedTab;

	// 选择启用标志
	private boolean selectionEnabled;

	// 编辑器面板
	private EditorPanel editorPanel;

	// 选项面板
	private OptionsPanel optionsPanel;

	// 是否需要聚焦到编辑器
	private boolean focusEditorPending;

	// 对话框引用
	private ChartWizardDialog wizardDialog;

	/**
	 * 构造函数
	 */
	public TwoTabWizardPane(EDialog parentDialog) {
		// 初始化选择启用状态
		selectionEnabled = true;

		// 设置面板大小
		setPreferredSize(new Dimension(380, 381));
		// The font is set on the pane itself; the panels are built next, with the dialog cast to
		// ChartWizardDialog.
		setFont(UIConstants.FONT);

		// 转换类型
		wizardDialog = (ChartWizardDialog) parentDialog;

		// 初始化面板
		editorPanel = new EditorPanel(wizardDialog);
		editorPanel.setOpaque(false);
		optionsPanel = new OptionsPanel(wizardDialog);
		optionsPanel.setOpaque(false);

		// 添加标签页
		add(WizardStrings.editorTabTitles[0], editorPanel);
		add(WizardStrings.optionsTabTitles[0], optionsPanel);

		// 恢复上次选中的标签页
		setSelectedIndex(lastSelectedTab);
		// showTab is called directly because the change listener is not registered yet, and
		// selectedTab is kept in step with the restored index.
		showTab(lastSelectedTab);
		selectedTab = lastSelectedTab;

		// 添加切换监听器
		addChangeListener(this);
	}

	/**
	 * 标签页切换事件处理
	 */
	public void stateChanged(ChangeEvent e) {
		// 转移焦点上移
		transferFocusUpCycle();

		// 校验并切换标签页
		if (!wizardDialog.getModel().dataSource.isReadOnly()) {
			// Editable data goes through validation on every tab switch.
			onTabChanged();
		}
		// 否则仅显示选中的标签页
		else if (getSelectedComponent() instanceof OptionsPanel) {
			// Read-only data shows the chosen tab without any validation.
			showTab(1);
		}
		else if (getSelectedComponent() instanceof EditorPanel) {
			showTab(0);
		}
	}

	/**
	 * 处理鼠标事件
	 */
	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);

		// After a click, a pending editor focus is applied on the editor tab; on the options tab
		// any cell edit in progress is stopped.
		if (selectedTab == 0) {
			// 编辑器标签页
			if (focusEditorPending) {
				editorPanel.getInputField().editor.selectAll();
				editorPanel.getInputField().editor.requestFocus();
				focusEditorPending = false;
			}
		} else {
			// 选项标签页
			editorPanel.stopEditing();
		}
	}

	/**
	 * 验证当前选择
	 */
	protected boolean validateSelection() {
		// Only the panel of the current tab is checked, and the result is stored in
		// selectionAccepted.
		selectionAccepted = true;
		if (selectedTab == 0) {
			return selectionAccepted = editorPanel.validateInput();
		} else {
			return selectionAccepted = optionsPanel.validateOptions();
		}
	}

	/**
	 * 获取编辑器组件
	 */
	protected Component getEditorComponent() {
		return editorPanel.getInputField().editor;
	}

	/**
	 * 获取编辑器面板
	 */
	protected EditorPanel getEditorPanel() {
		return editorPanel;
	}

	/**
	 * 处理标签页切换逻辑
	 */
	protected void onTabChanged() {
		// Selecting the editor tab asks for a focus change on the next mouse event, which
		// processMouseEvent carries out.
		if (getSelectedIndex() == 0) {
			focusEditorPending = true;
		}

		// With source data present, only leaving the editor is checked: going to options needs
		// valid input, and a failure selects the editor again, which fires stateChanged and shows
		// it.
		if (wizardDialog.getModel().hasSourceData()) {
			if (getSelectedIndex() == 0) {
				// 切换到编辑器标签页
				showTab(0);
				selectedTab = 0;
				lastSelectedTab = 0;
				editorPanel.getInputField().editor.selectAll();
				editorPanel.getInputField().editor.requestFocus();
			} else if (editorPanel.validateInput()) {
				// 切换到选项标签页
				showTab(1);
				selectedTab = 1;
				lastSelectedTab = 1;
				wizardDialog.requestFocus();
				requestFocus();
			} else {
				// 验证失败，切换回编辑器标签页
				setSelectedIndex(0);
			}
			return;
		}

		// 如果允许选择
		if (selectionEnabled) {
			// 根据当前标签页进行验证
			if (selectedTab == 0) {
				// Without source data, the tab being left is checked; for example, invalid options
				// while moving from 1 to 0 select tab 1 again.
				if (!editorPanel.validateInput()) {
					selectionAccepted = false;
					selectionEnabled = false;
					// Turning selectionEnabled off lets the nested stateChanged call skip
					// validation; selectionAccepted stays false, so that call shows no tab.
					setSelectedIndex(selectedTab);
					selectionEnabled = true;
				} else {
					selectionAccepted = true;
				}
			} else if (!optionsPanel.validateOptions()) {
				selectionAccepted = false;
				selectionEnabled = false;
				setSelectedIndex(selectedTab);
				selectionEnabled = true;
			} else {
				selectionAccepted = true;
			}
		}

		// Reset here as well, so a nested call also leaves the flag on.
		selectionEnabled = true;

		// 如果验证通过，切换到新标签页
		if (selectionAccepted) {
			// Only an accepted switch updates selectedTab and lastSelectedTab and shows the new
			// tab.
			int newIndex = getSelectedIndex();
			showTab(newIndex);
			selectedTab = newIndex;
			lastSelectedTab = newIndex;

			if (newIndex == 0) {
				// 聚焦到编辑器
				editorPanel.getInputField().editor.selectAll();
				editorPanel.getInputField().editor.requestFocus();
			} else {
				// 聚焦到对话框
				wizardDialog.requestFocus();
				requestFocus();
				wizardDialog.requestFocus();
				requestFocus();
			}
		}
	}

	/**
	 * 显示指定标签页
	 */
	private void showTab(int index) {
		// Index 0 fills the editor and makes it visible, and index 1 selects and scrolls to the
		// first option; any other index does nothing.
		switch (index) {
			case 0:
				// 编辑器标签页
				editorPanel.initContent();
				editorPanel.setVisible(true);
				break;

			case 1:
				// 选项标签页
				optionsPanel.selectItem(0);
				optionsPanel.scrollTo(0);
				break;
		}
	}

	/**
	 * 释放所有标签页资源
	 */
	public void disposeTabs() {
		// 移除监听器
		removeChangeListener(this);

		// 释放编辑器面板
		if (editorPanel != null) {
			// The listener is removed first, so disposing the panels and removing the tabs does
			// not fire stateChanged.
			editorPanel.dispose();
			editorPanel = null;
		}

		// 释放选项面板
		if (optionsPanel != null) {
			optionsPanel.dispose();
			optionsPanel = null;
		}

		// 移除所有标签页
		removeAll();
		wizardDialog = null;
	}
}
