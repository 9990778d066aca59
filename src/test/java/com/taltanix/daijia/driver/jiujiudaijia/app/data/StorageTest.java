/*
 * Checks local storage in two ways. Saving an errand order from JSON numbers its new price and
 * distance records on from those already stored, and deleting that order's records leaves the
 * older ones. A notice's read flag is also kept separately for each driver.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void paoTuiSaveJsonNumbersPriceAndDistanceRecordsAfterTheStoredOnes() {
        // The stored price 7 and distance 12 set the next ids. The order's two charge times become
        // prices 8 and 9, and its three distances become 13 and 14 under price 8 and 15 under
        // price 9.
        PaoTuiPriceInfo old = new PaoTuiPriceInfo();
        old.priceId = 7;
        old.orderId = 1;
        old.save();
        PaoTuiDistancePriceInfo oldDistance = new PaoTuiDistancePriceInfo();
        oldDistance.distanceId = 12;
        oldDistance.priceID = 7;
        oldDistance.save();

        long id = PaoTuiOrder.saveJson(JsonParser.parseString("{orderId:5,employId:9,status:1,chargeStartTimes:["
                + "{startTime:'06:00',qbFee:10,chargeStartDistances:[{distance:3,price:2},{distance:10,price:3}]},"
                + "{startTime:'22:00',qbFee:15,chargeStartDistances:[{distance:3,price:4}]}]}"));

        assertEquals(5, id);
        List<PaoTuiPriceInfo> prices = PaoTuiPriceInfo.queryByOrderId(5);
        assertEquals(8, prices.get(0).priceId);
        assertEquals(9, prices.get(1).priceId);
        long[][] expected = {{13, 8}, {14, 8}, {15, 9}};
        List<PaoTuiDistancePriceInfo> distances = PaoTuiDistancePriceInfo.queryAll();
        // Each expected id pair is searched among all distances, so the order queryAll returns
        // them in does not matter.
        for (long[] e : expected) {
            boolean found = false;
            for (PaoTuiDistancePriceInfo d : distances) {
                found |= d.distanceId == e[0] && d.priceID == e[1];
            }
            assertTrue("distance " + e[0], found);
        }
        // queryNewTask(9) finds the one order saved with employId 9.
        assertEquals(1, PaoTuiOrder.queryNewTask(9).size());

        PaoTuiOrder.deletePaoTuiPriceDistancePrice(5);
        assertTrue(PaoTuiPriceInfo.queryByOrderId(5).isEmpty());
        // Only the older distance 12 is left; the records of order 1 are untouched by deleting
        // order 5.
        assertEquals(1, PaoTuiDistancePriceInfo.queryAll().size());
    }

    @Test
    public void noticeReadFlagIsKeptPerDriver() {
        // The same notice id is stored for drivers 1 and 2, so the two rows differ only by driver.
        for (long driver = 1; driver <= 2; driver++) {
            NoticeInfo n = new NoticeInfo();
            n.id = 100;
            n.driverId = driver;
            n.save();
        }
        NoticeInfo mine = NoticeInfo.findOne(100, 1);
        mine.isRead = true;
        assertTrue(mine.update());

        assertTrue(NoticeInfo.findOne(100, 1).isRead);
        assertFalse(NoticeInfo.findOne(100, 2).isRead);
        // Unread counts per driver: 0 for driver 1 after reading, 1 for driver 2.
        assertEquals(0, NoticeInfo.countNotice(1));
        assertEquals(1, NoticeInfo.countNotice(2));
        assertNull(NoticeInfo.findOne(101, 1));
    }
}
