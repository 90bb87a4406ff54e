/*
 * Holds offer fields in a JSON object, read and written through typed accessors that each map a
 * field to a fixed key. Reads never throw: a missing text value gives null and a missing number
 * gives -1. A failed write is silently dropped. The ad view sits in a plain field beside the JSON,
 * so toString returns only the JSON fields and never the view.
 */
package com.belmetix.mobile.models;

import com.belmetix.mobile.sdk.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Store Offer info in a JSON object 
 */
public class Offer 
{
	private JSONObject json;
	private AdView adView;
	
	public Offer()
	{
		json = new JSONObject();
	}
	
	public Offer(JSONObject json)
	{
		this.json = json;
	}
	
	public void put(String key, String value){
		try {
			json.put(key, value);
		} catch (JSONException e) {}
	}
	
	public String get(String key){
		try {
			// An absent key makes getString throw JSONException, which is turned into null here.
			return json.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public int getInt(String key){
		try {
			// A missing key or a value that is not numeric returns -1, so callers must treat -1 as
			// "no value" and never as a real id.
			return json.getInt(key);
		} catch (JSONException e) {
			return -1;
		}
	}

	public void setAdView(AdView adView)
	{
		this.adView = adView;
	}
	
	public AdView getAdView()
	{
		return adView;
	}
	
	public void setText1(String s)
	{
		// getText1 and getOfferText1 both read this same key, so both see the value written here.
		put("offerText1", s);
	}

	public String getText1()
	{
		return get("offerText1");
	}

	public void setText2(String s)
	{
		put("offerText2", s);
	}	
	
	public String getText2()
	{
		return get("offerText2");
	}

	public String getHeaderText()
	{
		return get("headerText");
	}

	public void setHeaderText(String s)
	{
		put("headerText", s);
	}

	public String getBodyText()
	{
		return get("bodyText");
	}

	public void setBodyText(String s)
	{
		put("bodyText", s);
	}

	public String getPrivacyUrl()
	{
		return get("privacyPolicyUrl");
	}
	
	public void setPrivacyUrl(String s)
	{
		put("privacyPolicyUrl", s);
	}

	public String getImagePath()
	{
		return get("logoPath");
	}
	
	public void setImagePath(String s)
	{
		put("logoPath", s);
	}

	public String toString()
	{
		return json.toString();
	}

	public String getOfferText1() {
		return get("offerText1");
	}

	public String getOfferText2() {
		return get("offerText2");
	}
	
	public int getOid()
	{
		return getInt("oid");
	}
	public int getCreativeId()
	{
		return getInt("creativeId");
	}
	public int getDealId()
	{
		return getInt("dealId");
	}
	public String getConfirmHeader()
	{
		return get("confirmHeader");
	}
	public String getConfirmBody()
	{
		return get("confirmBody");
	}
}
