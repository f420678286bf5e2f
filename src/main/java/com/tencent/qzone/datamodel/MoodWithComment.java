/*
 * Groups one Mood with its list of comment Moods and an isOldData flag.
 */
package com.tencent.qzone.datamodel;

import cannon.Mood;

import java.util.List;

public class MoodWithComment
{
	public Mood mood;
	public List<Mood> commentlist;
	public boolean isOldData = false;
}
