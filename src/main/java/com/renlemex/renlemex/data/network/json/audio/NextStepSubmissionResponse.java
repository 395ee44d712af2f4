/*
 * Reports the id of the next step after a submission, nested under data in the common envelope.
 */
package com.renlemex.renlemex.data.network.json.audio;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class NextStepSubmissionResponse extends BaseResponse {

    private SubmissionData data;

    public SubmissionData getData() {
        return data;
    }

    public class SubmissionData {

        /**
         * The JSON key is nextStepID while the field is nextStepId, so the annotation must stay if
         * the field is renamed; an absent key leaves 0.
         */
        @SerializedName("nextStepID")
        private int nextStepId;

        public int getNextStepId() {
            return nextStepId;
        }

    }

}
