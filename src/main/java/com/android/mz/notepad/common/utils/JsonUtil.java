/*
 * Wraps one Jackson ObjectMapper per instance, configured once in the constructor. The inclusion
 * rule decides which properties are written, and reading skips JSON properties the target class
 * lacks. The three factories choose writing every property, dropping nulls, or dropping default
 * values.
 */
package com.android.mz.notepad.common.utils;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonUtil {
	
	private final ObjectMapper mapper;
	
	public JsonUtil(JsonSerialize.Inclusion include){
		mapper = new ObjectMapper();
		//设置输出时包含属性的风格
		mapper.getSerializationConfig().setSerializationInclusion(include);
		//设置输入时忽略在JSON字符串中存在但Java对象实际没有的属性
		mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	public static JsonUtil buildNormalUtils(){
		return new JsonUtil(JsonSerialize.Inclusion.ALWAYS);
	}
	
	public static JsonUtil buildNonNullUtils(){
		return new JsonUtil(JsonSerialize.Inclusion.NON_NULL);
	}
	
	public static JsonUtil buildNonDefaultUtils(){
		return new JsonUtil(JsonSerialize.Inclusion.NON_DEFAULT);
	}
	
	public <T> T fromJson(String jsonString, Class<T> clazz) throws IOException{
		// An empty string, as StringUtil.isEmpty judges it, returns null without parsing.
		if (StringUtil.isEmpty(jsonString)) {
			return null;
		}
		
		try {
			// Malformed JSON or a type mismatch propagates as the IOException thrown by readValue.
			return mapper.readValue(jsonString, clazz);
		} catch (IOException e) {
			throw e;
		}
	}
	
	public String toJson(Object object) throws IOException{
		try {
			return mapper.writeValueAsString(object);
		} catch (IOException e) {
			throw e;
		}
	}
	
	public static void main(String[] args) throws IOException {
	}
	
}
