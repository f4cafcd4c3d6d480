/*
 * Maps a response whose data is left as an untyped JSON object.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class MemberGpsUpdateModel extends BaseModel {
	@SerializedName("data")
	public JSONObject data;
}
