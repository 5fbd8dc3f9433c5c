/*
 * Presents a screen of scanner tool icons and, when one is tapped, walks through that tool's
 * runtime permissions (camera, storage, phone state) before starting one of five activities with a
 * "type" extra. The static REQUEST_CODE links the two halves: onClick sets it before every
 * permission check, and onRequestPermissionsResult acts only on a result whose code matches it,
 * then either requests the next permission in the chain or opens the tool's screen. A feed ad is
 * requested into a container on each resume and cancelled under the same tag on pause. On API 30
 * and up, every activity result also triggers a check for all-files access and a prompt to grant
 * it.
 */
package com.yl.camscanner.main.fragment;

import android.Manifest;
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

import com.yl.camscanner.R;
import com.yl.camscanner.edge.a.Activity_ExTractText;
import com.yl.camscanner.recognition.activity.Scan_Activity_Scanner_Id;
import com.yl.camscanner.recognition.activity.Scan_Activity_TakePhoto;
import com.yl.camscanner.recognition.pdf.Activity_Scanner_PDF;
import com.yl.camscanner.recognition.pdf.Scan_Activity_PhotoScan;
import com.yl.camscanner.utils.LogK;
import com.yl.camscanner.utils.PermissionHelp;
import com.yl.vlibrary.ad.Ad_Feed_Utils;
import com.yl.vlibrary.base.VBaseFragment;

/**
 * Extends VBaseFragment, overriding its layout and data hooks plus the resume, pause,
 * permission-result and activity-result callbacks.
 */
public class Scan_F_Utils extends VBaseFragment {
    /**
     * Code of the most recent permission request. Each click branch overwrites it before every
     * check, and the result callback compares against it, so results for any earlier code are
     * ignored. Being static, it is shared by every instance of this fragment. The starting value 1
     * matches none of the switch cases.
     */
    public static int REQUEST_CODE = 1;
    ImageView ivJoint;
    ImageView ivAddWatermark;
    ImageView ivAddText;
    ImageView ivPhotoId;
    ImageView ivPhoto2excel;
    ImageView ivPdf2excel;
    ImageView ivPdf2ppt;
    ImageView ivExtractText;
    ImageView ivTranslatePhoto;
    ImageView ivTranslateWord;
    ImageView ivPhoto;

    @Override
    public int getLayoutResId() {
        // Layout that must contain every view id looked up in initView; findViewById returns null
        // for a missing id, and the setOnClickListener call after it would then throw.
        return R.layout.scan_f_utils;
    }

    @Override
    public void initData(View view) {
        // mFeedContainer, which onResume passes to the ad call, is assigned only inside initView.
        initView(view);
    }

