package com.renlemex.renlemex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collection of utility functions to help with handling photos.
 */
public class PhotoUtils {
    /**
     * PHOTO TYPE CONSTANTS
     */
    public static final int PHOTO_TYPE_TAKE = 0;
    public static final int PHOTO_TYPE_CHOOSE = 1;

    /**
     * Create a file in the public pictures directory for a given image.
     * @return the file to be created.
     */
    public static File createImageFile(Context context) throws IOException {
        // Timestamp to the second. createTempFile adds its own random digits, so two calls in the
        // same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // mkdir creates only the final directory level. If the directory is still missing,
        // createTempFile throws IOException.
        if (!storageDirectory.exists()) {
            storageDirectory.mkdir();
        }

        // The returned file already exists on disk, empty.
        return File.createTempFile(imageFileName, ".jpg", storageDirectory);
    }

    /**
     * Calculate the image bounds, based on a boundary size.
     * @param filePath the file path to the image.
     * @param maximumImageSize the maximum value allowed for the width and the height.
     * @return the calculated image bounds.
     */
    public static ImageBounds getCalculatedImageBounds(String filePath, int maximumImageSize) {
        // With inJustDecodeBounds only the header is read: no pixel memory is allocated,
        // decodeFile returns null and the size arrives in options.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Android sets these to -1 when the file cannot be decoded, and such values pass through
        // unchanged.
        int width = options.outWidth;
        int height = options.outHeight;

        // Width is checked first, then height, which is scaled again if still too large. Example: 4000x3000 with maximum 1000
        // gives ratio 0.25, so the result is 1000x750. An image already within the maximum keeps
        // its own size and is never enlarged.
        if (width > maximumImageSize) {
            // Image is wider, set width as defined and calculate height from ratio of defined
            // width over calculated width.
            double ratio = maximumImageSize / (double)width;
            height = (int)Math.floor(height *  ratio);
            width = maximumImageSize;
        }
        if (height > maximumImageSize) {
            // Image is taller, set height a defined and calculate width from ratio of defined
            // height over calculated height.
            double ratio = maximumImageSize / (double)height;
            width = (int)Math.floor(width * ratio);
            height = maximumImageSize;
        }

        return new ImageBounds(width, height);
    }


