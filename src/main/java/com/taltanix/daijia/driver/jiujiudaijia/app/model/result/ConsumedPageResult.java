/*
 * One page of consumption records; first and last tell whether this is the first or final page.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;


import java.util.List;

/**
 * 消费记录分页
 */
public class ConsumedPageResult {
    public List<ConsumedResult> content;
    public boolean first;
    public boolean last;
}
