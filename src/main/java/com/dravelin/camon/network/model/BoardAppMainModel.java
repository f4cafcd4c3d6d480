/*
 * Maps a response whose data is a list of boards with subject and contents text, their font
 * values, and file and image paths.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardAppMainModel extends BaseModel {
	/**
	 * Gson leaves this null when the response has no data field.
	 */
	@SerializedName("data")
	public ArrayList<Board> data;

	public class Board {
		@SerializedName("boardNo")
		public int boardNo;

		@SerializedName("subject")
		public String subject;

		@SerializedName("subjectFont")
		public int subjectFont;

		@SerializedName("contents")
		public String contents;

		@SerializedName("contentsFont")
		public int contentsFont;

		@SerializedName("filePath")
		public String filePath;

		@SerializedName("imagePath")
		public String imagePath;
	}
}
