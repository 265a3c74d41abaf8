/*
 * Lists three alarm states: opening, closing and no alarm.
 */
package com.seltedex.enums;

public enum AlarmType
{
    opening,
    closing,
    noalarm;
}
