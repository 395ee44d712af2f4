/*
 * RecyclerView adapter that shows awards as stickers, each with an image, a caption and a date.
 * Binding loads the image URL through Glide tied to the activity, and rewrites the stored
 * yyyy-MM-dd date into a short day, month and year. For type 2 awards it swaps in a challenge icon
 * tinted with the award's category colour. Tapping a row opens AwardDetailFragment for that award
 * through Navigator under the adapter's back stack tag.
 */
package com.renlemex.renlemex.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.fragment.awards.AwardDetailFragment;
import com.renlemex.renlemex.navigator.Navigator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Raw adapter type, so onBindViewHolder must cast the holder; the cast holds because
 * onCreateViewHolder only returns AwardViewHolder.
 */
public class AwardStickerAdapter extends RecyclerView.Adapter {

    /*********************************************************************
     *
     *                               Private Fields
     *
     ********************************************************************/

    private ArrayList<Award> awards = new ArrayList<>();
    private Activity activity;
    /**
     * Back stack tag handed to Navigator on every row tap.
     */
    private String BACKSTACK_TAG;


    public AwardStickerAdapter(ArrayList<Award> awards, Activity activity, String backstackTag) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show only
        // after the caller notifies the adapter.
        this.awards = awards;
        this.activity = activity;
        this.BACKSTACK_TAG = backstackTag;
    }

    /*********************************************************************
     *
     *                               Overrides
     *
     ********************************************************************/

    @Override
    public int getItemCount() {
        return awards.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Final so the click listener below can capture it.
        final Award award = awards.get(position);
        AwardViewHolder awardViewHolder = (AwardViewHolder) holder;

        if (award.getImageUrl() != null) {
            Glide.with(activity)
                    .load(award.getImageUrl())
                    .into(awardViewHolder.ivAwardSticker);
        } else {
            // Clearing stops a recycled row from keeping the previous award's image.
            Glide.with(activity).clear(awardViewHolder.ivAwardSticker);
        }

        if (award.getName() != null) {
            awardViewHolder.tvStickerCaption.setText(award.getName());
        } else {
            // Cleared for the same reason when the award has no name.
            awardViewHolder.tvStickerCaption.setText("");
        }

        // Reset first so a recycled row, or a date that fails to parse, never shows an older date.
        awardViewHolder.tvStickerDate.setText("");
        if (award.getDate() != null) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing and formatting both in UTC keep the shown day equal to the stored day,
            // whatever the device's time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date d = sdf.parse(award.getDate());

                // Gives an unpadded day, a stand-alone short month name and a two-digit year, in
                // the default locale.
                SimpleDateFormat outputFormat = new SimpleDateFormat("d LLL yy");
                outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String output = outputFormat.format(d);

                awardViewHolder.tvStickerDate.setText(output);

            } catch (ParseException e) {
                // An unparseable date leaves the date text empty.
                e.printStackTrace();
            }
        }

        // For type 2 the tinted challenge icon replaces the image loaded above; categories 1 to 5
        // are covered, and any other category keeps the URL image.
        if (award.getTypeId() == 2) {
            Log.d("AWARD", "award type is 2");
            // Tint the award icon with the habit category colour

            if (award.getCategoryId() == 1) {
                Drawable imageDrawable = activity.getResources().getDrawable(R.drawable.ic_challenge_award);
                imageDrawable = ViewUtils.tintDrawable(imageDrawable, Habit.getHabitCategoryColour(activity, 1));
                Glide.with(activity).load(imageDrawable).into(awardViewHolder.ivAwardSticker);

            } else if (award.getCategoryId() == 2) {
                Drawable imageDrawable = activity.getResources().getDrawable(R.drawable.ic_challenge_award);
                imageDrawable = ViewUtils.tintDrawable(imageDrawable, Habit.getHabitCategoryColour(activity, 2));
                Glide.with(activity).load(imageDrawable).into(awardViewHolder.ivAwardSticker);

            } else if ((award.getCategoryId() == 3) || (award.getCategoryId() == 4)
                    || (award.getCategoryId() == 5)) {
                Drawable imageDrawable = activity.getResources().getDrawable(R.drawable.ic_challenge_award);
                imageDrawable = ViewUtils.tintDrawable(imageDrawable, Habit.getHabitCategoryColour(activity, award.getCategoryId()));
                Glide.with(activity).load(imageDrawable).into(awardViewHolder.ivAwardSticker);

            }


        }

        // Set on every bind so a recycled row opens the award it now shows.
        awardViewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Only the award id goes to the detail screen, under the key "_awardId".
                bundle.putInt("_awardId", award.getId());

                Fragment fragment = new AwardDetailFragment();
                fragment.setArguments(bundle);

                Navigator.Builder(activity)
                        .setBackstackTag(BACKSTACK_TAG)
                        .setFragment(fragment)
                        .navigate();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // applies its layout params.
        View itemView = activity.getLayoutInflater().inflate(R.layout.listitem_awards_sticker, parent, false);
        return new AwardViewHolder(itemView);
    }

    /*********************************************************************
     *
     *                             Inner Classes
     *
     ********************************************************************/

    private class AwardViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivAwardSticker;
        public TextView tvStickerCaption;
        public TextView tvStickerDate;
        public LinearLayout llContainer;

        public AwardViewHolder(View itemView) {
            super(itemView);

            // Views are found once per holder so binding needs no lookups; each id must exist in
            // listitem_awards_sticker with the cast type, llContainer as a LinearLayout.
            ivAwardSticker = (ImageView) itemView.findViewById(R.id.ivAwardSticker);
            tvStickerCaption = (TextView) itemView.findViewById(R.id.tvStickerCaption);
            tvStickerDate = (TextView) itemView.findViewById(R.id.tvStickerDate);

            llContainer = (LinearLayout) itemView.findViewById(R.id.llContainer);

        }
    }
}
