/*
 * Collects the answers a user gives across onboarding screens in one ViewModel that those screens
 * share. Plain fields hold ids and flags. Each display name or date is a MutableLiveData, so a
 * screen that observes it updates when another screen sets it. Two response LiveData carry the
 * results of the initial-schedule and recommendation requests, and two booleans mark whether each
 * request is in flight. clear returns everything to its starting state so onboarding can begin
 * again.
 */
package com.renlemex.renlemex.data.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlemex.renlemex.data.network.json.onboarding.InitialScheduleResponse;
import com.renlemex.renlemex.data.network.json.onboarding.OnboardingRecommendationResponse;

public class OnboardingDataModel extends ViewModel {
	/**
	 * -1 means no role chosen yet. The other ids start at 0 and clear resets them to 0, so 0 is
	 * their "unset" value.
	 */
	private int userRoleTypeId = -1;

	private boolean termsAccepted = false;
	private boolean contactAgreement = false;
	private String givenName;
	private String familyName;
	/**
	 * There is no setter for this field, nor for gender, campusName, courseName or
	 * wellbeingStartDate. Callers update them through the returned MutableLiveData, which keeps
	 * existing observers attached.
	 */
	private MutableLiveData<Long> dateOfBirth = new MutableLiveData<>();
	private int genderId;
	private MutableLiveData<String> gender = new MutableLiveData<>();
	private String universityEmail;
	private int campusId;
	private MutableLiveData<String> campusName = new MutableLiveData<>();
	private int courseId;
	private MutableLiveData<String> courseName = new MutableLiveData<>();
	private int yearOfStudy;
	private int courseLength;
	/**
	 * The department fields are public and have no getter or setter, so callers read and assign
	 * them directly. Assigning departmentName a new instance cuts off observers of the old one.
	 */
	public int departmentId;
	public MutableLiveData<String> departmentName = new MutableLiveData<>();
	public int studentCategoryId;
	public MutableLiveData<String> categoryName = new MutableLiveData<>();
	public int degreeTypeId;
	public MutableLiveData<String> degreeTypeName = new MutableLiveData<>();
	private MutableLiveData<Long> wellbeingStartDate = new MutableLiveData<>();
	/**
	 * Kept by reference and never copied, so later changes to the caller's array show up here.
	 * null means no days chosen.
	 */
	private int[] exerciseDays = null;
	/**
	 * These flags change only through their setters. They let a screen see whether a request is
	 * already running before it starts another.
	 */
	private boolean isSubmittingInitialSchedule = false;
	private MutableLiveData<InitialScheduleResponse> initialScheduleResponse = new MutableLiveData<>();
	private boolean isGettingRecommendations = false;
	private MutableLiveData<OnboardingRecommendationResponse> onboardingRecommendationResponse = new MutableLiveData<>();

	/**
	 * Each LiveData is swapped for a new instance rather than set to null, so observers of the old
	 * instances hear nothing more. Screens must read the getters again and observe afresh.
	 * departmentId and departmentName are reset as well.
	 */
	public void clear() {
		userRoleTypeId = -1;

		termsAccepted = false;
		contactAgreement = false;

		givenName = null;
		familyName = null;
		dateOfBirth = new MutableLiveData<>();
		genderId = 0;
		gender = new MutableLiveData<>();
		universityEmail = null;
		campusId = 0;
		campusName = new MutableLiveData<>();
		courseId = 0;
		courseName = new MutableLiveData<>();
		yearOfStudy = 0;
		courseLength = 0;
		departmentId = 0;
		departmentName = new MutableLiveData<>();
		studentCategoryId = 0;
		categoryName = new MutableLiveData<>();
		degreeTypeId = 0;
		degreeTypeName = new MutableLiveData<>();
		wellbeingStartDate = new MutableLiveData<>();
		exerciseDays = null;

		isSubmittingInitialSchedule = false;
		initialScheduleResponse = new MutableLiveData<>();
		isGettingRecommendations = false;
		onboardingRecommendationResponse = new MutableLiveData<>();
	}

	public int getCampusId() {
		return campusId;
	}

