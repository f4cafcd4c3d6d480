/*
 * Maps a response whose data lists boards with a number, subject, contents, file path and image
 * path, but no font fields.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardOthersinfoModel extends BaseModel {
	@SerializedName("data")
	public ArrayList<Board> data;

	public class Board {
		@SerializedName("boardNo")
		public int boardNo;

		@SerializedName("subject")
		public String subject;

		@SerializedName("contents")
		public String contents;

		@SerializedName("filePath")
		public String filePath;

		@SerializedName("imagePath")
		public String imagePath;
	}
}
