/*
 * One page of recharge records; first and last mark the first and final pages.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;


import java.util.List;

/**
 * 充值记录分页
 */
public class RechargePageResult {
    public List<RechargeResult> content;
    public boolean first;
    public boolean last;
}
