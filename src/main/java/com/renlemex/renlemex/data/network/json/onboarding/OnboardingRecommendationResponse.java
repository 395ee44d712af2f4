/*
 * Returns the habits and podcasts recommended during onboarding, side by side under data.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class OnboardingRecommendationResponse extends BaseResponse {

    private RecommendationData data;

    public RecommendationData getData() {
        return data;
    }

    public class RecommendationData {

        private Habit[] habits;
        private Podcast[] podcasts;

        public Habit[] getHabits() {
            return habits;
        }

        public Podcast[] getPodcasts() {
            return podcasts;
        }

    }

}
