/*
 * Holds one photo record and converts it to and from the Jce tagged binary form. writeTo puts the
 * thirteen fields under tags 1 to 13 in declaration order, and readFrom takes them back from the
 * same tags, with tags 1 to 8 required and 9 to 13 optional. The tag number is the only link
 * between the two methods, so each field's tag must match in both. equals compares all thirteen
 * fields, and display prints them with their names.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

/**
 * 相册里面的照片信息
 */
public final class Photo extends JceStruct {
    
    /**
     * Tag 1, required on read; tags then follow declaration order down to cmtnum at 13.
     */
    public long uin = 0;
    
    public String albumid = "";
    
    public String photoid = "";
    
    public String title = "";
    
    public String desc = "";
    
    public int pubdate = 0;
    
    public String thumbnail = "";
    
    public String url = "";
    
    /**
     * From this field on, tags 9 to 13 are optional on read, so a stream without them still
     * decodes and these fields keep their empty or zero defaults.
     */
    public String damnimgurl = "";
    
    public String SmarlSizeUrl = "";
    
    /**
     * 相册名
     */
    public String albumname = "";
    
    /**
     * 相册内的照片数
     */
    public int albumnum = 0;
    
    /**
     * 评论数
     */
    public int cmtnum = 0;
    
    /**
     * Returns the package-qualified class name as a fixed string, so it has to be edited by hand
     * if the class is moved or renamed.
     */
    public String className() {
        return "cannon.Photo";
    }
    
    public Photo() {
    }
    
    /**
     * Stores each argument as given; a null string is kept as null and is not replaced by the
     * empty default the fields start with.
     */
    public Photo(long uin, String albumid, String photoid, String title, String desc, int pubdate, String thumbnail, String url, String damnimgurl, String SmarlSizeUrl, String albumname, int albumnum, int cmtnum) {
        this.uin = uin;
        this.albumid = albumid;
        this.photoid = photoid;
        this.title = title;
        this.desc = desc;
        this.pubdate = pubdate;
        this.thumbnail = thumbnail;
        this.url = url;
        this.damnimgurl = damnimgurl;
        this.SmarlSizeUrl = SmarlSizeUrl;
        this.albumname = albumname;
        this.albumnum = albumnum;
        this.cmtnum = cmtnum;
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
    
    public String getPhotoid() {
        return photoid;
    }
    
    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDesc() {
        return desc;
    }
    
    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    public int getPubdate() {
        return pubdate;
    }
    
    public void setPubdate(int pubdate) {
        this.pubdate = pubdate;
    }
    
    public String getThumbnail() {
        return thumbnail;
    }
    
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getDamnimgurl() {
        return damnimgurl;
    }
    
    public void setDamnimgurl(String damnimgurl) {
        this.damnimgurl = damnimgurl;
    }
    
    public String getSmarlSizeUrl() {
        return SmarlSizeUrl;
    }
    
    public void setSmarlSizeUrl(String SmarlSizeUrl) {
        this.SmarlSizeUrl = SmarlSizeUrl;
    }
    
    public String getAlbumname() {
        return albumname;
    }
    
    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }
    
    public int getAlbumnum() {
        return albumnum;
    }
    
    public void setAlbumnum(int albumnum) {
        this.albumnum = albumnum;
    }
    
    public int getCmtnum() {
        return cmtnum;
    }
    
    public void setCmtnum(int cmtnum) {
        this.cmtnum = cmtnum;
    }
    
    @Override
    public boolean equals(Object o) {
        // Compares the fields in tag order through JceUtil.equals; the && chain stops at the first
        // field that differs.
        Photo t = (Photo) o;
        return JceUtil.equals(this.uin, t.uin) && JceUtil.equals(this.albumid, t.albumid) && JceUtil.equals(this.photoid, t.photoid) && JceUtil.equals(this.title, t.title) && JceUtil.equals(this.desc, t.desc) && JceUtil.equals(this.pubdate, t.pubdate) && JceUtil.equals(this.thumbnail, t.thumbnail) && JceUtil.equals(this.url, t.url) && JceUtil.equals(this.damnimgurl, t.damnimgurl) && JceUtil.equals(this.SmarlSizeUrl, t.SmarlSizeUrl) && JceUtil.equals(this.albumname, t.albumname) && JceUtil
                .equals(this.albumnum, t.albumnum) && JceUtil.equals(this.cmtnum, t.cmtnum);
    }
    
    @Override
    public Object clone() {
        Object o = null;
        try {
            // The copy is whatever the superclass clone produces; no field is copied here by hand.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }
    
    @Override
    public void writeTo(JceOutputStream _os) {
        // Fields go out in ascending tag order, and each tag here must equal the one readFrom uses
        // for the same field, or values land in the wrong fields on decode.
        _os.write(this.uin, 1);
        _os.write(this.albumid, 2);
        _os.write(this.photoid, 3);
        _os.write(this.title, 4);
        _os.write(this.desc, 5);
        _os.write(this.pubdate, 6);
        _os.write(this.thumbnail, 7);
        _os.write(this.url, 8);
        _os.write(this.damnimgurl, 9);
        _os.write(this.SmarlSizeUrl, 10);
        _os.write(this.albumname, 11);
        _os.write(this.albumnum, 12);
        _os.write(this.cmtnum, 13);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // Each field is reset before its read, so an absent optional tag leaves the default and
        // not a value from an earlier decode of the same object; the reset value also tells the
        // stream which type to read.
        this.uin = 0;
        // The true flag makes this tag required: if tag 1 is missing, the stream raises a decode
        // error instead of returning the default.
        this.uin = _is.read(this.uin, 1, true);
        this.albumid = "";
        this.albumid = _is.read(this.albumid, 2, true);
        this.photoid = "";
        this.photoid = _is.read(this.photoid, 3, true);
        this.title = "";
        this.title = _is.read(this.title, 4, true);
        this.desc = "";
        this.desc = _is.read(this.desc, 5, true);
        this.pubdate = 0;
        this.pubdate = _is.read(this.pubdate, 6, true);
        this.thumbnail = "";
        this.thumbnail = _is.read(this.thumbnail, 7, true);
        this.url = "";
        this.url = _is.read(this.url, 8, true);
        this.damnimgurl = "";
        // The flag is false from here on: for example, a stream carrying only tags 1 to 8 decodes
        // with damnimgurl, SmarlSizeUrl and albumname empty and albumnum and cmtnum at 0.
        this.damnimgurl = _is.read(this.damnimgurl, 9, false);
        this.SmarlSizeUrl = "";
        this.SmarlSizeUrl = _is.read(this.SmarlSizeUrl, 10, false);
        this.albumname = "";
        this.albumname = _is.read(this.albumname, 11, false);
        this.albumnum = 0;
        this.albumnum = _is.read(this.albumnum, 12, false);
        this.cmtnum = 0;
        this.cmtnum = _is.read(this.cmtnum, 13, false);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        // Appends each field with its name to _os at nesting depth _level, in the same order as
        // the tags.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.uin, "uin");
        _ds.display(this.albumid, "albumid");
        _ds.display(this.photoid, "photoid");
        _ds.display(this.title, "title");
        _ds.display(this.desc, "desc");
        _ds.display(this.pubdate, "pubdate");
        _ds.display(this.thumbnail, "thumbnail");
        _ds.display(this.url, "url");
        _ds.display(this.damnimgurl, "damnimgurl");
        _ds.display(this.SmarlSizeUrl, "SmarlSizeUrl");
        _ds.display(this.albumname, "albumname");
        _ds.display(this.albumnum, "albumnum");
        _ds.display(this.cmtnum, "cmtnum");
    }
    
}
