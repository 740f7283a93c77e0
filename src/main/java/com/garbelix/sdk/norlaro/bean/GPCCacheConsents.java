/*
 * Holds two string lists, one for agreed items and one for declined items, and prints both in
 * toString.
 */
package com.garbelix.sdk.norlaro.bean;

import java.util.ArrayList;
import java.util.List;

public class GPCCacheConsents {
    public List<String> agrees ;
    public List<String> disagrees;

    /**
     * Both lists start empty, so the getters return non-null until a setter replaces a list.
     */
    public GPCCacheConsents(){
        agrees = new ArrayList<>();
        disagrees = new ArrayList<>();
    }

    public List<String> getAgrees() {
        return agrees;
    }

    public List<String> getDisagrees() {
        return disagrees;
    }

    /**
     * Stores the given reference itself, so a null or a list the caller still changes is kept as
     * is.
     */
    public void setAgrees(List<String> agrees) {
        this.agrees = agrees;
    }

    public void setDisagrees(List<String> disagrees) {
        this.disagrees = disagrees;
    }

    @Override
    public String toString() {
        return "GPCCacheConsents{" +
                "agrees=" + agrees +
                ", disagrees=" + disagrees +
                '}';
    }
}
