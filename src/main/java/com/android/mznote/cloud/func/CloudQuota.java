/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.mznote.cloud.func;

public class CloudQuota
{
}
