/*
 * Maps a response whose data is a list of categories, each a numeric code with a description.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardFaqCategoryModel extends BaseModel {
	@SerializedName("data")
	public ArrayList<Category> data;

	public class Category {
		@SerializedName("code")
		public int code;

		@SerializedName("description")
		public String description;
	}
}
