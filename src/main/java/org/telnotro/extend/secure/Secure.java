/*
 * Checks the wdk.lic license file under WDKCore.CFG_ROOT: it decodes the file from Base64 into
 * JSON, matches its machine code against the one computed from this host's hardware, then checks
 * the current time against optional start and end times. verifyLic returns true only when every
 * check passes; any exception becomes false.
 */
package org.telnotro.extend.secure;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.telnotro.WDKCore;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uBase64;
import org.telnotro.extend.secure.hardware.HardWare;

public class Secure
{
	public static WDKLogger logger=new WDKLogger(Secure.class.getName());
	public static boolean verifyMachineCode(String machineCode)
	{
		boolean isok=false;
		String _mcode=HardWare.getMachineCode();
		logger.debug("【本机机器码】："+"["+_mcode+"]");
		if(_mcode.equals(machineCode))
		{
			isok=true;
		}
		return isok;
	}
	public static boolean verifyLic()
	{
		boolean isSuccess = false;
		try 
		{
				File f = new File(WDKCore.CFG_ROOT + "/wdk.lic");
				if (f.exists())
				{
					// The file length goes through Integer.parseInt, so a file beyond int range
					// throws and is reported as an invalid license.
					byte[] bytes = new byte[Integer.parseInt(Long.toString(f.length()))];
					InputStream in = new FileInputStream(f);
					in.read(bytes);
					in.close();
					Format fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strLic=new String(uBase64.decode(bytes));
					JSONObject jLic=JSONObject.fromObject(strLic);
					// json-lib's getString throws when a key is absent, so a file without
					// starttime, endtime, lictype or machinecode ends in the catch block.
					String strStarttime=jLic.getString("starttime");
					String strEndtime=jLic.getString("endtime");
					//授权文件中必须包含lictype，缺少时视为非法授权文件
					jLic.getString("lictype");
					String machinecode=jLic.getString("machinecode");
					long starttime = 0, endtime = 0;
					// An empty start or end time leaves the bound at 0, which the checks below
					// treat as no bound.
					if (strStarttime != null && !"".equals(strStarttime)) {
						starttime = ((Date) fm.parseObject(strStarttime)).getTime();
					} else {
						starttime = 0;
					}
					if (strEndtime != null && !"".equals(strEndtime)) {
						endtime = ((Date) fm.parseObject(strEndtime)).getTime();
					} else {
						endtime = 0;
					}
					isSuccess=verifyMachineCode(machinecode);
					if(!isSuccess)
					{
						logger.warn("【WDK】-【授权码校验】：机器码不正确");
					}
					if (isSuccess) {
						// Bounds are inclusive: with starttime 1000 and endtime 2000 in
						// milliseconds, currtime 1000 and 2000 both pass, 2001 fails.
						long currtime = new Date().getTime();
						if (0 != starttime) {
							if (currtime >= starttime) {
								isSuccess = true;
							} else {
								isSuccess = false;
								logger.warn("【WDK】-【授权码校验】：当前授权码未到启用时间");
							}
						}
						if (isSuccess && 0 != endtime) {
							if (currtime <= endtime) {
								isSuccess = true;
							} else {
								isSuccess = false;
								logger.warn("【WDK】-【授权码校验】：当前授权码已失效");
							}
						}
					}
				} 
				else
				{
					logger.info("【WDK】-【授权码校验】：未发现授权文件wdk.lic");
					isSuccess = false;
				}
		}
		catch (Exception e) 
		{
			logger.info("【WDK】-【授权码校验】：非法的授权文件，请联系系统管理员");
			isSuccess = false;
		}
		return isSuccess;
	}
}
