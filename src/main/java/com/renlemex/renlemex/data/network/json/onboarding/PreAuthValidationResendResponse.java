/*
 * Returns a fresh token under data after the pre-auth validation is resent.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class PreAuthValidationResendResponse extends BaseResponse {

    private ResendData data;

    public ResendData getData() {
        return data;
    }

    public class ResendData {

        private String token;

        public String getToken() {
            return token;
        }

    }

}
