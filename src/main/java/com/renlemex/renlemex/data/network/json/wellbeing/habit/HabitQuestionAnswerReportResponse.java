/*
 * Returns the question id and answer id sent back after an answer is reported, both held under
 * data.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitQuestionAnswerReportResponse extends BaseResponse
{
    public class QuestionAnswerData
    {
        /**
         * The keys are questionID and answerID in the JSON; if either is missing its int is left
         * at 0.
         */
        @SerializedName("questionID")
        private int questionId;

        @SerializedName("answerID")
        private int answerId;

        public int getAnswerId() {
            return answerId;
        }

        public int getQuestionId() {
            return questionId;
        }
    }

    private QuestionAnswerData data;

    public QuestionAnswerData getData() {
        return data;
    }
}
