package template.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the online template service of the start page (a host that this project doesn't
 * hold): it serves the templates of a local folder. The folder is the system property
 * template.dir, else "templates" in the program's user folder; in it a folder per category
 * (table, text, report) and in each a folder per template type. Fetching a template copies it
 * to the temporary folder, as the service would deliver it.
 */
public final class LocalTemplateService {

    private LocalTemplateService() {
    }

    /** The folder the templates are served from. */
    public static File getRoot(File userData) {
        String dir = System.getProperty("template.dir");
        return dir != null ? new File(dir) : new File(userData, "templates");
    }

    /** Delivers the template: a copy of it in the temporary folder. */
    public static File fetch(File template) throws IOException {
        File copy = new File(System.getProperty("java.io.tmpdir"), template.getName());
        Files.copy(template.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }
}
