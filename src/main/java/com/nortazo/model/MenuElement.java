/*
 * Holds one menu entry: an id, two titles, a category, a status and an order number. Each field
 * has a getter and setter with no validation.
 */
package com.nortazo.model;

/**
 * An entry of the left menu: id, titles, category, status and order.
 */
public class MenuElement {

    private int menuId;
    private String title1;
    private String title2;
    /**
     * The category is free text, not checked against any fixed set of values, so any string,
     * including null, is kept.
     */
    private String category;
    /**
     * Status and order are primitive ints that default to 0. This class gives them no meaning and
     * does no sorting by sequenceNo.
     */
    private int status;
    private int sequenceNo;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
}
