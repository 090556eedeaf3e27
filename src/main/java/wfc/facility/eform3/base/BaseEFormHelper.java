/*
 * Manages form templates as directories under the configured root: one per form ID, each holding
 * one integer-named subdirectory per version. registerEForm unpacks a template archive into a
 * version directory, then opens it through getEForm. Through that form it stamps the form ID and
 * version into the default data and layout, and backs up and resizes the JPEG and GIF images. The
 * listing and latest-version methods read the same directory tree, and unregisterEForm relies on
 * getEFormAllVersion to decide when the whole form directory goes. The two shared XSLT files sit
 * directly in the root.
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wfc.facility.eform3.eform.DataType;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormConfig;
import wfc.facility.eform3.eform.EFormHelper;
import wfc.facility.eform3.exception.EFormFileMissingException;
import wfc.facility.eform3.gif.AnimatedGifEncoder;
import wfc.service.log.Log;
import wfc.service.util.FileHelper;
import wfc.service.util.StreamHelper;
import wfc.service.util.ZipHelper;
import wfc.service.xml.XMLHelper;

/**
 * 电子表格助手类的默认实现
 *
 * 该类主要对电子表格对象的管理进行控制，不进行电子表格数据的内容处理
 *
 */

public class BaseEFormHelper implements EFormHelper {

