/*
 * Holds one question as a serializable record: its text, credit, numeric id, type code and the
 * list of QuestionAnswerBean options that QuestionAnswerAdapter displays. The getters and setters
 * do no checks, so any field may be null or zero.
 */
package com.alvovex.treasureseeker.ui.activity.question;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswer implements Serializable {
    private int credit;
    private String question;
    private List<QuestionAnswerBean> options;
    private int questionId;
    private int type;

    public int getCredit() {
        return credit;
    }

    public List<QuestionAnswerBean> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getType() {
        return type;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setOptions(List<QuestionAnswerBean> options) {
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Serializes through fastjson, which reads the getters, so the nested options list appears
        // in the output as JSON too.
        return JSON.toJSONString(this);
    }
}
