package com.dravanix.service;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.connect.proxy.DefaultProxyResolver;
import com.dravanix.service.composite.IServiceComposite;
import com.dravanix.service.http.Http5ComponentsHttpInvokerRequestExecutor;
import com.dravanix.util.Assert;
import com.dravanix.util.PathUtil;
import com.dravanix.util.ReflectionUtil;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ClassUtils;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.util.Timeout;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;

/**
 * Hands out service instances. Remote services become HttpInvoker proxies under the base URL,
 * while composite services are built locally by reflection.
 */
@Log4j2
public class ServiceFactory implements IServiceFactory {

	private static final long serialVersionUID = -9107527233346642378L;

	public static final String SERVICE_PATH = "/services/httpinvoker/"; //NON-NLS

	private String baseUrlString;
	private IClientContext clientContext;
	/**
	 * Not serialized, so it is null after deserialization and is rebuilt on the next call to
	 * getHttpInvokerRequestExecutor.
	 */
	private transient Http5ComponentsHttpInvokerRequestExecutor invoker;

	/**
	 * Creates a service factory for the given {@link IClientContext}.
	 *
	 * @param clientContext current context
	 */
	public ServiceFactory(final IClientContext clientContext) {
		// resolve the service base URL from the client context
		Assert.notNull(clientContext, "DRAVANIX client context must not be null!");
		Assert.notNull(clientContext.getConnectionDefinition(),
				"Connection in DRAVANIX client context must not be null!");
		final String baseUrl =
				clientContext.getConnectionDefinition().getBaseURL().toExternalForm();
		// All proxy URLs hang off this path, so it is computed once per factory.
		baseUrlString = PathUtil.mergePathParts(new String[] {baseUrl, SERVICE_PATH}, false);
		this.clientContext = clientContext;
	}

	/**
	 * Creates a service proxy for the chosen service.
	 *
	 * @param serviceInterface a {@link com.dravanix.service.IService}.
	 * @param baseUrl          the base string
	 * @param executor         the executor
	 * @param <T>              the type of the {@link com.dravanix.service.IService}.
	 * @return instance of service
	 * @see IServiceFactory#getServiceInstance(Class)
	 */
	public static <T extends IService> T createServiceInstance(
			final Class<T> serviceInterface, final String baseUrl,
			final HttpInvokerRequestExecutor executor) {
		// The last segment is the interface name without its leading "I", e.g. IKeyService gives
		// baseUrl + "/KeyService".
		final String serviceUrl =
				baseUrl + "/" + extractServiceNameFromServiceInterface(serviceInterface);
		final HttpInvokerProxyFactoryBean bean =
				new HttpInvokerProxyFactoryBean();
		bean.setServiceInterface(serviceInterface);
		bean.setServiceUrl(serviceUrl);
		bean.setHttpInvokerRequestExecutor(executor);
		// This must run after all setters, because it builds the proxy that getObject returns.
		bean.afterPropertiesSet();
		@SuppressWarnings("unchecked") final T service = (T) bean.getObject();
		log.info("Created service: {}", service);
		return service;
	}

	private static String extractServiceNameFromServiceInterface(
			final Class<? extends IService> serviceInterface) {
		String simpleName = serviceInterface.getSimpleName();
		// Only a leading "I" is stripped, and names without one are used as they stand.
		if (!simpleName.startsWith("I")) {
			return simpleName;
		}
		return simpleName.substring(1);
	}

	private <T extends IService> T createServiceInstance(final Class<T> serviceInterface) {
		final HttpInvokerRequestExecutor httpInvokerRequestExecutor =
				getHttpInvokerRequestExecutor();
		return createServiceInstance(serviceInterface, baseUrlString, httpInvokerRequestExecutor);
	}

	/**
	 * Gets or creates a new invoker and caches it to reduce instantiation count.
	 *
	 * @return instance of {@link Http5ComponentsHttpInvokerRequestExecutor}.
	 */
	private HttpInvokerRequestExecutor getHttpInvokerRequestExecutor() {
		// initialize invoker only once!
		if (invoker == null) {
			// Every proxy made by this factory shares this one client and executor.
			CloseableHttpClient client = clientContext.getHttpClient();

			final Integer connectionTimeout =
					DefaultProxyResolver.loadUserConnectionConfiguration(
									ClientContextImpl.getStaticConfigManager())
							.getConnectionTimeout();

			// A null or non-positive value keeps the executor's own defaults. For example, 30 sets
			// both connect and response timeouts to 30 seconds.
			if (connectionTimeout != null && connectionTimeout > 0) {
				RequestConfig requestConfig =
						RequestConfig.custom()
								.setConnectTimeout(Timeout.ofSeconds(connectionTimeout))
								.setResponseTimeout(Timeout.ofSeconds(connectionTimeout))
								.setContentCompressionEnabled(true)
								.setExpectContinueEnabled(true)
								.build();
				invoker = new Http5ComponentsHttpInvokerRequestExecutor(client, requestConfig);
			} else {
				invoker = new Http5ComponentsHttpInvokerRequestExecutor(client);
			}
		}
		return invoker;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T extends IService> T getServiceInstance(final Class<T> serviceInterface) {
		T service;
		// Composites are not remote, so no proxy is built; an implementation class is loaded and
		// instantiated in this JVM instead.
		if (IServiceComposite.class.isAssignableFrom(serviceInterface)) {
			Class<?> realClass = ReflectionUtil.getRealClass(serviceInterface);
			String name = realClass.getName();
			// for an interface, look up the implementation in the same package
			if (realClass.isInterface()) {
				String packageName = realClass.getPackage().getName();
				// Here the first character is always dropped. For example,
				// com.dravanix.service.delivery.IDeliveryComposite resolves to
				// com.dravanix.service.delivery.DeliveryCompositeImpl.
				String simpleName = realClass.getSimpleName().substring(1); // strip I
				final String implSimpleName = simpleName + "Impl";
				name = packageName + '.' + implSimpleName;
			}
			Class<?> implClass;
			try {
				implClass = Class.forName(name);
			} catch (ClassNotFoundException ex) {
				throw new IllegalArgumentException(
						"No class impl class found with name " + name
								+ ". Is it in the same package as the interface?", //NON-NLS
						ex);
			}
			// The implementation needs a constructor taking a single IClientContext, which
			// receives this factory's context.
			service =
					(T)
							ReflectionUtil.newInstanceWithType(
									implClass, new Object[] {clientContext}, new Class[] {IClientContext.class});
			log.debug("Loaded service: {}", ClassUtils.getSimpleName(service));
		} else {
			service = createServiceInstance(serviceInterface);
		}
		return service;
	}
}
