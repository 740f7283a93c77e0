/*
 * Connects the game's native side, reached through col.m_jniCallback, to the account SDK's
 * passport login and binding flows. Every call goes through one lazily created guideline object.
 * onLodUser loads the user and, on success, sends the list of bound accounts to the native side;
 * onBindIGGAccount binds through the browser and resends that list. onOpenIGGAccountLogin checks
 * the passport candidate, stores the resulting login context in a shared static field and asks the
 * native side to confirm. onConfirmLoginIGGAccount and onConfirmCreateAndLoginIGGAccount act only
 * on that stored context, so they do nothing until a check has stored one.
 */
package com.syvitia.android.clashoflords2_pt;

import android.util.Log;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginContext;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginResult;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;

import java.util.List;

public class IGGPassport {
	/**
	 * Created on the first call to GetIGGAccountManagementGuideline; nothing shown here resets it.
	 */
	static private GPCAccountManagementGuideline _iGGAccountManagementGuideline = null;
	/**
	 * Written by createAndLoginWithIGGPassport and onSwitchLoginByIGGPassportBindDifIGGID and read
	 * by the two confirm methods, so it holds only the context from the latest candidate check.
	 */
	public static GPCPassportLoginContext _IGGPassportLoginContext = null;

	/**
	 * Builds the guideline over a GPCLogin made from col.getContext() on first use, then returns
	 * that same object on every later call.
	 */
	public static GPCAccountManagementGuideline GetIGGAccountManagementGuideline() {
		if (_iGGAccountManagementGuideline == null) {
			_iGGAccountManagementGuideline = new GPCAccountManagementGuideline(new GPCLogin(col.getContext()));

		}
		return _iGGAccountManagementGuideline;
	}

	//load user info
	public static void onLodUser() {
		// The compat proxy is set again before each loadUser call.
		GetIGGAccountManagementGuideline().setCompatProxy(col.s_Instance);
		GetIGGAccountManagementGuideline().loadUser(new GPCAccountManagementGuideline.GPCAccountManagementGuidelineListener()
		{
			@Override
			public void onComplete(GPCException e, GPCUserProfile gpcUserProfile) {
				// On an error the native side is not told anything, and its bind list keeps its
				// previous contents.
				if(e.isNone())
				{
					SetAccountBindInfo();
				}
			}
		});
	}

    public static void onConfirmCreateAndLoginIGGAccount()
    {
        // Without a stored context there is nothing to confirm, so no callback is made.
        if(_IGGPassportLoginContext == null)return;
        _IGGPassportLoginContext.createAndLogin(new GPCPassportLoginContext.GPCPassportCreateAndLoginListener()
        {
            @Override
            public void onComplete(GPCException e, GPCSession openSession)
            {
                if (e.isNone())
                {
                    // Unlike onConfirmLoginIGGAccount, an error or an invalid session here
                    // produces no callback at all.
                    if(openSession.isValid())
                    {
                        col.m_jniCallback.iggAccountLoginCallback(true,openSession.getAccesskey(),openSession.getUserId());
                    }
                }
            }
        });
    }

    public static void onConfirmLoginIGGAccount()
    {
        if(_IGGPassportLoginContext == null)return;
        _IGGPassportLoginContext.login(new GPCPassportLoginContext.GPCPassportLoginListener() {
			@Override
			public void onComplete(GPCException exception, GPCSession gpcSession) {
				if (exception.isNone())
				{
					if(gpcSession.isValid())
					{
						// Logs the user id and login type joined by "===>", for example
						// "123===>type".
						StringBuilder sb = new StringBuilder();
						sb.append(gpcSession.getUserId());
						sb.append("===>");
						sb.append(gpcSession.getLoginType());
						
						Log.d("IGGAccountForCOL", sb.toString());
						col.m_jniCallback.iggAccountLoginCallback(true,gpcSession.getAccesskey(),gpcSession.getUserId());
					}
					else
					{
						// Failure is reported with an empty access key and an empty user id.
						col.m_jniCallback.iggAccountLoginCallback(false,"","");
					}
					
				}
				else
				{
					col.m_jniCallback.iggAccountLoginCallback(false,"","");
				}
				
			}
        });
    }

