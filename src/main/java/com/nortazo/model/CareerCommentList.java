package com.nortazo.model;

import java.util.List;

/**
 * The career comments and the institutes they refer to, as the server sends them.
 */
public class CareerCommentList {

    private List<CareerComment> careerCommentList;
    private List<CareerInstitute> careerInstituteList;

    public List<CareerComment> getCareerCommentList() {
        return careerCommentList;
    }

    public List<CareerInstitute> getCareerInstituteList() {
        return careerInstituteList;
    }
}
