/*
 * Reads request data for callers: getParameters copies each parameter name and its value into a
 * table, optionally trimmed. getRequestOriURL rebuilds the dynamic address a request stands for,
 * mapping a registered .html servlet path back through HFContext.Global.
 */
package com.ixtavan.util;

import com.ixtavan.util.hf.HFContext;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP请求处理工具类
 */
public class HttpUtil {
	
	/**
	 * 获取请求中全部参数的名称和值
	 * @param request 当前请求
	 * @param ifTrim 是否去掉参数值两端的空白
	 * @return 参数名到参数值的列表
	 */
	public static Hashtable<String, String> getParameters(HttpServletRequest request, boolean ifTrim) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		Enumeration<String> names = request.getParameterNames();
		while(names.hasMoreElements()){
			String name = names.nextElement();
			String value = request.getParameter(name);
			// getParameter gives only the first value of a repeated parameter.
			params.put(name, ifTrim ? value.trim() : value);
		}
		return params;
	}
	
	/**
	 * 获取当前请求的原始（动态）地址，静态.html地址转换为网站站点路径加其原始地址
	 * @param request 当前请求
	 * @param withQuery 是否带上查询字符串
	 * @return 原始地址
	 */
	public static String getRequestOriURL(HttpServletRequest request, boolean withQuery) {
		String url = request.getRequestURL().toString();
		String servletPath = request.getServletPath();
		if(servletPath != null && servletPath.indexOf(".html") > 0){
			// substring(1) drops the leading slash so the lookup key is the bare page name.
			String oriURL = HFContext.Global.getOriURL(servletPath.substring(1));
			// An empty result means the page is not registered, so the real request URL is kept; a
			// registered page becomes the site base path plus its original address.
			if(!oriURL.equals("")) url = HFContext.Global.getWebsiteBasePath(request) + oriURL;
		}
		if(withQuery && request.getQueryString() != null) url += "?" + request.getQueryString();
		return url;
	}
}
