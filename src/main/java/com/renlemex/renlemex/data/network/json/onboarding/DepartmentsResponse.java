/*
 * Returns the user departments offered during onboarding as the array data.departments inside the
 * common success/error envelope.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.user.UserDepartment;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class DepartmentsResponse extends BaseResponse {

    private DepartmentData data;

    public DepartmentData getData() {
        return data;
    }

    public class DepartmentData {

        private UserDepartment[] departments;

        public UserDepartment[] getDepartments() {
            return departments;
        }
    }
}
