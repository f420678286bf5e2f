/*
 * A plain holder for one feed entry in a view. It has a public key, slots for several kinds of
 * feed payload, and metadata: feed name, publish date, two state values, and the operator's uin
 * and name. Each field is read and written through an unchecked getter and setter. Nothing
 * enforces which payload slot is set, so callers decide which getter applies to a given entry.
 */
package com.tencent.qzone.datamodel;

import cannon.BlogFeed;
import cannon.CommentFeed;
import cannon.MessageFeed;
import cannon.Mood;
import cannon.MoodFeed;
import cannon.PhotoCommentFeed;
import cannon.PhotoUploadFeed;

public class QZoneViewFeed {

	/**
	 * Public field with no accessor, unlike the other fields.
	 */
	public String mKey;

	BlogFeed mBlogFeed;

	MessageFeed mMessageFeed;

	MoodFeed mMoodFeed;

	PhotoUploadFeed mPhotoUpLoadFeed;

	PhotoCommentFeed mPhotoCommentFeed;

	CommentFeed mCommentFeed;

	Mood mMood;

	String mFeedname;

	/**
	 * Stored as an int, exactly as the setter receives it.
	 */
	int mPubdate;

	/**
	 * mState and mfeedState are separate values with their own accessors; setting one does not
	 * change the other.
	 */
	int mState;

	int mfeedState;

	/**
	 * Operator uin, paired with mOpname below.
	 */
	long mOpuin;

	String mOpname;

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

	public int getmfeedState() {
		return mfeedState;
	}

	public void setmfeedState(int mfeedState) {
		this.mfeedState = mfeedState;
	}

	public long getmOpuin() {
		return mOpuin;
	}

	public void setmOpuin(long mOpuin) {
		this.mOpuin = mOpuin;
	}

	public String getmOpname() {
		return mOpname;
	}

	public void setmOpname(String mOpname) {
		this.mOpname = mOpname;
	}

	public int getmPubdate() {
		return mPubdate;
	}

	public void setmPubdate(int mPubdate) {
		this.mPubdate = mPubdate;
	}

	public String getmFeedname() {
		return mFeedname;
	}

	public void setmFeedname(String mFeedname) {
		this.mFeedname = mFeedname;
	}

	public BlogFeed getmBlogFeed() {
		return mBlogFeed;
	}

	public void setmBlogFeed(BlogFeed mBlogFeed) {
		this.mBlogFeed = mBlogFeed;
	}

	public MessageFeed getmMessageFeed() {
		return mMessageFeed;
	}

	public void setmMessageFeed(MessageFeed mMessageFeed) {
		this.mMessageFeed = mMessageFeed;
	}

	public MoodFeed getmMoodFeed() {
		return mMoodFeed;
	}

	public void setmMoodFeed(MoodFeed mMoodFeed) {
		this.mMoodFeed = mMoodFeed;
	}

	public PhotoUploadFeed getmPhotoUpLoadFeed() {
		return mPhotoUpLoadFeed;
	}

	public void setmPhotoUpLoadFeed(PhotoUploadFeed mPhotoUpLoadFeed) {
		this.mPhotoUpLoadFeed = mPhotoUpLoadFeed;
	}

	public PhotoCommentFeed getmPhotoCommentFeed() {
		return mPhotoCommentFeed;
	}

	public void setmPhotoCommentFeed(PhotoCommentFeed mPhotoCommentFeed) {
		this.mPhotoCommentFeed = mPhotoCommentFeed;
	}

	public CommentFeed getmCommentFeed() {
		return mCommentFeed;
	}

	public void setmCommentFeed(CommentFeed mCommentFeed) {
		this.mCommentFeed = mCommentFeed;
	}

	public Mood getmMood() {
		return mMood;
	}

	public void setmMood(Mood mMood) {
		this.mMood = mMood;
	}

}
