/*
 * Holds one home-screen entry: an id, a status, two titles and an order number. Each field has a
 * plain getter and setter.
 */
package com.nortazo.model;

/**
 * An entry of the home screen: id, titles, status and order.
 */
public class HomeElement {

    /**
     * The id, status and seqNo are primitive ints that read 0 when unset.
     */
    private int homeElementId;
    private int status;
    private String title1;
    private String title2;
    /**
     * The order value is stored only; nothing here sorts by it or stops two entries from sharing
     * one value.
     */
    private int seqNo;

    public int getHomeElementId() {
        return homeElementId;
    }

    public void setHomeElementId(int homeElementId) {
        this.homeElementId = homeElementId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
}
