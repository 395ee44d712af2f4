/*
 * Holds one user's profile so Gson can build it from a JSON response and Realm can store it.
 * @SerializedName maps the server's upper-case "ID" keys onto camel-case fields. Every public
 * getter and setter goes through a matching realmGet$/realmSet$ accessor rather than the field
 * itself. On a plain object those accessors just read and write the backing fields, while a Realm
 * proxy subclass overrides them so values come from and go to the stored record. Server flags kept
 * as ints are turned into booleans by comparing with 1, and two UserAlert links hold a general
 * alert and a QA alert.
 */
package com.renlemex.renlemex.data.entity.user;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_user_UserRealmProxyInterface;

public class User extends RealmObject implements com_renlemex_uniwellbeing_data_entity_user_UserRealmProxyInterface {

    /**
     * Gson fills this from the JSON key "organisationID"; the mapping rests on the annotation
     * value, so the Java field can be renamed freely but changing the string breaks
     * deserialisation.
     */
    @SerializedName("organisationID")
    private int organisationId;
    /**
     * Fields without an annotation are matched by Gson through the field name under its naming
     * policy, so renaming one of these changes which JSON key fills it.
     */
    private String organisationName;
    private String email;
    private String secondaryEmail;
    private String nextEmail;
    /**
     * Kept as an int from the server; isEmailValidated reads only the value 1 as true, so 0, 2 or
     * -1 all read as not validated.
     */
    private int emailValidated;
    private String firstName;
    private String lastName;
    @SerializedName("profileImageURL")
    private String profileImageUrl;
    /**
     * A primitive int, so it reads 0 when the JSON has no "id" key or before anything sets it.
     */
    private int id;
    @SerializedName("roleID")
    private int roleId;
    /**
     * Exposed only as a raw int with no boolean helper, so callers must decide themselves which
     * values count as completed.
     */
    private int onboardingCompleted;

    @SerializedName("courseID")
    private int userCourseId;
    @SerializedName("campusID")
    private int campusId;
    @SerializedName("degreeTypeID")
    private int degreeTypeId;
    @SerializedName("departmentID")
    private int departmentId;
    @SerializedName("studentCategoryID")
    private int studentCategoryId;
    @SerializedName("genderID")
    private int genderId;
    /**
     * These sharing settings stay raw ints in both directions, and this class checks no range, so
     * any value the server sends is stored as it is.
     */
    private int shareHealth;
    private int shareLifestyle;
    private int shareAccommodation;
    private int shareHabitCompletion;
    private int shareRecruiters;
    /**
     * The date of birth stays a plain string as received; no parsing or format check is done here,
     * so callers that need a date must parse it themselves.
     */
    private String dob;
    private String campusName;
    private String courseName;
    private int contactPermission;
    private String departmentName;
    private String degreeTypeName;
    private String studentCategoryName;
    private String genderName;
    private String habitStartDate;
    /**
     * The start year and course length are independent ints, and nothing here derives an end year
     * or checks that either is positive.
     */
    private int courseStartYear;
    private int courseLength;
    private String deletionDate;
    /**
     * A link to another Realm object rather than a copy of its values; it stays null when the JSON
     * has no alert object.
     */
    private UserAlert alert;
    /**
     * Like emailValidated, these permissions are ints that the canLogout() and canChangeEmail()
     * helpers test against 1.
     */
    private int canLogout;
    private int canChangeEmail;

    /**
     * A second UserAlert link kept apart from alert, so the general alert and the QA alert can
     * each be present, absent or replaced on their own.
     */
    private UserAlert qaAlert;
    private int qaAdvisor;
    private int qaDisabled;

