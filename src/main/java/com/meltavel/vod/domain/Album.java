/*
 * Holds one saved play record of a video: id, title, type, source type, picture and state, plus an
 * episode index and a time that the details screen passes to the player.
 */
package com.meltavel.vod.domain;

public class Album {
	private String albumId;
	private String albumTitle;
	private String albumType;
	/**
	 * Compared with VodDetailsActivity's source ids, the text form of a string resource id, to
	 * find the source played last.
	 */
	private String albumSourceType;
	private String albumPic;
	private String albumState;
	/**
	 * playIndex and collectionTime reach the player's intent only when the source matches.
	 */
	private int playIndex;
	private int collectionTime;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumType() {
		return albumType;
	}

	public void setAlbumType(String albumType) {
		this.albumType = albumType;
	}

	public String getAlbumSourceType() {
		return albumSourceType;
	}

	public void setAlbumSourceType(String albumSourceType) {
		this.albumSourceType = albumSourceType;
	}

	public String getAlbumPic() {
		return albumPic;
	}

	public void setAlbumPic(String albumPic) {
		this.albumPic = albumPic;
	}

	public String getAlbumState() {
		return albumState;
	}

	public void setAlbumState(String albumState) {
		this.albumState = albumState;
	}

	public int getPlayIndex() {
		return playIndex;
	}

	public void setPlayIndex(int playIndex) {
		this.playIndex = playIndex;
	}

	public int getCollectionTime() {
		return collectionTime;
	}

	public void setCollectionTime(int collectionTime) {
		this.collectionTime = collectionTime;
	}
}
