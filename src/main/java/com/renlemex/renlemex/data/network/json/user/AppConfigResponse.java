/*
 * Delivers the AppConfig from the response's data object; callers read getData().getConfig(), and
 * either step yields null when that part is absent.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.renlemex.renlemex.data.entity.user.AppConfig;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class AppConfigResponse extends BaseResponse
{
    public class ConfigData
    {
        private AppConfig config;

        public AppConfig getConfig() {
            return config;
        }
    }

    private ConfigData data;

    public ConfigData getData() {
        return data;
    }
}
