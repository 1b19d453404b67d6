/*
 * Runs the avatar flow for an activity. selectAvatar starts the camera or the gallery, and
 * cropCameraImage or cropAlbumImage starts the system cropper, which writes a 200x200 JPEG into
 * IMAGE_DIR. Every step answers through the activity's onActivityResult, so the codes and file
 * names there must match these. createFaceBitmap cuts the round face out of a bitmap, and the rest
 * are small bitmap and ImageView helpers.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

/**
 * Avatar pictures: take or pick one, crop it, make the round face. Request codes (MeActivity):
 * 10 camera, 50 album, 30 camera crop, 20 album crop (40 from Android 4.4 on).
 */
public class ImageUtil {
    /** Folder of the avatar files faceImage.jpg and tmp_faceImage.jpg; ends with '/'. */
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/gamesdk/avatar/";

    public static void selectAvatar(final Activity activity) {
        // Created before either choice so the camera and the cropper can write their files; mkdirs
        // does nothing when the folder already exists.
        new File(IMAGE_DIR).mkdirs();
        new AlertDialog.Builder(activity).setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT set, the photo is read from faceImage.jpg rather
                            // than from the result intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_DIR, "faceImage.jpg")));
                            activity.startActivityForResult(intent, 10);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, 50);
                        }
                    }
                }).show();
    }

    public static void cropCameraImage(Uri uri, Activity activity) {
        // Camera crops write to faceImage.jpg, the same file the camera filled.
        crop(uri, activity, "faceImage.jpg", 30);
    }

    public static void cropAlbumImage(Uri uri, Activity activity) {
        crop(uri, activity, "tmp_faceImage.jpg", Build.VERSION.SDK_INT >= 19 ? 40 : 20);
    }

    /** A square crop of uri written to IMAGE_DIR + fileName. */
    private static void crop(Uri uri, Activity activity, String fileName, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with 200x200 output gives a square avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // return-data false means the crop is written to EXTRA_OUTPUT instead of coming back
        // inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_DIR, fileName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The largest centred circle of the bitmap, as a new bitmap. */
    public static Bitmap createFaceBitmap(Bitmap source) {
        // For example, a 300x200 source gives a 200x200 face.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap face = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask. With SRC_IN, the bitmap drawn next keeps only its
        // pixels over the circle, and ARGB_8888 leaves the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the source: for 300x200 the left edge goes to (200 - 300) / 2 = -50,
        // cutting 50 px off each side.
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return face;
    }

    public static BitmapDrawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so calling it twice on the same bitmap
        // does nothing the second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void setImage(Activity activity, ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Same as setImage.
     */
    public static void loadImage(Activity activity, ImageView imageView, int resId) { setImage(activity, imageView, resId); }
}
