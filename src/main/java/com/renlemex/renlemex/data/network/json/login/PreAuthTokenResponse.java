/*
 * Returns a pre-auth token with the user's email, a support email and auth tokens under data.
 */
package com.renlemex.renlemex.data.network.json.login;

import com.renlemex.renlemex.data.network.json.BaseResponse;
import com.renlemex.renlemex.data.network.json.onboarding.PreAuthValidationResponse;

public class PreAuthTokenResponse extends BaseResponse {

    private PreAuthData data;

    public PreAuthData getData() {
        return data;
    }

    public class PreAuthData {

        /**
         * Reuses the AuthData class from PreAuthValidationResponse, so both replies expose auth
         * and refresh tokens through the same getters.
         */
        private PreAuthValidationResponse.AuthData auth;
        private String email;
        private String preAuthToken;
        private String supportEmail;

        public PreAuthValidationResponse.AuthData getAuth() {
            return auth;
        }

        public String getEmail() {
            return email;
        }

        public String getPreAuthToken() {
            return preAuthToken;
        }

        public String getSupportEmail() {
            return supportEmail;
        }
    }

}
