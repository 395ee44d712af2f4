/*
 * Holds one question record about a habit that Gson reads from JSON and Realm stores. Reads go
 * through realmGet$ methods, so a Realm proxy subclass can supply stored values while a plain
 * instance uses the fields below. Unlike the other habit records here, only favourite has a public
 * setter. Every other field comes from JSON by reflection or through realmSet$. habitGroupId is
 * the one number that can be null.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitQuestionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class HabitQuestion extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitQuestionRealmProxyInterface {

    private String name;
    private String text;

    @SerializedName("profileImageURL")
    private String profileImageUrl;

    @SerializedName("userID")
    private int userId;

    @SerializedName("habitID")
    private int habitId;

    /**
     * habitGroupId is a boxed Integer, so JSON without habitGroupID leaves it null rather than 0.
     * Assigning getHabitGroupId() to an int then throws NullPointerException.
     */
    @SerializedName("habitGroupID")
    private Integer habitGroupId;

    /**
     * qaAdvisor, like the id fields, is an int that stays 0 when its JSON key is missing.
     */
    private int qaAdvisor;
    private String organisationName;

    private int id;
    /**
     * favourite defaults to false when absent from JSON.
     */
    private boolean favourite;
    /**
     * totalAnswers is a stored count, not computed from HabitAnswer objects, so nothing here
     * changes it when answers are added or removed.
     */
    private int totalAnswers;

    private Date createdAt;
    private Date updatedAt;

    /**
     * A plain new HabitQuestion() fails the instanceof test and stays unmanaged, with null
     * strings, false and zeros.
     */
    public HabitQuestion() {
        // Realm proxies initialise their state on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each getter reads through realmGet$ so that a proxy override is used instead of the field.
     */
    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getText() {
        return realmGet$text();
    }

    public String getProfileImageUrl() {
        return realmGet$profileImageUrl();
    }

    public int getUserId() {
        return realmGet$userId();
    }

    public int getHabitId() {
        return realmGet$habitId();
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Integer getHabitGroupId() {
        return realmGet$habitGroupId();
    }

    public int getQaAdvisor() {
        return realmGet$qaAdvisor();
    }

    public String getOrganisationName() {
        return realmGet$organisationName();
    }

    public boolean isFavourite() {
        return realmGet$favourite();
    }

    public int getTotalAnswers() {
        return realmGet$totalAnswers();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    /**
     * The only public mutator. On a managed instance, Realm accepts this write only inside a write
     * transaction.
     */
    public void setFavourite(boolean favourite) {
        realmSet$favourite(favourite);
    }

    /**
     * On an unmanaged instance these return the field references unchanged.
     */
    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public boolean realmGet$favourite() {
        return favourite;
    }

    @Override
    public Integer realmGet$habitGroupId() {
        return habitGroupId;
    }

    @Override
    public int realmGet$habitId() {
        return habitId;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$organisationName() {
        return organisationName;
    }

    @Override
    public String realmGet$profileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public int realmGet$qaAdvisor() {
        return qaAdvisor;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public int realmGet$totalAnswers() {
        return totalAnswers;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$favourite(boolean favourite) {
        this.favourite = favourite;
    }

    /**
     * This setter accepts null, which is how a question ends up with no group.
     */
    @Override
    public void realmSet$habitGroupId(Integer habitGroupId) {
        this.habitGroupId = habitGroupId;
    }

    @Override
    public void realmSet$habitId(int habitId) {
        this.habitId = habitId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$organisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    @Override
    public void realmSet$profileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public void realmSet$qaAdvisor(int qaAdvisor) {
        this.qaAdvisor = qaAdvisor;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$totalAnswers(int totalAnswers) {
        this.totalAnswers = totalAnswers;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }
}
