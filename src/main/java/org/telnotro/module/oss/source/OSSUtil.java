/*
 * Static helper for one OSS bucket. init stores the credentials, endpoint and bucket name. Every
 * object operation then goes through getOSSClient, which creates a shared client on first use and
 * rebuilds it when a probe request fails. upload and download use the SDK's resumable multipart
 * transfer and return null on error, and put returns false on error. read, readObject, createDir
 * and remove let SDK exceptions reach the caller. list works with its own short-lived client.
 */
package org.telnotro.module.oss.source;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.Bucket;
import com.aliyun.oss.model.CompleteMultipartUploadResult;
import com.aliyun.oss.model.DeleteObjectsRequest;
import com.aliyun.oss.model.DeleteObjectsResult;
import com.aliyun.oss.model.DownloadFileRequest;
import com.aliyun.oss.model.DownloadFileResult;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.UploadFileRequest;
import com.aliyun.oss.model.UploadFileResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.telnotro.WDK;

public class OSSUtil {

	/**
	 * Set by init; these four fields stay empty until it runs.
	 */
	private static String app_key = "";
	private static String app_secret = "";
	private static String endpoint = "";
	private static String bucketname = "";

	/**
	 * Manual test that uploads a local sample file under a random UUID key.
	 */
	public static void main(String[] args) throws FileNotFoundException {
		upload("d:/333.doc", "test/aaa/"+WDK.getUUID()+".doc");
	}

	/**
	 * 初始化
	 * 
	 * @param app_key
	 * @param app_secret
	 * @param endpoint
	 * @param bucketname
	 */
	public static void init(String app_key, String app_secret, String endpoint, String bucketname) {
		// A client that already exists keeps its old settings; these values are used only when
		// getOSSClient next creates one.
		OSSUtil.app_key = app_key;
		OSSUtil.app_secret = app_secret;
		OSSUtil.endpoint = endpoint;
		OSSUtil.bucketname = bucketname;
	}

	/**
	 * 从oss上读取文件
	 * @param ossFilePath	参数格式，如：test/aaa/bbb.doc
	 * @return
	 */
	public static InputStream read(String ossFilePath) {
		OSSClient client = getOSSClient();
		OSSObject ossObject = client.getObject(bucketname, ossFilePath);
		// The returned stream belongs to the OSSObject; the caller is responsible for closing it.
		return ossObject.getObjectContent();
	}

	/**
	 * Shared by every operation except list, and created lazily from the values set by init.
	 */
	private static OSSClient client = null;

	// 复用已有客户端；若其已不可用（如已关闭）则重新创建
	private static OSSClient getOSSClient() {
		// When a client already exists, a listBuckets request runs on every call as a liveness
		// probe. If it throws, a new client is built.
		if (client == null) {
			ClientConfiguration conf = new ClientConfiguration();
			// With CNAME support off, the endpoint is treated as a regular OSS endpoint rather
			// than as a custom domain bound to a bucket.
			conf.setSupportCname(false);
			client = new OSSClient(endpoint, app_key, app_secret, conf);
		} else {
			try {
				// The probe adds one network round trip to every operation, and any failure, not
				// only a closed client, causes a rebuild.
				client.listBuckets();
			} catch (Exception e) {
				ClientConfiguration conf = new ClientConfiguration();
				conf.setSupportCname(false);
				client = new OSSClient(endpoint, app_key, app_secret, conf);
			}
		}

		return client;
	}

	/**
	 * 在oss上创建文件夹		//ok
	 * @param dirpath	格式：test/aaa/bbb/
	 * @return
	 */
	public static boolean createDir(String dirpath) {
		OSSClient client = getOSSClient();
		
		// Normalises the key so that "/test/aaa" and "test/aaa/" both become "test/aaa/".
		if(dirpath.startsWith("/")){
			dirpath = dirpath.substring(1 , dirpath.length());
		}
		if(!dirpath.endsWith("/")){
			dirpath += "/";
		}
		
		// 创建文件目录
		client.putObject(bucketname, dirpath, new ByteArrayInputStream(new byte[0]));

		// The shared client stays open: other threads may be reading through it.
		return true;
	}

