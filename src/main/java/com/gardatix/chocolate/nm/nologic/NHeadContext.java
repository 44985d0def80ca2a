/*
 * A lazily created shared object holds three integer setting codes, which are read and written
 * through plain getters and setters.
 */
package com.gardatix.chocolate.nm.nologic;

/**
 * class NHeadContext stores information about the current settings that affect the NH, like style, theme etc.
 */
public class NHeadContext {

    /**
     * Public, so callers can also read or replace the shared instance directly instead of going
     * through getInstance.
     */
    public static NHeadContext nHeadContext;
    public int themeCode;
    public int styleCode;
    /**
     * The explicit 0 matches the int default that themeCode and styleCode also start with.
     */
    public int timeFormatCode = 0;

    /**
     * The first call creates the instance; later calls return that same object until nHeadContext
     * is reassigned.
     */
    public static NHeadContext getInstance(){
        if(nHeadContext==null)
            nHeadContext =new NHeadContext();
        return nHeadContext;
    }
    public int getStyleCode() {
        return styleCode;
    }

    public int getThemeCode() {
        return themeCode;
    }

    public int getTimeFormatCode() {
        return timeFormatCode;
    }

    public void setStyleCode(int styleCode) {
        this.styleCode = styleCode;
    }

    public void setThemeCode(int themeCode) {
        this.themeCode = themeCode;
    }

    public void setTimeFormatCode(int timeFormatCode) {
        this.timeFormatCode = timeFormatCode;
    }
}
