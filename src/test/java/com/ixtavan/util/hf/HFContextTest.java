/*
 * Tests HFContext against Spring mock requests and responses: value-object filling, post body
 * reading, URL rebuilding, JSON and text answers, cookie sessions and the static .html address
 * registry. Every call to context() builds a new context from the current request and response
 * fields, so reassigning those fields mid-test changes what later contexts see.
 */
package com.ixtavan.util.hf;

import static org.junit.Assert.*;

import com.ixtavan.demo.ItemVO;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * HFContext 的输入、输出、会话和全局操作
 */
public class HFContextTest {
	
	private MockHttpServletRequest request = new MockHttpServletRequest();
	private MockHttpServletResponse response = new MockHttpServletResponse();
	
	private HFContext context() {
		return new HFContext(request, response, request.getSession());
	}
	
	@Test
	public void getVOFillsTypedFields() throws Exception {
		// Name, NUM and owner.NAME differ in case from the fields, so the test expects names to
		// match regardless of case.
		request.addParameter("Name", "pen");
		request.addParameter("NUM", "5");
		// Ten digits exceed the int range and must land in the long field.
		request.addParameter("id", "9000000000");
		request.addParameter("price", "2.5");
		request.addParameter("rate", "0.5");
		request.addParameter("ok", "true");
		request.addParameter("day", "2026-12-01");
		request.addParameter("at", "2026-12-01 10:20:30");
		request.addParameter("owner.NAME", "ann");
		// "many" cannot become an int, so count is expected to keep its initial 7 rather than the
		// call failing.
		request.addParameter("count", "many");
		ItemVO vo = (ItemVO) context().input.getVO(ItemVO.class);
		assertEquals("pen", vo.name);
		assertEquals(Integer.valueOf(5), vo.num);
		assertEquals(9000000000L, vo.id);
		assertEquals(2.5, vo.price, 0);
		assertEquals(0.5f, vo.rate, 0);
		assertTrue(vo.ok);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"), vo.day);
		assertEquals(Timestamp.valueOf("2026-12-01 10:20:30"), vo.at);
		assertEquals("ann", vo.owner.name);
		assertEquals(7, vo.count);
	}
	
	@Test
	public void postDataAndRequestURL() throws Exception {
		request.setContent("{\"a\":1}".getBytes("UTF-8"));
		assertEquals("{\"a\":1}", context().input.getPostDataAsString());
		// Non-ASCII content encoded as UTF-8 must come back intact through the JSON reader.
		request.setContent("{\"a\":\"中文\"}".getBytes("UTF-8"));
		assertEquals("中文", context().input.getPostDataAsJSON().getString("a"));
		request.setRequestURI("/demo/Shop/list.do");
		request.setQueryString("id=3");
		// The expected URL here has no :80, unlike the base-path results below, which include the
		// port.
		assertEquals("http://localhost/demo/Shop/list.do?id=3", context().input.getRequestURLAsString());
	}
	
	@Test
	public void staticAddressFillsVOFromOriginalQuery() throws Exception {
		// nanoTime modulo 1000 gives a count such as 412 that changes between runs, so the value
		// cannot come from an earlier registration; ok is left empty.
		String ori = "demo/Shop/list.do?name=cup&count=" + (System.nanoTime() % 1000) + "&ok=";
		request.setServletPath("/" + HFContext.Global.getStaticURL(ori));
		HFContext ctx = context();
		ItemVO vo = (ItemVO) ctx.input.getVO(ItemVO.class);
		assertEquals("cup", vo.name);
		// Pulls the digits back out of ori, so "...count=412&ok=" yields 412.
		assertEquals(Integer.parseInt(ori.replaceAll(".*count=(\\d+).*", "$1")), vo.count);
		// The rebuilt URL is the base path with port 80 plus the original dynamic address, not the
		// .html page.
		assertEquals("http://localhost:80/" + ori, ctx.input.getRequestURLAsString());
	}
	
