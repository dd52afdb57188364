/*
 * One process-wide holder for the class loader that Plugin reads to find the assistant class; it
 * is null until setClassLoader runs.
 */
package com.welvaren.net;

/**
 * 保存当前插件的 ClassLoader
 */
class ClassLoaderHolder {
    private static final ClassLoaderHolder instance = new ClassLoaderHolder();
    private ClassLoader classLoader;

    static ClassLoaderHolder getInstance() {
        return instance;
    }

    void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    ClassLoader getClassLoader() {
        return classLoader;
    }
}
