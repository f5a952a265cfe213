/*
 * Base for wrapper DTOs that need Spring beans. Spring injects the ApplicationContext when the
 * subclass is a bean, and XmlTransient keeps the context out of JAXB output.
 */
package com.mitatix.apigateway.wrapper;

import javax.xml.bind.annotation.XmlTransient;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class BaseWrapper implements ApplicationContextAware {

	@XmlTransient
	protected ApplicationContext context;

	@Override
	public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;

	}

}
