/*
 * Wraps one feed entry as a JCE struct: who acted (opname, opuin), when (pubdate), and the nested
 * entry, which feedname names. writeTo and readFrom move these six fields under tags 1 to 6.
 * feedState is set locally through setfeedState and is left out of serialization, equals and
 * display.
 */
package cannon;

import com.tencent.q1.taf.jce.JceDisplayer;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;
import com.tencent.q1.taf.jce.JceUtil;

/**
 * 新鲜事
 */
public final class QzoneFeed extends JceStruct {
    
    public byte state = (byte) 0;
    
    public String opname = "";
    
    public long opuin = 0;
    
    public int pubdate = 0;
    
    /**
     * 子新鲜事的类型名（"BlogFeed"、"MoodFeed"等），"MoreFeed"表示“更多”
     */
    public String feedname = "";
    
    /**
     * 以类型名为键、用UniAttribute编码的子新鲜事
     */
    public byte[] feeddata = new byte[0];
    
    public String className() {
        return "cannon.QzoneFeed";
    }
    
    public QzoneFeed() {
    }
    
    /**
     * 0 是自己的新鲜事，1 是好友的；只在本地设置，不写入数据
     */
    public int feedState = 0;
    
    /**
     * Sets the local flag only; no other method in the struct reads it, and clone copies its
     * value.
     */
    public void setfeedState(int feedState) {
        this.feedState = feedState;
    }
    
    
    @Override
    public boolean equals(Object o) {
        QzoneFeed t = (QzoneFeed) o;
        return JceUtil.equals(this.state, t.state) && JceUtil.equals(this.opname, t.opname) && JceUtil.equals(this.opuin, t.opuin) && JceUtil.equals(this.pubdate, t.pubdate) && JceUtil.equals(this.feedname, t.feedname) && JceUtil.equals(this.feeddata, t.feeddata);
    }
    
    @Override
    public Object clone() {
        Object o = null;
        try {
            // Shallow copy: the clone and the original share one feeddata array, so a change to
            // the bytes of one shows in the other.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }
    
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.state, 1);
        _os.write(this.opname, 2);
        _os.write(this.opuin, 3);
        _os.write(this.pubdate, 4);
        _os.write(this.feedname, 5);
        // The byte array is written as it is under tag 6, even when it is empty.
        _os.write(this.feeddata, 6);
    }
    
    @Override
    public void readFrom(JceInputStream _is) {
        this.state = (byte) 0;
        this.state = _is.read(this.state, 1, true);
        this.opname = "";
        this.opname = _is.read(this.opname, 2, true);
        this.opuin = 0;
        this.opuin = _is.read(this.opuin, 3, true);
        this.pubdate = 0;
        this.pubdate = _is.read(this.pubdate, 4, true);
        this.feedname = "";
        this.feedname = _is.read(this.feedname, 5, true);
        // feeddata (tag 6) is the only optional field; when it is absent, it stays the empty array
        // assigned here rather than null.
        this.feeddata = new byte[0];
        this.feeddata = _is.read(this.feeddata, 6, false);
    }
    
    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.state, "state");
        _ds.display(this.opname, "opname");
        _ds.display(this.opuin, "opuin");
        _ds.display(this.pubdate, "pubdate");
        _ds.display(this.feedname, "feedname");
        _ds.display(this.feeddata, "feeddata");
    }
    
}
