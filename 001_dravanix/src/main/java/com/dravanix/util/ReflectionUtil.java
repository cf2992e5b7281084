package com.dravanix.util;

import java.lang.reflect.Constructor;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Reflection helpers that report every failure as an {@link IllegalArgumentException}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ReflectionUtil {

	/** The class a generated subclass (name containing "$$", e.g. a CGLIB proxy) was made from, else the class itself. */
	public static Class<?> getRealClass(Class<?> type) {
		Class<?> real = type;
		while (real.getName().contains("$$") && real.getSuperclass() != null) {
			real = real.getSuperclass();
		}
		return real;
	}

	/** Creates an instance of the named class with its no-argument constructor. */
	public static Object newInstance(String className) {
		try {
			return newInstanceWithType(Class.forName(className), new Object[0], new Class<?>[0]);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Class not found: " + className, e);
		}
	}

	/** Creates an instance with the constructor (of any visibility) that takes exactly the given parameter types. */
	public static Object newInstanceWithType(Class<?> type, Object[] args, Class<?>[] parameterTypes) {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor(parameterTypes);
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create an instance of " + type.getName(), e);
		}
	}

	/** Sets a field (of any visibility, also one declared in a superclass) of the target. */
	public static void setFieldValue(Object target, String fieldName, Object value) {
		try {
			FieldUtils.writeField(target, fieldName, value, true);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Cannot set field " + fieldName, e);
		}
	}
}
