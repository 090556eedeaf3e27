/*
 * Servlet that renders a filled eform as a PDF download or inline view. service resolves an
 * EFormHelper, either built by reflection from a request parameter or taken from the session, and
 * checks a decoded check string against the data ID. It then passes the form data through the
 * role, macro and read-only filters and builds the layout. zoomIn scales that layout to the
 * background image's pixel size. Each page is then painted into a BufferedImage, encoded as GIF or
 * JPEG, and added as one full-page image of a margin-free PDF sized bgWidth by bgHeight.
 */
package wfc.facility.eform3.base;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormHelper;
import wfc.facility.eform3.eform.EFormLayoutInfo;
import wfc.facility.eform3.eform.EFormUtil;
import wfc.facility.eform3.filter.EFormReadOnlyFilter;
import wfc.facility.eform3.gif.AnimatedGifEncoder;
import wfc.service.log.Log;
import wfc.service.util.Base64Coder;
import wfc.service.util.SecurityHelper;

public class BaseEFormPreview extends HttpServlet
{
    public void init()
    {
    }

    // 按背景图片的实际大小，对电子表格组件的坐标、长宽和字体进行比例缩放
    public EFormLayoutInfo zoomIn(String eFormID,int eFormVer,EFormLayoutInfo info,EFormHelper eFormHelper)
    {
        EForm eForm = eFormHelper.getEForm(eFormID,eFormVer);
        for(int i=0;i<info.page.length;i++)
        {
            double xScale;
            double yScale;
            EFormLayoutInfo.Page page = info.page[i];
            if(page.bgImageFilename != null)
            {
                try {
                    // The underscore prefix is the same one service uses when painting the page,
                    // so both read the same image and the scaled coordinates match the canvas.
                    InputStream is = eForm.getEFormBackgroundImage("_" + page.bgImageFilename);
                    BufferedImage bi = ImageIO.read(is);
                    is.close();
                    // 横向、竖向缩放的比例
                    xScale = (double) bi.getWidth() / info.bgWidth;
                    yScale = (double) bi.getHeight() / info.bgHeight;
                } catch (IOException ex) {
                    Log.error(ex);
                    return null;
                }
            } else
                xScale = yScale = 1;
            for(int j=0;j<page.component.length;j++)
            {
                EFormLayoutInfo.Component comp = page.component[j];
                // 复选框特别处理
                if(comp.type == EFormLayoutInfo.RADIO)
                {
                    // Radio components get a fixed 15 by 15 size before scaling, so with a scale
                    // of 2 they become 30 by 30.
                    comp.width = 15;
                    comp.height = 15;
                }
                // 注意：坐标和长宽是int型，计算之后必须强转
                comp.left *= xScale;
                comp.top *= yScale;
                comp.width *= xScale;
                comp.height *= yScale;
                // 注意：字体大小除了比例缩放之外，还要预留一些空间
                comp.font = new Font(comp.font.getFamily(),Font.PLAIN,
                        (int) ((comp.font.getSize() + 4) * xScale + 0.5));
            }
        }
        return info;
    }

