/*
 * Maps a response whose data is held as an untyped JSON object.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class VersionModel extends BaseModel {
	@SerializedName("data")
	public JSONObject data;
}
