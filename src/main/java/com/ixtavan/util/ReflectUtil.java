/*
 * Creates objects and calls their methods by name at run time. instanceClass scans the public
 * constructors, and invokeMethod builds an instance that way and then scans its public methods.
 * Both take the first member whose parameter types accept the arguments, and both rethrow the
 * target's own exception rather than the reflection wrapper.
 */
package com.ixtavan.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类，用于动态实例化类和调用方法
 */
public class ReflectUtil {
	
	/**
	 * 通过与参数匹配的公共构造函数实例化类
	 * @param className 完整类名
	 * @param args 构造参数，为null时使用无参构造函数
	 * @return 新的实例
	 * @throws Exception 类或构造函数不存在，或实例化失败
	 */
	public static Object instanceClass(String className, Object[] args) throws Exception {
		if(args == null) args = new Object[0];
		// The order of getConstructors is unspecified, so when several overloads fit the
		// arguments, which one runs is not fixed.
		for(Constructor<?> c : Class.forName(className).getConstructors()){
			if(ifParamsMatch(c.getParameterTypes(), args)){
				try{
					return c.newInstance(args);
				}catch(InvocationTargetException e){
					throw unwrap(e);
				}
			}
		}
		throw new NoSuchMethodException(className + " 中没有与参数匹配的公共构造函数");
	}
	
	/**
	 * 实例化类并调用其公共方法
	 * @param className 完整类名
	 * @param args 构造参数，为null时使用无参构造函数
	 * @param methodName 方法名
	 * @param methodArgs 方法参数
	 * @return 方法的返回值
	 * @throws Exception 类或方法不存在，或被调用方法自身抛出的异常
	 */
	public static Object invokeMethod(String className, Object[] args, String methodName, Object[] methodArgs) throws Exception {
		Object obj = instanceClass(className, args);
		if(methodArgs == null) methodArgs = new Object[0];
		for(Method m : obj.getClass().getMethods()){
			if(m.getName().equals(methodName) && ifParamsMatch(m.getParameterTypes(), methodArgs)){
				try{
					return m.invoke(obj, methodArgs);
				}catch(InvocationTargetException e){
					throw unwrap(e);
				}
			}
		}
		throw new NoSuchMethodException(className + "." + methodName + "()");
	}
	
	// 判断参数能否传给对应的参数类型
	private static boolean ifParamsMatch(Class<?>[] types, Object[] args) {
		if(types.length != args.length) return false;
		for(int i = 0; i < types.length; i++){
			// A null argument fits any non-primitive parameter; otherwise the argument must be an
			// instance of the declared type.
			if(args[i] == null ? types[i].isPrimitive() : !types[i].isInstance(args[i])) return false;
		}
		return true;
	}
	
	// 取出被调用方法自身抛出的异常
	private static Exception unwrap(InvocationTargetException e) {
		Throwable t = e.getCause();
		// Errors from the target propagate as they are; a cause that is neither an Error nor an
		// Exception falls back to the wrapper itself.
		if(t instanceof Error) throw (Error) t;
		return t instanceof Exception ? (Exception) t : e;
	}
}
