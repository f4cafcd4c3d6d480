/*
 * Maps a response whose data lists map entries, each with a board number, a subject and a file
 * path.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardMapinfoModel extends BaseModel {
	@SerializedName("data")
	public ArrayList<MapInfo> data;

	public class MapInfo {
		@SerializedName("boardNo")
		public int boardNo;

		@SerializedName("subject")
		public String subject;

		@SerializedName("filePath")
		public String filePath;
	}
}
