/*
 * Holds the WellbeingMenuItem array found at data.items in the response; getData().getItems()
 * returns it as received, or null when the key is missing.
 */
package com.renlemex.renlemex.data.network.json.wellbeing;

import com.renlemex.renlemex.data.entity.wellbeing.WellbeingMenuItem;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class WellbeingMenuItemsResponse extends BaseResponse
{
    public class WellbeingData
    {
        private WellbeingMenuItem[] items;

        public WellbeingMenuItem[] getItems() {
            return items;
        }
    }

    private WellbeingData data;

    public WellbeingData getData() {
        return data;
    }
}
