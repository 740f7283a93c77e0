/*
 * Wraps a single event as a packet that reports a count of one, puts its payload under the key
 * "value" and tags itself as version "v4". Its length is the UTF-8 byte size of its stringified
 * form, and construction passes every argument straight to EventPacket.
 */
package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext;
import com.garbelix.util.LogUtils;

import java.io.UnsupportedEncodingException;

public class EventWithCompositeValuePacket extends EventPacket {
    private static final String TAG = "EventWithCompositeValue";

    public EventWithCompositeValuePacket(EventPacketContext context,RawEvent rawEvent,String eventUserId, int versionCode, String token, String versionName) {
        super(context,rawEvent,eventUserId, versionCode, token, versionName);
    }

    @Override
    public int getLength() {
        // 计算数据包的length
        String data = this.stringify();
        // Counts encoded bytes rather than characters, so "é" adds 2. If encoding throws, the
        // error is logged and 0 is returned.
        int length = 0;
        try {
            length = data.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("EventWithCompositeValue", "", e);
        }
        return length;
    }

    @Override
    public int getCount() {
        // Each packet of this kind holds exactly one event.
        return 1;
    }

    @Override
    public String getValueKeyName() {
        return "value";
    }

    @Override
    public String getVersion() {
        return "v4";
    }

}
