/*
 * Maps a login response whose data holds an auth key, a numeric member number and a service number
 * given as a string.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

public class EmailLoginModel extends BaseModel {
	@SerializedName("data")
	public EmailLogin data;

	public class EmailLogin {
		@SerializedName("authKey")
		public String authKey;

		@SerializedName("memberNo")
		public int memberNo;

		@SerializedName("serviceNo")
		public String serviceNo;
	}
}
