/*
 * Wraps calls on the PublicService bean named service.wdk.pub that read catalogs and attachments
 * or insert an attachment, and converts each JSON result into beans. Every method looks the bean
 * up again and builds a new ServiceContext from WDK.getUUID(), so nothing is kept between calls.
 * On an unsuccessful result, the single lookups return null, the list query returns an empty list
 * and the insert returns false.
 */
package org.telnotro.module.attach.source;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.module.attach.source.bean.AttachmentBean;
import org.telnotro.module.attach.source.bean.CatalogBean;
import org.telnotro.module.console.source.service.PublicService;

public class AttachUtil {

    /**
     * Reads the result object into a new CatalogBean. It returns null when the service reports
     * failure, so callers must check for null.
     */
    public static CatalogBean getCatalogBean(String catacode) throws Exception{

        PublicService ps = (PublicService) SpringContext.getBean("service.wdk.pub");
        ServiceResultBean srb = ps.catalog_query(new ServiceContext(WDK.getUUID()), catacode);

        CatalogBean cb = null;
        if(srb.isSuccess()){
            JSONObject jrow = srb.getJSON("result");
            cb = new CatalogBean();
            cb.parseJSON(jrow);
        }
        return cb;
    }

    /**
     * Sends bean.toJSON(), so only the fourteen fields it writes reach the service.
     */
    public static boolean insertAttach(AttachmentBean bean) {

        PublicService ps = (PublicService) SpringContext.getBean("service.wdk.pub");
        ServiceResultBean srb = ps.attach_insert(new ServiceContext(WDK.getUUID()), bean.toJSON());

        return srb.isSuccess();
    }

    public static AttachmentBean getAttach(String fileid) throws Exception{

        PublicService ps = (PublicService) SpringContext.getBean("service.wdk.pub");
        ServiceResultBean srb = ps.attach_query(new ServiceContext(WDK.getUUID()), fileid);

        AttachmentBean ab = null;
        if(srb.isSuccess()){
            JSONObject jrow = srb.getJSON("result");
            ab = new AttachmentBean();
            ab.parseJSON(jrow);
        }
        return ab;
    }

    /**
     * Each array element becomes its own bean, in array order. A failed call yields the same empty
     * list as a success with no rows.
     */
    public static List<AttachmentBean> getAttachListByBussiness(String businesstype, String businessid) throws Exception{

        List<AttachmentBean> list = new ArrayList<>();

        PublicService ps = (PublicService) SpringContext.getBean("service.wdk.pub");
        ServiceResultBean srb = ps.attach_queryByBussiness(new ServiceContext(WDK.getUUID()), businesstype, businessid);

        if(srb.isSuccess()){
            JSONArray jrows = srb.getJSONArray("result");
            for (int i=0;i<jrows.size();i++){
                JSONObject jrow = jrows.getJSONObject(i);
                AttachmentBean ab = new AttachmentBean();
                ab.parseJSON(jrow);
                list.add(ab);
            }
            return list;

        }else {
            return list;
        }
    }

}
