/*
 * Maps a response whose data stays an untyped JSON object.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class MemberLocationModel extends BaseModel {
	@SerializedName("data")
	public JSONObject data;
}
