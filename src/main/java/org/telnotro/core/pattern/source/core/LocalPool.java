/*
 * In-process registry that maps a provider's group, interface name and version to its target
 * object, and looks targets up by those same three keys. One static three-level map is shared by
 * every instance, and getInst hands out a lazily created singleton. register and getTarget both
 * synchronize on that map. Entries are only ever added or replaced here, never removed.
 */
package org.telnotro.core.pattern.source.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.telnotro.core.pattern.source.base.BasePool;
import org.telnotro.core.pattern.source.impl.local.LocalProviderBean;

public class LocalPool extends BasePool {

	// group -> interface -> version -> target
	private static HashMap<String, HashMap<String, HashMap<String, Object>>> POOLS = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
	private static LocalPool inst;
	
	/**
	 * Synchronized so that two concurrent first calls still create only one instance.
	 */
	public static synchronized LocalPool getInst(){
		if(inst==null){
			inst = new LocalPool();
		}
		return inst;
	}
	
	/**
	 * Sums the version-map sizes across every group and interface; for example, group g with
	 * interface A at versions 1.0 and 2.0 plus interface B at 1.0 gives 3.
	 */
	public int size(){
		int count =0;
		Iterator it = POOLS.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			HashMap<String, HashMap<String, Object>> groupMap=(HashMap<String, HashMap<String, Object>>) entry.getValue();
			Iterator it1 = groupMap.entrySet().iterator();
			while(it1.hasNext()){
				Map.Entry interfaceEntry = (Map.Entry) it1.next();
				HashMap<String, Object> versionMap=(HashMap<String, Object>) interfaceEntry.getValue();
				count+=versionMap.size();
			}
		}
		return count;
	}
	
	/**
	 * Only the top map is read-only; the nested maps it returns are the pool's live ones.
	 */
	public Map<String,HashMap<String, HashMap<String, Object>>> getPoolsMap(){
		return Collections.unmodifiableMap(POOLS);
	}
	

	@Override
	public void register(LocalProviderBean providerBean,String url) {
		if(providerBean==null){
			return;
		}
		String serviceGroup = providerBean.getGroup();
		String serviceInterface = providerBean.getInterfaceClass();
		String serviceVersion = providerBean.getVersion();
		Object target = providerBean.getTarget();
		if(target==null){
			return;
		}
		// Missing group and interface levels are created inside the lock, so two registrations
		// under a new group end up in one shared map.
		synchronized(POOLS){ 
			HashMap<String,HashMap<String,Object>> groupMap;
			if (POOLS.containsKey(serviceGroup)) {
				groupMap = POOLS.get(serviceGroup);
			} else {
				groupMap = new HashMap<String,HashMap<String,Object>>();
				POOLS.put(serviceGroup, groupMap);
			}
					
			HashMap<String,Object> interfaceNameMap;
			if(groupMap.containsKey(serviceInterface)){
				interfaceNameMap = groupMap.get(serviceInterface);
			}else{
				interfaceNameMap = new HashMap<String,Object>();
				groupMap.put(serviceInterface, interfaceNameMap);
			}
			
			interfaceNameMap.put(serviceVersion, target);
		}
	}

	@Override
	public void unregister(LocalProviderBean providerBean) {}

	@Override
	public Object getTarget(String group, String interfaceName, String version) {
		// Same lock as register, so a lookup never reads a map being changed.
		synchronized(POOLS){
			if(POOLS.containsKey(group)){
				HashMap<String,HashMap<String,Object>> groupMap = POOLS.get(group);
				if(groupMap.containsKey(interfaceName)){
					HashMap<String,Object> interfaceNameMap = groupMap.get(interfaceName);
					return interfaceNameMap.get(version);
				}else{
					return null;
				}
			}else{
				return null;
			}
		}
	}

	@Override
	public String getUrl(LocalProviderBean providerBean) {
		return null;
	}
}
