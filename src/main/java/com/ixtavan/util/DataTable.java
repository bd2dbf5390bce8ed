package com.ixtavan.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表，保存一次查询返回的全部行
 */
public class DataTable {
	
	// 每行数据，每行为各列值组成的数组
	private List<Object[]> rows = new ArrayList<Object[]>();
	
	/**
	 * 添加一行数据
	 * @param row 各列的值
	 */
	public void addRow(Object[] row) {
		rows.add(row);
	}
	
	/**
	 * 是否没有任何数据行
	 * @return 没有数据行时返回true
	 */
	public boolean isNull() {
		return rows.isEmpty();
	}
	
	/**
	 * 获取指定行列的值，行列均从0开始计数
	 * @param row 行号
	 * @param col 列号
	 * @return 单元格的值
	 */
	public Object getCell(int row, int col) {
		return rows.get(row)[col];
	}
}
