package com.ixtavan.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据处理工具类，包含字符串分割、日期解析、SQL字符串转义等
 */
public class DataUtil {
	
	/**
	 * 按分隔符原样分割字符串（非正则表达式），保留空白段
	 * @param s 要分割的字符串
	 * @param sep 分隔符
	 * @return 分割结果，s为null时返回null
	 */
	public static String[] splitString(String s, String sep) {
		if(s == null) return null;
		List<String> list = new ArrayList<String>();
		int start = 0, pos;
		while((pos = s.indexOf(sep, start)) >= 0){
			list.add(s.substring(start, pos));
			start = pos + sep.length();
		}
		list.add(s.substring(start));
		return list.toArray(new String[0]);
	}
	
	/**
	 * 将字符串按行分隔符和列分隔符分割为二维数组，如 "a=1&b=" 得到 {"a","1"}, {"b",""}
	 * @param s 要分割的字符串
	 * @param rowSep 行分隔符
	 * @param colSep 列分隔符
	 * @return 二维数组
	 */
	public static String[][] splitStringTo2DArr(String s, String rowSep, String colSep) {
		String[] rows = splitString(s, rowSep);
		String[][] arr = new String[rows.length][];
		for(int i = 0; i < rows.length; i++){
			arr[i] = splitString(rows[i], colSep);
		}
		return arr;
	}
	
	/**
	 * 解析 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 格式的日期
	 * @param s 日期字符串
	 * @return 日期
	 * @throws Exception 格式不符时抛出
	 */
	public static Date parseDate(String s) throws Exception {
		for(String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}){
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setLenient(false);
			ParsePosition pp = new ParsePosition(0);
			Date d = sdf.parse(s, pp);
			if(d != null && pp.getIndex() == s.length()) return d;
		}
		throw new IllegalArgumentException("无法解析的日期：" + s);
	}
	
	/**
	 * 转义字符串中的单引号和反斜杠，使其可以安全地放在SQL的单引号之间
	 * @param s 原始字符串
	 * @return 转义后的字符串
	 */
	public static String getDBSafeString(String s) {
		if(s == null) return "";
		return s.replace("\\", "\\\\").replace("'", "''");
	}
}
