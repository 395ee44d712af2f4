/*
 * Wraps one SupportService sent by the server under data.service; callers unwrap it with
 * getData().getService(), and each step is null when that level is missing.
 */
package com.renlemex.renlemex.data.network.json.support;

import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class SupportServiceResponse extends BaseResponse
{
    public static class ServiceData
    {
        private SupportService service;

        public SupportService getService()
        {
            return service;
        }
    }

    private ServiceData data;

    public ServiceData getData()
    {
        return data;
    }
}
