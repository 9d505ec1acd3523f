package org.telnotro.core.pattern;

import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.WDKService;

/** Test service: registered by the scan in group wdk. */
@WDKService(name = "test.echo", target = "org.telnotro.core.pattern.EchoServiceImpl", group = "wdk")
public interface EchoService {

	ServiceResultBean echo(ServiceContext ctx, String text);

	String upper(String text);
}
