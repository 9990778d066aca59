/*
 * A total money figure together with one Page of records.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.Page;

public class MemoResult {

    public double totalMoney;

    public Page page;

}
