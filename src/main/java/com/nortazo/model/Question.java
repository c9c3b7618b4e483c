/*
 * Carries one test question between the server and Android components. It holds the question text,
 * explanation and section, five option texts with a key for each, the correct answer, the user's
 * response, a status and a time, all as Strings. Instances arrive inside QuestionResponse from
 * getTestQuestions. They can be written into a Parcel and rebuilt from one, so screens can pass
 * them in an Intent or Bundle. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order; every other member just gets or sets one field.
 */
package com.nortazo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A test question with its options, answer keys, the user's answer, status and time.
 */
public class Question implements Parcelable {

    private String quesId;
    private String testId;
    private String quesDescription;
    private String quesExplanation;
    private String sectionId;
    private String sectionName;
    /**
     * Options are numbered one to five, and each optionNKey below belongs to the optionN with the
     * same number. Any option that is never set stays null.
     */
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String option5;
    /**
     * correctOption and correctAnsKey are separate fields; nothing in this class derives one from
     * the other or keeps them consistent.
     */
    private String correctOption;
    /**
     * These are stored exactly as given and no format or range is checked. quesTime, for example,
     * is whatever String the setter or the Parcel supplied.
     */
    private String userResponse;
    private String quesStatus;
    private String quesTime;
    private String correctAnsKey;
    private String option1Key;
    private String option2Key;
    private String option3Key;
    private String option4Key;
    private String option5Key;

    /**
     * Leaves all 21 fields null; the setters or a reflective response converter fill them
     * afterwards.
     */
    public Question() {
    }

    /**
     * Rebuilds a question from 21 Strings in exactly the order writeToParcel wrote them. A Parcel
     * keeps no field names, so one swapped or missing read shifts every later field, for example
     * putting option2 text into option1. readString returns null where null was written, so unset
     * fields survive the trip.
     */
    protected Question(Parcel in) {
        quesId = in.readString();
        testId = in.readString();
        quesDescription = in.readString();
        quesExplanation = in.readString();
        sectionId = in.readString();
        sectionName = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        option3 = in.readString();
        option4 = in.readString();
        option5 = in.readString();
        correctOption = in.readString();
        userResponse = in.readString();
        quesStatus = in.readString();
        quesTime = in.readString();
        correctAnsKey = in.readString();
        option1Key = in.readString();
        option2Key = in.readString();
        option3Key = in.readString();
        option4Key = in.readString();
        option5Key = in.readString();
    }

    /**
     * Android looks up this public static final field by the exact name CREATOR when unparceling a
     * Question, so its name and type must stay as they are.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            // Returns a Question array of the requested size with every slot null; Parcel fills it
            // when reading arrays.
            return new Question[size];
        }
    };

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getQuesDescription() {
        return quesDescription;
    }

    public void setQuesDescription(String quesDescription) {
        this.quesDescription = quesDescription;
    }

    public String getQuesExplanation() {
        return quesExplanation;
    }

    public void setQuesExplanation(String quesExplanation) {
        this.quesExplanation = quesExplanation;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getOption5() {
        return option5;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    public String getUserResponse() {
        return userResponse;
    }

    /**
     * A change made after the question was written into a Parcel does not reach the copy rebuilt
     * on the other side; the new value has to be parceled again.
     */
    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }

    public String getQuesStatus() {
        return quesStatus;
    }

    public void setQuesStatus(String quesStatus) {
        this.quesStatus = quesStatus;
    }

    public String getQuesTime() {
        return quesTime;
    }

    public void setQuesTime(String quesTime) {
        this.quesTime = quesTime;
    }

    public String getCorrectAnsKey() {
        return correctAnsKey;
    }

    public void setCorrectAnsKey(String correctAnsKey) {
        this.correctAnsKey = correctAnsKey;
    }

    public String getOption1Key() {
        return option1Key;
    }

    public void setOption1Key(String option1Key) {
        this.option1Key = option1Key;
    }

    public String getOption2Key() {
        return option2Key;
    }

    public void setOption2Key(String option2Key) {
        this.option2Key = option2Key;
    }

    public String getOption3Key() {
        return option3Key;
    }

    public void setOption3Key(String option3Key) {
        this.option3Key = option3Key;
    }

    public String getOption4Key() {
        return option4Key;
    }

    public void setOption4Key(String option4Key) {
        this.option4Key = option4Key;
    }

    public String getOption5Key() {
        return option5Key;
    }

    public void setOption5Key(String option5Key) {
        this.option5Key = option5Key;
    }

    @Override
    public int describeContents() {
        // Zero declares that the Parcel holds no file descriptors, which matches writeToParcel
        // writing only Strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the 21 fields in declaration order. Adding a field means adding its write here
        // and its read at the same position in the Parcel constructor.
        dest.writeString(quesId);
        dest.writeString(testId);
        dest.writeString(quesDescription);
        dest.writeString(quesExplanation);
        dest.writeString(sectionId);
        dest.writeString(sectionName);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeString(option5);
        dest.writeString(correctOption);
        dest.writeString(userResponse);
        dest.writeString(quesStatus);
        dest.writeString(quesTime);
        dest.writeString(correctAnsKey);
        dest.writeString(option1Key);
        dest.writeString(option2Key);
        dest.writeString(option3Key);
        dest.writeString(option4Key);
        dest.writeString(option5Key);
    }
}
