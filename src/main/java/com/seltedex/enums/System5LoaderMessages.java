/*
 * Three plain message kinds with no conversion methods; Unknown comes first, at ordinal 0.
 */
package com.seltedex.enums;

public enum System5LoaderMessages
{
    Unknown,
    Update,
    Error
}
