/*
 * Returns the gender options for onboarding as data.genders, a public field that also has a
 * getter.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.user.GenderType;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class GenderTypesResponse extends BaseResponse {

    private GenderTypeData data;

    public GenderTypeData getData() {
        return data;
    }

    public class GenderTypeData {

        public GenderType[] genders;

        public GenderType[] getGenders() {
            return genders;
        }
    }
}
