/*
 * Holds the result code and message read from every response model that extends it.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

public abstract class BaseModel {
	@SerializedName("resultCode")
	public int resultCode;

	@SerializedName("resultMessage")
	public String resultMessage;
}
