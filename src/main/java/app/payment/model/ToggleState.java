/*
 * Mutable holder for one boolean flag, which is false until set.
 */
package app.payment.model;

public class ToggleState {
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
