/*
 * Loads config.properties from the classpath once, on the first synchronized getProperty call, and
 * answers every later lookup from that cached set.
 */
package com.ixtavan.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件读取工具类，从classpath中一次性加载项目配置文件 config.properties
 */
public class ConfigUtil {
	
	// 配置文件路径
	private static final String CONFIG_FILE = "config.properties";
	// 已加载的配置项
	private static Properties props = null;
	
	/**
	 * 读取配置项
	 * @param key 配置项名称
	 * @return 配置项的值，不存在时返回null
	 */
	public static synchronized String getProperty(String key) {
		if(props == null){
			Properties p = new Properties();
			try(InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream(CONFIG_FILE)){
				if(in != null) p.load(in);
			}catch(Exception e){
				System.out.println("[ConfigUtil] 读取配置文件 " + CONFIG_FILE + " 失败：" + e.toString());
			}
			// The set is cached even when the file is missing or failed to load, so later lookups
			// return null for every key and no reload is tried.
			props = p;
		}
		return props.getProperty(key);
	}
}
