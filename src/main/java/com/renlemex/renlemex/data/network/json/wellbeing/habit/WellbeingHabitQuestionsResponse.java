/*
 * Lists the HabitQuestion entries for one habit, returning the habit's id alongside the questions
 * array under data.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class WellbeingHabitQuestionsResponse extends BaseResponse
{
    public class QuestionsData
    {
        /**
         * Read from the habitID key; it is 0 if absent, while questions stays null in the same
         * case.
         */
        @SerializedName("habitID")
        private int habitId;
        private HabitQuestion[] questions;

        public int getHabitId() {
            return habitId;
        }

        public HabitQuestion[] getQuestions() {
            return questions;
        }
    }

    private QuestionsData data;

    public QuestionsData getData() {
        return data;
    }
}
