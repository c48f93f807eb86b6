/*
 * Exposes the download-manager permission string as a constant.
 */
package com.ralbetro;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "android.permission.ACCESS_DOWNLOAD_MANAGER";
    }
}
