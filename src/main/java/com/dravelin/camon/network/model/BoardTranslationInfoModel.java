/*
 * Maps a response whose data lists entries, each pairing a board number and file path with a
 * locale string and a description.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardTranslationInfoModel extends BaseModel {
	@SerializedName("data")
	public ArrayList<TranslationInfo> data;

	public class TranslationInfo {
		@SerializedName("boardNo")
		public int boardNo;

		@SerializedName("filePath")
		public String filePath;

		@SerializedName("locale")
		public String locale;

		@SerializedName("description")
		public String description;
	}
}
