/*
 * Shows a bottom sheet grid of recent device photos, a gallery tile and a take-photo button, and
 * reports the user's choice through an OnImageOptionSelectedListener before dismissing. The grid
 * starts with one full-width loading item; storage permission is then requested through
 * MainActivity, which has to host this sheet because of the casts. If it is granted, a background
 * thread reads image paths from MediaStore and posts them to the main thread, where they replace
 * the items with photo tiles followed by the gallery tile; if it is denied, only the gallery tile
 * remains. The items list feeds both the adapter and the span size lookup.
 */
package com.renlemex.renlemex.dialog;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerDialog extends BottomSheetDialogFragment {

    public static final String ARG_PERMISSION_RATIONALE = "_permissionRationale";

    private Handler handler;
    private RecyclerView rvItems;

    /**
     * View type ids returned by the list items and switched on by the adapter.
     */
    private final int TYPE_PHOTO = 1;
    private final int TYPE_GALLERY = 2;
    private final int TYPE_LOADING = 3;
    /**
     * Caps the scan at 29 paths, so with the gallery tile the grid holds 30 cells, exactly ten
     * rows of three.
     */
    private final int MAX_GALLERY_IMAGES = 29;

    private GridLayoutManager layoutManager;
    private PhotoAdapter adapter;
    private String permissionRationale;
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Used both as the grid's span count and as the loading item's span, so the loading item
     * always fills one whole row.
     */
    private int columnCount = 3;

    private OnImageOptionSelectedListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_photo_picker, container, false);

        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);
        // Bound to the main looper so results from the worker thread and permission callbacks
        // reach the views on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        if (getArguments() != null) {
            permissionRationale = getArguments().getString(ARG_PERMISSION_RATIONALE);
        }

        String appName = getString(R.string.app_name);
        // Without a caller-supplied rationale, a default text formatted with the app name is
        // shown.
        if (permissionRationale == null) {
            permissionRationale = getString(R.string.photo_picker_default_permission_rationale, appName);
        }
        layoutManager = new GridLayoutManager(getActivity(), columnCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Loading takes every column of the row; photo and gallery tiles take one cell
                // each.
                if (items.get(position).getViewType() == TYPE_LOADING) {
                    return columnCount;
                } else {
                    return 1;
                }
            }
        });

        adapter = new PhotoAdapter();
        // Added before the adapter is attached, so the first layout already shows the loading row.
        items.add(new LoadingItem());

        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(adapter);

        getPhotosFromMediaStore();

        // Listen for taking photos
        view.findViewById(R.id.btnPhotoTake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Take photos after the camera permission is granted
                ((MainActivity) getActivity()).requestPermissions(new String[]{Manifest.permission.CAMERA}, getString(R.string.photo_sheet_permission_camera, appName), new MainActivity.OnPermissionRequestListener() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // One permission is requested, so only the first result matters; a denial
                        // leaves the sheet open and does nothing.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // Calls the listener first, then closes the sheet, on the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onTakePhotoSelected();
                                    }
                                    dismiss();
                                }
                            });
                        }
                    }
                });
            }
        });

        return view;
    }

    /**
     * Optional; with no listener, each choice still dismisses the sheet.
     */
    public void setListener(OnImageOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * An abstract class, so callers override all three callbacks.
     */
    public static abstract class OnImageOptionSelectedListener {
        public abstract void onGallerySelected();

        public abstract void onImageSelected(String uri);

        public abstract void onTakePhotoSelected();
    }

    private void getPhotosFromMediaStore() {
        ((MainActivity) getActivity()).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRationale, new MainActivity.OnPermissionRequestListener() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The fragment may have been detached while the prompt was showing, and
                    // getActivity would then return null.
                    if (isAdded()) {
                        // Taken on the main thread so the worker never needs the activity.
                        final ContentResolver contentResolver = getActivity().getContentResolver();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

                                // No selection or sort order is given, so rows come back in the
                                // provider's default order and the first 29 usable ones are kept.
                                Cursor cursor = contentResolver.query(uri, projection, null, null, null);
                                final ArrayList<String> photoUris = new ArrayList<>();

                                if (cursor != null) {
                                    // Only DATA, the file path, is read; the bucket name in the
                                    // projection is not used.
                                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                                    boolean shouldContinue = true;
                                    while (cursor.moveToNext() && shouldContinue) {
                                        String absolutePathOfImage = cursor.getString(columnIndex);
                                        File file = new File(absolutePathOfImage);
                                        // Skips duplicate paths and files that no longer exist on
                                        // disk; a skipped row does not count towards the cap.
                                        if (!photoUris.contains(absolutePathOfImage) && file.exists()) {
                                            // Only show images that still exist
                                            photoUris.add(absolutePathOfImage);

                                            // End early for memory reasons
                                            if (photoUris.size() >= MAX_GALLERY_IMAGES) {
                                                shouldContinue = false;
                                            }
                                        }
                                    }
                                    // Close cursor first
                                    cursor.close();

                                    // The RecyclerView may only be touched on the main thread, so
                                    // the result list is handed over through the handler.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Remove any previous items
                                            items.clear();
                                            // When called from onCreateView the list holds just
                                            // the loading item, so one removal at index 0 covers
                                            // the clear.
                                            adapter.notifyItemRemoved(0);

                                            // Add latest images
                                            for (int i = 0; i < photoUris.size(); i++) {
                                                items.add(new PhotoItem(photoUris.get(i)));
                                            }
                                            // Add the gallery item last, always
                                            items.add(new GalleryItem());

                                            // Five photos give six items (five photos plus the
                                            // gallery tile), all reported as inserted from index
                                            // 0.
                                            adapter.notifyItemRangeInserted(0, items.size());
                                        }
                                    });
                                }
                            }
                        }).start();

                    }
                } else {
                    // Remove any previous items
                    items.clear();
                    // Cannot show the user photos if we don't have permission
                    items.add(new GalleryItem());

                    // The list is replaced wholesale here, so a full refresh is signalled instead
                    // of ranged updates.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Holds an absolute file path from the DATA column, passed unchanged to Glide and to
     * onImageSelected.
     */
    private class PhotoItem extends ListItem {

        private String uri;

        public PhotoItem(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }

        @Override
        public int getViewType() {
            return TYPE_PHOTO;
        }
    }

    private class GalleryItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_GALLERY;
        }
    }

    private class LoadingItem extends ListItem {

        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }

    }

    /**
     * Reads the fragment's items list directly; each item's own getViewType decides its cell
     * layout.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = items.get(position).getViewType();
            if (itemViewType == TYPE_PHOTO) {
                final PhotoViewHolder pHolder = (PhotoViewHolder) holder;
                final PhotoItem item = (PhotoItem) items.get(position);

                RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity())
                        .load(item.getUri());

                // On failure a red triangle is shown, and returning true stops Glide from setting
                // its own error image; returning false on success lets Glide display the photo
                // normally.
                requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        pHolder.image.setImageResource(R.drawable.ic_triangle_red_filled);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });

                requestBuilder.into(pHolder.image);

                // Parsing a plain path keeps its segments, so "/DCIM/a.jpg" gives "a.jpg" as the
                // name read out by accessibility services.
                Uri uri = Uri.parse(item.getUri());
                pHolder.image.setContentDescription(getString(R.string.image_picker_accessibility_item_selection, uri.getLastPathSegment()));

                pHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageSelected(item.getUri());
                        }
                        dismiss();
                    }
                });

            } else if (itemViewType == TYPE_GALLERY) {
                // The gallery tile opens the full gallery through the listener and then closes the
                // sheet.
                holder.itemView.setContentDescription(getString(R.string.image_picker_accessibility_gallery));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onGallerySelected();
                        }
                        dismiss();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Photo cells get a holder exposing the ImageView; gallery and loading cells need no
            // fields and share SimpleViewHolder.
            if (viewType == TYPE_PHOTO) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.listitem_photo_picker_photo, parent, false);
                return new PhotoViewHolder(view);
            } else {
                // Any type other than photo or gallery falls back to the loading layout.
                int resId = R.layout.listitem_generic_loading;
                if (viewType == TYPE_GALLERY) {
                    resId = R.layout.listitem_photo_picker_gallery;
                }

                View view = getActivity().getLayoutInflater().inflate(resId, parent, false);
                return new SimpleViewHolder(view);
            }
        }

    }

    private class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // The photo item layout's root view has to be an ImageView, since it is cast directly.
            image = (ImageView) itemView;
        }
    }

}
