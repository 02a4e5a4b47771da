package com.lenovo.launcher.search2.util;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * DexFile on the JVM: the app's code is not a dex file here but class folders, so the class
 * names of a "dex file" are those of the class folders on the class path (the app's own classes;
 * the library jars stand for the platform). Android lists a dex file's classes natively, which
 * Robolectric leaves empty.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<String>();
        // Only directories are walked. Jar entries are skipped, so library and platform classes
        // never appear.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File root = new File(entry);
            if (root.isDirectory()) {
                collect(root, "", names);
            }
        }
        return Collections.enumeration(names);
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder it cannot read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // The folder path becomes a dotted prefix, so a/b/C.class is listed as "a.b.C" and
                // a/b/C$1.class as "a.b.C$1".
                collect(file, prefix + name + ".", names);
            } else if (name.endsWith(".class")) {
                names.add(prefix + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
