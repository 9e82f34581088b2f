package app.datasource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The ODBC data source names of the machine. ODBC belongs to another operating system (callers
 * ask only when UIConstants.OS is 0): the names are read from the "[ODBC Data Sources]" section of
 * ODBC.INI in the Windows folder, each as a {@link DataSourceEntry} with an "odbc:" location.
 */
public class OdbcDataSources {

    private OdbcDataSources() {
    }

    public static Vector load() throws DataSourceException {
        Vector sources = new Vector();
        String windir = System.getenv("WINDIR");
        File ini = new File(windir == null ? "C:\\Windows" : windir, "ODBC.INI");
        if (!ini.isFile()) {
            return sources;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(ini))) {
            boolean inList = false;
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.startsWith("[")) {
                    inList = line.equalsIgnoreCase("[ODBC Data Sources]");
                } else if (inList && line.indexOf('=') > 0) {
                    String name = line.substring(0, line.indexOf('=')).trim();
                    sources.add(new DataSourceEntry(name, "odbc:" + name));
                }
            }
        } catch (IOException e) {
            throw new DataSourceException(e, 4);
        }
        return sources;
    }
}
