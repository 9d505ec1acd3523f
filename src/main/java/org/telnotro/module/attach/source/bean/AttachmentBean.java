/*
 * Holds one attachment record as fourteen string fields and converts it to and from JSON and to a
 * HashMap. parseJSON, toJSON and toHashMap use the same key names, which match the field names. So
 * a bean filled by parseJSON and sent through toJSON carries the same keys back. AttachUtil fills
 * these beans from service results and sends toJSON output when inserting.
 */
package org.telnotro.module.attach.source.bean;

import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * Has only the implicit no-argument constructor, so fields start as null until parseJSON or the
 * setters fill them.
 */
public class AttachmentBean {

    private String fileid;          //文件ID
    private String filename;        //文件名称
    private String businessid;      //业务ID
    private String businesstype;    //业务类型

    /**
     * Size is kept as text like every other field; callers must convert it before any arithmetic.
     */
    private String filesize;        //文件大小
    private String fileext;         //文件扩展名
    private String catacode;        //文档分类CODE

    /**
     * Path and storage type are stored as given; no method here builds or checks a path from them.
     */
    private String filepath;        //文件路径
    private String subcata;         //子文件分类
    private String storagetype;     //文件存储类型

    private String personid;        //上传人ID
    private String status;          //文件状态
    private String ordercode;       //排序号
    /**
     * The upload date is also plain text; no date parsing happens in this class.
     */
    private String createdt;        //上传日期

    /**
     * Overwrites every field from the row. optString gives an empty string for a missing key, so
     * after parsing no field is null. A numeric value such as 1024 becomes the text 1024.
     */
    public void parseJSON(JSONObject jrow) {

        this.fileid = jrow.optString("fileid");
        this.filename = jrow.optString("filename");
        this.businessid = jrow.optString("businessid");
        this.businesstype = jrow.optString("businesstype");
        this.filesize = jrow.optString("filesize");

        this.fileext = jrow.optString("fileext");
        this.catacode = jrow.optString("catacode");
        this.filepath = jrow.optString("filepath");
        this.subcata = jrow.optString("subcata");
        this.storagetype = jrow.optString("storagetype");

        this.personid = jrow.optString("personid");
        this.status = jrow.optString("status");
        this.ordercode = jrow.optString("ordercode");
        this.createdt = jrow.optString("createdt");
    }

    /**
     * Builds a new JSONObject on each call, with the fourteen fields under the same keys parseJSON
     * reads. So parseJSON(toJSON()) restores the same values for every non-null field.
     */
    public JSONObject toJSON() {
        JSONObject jrow = new JSONObject();
        jrow.put("fileid", this.fileid);
        jrow.put("filename", this.filename);
        jrow.put("businessid", this.businessid);
        jrow.put("businesstype", this.businesstype);
        jrow.put("filesize", this.filesize);
        jrow.put("fileext", this.fileext);
        jrow.put("catacode", this.catacode);
        jrow.put("filepath", this.filepath);
        jrow.put("subcata", this.subcata);
        jrow.put("storagetype", this.storagetype);
        jrow.put("personid", this.personid);
        jrow.put("status", this.status);
        jrow.put("ordercode", this.ordercode);
        jrow.put("createdt", this.createdt);
        return jrow;
    }

    /**
     * Plain accessors follow; none of them validate or convert values.
     */
    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFileext() {
        return fileext;
    }

    public void setFileext(String fileext) {
        this.fileext = fileext;
    }

    public String getCatacode() {
        return catacode;
    }

    public void setCatacode(String catacode) {
        this.catacode = catacode;
    }

    public String getSubcata() {
        return subcata;
    }

    public void setSubcata(String subcata) {
        this.subcata = subcata;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getCreatedt() {
        return createdt;
    }

    public void setCreatedt(String createdt) {
        this.createdt = createdt;
    }

    public String getStoragetype() {
        return storagetype;
    }

    public void setStoragetype(String storagetype) {
        this.storagetype = storagetype;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getBusinesstype() {
        return businesstype;
    }

    public void setBusinesstype(String businesstype) {
        this.businesstype = businesstype;
    }

    /**
     * Returns a raw HashMap with the same keys as toJSON. HashMap keeps null values, so fields
     * that were never set appear as null entries rather than being left out.
     */
    public HashMap toHashMap() {
        HashMap map = new HashMap();
        map.put("fileid", this.fileid);
        map.put("filename", this.filename);
        map.put("businessid", this.businessid);
        map.put("businesstype", this.businesstype);
        map.put("filesize", this.filesize);
        map.put("fileext", this.fileext);
        map.put("catacode", this.catacode);
        map.put("filepath", this.filepath);
        map.put("subcata", this.subcata);
        map.put("storagetype", this.storagetype);
        map.put("personid", this.personid);
        map.put("status", this.status);
        map.put("ordercode", this.ordercode);
        map.put("createdt", this.createdt);

        return map;
    }
}
