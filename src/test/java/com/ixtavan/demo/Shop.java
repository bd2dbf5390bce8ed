/*
 * Demo business methods, each taking an HFContext and ending the request a different way:
 * forwarding, redirecting, jumping to another method with a value object, writing a string,
 * jumping to a target without a method name, or throwing.
 */
package com.ixtavan.demo;

import com.ixtavan.util.hf.HFContext;

/**
 * 测试用业务逻辑类，地址 /demo/Shop/方法.do
 */
public class Shop {
	
	public void list(HFContext ctx) {
		ItemVO vo = new ItemVO();
		vo.name = "pen";
		ctx.output.forward(vo, "/list.jsp");
	}
	
	public void home(HFContext ctx) {
		ctx.output.redirect("shop/home.jsp");
	}
	
	public void buy(HFContext ctx) {
		ItemVO vo = (ItemVO) ctx.input.getVO(ItemVO.class);
		vo.count++;
		ctx.output.jump(vo, "demo.Shop.show");
	}
	
	public void show(HFContext ctx) {
		ItemVO vo = (ItemVO) ctx.input.getVO(ItemVO.class);
		ctx.output.returnStringDirectly(vo.name + ":" + vo.count + ":" + vo.day);
	}
	
	public void lost(HFContext ctx) {
		ctx.output.jump(null, "demo.Shop");
	}
	
	public void fail(HFContext ctx) {
		throw new IllegalStateException("boom");
	}
}
