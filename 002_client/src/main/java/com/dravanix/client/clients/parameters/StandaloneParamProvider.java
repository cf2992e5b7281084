/*
 * Turns the first startup argument into a parameter map by parsing it as a URI and keeping its
 * query pairs, and serves them through getParameter. Keys listed as one-time are handed out on the
 * first request only.
 */
package com.dravanix.client.clients.parameters;

import com.dravanix.client.parameters.IClientParamProvider;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.URIBuilder;

/**
 * This class takes arguments passed to the dravanix-client jar upon startup
 * to parse them into a map.
 */
@Log4j2
public class StandaloneParamProvider implements IClientParamProvider {

	private static final List<String> ONE_TIME_PARAMETERS = List.of("dravanixUploadTicketUuid");

	private static final long serialVersionUID = 4862351862102597981L;

	@Getter
	private Map<String, String> args = new HashMap<>();

	private List<String> oneTimeParametersUsed = new LinkedList<>();

	/**
	 * Only args[0] is used; further arguments are ignored, and an empty array leaves the map
	 * empty.
	 */
	public StandaloneParamProvider(String[] args) {
		if (args.length >= 1)
			this.parseArgs(args[0]);
	}

	@Override
	public String getParameter(String key) {
		String res = null;

		if (this.getArgs() != null) {
			// A one-time key is marked used on its first request even when it has no value, so
			// dravanixUploadTicketUuid=u returns "u" once and null afterwards.
			if (ONE_TIME_PARAMETERS.contains(key)) {
				if (!this.oneTimeParametersUsed.contains(key)) {
					res = this.getArgs().get(key);
					this.oneTimeParametersUsed.add(key);
				}
			} else {
				res = this.getArgs().get(key);
			}
		}

		return res;
	}

	private void parseArgs(String args) {
		if (args != null) {
			log.info("Param: {}", args);

			try {
				// The argument is parsed as a URI; its query parameters become the arguments
				URIBuilder builder = new URIBuilder(args);
				List<NameValuePair> params = builder.getQueryParams();

				for (NameValuePair pair : params) {
					String key = pair.getName();
					String value = pair.getValue();

					// A name without "=" has a null value and is skipped; a repeated name keeps
					// its last value because put overwrites.
					if ((key != null) && (value != null))
						this.args.put(key, value);
				}
			} catch (URISyntaxException e) {
				log.error("Could not parse parameters! Exception: {}", e.toString());
			}
		}

		log.info("Arguments: {}", ArrayUtils.toString(this.args));
	}

}
