package com.normero.teacher.update;

/** 应用升级信息 */
public class Update
{    
    /**
     * Charset name kept as a shared constant for callers.
     */
    public static final String UTF8 = "UTF-8";
    
    public String name; // 软件名称
    public String code; // 升级标识
    public String releaseNote; // 更新说明文件   说明文件将用于更新后的提示
    public String releaseTime; // 新版本发布时间
    public String url; // 下载地址
}
