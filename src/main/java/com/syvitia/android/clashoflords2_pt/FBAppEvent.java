/*
 * Sends in-game analytics events to the Facebook SDK's AppEventsLogger, with one extra path to
 * AppsFlyer. Each static method packs the player's id and any extra stats into a Bundle under
 * fixed keys and logs one named event through a new logger built from col's context. The methods
 * share no state and can be called in any order. SpentCredit, InitiateCheckout and Purchase drop
 * the event when their numeric string is null or empty, and otherwise parse it to a double used as
 * the event's value sum. Most methods catch every exception and only write a log line, so the
 * caller never learns whether an event was sent.
 */
package com.syvitia.android.clashoflords2_pt;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class FBAppEvent {
	
	/**
	 * Logs "app_launch" with igg_id as its only parameter. The catch writes the same message as
	 * the success path, so the log alone cannot show whether the event went out.
	 */
	public static void APPLaunch(String iggID)
	{
		try
		{
			Bundle parameters = new Bundle();
			parameters.putString("igg_id", iggID);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("app_launch", parameters);
			Log.v("MFASA", "FB Event APPLaunch + " + iggID);
		}
		catch(Exception e)
		{
			Log.v("MFASA", "FB Event APPLaunch + " + iggID);
		}
	}
	
	public static void SpentCredit(String iggID,String playerLv, String thLv,String cup,String consumeGem)
	{
		try
		{
			// With no gem amount there is nothing to report. For example, "" returns here before
			// any logger is created.
			if(null == consumeGem || consumeGem.isEmpty())
			{
				return;
			}
			Bundle parameters = new Bundle();
			parameters.putString("igg_id", iggID);
			parameters.putString("player_lv", playerLv);
			parameters.putString("town_hall_lv", thLv);
			parameters.putString("cup", cup);
			parameters.putString("consume_gem", consumeGem);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			// The gem string becomes the event's value sum, so "120" is sent as 120.0. A
			// non-numeric value such as "abc" throws NumberFormatException here, which the catch
			// below absorbs, and no event is sent.
			logger.logEvent("fb_mobile_spent_credits", Double.parseDouble(consumeGem),parameters );
			Log.v("MFASA", "FB Event SpentCredit + " + iggID + "," + playerLv + "," + thLv + "," + cup + "," + consumeGem);
		}
		catch(Exception e)
		{
			Log.v("MFASA", "FB Event SpentCredit + " + iggID + "," + playerLv + "," + thLv + "," + cup + "," + consumeGem);
		}
	}
	/**
	 * stepID is sent as a string parameter. Only igg_id and step_id go with the standard
	 * tutorial-completion event.
	 */
	public static void CompletedTutorial(String iggID,String stepID)
	{
		try
		{
			Bundle parameters = new Bundle();
			parameters.putString("igg_id", iggID);
			parameters.putString("step_id", stepID);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("fb_mobile_tutorial_completion",parameters);		
			Log.v("MFASA", "FB Event CompletedTutorial + " + iggID + "," + stepID);
		}
		catch(Exception e)
		{
			Log.v("MFASA", "FB Event CompletedTutorial + " + iggID + "," + stepID);
		}
	}
	/**
	 * Sends the same four parameters as LevelAchievedForTown, but under the standard
	 * level-achieved event name.
	 */
	public static void LevelAchievedForPlayer(String iggID,String thLv,String cup,String playerLv)
	{
		try
		{
			Bundle parameters = new Bundle();
			parameters.putString("igg_id", iggID);
			parameters.putString("town_hall_lv", thLv);
			parameters.putString("cup", cup);
			parameters.putString("player_lv", playerLv);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("fb_mobile_level_achieved",parameters);
			Log.v("MFASA", "FB Event LevelAchievedForPlayer + " + iggID + "," + thLv + "," + cup + "," + playerLv);
		}
		catch(Exception e)
		{
			Log.v("MFASA", "FB Event APPLaunch + " + iggID);
		}
	}
	/**
	 * The parameters match LevelAchievedForPlayer; only the event name "achieved_town_hall_lv"
	 * differs.
	 */
	public static void LevelAchievedForTown(String iggID,String thLv,String cup,String playerLv)
	{
		try
		{
			Bundle parameters = new Bundle();
			parameters.putString("igg_id", iggID);
			parameters.putString("town_hall_lv", thLv);
			parameters.putString("cup", cup);
			parameters.putString("player_lv", playerLv);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			logger.logEvent("achieved_town_hall_lv",parameters);
			Log.v("MFASA", "FB Event LevelAchievedForTown + " + iggID + "," + thLv + "," + cup + "," + playerLv);
		}
		catch(Exception e)
		{
			Log.v("MFASA", "FB Event LevelAchievedForTown + " + iggID + "," + thLv + "," + cup + "," + playerLv);
		}
	}
	
	public static void InitiateCheckout(String iggID,String fbContentID,String purchaseValue)
	{
		try
		{
			if(null == purchaseValue  || purchaseValue.isEmpty())
			{
				return;
			}
			Bundle parameters = new Bundle();
			parameters.putString("igg_id", iggID);
			parameters.putString("fb_content_id", fbContentID);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
			// purchaseValue is used only as the event's value sum and is not put in the Bundle.
			// For example, "4.99" is sent as 4.99 with fb_content_id as a parameter.
			logger.logEvent("fb_mobile_initiated_checkout",Double.parseDouble(purchaseValue),parameters);
			Log.v("MFASA", "FB Event InitiateCheckout + " + iggID + "," + fbContentID);
		}
		catch(Exception e)
		{
			Log.v("MFASA", "FB Event InitiateCheckout + " + iggID + "," + fbContentID);
		}
	}
	public static void Purchase(String iggID,String fbContentID,String purchaseValue)
	{		
		try
		{
			if(null == purchaseValue || purchaseValue.isEmpty())
			{
				// Unlike InitiateCheckout, this path logs the skipped call, including the empty
				// value, before returning.
				Log.v("MFASA", "FB Event Purchase return+ " + iggID + "," + fbContentID + "," + purchaseValue);
				return;
			}
			Bundle parameters = new Bundle();
			parameters.putString("igg_id", iggID);
			parameters.putString("fb_content_id", fbContentID);
			AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());			
			logger.logEvent("fb_mobile_purchase", Double.parseDouble(purchaseValue), parameters);
			Log.v("MFASA", "FB Event Purchase + " + iggID + "," + fbContentID );
		}
		catch(Exception e)
		{
			Log.v("MFASA", "FB Event Purchase + " + iggID + "," + fbContentID  + "," + purchaseValue);
		}
	}
	public static void OpenEquipPvpUI(String iggID)
	{
        try
        {
            Bundle parameters = new Bundle();
            parameters.putString("igg_id", iggID);
            AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
            logger.logEvent("open_equip_pvp_ui",parameters);
            Log.v("MFASA", "FB Event OpenEquipPvpUI + " + iggID);
        }
        catch(Exception e)
        {
        	Log.v("MFASA", "FB Event OpenEquipPvpUI + " + iggID);
        }
			
	}

	//fb pay failed
	public static void purchaseFailure(int Msg)
	{
		try{
           
            AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
            // The int is passed as the event's value sum, so the code becomes a number on the
            // event, and no parameter Bundle is attached.
            logger.logEvent("purchaseFailure",Msg);
            
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
			
	}
	//join guild
	public static void joinGuild(String guildName,String guildID)
	{
		try
		{
			
			Bundle parameters = new Bundle();
            parameters.putString("fb_content_type", payV2.getIggID());
            AppEventsLogger logger = AppEventsLogger.newLogger(col.getContext());
            // A guild id that is not an integer throws NumberFormatException here. The catch then
            // logs the raw string and no event is sent.
            int ID=Integer.parseInt(guildID);
            // Only the parsed guild id reaches the event, as its value sum; guildName appears only
            // in the log line.
            logger.logEvent("Join Group",ID);
            Log.v("MFASA", "fb event joinGuild event guildName="+guildName+"guildID="+ID);
		}
		catch(Exception e)
		{
			Log.v("MFASA", "fb event joinGuild event guildName="+guildName+"guildID="+guildID);
		}
	}
	//appsflyer 的event
	public static void onSendAFEvent(String str) {
		
	    // AppsFlyer receives the player id under the key "userid". The method has no try/catch, so
	    // any exception from payV2 or AppsFlyer reaches the caller.
	    Map<String, Object> values=new HashMap<String, Object>();
	    values.put("userid", payV2.getIggID());
	    AppsFlyerLib.getInstance().logEvent(payV2.s_colPay.getApplicationContext(), str,
	    		values);
	    Log.v("MFASA", "fb  event onSendAFEvent="+str+"iggid="+payV2.getIggID());
	}
}
