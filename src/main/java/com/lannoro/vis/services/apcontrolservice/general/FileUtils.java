/*
 * Manages per-client temp folders under Common.LANNORO_PATH, named by the last octet of an IP, and
 * deletes folder contents recursively.
 */
package com.lannoro.vis.services.apcontrolservice.general;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * 删除文件夹
     *
     * @param folder
     */
    public static void deleteDirectory(File folder) {
        // Empties the folder but leaves it in place, so callers delete the folder afterward. For a
        // plain file listFiles returns null, so the recursive call on it does nothing before the
        // file is deleted.
        File[] files = folder.listFiles();

        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                    try {
                        f.delete();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    if (f.exists()) {
                        deleteDirectory(f);
                        try {
                            f.delete();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建文件夹
     */
    public static void createFile(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            // The fourth dot-separated part names the folder, so an IP ending in .5 uses
            // LANNORO_PATH/5; input with fewer than four parts is ignored.
            String[] split = ip.split("\\.");
            if (split.length > 3) {
                String str = split[3];
                if (!TextUtils.isEmpty(str)) {
                    File file = new File(Common.LANNORO_PATH + "/" + str);
                    // An existing folder is wiped and then recreated, so the client starts with an
                    // empty folder.
                    if (file.exists()) {
                        deleteDirectory(file);
                        file.delete();
                    }
                    file.mkdirs();
                }
            }
        }
    }

    public static void deleteDirectoryIP(String IP) {
        // Same octet rule as createFile but without the empty check, so IP must be non-null.
        String[] split = IP.split("\\.");
        if (split.length > 3) {
            String path = Common.LANNORO_PATH + "/" + split[3];
            File file = new File(path);
            if (file.exists()) {
                deleteDirectory(file);
                file.delete();
            }
        }
    }
}
