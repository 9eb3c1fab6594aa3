// Stand-in for linchaolong's ImagePicker. It opens no camera: startChooser asks the system for
// an image (ACTION_GET_CONTENT, through a chooser with the title), and onActivityResult takes
// the image Uri the result Intent carries and hands it to the callback. Cropping is skipped:
// when it is on, the callback's cropConfig still gets its builder, then onCropImage receives
// the picked Uri itself.
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

public class ImagePicker {

    private String title;
    private boolean cropImage;
    private Callback callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, title),
                CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE
                || resultCode != Activity.RESULT_OK || data == null || callback == null) {
            return;
        }
        Uri imageUri = data.getData();
        if (imageUri == null) {
            return;
        }
        callback.onPickImage(imageUri);
        if (cropImage) {
            callback.cropConfig(CropImage.activity(imageUri));
            callback.onCropImage(imageUri);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode != CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE || callback == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionDenied(requestCode, permissions, grantResults);
                return;
            }
        }
        startChooser(activity, callback);
    }

    public abstract static class Callback {

        public abstract void onPickImage(Uri imageUri);

        public void onCropImage(Uri imageUri) {
        }

        public void cropConfig(CropImage.ActivityBuilder builder) {
            builder.setMultiTouchEnabled(false)
                    .setCropShape(CropImageView.CropShape.RECTANGLE);
        }

        public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
