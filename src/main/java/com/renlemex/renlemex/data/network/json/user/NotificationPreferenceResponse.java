/*
 * Reads the NotificationPreference array held under data.settings; the whole array comes back as
 * one list, and getSettings() returns null if that key is missing.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.renlemex.renlemex.data.entity.user.NotificationPreference;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class NotificationPreferenceResponse extends BaseResponse
{
    public static class Data
    {
        private NotificationPreference[] settings;

        public NotificationPreference[] getSettings() {
            return settings;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
