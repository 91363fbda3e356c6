package net.ossrs.yasea;

/**
 * Stand-in for the yasea RTMP publisher's Constants (a device library): its debug-log switch.
 */
public class Constants {

    public static boolean DEBUG_LIVE_LIB = true;
}