	@Test
	public void jsonAnswers() throws Exception {
		context().output.returnJsonToWebAjax("{\"x\":1}");
		assertEquals("{\"x\":1}", response.getContentAsString());
		
		// A null message falls back to a fixed success or failure text, and a null or empty url
		// comes back as an empty string.
		assertJson(true, null, "/next", Collections.singletonMap("k", "v"), "Success", "操作成功！", "/next");
		assertJson(false, null, null, null, "Failed", "操作失败，请查看错误日志！", "");
		assertJson(false, "no stock", "", null, "Failed", "no stock", "");
	}
	
	private void assertJson(boolean flag, String msg, String url, java.util.Map<String, Object> map, String result, String message, String expectedUrl) throws Exception {
		// A fresh response is needed so that each call's JSON is parsed on its own.
		response = new MockHttpServletResponse();
		context().output.returnJsonToWebAjax(flag, msg, url, map);
		JSONObject json = new JSONObject(response.getContentAsString());
		assertEquals(result, json.getString("result"));
		assertEquals(message, json.getString("message"));
		assertEquals(expectedUrl, json.getString("url"));
		// The JSON holds result, message and url, plus a fourth key only when a map is passed.
		assertEquals(map == null ? 3 : 4, json.length());
	}
	
	@Test
	public void stringAnswer() throws Exception {
		context().output.returnStringDirectly("好");
		assertEquals("text/html;charset=UTF-8", response.getContentType());
		// trim allows a line break after the written text.
		assertEquals("好", response.getContentAsString().trim());
	}
	
	@Test
	public void session() throws Exception {
		// The space, ampersand and Chinese characters check that the value survives URL encoding
		// into the cookie and decoding back out of it.
		context().session.setDistSession("user", "张 三&1");
		assertEquals("/", response.getCookie("user").getPath());
		request = new MockHttpServletRequest();
		// A new request without cookies must give null; copying the response cookies in next
		// stands in for the browser's following request.
		assertNull(context().session.getDistSession("user"));
		request.setCookies(response.getCookies());
		assertEquals("张 三&1", context().session.getDistSession("user"));
		MockHttpSession local = new MockHttpSession();
		// The local session handle must be the same object that was passed to the constructor.
		assertSame(local, new HFContext(request, response, local).session.getLocalSessionHandle());
	}
	
	@Test
	public void staticURLs() throws Exception {
		// The quote and backslash check that the address survives storage and reading back;
		// nanoTime keeps it unregistered.
		String ori = "demo/Shop/list.do?q=it's\\" + System.nanoTime();
		String page = HFContext.Global.getStaticURL(ori);
		// The generated name is digits ending in .html, and asking again for the same address
		// returns the same name.
		assertTrue(page, page.matches("\\d+\\d{3}\\.html"));
		assertEquals(page, HFContext.Global.getStaticURL(ori));
		String given = "given" + System.nanoTime() + ".html";
		// A page name chosen by the caller is used exactly as given.
		assertEquals(given, HFContext.Global.getStaticURL(ori + "&g", given));
		
		// 清空缓存，使原始地址从数据库中读取
		Hashtable<?, ?> oriPool = null;
		// Both caches are cleared by reflection; oriPool ends up holding OriURLPool, which the
		// check below inspects.
		for(String pool : new String[]{"StaticURLPool", "OriURLPool"}){
			Field f = HFContext.Global.class.getDeclaredField(pool);
			f.setAccessible(true);
			(oriPool = (Hashtable<?, ?>) f.get(null)).clear();
		}
		assertEquals(ori, HFContext.Global.getOriURL(page));
		assertEquals(ori + "&g", HFContext.Global.getOriURL(given));
		String unknown = "unknown" + System.nanoTime() + ".html";
		// An unregistered page yields an empty string and must not be added to the cache.
		assertEquals("", HFContext.Global.getOriURL(unknown));
		assertFalse("未登记的静态网址不应留在缓存中", oriPool.containsKey(unknown));
		assertEquals("http://localhost:80/", HFContext.Global.getWebsiteBasePath(request));
	}
	
	@Test
	public void hfTestMain() throws Exception {
		// System.out is swapped for a buffer and restored in finally, so a failure inside main
		// does not leave output redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try{
			HFTest.main(new String[0]);
		}finally{
			System.setOut(out);
		}
		assertEquals("hello world!", buf.toString("UTF-8").trim());
	}
}