	public MutableLiveData<String> getCampusName() {
		return campusName;
	}

	public MutableLiveData<String> getCategoryName() {
		return categoryName;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getCourseLength() {
		return courseLength;
	}

	public MutableLiveData<String> getCourseName() {
		return courseName;
	}

	public MutableLiveData<Long> getDateOfBirth() {
		return dateOfBirth;
	}

	public int getDegreeTypeId() {
		return degreeTypeId;
	}

	public MutableLiveData<String> getDegreeTypeName() {
		return degreeTypeName;
	}

	public int[] getExerciseDays() {
		return exerciseDays;
	}

	public String getFamilyName() {
		return familyName;
	}

	public MutableLiveData<String> getGender() {
		return gender;
	}

	public int getGenderId() {
		return genderId;
	}

	public String getGivenName() {
		return givenName;
	}

	public MutableLiveData<InitialScheduleResponse> getInitialScheduleResponse() {
		return initialScheduleResponse;
	}

	public MutableLiveData<OnboardingRecommendationResponse> getOnboardingRecommendationResponse() {
		return onboardingRecommendationResponse;
	}

	public int getStudentCategoryId() {
		return studentCategoryId;
	}

	public String getUniversityEmail() {
		return universityEmail;
	}

	public int getUserRoleTypeId() {
		return userRoleTypeId;
	}

	public MutableLiveData<Long> getWellbeingStartDate() {
		return wellbeingStartDate;
	}

	public int getYearOfStudy() {
		return yearOfStudy;
	}

	public boolean isContactAgreement() {
		return contactAgreement;
	}

	public boolean isGettingRecommendations() {
		return isGettingRecommendations;
	}

	public boolean isSubmittingInitialSchedule() {
		return isSubmittingInitialSchedule;
	}

	public boolean isTermsAccepted() {
		return termsAccepted;
	}

	public void setCampusId(int campusId) {
		this.campusId = campusId;
	}

	/**
	 * Replaces the whole LiveData instance, so observers of the previous instance stop getting
	 * updates. setDegreeTypeName, setInitialScheduleResponse and
	 * setOnboardingRecommendationResponse behave the same way.
	 */
	public void setCategoryName(MutableLiveData<String> categoryName) {
		this.categoryName = categoryName;
	}

	public void setContactAgreement(boolean contactAgreement) {
		this.contactAgreement = contactAgreement;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setCourseLength(int courseLength) {
		this.courseLength = courseLength;
	}

	public void setDegreeTypeId(int degreeTypeId) {
		this.degreeTypeId = degreeTypeId;
	}

	public void setDegreeTypeName(MutableLiveData<String> degreeTypeName) {
		this.degreeTypeName = degreeTypeName;
	}

	/**
	 * Stores the given array as is, null included.
	 */
	public void setExerciseDays(int[] exerciseDays) {
		this.exerciseDays = exerciseDays;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public void setGettingRecommendations(boolean gettingRecommendations) {
		isGettingRecommendations = gettingRecommendations;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setInitialScheduleResponse(MutableLiveData<InitialScheduleResponse> initialScheduleResponse) {
		this.initialScheduleResponse = initialScheduleResponse;
	}

	public void setOnboardingRecommendationResponse(MutableLiveData<OnboardingRecommendationResponse> onboardingRecommendationResponse) {
		this.onboardingRecommendationResponse = onboardingRecommendationResponse;
	}

	public void setStudentCategoryId(int studentCategoryId) {
		this.studentCategoryId = studentCategoryId;
	}

	public void setSubmittingInitialSchedule(boolean submittingInitialSchedule) {
		isSubmittingInitialSchedule = submittingInitialSchedule;
	}

	public void setTermsAccepted(boolean termsAccepted) {
		this.termsAccepted = termsAccepted;
	}

	public void setUniversityEmail(String universityEmail) {
		this.universityEmail = universityEmail;
	}

	public void setUserRoleTypeId(int userRoleTypeId) {
		this.userRoleTypeId = userRoleTypeId;
	}

	public void setYearOfStudy(int yearOfStudy) {
		this.yearOfStudy = yearOfStudy;
	}
}
