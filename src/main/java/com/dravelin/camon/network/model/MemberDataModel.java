/*
 * Maps a member profile response with avatar path, nickname, SNS id, email, language type, travel
 * count, GPS status and date fields.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

public class MemberDataModel extends BaseModel {
	@SerializedName("data")
	public Info data;
	public class Info {
		@SerializedName("avatarPath")
		public String avatarPath;
		
		/**
		 * The date fields stay plain strings, and this model does not parse them.
		 */
		@SerializedName("insDate")
		public String insDate;
		
		@SerializedName("snsNickname")
		public String snsNickname;
		
		@SerializedName("startDate")
		public String startDate;
		
		@SerializedName("travelCnt")
		public int travelCnt;
		
		@SerializedName("email")
		public String email;
		
		@SerializedName("endDate")
		public String endDate;
		
		@SerializedName("snsId")
		public String snsId;
		
		@SerializedName("languageType")
		public String languageType;		

		/**
		 * Gson reads 0 here when the key is missing.
		 */
		@SerializedName("gpsStatus")
		public int gpsStatus;
	}
}
