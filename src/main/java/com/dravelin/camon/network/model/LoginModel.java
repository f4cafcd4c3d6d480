/*
 * Maps a response whose data object carries only an auth key string.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

public class LoginModel extends BaseModel {
	@SerializedName("data")
	public AuthKey data;

	public class AuthKey {
		@SerializedName("authKey")
		public String authKey;
	}
}
