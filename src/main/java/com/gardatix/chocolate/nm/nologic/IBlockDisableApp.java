package com.gardatix.chocolate.nm.nologic;

public interface IBlockDisableApp {
    /**
     * True selects disabling and false selects blocking, for the app identified by uid and
     * profileCode.
     */
    void blockOrDisableApp(String uid,int profileCode, boolean isToDisable);
}
