/*
 * Lets the user take a photo or pick an image, puts it in one cache file, then uploads it on a
 * background thread as Base64 in a POST and reports through the handler. showPickDialog starts the
 * camera or gallery screen from the fragment when one is given, else from the activity; the host
 * must pass its results to onActivityResult, which answers true for this helper's two request
 * codes. The camera writes straight to the cache file through a FileProvider URI, while a gallery
 * pick is copied there first. Success or failure of the upload becomes one handler message, sent
 * from the background thread.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.newmedia.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user take or pick a picture and uploads it as the avatar. The handler gets
 * {@link #MSG_UPLOAD_OK} with the new avatar url, or {@link #MSG_UPLOAD_FAILED}.
 */
public class AvatarUploadHelper {
    static final String UPLOAD_URL = Constants.url("/2/user/upload_avatar/");
    public static final int MSG_UPLOAD_OK = 1023;
    public static final int MSG_UPLOAD_FAILED = 1024;
    static final int REQUEST_CAMERA = 1301;
    static final int REQUEST_GALLERY = 1302;

    /** Told when a picture was chosen and when its upload starts. */
    public interface Callback {
        void onImageSelected(String imagePath);

        void onUploadStart();
    }

    private final Activity activity;
    private final Fragment fragment;
    private final Handler handler;
    private final Callback callback;

    public AvatarUploadHelper(Activity activity, Fragment fragment, Handler handler, Callback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * Camera and gallery share this one file, so each new picture overwrites the last; activity
     * must be non-null since its cache directory is used.
     */
    private File photoFile() {
        return new File(activity.getCacheDir(), "avatar.jpg");
    }

    /** Offers the camera or the gallery. */
    public void showPickDialog() {
        String[] choices = {activity.getString(R.string.sdk_avatar_camera), activity.getString(R.string.sdk_avatar_gallery)};
        new AlertDialog.Builder(activity)
                .setItems(choices, (dialog, which) -> {
                    Intent intent;
                    int request;
                    // which is the tapped item's index in choices: 0 is the camera, 1 the gallery.
                    if (which == 0) {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // getUriForFile needs a provider declared with this authority whose paths
                        // include the cache directory; the write grant lets the camera app save
                        // the photo there.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".fileprovider", photoFile()));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        request = REQUEST_CAMERA;
                    } else {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        request = REQUEST_GALLERY;
                    }
                    // When no app can take the intent, starting it throws; the handler is then
                    // told of failure just as for a failed upload.
                    try {
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, request);
                        } else {
                            activity.startActivityForResult(intent, request);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    }
                })
                .show();
    }

    /** Takes the picture chosen and uploads it; true when the result was this helper's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return false;
        }
        // A cancelled pick still counts as handled but sends no message, so the caller sees
        // neither success nor failure.
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        File file = photoFile();
        // Only the gallery needs a copy: the camera already wrote to the file.
        if (requestCode == REQUEST_GALLERY) {
            if (data == null || data.getData() == null || !copy(data.getData(), file)) {
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                return true;
            }
        }
        if (callback != null) {
            callback.onImageSelected(file.getPath());
            callback.onUploadStart();
        }
        upload(file);
        return true;
    }

    private boolean copy(Uri uri, File to) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void upload(final File file) {
        new Thread("avatar-upload") {
            @Override
            public void run() {
                String url = null;
                try (InputStream in = new java.io.FileInputStream(file)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    List<RequestParam> params = new ArrayList<RequestParam>();
                    params.add(new RequestParam("session_key", AccountManager.getInstance().getSessionKey()));
                    // The whole file is held in memory and sent as Base64 without line breaks in
                    // the image field; a 300 KB photo becomes about 400 KB of text.
                    params.add(new RequestParam("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
                    JSONObject json = new JSONObject(NetworkUtils.executePost(1024 * 1024, UPLOAD_URL, params));
                    if ("success".equals(json.optString("message"))) {
                        url = json.getJSONObject("data").optString("avatar_url", null);
                    }
                } catch (Exception e) {
                    url = null;
                }
                // Any exception, a non-success message or a success without avatar_url all leave
                // url null and end in MSG_UPLOAD_FAILED; only a real url reaches the handler, as
                // obj of MSG_UPLOAD_OK.
                if (url != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_OK, url));
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        }.start();
    }
}
