/*
 * Holds a new auth token and refresh token inside the data object of the common envelope.
 */
package com.renlemex.renlemex.data.network.json;

/**
 * Used to communicate server's token update response
 */
public class UpdateTokenResponse extends BaseResponse {

    /**
     * Nothing in the class assigns this field, so it stays null unless the reply fills it; check
     * isSuccess before reading the tokens.
     */
    private UpdateTokenData data;

    public UpdateTokenData getData() {
        return data;
    }

    public class UpdateTokenData {

        private String authToken;
        private String refreshToken;

        public String getAuthToken() {
            return authToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
