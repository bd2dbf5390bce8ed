/*
 * Test value object whose typed public fields receive request parameters; count starts at 7.
 */
package com.ixtavan.demo;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 测试用VO
 */
public class ItemVO {
	public String name;
	public int count = 7;
	public Integer num;
	public long id;
	public double price;
	public float rate;
	public boolean ok;
	public Date day;
	public Timestamp at;
	public OwnerVO owner;
}
