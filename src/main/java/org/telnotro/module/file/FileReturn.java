/*
 * Pairs an attachment's metadata with a stream of its content and reports the size that the
 * metadata records.
 */
package org.telnotro.module.file;

import java.io.InputStream;

import org.telnotro.module.attach.source.bean.AttachmentBean;

public class FileReturn {
	private AttachmentBean attachment;
	private InputStream inputstream;
	
	public AttachmentBean getAttachement() {
		return attachment;
	}

	public void setAttachement(AttachmentBean attachment) {
		this.attachment = attachment;
	}

	public InputStream getInputstream() {
		return inputstream;
	}

	public void setInputstream(InputStream inputstream) {
		this.inputstream = inputstream;
	}
	
	/**
	 * Parses the attachment's filesize string, so it needs an attachment to be set and a numeric
	 * size string; otherwise the parse throws.
	 */
	public int getFileSize()
	{
		return Integer.parseInt(this.attachment.getFilesize());
	}
}
