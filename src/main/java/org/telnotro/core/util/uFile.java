package org.telnotro.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * 文件工具类,实现文件的服务方法
 */
public class uFile {
	/**
	 *定义Log
	 */
	private static Logger logger = Logger.getLogger(uFile.class.getName());  
	/**
	 * 删除文件
	 * 
	 * @param strFileNameAndPath 文件路径和名称
	 * @return boolean
	 */
	public static boolean deleteFile(String strFileNameAndPath) throws Exception {
		// Returns false when the path does not exist. A directory path is also passed to
		// File.delete, which only succeeds on an empty directory.
		boolean lb_ret = false;
		File file = new File(strFileNameAndPath);
		if (file.isFile()) {
		} else {
		}
		// 路径存在则进行删除
		if (file.exists()) {
			lb_ret = file.delete();
		}
		return lb_ret;
	}
	
	/**
	 * 删除目录-空目录
	 * @param strPath 目录路径以及目录名称
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean deleteDir(String strPath) throws Exception {
		boolean lb_ret = false;
		File file = new File(strPath);
		// 目录路径以及目录名称
		if (file.exists() && file.isDirectory()) {
			// 如果存在此文件并且该文件为文属于目录
			lb_ret = file.delete();
		}
		return lb_ret;
	}
	/**
	 * 删除文件或目录,包括其所有子目录和子文件
	 * @param file 文件名称 含全路径
	 * @return boolean
	 */
	public static boolean delete(String file) throws Exception {
		File f= new File(file);
		return delete(f);
	}
	/**
	 * 删除文件或目录,包括其所有子目录和子文件
	 * @param file 文件
	 * @return boolean
	 */
	public static boolean delete(File file) throws Exception {
		boolean ret = false;
		// A missing path or null counts as already deleted and returns true.
		if(file!=null && file.exists()){
			if (file.isFile()) {
				ret = file.delete(); //如果是文件，直接删除
			}else if(file.isDirectory()){
				File[]files = file.listFiles();
				// Children go first because File.delete cannot remove a non-empty directory. Their
				// results are ignored, so a failed child shows up only as a false result from
				// deleting the directory itself.
				for(int i=0;i<files.length; i++){
					delete(files[i]); //递归删除
				}
				ret=  file.delete(); //删除自身
			}
		}else{
			ret=true;
		}
		return ret;
	}
	
	/**
	 * 保存文本文件
	 * 
	 * @param strFileNameAndPath 文件路径和名称
	 * @param strFileContent 文件内容字符串
	 * @return boolean
	 */
	public static boolean saveTextFile(String strFileNameAndPath, String strFileContent) throws Exception {
		// Uses UTF-8 unless an encoding is given.
		return saveTextFile(strFileNameAndPath, strFileContent, "UTF-8");
	}

