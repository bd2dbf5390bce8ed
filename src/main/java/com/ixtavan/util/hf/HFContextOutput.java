/*
 * Records how a request should be answered and writes direct replies. forward, redirect and jump
 * only set HFReturnType and HFTargetUrl and perform no dispatch themselves. forward and jump also
 * copy a value object's public fields into request attributes. The AJAX methods instead write to
 * the response writer at once, in UTF-8.
 */
package com.ixtavan.util.hf;

import com.ixtavan.util.LogUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HFContextOutput {
	public HFContextOutput(HttpServletRequest req, HttpServletResponse res){
		this.request = req ;
		this.response = res ;
	}
	
	private HttpServletRequest request = null ;
	private HttpServletResponse response = null;

	
	/**
	 * 当前目标希望跳转的URL网址
	 */
	public String HFTargetUrl = null ;
	/**
	 * 当前回传的类型,有三个取值：FORWARD、REDIRECT、JUMP。采用请求转发方式时标记为FORWARD，系统的控制器将采用请求转发形式跳转到HFTargetUrl指向的JSP中；如果采用REDIRECT方式，则该属性值为REDIRECT,HFTargetUrl中存放的将是要跳转到的目标URL
	 */
	public String HFReturnType = "" ;

	
	/*#############################################################
	#
	#              网页跳转操作
	#
	###############################################################*/
	
	/**
	 * 请求转发跳转，VO的公共字段存入request的Attribute中
	 * @param vo 要存储的VO实体对象
	 * @param returnUrl 返回目标文件完整URL
	 */
	public void forward(Object vo, String returnUrl) {
		//属性输出.
		setReturnAttributeData(vo);	
		
		// Attributes are copied before the type is recorded; a null vo copies nothing.
		HFReturnType = "FORWARD" ;
		
		HFTargetUrl = returnUrl ; 
	}
	
    
    /**
     * 普通重定向，注意重定向中request属性丢失!!! 目标地址会拼接在网站站点路径之后
     * @param returnUrl 目标URI地址
     */
    public void redirect(String returnUrl){
    	
    	returnUrl = HFContext.Global.getWebsiteBasePath(request)+returnUrl ;
    	
    	HFReturnType = "REDIRECT" ;
    	HFTargetUrl = returnUrl ;
    }
	
    
    /**
	 * 带参数JSP重定向跳转，参数存储在request中的Attribute属性中
	 * @param vo,要存储的VO
	 *            实体对象
	 * @param returnUrl
	 *            ,返回目标文件完整URL,HttpServletRequest所有数据均由框架管理，随意使用会造成后果不可预测
	 */
	public void jump(Object vo, String returnUrl) {
		//属性输出.
		setReturnAttributeData(vo);	
		//设置重定向 
		
		HFReturnType = "JUMP" ;
		
		// Same steps as forward, except that the recorded type is JUMP.
		HFTargetUrl = returnUrl ;
	}
	
	
	
	/*#############################################################
	#
	#              数据直接回传操作,AJAX
	#
	###############################################################*/
	
    	
	/**
	 * 返回JSON字符串到Web页面,该方法专用于回复Web页面采用AJAX方式的请求返回值
	 * 
	 * @param jsonString,json字符串
	 */
	public void returnJsonToWebAjax(String jsonString) {
		try {
			// Unlike returnStringDirectly, no content type is set here.
			response.setCharacterEncoding("utf-8");
			response.getWriter().write(jsonString);
			// The writer is closed after writing, which ends the response body, so nothing more
			// can be written to this response afterwards.
			response.getWriter().close();
		} catch (IOException e) {
			LogUtil.exception(e);
		}
	}
	/**
	 * 返回JSON字符串到Web页面,该方法专用于回复Web页面采用AJAX方式的请求返回值
	 * 
	 * @param resultFlag,结果标记
	 * @param showMsg,失败时的提示信息，为null时显示默认失败提示；成功时总是显示成功提示
	 * @param newUrl,操作成功后新的跳转目标链接,null会返回空字符串
	 * @param dataMap,返回的数据Map,包含着返回页面要用到的数据
	 */
	public void returnJsonToWebAjax(boolean resultFlag,String showMsg,String newUrl,Map<String,Object> dataMap){
		try {
			Map<String,Object> resultMap = new HashMap<String,Object>();
			if(resultFlag){
				resultMap.put("result" , "Success");
				resultMap.put("message" , "操作成功！");
			}else{
				resultMap.put("result" , "Failed");
				// showMsg is used only on failure; a success always carries the fixed message.
				if(showMsg == null){
					resultMap.put("message" , "操作失败，请查看错误日志！");
				}else{
					resultMap.put("message" , showMsg);
				}
			}
			if(newUrl != null && !newUrl.equals("")){
				resultMap.put("url" , newUrl);
			}else{
				resultMap.put("url" , "");
			}
			if(dataMap != null && dataMap.size() > 0){
				// dataMap is merged last, so its keys override result, message or url. Failure
				// with a null message, a null url and an empty map yields result Failed, the
				// default failure message and url as an empty string.
				resultMap.putAll(dataMap);
			}
			String jsonString = new JSONObject(resultMap).toString() ;
			response.setCharacterEncoding("utf-8");
			response.getWriter().write(jsonString);
			response.getWriter().close();
		} catch (IOException e) {
			LogUtil.exception(e);
		}
	}
	
 

   	
	
	/**
	 * 返回字符串到Web页面,该方法专用于回复Web页面采用AJAX方式的请求返回值,但返回的不是JSON
	 * 
	 * @param resStr,普通字符串
	 */
	public void returnStringDirectly(String resStr){
		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/html;charset=UTF-8");   
			PrintWriter writer;   
			writer = response.getWriter() ;
			// println appends a line separator, and unlike the JSON methods this one neither
			// flushes nor closes the writer.
			writer.println(resStr); 
		} catch (IOException e) {
			LogUtil.exception(e);
		}
	}
	
 
 
	

	/*#############################################################
	#
	#              返回跳转页面，反向数据填充
	#
	###############################################################*/
	private void setReturnAttributeData(Object voObj) {
		// An exception stops the loop, so fields after the failing one are not copied.
		try{
			if(voObj != null){
				//获取属性
				java.lang.Class<?> oClass = voObj.getClass() ;
				String className = oClass.getSimpleName() ;
				//获取属性列表
				Field[] fieldArr = oClass.getFields() ;
	            // Each public field becomes an attribute under its exact Java name; null values
	            // are passed too, and under the servlet API that removes any existing attribute of
	            // that name.
	            for(int i = 0 ; i < fieldArr.length ; i ++){
	            	//获取属性名称
	            	String fieldName = fieldArr[i].getName();
	            	//获取属性值
	            	Object fieldValueObj = fieldArr[i].get(voObj) ;
	            	//存入Request
	            	request.setAttribute(fieldName, fieldValueObj);
	            	//完成
	            	if(fieldValueObj == null){
	            		LogUtil.debug("[HFContext][Output] "+className+ "."+fieldName+" ---> null ");
	            	}else{
	            		LogUtil.debug("[HFContext][Output] "+className+ "."+fieldName+" ==> "+fieldValueObj.toString());
	            	}
	            	
	            }
			}
		}catch(Exception e){
			//记录报错
			LogUtil.exception(e);
		}
	}
	
}
