/*
 * One page of notices; first and last tell whether this is the first or final page when paging.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;

import java.util.List;

/**
 * 公告分页
 */
public class NoticePageResult {
    public List<NoticeInfo> content;
    public boolean first;
    public boolean last;
}
