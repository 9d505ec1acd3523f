/*
 * Routes each HTTP request through the configured sub-filters whose URL pattern matches the
 * request path, then on to the container's own chain. init creates one BaseFilter per entry of
 * WDKScan.getFilters() and stores it in filtersMap under the same key. doFilter walks those
 * entries again, tests each pattern, and collects the matching instances. A fresh
 * VirtualFilterChain then runs them in that order. destroy releases every instance, so init must
 * have run before doFilter or destroy.
 */
package org.telnotro.core.channel.web.filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnotro.core.base.BaseFilter;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.channel.web.servlet.ParameterRequestWrapper;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.spring.annotation.scan.WDKScan;

/** 
 * 检测是否有用过滤器，如果有则调用
 */
public class WDKBaseFilter implements Filter {
	private static WDKLogger logger = new WDKLogger(WDKBaseFilter.class.getName());
	
	/**
	 * Filter instances keyed exactly like WDKScan.getFilters(); created in init and read by
	 * doFilter and destroy.
	 */
	private Map<String, BaseFilter> filtersMap;


	@Override
	public void destroy() {
		Iterator<Map.Entry<String, BaseFilter>> it = filtersMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, BaseFilter> entry = it.next();
			entry.getValue().destroy();
		}
	}

	
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		
		// The wrapper gets a new HashMap with the same entries rather than the container's own
		// parameter map.
		Map<String, String[]> req_m = new HashMap<String, String[]>(req.getParameterMap());
		
		HttpServletRequest request = new ParameterRequestWrapper((HttpServletRequest) req, req_m);
		HttpServletResponse response = (HttpServletResponse) resp;
		
		//取得请求的URI
		String url = request.getRequestURI();
		//对URI进行处理
		//去掉参数
		if(-1 != url.indexOf("?")) {
			// Example: "/app/a.do?x=1" becomes "/app/a.do".
			url = url.substring(0,url.indexOf("?"));
		}

		// Matched filters run in the iteration order of WDKScan.getFilters(), so that map decides
		// their order.
		List<BaseFilter> filters = new ArrayList<BaseFilter>();
		Iterator<Map.Entry<String, WDKFilterBean>> it = WDKScan.getFilters().entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, WDKFilterBean> entry = it.next();
			WDKFilterBean wfb = entry.getValue();
			//匹配
			Pattern p = Pattern.compile(wfb.getPatterns());
			Matcher m = p.matcher(url);
			// find() with the trailing "$" in each alternative means the pattern only has to match
			// at the end of the path. For example, ".*[.]do$" matches "/app/x.do".
			if(m.find()) {
				// Uses the instance init stored under the same key, so no filter is created per
				// request.
				filters.add(filtersMap.get(entry.getKey()));
			}
		}
		
		// A new chain is built per request because VirtualFilterChain keeps a mutable position.
		new VirtualFilterChain(chain, filters).doFilter(request, response);
	}

	@Override
	public void init(FilterConfig fFilterConfig) throws ServletException {
		filtersMap = new HashMap<String, BaseFilter>(); 
		
		//取所有的过滤器
		//初始化所有的过滤器
		Iterator<Map.Entry<String, WDKFilterBean>> it = WDKScan.getFilters().entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, WDKFilterBean> entry = it.next();
			WDKFilterBean wfb = entry.getValue();
			// The Spring bean is looked up by the configured name and must be a BaseFilter,
			// otherwise the cast fails.
			BaseFilter bf = (BaseFilter)SpringContext.getBean(wfb.getName());
			bf.init(wfb);
			filtersMap.put(entry.getKey(), bf);
		}
	}
	
    /**
     * Runs the matched filters one after another, each getting this chain back. It passes to the
     * original chain once all have run.
     */
    private static class VirtualFilterChain implements FilterChain  
    {  
      
        private final FilterChain originalChain;  
      
        private final List<? extends BaseFilter> additionalFilters;  
      
        private int currentPosition = 0;  
      
        public VirtualFilterChain(FilterChain chain, List<? extends BaseFilter> additionalFilters)   
        {  
            this.originalChain = chain;  
            this.additionalFilters = additionalFilters;  
        }  
      
        @Override
        public void doFilter(final ServletRequest request,   
                             final ServletResponse response) throws IOException, ServletException   
        {  
            // With 2 filters, the first call runs filter 0 and moves the position to 1. Filter 0
            // calling the chain runs filter 1 and moves it to 2. The next call reaches the
            // original chain. A filter that never calls the chain stops the request there.
            if (this.currentPosition == this.additionalFilters.size())   
            {  
                this.originalChain.doFilter(request, response);  
            }   
            else   
            {  
                // The position is advanced before the call, so a re-entrant call from the filter
                // sees the next index.
                this.currentPosition++;  
                BaseFilter nextFilter = this.additionalFilters.get(this.currentPosition - 1);  
                nextFilter.doFilter(request, response, this);  
            }  
        }  
    } 

}
