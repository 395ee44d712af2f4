/*
 * Returns the user role types for onboarding as the array data.roles inside the common
 * success/error envelope.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.user.UserRoleType;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class UserRoleTypesResponse extends BaseResponse {

    private RoleTypeData data;

    public RoleTypeData getData() {
        return data;
    }

    public class RoleTypeData {

        private UserRoleType[] roles;

        public UserRoleType[] getRoles() {
            return roles;
        }
    }
}
