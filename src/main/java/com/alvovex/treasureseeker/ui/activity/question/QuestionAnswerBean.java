/*
 * Carries one answer option of a question: a numeric id, its text and an isRight flag.
 * QuestionAnswerAdapter compares the flag with ANSWER_RIGHT and treats any other value as not
 * right.
 */
package com.alvovex.treasureseeker.ui.activity.question;

import java.io.Serializable;

public class QuestionAnswerBean implements Serializable {
    public QuestionAnswerBean() {
    }

    /**
     * Leaves answerId and isRight at zero, which equals ANSWER_ERROR.
     */
    public QuestionAnswerBean(String answer) {
        this.answer = answer;
    }

    public static final int ANSWER_ERROR = 0;
    public static final int ANSWER_RIGHT = 1;
    private long answerId;
    private String answer;
    private int isRight;

    public String getAnswer() {
        return answer;
    }

    public long getAnswerId() {
        return answerId;
    }

    public int getIsRight() {
        return isRight;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public void setIsRight(int isRight) {
        this.isRight = isRight;
    }

    @Override
    public String toString() {
        // Prints only the answer text, not the id or the flag.
        return "QuestionAnswerBean{" +
                "answer='" + answer + '\'' +
                '}';
    }
}
