package com.pelrivo.android.library.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a, LZW) into fully composed frames with their delays, for GifDecoderView.
 */
public class GifDecoder {

	/** The stream was read and decoded. */
	public static final int STATUS_OK = 0;
	/** The data is not a GIF or is broken before the first frame. */
	public static final int STATUS_FORMAT_ERROR = 1;
	/** The stream could not be read. */
	public static final int STATUS_OPEN_ERROR = 2;

	/** Delay used for frames that give none (a delay of 0 would make the player spin). */
	private static final int DEFAULT_DELAY = 100;
	/**
	 * GIF LZW codes are at most 12 bits wide, so the code tables never hold more than 4096
	 * entries.
	 */
	private static final int MAX_CODES = 4096;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	private byte[] in;
	private int pos;
	private int width;
	private int height;
	private int[] globalColors;

	/**
	 * Reads and decodes a whole GIF stream; earlier frames are dropped. The stream is closed.
	 *
	 * @return STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR
	 */
	public int read(InputStream is) {
		// Frames from an earlier read are recycled first, even if this read then fails.
		cleanup();
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The whole stream is buffered because decode() moves through the data by index.
			byte[] chunk = new byte[16384];
			int n;
			while ((n = is.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			in = buffer.toByteArray();
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}

		int status = STATUS_OK;
		try {
			// Bad data surfaces as a RuntimeException from u8, dataBlocks or array access. Frames
			// decoded before it are kept.
			decode();
		} catch (RuntimeException e) {
			// truncated or broken data: keep the frames decoded so far
			Log.w("GifDecoder", "broken gif data: " + e);
			if (frames.isEmpty()) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		// A stream that decodes without error but contains no image still counts as a format
		// error.
		if (status == STATUS_OK && frames.isEmpty()) {
			status = STATUS_FORMAT_ERROR;
		}
		in = null;
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * @return the composed frame n, or null if there is none
	 */
	public Bitmap getFrame(int n) {
		return (n >= 0 && n < frames.size()) ? frames.get(n) : null;
	}

	/**
	 * @return the display time of frame n in milliseconds, or -1 if there is no such frame
	 */
	public int getDelay(int n) {
		return (n >= 0 && n < delays.size()) ? delays.get(n) : -1;
	}

	/**
	 * @return the first frame, or null if nothing was decoded
	 */
	public Bitmap getBitmap() {
		return getFrame(0);
	}

	/**
	 * Frees the frames.
	 */
	public void cleanup() {
		for (Bitmap frame : frames) {
			if (frame != null && !frame.isRecycled()) {
				// Recycling invalidates bitmaps handed out earlier by getFrame. They must not be
				// drawn after cleanup or another read.
				frame.recycle();
			}
		}
		frames.clear();
		delays.clear();
	}

	private void decode() {
		pos = 0;
		String signature = new String(new char[] { (char) u8(), (char) u8(), (char) u8() });
		String version = new String(new char[] { (char) u8(), (char) u8(), (char) u8() });
		if (!"GIF".equals(signature) || !("87a".equals(version) || "89a".equals(version))) {
			throw new IllegalStateException("no gif header");
		}
		width = u16();
		height = u16();
		int packed = u8();
		u8(); // background colour index (disposed areas become transparent instead)
		u8(); // pixel aspect ratio
		// The table has 2 << n entries for the low three bits n: n=7 gives 256 colours, n=0 gives
		// 2.
		globalColors = ((packed & 0x80) != 0) ? colorTable(2 << (packed & 7)) : null;

		// One canvas serves the whole animation. Each image paints over the picture so far, which
		// composes the frames.
		int[] canvas = new int[width * height];
		int[] saved = null;
		int disposal = 0;
		boolean transparency = false;
		int transparentIndex = 0;
		int delay = 0;
		// disposal of the previous frame and its rectangle
		int lastDisposal = 0;
		int[] lastRect = null;

		while (pos < in.length) {
			int block = u8();
			if (block == 0x21) { // extension
				int label = u8();
				if (label == 0xF9) { // graphic control
					u8(); // block size (4)
					int flags = u8();
					// Disposal is in bits 2 to 4. A value of 2 clears the frame's area and 3
					// restores the earlier picture, both applied before the next image.
					disposal = (flags >> 2) & 7;
					transparency = (flags & 1) != 0;
					// The delay is given in hundredths of a second, so 5 becomes 50 ms.
					delay = u16() * 10;
					transparentIndex = u8();
					// Consumes the block terminator and any extra sub-blocks.
					skipBlocks();
				} else {
					skipBlocks();
				}
			} else if (block == 0x2C) { // image
				int ix = u16();
				int iy = u16();
				int iw = u16();
				int ih = u16();
				int flags = u8();
				int[] colors = ((flags & 0x80) != 0) ? colorTable(2 << (flags & 7)) : globalColors;
				boolean interlaced = (flags & 0x40) != 0;
				int minCodeSize = u8();
				int[] pixels = lzw(minCodeSize, dataBlocks(), iw * ih);

				// undo the previous frame as its disposal asks
				if (lastDisposal == 2 && lastRect != null) {
					// "restore to background": cleared to transparent, as viewers commonly do
					fill(canvas, lastRect, 0);
				} else if (lastDisposal == 3 && saved != null) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				// The snapshot is taken after undoing the previous frame and before drawing this
				// one, so disposal 3 later returns to this state.
				if (disposal == 3) {
					saved = canvas.clone();
				}

				int pass = 0;
				int step = interlaced ? 8 : 1;
				int line = 0;
				for (int row = 0; row < ih; row++) {
					int y = iy + line;
					// Image parts outside the logical screen are clipped. Pixels that are -1 (not
					// reached by the data), outside the table or transparent leave the canvas
					// unchanged.
					if (y < height) {
						for (int col = 0; col < iw; col++) {
							int x = ix + col;
							int index = pixels[row * iw + col];
							if (x < width && index >= 0 && colors != null && index < colors.length
									&& !(transparency && index == transparentIndex)) {
								canvas[y * width + x] = colors[index];
							}
						}
					}
					line += step;
					if (interlaced) {
						while (line >= ih && pass < 3) {
							pass++;
							line = (pass == 1) ? 4 : (pass == 2) ? 2 : 1;
							step = (pass == 1) ? 8 : (pass == 2) ? 4 : 2;
						}
					}
				}

				// Each frame is a full-screen picture of the canvas as composed so far.
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				// A missing or zero delay becomes DEFAULT_DELAY.
				delays.add(delay > 0 ? delay : DEFAULT_DELAY);

				lastDisposal = disposal;
				// Kept so that disposal 2 clears exactly this frame's area before the next image.
				lastRect = new int[] { ix, iy, iw, ih };
				// a graphic control block only applies to the next image
				disposal = 0;
				transparency = false;
				delay = 0;
			} else if (block == 0x3B) { // trailer
				break;
			} else {
				// Any other byte means the data is out of step. read() keeps the frames decoded so
				// far.
				throw new IllegalStateException("unknown block " + block);
			}
		}
	}

	private void fill(int[] canvas, int[] rect, int color) {
		// Clipped to the screen, because the rectangle may reach past it.
		for (int y = rect[1]; y < rect[1] + rect[3] && y < height; y++) {
			for (int x = rect[0]; x < rect[0] + rect[2] && x < width; x++) {
				canvas[y * width + x] = color;
			}
		}
	}

	/**
	 * Decodes the LZW data of one image into colour indices; pixels the data does not reach stay -1.
	 */
	private int[] lzw(int minCodeSize, byte[] data, int count) {
		int[] out = new int[count];
		java.util.Arrays.fill(out, -1);
		// The range 1 to 11 keeps the first code size between 2 and 12 bits.
		if (minCodeSize < 1 || minCodeSize > 11) {
			throw new IllegalStateException("bad lzw code size " + minCodeSize);
		}
		// With minCodeSize 8, clear is 256, end is 257, the first free code is 258, and codes
		// start 9 bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}

		int bitPos = 0;
		int totalBits = data.length * 8;
		int old = -1;
		int first = 0;
		int written = 0;

		while (written < count && bitPos + codeSize <= totalBits) {
			int code = 0;
			for (int b = 0; b < codeSize; b++, bitPos++) {
				// Codes are packed least significant bit first across the bytes.
				if ((data[bitPos >> 3] & (1 << (bitPos & 7))) != 0) {
					code |= 1 << b;
				}
			}

			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// The first code after a clear must be a literal colour index.
			if (old == -1) {
				if (code >= clear) {
					break; // broken data
				}
				out[written++] = code;
				old = code;
				first = code;
				continue;
			}
			// code == next is the one code not yet in the table, handled below; any larger code is
			// broken data.
			if (code > next) {
				break; // broken data
			}

			int current = code;
			int sp = 0;
			// For that code, the string is the previous string followed by its own first byte.
			if (code == next) {
				stack[sp++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain back to a literal, pushing bytes in reverse onto the stack.
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[sp++] = (byte) first;

			// Once 4096 codes are assigned, the table stops growing and codes stay 12 bits until
			// the next clear.
			if (next < MAX_CODES) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// Widens when the next code no longer fits. With 9-bit codes, next reaching 512
				// switches to 10 bits.
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			// Output beyond count is dropped, so oversized data never writes past the image.
			while (sp > 0 && written < count) {
				out[written++] = stack[--sp] & 0xFF;
			}
			old = current;
		}
		return out;
	}

	private int[] colorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry is an opaque ARGB colour built from the table's RGB triple.
			table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return table;
	}

	/** Joins the data sub-blocks that follow into one array. */
	private byte[] dataBlocks() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int size;
		while ((size = u8()) > 0) {
			// A sub-block reaching past the data ends the decode rather than reading beyond the
			// array.
			if (pos + size > in.length) {
				throw new IllegalStateException("truncated data block");
			}
			data.write(in, pos, size);
			pos += size;
		}
		return data.toByteArray();
	}

	private void skipBlocks() {
		int size;
		while ((size = u8()) > 0) {
			// Skipped by size only. A skip past the end is caught by the next u8 call.
			pos += size;
		}
	}

	private int u8() {
		if (pos >= in.length) {
			// Running off the end throws, and read() turns that into the frames decoded so far.
			throw new IllegalStateException("unexpected end of data");
		}
		return in[pos++] & 0xFF;
	}

	private int u16() {
		// GIF numbers are little-endian.
		return u8() | (u8() << 8);
	}
}
