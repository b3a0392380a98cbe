package com.app.nadergasdriver.Fragment;

/**
 * Shows all of the driver's pending orders (android_driver/getPendingOrders), counted from the
 * rows that came.
 */
public class PendingFragment extends TomorrowFragment {

    public PendingFragment() {
        status = "pending";
        list = "Pending";
    }

    @Override
    void getOrdersCount(String driver_id) {
    }

    @Override
    void rowsLoaded(int rows) {
        tv_noOfOrders.setText(String.valueOf(rows));
    }
}
