/*
 * Shows one image, given by URL, in a zoomable full-screen view. onCreateView reads the URL from
 * the arguments, binds the views and two view models, registers observers and then starts a
 * background load. The load fetches the bitmap with Glide at full size and posts it into a
 * fragment-scoped LiveData, whose observer puts it into the ZoomageView on the main thread. An
 * activity-scoped SystemBarViewModel supplies the status-bar height that sizes a spacer view.
 * onResume and onPause hide and restore the activity's own status-bar spacer.
 */
package com.renlemex.renlemex.fragment.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.jsibbold.zoomage.ZoomageView;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.model.SystemBarViewModel;

public class ImageViewerFragment extends Fragment {
    /**
     * Bundle key for the image URL; newInstance writes it and onCreateView reads it back.
     */
    public static final String ARG_IMAGE_URL = "_imageUrl";

    private Button btnClose;
    private SystemBarViewModel systemBarViewModel;
    private ImageViewerViewModel imageViewerViewModel;
    private String imageUrl;
    private View vStatusBarSpace;
    private ZoomageView zvImage;

    private void loadImage() {
        // The blocking Glide request runs on its own thread; the result is posted back to the view model
        final Context context = getContext();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder<Bitmap> req = Glide.with(context).asBitmap();
                req.load(imageUrl);
                // SIZE_ORIGINAL for both dimensions asks Glide for the source's full pixel size,
                // so zooming in is not limited by a downscaled bitmap.
                FutureTarget<Bitmap> futureTarget = req.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                try {
                    // get() blocks until the decode finishes. A failed load throws and lands in
                    // the generic catch, so nothing is posted and the view stays empty.
                    Bitmap bmp = futureTarget.get();
                    // postValue rather than setValue, because this runs off the main thread; the
                    // value reaches the observer on the main thread.
                    imageViewerViewModel.image.postValue(bmp);
                } catch (InterruptedException e) {
                    Log.e("IMAGE_VIEWER", "Interrupted!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "IMAGE_LOAD_URL");
        t.start();
    }

    /**
     * The URL travels in the arguments bundle rather than a field, so it is still there when the
     * fragment is recreated.
     */
    public static ImageViewerFragment newInstance(String imageUrl) {
            Bundle args = new Bundle();
            args.putString(ARG_IMAGE_URL, imageUrl);
            ImageViewerFragment fragment = new ImageViewerFragment();
            fragment.setArguments(args);
            return fragment;
    }

    /**
     * Each LiveData has its observers removed before one is added. Repeated onCreateView calls
     * therefore do not stack duplicate observers, which are tied to the fragment's lifecycle
     * rather than the view's.
     */
    private void setupObservers() {
        systemBarViewModel.statusBarHeight.removeObservers(this);
        systemBarViewModel.statusBarHeight.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer key) {
                // Heights of zero or below are ignored and the spacer keeps its layout height.
                if (key > 0) {
                    ViewGroup.LayoutParams lp = vStatusBarSpace.getLayoutParams();
                    lp.height = key;
                    vStatusBarSpace.setLayoutParams(lp);
                }
            }
        });

        imageViewerViewModel.image.removeObservers(this);
        imageViewerViewModel.image.observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap map) {
                // A null value is skipped, and the view model starts with no value.
                if (map != null) {
                    zvImage.setImageBitmap(map);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        vStatusBarSpace = rootView.findViewById(R.id.vStatusBarSpace);
        zvImage = rootView.findViewById(R.id.zvImage);
        btnClose = rootView.findViewById(R.id.btnClose);

        // The image model is scoped to this fragment. The status-bar model is scoped to the
        // activity, so the height it holds is shared with other screens.
        imageViewerViewModel = ViewModelProviders.of(this).get(ImageViewerViewModel.class);
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        if (getArguments() != null) {
            imageUrl = getArguments().getString(ARG_IMAGE_URL);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        btnClose.requestFocus();

        // LiveData keeps its latest value, so a bitmap that was posted before the observer was
        // attached is still delivered.
        setupObservers();

        // With no URL argument nothing is loaded and the viewer stays blank.
        if (imageUrl != null) {
            loadImage();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).showStatusBarSpacer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).hideStatusBarSpacer();
        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.black), false);
    }

    /**
     * Holds the loaded bitmap between the worker thread and the observer.
     */
    public static class ImageViewerViewModel extends ViewModel {
        public MutableLiveData<Bitmap> image = new MutableLiveData<>();
    }
}
