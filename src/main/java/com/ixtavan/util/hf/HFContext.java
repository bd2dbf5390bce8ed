/*
 * Bundles one servlet request, its response and its HttpSession into a per-request context whose
 * input, output and session helpers all work on the same request and response objects. The nested
 * Global class is static and shared by every request. It keeps two in-memory maps that mirror the
 * sys_urlmap table, pairing each original URL with a generated static .html name so both
 * directions can be answered without a query after the first lookup. HFContextInput calls
 * Global.getOriURL to recover query parameters from rewritten .html paths.
 */
package com.ixtavan.util.hf;

import com.ixtavan.util.DBUtil;
import com.ixtavan.util.DataTable;
import com.ixtavan.util.DataUtil;
import com.ixtavan.util.DistUtil;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HFContext {
	/**
	 * 构造函数
	 * @param req 当前请求
	 * @param res 当前响应
	 * @param ses Session
	 */
	public HFContext(HttpServletRequest req, HttpServletResponse res, HttpSession ses){
		// The three fields must be set before the helpers below are built, because both helper
		// constructors receive this.request and this.response; the field initializers declared
		// further down run before this body, so they do not overwrite these values.
		this.request = req;
		this.response = res ;
		this.osession = ses ; 
		//初始化输入输出对象
		this.input = new HFContextInput(this.request,this.response) ;
		this.output = new HFContextOutput(this.request,this.response) ;
		// Session is a non-static inner class, so it reads request, response and osession from
		// this HFContext rather than holding its own copies.
		this.session = new Session();  //实例化会话对象
	}
 
	
	/**
	 * 初始化于构造函数中的Request
	 */
	public HttpServletRequest request = null ;
	/**
	 * 初始化于构造函数中的Response
	 */
	public HttpServletResponse response = null ;
	/**
	 * 内置对象Session
	 */
	private HttpSession osession = null ;
	/**
	 * 输入操作内部类
	 */
	public HFContextInput input = null ;
	/**
	 * 输出操作内部类
	 */
	public HFContextOutput	output= null ;
	/**
	 * 会话操作内部类
	 */
	public Session session = null ;
		
	
	/*#############################################################
	#
	#              本地会话和分布式会话操作
	#
	###############################################################*/
	/**
	 * 本地会话和分布式会话操作
	 *
	 */
	public class Session{
		/**
		 * 设置分布式会话方法
		 * @param sessionName  分布式会话名
		 * @param sessionValue 分布式会话值
		 */
		public void setDistSession(String sessionName,String sessionValue) throws Exception{
			// Delegates with this context's request and response; what is stored, and where, is
			// decided entirely by DistUtil.
			DistUtil.setDistSession(sessionName, sessionValue, request, response) ;
		}
		/**
		 * 获取分布式会话方法
		 * @param sessionName  分布式会话名
		 * @return  会话值
		 */
		public String getDistSession(String sessionName) throws Exception{
			return DistUtil.getDistSession(sessionName, request) ;
		}
		/**
		 * 获取内部对象Session
		 * @return  本地Session
		 */
		public HttpSession getLocalSessionHandle(){
			// Returns the HttpSession given to the constructor rather than one looked up from the
			// request, so it is null if the caller passed null.
			return osession ;
		}
	}
	
	
	/*#############################################################
	#
	#              全局数据操作
	#
	###############################################################*/
	/**
	 * 全局数据操作，包含静态URL获取，原始网址获取，网站路径获取等。
	 *
	 */
	public static class Global{
		/**
		 * 返回当前网站站点路径，形如 scheme://host:port/contextPath/
		 * @param request
		 * @return
		 */
		public static String getWebsiteBasePath(HttpServletRequest request){
			String path = request.getContextPath();
			String basePath = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+path+"/";
			return basePath ;
		}
		
		
		/**
		 * 全局网址登记列表用于提升静态和原始网址转换的效率
		 */
   		private static Hashtable<String,String> StaticURLPool = new Hashtable<String,String>();
   		/**
   		 * StaticURLPool maps original to static URL and OriURLPool maps static back to original;
   		 * both are static for the whole application, every successful lookup in either direction
   		 * puts the pair into both, and the shown code never removes entries.
   		 */
   		private static Hashtable<String,String> OriURLPool = new Hashtable<String,String>();
   		/**
   		 * 根据原始网址自动获取静态网址，如果数据库中无登记，则会进行自动登记 
   		 * @param oriURL
   		 * @return StaticURL 如果取值异常，返回原始网址
   		 */
   		public static String getStaticURL(String oriURL){
   			// A null staURL means a newly registered URL gets a generated name.
   			return getStaticURL(oriURL,null) ;
   		}
   		/**
   		 * 根据原始网址自动获取静态网址，如果数据库中无登记，则会进行自动登记 
   		 * @param oriURL 原始地址
   		 * @param staURL 打算取值的静态网址，这在静态网站移植时非常有用
   		 * @return StaticURL 如果取值异常，返回原始网址
   		 */
   		public static synchronized String getStaticURL(String oriURL,String staURL){
   			try{
   				// The method is synchronized on Global, so two threads asking for the same
   				// unregistered URL through here cannot both insert a row.
   				if(StaticURLPool.containsKey(oriURL)) return StaticURLPool.get(oriURL) ;//如果在全局登记列表中，则直接返回结果
   				
   				// An existing row wins: if one is found, staURL is ignored and the stored static
   				// name is cached and returned.
   				String staticURL = DBUtil.getInstance().queryReturnSingleString("SELECT StaticURL FROM sys_urlmap WHERE oriURL='"+DataUtil.getDBSafeString(oriURL)+"'") ;
   				if(staticURL == null || (staticURL.equals(""))){
   					// The row is first inserted with StaticURL equal to the original URL only to
   					// obtain its generated UMID, which the generated name depends on; the UPDATE
   					// below replaces that value.
   					int UMID = DBUtil.getInstance().executeInsertReturnID("INSERT INTO sys_urlmap(OriURL, StaticURL, AddTime) VALUES('"+DataUtil.getDBSafeString(oriURL)+"', '"+DataUtil.getDBSafeString(oriURL)+"', now())") ;
   					// Math.random()*900 lies in [0, 900), so rnum is a three-digit number from 100
   					// to 999; with UMID 42 and rnum 517 the name becomes 42517.html.
   					int rnum = (int)(Math.random()*900)+100;
   					if(staURL == null || staURL.equals("")){
   						staticURL = String.valueOf(UMID) + rnum + ".html" ;
   					}else{
   						staticURL = staURL ; //如果在移植过程中给定了目标静态网址，则直接采用作为静态网址
   					}
   					DBUtil.getInstance().execute("UPDATE sys_urlmap SET StaticURL='"+DataUtil.getDBSafeString(staticURL)+"' WHERE UMID="+UMID) ;
   				}
   				//放入全局缓存中
   				StaticURLPool.put(oriURL, staticURL) ;
   				OriURLPool.put(staticURL,oriURL) ;
   				return staticURL ;
   			}catch(Exception e){
   				System.out.println(e.toString());
   				// On any exception, including a database failure after the insert, the original
   				// URL is returned and nothing is cached, so the next call repeats the lookup.
   				return oriURL ;
   			}
   			
   		}
   		/**
   		 * 根据静态网址查询获取原始地址
   		 * @param staticURL 静态网址
   		 * @return OriURL 返回原始地址，如果取值异常，返回空白
   		 */
   		public static String getOriURL(String staticURL){
   			try{
   				// Not synchronized, but each Hashtable call is synchronized on its own table.
   				if(OriURLPool.containsKey(staticURL)) return OriURLPool.get(staticURL) ;//如果在全局登记列表中，则直接返回结果
   				String OriURL = "" ;
   				DataTable dt = DBUtil.getInstance().query("SELECT OriURL FROM sys_urlmap WHERE StaticURL='"+DataUtil.getDBSafeString(staticURL)+"'");
   				// When no row matches, the empty string is returned; fillVO then finds no question
   				// mark and parses nothing. If several rows share the static URL, cell (0,0) takes
   				// the first row returned.
   				if(!dt.isNull()){//未登记的静态网址不放入缓存，以免缓存无限增长
   					OriURL = dt.getCell(0, 0).toString() ;
   					OriURLPool.put(staticURL, OriURL) ;
   					StaticURLPool.put(OriURL, staticURL) ;
   				}
   				return OriURL ;
   			}catch(Exception e){
   				// Errors also yield the empty string, which callers cannot tell apart from an
   				// unregistered URL.
   				return "" ;
   			}
   		}
	}
	
	
}
