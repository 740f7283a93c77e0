/*
 * Mutable key and value string pair; both start null and are reachable as public fields and
 * through getters and setters.
 */
package app.payment.model;

public class ValuePair {

    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