    /**
     * Looks up each tool icon and routes its clicks to onClick, which tells them apart by view id;
     * the icons are bound in two groups, the second for the conversion fields declared further
     * down.
     */
    private void initView(View view) {
        ivJoint = view.findViewById(R.id.iv_joint);
        ivJoint.setOnClickListener(this::onClick);
        ivAddWatermark = view.findViewById(R.id.iv_add_watermark);
        ivAddWatermark.setOnClickListener(this::onClick);
        ivAddText = view.findViewById(R.id.iv_add_text);
        ivAddText.setOnClickListener(this::onClick);
        ivPhotoId = view.findViewById(R.id.iv_photo_id);
        ivPhotoId.setOnClickListener(this::onClick);
        ivPdf2excel = view.findViewById(R.id.iv_pdf2excel);
        ivPdf2excel.setOnClickListener(this::onClick);
        ivPdf2ppt = view.findViewById(R.id.iv_pdf2ppt);
        ivPdf2ppt.setOnClickListener(this::onClick);
        ivExtractText = view.findViewById(R.id.iv_extract_text);
        ivExtractText.setOnClickListener(this::onClick);
        ivTranslatePhoto = view.findViewById(R.id.iv_translate_photo);
        ivTranslatePhoto.setOnClickListener(this::onClick);
        ivTranslateWord = view.findViewById(R.id.iv_translate_word);
        ivTranslateWord.setOnClickListener(this::onClick);
        ivPhoto = view.findViewById(R.id.iv_photo);
        ivPhoto.setOnClickListener(this::onClick);
        // Container that receives the feed ad requested in onResume.
        mFeedContainer = view.findViewById(R.id.m_feed_container);


        ivPhoto2pdf = view.findViewById(R.id.iv_photo2pdf);
        ivPhoto2pdf.setOnClickListener(this::onClick);
        ivWord2pdf = view.findViewById(R.id.iv_word2pdf);
        ivWord2pdf.setOnClickListener(this::onClick);
        ivPdf2photo = view.findViewById(R.id.iv_pdf2photo);
        ivPdf2photo.setOnClickListener(this::onClick);
        ivPdf2text = view.findViewById(R.id.iv_pdf2text);
        ivPdf2text.setOnClickListener(this::onClick);
        ivPdf2word = view.findViewById(R.id.iv_pdf2word);
        ivPdf2word.setOnClickListener(this::onClick);
        ivPhoto2excel = view.findViewById(R.id.iv_photo2excel);
        ivPhoto2excel.setOnClickListener(this::onClick);
        ivPhoto2text = view.findViewById(R.id.iv_photo2text);
        ivPhoto2text.setOnClickListener(this::onClick);
        ivPhoto2word = view.findViewById(R.id.iv_photo2word);
        ivPhoto2word.setOnClickListener(this::onClick);
        ivPhoto2pdf2 = view.findViewById(R.id.iv_photo2pdf2);
        ivPhoto2pdf2.setOnClickListener(this::onClick);
    }

    /**
     * Null until initView runs.
     */
    FrameLayout mFeedContainer;

    @Override
    public void onResume() {
        super.onResume();
        // Requests a feed ad into the container each time the fragment resumes, under the tag
        // "utils" that onPause cancels; the last argument is passed through as given.
        new Ad_Feed_Utils().show_ad(getActivity(), mFeedContainer, "utils", 28);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Uses the same "utils" tag as onResume, so each resume and pause pair up on one tag.
        Ad_Feed_Utils.cancelTag("utils");

    }

    ImageView ivWord2pdf;
    ImageView ivPhoto2pdf;
    ImageView ivPhoto2pdf2;
    ImageView ivPdf2photo;
    ImageView ivPhoto2word;
    ImageView ivPhoto2text;
    ImageView ivPdf2word;
    ImageView ivPdf2text;

