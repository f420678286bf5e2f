/*
 * Runs Config, ConfigParser and ADParser under Robolectric with SQLiteManager bound to the test
 * application, so configuration saved from a reply is read back by a new Config. The reply helper
 * builds a whole configuration reply that carries a server-list item and a URL item, each
 * encrypted by item. Tests parse it and check the IM server order, the URL table and the stored
 * sequence. Malformed replies, the IM server system property and the AD string parser are checked
 * as well.
 */
package com.tencent.gqq2010.core.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {

    @Before
    public void setUp() {
        // Runs before each test, so what a parsed reply saves lands in a database that a later
        // Config in the same test reads.
        SQLiteManager.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the override set by the property test so that later tests use the server list
        // again.
        System.clearProperty(Config.IM_SERVER_PROPERTY);
    }

    @Test
    public void configReplyReplacesTheServerListAndUrls() throws IOException {
        Config config = new Config(null, null, null);
        assertTrue(ConfigParser.parseConfig(reply(1, "127.0.0.1", 14000, 14001), new ConfigRespStruct()));

        String first = config.firstIMServer();
        assertEquals("socket://127.0.0.1:14000", first);
        // Servers come back in reply order; after the last one, nextIMServer gives an empty
        // string.
        assertEquals("socket://127.0.0.1:14001", config.nextIMServer(first));
        assertEquals("", config.nextIMServer("socket://127.0.0.1:14001"));
        assertEquals("http://127.0.0.1:8080/face/1", Config.getUrl((byte) 42));
    }

    @Test
    public void savedItemsAreReadBackAndUpdated() throws IOException {
        new Config(null, null, null);
        ConfigParser.parseConfig(reply(1, "127.0.0.1", 14000, 14001), new ConfigRespStruct());
        // The second reply, with sequence 2 and one server, replaces the first rather than adding
        // to it.
        ConfigParser.parseConfig(reply(2, "127.0.0.1", 15000), new ConfigRespStruct());

        // A fresh Config sees only what was saved, which shows that the stored list, sequence and
        // URL survive.
        Config stored = new Config(null, null, null);
        assertEquals("socket://127.0.0.1:15000", stored.firstIMServer());
        assertEquals("", stored.nextIMServer("socket://127.0.0.1:15000"));
        assertEquals(2, Config.imServerConfig.dwSEQ);
        assertEquals("http://127.0.0.1:8080/face/2", Config.getUrl((byte) 42));
    }

    @Test
    public void aReplyOfAnotherVersionOrWithAnErrorCodeIsRefused() throws IOException {
        Config config = new Config(null, null, null);
        String builtIn = config.firstIMServer();
        byte[] otherVersion = reply(1, "127.0.0.1", 14000);
        // Byte 2 is the low byte of the 0x0300 written at offset 1, so the version becomes 0x0301.
        otherVersion[2] = 1;
        assertFalse(ConfigParser.parseConfig(otherVersion, new ConfigRespStruct()));
        byte[] error = reply(1, "127.0.0.1", 14000);
        // The offsets are: 0 the start byte, 1-2 the version, 3-4 the next short, 5-8 the server
        // time. Byte 9 is therefore the reply code.
        error[9] = 1;
        assertFalse(ConfigParser.parseConfig(error, new ConfigRespStruct()));
        // Neither refused reply changes the server list or the sequence, which stays 0.
        assertEquals(builtIn, config.firstIMServer());
        assertEquals(0, Config.imServerConfig.dwSEQ);
    }

    @Test
    public void imServerPropertyPointsTheCoreAtThisMachine() {
        Config config = new Config(null, null, null);
        System.setProperty(Config.IM_SERVER_PROPERTY, "127.0.0.1:14000");
        // initIMServer rereads the property, so it has to run after setProperty; the list then
        // holds only that one host.
        config.initIMServer();
        assertEquals("socket://127.0.0.1:14000", config.firstIMServer());
        assertEquals("", config.nextIMServer(config.firstIMServer()));
    }

    @Test
    public void adStringIsParsed() {
        // The %26 inside a destination is decoded only after the fields are split on &, so it
        // stays part of the URL. Repeated RESPDESC and RESPDEST fields are collected in order.
        String ad = "TYPE=2&SUBJECT=News&DESC=Read%20more&RESPCONDITION=&RESPCONTENTTYPES=TMTWAPI"
                + "&RESPDESC=Open&RESPDEST=http://portal.example/f?a=1%26b=2&RESPDESC=Mail&RESPDEST=http://mail.example/";
        assertEquals(2, ADParser.parseADType(ad));
        ADMsg msg = ADParser.parseSingleAD(ad);
        assertEquals("News", msg.subjectValue);
        assertEquals("Read more", msg.descValue);
        assertArrayEquals(new String[] { "Open", "Mail" }, msg.respDescValues);
        assertArrayEquals(new String[] { "http://portal.example/f?a=1&b=2", "http://mail.example/" }, msg.respDestValues);

        // With false, the two given strings become the subject and description unchanged.
        ADMsg plain = ADParser.parseServerMsg("System", "plain text", false);
        assertEquals("System", plain.subjectValue);
        assertEquals("plain text", plain.descValue);
    }

    /** A reply with a server list (sequence seq, IM servers on host) and a URL table. */
    private static byte[] reply(int seq, String host, int... ports) throws IOException {
        // Server-list item: a header, then id, type, server count and, for each server, a
        // length-prefixed host and an int port.
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        DataOutputStream d = header(list, seq, 1);
        d.writeInt(1);                  // dwCID
        d.writeByte(1);                 // cType: IM servers
        d.writeByte(ports.length);
        for (int port : ports) {
            d.writeShort(host.length());
            d.writeBytes(host);
            d.writeInt(port);
        }
        ByteArrayOutputStream urls = new ByteArrayOutputStream();
        d = header(urls, seq, 1);
        d.writeInt(1);                  // dwCID
        d.writeByte(1);                 // cShow
        d.writeByte(42);                // URL type: system faces
        d.writeByte(1);
        d.writeShort(0);
        // The URL ends with the sequence number, so tests can tell which reply's table is in
        // force.
        String url = "http://127.0.0.1:8080/face/" + seq;
        d.writeShort(url.length());
        d.writeBytes(url);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d = new DataOutputStream(out);
        // Outer frame: start byte, version 0x0300, a short, time, reply code, and an item count of
        // 2 matching the two items written below, then the end byte.
        d.writeByte(2);                 // STX
        d.writeShort(0x0300);
        d.writeShort(1);
        d.writeInt(0);                  // server time
        d.writeByte(0);                 // reply code
        d.writeShort(2);
        item(d, ConfigParser.WCID_SERVER_LIST, list.toByteArray());
        item(d, ConfigParser.WCID_URL, urls.toByteArray());
        d.writeByte(3);                 // ETX
        return out.toByteArray();
    }

    private static DataOutputStream header(ByteArrayOutputStream out, int seq, int count) throws IOException {
        // The fields after the sequence are zero, and the last byte is the number of entries that
        // follow.
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(seq);
        d.writeInt(0);
        d.writeInt(0);
        d.writeByte(count);
        return d;
    }

    private static void item(DataOutputStream d, short id, byte[] data) throws IOException {
        // The key is the first 16 characters of MD5.toMD5 over QQ's current self uin, its lc and a
        // fixed string, so it changes with those QQ values.
        String key = MD5.toMD5(QQ.getSelfUin() + QQ.getLc() + "CONFIG_KEY_PLACEHOLDER").substring(0, 16);
        byte[] enc = new Cryptor().encrypt(data, key.getBytes("ISO8859_1"));
        d.writeShort(id);
        // Each item is written as its id, the encrypted length and the encrypted bytes.
        d.writeShort(enc.length);
        d.write(enc);
    }
}
