/*
 * Holds this app's C2D_MESSAGE permission name as a constant.
 */
package com.dravodex.adianteapps.real_academia_de_bellas_artes;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE = "com.dravodex.adianteapps.real_academia_de_bellas_artes.permission.C2D_MESSAGE";
    } 
}
