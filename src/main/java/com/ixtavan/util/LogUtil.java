package com.ixtavan.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * 日志工具类，日志输出到标准输出，调试日志由配置项 log.debug 控制
 */
public class LogUtil {
	
	/**
	 * 输出普通日志
	 * @param msg 日志内容
	 */
	public static void log(String msg) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg);
	}
	
	/**
	 * 输出调试日志，仅在调试开关打开时输出
	 * @param msg 日志内容
	 */
	public static void debug(String msg) {
		if(isDebugEnabled()) log("[DEBUG] " + msg);
	}
	
	/**
	 * 调试开关是否打开
	 * @return 配置项 log.debug 为 true 时返回true
	 */
	public static boolean isDebugEnabled() {
		return "true".equalsIgnoreCase(ConfigUtil.getProperty("log.debug"));
	}
	
	/**
	 * 输出异常及其堆栈信息
	 * @param e 异常
	 */
	public static void exception(Exception e) {
		exception(null, e, null);
	}
	
	/**
	 * 输出异常信息，并在response不为空时将信息以HTML页面的形式返回给调用者
	 * @param msg 提示信息，可为空
	 * @param e 异常，可为null
	 * @param response 当前响应，可为null
	 */
	public static void exception(String msg, Exception e, HttpServletResponse response) {
		if(msg == null) msg = "";
		String stack = "";
		if(e != null){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			stack = sw.toString();
		}
		log("[EXCEPTION] " + msg + "\r\n" + stack);
		if(response == null) return;
		try{
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter writer = response.getWriter();
			writer.println("<html><body>" + msg);
			if(e != null) writer.println("<br><br>" + e.toString());
			writer.println("</body></html>");
		}catch(Exception ex){
			log("[EXCEPTION] 向页面输出异常信息失败：" + ex.toString());
		}
	}
}
