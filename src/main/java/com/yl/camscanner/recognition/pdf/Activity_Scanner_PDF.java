package com.yl.camscanner.recognition.pdf;

import android.app.Activity;

/** A tool screen that the tiles open; its own work is not part of this code. */
public class Activity_Scanner_PDF extends Activity {
}
