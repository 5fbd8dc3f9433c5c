package com.yl.camscanner.edge.a;

import android.app.Activity;

/** A tool screen that the tiles open; its own work is not part of this code. */
public class Activity_ExTractText extends Activity {
}
