package com.nortazo.model;

/**
 * A ready-made enquiry question a student can tick.
 */
public class EnquiryQuery {

    private String id;
    private String question;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }
}
