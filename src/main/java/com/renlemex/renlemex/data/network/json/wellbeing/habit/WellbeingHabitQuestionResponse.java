/*
 * Carries one HabitQuestion with its array of possible HabitAnswer entries, plus a single answer,
 * all under data.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitAnswer;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class WellbeingHabitQuestionResponse extends BaseResponse
{
    public class QuestionData
    {
        private HabitQuestion question;
        private HabitAnswer[] answers;

        /**
         * A lone HabitAnswer kept apart from the answers array; it stays null when the response
         * has no answer key.
         */
        private HabitAnswer answer;

        public HabitAnswer getAnswer() {
            return answer;
        }

        public HabitAnswer[] getAnswers() {
            return answers;
        }

        public HabitQuestion getQuestion() {
            return question;
        }
    }

    private QuestionData data;

    public QuestionData getData() {
        return data;
    }
}
