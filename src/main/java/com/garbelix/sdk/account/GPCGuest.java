/*
 * Stores a caller-set identifier, which both getters return unchanged. Subclasses override them to
 * derive the identifier instead.
 */
package com.garbelix.sdk.account;

public class GPCGuest
{
    public final static String TAG = "GPCGuest";
    public String identifier;

    public String getIdentifier() throws Exception
    {
        return identifier;
    }

    public void setIdentifier(String identifier) throws Exception
    {
        this.identifier = identifier;
    }

    public String getReadableIdentifier()
    {
        return identifier;
    }
}