	/**
	 * 保存文本文件
	 * 
	 * @param strFileNameAndPath 文件路径和名称
	 * @param strFileContent 文件内容字符串
	 * @param encode 编码
	 * @return boolean
	 */
	public static boolean saveTextFile(String strFileNameAndPath, String strFileContent, String encode) throws Exception {
		// Any existing file is removed and recreated, so only the new content remains.
		File file = new File(strFileNameAndPath);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		FileOutputStream fileWrite = new FileOutputStream(strFileNameAndPath);
		fileWrite.write(strFileContent.getBytes(encode));
		fileWrite.flush();
		fileWrite.close();	
		return true;
	}
	/**
	 * 写入文本文件
	 * @param strFileNameAndPath 文件路径和名称
	 * @param strFileContent 文件内容字符串
	 * @return String
	 */
	public static String writeTextFile(String strFileNameAndPath, String strFileContent) throws Exception {
		//定义行数统计变量
		String strLogRowCount = "";
		//创建File类型描述文件的对象
		File file = new File(strFileNameAndPath);
		//判断该文件对象的父对象是否存在
		if (!file.getAbsoluteFile().getParentFile().exists()) {
			//创建文件不存在则创建目录
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		//判断该文件是否存在,如果不存在则直接加内容
		if(!file.exists()){
			//创建文件
			file.createNewFile();
		}
		//覆盖模式
		FileOutputStream fileWrite = new FileOutputStream(strFileNameAndPath, false);
		
		// Every write ends with a newline. The bytes use the platform default charset, and the
		// result is always the empty string.
		strFileContent = strFileContent + "\n"; //增加换行
		//将新记录写入文件内
		fileWrite.write(strFileContent.getBytes());
		//刷新输出流
		fileWrite.flush();
		//关闭文件流
		fileWrite.close();
		//返回行数
		return strLogRowCount;
	
	} 
		
	/**
	 * 添加文本文件
	 * @param strFileNameAndPath 文件路径和名称
	 * @param strFileContent 文件内容字符串
	 * @return String
	 * @throws Exception
	 */
	public static String appendTextFile(String strFileNameAndPath, String strFileContent)  throws Exception{
		//定义行数统计变量
		String strLogRowCount = "";
		//创建File类型描述文件的对象
		File file = new File(strFileNameAndPath);
		//判断该文件是否存在,如果不存在则直接加内容
		if(!file.exists()){
			//创建文件
			file.createNewFile();
		}
		// Opens in append mode, so the new line is added after any existing content. The bytes use
		// the platform default charset.
		FileOutputStream fileWrite = new FileOutputStream(strFileNameAndPath, true);
		//追加模式
		
		strFileContent = strFileContent + "\n"; //增加换行
		//将新记录写入文件内
		fileWrite.write(strFileContent.getBytes());
		//刷新输出流
		fileWrite.flush();
		//关闭文件流
		fileWrite.close();
		//返回行数
		return strLogRowCount;
	
	} 
	/**
	 * 添加文本文件
	 * @param strFileNameAndPath 文件全路径名称
	 * @param strFileContent 文件内容字符串
	 * @param encoding 编码
	 * @return String
	 * @throws Exception
	 */
	public static String appendTextFile(String strFileNameAndPath, String strFileContent,String encoding)  throws Exception{
		//定义行数统计变量
		String strLogRowCount = "";
		//创建File类型描述文件的对象
		File file = new File(strFileNameAndPath);
		//判断该文件是否存在,如果不存在则直接加内容
		if(!file.exists()){
			//创建文件
			file.createNewFile();
		}
		FileOutputStream fileWrite = new FileOutputStream(strFileNameAndPath, true);
		//追加模式
		strFileContent = strFileContent + "\n"; //增加换行
		//将新记录写入文件内
		fileWrite.write(strFileContent.getBytes(encoding));
		//刷新输出流
		fileWrite.flush();
		//关闭文件流
		fileWrite.close();
		//返回行数
		return strLogRowCount;
	
	} 

	/**
	 * 其它,创建文本文件
	 * @param strFileNameAndPath 文件路径和名称
	 * @return String
	 * @throws Exception
	 */
	public static String CreateTextFile(String strFileNameAndPath) throws Exception{
		//定义行数统计变量
		String strLogRowCount = "";
		//创建File类型描述文件的对象
		File file = new File(strFileNameAndPath);
		//判断该文件是否存在,如果不存在则创建
		if(!file.exists()){
			//创建文件
			file.createNewFile();
		}
		//返回行数
		return strLogRowCount;
	}
	
	/**
	 * 复制文件内容
	 * @param strSourceFileName 源文件路径和名称 	
	 * @param strTargetFileName 目标文件路径和名称
	 * @return String
	 * @throws Exception
	 */
	public static String CopyFile(String strSourceFileName, String strTargetFileName) throws Exception{
		//定义行数统计变量
		String strLogRowCount = "";

		// The source is fully read and closed before the target is opened, so the target may be
		// the same path without losing the data.
		FileInputStream fileIn = new FileInputStream(strSourceFileName); 
		byte[] data = new byte[fileIn.available()]; 
		fileIn.read(data); 
		fileIn.close(); 
		FileOutputStream fileOut = new FileOutputStream(strTargetFileName); 
		fileOut.write(data); 
		fileOut.close(); 
		//返回行数
		return strLogRowCount;
	}
	/**
	 * 复制文件内容
	 * @param sourceFile 源文件对象 	
	 * @param strTargetFileName 目标文件路径和名称
	 * @return String
	 * @throws Exception
	 */
	public static String CopyFile(File sourceFile, String strTargetFileName) throws Exception{
		//定义行数统计变量
		String strLogRowCount = "";
		FileInputStream fileIn = new FileInputStream(sourceFile); 
		byte[] data = new byte[fileIn.available()]; 
		fileIn.read(data); 
		fileIn.close(); 
		
		// An existing target is removed before writing.
		File tf = new File(strTargetFileName);
		if(tf.exists()){
			tf.delete();
		}
		tf=null;
		FileOutputStream fileOut = new FileOutputStream(strTargetFileName); 
		fileOut.write(data); 
		fileOut.close(); 
		//返回行数
		return strLogRowCount;
	}
	/**
	 * 复制目录
	 * @param sourceDir 源目录 	
	 * @param targetDir 目标目录
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean CopyDir(String sourceDir,String targetDir) throws Exception{
		//定义结果变量
		boolean lb_ret = false;
		
		File fSource = new File(sourceDir);
		File fTarget = new File(targetDir);
		File[] fs = fSource.listFiles(); // 获取当前目录下的所有目录和文件 
		for (int i=0;i<fs.length;i++) {  // 遍历
		        File f=fs[i];
		        // Skips every entry whose name contains ".svn" anywhere, including its whole
		        // subtree.
		        if(-1==f.getName().indexOf(".svn")){
			        if(f.isDirectory()){  
			            //是目录递归
			        	String newdir= fTarget.getAbsoluteFile() + "/" + f.getName();
			        	File fnewdir = new File(newdir);
			        	if(!fnewdir.exists()){
			        		fnewdir.mkdirs();
			        	}
			        	CopyDir(f.getAbsolutePath(),fnewdir.getAbsolutePath());
				    }else{
							//是文件,复制
							CopyFile(f.getAbsolutePath(),targetDir+"/" + f.getName());
				    }
		        }
			}
		
		// Reached only when no copy threw, so the result is never false.
		lb_ret = true;
		//返回结果
		return lb_ret;
	}
	
	/**
	 * 移动文件内容
	 * @param strSourceFileName 源文件路径和名称 	
	 * @param strTargetFileName 目标文件路径和名称
	 * @return String
	 * @throws Exception
	 */
	public static String MoveFile(String strSourceFileName, String strTargetFileName) throws Exception{
		//定义行数统计变量
		String strLogRowCount = "";

		// The move is a copy followed by a delete, not a rename. If reading or writing throws, the
		// source stays in place.
		FileInputStream fileIn = new FileInputStream(strSourceFileName); 
		byte[] data = new byte[fileIn.available()]; 
		fileIn.read(data); 
		fileIn.close(); 
		FileOutputStream fileOut = new FileOutputStream(strTargetFileName); 
		fileOut.write(data); 
		fileOut.close(); 
		  
		//调用删除操作
        File file = new File(strSourceFileName);
        //源文件存在则进行删除
        if (file.exists()) {
            file.delete();
        }
		//返回行数
		return strLogRowCount;
	}
	
	/**
	 * 读取文本文件内容
	 * 
	 * @param strFileNameAndPath 文件全路径名称
	 * @return String
	 * @throws Exception 
	 */
	public static String getFileContent(String strFileNameAndPath, String strBeginRow, String strRowCount) throws Exception {
	
		//定义结果变量
		StringBuffer strLogContent = new StringBuffer();
		// Both arguments must be numeric even in whole-file mode, or Integer.valueOf throws
		// NumberFormatException.
		int intbeginrow=Integer.valueOf(strBeginRow);
		int introwcount=Integer.valueOf(strRowCount);

		File file = new File(strFileNameAndPath);
		//判断该文件是否存在
		if(file.exists() && file.isFile()){
			//创建LineNumberReader类型对象读取日志文件信息
			LineNumberReader lnreader = new LineNumberReader(
					new FileReader(strFileNameAndPath));
			//定义临时内容变量,存放行记录内容
			String strRowContent = "";
			//判断行数是否为-1 为读取全部内容,否则按行数读取
			if (strRowCount.endsWith("-1")){
				//循环逐行读取日志文件的内容信息
				while ((strRowContent = lnreader.readLine()) != null) {
					//若读取的内容为空(未有内容),则不保存
					if (strRowContent.trim().length() == 0) {
						continue;
					} else {
						//否则读取的内容(行记录)加换行符追加到结果变量中
						strLogContent.append("\n" + strRowContent);
					}

				}
			}else{
				// i counts every line read, blank ones included, but blank lines are never
				// appended. With begin 3 and count 2, lines 3 and 4 are read and lines 1 and 2 are
				// discarded. Each kept line is prefixed with "\n", so a non-empty result starts
				// with a newline.
				int  i=0;
				//循环逐行读取日志文件的内容信息
				for ( i = 1; i < intbeginrow + introwcount; i++) {
					strRowContent = lnreader.readLine();

					if (strRowContent == null) {

						break;

					} else {

						if (strRowContent.trim().length() != 0) {

							if (i >= intbeginrow) {

								strLogContent.append("\n" + strRowContent);

							}

						}
					}

				}
			}
			//关闭文件对象
			lnreader.close();

		}

		//返回信息
		return strLogContent.toString();
	
	} 
		
	/**
	 * 读取文本文件内容并转为字节数组
	 * 
	 * @param strFileNameAndPath 文件全路径名称
	 * @return byte[]
	 * @throws Exception 
	 */
	public static byte[] getFileContentBinary(String strFileNameAndPath, String strBeginRow, String strRowCount) throws Exception {
	
		//定义结果变量
		String strLogContent = "";
		
		// The text is encoded with the platform default charset.
		strLogContent=getFileContent(strFileNameAndPath,strBeginRow,strRowCount);

		//返回信息
		return strLogContent.getBytes();
	
	}
	public static byte[] getFileBytes(String strFileNameAndPath) throws Exception{
		File file = new File(strFileNameAndPath);
		return getFileBytes(file);
	}

	/**
	 * The whole file goes into one array whose length is File.length() cast to int.
	 */
	public static byte[] getFileBytes(File file) throws Exception{
		InputStream fileStream = new FileInputStream(file);
		byte[] bfile = new byte[(int) file.length()];
		fileStream.read(bfile, 0, (int) file.length());
		fileStream.close();
		return bfile;
	}
	
	/**
	 * The given stream is closed here, so the caller must not reuse it. l is the number of bytes
	 * expected.
	 */
	public static byte[] getFileBytes(InputStream is,long l) throws Exception{
		byte[] bfile = new byte[(int) l];
		is.readNBytes(bfile, 0, bfile.length);
		is.close();
		return bfile;
	}

	public static byte[] getFileBytes(URI uri) throws Exception{
		
		
		File file = new File(uri);
		InputStream fileStream = new FileInputStream(file);
		byte[] bfile = new byte[(int) file.length()];
		fileStream.read(bfile, 0, (int) file.length());
		fileStream.close();
		return bfile;
	}
	/**
	 * 读取文本文件内容行数
	 * 
	 * @param strFileNameAndPath 文件全路径名称
	 * @return String
	 * @throws Exception 
	 */
	public static String getFileContentRowCount(String strFileNameAndPath) throws Exception {
	
		//定义结果变量
		String strLogRowCount = "";
		// Counts only non-blank lines, unlike the range numbering in getFileContent, which counts
		// blank lines too. A missing file gives "0".
		int introwcount=0;

		File file = new File(strFileNameAndPath);
		//判断该文件是否存在
		if(file.exists() && file.isFile()){
			//创建LineNumberReader类型对象读取日志文件信息
			LineNumberReader lnreader = new LineNumberReader(
					new FileReader(strFileNameAndPath));
			//定义临时内容变量,存放行记录内容
			String strRowContent = "";
			
			//循环逐行读取日志文件的内容信息
			while ((strRowContent = lnreader.readLine()) != null) {
				//若读取的内容为空(未有内容),则不计数
				if (strRowContent.trim().length() == 0) {
					continue;
				} else {
					introwcount+=1;
				}

			}
			//关闭文件对象
			lnreader.close();

		}
		strLogRowCount=String.valueOf(introwcount);
		//返回信息
		return strLogRowCount;
	
	} 
	
	/**
	 * 创建文件目录
	 * 
	 * @param strFilePath 目录路径
	 */
	public static void makeFileDir(String strFilePath) {
		File dir = new File(strFilePath);
		if (!dir.exists()) {//判断文件目录是否存在
			dir.mkdirs();
		}
	}
	/**
	 * 文件名称是否存在
	 * @param strFileNameAndPath 文件路径以及文件名称
	 * @return boolean 存在返回:true否则:false
	 */
	public static boolean isExistFile(String strFileNameAndPath) {
		boolean isExist = false;
		File file = new File(strFileNameAndPath);
		// 路径存在且为文件
		if (file.exists() && file.isFile()) {
			isExist = true;
		}
		return isExist;
	}
	/**
	 * 文件名称是否存在
	 * @param uri 文件URI
	 * @return boolean 存在返回:true否则:false
	 */
	public static boolean isExistFile(URI uri) {
		boolean isExist = false;
		// new File(URI) accepts only an absolute "file" URI and throws IllegalArgumentException
		// otherwise.
		File file = new File(uri);
		// 路径存在且为文件
		if (file.exists() && file.isFile()) {
			isExist = true;
		}
		return isExist;
	}
	/**
	 * 目录名称是否存在
	 * @param strPath 目录路径以及目录名称
	 * @return boolean 存在返回:true否则:false
	 */
	public static boolean isExistDir(String strPath) {
		boolean isExist = false;
		File file = new File(strPath);
		// 路径存在且为目录
		if (file.exists() && file.isDirectory()) {
			isExist = true;
		}
		return isExist;
	}
	/**
	 * 目录名称是否存在
	 * @param uri 目录URI
	 * @return boolean 存在返回:true否则:false
	 */
	public static boolean isExistDir(URI uri) {
		boolean isExist = false;
		File file = new File(uri);
		// 路径存在且为目录
		if (file.exists() && file.isDirectory()) {
			isExist = true;
		}
		return isExist;
	}
	/**
	 * 压缩文件
	 * @param inputFileName 输入的文件夹
	 * @param outputFileName zip文件名称
	 * @throws Exception
	 */
	public static void zip(String inputFileName,String outputFileName) throws Exception{
		// Entry names are relative to inputFileName. The output stream is closed only after the
		// whole tree is written.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFileName));
		zip(out, new File(inputFileName), "");
		logger.debug("zip done:"+inputFileName+":to:" + outputFileName);
		out.close();
	}
	/**
	 * 压缩文件
	 * @param out 输出流
	 * @param f  要压缩的文件或目录
	 * @param base 条目名称前缀
	 * @throws Exception
	 */
	private static void zip(ZipOutputStream out, File f, String base) throws Exception {
		if (f.isDirectory()){
			File[] fl = f.listFiles();
			//判断是否为windows操作系统
			if(System.getProperty("os.name").startsWith("Windows")){
				if(!base.equals("")) out.putNextEntry(new ZipEntry(base + "/"));
				base = base.length() == 0 ? "" : base + "/";
			}else{
				out.putNextEntry(new ZipEntry(base + "/"));
				base = base.length() == 0 ? "" : base + "/";
			}
			for (int i = 0; i < fl.length; i++) zip(out, fl[i], base + fl[i].getName());
		}else{
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			System.out.println(base);
			int b;
			while ((b = in.read()) != -1) out.write(b);
			in.close();
		}
	}
	/**
	 * 解压文件
	 * @param zipFileName zip文件名
	 * @param outputDirectory 输出文件目录
	 */
	public static void unzip(String zipFileName, String outputDirectory) throws Exception {
        try {
        	// Any exception is passed on to the caller. Entries written before a failure stay on
        	// disk.
        	ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry z = in.getNextEntry();

            while (z != null) {
                System.out.println("unziping " + z.getName());
                File f = new File(outputDirectory);
                // mkdir creates only the last level, so the parent of outputDirectory must exist.
                f.mkdir();
                if (!z.isDirectory()){
                	// The entry's folders are made here, so archives without directory entries unpack too.
                	f = resolveEntry(outputDirectory, z.getName());
                	f.getParentFile().mkdirs();
                    f.createNewFile();
                    FileOutputStream out = new FileOutputStream(f);
                    int b;
                    while ((b = in.read()) != -1) out.write(b);
                    out.close();
                }else{
                	String name = z.getName();
                	// Drops the trailing "/" of a directory entry, for example "a/b/" becomes
                	// "a/b".
                	name = name.substring(0,name.length()-1);
                	System.out.println("name "+name);
                	f = resolveEntry(outputDirectory, name);
                	f.mkdir();
                	System.out.println("mkdir " + outputDirectory +File.separator+ name);
                }
                z = in.getNextEntry();
            }
            in.close();
        } catch (Exception e) {
            throw e;
        }
    }

	/**
	 * 解析压缩条目在输出目录下的文件路径
	 * @param outputDirectory 输出文件目录
	 * @param name 条目名称
	 * @return File
	 * @throws IOException 条目路径不在输出目录下
	 */
	private static File resolveEntry(String outputDirectory, String name) throws IOException {
		// Canonical paths resolve ".." and symbolic links before comparing. With base /tmp/out,
		// "x" resolves to /tmp/out/x and passes, while "../x" resolves to /tmp/x and throws.
		String base = new File(outputDirectory + File.separator).getCanonicalPath();
		File f = new File(outputDirectory + File.separator + name);
		String path = f.getCanonicalPath();
		// The separator is appended so that a sibling like /tmp/out2 does not match the prefix
		// /tmp/out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return f;
	}

	/**
	 * A missing path returns the empty string.
	 */
	public static String read(String fpath) {
		String res = "";
	    File f = new File(fpath);
	    if(f.exists()){
	    	res = read(f);
	    }
	    return res;
	}
	
	/**
	 * 读取TxT文件的内容
	 * @param f 想要读取的文件对象
	 * @return 返回文件内容
	 */
	public static String read(File f) {
		StringBuffer sb = new StringBuffer();
		try {
			if(f.isFile()&&f.exists()){
			      InputStreamReader read = new InputStreamReader(new FileInputStream(f));
			      BufferedReader bufferedReader = new BufferedReader(read);
			      String lineTxt = null;
			      // Line breaks are dropped and lines are joined directly. Errors are printed, and
			      // whatever was read so far is returned.
			      while((lineTxt = bufferedReader.readLine()) != null){
			    	  sb.append(lineTxt);
					}
			      read.close();
			    }else{
			    	System.out.println("找不到指定的文件");
			    }
			} catch (Exception e) {
			        e.printStackTrace();
			}
			return sb.toString();
	}
}
