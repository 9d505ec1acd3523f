package org.telnotro.module.wf.mount;

/**
 * Every method here always throws a checked Exception with a coded message and never returns
 * normally, so a call marks the point where an operation is refused.
 */
public class WFError {

	/**
	 * 流程启动之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeProcessStart() throws Exception {
		throw new Exception("【ERROR101】：流程不能开启，请联系系统管理员");
	}

	/**
	 * 流程结束之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeProcessEnd() throws Exception {
		throw new Exception("【ERROR102】：流程不能关闭，请联系系统管理员");
	}

	/**
	 * 流程挂起之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeProcessSuspend() throws Exception {
		throw new Exception("【ERROR103】：流程不能挂起，请联系系统管理员");
	}

	/**
	 * 流程恢复之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeProcessResume() throws Exception {
		throw new Exception("【ERROR104】：流程不能恢复，请联系系统管理员");
	}

	/**
	 * 流程删除之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeProcessRemove() throws Exception {
		throw new Exception("【ERROR105】：流程不能删除，请联系系统管理员");
	}

	/**
	 * 流程移动之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeProcessMove() throws Exception {
		throw new Exception("【ERROR106】：流程不能迁移，请联系系统管理员");
	}

	/**
	 * 自定义环节执行之前监听器
	 * 
	 * @param nodename
	 *            环节名称
	 * @throws Exception
	 */
	public static void beforeCustom(String nodename) throws Exception {
		// nodename is concatenated as given; a null name prints as "null".
		throw new Exception("【ERROR107】：自动环节【" + nodename + "】执行失败，请联系系统管理员");
	}

	/**
	 * 规则环节执行之前监听器
	 * 
	 * @param nodename
	 *            环节名称
	 * @throws Exception
	 */
	public static void beforeDecision(String nodename) throws Exception {
		throw new Exception("【ERROR108】：判断环节【" + nodename + "】执行失败，请联系系统管理员");
	}

	/**
	 * 分支环节执行之前监听器
	 * 
	 * @param nodename
	 *            环节名称
	 * @throws Exception
	 */
	public static void beforeFork(String nodename) throws Exception {
		throw new Exception("【ERROR109】：分支环节【" + nodename + "】执行失败，请联系系统管理员");
	}

	/**
	 * 聚合环节执行之前监听器
	 * 
	 * @param nodename
	 *            环节名称
	 * @throws Exception
	 */
	public static void beforeJoin(String nodename) throws Exception {
		// This message uses code ERROR109, the same code as beforeFork, so the code alone does not
		// separate fork from join failures.
		throw new Exception("【ERROR109】：聚合环节【" + nodename + "】执行失败，请联系系统管理员");
	}

	/**
	 * 任务分配之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeTaskAssign() throws Exception {
		throw new Exception("【ERROR110】：任务分配失败，请联系系统管理员");
	}

	/**
	 * 任务领取之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeTaskGet() throws Exception {
		throw new Exception("【ERROR111】：任务领取失败，请联系系统管理员");
	}

	/**
	 * 任务领退之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeTaskReturn() throws Exception {
		throw new Exception("【ERROR112】：任务领退失败，请联系系统管理员");
	}

	/**
	 * 任务推进之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeTaskNext() throws Exception {
		throw new Exception("【ERROR113】：任务推进失败，请联系系统管理员");
	}

	/**
	 * 任务追回之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeTaskRecover() throws Exception {
		throw new Exception("【ERROR114】：任务追回失败，请联系系统管理员");
	}

	/**
	 * 任务回退之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeTaskPre() throws Exception {
		throw new Exception("【ERROR115】：任务回退失败，请联系系统管理员");
	}

	/**
	 * 任务特送之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeTaskFree() throws Exception {
		throw new Exception("【ERROR116】：任务特送失败，请联系系统管理员");
	}

	/**
	 * 委托摄制环节之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeDepute() throws Exception {
		throw new Exception("【ERROR117】：委托摄制失败，请联系系统管理员");
	}

	/**
	 * 任务抄送之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeCC() throws Exception {
		throw new Exception("【ERROR118】：任务抄送失败，请联系系统管理员");
	}

	/**
	 * 任务阅办之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeRead() throws Exception {
		throw new Exception("【ERROR119】：任务阅办失败，请联系系统管理员");
	}

	/**
	 * 任务交办之前监听器
	 * 
	 * @throws Exception
	 */
	public static void beforeAssign() throws Exception {
		throw new Exception("【ERROR120】：任务交办失败，请联系系统管理员");
	}
}
