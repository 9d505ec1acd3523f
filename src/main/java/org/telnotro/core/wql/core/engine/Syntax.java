/*
 * Runs a list of WQL code lines by scanning them once. Each block keyword pushes its line onto a
 * shared stack, and its matching END keyword pops the lines back to the opening line into an IWQL
 * object built from the keyword name. A nested block is wrapped as an object and pushed back, so
 * the outer block receives it, while cmdstack keeps the outer command to resume. Assignments, DUMP
 * and ERROR outside any block run at once, and entries left on the stack at the end make exec
 * return false.
 */
package org.telnotro.core.wql.core.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.wql.core.engine.object.WO;
import org.telnotro.core.wql.core.engine.syntax.IWQL;
import org.telnotro.core.wql.core.engine.syntax.wqlAssign;
import org.telnotro.core.wql.core.engine.syntax.wqlDUMP;
import org.telnotro.core.wql.core.engine.syntax.wqlERROR;

/**
 * <p>Title: Syntax</p>
 * 
 * <p>Description: wql命令处理</p>
 * 
 */
public class Syntax {

	public static WDKLogger logger = new WDKLogger(Syntax.class.getName());
	
	private WO wo;  //这只是一个引用
	
	/**
	 * Holds raw String lines mixed with prebuilt IWQL objects; only String entries can mark where
	 * a block starts when it is popped.
	 */
	Stack stack = new Stack();  //保存处理过程中的代码
	Stack<String> cmdstack = new Stack<String>();  //保存命令字
	
	//关键字
	public static ArrayList KEYWORD = new ArrayList();
	public static ArrayList SINGWORD = new ArrayList();
	
	static {
		KEYWORD.add("SELECT");KEYWORD.add("ENDSELECT");
		KEYWORD.add("INSERT");KEYWORD.add("ENDINSERT");
		KEYWORD.add("UPDATE");KEYWORD.add("ENDUPDATE");
		KEYWORD.add("DELETE");KEYWORD.add("ENDDELETE");
		KEYWORD.add("EXECSQL");KEYWORD.add("ENDEXECSQL");
		KEYWORD.add("IF");KEYWORD.add("ENDIF");
		KEYWORD.add("CALLWQL");KEYWORD.add("ENDCALLWQL");
		KEYWORD.add("CALLJAVA");KEYWORD.add("ENDCALLJAVA");
		KEYWORD.add("CALLPROC");KEYWORD.add("ENDCALLPROC");
		KEYWORD.add("QUERY");KEYWORD.add("ENDQUERY");
		KEYWORD.add("PAGEQUERY");KEYWORD.add("ENDPAGEQUERY");
		KEYWORD.add("LOOP");KEYWORD.add("ENDLOOP");
		KEYWORD.add("WHILE");KEYWORD.add("ENDWHILE");
		
		SINGWORD.add("DUMP");
		SINGWORD.add("ERROR");
	}
	
	public static final String UNIONSTR = "UNIONSTR";
	
