package com.valvoza.shop.webcore.util;

import com.valvoza.shop.webcore.core.ValvoZaWeb;

/**
 * Whether the web SDK runs in debug mode (ValvoZaWeb.isDebug): then web contents can be debugged
 * and failures are printed.
 */
public class LogConfig {
    /**
     * Reads one static flag, so it changes for every ValvoZaWeb at once.
     */
    public static boolean isDebug() {
        return ValvoZaWeb.isDebug;
    }
}
