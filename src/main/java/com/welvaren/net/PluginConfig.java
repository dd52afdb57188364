/*
 * Mutable holder for one plugin's settings: local paths, file name, entry class name, a dev-log
 * flag, and the download URL, version and md5 sign from the config response. PluginConfigCallback
 * fills it, and PluginLoadTask and PluginLoadCallback read it.
 */
package com.welvaren.net;

/**
 * 插件配置：本地加载路径，以及配置接口返回的下载地址、版本、md5
 */
class PluginConfig {
    private String dexPath;
    private String optimizedDir;
    private String fileName;
    private String className;
    private String devLogFlag;
    private String name;
    private String url;
    private String version;
    /**
     * PluginLoadTask compares this case-insensitively with the downloaded file's sign.
     */
    private String sign;

    String getDexPath() {
        return dexPath;
    }

    void setDexPath(String dexPath) {
        this.dexPath = dexPath;
    }

    String getOptimizedDir() {
        return optimizedDir;
    }

    void setOptimizedDir(String optimizedDir) {
        this.optimizedDir = optimizedDir;
    }

    String getFileName() {
        return fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    String getClassName() {
        return className;
    }

    void setClassName(String className) {
        this.className = className;
    }

    void setDevLogFlag(String devLogFlag) {
        this.devLogFlag = devLogFlag;
    }

    /**
     * Only exactly "1" turns dev logging on, so null, "true" or " 1" all count as off.
     */
    boolean isDevLog() {
        return "1".equals(devLogFlag);
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }

    String getSign() {
        return sign;
    }

    void setSign(String sign) {
        this.sign = sign;
    }
}
