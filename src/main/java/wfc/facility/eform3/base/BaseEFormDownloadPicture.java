/*
 * Serves a stored image attachment as a thumbnail that fits inside the requested image_width by
 * image_height box. Helper lookup and attachment loading follow the same session-cached
 * EFormHelper path as the download servlet. The image is then decoded with ImageIO and scaled with
 * AreaAveragingScaleFilter, keeping its aspect ratio. It is drawn into an RGB buffer and written
 * to the response as JPEG with an inline disposition.
 */
package wfc.facility.eform3.base;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormHelper;

/**
 * 实现缩略图片的下载功能
 */

public class BaseEFormDownloadPicture extends HttpServlet {


    /**
     * 初始化基础信息
     */
    public void init() {
    }

    /**
     * 对请求进行响应处理
     *
     * 1. 建立下载文件与电子表格助手类的对应关系
     * 2. 查询指定的图片并以流的形式返回给浏览器
     *
     * @param request 请求（包含必要的参数信息）
     * @param response 响应（包含要显示的表格信息）
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        response.setContentType("application/octet-stream; charset=GBK");
        try {
            request.setCharacterEncoding("GBK");
        } catch ( Throwable e ) {};

        HttpSession session = request.getSession();

        //如果参数中包含有 Helper
        String helperName = request.getParameter("eform_helper");
        if (helperName != null) {

            EFormHelper eFormHelper;
            try {
                // Loading without initialisation and the isAssignableFrom check mean that only
                // EFormHelper implementations are instantiated. Every failure is reported as the
                // same ServletException.
                Class helperClass = Class.forName(helperName, false, BaseEFormDownloadPicture.class.getClassLoader());
                if (!EFormHelper.class.isAssignableFrom(helperClass)) {
                    throw new ServletException("电子表格异常！");
                }
                eFormHelper = (EFormHelper)helperClass.newInstance();
            } catch (Exception ex) {
                throw new ServletException("电子表格异常！");
            }
            // The helper stays in the session, so later thumbnail or download requests in that
            // session can leave out eform_helper.
            session.setAttribute("eform_helper", eFormHelper);
        }

        EFormHelper eFormHelper = (EFormHelper)session.getAttribute("eform_helper");
        if (eFormHelper == null) {
            throw new ServletException("电子表格异常！");
        }

        // Both box dimensions are required. A missing or non-numeric value throws
        // NumberFormatException before any file is opened.
        int width = Integer.parseInt(request.getParameter("image_width"));
        int height = Integer.parseInt(request.getParameter("image_height"));

        String eFormID = request.getParameter("eform_template_id");
        int eFormVer = Integer.parseInt(request.getParameter("eform_template_version"));
        String eFormDataID = request.getParameter("eform_data_id");
        String attachmentName = request.getParameter("eform_attachment_name");

        EForm eForm = eFormHelper.getEForm(eFormID, eFormVer);
        EFormData eFormData = eForm.getEFormData(eFormDataID);

        EFormDataAttachment attachment = (EFormDataAttachment)eFormData.attachmentMap.get(attachmentName);

        InputStream is = eForm.getEFormDataAttachment(eFormDataID, attachmentName);

        // inline rather than attachment lets the browser show the thumbnail instead of offering it
        // as a download.
        response.setHeader("Content-disposition",
                           new StringBuffer()
                               .append("inline; filename=\"")
                               .append(URLEncoder.encode(attachment.filename, "UTF-8"))
                               .append("\"")
                               .toString());

        OutputStream os = response.getOutputStream();

        /*
         *按照 AreaAveragingScaleFilter 的方法对源图进行缩略操作
         */

        BufferedImage pic = ImageIO.read(is);
        // The file stream is closed as soon as the image is decoded, since every later step works
        // on the in-memory BufferedImage.
        is.close();
        ImageFilter filter = null;
        // The smaller scale ratio wins, so the result fits both limits. For a 100x100 box and a
        // 400x200 picture, 0.25 beats 0.5 and gives 100x50. For a 200x400 picture the else branch
        // gives 50x100, and equal ratios also take the else branch. Integer division truncates the
        // derived side.
        if (((double)width/(double)pic.getWidth())<((double)height/(double)pic.getHeight())) {
            filter = new AreaAveragingScaleFilter(width, width*pic.getHeight()/pic.getWidth());
        } else {
            filter = new AreaAveragingScaleFilter(height*pic.getWidth()/pic.getHeight(), height);
        }

        ImageProducer producer = new FilteredImageSource(pic.getSource(), filter);
        Image image = Toolkit.getDefaultToolkit().createImage(producer);

        // The buffer takes the scaled image's own dimensions and has no alpha channel.
        BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);

        Graphics g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);

        // The JPEG is written straight to the response stream. The octet-stream Content-Type set
        // at the start is left as it is.
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
        encoder.encode(bi);

    }


}
