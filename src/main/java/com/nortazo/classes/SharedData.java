package com.nortazo.classes;

import com.nortazo.model.AppReading;
import com.nortazo.model.Question;
import com.nortazo.model.StudyZoneData;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory hand-over of data between screens that is too big for intent extras: the reading
 * list a Content page steps through, the questions of the test being taken, the answered
 * questions shown by ResultActivity, the study-zone PDFs and an explanation page's HTML.
 * The lists are never null: a cleared or unset list is empty.
 */
public class SharedData {

    private static List<AppReading> appReadingList = new ArrayList<>();
    private static List<Question> questions = new ArrayList<>();
    private static List<Question> resultList = new ArrayList<>();
    private static List<StudyZoneData> pdfStudyZoneData = new ArrayList<>();
    private static String expResult = "";

    public static List<AppReading> getAppReadingList() {
        return appReadingList;
    }

    public static void setAppReadingList(List<AppReading> list) {
        appReadingList = list != null ? list : new ArrayList<AppReading>();
    }

    public static List<Question> getQuestions() {
        return questions;
    }

    public static void setQuestions(List<Question> list) {
        questions = list != null ? list : new ArrayList<Question>();
    }

    public static void clearQuestionList() {
        questions = new ArrayList<>();
    }

    public static List<Question> getResultList() {
        return resultList;
    }

    public static void setResultList(List<Question> list) {
        resultList = list != null ? list : new ArrayList<Question>();
    }

    public static void clearResultList() {
        resultList = new ArrayList<>();
    }

    public static List<StudyZoneData> getPdfStudyZoneData() {
        return pdfStudyZoneData;
    }

    public static void setPdfStudyZoneData(List<StudyZoneData> list) {
        pdfStudyZoneData = list != null ? list : new ArrayList<StudyZoneData>();
    }

    public static void clearPdfData() {
        pdfStudyZoneData = new ArrayList<>();
    }

    public static String getExpResult() {
        return expResult;
    }

    public static void setExpResult(String html) {
        expResult = html != null ? html : "";
    }

    public static void clearExpResult() {
        expResult = "";
    }
}
