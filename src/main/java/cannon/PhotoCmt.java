/*
 * Holds one comment on a photo together with its list of PhotoReply entries, and converts it to
 * and from the Jce tagged form under tags 1 to 10. writeTo writes every field in tag order;
 * readFrom reads tags 1 to 9 as required and the reply list at tag 10 as optional. The reply list
 * is the only nested value: decoding it needs a one-element prototype list, and equals and display
 * hand it to the Jce helpers like the other fields.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 照片的评论信息
 */
public final class PhotoCmt extends JceStruct {
    
    public long cmtuserid = 0;
    
    public String albumid = "";
    
    public String lloc = "";
    
    public String sloc = "";
    
    /**
     * Tags run from cmtuserid at 1 to replylist at 10 in declaration order; every tag except
     * replylist's is required on read.
     */
    public int cmtid = 0;
    
    public int cmttime = 0;
    
    public String cmtcontent = "";
    
    public String nickname = "";
    
    /**
     * 评论的回复条数
     */
    public int replynum = 0;
    
    /**
     * Non-null after the no-argument constructor or readFrom; the full constructor and
     * setReplylist store whatever they are given, null included.
     */
    public ArrayList<PhotoReply> replylist;
    
    public String className() {
        return "cannon.PhotoCmt";
    }
    
    public PhotoCmt() {
        // Starts with an empty, non-null reply list, so a new object can be written or displayed
        // without setting the list first.
        replylist = new ArrayList<PhotoReply>();
    }
    
    public PhotoCmt(long cmtuserid, String albumid, String lloc, String sloc, int cmtid, int cmttime, String cmtcontent, String nickname, int replynum, ArrayList<PhotoReply> replylist) {
        this.cmtuserid = cmtuserid;
        this.albumid = albumid;
        this.lloc = lloc;
        this.sloc = sloc;
        this.cmtid = cmtid;
        this.cmttime = cmttime;
        this.cmtcontent = cmtcontent;
        this.nickname = nickname;
        // replynum and replylist are stored independently; nothing here checks that replynum
        // equals replylist.size().
        this.replynum = replynum;
        this.replylist = replylist;
    }
    
    public long getCmtuserid() {
        return cmtuserid;
    }
    
    public void setCmtuserid(long cmtuserid) {
        this.cmtuserid = cmtuserid;
    }
    
    public String getAlbumid() {
        return albumid;
    }
    
    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }
    
    public String getLloc() {
        return lloc;
    }
    
    public void setLloc(String lloc) {
        this.lloc = lloc;
    }
    
    public String getSloc() {
        return sloc;
    }
    
    public void setSloc(String sloc) {
        this.sloc = sloc;
    }
    
    public int getCmtid() {
        return cmtid;
    }
    
    public void setCmtid(int cmtid) {
        this.cmtid = cmtid;
    }
    
    public int getCmttime() {
        return cmttime;
    }
    
    public void setCmttime(int cmttime) {
        this.cmttime = cmttime;
    }
    
    public String getCmtcontent() {
        return cmtcontent;
    }
    
    public void setCmtcontent(String cmtcontent) {
        this.cmtcontent = cmtcontent;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public int getReplynum() {
        return replynum;
    }
    
    public void setReplynum(int replynum) {
        this.replynum = replynum;
    }
    
    public ArrayList<PhotoReply> getReplylist() {
        return replylist;
    }
    
    public void setReplylist(ArrayList<PhotoReply> replylist) {
        this.replylist = replylist;
    }
    
    @Override
    public boolean equals(Object o) {
        PhotoCmt t = (PhotoCmt) o;
        // The nine scalar fields and the whole reply list must all match for the result to be
        // true.
        return JceUtil.equals(this.cmtuserid, t.cmtuserid) && JceUtil.equals(this.albumid, t.albumid) && JceUtil.equals(this.lloc, t.lloc) && JceUtil.equals(this.sloc, t.sloc) && JceUtil.equals(this.cmtid, t.cmtid) && JceUtil.equals(this.cmttime, t.cmttime) && JceUtil.equals(this.cmtcontent, t.cmtcontent) && JceUtil.equals(this.nickname, t.nickname) && JceUtil.equals(this.replynum, t.replynum) && JceUtil.equals(this.replylist, t.replylist);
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
        // Each tag must match readFrom's; replylist goes last under tag 10, right after replynum
        // at 9.
        _os.write(this.cmtuserid, 1);
        _os.write(this.albumid, 2);
        _os.write(this.lloc, 3);
        _os.write(this.sloc, 4);
        _os.write(this.cmtid, 5);
        _os.write(this.cmttime, 6);
        _os.write(this.cmtcontent, 7);
        _os.write(this.nickname, 8);
        _os.write(this.replynum, 9);
        _os.write(this.replylist, 10);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // Resetting before each read keeps a reused object from carrying values across decodes;
        // for these required tags a missing value raises a decode error.
        this.cmtuserid = 0;
        this.cmtuserid = _is.read(this.cmtuserid, 1, true);
        this.albumid = "";
        this.albumid = _is.read(this.albumid, 2, true);
        this.lloc = "";
        this.lloc = _is.read(this.lloc, 3, true);
        this.sloc = "";
        this.sloc = _is.read(this.sloc, 4, true);
        this.cmtid = 0;
        this.cmtid = _is.read(this.cmtid, 5, true);
        this.cmttime = 0;
        this.cmttime = _is.read(this.cmttime, 6, true);
        this.cmtcontent = "";
        this.cmtcontent = _is.read(this.cmtcontent, 7, true);
        this.nickname = "";
        this.nickname = _is.read(this.nickname, 8, true);
        this.replynum = 0;
        this.replynum = _is.read(this.replynum, 9, true);
        // The list handed to the stream holds one blank PhotoReply, from which the reader takes
        // the element type to build; an empty list would give it no element to go by.
        this.replylist = new ArrayList<PhotoReply>();
        PhotoReply __var_8 = new PhotoReply();
        replylist.add(__var_8);
        // Kept so the check below can tell, by reference, whether the stream returned a decoded
        // list or handed back this prototype.
        ArrayList<PhotoReply> __sample = this.replylist;
        // Tag 10 is optional; when it is absent, the sample list comes back and is replaced by an
        // empty one.
        this.replylist = (ArrayList) _is.read(this.replylist, 10, false);
        // The == is an identity test, not equals: a decoded list is a new object even if it holds
        // a single blank reply, so only the absent case is replaced.
        if (this.replylist == __sample) this.replylist = new ArrayList<PhotoReply>();
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        // Appends each field with its name at depth _level, the reply list included, in tag order.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.cmtuserid, "cmtuserid");
        _ds.display(this.albumid, "albumid");
        _ds.display(this.lloc, "lloc");
        _ds.display(this.sloc, "sloc");
        _ds.display(this.cmtid, "cmtid");
        _ds.display(this.cmttime, "cmttime");
        _ds.display(this.cmtcontent, "cmtcontent");
        _ds.display(this.nickname, "nickname");
        _ds.display(this.replynum, "replynum");
        _ds.display(this.replylist, "replylist");
    }
    
}
