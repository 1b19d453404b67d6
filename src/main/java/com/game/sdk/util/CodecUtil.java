/*
 * Turns strings into a reversible text form and back, and gzips or gunzips payloads for network
 * bodies. encodeString Base64-encodes the text and shifts each Base64 character by a key character
 * from YTAppService.codecKey, starting at CodecConfig.offset. It writes the sums as decimal
 * numbers joined by the separator, between a start and an end mark; decodeString and decodeStringX
 * undo this. toPayload encodes and then compresses outgoing text, and readStreamDecoded undoes the
 * two steps in reverse order on incoming streams. Both sides must read the same key and offset, or
 * decoding yields wrong characters.
 */
package com.game.sdk.util;

import android.util.Log;

import com.game.sdk.YTAppService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;

public class CodecUtil {

	/**
	 * These marks frame an encoded string; decodeString returns an empty string for input that
	 * lacks either of them.
	 */
	public static final String START_MARK = "z";
	public static final String END_MARK = "m";
	public static final String SEPARATOR = "_";

	/**
	 * 读取流内容为UTF-8字符串
	 * 
	 * @param in
	 *            输入流
	 * @return 读取失败时返回null
	 */
	public static String readStream(InputStream in) {

		// Reads until the end of the stream and leaves in open, so the caller owns closing it; any
		// IOException yields null rather than partial text.
		String resultStr = null;

		try {

			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (-1 != (len = in.read(buffer))) {
				out.write(buffer, 0, len);
			}

			resultStr = out.toString("utf-8");

		} catch (IOException e) {
			Log.e("catch", "err: ", e);
		}
		return resultStr;
	}

	/**
	 * 统一处理编码和压缩
	 * 
	 * @param in
	 * @param needDecode
	 *            是否需要解码
	 * @param needUncompress
	 *            是否需要解压缩
	 * @return
	 */
	public static String readStreamDecoded(InputStream in, boolean needDecode, boolean needUncompress) {
		String content;
		// Gunzipping must come before decoding because toPayload encodes before it compresses; if
		// the stream step returns null, decodeString returns null too.
		if (needUncompress) {
			content = gunzipStream(in);
		} else {
			content = readStream(in);
		}
		if (needDecode) {
			content = decodeString(content);
		}
		return content;
	}

	/**
	 * 编码字符串
	 * 
	 * @param source
	 *            明文
	 * @return
	 */
	// 加密
	public static String encodeString(String source) {
		char[] key = YTAppService.codecKey;
		final int offset = CodecConfig.offset;

		if (source == null) {
			return "";
		}
		String data = base64Encode(source);
		StringBuffer sb = new StringBuffer();
		char[] chars = data.toCharArray();
		// 加头标记
		sb.append(START_MARK);
		for (int i = 0; i < chars.length; i++) {
			// char plus char is int arithmetic, so the appended value is the decimal sum: Base64
			// 'A' (65) with a key character of code 3 appends "68". The modulo wraps the key
			// index, and decodeString uses the same index, so both sides stay aligned.
			sb.append(chars[i] + key[(offset + i) % key.length]);
			sb.append(SEPARATOR);
		}
		// 删除最后一个分割符
		sb.deleteCharAt(sb.length() - 1);
		// 加尾标记
		sb.append(END_MARK);
		return sb.toString();
	}

	/**
	 * 压缩流
	 * 
	 * @param sourceIn
	 * @param destOut
	 * @throws IOException
	 */
	public static void gzipCompress(InputStream sourceIn, OutputStream destOut) throws IOException {
		GZIPOutputStream out = new GZIPOutputStream(destOut);
		byte data[] = new byte[1024];
		int count;
		while ((count = sourceIn.read(data, 0, data.length)) != -1) {
			out.write(data, 0, count);
		}
		// finish writes the gzip trailer; close also closes destOut, so callers cannot write more
		// to it afterwards.
		out.finish();
		out.close();
	}

	/**
	 * 生成内容传递的载体
	 * 
	 * @param content
	 * @param needEncode
	 * @return
	 */
	public static byte[] toPayload(String content, boolean needEncode, boolean needCompress) {
		if (needEncode) {
			content = CodecUtil.encodeString(content);
		}
		if (needCompress) {
			return CodecUtil.gzipBytes(content.getBytes());
		}
		return content.getBytes();
	}

