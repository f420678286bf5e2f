/*
 * Holds one mood post, or one comment or reply under it, as a JCE struct. writeTo and readFrom
 * move its eight fields under tags 1 to 8, display prints them in that order, and equals compares
 * all eight. readFrom must use the same tag for each field as writeTo, or data written by one side
 * lands in the wrong field on the other.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

/**
 * 说说，也表示说说的评论和评论的回复
 */
public final class Mood extends JceStruct {
    
    /**
     * 说说的id；评论和回复也用它作评论id
     */
    public String tid = "";
    
    public String moodid = "";
    
    public long uin = 0;
    
    public String nickname = "";
    
    public String content = "";
    
    /**
     * 发表时间，单位秒
     */
    public int pubdate = 0;
    
    /**
     * 评论数或回复数
     */
    public int replycount = 0;
    
    /**
     * 说说附带图片的地址
     */
    public String richval2 = "";
    
    /**
     * Returns the class name as a fixed string, so moving or renaming the class leaves this value
     * stale.
     */
    public String className() {
        return "cannon.Mood";
    }
    
    public Mood() {
    }
    
    @Override
    public boolean equals(Object o) {
        Mood t = (Mood) o;
        return JceUtil.equals(this.tid, t.tid) && JceUtil.equals(this.moodid, t.moodid) && JceUtil.equals(this.uin, t.uin) && JceUtil.equals(this.nickname, t.nickname) && JceUtil.equals(this.content, t.content) && JceUtil.equals(this.pubdate, t.pubdate) && JceUtil.equals(this.replycount, t.replycount) && JceUtil.equals(this.richval2, t.richval2);
    }
    
    @Override
    public Object clone() {
        Object o = null;
        try {
            // Shallow copy from Object.clone, so the copy refers to the same String objects as the
            // original.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }
    
    @Override
    public void writeTo(JceOutputStream _os) {
        // Every field is written each time, empty strings and zeros included.
        _os.write(this.tid, 1);
        _os.write(this.moodid, 2);
        _os.write(this.uin, 3);
        _os.write(this.nickname, 4);
        _os.write(this.content, 5);
        _os.write(this.pubdate, 6);
        _os.write(this.replycount, 7);
        _os.write(this.richval2, 8);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        // Each field is reset to its default before it is read, and that default is passed in as
        // the value to keep when an optional tag is absent. Tags 2, 7 and 8 are optional; the
        // others are marked required by the third argument.
        this.tid = "";
        this.tid = _is.read(this.tid, 1, true);
        this.moodid = "";
        this.moodid = _is.read(this.moodid, 2, false);
        this.uin = 0;
        this.uin = _is.read(this.uin, 3, true);
        this.nickname = "";
        this.nickname = _is.read(this.nickname, 4, true);
        this.content = "";
        this.content = _is.read(this.content, 5, true);
        this.pubdate = 0;
        this.pubdate = _is.read(this.pubdate, 6, true);
        this.replycount = 0;
        this.replycount = _is.read(this.replycount, 7, false);
        this.richval2 = "";
        this.richval2 = _is.read(this.richval2, 8, false);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.tid, "tid");
        _ds.display(this.moodid, "moodid");
        _ds.display(this.uin, "uin");
        _ds.display(this.nickname, "nickname");
        _ds.display(this.content, "content");
        _ds.display(this.pubdate, "pubdate");
        _ds.display(this.replycount, "replycount");
        _ds.display(this.richval2, "richval2");
    }
    
}
