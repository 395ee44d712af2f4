/*
 * Reads the result of posting a survey submission, which is the id of the survey, nested under
 * data.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.survey;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.network.json.BaseResponse;

/**
 * Response object for post a survey response submission.
 */

public class SurveySubmissionResponse extends BaseResponse {

    public class SubmissionData {
        /**
         * Maps the JSON key surveyID onto the camel-case field surveyId.
         */
        @SerializedName("surveyID")
        private int surveyId;

        public int getSurveyId() {
            return surveyId;
        }
    }

    private SubmissionData data;

    public SubmissionData getData() {
        return data;
    }

}
