package com.nortazo.model;

import java.util.List;

/**
 * The sections of a full-length test, with the server flag.
 */
public class SectionRepo {

    private int flag;
    private List<Section> sectionData;

    public int getFlag() {
        return flag;
    }

    public List<Section> getSectionData() {
        return sectionData;
    }

    /**
     * A section of a full-length test.
     */
    public static class Section {

        private String sectionId;
        private String sectionName;

        public String getSectionId() {
            return sectionId;
        }

        public String getSectionName() {
            return sectionName;
        }
    }
}
