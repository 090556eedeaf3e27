/*
 * Stores electronic forms on the file system, one directory per form ID and version under the
 * configured root, and reads and writes the template files, instance XML and attachment files kept
 * there. The constructor fixes eFormPath once, and every other method builds its file path from
 * it, so each call works against that one version directory. Paths that include caller-supplied
 * names pass through withinDir, which throws unless the canonical target lies inside the expected
 * directory. Instances are saved as data/<key>.xml and attachments as attachment/<key>.<name>.dat.
 * The attachment methods finish by calling setEFormData, so the instance XML records the
 * attachment's new state.
 */
package wfc.facility.eform3.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.data.EFormDataFrame;
import wfc.facility.eform3.eform.DataType;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormConfig;
import wfc.facility.eform3.eform.EFormConst;
import wfc.facility.eform3.exception.EFormFileMissingException;
import wfc.service.log.Log;
import wfc.service.util.FileHelper;
import wfc.service.util.StreamHelper;
import wfc.service.xml.XMLHelper;

/**
 * EForm 接口的默认实现
 *
 * 一个电子表格使用一个目录进行管理
 * 该目录包含以下文件:
 *    单版本管理文件
 *       1. 默认数据 formdata.xml
 *       2. 版面定义 formlayout.xslt
 *       3. 角色权限 formrole.xml
 *       4. 数据格式 formdata.xsd
 *
 *    图片文件
 *       指定图片名称
 *
 *    电子表格实例数据文件，命名方式为 <主键>.xml
 *       data/*
 *
 *    电子表格实例数据的附件，命名方式为 <主键>.<附件名称>.dat
 *       attachment/*
 *
 */

public class BaseEForm implements EForm {

    /**
     * 电子表格的编号
     */
    protected String eFormID;

    /**
     * 电子表格的版本
     */
    protected int eFormVer;

    /**
     * 电子表格的根路径
     */
    protected String eFormPath;

    /**
     * 指定电子表格编号和电子表格版本的构造方法
     * @param eFormID 电子表格的编号
     * @param eFormVer 电子表格的版本
     */
    public BaseEForm(String eFormID, int eFormVer) {
        this.eFormID = eFormID;
        this.eFormVer = eFormVer;
        // Both the form ID and the version go into the path, and withinDir rejects any result
        // whose canonical form leaves the root. An ID such as ../x therefore throws
        // EFormFileMissingException here, before any other method can build paths from it.
        eFormPath = withinDir(EFormConfig.getEFormPath() + File.separator,
                              new StringBuffer()
                                  .append(EFormConfig.getEFormPath())
                                  .append(File.separator)
                                  .append(this.eFormID)
                                  .append(File.separator)
                                  .append(this.eFormVer)
                                  .toString());
    }

    /**
     * 确认路径位于指定目录之内
     *
     * @param base 目录
     * @param path 路径
     * @return 路径
     */
    private static String withinDir(String base, String path) {
        try {
            // Canonicalising resolves . and .. segments and, where the platform has them, symbolic
            // links, so the prefix test compares real locations rather than spellings.
            String baseDir = new File(base).getCanonicalPath();
            // The trailing separator stops a sibling that shares the prefix from passing: with
            // base /forms/data, a target /forms/data2/x.xml starts with /forms/data but not with
            // /forms/data/.
            String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
            // On success the caller's uncanonicalised path is returned unchanged. The base
            // directory itself never passes, because its canonical form lacks the trailing
            // separator.
            if (new File(path).getCanonicalPath().startsWith(prefix)) {
                return path;
            }
        } catch (IOException ex) {
            // An I/O failure while canonicalising is logged and then treated like an out-of-range
            // path. The method therefore either returns its input or throws
            // EFormFileMissingException wrapping a FileNotFoundException that names the path.
            Log.warn(ex);
        }
        throw new EFormFileMissingException(new FileNotFoundException(path));
    }

    /**
     * 获取电子表格的默认数据输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formdata.xml
     *
     * @return 电子表格的默认数据输入流
     */
    public InputStream getEFormDefaultDataXML() {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formdata.xml")
                              .toString();
        // The caller owns the returned stream and must close it. A missing file surfaces as the
        // unchecked EFormFileMissingException rather than as FileNotFoundException.
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 设置电子表格的默认数据输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formdata.xml
     * 2. 文件编码格式为 UTF-8
     *
     * @param doc 电子表格的默认数据
     * @return true or false
     */
    public boolean setEFormDefaultDataXML(Document doc) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formdata.xml")
                              .toString();
        // The document is written as UTF-8 over the fixed file name. The true result does not
        // reflect the outcome of genXML.
        XMLHelper.genXML(doc, path, "UTF-8");
        return true;
    }

