/*
 * Maps a response whose data is one object holding a travel count and an int guideAvailable value.
 */
package com.dravelin.camon.network.model;

import com.google.gson.annotations.SerializedName;

public class CheckTravelModel extends BaseModel {
	@SerializedName("data")
	public Travel data;

	public class Travel {
		@SerializedName("travelCnt")
		public int travelCnt;

		@SerializedName("guideAvailable")
		public int guideAvailable;
	}

}
