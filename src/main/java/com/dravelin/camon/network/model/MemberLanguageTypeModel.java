/*
 * Maps a response whose data field is held as a generic JSON object.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class MemberLanguageTypeModel extends BaseModel {
	@SerializedName("data")
	public JSONObject data;
}
