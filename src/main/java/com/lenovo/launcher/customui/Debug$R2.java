package com.lenovo.launcher.customui;

/**
 * Log channel "R2" (backup, restore and search timing). Reached as Debug$R2 by the files that
 * import it under that name, and as Debug.R2 through the static field in Debug.
 */
public class Debug$R2 {
    /**
     * Same as Debug.R5.echo, but logged under the R2 channel.
     */
    public static void echo(String msg) {
        Debug.echo("R2", msg);
    }
}
