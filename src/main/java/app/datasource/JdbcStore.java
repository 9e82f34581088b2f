/*
 * Stores JDBC data sources, drivers and saved queries as one file per object, with one subfolder
 * per kind under jdbc in the config directory. saveObjects writes an int tag (1 query, 2 driver, 3
 * data source) and then the object's writeTo data. loadObjects reads the tag back to choose which
 * readFrom to call, so the tags in both methods must match. Loading the class creates the folders
 * and writes the default drivers when they are missing.
 */
package app.datasource;

import app.persist.DataStream;
import app.io.RecordReader;

import emo.system.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * JDBC操作类。
 */
public class JdbcStore {
	/**
	 * JDBCConfig路径。
	 */
	public static final String JDBC_FOLDER = "jdbc";
	/**
	 * 数据源路径。
	 */
	public static final String DATASOURCE_FOLDER = "jdbcDatasource";
	/**
	 * 驱动程序路径。
	 */
	public static final String DRIVER_FOLDER = "jdbcDriver";
	/**
	 * 查询路径。
	 */
	public static final String QUERY_FOLDER = "query";
	/**
	 * 连接定义文件扩展名。
	 */
	public static final String DATASOURCE_EXT = "dsr";
	/**
	 * The extension is chosen by folder in saveObjects.
	 */
	private static final String DRIVER_EXT = "dri";
	private static final String QUERY_EXT = "qry";

