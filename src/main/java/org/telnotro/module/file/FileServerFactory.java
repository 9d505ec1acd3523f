/*
 * Stores uploaded attachment files either on local disk under the configured attachment root or in
 * remote object storage, records each stored file as an attachment row, and reads a stored file
 * back by its id. The save entry points resolve the catalog, falling back to "default", pick the
 * current year-month as a subdirectory, and choose local or remote storage from the oss run type,
 * where "0" means local. Both the single-stream path and the multipart-request path build keys as
 * catalog path / month / fileid.ext. get rebuilds the same key from the row's storage type,
 * subcata and catalog. The only shared state is the static logger and the lazily created instance.
 */
package org.telnotro.module.file;

import com.aliyun.oss.model.OSSObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uCookie;
import org.telnotro.core.util.uImage;
import org.telnotro.core.util.uSession;
import org.telnotro.module.attach.source.AttachUtil;
import org.telnotro.module.attach.source.bean.AttachmentBean;
import org.telnotro.module.attach.source.bean.CatalogBean;
import org.telnotro.module.oss.source.OSSUtil;

public class FileServerFactory {
	
	static WDKLogger logger = new WDKLogger(FileServerFactory.class.getName());
	private static FileServerFactory fileServer = null; 
	
	/**
	 * Creates the shared instance on the first call. The instance has no fields of its own, so all
	 * calls share only the static logger.
	 */
	public static FileServerFactory getInstance(){
		if(fileServer==null){
			fileServer = new FileServerFactory();
		}
		return fileServer;
	}

