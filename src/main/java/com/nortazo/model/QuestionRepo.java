package com.nortazo.model;

import java.util.List;

/**
 * The questions of a full-length test section, with the server flag.
 */
public class QuestionRepo {

    private int flag;
    private List<FltQuestion> questionData;

    public int getFlag() {
        return flag;
    }

    public List<FltQuestion> getQuestionData() {
        return questionData;
    }

    /**
     * A full-length test question with its options.
     */
    public static class FltQuestion {

        private String quesId;
        private String quesDesc;
        private String quesExpl;
        private List<QuestionOption> options;

        public String getQuesId() {
            return quesId;
        }

        public String getQuesDesc() {
            return quesDesc;
        }

        public String getQuesExpl() {
            return quesExpl;
        }

        public List<QuestionOption> getOptions() {
            return options;
        }
    }

    /**
     * An option of a full-length test question: text, answer key and whether it is correct.
     */
    public static class QuestionOption {

        private String optionDesc;
        private String ansKey;
        private String isCorrect;

        public String getOptionDesc() {
            return optionDesc;
        }

        public String getAnsKey() {
            return ansKey;
        }

        public String getIsCorrect() {
            return isCorrect;
        }
    }
}