	/**
	 * 直接上传文件到指定的oss目录中	//ok
	 * @param localFilePath 本地待上传的文件路径
	 * @param ossFilePath	格式如：test/aaa/df3497ee-cf1a-4bfb-a6b5-24619057c199.doc
	 * @return
	 */
	public static CompleteMultipartUploadResult upload(String localFilePath, String ossFilePath) {
		// The checkpoint file lets a repeated call resume from the parts already finished; a 10
		// MiB file, for instance, is sent as ten 1 MiB parts, up to five at once.
		OSSClient client = getOSSClient();
		
		CompleteMultipartUploadResult multipartUploadResult = null;
		try {

			// Create the Upload request
			UploadFileRequest uploadFileRequest = new UploadFileRequest(bucketname, ossFilePath);
			// Set the local file path
			uploadFileRequest.setUploadFile(localFilePath);
			// Sets the concurrent upload task number to 5
			uploadFileRequest.setTaskNum(5);
			// Sets the part size to 1MB
			uploadFileRequest.setPartSize(1048576);
			// Enable the checkpoint file.
			uploadFileRequest.setEnableCheckpoint(true);

			UploadFileResult uploadResult = client.uploadFile(uploadFileRequest);
			multipartUploadResult = uploadResult.getMultipartUploadResult();
			System.out.println(multipartUploadResult.getBucketName());
			System.out.println(multipartUploadResult.getETag());
			System.out.println(multipartUploadResult.getKey());
			System.out.println(multipartUploadResult.getLocation());
	
		} catch (OSSException oe) {
			System.out.println("Caught an OSSException, which means your request made it to OSS, "
					+ "but was rejected with an error response for some reason.");
			System.out.println("Error Message: " + oe.getErrorCode());
			System.out.println("Error Code:       " + oe.getErrorCode());
			System.out.println("Request ID:      " + oe.getRequestId());
			System.out.println("Host ID:           " + oe.getHostId());
		} catch (ClientException ce) {
			System.out.println("Caught an ClientException, which means the client encountered "
					+ "a serious internal problem while trying to communicate with OSS, "
					+ "such as not being able to access the network.");
			System.out.println("Error Message: " + ce.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Null when any error occurred; errors are printed, not thrown.
		return multipartUploadResult;
	}
	
	/**
	 * 直接从oss上下载指定的文件保存到本地	//ok
	 * @param localFilePath		完整的本地文件存储路径包括文件名（d:/222.doc）
	 * @param ossFilePath		完整的文件在oss上存储的路径包括文件名（test/aaa/docid.doc）
	 * @return
	 */
	public static ObjectMetadata download(String localFilePath, String ossFilePath) {
		// Mirrors upload, with the same part size, concurrency and checkpoint settings, and writes
		// the object to localFilePath.
		OSSClient client = getOSSClient();
		ObjectMetadata objectMetadata = null;
		try {
			// Create the DownloadFileRequest
			DownloadFileRequest downloadFileRequest = new DownloadFileRequest(bucketname, ossFilePath);
			// Set the local file path
			downloadFileRequest.setDownloadFile(localFilePath);
			// Sets the concurrent download task number to 5
			downloadFileRequest.setTaskNum(5);
			// Sets the part size to 1MB
			downloadFileRequest.setPartSize(1048576);
			// Enable the checkpoint file.
			downloadFileRequest.setEnableCheckpoint(true);

			DownloadFileResult downloadResult = client.downloadFile(downloadFileRequest);
			objectMetadata = downloadResult.getObjectMetadata();
			System.out.println(objectMetadata.getETag());
			System.out.println(objectMetadata.getLastModified());
			// Prints null when the object has no "meta" user metadata entry.
			System.out.println(objectMetadata.getUserMetadata().get("meta"));
		} catch (OSSException oe) {
			System.out.println("Caught an OSSException, which means your request made it to OSS, "
					+ "but was rejected with an error response for some reason.");
			System.out.println("Error Message: " + oe.getErrorCode());
			System.out.println("Error Code:       " + oe.getErrorCode());
			System.out.println("Request ID:      " + oe.getRequestId());
			System.out.println("Host ID:           " + oe.getHostId());
		} catch (ClientException ce) {
			System.out.println("Caught an ClientException, which means the client encountered "
					+ "a serious internal problem while trying to communicate with OSS, "
					+ "such as not being able to access the network.");
			System.out.println("Error Message: " + ce.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Null when any error occurred.
		return objectMetadata;
	}

	/**
	 * 从oss上删除指定的文件	//ok
	 * @param ossFilePath	完整的文件在oss上的存储路径包括文件名（test/aaa/docid.doc）
	 * @return
	 */
	public static List<String> remove(String ossFilePath) {
		// Deletes one key through the batch delete call and returns the keys OSS reports as
		// deleted, or an empty list when it reports none.
		List<String> dels = new ArrayList<String>();
		OSSClient client = getOSSClient();
		List<String> keys = new ArrayList<String>();
		keys.add(ossFilePath);
		DeleteObjectsResult deleteObjectsResult = client.deleteObjects(new DeleteObjectsRequest(bucketname).withKeys(keys));
		List<String> deletedObjects = deleteObjectsResult.getDeletedObjects();
		if (deletedObjects != null) {
			dels.addAll(deletedObjects);
		}
		
		return dels;
	}
	/**
	 * 遍历oss仓库
	 * @return
	 */
	public static List<Bucket> list() {
		// Uses a separate client with default configuration and shuts it down after listing; the
		// returned list remains usable.
		OSSClient ossClient = new OSSClient(endpoint, app_key, app_secret);
		// 列举存储空间
		List<Bucket> buckets = ossClient.listBuckets();
		for (Bucket bucket : buckets) {
			System.out.println(" - " + bucket.getName());
		}
		ossClient.shutdown();
		return buckets;
	}

	
	/**
	 * 读取oss文件对象	//ok
	 * @param ossFilePath
	 * @return
	 */
	public static OSSObject readObject(String ossFilePath) {
		
		OSSClient client = getOSSClient();
		// The caller must close the returned OSSObject to release its content stream.
		return client.getObject(bucketname, ossFilePath);
	}
	
	/**
	 * 将InputStream 上传到oss上	//ok
	 * @param is
	 * @param filename	文件名（如：1111.ppt、sample.jpg）
	 * @param ossFilePath	指定在oss上的存储路径包括文件名（test/aaa/333444.ppt）
	 * @return
	 */
	public static boolean put(InputStream is , String filename , String ossFilePath){
		try {
			OSSClient client = getOSSClient();
			
			// The whole stream is read first: available() may report less than what is left.
			byte[] data = is.readAllBytes();
			// Memory use equals the object size, and the caller's stream is not closed here; a
			// 2048-byte stream gives size=2048 in the disposition header and a content length of
			// 2048.
			int fileSize = data.length;
			
			ObjectMetadata metadata = new ObjectMetadata();
			// 指定该Object被下载时的网页的缓存行为
            metadata.setCacheControl("no-cache");
            // 指定该Object下设置Header
            metadata.setHeader("Pragma", "no-cache");
			// 文件的MIME，定义文件的类型
            metadata.setContentType(getContentType(filename));
            // 指定该Object被下载时的名称
            metadata.setContentDisposition("attachment; filename*=UTF-8''" + WDK.encodeFileName(null, filename) + "; size=" + fileSize);
			metadata.setContentLength(fileSize);
			
			// Uploading from the byte array matches the declared content length exactly.
			client.putObject(bucketname, ossFilePath, new ByteArrayInputStream(data) , metadata);
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Returns false after any exception, which is printed.
		return false;
	}
	/**
	 * 将File上传到oss上	//ok
	 * @param file	待上传的本地文件
	 * @param ossFilePath	指定在oss上的存储路径包括文件名（test/aaa/333444.ppt）
	 * @return
	 */
	public static boolean put(File file  , String ossFilePath){
		try {
			String filename = file.getName();
			// try-with-resources closes the file stream once the upload returns, even on failure;
			// a missing file ends in false.
			try (FileInputStream is = new FileInputStream(file)) {
				return put(is, filename, ossFilePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static final String getContentType(String fileName){
		// The extension is the text after the last dot, compared without regard to case:
		// "photo.JPG" gives image/jpeg, while a name without a dot is used whole, so "README"
		// falls through to the default.
		String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
		if("bmp".equalsIgnoreCase(fileExtension)) return "image/bmp";
		if("gif".equalsIgnoreCase(fileExtension)) return "image/gif";
        if("jpeg".equalsIgnoreCase(fileExtension) || 
				"jpg".equalsIgnoreCase(fileExtension)) return "image/jpeg";
        if("png".equalsIgnoreCase(fileExtension)) return "image/png";
        if("html".equalsIgnoreCase(fileExtension)) return "text/html";
        if("txt".equalsIgnoreCase(fileExtension)) return "text/plain";
        if("vsd".equalsIgnoreCase(fileExtension)) return "application/vnd.visio";
        if("ppt".equalsIgnoreCase(fileExtension)) return "application/vnd.ms-powerpoint";
        if("pptx".equalsIgnoreCase(fileExtension)) return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        if("doc".equalsIgnoreCase(fileExtension)) return "application/msword";
        if("docx".equalsIgnoreCase(fileExtension)) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        if("xml".equalsIgnoreCase(fileExtension)) return "text/xml";
        
        // Any other extension, such as "pdf", gets the generic binary type.
        return "application/octet-stream";
	}
	
}
