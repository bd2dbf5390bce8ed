/*
 * Nested object reached through dotted parameter names such as owner.NAME.
 */
package com.ixtavan.demo;

/**
 * 测试用子对象
 */
public class OwnerVO {
	public String name;
}
