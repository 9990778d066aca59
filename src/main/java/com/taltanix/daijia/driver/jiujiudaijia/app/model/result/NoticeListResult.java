/*
 * Notice list response; unlike the other list results here, its items sit under content, not data.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;

import java.util.List;

/**
 * 公告
 */

public class NoticeListResult extends BaseResult {

    public List<NoticeInfo> content;

}
