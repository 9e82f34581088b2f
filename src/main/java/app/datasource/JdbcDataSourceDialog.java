/*
 * Collects a name, a JDBC driver, an address, a user and a password, and on OK stores a
 * JdbcDataSource through JdbcStore in DATASOURCE_FOLDER. getSaved then gives that source, or null
 * after Cancel or a failed save. Drivers are loaded from DRIVER_FOLDER at construction. The add
 * and configure buttons run editDriver, which saves the driver and refreshes the combo box.
 * lastPrefix lets the address field follow a driver change unless the user typed an address of
 * their own, and updating mutes the box's events while its model is replaced.
 */
package app.datasource;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.AppContext;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * 新建 JDBC 数据源对话框：数据源名称、驱动、数据库地址、用户名和密码。驱动在
 * {@link DriverConfigDialog} 中增加或配置，保存在 jdbcDriver 中；确定后数据源保存在
 * jdbcDatasource 中，数据连接对话框从那里列出它。
 */
class JdbcDataSourceDialog extends EDialog implements RangeWriter, ActionListener {
	private static final long serialVersionUID = 1L;

	private AppContext context;

	/** 已设置的驱动（{@link JdbcDriver}）。 */
	private Vector drivers;

	private ETextField nameField;

	private EComboBox driverBox;

	private EButton addDriverButton;

	private EButton editDriverButton;

	private ETextField urlField;

	private ETextField userField;

	private JPasswordField passwordField;

	/** 确定后保存的数据源；取消时为 null。 */
	private JdbcDataSource saved;

	JdbcDataSourceDialog(Dialog dialog, AppContext context) {
		super(dialog, true);
		this.context = context;
		setTitle("新建数据源");
		drivers = loadDrivers();
		buildControls();
		// This must run after buildControls, because selectedPrefix reads driverBox. The address
		// field starts with the first driver's prefix, and lastPrefix must match that text for
		// applyPrefix to replace it later.
		lastPrefix = selectedPrefix();
		DialogHelper.prepare(this);
	}

	/** 读出已设置的驱动。 */
	private Vector loadDrivers() {
		Vector list = new Vector();
		try {
			// Only JdbcDriver objects are kept. A read failure leaves the list empty instead of
			// failing the dialog.
			for (Object o : JdbcStore.loadObjects(context, JdbcStore.DRIVER_FOLDER)) {
				if (o instanceof JdbcDriver) {
					list.add(o);
				}
			}
		} catch (IOException e) {
			// no drivers yet: the user adds them
		}
		return list;
	}

	/** 构造对话框 */
	private void buildControls() {
		int labelWidth = 110;
		int x = 0;
		int y = 0;
		int h = 26;
		// Fields fill the space beside the 110-pixel label column: 420 - 110 = 310 pixels.
		int width = DLGWIDTH - labelWidth;

		nameField = new ETextField("", width);
		nameField.added(panel, x, y, new ELabel("数据源名称(N):", 'N'), labelWidth, this);

		y = y + h;
		// The box leaves room for two buttons with 7-pixel gaps: 310 - 2*(80+7) = 136 pixels.
		driverBox = new EComboBox(drivers.toArray(), width - 2 * (BUTTONWIDTH + 7));
		driverBox.added(panel, x, y, new ELabel("驱动(D):", 'D'), labelWidth, this);
		addDriverButton = new EButton("增加(A)...", 'A');
		// Add sits at 420 - 160 - 7 = 253 and configure at 420 - 80 = 340, on the driver row.
		addDriverButton.added(panel, DLGWIDTH - 2 * BUTTONWIDTH - 7, y, BUTTONWIDTH);
		editDriverButton = new EButton("配置(C)...", 'C');
		editDriverButton.added(panel, DLGWIDTH - BUTTONWIDTH, y, BUTTONWIDTH);
		// Configure needs a selected driver; editDriver enables it once a driver exists.
		editDriverButton.setEnabled(drivers.size() > 0);

		y = y + h;
		urlField = new ETextField(drivers.size() > 0 ? ((JdbcDriver) drivers.get(0)).getUrlPrefix() : "", width);
		urlField.added(panel, x, y, new ELabel("数据库地址(U):", 'U'), labelWidth, this);

		y = y + h;
		userField = new ETextField("", width);
		userField.added(panel, x, y, new ELabel("用户名(S):", 'S'), labelWidth, this);

		y = y + h;
		passwordField = new JPasswordField();
		emo.ebeans.EBeanUtilities.placeLabelled(panel, passwordField, x, y, new ELabel("密码(P):", 'P'),
				labelWidth, width);

		y = y + h + 8;
		ok = new EButton("确定");
		ok.added(panel, DLGWIDTH - 2 * EButton.WIDTH - 7, y);
		cancel = new EButton("取消");
		cancel.added(panel, DLGWIDTH - EButton.WIDTH, y);
		setButton(ok, cancel);

		// OK stays disabled while the name or the address is empty or only whitespace; user and
		// password may be empty.
		DialogHelper.linkFields(new ETextField[] { nameField, urlField }, new JComponent[] { ok });

		ok.addActionListener(this);
		cancel.addActionListener(this);
		addDriverButton.addActionListener(this);
		editDriverButton.addActionListener(this);
		driverBox.addActionListener(this);

		this.init(0, DLGWIDTH, y + EButton.HEIGHT);
	}

