/*
 * Returns the token string found at data.token after a token submission, through
 * getData().getToken(); nothing here checks or changes the value.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class TokenSubmissionResponse extends BaseResponse
{

    public static class TokenData
    {
        private String token;

        public String getToken() {
            return token;
        }
    }

    private TokenData data;

    public TokenData getData() {
        return data;
    }
}