	/**
	 * 根据文件ID获取文件
	 * @param fileid
	 * @return
	 * @throws Exception
	 */
	public FileReturn get(String fileid) throws Exception{
		// Looks up the attachment row and opens a stream on its content according to the storage
		// type: "1" and "3" read from object storage, and anything else reads a local file. Any
		// exception, including the missing-row exception thrown below, is caught and logged, so
		// the caller may get a FileReturn whose attachment and stream are unset. The caller must
		// close the returned stream. Elapsed time is logged at warn level on every call.
		long t = System.currentTimeMillis();
		FileReturn ret = new FileReturn();
		AttachmentBean attachment = null;
		try {
			attachment = AttachUtil.getAttach(fileid);
			if(attachment == null){
				throw new Exception("文件(fileid="+fileid+")在附件表中查询不到！");
			}

			if("1".equalsIgnoreCase(attachment.getStoragetype())){
				//存储在远程对象存储
				CatalogBean cb = AttachUtil.getCatalogBean(attachment.getCatacode());
				// Rebuilds the key that oss_save wrote: with fileid "abc", ext "jpg", subcata "S"
				// and catalog path "img", the key becomes "img/S/abc.jpg". An empty subcata or
				// catalog path simply drops that segment.
				String ossFilePath = attachment.getFileid()+"."+attachment.getFileext();
				if(attachment.getSubcata()!=null && !"".equals(attachment.getSubcata())){
					ossFilePath = attachment.getSubcata()+"/"+ossFilePath;
				}
				if(cb.getFilepath()!=null && !"".equals(cb.getFilepath())){
					ossFilePath = cb.getFilepath()+"/"+ossFilePath;
				}
				logger.debug("将文件(fileid="+attachment.getFileid()+")"+ossFilePath+"从oss上下载下来...");
				OSSObject ossObject = OSSUtil.readObject(ossFilePath);
				ret.setAttachement(attachment);
				ret.setInputstream(ossObject.getObjectContent());
				
				logger.debug("文件(fileid="+attachment.getFileid()+")"+"从oss下载结果：ETag="+ossObject.getObjectMetadata().getETag()
						+",LastModified="+ossObject.getObjectMetadata().getLastModified());
			} else if("3".equalsIgnoreCase(attachment.getStoragetype())){
				/* oss存储2，直接按附件表中的路径下载 */
				CatalogBean cb = AttachUtil.getCatalogBean(attachment.getCatacode());
				// For type "3" the row's filepath already holds "fileid.ext", as set by oss_save,
				// so the same prefixes give the same key as the type "1" branch.
				String ossFilePath = attachment.getFilepath();
				if(attachment.getSubcata()!=null && !"".equals(attachment.getSubcata())){
					ossFilePath = attachment.getSubcata()+"/"+ossFilePath;
				}
				if(cb.getFilepath()!=null && !"".equals(cb.getFilepath())){
					ossFilePath = cb.getFilepath() + "/" + ossFilePath;
				}
				logger.debug("将文件(fileid="+attachment.getFileid()+")"+ossFilePath+"从oss上下载下来...");
				OSSObject ossObject = OSSUtil.readObject(ossFilePath);
				ret.setAttachement(attachment);
				ret.setInputstream(ossObject.getObjectContent());
				
				logger.debug("文件(fileid="+attachment.getFileid()+")"+"从oss下载结果：ETag="+ossObject.getObjectMetadata().getETag()
						+",LastModified="+ossObject.getObjectMetadata().getLastModified());
			} else {
				//存储在本地
				if(attachment.getFilepath()==null || attachment.getFilepath().trim().length()==0){	
					
					CatalogBean cb = AttachUtil.getCatalogBean(attachment.getCatacode());
					String filePath = File.separator
							+ (cb == null ? "default" : cb.getFilepath()) + "/"
							+ attachment.getSubcata()
							+ "/" + attachment.getFileid() + "."
							+ attachment.getFileext();
					attachment.setFilepath(filePath);
				}
				// The relative path is joined under the configured attachment root. A missing file
				// makes FileInputStream throw, and the catch below turns that into an empty
				// result.
				String filepath = WDKCore.CFG_RESOURCE_ATTACHMENT + File.separator
						+ attachment.getFilepath();
				FileInputStream inputStream = new FileInputStream(filepath);

				// The bean handed back carries the absolute path, not the relative one stored in
				// the table.
				attachment.setFilepath(filepath);
				
				ret.setAttachement(attachment);
				ret.setInputstream(inputStream);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		long t2 = System.currentTimeMillis();
		logger.warn("!!!!!!=================== FileServerFactory.get 耗时  ="+(t2-t)+"      fileid="+fileid);
		return ret;
	}
	
	/**
	 * 保存附件数据库wdk_attachments，保存附件文件
	 * @param filename
	 * @param fileid
	 * @param catacode
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public String save(String filename,String fileid,String catacode,InputStream is) throws Exception{
		// Reads the run type from the "oss.runtype" property on each call, so a changed value
		// applies to the next save.
		String oss_runtype = WDK.getProperties("oss.runtype");
		return save(filename,fileid,catacode,is,oss_runtype);
	}
	
	/**
	 * 保存附件数据库wdk_attachments，保存附件文件
	 * @param filename
	 * @param fileid
	 * @param catacode
	 * @param is
	 * @param oss_runtype
	 * @return
	 * @throws Exception
	 */
    public String save(String filename,String fileid,String catacode,InputStream is,String oss_runtype) throws Exception{
    	// Resolves the catalog, falling back to "default" both for a blank code and for an unknown
    	// one. It throws only when "default" is also missing. Returns the new file id, or null
    	// when storing failed, because both helpers catch their own errors.
    	if(catacode==null || catacode.trim().length()==0){
    		catacode = "default";
    	}

    	CatalogBean cb = AttachUtil.getCatalogBean(catacode);
    	if(cb == null){
    		logger.errorWithNoException("附件上传时，分类目录"+catacode+"不存在，使用"+"default");
    		catacode = "default";
    		cb = AttachUtil.getCatalogBean(catacode);
    		if(cb == null){
    			throw new Exception("附件上传时，默认分类default在数据库wdk_catalog表没有记录，请先联系管理员配置。");
    		}
    	}
    	
		/* 分类目录下的子目录[月] */
		String subcata = WDK.getDateTimeByFormat("yyyyMM");
		String fileidstr = "";
		
		// Exactly "0", compared case-insensitively, selects local disk. Any other value, including
		// null, goes to object storage.
		if("0".equalsIgnoreCase(oss_runtype)){
			fileidstr = local_save(filename,fileid,is,cb,subcata);
		} else {
			fileidstr = oss_save(filename,fileid,is,oss_runtype,cb,subcata);
		}
		return fileidstr;
	}

	
	
	/**
	 * 将文件存储到远程对象存储
	 * @param filename
	 * @param fileid
	 * @param is
	 * @param oss_runtype
	 * @param cb
	 * @param subcata
	 * @return
	 */
	private String oss_save(String filename, String fileid,
			InputStream is, String oss_runtype, CatalogBean cb, String subcata) {
		// Reads the whole stream into memory first, so the stored size is the exact byte count. It
		// then uploads and inserts the row only if the upload reports success, and it closes the
		// stream. Returns the id, which is a fresh UUID when none was passed, or null on failure.
		AttachmentBean bean = new AttachmentBean();
		String operdt = WDK.getDateTime();
		boolean uped = false;
		try {
			if(fileid == null || fileid.length()==0){
				/* 生成附件的主键作为各个文件存储的文件名 */
				fileid = WDK.getUUID();
			}
			
			String fileext = WDK.getFileExt(filename);
			String file_name = WDK.getFileName(filename);

			String sossFilePath = "";
			// Builds the prefix from the catalog path and month: "img" and "S" give "img/S/", and
			// then the key "img/S/abc.jpg" below.
			if(subcata != null && !"".equals(subcata)){
				sossFilePath = subcata + "/"+sossFilePath;
			}
			if(cb.getFilepath()!=null && !"".equals(cb.getFilepath())){
				sossFilePath = cb.getFilepath() + "/"+sossFilePath;
			}
			/*
			默认为：分类/月份/id.ext
			*/
			String ossFilePath = sossFilePath + fileid+"."+fileext;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = -1;
			byte[] buff = new byte[10240];
			while((len = is.read(buff))!=-1){
				baos.write(buff, 0, len);
			}
			is.close();
			byte[] bf = baos.toByteArray();
			baos.close();
			
			uped = OSSUtil.put(new ByteArrayInputStream(bf),filename,ossFilePath);
			if(uped){
				bean.setFileid(fileid);
				bean.setFilename(file_name);
				bean.setFilesize(bf.length+"");
				// Only "fileid.ext" is stored as the path; get adds the subcata and catalog path
				// back to reach the full key.
				bean.setFilepath(fileid+"."+fileext);
				bean.setFileext(fileext);
				bean.setCatacode(cb.getCatacode());
				bean.setSubcata(subcata);
				bean.setPersonid("");
				bean.setOrdercode("1");
				bean.setStatus("1");
				bean.setCreatedt(operdt);
				// Run type "3" is recorded as storage type "3", and every other non-local run type
				// is recorded as "1". get reads both types from object storage.
				bean.setStoragetype("3".equals(oss_runtype) ? "3" : "1");
				
				//数据库插入
				AttachUtil.insertAttach(bean);
				logger.debug("将文件(fileid="+bean.getFileid()+")"+"保存到OSS");
				
				return fileid;
			} else {
				logger.errorWithNoException("文件上传保存到服务器时出错。");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.errorWithNoException("文件上传保存到服务器时出错。" + e.getMessage());
			logger.errorWithNoException(e);
		}
		return null;
	}
	
	/**
	 * 将文件保存到本地存储
	 * @param filename
	 * @param fileid
	 * @param is
	 * @param cb
	 * @param subcata
	 * @return
	 */
	private String local_save(String filename, String fileid,
			InputStream is, CatalogBean cb, String subcata) {
		
		// Inserts the row only when the file was written; a null bean from saveLocalfile yields a
		// null id.
		AttachmentBean  bean = saveLocalfile(filename, fileid,is, cb, subcata);
		if(bean!=null){
			//数据库插入
			AttachUtil.insertAttach(bean);
			return bean.getFileid();
		}
		return null;
	}

	/**
	 * 将文件保存到本地
	 * @param filename
	 * @param fileid
	 * @param is
	 * @param cb
	 * @param subcata
	 * @return
	 */
	private AttachmentBean saveLocalfile(String filename, String fileid,
			InputStream is, CatalogBean cb, String subcata) {
		AttachmentBean bean = new AttachmentBean();
		String operdt = WDK.getDateTime();
		// The relative path catalog/month is what goes into the table. The absolute directory
		// under the attachment root is created, if absent, before anything is written.
		String relativeFilePath = cb.getFilepath() + File.separator + subcata;
		String catapath = WDKCore.CFG_RESOURCE_ATTACHMENT + File.separator + relativeFilePath;
		File dir = new File(catapath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		try {
			if(fileid == null || fileid.length()==0){
				/* 生成附件的主键作为各个文件存储的文件名 */
				fileid = WDK.getUUID();
			}
			
			String fileext = WDK.getFileExt(filename);
			String file_name = WDK.getFileName(filename);
			
			String rfilename = catapath + File.separator+fileid+"."+fileext;
			File f = new File(rfilename);
			// If the target's canonical path falls outside the month directory, this call throws
			// before the file is opened, and the method then returns null.
			checkInsideDir(dir, f);
			
			FileOutputStream fos = new FileOutputStream(f);
			
			int len = -1;
			byte[] buff = new byte[10240];
			while((len = is.read(buff))!=-1){
				fos.write(buff, 0, len);
			}
			fos.close();
			
			bean.setFileid(fileid);
			bean.setFilename(file_name);
			// The recorded size is taken from the written file, not from the stream.
			bean.setFilesize(f.length()+"");
			bean.setFilepath(relativeFilePath+File.separator+fileid+"."+fileext);
			bean.setFileext(fileext);
			bean.setCatacode(cb.getCatacode());
			bean.setSubcata(subcata);
			bean.setPersonid("");
			bean.setOrdercode("1");
			bean.setStoragetype("0");
			bean.setStatus("1");
			bean.setCreatedt(operdt);
			
			return bean;
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.errorWithNoException("文件上传保存到服务器时出错。" + e.getMessage());
			logger.errorWithNoException(e);
		}
		return null;
	}
	
	
	/**
	 * 保存到附件数据库表wdk_attachments，保存附件文件
	 * @param request
	 * @return
	 * @throws Exception
	 */
    public String save(HttpServletRequest request) throws Exception{
    	// catacode comes from the request parameter; a blank or unknown code falls back to
    	// "default" in the next overload.
    	String oss_runtype = WDK.getProperties("oss.runtype");
        String catacode = request.getParameter("catacode");
		return save(request,catacode,oss_runtype);
	}
    
    /**
     * 保存到附件数据库表wdk_attachments，保存附件文件
     * @param request
     * @param catacode
     * @param oss_runtype
     * @return
     * @throws Exception
     */
    public String save(HttpServletRequest request,String catacode,String oss_runtype) throws Exception{

    	// Uses the same catalog resolution and run-type switch as the stream overload, but handles
    	// every file part of a multipart request. It returns the stored ids joined by commas, or
    	// an empty string when nothing was stored.
    	if(catacode==null || catacode.trim().length()==0){
    		catacode = "default";
    	}

    	CatalogBean cb = AttachUtil.getCatalogBean(catacode);
    	if(cb == null){
    		logger.errorWithNoException("附件上传时，分类目录"+catacode+"不存在，使用"+"default");
    		catacode = "default";
    		cb = AttachUtil.getCatalogBean(catacode);
    		if(cb == null){
    			throw new Exception("附件上传时，默认分类default在数据库wdk_catalog表没有记录，请先联系管理员配置。");
    		}
    	}
    	
		/* 分类目录下的子目录[月] */
		String subcata = WDK.getDateTimeByFormat("yyyyMM");
		String fileidstr = "";
		
		if("0".equalsIgnoreCase(oss_runtype)){
			fileidstr = local_save(request,cb,subcata);
		} else {
			fileidstr = oss_save(request,oss_runtype,cb,subcata);
		}
		return fileidstr;
	}
    
    /**
     * 将所有附件存储到本地存储
     * @param request
     * @param cb
     * @param subcata
     * @return
     */
    private String local_save(HttpServletRequest request,CatalogBean cb,String subcata){
    	//保存附件到本地
    	List<AttachmentBean> fileList = saveLocalfile(request,cb,subcata);
    	
    	//数据库插入
		String fileidstr = "";
		// Sets storage type "0" here because saveLocalfile leaves it unset. Each row is inserted
		// in list order.
		for(int i=0;fileList!=null&&i<fileList.size();i++){
			AttachmentBean bean = fileList.get(i);
			bean.setStoragetype("0");
			fileidstr +=  bean.getFileid()+",";

			AttachUtil.insertAttach(bean);
		}
		
		// Drops the trailing comma, so "a,b," becomes "a,b"; with no files the string stays empty.
		if(fileidstr.length()>0){
			fileidstr = fileidstr.substring(0,fileidstr.length()-1);
		}
		return fileidstr;
    }
    
    /**
     * 将所有附件存储到远程对象存储
     * @param request
     * @param oss_runtype
     * @param cb
     * @param subcata
     * @return
     */
    private String oss_save(HttpServletRequest request,String oss_runtype, CatalogBean cb,String subcata){
    	// Parses the multipart body and uploads each file part, optionally scaled and cropped,
    	// plus any requested thumbnails, collecting a bean for each successful upload. Rows are
    	// inserted only after the whole loop, so beans gathered before a later failure are still
    	// inserted. The deal, act and tsize flags and the crop values come from
    	// request.getParameter; form fields in the body are skipped and never read.
    	List<AttachmentBean> fileList = new ArrayList<AttachmentBean>();
    	String operdt = WDK.getDateTime();
    	
		//保存文件到oss，再插入附件表
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		// May be null when no session matches, in which case personid is stored empty.
		BaseSessionUser su = _getSessionuser(request);
		upload.setHeaderEncoding(request.getCharacterEncoding());
		
		try {
			List<FileItem>  items = upload.parseRequest(request);
			int index = 0;
			if(items!=null){
				for(Iterator<FileItem> itr = items.iterator();itr.hasNext();){
					// A fresh UUID is drawn for each part before the form-field check. It names
					// the main object and prefixes its thumbnails.
					String fileid = WDK.getUUID();
					FileItem item = itr.next();
					if(item.isFormField()){
						continue;
					}
					// Counts only file parts, so the first file gets ordercode "100" and the
					// second "200"; each file's thumbnails share its value.
					index ++;
					String fileext = WDK.getFileExt(item.getName());
					String filename = WDK.getFileName(item.getName());
					boolean uped = false;
					long filesize = item.getSize();
					/*
					默认为：分类/月份/id.ext
					*/
					String sossFilePath = "";
					if(subcata != null && !"".equals(subcata)){
						sossFilePath = subcata + "/"+sossFilePath;
					}
					if(cb.getFilepath()!=null && !"".equals(cb.getFilepath())){
						sossFilePath = cb.getFilepath() + "/"+sossFilePath;
					}
					String ossFilePath = sossFilePath + fileid+"."+fileext;
					// With deal=resizeimage the image is scaled by factor z, then cut to the w by
					// h rectangle at x,y, and the cropped bytes are uploaded instead of the
					// original. A missing or non-numeric parameter throws, the error is printed,
					// and no bean is added for this part.
					if("resizeimage".equals(request.getParameter("deal"))){
						try{
							String x = request.getParameter("x");
							String y = request.getParameter("y");
							String w = request.getParameter("w");
							String h = request.getParameter("h");
							String z = request.getParameter("z");
							

							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							uImage.scale(item.getInputStream(), baos, Float.parseFloat(z),true);
							ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
							baos.close();
							
							ByteArrayOutputStream fos = new ByteArrayOutputStream();
							uImage.cut(bais, fos, Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(w), Integer.parseInt(h));
							byte[] ba = fos.toByteArray();
							ByteArrayInputStream rbais = new ByteArrayInputStream(ba);
							// The recorded size is the cropped byte count rather than the uploaded
							// part size.
							filesize = ba.length;
							uped = OSSUtil.put(rbais,item.getName(),ossFilePath);
							if(uped){
								AttachmentBean bean = new AttachmentBean();
								bean.setFileid(fileid);
								bean.setFilename(filename);
								bean.setFilesize(filesize+"");
								bean.setFilepath(fileid+"."+fileext);
								bean.setFileext(fileext);
								bean.setCatacode(cb.getCatacode());
								bean.setSubcata(subcata);
								bean.setPersonid(su==null?"":su.getAccount_id());
								bean.setOrdercode(index*100+"");
								bean.setStatus("1");
								bean.setCreatedt(operdt);
								fileList.add(bean);
								logger.debug("将文件(fileid="+bean.getFileid()+")"+"保存到OSS");
							} else {
								logger.errorWithNoException("文件上传保存到服务器时出错。");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					} else {
						uped = OSSUtil.put(item.getInputStream(),item.getName(),ossFilePath);
						if(uped){
							AttachmentBean bean = new AttachmentBean();
							bean.setFileid(fileid);
							bean.setFilename(filename);
							bean.setFilesize(filesize+"");
							bean.setFilepath(fileid+"."+fileext);
							bean.setFileext(fileext);
							bean.setCatacode(cb.getCatacode());
							bean.setSubcata(subcata);
							bean.setPersonid(su==null?"":su.getAccount_id());
							bean.setOrdercode(index*100+"");
							bean.setStatus("1");
							bean.setCreatedt(operdt);
							fileList.add(bean);
							logger.debug("将文件(fileid="+bean.getFileid()+")"+"保存到OSS");
						} else {
							logger.errorWithNoException("文件上传保存到服务器时出错。");
						}
					}

					// Thumbnails are made from the original uploaded part, read again from the
					// item, not from the cropped image.
					if("thumbnail".equals(request.getParameter("act"))){
						try{
							InputStream is = item.getInputStream();
							ByteArrayOutputStream savedbaos = new ByteArrayOutputStream();
							byte[] bdata = new byte[10240];
							int readed = -1;
							while((readed = is.read(bdata))!=-1){
								savedbaos.write(bdata,0,readed);
							}
							is.close();
							savedbaos.close();
							
							String s = request.getParameter("tsize");
							// Without tsize, a single 100x100 PNG is stored with id fileid+"_s"
							// beside the main object under the same prefix.
							if(s == null){
								int w = 100;
								int h = 100;
								ByteArrayInputStream bais = new ByteArrayInputStream(savedbaos.toByteArray());
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								uImage.scaleToPng(bais, baos, w, h, true);
								byte[] tbyte = baos.toByteArray();
								filesize = tbyte.length;
								
								ByteArrayInputStream tbais = new ByteArrayInputStream(tbyte);
								uped = OSSUtil.put(tbais,filename+"_s.png",sossFilePath + fileid + "_s.png");
								if(uped){
									AttachmentBean bean = new AttachmentBean();
									bean.setFileid(fileid+"_s");
									bean.setFilename(filename+"_s");
									bean.setFilesize(filesize+"");
									bean.setFilepath(fileid+"_s.png");
									bean.setFileext("png");
									bean.setCatacode(cb.getCatacode());
									bean.setSubcata(subcata);
									bean.setPersonid(su==null?"":su.getAccount_id());
									bean.setOrdercode(index*100+"");
									bean.setStatus("1");
									bean.setCreatedt(operdt);
									fileList.add(bean);
									logger.debug("将文件(fileid="+bean.getFileid()+")"+"保存到OSS");
								} else {
									logger.errorWithNoException("文件上传保存到服务器时出错。");
								}
							} else {
								// tsize lists sizes as "w,h" pairs separated by ";":
								// "50,60;200,200" stores fileid+"w50h60" and fileid+"w200h200" as
								// PNGs. A malformed pair throws into the catch below and stops the
								// remaining sizes for this part.
								String[] size = s.split(";");
								for(int i=0;i<size.length;i++){
									int w = Integer.parseInt(size[i].split(",")[0]);
									int h = Integer.parseInt(size[i].split(",")[1]);
									ByteArrayInputStream bais = new ByteArrayInputStream(savedbaos.toByteArray());
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									uImage.scaleToPng(bais, baos, w, h, true);
									byte[] tbyte = baos.toByteArray();
									// filesize is reused here to record each thumbnail's own size.
									filesize = tbyte.length;
									
									ByteArrayInputStream tbais = new ByteArrayInputStream(tbyte);
									uped = OSSUtil.put(tbais,filename+"w"+w+"h"+h+".png",sossFilePath + fileid + "w"+w+"h"+h+ ".png");
									if(uped){
										AttachmentBean bean = new AttachmentBean();
										bean.setFileid(fileid+"w"+w+"h"+h);
										bean.setFilename(filename+"w"+w+"h"+h);
										bean.setFilesize(filesize+"");
										bean.setFilepath(fileid+"w"+w+"h"+h+".png");
										bean.setFileext("png");
										bean.setCatacode(cb.getCatacode());
										bean.setSubcata(subcata);
										bean.setPersonid(su==null?"":su.getAccount_id());
										bean.setOrdercode(index*100+"");
										bean.setStatus("1");
										bean.setCreatedt(operdt);
										fileList.add(bean);
										logger.debug("将文件(fileid="+bean.getFileid()+")"+"保存到OSS");
									} else {
										logger.errorWithNoException("文件上传保存到服务器时出错。");
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.errorWithNoException("文件上传保存到服务器时出错。" + e.getMessage());
			logger.errorWithNoException(e);
		}
		
		String fileidstr = "";
		for(int i=0;fileList!=null&&i<fileList.size();i++){
			AttachmentBean bean = fileList.get(i);
			// Storage type follows the same rule as the single-stream upload. A thumbnail row is a
			// normal attachment row whose id carries a suffix.
			bean.setStoragetype("3".equals(oss_runtype) ? "3" : "1");
			fileidstr +=  bean.getFileid()+",";
			AttachUtil.insertAttach(bean);
		}
		
		if(fileidstr.length()>0){
			fileidstr = fileidstr.substring(0,fileidstr.length()-1);
		}
		return fileidstr;
    }
	  
	  /**
	   * 将所有附件存储到本地磁盘
	   * @param request
	   * @param cb
	   * @param subcata
	   * @return
	   */
    private List<AttachmentBean> saveLocalfile(HttpServletRequest request,CatalogBean cb,String subcata){
    	// Writes every file part to the month directory under the attachment root and returns
    	// beans without inserting them, leaving the storage type to the caller. A failure while
    	// parsing or writing stops the loop, and the parts already written are still returned.
    	List<AttachmentBean> fileList = new ArrayList<AttachmentBean>();
    	String operdt = WDK.getDateTime();
    	String relativeFilePath = cb.getFilepath() + File.separator + subcata;
    	String catapath = WDKCore.CFG_RESOURCE_ATTACHMENT + File.separator + relativeFilePath;
    	File dir = new File(catapath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		BaseSessionUser su = _getSessionuser(request);
		upload.setHeaderEncoding(request.getCharacterEncoding());
		
		try {
			List<FileItem>  items = upload.parseRequest(request);
			int index = 0;
			if(items!=null){
				for(Iterator<FileItem> itr = items.iterator();itr.hasNext();){
					String fileid = WDK.getUUID();
					FileItem item = itr.next();
					if(item.isFormField()){
						continue;
					}
					index ++;
					String fileext = WDK.getFileExt(item.getName());
					String filename = WDK.getFileName(item.getName());
					String rfilename = catapath + File.separator+fileid+"."+fileext;
					File f = new File(rfilename);
					// Throws before writing when the target resolves outside the month directory,
					// which ends the loop for all remaining parts.
					checkInsideDir(dir, f);
					item.write(f);
					//按请求参数缩放并裁剪图片，覆盖已保存的文件
					if("resizeimage".equals(request.getParameter("deal"))){
						try {
							String x = request.getParameter("x");
							String y = request.getParameter("y");
							String w = request.getParameter("w");
							String h = request.getParameter("h");
							String z = request.getParameter("z");
							FileInputStream fis = new FileInputStream(rfilename);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							uImage.scale(fis, baos, Float.parseFloat(z),true);
							fis.close();

							ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
							baos.close();
							ByteArrayOutputStream cbaos = new ByteArrayOutputStream();
							uImage.cut(bais, cbaos, Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(w), Integer.parseInt(h));
							// The cropped bytes overwrite the file just written, so f.length()
							// below reports the cropped size.
							try (FileOutputStream fos = new FileOutputStream(rfilename)) {
								cbaos.writeTo(fos);
							}
						}catch(Exception e) {
							e.printStackTrace();
							//处理失败的文件不入附件表（同 OSS 存储）
							f.delete();
							continue;
						}
					}
					long filesize = f.length();
					
					AttachmentBean bean = new AttachmentBean();
					bean.setFileid(fileid);
					bean.setFilename(filename);
					bean.setFilesize(filesize+"");
					bean.setFilepath(relativeFilePath+File.separator+fileid+"."+fileext);
					bean.setFileext(fileext);
					bean.setCatacode(cb.getCatacode());
					bean.setSubcata(subcata);
					bean.setPersonid(su==null?"":su.getAccount_id());
					bean.setOrdercode(index*100+"");
					bean.setStatus("1");
					bean.setCreatedt(operdt);
					fileList.add(bean);
					logger.debug("将文件(fileid="+bean.getFileid()+")"+"保存到本地："+f.getAbsolutePath());
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.errorWithNoException("文件上传保存到服务器时出错。" + e.getMessage());
			logger.errorWithNoException(e);
		}
		return fileList;
    }

	  /**
	   * Compares canonical paths, so ".." segments and symbolic links are resolved before the
	   * check. The base gets a trailing separator so that a sibling such as "/base/img2/x.png"
	   * does not count as inside "/base/img". A target equal to the directory itself also fails.
	   */
	  private static void checkInsideDir(File dir, File f) throws IOException {
		  String base = dir.getCanonicalPath();
		  String target = f.getCanonicalPath();
		  if(!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)){
			  throw new IOException("文件路径不在附件目录内：" + f.getPath());
		  }
	  }

	  /**
	   * Reads the "wdk_session" cookie and looks up the session user by its value.
	   */
	  private BaseSessionUser _getSessionuser(HttpServletRequest request) {
		  String session_id = uCookie.read(request, "wdk_session");
		  return uSession.query(session_id);
	  }
	  
	/**
	 * The body is empty; running the class does nothing.
	 */
	public static void main(String[] args) throws Exception {

	}
}
