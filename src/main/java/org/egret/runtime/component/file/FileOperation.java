/*
 * Empties a folder tree recursively with File, using NIO only to detect links.
 */
package org.egret.runtime.component.file;

import java.io.File;
import java.nio.file.Files;

public class FileOperation {
    /**
     * Deletes every file and folder under dir, depth first. dir itself stays, and a link is
     * deleted without following it.
     */
    public static void deleteFilesUnderDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file or an unreadable folder, which is where the
        // recursion stops.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!Files.isSymbolicLink(file.toPath())) {
                deleteFilesUnderDir(file);
            }
            file.delete();
        }
    }
}
