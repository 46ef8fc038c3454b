/*
 * Converts Java objects into org.json structures by reflection, and reads optional values back out
 * of a JSONObject. beanToJson walks an object's public no-argument getters, derives a key from
 * each getter name through beanPropertyName, and passes each non-null result to toJsonValue.
 * toJsonValue recurses through collections, arrays, maps and nested objects, which can call back
 * into beanToJson. The opt helpers treat a missing key and JSON null alike and return the caller's
 * default. All members are static and share no state.
 */
package app.support.io;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanJson {
	
	public static Object optValue(JSONObject jo, String pKey) {
		return optValueOrDefault(jo,pKey,null);
	}
	
	public static Object optValueOrDefault(JSONObject jo, String pKey, Object pDefault) {
		Object jsonValue = jo.opt(pKey);
		// A missing key and a stored JSONObject.NULL both return pDefault, so callers cannot tell
		// the two apart.
		if (jsonValue==null || JSONObject.NULL.equals(jsonValue) || JSONObject.NULL==jsonValue) return pDefault;
		return jsonValue;
	}

	/**
	 * Builds the key from the getter name: "getName" gives "name", "isOpen" gives "open", "getX"
	 * gives "x". "getURL" stays "URL" because its second letter is uppercase. Names without a
	 * get/is prefix, a bare "get" or "is", and names like "getter" (remainder "ter" starts
	 * lowercase) give null.
	 */
	private static String beanPropertyName(Method m) {
		String name = m.getName();
		int offset;
		if (name.startsWith("get") && name.length() > 3) {
			offset = 3;
		} else if (name.startsWith("is") && name.length() > 2) {
			offset = 2;
		} else {
			return null;
		}
		String prop = name.substring(offset);
		if (Character.isLowerCase(prop.charAt(0))) return null;
		if (prop.length() == 1) {
			prop = prop.toLowerCase(Locale.ROOT);
		} else if (!Character.isUpperCase(prop.charAt(1))) {
			prop = prop.substring(0, 1).toLowerCase(Locale.ROOT) + prop.substring(1);
		}
		return prop;
	}

	public static String optStringOrDefault(JSONObject jo, String pAttrName, String pDefault) {
		Object opt = optValueOrDefault(jo,pAttrName,pDefault);
		// With a missing key and a null default this returns null; any other value is rendered
		// with toString, so 42 becomes "42".
		return opt==null?null:opt.toString();
	}

	/**
	 * Reflective Array access handles primitive arrays such as int[] as well as object arrays, and
	 * each element goes through toJsonValue, so null elements become JSONObject.NULL.
	 */
	private static JSONArray arrayToJson(Object array) {
		int len = Array.getLength(array);
		JSONArray ja = new JSONArray();
		for (int i = 0; i < len; i++) {
			ja.put(toJsonValue(Array.get(array, i)));
		}
		return ja;
	}

	/**
	 * A null collection yields an empty JSONArray rather than JSON null.
	 */
	private static JSONArray collectionToJson(Collection<?> c) {
		JSONArray ja = new JSONArray();
		if (c == null) return ja;
		Iterator<?> it;
		for (it = c.iterator(); it.hasNext();) {
			ja.put(toJsonValue(it.next()));
		}
		return ja;
	}

	/**
	 * getClass exists on every object and getDeclaringClass on every enum, so both are excluded to
	 * keep them from becoming keys.
	 */
	private static boolean isBeanMethodName(String methodName) {
		if ("getClass".equals(methodName)) return false;
		if ("getDeclaringClass".equals(methodName)) return false;
		return true;
	}	

	public static String optString(JSONObject jo, String pAttrName) {
		return optStringOrDefault(jo,pAttrName,null);
	}	
	
	public static JSONObject beanToJson(Object pValue) {
		
		// A Map goes straight to the JSONObject constructor instead of being reflected over, and
		// null yields an empty object.
		if (pValue instanceof Map<?, ?>) return new JSONObject((Map<?, ?>) pValue);
		JSONObject jo = new JSONObject();
		if (pValue==null) return jo;
		
		Class<?> cls = pValue.getClass();
		
		Method[] allMethods;
		// For classes from the bootstrap loader (null class loader), only their own declared
		// methods are scanned; for other classes, all public methods are scanned, including
		// inherited ones.
		if (cls.getClassLoader() != null) {
			allMethods = cls.getMethods();
		} else {
			allMethods = cls.getDeclaredMethods();
		}
		int methCount = allMethods == null ? 0 : allMethods.length;
		
		for (int i = 0; i < methCount; i += 1) {
			Method method = allMethods[i];
			int m = method.getModifiers();
			
			// Only public instance methods that take no parameters, return a value and are not
			// bridge methods count as getters.
			if (Modifier.isPublic(m) && !Modifier.isStatic(m) && (method.getParameterTypes().length == 0)
					&& !method.isBridge() && method.getReturnType() != Void.TYPE
					&& isBeanMethodName(method.getName())) {

				String key = beanPropertyName(method);
				if (key!=null && !key.isEmpty()) {
					try {
						// A getter that throws, or a value JSONObject rejects, is skipped
						// silently, and a null result adds no key, so the output can lack
						// properties the class has.
						Object result = method.invoke(pValue);
						if (result != null) {
							jo.put(key, toJsonValue(result));
							// close the result, if it can be closed
							if (result instanceof Closeable) {
								// The getter's result is closed after it is converted, so
								// serialising an object also closes any Closeable it returns.
								try {
									((Closeable) result).close();
								} catch (IOException ignore) {
								}
							}
						}
					} catch (IllegalAccessException ignore) {
					} catch (IllegalArgumentException ignore) {
					} catch (InvocationTargetException ignore) {
					} catch (JSONException ignore) {
					}
				}
			}
		}
		return jo;
	}	

	/**
	 * The checks run in order: null becomes JSONObject.NULL, JSON types pass through, collections,
	 * arrays and maps are converted, and boxed primitives and strings are kept. Other java.* types
	 * are stringified, and everything else, including any case whose checks throw, is converted
	 * with beanToJson.
	 */
	private static Object toJsonValue(final Object value) {		
		if (value == null) return JSONObject.NULL;
		Object result = value;
		if (result instanceof JSONArray || result instanceof JSONObject) return result;
		if (result.equals(JSONObject.NULL)) return result;
		try {
			if (result instanceof Collection<?>) return collectionToJson((Collection<?>) result);
			if (result.getClass().isArray()) return arrayToJson(result);
			if (result instanceof Map<?, ?>) return new JSONObject((Map<?, ?>) result);
			if(result instanceof Boolean || result instanceof Byte
					|| result instanceof Character || result instanceof Double || result instanceof Float
					|| result instanceof Integer || result instanceof Long || result instanceof Short
					|| result instanceof String) return result;
			// java.util.Date or java.math.BigDecimal, for example, end up as their toString text,
			// not as nested objects.
			if(result.getClass().getPackage().getName().startsWith("java.")) return result.toString();
		} catch (Exception e){ }
		return beanToJson(result);
	}	
	
}
