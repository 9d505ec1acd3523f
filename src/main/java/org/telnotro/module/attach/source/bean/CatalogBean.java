/*
 * Holds a document catalog record as eight string fields, filled from a JSON row by parseJSON and
 * read through getters. Unlike AttachmentBean, it offers no conversion back to JSON or a map.
 * AttachUtil.getCatalogBean creates it from the service's result object.
 */
package org.telnotro.module.attach.source.bean;

import net.sf.json.JSONObject;

public class CatalogBean {

    private String catacode;
    /**
     * Stored as read; no method here builds or checks a path from it.
     */
    private String filepath;
    private String ordercode;
    private String icon;
    /**
     * Read from the parentcatacode key; nothing here checks it against any other catacode.
     */
    private String parentcatacode;
    private String createdt;
    private String remark;
    private String status;

    /**
     * Overwrites all eight fields. optString turns a missing key into an empty string, so a parsed
     * bean has no null fields even when the row lacks keys.
     */
    public void parseJSON(JSONObject jrow) {

        this.catacode = jrow.optString("catacode");
        this.filepath = jrow.optString("filepath");
        this.ordercode = jrow.optString("ordercode");
        this.icon = jrow.optString("icon");
        this.parentcatacode = jrow.optString("parentcatacode");

        this.createdt = jrow.optString("createdt");
        this.remark = jrow.optString("remark");
        this.status = jrow.optString("status");
    }

    public String getCatacode() {
        return catacode;
    }

    public void setCatacode(String catacode) {
        this.catacode = catacode;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getParentcatacode() {
        return parentcatacode;
    }

    public void setParentcatacode(String parentcatacode) {
        this.parentcatacode = parentcatacode;
    }

    public String getCreatedt() {
        return createdt;
    }

    public void setCreatedt(String createdt) {
        this.createdt = createdt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
