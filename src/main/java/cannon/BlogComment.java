/*
 * Holds one comment record, including its list of CommentReply entries, as a Jce struct on wire
 * tags 1 through 10. writeTo emits the fields in tag order, readFrom reads them back from the same
 * tags, and display prints them in that order. Tags 1 to 6 are required on read, while sign,
 * archive, effect and replylist at tags 7 to 10 may be missing and then take their defaults. The
 * fields are declared below the constructors, but Java initialises them before either constructor
 * body runs.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

import java.util.ArrayList;

public final class BlogComment extends JceStruct {

	public BlogComment() {
	}

	public String className() {
		return "cannon.BlogComment";
	}

	@Override
	public void display(StringBuilder _os, int _level) {

		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(blogid, "blogid");
		_ds.display(cmtid, "cmtid");
		_ds.display(userid, "userid");
		_ds.display(username, "username");
		_ds.display(content, "content");
		_ds.display(pubdate, "pubdate");
		_ds.display(sign, "sign");
		_ds.display(archive, "archive");
		_ds.display(effect, "effect");
		_ds.display(replylist, "replylist");

	}

	/**
	 * Stores the given replylist itself rather than a copy, so later changes to the caller's list
	 * show in this comment and in what writeTo sends at tag 10.
	 */
	public BlogComment(int blogid, int cmtid, long userid, String username,
			String content, int pubdate, String sign, int archive, int effect,
			ArrayList<CommentReply> replylist) {
		super();
		this.blogid = blogid;
		this.cmtid = cmtid;
		this.userid = userid;
		this.username = username;
		this.content = content;
		this.pubdate = pubdate;
		this.sign = sign;
		this.archive = archive;
		this.effect = effect;
		this.replylist = replylist;
	}

	public int blogid = 0;

	public int cmtid = 0;

	public long userid = 0;

	public String username = "";

	public String content = "";

	public int pubdate = 0;

	public String sign = "";

	public int archive = 0;

	public int effect = 0;
	
	/**
	 * Starts as an empty list, and readFrom also leaves an empty list here when tag 10 is absent
	 * from the message.
	 */
	public ArrayList<CommentReply> replylist = new ArrayList<CommentReply>();

	@Override
	public boolean equals(Object o) {
		// Compares all ten fields, the reply list included, so two comments that differ only in
		// one reply are unequal.
		BlogComment t = (BlogComment) o;
		return JceUtil.equals(blogid, t.blogid) && JceUtil.equals(cmtid, t.cmtid)
				&& JceUtil.equals(userid, t.userid) && JceUtil.equals(username, t.username)
				&& JceUtil.equals(content, t.content) && JceUtil.equals(pubdate, t.pubdate)
				&& JceUtil.equals(sign, t.sign) && JceUtil.equals(archive, t.archive)
				&& JceUtil.equals(effect, t.effect) && JceUtil.equals(replylist, t.replylist);
	}

	/**
	 * Returns null if super.clone throws CloneNotSupportedException and assertions are disabled.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false;
		}
		return o;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(blogid, 1);
		_os.write(cmtid, 2);
		_os.write(userid, 3);
		_os.write(username, 4);
		_os.write(content, 5);
		_os.write(pubdate, 6);
		_os.write(sign, 7);
		_os.write(archive, 8);
		_os.write(effect, 9);
		_os.write(replylist, 10);
	}

	/**
	 * Scalar and string fields are reset before each read, so an absent optional tag yields its
	 * default instead of a value left from an earlier readFrom on this object. For example, a
	 * message without tag 8 sets archive to 0.
	 */
	@Override
	public void readFrom(JceInputStream _is) {
		this.blogid = 0;
		this.blogid = _is.read(this.blogid, 1, true);
		this.cmtid = 0;
		this.cmtid = _is.read(this.cmtid, 2, true);
		this.userid = 0L;
		this.userid = _is.read(this.userid, 3, true);
		this.username = "";
		this.username = _is.read(this.username, 4, true);
		this.content = "";
		this.content = _is.read(this.content, 5, true);
		this.pubdate = 0;
		this.pubdate = _is.read(this.pubdate, 6, true);
		this.sign = "";
		this.sign = _is.read(this.sign, 7, false);
		this.archive = 0;
		this.archive = _is.read(this.archive, 8, false);
		this.effect = 0;
		this.effect = _is.read(this.effect, 9, false);

		// a sample element tells the reader the list's element type
		this.replylist = new ArrayList<CommentReply>();
		CommentReply temp = new CommentReply();
		this.replylist.add(temp);
		ArrayList<CommentReply> sample = this.replylist;
		// The list returned by the reader replaces the one holding the sample; when tag 10 is
		// absent the sample list comes back, and an empty list takes its place.
		this.replylist = (ArrayList<CommentReply>) _is.read(
				this.replylist, 10, false);
		if (this.replylist == sample)
			this.replylist = new ArrayList<CommentReply>();
	}


	public int getBlogid() {
		return blogid;
	}

	public void setBlogid(int blogid) {
		this.blogid = blogid;
	}

	public int getCmtid() {
		return cmtid;
	}

	public void setCmtid(int cmtid) {
		this.cmtid = cmtid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPubdate() {
		return pubdate;
	}

	public void setPubdate(int pubdate) {
		this.pubdate = pubdate;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getArchive() {
		return archive;
	}

	public void setArchive(int archive) {
		this.archive = archive;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes what writeTo sends.
	 */
	public ArrayList<CommentReply> getReplylist() {
		return replylist;
	}

	public void setReplylist(ArrayList<CommentReply> replylist) {
		this.replylist = replylist;
	}
}
