package com.lenovo.launcher.theme.util;

/**
 * Makes store URLs usable for a download request.
 */
public class Escape {

    private Escape() {
    }

    /**
     * Encodes the spaces of a URL (theme file names may hold them) as "%20".
     */
    public static String escapeSpace(String url) {
        // Other characters are left as they are. A null url throws.
        return url.replace(" ", "%20");
    }
}
