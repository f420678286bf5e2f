/*
 * Describes one comment feed entry about a photo, with the replies to that comment, and converts
 * it to and from the Jce tagged form under tags 1 to 11. Tags 1 to 7, type through pubdate, are
 * required on read; the CommentReply list at tag 8 and the three ids after it are optional.
 * readFrom decodes the list through a one-element prototype and swaps a returned prototype for an
 * empty list, so replylist is non-null after decoding. equals and display cover all eleven fields
 * in tag order.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 个人评论feed内容
 */
public final class PhotoCommentFeed extends JceStruct {
    
    public byte type = 0;
    
    /**
     * 被评论相片所在相册id
     */
    public String albumid = "";
    
    /**
     * 相片id
     */
    public String photoid = "";
    
    /**
     * 相片标题
     */
    public String title = "";
    
    /**
     * 相片地址
     */
    public String photourl = "";
    
    /**
     * 对照片的评论
     */
    public String comment = "";
    
    /**
     * 评论时间
     */
    public int pubdate = 0;
    
    /**
     * 对评论的回复
     */
    public ArrayList<CommentReply> replylist;
    
    /**
     * Tag 9, optional on read like cmtid at 10 and albumuin at 11; held as a long, as is albumuin.
     */
    public long cmtuin = 0;
    
    /**
     * 评论id
     */
    public int cmtid = 0;
    
    /**
     * 相册的uin
     */
    public long albumuin = 0;
    
    public String className() {
        return "cannon.PhotoCommentFeed";
    }
    
    /**
     * Starts with an empty, non-null reply list, so a new object can be written or displayed
     * without setting it first.
     */
    public PhotoCommentFeed() {
        replylist = new ArrayList<CommentReply>();
    }
    
    /**
     * cmtuin and albumuin arrive as int and are widened to long, so this constructor can only set
     * them within the int range; setCmtuin and setAlbumuin take a full long.
     */
    public PhotoCommentFeed(byte type, String albumid, String photoid, String title, String photourl, String comment, int pubdate, ArrayList<CommentReply> replylist, int cmtuin, int cmtid, int albumuin) {
        this.type = type;
        this.albumid = albumid;
        this.photoid = photoid;
        this.title = title;
        this.photourl = photourl;
        this.comment = comment;
        this.pubdate = pubdate;
        // The list is stored as given, and stays null if the caller passes null.
        this.replylist = replylist;
        this.cmtuin = cmtuin;
        this.cmtid = cmtid;
        this.albumuin = albumuin;
    }
    
    public byte getType() {
        return type;
    }
    
    public void setType(byte type) {
        this.type = type;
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
    
    public String getPhotourl() {
        return photourl;
    }
    
    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }
    
    public String getComment() {
        return comment;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    public int getPubdate() {
        return pubdate;
    }
    
    public void setPubdate(int pubdate) {
        this.pubdate = pubdate;
    }
    
    public ArrayList<CommentReply> getReplylist() {
        return replylist;
    }
    
    public void setReplylist(ArrayList<CommentReply> replylist) {
        this.replylist = replylist;
    }
    
    public long getCmtuin() {
        return cmtuin;
    }
    
    public void setCmtuin(long cmtuin) {
        this.cmtuin = cmtuin;
    }
    
    public int getCmtid() {
        return cmtid;
    }
    
    public void setCmtid(int cmtid) {
        this.cmtid = cmtid;
    }
    
    public long getAlbumuin() {
        return albumuin;
    }
    
    public void setAlbumuin(long albumuin) {
        this.albumuin = albumuin;
    }
    
    @Override
    public boolean equals(Object o) {
        PhotoCommentFeed t = (PhotoCommentFeed) o;
        // All eleven fields, the reply list as one value, must match; the && chain stops at the
        // first difference.
        return JceUtil.equals(this.type, t.type) && JceUtil.equals(this.albumid, t.albumid) && JceUtil.equals(this.photoid, t.photoid) && JceUtil.equals(this.title, t.title) && JceUtil.equals(this.photourl, t.photourl) && JceUtil.equals(this.comment, t.comment) && JceUtil.equals(this.pubdate, t.pubdate) && JceUtil.equals(this.replylist, t.replylist) && JceUtil.equals(this.cmtuin, t.cmtuin) && JceUtil.equals(this.cmtid, t.cmtid) && JceUtil
                .equals(this.albumuin, t.albumuin);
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
        // Each tag must match readFrom's; replylist sits at tag 8, between pubdate and cmtuin.
        _os.write(this.type, 1);
        _os.write(this.albumid, 2);
        _os.write(this.photoid, 3);
        _os.write(this.title, 4);
        _os.write(this.photourl, 5);
        _os.write(this.comment, 6);
        _os.write(this.pubdate, 7);
        _os.write(this.replylist, 8);
        _os.write(this.cmtuin, 9);
        _os.write(this.cmtid, 10);
        _os.write(this.albumuin, 11);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // Each field is reset before its read, so a reused object keeps nothing from an earlier
        // decode; for the required tags 1 to 7 a missing value raises a decode error.
        this.type = 0;
        this.type = _is.read(this.type, 1, true);
        this.albumid = "";
        this.albumid = _is.read(this.albumid, 2, true);
        this.photoid = "";
        this.photoid = _is.read(this.photoid, 3, true);
        this.title = "";
        this.title = _is.read(this.title, 4, true);
        this.photourl = "";
        this.photourl = _is.read(this.photourl, 5, true);
        this.comment = "";
        this.comment = _is.read(this.comment, 6, true);
        this.pubdate = 0;
        this.pubdate = _is.read(this.pubdate, 7, true);
        // The list handed to the stream holds one blank CommentReply, from which the reader takes
        // the element type; an empty list would give it no element to go by.
        this.replylist = new ArrayList<CommentReply>();
        CommentReply __var_7 = new CommentReply();
        replylist.add(__var_7);
        ArrayList<CommentReply> __sample = this.replylist;
        // Tag 8 is optional; when it is absent, the sample list comes back and is replaced by an
        // empty one.
        this.replylist = (ArrayList) _is.read(this.replylist, 8, false);
        // Identity test, not equals: only the returned prototype itself is swapped, while a
        // decoded list, even one holding a single blank reply, is kept.
        if (this.replylist == __sample) this.replylist = new ArrayList<CommentReply>();
        // Tags 9 to 11 are optional: a stream with only tags 1 to 7 decodes to an empty replylist
        // and cmtuin, cmtid and albumuin all 0.
        this.cmtuin = 0;
        this.cmtuin = _is.read(this.cmtuin, 9, false);
        this.cmtid = 0;
        this.cmtid = _is.read(this.cmtid, 10, false);
        this.albumuin = 0;
        this.albumuin = _is.read(this.albumuin, 11, false);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        // Appends each field with its name at depth _level, in tag order.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.type, "type");
        _ds.display(this.albumid, "albumid");
        _ds.display(this.photoid, "photoid");
        _ds.display(this.title, "title");
        _ds.display(this.photourl, "photourl");
        _ds.display(this.comment, "comment");
        _ds.display(this.pubdate, "pubdate");
        _ds.display(this.replylist, "replylist");
        _ds.display(this.cmtuin, "cmtuin");
        _ds.display(this.cmtid, "cmtid");
        _ds.display(this.albumuin, "albumuin");
    }
    
}
