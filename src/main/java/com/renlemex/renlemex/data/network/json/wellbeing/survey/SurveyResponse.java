/*
 * Carries one Survey entity from a get survey request, nested as data.survey on top of the shared
 * base response fields.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.survey;

import com.renlemex.renlemex.data.entity.survey.Survey;
import com.renlemex.renlemex.data.network.json.BaseResponse;

/**
 * Response object for get a survey request.
 */

public class SurveyResponse extends BaseResponse {

    public class SurveyData {

        private Survey survey;

        public Survey getSurvey() {
            return survey;
        }
    }

    /**
     * Null until the response is filled in.
     */
    private SurveyData data;

    public SurveyData getData() {
        return data;
    }

}
