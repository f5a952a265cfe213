/*
 * Merges every .properties file at the root of any classpath entry into one Spring property source
 * named "MobGateAllPropertyFiles". The files are read as UTF-8 once, at construction. All files
 * write into the same Properties, so when two define a key, the file loaded later in the
 * resolver's order wins.
 */
package com.mitatix.apigateway.util;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.env.PropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * <p>
 * Uses a PathMatchingResourcePatternResolver to get all the resources matching
 * "classpath*:*.properties" and combines them into a single property source.
 * </p>
 *
 */
public class AllClassPathPropertySource extends PropertySource<Object> {
	private final Properties properties;

	public AllClassPathPropertySource() throws IOException {
		super("MobGateAllPropertyFiles");
		this.properties = new Properties();
		final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		final Resource[] resources = resolver.getResources("classpath*:*.properties");
		for (int index = 0; index < resources.length; index++) {
			final Resource resource = resources[index];
			PropertiesLoaderUtils.fillProperties(this.properties, new EncodedResource(resource, "UTF-8"));
		}
	}

	@Override
	public Object getProperty(final String name) {
		// Returns null for unknown names and never rereads the files.
		return this.properties.get(name);
	}
}
