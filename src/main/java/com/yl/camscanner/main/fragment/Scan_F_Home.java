/*
 * Home screen fragment that turns taps on its image buttons into screen launches, each guarded by
 * a chain of runtime permission checks, and shows a feed ad while it is visible. onClick stores a
 * code in the shared static REQUEST_CODE before every PermissionHelp check, and opens the target
 * screen only when each check in its chain returns true. When a check does not pass at once, the
 * answer arrives in onRequestPermissionsResult, which accepts only the code currently stored and
 * hands it to toIntent. toIntent then requests the next permission or opens the screen. Any denial
 * ends the chain with the settings dialog in noPer.
 */
package com.yl.camscanner.main.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.yl.camscanner.R;
import com.yl.camscanner.edge.a.Activity_ExTractText;
import com.yl.camscanner.recognition.activity.Scan_Activity_File_Scanner;
import com.yl.camscanner.recognition.activity.Scan_Activity_Scanner_Id;
import com.yl.camscanner.recognition.activity.Scan_Activity_TakePhoto;
import com.yl.camscanner.recognition.activity.Scan_Activity_Tecognition_Text;
import com.yl.camscanner.recognition.activity.Scan_Activity_Translate;
import com.yl.camscanner.recognition.pdf.Activity_Scanner_PDF;
import com.yl.camscanner.recognition.pdf.Scan_Activity_PhotoScan;
import com.yl.camscanner.utils.FileUtil;
import com.yl.camscanner.utils.LogK;
import com.yl.camscanner.utils.PermissionHelp;
import com.yl.vlibrary.ad.Ad_Feed_Utils;
import com.yl.vlibrary.base.VBaseFragment;

public class Scan_F_Home extends VBaseFragment {


    /**
     * Button fields are looked up once in initData, and all of them share the single onClick
     * handler, which tells them apart by view id.
     */
    ImageView ivScannerFile;
    ImageView ivRecognitionText;

    ImageView ivPhoto2pdf;
    ImageView ivPdf2photo;
    ImageView ivPdf2text;
    ImageView ivPhoto2excel;
    ImageView ivPhoto2text;
    ImageView ivPhoto2pdf2;//照片转pdf

    ImageView ivPhotoId;
    ImageView ivJoint;
    ImageView ivAddWatermark;
    ImageView ivStart;
    /**
     * Container that receives the feed ad in onResume; unlike the buttons, it gets no click
     * listener.
     */
    FrameLayout mFeedContainer;

    @Override
    public int getLayoutResId() {
        return R.layout.scan_f_home;
    }


    @Override
    public void initData(View view) {
        // Each lookup is followed at once by setOnClickListener, so every id must exist in
        // scan_f_home; otherwise findViewById returns null and the listener call throws.
        ivScannerFile = view.findViewById(R.id.iv_scanner_file);
        ivScannerFile.setOnClickListener(this::onClick);
        ivRecognitionText = view.findViewById(R.id.iv_recognition_text);
        ivRecognitionText.setOnClickListener(this::onClick);
        mFeedContainer = view.findViewById(R.id.m_feed_container);


        ivPhoto2pdf = view.findViewById(R.id.iv_photo2pdf);
        ivPhoto2pdf.setOnClickListener(this::onClick);
        ivPdf2photo = view.findViewById(R.id.iv_pdf2photo);
        ivPdf2photo.setOnClickListener(this::onClick);
        ivPdf2text = view.findViewById(R.id.iv_pdf2text);
        ivPdf2text.setOnClickListener(this::onClick);
        ivPhoto2excel = view.findViewById(R.id.iv_photo2excel);
        ivPhoto2excel.setOnClickListener(this::onClick);
        ivPhoto2text = view.findViewById(R.id.iv_photo2text);
        ivPhoto2text.setOnClickListener(this::onClick);
        ivPhoto2pdf2 = view.findViewById(R.id.iv_photo2pdf2);
        ivPhoto2pdf2.setOnClickListener(this::onClick);
        ivPhotoId = view.findViewById(R.id.iv_photo_id);
        ivPhotoId.setOnClickListener(this::onClick);
        ivJoint = view.findViewById(R.id.iv_joint);
        ivJoint.setOnClickListener(this::onClick);
        ivAddWatermark = view.findViewById(R.id.iv_add_watermark);
        ivAddWatermark.setOnClickListener(this::onClick);
        ivStart = view.findViewById(R.id.iv_start);
        ivStart.setOnClickListener(this::onClick);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the feed ad each time the fragment resumes, under the tag "home"; onPause passes
        // the same tag to cancelTag, so the two strings must stay equal.
        new Ad_Feed_Utils().show_ad(getActivity(),mFeedContainer,"home",28);


    }

