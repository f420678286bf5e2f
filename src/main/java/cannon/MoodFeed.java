/*
 * Carries one mood entry of the feed as a JCE struct with seven fields. writeTo stores them under
 * tags 1 to 7, and readFrom reads them back under the same tags. display and equals walk the
 * fields in that same order.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

/**
 * 说说的新鲜事
 */
public final class MoodFeed extends JceStruct {
    
    public byte type = (byte) 0;
    
    public long uin = 0;
    
    public String tid = "";
    
    public String nickname = "";
    
    public String content = "";
    
    public String image = "";
    
    /**
     * 评论数
     */
    public int cmtnum = 0;
    
    public String className() {
        return "cannon.MoodFeed";
    }
    
    public MoodFeed() {
    }
    
    @Override
    public boolean equals(Object o) {
        MoodFeed t = (MoodFeed) o;
        return JceUtil.equals(this.type, t.type) && JceUtil.equals(this.uin, t.uin) && JceUtil.equals(this.tid, t.tid) && JceUtil.equals(this.nickname, t.nickname) && JceUtil.equals(this.content, t.content) && JceUtil.equals(this.image, t.image) && JceUtil.equals(this.cmtnum, t.cmtnum);
    }
    
    @Override
    public Object clone() {
        Object o = null;
        try {
            // Shallow copy, so the strings are shared with the original.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }
    
    @Override
    public void writeTo(JceOutputStream _os) {
        // Tag numbers here and in readFrom must stay paired field by field; type goes out as a
        // single byte under tag 1.
        _os.write(this.type, 1);
        _os.write(this.uin, 2);
        _os.write(this.tid, 3);
        _os.write(this.nickname, 4);
        _os.write(this.content, 5);
        _os.write(this.image, 6);
        _os.write(this.cmtnum, 7);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // Only image (tag 6) is read as optional; every other tag, cmtnum included, is marked
        // required, unlike replycount in Mood. Each field is reset first so that an absent
        // optional tag keeps its default.
        this.type = (byte) 0;
        this.type = _is.read(this.type, 1, true);
        this.uin = 0;
        this.uin = _is.read(this.uin, 2, true);
        this.tid = "";
        this.tid = _is.read(this.tid, 3, true);
        this.nickname = "";
        this.nickname = _is.read(this.nickname, 4, true);
        this.content = "";
        this.content = _is.read(this.content, 5, true);
        this.image = "";
        this.image = _is.read(this.image, 6, false);
        this.cmtnum = 0;
        this.cmtnum = _is.read(this.cmtnum, 7, true);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.type, "type");
        _ds.display(this.uin, "uin");
        _ds.display(this.tid, "tid");
        _ds.display(this.nickname, "nickname");
        _ds.display(this.content, "content");
        _ds.display(this.image, "image");
        _ds.display(this.cmtnum, "cmtnum");
    }
    
}
