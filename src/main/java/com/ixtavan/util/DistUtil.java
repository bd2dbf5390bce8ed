package com.ixtavan.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分布式会话工具类，会话值保存在整个站点（路径 /）的Cookie中，站点的任一服务器均可读取
 */
public class DistUtil {
	
	/**
	 * 设置分布式会话
	 * @param name 会话名
	 * @param value 会话值
	 * @param request 当前请求
	 * @param response 当前响应
	 * @throws Exception 编码失败
	 */
	public static void setDistSession(String name, String value, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Cookie cookie = new Cookie(name, URLEncoder.encode(value, "UTF-8"));
		cookie.setPath("/");
		response.addCookie(cookie);
	}
	
	/**
	 * 获取分布式会话
	 * @param name 会话名
	 * @param request 当前请求
	 * @return 会话值，请求中没有该Cookie时返回null
	 * @throws Exception 解码失败
	 */
	public static String getDistSession(String name, HttpServletRequest request) throws Exception {
		Cookie[] cookies = request.getCookies();
		if(cookies == null) return null;
		for(Cookie cookie : cookies){
			if(cookie.getName().equals(name)) return URLDecoder.decode(cookie.getValue(), "UTF-8");
		}
		return null;
	}
}
