// Stand-in (stubs/): USB device filter of the FPV link SDK (com.galbedex.android.usbserial.DeviceFilter).
package com.galbedex.android.usbserial;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One &lt;usb-device vendor-id product-id/&gt; entry of a device filter XML resource.
 */
public class DeviceFilter {

    public final int vendorId;
    public final int productId;

    public DeviceFilter(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public boolean matches(UsbDevice device) {
        return (vendorId == -1 || device.getVendorId() == vendorId)
                && (productId == -1 || device.getProductId() == productId);
    }

    public static List<DeviceFilter> getDeviceFilters(Context context, int xmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(parser.getAttributeIntValue(null, "vendor-id", -1),
                            parser.getAttributeIntValue(null, "product-id", -1)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filters;
    }
}
