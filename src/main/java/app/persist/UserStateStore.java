/*
 * Keeps user configuration cell values in a file under the user data directory and replays them
 * into the document's cell data. initFile runs when the class loads; it picks the file and decides
 * whether it may be written. load reads records into cells and the saved name list. saveValue and
 * saveNames append single records, and save rewrites the whole file through a temporary copy. The
 * file starts with a fixed long marker, followed by records tagged 4 for cell values and 6 for the
 * name list.
 */
package app.persist;

import app.util.DocUtil;
import emo.doors.CellData;
import emo.doors.CellDataTable;
import emo.ebeans.UIConstants;
import emo.system.AppContext;
import emo.system.ErrorLog;
import emo.system.SystemPaths;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用于缓存用户系统配置数据.
 */
public class UserStateStore {

   /**
    * Set by initFile; every read and write goes through this file.
    */
   private static File systemLibrary;
   /**
    * False when the directory cannot be written, or when the file exists but cannot be written;
    * save and write then do nothing.
    */
   private static boolean writable;
   /**
    * The last name list read or written; save writes it back after the cell records.
    */
   private static NameListRecord savedList;
   private static String[] names;

   static {
      initFile();
      names = new String[0];
   }
   /** 构建对应的系统配置文件. */
   public static void initFile() {
      String basePath = getConfigDir();
      File dir = new File(basePath);
      // A plain file at the directory path is renamed with "backup" appended, so that the
      // directory can be created.
      if (dir.isFile()) {
         // 强制将同名文件从目录中移除
         dir.renameTo(new File(basePath.concat("backup")));
         dir = new File(basePath);
      }
      // 必须含有配置文件目录
      if (!dir.isDirectory()) dir.mkdirs();
      int mask = UIConstants.systemConfig;
      // Bit 0x02 of the system config selects the second file name. When a version suffix exists,
      // it goes before the extension.
      String sub = ((mask & 0x02) == 0) ? "system" : "system_applet";
      String version = AppContext.getVersionSuffix();
      systemLibrary = new File((version == null) ?
            basePath.concat(sub).concat(".dll") :
            basePath.concat(sub).concat(version).concat(".dll"));
      // 设置是否可写入
      writable = isWritableDir(dir) &&
            (!systemLibrary.exists() || systemLibrary.canWrite());
   }

   private static boolean isWritableDir(File dir) {
      if (dir == null) return false;
      // Probes by creating and then deleting a test file: "$app_test.tst", or the first free
      // "$app_testN.tst". Any IOException means the directory is not writable.
      int index = 0;
      String base = "$app_test"; // NON-NLS
      File ft = null;
      try {
         ft = new File(dir, base.concat(".tst")); //NON-NLS
         while (ft.exists())
            ft = new File(dir, base.concat(String.valueOf(++index)).concat(".tst")); //NON-NLS
         ft.createNewFile();
         ft.delete();
      } catch (IOException e) {
         if (ft != null) ft.delete();
         return false;
      }
      return true;
   }

   /** 获取用户配置文件目录. */
   public static String getConfigDir() {
      StringBuffer mu = new StringBuffer();
      return mu.append(SystemPaths.getPath(SystemPaths.USER_DATA))
            .append(File.separator)
            .append("UserConfig") // NON-NLS
            .append(File.separator)
            .toString();
   }

   /** 装载用户配置文件中的数据并加载到单元格中 */
   public static void load(AppContext context) {
      CellDataTable sheetSet = context.getDocument().getCellDataTable();
      // A missing file leaves the cells and names untouched.
      if (!systemLibrary.exists()) return;
      DataStream ins = null;
      try {
         ins = new DataStream(systemLibrary, "r"); //NON-NLS
         // A file that doesn't start with the marker is deleted without being read.
         if (ins.readLong() == -282578783371266L) {
            ins.setContext(context);
            long offset = ins.getFilePointer();
            long limit = systemLibrary.length();
            Object obj;
            CellData data;
            CellRecord record;
            // Reads records until the file pointer reaches the file length measured before reading
            // began.
            while (offset < limit) {
               obj = null;
               // A record that fails to parse is logged and leaves obj null, which ends the loop
               // without deleting the file. A non-null object of an unknown type deletes the file.
               try {
                  obj = ins.readObject();
               } catch (Throwable th) {
                  ErrorLog.log(th);
               }
               if (obj instanceof CellRecord) {
                  record = (CellRecord) obj;
                  data = sheetSet.findCellData(record.key);
                  // Values go only to existing cell data whose row and column both lie in
                  // 0..1048575; other records are skipped.
                  if (data != null && record.row >= 0 && record.column >= 0 &&
                        record.row <= 1048575 &&
                        record.column <= 1048575)
                     data.setValue(record.row, record.column, record.value);
               } else if (obj instanceof NameListRecord) {
                  // name list
                  savedList = (NameListRecord) obj;
                  // A later name-list record replaces an earlier one, so the last one in the file
                  // takes effect.
                  names = savedList.getNames();
               } else {
                  // 文件已损坏
                  if (obj != null) {
                     ins.close();
                     systemLibrary.delete();
                  }
                  break;
               }
               offset = ins.getFilePointer();
               continue;
            }
         } else {
            ins.close();
            systemLibrary.delete();
         }
      } catch (FileNotFoundException fe) {
         ErrorLog.log(fe);
      } catch (IOException ie) {
         ErrorLog.log(ie);
         // End of file is only logged; any other IO error also deletes the file.
         if (!(ie instanceof EOFException)) systemLibrary.delete();
      } finally {
         try {
            if (ins != null) {
               ins.close();
               ins = null;
            }
         } catch (IOException io) {
            ErrorLog.log(io);
         }
      }
   }

