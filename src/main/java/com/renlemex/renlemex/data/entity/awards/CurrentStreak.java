/*
 * Read-only pair, filled by Gson, of a category id taken from the JSON key "categoryID" and that
 * category's streak count.
 */
package com.renlemex.renlemex.data.entity.awards;

import com.google.gson.annotations.SerializedName;

public class CurrentStreak {
    @SerializedName("categoryID")
    private int categoryId;

    private int streak;

    public int getCategoryId() {
        return categoryId;
    }

    public int getStreak() {
        return streak;
    }
}