    /**
     * Calculate the image bounds, based on a boundary size - the calculation is carried out
     * asynchronously.
     * @param filePath the file path to the image.
     * @param maximumImageSize the maximum value allowed for the width and the height.
     * @param callback receives the calculated image bounds on the main thread.
     */
    public static void getCalculatedImageBoundsAsync(final String filePath, final int maximumImageSize, final ImageBoundCallback callback) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread
        // called this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // One new thread per call. callback must be non-null because it is invoked
        // unconditionally.
        Thread resizeThread = new Thread(new Runnable() {
            public void run() {
                final ImageBounds imageBounds = getCalculatedImageBounds(filePath, maximumImageSize);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageBoundCalculated(imageBounds);
                    }
                });
            }
        });
        resizeThread.start();
    }

    /**
     * Helper function to obtain an photo file path from a choose intent.
     * @param context the calling context that we are in.
     * @param chooseImageIntent the choose image intent to grab the data from.
     * @return the file path or null if the URI for the image could not be obtained.
     */
    public static String getPhotoFilePathFromChooseIntent(Context context, Intent chooseImageIntent) {
        // Reads the MediaStore DATA column for the picked URI. Returns null when the resolver
        // gives no cursor.
        Uri selectedImage = chooseImageIntent.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver()
                .query(selectedImage, filePathColumn, null, null, null);
        String picturePath = null;

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return picturePath;
    }

    /**
     * Helper function to create a take or choose photo intent and retrieve a photo helper bundle
     * containing the intent and the photo file path.
     * @param context the current context.
     * @param photoType the type of intent to create (PHOTO_TYPE_TAKE to create a take photo intent
     *                  or PHOTO_TYPE_CHOOSE to create the type that enables the user to choose from
     *                  an existing photo in the media library).
     * @return a photo helper bundle which contains the filename of the temporary file where the
     *          image will be saved (when taking a photo) and the intent where picture URI can be
     *          obtained from.
     */
    public static PhotoUtils.PhotoHelperBundle getPhotoIntent(Context context, int photoType) {
        // Intent and file path stay null unless set below: for an unknown photoType, or when the
        // camera file cannot be created.
        PhotoUtils.PhotoHelperBundle helperBundle = new PhotoUtils.PhotoHelperBundle();

        if (photoType == PhotoUtils.PHOTO_TYPE_TAKE) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = null;

            try {
                file = PhotoUtils.createImageFile(context);
                // Recorded before the content URI is built. The camera writes the full-size image
                // to this file.
                helperBundle.setFilePath(file.getAbsolutePath());
            } catch(IOException ex) {
                ex.printStackTrace();
            }

            if (file != null) {
                // The authority must equal the FileProvider authority declared for this app
                // (package name plus ".provider"), or getUriForFile throws
                // IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The flags cover the activity that receives the intent. setupProviderPermissions
                // also grants every app that could handle it.
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                PhotoUtils.setupProviderPermissions(context, intent, imageUri);

                helperBundle.setIntent(intent);
            }
        }

        if (photoType == PhotoUtils.PHOTO_TYPE_CHOOSE) {
            Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Wraps ACTION_PICK in a chooser. No file path is set; the result comes back as the
            // returned intent's data URI.
            Intent chooser = Intent.createChooser(choosePhotoIntent, "Choose Image From");
            helperBundle.setIntent(chooser);
        }

        return helperBundle;
    }

    /**
     * Resize an image asynchronously.
     * @param context the current context.
     * @param resizeBundle a bundle with the resize options.
     * @param listener notified on the main thread with the result.
     */
    public static void resizeImageAsync(final Context context,
                                        final ResizeBundle resizeBundle,
                                        final PhotoUtils.OnImageResizedListener listener) {
        // A null bundle is logged and the listener is never called.
        if (resizeBundle == null) {
            Log.e("PHOTOUTILS", "Could not create resized image, ResizeBundle is NULL.");
            return;
        }

        // Results are posted back to the main thread through this handler.
        final Handler handler = new Handler(context.getMainLooper());

        // Calculate the resolution from the resizeBundle's starting resolution, then write
        // the file with decreasing quality until it fits the maximum allowed file size.
        PhotoUtils.getCalculatedImageBoundsAsync(resizeBundle.getFilePath(),
                resizeBundle.getStartingResolution(),
                new PhotoUtils.ImageBoundCallback() {
                    @Override
                    public void onImageBoundCalculated(ImageBounds imageBounds) {
                        if (imageBounds != null) {
                            // Glide decodes at the computed bounds instead of at full size.
                            RequestOptions resizeOptions = new RequestOptions()
                                    .override(imageBounds.getWidth(), imageBounds.getHeight());
                            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(resizeBundle.getFilePath());
                            requestBuilder.apply(resizeOptions);

                            // Glide calls onResourceReady on the main thread, so compression and
                            // file writes move to a separate thread below.
                            requestBuilder.into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(final Drawable resource,
                                                            Transition<? super Drawable> transition) {
                                    // Create temporary file
                                    Thread resizeFileThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String temporaryFileToWrite = null;

                                            // An explicit temporary path is used as is and
                                            // overwritten. Otherwise a new cache file is named
                                            // from the current time in milliseconds.
                                            if (resizeBundle.getTemporaryFilePath() != null) {
                                                temporaryFileToWrite = resizeBundle.getTemporaryFilePath();
                                            } else {
                                                temporaryFileToWrite = context.getCacheDir() + "/temp_" + System.currentTimeMillis() + ".jpg";
                                            }

                                            final String temporaryFilePath = temporaryFileToWrite;
                                            File temporaryFile = new File(temporaryFilePath);

                                            // An existing file is reused. If createNewFile returns
                                            // false, the job ends with onError and onImageResized
                                            // is not sent.
                                            if (!temporaryFile.exists()) {
                                                try {
                                                    if (!temporaryFile.createNewFile()) {
                                                        // Could not create this file, abort, and throw
                                                        // an error.
                                                        if (listener != null) {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    listener.onError("Could not create temporary file");
                                                                }
                                                            });
                                                        }

                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                    if (listener != null) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                listener.onError("Exception raised when creating temporary file");
                                                            }
                                                        });
                                                    }

                                                    return;
                                                }
                                            }

                                            // Start by resizing as requested, and file size always
                                            // trying to get less than 512kb.
                                            boolean fileWriteComplete = false;
                                            int quality = 100; // start with this quality
                                            // 512 KiB is the limit unless the bundle gives a
                                            // positive maximumAllowedFileSize; the default -1 and
                                            // zero fall back to it.
                                            int maximumBytes = 512 * 1024; // 512kb maximum

                                            if (resizeBundle.getMaximumAllowedFileSize() > 0) {
                                                maximumBytes = resizeBundle.getMaximumAllowedFileSize();
                                            }

                                            // Each pass rewrites the whole file (append false) at
                                            // a lower quality. Quality runs 100, 90, ... 20, 10,
                                            // then 9, 8, ... 1. If quality 1 still exceeds the
                                            // limit, that file is kept and the loop ends.
                                            while (!fileWriteComplete) {
                                                try {
                                                    FileOutputStream fileOutputStream = new FileOutputStream(temporaryFile, false);
                                                    try {
                                                        ((BitmapDrawable) resource)
                                                                .getBitmap()
                                                                .compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                                                        fileOutputStream.flush();
                                                    } finally {
                                                        fileOutputStream.close();
                                                    }

                                                    // Get file size and compare it to the maximum bytes.
                                                    long fileLength = new File(temporaryFilePath).length();

                                                    if (fileLength > maximumBytes) {
                                                        if (quality > 10) {
                                                            quality -= 10;
                                                        } else {
                                                            quality--;
                                                        }

                                                        if (quality > 0) {
                                                            // There are more quality options we can
                                                            // -- re-run again and try with different
                                                            // quality.
                                                            continue;
                                                        }
                                                        // We cannot reduce the quality any more and still
                                                        // comply with the maximum allowed file size.
                                                        // Stop here and just react to it.
                                                        Log.e("PHOTOUTILS", "Could not reduce quality to bring file below file size. Welp...");
                                                    }

                                                    fileWriteComplete = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // Bail out, we cannot create the file.
                                                    Log.e("PHOTOUTILS", "Failure to create temporary file of required size.");
                                                    fileWriteComplete = true;

                                                    if (listener != null) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                listener.onError("Exception raised when writing temporary file");
                                                            }
                                                        });
                                                    }

                                                    return;
                                                }
                                            }

                                            // Reports temporaryFilePath on the main thread once
                                            // the loop has ended.
                                            if (listener != null) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listener.onImageResized(temporaryFilePath);
                                                    }
                                                });
                                            }
                                        }
                                    }, "PHOTOUTILS_RESIZE_IMAGE_THREAD");

                                    resizeFileThread.start();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Set up provider permissions for an image file.
     * @param context the current context.
     * @param intent the intent to create permissions for.
     * @param fileUri the file URI to setup the permissions for.
     */
    public static void setupProviderPermissions(Context context, Intent intent, Uri fileUri) {
        // MATCH_DEFAULT_ONLY lists the activities an implicit startActivity could pick. Each one
        // is granted read and write on fileUri, since a FileProvider URI is otherwise closed to
        // other apps.
        List<ResolveInfo> resolvedIntentActivities = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;

            context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Definition of an ImageBounds calculation callback - this is used when querying the
     * calculation methods and wanting to get a callback.
     */
    public static abstract class ImageBoundCallback {
        /**
         * Called on the main thread by getCalculatedImageBoundsAsync.
         */
        public abstract void onImageBoundCalculated(ImageBounds imageBounds);
    }


    /**
     * Definition of an image bounds class - this is used to resize images.
     */
    public static class ImageBounds {
        /**
         * Target size in pixels; both sides are -1 when the source could not be decoded.
         */
        private int width;
        private int height;

        public ImageBounds(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }


    /**
     * Photo helper bundle. This contains a photo helper intent, and the file link that will
     * be created (only when taking a photo).
     */
    public static class PhotoHelperBundle {
        /**
         * Either field may be null; see getPhotoIntent.
         */
        private Intent intent;
        private String filePath;

        public String getFilePath() {
            return filePath;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }

    /**
     * Image resize bundle. This can be set to specify different resize options.
     */
    public static class ResizeBundle {
        /**
         * Longest allowed side, in pixels, for the decoded image.
         */
        private int startingResolution = 1000;
        /**
         * Zero or below means the 512 KiB default in resizeImageAsync.
         */
        private int maximumAllowedFileSize = -1;
        /**
         * Null means a new file is created in the cache directory.
         */
        private String temporaryFilePath = null;
        private String filePath;

        public ResizeBundle(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getMaximumAllowedFileSize() {
            return maximumAllowedFileSize;
        }

        public int getStartingResolution() {
            return startingResolution;
        }

        public String getTemporaryFilePath() {
            return temporaryFilePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setMaximumAllowedFileSize(int maximumAllowedFileSize) {
            this.maximumAllowedFileSize = maximumAllowedFileSize;
        }

        public void setStartingResolution(int startingResolution) {
            this.startingResolution = startingResolution;
        }

        public void setTemporaryFilePath(String temporaryFilePath) {
            this.temporaryFilePath = temporaryFilePath;
        }

        public static class Builder {
            /**
             * build returns this same instance, not a copy, so setters called after build still
             * change it.
             */
            private ResizeBundle bundle;

            public Builder(String filePath) {
                this.bundle = new ResizeBundle(filePath);
            }

            public ResizeBundle build() {
                return this.bundle;
            }

            public Builder setMaximumAllowedFileSize(int maximumAllowedFileSize) {
                this.bundle.setMaximumAllowedFileSize(maximumAllowedFileSize);
                return this;
            }

            public Builder setStartingResolution(int startingResolution) {
                this.bundle.setStartingResolution(startingResolution);
                return this;
            }

            public Builder setTemporaryFilePath(String temporaryFilePath) {
                this.bundle.setTemporaryFilePath(temporaryFilePath);
                return this;
            }
        }
    }

    /**
     * Listener notified when an image resize has finished or failed.
     */
    public static abstract class OnImageResizedListener {
        /**
         * Both callbacks are posted to the main thread. onError is used for failures creating the
         * temporary file.
         */
        public abstract void onImageResized(String filePath);
        public abstract void onError(String errorMessage);
    }
}
