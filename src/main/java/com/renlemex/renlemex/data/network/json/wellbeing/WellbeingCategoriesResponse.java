/*
 * Holds the WellbeingCategory array sent under data.wellbeingCategories; callers unwrap it with
 * getData().getWellbeingCategories(), and either call can return null when the response omits that
 * level.
 */
package com.renlemex.renlemex.data.network.json.wellbeing;

import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class WellbeingCategoriesResponse extends BaseResponse
{
    public class WellbeingData
    {
        private WellbeingCategory[] wellbeingCategories;

        public WellbeingCategory[] getWellbeingCategories() {
            return wellbeingCategories;
        }
    }

    private WellbeingData data;

    public WellbeingData getData() {
        return data;
    }
}
