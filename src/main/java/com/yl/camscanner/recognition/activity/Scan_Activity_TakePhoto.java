package com.yl.camscanner.recognition.activity;

import android.app.Activity;

/** A tool screen that the tiles open; its own work is not part of this code. */
public class Scan_Activity_TakePhoto extends Activity {
}
