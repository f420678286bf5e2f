/*
 * Holds one album record as a Jce struct with seven fields bound to wire tags 1 through 7. writeTo
 * emits the fields in tag order, readFrom restores them from the same tags, and display prints
 * them in that order under their field names, so all three must change together when a field is
 * added. Only password may be missing on read; the reader requires the other six tags.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

public final class Album extends JceStruct {

	public byte privacy = 0;

	public long uin = 0L;

	public String albumid = "";

	public String title = "";

	public String cover = "";

	public int total = 0;

	public String password = "";

	public Album() {
	}

	public String className() {
		return "cannon.Album";
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(privacy, "privacy");
		_ds.display(uin, "uin");
		_ds.display(albumid, "albumid");
		_ds.display(title, "title");
		_ds.display(cover, "cover");
		_ds.display(total, "total");
		_ds.display(password, "password");
	}

	/**
	 * Stores each argument as given, so the String fields keep the caller's references.
	 */
	public Album(byte privacy, long uin, String albumid, String title,
			String cover, int total, String password) {
		super();
		this.privacy = privacy;
		this.uin = uin;
		this.albumid = albumid;
		this.title = title;
		this.cover = cover;
		this.total = total;
		this.password = password;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(privacy, 1);
		_os.write(uin, 2);
		_os.write(albumid, 3);
		_os.write(title, 4);
		_os.write(cover, 5);
		_os.write(total, 6);
		_os.write(password, 7);
	}

	/**
	 * Each field is reset to its default before it is read, so an object reused for several reads
	 * never keeps a value from an earlier message, because for an absent optional tag the reader
	 * hands back the value passed in. For example, a message without tag 7 leaves password as the
	 * empty string.
	 */
	@Override
	public void readFrom(JceInputStream _is) {
		this.privacy = 0;
		this.privacy = _is.read(this.privacy, 1, true);
		this.uin = 0L;
		this.uin = _is.read(this.uin, 2, true);
		this.albumid = "";
		this.albumid = _is.read(this.albumid, 3, true);
		this.title = "";
		this.title = _is.read(this.title, 4, true);
		this.cover = "";
		this.cover = _is.read(this.cover, 5, true);
		this.total = 0;
		this.total = _is.read(this.total, 6, true);
		this.password = "";
		this.password = _is.read(this.password, 7, false);
	}

	@Override
	public boolean equals(Object o) {
		Album t = (Album) o;
		return JceUtil.equals(privacy, t.privacy) && JceUtil.equals(uin, t.uin)
				&& JceUtil.equals(albumid, t.albumid) && JceUtil.equals(title, t.title)
				&& JceUtil.equals(cover, t.cover) && JceUtil.equals(total, t.total)
				&& JceUtil.equals(password, t.password);
	}

	/**
	 * Delegates to super.clone. If that throws CloneNotSupportedException, null is returned, or an
	 * AssertionError is raised when assertions are enabled.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		}
		catch (CloneNotSupportedException ex) {
			assert false;
		}
		return o;
	}

	public byte getPrivacy() {
		return privacy;
	}
	public void setPrivacy(byte privacy) {
		this.privacy = privacy;
	}
	public long getUin() {
		return uin;
	}
	public void setUin(long uin) {
		this.uin = uin;
	}
	public String getAlbumid() {
		return albumid;
	}
	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

}