    public static void onBindIGGAccount()
    {

        // Binding uses the browser behaviour; on success the bind list is refreshed, then success
        // is reported, and on error only false is reported.
        GetIGGAccountManagementGuideline().getAccountBindScene(col.s_Instance).getPassportBindingScene().setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser).bind(col.s_Instance, new GPCPassportBindingScene.GPCPassportBindingListener()
        {
            @Override
            public void onComplete(GPCException e, String s)
            {
                if (e.isOccurred())
                {
                    col.m_jniCallback.iggAccountBingCallback(false);
                }
                else
                {
                    // Sending the bind list before the success callback lets the native side
                    // already hold the new list when it handles the callback.
                    SetAccountBindInfo();
                    col.m_jniCallback.iggAccountBingCallback(true);
                    Log.e("vng IGGAccountForCOL","bindIGGAccount true");
                }
            }
		});
	}

	public static void onOpenIGGAccountLogin() {
		GetIGGAccountManagementGuideline()
			.getAccountLoginScene(col.s_Instance)
			.getPassportLoginScene()
			.setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser)
			.checkCandidate(col.s_Instance,new GPCPassportLoginScene.GPCPassportLoginCheckListener() {

				@Override
				public void onComplete(GPCException e,
						GPCPassportLoginResult gpcPassportLoginResult) {
					// A failed check returns without any callback to the native side.
					if(e.isOccurred())
					{
						return;
					}
					//check userProfile
					boolean b = gpcPassportLoginResult.isHasBound();
					GPCUserProfile iggUserProfile = GetIGGAccountManagementGuideline().getUserProfile();
					String userId = "";
					// A passport with no bound account goes to account creation with the returned
					// context.
					if (!b) {
						createAndLoginWithIGGPassport(gpcPassportLoginResult.getContext());
					} else {
						userId = gpcPassportLoginResult.getUserId();
						// bind id != user id
						if (!userId
							.equals(iggUserProfile.getUserId())) {
							onSwitchLoginByIGGPassportBindDifIGGID(
									gpcPassportLoginResult.getContext(),
									userId);
							return;
						}
						// Same user id and a GPC_ACCOUNT login type go to
						// onSwitchLoginByIGGPassportBind; same user id with any other login type
						// goes to the confirm path, for example when the profile "A" is logged in
						// another way and the passport is also bound to "A".
						if (userId
							.equals(iggUserProfile.getUserId())
							&& iggUserProfile
									.getLoginType()
									.equals(GPCSDKConstant.GPCLoginType
											.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GPC_ACCOUNT))) {
							onSwitchLoginByIGGPassportBind(userId);

						} else if (userId
							.equals(iggUserProfile.getUserId())
							&& !iggUserProfile
									.getLoginType()
									.equals(GPCSDKConstant.GPCLoginType
											.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GPC_ACCOUNT))) {
							onSwitchLoginByIGGPassportBindDifIGGID(
									gpcPassportLoginResult.getContext(),
									userId);
						}
					}
				}
			});
	}

    /**
     * The body is empty, so the current login is kept.
     */
    public static void onSwitchLoginByIGGPassportBind(String iggid)
    {
        //没有区分的使用现有的iggId

    }

	public static void createAndLoginWithIGGPassport(GPCPassportLoginContext context) {
		// A null context is logged and the native side is not asked, so any previously stored
		// context stays in place.
		if (context == null)
		{
			Log.e("IGGAccountForCOL","IGGPassportLoginContext is null!");
			return;
		}
		_IGGPassportLoginContext = context;
        col.m_jniCallback.onConfirmCreateAndLoginIGGAccount();
	}
	
	/**
	 * The passport is bound to an IGG ID that differs from the current login;
	 * the user has to confirm which ID to log in with.
	 */
    public static void onSwitchLoginByIGGPassportBindDifIGGID(GPCPassportLoginContext context, String iggid)
    {
    	// Stores the context without a null check, replacing any earlier one, before the native
    	// side is asked to confirm the id.
    	_IGGPassportLoginContext = context;
    	col.m_jniCallback.onConfirmLoginIGGAccount(iggid);
    }

	/**
	 * Clears the native bind list, then adds one entry per bound profile: 3 with the display name
	 * for "gpcaccount", 2 with the key for "facebook", and 1 with an empty string for any other
	 * type; unbound profiles are skipped.
	 */
	private static void SetAccountBindInfo()
    {
        GPCUserProfile iggUserProfile = GetIGGAccountManagementGuideline().getUserProfile();
        col.m_jniCallback.clearBindInfo();
        List<GPCUserBindingProfile> bindingProfiles = iggUserProfile.getBindingProfiles();
        for(int i=0; i<bindingProfiles.size();i++)
        {
            GPCUserBindingProfile profile = bindingProfiles.get(i);
            if(profile.isHasBound())
            {
                if(profile.getType().equals("gpcaccount"))
                {
                    col.m_jniCallback.addAccountBindInfo(3, profile.getDisplayName());
                }
                else if(profile.getType().equals("facebook"))
                {
                    col.m_jniCallback.addAccountBindInfo(2, profile.getKey());
                }
                else
                {
                    col.m_jniCallback.addAccountBindInfo(1, "");
                }
                // Both logs run for every bound profile.
                Log.e("IGGAccountForCOL","-----IGGSDKConstant.IGGLoginType.IGG_PASSPORT.name():"+GPCSDKConstant.GPCLoginType.GPC_ACCOUNT.name());
                Log.e("IGGAccountForCOL","-----iggUserProfile.getLoginType():"+profile.getType()+", " + profile.getDisplayName());
            }
        }
    }
}
