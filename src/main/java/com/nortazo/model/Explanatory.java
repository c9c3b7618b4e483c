package com.nortazo.model;

/**
 * An explanatory document: title, detail text and PDF path.
 */
public class Explanatory {

    private String title;
    private String detail;
    private String pdf;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getPdf() {
        return pdf;
    }
}
