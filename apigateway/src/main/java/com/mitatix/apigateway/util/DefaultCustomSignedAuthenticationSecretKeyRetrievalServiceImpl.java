/*
 * A Spring service that looks up the secret key for a public access key in a fixed in-memory
 * table. The table is filled once in a static block when the class loads. Unknown keys return
 * null, and the requested key is logged only at debug level.
 */
package com.mitatix.apigateway.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("xCustomSignedAuthenticationSecretKeyRetrievalService")
public class DefaultCustomSignedAuthenticationSecretKeyRetrievalServiceImpl {

	Logger log = LoggerFactory.getLogger(DefaultCustomSignedAuthenticationSecretKeyRetrievalServiceImpl.class);

	private static final Map<String, String> PUBLIC_SECRET_KEY_MAP = new HashMap<String, String>();

	static {
		PUBLIC_SECRET_KEY_MAP.put("wh2vK3y", "SECRET_KEY_PLACEHOLDER");
	}

	public String retrieveSecretKey(final String publicAccessKey) {
		if (this.log.isDebugEnabled()) {
			this.log.debug("publicAccessKey: " + publicAccessKey);
		}

		return PUBLIC_SECRET_KEY_MAP.get(publicAccessKey);
	}
}
