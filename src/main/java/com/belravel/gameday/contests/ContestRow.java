/*
 * Wraps one contest for the list adapter, with a row type and a flag for top-cropping its image.
 */
package com.belravel.gameday.contests;

public class ContestRow {

	public static enum Type {
		CONTEST
	}
	
	public ContestRow(Contest item, boolean top_crop){
		this.item = item;
		this.type = Type.CONTEST;
		this.top_crop_image = top_crop;
	}
	
	public ContestRow(Type type){
		this.type = type;
	}
	
	public Contest item;
	public Type type;
	public boolean top_crop_image;
}
