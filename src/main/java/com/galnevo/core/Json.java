/*
 * One shared ObjectMapper binds only public fields, with getters, setters and creators switched
 * off. Deserialize turns a JSON string into an instance of the given class through it, and any
 * parse or mapping failure is thrown to the caller.
 */
package com.galnevo.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Maps JSON objects onto the public fields of the service contracts; a key is the field's name.
 * Keys without a field are skipped.
 */
public class Json
{
	private static final ObjectMapper mapper = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T Deserialize(String content, Class<T> type) throws Exception
	{
		return mapper.readValue(content, type);
	}
}
