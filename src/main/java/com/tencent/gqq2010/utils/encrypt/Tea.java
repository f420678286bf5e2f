/*
 * Enciphers byte arrays in 8-byte blocks under the key's first four little-endian words with 32
 * shift-add-xor rounds per block, and deciphers one word pair by reversing those rounds.
 * TeaEncrypt unpacks bytes into 32-bit words, calls TeaEn once per word pair, and packs the
 * results back; every intermediate is masked with UIFILTER so longs behave as unsigned 32-bit
 * ints.
 */
package com.tencent.gqq2010.utils.encrypt;

import com.tencent.gqq2010.utils.PkgTools;

public class Tea {
	public static long UIFILTER = 0xFFFFFFFFL;

	/**
	 * Reads the pair at pos and pos+1 and writes the enciphered pair to the same indices of
	 * dode_dest; k needs at least four words.
	 */
	public static void TeaEn(long[] dw, long[] k, int pos, long[] dode_dest) {
		long v0 = dw[pos];
		long v1 = dw[pos + 1];
		long sum = 0;
		long sign = 0x9E3779B9L;
		for (int i = 0; i < 0x20; i++) {
			sum = sum + sign;
			sum = sum & UIFILTER;
			v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
			v0 = v0 & UIFILTER;
			v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
			v1 = v1 & UIFILTER;
		}
		dode_dest[pos] = v0;
		dode_dest[pos + 1] = v1;

	}

	public static byte[] TeaEncrypt(byte[] data, byte[] key) {
		int Len = data.length;
		int KeyLen = key.length;
		byte[] dest = new byte[Len];
		long[] dw = new long[Len / 4];
		long[] res_dw = new long[Len / 4];
		long[] k = new long[KeyLen / 4];
		// Data length must be a multiple of 8 and key length a multiple of 4; otherwise the
		// zero-filled dest is returned, e.g. 12 bytes of data give 12 zero bytes.
		if (Len % 8 != 0 || KeyLen % 4 != 0) {
			return dest;
		}
		int i = 0;
		int pos = 0;
		for (i = 0; i < dw.length; i++) {
			dw[i] = PkgTools.getLittleIndianData(data, pos);
			pos += 4;
		}
		pos = 0;
		for (i = 0; i < k.length; i++) {
			k[i] = PkgTools.getLittleIndianData(key, pos);
			pos += 4;
		}
		// Each pair is enciphered on its own, e.g. 16 bytes give four words and TeaEn calls at pos
		// 0 and 2.
		for (i = 0; i < dw.length; i += 2) {
			TeaEn(dw, k, i, res_dw);
		}
		pos = 0;
		for (i = 0; i < res_dw.length; i++) {
			PkgTools.littleIndianDw2Byte(dest, pos, res_dw[i]);
			pos += 4;
		}
		return dest;
	}

	/**
	 * Runs the rounds in reverse on dw[0] and dw[1] only; sign is the same constant as in TeaEn
	 * written as a negative long, and sum, v0 and v1 are masked to 32 bits after every step.
	 */
	public static long[] TeaDe(long[] dw, long[] k) {
		long[] dode_dest = new long[2];
		long v0 = dw[0];
		long v1 = dw[1];
		long sum = 0;
		long sign = -0x61C88647L;
		// Starts sum at 32 times the round constant, masked to 32 bits, which is the value sum
		// reaches after the 32 encryption rounds.
		sum = (sign << 5) & UIFILTER;
		for (int i = 0; i < 0x20; i++) {
			v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
			v1 = v1 & UIFILTER;
			v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
			v0 = v0 & UIFILTER;
			sum -= sign;
			sum = sum & UIFILTER;

		}

		dode_dest[0] = v0;
		dode_dest[1] = v1;
		return dode_dest;

	}
}
