/*
 * Tests HFRouter as a servlet filter and also its private invokeBusiness step, called by
 * reflection with the com.ixtavan.demo package so that Shop's methods run without a licence key.
 * filter() runs doFilter for a given servlet path; a null request on the chain means the filter
 * stopped the request instead of passing it on.
 */
package com.ixtavan.util.hf;

import static org.junit.Assert.*;

import com.ixtavan.util.DataUtil;

import java.lang.reflect.Method;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * HFRouter：授权检查、静态地址，以及授权检查之后的业务调用（通过反射调用私有的 invokeBusiness）
 */
public class HFRouterTest {
	
	private MockHttpServletRequest request = new MockHttpServletRequest();
	private MockHttpServletResponse response = new MockHttpServletResponse();
	
	private MockFilterChain filter(String servletPath) throws Exception {
		request.setServletPath(servletPath);
		MockFilterChain chain = new MockFilterChain();
		new HFRouter().doFilter(request, response, chain);
		return chain;
	}
	
	private void invoke(String method) throws Exception {
		invoke("Shop", method);
	}
	
	private void invoke(String className, String method) throws Exception {
		HFContext ctx = new HFContext(request, response, request.getSession());
		Method m = HFRouter.class.getDeclaredMethod("invokeBusiness", HFContext.class, String.class, String.class, String.class);
		m.setAccessible(true);
		// The arguments are context, package, class name and method name, matching the four
		// parameter types looked up above.
		m.invoke(new HFRouter(), ctx, "com.ixtavan.demo", className, method);
	}
	
	@Test
	public void refusesWithoutLicenceKey() throws Exception {
		MockFilterChain chain = filter("/demo/Shop/list.do");
		// Without a licence key the request neither continues down the chain nor is forwarded, and
		// nothing is written.
		assertNull(chain.getRequest());
		assertNull(response.getForwardedUrl());
		assertEquals("", response.getContentAsString());
	}
	
	@Test
	public void unknownHtmlGoesDownTheChain() throws Exception {
		// An .html path that has no registered address passes to the next filter.
		assertNotNull(filter("/nothing" + System.nanoTime() + ".html").getRequest());
	}
	
	@Test
	public void registeredHtmlReachesLicenceCheck() throws Exception {
		String page = HFContext.Global.getStaticURL("demo/Shop/list.do?n=" + System.nanoTime());
		assertTrue(page, page.endsWith(".html"));
		// A registered page is mapped to its dynamic address and then stopped by the same licence
		// check.
		MockFilterChain chain = filter("/" + page);
		assertNull(chain.getRequest());
		assertEquals("", response.getContentAsString());
	}
	
	@Test
	public void forwardSetsAttributes() throws Exception {
		invoke("list");
		// Forwarding copies the value object's fields into request attributes, including the
		// default count 7.
		assertEquals("pen", request.getAttribute("name"));
		assertEquals(7, request.getAttribute("count"));
		assertEquals("/list.jsp", response.getForwardedUrl());
	}
	
	@Test
	public void redirectToBasePath() throws Exception {
		invoke("home");
		// A relative redirect target is prefixed with the site base path.
		assertEquals("http://localhost:80/shop/home.jsp", response.getRedirectedUrl());
	}
	
	@Test
	public void jumpReadsAttributes() throws Exception {
		request.addParameter("NAME", "ink");
		request.addParameter("count", "2");
		request.addParameter("day", "2026-12-17");
		invoke("buy");
		// buy raises count from 2 to 3 and jumps to show, which reads the value object again; the
		// output expects ink:3 and the parsed day.
		assertEquals("ink:3:" + DataUtil.parseDate("2026-12-17"), response.getContentAsString().trim());
	}
	
	@Test
	public void errorAnswers() throws Exception {
		invoke("lost");
		// A jump target without a method name yields an error message that names it in quotes.
		assertTrue(response.getContentAsString().contains("'demo.Shop'"));
		
		response = new MockHttpServletResponse();
		invoke("fail");
		assertEquals("text/html;charset=UTF-8", response.getContentType());
		// An exception from the business method is written to the response as an HTML page
		// containing the exception text.
		assertTrue(response.getContentAsString().contains("IllegalStateException: boom"));
		
		response = new MockHttpServletResponse();
		invoke("NoShop", "list");
		// An unknown class is reported in the response as ClassNotFoundException.
		assertTrue(response.getContentAsString().contains("ClassNotFoundException"));
	}
}