	static {
		File jdbc = new File(DataSourceUtil.getConfigDirectory()+ File.separator +JDBC_FOLDER);
		File driver = new File(DataSourceUtil.getConfigDirectory()+ JDBC_FOLDER + File.separator+DRIVER_FOLDER);
		if(!jdbc.exists() || !driver.exists()) {
			try {
				File folder = new File(DataSourceUtil.getConfigDirectory()+ File.separator + JDBC_FOLDER);
				if (!folder.exists()) {
					folder = new File(DataSourceUtil.getConfigDirectory());
					folder.mkdirs();
					folder = new File(DataSourceUtil.getConfigDirectory()+ File.separator + JDBC_FOLDER + File.separator+DATASOURCE_FOLDER);
					folder.mkdirs();
					folder = new File(DataSourceUtil.getConfigDirectory() + File.separator + JDBC_FOLDER + File.separator+DRIVER_FOLDER);
					folder.mkdirs();
					folder = new File(DataSourceUtil.getConfigDirectory() + File.separator + JDBC_FOLDER + File.separator+QUERY_FOLDER);
					folder.mkdirs();
				}else{
					folder = new File(DataSourceUtil.getConfigDirectory()+ JDBC_FOLDER + File.separator+DRIVER_FOLDER);
					folder.mkdirs();
				}
				
				Vector drivers = JdbcDriver.getDefaultDrivers();
				int len = drivers.size();
				Vector vec = new Vector();
				// saveObjects writes only the first element, so each default driver is saved
				// through its own one-element Vector.
				for(int i=0;i<len;i++){
					vec.clear();
					vec.add(drivers.get(i));
					saveObjects(DRIVER_FOLDER, vec, false);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 删除文件。
	 * @param configFolder 配置路径。
	 */
	static void deleteFile(String configFolder) throws IOException {
		File file = new File(configFolder);
		// The boolean result of delete is ignored, so a missing file is not an error.
		file.delete();
	}

	/**
	 * 得到查询、驱动程序或数据源对象列表。
	 * @param context  应用程序上下文。
	 * @param folder   路径名。
	 * @return Vector : 元素为{@link QueryDefinition}、{@link JdbcDriver} 或 {@link JdbcDataSource} 类型。
	 */
	static Vector loadObjects(AppContext context, String folder) throws IOException {
		folder = DataSourceUtil.getConfigDirectory()+ File.separator+ JDBC_FOLDER + File.separator + folder;
		RecordReader reader = null;
		Object object = null;
		Vector obj_v = new Vector();
		File fJdbc_config = new File(folder);
		// A missing folder makes listFiles return null, and the result is then an empty Vector.
		File[] files = fJdbc_config.listFiles();
		if (files == null)
			return obj_v;
		int len = files.length;
		for (int i = 0; i < len; i++) {
			reader = null;
			try {
				reader = new RecordReader(context, files[i], "r"); //$NON-NLS-1$
				// Each file starts with the type tag; an unknown tag yields nothing for that file.
				switch (reader.readInt()) {
				case 1:
					object = new QueryDefinition().readFrom(reader);
					break;
				case 2:
					object = new JdbcDriver().readFrom(reader);
					break;
				case 3:
					object = new JdbcDataSource().readFrom(reader);
					break;
				default:
					object = null;
				}
				if (object != null)
					obj_v.add(object);
				reader.close();
			} catch (Exception ex) {
				// A file that cannot be read is skipped after its reader is closed, so one bad
				// file does not stop the others.
				if (reader != null)
					reader.close();
			}
		}
		return obj_v;
	}

	/**
	 * 把对象列表保存到路径。
	 * @param folder  路径名。
	 * @param objects 对象列表，元素为{@link QueryDefinition}、{@link JdbcDriver} 或 {@link JdbcDataSource} 类型。
	 */
	static void saveObjects(String folder, Vector objects, boolean b)
			throws IOException {
		if (objects == null || objects.size() == 0)
			return;
		DataStream writer = null;
		String configFolder = DataSourceUtil.getConfigDirectory()+ File.separator+ JDBC_FOLDER + File.separator + folder;
		File fJdbc_config = new File(DataSourceUtil.getConfigDirectory(), JDBC_FOLDER);
		if (!fJdbc_config.isDirectory())
			fJdbc_config.mkdir();
		fJdbc_config = new File(DataSourceUtil.getConfigDirectory()+ File.separator + JDBC_FOLDER, folder);
		if (!fJdbc_config.isDirectory())
			fJdbc_config.mkdir();
		String ext;
		// The extension comes from the folder, not from the object type; any folder other than
		// these two gets qry.
		if (folder.equals(DATASOURCE_FOLDER)) {
			ext = DATASOURCE_EXT;
		} else if (folder.equals(DRIVER_FOLDER)) {
			ext = DRIVER_EXT;
		} else {
			ext = QUERY_EXT;
		}
		try {
			Object object = objects.get(0);
			// The file name is the first object's trimmed toString; for example, " sales " in
			// jdbcDatasource becomes sales.dsr. The old file is deleted first, and when b is true
			// that deletion is all that happens.
			deleteFile(configFolder + File.separator + object.toString().trim() + "." + ext); //$NON-NLS-1$
			if(b)return;// 只删除，不保存。
			writer = new DataStream(configFolder + File.separator + object.toString().trim() + "." + ext, "rw"); //$NON-NLS-1$
			if (object instanceof QueryDefinition) {
				writer.writeInt(1);
				((QueryDefinition) object).writeTo(writer);
				writer.flush();
			} else if (object instanceof JdbcDriver) {
				writer.writeInt(2);
				((JdbcDriver) object).writeTo(writer);
				writer.flush();
			} else if (object instanceof JdbcDataSource) {
				writer.writeInt(3);
				((JdbcDataSource) object).writeTo(writer);
				writer.flush();
			}
			writer.close();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * 判断指定名称的查询是否已存在。
	 * @param name 查询名称。
	 * @return boolean : true，已存在；false，不存在。
	 */
	static boolean queryExists(String name) throws IOException {
		String configFolder = DataSourceUtil.getConfigDirectory()+ File.separator+ JDBC_FOLDER + File.separator + QUERY_FOLDER;
		// Matches without case against the trimmed name plus .qry; for example, "Sales " finds
		// sales.qry.
		String searchName = (name.trim() + "." + QUERY_EXT).toUpperCase(); //$NON-NLS-1$
		File[] files = new File(configFolder).listFiles();
		if (files == null)
			return false;
		int len = files.length;
		for (int i = 0; i < len; i++) {
			if (files[i].getName().toUpperCase().equals(searchName))
				return true;
		}
		return false;
	}
}
