/*
 * Wraps a game character's id, set once at construction.
 */
package com.garbelix.sdk.bean;

public class GPCCharacter {
    private String charId;

    public GPCCharacter(String charId) {
        this.charId = charId;
    }

    public String getCharId() {
        return charId;
    }
}
