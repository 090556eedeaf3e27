/*
 * Supplies the values that the inherited macro filter puts into eform fields. The constructor
 * builds one Properties table holding today's date parts, a display name chosen from the session
 * attribute eform_role, and fixed profile entries. getMacroValue then only looks names up in that
 * table.
 */
package wfc.facility.eform3.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import wfc.facility.eform3.filter.EFormMacroFilter;

public class BaseEFormMacroFilter extends EFormMacroFilter
{
    private HttpServletRequest request;
    private Properties map;

    public BaseEFormMacroFilter(HttpServletRequest request)
    {
        super(request);
        this.request = request;
        // The table is built once per filter object, so the date values and the role-based name
        // are fixed at construction, and later session changes are not seen.
        map = getMap();
    }

    private Properties getMap()
    {
        HttpSession session = request.getSession();
        Properties p = new Properties();
        p.setProperty("date",new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // 年月日
        p.setProperty("year",new SimpleDateFormat("yyyy").format(new Date()));   // 年
        p.setProperty("month",new SimpleDateFormat("MM").format(new Date()));    // 月
        p.setProperty("day",new SimpleDateFormat("dd").format(new Date()));      // 日
        String role = (String) session.getAttribute("eform_role");
        if("user".equals(role))
            p.setProperty("username","我");
        if("dept_manager".equals(role))
            p.setProperty("username","部门经理");
        if("corp_manager".equals(role))
            p.setProperty("username","事业部总经理");
        // When eform_role is null or matches none of the three roles, username gets the fallback
        // value, so the key is present in every case.
        if(!p.containsKey("username"))
            p.setProperty("username","不详");
        // 模拟用户的个人资料
        p.setProperty("user-gender","男");
        p.setProperty("user-dept","某部门");
        p.setProperty("user-address","保密");
        p.setProperty("user-telephone","88888888");
        return p;
    }

    public String getMacroValue(String macroName)
    {
        // Returns null for any macro name that getMap did not set.
        return map.getProperty(macroName);
    }
}
