/*
 * Package-private holder for a row's name, status, distance and photo views.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    public TextView name;
    public TextView status;
    public TextView distance;
    public ImageView photo;
}
