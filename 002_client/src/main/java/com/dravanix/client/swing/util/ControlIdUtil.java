package com.dravanix.client.swing.util;

import com.dravanix.util.Assert;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.RandomStringGenerator;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ControlIdUtil {

	/**
	 * Both createControlID overloads synchronize on this one monitor, so ID creation is serialized
	 * for all callers.
	 */
	private final static Object $LOCK = new Object[0];
	protected final static String CONTROLID_PREFIX = "";

	/**
	 * create a controlid using the caller class name as prefix
	 * 
	 * @param prefix
	 *          the custom part appended to the class name, random if null
	 * @param caller
	 *          the caller class
	 * @return the controlid
	 */
	public static String createControlID(String prefix, Class<?> caller) {
		synchronized($LOCK) {
			return createComponentId(prefix, caller);
		}
	}

	/**
	 * create a controlId using the class of the caller object
	 * 
	 * @param prefix
	 *          the custom part appended to the class name, random if null
	 * @param caller
	 *          the calling object, must not be null
	 * @return the controlid
	 */
	public static String createControlID(String prefix, Object caller) {
		synchronized($LOCK) {
			Assert.notNull(caller, "Caller must be a valid object");
			return createComponentId(prefix, caller.getClass());
		}
	}

	/**
	 * create an ID from the simple name of the caller class (or a random
	 * capitalized string) followed by the suffix (or a random string).
	 * 
	 * @param clazz
	 *          the caller class of the ID will be added as prefix to ensure that
	 *          two ids always can be separated by the context.
	 * @param suffix
	 *          a custom suffix for the control ID
	 * @return the control ID
	 */
	private static String createComponentId(final String suffix, final Class<?> clazz) {
		// The generator yields only lowercase letters 'a' to 'z', inclusive.
		final RandomStringGenerator generator = new RandomStringGenerator.Builder().withinRange('a', 'z').build();

		// The random default is generated even when a suffix is given, because the argument is
		// evaluated first.
		final String id = StringUtils.defaultString(suffix, generator.generate(20));

		String prefix;
		if(clazz == null) {
			// With no class, a random capitalized 20-letter prefix is used instead.
			prefix = StringUtils.capitalize(generator.generate(20));
		} else {
			prefix = clazz.getSimpleName();
		}
		// The two parts are joined with no separator. For example, a class named MainPanel with
		// suffix "Ok" gives "MainPanelOk".
		return prefix + id;
	}
}
