/*
 * Returns the course list for onboarding as the array data.courses inside the common success/error
 * envelope.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.user.Course;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class CoursesResponse extends BaseResponse {

    private CourseData data;

    public CourseData getData() {
        return data;
    }

    public class CourseData {

        private Course[] courses;

        public Course[] getCourses() {
            return courses;
        }
    }

}
