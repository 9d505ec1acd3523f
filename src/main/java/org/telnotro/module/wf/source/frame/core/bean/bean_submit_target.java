/*
 * Describes one submission target, with a sign type, target, target type and actor list, plus
 * child targets in next_submit_target, forming a tree. The no-argument constructor leaves every
 * field null, so callers fill the bean through the setters. getAllActors walks the tree
 * depth-first and returns the actors with no repeated actor id.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONObject;

import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;

//工作流流转对象
public class bean_submit_target extends BaseBean{
	
	private static final long serialVersionUID = 1373939630091606570L;
	//from engine
	private String signtype;//会签类别 null 正常 分发,可转办重定向到转办人,包括后续操作都要跟随 或签,自动将多个target合并为1
	private String target;//办理者
	private String targettype;//办理者类别
	private ArrayList<WFActorBean> targetactors;//办理者列表
	
	private String title;//流程标题
	private String unitid;//商户ID
	
	//子流程要提交的目标
	private ArrayList<bean_submit_target> next_submit_target;
	
	public bean_submit_target(){		
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
	
	@Override
	public HashMap<String, String> toMap() {
		return null;
	};
	
	public String getSigntype() {
		return signtype;
	}
	public void setSigntype(String signtype) {
		this.signtype = signtype;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTargettype() {
		return targettype;
	}
	public void setTargettype(String targettype) {
		this.targettype = targettype;
	}
	public ArrayList<WFActorBean> getTargetactors() {
		return targetactors;
	}
	public void setTargetactors(ArrayList<WFActorBean> targetactors) {
		this.targetactors = targetactors;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	
	public ArrayList<bean_submit_target> getNext_submit_target() {
		return next_submit_target;
	}

	public void setNext_submit_target(
			ArrayList<bean_submit_target> next_submit_target) {
		this.next_submit_target = next_submit_target;
	}

	/**
	 * Own targetactors are added first, then each child's getAllActors result, calling this method
	 * recursively. Each call uses its own id set, and this level's set also removes an id shared
	 * between siblings. For example, own [A] with children yielding [B] and [A,C] gives [A,B,C].
	 * The children must form a tree: a target reachable from itself would recurse until the stack
	 * overflows.
	 */
	public ArrayList<WFActorBean> getAllActors()
	{
		ArrayList<WFActorBean> actors = new ArrayList<WFActorBean>();
		Set<String> actormap = new HashSet<String>();
		if(this.targetactors!=null){
			for(int i=0;i<this.targetactors.size();i++)
			{
				WFActorBean actor = this.targetactors.get(i);
				String key = actor.getActorId();
				if(!actormap.contains(key))
				{
					actors.add(actor);
					actormap.add(key);
				}
			}	
		}
		
		// A null child list ends the recursion at this node.
		if(this.next_submit_target!=null){
			for(int i=0;i<this.next_submit_target.size();i++)
			{
				bean_submit_target submittarget = this.next_submit_target.get(i);
				ArrayList<WFActorBean> nextactors = submittarget.getAllActors();
				for(WFActorBean actor:nextactors)
				{
					String key = actor.getActorId();
					if(!actormap.contains(key))
					{
						actors.add(actor);
						actormap.add(key);
					}
				}
			}	
		}else{
			return actors;
		}
		
		return actors;
	}
}
