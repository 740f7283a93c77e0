/*
 * Holds a token string and a user ID in public fields, with plain getters and setters and no
 * checks or other behavior.
 */
package com.garbelix.sdk.account;

public class GPCFaceBookPlatformAccessToken
{
    public String tokenString;
    public String userID;

    public String getTokenString()
    {
        return tokenString;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setTokenString(String tokenString)
    {
        this.tokenString = tokenString;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }
}
