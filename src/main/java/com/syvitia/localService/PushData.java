/*
 * Holds one scheduled notification: its due time in epoch seconds and its text.
 */
package com.syvitia.localService;

//推送数据
class PushData {
    long iPushTime;
    String sPushTxt;
}
