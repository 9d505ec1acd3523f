/*
 * Carries one user-behaviour record (type, account, target, result, description, creation time)
 * between the producer in EagleEyeUtil and the consumer in EagleEyeUBAStart. toJSON and toMap
 * write the same keys from the fields, toString sends the JSON form as text, and parseJSON reads
 * the fields back from that JSON. The six-argument constructor is for producers and stamps the
 * creation time; the no-argument one is for consumers, which then call parseJSON.
 */
package org.telnotro.module.eagleeye.uba.source;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseBean;

public class EagleEyeUBABean
  extends BaseBean
{
  private static final long serialVersionUID = -3989466568968787523L;
  /**
   * A new UUID is assigned at construction with either constructor; parseJSON then replaces it
   * with whatever the JSON holds.
   */
  private String uba_id = WDK.getUUID();
  private String uba_type;
  private String account_id;
  private String target_id;
  private String target_name;
  private String uba_result;
  private String uba_desc;
  private String createdt;
  
  /**
   * Leaves createdt null; consumers fill every field afterwards through parseJSON.
   */
  public EagleEyeUBABean() {}
  
  public EagleEyeUBABean(String uba_type, String account_id, String target_id, String target_name, String uba_result, String uba_desc)
  {
    this.uba_type = uba_type;
    this.account_id = account_id;
    this.target_id = target_id;
    this.target_name = target_name;
    this.uba_result = uba_result;
    this.uba_desc = uba_desc;
    // The time is taken when the record is built, not when it is sent or stored.
    this.createdt = WDK.getDateTime2();
  }
  
  /**
   * Uses the same keys as toJSON so a record yields the same WQL parameters whether it comes
   * straight from a bean or from a parsed message.
   */
  public HashMap<String, String> toMap()
  {
    HashMap<String, String> jo = new HashMap<String, String>();
    jo.put("", this.uba_id);
    jo.put("", this.uba_type);
    jo.put("account_id", this.account_id);
    jo.put("target_id", this.target_id);
    jo.put("target_name", this.target_name);
    jo.put("uba_result", this.uba_result);
    jo.put("", this.uba_desc);
    jo.put("createdt", this.createdt);
    return jo;
  }
  
  public void parseMap(HashMap<String, String> map) {}
  
  public JSONObject toJSON()
  {
    JSONObject jo = new JSONObject();
    jo.put("", this.uba_id);
    jo.put("", this.uba_type);
    jo.put("account_id", this.account_id);
    jo.put("target_id", this.target_id);
    jo.put("target_name", this.target_name);
    jo.put("uba_result", this.uba_result);
    jo.put("", this.uba_desc);
    jo.put("createdt", this.createdt);
    return jo;
  }
  
  public String toString()
  {
    return toJSON().toString();
  }
  
  public void parseJSON(JSONObject jo)
  {
    // A null input is treated as an empty object, so every field becomes the empty string that
    // optString returns for a missing key, rather than throwing.
    if (jo == null) {
      jo = new JSONObject();
    }
    this.uba_id = jo.optString("");
    this.uba_type = jo.optString("");
    this.account_id = jo.optString("account_id");
    this.target_id = jo.optString("target_id");
    this.target_name = jo.optString("target_name");
    this.uba_result = jo.optString("uba_result");
    this.uba_desc = jo.optString("");
    this.createdt = jo.optString("createdt");
  }
  
  public String getUba_id()
  {
    return this.uba_id;
  }
  
  public void setUba_id(String uba_id)
  {
    this.uba_id = uba_id;
  }
  
  public String getAccount_id()
  {
    return this.account_id;
  }
  
  public void setAccount_id(String account_id)
  {
    this.account_id = account_id;
  }
  
  public String getTarget_id()
  {
    return this.target_id;
  }
  
  public void setTarget_id(String target_id)
  {
    this.target_id = target_id;
  }
  
  public String getTarget_name()
  {
    return this.target_name;
  }
  
  public void setTarget_name(String target_name)
  {
    this.target_name = target_name;
  }
  
  public String getUba_type()
  {
    return this.uba_type;
  }
  
  public void setUba_type(String uba_type)
  {
    this.uba_type = uba_type;
  }
  
  public String getUba_result()
  {
    return this.uba_result;
  }
  
  public void setUba_result(String uba_result)
  {
    this.uba_result = uba_result;
  }
  
  public String getUba_desc()
  {
    return this.uba_desc;
  }
  
  public void setUba_desc(String uba_desc)
  {
    this.uba_desc = uba_desc;
  }
  
  public String getCreatedt()
  {
    return this.createdt;
  }
  
  public void setCreatedt(String createdt)
  {
    this.createdt = createdt;
  }
}