    /**
     * 获取电子表格的数据格式输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formdata.xsd
     *
     * @return 电子表格的数据格式输入流
     */
    public InputStream getEFormDataXSD() {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formdata.xsd")
                              .toString();
        // Same contract as the default-data getter: the caller closes the stream, and an absent
        // file throws EFormFileMissingException.
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 设置电子表格的数据格式输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formdata.xsd
     * 2. 文件编码格式为 UTF-8
     *
     * @param doc 电子表格的数据格式
     * @return true or false
     */
    public boolean setEFormDataXSD(Document doc) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formdata.xsd")
                              .toString();
        // The schema is kept as a DOM document and written back as UTF-8 XML under the fixed name
        // formdata.xsd.
        XMLHelper.genXML(doc, path, "UTF-8");
        return true;
    }

    /**
     * 获取电子表格的版面定义输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formlayout.xslt
     *
     * @return 电子表格的版面定义
     */
    public InputStream getEFormLayoutXSLT() {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formlayout.xslt")
                              .toString();
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 设置电子表格的版面定义输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formlayout.xslt
     * 2. 文件编码格式为 UTF-8
     *
     * @param doc 电子表格的版面定义
     * @return true or false
     */
    public boolean setEFormLayoutXLST(Document doc) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formlayout.xslt")
                              .toString();
        // The layout is saved under formlayout.xslt, which is the same name getEFormLayoutXSLT
        // reads, so a save is visible to the next read.
        XMLHelper.genXML(doc, path, "UTF-8");
        return true;
    }

    /**
     * 获取电子表格的角色权限文件输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formrole.xml
     *
     * @return 电子表格的角色权限文件
     */
    public InputStream getEFormRoleXML() {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formrole.xml")
                              .toString();
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 设置电子表格的角色权限文件输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + formrole.xml
     * 2. 文件编码格式为 UTF-8
     *
     * @param doc 电子表格的角色权限文件
     * @return true or false
     */
    public boolean setEFormRoleXML(Document doc) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("formrole.xml")
                              .toString();
        // Role permissions overwrite formrole.xml in the version directory, and the method returns
        // true in every case.
        XMLHelper.genXML(doc, path, "UTF-8");
        return true;
    }

