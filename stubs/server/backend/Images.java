/*
 * Stand-in for the pictures of the app's backend: shop logos and photos, dish pictures and the
 * share QR code are drawn here as PNGs instead of being fetched from the real image hosts.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

class Images {

	/** A picture for a name: a background and a disc whose colours come from the name. */
	static byte[] picture(String name, int w, int h) {
		int hash = name.hashCode();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x808080 | (hash & 0x7f7f7f)));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xffffff & ~hash));
		int d = Math.min(w, h) / 2;
		g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		g.dispose();
		return png(img);
	}

	/** A QR code (byte mode, error correction L, versions 1 to 5) of the text, or null when too long. */
	static byte[] qrcode(String text, int w, int h) {
		boolean[][] m = qr(text.getBytes(StandardCharsets.UTF_8));
		if (m == null) {
			return null;
		}
		int n = m.length;
		int scale = Math.max(1, Math.min(w, h) / (n + 8));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		int x0 = (w - n * scale) / 2, y0 = (h - n * scale) / 2;
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				if (m[y][x]) {
					g.fillRect(x0 + x * scale, y0 + y * scale, scale, scale);
				}
			}
		}
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// data and error correction codewords of versions 1 to 5 at level L, one block each
	private static final int[] DATA = { 19, 34, 55, 80, 108 };
	private static final int[] EC = { 7, 10, 15, 20, 26 };

	static boolean[][] qr(byte[] text) {
		int v = 0;
		while (v < DATA.length && text.length * 8 + 12 > DATA[v] * 8) {
			v++;
		}
		if (v == DATA.length) {
			return null;
		}
		// mode 0100, 8-bit count, the bytes, terminator, then the pad bytes
		int cap = DATA[v];
		byte[] data = new byte[cap];
		int bit = 0;
		bit = put(data, bit, 4, 4);
		bit = put(data, bit, text.length, 8);
		for (byte b : text) {
			bit = put(data, bit, b & 0xff, 8);
		}
		bit = put(data, bit, 0, Math.min(4, cap * 8 - bit));
		for (int i = (bit + 7) / 8, pad = 0xec; i < cap; i++, pad ^= 0xec ^ 0x11) {
			data[i] = (byte) pad;
		}
		byte[] ec = reedSolomon(data, EC[v]);
		byte[] all = new byte[cap + ec.length];
		System.arraycopy(data, 0, all, 0, cap);
		System.arraycopy(ec, 0, all, cap, ec.length);

		int n = 21 + 4 * v;
		boolean[][] m = new boolean[n][n];
		boolean[][] f = new boolean[n][n];
		finder(m, f, 0, 0);
		finder(m, f, n - 7, 0);
		finder(m, f, 0, n - 7);
		for (int i = 0; i < n; i++) {
			set(m, f, 6, i, i % 2 == 0);
			set(m, f, i, 6, i % 2 == 0);
		}
		if (v > 0) {
			int c = n - 7;
			for (int dy = -2; dy <= 2; dy++) {
				for (int dx = -2; dx <= 2; dx++) {
					set(m, f, c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
				}
			}
		}
		// format: level L (01), mask 0, BCH(15,5)
		int fmt = (1 << 3) | 0;
		int rem = fmt;
		for (int i = 0; i < 10; i++) {
			rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
		}
		int bits = ((fmt << 10) | rem) ^ 0x5412;
		for (int i = 0; i <= 5; i++) {
			set(m, f, 8, i, bit(bits, i));
		}
		set(m, f, 8, 7, bit(bits, 6));
		set(m, f, 8, 8, bit(bits, 7));
		set(m, f, 7, 8, bit(bits, 8));
		for (int i = 9; i < 15; i++) {
			set(m, f, 14 - i, 8, bit(bits, i));
		}
		for (int i = 0; i < 8; i++) {
			set(m, f, n - 1 - i, 8, bit(bits, i));
		}
		for (int i = 8; i < 15; i++) {
			set(m, f, 8, n - 15 + i, bit(bits, i));
		}
		set(m, f, 8, n - 8, true);

		// data in the zigzag order, mask 0 on every data module
		int i = 0;
		for (int right = n - 1; right >= 1; right -= 2) {
			if (right == 6) {
				right = 5;
			}
			for (int vert = 0; vert < n; vert++) {
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					int y = ((right + 1) & 2) == 0 ? n - 1 - vert : vert;
					if (!f[y][x]) {
						boolean dark = i < all.length * 8 && bit(all[i >>> 3], 7 - (i & 7));
						m[y][x] = dark ^ ((x + y) % 2 == 0);
						i++;
					}
				}
			}
		}
		return m;
	}

	private static int put(byte[] data, int bit, int value, int len) {
		for (int i = len - 1; i >= 0; i--, bit++) {
			if (((value >>> i) & 1) != 0) {
				data[bit >>> 3] |= 0x80 >>> (bit & 7);
			}
		}
		return bit;
	}

	private static boolean bit(int x, int i) {
		return ((x >>> i) & 1) != 0;
	}

	private static void set(boolean[][] m, boolean[][] f, int x, int y, boolean dark) {
		m[y][x] = dark;
		f[y][x] = true;
	}

	/** A finder pattern with its light separator, top left corner at (x, y). */
	private static void finder(boolean[][] m, boolean[][] f, int x, int y) {
		int n = m.length;
		for (int dy = -1; dy <= 7; dy++) {
			for (int dx = -1; dx <= 7; dx++) {
				int xx = x + dx, yy = y + dy;
				if (xx < 0 || yy < 0 || xx >= n || yy >= n) {
					continue;
				}
				int d = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
				set(m, f, xx, yy, d != 2 && d != 4);
			}
		}
	}

	private static byte[] reedSolomon(byte[] data, int degree) {
		byte[] div = new byte[degree];
		div[degree - 1] = 1;
		int root = 1;
		for (int i = 0; i < degree; i++) {
			for (int j = 0; j < degree; j++) {
				div[j] = (byte) mul(div[j] & 0xff, root);
				if (j + 1 < degree) {
					div[j] ^= div[j + 1];
				}
			}
			root = mul(root, 2);
		}
		byte[] res = new byte[degree];
		for (byte b : data) {
			int factor = (b ^ res[0]) & 0xff;
			System.arraycopy(res, 1, res, 0, degree - 1);
			res[degree - 1] = 0;
			for (int i = 0; i < degree; i++) {
				res[i] ^= mul(div[i] & 0xff, factor);
			}
		}
		return res;
	}

	private static int mul(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11d);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}
}
