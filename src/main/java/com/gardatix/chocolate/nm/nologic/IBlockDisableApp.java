package com.gardatix.chocolate.nm.nologic;

public interface IBlockDisableApp {
    /**
     * code is Constants.FLAG_BLOCK or FLAG_DISABLE from a list item's menu, or
     * FLAG_BLOCK_OR_DISABLE from the switch of the block or disable screen, which decides. apply
     * is true to block or disable the app and false to lift that.
     */
    void blockOrDisableApp(String pkgName, int code, boolean apply);
}
