/*
 * Steps through a list of new awards one at a time inside a single dialog, taking the list and a
 * scheduled flag from the arguments bundle. Each press of the close button advances position and
 * redraws through setUpAward; on the last award it reports the flag to the target fragment through
 * OnAwardsDone and dismisses. setUpAward picks the visuals by the award's type id: type 1 shows a
 * star and a days-in-a-row count, type 2 loads a challenge drawable tinted by category, and any
 * other type loads the award's image URL with Glide.
 */
package com.renlemex.renlemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bumptech.glide.Glide;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.utils.ViewUtils;

import java.util.ArrayList;

/**
 * This is used to tell the user about new awards
 */
public class NewAwardDialog extends AppCompatDialogFragment {

	/**
	 * ARG_AWARDS holds a parcelable ArrayList of Award; ARG_SCHEDULED is echoed back unchanged
	 * through awardsDone.
	 */
	public static final String ARG_AWARDS = "_award";
	public static final String ARG_SCHEDULED = "_scheduled";

	public OnAwardsDone onAwardsDone;

	private ImageView ivAward,ivStar;
	private ImageButton ibClose;
	private TextView tvTitle,tvDescription,tvAwardNumber;

	private ArrayList<Award> awards;
	private int awardsSize =0;
	private boolean isScheduled;
	/**
	 * Index of the award on screen; it starts at the first award and only moves forward.
	 */
	private int position = 0;

	public interface OnAwardsDone {
		void awardsDone(boolean isScheduleAwards);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		onAwardsDone = (OnAwardsDone) getTargetFragment();
		View view = inflater.inflate(R.layout.dialog_new_award, container, false);

		//Ui
		ivAward = (ImageView) view.findViewById(R.id.ivAward);
		ivStar = (ImageView) view.findViewById(R.id.ivStar);
		ibClose = (ImageButton) view.findViewById(R.id.ibClose);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvDescription = (TextView) view.findViewById(R.id.tvDescription);
		tvAwardNumber = (TextView) view.findViewById(R.id.tvAwardNumber);

		// The bundle has to carry the award list with at least one entry, because setUpAward(0)
		// reads the first item right away.
		awards = getArguments().getParcelableArrayList(ARG_AWARDS);
		isScheduled = getArguments().getBoolean(ARG_SCHEDULED,false);
		awardsSize = awards.size();
		setUpAward(position);

		//Close
		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three awards, the first two presses show awards 1 and 2; the third press,
				// at position 2, reports done and closes.
				if(position == awardsSize-1){
					onAwardsDone.awardsDone(isScheduled);
					dismiss();
				}else{
					position++;
					setUpAward(position);
				}
			}
		});

		return view;
	}
	
	private void setUpAward(int position){
		//Message
		tvDescription.setText(awards.get(position).getDescription());

		//Star Type (1 = habit award)
		if (awards.get(position).getTypeId() == 1) {
			// An earlier award may have hidden these
			tvAwardNumber.setVisibility(View.VISIBLE);
			// Views are reused between awards, so each branch sets visibility explicitly rather
			// than relying on the layout's defaults.
			ivStar.setVisibility(View.VISIBLE);

			int primaryColor = Habit.getHabitCategoryColour(getActivity(), awards.get(position).getCategoryId());
			// Only 7, 21, 50 and 100 days change the star; 7 uses a heart icon tinted with the
			// category colour. Any other count leaves whatever star the view already shows.
			switch (awards.get(position).getDaysInRow()) {
				case 7:ivStar.setImageDrawable(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_favourite),primaryColor));break;
				case 21:ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_bronze_star));break;
				case 50:ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_silver_star));break;
				case 100:ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_gold_star));break;
			}

			//Award List
			switch (awards.get(position).getCategoryId()) {
				case 2:ivAward.setImageDrawable(getResources().getDrawable(R.drawable.bg_star_active));break;
				case 1:ivAward.setImageDrawable(getResources().getDrawable(R.drawable.bg_star_connect));break;
				case 4:ivAward.setImageDrawable(getResources().getDrawable(R.drawable.bg_star_learning));break;
				case 3:ivAward.setImageDrawable(getResources().getDrawable(R.drawable.bg_star_notice));break;
				case 5:ivAward.setImageDrawable(getResources().getDrawable(R.drawable.bg_star_give));break;
			}

			tvAwardNumber.setText(String.valueOf(awards.get(position).getDaysInRow()));

		}else if (awards.get(position).getTypeId() == 2) {

			tvAwardNumber.setVisibility(View.GONE);
			ivStar.setVisibility(View.GONE);

			// Glide is given an already tinted Drawable here instead of a URL.
			Glide.with(getActivity())
					.load(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_challenge_award),Habit.getHabitCategoryColour(getActivity(), awards.get(position).getCategoryId())))
					.into(ivAward);


		}else {
			tvAwardNumber.setVisibility(View.GONE);
			ivStar.setVisibility(View.GONE);

			//Image
			Glide.with(getActivity())
					.load(awards.get(position).getImageUrl())
					.into(ivAward);

		}
	}
}