    /**
     * 登记新的电子表格
     *
     * 步骤如下：
     * 1. 解压存档到指定目录，解压失败时返回 null
     * 2. 在默认数据和版面定义中写入表格编号与版本
     * 3. 备份并按表格尺寸缩放目录中的 jpg/gif 图片
     * 4. 其他必要的工作，如输入流的关闭
     *
     * @param eFormID 电子表格的编号
     * @param eFormVer 电子表格的版本
     * @param eFormZipStream 压缩的电子表格模板文件
     * @return 登记好的电子表格实例
     */
    public EForm registerEForm(String eFormID, int eFormVer, InputStream eFormZipStream) {

        String path = new StringBuffer()
                                    .append(EFormConfig.getEFormPath())
                                    .append(File.separator)
                                    .append(eFormID)
                                    .append(File.separator)
                                    .append(eFormVer)
                                    .toString();

        // An unzip failure returns null before anything else is done. The archive must put
        // formdata.xml and formlayout.xslt at its top level, because the getters below read them
        // from the version directory and throw EFormFileMissingException when they are absent.
        if (!ZipHelper.unzip(eFormZipStream, path)) {
            return null;
        }

        // Reads and writes below go through getEForm, so a subclass that overrides it supplies the
        // storage used for the stamping.
        EForm eForm = getEForm(eFormID, eFormVer);

        InputStream is = eForm.getEFormDefaultDataXML();
        Document doc = XMLHelper.getDoc(is);
        try {
            is.close();
        } catch (IOException ex) {
            Log.warn(ex);
        }
        Element rootElement = doc.getDocumentElement();
        // The root element of the default data records formid and the version as a string, for
        // example version="3".
        rootElement.setAttribute("formid", eFormID);
        rootElement.setAttribute("version", String.valueOf(eFormVer));
        boolean saveSuccess1 = eForm.setEFormDefaultDataXML(doc);
        
        is = eForm.getEFormLayoutXSLT();
        doc = XMLHelper.getDoc(is);
        try {
            is.close();
        } catch (IOException ex) {
            Log.warn(ex);
        }
        rootElement = doc.getDocumentElement();        
        // Only the first element matched by //form anywhere in the layout is used. Its width and
        // height attributes must be integers, since Integer.parseInt throws on an empty or
        // non-numeric value.
        Element formElement = (Element)XMLHelper.selectSingleNode(rootElement, "//form");
        int formWidth = Integer.parseInt(formElement.getAttribute("width"));
        int formHeight = Integer.parseInt(formElement.getAttribute("height"));
        // template_id and template_version are written onto the same form element, and then the
        // whole layout is saved back.
        formElement.setAttribute("template_id", eFormID);
        formElement.setAttribute("template_version", String.valueOf(eFormVer));
        boolean saveSuccess2 = eForm.setEFormLayoutXLST(doc);

        File filepath = new File(path);
        // The listing is taken once, so the _ backups created inside the loop are not visited in
        // this pass. Subdirectories are skipped.
        File[] files = filepath.listFiles();
        for(int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                String filename = files[i].getName().toLowerCase();
                // The extension test uses the lower-cased name, so .JPG and .Gif also match, while
                // the backup and the overwrite use the original name.
                if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".gif")) {
                    try {
                        InputStream fis = new FileInputStream(files[i]);
                        // The unchanged original is copied to _<name> in the same directory before
                        // the image is rewritten; for example, bg.jpg is kept as _bg.jpg.
                        OutputStream fos = new FileOutputStream(new StringBuffer().append(filepath).append(File.separator).append("_").append(files[i].getName()).toString());
                        try {
                            StreamHelper.toOutputStream(fis, fos);
                        } finally {
                            fis.close();
                            fos.close();
                        }
                        BufferedImage result = new BufferedImage(formWidth,formHeight,BufferedImage.TYPE_INT_RGB);
                        Graphics g = result.getGraphics();
                        BufferedImage bi = ImageIO.read(files[i]);
                        // Every image is stretched to exactly the form's width and height with no
                        // aspect-ratio handling. A 400x300 image on an 800x600 form doubles both
                        // sides, but on an 800x400 form it is widened twice as much as it is
                        // heightened.
                        ImageFilter filter = new AreaAveragingScaleFilter(formWidth, formHeight);
                        ImageProducer producer = new FilteredImageSource(bi.getSource(), filter);
                        Image image = Toolkit.getDefaultToolkit().createImage(producer);
                        g.drawImage(image, 0, 0, null);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // GIF files are re-encoded as a one-frame GIF through AnimatedGifEncoder
                        // and all others as JPEG, so each file's format still matches its
                        // extension.
                        if (filename.endsWith(".gif")) {
                            AnimatedGifEncoder e = new AnimatedGifEncoder();
                            e.start(baos);
                            e.addFrame(result);
                            e.finish();
                        } else {
                            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
                            encoder.encode(result);
                        }
                        // The encoded bytes are buffered in memory first and only then written
                        // over the original file.
                        fos = new FileOutputStream(files[i]);
                        try {
                            fos.flush();
                            fos.write(baos.toByteArray());
                        } finally {
                            fos.close();
                        }

                    } catch (Exception ex) {
                        // A failure on one image is logged and the loop moves on, so registration
                        // can still return the form with that image backed up but not resized, or
                        // left untouched.
                        Log.error(ex);
                    }
                }
            }
        }

        // BaseEForm's setters return true in every case, so with it a non-null result means the
        // steps above finished without an exception escaping.
        return saveSuccess1 && saveSuccess2 ? eForm : null;
    }

    /**
     * 获取一个电子表格实例
     *
     * @param eFormID 电子表格的编号
     * @param eFormVer 电子表格的版本
     * @return 电子表格实例
     */
    public EForm getEForm(String eFormID, int eFormVer) {
        // Each call builds a new BaseEForm; nothing is cached. The constructor throws if the ID
        // and version lead outside the root.
        return new BaseEForm(eFormID, eFormVer);
    }

    /**
     * 获取当前系统中所有的电子表格的编号
     *
     * @return 电子表格的编号
     */
    public String[] getAllEFormID() {
        List tmpList = new ArrayList();
        File rootPath = new File(EFormConfig.getEFormPath());
        File[] eFormPath = rootPath.listFiles();
        for (int i=0; i<eFormPath.length; i++) {
            // Only directories count, which leaves out the shared mainform.xslt and
            // attachmentform.xslt files kept in the root.
            if (eFormPath[i].isDirectory()) {
                tmpList.add(eFormPath[i].getName());
            }
        }
        String[] id = new String[tmpList.size()];
        for (int i=0; i<id.length; i++) {
            id[i] = (String)tmpList.get(i);
        }
        // IDs are sorted as strings, so form10 comes before form2.
        Arrays.sort(id);
        return id;
    }
    
    /**
     * 获取指定电子表格的已有版本
     *
     * @param eFormID 电子表格的编号
     * @return 电子表格的版本
     */
    public int[] getEFormAllVersion(String eFormID) {
        File eFormPath = new File(new StringBuffer().append(EFormConfig.getEFormPath()).append(File.separator).append(eFormID).toString());
        int[] ver;
        if (eFormPath.exists()) {
            List tmpList = new ArrayList();
            File[] verPath = eFormPath.listFiles();
            for (int i=0; i<verPath.length; i++) {
                if (verPath[i].isDirectory()) {
                    String tmp = verPath[i].getName();
                    //为过滤不合法的文件名称，其他情况进行隐式约束
                    if (DataType.isInteger(tmp)) {
                        tmpList.add(tmp);
                    }
                }
            }
            ver = new int[tmpList.size()];
            for (int i=0; i<ver.length; i++) {
                ver[i] = Integer.parseInt((String)tmpList.get(i));
            }
        } else {
            ver = new int[0];
        }
        // Sorting the parsed ints gives numeric order: directories 1, 10 and 2 yield [1, 2, 10].
        // getEFormLatestVersion relies on this order by taking the last element.
        Arrays.sort(ver);
        return ver;
    }
    
    /**
     * 获取指定电子表格的最新版本
     *
     * @param eFormID 电子表格的编号
     * @return 电子表格的版本
     */
    public int getEFormLatestVersion(String eFormID) {
        int[] ver = getEFormAllVersion(eFormID);
        if (ver.length>0) {
            return ver[ver.length-1];
        }
        // 0 means no version directory exists, including when the form directory itself is
        // missing.
        return 0;
    }
    
    /**
     * 清理系统中的指定编号的电子表格
     *
     * 1. 清理指定的版本
     * 2. 如果清理后已无任何版本，则删除该电子表格的目录
     *
     * @param eFormID 电子表格的编号
     * @param eFormVer 电子表格的版本
     * @return true or false
     */
    public boolean unregisterEForm(String eFormID, int eFormVer) {
        String path = new StringBuffer().append(EFormConfig.getEFormPath()).append(File.separator).append(eFormID).toString();
        // The version directory is removed first, so the listing that follows reflects only what
        // remains.
        FileHelper.deleteFiles(new StringBuffer().append(path).append(File.separator).append(eFormVer).toString());
        int[] version = getEFormAllVersion(eFormID);
        // When no integer-named version directory is left, the whole form directory is deleted,
        // along with any other files or non-version subdirectories still in it.
        if (version.length==0) {
            FileHelper.deleteFiles(path);
        }
        // The result is true whatever FileHelper.deleteFiles did.
        return true;
    }

    /**
     * 获取主界面的XSLT输入流
     *
     * @return 主界面的XSLT输入流
     */
    public InputStream getMainEFormXSLT() {
        String path = new StringBuffer()
                              .append(EFormConfig.getEFormPath())
                              .append(File.separator)
                              .append("mainform.xslt")
                              .toString();
        // mainform.xslt is shared by all forms and lives in the root rather than in a version
        // directory. The caller closes the stream, and a missing file throws
        // EFormFileMissingException.
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 获取附件的XSLT输入流
     *
     * @return 附件的XSLT输入流
     */
    public InputStream getAttachmentEFormXSLT() {
        String path = new StringBuffer()
                              .append(EFormConfig.getEFormPath())
                              .append(File.separator)
                              .append("attachmentform.xslt")
                              .toString();
        // attachmentform.xslt is likewise read from the root and follows the same stream and
        // exception contract.
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 获取默认的权限配置
     *
     * @return 默认的权限配置
     */
    public int getRoleDefaultOp() {
        // The default permission comes from EFormConfig, not from any form's formrole.xml.
        return EFormConfig.getEFormDefaultOp();
    }
}
