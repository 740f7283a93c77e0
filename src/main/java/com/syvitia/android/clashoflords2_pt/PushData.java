/*
 * Holds one push entry: a time value and its text.
 */
package com.syvitia.android.clashoflords2_pt;

class PushData
{
    long iPushTime;
    String sPushTxt;
}
