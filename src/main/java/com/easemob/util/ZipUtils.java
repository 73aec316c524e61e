/*
 * Writes a file or a directory tree into a zip archive: zip opens the output, addToZip walks
 * directories recursively to build each entry's path, and writeZipEntry copies one file's bytes
 * into a new entry. If the source does not exist, nothing is written and the destination is not
 * created.
 */
package com.easemob.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void zip(File src, File dest) throws IOException {
        if (src.exists()) {
            ZipOutputStream out =
                    new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest),
                            1024 * 1024));
            try {
                addToZip(src, out, "");
                out.flush();
            } finally {
                out.close();
            }
        }
    }

    static void addToZip(File src, ZipOutputStream out, String path) throws IOException {
        if (src.exists()) {
            if (src.isDirectory()) {
                File[] tmpFiles = src.listFiles();
                if (tmpFiles != null) {
                    // Children are named with a backslash and the top directory's own name is left
                    // out: zipping d holding a.txt and sub/b.txt gives entries \a.txt and
                    // \sub\b.txt, and empty directories get no entry.
                    for (File tmp : tmpFiles)
                        addToZip(tmp, out, path + "\\" + tmp.getName());
                }
            } else {
                writeZipEntry(src, out, path);
            }
        }
    }

    static void writeZipEntry(File file, ZipOutputStream out, String path) throws IOException {
        byte[] buffer = new byte[1024 * 1024];
        BufferedInputStream in =
                new BufferedInputStream(new FileInputStream(file), 1024 * 1024);
        try {
            // a file zipped on its own is stored under its file name; nested files already carry their name in the path
            String entryName = "".equals(path) ? file.getName() : path;
            out.putNextEntry(new ZipEntry(entryName));
            int len;
            // Copies in chunks of up to one megabyte until read returns -1 at the end of the file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.flush();
        out.closeEntry();
    }
}
