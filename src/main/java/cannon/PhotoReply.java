/*
 * Holds one reply, the element type of PhotoCmt's reply list at tag 10, and converts it to and
 * from the Jce tagged form. writeTo and readFrom use tags 1 to 4 in field order, and readFrom
 * marks all four as required, so a reply missing any of them fails to decode.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

/**
 * 回复结构
 */
public final class PhotoReply extends JceStruct {
    
    /**
     * 回复者uin
     */
    public long replyuserid = 0;
    
    public int replytime = 0;
    
    public String replycontent = "";
    
    public String replynickname = "";
    
    public String className() {
        return "cannon.PhotoReply";
    }
    
    /**
     * PhotoCmt.readFrom builds one of these through this constructor as its list prototype, so it
     * must stay public and take no arguments.
     */
    public PhotoReply() {
    }
    
    public PhotoReply(long replyuserid, int replytime, String replycontent, String replynickname) {
        this.replyuserid = replyuserid;
        this.replytime = replytime;
        this.replycontent = replycontent;
        this.replynickname = replynickname;
    }
    
    public long getReplyuserid() {
        return replyuserid;
    }
    
    public void setReplyuserid(long replyuserid) {
        this.replyuserid = replyuserid;
    }
    
    public int getReplytime() {
        return replytime;
    }
    
    public void setReplytime(int replytime) {
        this.replytime = replytime;
    }
    
    public String getReplycontent() {
        return replycontent;
    }
    
    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }
    
    public String getReplynickname() {
        return replynickname;
    }
    
    public void setReplynickname(String replynickname) {
        this.replynickname = replynickname;
    }
    
    @Override
    public boolean equals(Object o) {
        PhotoReply t = (PhotoReply) o;
        // All four fields must match, compared in tag order.
        return JceUtil.equals(this.replyuserid, t.replyuserid) && JceUtil.equals(this.replytime, t.replytime) && JceUtil.equals(this.replycontent, t.replycontent) && JceUtil.equals(this.replynickname, t.replynickname);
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
        // Each tag must match readFrom's; the tags are written in ascending order from 1 to 4.
        _os.write(this.replyuserid, 1);
        _os.write(this.replytime, 2);
        _os.write(this.replycontent, 3);
        _os.write(this.replynickname, 4);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // Each reset value only tells the stream which type to read, because every tag here is
        // required and a missing one raises a decode error.
        this.replyuserid = 0;
        this.replyuserid = _is.read(this.replyuserid, 1, true);
        this.replytime = 0;
        this.replytime = _is.read(this.replytime, 2, true);
        this.replycontent = "";
        this.replycontent = _is.read(this.replycontent, 3, true);
        this.replynickname = "";
        this.replynickname = _is.read(this.replynickname, 4, true);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        // Appends the four fields with their names at depth _level, which a parent's display call
        // sets when the reply is nested in a list.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.replyuserid, "replyuserid");
        _ds.display(this.replytime, "replytime");
        _ds.display(this.replycontent, "replycontent");
        _ds.display(this.replynickname, "replynickname");
    }
    
}
