/*
 * Holds one answer record that Gson reads from JSON and Realm stores. Each public getter and
 * setter passes through a matching realmGet$ or realmSet$ method instead of touching a field
 * directly. On a plain instance those methods read and write the private fields below. A
 * RealmObjectProxy subclass that overrides them sends the same calls to its stored data, so
 * callers use one API in both cases. Nothing is validated or derived: values, including null
 * strings and dates, pass through unchanged.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitAnswerRealmProxyInterface;

import java.util.Date;

public class HabitAnswer extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitAnswerRealmProxyInterface {

    private String name;
    private String text;

    /**
     * Gson reads and writes this field under the JSON key profileImageURL, so renaming the Java
     * field does not change the wire format.
     */
    @SerializedName("profileImageURL")
    private String profileImageUrl;

    /**
     * A JSON payload without userID leaves this int at 0, which cannot be told apart from a real
     * id of 0; the same holds for questionId.
     */
    @SerializedName("userID")
    private int userId;

    @SerializedName("questionID")
    private int questionId;

    /**
     * qaAdvisor has a getter but no public setter, so code outside this class changes it only
     * through realmSet$qaAdvisor or by reflective writes such as Gson's.
     */
    private int qaAdvisor;
    private String organisationName;

    /**
     * userLiked and totalLikes are separate ints and nothing here keeps them in step: setting one
     * leaves the other as it was.
     */
    private int userLiked;

    private int id;
    private int totalLikes;

    private Date createdAt;
    private Date updatedAt;

    /**
     * For a plain new HabitAnswer() the instanceof test is false, so no context is injected and
     * the object stays unmanaged, holding its values in the fields.
     */
    public HabitAnswer() {
        // Realm proxies initialise their state on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters return realmGet$ rather than the field so that a proxy subclass's override is
     * honoured; reading the field directly would bypass it.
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

    public int getQuestionId() {
        return realmGet$questionId();
    }

    public int getQaAdvisor() {
        return realmGet$qaAdvisor();
    }

    public String getOrganisationName() {
        return realmGet$organisationName();
    }

    public int getUserLiked() {
        return realmGet$userLiked();
    }

    public int getTotalLikes() {
        return realmGet$totalLikes();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    /**
     * Setters forward to realmSet$. On a managed object, Realm accepts these writes only inside a
     * write transaction.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public void setProfileImageUrl(String profileImageUrl) {
        realmSet$profileImageUrl(profileImageUrl);
    }

    public void setUserId(int userId) {
        realmSet$userId(userId);
    }

    public void setQuestionId(int questionId) {
        realmSet$questionId(questionId);
    }

    public void setOrganisationName(String organisationName) {
        realmSet$organisationName(organisationName);
    }

    public void setUserLiked(int userLiked) {
        realmSet$userLiked(userLiked);
    }

    public void setTotalLikes(int totalLikes) {
        realmSet$totalLikes(totalLikes);
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /**
     * On an unmanaged instance these return the stored references, so a Date comes back as the
     * same object that was set, and later changes to that object show through.
     */
    @Override
    public Date realmGet$createdAt() {
        return createdAt;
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
    public int realmGet$questionId() {
        return questionId;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public int realmGet$totalLikes() {
        return totalLikes;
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
    public int realmGet$userLiked() {
        return userLiked;
    }

    /**
     * These are plain assignments with no null check, so passing null clears a string or date
     * field.
     */
    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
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
    public void realmSet$questionId(int questionId) {
        this.questionId = questionId;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$totalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$userLiked(int userLiked) {
        this.userLiked = userLiked;
    }
}
