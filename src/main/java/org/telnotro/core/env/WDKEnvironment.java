/*
 * Keeps one environment per thread, holding typed contexts keyed by their type string and sharing
 * one trace id. Callers must call getEnvironment at the start of each unit of work: it empties the
 * thread's contexts and draws a new id, so contexts fetched earlier are no longer in the map.
 * getContext then builds a context lazily for "http", "service", "job" or "runnable", stamps it
 * with the current trace id and caches it. Later calls return that same instance until
 * removeContext or the next getEnvironment.
 */
package org.telnotro.core.env;

import java.util.LinkedHashMap;
import java.util.Map;

import org.telnotro.WDK;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.base.BaseContext;
import org.telnotro.core.env.base.BaseEnvironment;
import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.env.context.JobContext;
import org.telnotro.core.env.context.RunnableContext;
import org.telnotro.core.env.context.ServiceContext;

public class WDKEnvironment extends BaseEnvironment {
    
    private static WDKLogger logger = new WDKLogger(WDKEnvironment.class
            .getName());
    
    /**
     * initialValue runs once per thread on its first get, so each thread keeps and reuses a single
     * instance across getEnvironment calls rather than getting a new one.
     */
    private static final ThreadLocal<WDKEnvironment> currentEnvironment = new ThreadLocal<WDKEnvironment>() {
        
        @Override
        protected WDKEnvironment initialValue() {
            return new WDKEnvironment();
        }
        
    };
    
    /**
     * Keyed by each context's getType(), so at most one context of each type is held at a time.
     */
    protected Map<String, BaseContext> contexts = new LinkedHashMap<String, BaseContext>();
    
    /**
     * Copied into each context at creation, so a context made before a reset keeps the old id.
     */
    private String traceid;
    
    private WDKEnvironment() {
        
    }
    
    // Resets the thread's environment with a fresh trace id on every call
    public static WDKEnvironment getEnvironment() {
        WDKEnvironment curr = currentEnvironment.get();
        curr.contexts.clear();
        curr.traceid = WDK.getUUID();
        return curr;
    }
    
    /**
     * Lookup uses the exact type string; a repeated call with the same string returns the cached
     * context, not a new one.
     */
    public BaseContext getContext(String contextType) {
        BaseContext ctx = contexts.get(contextType);
        if (ctx == null) {
            if ("http".equals(contextType)) {
                ctx = new HttpContext(traceid);
            } else if ("service".equals(contextType)) {
                ctx = new ServiceContext(traceid);
            } else if ("job".equals(contextType)) {
                ctx = new JobContext(traceid);
            } else if ("runnable".equals(contextType)) {
                ctx = new RunnableContext(traceid);
            }
            setContext(ctx);
        }
        return ctx;
    }
    
    /**
     * Replaces any context already stored under the same type.
     */
    public void setContext(BaseContext context) {
        contexts.put(context.getType(), context);
    }
    
    public BaseContext removeContext(BaseContext context) {
        return removeContext(context.getType());
    }
    
    public BaseContext removeContext(String contextType) {
        return contexts.remove(contextType);
    }
    
    public HttpContext getHTTPContext() {
        return (HttpContext) this.getContext("http");
    }
    
    public ServiceContext getServiceContext() {
        return (ServiceContext) this.getContext("service");
    }
    
}
