package com.yl.camscanner.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.yl.camscanner.R;
import com.yl.camscanner.main.fragment.Scan_F_Home;
import com.yl.camscanner.main.fragment.Scan_F_Utils;

/**
 * The launcher: shows Home or Utils in its container. The screens ask for permissions and start
 * activities for a result through this activity, so it hands both answers on to the screen shown.
 */
public class Scan_Activity_Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity_main);
        findViewById(R.id.btn_home).setOnClickListener(v -> show(new Scan_F_Home()));
        findViewById(R.id.btn_utils).setOnClickListener(v -> show(new Scan_F_Utils()));
        if (savedInstanceState == null) {
            show(new Scan_F_Home());
        }
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private Fragment shown() {
        return getFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        shown().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shown().onActivityResult(requestCode, resultCode, data);
    }
}
