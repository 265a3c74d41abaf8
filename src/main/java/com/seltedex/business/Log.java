/*
 * Gives the package the Log name for its Log.e and Log.d calls, inherited from ErrorAndLog.
 */
package com.seltedex.business;

public class Log extends ErrorAndLog {
}
