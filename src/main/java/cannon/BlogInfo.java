/*
 * Holds the full record of one blog post, content included, as a Jce struct on wire tags 1 through
 * 12. writeTo emits the twelve fields in tag order, readFrom reads them back from those tags, and
 * display prints them in the same order. The first seven tags, uin through pubdate, are required
 * on read. Effect, read, comment, authorid and authorname at tags 8 to 12 may be absent and then
 * fall back to 0 or the empty string.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class BlogInfo extends JceStruct {

	public BlogInfo() {
	}

	public String className() {
		return "cannon.BlogInfo";
	}

	@Override
	public void display(StringBuilder _os, int _level) {

		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(uin, "uin");
		_ds.display(blogid, "blogid");
		_ds.display(title, "title");
		_ds.display(content, "content");
		_ds.display(sign, "sign");
		_ds.display(cat, "cat");
		_ds.display(pubdate, "pubdate");
		_ds.display(effect, "effect");
		_ds.display(read, "read");
		_ds.display(comment, "comment");
		_ds.display(authorid, "authorid");
		_ds.display(authorname, "authorname");

	}

	/**
	 * authorid is taken as an int and widened to the long field, so this constructor can only set
	 * ids in int range. A value such as 3000000000 must go through setAuthorid or readFrom.
	 */
	public BlogInfo(long uin, int blogid, String title, String content,
			String sign, String cat, int pubdate, int effect, int read,
			int comment, int authorid, String authorname) {
		super();
		this.uin = uin;
		this.blogid = blogid;
		this.title = title;
		this.content = content;
		this.sign = sign;
		this.cat = cat;
		this.pubdate = pubdate;
		this.effect = effect;
		this.read = read;
		this.comment = comment;
		this.authorid = authorid;
		this.authorname = authorname;
	}

	public long uin = 0;

	public int blogid = 0;

	public String title = "";

	public String content = "";

	public String sign = "";

	public String cat = "";

	public int pubdate = 0;

	public int effect = 0;

	/**
	 * Shares its name with the stream method that readFrom calls, but it is an int field written
	 * at tag 9.
	 */
	public int read = 0;

	public int comment = 0;

	/**
	 * Sent as a long at tag 11, unlike the int parameter of the full constructor.
	 */
	public long authorid = 0;

	public String authorname = "";

	@Override
	public boolean equals(Object o) {
		BlogInfo t = (BlogInfo) o;
		return JceUtil.equals(uin, t.uin) && JceUtil.equals(blogid, t.blogid)
				&& JceUtil.equals(title, t.title) && JceUtil.equals(content, t.content)
				&& JceUtil.equals(sign, t.sign) && JceUtil.equals(cat, t.cat)
				&& JceUtil.equals(pubdate, t.pubdate) && JceUtil.equals(effect, t.effect)
				&& JceUtil.equals(read, t.read) && JceUtil.equals(comment, t.comment)
				&& JceUtil.equals(authorid, t.authorid)
				&& JceUtil.equals(authorname, t.authorname);
	}

	/**
	 * Returns null when super.clone throws CloneNotSupportedException and assertions are disabled.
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
		_os.write(uin, 1);
		_os.write(blogid, 2);
		_os.write(title, 3);
		_os.write(content, 4);
		_os.write(sign, 5);
		_os.write(cat, 6);
		_os.write(pubdate, 7);
		_os.write(effect, 8);
		_os.write(read, 9);
		_os.write(comment, 10);
		_os.write(authorid, 11);
		_os.write(authorname, 12);
	}

	/**
	 * Resetting each field before its read means an object decoded twice never mixes messages. If
	 * the second message lacks tag 10, comment becomes 0 rather than keeping the first message's
	 * value.
	 */
	@Override
	public void readFrom(JceInputStream _is) {
		this.uin = 0L;
		this.uin = _is.read(this.uin, 1, true);
		this.blogid = 0;
		this.blogid = _is.read(this.blogid, 2, true);
		this.title = "";
		this.title = _is.read(this.title, 3, true);
		this.content = "";
		this.content = _is.read(this.content, 4, true);
		this.sign = "";
		this.sign = _is.read(this.sign, 5, true);
		this.cat = "";
		this.cat = _is.read(this.cat, 6, true);
		this.pubdate = 0;
		this.pubdate = _is.read(this.pubdate, 7, true);
		this.effect = 0;
		this.effect = _is.read(this.effect, 8, false);
		this.read = 0;
		this.read = _is.read(this.read, 9, false);
		this.comment = 0;
		this.comment = _is.read(this.comment, 10, false);
		this.authorid = 0L;
		this.authorid = _is.read(this.authorid, 11, false);
		this.authorname = "";
		this.authorname = _is.read(this.authorname, 12, false);
	}

	/**
	 * The get and set pairs act on the same public fields, so a value set here is what writeTo
	 * sends at the matching tag.
	 */
	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public int getBlogid() {
		return blogid;
	}

	public void setBlogid(int blogid) {
		this.blogid = blogid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public int getPubdate() {
		return pubdate;
	}

	public void setPubdate(int pubdate) {
		this.pubdate = pubdate;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public long getAuthorid() {
		return authorid;
	}

	public void setAuthorid(long authorid) {
		this.authorid = authorid;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

}
