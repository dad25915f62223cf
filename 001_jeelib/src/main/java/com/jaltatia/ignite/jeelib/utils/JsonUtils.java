/*
 * Static JSON helpers built on one shared Jackson ObjectMapper that the static block configures
 * once. Every conversion method catches any exception, logs it and returns null, so callers see a
 * failed parse, a failed write and a JSON null the same way. The generic methods cast to whatever
 * T the caller assigns, so a mismatched target type shows up as a ClassCastException at the call
 * site rather than here. setMapper swaps the mapper for every method at once.
 */
package com.jaltatia.ignite.jeelib.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {

	private static ObjectMapper mapper;

	public static ObjectMapper getMapper()
	{
		return mapper;
	}

	/**
	 * Replaces the mapper wholesale; the replacement does not get the features or the Long
	 * serializer set in the static block unless the caller configures them.
	 */
	public static void setMapper(ObjectMapper _mapper)
	{
		mapper = _mapper;
	}

	private static Logger logger = LoggerFactory.getLogger(JsonUtils.class);

	static {
		mapper = new ObjectMapper();
		// An empty string where an object is expected reads as null, and raw control characters
		// inside JSON strings are accepted instead of failing the parse.
		mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		// A lone value where a collection is expected is wrapped, so the input 5 read as a
		// List<Integer> gives [5].
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

		mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		// Null-valued properties are left out of the output entirely, and a bean with no
		// properties writes {} instead of failing.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		SimpleModule simpleModule = new SimpleModule();
		// Both boxed and primitive longs are written as JSON strings, so 1234567890123456789
		// becomes "1234567890123456789"; JavaScript clients, whose numbers are doubles, would
		// otherwise lose digits above 2^53.
		simpleModule.addSerializer(Long.class, ToStringSerializer.instance);
		simpleModule.addSerializer(Long.TYPE, ToStringSerializer.instance);
		mapper.registerModule(simpleModule);
}

	/**
	 * 从文件中读取json，并实例化为JavaBean.
	 * <p>
	 *
	 * @param file       - the file to mapper JSON from.
	 * @param jsonClass: 待匹配的javabean
	 *
	 * @return json字符串解析后的JavaBean，可以为JSONObject， 子类。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readFile(File file, Class<?> jsonClass) {
		T resultJavaBean = null;
		try {
			resultJavaBean = (T) mapper.readValue(file, jsonClass);
		} catch (Exception e) {
			logger.warn("Parse json message exception .", e);
		}

		return resultJavaBean;
	}

	/**
	 * java bean转json字符串.
	 *
	 * @param bean:待转换JavaBean.
	 *
	 * @return 转换后的Json字符串.
	 */
	public static String bean2Json(Object bean) {
		String message = null;
		try {
			message = mapper.writeValueAsString(bean);
		} catch (Exception e) {
			logger.warn("fail to transfer bean to Json", e);
		}
		return message;
	}

	/**
	 * java bean转json字符bytes.
	 *
	 * @param bean:待转换JavaBean.
	 *
	 * @return 转换后的json字符bytes.
	 */
	public static byte[] bean2Bytes(Object bean) {
		byte[] bytes = null;
		try {
			bytes = mapper.writeValueAsBytes(bean);
		} catch (Exception e) {
			logger.warn("fail to transfer bean to bytes", e);
		}
		return bytes;
	}

	/**
	 * json bytes转成javabean.
	 * <p>
	 *
	 * @return json字符串解析后的JavaBean，可以为JSONBean，子类。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T bytes2Bean(byte[] jsonBytes, Class<?> jsonClass) {
		T resultJavaBean = null;
		try {
			resultJavaBean = (T) mapper.readValue(jsonBytes, jsonClass);
		} catch (Exception e) {
			// Unlike the other methods, this one logs its failure only at debug level.
			logger.debug("Parse bytes message exception .", e);
		}

		return resultJavaBean;
	}

	/**
	 * json transform to javabean.
	 * <p>
	 *
	 * @param message - the string to mapper.
	 *
	 * @return json字符串解析后的JavaBean，可以为JSONBean，子类。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T json2bean(String message, Class<?> jsonClass) {
		T resultJavaBean = null;
		try {
			resultJavaBean = (T) mapper.readValue(message, jsonClass);
		} catch (Exception e) {
			logger.warn("Parse json message exception .", e);
		}

		return resultJavaBean;
	}

	/**
	 * obj to javabean.
	 * <p>
	 *
	 * @param object - the object to mapper.
	 *
	 * @return object解析后的JavaBean，可以为JSONBean，子类。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T object2bean(Object object, Class<?> jsonClass) {
		T resultJavaBean = null;
		try {
			resultJavaBean = (T) mapper.convertValue(object, jsonClass);
		} catch (Exception e) {
			logger.warn("Parse json object exception .", e);
		}

		return resultJavaBean;
	}

	public static List<? extends Object> json2list(String message, Class<?> jsonClass) {
		List<? extends Object> resultList = null;
		// The parametric type carries the element class at runtime, as in List<Foo>, so elements
		// become Foo instead of LinkedHashMap.
		JavaType javaType = getCollectionType(List.class, jsonClass);
		try {
			resultList = mapper.readValue(message, javaType);
		} catch (Exception e) {
			logger.warn("fail to transfer json to list .", e);
		}

		return resultList;
	}

	public static Map<String, Object> json2Map(String message) {
		Map<String, Object> resultMap = null;
		// The anonymous subclass keeps the HashMap<String, Object> type argument available at
		// runtime, which a plain class literal would erase.
		TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
		};
		try {
			resultMap = mapper.readValue(message, typeRef);
		} catch (Exception e) {
			logger.warn("fail to transfer json to map .", e);
		}

		return resultMap;
	}

	/**
	 * json transform to javabean.
	 * <p>
	 *
	 * @param message - the string to mapper.
	 *
	 * @return json字符串解析后的JavaBean，可以为JSONBean，子类。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T map2Bean(Map message, Class<?> jsonClass) {
		T resultJavaBean = null;
		try {
			resultJavaBean = (T) mapper.convertValue(message, jsonClass);
		} catch (Exception e) {
			logger.warn("Parse json map exception .", e);
		}

		return resultJavaBean;
	}

	public static JavaType getCollectionType(Class<?> collectionClass, Class<?> elementClasses) {
		return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}

	/**
	 * When registered through a module's setSerializerModifier, Jackson applies this modifier to
	 * each bean serializer it builds. For properties declared exactly as String, it writes "" in
	 * place of null.
	 */
	private static class MyBeanSerializerModifier extends BeanSerializerModifier {
		/**
		 * One stateless instance is shared by all String properties; it ignores the value because
		 * Jackson calls a null serializer only for null values.
		 */
		private JsonSerializer<Object> _nullStringJsonSerializer = new JsonSerializer<Object>() {
			@Override
			public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers)
					throws IOException, JsonProcessingException {
				gen.writeString("");
			}
		};

		@Override
		public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc,
				List<BeanPropertyWriter> beanProperties) {

			for (int i = 0; i < beanProperties.size(); i++) {
				BeanPropertyWriter writer = beanProperties.get(i);
				if (isStringType(writer)) {
					writer.assignNullSerializer(defaultNullStringJsonSerializer());
				}
			}
			return beanProperties;
		}

		protected boolean isStringType(BeanPropertyWriter writer) {
			Class<?> clazz = writer.getPropertyType();
			// Exact class match: a property declared as Object or CharSequence is skipped even if
			// it holds a String.
			return clazz.equals(String.class);
		}

		protected JsonSerializer<Object> defaultNullStringJsonSerializer() {
			return _nullStringJsonSerializer;
		}
	}
}