	/** True when a driver with this name is set up already (names compare without case). */
	public boolean hasDriverNamed(String name) {
		for (int i = 0; i < drivers.size(); i++) {
			if (((JdbcDriver) drivers.get(i)).getName().trim().equalsIgnoreCase(name.trim())) {
				return true;
			}
		}
		return false;
	}

	/** 增加驱动（driver 为 null）或配置所选驱动；确定后驱动保存并选中。 */
	private void editDriver(JdbcDriver driver) {
		// For an existing driver, its name is also used as the config id. A new driver starts with
		// all four values empty.
		DriverConfig config = driver == null ? new DriverConfig("", "", "", "")
				: new DriverConfig(driver.getName(), driver.getName(), driver.getDriverClass(), driver.getUrlPrefix());
		new DriverConfigDialog(this, config).show();
		if (!config.isConfirmed()) {
			return;
		}
		// A new object is built from trimmed values, and the old one stays in drivers so indexOf
		// below finds its slot.
		JdbcDriver edited = new JdbcDriver(config.getName().trim(), config.getDriver().trim(), config.getUrlPrefix().trim());
		Vector one = new Vector();
		one.add(edited);
		try {
			// The driver is saved before the list changes, so a failed save leaves drivers and the
			// box untouched.
			JdbcStore.saveObjects(JdbcStore.DRIVER_FOLDER, one, false);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "驱动无法保存：" + e.getMessage(), getTitle(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (driver != null) {
			drivers.set(drivers.indexOf(driver), edited);
		} else {
			drivers.add(edited);
		}
		// updating stops actionPerformed's driverBox branch while setModel and setSelectedItem
		// fire events. The prefix update then runs once below, using the prefix from before the
		// edit.
		updating = true;
		driverBox.setModel(new javax.swing.DefaultComboBoxModel(drivers));
		driverBox.setSelectedItem(edited);
		updating = false;
		editDriverButton.setEnabled(true);
		applyPrefix(lastPrefix, edited.getUrlPrefix());
		lastPrefix = edited.getUrlPrefix();
	}

	/** The URL prefix of the selected driver, or "". */
	private String selectedPrefix() {
		Object d = driverBox.getSelectedItem();
		return d instanceof JdbcDriver ? ((JdbcDriver) d).getUrlPrefix() : "";
	}

	/** An address left empty or as the old driver's prefix takes the new driver's prefix. */
	private void applyPrefix(String oldPrefix, String newPrefix) {
		String url = urlField.getText().trim();
		// Only the address is trimmed before the comparison; the old prefix is compared as stored.
		if (url.length() == 0 || url.equals(oldPrefix)) {
			urlField.setText(newPrefix);
		}
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addDriverButton) {
			editDriver(null);
		} else if (source == editDriverButton) {
			if (driverBox.getSelectedItem() instanceof JdbcDriver) {
				editDriver((JdbcDriver) driverBox.getSelectedItem());
			}
		} else if (source == driverBox && !updating) {
			// applyPrefix needs the previous driver's prefix, so lastPrefix is updated only after
			// it.
			applyPrefix(lastPrefix, selectedPrefix());
			lastPrefix = selectedPrefix();
		} else if (source == ok) {
			Object driver = driverBox.getSelectedItem();
			// driverName receives the driver class, not the display name, or "" when no driver is
			// selected. The password is copied from the field's char array.
			saved = new JdbcDataSource(nameField.getText().trim(),
					driver instanceof JdbcDriver ? ((JdbcDriver) driver).getDriverClass() : "",
					urlField.getText().trim(), userField.getText().trim(), new String(passwordField.getPassword()));
			Vector one = new Vector();
			one.add(saved);
			try {
				// 同名的数据源被替换
				JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, one, false);
			} catch (IOException ex) {
				// Clearing saved keeps getSaved from reporting a source that was not stored, and
				// the dialog stays open for another try.
				saved = null;
				JOptionPane.showMessageDialog(this, "数据源无法保存：" + ex.getMessage(), getTitle(),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			close();
		} else if (source == cancel) {
			saved = null;
			close();
		}
	}

	/** The prefix of the driver selected before the last change of driver. */
	private String lastPrefix = "";

	/** True while the driver list is being replaced (its selection events are not the user's). */
	private boolean updating;

	/** 确定后保存的数据源；取消时为 null。 */
	JdbcDataSource getSaved() {
		return saved;
	}

	/** 对话框宽度 */
	private static int DLGWIDTH = 420;
	/**
	 * This is the width of the add and configure buttons; the positions in buildControls are
	 * computed from it and DLGWIDTH.
	 */
	private static int BUTTONWIDTH = 80;
}
