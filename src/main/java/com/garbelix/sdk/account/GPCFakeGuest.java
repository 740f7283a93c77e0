/*
 * Builds a guest identifier from a domain and a subject that must pass format checks. Both setters
 * throw on a bad value, so construction fails if either is wrong. getIdentifier hashes the
 * readable form (domain, subject, guest device ID and current milliseconds) with MD5 on first use
 * and caches the lowercase result.
 */
package com.garbelix.sdk.account;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 发行商使用的用户输入类型的账号类
 *
 */
public final class GPCFakeGuest extends GPCGuest
{
    public final static String TAG = "GPCFakeGuest";
    public String domain;
    public String subject;

    public GPCFakeGuest(String domain, String subject) throws Exception
    {
        setDomain(domain);
        setSubject(subject);
    }

    public static GPCFakeGuest quickCreate(String domain, String subject) throws Exception
    {
        return new GPCFakeGuest(domain, subject);
    }

    public String getDomain()
    {
        return domain;
    }

    @Override
    public void setIdentifier(String identifier) throws Exception
    {
        // This override stops the method from replacing the hash-derived identifier: the current
        // value is kept and only a warning is logged.
        LogUtils.w(TAG, "setIdentifier is not supported in FreshFakeGuest");
    }

    /**
     * 格式: "^[a-z]{2,5}\\.[a-z0-9\\-]+$"（不区分大小写）
     * @throws Exception
     */
    public void setDomain(String domain) throws Exception
    {
        // Example: "ab.my-game1" passes, while "abcdef.x" and "ab_c.x" throw. A null domain throws
        // NullPointerException from the matcher.
        if(Pattern.compile("^[a-z]{2,5}\\.[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE).matcher(domain).find())
            this.domain = domain;
        else
            throw new Exception("Invalid domain with wrong format");
    }

    /**
     * 格式: "^[a-z0-9\\-]+$"（不区分大小写）
     * @throws Exception
     */
    public void setSubject(String subject) throws Exception
    {
        // Example: "player-01" passes, while "player_01" and an empty string throw.
        if (Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE).matcher(subject).find())
            this.subject = subject;
        else
            throw new Exception("Invalid subject with wrong format");
    }

    public String getSubject()
    {
        return subject;
    }

    @Override
    public String getReadableIdentifier()
    {
        String udid = ModulesManager.dataCenterModule().getGuestDeviceId();
        // The current time is part of the string, so each call returns a different value.
        return String.format("%s.%s.%s.%s", domain, subject, udid, System.currentTimeMillis());
    }

    @Override
    public String getIdentifier() throws Exception
    {
        // Only the first call hashes. Later calls return the cached value even though the readable
        // form has changed since.
        if(identifier == null)
        {
            String toMD5 = getReadableIdentifier();

            if(toMD5 == null)
            {
                throw new Exception("getDeviceRegisterId() return NULL");
            }
            else
            {
                LogUtils.i(TAG, "Source of identifier is: " + toMD5);
                String md5 = new MD5().getMD5ofStr(toMD5).toLowerCase(Locale.US);  //转小写
                identifier = md5;
            }
        }

        return identifier;
    }
}
