/*
 * Carries a SupportService list together with the parent service it sits under, both inside the
 * data object; callers go through getData() and then getParent() or getServices(), and either can
 * be null if the response leaves it out.
 */
package com.renlemex.renlemex.data.network.json.support;

import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class SupportServicesResponse extends BaseResponse
{
    public static class ServiceData
    {
        private SupportService parent;
        private SupportService[] services;

        public SupportService getParent() {
            return parent;
        }

        public SupportService[] getServices() {
            return services;
        }
    }

    private ServiceData data;

    public ServiceData getData() {
        return data;
    }
}
