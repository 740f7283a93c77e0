/*
 * Simple text style made of bold and italic flags and a colour string. All three are set by the
 * constructor and can be changed through setters.
 */
package com.garbelix.sdk.norlaro.bean;

public class GPCPolicyTextStyle {
    public boolean bold;
    public boolean italic;
    public String color;

    public GPCPolicyTextStyle(boolean bold, boolean italic, String color){

        this.bold = bold;
        this.italic = italic;
        // The colour string is stored exactly as given, with no format check or null handling
        // here.
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /**
     * Prints all three fields, with the colour in quotes.
     */
    @Override
    public String toString() {
        return "GPCPolicyTextStyle{" +
                "bold=" + bold +
                ", italic=" + italic +
                ", color='" + color + '\'' +
                '}';
    }
}
