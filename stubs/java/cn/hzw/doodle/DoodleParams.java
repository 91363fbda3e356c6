package cn.hzw.doodle;

import android.graphics.Color;

/**
 * Stand-in for the Doodle library's (1993hzw/Doodle) DoodleParams, with the one-letter field names the app calls:
 * a picture, d drawing allowed outside the picture, f magnifier scale, g full screen, h pen size in pixels,
 * i pen size in units, j / k smallest and largest zoom, l pen colour, m selected items may be scaled.
 */
public class DoodleParams {

    public String a;
    public boolean d;
    public float f = 2.5f;
    public boolean g;
    public float h = -1;
    public float i = -1;
    public float j = 0.25f;
    public float k = 5;
    public int l = Color.RED;
    public boolean m = true;
}
