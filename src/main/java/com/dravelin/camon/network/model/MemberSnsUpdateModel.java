/*
 * Maps a response whose data is kept as a generic JSON object.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class MemberSnsUpdateModel extends BaseModel {
	@SerializedName("data")
	public JSONObject data;
}
