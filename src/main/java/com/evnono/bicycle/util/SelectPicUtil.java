/*
 * Camera or gallery picking followed by a system crop step, all driven by startActivityForResult.
 * The calling activity must pass every result to SelectPicUtil.onActivityResult. That method turns
 * a camera or album result into a crop request and returns a bitmap only after the crop. Two fixed
 * files carry the data between steps. The camera writes the temp photo, and each finished crop
 * overwrites the single cache file.
 */
package com.evnono.bicycle.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.evnono.bicycle.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择图片：拍照（801）或从相册选取（802）后裁剪（803）。
 * <p>
 * 三个请求的结果都交给onActivityResult：前两个发起裁剪，裁剪结果保存为
 * Constants.DIR_IMAGE_CACHE_STORAGE/img_cache.jpg 并返回。
 */
public class SelectPicUtil {
    /**
     * These codes must differ from every other request code the calling activity uses, because
     * onActivityResult dispatches on them.
     */
    public static final int REQUEST_CODE_CAMERA = 801;
    public static final int REQUEST_CODE_ALBUM = 802;
    public static final int REQUEST_CODE_CROP = 803;

    private static final String CAMERA_TEMP_FILE = Constants.DIR_IMAGE_CACHE_STORAGE + "/camera_temp.jpg";
    private static final String IMG_CACHE_FILE = Constants.DIR_IMAGE_CACHE_STORAGE + "/img_cache.jpg";

    public static void getByCamera(Activity activity) {
        File photoFile = new File(CAMERA_TEMP_FILE);
        // Creates the cache directory first so the camera has somewhere to write the temp file.
        photoFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the photo is written to the temp file, so the camera branch of
        // onActivityResult crops that file rather than reading the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public static void getByAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * 处理选择图片过程中的结果。拍照和相册的结果发起裁剪并返回null；裁剪的结果保存后返回，
     * 保存失败时返回null。
     *
     * @param outputX 裁剪输出的宽
     * @param outputY 裁剪输出的高
     * @param aspectX 裁剪框的宽高比
     * @param aspectY 裁剪框的宽高比
     */
    public static Bitmap onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                          int outputX, int outputY, int aspectX, int aspectY) {
        // A cancelled or failed step returns null without cropping or saving anything.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                crop(activity, getUri(activity, new File(CAMERA_TEMP_FILE)), outputX, outputY, aspectX, aspectY);
                break;
            case REQUEST_CODE_ALBUM:
                // An album result carries the content URI of the chosen image in data.
                crop(activity, data.getData(), outputX, outputY, aspectX, aspectY);
                break;
            case REQUEST_CODE_CROP:
                // The crop result carries the bitmap itself under "data", because crop asks for
                // return-data.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null && saveToCache(bitmap)) {
                    return bitmap;
                }
                break;
        }
        return null;
    }

    private static void crop(Activity activity, Uri uri, int outputX, int outputY, int aspectX, int aspectY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read the URI, which is needed for the content URIs that getUri
        // makes on API 24 and up.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // 裁剪结果以Bitmap放在返回Intent的"data"中
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    private static boolean saveToCache(Bitmap bitmap) {
        File file = new File(IMG_CACHE_FILE);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Saves as JPEG at quality 100 over the one cache file, so only the latest crop is
            // kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 7.0以上通过FileProvider共享文件，与安装更新包时相同
     */
    private static Uri getUri(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(activity, "com.evnono.bicycle", file);
        }
        return Uri.fromFile(file);
    }
}
