/*
 * Presents a bottom-sheet grid, four columns wide, of the activities that can handle an Intent
 * passed in the arguments. Each cell shows the activity's icon, loaded through Glide, and its
 * label. Tapping a cell starts the launch Intent for that activity's package and then closes the
 * sheet, showing a toast if the launch throws.
 */
package com.renlemex.renlemex.fragment.shared;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renlemex.renlemex.R;

import java.util.ArrayList;
import java.util.List;

public class AppChooserFragment extends BottomSheetDialogFragment {
    public static final String ARG_INTENT = "_intent";
    public static final String ARG_TITLE = "_title";

    private TextView tvTitle;
    private RecyclerView rvItems;

    private ArrayList<AppItem> items = new ArrayList<>();

    private AppAdapter adapter;
    private GridLayoutManager layoutManager;

    private Intent intent;
    private String title;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = getLayoutInflater().inflate(R.layout.dialog_app_chooser, container, false);

        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        rvItems = (RecyclerView) layout.findViewById(R.id.rvItems);

        if (getArguments() != null) {
            intent = getArguments().getParcelable(ARG_INTENT);
            // The current field is the fallback, so the title stays null when the argument is
            // absent and the layout's own text is kept.
            title = getArguments().getString(ARG_TITLE, title);
        }

        if (title != null)
            tvTitle.setText(title);

        // Four columns; items wrap into as many rows as needed.
        layoutManager = new GridLayoutManager(getContext(), 4);
        adapter = new AppAdapter();

        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);

        getApps();

        return layout;
    }

    private void getApps() {
        items.clear();

        PackageManager packageManager = getActivity().getPackageManager();
        // The flags value 0 applies no filtering, so every matching activity is returned.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        // With no matches the list stays empty and the failure is only logged.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Results without activity info are skipped, since icon, label and package name
                // all come from it.
                if (list.get(i).activityInfo != null) {
                    items.add(new AppItem(list.get(i).activityInfo));
                }
            }
        } else {
            Log.e("APPCHOOSER", "No apps to choose");
        }

        adapter.notifyDataSetChanged();
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public AppViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {
        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View item = getLayoutInflater().inflate(R.layout.listitem_app_chooser_app, viewGroup, false);
            return new AppViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder appViewHolder, final int i) {
            final AppItem item = items.get(i);

            // loadIcon resolves the drawable synchronously; Glide then only displays it, with a
            // cross-fade.
            RequestBuilder<Drawable> icon = Glide.with(getContext()).load(item.getResolveInfo()
                .loadIcon(getActivity().getPackageManager()));

            icon.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            icon.into(appViewHolder.icon);
            appViewHolder.title.setText(item.getResolveInfo()
                .loadLabel(getActivity().getPackageManager()));

            appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Launches the package's default launch activity, which need not be the
                        // activity that matched the intent; any exception thrown during the launch
                        // shows the toast instead.
                        Intent launchSpecificIntent = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(item.getResolveInfo().packageName);
                        startActivity(launchSpecificIntent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), R.string.app_chooser_failure_to_launch,
                            Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // The sheet closes whether or not the launch succeeded.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class AppItem {
        /**
         * Holds ActivityInfo, which provides the icon, the label and the package name used for
         * launching.
         */
        private ActivityInfo resolveInfo;

        public AppItem(ActivityInfo resolveInfo) {
            this.resolveInfo = resolveInfo;
        }

        public ActivityInfo getResolveInfo() {
            return resolveInfo;
        }
    }

    public static abstract class AppChooserListener {
        public abstract void onAppSelected(ResolveInfo resolveInfo);

        public abstract void onError(String message);
    }
}
