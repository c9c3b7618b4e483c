package com.nortazo.model;

import java.util.List;

/**
 * A lead institute with its contact leads.
 */
public class LeadData {

    private String name;
    private String desc;
    private String logo;
    private List<Lead> leads;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo() {
        return logo;
    }

    public List<Lead> getLeads() {
        return leads;
    }

    /**
     * A contact of a lead institute: title, subtitle, type (phone, whats_app, email) and value.
     */
    public static class Lead {

        private String title;
        private String subTitle;
        private String type;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
