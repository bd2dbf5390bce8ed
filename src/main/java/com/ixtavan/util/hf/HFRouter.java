/*
 * Routes each request to a business method chosen from its path, after checking the host name
 * against an encrypted authorisation value. doFilter normalises the path to dot-separated parts
 * and checks the host with checkServer, using a value read from a properties resource and kept in
 * configCache. It then builds one HFContext and hands it to invokeBusiness. invokeBusiness calls
 * the method by reflection and acts on the context's output: JUMP re-enters invokeBusiness with
 * the same context, while FORWARD and REDIRECT pass control to the servlet container.
 */
package com.ixtavan.util.hf;

import com.ixtavan.util.ConfigUtil;
import com.ixtavan.util.DataUtil;
import com.ixtavan.util.HttpUtil;
import com.ixtavan.util.LogUtil;
import com.ixtavan.util.ReflectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

public class HFRouter implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {}
	
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		// 获取request、response、session
		HttpServletRequest request = (HttpServletRequest) req;
		HttpSession session = request.getSession();
		HttpServletResponse response = (HttpServletResponse) res;
		
		// 用于保存被解析出来的链接对应的参数
		String PackageName = "";
		String ClassName = "";
		String MethodName = "";
		
		
		/*
		 * 支持通过.html访问, 将其映射为对应的原始地址
		 */
		String curUrl = "";
		curUrl = request.getServletPath();
		// indexOf must be above zero, so ".html" counts only after the first character; the
		// leading slash is dropped before lookup, and an empty mapping means the real file is
		// served instead.
		if(curUrl.indexOf(".html") > 0){
			String pagePath = curUrl.substring(1);
			curUrl = HFContext.Global.getOriURL(pagePath);
			if(curUrl.equals("")){
				// 对于相应的页面文件未找到, 则直接请求相应的html文件
				chain.doFilter(request, response);
				return;
			}
		}
		curUrl = curUrl.trim();
		// Replacing "//" before "/" turns a doubled slash into one dot. For example,
		// "/sys/Main/init.do" becomes ".sys.Main.init.do", then loses its leading dot below.
		curUrl = curUrl.replace("\\", ".");
		curUrl = curUrl.replace("//", ".");
		curUrl = curUrl.replace("/", ".");
		if(curUrl.substring(0, 1).equals(".")) {
			curUrl = curUrl.substring(1);
		}
		
		
		// 检测当前访问的服务器是否合法
		try{
			// The cache key holds both the resource path and the property name, so each pair is
			// loaded from the classpath once and then read from configCache.
			String propKey = decrypt("Ph5WVYRgkwE=", "");
			String cacheKey = "[Property][" + configPath + "][" + propKey + "]";
			String snstr = configCache.get(cacheKey);
			if(snstr == null){
				// 从配置文件中读取授权信息并缓存
				InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream(configPath);
				Properties props = new Properties();
				props.load(in);
				in.close();
				snstr = props.getProperty(propKey);
				configCache.put(cacheKey, snstr);
			}
			boolean checkResult = checkServer(request.getServerName(), snstr);
			// A failed check, or any exception in this block, ends the request without calling the
			// chain or writing a response.
			if(checkResult == false) return;
		}catch(Exception e){
			return;
		}
		
		
		// 将传递过来的url使用.进行分割解析
		String[] urlArr = DataUtil.splitString(curUrl, ".");
		// Exactly four parts are required, e.g. "sys.Main.init.do" gives module, class and method,
		// and the fourth part is ignored. The names in this log message are still empty here.
		if(urlArr == null || urlArr.length != 4) {
			LogUtil.exception("[HFRouter] 接收到新的访问请求，但解析失败！ <br><br> 解析URL='" + curUrl + "' ， 解析结果：PackageName="
					+ PackageName + "  ClassName=" + ClassName + "  MethodName=" + MethodName + "   <br><br>完整URL=" + request.getRequestURL()+"?"+request.getQueryString(), null, response);
			return;
		}
		
		
		// 获得当前请求的业务逻辑处理类
		PackageName = "com.ixtavan." + urlArr[0];
		ClassName = urlArr[1];
		MethodName = urlArr[2];
		
		
		// 生成提取输入参数及输出参数的帮助类对象
		LogUtil.log("[HFRouter] --------------------------------------------------------------------------------");
		LogUtil.log("[HFRouter] 接收到新的访问请求： URL=" + HttpUtil.getRequestOriURL(request, true));
		// One context per request; a JUMP reuses this same object, so input and output carry over.
		HFContext ctxObj = new HFContext(request, response, session);
		
		
		// 调用业务逻辑 for 第一次
		invokeBusiness(ctxObj, PackageName, ClassName, MethodName);
		
	}
	
	
	// 调用业务逻辑
	private void invokeBusiness(HFContext ctxObj, String PackageName, String ClassName, String MethodName) {
		// 使用反射动态调用目标类中的方法
		try {
			LogUtil.debug("[HFRouter] 开始调用业务逻辑 " + PackageName + "." + ClassName + "." + MethodName + "()");
			// The context is the only argument passed. The method reports where to go next through
			// ctxObj.output.
			ReflectUtil.invokeMethod(PackageName + "." + ClassName, null, MethodName, new Object[]{ctxObj});
			LogUtil.debug("[HFRouter] 调用业务逻辑完成 " + PackageName + "." + ClassName + "." + MethodName + "()");
		} catch (Exception e) {
			LogUtil.exception("[HFRouter] 装载类 '" + PackageName + "." + ClassName + "',  并调用方法 '" + MethodName + "' 时发生异常：" + e.toString(), e, ctxObj.response);
			return;
		}
		
		// 根据返回的jump信息进行跳转
		if(ctxObj == null) return;
		LogUtil.log("[HFRouter] " + ctxObj.output.HFReturnType + "  >>>>>>>>>>  " + ctxObj.output.HFTargetUrl + "\r\n");
		try {
			switch (ctxObj.output.HFReturnType) {
			case "JUMP":
				// 对返回的jump目标参数进行再次解析
				String[] urlArr = DataUtil.splitString(ctxObj.output.HFTargetUrl, ".");
				// Unlike doFilter, a jump target may have three or four parts, e.g.
				// "sys.Main.init".
				if(urlArr != null && (urlArr.length == 3 || urlArr.length == 4)){
					ctxObj.input.ifComeFromJSPPage = false; // 这里标记此时不是来自JSP页面的请求
					ctxObj.output.HFReturnType = ""; // 清除本次jump标记，否则目标方法未设置跳转时会无限重复jump
					// Recursion continues while each target sets JUMP again; clearing the type
					// first makes a target that sets nothing end the chain.
					invokeBusiness(ctxObj, "com.ixtavan." + urlArr[0], urlArr[1], urlArr[2]);
					return;
				}
				LogUtil.exception("[HFRouter] 当发生jump调用时，发现异常参数：'" + ctxObj.output.HFTargetUrl + "'。正确的参数规则应为'模块.类.方法'，如：sys.Main.init", null, ctxObj.response);
				return;
			case "FORWARD":
				ctxObj.request.getRequestDispatcher(ctxObj.output.HFTargetUrl).forward(ctxObj.request, ctxObj.response);
				return;
			case "REDIRECT":
				ctxObj.response.sendRedirect(ctxObj.output.HFTargetUrl);
				return;
			// Any other type, including the cleared empty one, ends here with no further action.
			default: return;				
			}
		} catch (Exception e) {
			LogUtil.exception("", e, ctxObj.response);
			return;
		}
	}
	
	
	public void destroy() {}
	
	
	// 对服务列表进行读取，并检测当前服务是否正常可用
	private static String rootKey = decrypt("0/Gba0LDAt+GSyC5DdFnb4r2pVQ+uOIU", "");
	/**
	 * The stored value is Base64, then DES-decrypted with rootKey, and must read
	 * "servers|yyyy-MM-dd". The date parses to midnight at the start of that day, so the check
	 * fails once the current time passes that moment. The server list must be non-empty, since "|"
	 * has to come after position zero. An entry matches when it appears anywhere inside the server
	 * name. A null value, bad encoding, or no "|" all give false.
	 */
	private static boolean checkServer(String servername, String snstr){
		boolean checkResult = false;
		try{
			// 检测序号是否对应
			byte[] dk = snstr.getBytes();
			// 密钥使用base64编码
			Base64 base = new Base64();
			byte[] tempK = base.decode(dk);
			String tempInfo = new String(tempK);
			
			// 带入根解码KEY
			tempInfo = decrypt(tempInfo, rootKey);
			
			// 带入snstr
			String rdtstr = tempInfo;
			if(rdtstr.indexOf("|") > 0){
				// 获取时间戳
				String tstr = rdtstr.substring(rdtstr.indexOf("|") + 1).trim();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date ld = sdf.parse(tstr);
				Date nd = new Date();
				
				// 首先判断时间戳是否合法
				if(nd.getTime() > ld.getTime()) return false;
				
				// 获取当前所有可用于当前服务器的server列表
				tstr = rdtstr.substring(0, rdtstr.indexOf("|"));
				String[] aArr = tstr.split(",");
				for(int i=0; i<aArr.length; i++){
					if(servername.indexOf(aArr[i].trim())>=0){
						return true;
					}
				}
			}
			
		}catch(Exception e){
			return false;
		}
		return checkResult;
	}
	
	
	/**
	 * 对秘钥进行解密并获取 
	 * @param secretStr - 已加密的密钥
	 * @param key - 秘钥解密KEY
	 * @return 解密后的原始密钥信息
	 */
	private static String decrypt(String secretStr, String key) {
		String oriStr = null;
		try{
			// DESKeySpec needs at least eight key bytes, so a short key is extended with a fixed
			// suffix; only the first eight bytes take effect.
			if(key == null) key = "hbbcfrom2014";
			if (key.length() < 8) key += "hbbcfrom2014";
				
			// 标准DES解密过程
			Cipher cipher = Cipher.getInstance("DES");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			factory.generateSecret(desKeySpec);
			SecretKey secretKey = factory.generateSecret(desKeySpec);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			
			// base64解码
			byte[] dk = secretStr.getBytes();
			Base64 base = new Base64();
			byte[] tempK = base.decode(dk);
			// 使用解码KEY进行DES解码
			byte[] buf = cipher.doFinal(tempK);
			// Decoded with the platform default charset. Any failure, such as bad Base64, a wrong
			// key or bad padding, makes the method return null.
			oriStr = new String(buf);
		}catch(Exception ex){
			return null;
		}
		return oriStr;
	}	
	
	// 授权信息的缓存及其配置文件路径
	private static Hashtable<String, String> configCache = new Hashtable<>();
	private static String configPath = decrypt("H+6gmkMzkfD1otH9Bx4Bcg==", "");
	
}
