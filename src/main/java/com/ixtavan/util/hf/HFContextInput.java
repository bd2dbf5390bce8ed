/*
 * Turns the incoming request into a value object by reflection. Request parameters or request
 * attributes, plus any query parameters recovered from a rewritten .html path, are gathered into
 * tables keyed by lower-cased name and written into the object's public fields. getVO creates the
 * object and calls fillVO, which builds the tables and hands them to fitParameters. fitParameters
 * converts each string to the field's type and fills one level of nested com.ixtavan. objects
 * through dotted names. The other methods read the raw POST body, which can be consumed only once
 * per request, or the original requested URL.
 */
package com.ixtavan.util.hf;

import com.ixtavan.util.DataUtil;
import com.ixtavan.util.HttpUtil;
import com.ixtavan.util.IOUtil;
import com.ixtavan.util.LogUtil;
import com.ixtavan.util.ReflectUtil;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HFContextInput {
	/**
	 * Only the request is stored; the response argument is not kept.
	 */
	public HFContextInput(HttpServletRequest req, HttpServletResponse res){
		this.request = req ;
	}
	
	
	
	
	
	private HttpServletRequest request = null ;
	/**
     * VO对象逆向自动填充函数，其作用是将页面表单参数填充给接受界面VO对象
     * @param classObj
     * @return
     */
    public Object getVO(java.lang.Class<?>  classObj){
        // The class is instantiated by name through ReflectUtil with null arguments; any exception
        // that escapes is logged and null is returned, so callers must check for null.
        try {
            // 获取实例化VO类
            Object newObj =  ReflectUtil.instanceClass(classObj.getName(), null) ;
            // 逆向填充参数
            fillVO(newObj) ;
            return newObj ;
        } catch (Exception e) {
           LogUtil.exception(e);
           return null ;
        }
    }
    
    
    /**
     * 获取POST传过来的String数据，该函数为一次性提取，如果提取失败则只能重新提交再次获取，如果在getParameter函数之后使用该函数，则该函数会获取失败
     * @return
     * @throws Exception
     */
    public String getPostDataAsString() throws Exception{
    	// Decodes the whole body as UTF-8 regardless of the encoding the request declares.
    	return IOUtil.covertInputStream2String(request.getInputStream(), "utf-8");
    }
    
    /**
     * 获取POST传过来的数据包并转化为JSONObject对象，该函数为一次性提取，如果提取失败则只能重新提交再次获取，如果在getParameter函数之后使用该函数，则该函数会获取失败
     * @return
     * @throws Exception
     */
    public JSONObject getPostDataAsJSON() throws Exception{
    	String reqPostStr = IOUtil.covertInputStream2String(request.getInputStream(), "utf-8");
    	// Throws if the body is not a JSON object, for example an empty body or a JSON array.
    	JSONObject object= new JSONObject(reqPostStr);
    	return object ; 
    }

    
    /**
     * 获取当前访问Url原始Url，当使用URL重写后，使用getRequestURI会获取得到静态URL
     * @return
     */
    public String getRequestURLAsString(){
    	return HttpUtil.getRequestOriURL(request, true) ;
    }
    
    
    
    /**
     * 是否来自于JSP界面.标记为true，代表 通过 getParameter 等方式来获取，通常是 页面 submit 提交过来的数据，
     * 		标记为false，代表通过 getAttribute方式来获取，通常获取的是，Web环境内部动态传递的数据
     */
    public boolean ifComeFromJSPPage = true ;
    // 将请求参数逆向填充到VO对象的公共字段中
    public void fillVO(Object newObj){
    	
    	//获取属性的类命
        java.lang.Class<?> objClass = newObj.getClass() ;
        // Set ifComeFromJSPPage before calling: it decides whether values come from request
        // parameters or from request attributes.
        String className = objClass.getSimpleName() ;
        
        
        LogUtil.debug("[HFContext][Input] 方法 fillVO 开始将页面传过来的参数匹配到界面实体对象 '"+ className +"' 中。");
        
        //存储页面上参数
        Hashtable<String,String> jspNameList =  new Hashtable<String,String> ()  ;
        // jspNameList keeps each original spelling for logging, and fitParameters later blanks the
        // entries it has written; jspValueList holds the values. Names differing only in case
        // collapse to one key, and the last one put wins.
        Hashtable<String,String> jspValueList =  new Hashtable<String,String> () ;
        if(ifComeFromJSPPage){//从页面参数获取
        	//提取页面Paramter中参数值
            Hashtable<String,String> params = HttpUtil.getParameters(request, false) ;
            Set<String> keys = params.keySet();
            for (String itemName : keys) {
            	String itemValue = params.get(itemName) ;
                jspNameList.put(itemName.toLowerCase(), itemName) ;
                jspValueList.put(itemName.toLowerCase(), itemValue) ;
    		}
        }else{
        	//提取在其他导航跳转中使用setAttribute方法传过来的属性和值
        	Enumeration<?> aNames = request.getAttributeNames() ;
        	while(aNames.hasMoreElements()){
        		String itemName = (String)aNames.nextElement() ;
        		Object itemObj = request.getAttribute(itemName) ;
        		//日期按parseDate可识别的格式传递
        		String itemValue = itemObj instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(itemObj) : itemObj.toString() ;
        		jspNameList.put(itemName.toLowerCase(), itemName) ;
            	jspValueList.put(itemName.toLowerCase(), itemValue) ;
        	}
        }
        
        //URL重写解码获取参数
        String servletPath;
        String OriURL ;
        // Applies to servlet paths with .html after the first character, such as /42517.html from
        // getStaticURL; the page name drops the leading slash before the reverse lookup.
        if( (servletPath=request.getServletPath()).indexOf(".html") > 0 ){//URL重写环境参数获取
        	 //string页面名称
        	String pageName = servletPath.substring(1) ;
        	//string静态网址
        	if( (OriURL=HFContext.Global.getOriURL(pageName)).indexOf("?") >= 0){
        		//解析参数
        		try {
        			// These entries are put after the request's own, so a value from the rewritten
        			// URL replaces a submitted one with the same lower-cased name: original URL
        			// list.jsp?id=7&Type=a yields keys id and type with values 7 and a.
        			String queryString = OriURL.substring(OriURL.indexOf("?")+1) ;
        			// Any exception while splitting is swallowed, and pairs already added stay in
        			// the tables.
        			String[][] parr  = DataUtil.splitStringTo2DArr(queryString, "&", "=") ;
        			for(int i = 0 ; i < parr.length ; i ++){
	       				String itemName = parr[i][0] ;
	       			 	String itemValue = parr[i][1] ;
	       			 	jspNameList.put(itemName.toLowerCase(), itemName) ;
	                 	jspValueList.put(itemName.toLowerCase(), itemValue) ;
        			}
				} catch (Exception e) {
				}
        	}
        }
        
        //填充参数
        fitParameters(newObj,jspNameList,jspValueList,true,null,null);
        
        //打印调试信息
        if(LogUtil.isDebugEnabled()){
	        // Entries blanked by fitParameters were written into a field, so this lists only
	        // parameters that matched no field, failed to convert or had an unsupported type.
	        Set<String> keys = jspNameList.keySet();
	        for(String jlName : keys){
	            String jName = jspNameList.get(jlName) ;
	            String jValue = jspValueList.get(jlName) ;
	            if(!jName.equals(""))
	            LogUtil.debug("[HFContext][Input] "+className+ ".    <<---  "+jValue+"     (" + jName+") ");   
	        }
        }
    }
    /*
     * 按字段名（不区分大小写）将参数值转换为字段类型后写入对象，deepCopyFlag为true时展开一层com.ixtavan.下的子对象
     */
    private void fitParameters(Object newObj,Hashtable<String,String> jspNameList,Hashtable<String,String> jspValueList,boolean deepCopyFlag,String prefixName,String rootClassName){
    	
    	// Recursive calls pass the parent field name plus a dot as prefixName, so inside a child
    	// object a field city is matched against the key address.city, while rootClassName keeps
    	// the top object's name in log lines.
    	java.lang.Class<?> classObj = newObj.getClass() ;
    	if(prefixName == null) prefixName = "" ;
    	
    	String className ;
    	if(rootClassName == null || rootClassName.equals("")){
    		className = classObj.getSimpleName() ;
    	}else{
    		className = rootClassName ; 
    	}
    	
        //逆向填充
        Field[] fieldArr = classObj.getFields() ;
        // getFields returns only public fields, inherited ones included, so private and protected
        // fields are never filled.
        for(int i = 0 ; i < fieldArr.length ; i ++){            
            java.lang.Class<?> fieldType = fieldArr[i].getType();
            // A field is expanded when its type's description contains com.ixtavan. and
            // deepCopyFlag is set; the recursive call passes false, so only one level of nesting
            // is filled.
            if(fieldType.toString().indexOf("com.ixtavan.") >= 0 && deepCopyFlag) {// 逆向填充子对象
            	LogUtil.debug("[HFContext][Input] "+className+ "."+fieldArr[i].getName()+" 展开 (" + fieldArr[i].getType().getName()+")") ;
            	
            	//默认为空
                Object childObj = null ;
                // A new child instance replaces whatever the field held, even when no parameter
                // targets it; if creating it throws, the field keeps its old value and no
                // recursion happens.
                try {
                    //实例化子对象
                    childObj =  ReflectUtil.instanceClass(fieldArr[i].getType().getName(), null) ;
                    //反向赋值子对象
                    Field field = classObj.getField(fieldArr[i].getName());
                    field.set(newObj, childObj);
                } catch (Exception e) {
                   LogUtil.exception(e);
                }
                //填充子对象
                if(childObj != null) fitParameters(childObj,jspNameList,jspValueList,false,fieldArr[i].getName()+".",className);
            }
            //当前属性名称
            String oriFieldName = fieldArr[i].getName() ;
            // The expanded field is still looked up under its own name afterwards; a parameter
            // with exactly that name reaches the unsupported-type branch below and is skipped.
            String fieldName = prefixName+oriFieldName ; 
            String fieldLowerName = fieldName.toLowerCase() ;
            
            //填充普通数据类型
            if(jspValueList.containsKey(fieldLowerName)){
                //尝试为当前属性填充值
                try {
                	//查找属性值
                    String findValueStr = jspValueList.get(fieldLowerName) ;
                    Object fieldValue = null ;
                   
                    Field fObj = classObj.getField(oriFieldName);
                    if(fObj.getType() == String.class){
                    	fieldValue = findValueStr ;
                    }else if(fObj.getType() == Integer.class || fObj.getType().toString().equals("int")){
                        // An empty or non-numeric value throws NumberFormatException, which the
                        // catch below logs; the field then keeps its value and the parameter stays
                        // unblanked.
                        fieldValue = Integer.parseInt(findValueStr) ;//强制转换，暂不考虑非法输入
                    }else if(fObj.getType() == Long.class || fObj.getType().toString().equals("long")){
                    	fieldValue = Long.parseLong(findValueStr) ;//强制转换，暂不考虑非法输入
                    }else if(fObj.getType() == Double.class || fObj.getType().toString().equals("double")){
                    	fieldValue = Double.parseDouble(findValueStr) ;//强制转换，暂不考虑非法输入
                    }else if(fObj.getType() == Float.class || fObj.getType().toString().equals("float")){
                        fieldValue = Float.parseFloat(findValueStr) ;//强制转换，暂不考虑非法输入
                    }else if(fObj.getType() == Boolean.class || fObj.getType().toString().equals("boolean")){
                        // parseBoolean never throws: only true, in any letter case, gives true, so
                        // on, 1 or yes become false.
                        fieldValue = Boolean.parseBoolean(findValueStr) ;//强制转换，暂不考虑非法输入
                    }else if(fObj.getType() == Date.class){
                    	fieldValue = DataUtil.parseDate(findValueStr) ;
                    }else if(fObj.getType() == Timestamp.class ){
                    	// The Timestamp keeps the millisecond instant of the parsed Date.
                    	fieldValue = new Timestamp(DataUtil.parseDate(findValueStr).getTime()) ;
                    }else{
                    	LogUtil.debug("[HFContext][Input] "+className+ "."+fieldName+" 未能识别并正常处理 （"+fObj.getType().toString()+"），无法将数值 "+findValueStr+" 正确赋给该属性！");
                    	continue ;//保留该属性原有的值
                    }
                    
                    //字段赋值
                    fObj.set(newObj,fieldValue);//写入属性值
                    // Blanking the name entry rather than the value marks it as written for
                    // fillVO's debug listing, while other fields with the same lower-cased name
                    // can still read the value.
                    LogUtil.debug("[HFContext][Input] "+className +"." + fieldName+ "  <<==  "+findValueStr+"     (" + jspNameList.get(fieldLowerName) +")" ); 
                    //写入完成，则置缓存值为空
                    jspNameList.put(fieldLowerName,"") ;
                    
                } catch (Exception e) {
                    LogUtil.exception(e);
                }
            }else{
                // Fields with no matching key keep their existing or default value; only a debug
                // line is written.
                LogUtil.debug("[HFContext][Input] "+className+ "."+fieldName+"  <<---  ");
            }
        }
    }
}