    /**
     * 获取电子表格的图片输入流
     *
     * 1. 路径为 根路径 + 目录分隔符号 + 文件名
     *
     * @param filename 文件名
     * @return 电子表格的图片文件
     */
    public InputStream getEFormBackgroundImage(String filename) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append(filename)
                              .toString();
        // filename comes from the caller and is appended directly under the version directory.
        // withinDir is what stops a name like ../../other/1/bg.jpg from reading outside eFormPath,
        // while names of subdirectories inside it still pass.
        path = withinDir(eFormPath, path);
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 获取电子表格实例
     *
     * 1. 当主键为空时，获取一个空的电子表格实例，由调用者负责数据初始化
     * 2. 当主键非空时，通过键值获取指定的电子表格实例
     *    路径为 根路径 + 目录分隔符号 + data 目录分隔符号 + 键值.xml
     *
     * @param eFormDataID 电子表格数据的键值
     * @return 电子表格实例
     */
    public EFormData getEFormData(String eFormDataID) {
        // Null and the empty string both mean a new instance. An EFormDataFrame bound to this form
        // is returned without touching the disk.
        if ((eFormDataID == null) || ("".equals(eFormDataID))) {
            return new EFormDataFrame(this);
        }
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("data")
                              .append(File.separator)
                              .append(eFormDataID)
                              .append(".xml")
                              .toString();
        // The check is made against the data directory, so a key that climbs out of data/ throws
        // even when its target stays inside the form directory.
        path = withinDir(eFormPath + File.separator + "data", path);
        try {
            // A key with no saved file throws EFormFileMissingException rather than returning
            // null.
            return new EFormData(new FileInputStream(path));
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 获取全部电子表个实例的主键
     *
     * 1. 路径为  根路径 + 目录分隔符号 + data + 目录分隔符号
     * 2. 构造结果集前对 data 目录进行必要的创建工作，保证下列循环处理能够正常进行
     *
     * @return 电子表格实例的主键
     */
    public String[] getAllEFormDataID() {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("data")
                              .toString();
        File dir = new File(path);
        // mkdirs ensures the directory exists, because File.listFiles returns null for a missing
        // directory and the length read below would then fail.
        dir.mkdirs();
        File[] file = dir.listFiles();
        String[] eFormDataID = new String[file.length];
        for (int i = 0; i < eFormDataID.length; i++) {
            String filename = file[i].getName();
            // Each key is the name up to its last dot, so 4f1c-9a.xml yields 4f1c-9a. Every entry
            // in data/ is included, unlike in queryEFormData, and the order follows listFiles,
            // which is unspecified.
            int pos = filename.lastIndexOf(".");
            eFormDataID[i] = filename.substring(0, pos);
        }
        return eFormDataID;
    }

    /**
     * 获取电子表格实例中附件的数据内容
     *
     * 1. 路径为 根路径 + 目录分隔符号 + attachment 目录分隔符号 + 主键.附件名.dat
     *
     * @param eFormDataID 电子表格的实例主键
     * @param attachmentName 附件名称
     * @return 附件的数据内容
     */
    public InputStream getEFormDataAttachment(String eFormDataID, String attachmentName) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("attachment")
                              .append(File.separator)
                              .append(eFormDataID)
                              .append(".")
                              .append(attachmentName)
                              .append(".dat")
                              .toString();
        // Key and attachment name are joined with a dot, so key abc and name photo read
        // attachment/abc.photo.dat. The containment check is made against the attachment
        // directory.
        path = withinDir(eFormPath + File.separator + "attachment", path);
        try {
            return new FileInputStream(path);
        } catch ( FileNotFoundException ex ) {
            throw new EFormFileMissingException(ex);
        }
    }

    /**
     * 保存对电子表格实例所做的修改
     *
     * 1. 当主键为空时，保存,得到一个新的主键返回
     * 2. 当主键非空时，更新
     *    路径为 根路径 + 目录分隔符号 + data 目录分隔符号 + 键值.xml
     *
     * @param eFormData 表格数据实例
     * @return 新的主键值
     */
    public String setEFormData(EFormData eFormData) {
        // A blank key gets a fresh random UUID. It is written back into the passed object, so the
        // caller and any later save use the same key. An existing key means the existing file for
        // that key is the one written.
        if (eFormData.eFormDataID == null || "".equals(eFormData.eFormDataID)) {
            eFormData.eFormDataID = UUID.randomUUID().toString();
        }
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("data")
                              .append(File.separator)
                              .append(eFormData.eFormDataID)
                              .append(".xml")
                              .toString();
        path = withinDir(eFormPath + File.separator + "data", path);
        OutputStream os = FileHelper.createFile(path);
        try {
            os.flush();
        } catch (IOException ex) {
            Log.warn(ex);
        }
        // The instance is serialised through toStandardXMLStream, and that stream is copied into
        // the file.
        InputStream is = eFormData.toStandardXMLStream();
        StreamHelper.toOutputStream(is, os);
        // Close failures are only logged, so the key is returned even if a close reported an
        // error.
        try {
            is.close();
            os.close();
        } catch (IOException ex) {
            Log.warn(ex);
        }
        return eFormData.eFormDataID;
    }

    /**
     * 设置表格数据的附件内容
     *
     * 1. 路径为 根路径 + 目录分隔符号 + attachment 目录分隔符号 + 主键.附件名.dat
     *
     * @param data 表格数据实例
     * @param attachmentName 附件名称
     * @param is 附件的输入流
     * @param filename 要保存的附件名称
     * @param size 附件的大小
     * @return 新的主键值
     */
    public String setEFormDataAttachment(EFormData data,
                                         String attachmentName,
                                         InputStream is,
                                         String filename,
                                         int size) {

        // The key is assigned before anything else because it becomes part of the attachment's
        // code and file name. setEFormData at the end keeps a non-blank key, so the instance XML
        // and the .dat file end up under the same key.
        if (data.eFormDataID == null || "".equals(data.eFormDataID)) {
            data.eFormDataID = UUID.randomUUID().toString();
        }

        // The attachment must already be present in attachmentMap under this name, and the cast
        // assumes the map holds EFormDataAttachment values.
        EFormDataAttachment attachment = (EFormDataAttachment)data.attachmentMap.get(attachmentName);
        // Only an attachment whose op is OP_WRITE is changed. In every other case the upload
        // stream is just closed, and the instance is saved with nothing changed except possibly a
        // new key.
        if (attachment.op == EFormConst.OP_WRITE) {

            attachment.nil = false;
            // With key abc and name photo the code becomes abc.photo, which matches the stem of
            // the file written below.
            attachment.code = new StringBuffer().append(data.eFormDataID).append(".").append(attachmentName).toString();
            attachment.filename = filename;
            attachment.size = size;

            String path = new StringBuffer()
                                  .append(eFormPath)
                                  .append(File.separator)
                                  .append("attachment")
                                  .append(File.separator)
                                  .append(data.eFormDataID)
                                  .append(".")
                                  .append(attachmentName)
                                  .append(".dat")
                                  .toString();
            path = withinDir(eFormPath + File.separator + "attachment", path);
            OutputStream os = FileHelper.createFile(path);
            try {
                os.flush();
            } catch (IOException ex) {
                Log.warn(ex);
            }
            // The caller's stream is consumed here and closed by this method in both branches, so
            // the caller must not reuse it.
            StreamHelper.toOutputStream(is, os);
            try {
                is.close();
                os.close();
            } catch (IOException ex) {
                Log.warn(ex);
            }
        } else {
            try {
                is.close();
            } catch (IOException ex) {
                Log.warn(ex);
            }
        }
        // Saving the instance is what persists nil, code, filename and size. Without this step the
        // .dat file would exist but the instance XML would still describe the previous attachment.
        return setEFormData(data);
    }

    /**
     * 清除表格数据的的附件内容
     *
     * 1. 路径为 根路径 + 目录分隔符号 + attachment 目录分隔符号 + 主键.附件名.dat
     *
     * @param data 表格数据实例
     * @param attachmentName 附件名称
     * @return 新的主键值
     */
    public String removeEFormDataAttachment(EFormData data, String attachmentName) {
        EFormDataAttachment attachment = (EFormDataAttachment)data.attachmentMap.get(attachmentName);
        // As with uploads, only an OP_WRITE attachment is cleared. Other attachments are left
        // alone, but the instance is still saved.
        if (attachment.op == EFormConst.OP_WRITE) {
            // nil true, an empty code, a null filename and size 0 together describe an absent
            // attachment, and setEFormData below records that state.
            attachment.nil = true;
            attachment.code = "";
            attachment.filename = null;
            attachment.size = 0;
            String path = new StringBuffer()
                                  .append(eFormPath)
                                  .append(File.separator)
                                  .append("attachment")
                                  .append(File.separator)
                                  .append(data.eFormDataID)
                                  .append(".")
                                  .append(attachmentName)
                                  .append(".dat")
                                  .toString();
            path = withinDir(eFormPath + File.separator + "attachment", path);
            // Only this one attachment file is deleted. The instance's other attachment files
            // stay, and its XML changes only through the save that follows.
            FileHelper.deleteFiles(path);
        }
        return setEFormData(data);
    }

    /**
     * 从电子表格中删除指定的表格实例
     *
     * 1. 删除 根路径 + 目录分隔符号 + data 目录下以 主键. 开头的文件
     *
     * @param eFormDataID 电子表格数据的键值
     * @return 返回被清除的数据主键
     */
    public String removeEFormData(String eFormDataID) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("data")
                              .toString();
        File rootPath = new File(path);
        // mkdirs keeps listFiles from returning null on a form that has no data directory yet.
        rootPath.mkdirs();
        File[] file = rootPath.listFiles();
        for (int i = 0; i < file.length; i++) {
            String filename = file[i].getName();
            // The appended dot stops key ab from matching abc.xml, while ab.xml and any other file
            // named ab.<something> in data/ are still removed.
            if (filename.startsWith(eFormDataID + ".")) {
                FileHelper.deleteFiles(file[i]);
            }
        }
        // The given key is returned whether or not any file matched.
        return eFormDataID;
    }

