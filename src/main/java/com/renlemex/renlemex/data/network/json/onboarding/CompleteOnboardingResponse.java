/*
 * Returns the user after onboarding ends, plus whether the data consent screen should be shown
 * next.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class CompleteOnboardingResponse extends BaseResponse {

    private OnboardingData data;

    public OnboardingData getData() {
        return data;
    }

    public class OnboardingData {

        private User user;
        /**
         * Stays false when the reply omits it, so the consent screen is skipped unless the server
         * asks for it.
         */
        private boolean showDataConsentScreen;

        public User getUser() {
            return user;
        }

        public boolean isShowDataConsentScreen() {
            return showDataConsentScreen;
        }
    }

}
