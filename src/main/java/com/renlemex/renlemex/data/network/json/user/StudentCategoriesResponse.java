/*
 * Exposes the StudentCategory array found at data.categories in the response, reached through
 * getData().getCategories(), which is null when the response leaves it out.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.renlemex.renlemex.data.entity.user.StudentCategory;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class StudentCategoriesResponse extends BaseResponse
{
    public class Data
    {
        private StudentCategory[] categories;

        public StudentCategory[] getCategories() {
            return categories;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
