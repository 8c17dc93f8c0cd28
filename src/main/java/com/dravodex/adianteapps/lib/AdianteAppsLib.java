/*
 * Holds the version number that JsonServiceClient sends as client_version on every request.
 */
package com.dravodex.adianteapps.lib;

public class AdianteAppsLib {
    public static final int version = 3026;
}
