package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the configuration server (the HTTP host of Config.DEFAULT_CONFIG_SERVER). It is
 * not the real server: it answers behind the one listener of httpfront.HttpFront and reads the
 * client's request as ConfigParser.makePackage frames it (STX, version 0x0300, command 1, uin,
 * licence code, screen type, item ids with the sequence the client holds, ETX). From its data file
 * (stubs/config-server.properties) it answers each asked item whose sequence is newer than the
 * client's, laid out as ConfigParser.parseConfig reads it and encrypted with the key the client
 * derives from its uin and licence code: the IM server list, the URL table, texts, SMS items,
 * space entries with their ads, and the update offer. A request of an unknown version gets reply
 * code 1 with an error text, which the parser refuses.
 */
public class ConfigServer implements HttpHandler {
	private static final int VERSION = 0x0300;
	private static final int WCID_UPDATE = 4, WCID_SPACE = 5, WCID_SMS = 6, WCID_SERVERS = 7,
			WCID_TEXT = 8, WCID_URL = 9;

	private final Properties data;
	/** Item id and sequence of the last request, and the ids of the items answered. */
	public volatile Map<Integer, Long> lastAsked;
	public volatile List<Integer> lastAnswered;

	public ConfigServer(Properties data) {
		this.data = data;
	}

	public static Properties read(String file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return p;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = answer(new DataInputStream(in));
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private byte[] answer(DataInputStream in) throws IOException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		in.readByte(); // STX
		int version = in.readUnsignedShort();
		out.writeByte(2);
		out.writeShort(VERSION);
		out.writeShort(in.readUnsignedShort());
		out.writeInt((int) (System.currentTimeMillis() / 1000));
		if (version != VERSION) {
			out.writeByte(1);
			out.write("unknown version".getBytes(StandardCharsets.UTF_8));
			out.writeByte(3);
			return reply.toByteArray();
		}
		long uin = in.readInt() & 0xFFFFFFFFL;
		byte[] lc = new byte[16];
		in.readFully(lc);
		in.readByte(); // screen type
		Map<Integer, Long> asked = new TreeMap<>();
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			asked.put(in.readUnsignedShort(), in.readInt() & 0xFFFFFFFFL);
		}
		String key = MD5.toMD5(uin + new String(lc, StandardCharsets.ISO_8859_1) + "CONFIG_KEY_PLACEHOLDER").substring(0, 16);
		Cryptor cryptor = new Cryptor();
		List<Integer> answered = new ArrayList<>();
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(items);
		for (Map.Entry<Integer, Long> item : asked.entrySet()) {
			byte[] plain = item(item.getKey(), item.getValue());
			if (plain != null) {
				byte[] enc = cryptor.encrypt(plain, key.getBytes(StandardCharsets.ISO_8859_1));
				d.writeShort(item.getKey());
				d.writeShort(enc.length);
				d.write(enc);
				answered.add(item.getKey());
			}
		}
		lastAsked = asked;
		lastAnswered = answered;
		out.writeByte(0);
		out.writeShort(answered.size());
		out.write(items.toByteArray());
		out.writeByte(3);
		return reply.toByteArray();
	}

	/** The item's data when the data file holds a newer one than seq, else null. */
	private byte[] item(int id, long seq) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		if (id == WCID_UPDATE) {
			if (Long.parseLong(data.getProperty("update.version", "0")) <= seq)
				return null;
			str(d, data.getProperty("update.description"));
			d.writeByte(0);
			d.writeByte(0);
			str(d, data.getProperty("update.address"));
			return bytes.toByteArray();
		}
		String name = id == WCID_SERVERS ? "servers" : id == WCID_URL ? "url" : id == WCID_TEXT ? "text"
				: id == WCID_SMS ? "sms" : id == WCID_SPACE ? "space" : null;
		if (name == null || Long.parseLong(data.getProperty(name + ".seq", "0")) <= seq)
			return null;
		Map<Long, String[]> entries = new TreeMap<>();
		for (String k : data.stringPropertyNames()) {
			if (k.startsWith(name + ".") && !k.equals(name + ".seq"))
				entries.put(Long.parseLong(k.substring(name.length() + 1)), data.getProperty(k).split(";", -1));
		}
		d.writeInt(Integer.parseInt(data.getProperty(name + ".seq")));
		d.writeInt(0); // start time
		d.writeInt(0); // end time
		d.writeByte(entries.size());
		for (Map.Entry<Long, String[]> e : entries.entrySet()) {
			String[] v = e.getValue();
			d.writeInt(e.getKey().intValue()); // dwCID
			switch (id) {
			case WCID_SERVERS: // servers.<type>=host:port;...  (type 1 IM, 3 relay)
				d.writeByte(e.getKey().intValue());
				d.writeByte(v.length);
				for (String server : v) {
					str(d, server.substring(0, server.lastIndexOf(':')));
					d.writeInt(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
				}
				break;
			case WCID_URL: // url.<type>=tip;url
				d.writeByte(1);
				d.writeByte(e.getKey().intValue());
				d.writeByte(1);
				str(d, v[0]);
				str(d, v[1]);
				break;
			case WCID_TEXT: // text.<n>=text
				d.writeByte(1);
				d.writeByte(1);
				str(d, v[0]);
				break;
			case WCID_SMS: // sms.<business id>=description;instruction;destination;help;echo
				d.writeByte(1);
				d.writeByte(e.getKey().intValue());
				str(d, v[0]);
				str(d, "");
				str(d, v[1]);
				str(d, v[2]);
				str(d, v[3]);
				str(d, v[4]);
				break;
			default: // space.<uin>=name;face number;ad
				d.writeByte(1);
				d.writeInt(e.getKey().intValue());
				str(d, v[0]);
				d.writeByte(2);
				str(d, v[1]);
				str(d, v[2]);
			}
		}
		return bytes.toByteArray();
	}

	private static void str(DataOutputStream d, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		d.writeShort(b.length);
		d.write(b);
	}
}
