/*
 * Holds a smaller blog record than BlogInfo, with no content or sign field, as a Jce struct on
 * wire tags 1 through 8. writeTo, readFrom and display all walk uin, blogid, title, read, comment,
 * effect, pubdate and category in that tag order. Only uin, blogid and title are required on read;
 * the other five tags may be absent.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class BlogTitle extends JceStruct {

	public BlogTitle() {
	}

	public String className() {
		return "cannon.BlogTitle";
	}

	@Override
	public void display(StringBuilder _os, int _level) {

		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(uin, "uin");
		_ds.display(blogid, "blogid");
		_ds.display(title, "title");
		_ds.display(read, "read");
		_ds.display(comment, "comment");
		_ds.display(effect, "effect");
		_ds.display(pubdate, "pubdate");
		_ds.display(category, "category");

	}

	/**
	 * Stores the arguments as given, so title and category keep the caller's String references.
	 */
	public BlogTitle(long uin, int blogid, String title, int read, int comment,
			int effect, int pubdate, String category) {
		super();
		this.uin = uin;
		this.blogid = blogid;
		this.title = title;
		this.read = read;
		this.comment = comment;
		this.effect = effect;
		this.pubdate = pubdate;
		this.category = category;
	}

	public long uin = 0;

	public int blogid = 0;

	public String title = "";

	public int read = 0;

	public int comment = 0;

	public int effect = 0;

	public int pubdate = 0;

	public String category = "";

	@Override
	public boolean equals(Object o) {
		BlogTitle t = (BlogTitle) o;
		return JceUtil.equals(uin, t.uin) && JceUtil.equals(blogid, t.blogid)
				&& JceUtil.equals(title, t.title) && JceUtil.equals(read, t.read)
				&& JceUtil.equals(comment, t.comment) && JceUtil.equals(effect, t.effect)
				&& JceUtil.equals(pubdate, t.pubdate) && JceUtil.equals(category, t.category);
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
		_os.write(read, 4);
		_os.write(comment, 5);
		_os.write(effect, 6);
		_os.write(pubdate, 7);
		_os.write(category, 8);
	}

	/**
	 * With only tags 1 to 3 in a message, read, comment, effect and pubdate decode as 0 and
	 * category as the empty string, since each is reset just before its optional read.
	 */
	@Override
	public void readFrom(JceInputStream _is) {
		this.uin = 0L;
		this.uin = _is.read(this.uin, 1, true);
		this.blogid = 0;
		this.blogid = _is.read(this.blogid, 2, true);
		this.title = "";
		this.title = _is.read(this.title, 3, true);
		this.read = 0;
		this.read = _is.read(this.read, 4, false);
		this.comment = 0;
		this.comment = _is.read(this.comment, 5, false);
		this.effect = 0;
		this.effect = _is.read(this.effect, 6, false);
		this.pubdate = 0;
		this.pubdate = _is.read(this.pubdate, 7, false);
		this.category = "";
		this.category = _is.read(this.category, 8, false);
	}

	/**
	 * Plain accessors over the public fields; each setter changes what the next writeTo emits at
	 * that field's tag.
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

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getPubdate() {
		return pubdate;
	}

	public void setPubdate(int pubdate) {
		this.pubdate = pubdate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

}
