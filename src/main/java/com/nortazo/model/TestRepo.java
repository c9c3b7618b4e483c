/*
 * Wraps one server response listing mock tests: an integer flag, the tests as TestData entries and
 * a long sync id. TestData is a plain holder. Each of its fields has a getter, and each except
 * testId also has a setter. Nothing in these classes checks or converts the values.
 */
package com.nortazo.model;

import java.util.List;

/**
 * A page of mock tests from the server and the sync id to ask from next time.
 */
public class TestRepo {

    private int flag;
    private List<TestData> testData;
    /**
     * Declared as long, so the id can go beyond the int range. A new instance reads 0 here until
     * the field is filled.
     */
    private long maxTestSyncId;

    public int getFlag() {
        return flag;
    }

    public List<TestData> getTestData() {
        return testData;
    }

    public long getMaxTestSyncId() {
        return maxTestSyncId;
    }

    /**
     * A mock test: hash, exam, name, description, size, marks, status and the user's result.
     */
    public static class TestData {

        private String testHash;
        /**
         * Unlike its neighbours, testId has a getter but no setter, so none of this class's
         * methods can change it.
         */
        private String testId;
        private int examId;
        private String testName;
        private String testDesc;
        /**
         * The question count and the time are stored as text, so callers must parse them before
         * using them as numbers.
         */
        private String totalQues;
        private String totalTime;
        private String testAddDate;
        /**
         * testStatus, isAttempted and isNotify are plain ints rather than booleans, and they are 0
         * on a new instance.
         */
        private int testStatus;
        private int isAttempted;
        private int sequenceNo;
        private int isNotify;
        /**
         * These are primitive doubles, so a new instance reports 0.0 for both until the setters
         * are called.
         */
        private double positiveMarks;
        private double negativeMarks;
        /**
         * These two are boxed Doubles, unlike the marks above, so they can be null where the
         * primitives cannot. Assigning getMarkObtain() or getPercentage() to a double while the
         * value is null throws NullPointerException.
         */
        private Double markObtain;
        private Double percentage;
        private String testTag;

        public String getTestHash() {
            return testHash;
        }

        public void setTestHash(String testHash) {
            this.testHash = testHash;
        }

        public String getTestId() {
            return testId;
        }

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public String getTestName() {
            return testName;
        }

        public void setTestName(String testName) {
            this.testName = testName;
        }

        public String getTestDesc() {
            return testDesc;
        }

        public void setTestDesc(String testDesc) {
            this.testDesc = testDesc;
        }

        public String getTotalQues() {
            return totalQues;
        }

        public void setTotalQues(String totalQues) {
            this.totalQues = totalQues;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        public String getTestAddDate() {
            return testAddDate;
        }

        public void setTestAddDate(String testAddDate) {
            this.testAddDate = testAddDate;
        }

        public int getTestStatus() {
            return testStatus;
        }

        public void setTestStatus(int testStatus) {
            this.testStatus = testStatus;
        }

        public int getIsAttempted() {
            return isAttempted;
        }

        public void setIsAttempted(int isAttempted) {
            this.isAttempted = isAttempted;
        }

        public int getSequenceNo() {
            return sequenceNo;
        }

        public void setSequenceNo(int sequenceNo) {
            this.sequenceNo = sequenceNo;
        }

        public int getIsNotify() {
            return isNotify;
        }

        public void setIsNotify(int isNotify) {
            this.isNotify = isNotify;
        }

        public double getPositiveMarks() {
            return positiveMarks;
        }

        public void setPositiveMarks(double positiveMarks) {
            this.positiveMarks = positiveMarks;
        }

        public double getNegativeMarks() {
            return negativeMarks;
        }

        public void setNegativeMarks(double negativeMarks) {
            this.negativeMarks = negativeMarks;
        }

        public Double getMarkObtain() {
            return markObtain;
        }

        public void setMarkObtain(Double markObtain) {
            this.markObtain = markObtain;
        }

        public Double getPercentage() {
            return percentage;
        }

        public void setPercentage(Double percentage) {
            this.percentage = percentage;
        }

        public String getTestTag() {
            return testTag;
        }

        public void setTestTag(String testTag) {
            this.testTag = testTag;
        }
    }
}
