/*
 * Mutable counter paired with a completion flag, both public.
 */
package app.payment.model;

public class ProgressState {
    public int count;
    public boolean done;
}
