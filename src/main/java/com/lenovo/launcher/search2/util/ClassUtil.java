/*
 * Finds every concrete implementation of a given interface at run time. It lists the class names
 * in the app's own dex file that start with the interface's package name and loads each one.
 * getAllFromInterface drives the scan and filters the loaded classes, while
 * findAllClassNameInPackage supplies the raw names. Nothing is cached, so each call reads the dex
 * file again.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class ClassUtil {
    private ClassUtil() {
    }

    /**
     * Returns an empty list when the argument is not an interface. Classes load through the
     * interface's class loader with initialization on, so the static initializer of each listed
     * class runs. An IOException or ClassNotFoundException ends the scan, and the classes gathered
     * before it are returned.
     */
    public static List<Class<? extends FindItemBeanWrapper>> getAllFromInterface(Context context,
            Class<FindItemBeanWrapper> whichInterface) {
        List<Class<? extends FindItemBeanWrapper>> allFromDevice = new ArrayList<Class<? extends FindItemBeanWrapper>>();
        if (whichInterface.isInterface()) {
            ClassLoader classLoader = whichInterface.getClassLoader();
            Package pkg = whichInterface.getPackage();
            String pkgName = pkg.getName();
            List<String> findClassNames;
            try {
                findClassNames = findAllClassNameInPackage(context, pkgName);
                for (String className : findClassNames) {
                    Class cls = Class.forName(className, true, classLoader);
                    int modify = cls.getModifiers();
                    // only concrete, non-final implementations of the interface
                    if (!Modifier.isInterface(modify)
                            && !Modifier.isAbstract(modify)
                            && !Modifier.isFinal(modify)
                            && !whichInterface.equals(cls)
                            && whichInterface.isAssignableFrom(cls)) {
                        allFromDevice
                                .add((Class<? extends FindItemBeanWrapper>) cls);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return allFromDevice;
    }

    private static List<String> findAllClassNameInPackage(Context context, String pkg)
            throws IOException {
        String codePath = context.getPackageCodePath();
        DexFile dexfile = new DexFile(codePath);
        Enumeration<String> entries = dexfile.entries();
        List<String> classNamesInPkg = new ArrayList<String>();
        if (entries != null) {
            while (entries.hasMoreElements()) {
                String name = entries.nextElement();
                // This is a plain prefix test, so classes in subpackages, or in sibling packages
                // whose names share the prefix, are listed too.
                if (name.startsWith(pkg)) {
                    classNamesInPkg.add(name);
                }
            }
            return classNamesInPkg;
        } else {
            return classNamesInPkg;
        }
    }
}
