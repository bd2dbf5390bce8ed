package com.ixtavan.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 输入输出工具类
 */
public class IOUtil {
	
	/**
	 * 将输入流的全部内容按指定字符集转换为字符串
	 * @param in 输入流
	 * @param charset 字符集
	 * @return 字符串
	 * @throws Exception 读取失败
	 */
	public static String covertInputStream2String(InputStream in, String charset) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while((len = in.read(buf)) != -1){
			out.write(buf, 0, len);
		}
		return out.toString(charset);
	}
}