    /**
     * A plain new User() fails the instanceof check and skips the call, so an unmanaged instance
     * is an ordinary object whose accessors touch only its own fields.
     */
    public User() {
        // Realm proxies need their internal state set up on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The public name says userCourseId while the JSON key is "courseID"; callers use this name
     * and the server uses the annotated key.
     */
    public int getUserCourseId() {
        return realmGet$userCourseId();
    }

    /**
     * Setters write through realmSet$ so that on a managed instance the value reaches the stored
     * record; Realm accepts such writes only inside a write transaction.
     */
    public void setUserCourseId(int userCourseId) {
        realmSet$userCourseId(userCourseId);
    }

    public int getCampusId() {
        return realmGet$campusId();
    }

    public void setCampusId(int campusId) {
        realmSet$campusId(campusId);
    }

    public int getDegreeTypeId() {
        return realmGet$degreeTypeId();
    }

    public void setDegreeTypeId(int degreeTypeId) {
        realmSet$degreeTypeId(degreeTypeId);
    }

    public int getDepartmentId() {
        return realmGet$departmentId();
    }

    public void setDepartmentId(int departmentId) {
        realmSet$departmentId(departmentId);
    }

    public int getStudentCategoryId() {
        return realmGet$studentCategoryId();
    }

    public void setStudentCategoryId(int studentCategoryId) {
        realmSet$studentCategoryId(studentCategoryId);
    }

    public int getGenderId() {
        return realmGet$genderId();
    }

    public void setGenderId(int genderId) {
        realmSet$genderId(genderId);
    }

    /**
     * Returns the birth date string exactly as stored, or null if none was received.
     */
    public String getDob() {
        return realmGet$dob();
    }

    public void setDob(String dob) {
        realmSet$dob(dob);
    }

    public String getCampusName() {
        return realmGet$campusName();
    }

    public void setCampusName(String campusName) {
        realmSet$campusName(campusName);
    }

    public String getCourseName() {
        return realmGet$courseName();
    }

    public void setCourseName(String courseName) {
        realmSet$courseName(courseName);
    }

    public int getContactPermission() {
        return realmGet$contactPermission();
    }

    public void setContactPermission(int contactPermission) {
        realmSet$contactPermission(contactPermission);
    }

    public String getDepartmentName() {
        return realmGet$departmentName();
    }

    public void setDepartmentName(String departmentName) {
        realmSet$departmentName(departmentName);
    }

    public String getDegreeTypeName() {
        return realmGet$degreeTypeName();
    }

    public void setDegreeTypeName(String degreeTypeName) {
        realmSet$degreeTypeName(degreeTypeName);
    }

    public String getStudentCategoryName() {
        return realmGet$studentCategoryName();
    }

    public void setStudentCategoryName(String studentCategoryName) {
        realmSet$studentCategoryName(studentCategoryName);
    }

    public String getGenderName() {
        return realmGet$genderName();
    }

    public void setGenderName(String genderName) {
        realmSet$genderName(genderName);
    }

    public int getShareHealth() {
        return realmGet$shareHealth();
    }

    public void setShareHealth(int shareHealth) {
        realmSet$shareHealth(shareHealth);
    }

    public int getShareLifestyle() {
        return realmGet$shareLifestyle();
    }

    public void setShareLifestyle(int shareLifestyle) {
        realmSet$shareLifestyle(shareLifestyle);
    }

    public int getShareAccommodation() {
        return realmGet$shareAccommodation();
    }

    public void setShareAccommodation(int shareAccommodation) {
        realmSet$shareAccommodation(shareAccommodation);
    }

    /**
     * This flag has a public getter but no public setter, so outside Gson and the realmSet$
     * accessor its value cannot be changed.
     */
    public int getShareHabitCompletion() {
        return realmGet$shareHabitCompletion();
    }

    public int getShareRecruiters() {
        return realmGet$shareRecruiters();
    }

    public void setShareRecruiters(int shareRecruiters) {
        realmSet$shareRecruiters(shareRecruiters);
    }

    public String getHabitStartDate() {
        return realmGet$habitStartDate();
    }

    public void setHabitStartDate(String habitStartDate) {
        realmSet$habitStartDate(habitStartDate);
    }

    public String getDeletionDate() {
        return realmGet$deletionDate();
    }

    /**
     * The parameter is named date, but the value goes to deletionDate through the accessor like
     * every other setter.
     */
    public void setDeletionDate(String date) {
        realmSet$deletionDate(date);
    }

    public int getCourseStartYear() {
        return realmGet$courseStartYear();
    }

    public void setCourseStartYear(int courseStartYear) {
        realmSet$courseStartYear(courseStartYear);
    }

    public int getCourseLength() {
        return realmGet$courseLength();
    }

    public void setCourseLength(int courseLength) {
        realmSet$courseLength(courseLength);
    }

    public String getSecondaryEmail() {
        return realmGet$secondaryEmail();
    }

    public void setSecondaryEmail(String secondaryEmail) {
        realmSet$secondaryEmail(secondaryEmail);
    }

    public int getEmailValidated() {
        return realmGet$emailValidated();
    }

    public void setEmailValidated(int emailValidated) {
        realmSet$emailValidated(emailValidated);
    }

    /**
     * Read-only like shareHabitCompletion: the public API can read the pending address but sets it
     * only through Gson or realmSet$nextEmail.
     */
    public String getNextEmail() {
        return realmGet$nextEmail();
    }

    /**
     * Returns the raw int for callers that need the server's exact value; canChangeEmail() gives
     * the boolean view of the same field.
     */
    public int getCanChangeEmail() {
        return realmGet$canChangeEmail();
    }

    /**
     * True only when the stored int is exactly 1: for example 1 gives true, while 0 or 2 give
     * false.
     */
    public boolean canChangeEmail() {
        return realmGet$canChangeEmail() == 1;
    }

    public int getCanLogout() {
        return realmGet$canLogout();
    }

    /**
     * Same rule as canChangeEmail(): only 1 allows logout, and the 0 a missing key leaves also
     * reads as false.
     */
    public boolean canLogout() {
        return realmGet$canLogout() == 1;
    }

    /**
     * Reads the same field as getEmailValidated but collapses it to a boolean, so a value of 2
     * looks the same as 0 here.
     */
    public boolean isEmailValidated() {
        return realmGet$emailValidated() == 1;
    }


    public int getOrganisationId() {
        return realmGet$organisationId();
    }

    public void setOrganisationId(int organisationId) {
        realmSet$organisationId(organisationId);
    }

    public String getOrganisationName() {
        return realmGet$organisationName();
    }

    public void setOrganisationName(String organisationName) {
        realmSet$organisationName(organisationName);
    }

    public String getEmail() {
        return realmGet$email();
    }


    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public String getProfileImageUrl() {
        return realmGet$profileImageUrl();
    }

    public void setProfileImageUrl(String profileImageUrl) {
        realmSet$profileImageUrl(profileImageUrl);
    }

    /**
     * Goes through realmGet$id so a managed instance returns the stored id rather than the Java
     * field, which in a proxy need not be filled in.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getRoleId() {
        return realmGet$roleId();
    }

    public void setRoleId(int roleId) {
        realmSet$roleId(roleId);
    }

    public int getOnboardingCompleted() {
        return realmGet$onboardingCompleted();
    }

    public void setOnboardingCompleted(int onboardingCompleted) {
        realmSet$onboardingCompleted(onboardingCompleted);
    }

    /**
     * May return null when the user has no alert, so callers must check before reading its type or
     * message.
     */
    public UserAlert getAlert() {
        return realmGet$alert();
    }

    public void setAlert(UserAlert alert) {
        realmSet$alert(alert);
    }

    /**
     * Kept apart from getAlert: the two links can point to different UserAlert objects, each of
     * which may be null.
     */
    public UserAlert getQaAlert() {
        return realmGet$qaAlert();
    }

    public void setQaAlert(UserAlert alert) {
        realmSet$qaAlert(alert);
    }

    public int getQaAdvisor() {
        return realmGet$qaAdvisor();
    }

    public void setQaAdvisor(int qaAdvisor) {
        realmSet$qaAdvisor(qaAdvisor);
    }

    public int getQaDisabled() {
        return realmGet$qaDisabled();
    }

    public void setQaDisabled(int qaDisabled) {
        realmSet$qaDisabled(qaDisabled);
    }

    /**
     * From here on come the accessors that the Realm proxy interface requires. In this class each
     * one only reads or writes its own field; a Realm proxy overrides them, which is why the
     * public methods above must call these and not the fields.
     */
    @Override
    public int realmGet$organisationId() {
        return organisationId;
    }

    @Override
    public void realmSet$organisationId(int organisationId) {
        this.organisationId = organisationId;
    }

    @Override
    public String realmGet$organisationName() {
        return organisationName;
    }

    @Override
    public void realmSet$organisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public String realmGet$secondaryEmail() {
        return secondaryEmail;
    }

    @Override
    public void realmSet$secondaryEmail(String secondaryEmail) {
        this.secondaryEmail = secondaryEmail;
    }

    @Override
    public String realmGet$nextEmail() {
        return nextEmail;
    }

    @Override
    public void realmSet$nextEmail(String nextEmail) {
        this.nextEmail = nextEmail;
    }

    @Override
    public int realmGet$emailValidated() {
        return emailValidated;
    }

    @Override
    public void realmSet$emailValidated(int emailValidated) {
        this.emailValidated = emailValidated;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String realmGet$profileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public void realmSet$profileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public int realmGet$roleId() {
        return roleId;
    }

    @Override
    public void realmSet$roleId(int roleId) {
        this.roleId = roleId;
    }

    @Override
    public int realmGet$onboardingCompleted() {
        return onboardingCompleted;
    }

    @Override
    public void realmSet$onboardingCompleted(int onboardingCompleted) {
        this.onboardingCompleted = onboardingCompleted;
    }

    /**
     * Backs the public userCourseId property, which Gson fills from "courseID"; the accessor name
     * follows the Java field, not the JSON key.
     */
    @Override
    public int realmGet$userCourseId() {
        return userCourseId;
    }

    @Override
    public void realmSet$userCourseId(int userCourseId) {
        this.userCourseId = userCourseId;
    }

    @Override
    public int realmGet$campusId() {
        return campusId;
    }

    @Override
    public void realmSet$campusId(int campusId) {
        this.campusId = campusId;
    }

    @Override
    public int realmGet$degreeTypeId() {
        return degreeTypeId;
    }

    @Override
    public void realmSet$degreeTypeId(int degreeTypeId) {
        this.degreeTypeId = degreeTypeId;
    }

    @Override
    public int realmGet$departmentId() {
        return departmentId;
    }

    @Override
    public void realmSet$departmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    @Override
    public int realmGet$studentCategoryId() {
        return studentCategoryId;
    }

    @Override
    public void realmSet$studentCategoryId(int studentCategoryId) {
        this.studentCategoryId = studentCategoryId;
    }

    @Override
    public int realmGet$genderId() {
        return genderId;
    }

    @Override
    public void realmSet$genderId(int genderId) {
        this.genderId = genderId;
    }

    @Override
    public int realmGet$shareHealth() {
        return shareHealth;
    }

    @Override
    public void realmSet$shareHealth(int shareHealth) {
        this.shareHealth = shareHealth;
    }

    @Override
    public int realmGet$shareLifestyle() {
        return shareLifestyle;
    }

    @Override
    public void realmSet$shareLifestyle(int shareLifestyle) {
        this.shareLifestyle = shareLifestyle;
    }

    @Override
    public int realmGet$shareAccommodation() {
        return shareAccommodation;
    }

    @Override
    public void realmSet$shareAccommodation(int shareAccommodation) {
        this.shareAccommodation = shareAccommodation;
    }

    @Override
    public int realmGet$shareHabitCompletion() {
        return shareHabitCompletion;
    }

    @Override
    public void realmSet$shareHabitCompletion(int shareHabitCompletion) {
        this.shareHabitCompletion = shareHabitCompletion;
    }

    @Override
    public int realmGet$shareRecruiters() {
        return shareRecruiters;
    }

    @Override
    public void realmSet$shareRecruiters(int shareRecruiters) {
        this.shareRecruiters = shareRecruiters;
    }

    @Override
    public String realmGet$dob() {
        return dob;
    }

    @Override
    public void realmSet$dob(String dob) {
        this.dob = dob;
    }

    @Override
    public String realmGet$campusName() {
        return campusName;
    }

    @Override
    public void realmSet$campusName(String campusName) {
        this.campusName = campusName;
    }

    @Override
    public String realmGet$courseName() {
        return courseName;
    }

    @Override
    public void realmSet$courseName(String courseName) {
        this.courseName = courseName;
    }

    @Override
    public int realmGet$contactPermission() {
        return contactPermission;
    }

    @Override
    public void realmSet$contactPermission(int contactPermission) {
        this.contactPermission = contactPermission;
    }

    @Override
    public String realmGet$departmentName() {
        return departmentName;
    }

    @Override
    public void realmSet$departmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Override
    public String realmGet$degreeTypeName() {
        return degreeTypeName;
    }

    @Override
    public void realmSet$degreeTypeName(String degreeTypeName) {
        this.degreeTypeName = degreeTypeName;
    }

    @Override
    public String realmGet$studentCategoryName() {
        return studentCategoryName;
    }

    @Override
    public void realmSet$studentCategoryName(String studentCategoryName) {
        this.studentCategoryName = studentCategoryName;
    }

    @Override
    public String realmGet$genderName() {
        return genderName;
    }

    @Override
    public void realmSet$genderName(String genderName) {
        this.genderName = genderName;
    }

    @Override
    public String realmGet$habitStartDate() {
        return habitStartDate;
    }

    @Override
    public void realmSet$habitStartDate(String habitStartDate) {
        this.habitStartDate = habitStartDate;
    }

    @Override
    public int realmGet$courseStartYear() {
        return courseStartYear;
    }

    @Override
    public void realmSet$courseStartYear(int courseStartYear) {
        this.courseStartYear = courseStartYear;
    }

    @Override
    public int realmGet$courseLength() {
        return courseLength;
    }

    @Override
    public void realmSet$courseLength(int courseLength) {
        this.courseLength = courseLength;
    }

    @Override
    public String realmGet$deletionDate() {
        return deletionDate;
    }

    @Override
    public void realmSet$deletionDate(String deletionDate) {
        this.deletionDate = deletionDate;
    }

    /**
     * On a managed proxy this returns the linked UserAlert record; here it returns whatever object
     * was set or deserialised.
     */
    @Override
    public UserAlert realmGet$alert() {
        return alert;
    }

    @Override
    public void realmSet$alert(UserAlert alert) {
        this.alert = alert;
    }

    /**
     * The raw flag behind both getCanLogout and canLogout(), so changing how it is stored changes
     * both results.
     */
    @Override
    public int realmGet$canLogout() {
        return canLogout;
    }

    @Override
    public void realmSet$canLogout(int canLogout) {
        this.canLogout = canLogout;
    }

    @Override
    public int realmGet$canChangeEmail() {
        return canChangeEmail;
    }

    @Override
    public void realmSet$canChangeEmail(int canChangeEmail) {
        this.canChangeEmail = canChangeEmail;
    }

    @Override
    public UserAlert realmGet$qaAlert() {
        return qaAlert;
    }

    @Override
    public void realmSet$qaAlert(UserAlert qaAlert) {
        this.qaAlert = qaAlert;
    }

    @Override
    public int realmGet$qaAdvisor() {
        return qaAdvisor;
    }

    @Override
    public void realmSet$qaAdvisor(int qaAdvisor) {
        this.qaAdvisor = qaAdvisor;
    }

    @Override
    public int realmGet$qaDisabled() {
        return qaDisabled;
    }

    /**
     * The last accessor pair; a new persisted field needs a field, a realmGet$/realmSet$ pair like
     * this one and a public method that calls it.
     */
    @Override
    public void realmSet$qaDisabled(int qaDisabled) {
        this.qaDisabled = qaDisabled;
    }

}
