/*
 * Decides role membership for the inherited role filter by comparing a role name with the session
 * attribute eform_role, which is read fresh on every hasRole call.
 */
package wfc.facility.eform3.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import wfc.facility.eform3.eform.EFormHelper;
import wfc.facility.eform3.filter.EFormRoleFilter;

public class BaseEFormRoleFilter extends EFormRoleFilter
{
    private HttpServletRequest request;

    public BaseEFormRoleFilter(EFormHelper eFormHelper,HttpServletRequest request)
    {
        super(eFormHelper,request);
        this.request = request;
    }

    public boolean hasRole(String roleName)
    {
        HttpSession session = request.getSession();
        String role = (String) session.getAttribute("eform_role");
        // roleName must be non-null, and a missing session role gives false.
        return roleName.equals(role);
    }
}