    @Override
    public void onPause() {
        super.onPause();
        Ad_Feed_Utils.cancelTag("home");
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Every case writes REQUEST_CODE right before its check, because
        // onRequestPermissionsResult drops any result whose code differs. The nested ifs check a
        // later permission only when the earlier ones already pass. If one does not, the click
        // path stops there, and toIntent resumes from that step's code.
        switch (v.getId()) {
            // File scanner: camera under 1000, then storage under 10000, then toFileScanner.
            case R.id.iv_scanner_file:
                REQUEST_CODE = 1000;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                    REQUEST_CODE = 10000;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                        toFileScanner();
                    }
                }
                break;
            // Text recognition: camera 1001, storage 10011, phone state 100111, then the text
            // extraction screen. Example: if camera is granted from the system prompt, result 1001
            // reaches toIntent, which stores 10011 and asks for storage.
            case R.id.iv_recognition_text:
                REQUEST_CODE = 1001;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                    REQUEST_CODE = 10011;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                        REQUEST_CODE = 100111;
                        if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                            toExTractText();
                        }
                    }

                }
                break;
            // ID photo: camera under 1002, then storage under 10021, then the ID screen with type
            // "id_and_card".
            case R.id.iv_photo_id:
                REQUEST_CODE = 1002;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                    REQUEST_CODE = 10021;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                        toIdAndBank("id_and_card");
                    }
                }


                break;
            // Both photo-to-PDF buttons share code 1014 and need only storage before the photo
            // scan screen opens with "PHOTO2PDF".
            case R.id.iv_photo2pdf:
            case R.id.iv_photo2pdf2://照片转pdf
                REQUEST_CODE = 1014;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                    toScannerPhoto("PHOTO2PDF");
                }
                break;

            // PDF to photo needs only storage, under 1010.
            case R.id.iv_pdf2photo://PDF转照片
                REQUEST_CODE = 1010;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                    toScannerPDF("PDF2PHOTO");
                }
                break;
            // PDF to text needs storage under 1012 and then phone state under 10121 before the PDF
            // screen opens with "PDF2TEXT".
            case R.id.iv_pdf2text:
                REQUEST_CODE = 1012;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                    REQUEST_CODE = 10121;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                        toScannerPDF("PDF2TEXT");
                    }
                }
                break;
            case R.id.iv_photo2excel:
                break;
            // Same destination as the recognition text button, but with its own codes 1004, 1005
            // and 1006, which toIntent chains in that order.
            case R.id.iv_photo2text://图片转文字
                REQUEST_CODE = 1004;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                    REQUEST_CODE = 1005;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                        REQUEST_CODE = 1006;
                        if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                            toExTractText();
                        }
                    }

                }
                break;
            // The start and joint buttons each need only storage, under 1022 and 1023. They open
            // the photo scan screen with "photo_puzzle" or "photo_joint".
            case R.id.iv_start:
                REQUEST_CODE = 1022;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                    toScannerPhoto("photo_puzzle");
                }
                break;
            case R.id.iv_joint:
                REQUEST_CODE = 1023;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                    toScannerPhoto("photo_joint");
                }
                break;
            // Watermark: camera under 1018, then storage under 1019, then the take-photo screen
            // with "add_watermark".
            case R.id.iv_add_watermark:
                REQUEST_CODE = 1018;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                    REQUEST_CODE = 1019;

                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {//文件写入
                        toAddWatermarkOrText("add_watermark");
                    }

                }
                break;
        }
    }

    /**
     * ---------------------------具体实现方法
     */
    private void toAddWatermarkOrText(String type) {
        // Each launcher below starts an explicit activity from the host activity. Those that take
        // a type pass it as the string extra "type".
        Intent intent = new Intent(getActivity(), Scan_Activity_TakePhoto.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void toScannerPDF(String type) {
        Intent intent = new Intent(getActivity(), Activity_Scanner_PDF.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void toScannerPhoto(String type) {
        Intent intent = new Intent(getActivity(), Scan_Activity_PhotoScan.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void toTranslate() {
        Intent intent = new Intent(getActivity(), Scan_Activity_Translate.class);
        startActivity(intent);
    }

    private void toIdAndBank(String type) {
        Intent intent = new Intent(getActivity(), Scan_Activity_Scanner_Id.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void toFileScanner() {
        Intent intent = new Intent(getActivity(), Scan_Activity_File_Scanner.class);
        startActivity(intent);
    }

    private void toCamera() {
        // Copies the chi_sim and eng traineddata files into the app's internal files directory
        // through FileUtil before opening the recognition screen. getActivity() is dereferenced
        // here, so the fragment must be attached.
        FileUtil.copyFile(getActivity(), "chi_sim.traineddata", getActivity().getFilesDir().getPath());
        FileUtil.copyFile(getActivity(), "eng.traineddata", getActivity().getFilesDir().getPath());
        Intent intent = new Intent(getActivity(), Scan_Activity_Tecognition_Text.class);
        startActivity(intent);
    }

    private void toExTractText() {
        Intent intent = new Intent(getActivity(), Activity_ExTractText.class);
        // The type is fixed at "2text" for both callers, the recognition text button and the
        // photo-to-text button.
        intent.putExtra("type","2text");
        startActivity(intent);
    }

    /**
     * Code of the permission step currently awaited. Being static, it is one value shared by every
     * instance of this fragment. The start value 1 matches no case in toIntent, so a result that
     * arrives before any tap is ignored.
     */
    public static int REQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogK.e("requestCode=" + requestCode);
        // A result for an older or foreign request is dropped, so only the latest step of a chain
        // can move it forward. Empty results mean the request was cancelled, and are dropped too.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            int result = 0;
            // Counts granted entries; the step passes only when every entry is granted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result++;
                }
            }
            // When every entry is granted, the code goes to toIntent; a single denial shows noPer
            // instead. REQUEST_CODE is left as it was, and a new tap restarts its chain from the
            // first code.
            if (result == grantResults.length) {//权限申请成功
                LogK.d("权限申请 结果=成功");
                toIntent(requestCode);
            } else {
                noPer();
            }
        }
    }

    private void toIntent(int requestCode) {
        // Intermediate codes store the next step's code in REQUEST_CODE and then request that
        // permission; final codes open the screen. Example for photo to text: 1004 granted stores
        // 1005 and asks for storage; 1005 granted stores 1006 and asks for phone state; 1006
        // granted opens text extraction. The next code is stored before the request so that its
        // result is not dropped.
        switch (requestCode) {
            case 10000:
                toFileScanner();
                break;
            case 1000:
                REQUEST_CODE = 10000;
                // The boolean result of these chained checks is not read here; the next step is
                // driven by onRequestPermissionsResult alone.
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                break;
            case 1001:
                REQUEST_CODE = 10011;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                break;
            case 10011:
                REQUEST_CODE = 100111;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                break;
            case 100111:
                toExTractText();
                break;
            case 1002:
                REQUEST_CODE = 10021;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                break;
            case 10021:
                toIdAndBank("id_and_card");
                break;
            case 1004:
                REQUEST_CODE = 1005;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                break;
            case 1005:
                REQUEST_CODE = 1006;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                break;
            case 1006:
                toExTractText();
                break;
            case 1010:
                toScannerPDF("PDF2PHOTO");
                break;
            case 1012:
                REQUEST_CODE = 10121;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                break;
            case 10121:
                toScannerPDF("PDF2TEXT");
                break;
            case 1013:
                REQUEST_CODE = 10131;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                break;
            case 10131:
                toScannerPDF("PDF2WORD");
                break;
            case 1014:
                toScannerPhoto("PHOTO2PDF");
                break;
            case 1018:
                REQUEST_CODE = 1019;
                PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                break;
            case 1019:
                toAddWatermarkOrText("add_watermark");
                break;
            case 1022:
                toScannerPhoto("photo_puzzle");
                break;
            case 1023:
                toScannerPhoto("photo_joint");
                break;
        }
    }

    private void noPer() {
        // The dialog needs a live activity, so nothing is shown while the fragment is detached.
        // runOnUiThread posts the dialog to the main thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not cancelable, so the user must pick a button. The positive one opens this
                    // app's details page in system settings, addressed by a "package" Uri built
                    // from the package name.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("应用需要文件读写权限，否则无法正常使用，请前往应用设置进行授权或返回上一页面。")
                            .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                // Back only dismisses the dialog, and the denied feature stays
                                // closed.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).create().show();


                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On Android 11 (API 30, R) and later, any activity result that arrives here rechecks
        // all-files access. When that access is missing, the code shows a non-cancelable prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("当前手机版本需要‘授予所有文件的管理权限’ 您未授权，导致无法使用！").
                        setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.R)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The grant button opens the system all-files access page for this
                                // package. It starts that page from the inherited activity field
                                // and reuses the incoming requestCode.
                                Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                i.setData(Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(i, requestCode);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).create().show();
            }
        }
    }
}
