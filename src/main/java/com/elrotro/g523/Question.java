package com.elrotro.g523;

/**
 * A question of Exercise3, read from JSON. name spells the words, '&' between words and '_'
 * between letters; answerIndex is the hidden letter's place and voiceIndex (1-4) the choice that
 * fills it.
 */
public class Question {
    private String name;
    private int answerIndex;
    private int voiceIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public int getVoiceIndex() {
        return voiceIndex;
    }

    public void setVoiceIndex(int voiceIndex) {
        this.voiceIndex = voiceIndex;
    }
}
