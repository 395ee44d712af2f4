/*
 * Carries the current User, nested as data.user in the response; callers unwrap it with
 * getData().getUser(), checking each level for null.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class MeResponse extends BaseResponse
{
    private UserResponse data;

    public UserResponse getData()
    {
        return data;
    }

    public static class UserResponse
    {
        private User user;

        public User getUser()
        {
            return user;
        }
    }

}
