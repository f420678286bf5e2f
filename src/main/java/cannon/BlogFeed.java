/*
 * Holds one feed entry for a blog post as a Jce struct on wire tags 1 through 8, which writeTo,
 * readFrom and display all walk in the same tag order. Reading requires type, blogid, title and
 * cmtnum at tags 1, 2, 3 and 8. Summary, image, authorid and authorname at tags 4 to 7 may be
 * absent and then keep their defaults.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class BlogFeed extends JceStruct {

	public BlogFeed() {
	}

	public String className() {
		return "cannon.BlogFeed";
	}

	@Override
	public void display(StringBuilder _os, int _level) {

		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(type, "type");
		_ds.display(blogid, "blogid");
		_ds.display(title, "title");
		_ds.display(summary, "summary");
		_ds.display(image, "image");
		_ds.display(authorid, "authorid");
		_ds.display(authorname, "authorname");
		_ds.display(cmtnum, "cmtnum");

	}

	public BlogFeed(byte type, int blogid, String title, String summary,
			String image, long authorid, String authorname, int cmtnum) {
		super();
		this.type = type;
		this.blogid = blogid;
		this.title = title;
		this.summary = summary;
		this.image = image;
		this.authorid = authorid;
		this.authorname = authorname;
		this.cmtnum = cmtnum;
	}

	/**
	 * Stored and sent as a single byte, so only values from -128 to 127 fit.
	 */
	public byte type = 0;

	public int blogid = 0;

	public String title = "";

	public String summary = "";

	public String image = "";

	public long authorid = 0;

	public String authorname = "";

	public int cmtnum = 0;

	@Override
	public boolean equals(Object o) {
		BlogFeed t = (BlogFeed) o;
		return JceUtil.equals(type, t.type) && JceUtil.equals(blogid, t.blogid)
				&& JceUtil.equals(title, t.title) && JceUtil.equals(summary, t.summary)
				&& JceUtil.equals(image, t.image) && JceUtil.equals(authorid, t.authorid)
				&& JceUtil.equals(authorname, t.authorname) && JceUtil.equals(cmtnum, t.cmtnum);
	}

	/**
	 * Returns null when super.clone throws and assertions are off.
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
		_os.write(type, 1);
		_os.write(blogid, 2);
		_os.write(title, 3);
		_os.write(summary, 4);
		_os.write(image, 5);
		_os.write(authorid, 6);
		_os.write(authorname, 7);
		_os.write(cmtnum, 8);
	}

	/**
	 * The required cmtnum is read last, after four optional tags, because the reads follow tag
	 * order. A message with only tags 1, 2, 3 and 8 still decodes: summary, image and authorname
	 * come back empty and authorid comes back 0.
	 */
	@Override
	public void readFrom(JceInputStream _is) {
		this.type = 0;
		this.type = _is.read(this.type, 1, true);
		this.blogid = 0;
		this.blogid = _is.read(this.blogid, 2, true);
		this.title = "";
		this.title = _is.read(this.title, 3, true);
		this.summary = "";
		this.summary = _is.read(this.summary, 4, false);
		this.image = "";
		this.image = _is.read(this.image, 5, false);
		this.authorid = 0L;
		this.authorid = _is.read(this.authorid, 6, false);
		this.authorname = "";
		this.authorname = _is.read(this.authorname, 7, false);
		this.cmtnum = 0;
		this.cmtnum = _is.read(this.cmtnum, 8, true);
	}

	/**
	 * The accessors are plain get and set pairs over the public fields. Changing a field either
	 * way affects what writeTo sends next at that field's tag.
	 */
	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public int getCmtnum() {
		return cmtnum;
	}

	public void setCmtnum(int cmtnum) {
		this.cmtnum = cmtnum;
	}
}
