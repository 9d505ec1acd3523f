/*
 * Holds one filter's settings: the Spring bean name, the raw URL patterns, exclusions, and a regex
 * built from the URL patterns when they are set.
 */
package org.telnotro.core.channel.web.filter;

public class WDKFilterBean {
	private String name;
	
	private String url_pattern;
	
	private String exclusions;
	
	private String patterns;
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	//将逗号分隔的通配符地址转换为正则表达式
	public void setUrl_pattern(String url_pattern) {
		this.url_pattern = url_pattern;
		
		String target = this.url_pattern.replaceAll("[.]", "[.]");
		
		target = target.replaceAll("[*]", ".*");
		
		String[] urls = target.split(",");
		
		this.patterns = new String();
		for(int i=0; i < urls.length;i++) {
			if(i > 0) {
				this.patterns += "|";
			}
			this.patterns += urls[i] + "$";
		}
	}

	public String getExclusions() {
		return exclusions;
	}

	public void setExclusions(String exclusions) {
		this.exclusions = exclusions;
	}
	
	public String getPatterns() {
		return this.patterns;
	}


}