	/**
	 * 逐行扫描wql代码列表，并放入堆栈中
	 * 关键字块在遇到对应的ENDxxxx时处理，
	 * 不在任何块中的变量赋值、DUMP、ERROR语句立即执行
	 * 
	 * @param wqlcontent
	 * @return 关键字全部封闭且执行成功时返回true
	 */
	public boolean exec(WO wo,ArrayList wqlcontent){
		boolean isSuccess = false;
		this.wo = wo;
		
		String cmd = "";  //记录当前的命令，执行endxxxx时需要清空
		Iterator it = wqlcontent.iterator();
		while(it.hasNext()){
			
			String wql = (String)it.next();
			
			String wqlarr[] = wql.split(" ");
			String cmdname = wqlarr[0].toUpperCase();
			
			if(KEYWORD.contains(cmdname)){
				
				// A SELECT inside SELECT, INSERT, UPDATE or DELETE opens no block; the SUB prefix
				// also keeps the line from starting with SELECT, so the pop at ENDSELECT does not
				// stop on it.
				if("SELECT".equals(cmdname) 
						&& ("SELECT".equals(cmd)
								|| "DELETE".equals(cmd)
								|| "INSERT".equals(cmd)
								|| "UPDATE".equals(cmd) )){
					stack.push("SUB" + wql);  //在SELECT子句前加SUB标识，供selectwql识别
					continue;
				}
				
				if(cmdname.startsWith("END")){
					
					stack.push(wql);
					// Example: in IF … LOOP … ENDLOOP, opening LOOP pushed IF onto cmdstack, so at
					// ENDLOOP the LOOP lines become one object and cmd returns to IF.
					if(cmdstack.size()>0){
						//嵌套的关键字结束，将其代码封装为对象放回堆栈，由外层命令执行
						IWQL iwql = getWQLObject(wql);
						stack.push(iwql);
						cmd = cmdstack.pop();
					}else{
						//执行代码
						cmd = "";
						// An outermost block runs immediately, and a failure stops the scan;
						// clearing cmd makes the following lines count as outside any block.
						isSuccess = exec(wql);
						if(!isSuccess){
							return false;
						}
					}
				}else{
					// Only a non-empty cmd is saved, so cmdstack depth is one less than the
					// current nesting depth.
					if(!"".equals(cmd)){
						cmdstack.push(cmd);
					}
					cmd = cmdname;
					stack.push(wql);
				}
			}else if(SINGWORD.contains(cmdname)){
							
				ArrayList ls = new ArrayList();
				ls.add(wql);
				
				//单句命令，生成对象后入堆栈
				IWQL iwql = null;
				if("ERROR".equals(cmdname)){
					iwql = new wqlERROR();
				}else if("DUMP".equals(cmdname)){
					iwql = new wqlDUMP();
				}
				iwql.setWQL(wo, wql, ls);
				if("".equals(cmd)){
					//不在块中则立即执行，ERROR 停止执行
					if(!iwql.exec(-1)){
						return false;
					}
				}else{
					stack.push(iwql);
				}
				
			}else if(wqlarr.length > 1 && "=".equals(wqlarr[1])){
				
				//变量赋值，需要判断是否是SELECT QUERY的结果集
				if("".equals(cmd)){
					
					//变量赋值则立即执行
					IWQL iwql = new wqlAssign();
					iwql.setWQL(wo, wql, null);
					iwql.exec(-1);
					
				}else if("IF".equals(cmd)  //其它命令，需要入堆栈
						|| "LOOP".equals(cmd)
						|| "WHILE".equals(cmd)){
					
					IWQL iwql = new wqlAssign();
					iwql.setWQL(wo, wql, null);
					stack.push(iwql);
				}else{
					//结果集
					stack.push(wql);
				}
			}else{
				
				if(!"".equals(wql)){  //跳过空行
					stack.push(wql);
				}
			}
		}
		
		logger.debug("cmdstack size:" + cmdstack.size());
		logger.debug("stack size:" + stack.size());
		
		// Every closed block removes its lines, so any leftover entry means a keyword never met
		// its END line.
		if(this.stack.size()>0){
			logger.errorWithNoException("wql代码中存在关键字未封闭，请检查！");
			logger.debug(stack.toString());
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 取出堆栈中的元素
	 * 
	 * 传入endcmd
	 * 获得其对应的操作类型
	 * 实例化WQL对象，设置wo、cmdline、cmdlines
	 * 返回该对象，不执行
	 * 
	 * @param endCmd
	 * @return
	 */
	private IWQL getWQLObject(String endCmd){
		
		ArrayList ls = new ArrayList();
		
		// Dropping the first three characters turns an END keyword into its start keyword, e.g.
		// ENDLOOP gives LOOP.
		String startCmd = endCmd.substring(3,endCmd.length());
		
		String cmdLine = "";
		
		while(stack.size()>0){
			
			Object o = stack.pop();
			
			// Inserting at index 0 restores source order, with the opening line first and the END
			// line last.
			ls.add(0,o);
			
			if("java.lang.String".equals(o.getClass().getName())){
				cmdLine = (String)o;
				if(cmdLine.startsWith(startCmd)){
					break;
				}
			}
		}
		
		IWQL iwql = IWQL.newInstance(startCmd);
		iwql.setWQL(wo, cmdLine, ls);
		
		return iwql;
	}
	
	/**
	 * 执行堆栈中的元素
	 * 
	 * 传入endcmd
	 * 获得其对应的操作类型
	 * 实例化WQL对象，设置wo、cmdline、cmdlines
	 * 并按代码顺序执行
	 * 
	 * @param endCmd
	 * @return
	 */
	private boolean exec(String endCmd){
		
		ArrayList ls = new ArrayList();
		
		String startCmd = endCmd.substring(3,endCmd.length());
		
		String cmdLine = "";
		
		while(stack.size()>0){
			
			Object o = stack.pop();
			
			ls.add(0,o);
			
			if("java.lang.String".equals(o.getClass().getName())){
				cmdLine = (String)o;
				if(cmdLine.startsWith(startCmd)){
					// Besides the prefix test, the first word must equal the keyword ignoring
					// case, so for QUERY a line starting QUERYX is passed over and the scan goes
					// on.
					if(cmdLine.split(" ")[0].equalsIgnoreCase(startCmd)){
						break;
					}
				}
			}
		}
		
		IWQL iwql = IWQL.newInstance(startCmd);
		iwql.setWQL(wo, cmdLine, ls);
		
		return iwql.exec(-1);
	}
}
