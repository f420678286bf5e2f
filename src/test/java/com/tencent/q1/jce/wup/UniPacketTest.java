/*
 * Checks the JCE encoding round trip. A UniPacket filled with numbers, a boolean, a string, bytes,
 * a struct and lists of structs must decode to equal values, including a UniAttribute carried as
 * raw bytes inside a struct field. A struct read from a stream that lacks its optional tags must
 * keep its defaults, and mistyped, empty or truncated input must raise JceDecodeException.
 */
package com.tencent.q1.jce.wup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cannon.CommentFeed;
import cannon.CommentReply;
import cannon.Mood;
import cannon.MoodFeed;
import cannon.Photo;
import cannon.PhotoCmt;
import cannon.PhotoReply;
import cannon.QzoneFeed;

import com.tencent.q1.taf.jce.JceDecodeException;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UniPacketTest {

    @Test
    public void packetWithStructsListsAndValuesReadsBackEqual() {
        // Long.MAX_VALUE, -1 and an empty string push the reply fields to the ends of their
        // ranges.
        PhotoCmt cmt = new PhotoCmt(10001L, "a1", "l", "s", 7, 1300000000, "好看", "nick", 2,
                new ArrayList<PhotoReply>(Arrays.asList(new PhotoReply(10002L, 1300000001, "谢谢", "n2"),
                        new PhotoReply(Long.MAX_VALUE, -1, "", "n3"))));
        Photo photo = new Photo(10001L, "a1", "p1", "t", "d", 1300000000, "th", "u", "", "", "album", 3, 2);
        ArrayList<PhotoCmt> comments = new ArrayList<PhotoCmt>(Arrays.asList(cmt));
        Mood reply = new Mood();
        reply.tid = "c1";
        reply.content = "回复";
        reply.pubdate = 1300000002;
        MoodFeed moodFeed = new MoodFeed();
        // A value outside the byte range of -128 to 127.
        moodFeed.cmtnum = 300;
        UniAttribute sub = new UniAttribute();
        sub.setEncodeName("utf8");
        sub.put("MoodFeed", moodFeed);
        QzoneFeed feed = new QzoneFeed();
        feed.feedname = "MoodFeed";
        // The nested attribute is encoded first and carried as opaque bytes; it is decoded again
        // on its own below, not by the outer packet.
        feed.feeddata = sub.encode();

        UniPacket packet = new UniPacket();
        // The reading packet sets the same encoding name; servant, function and request id are set
        // but never compared.
        packet.setEncodeName("utf8");
        packet.setServantName("AlbumServer");
        packet.setFuncName("getPhoto");
        packet.setRequestId(5);
        packet.put("uin", 10001L);
        packet.put("version", 1091030);
        packet.put("tweet", true);
        packet.put("sid", "00");
        packet.put("cannon", new byte[] { 0, -1, 2 });
        packet.put("photo", photo);
        packet.put("commentlist", comments);
        packet.put("replylist", new ArrayList<Mood>(Arrays.asList(reply)));
        packet.put("feedlist", new ArrayList<QzoneFeed>(Arrays.asList(feed)));
        packet.put("purllist", new ArrayList<String>());

        UniPacket back = new UniPacket();
        back.setEncodeName("utf8");
        // get returns Object, hence the casts and boxed expectations below.
        back.decode(packet.encode());
        assertEquals(Long.valueOf(10001L), back.get("uin"));
        assertEquals(Integer.valueOf(1091030), back.get("version"));
        assertEquals(Boolean.TRUE, back.get("tweet"));
        assertEquals("00", back.get("sid"));
        assertArrayEquals(new byte[] { 0, -1, 2 }, (byte[]) back.get("cannon"));
        assertEquals(photo, back.get("photo"));
        assertEquals(comments, back.get("commentlist"));
        assertEquals(Arrays.asList(reply), back.get("replylist"));
        // An empty list must also survive and come back equal to an empty ArrayList.
        assertEquals(new ArrayList<String>(), back.get("purllist"));
        QzoneFeed feedBack = ((List<QzoneFeed>) back.get("feedlist")).get(0);
        assertEquals(feed, feedBack);
        UniAttribute subBack = new UniAttribute();
        subBack.decode(feedBack.feeddata);
        assertEquals(300, ((MoodFeed) subBack.get("MoodFeed")).cmtnum);
    }

    @Test
    public void absentOptionalTagsKeepDefaultsAndBadDataFails() {
        CommentFeed feed = new CommentFeed((byte) 6, 10001L, 1, 2, "t", "c", 1300000000,
                new CommentReply[] { new CommentReply(10002L, "n", "r", 1) }, 10003L, "cn", 1, 1, "");
        JceOutputStream os = new JceOutputStream();
        // A full write and read must give an equal struct before the partial stream is tried.
        feed.writeTo(os);
        CommentFeed back = new CommentFeed();
        back.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals(feed, back);

        // a sender that leaves out the optional tags 8 to 13
        os = new JceOutputStream();
        // Writes only tags 1 to 7, with the same values and in tag order; each write takes the
        // value first and the tag number second.
        os.write((byte) 6, 1);
        os.write(10001L, 2);
        os.write(1, 3);
        os.write(2, 4);
        os.write("t", 5);
        os.write("c", 6);
        os.write(1300000000, 7);
        back = new CommentFeed();
        back.readFrom(new JceInputStream(os.toByteArray()));
        // The absent tags leave cmtuin 0, cmtnick empty and replylist an empty array rather than
        // null.
        assertEquals(0L, back.cmtuin);
        assertEquals("", back.cmtnick);
        assertEquals(0, back.replylist.length);

        byte[] replyBytes = toBytes(new PhotoReply(10002L, 1, "r", "n"));
        try {
            // tag 2 holds an int where Photo expects the albumid string
            new Photo().readFrom(new JceInputStream(replyBytes));
            fail();
        } catch (JceDecodeException expected) {
        }
        try {
            // Reading a Mood from no bytes at all must throw.
            new Mood().readFrom(new JceInputStream(new byte[0]));
            fail();
        } catch (JceDecodeException expected) {
        }
        try {
            // Even an empty packet encodes to some bytes; cutting off the last one must make
            // decode throw rather than return partial data.
            byte[] packet = new UniPacket().encode();
            new UniPacket().decode(Arrays.copyOf(packet, packet.length - 1));
            fail();
        } catch (JceDecodeException expected) {
        }
    }

    private static byte[] toBytes(PhotoReply reply) {
        // Serialises one PhotoReply to raw struct bytes with no packet around them, which the
        // mismatched Photo read needs.
        JceOutputStream os = new JceOutputStream();
        reply.writeTo(os);
        return os.toByteArray();
    }
}
