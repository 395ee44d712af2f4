/*
 * Returns the campus list for onboarding as data.campuses, a public field that can also be read
 * through its getter.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.user.Campus;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class CampusesResponse extends BaseResponse {

    private CampusData data;

    public CampusData getData() {
        return data;
    }

    public class CampusData {

        public Campus[] campuses;

        public Campus[] getCampuses() {
            return campuses;
        }
    }
}
