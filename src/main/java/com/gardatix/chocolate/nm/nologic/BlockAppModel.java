package com.gardatix.chocolate.nm.nologic;

/**
 * One row of the block and disable screens: an installed app's package and label.
 */
public class BlockAppModel {
    public String pkgName;
    public String appName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
