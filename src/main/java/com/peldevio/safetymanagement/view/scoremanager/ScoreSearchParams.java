package com.peldevio.safetymanagement.view.scoremanager;

/**
 * The person search: type 1 searches by name, 2 by unit; word is the text typed.
 */
public class ScoreSearchParams {

    private int type;
    private String word;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
