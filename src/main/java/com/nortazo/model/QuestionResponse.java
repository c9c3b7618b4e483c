package com.nortazo.model;

import java.util.List;

/**
 * The questions of a mock test, the server flag and whether the student may take it.
 */
public class QuestionResponse {

    private String flag;
    private boolean studentTestStatus;
    private List<Question> questions;

    public String getFlag() {
        return flag;
    }

    public boolean getStudentTestStatus() {
        return studentTestStatus;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
