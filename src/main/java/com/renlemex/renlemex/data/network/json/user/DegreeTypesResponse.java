/*
 * Returns the DegreeType list inside the response's data object, reached as getData().getTypes(),
 * which is null if the response omits it.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.renlemex.renlemex.data.entity.user.DegreeType;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class DegreeTypesResponse extends BaseResponse
{
    public class Data
    {
        private DegreeType[] types;


        public DegreeType[] getTypes() {
            return types;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
