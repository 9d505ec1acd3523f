/*
 * Holds the inputs for one office document export (template location, replacement content, output
 * path and file id) and works out the template's full path, its category and whether template and
 * output share a file type when it is built.
 */
package org.telnotro.extend.office.bean;

import org.telnotro.extend.office.FormatUtil;

/**
 * office文档导出参数类
 * */
public class WordParamBean
{
	/**
	 * Set once per instance from FormatUtil's random string generator, so each bean gets its own
	 * value.
	 */
	private String processid=FormatUtil._GenerateRandomString();//识别此处理的属性,随机数
	private String templatePath;//模板文件路径
	private String templateName;//模板文件名称
	private String templatePathName;
	private String wordContent;//替换内容
	private String outputPathName;//导出路径以及名称
	private String fileid;
	private String category;//模板类别，excel或word
	private boolean isTheSame;//文件类型是否相一致，即模板类型与导出类型
	
	public boolean isTheSame()
	{
		return isTheSame;
	}
	
	public WordParamBean(String templatePath, String templateName,
			String wordContent, String outputPathName, String fileid)
	{
		super();
		this.templatePath = templatePath;
		this.templateName = templateName;
		this.templatePathName=this.templatePath+"/"+this.templateName;
		this.wordContent = wordContent;
		this.outputPathName = outputPathName;
		this.fileid = fileid;		
		// Only a name ending in .xls counts as excel; anything else, including a.xlsx, falls to
		// word.
		if(this.templateName.endsWith(_CATEGORY_EXCEL_FILEEXTENSION))
		{
			this.category=_CATEGORY_EXCEL;
		}
		else
		{
			this.category=_CATEGORY_WORD;
		}
		// Compares the last three characters of each name, so a.doc and out.doc match while a.xls
		// and out.doc do not; both names need at least three characters or substring throws.
		if(templateName.substring(templateName.length()-3, templateName.length())
				.equals(outputPathName.substring(outputPathName.length()-3, outputPathName.length())))
		{
			isTheSame=true;
		}
		else
		{
			isTheSame=false;
		}
	}

	public String getProcessid()
	{
		return processid;
	}

	public String getCategory()
	{
		return category;
	}

	/**
	 * 获得导出路径以及文件名
	 * */
	public String getOutputPathName()
	{
		return outputPathName;
	}

	/**
	 * 获得模板完整路径以及模板名称
	 * */
	public String getTemplatePathName()
	{
		return templatePathName;
	}
	/**
	 * 获得模板替换内容
	 * */
	public String getWordContent()
	{
		return wordContent;
	}

	public String getFileid()
	{
		return fileid;
	}
	
	public static final String _CATEGORY_EXCEL_FILEEXTENSION=".xls";//模板文件格式后缀
	public static final String _CATEGORY_WORD_FILEEXTENSION=".doc";//模板文件格式后缀
	public static final String _CATEGORY_EXCEL="excel";//excel模板
	public static final String _CATEGORY_WORD="word";//word模板
}
