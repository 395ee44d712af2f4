/*
 * Holds a friend's name and profile image URL, set once by the constructor and read back through
 * getters, with no setters to change them afterwards.
 */
package com.renlemex.renlemex.data.entity.friend;

public class Friend
{
    private int id;
    private String forename;
    private String surname;
    private String profileImageUrl;

    /**
     * The url argument becomes profileImageUrl; nothing else is derived from the three values.
     */
    public Friend(String forename, String surname, String url)
    {
        this.forename = forename;
        this.surname = surname;
        this.profileImageUrl = url;
    }


    public String getForename()
    {
        return forename;
    }

    public String getProfileImageUrl()
    {
        return profileImageUrl;
    }

    public String getSurname()
    {
        return surname;
    }
}
