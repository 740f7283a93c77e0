/*
 * Mutable holder for one string, readable as a field or through accessors.
 */
package app.payment.model;

public class TextHolder {
    public String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