    /**
     * 查询符合要求的表个数据
     *
     * 1. 路径为  根路径 + 目录分隔符号 + data 目录分隔符号
     *
     * @param condition 查询条件
     * @return 表格数据的List
     */
    public List queryEFormData(String condition) {
        String path = new StringBuffer()
                              .append(eFormPath)
                              .append(File.separator)
                              .append("data")
                              .toString();
        File rootPath = new File(path);
        // As in getAllEFormDataID, creating the directory first guarantees a non-null listing for
        // a form with no saved instances.
        rootPath.mkdirs();
        File[] file = rootPath.listFiles();
        List dataIDList = new ArrayList();
        for (int i = 0; i < file.length; i++) {
            String filename = file[i].getName();
            // Names with more than one dot, such as abc.photo.xml, are skipped, so only
            // single-extension names like <key>.xml reach the key test.
            if (filename.indexOf(".") == filename.lastIndexOf(".")) {
                filename = filename.substring(0, filename.indexOf('.'));
                //为过滤不合法的文件名称，其他情况进行隐式约束
                if (DataType.isDefinitePatternString(filename, "0123456789abcdef-")) {
                    dataIDList.add(filename);
                }
            }
        }
        // The result is a raw List of String keys in listFiles order.
        return dataIDList;
    }

}
