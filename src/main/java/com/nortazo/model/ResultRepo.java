/*
 * Holds one mock test's result as read-only values: a flag, the marks obtained, the percentage,
 * the correct and incorrect counts and the answered questions. Every field has a getter and none
 * has a setter.
 */
package com.nortazo.model;

import java.util.List;

/**
 * The result of a mock test: flag, marks, percentage, counts and the answered questions.
 */
public class ResultRepo {

    private String flag;
    private double markObtain;
    /**
     * The percentage and both counts are kept as text, not numbers, so a caller has to parse them
     * before doing arithmetic.
     */
    private String percentage;
    private String totalCorrect;
    private String totalIncorrect;
    private List<Question> questionList;

    public String getFlag() {
        return flag;
    }

    public double getMarkObtain() {
        return markObtain;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getTotalCorrect() {
        return totalCorrect;
    }

    public String getTotalIncorrect() {
        return totalIncorrect;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }
}