	/**
	 * 对字节数组数据压缩
	 * 
	 * @param sourceBuff
	 *            原byte数组
	 * @return 压缩后的byte数组
	 */
	public static byte[] gzipBytes(byte[] sourceBuff) {
		byte[] buffer = null;
		try {

			// 创建数据流

			ByteArrayInputStream buffIn = new ByteArrayInputStream(sourceBuff);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// 调用方法压缩
			gzipCompress(buffIn, out);

			// The bytes are copied out before the streams are closed; on any failure the method
			// returns null.
			buffer = out.toByteArray();
			out.flush();
			out.close();
			buffIn.close();

		} catch (Exception ex) {
			Logger.msg("数据压缩异常！");
			Log.e("catch", "err: ", ex);
		}
		return buffer;
	}

	/**
	 * 使用gzip进行解压缩
	 * 
	 * @param is
	 */
	public static String gunzipStream(InputStream is) {
		GZIPInputStream gin = null;

		String result = null;
		try {
			if (is != null) {
				gin = new GZIPInputStream(new BufferedInputStream(is));

				Log.i("kd", "文件解压中1。。。");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int count;
				byte data[] = new byte[1024];
				// The decompressed bytes become a string in the platform default charset, unlike
				// readStream, which uses UTF-8; a null stream or a read error returns null.
				while ((count = gin.read(data)) > 0) {
					baos.write(data, 0, count);
				}
				gin.close();
				baos.close();
				result = new String(baos.toByteArray());
			} else {
				Logger.msg("没有输入流========");
			}
		} catch (IOException ex) {
			Logger.msg("解压文件异常:" + ex.getMessage());
			Log.e("catch", "err: ", ex);
		}

		return result;
	}

	/**
	 * 对字符串进行解码
	 * 
	 * @param source
	 *            密文
	 * @return
	 */
	public static String decodeString(String source) {
		char[] key = YTAppService.codecKey;
		final int offset = CodecConfig.offset;

		String data = null;
		if (null == source) {
			return null;
		} else {
			// 判断加密标志
			if (source.startsWith(START_MARK) && source.endsWith(END_MARK)) {
				// 去除头尾标志
				StringBuffer body = new StringBuffer(source);
				body.deleteCharAt(0);
				body.deleteCharAt(body.length() - 1);
				// 使用"_"分割
				String[] codes = body.toString().split(SEPARATOR);
				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < codes.length; i++) {
					// Each entry must parse as an integer; a non-numeric piece throws
					// NumberFormatException, which this method does not catch.
					sb.append((char) (Integer.parseInt(codes[i]) - key[(i + offset) % key.length]));
				}

				data = sb.toString();
				data = base64Decode(data);
			} else {
				data = "";
			}

			return data;
		}
	}

	/**
	 * 对以"x"开头、"y"结尾的字符串进行解码
	 * 
	 * @param source
	 *            密文
	 * @return
	 */
	public static String decodeStringX(String source) {
		char[] key = YTAppService.codecKey;
		final int offset = CodecConfig.offset;

		// Uses the same scheme as decodeString, key and offset included, and differs only in the
		// marks it checks.
		String startMark = "x";
		String endMark = "y";

		String data = null;
		if (null == source) {
			return null;
		} else {
			// 判断加密标志
			if (source.startsWith(startMark) && source.endsWith(endMark)) {
				// 去除头尾标志
				StringBuffer body = new StringBuffer(source);
				body.deleteCharAt(0);
				body.deleteCharAt(body.length() - 1);
				// 使用"_"分割
				String[] codes = body.toString().split(SEPARATOR);
				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < codes.length; i++) {
					sb.append((char) (Integer.parseInt(codes[i]) - key[(i + offset) % key.length]));
				}

				data = sb.toString();
				data = base64Decode(data);
			} else {
				data = "";
			}

			return data;
		}
	}

	public static String base64Decode(String text) {
		byte[] input = text.getBytes();
		byte[] decoded = Base64.decodeBase64(input);
		return new String(decoded);
	}

	public static String base64Encode(String reqText) {
		byte[] input = reqText.getBytes();
		// Chunked output inserts line breaks, which encodeString turns into entries like any other
		// character; decodeBase64 skips them on the way back.
		byte[] encoded = Base64.encodeBase64Chunked(input);
		return new String(encoded);
	}
}
