/*
 * Returns the id of a deleted habit question.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitQuestionDeleteResponse extends BaseResponse
{
    public class DeleteData
    {
        @SerializedName("questionId")
        private int questionId;

        public int getQuestionId() {
            return questionId;
        }
    }

    /**
     * Held in a field named deleteData and read through getDeleteData(), unlike the data field
     * used by the other response classes shown.
     */
    private DeleteData deleteData;

    public DeleteData getDeleteData() {
        return deleteData;
    }
}
