package com.ixtavan.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 数据库操作工具类，按配置文件中的 db.url、db.user、db.password 通过JDBC连接MariaDB，每次调用使用一个新连接，用完即关闭
 */
public class DBUtil {
	
	// 共享的唯一实例
	private static DBUtil instance = new DBUtil();
	
	/**
	 * 获取共享的数据库操作实例
	 * @return DBUtil实例
	 */
	public static DBUtil getInstance() {
		return instance;
	}
	
	// 按配置建立新连接
	private Connection getConnection() throws Exception {
		return DriverManager.getConnection(ConfigUtil.getProperty("db.url"), ConfigUtil.getProperty("db.user"), ConfigUtil.getProperty("db.password"));
	}
	
	/**
	 * 执行查询并返回全部行
	 * @param sql 查询语句
	 * @return 数据表
	 * @throws Exception 数据库操作失败
	 */
	public DataTable query(String sql) throws Exception {
		try(Connection conn = getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)){
			DataTable dt = new DataTable();
			int cols = rs.getMetaData().getColumnCount();
			while(rs.next()){
				Object[] row = new Object[cols];
				for(int i = 0; i < cols; i++) row[i] = rs.getObject(i + 1);
				dt.addRow(row);
			}
			return dt;
		}
	}
	
	/**
	 * 执行查询并返回第一行第一列的文本
	 * @param sql 查询语句
	 * @return 第一行第一列的值，没有数据行时返回null
	 * @throws Exception 数据库操作失败
	 */
	public String queryReturnSingleString(String sql) throws Exception {
		DataTable dt = query(sql);
		if(dt.isNull() || dt.getCell(0, 0) == null) return null;
		return dt.getCell(0, 0).toString();
	}
	
	/**
	 * 执行插入语句并返回自动生成的主键
	 * @param sql 插入语句
	 * @return 自动生成的主键
	 * @throws Exception 数据库操作失败
	 */
	public int executeInsertReturnID(String sql) throws Exception {
		try(Connection conn = getConnection(); Statement st = conn.createStatement()){
			st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
			try(ResultSet rs = st.getGeneratedKeys()){
				rs.next();
				return rs.getInt(1);
			}
		}
	}
	
	/**
	 * 执行语句
	 * @param sql SQL语句
	 * @throws Exception 数据库操作失败
	 */
	public void execute(String sql) throws Exception {
		try(Connection conn = getConnection(); Statement st = conn.createStatement()){
			st.execute(sql);
		}
	}
}