    /**
     * Each tool has its own codes, one per permission step. A branch sets REQUEST_CODE, then calls
     * PermissionHelp.checkPermission; a true return moves straight on to the next step, and a
     * false one leaves the flow to onRequestPermissionsResult, which continues from that same
     * code. Example, photo to Word: 1007 checks camera; if that returns true, 1008 checks storage;
     * if that returns false, the later result for 1008 sets 1009 and checks phone state, and the
     * result for 1009 opens text extraction with "2word".
     */
    public void onClick(View view) {
        int id = view.getId();
        // Both photo-to-PDF icons share one code, 1014, and one target.
        if (id == R.id.iv_photo2pdf || id == R.id.iv_photo2pdf2) {
            REQUEST_CODE = 1014;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                toScannerPhoto("PHOTO2PDF");
            }
        } else if (id == R.id.iv_pdf2photo) {
            REQUEST_CODE = 1010;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                toScannerPDF("PDF2PHOTO");
            }
        } else if (id == R.id.iv_pdf2text) {
            // Two steps: storage under 1012, then phone state under 10121; the result switch
            // launches the PDF screen only from the five-digit code.
            REQUEST_CODE = 1012;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                REQUEST_CODE = 10121;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                    toScannerPDF("PDF2TEXT");
                }
            }
        } else if (id == R.id.iv_photo2excel || id == R.id.iv_pdf2excel) {
        } else if (id == R.id.iv_pdf2word) {
            REQUEST_CODE = 1013;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                REQUEST_CODE = 10131;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                    toScannerPDF("PDF2WORD");
                }
            }
        } else if (id == R.id.iv_pdf2ppt) {
        } else if (id == R.id.iv_word2pdf) {
            REQUEST_CODE = 1015;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                toScannerPDF("WORD2PDF");
            }
        } else if (id == R.id.iv_extract_text) {
            // Three steps: camera, storage and phone state under 1001, 1002 and 1003.
            REQUEST_CODE = 1001;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                REQUEST_CODE = 1002;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                    REQUEST_CODE = 1003;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                        toExTractText("2text");
                    }
                }
            }
        } else if (id == R.id.iv_translate_photo) {
        } else if (id == R.id.iv_translate_word) {
        } else if (id == R.id.iv_photo2text) {
            // Runs the same three-step chain as extract text, but under its own codes 1004 to
            // 1006, and ends at the same screen with "2text".
            REQUEST_CODE = 1004;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                REQUEST_CODE = 1005;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                    REQUEST_CODE = 1006;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                        toExTractText("2text");
                    }
                }
            }
        } else if (id == R.id.iv_photo2word) {
            REQUEST_CODE = 1007;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                REQUEST_CODE = 1008;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                    REQUEST_CODE = 1009;
                    if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE)) {
                        toExTractText("2word");
                    }
                }
            }
        } else if (id == R.id.iv_photo_id) {
            // Two steps, camera then storage, ending in the ID scanning screen.
            REQUEST_CODE = 1016;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                REQUEST_CODE = 1017;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                    toId("id_and_card");
                }
            }
        } else if (id == R.id.iv_joint) {
            // Storage only; on success opens the photo scan screen with "photo_joint".
            REQUEST_CODE = 1023;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                toScannerPhoto("photo_joint");
            }
        } else if (id == R.id.iv_add_watermark) {
            // Camera under 1018, then storage under 1019.
            REQUEST_CODE = 1018;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                REQUEST_CODE = 1019;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                    toAddWatermarkOrText("add_watermark");
                }
            }
        } else if (id == R.id.iv_add_text) {
            // Camera under 1020, then storage under 1021.
            REQUEST_CODE = 1020;
            if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CODE)) {
                REQUEST_CODE = 1021;
                if (PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE)) {
                    toAddWatermarkOrText("add_text");
                }
            }
        }
    }

    /**
     * Starts the take-photo activity; the type extra is the only thing that differs between the
     * watermark and add-text flows.
     */
    private void toAddWatermarkOrText(String type) {
        Intent intent = new Intent(getActivity(), Scan_Activity_TakePhoto.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Starts the ID scanner with the given type; only "id_and_card" is passed here.
     */
    private void toId(String type) {
        Intent intent = new Intent(getActivity(), Scan_Activity_Scanner_Id.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Shared by photo to PDF and photo joint, which differ only in the type extra.
     */
    private void toScannerPhoto(String type) {
        Intent intent = new Intent(getActivity(), Scan_Activity_PhotoScan.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Target for the PDF tools and for Word to PDF; four type strings reach it: PDF2PHOTO,
     * PDF2TEXT, PDF2WORD and WORD2PDF.
     */
    private void toScannerPDF(String type) {
        Intent intent = new Intent(getActivity(), Activity_Scanner_PDF.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * Used by extract text and photo to text with "2text", and by photo to Word with "2word".
     */
    private void toExTractText(String type) {
        Intent intent = new Intent(getActivity(), Activity_ExTractText.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any code other than the one stored last are ignored, so only the newest step
        // of a permission chain can advance the flow. Empty results mean the request was cancelled,
        // and are ignored too.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            // Counts granted entries, so a single denial in a multi-permission result sends the
            // flow to the dialog branch; for example, results {granted, denied} give 1 of 2.
            int granted = 0;
            for (int r : grantResults
            ) {
                if (r == PackageManager.PERMISSION_GRANTED) {
                    granted++;
                }
            }
            // Only an all-granted result moves on.
            if (granted == grantResults.length) {
                LogK.e("权限申请 结果=成功");
                // Final codes open their screen. Intermediate codes store the next step's code
                // before requesting that step, so the result for the next step passes the
                // REQUEST_CODE check above.
                switch (requestCode) {
                    case 10131:
                        toScannerPDF("PDF2WORD");
                        break;
                    case 10121:
                        toScannerPDF("PDF2TEXT");
                        break;
                    case 1023:
                        toScannerPhoto("photo_joint");
                        break;

                    case 1019:
                        toAddWatermarkOrText("add_watermark");
                        break;
                    case 1021:
                        toAddWatermarkOrText("add_text");
                        break;
                    case 1017:
                        toId("id_and_card");
                        break;
                    case 1015:
                        toScannerPDF("WORD2PDF");
                        break;
                    case 1014:
                        toScannerPhoto("PHOTO2PDF");
                        break;
                    case 1013:
                        // Example: storage granted for PDF to Word under 1013 sets 10131 and asks
                        // for phone state; the later 10131 result opens the PDF screen with
                        // PDF2WORD.
                        REQUEST_CODE = 10131;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                        break;
                    case 1012:
                        REQUEST_CODE = 10121;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                        break;
                    case 1010:
                        toScannerPDF("PDF2PHOTO");
                        break;
                    case 1001:
                        // Extract text: camera granted under 1001 moves on to storage under 1002,
                        // whose result then asks for phone state under 1003.
                        REQUEST_CODE = 1002;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                        break;
                    case 1002:
                        REQUEST_CODE = 1003;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                        break;
                    case 1003:
                        toExTractText("2text");
                        break;
                    case 1004:
                        // Photo to text advances the same way as extract text, 1004 to 1005 to
                        // 1006.
                        REQUEST_CODE = 1005;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                        break;
                    case 1005:
                        REQUEST_CODE = 1006;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                        break;
                    case 1006:
                        toExTractText("2text");
                        break;
                    case 1007:
                        // Photo to Word: 1007 to 1008 to 1009, the last of which opens text
                        // extraction with "2word".
                        REQUEST_CODE = 1008;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                        break;
                    case 1008:
                        REQUEST_CODE = 1009;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, REQUEST_CODE, false);
                        break;
                    case 1009:
                        toExTractText("2word");
                        break;
                    case 1016:
                        // ID flow: camera granted moves on to storage under 1017.
                        REQUEST_CODE = 1017;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                        break;
                    case 1018:
                        // Watermark and add text each move from their camera code to their storage
                        // code, 1018 to 1019 and 1020 to 1021.
                        REQUEST_CODE = 1019;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                        break;
                    case 1020:
                        REQUEST_CODE = 1021;
                        PermissionHelp.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE, false);
                        break;
                }
            } else {
                // Any denial under a code other than 10011 brings up a dialog that cannot be
                // cancelled by tapping outside it; the null check skips the dialog when the
                // fragment has no activity.
                if (requestCode != 10011
                        && getActivity() != null) {
                    // The dialog is built and shown on the activity's main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("温馨提示")
                                    .setMessage("应用需要文件读写权限，否则无法正常使用，请前往应用设置进行授权或返回上一页面。")
                                    .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive button opens this app's system details
                                            // page, addressed by a "package" URI built from the
                                            // activity's package name.
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                        // The button only closes the dialog; the tool's flow stays
                                        // stopped until its icon is tapped again.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setCancelable(false).create().show();
                        }
                    });
                }

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On API 30 and above, every activity result leads to an all-files access check, whatever
        // its request or result code; if access is missing, a dialog that cannot be cancelled by
        // tapping outside it offers to open the grant page. Below API 30 nothing happens here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //先判断是否有权限
            if (Environment.isExternalStorageManager()) {
            } else {
                //若无权限，跳转至“所有文件管理权限”授权页面
                new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("当前手机版本需要‘授予所有文件的管理权限’ 您未授权，导致无法使用！")
                        .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //若无权限，跳转至“所有文件管理权限”授权页面
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                // Targets the all-files access page for this app's package and
                                // starts it through activity, passing on the request code this
                                // callback received.
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, requestCode);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false).create().show();
            }
        }
    }
}
