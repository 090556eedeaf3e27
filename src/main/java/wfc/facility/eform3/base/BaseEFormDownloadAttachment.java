/*
 * Streams one stored attachment to the browser as a download. Each request first resolves an
 * EFormHelper: it instantiates the class named in eform_helper and caches it in the session, or it
 * reuses the one cached earlier. The helper then opens the form version and loads the instance for
 * its attachment metadata, and the attachment file is copied into the response.
 */
package wfc.facility.eform3.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormHelper;
import wfc.service.util.StreamHelper;

/**
 * 实现数据附件的下载功能
 */

public class BaseEFormDownloadAttachment extends HttpServlet {

    /**
     * 初始化基础信息
     */
    public void init() {
    }

    /**
     * 对请求进行响应处理
     *
     * 1. 建立下载文件与电子表格助手类的对应关系
     * 2. 查询指定的附件并以流的形式返回给浏览器
     *
     * @param request 请求（包含必要的参数信息）
     * @param response 响应（包含要显示的表格信息）
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        response.setContentType("application/octet-stream; charset=GBK");
        try {
            // Any failure while setting the request encoding is swallowed, so the request goes on
            // with whatever encoding the container already uses.
            request.setCharacterEncoding("GBK");
        } catch ( Throwable e ) {};

        HttpSession session = request.getSession();

        String helperName = request.getParameter("eform_helper");
        if (helperName != null) {
            EFormHelper eFormHelper;
            try {
                // The class is loaded without being initialised and is checked against EFormHelper
                // before newInstance runs, so only implementations of that interface are
                // constructed. Any failure becomes the same generic ServletException.
                Class helperClass = Class.forName(helperName, false, BaseEFormDownloadAttachment.class.getClassLoader());
                if (!EFormHelper.class.isAssignableFrom(helperClass)) {
                    throw new ServletException("电子表格异常！");
                }
                eFormHelper = (EFormHelper)helperClass.newInstance();
            } catch (Exception ex) {
                throw new ServletException("电子表格异常！");
            }
            // Caching the helper in the session lets later requests leave out eform_helper. If
            // neither the parameter nor a cached helper is present, the request fails below.
            session.setAttribute("eform_helper", eFormHelper);
        }

        EFormHelper eFormHelper = (EFormHelper)session.getAttribute("eform_helper");
        if (eFormHelper == null) {
            throw new ServletException("电子表格异常！");
        }

        String eFormID = request.getParameter("eform_template_id");
        // Integer.parseInt throws NumberFormatException when eform_template_version is absent or
        // is not a number.
        int eFormVer = Integer.parseInt(request.getParameter("eform_template_version"));
        String eFormDataID = request.getParameter("eform_data_id");
        String attachmentName = request.getParameter("eform_attachment_name");

        EForm eForm = eFormHelper.getEForm(eFormID, eFormVer);
        EFormData eFormData = eForm.getEFormData(eFormDataID);

        EFormDataAttachment attachment = (EFormDataAttachment)eFormData.attachmentMap.get(attachmentName);

        InputStream is = eForm.getEFormDataAttachment(eFormDataID, attachmentName);

        // The download name comes from the instance's attachment metadata, while the bytes come
        // from the .dat file. The name is URL-encoded as UTF-8, so a space appears as + in the
        // header.
        response.setHeader("Content-disposition",
                           new StringBuffer()
                               .append("attachment; filename=\"")
                               .append(URLEncoder.encode(attachment.filename, "UTF-8"))
                               .append("\"")
                               .toString());

        OutputStream os = response.getOutputStream();
        try {
            StreamHelper.toOutputStream(is, os);
        } finally {
            // Only the file stream is closed here; this method does not close the response stream.
            is.close();
        }
    }


}
