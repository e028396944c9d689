package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.engine.EngineManager;

import java.io.File;
import java.util.Arrays;

/** Paths of the file views: "/" or "\" separate; paths not starting with "/" are under the app's root. */
public class FilePathHelper {
    /** a and b joined by one "/". */
    public static String joinPath(String a, String b) {
        a = a == null ? "" : a.replace('\\', '/');
        boolean absolute = a.startsWith("/");
        a = a.replaceAll("/+$", "");
        b = b == null ? "" : b.replace('\\', '/').replaceAll("^/+", "");
        String p = a.length() == 0 || b.length() == 0 ? a + b : a + "/" + b;
        return absolute && !p.startsWith("/") ? "/" + p : p;
    }

    /** The entries of a folder, folders first, each part by name; none when it cannot be read. */
    public static File[] listFolder(File dir) {
        File[] files = dir.listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        return files;
    }

    /** The absolute path of path; for a folder, of fileName in it when one is given. */
    public static String resolveFilePath(String path, String appId, String fileName, boolean isDir) {
        String p = path == null ? "" : path;
        if (!p.startsWith("/")) {
            p = joinPath(EngineManager.getInstance(null).getApp(appId).getAppRootPath(), p);
        }
        p = joinPath(p, "");
        return isDir && fileName != null && fileName.length() > 0 ? joinPath(p, fileName) : p;
    }
}
