/*
 * A modal dialog that edits a driver config's name, driver class and URL prefix. An id that is
 * empty after trimming puts it in add mode: the name can be typed there and must not match a
 * driver the owning dialog already has. Otherwise the name field is read-only. OK copies the three
 * fields into the config and marks it confirmed, cancel marks it unconfirmed, and both close the
 * dialog. The owner dialog must be a RangeWriter, because the constructor casts it.
 */
package app.datasource;

import emo.commonkit.font.FontMetricsCache;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.Messages;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

class DriverConfigDialog extends EDialog implements ActionListener{
	private static final long serialVersionUID = 1L;

	private DriverConfig config;
	
	private ETextField nameField;

	private ETextField driverField;

	private ETextField urlPrefixField;

	private boolean addMode;

	private RangeWriter host;
	
	private int initMode;
	
	DriverConfigDialog(Dialog dialog, DriverConfig value) {
		super(dialog, true);
		host = (RangeWriter) dialog;
		this.config = value;
		if (config.getId().trim().equals("")) {
			addMode = true;
			this.setTitle("增加驱动");
		} else {
			this.setTitle("配置驱动");
		}
		buildControls();
		DialogHelper.prepare(this);
	}
	
	/** 构造对话框 */
	void buildControls() {
		int nameLen = 0, driverLen = 0, urlPrefixLen = 0;
		driverField = new ETextField();

		// The label column is as wide as the widest of the three label strings in the text field's
		// font, and the fields take the rest of DRIVERDLGWIDTH.
		nameLen = FontMetricsCache
				.getMetrics(driverField.getFont()).stringWidth("名称(N):");
		if (nameLen < driverLen)
			nameLen = driverLen;

		driverLen = FontMetricsCache
				.getMetrics(
						driverField.getFont()).stringWidth("驱动(D):");
		if (nameLen < driverLen)
			nameLen = driverLen;

		urlPrefixLen = FontMetricsCache
				.getMetrics(
						driverField.getFont()).stringWidth(
						"数据库地址前缀(U):");
		if (nameLen < urlPrefixLen)
			nameLen = urlPrefixLen;

		// This adds an 8-pixel gap after the labels. For example, a 100-pixel widest label gives a
		// 108-pixel label column and 342-pixel fields.
		nameLen = nameLen + 8;
		
		int x = 0;
		int y = 0;
		int h = 26;
		int width = DRIVERDLGWIDTH - nameLen;

		nameField = new ETextField(config.getName(), width);
		nameField.added(panel, x, y, new ELabel("名称(N):", 'N'), nameLen, this);
		if (!addMode)
			nameField.setInputEnabled(false);
		
		// Rows are stacked h pixels apart, each holding a label and its field.
		y = y + h;
		driverField = new ETextField(config.getDriver(), width);
		driverField.added(panel, x, y, new ELabel("驱动(D):", 'D'), nameLen,
				this);

		y = y + h;
		urlPrefixField = new ETextField(config.getUrlPrefix(), width);
		urlPrefixField.added(panel, x, y, new ELabel("数据库地址前缀(U):", 'U'),
				nameLen, this);

		y = y + h;
		width = DRIVERDLGWIDTH - DRIVERDLGMARGIN * 2;
		String note = "注意: 包含驱动类文件的包（通常是 JAR/ZIP 文件）必须加到类路径中。";
		int noteHeight;
		// The note gets one text line only if it fits between the margins and has no line break;
		// otherwise two lines of height are reserved.
		if (FontMetricsCache.getMetrics(UIConstants.FONT).stringWidth(
				note) <= width
				&& note.indexOf('\n') < 0)
			noteHeight = TEXTHEIGHT;
		else
			noteHeight = 2 * TEXTHEIGHT;
		new ETextArea(note, panel, x, y, width, noteHeight);

		y = y + noteHeight + BUTTONSPACE;

		// 按钮的起始横坐标
		x = 295;
		ok = new EButton("确定");
		ok.added(panel, x, y);
		cancel = new EButton("取消");
		// Cancel sits 7 pixels to the right of OK's right edge.
		cancel.added(panel, x + ok.getWidth() + 7, y);

		setButton(ok, cancel);

		DialogHelper.linkFields(new ETextField[] {
				nameField, driverField, urlPrefixField }, new JComponent[] { ok });

		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		// The dialog height ends just below the button row.
		this.init(initMode, DRIVERDLGWIDTH, y + BUTTONHEIGHT);
	}

	/* （非 Javadoc）
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == ok) {
			// A duplicate name in add mode shows a warning and keeps the dialog open, leaving the
			// config unchanged.
			if (addMode && host.hasDriverNamed(nameField.getText())) {
				Messages.show("w10145");
				return;
			}
			
			config.setName(nameField.getText());
			config.setUrlPrefix(urlPrefixField.getText());
			config.setDriver(driverField.getText());
			// Click 'OK' to operate
			config.setConfirmed(true);
			
			close();
		} else if (source == cancel) {
			// Click 'cancel' to operate
			config.setConfirmed(false);
			close();
		}
	}
	
	/** 对话框宽度 */
	private static int DRIVERDLGWIDTH = 450;
	private static int DRIVERDLGMARGIN = 8;// 对话框边框
	private static int TEXTHEIGHT = 20; // 单行提示文字的高度
	private static int BUTTONSPACE = 8; // 提示文字与按钮之间的间距
	private static int BUTTONHEIGHT = 22;

}
