/*
 * Maps a response whose data is a list of FAQ entries, each with a board number, subject, contents
 * and file path.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardFaqModel extends BaseModel {
	@SerializedName("data")
	public ArrayList<Faq> data;

	public class Faq {
		@SerializedName("boardNo")
		public int boardNo;

		@SerializedName("subject")
		public String subject;

		@SerializedName("contents")
		public String contents;
		
		@SerializedName("filePath")
		public String filePath;
	}
}
