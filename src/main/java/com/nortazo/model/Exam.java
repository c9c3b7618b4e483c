/*
 * Holds one exam entry: an int id, an int order, an int status and four Strings, each with a
 * getter and setter. No check or derived value is involved.
 */
package com.nortazo.model;

/**
 * An exam or home list entry: id, name, titles, tag, order and status.
 */
public class Exam {

    /**
     * A primitive int, so an id that was never set reads 0 and cannot be told apart from a real id
     * of 0.
     */
    private int examId;
    private String examName;
    /**
     * The order is stored only. This class never sorts by it and does not keep it unique, so two
     * entries left unset both read 0.
     */
    private int sequenceNo;
    private int status;
    private String tag;
    private String examTitle1;
    private String examTitle2;

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExamTitle1() {
        return examTitle1;
    }

    public void setExamTitle1(String examTitle1) {
        this.examTitle1 = examTitle1;
    }

    public String getExamTitle2() {
        return examTitle2;
    }

    public void setExamTitle2(String examTitle2) {
        this.examTitle2 = examTitle2;
    }
}
