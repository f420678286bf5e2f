/*
 * Holds one photo-upload feed entry, with album id and name, photo id and address, and a privacy
 * byte, and converts it to and from the Jce tagged form under tags 1 to 5. Every tag is required
 * on read, so a missing field fails the decode instead of falling back to a default. equals and
 * display cover all five fields in tag order.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

/**
 * 相片上传FEED
 */
public final class PhotoUploadFeed extends JceStruct {
    
    /**
     * 相册id
     */
    public String albumid = "";
    
    /**
     * 相册名
     */
    public String albumname = "";
    
    /**
     * 相片id
     */
    public String photoid = "";
    
    /**
     * 相片url
     */
    public String photourl = "";
    
    /**
     * 相册权限
     */
    public byte privacy = 0;
    
    public String className() {
        return "cannon.PhotoUploadFeed";
    }
    
    public PhotoUploadFeed() {
    }
    
    /**
     * Stores each argument as given, with no check on the privacy value and no replacement of null
     * strings.
     */
    public PhotoUploadFeed(String albumid, String albumname, String photoid, String photourl, byte privacy) {
        this.albumid = albumid;
        this.albumname = albumname;
        this.photoid = photoid;
        this.photourl = photourl;
        this.privacy = privacy;
    }
    
    public String getAlbumid() {
        return albumid;
    }
    
    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }
    
    public String getAlbumname() {
        return albumname;
    }
    
    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }
    
    public String getPhotoid() {
        return photoid;
    }
    
    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }
    
    public String getPhotourl() {
        return photourl;
    }
    
    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }
    
    public byte getPrivacy() {
        return privacy;
    }
    
    public void setPrivacy(byte privacy) {
        this.privacy = privacy;
    }
    
    @Override
    public boolean equals(Object o) {
        PhotoUploadFeed t = (PhotoUploadFeed) o;
        // All five fields must match, compared in tag order; the && chain stops at the first
        // difference.
        return JceUtil.equals(this.albumid, t.albumid) && JceUtil.equals(this.albumname, t.albumname) && JceUtil.equals(this.photoid, t.photoid) && JceUtil.equals(this.photourl, t.photourl) && JceUtil.equals(this.privacy, t.privacy);
    }
    
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }
    
    @Override
    public void writeTo(JceOutputStream _os) {
        // Each tag must match readFrom's; privacy, a single byte, goes last under tag 5.
        _os.write(this.albumid, 1);
        _os.write(this.albumname, 2);
        _os.write(this.photoid, 3);
        _os.write(this.photourl, 4);
        _os.write(this.privacy, 5);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // The resets keep a reused object from holding old values, and each reset value tells the
        // stream which type to read; with every tag required, a missing one raises a decode error.
        this.albumid = "";
        this.albumid = _is.read(this.albumid, 1, true);
        this.albumname = "";
        this.albumname = _is.read(this.albumname, 2, true);
        this.photoid = "";
        this.photoid = _is.read(this.photoid, 3, true);
        this.photourl = "";
        this.photourl = _is.read(this.photourl, 4, true);
        this.privacy = 0;
        this.privacy = _is.read(this.privacy, 5, true);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        // Appends the five fields with their names to _os at depth _level, in tag order.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.albumid, "albumid");
        _ds.display(this.albumname, "albumname");
        _ds.display(this.photoid, "photoid");
        _ds.display(this.photourl, "photourl");
        _ds.display(this.privacy, "privacy");
    }
    
}