    public void service(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException
    {
        // 输出方式（attachment或inline），缺省为attachment
        String mode = request.getParameter("mode");
        // Any mode other than inline, including a missing parameter, becomes attachment, so only
        // these two values reach the header.
        if("inline".equalsIgnoreCase(mode))
            mode = "inline";
        else
            mode = "attachment";
        response.setContentType("application/octet-stream; charset=GBK");
        response.setHeader("Content-disposition",mode+"; filename=\"preview.pdf\"");
        HttpSession session = request.getSession();
        // 获得电子表格服务对象（接口：EFormHelper）
        // 注意：页面表单中的参数名称为固定值：eform_helper
        // 下面是直接用类名字符串制作一个EFormHelper对象方法的例子（反射机制）
        String helperName = request.getParameter("eform_helper");
        // A helper named in the request replaces the one stored in the session; without the
        // parameter, the helper stored by an earlier request in the same session is reused.
        if(helperName != null)
        {
            EFormHelper eFormHelper;
            try {
                // 只允许实例化EFormHelper的实现类
                Class helperClass = Class.forName(helperName,false,BaseEFormPreview.class.getClassLoader());
                if(!EFormHelper.class.isAssignableFrom(helperClass))
                    throw new ServletException("电子表格异常！");
                eFormHelper = (EFormHelper) helperClass.newInstance();
            }
            catch (Exception ex) {
                throw new ServletException("电子表格异常！");
            }
            // 注意：session的key为固定值：eform_helper
            session.setAttribute("eform_helper",eFormHelper);
        }
        // 注意：session的key为固定值：eform_helper
        EFormHelper eFormHelper = (EFormHelper) session.getAttribute("eform_helper");
        if(eFormHelper == null)
            throw new ServletException("电子表格异常！");
        // 注意：电子表格模板ID，电子表格实例ID、校验串参数名称为固定值：eform_template_id、eform_data_id、eform_check_string
        String eFormID = request.getParameter("eform_template_id");
        String eFormDataID = request.getParameter("eform_data_id");
        String prefix;
        // The check string is cached per data ID, or per template ID when there is no data ID; for
        // example, data ID 42 uses the session key 42_eform_check_string.
        if(eFormDataID == null)
            prefix = eFormID + "_";
        else
            prefix = eFormDataID + "_";
        String checkStr = request.getParameter("eform_check_string");
        if(checkStr == null)
            checkStr = (String) session.getAttribute(prefix + "eform_check_string");
        else
            session.setAttribute(prefix+"eform_check_string",checkStr);
        // 校验检查
        if(checkStr == null)
            throw new ServletException("电子表格异常！");
        // The check string is Base64-decoded and passed through SecurityHelper.decode, and the
        // resulting text must equal eform_data_id. When eform_data_id is absent, equals(null) is
        // false and the request is refused.
        byte[] sby = Base64Coder.decodeWithString(checkStr);
        byte[] rby = SecurityHelper.decode(sby);
        String checkEformDataID = new String(rby);
        // 注意：电子表格模板版本参数名称为固定值：eform_template_version
        int eFormVer = Integer.parseInt(request.getParameter("eform_template_version"));
        if(!checkEformDataID.equals(eFormDataID))
            throw new ServletException("目前您没有权限访问该电子表格！");
        // 电子表格服务对象获取电子表格数据对象
        EForm eForm = eFormHelper.getEForm(eFormID,eFormVer);
        EFormData eFormData = eForm.getEFormData(eFormDataID);
        // 电子表格数据对象必须再过滤一遍角色、宏、只读
        eFormData = new BaseEFormRoleFilter(eFormHelper,request).filter(eFormData);
        eFormData = new BaseEFormMacroFilter(request).filter(eFormData);
        eFormData = new EFormReadOnlyFilter().filter(eFormData);
        Log.debug(eFormData);
        // 电子表格工具类布局信息设定
        EFormLayoutInfo info = EFormUtil.getEFormLayoutInfo(eFormHelper,eFormData);
        // 对组件的坐标、长度等按比例缩放
        info = zoomIn(eFormID,eFormVer,info,eFormHelper);
        if(info == null)
            throw new ServletException("电子表格异常！");
        // 生成PDF文档
        try {
            // 纸的大小刚好为电子表格背景的大小
            Rectangle r = new Rectangle(info.bgWidth,info.bgHeight);
            Document document = new Document(r,0,0,0,0);
            // The writer has to be attached before open so that page content streams straight to
            // the response.
            PdfWriter.getInstance(document,response.getOutputStream());
            document.open();
            // 遍历电子表格所有页
            for(int i=0;i<info.page.length;i++)
            {
                document.newPage();
                // 内存中的页面图片
                Graphics g;
                // This blank canvas is kept only for pages without a background image; otherwise
                // it is replaced by the decoded image, so drawing happens at the image's own pixel
                // size, matching the scaling in zoomIn.
                BufferedImage bi = new BufferedImage(info.bgWidth,info.bgHeight,BufferedImage.TYPE_INT_RGB);
                g = bi.getGraphics();
                // 有背景图片时使用背景图片，否则填充背景色
                if(info.page[i].bgImageFilename != null)
                {
                    // 获取背景图片
                    InputStream is = eForm.getEFormBackgroundImage("_" + info.page[i].bgImageFilename);
                    bi = ImageIO.read(is);
                    is.close();
                    g = bi.getGraphics();
                }
                else
                {
                    g.setColor(info.bgColor);
                    g.fillRect(0,0,info.bgWidth,info.bgHeight);
                }
                EFormLayoutInfo.Component[] component = info.page[i].component;
                for(int j=0;j<component.length;j++)
                {
                    String text = component[j].text;
                    int left = component[j].left;
                    int top = component[j].top;
                    Font font = component[j].font;
                    Color fontColor = component[j].fontColor;
                    switch(component[j].type)
                    {
                        case EFormLayoutInfo.TEXT:
                            g.setColor(fontColor);
                            // 文本域特别处理，需要根据电子表格组件规定的宽度换行处理
                            int cLeft = component[j].left;
                            int cTop = component[j].top;
                            int cWidth = component[j].width;
                            int cHeight = component[j].height;
                            g.setFont(font);
                            FontMetrics fm = g.getFontMetrics(font);
                            // 修改原始串
                            List lineList = new ArrayList();
                            String s = "";
                            // Wraps text to cWidth and shrinks the font until it fits. A new line
                            // starts on '\n' or when adding a character would exceed the width.
                            // When the lines would be taller than cHeight plus 5 pixels, the font
                            // drops by one point and wrapping restarts from the first character.
                            for(;;)
                            {
                                // 判断是否能够容纳所有的原始串（从头到尾，自动换行）
                                boolean success = true;
                                for(int k=0;k<text.length();k++)
                                {
                                    char ch = text.charAt(k);
                                    if(ch == '\n')
                                    {
                                        lineList.add(s);
                                        s = "";
                                        continue;
                                    }
                                    String tmp = s + ch;
                                    int width = fm.stringWidth(tmp);
                                    // 注意：+5 容错处理
                                    int height = fm.getHeight() * (lineList.size() + 1);
                                    if(height > cHeight + 5)
                                    {
                                        success = false;
                                        break;
                                    }
                                    if(width > cWidth)
                                    {
                                        lineList.add(s);
                                        s = "";
                                        // k-- retries the same character on the new line. A
                                        // character wider than cWidth keeps adding empty lines
                                        // until the height test fails, which forces a smaller
                                        // font.
                                        k--;
                                        continue;
                                    }
                                    s = tmp;
                                }
                                if(success)
                                {
                                    lineList.add(s);
                                    break;
                                }
                                else
                                {
                                    // 缩小字体，继续循环
                                    lineList.clear();
                                    s = "";
                                    String family = font.getFamily();
                                    int style = font.getStyle();
                                    int size = font.getSize() - 1;
                                    if(size > 0)
                                    {
                                        font = new Font(family,style,size);
                                        g.setFont(font);
                                        fm = g.getFontMetrics(font);
                                        continue;
                                    }
                                    // 字体已无法再缩小
                                    break;
                                }
                            }
                            // 逐行显示
                            for(int k=0;k<lineList.size();k++)
                            {
                                s = (String) lineList.get(k);
                                // Line k's baseline is cTop plus (k+1) line heights, minus the
                                // part of the height below the ascent, minus 2. For example,
                                // height 20, ascent 15 and cTop 100 put the first baseline at
                                // 100+20-7 = 113.
                                g.drawString(s,cLeft,cTop + fm.getHeight() * (k + 1) - (fm.getHeight() - fm.getAscent() + 2));
                            }
                            break;
                        case EFormLayoutInfo.RADIO:
                            // 复选框特别处理，含背景色、黑边框及对号
                            int width = component[j].width;
                            int height = component[j].height;
                            // 清除内部
                            g.setColor(Color.WHITE);
                            // 坐标加1，防止把电子表格组件边框清除
                            g.fillRect(left+1,top+1,width-1,height-1);
                            // 画电子表格组件框
                            g.setColor(Color.black);
                            g.drawRect(left,top,width,height);
                            // 根据是否选中画一个对号
                            if(component[j].selected)
                            {
                                // right.gif is named by a relative file name, which Toolkit
                                // resolves against the process working directory. The check mark
                                // is drawn at 1.5 times the box size and shifted up by half the
                                // box height.
                                Image im =
                                        Toolkit.getDefaultToolkit().getImage("right.gif");
                                g.drawImage(im,left,top - height / 2,(int) (width * 1.5),(int) (height * 1.5),null);
                            }
                            // 画复选框的文字
                            g.setFont(font);
                            g.setColor(fontColor);
                            // The label starts just past the area the check mark may cover, 1.5
                            // box widths from left, with its baseline at the bottom edge of the
                            // box.
                            g.drawString(text,left+(int)(width * 1.5),top+height);
                            break;
                        case EFormLayoutInfo.IMAGE:
                            // 显示图片，需要自行缩放
                            InputStream is = eForm.getEFormDataAttachment(eFormDataID,component[j].attachmentName);
                            BufferedImage pic = ImageIO.read(is);
                            is.close();
                            ImageFilter filter = null;
                            // Fits the picture inside the component while keeping its aspect
                            // ratio, and the smaller of the width and height ratios decides. For
                            // example, a 200 by 100 picture in a 100 by 100 component has a width
                            // ratio of 0.5 against a height ratio of 1, so the target is 100 by
                            // 50.
                            if((double)component[j].width / pic.getWidth() < (double)component[j].height / pic.getHeight())
                                filter = new AreaAveragingScaleFilter(component[j].width,component[j].width * pic.getHeight() / pic.getWidth());
                            else
                                filter = new AreaAveragingScaleFilter(component[j].height * pic.getWidth() / pic.getHeight(),component[j].height);
                            ImageProducer producer = new FilteredImageSource(pic.getSource(),filter);
                            Image im =
                                    Toolkit.getDefaultToolkit().createImage(producer);
                            // 缩小写进指定组件中
                            g.drawImage(im,left,top,null);
                            break;
                        default:
                            break;
                    }
                }
                // 图片编码到流中（JPEG背景用JPEG，否则用GIF）
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Pages without a background image, or with a background whose name does not end
                // in .jpg or .jpeg, are encoded as a single-frame GIF; JPEG backgrounds keep the
                // JPEG format.
                if(info.page[i].bgImageFilename == null || (!info.page[i].bgImageFilename.toLowerCase().endsWith(".jpg") && !info.page[i].bgImageFilename.toLowerCase().endsWith(".jpeg")))
                {
                    AnimatedGifEncoder e = new AnimatedGifEncoder();
                    e.start(baos);
                    // 添加GIF图片
                    e.addFrame(bi);
                    e.finish();
                }
                else
                {
                    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
                    encoder.encode(bi);
                }
                // 按页新建Image对象
                com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(baos.toByteArray());
                // 缩放图片
                image.scaleAbsolute(info.bgWidth,info.bgHeight);
                // 根据指定的左下角坐标设置图片显示位置，Itext默认从左下角开始计算坐标
                image.setAbsolutePosition(0,0);
                // 添加到输出文档上
                document.add(image);
            }
            // 关闭输出文档对象（注意：一定要关闭，并且只关闭一次）
            document.close();
        } catch (DocumentException ex) {
            // Only DocumentException is wrapped here; IOException from reading images or writing
            // the response propagates as declared by service.
            Log.error(ex);
            throw new ServletException("电子表格异常！",ex);
        }
    }
}
