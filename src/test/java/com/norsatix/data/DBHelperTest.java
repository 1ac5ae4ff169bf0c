/*
 * Exercises DBHelper's stored order id and running cart totals on a Robolectric application
 * context, in the order the cart screens use them.
 */
package com.norsatix.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The cart's running totals as the cart screens keep them: one order id and one totals row.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void runningTotalsFollowTheCart() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        assertEquals(0, db.getAllOrder());
        db.addOrder(41);
        db.addOrder(42);
        // getAllOrder gives the last id added, and 0 when there is none.
        assertEquals(42, db.getAllOrder());

        db.addQuantity(2, 10.5, 100);
        db.addQuantity(3, 4.25, 200);
        assertEquals(5, db.getTotalQuantity());
        assertEquals(14.75, db.getSubTotal(), 0.001);
        assertEquals(200, db.getTime());

        db.increaseItem(2.1, 300);
        db.decreaseItem(1.05, 300);
        db.deleteItem(2, 4.2, 400);
        // Quantity is 5 − 2 = 3, so the increase and decrease together leave it unchanged.
        assertEquals(3, db.getTotalQuantity());
        // The subtotal is 14.75 + 2.1 − 1.05 − 4.2 = 11.6.
        assertEquals(11.6, db.getSubTotal(), 0.001);

        db.dropTable();
        assertEquals(0, db.getTotalQuantity());
        // dropTable resets both the totals and the order id.
        assertEquals(0, db.getAllOrder());
    }
}
