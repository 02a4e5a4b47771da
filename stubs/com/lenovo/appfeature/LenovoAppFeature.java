package com.lenovo.appfeature;

/**
 * Stand-in for the vendor's device-feature class, which a ROM build provides and no registry serves.
 * Only the project name the code reads is kept; a plain install runs as no special project ("BU_ROW"
 * marks the rest-of-world build).
 */
public class LenovoAppFeature {
    public static String mProject = "";
}
