package com.tencent.graphics;

import android.graphics.Bitmap;

/**
 * Decodes a GIF (87a/89a) held in memory into a linked list of full-size frames (GifFrame, image
 * and delay in ms). run() decodes synchronously and ends with parseOk(ok, -1); data that is null
 * or not a GIF gives parseOk(false, -1) and no frames.
 */
public class GifDecoder extends Thread {
	private static final int MAX_STACK_SIZE = 4096;

	private byte[] data;
	private int pos;
	private final GifAction action;

	private int width;
	private int height;
	private int[] gct;
	private int bgIndex;
	private int[] image;       // the composed canvas
	private int[] lastImage;   // canvas before the current frame, for disposal 3

	// graphic control extension of the next image
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	private GifFrame gifFrame;
	private GifFrame lastFrame;
	private int frameCount;

	public GifDecoder(byte[] data, GifAction action) {
		this.data = data;
		this.action = action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = readGif();
		} catch (RuntimeException e) {
			ok = false;
		}
		action.parseOk(ok, -1);
	}

	/** Drops the input and the working buffers; the decoded frames stay usable. */
	public void free() {
		data = null;
		image = null;
		lastImage = null;
	}

	/** The first frame, head of the frame list. */
	public GifFrame getCurrentFrame() {
		return gifFrame;
	}

	public int getFrameCount() {
		return frameCount;
	}

	private boolean readGif() {
		// 13 bytes are the 6-byte signature and version plus the 7-byte logical screen descriptor.
		// Only "GIF" is checked, not the version.
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return false;
		}
		// Skips the version bytes ("87a" or "89a").
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		bgIndex = read();
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The table holds 2 << n entries for size bits n. For example, n = 7 gives 256 colours
			// and n = 0 gives 2.
			gct = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
		// read() returns -1 past the end, which falls into the break branch.
		while (pos < data.length) {
			int code = read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				int label = read();
				if (label == 0xF9) {
					read(); // block size
					int p = read();
					dispose = (p & 0x1C) >> 2;
					transparency = (p & 1) != 0;
					// GIF delays are in hundredths of a second. For example, 5 becomes 50 ms.
					delay = readShort() * 10;
					transIndex = read();
					read(); // terminator
				} else {
					skip();
				}
			} else {
				break; // 0x3B trailer or garbage
			}
		}
		// The decode counts as successful only if at least one frame was drawn.
		return frameCount > 0;
	}

	private void readImage() {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		byte[] pixels = decodeImageData(iw * ih);
		// Consumes whatever sub-blocks the LZW decoder left, including the terminator.
		skip();
		// With neither a local nor a global colour table, the image data is consumed but nothing
		// is drawn or listed.
		if (act == null) {
			return;
		}
		if (dispose == 3) {
			// Snapshot taken before drawing, so disposal 3 can restore the canvas as it was.
			lastImage = image.clone();
		}
		// draw the frame's pixels onto the canvas
		int pass = 1, inc = 8, iline = 0;
		// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, then every 2nd from 1.
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					if (pass == 2) { iline = 4; } else if (pass == 3) { iline = 2; inc = 4; } else if (pass == 4) { iline = 1; inc = 2; }
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			// Rows and columns outside the logical screen are clipped.
			if (line >= height) {
				continue;
			}
			for (int j = 0; j < iw && ix + j < width; j++) {
				int index = pixels[i * iw + j] & 0xFF;
				// Transparent pixels leave the canvas as it was, so the earlier frames show
				// through.
				if (transparency && index == transIndex) {
					continue;
				}
				// An index past the table gives 0, which is fully transparent black.
				image[line * width + ix + j] = index < act.length ? act[index] : 0;
			}
		}
		// Each frame is a full-canvas bitmap of the composed image, not just the image's own
		// rectangle.
		Bitmap bitmap = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
		GifFrame frame = new GifFrame(bitmap, delay);
		if (gifFrame == null) {
			gifFrame = frame;
		} else {
			lastFrame.nextFrame = frame;
		}
		lastFrame = frame;
		frameCount++;
		// dispose of the frame before the next one
		if (dispose == 2) {
			// Disposal 2 clears the rectangle to transparent if the frame used transparency,
			// otherwise to the background colour.
			int bg = transparency ? 0 : (gct != null && bgIndex < gct.length ? gct[bgIndex] : 0);
			for (int i = iy; i < iy + ih && i < height; i++) {
				for (int j = ix; j < ix + iw && j < width; j++) {
					image[i * width + j] = bg;
				}
			}
		} else if (dispose == 3 && lastImage != null) {
			image = lastImage;
		}
		// Graphic control values apply to one image only.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/** LZW-decodes the sub-blocks of one image into npix colour indexes. */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] stack = new byte[MAX_STACK_SIZE + 1];
		int dataSize = read();
		// For example, dataSize 8 gives clear 256, end code 257, first free code 258, and 9-bit
		// codes.
		int clear = 1 << dataSize, eoi = clear + 1;
		int available = clear + 2, oldCode = -1;
		int codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0;
		while (pi < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = read();
						if (count <= 0) {
							break;
						}
					}
					datum += read() << bits;
					bits += 8;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code past the next free one is invalid, so decoding stops. Pixels not yet
				// written stay index 0.
				if (code > available || code == eoi) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is output as is and adds no table entry.
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The code being defined right now stands for the previous string plus that
				// string's first index.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				// The table is full at 4096 codes, and decoding of this image stops there.
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				stack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The width grows when the next code reaches a power of two, up to 12 bits. For
				// example, mask 511 with available 512 becomes 1023.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			// The stack holds a string in reverse, so popping yields pixels in order.
			top--;
			pixels[pi++] = stack[top];
		}
		// the rest of the data sub-blocks is skipped by the caller
		if (count > 0) {
			// Steps past the rest of the current sub-block, so skip() starts at a size byte.
			pos += count;
		}
		return pixels;
	}

	private int[] readColorTable(int ncolors) {
		int[] tab = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			// Entries are opaque ARGB colours.
			tab[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
		}
		return tab;
	}

	/** Skips data sub-blocks up to and including the empty terminator block. */
	private void skip() {
		int size;
		while ((size = read()) > 0) {
			pos += size;
		}
	}

	private int read() {
		// Returns -1 past the end of the data, which ends every loop that expects a positive
		// value.
		return pos < data.length ? data[pos++] & 0xFF : -1;
	}

	private int readShort() {
		// GIF shorts are little-endian.
		return read() | (read() << 8);
	}

	public interface GifAction {
		/** Called once decoding is over, with frameIndex -1. */
		public void parseOk(boolean parseStatus, int frameIndex);
	}
}
