/*
 * Smoke test that prints a greeting and constructs a router and an empty context.
 */
package com.ixtavan.util.hf;

/**
 * 负责测试HF框架相关类
 *
 */
public class HFTest {
	
	public static void main(String[] args) throws Exception{
		System.out.println("hello world!");
		new HFRouter();
		new HFContext(null, null, null);
	}
	
	
}