   /** 返回已保存的名称中对应文件仍然有效的名称 */
   public static String[] getAvailableNames(AppContext context) {
      // Keeps, in their original order, the names that CellStore.findFile resolves and that
      // CellStore.isInvalid doesn't reject. Null entries are dropped, and the result is trimmed to
      // the number of names kept.
      String[] fin = new String[names.length];
      int index = 0;
      File file;
      for (int i = 0; i < names.length; i++) {
         if (names[i] == null) continue;
         file = CellStore.findFile(
               context, DocUtil.getFileType(
                     names[i]), names[i]);
         if (file == null || CellStore.isInvalid(file)) {
            continue;
         }
         fin[index++] = names[i];
      }
      String[] result = new String[index];
      System.arraycopy(fin, 0, result, 0, index);
      return result;
   }

   public static void saveNames(String[] nameList) {
      // Appends the list as one record tagged 6; the context and cell arguments play no part for
      // this type, and a null list writes nothing.
      write(null, -1, -1, -1, nameList, 1);
   }

   public static void save(AppContext context) {
      // Writes into a "$"-prefixed file beside the real one and then copies it over. If the copy
      // or any IO step fails, both files are deleted, so a failed save leaves no configuration
      // file.
      if (!writable) return;
      ensureDir();
      String nm = '$' + systemLibrary.getName();
      File qn = new File(systemLibrary.getParent()
            .concat(String.valueOf(File.separatorChar)).concat(nm));
      DataStream outs = null;
      try {
         outs = new DataStream(qn, "rw"); //NON-NLS
         outs.setContext(context);
         CellRecord record = new CellRecord(context);
         // Truncates any leftover temporary file before the marker is written.
         outs.setLength(0L);
         outs.writeLong(-282578783371266L);
         CellDataTable sheetSet = context.getDocument().getCellDataTable();
         CellData data;
         int rnum, cnum;
         for (Object value : sheetSet.getDataMap().values()) {
            data = (CellData) value;
            rnum = data.getRowCount();
            cnum = data.getColumnCount();
            // Cell data of exactly one row and one column is skipped entirely, and null values
            // inside larger tables are not written.
            if (rnum == 1 && cnum == 1) continue;
            Object obj;
            for (int r = 0; r < rnum; r++) {
               for (int c = 0; c < cnum; c++) {
                  obj = data.getValue(r, c);
                  if (obj == null) continue;
                  record.assign(data.getKey(), r, c, obj);
                  outs.writeRecord(record, (byte) 4);
               }
            }
         }
         if (savedList != null) outs.writeRecord(savedList, (byte) 6);
         outs.flush();
         outs.close();
         boolean success =
               CellStore.copyFile(qn, systemLibrary, 0, -1L);
         if (success) {
            qn.delete();
         } else if (!success) {
            qn.delete();
            systemLibrary.delete();
         }
      } catch (FileNotFoundException fe) {
         ErrorLog.log(fe);
      } catch (IOException ie) {
         ErrorLog.log(ie);
         qn.delete();
         systemLibrary.delete();
      }
   }

   public static void saveValue(AppContext context,
         int key, int sr, int sc, Object dat) {
      write(context, key, sr, sc, dat, 0);
   }

   private static void write(AppContext context, int skey, int sr, int sc,
         Object dat, int type) {
      // Appends one record at the end of the file. An empty file first gets the marker, so that
      // load accepts it. Null data or an unwritable store writes nothing, and IO errors are only
      // logged.
      if (!writable) return;
      if (dat == null) return;
      ensureDir();
      DataStream outs = null;
      try {
         outs = new DataStream(systemLibrary, "rw"); //NON-NLS
         long offset = systemLibrary.length();
         outs.seek(offset);
         if (offset == 0) outs.writeLong(
               -282578783371266L);
         if (type == 1) {
            // name list
            savedList = new NameListRecord((String[]) dat);
            outs.writeRecord(savedList, (byte) 6);
         } else {
            CellRecord record = new CellRecord(context);
            record.assign(skey, sr, sc, dat);
            outs.writeRecord(record, (byte) 4);
         }
         outs.flush();
         outs.close();
      } catch (IOException ie) {
         ErrorLog.log(ie);
      }
   }

   private static void ensureDir() {
      // Creates the parent directory, when it no longer exists, before any write opens the file.
      File dir = systemLibrary.getParentFile();
      if (!dir.exists()) dir.mkdirs();
   }
}
